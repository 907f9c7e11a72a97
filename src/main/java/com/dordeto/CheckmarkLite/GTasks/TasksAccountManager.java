/*
 * Gets a Google account and auth token through the Android AccountManager, keeping both in the
 * shared settings data and saving them to the database. initialize(Activity) calls gotAccount,
 * which asks for a token for the configured sync account. If that account is not on the device,
 * the user picks one through getAuthTokenByFeatures instead. When the platform needs user consent
 * it returns an Intent, which is started for a result. The host activity must pass that result to
 * onActivityResult, which retries gotAccount on RESULT_OK and otherwise falls back to choosing an
 * account. Callback errors are printed, and HTTP error responses are released.
 */
package com.dordeto.CheckmarkLite.GTasks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.SettingsActivity;

import java.io.IOException;

public class TasksAccountManager {

	private GoogleAccountManager mAccountManager;
	/**
	 * Public so callers can read the chosen account name.
	 */
	public String mAccountName = null;
	private String mAuthToken = null;
	private static final String AUTH_TOKEN_TYPE = "cl";

	private Activity mActivity = null;
	private static final int ACTIVITY_REQUEST_AUTHENTICATE = 1;


	/**
	 * Stores only the activity. One of the initialize methods must run before any token call,
	 * since they create mAccountManager.
	 */
	public TasksAccountManager(Activity act) {
		mActivity = act;

	}
	


	// initialize the google account data from the database
	public void initialize(Activity act) {
		mAccountManager = new GoogleAccountManager(act);
		mAccountName = SettingsDataManager.getInstance().mSettingsData.mGTasksSettingData.mAccountName;
		mAuthToken = SettingsDataManager.getInstance().mSettingsData.mGTasksSettingData.mAuthToken;
		gotAccount(act);
	}

	// initialize the google account data without token 
	public void initialize() {
		// Creates only the account manager, without loading settings or requesting a token.
		mAccountManager = new GoogleAccountManager(mActivity);
	}


	// set the authentication token, save to common data in database
	void setAuthToken(String strAuthToken) {
		mAuthToken = strAuthToken;
		// The token is written to the settings and saved to the database at once.
		SettingsDataManager.getInstance().mSettingsData.mGTasksSettingData.mAuthToken = strAuthToken;
		SettingsDataManager.getInstance().saveDataToDatabase();
	}

	// set account name, also as the account sync uses, and save to common data in database
	void setAccountName(String accountName) {
		// Writes the name to both the GTasks settings and the sync account setting, so the next
		// gotAccount looks up this account.
		mAccountName = accountName;
		SettingsDataManager.getInstance().mSettingsData.mGTasksSettingData.mAccountName = accountName;
		SettingsDataManager.getInstance().mSettingsData.mSyncGTaskAccount = accountName;
		SettingsDataManager.getInstance().saveDataToDatabase();
	} 


	private void gotAccount(final Activity act) {
		// The account always comes from the sync setting, and the token is reset so that a fresh
		// one is requested.
		mAccountName = SettingsDataManager.getInstance().mSettingsData.mSyncGTaskAccount;
		mAuthToken = null;
		
		Account account = mAccountManager.getAccountByName(mAccountName);
		if (account != null) { 
			if(mAuthToken == null) {
				// The callback runs later; with a null handler it is delivered on the main thread.
				// The result bundle holds either a consent Intent or the token itself.
				mAccountManager.manager.getAuthToken(account, AUTH_TOKEN_TYPE, true, new AccountManagerCallback<Bundle>() {
					public void run(AccountManagerFuture<Bundle> future) {
						try {
							Bundle bundle = future.getResult();
							if (bundle.containsKey(AccountManager.KEY_INTENT)) {
								Intent intent = bundle.getParcelable(AccountManager.KEY_INTENT);
								int flags = intent.getFlags();
								// Clearing FLAG_ACTIVITY_NEW_TASK lets startActivityForResult
								// deliver the consent screen's real result; a new-task launch
								// would report cancellation at once.
								flags &= ~Intent.FLAG_ACTIVITY_NEW_TASK;
								intent.setFlags(flags);
								act.startActivityForResult(intent, ACTIVITY_REQUEST_AUTHENTICATE);
							} else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
								setAuthToken(bundle.getString(AccountManager.KEY_AUTHTOKEN));
							}
						} catch (Exception e) {
							handleException(e);
						}
					}
				}, null);
			}
		} else {
			chooseAccount(act);
		}
	}

	/**
	 * Does nothing when the named account is not on the device. Before launching consent, it
	 * records the name as the sync account without saving it, and uses SettingsActivity's request
	 * code so that activity gets the result. If a token comes back directly, the account name is
	 * not changed.
	 */
	public void validateAccount(final Activity act, final String strAccountName) {

		Account account = mAccountManager.getAccountByName(strAccountName);
		if (account != null) { 
			mAccountManager.manager.getAuthToken(account, AUTH_TOKEN_TYPE, true, new AccountManagerCallback<Bundle>() {
				public void run(AccountManagerFuture<Bundle> future) {
					try {
						Bundle bundle = future.getResult();
						if (bundle.containsKey(AccountManager.KEY_INTENT)) {
							Intent intent = bundle.getParcelable(AccountManager.KEY_INTENT);
							int flags = intent.getFlags();
							flags &= ~Intent.FLAG_ACTIVITY_NEW_TASK;
							intent.setFlags(flags);
							SettingsDataManager.getInstance().mSettingsData.mSyncGTaskAccount = strAccountName;
							act.startActivityForResult(intent, SettingsActivity.REQUEST_GTASKSACCOUNTAUTH);
						} else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
							setAuthToken(bundle.getString(AccountManager.KEY_AUTHTOKEN));
						}
					} catch (Exception e) {
						handleException(e);
					}
				}
			}, null);
		}
		return;
	}    





	/**
	 * Lets the platform pick or add a Google account for the activity and returns its name and
	 * token together, both of which are saved. A user cancel leaves the settings unchanged.
	 */
	private void chooseAccount(Activity act) {
		mAccountManager.manager.getAuthTokenByFeatures(
				"com.google", AUTH_TOKEN_TYPE, null, act, null, null,
				new AccountManagerCallback<Bundle>() {
					public void run(AccountManagerFuture<Bundle> future) {
						try {
							Bundle bundle = future.getResult();
							setAccountName(bundle.getString(AccountManager.KEY_ACCOUNT_NAME)); 
							setAuthToken(bundle.getString(AccountManager.KEY_AUTHTOKEN));

						} catch (OperationCanceledException e) {
							// user canceled
						} catch (AuthenticatorException e) {
							handleException(e);
						} catch (IOException e) {
							handleException(e);
						}
					}
				}, null);
	}

	/**
	 * requestCode is not checked: RESULT_OK retries the token request, and any other result goes
	 * back to account choice.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			gotAccount(mActivity);
		} else {
			chooseAccount(mActivity);
		}
	}



	/**
	 * Only logs; the caller gets no signal that the token request failed.
	 */
	void handleException(Exception e) {
		e.printStackTrace();
		if (e instanceof HttpResponseException) {
			HttpResponse response = ((HttpResponseException) e).response;
			try {
				response.ignore();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
}
