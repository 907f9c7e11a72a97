/*
 * Builds an in-memory index of templates grouped by category id, merging rows from the local
 * template table with rows from an external packlist content provider when one is available.
 * getDataFromDatabase clears and refills the shared map, loading local templates first and then
 * appending provider templates, so local entries come first within each category list. Static
 * helpers pick the provider URI, load full detail for one template from either source, and list
 * the provider's category rows.
 */
package com.dordeto.CheckmarkLite.Data;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateDataManager 
{
	/**
	 * Keyed by category id; each list keeps rows in cursor order and is rebuilt on every
	 * getDataFromDatabase call.
	 */
	public Map<Integer, List<TemplateData>> mCategoryToTemplateMap = new HashMap<Integer, List<TemplateData>>();
	private static final String URI_PACKLIST = "content://com.dordeto.providers.PacklistContentProvider/Items";
	private static final String URI_PACKLISTLITE = "content://com.dordeto.providers.PacklistLiteContentProvider/Items";
	
	/**
	 * Prefers the full provider, then the lite one, else null. A null MIME type from getType is
	 * taken to mean that provider is not available, and callers skip provider reads on null.
	 */
	public static String getPacklistUri(Context ctx)
	{
		if(ctx.getContentResolver().getType(Uri.parse(URI_PACKLIST))!=null)
		{
			return URI_PACKLIST;
		}
		else if(ctx.getContentResolver().getType(Uri.parse(URI_PACKLISTLITE))!=null)
		{
			return URI_PACKLISTLITE;
		}
		else
			return null;
	}
	
	public void getDataFromDatabase(CheckmarkDbAdapter dbHelper, Activity parentActivity)
	{
		// Clearing first keeps repeated loads from duplicating entries.
		mCategoryToTemplateMap.clear();
		
		Cursor cr = dbHelper.mDbaTemplate.fetchAllTemplate();
		if (cr != null && cr.moveToFirst()) 
		{
			do
			{
				TemplateData data = new TemplateData();
    			dbHelper.mDbaTemplate.fillTemplateData(data, cr, false);
    			// A list is created on a category's first template, so a category with no
    			// templates gets no key.
    			if(mCategoryToTemplateMap.containsKey(data.mCategoryId))
    			{
    				List<TemplateData> lstData = mCategoryToTemplateMap.get(data.mCategoryId);
    				lstData.add(data);
    			}
    			else
    			{
    				List<TemplateData> lstData = new ArrayList<TemplateData>();
    				lstData.add(data);
    				mCategoryToTemplateMap.put(data.mCategoryId, lstData);
    			}
			}while (cr.moveToNext());
		}
		cr.close();
		
		// Runs after the local loop, so in a shared category the provider templates follow the
		// local ones.
		getInstalledTemplateData(dbHelper, parentActivity);
	}
	
	private void getInstalledTemplateData(CheckmarkDbAdapter dbHelper, Activity parentActivity)
	{
		getPacklistTemplateData(dbHelper, parentActivity);
	}
	
	private void getPacklistTemplateData(CheckmarkDbAdapter dbHelper, Activity parentActivity)
	{
		String strUri = getPacklistUri(parentActivity);
		if(strUri!=null)
		{
			Cursor crPacklist = parentActivity.getContentResolver().query(Uri.parse(strUri), null, null, null, null);
			if (crPacklist != null && crPacklist.moveToFirst()) 
			{
				do
				{
					TemplateData data = new TemplateData();
	    			// Passes false as the local list load does; only the single-template detail
	    			// load passes true.
	    			dbHelper.mDbaTemplate.fillTemplateDataWithDetail(data, crPacklist, false);
	    			
	    			// only templates are collected here; categories are skipped
		    		if(!data.mIsCategory)
		    		{
		    			if(mCategoryToTemplateMap.containsKey(data.mCategoryId))
		    			{
		    				List<TemplateData> lstData = mCategoryToTemplateMap.get(data.mCategoryId);
		    				lstData.add(data);
		    			}
		    			else
		    			{
		    				List<TemplateData> lstData = new ArrayList<TemplateData>();
		    				lstData.add(data);
		    				mCategoryToTemplateMap.put(data.mCategoryId, lstData);
		    			}
		    		}
				}while (crPacklist.moveToNext());
			}
			// Closed outside the moveToFirst check so an empty cursor is still released.
			if (crPacklist != null)
				crPacklist.close();
		}
	}
	
	/**
	 * Fills the given object in place; every non-packlist type is read from the local database.
	 */
	public static void getTemplateDetailData(TemplateData data, CheckmarkDbAdapter dbHelper, Activity parentActivity)
	{
		// type 1 is a packlist template
		if(data.mType.shortValue()==TemplateData.TYPE_PACKLIST)
		{
			getPacklistTemplateDetailData(data, dbHelper, parentActivity); //get detail packlist data through content provider
		}
		else
		{
			dbHelper.mDbaTemplate.fetchTemplate(data); //get local data through database
		}
	}
	
	private static void getPacklistTemplateDetailData(TemplateData data, CheckmarkDbAdapter dbHelper, Activity parentActivity)
	{
		String strUri = getPacklistUri(parentActivity);
		if(strUri!=null)
		{
			// The template id is appended as a path segment, so id 42 queries .../Items/42. If no
			// row comes back, data is left unchanged.
			Cursor crPacklist = parentActivity.getContentResolver().query(Uri.parse(strUri+"/"+data.mTemplateId), null, null, null, null);
			if(crPacklist!=null && crPacklist.moveToFirst())
				dbHelper.mDbaTemplate.fillTemplateDataWithDetail(data, crPacklist, true);
			if(crPacklist!=null)
				crPacklist.close();
		}
	}
	
	/**
	 * Reads the same provider listing as the template load but keeps only category rows. Returns
	 * an empty list when no provider is found.
	 */
	public static List<TemplateData> getPacklistMasterCategories(CheckmarkDbAdapter dbHelper, Activity parentActivity)
	{
		List<TemplateData> lstData = new ArrayList<TemplateData>();
		
		String strUri = getPacklistUri(parentActivity);
		if(strUri!=null)
		{
			Cursor crPacklist = parentActivity.getContentResolver().query(Uri.parse(strUri), null, null, null, null);
			if (crPacklist != null && crPacklist.moveToFirst()) 
			{
				do
				{
					TemplateData data = new TemplateData();
	    			dbHelper.mDbaTemplate.fillTemplateDataWithDetail(data, crPacklist, false);
		    		if(data.mIsCategory)
		    			lstData.add(data);
				}while(crPacklist.moveToNext());
			}
			if (crPacklist != null)
				crPacklist.close();
		}

		return lstData;
	}
}
