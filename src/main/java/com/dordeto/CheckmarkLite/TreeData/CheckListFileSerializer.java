/*
 * Imports and exports one checklist file, choosing the format from the file's extension when it is
 * constructed. The native format is the checklist's XML encoded as Base64, and every other
 * extension is handled as CSV by CheckListCSVSerializer. Both paths report their outcome in a
 * message box. On a native import, readChecklistFile adds a new checklist to the database.
 */
package com.dordeto.CheckmarkLite.TreeData;

import android.content.Context;
import android.util.Log;

import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.Utility.FileUtils;
import com.dordeto.CheckmarkLite.Utility.MessageBox;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.codec.binary.Base64;

public class CheckListFileSerializer extends CheckListSerializer
{
	private static final String LOG_TAG = "Checklist File Serializer";
	
	private File mFile = null;
	
	public static final short FILEFORMAT_CHECKMARK = 0;
	public static final short FILEFORMAT_CSV = 1;
	
	public static final String CHECKMARK_FILEEXT = ".cmk";
	public static final String CSV_FILEEXT = ".csv";
	
	private short mFileFormat;	
		
	public CheckListFileSerializer(File file, CheckmarkDbAdapter dbHelper, Context ctx)
	{
		super(dbHelper, ctx);
		
		mFile = file;
		
		String strPath = file.getPath();
		
		// Only a path whose last extension is exactly ".cmk", matched with case, uses the native
		// format. Every other extension is treated as CSV.
		if (strPath.substring(strPath.lastIndexOf('.'), strPath.length()).equals(CHECKMARK_FILEEXT))
		{
			mFileFormat = FILEFORMAT_CHECKMARK;
		}
		
		else
		{
			mFileFormat = FILEFORMAT_CSV;
		}
	}
	
	public void writeChecklistFile(ChecklistData data)
	{
		try
		{
			if (mFileFormat == FILEFORMAT_CHECKMARK)
			{
				OutputStream fos = new BufferedOutputStream(new FileOutputStream(mFile));
				
				try {
					// The XML string is turned into bytes with the platform default charset and
					// then Base64-encoded. The finally block closes the stream even when the write
					// fails.
					fos.write(Base64.encodeBase64(data.writeToXmlString().getBytes()));
					fos.flush();
				} finally {
					fos.close();
				}
			}
			
			else if(mFileFormat == FILEFORMAT_CSV)
			{
				CheckListCSVSerializer csvSerializer = new CheckListCSVSerializer(mDbHelper, mContext);
				
				// The CSV serializer reports its own write errors in a message box, so they do not
				// reach the catch below.
				csvSerializer.writeToCSVFile(data, mFile.getAbsolutePath());
			}
			
			MessageBox.showMessageBox(mContext, "Export checklist", "The checklist has been successully exported to file " + mFile.getPath());
		}
		
		catch (IOException ioe)
		{
			Log.e(LOG_TAG, "Could not write file " + ioe.getMessage());
			MessageBox.showMessageBox(mContext, "Error", "Failed to export the checklist to file " + mFile.getPath());
		}
	}
	
	/**
	 * Returns true once the import path has finished, and false when an exception is logged. A
	 * native import always creates a new checklist, even when the data carries an existing id. A
	 * CSV import may instead update a checklist whose id is already stored.
	 */
	public boolean readChecklistFile()
	{
		try
		{
			// The file is read into bytes for both formats, but only the native path uses these
			// bytes. The CSV path opens the file again by its path.
			byte[] encodedBytes = FileUtils.readFromFile(mFile);
			
			if (mFileFormat == FILEFORMAT_CHECKMARK)
			{
				String strXmlData = new String(Base64.decodeBase64(encodedBytes));

				ChecklistData data = new ChecklistData();
				data.readFromXmlString(strXmlData);
		
				mDbHelper.mDbaChecklist.createChecklist(data);
			}
			
			else if (mFileFormat == FILEFORMAT_CSV)
			{
				CheckListCSVSerializer csvSerializer = new CheckListCSVSerializer(mDbHelper, mContext);				
				csvSerializer.readFromCSVFile(mFile.getAbsolutePath());
			}
			
			MessageBox.showMessageBox(mContext, "Import checklist", "The checklist has been successully imported from file " + mFile.getPath());
			
			return true;
		}
		
		catch (IOException ioe)
		{
			Log.e(LOG_TAG, "Could not read file " + ioe.getMessage());
		}
		
		catch (Exception ex)
		{
			Log.e(LOG_TAG, "Error in reading file " + ex.getMessage());
		}
		
		return false;
	}
}
