/*
 * Shared base for activities with a common title bar. It sets the bar's text, keeps it in mTitle,
 * and opens a help dialog when the bar is tapped. Outside the full version it also loads a banner
 * ad. Subclasses override createHelpDlg to show their own help.
 */
package com.dordeto.CheckmarkLite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dordeto.CheckmarkLite.Help.AppInfo;
import com.dordeto.CheckmarkLite.Help.BaseContextHelpDlg;

public abstract class BaseActivity extends Activity {
    public String mTitle;	

    /**
     * on Create
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
    /**
     * Set the help handler
     */  
    protected void setHelpOnClickHandler(boolean bShowTitle){
    	// Layouts without a title bar make this call do nothing, so it is safe to call from any
    	// subclass.
    	View layoutTitle = findViewById(R.id.app_titlebar_layout);
    	if(layoutTitle != null){
    		layoutTitle.setVisibility(bShowTitle ? View.VISIBLE : View.GONE);
            layoutTitle.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View view) {
    				BaseContextHelpDlg dlgHelp = createHelpDlg();
    				dlgHelp.show();
    			}
    		});        	
    	}
    }
 
    /**
     * Default help dialog, can be overridden by child activity
     */
    protected BaseContextHelpDlg createHelpDlg(){
    	return new BaseContextHelpDlg(this);
    }
    


    // Set title
	public void setAppTitle(int nResId) {
        TextView vwTitle = (TextView)findViewById(R.id.app_titlebar_textview_title);
        if (vwTitle != null) {
            vwTitle.setText(nResId);
            // Stores the resolved text of the resource, read back from the view rather than from
            // the resource id.
            mTitle = (String)vwTitle.getText();
            
            // start the ad if needed
            if (!AppInfo.instance().IsFullVersion()) {
            	// This runs only when the title view exists, so an ad is requested only on screens
            	// that set a title. Such layouts must also contain adView.
            	AdView adView = (AdView)findViewById(R.id.adView);
            	adView.loadAd(new AdRequest()); 
            }  
        }		
	}	
}
