/*
 * Runs dashboard commands against the database helper passed to each call. deleteData only calls
 * deleteChecklist. removeData calls removeChecklist and then cancels the checklist's alarm through
 * the context stored at construction.
 */
package com.dordeto.CheckmarkLite.Builder.Command;

import android.content.Context;

import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.Utility.AlarmServiceManager;

public class DashboardCommandHandler 
{
	/**
	 * Used only by removeData, to cancel alarms.
	 */
	private Context mContext;
	
	public DashboardCommandHandler(Context ctx)
	{
		this.mContext = ctx;
	}
	
	public void addNewTaskChecklist()
	{
	}
	
	public void updatefromChecklistViewedit()
	{
	}
	
	public void updateChecklist()
	{
	}
	
	public void setCOmpetestatus()
	{
	}

	public void deleteData(CheckmarkDbAdapter dbHelper, ChecklistData data)
	{
		// Unlike removeData, this path makes no alarm check.
		dbHelper.mDbaChecklist.deleteChecklist(data); 
	}
	
	public void removeData(CheckmarkDbAdapter dbHelper, ChecklistNodeData nodeData)
	{
		//1. database
		dbHelper.mDbaChecklist.removeChecklist(nodeData.mData); 
    	
    	//2. alarm

    	if(nodeData.mData.hasAlarm())
    	{
        	// The alarm is identified by the checklist id as a decimal string; for example, id 42
        	// becomes "42".
        	AlarmServiceManager.cancelAlarm(mContext, Long.valueOf(nodeData.mData.mChecklistId).toString());
    	}	
	}
}
