/*
 * Shows a one-button alert built either from literal strings or from string resource ids looked up
 * through the Context.
 */
package com.dordeto.CheckmarkLite.Utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessageBox 
{

	public static void showMessageBox(Context context, String strTitle, String strMsg) 
	{
		AlertDialog dlgError = new AlertDialog.Builder(context).create();
		dlgError.setTitle(strTitle);
		dlgError.setMessage(strMsg);
		// The OK listener does nothing, yet the button still closes the dialog because AlertDialog
		// buttons dismiss it. show returns without waiting for the user.
		dlgError.setButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{				
			}
		});
		dlgError.show();		
	}
	
	public static void showMessageBox(Context context, int nResIdTitle, int nResIdMsg)
	{
		AlertDialog dlgError = new AlertDialog.Builder(context).create();
		// getString throws Resources.NotFoundException if either id does not exist.
		dlgError.setTitle(context.getString(nResIdTitle));
		dlgError.setMessage(context.getString(nResIdMsg));
		dlgError.setButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		dlgError.show();		
	}	
 
}
