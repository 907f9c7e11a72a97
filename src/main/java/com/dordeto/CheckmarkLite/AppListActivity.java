/*
 * Builds a list of six app entries, each inflated from one row layout and appended to a
 * LinearLayout. Tapping an entry's data area opens its store page through a view intent. onCreate
 * must set mInflater and mLayout before buildAppList runs, because buildAppListItem uses both for
 * every row.
 */
package com.dordeto.CheckmarkLite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppListActivity extends Activity {
	/**
	 * Store detail URIs, one per listed app. Each is parsed into an ACTION_VIEW intent when its
	 * row is tapped.
	 */
	final static private String APP_DETAIL_LISTWIZARD = "market://details?id=com.dordeto.ListPro";
	final static private String APP_DETAIL_LISTWIZARDLITE = "market://details?id=com.dordeto.ListProLite";
	final static private String APP_DETAIL_CHECKMARK = "market://details?id=com.dordeto.Checkmark";
	final static private String APP_DETAIL_CHECKMARKLITE = "market://details?id=com.dordeto.CheckmarkLite";
	final static private String APP_DETAIL_EXPENSESHARE = "market://details?id=com.dordeto.ExpenseShare";
	final static private String APP_DETAIL_EXPENSESHARELITE = "market://details?id=com.dordeto.ExpenseShareLite";
    /**
     * Container the rows are appended to, in the order buildAppList calls buildAppListItem.
     */
    private 	LinearLayout		mLayout = null; 
	private 	LayoutInflater		mInflater = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applist);
        
        mInflater = getLayoutInflater();
        mLayout  =  (LinearLayout)findViewById(R.id.applist_layout_listview);

        buildAppList();
        
        setTitle("List of apps by Sample Apps");
    }
    
 
    /**
     * Rows appear in the order of these calls. bIsOdd alternates true and false, so row
     * backgrounds alternate light grey and white.
     */
    private void buildAppList(){
    	buildAppListItem(R.drawable.img_applist_checkmark, R.string.applist_checkmark_name, R.string.applist_checkmark_desc, true, APP_DETAIL_CHECKMARK);
    	buildAppListItem(R.drawable.img_applist_checkmark, R.string.applist_checkmarklite_name, R.string.applist_checkmarklite_desc, false, APP_DETAIL_CHECKMARKLITE);    	
    	buildAppListItem(R.drawable.img_applist_listwizard, R.string.applist_listwizard_name, R.string.applist_listwizard_desc, true, APP_DETAIL_LISTWIZARD);
    	buildAppListItem(R.drawable.img_applist_listwizard, R.string.applist_listwizardlite_name, R.string.applist_listwizardlite_desc, false, APP_DETAIL_LISTWIZARDLITE);
    	buildAppListItem(R.drawable.img_applist_expenseshare, R.string.applist_expenseshare_name, R.string.applist_expenseshare_desc, true, APP_DETAIL_EXPENSESHARE);
    	buildAppListItem(R.drawable.img_applist_expenseshare, R.string.applist_expensesharelite_name, R.string.applist_expensesharelite_desc, false, APP_DETAIL_EXPENSESHARELITE);
    }
    
    private void buildAppListItem(int nImgResId, int nNameResId, int nDescResId, boolean bIsOdd, final String strMarketDetail){
    	// Inflated with no parent, so the row is not attached until addView at the end of this
    	// method.
    	View vw = mInflater.inflate(R.layout.applist_row, null);
    	vw.setBackgroundColor(bIsOdd?Color.LTGRAY:Color.WHITE);
    	
    	ImageView imgApp = (ImageView)vw.findViewById(R.id.applistrow_imageview_app);
    	imgApp.setImageResource(nImgResId);
    	
    	TextView txtTitle = (TextView)vw.findViewById(R.id.applistrow_textview_appname);
    	txtTitle.setText(nNameResId);
    	
		TextView txtDesc = (TextView)vw.findViewById(R.id.applistrow_textview_appdesc);
		txtDesc.setText(nDescResId);
		
		// Only the data area reacts to taps, not the whole row.
		View layoutData = vw.findViewById(R.id.applistrow_layout_data);
		layoutData.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// strMarketDetail is final so the listener can capture it. The platform then
				// resolves the view intent to an app that handles the market scheme.
				Intent intent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse(strMarketDetail));
				startActivity(intent);
			}
		});
    	
    	mLayout.addView(vw);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
