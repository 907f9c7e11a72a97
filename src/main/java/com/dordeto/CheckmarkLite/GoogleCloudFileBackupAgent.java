/*
 * Backs up and restores the app's single database file through the Android backup service.
 * onCreate picks the database path and must run before either callback, since both use mDataFile.
 * onBackup reads the whole file while holding SettingsActivity.sDataLock and sends it as one
 * entity under APP_DATA_KEY. onRestore overwrites the same file with the entity that has that key
 * and skips every other entity.
 */
package com.dordeto.CheckmarkLite;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.dordeto.CheckmarkLite.Help.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class GoogleCloudFileBackupAgent extends BackupAgent
{
	static final String APP_DATA_KEY = "CheckmarkDB";
	static final int AGENT_VERSION = 1; 
	
	File mDataFile;
	File mExportFile;
	
	@Override
    public void onCreate() 
	{
		String strPath;
		
		// The full version's flag picks the other package's database directory, so each build
		// backs up the file that belongs to its own package name.
		if (AppInfo.instance().IsFullVersion())
			strPath = "/data/com.dordeto.Checkmark/databases/Checkmark";
		else
			strPath = "/data/com.dordeto.CheckmarkLite/databases/Checkmark";
		
		// The path is appended to the system data directory, giving the absolute location of the
		// database file.
		mDataFile = new File(Environment.getDataDirectory() + strPath);

    	File extDir = new File(Environment.getExternalStorageDirectory(), "Checkmark");    	
    	
		if(!extDir.exists())
			extDir.mkdirs();
    	
    	mExportFile = new File(extDir, "test1.db");
    	
    }
	
	
	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException 
	{
		byte[] buf;
		
		// Taking the lock shared with SettingsActivity keeps the file from being read while code
		// that holds the same lock is changing it.
		synchronized (SettingsActivity.sDataLock)
		{		 
			RandomAccessFile file = new RandomAccessFile(mDataFile, "r");
			try {
				// The whole file is held in memory at once, and the length is cast to int, so the
				// file must fit in a single array.
				buf = new byte[(int) file.length()];

				file.seek(0);
				file.read(buf);
			} finally {
				file.close();
			}
		}
		
		ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
		DataOutputStream outWriter = new DataOutputStream(bufStream);
		
		outWriter.write(buf);
		
		// Writing the raw array through the DataOutputStream adds no framing, so these bytes match
		// the file content exactly.
		byte[] buffer = bufStream.toByteArray();
		
		int len = buffer.length;
		
		// The header length must equal the byte count passed to writeEntityData, or the backup
		// stream is rejected.
		data.writeEntityHeader(APP_DATA_KEY, len);
		data.writeEntityData(buffer, len);
	}


	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException 
	{
		
		// Each entity in the restore set is visited in turn, and readNextHeader returns false once
		// the set is exhausted.
		while (data.readNextHeader()) 
		{
			String key = data.getKey();
		
			int dataSize = data.getDataSize();
			
			if (APP_DATA_KEY.equals(key))
			{
				byte[] dataBuf = new byte[dataSize];
				data.readEntityData(dataBuf, 0, dataSize);
				
				RandomAccessFile file = new RandomAccessFile(mDataFile, "rw");
				// Truncating first ensures that a longer existing file leaves no stale bytes after
				// the restored content.
				file.setLength(0);
				file.write(dataBuf);
				file.close();
			}
			else 
			{
				// Unknown entities must be skipped explicitly so that the next readNextHeader call
				// starts at the following entity.
				data.skipEntityData();
			}
		}
		
	}	
}
