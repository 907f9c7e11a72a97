/*
 * Backs up, autosaves and restores the app's SQLite database by copying the file between the app's
 * data directory and a Checkmark folder on external storage. Each public entry point checks
 * storage and asks for confirmation on the UI thread, then starts an AsyncTask whose
 * doInBackground does the file copy on a worker thread. The tasks and the restore file picker
 * share mstrFileName: the backup tasks write the name of the file they created, and the picker
 * writes the chosen name before ImportDatabaseTask reads it. A restore closes and reopens the live
 * connection through CheckmarkActivity.mDbHelper after the file is swapped.
 */
package com.dordeto.CheckmarkLite.DbAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.dordeto.CheckmarkLite.CheckmarkActivity;
import com.dordeto.CheckmarkLite.Help.AppInfo;
import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;
import com.dordeto.CheckmarkLite.Utility.FileNameOptionsDlg;
import com.dordeto.CheckmarkLite.Utility.FileUtils;
import com.dordeto.CheckmarkLite.Utility.MessageBox;
import com.dordeto.CheckmarkLite.Utility.OptionsDlg;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class DatabaseManager {

    /**
     * Used as the owner of every confirmation dialog, progress dialog and message box this class
     * shows.
     */
    private Activity mParentActivity;
	
	private static final String LOG_TAG = "Database manager";
		
	private static final String DATABASE_FILEEXT = ".db";	
	private static final String CHECKMARK = "Checkmark";
	/**
	 * Bare file name inside the external Checkmark folder, not a full path; null until a backup
	 * runs or a restore file is picked.
	 */
	private String mstrFileName = null;
	
	/**
	 * Paths relative to Environment.getDataDirectory(); the full-version flag picks which
	 * package's database file is copied, and the file has no extension.
	 */
	public static final String DATABASE_CHECKMARK = "/data/com.dordeto.Checkmark/databases/" + CHECKMARK;
	public static final String DATABASE_CHECKMARKLITE = "/data/com.dordeto.CheckmarkLite/databases/" + CHECKMARK;

	   
	public DatabaseManager(Activity parentActivity)
    {
		mParentActivity = parentActivity;
    }
    
	public void exportDatabase()
    {
    	String strMsg;
    	// Only the wording differs between versions; both paths lead to the same storage check and
    	// ExportDatabaseTask.
    	if(AppInfo.instance().IsFullVersion())
    		strMsg = "Backup will overwrite any existing backup data. Are you sure you want to continue?";
    	else
    		strMsg = "The program will try to backup your current data to SD card first(SD card presence is required). Are you sure you want to continue?";    		
    	new AlertDialog.Builder(mParentActivity)
        .setMessage(strMsg)
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// Storage is checked when the user confirms, not when the dialog opens, so a card
            	// removed in between is still caught.
            	if(isExternalStorageAvail()){
            		new ExportDatabaseTask().execute();
            	}
            	else{
        			MessageBox.showMessageBox(mParentActivity, "Error", "Failed to backup data: " + "The SD card is unavailable.");
        		}                	 
            }
        })
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .show();
    }
	
	/*
	 * Start an autosave of the database to the numbered autosave file on the SD card;
	 * returns false if the SD card is unavailable.
	 */
	public boolean autoSaveDatabase(final short nAutoSaveNum)
    {    	
    	// True only means the background copy was started; AutoSaveDatabaseTask has no
    	// onPostExecute, so a failed copy is only logged and never reported to the caller.
    	boolean fSaveStatus = false;
    	
    	if(isExternalStorageAvail()){
            new AutoSaveDatabaseTask(nAutoSaveNum).execute();
        	fSaveStatus = true;
    	} 
    	
    	return fSaveStatus;
    }
	
	public void importDatabase()
	{
		//check for available files
		File root = Environment.getExternalStorageDirectory();
		// Only readability of the storage root is checked here; listing needs read access but not
		// the mounted-for-writing state that backups require.
		if (root.canRead()){
            File dirCheckmark = new File(root, CHECKMARK);
            FilenameFilter fnf = new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					
					return filename.endsWith(DATABASE_FILEEXT);
				}
			};
            // listFiles returns null when the folder is missing or cannot be listed, which the
            // next check treats the same as having no .db files.
            File[] fchklsts = dirCheckmark.listFiles(fnf);    
            if(!dirCheckmark.exists() || fchklsts==null || fchklsts.length==0) {
            	MessageBox.showMessageBox(mParentActivity, "Error", "There is no " + CHECKMARK + " database to restore in SD card under " + dirCheckmark.getPath());
            	return;
            }
            
            // The picker passes the chosen File to OnFileOptionSelectedListener, which continues
            // the restore.
            FileNameOptionsDlg dialog = new FileNameOptionsDlg(mParentActivity, fchklsts, "Select a database file to restore", new OnFileOptionSelectedListener());
            dialog.show();
        }	
		else
			MessageBox.showMessageBox(mParentActivity, "Error", "The SD card is unavailable.");
	}
	

     
    
    //private method start
    private boolean isExternalStorageAvail(){
		// Starts true and is cleared for every state other than MEDIA_MOUNTED, so read-only or
		// unmounted media both count as unavailable.
		boolean bExtStorageAvail = true;
		
		// Get the external storage state
		String state = Environment.getExternalStorageState();

		// We can read and write the media
		if (state.equals(Environment.MEDIA_MOUNTED)) {
		    
		}
		else{
			bExtStorageAvail = false;
		}
		
		return bExtStorageAvail;
	}
    
    private class AutoSaveDatabaseTask extends AsyncTask<Void, Void, Boolean>{
		
    	/**
    	 * Holds the slot number used to build the file name; each slot reuses the same file, so a
    	 * later autosave with that number replaces it.
    	 */
    	private Short mAutoSaveNum;
    	
    	public AutoSaveDatabaseTask(short nAutoSaveNum){
    		mAutoSaveNum = nAutoSaveNum;
    	}
   
	 	protected Boolean doInBackground(final Void... args) {
	        String strPath;
	        
	        if(AppInfo.instance().IsFullVersion())
	        	strPath = DATABASE_CHECKMARK;
	        else
	        	strPath = DATABASE_CHECKMARKLITE;
	        	        	
	        // Concatenation, not a child File, because the constants begin with a slash and are
	        // appended to the data directory path.
	        File dbFile = new File(Environment.getDataDirectory() + strPath);
	        
	        // create the export directory if needed
            File exportDir = new File(Environment.getExternalStorageDirectory(), CHECKMARK);
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }
            
            //construct the backup file
            File file = new File(exportDir, "Autosave0" + mAutoSaveNum.toString()
                    + DATABASE_FILEEXT);
            // Also overwrites the name a picked restore file or an export left in the shared
            // field.
            mstrFileName = file.getName();
            
	        boolean success;
	        try {
	            // createNewFile returns false without error when the file already exists, so an
	            // earlier autosave in this slot is overwritten by the copy.
	            file.createNewFile();
	            FileUtils.copyFile(dbFile, file);
	            success = true;
	        } catch (IOException e) {
	            Log.e(LOG_TAG, e.getMessage(), e);
	            success = false;
	        }
	        
	        return success;
		}
		
	}
    
    private class ExportDatabaseTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Created when the task is constructed, so the task must be built on the UI thread with
         * the activity still alive.
         */
        private final ProgressDialog dialog = new ProgressDialog(mParentActivity);

        // can use UI thread here
        protected void onPreExecute() {
           this.dialog.setMessage("Exporting " + CHECKMARK + " data. Please wait...");
           this.dialog.show();
        }

        // automatically done on worker thread (separate from UI thread)
        protected Boolean doInBackground(final Void... args) {
            String strPath;
            
            if(AppInfo.instance().IsFullVersion())
            	strPath = DATABASE_CHECKMARK;
            else
            	strPath = DATABASE_CHECKMARKLITE;
            	        	
            // Built the same way as in AutoSaveDatabaseTask; both tasks copy the same live
            // database file.
            File dbFile = new File(Environment.getDataDirectory() + strPath);
            
            // create the export directory if needed
            File exportDir = new File(Environment.getExternalStorageDirectory(), CHECKMARK);
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }
            
            //construct the backup file
            File file = new File(exportDir, CHECKMARK + "_" + DateTimeFormatter.getMMDDYYDateFormat() + DATABASE_FILEEXT);
            // Saved so onPostExecute can name the file in its success message.
            mstrFileName = file.getName();
            
            boolean success;
            try {
                file.createNewFile();
                FileUtils.copyFile(dbFile, file);
                success = true;
            } catch (IOException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                success = false;
            }
            
            return success;
        }

        /**
         * Runs on the UI thread after the copy; the dialog is checked before dismissing because it
         * may already be gone.
         */
        protected void onPostExecute(final Boolean success) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            
            if (success) {
                MessageBox.showMessageBox(mParentActivity, "Success", "The data has been successfully backed up to " + mstrFileName + ".");
            } else {
                MessageBox.showMessageBox(mParentActivity, "Error", "Failed to backup the data.");
            }
        }
    }

    private class ImportDatabaseTask extends AsyncTask<Void, Void, String> {
        private final ProgressDialog dialog = new ProgressDialog(mParentActivity);

        // can use UI thread here
        protected void onPreExecute() {
           this.dialog.setMessage("Importing " + CHECKMARK + " data. Please wait...");
           this.dialog.show();
        }

        // automatically done on worker thread (separate from UI thread)
        protected String doInBackground(final Void... args) {
            // import database
        	
            // locate the selected backup file on the SD card
            File dbBackupFile = new File(Environment.getExternalStorageDirectory() +"/" + CHECKMARK + "/" + mstrFileName);
            // A null error means the backup file passed both checks; any non-null value skips the
            // replace and becomes the message shown to the user.
            String error = null;
            if(!dbBackupFile.exists()) {
                error = "The backup file does not exist.";
            }
            else if(!dbBackupFile.canRead()){
                error = "The backup file is not readable.";
            }
            
            File dbFile = null;
            if (error == null) {
	            // replace current database
	            String strPath;
	            
	            if(AppInfo.instance().IsFullVersion())
	            	strPath = DATABASE_CHECKMARK;
	            else
	            	strPath = DATABASE_CHECKMARKLITE;	            
	            dbFile = new File(Environment.getDataDirectory() + strPath);
	            // The backup is copied beside the current database first, so a copy that throws
	            // leaves the current file in place and the error message is returned.
	            File dbRestoreFile = new File(dbFile.getPath() + ".restore");
	            // Order matters: the current file is deleted only after the full copy succeeds,
	            // and renaming the sibling file in the same folder puts the backup in its place.
	            try {
	                dbRestoreFile.createNewFile();
	                
	                FileUtils.copyFile(dbBackupFile, dbRestoreFile);
	                if (dbFile.exists()) {
	                    dbFile.delete();
	                }
	                // If the rename fails after the delete, the database file may be missing; the
	                // thrown message reaches the user and the partial restore file is removed.
	                if (!dbRestoreFile.renameTo(dbFile)) {
	                    throw new IOException("The restored file could not replace the current data.");
	                }
	                // Reopens the helper so later queries read the restored file instead of the
	                // connection opened on the deleted one.
	                CheckmarkActivity.mDbHelper.resetDbConnection();
	            } catch (IOException e) {
	                Log.e(LOG_TAG, e.getMessage(), e);
	                dbRestoreFile.delete();
	                error = e.getMessage();
	            }
            }
            
            return error;
        }

        /**
         * Receives the error string from doInBackground; null means the restore completed.
         */
        protected void onPostExecute(String errMsg) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            if (errMsg==null) {
                MessageBox.showMessageBox(mParentActivity, "Success", "The data has been successfully restored. Please restart Checkmark program.");
            } else {
                MessageBox.showMessageBox(mParentActivity, "Error", "Failed to restore data - " + errMsg);
            }
        }
    }
    
    private class OnFileOptionSelectedListener implements OptionsDlg.OptionSelectedListener {
		
		public void onOptionSelected(Object option) {
			File selectedFile = (File)option;
			// Must be set before ImportDatabaseTask runs, because doInBackground builds the backup
			// path from this name alone.
			mstrFileName = selectedFile.getName();
			
			new AlertDialog.Builder(mParentActivity)
            .setMessage("Restore will overwrite existing current data. Are you sure you want to continue?")
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// The task runs on its own; the user is told to restart the program once it
                	// finishes.
                	new ImportDatabaseTask().execute();
                	SystemClock.sleep(1000);
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .show();  	
		}
	}
}
