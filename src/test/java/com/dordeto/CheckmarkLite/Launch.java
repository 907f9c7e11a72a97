/*
 * Starts whichever activity the package manager names in the app's launch intent and drives it
 * through Robolectric's full setup. It then prints that activity's class name and window title,
 * and the title and message of each alert dialog still showing. It asserts nothing, so it fails
 * only if the launch itself throws.
 */
package com.dordeto.CheckmarkLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app's MAIN/LAUNCHER activity in Robolectric, as Android does, and prints
 * what the screen shows. Run with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		// The launch intent names its activity only by class name, so the class is loaded by that
		// name and narrowed to Activity; asSubclass throws if the class is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		System.out.println("== " + cls.getSimpleName() + " started; window title: " + activity.getTitle());
		for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()) {
				ShadowAlertDialog s = shadowOf((AlertDialog) d);
				System.out.println("== dialog: " + s.getTitle());
				System.out.println("== " + s.getMessage());
			}
		}
	}
}
