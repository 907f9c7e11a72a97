/*
 * Runs a two-way sync between the local checklists and Google Tasks for the account name saved in
 * settings. syncWithGoogleTasks clears any cached token, gotAccount asks the Android
 * AccountManager for a fresh one, and on success onAuthToken starts Sync. Sync builds a Tasks
 * service on a worker thread, hands it to TaskListSyncManager, then posts MESSAGE_REFRESH to
 * hRefresh, which reports any error and redraws the checklist view. mAuthToken, mGSessionId and
 * mErrorMsg are shared between the UI thread, the account callback, the HTTP callbacks and the
 * worker thread.
 */
package com.dordeto.CheckmarkLite.GTasks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.api.client.extensions.android2.AndroidHttp;
import com.google.api.client.googleapis.GoogleHeaders;
import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.googleapis.MethodOverride;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessProtectedResource;
import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.tasks.v1.Tasks;
import com.dordeto.CheckmarkLite.Builder.ChecklistViewGroupBuilder;
import com.dordeto.CheckmarkLite.Data.ChecklistDataManager;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.Utility.MessageBox;
import com.dordeto.CheckmarkLite.ViewHandler.ChecklistViewGroupMenuHandler;

import java.io.IOException;

public class TasksManager {
	public TasksAccountManager mAcctMgr;
    private static final String AUTH_TOKEN_TYPE = "cl";
    private static final String APPLICATION_DATAVERSION = "2";
    private static final String APPLICATION_NAME = "Checkmark To Do List Manager";
    private static final String APPLICATION_ACCESSKEY = "YOUR_API_KEY";
    /**
     * The only message hRefresh handles; the worker thread sends it once each sync finishes.
     */
    private static final int MESSAGE_REFRESH = 0;  // refresh checklist view after sync
   /**
    * The request code shares its value with
    * ChecklistViewGroupMenuHandler.INTENT_ACCOUNTAUTHENTICATE, so the authorization result arrives
    * under that constant.
    */
   private static final int ACTIVITY_REQUEST_AUTHENTICATE = ChecklistViewGroupMenuHandler.INTENT_ACCOUNTAUTHENTICATE;		
    /**
     * Session id taken from a 302 redirect's Location header and added as a URL parameter to later
     * requests.
     */
    private String mGSessionId;
    /**
     * Set by the worker thread to syncAllData's result and read on the handler's thread; null
     * means no error is shown.
     */
    private String mErrorMsg;
	private Activity mActivity;
	private ChecklistDataManager mDataManager;
	private ChecklistViewGroupBuilder mBuilder;
    private GoogleAccountManager mAccountManager;
    private String mAuthToken;
    /**
     * Created with the default constructor, so it delivers messages on the thread that built this
     * TasksManager; that lets the worker thread reach the UI safely.
     */
    private Handler hRefresh = new Handler() {
    	@Override		
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    			case MESSAGE_REFRESH : {
       				// The error box is shown before the refresh, and the view is refreshed whether
       				// or not the sync failed.
       				if (mErrorMsg != null) {
       				   MessageBox.showMessageBox(mActivity, "Error", mErrorMsg);
    				}
    				mBuilder.refreshChecklistView(true, false);
    				
    				break;
    			}
    		}
    	}
    };
    
	public TasksManager(Activity act, ChecklistDataManager mgr, ChecklistViewGroupBuilder builder) {
		mActivity = act;
		mDataManager = mgr;
		mBuilder = builder;
        mAccountManager = new GoogleAccountManager(act);
        mAuthToken = null;
        mAcctMgr = new TasksAccountManager(act);
        mAcctMgr.initialize();
	}

    /**
     * Gets an auth token for the saved account without blocking; the result comes back through the
     * callback. If no account name is saved, or no device account has that name, nothing happens
     * and no sync starts.
     */
    public void gotAccount() {
        String strAccountName = SettingsDataManager.getInstance().mSettingsData.mSyncGTaskAccount;  
        if (strAccountName != null) {
        	Account account = mAccountManager.getAccountByName(strAccountName);
	        if (account != null) {
	            mAccountManager.manager.getAuthToken(account, AUTH_TOKEN_TYPE, true, 
	            		new AccountManagerCallback<Bundle>() {
	            	            public void run(AccountManagerFuture<Bundle> future) {
	            	                try {
	            	                    Bundle bundle = future.getResult();
	            	                    // user authorization is still required
	            	                    if (bundle.containsKey(AccountManager.KEY_INTENT)) {
	            	                    	Intent intent = bundle.getParcelable(AccountManager.KEY_INTENT);
	            	                        int flags = intent.getFlags();
	            	                        // Clears FLAG_ACTIVITY_NEW_TASK, because a new-task
	            	                        // launch would return a cancelled result at once
	            	                        // instead of the authorization outcome.
	            	                        flags &= ~Intent.FLAG_ACTIVITY_NEW_TASK;
	            	                        intent.setFlags(flags);
	            	                        mActivity.startActivityForResult(intent, ACTIVITY_REQUEST_AUTHENTICATE);
	            	                    } 
	                                   else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
	                                	   mAuthToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
	                                	   // Only a freshly received token starts a sync; the
	                                	   // authorization-intent branch leaves mAuthToken
	                                	   // unchanged.
	                                	   onAuthToken();
	                                   }
	            	                } catch (Exception e) {
	            	                    // Failures from getResult, such as a cancelled or failed
	            	                    // request, go to handleException, which acts only on HTTP
	            	                    // 401.
	            	                    handleException(e);
	            	                }
	            	            }
	            	        }, null);           
	        }
        } 
    }
    
    /**
     * With tokenExpired true, the cached token is invalidated in the account manager and cleared
     * before a new one is requested, so a stale cached token is not handed back.
     */
    void gotAccount(boolean tokenExpired) {
        String strAccountName = SettingsDataManager.getInstance().mSettingsData.mSyncGTaskAccount;
        if (strAccountName != null) {
	    	Account account = mAccountManager.getAccountByName(strAccountName);
	        if (account != null) {
	            if(tokenExpired) {
	                mAccountManager.invalidateAuthToken(mAuthToken);
	                mAuthToken = null;
	            }
	            gotAccount();
	        }
        }
    }    
    
    /**
     * Always logs the exception. An HttpResponseException has its response body released, and a
     * 401 status starts a new token request; all other exceptions end here after logging.
     */
    void handleException(Exception e) {
        e.printStackTrace();
        if (e instanceof HttpResponseException) {
            HttpResponse response = ((HttpResponseException) e).response;
            int statusCode = response.statusCode;
            try {
                response.ignore();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            if (statusCode == 401) {
                gotAccount(true);
                return;
            }
        } 
    }
    
    /**
     * Starts the sync once a token is stored in mAuthToken.
     */
    void onAuthToken() {
        new GoogleAccessProtectedResource(mAuthToken) {
            // re-authenticate when a new access token is requested
        	@Override
        	protected void onAccessToken(String accessToken) {
        		gotAccount(true);
        	}
          };
          Sync();
    }    
    
    /**
     * Builds the initializer used for every Tasks request: it sets the application name and data
     * version headers, adds auth and session details just before each request runs, and handles
     * redirect and unauthorized responses.
     */
    private HttpRequestInitializer createHttpRequestInitializer() {
        final MethodOverride override = new MethodOverride();
        return new HttpRequestInitializer() {
          public void initialize(HttpRequest request) {
            GoogleHeaders headers = new GoogleHeaders();
            headers.setApplicationName(APPLICATION_NAME);
            headers.gdataVersion = APPLICATION_DATAVERSION;
            request.headers = headers;        

            // Runs at execute time rather than in initialize, so each attempt, including a retry
            // after a 302, picks up the current mAuthToken and mGSessionId.
            request.interceptor = new HttpExecuteInterceptor() {
                // add Authorization header and method override header
            	public void intercept(HttpRequest request) throws IOException {
     	           GoogleHeaders headers = (GoogleHeaders) request.headers;
     	           headers.setGoogleLogin(mAuthToken);
  	               request.url.set("gsessionid", mGSessionId);
     	           
     	           // Runs last so the method override applies to the request after the auth header
     	           // and session parameter are in place.
     	           override.intercept(request);
            	}
            };
            request.unsuccessfulResponseHandler = new HttpUnsuccessfulResponseHandler() {
            	@Override
            	public boolean handleResponse(HttpRequest request, HttpResponse response, boolean retrySupported) {
            		switch (response.statusCode) {
            			case 302 : {
            				// capture gsessionid value to put in url parameter
            				GoogleUrl url = new GoogleUrl(response.headers.location);
            				mGSessionId = (String) url.getFirst("gsessionid");
            				
            				// Returning true lets the client retry, and that retry carries the new
            				// gsessionid through the interceptor.
            				return true;
            			}
            			// Invalidates and clears the token without retrying, so the request fails
            			// with the 401 and no new token is requested from here.
            			case 401 : {
                            mAccountManager.invalidateAuthToken(mAuthToken);
                            mAuthToken = null;
	                    	return false;
	                    }
            		}
            		return false;
            	}
            };        
          }
        };
	}

    /**
     * The UI entry point: it always drops the cached token first, so each sync starts with a
     * freshly issued one.
     */
    public void syncWithGoogleTasks() {
    	gotAccount(true);
    }
    
    private void Sync() {
        // The dialog is indeterminate and cannot be cancelled; it is dismissed from the worker
        // thread when the sync ends.
        final ProgressDialog dlgProgress = ProgressDialog.show(mActivity, "Sync In Progress", "Sync with Google Tasks...", true, false);  
        new Thread(new Runnable() {
        	@Override
        	public void run() {
                // Cleared first so an error from a previous sync is not shown again.
                mErrorMsg = null;
        		
        		
                HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
                JacksonFactory jsonFactory = new JacksonFactory();
                HttpRequestInitializer reqInitializer  = createHttpRequestInitializer();
                
                // Built on the worker thread for each sync, because the network calls inside
                // syncAllData must stay off the UI thread.
                Tasks service = new Tasks(httpTransport, reqInitializer, jsonFactory);
                service.setApplicationName(APPLICATION_NAME);
                service.accessKey = APPLICATION_ACCESSKEY;
                
                TaskListSyncManager syncMgr = new TaskListSyncManager(mActivity, mDataManager, 
                		service, SettingsDataManager.getInstance().mSettingsData.mSyncGTaskAccount);
            	// Blocks this worker thread until every list has synced; any error message it
            	// returns is kept for the handler.
            	mErrorMsg = syncMgr.syncAllData();

            	dlgProgress.dismiss();
            	
            	// Posted last so the handler sees the final mErrorMsg and the refresh runs on the
            	// handler's thread.
            	hRefresh.sendEmptyMessage(MESSAGE_REFRESH);            	            	
        	}			
		}).start();  
	}
}
