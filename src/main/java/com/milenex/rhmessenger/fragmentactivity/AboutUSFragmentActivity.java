/*
 * Shows an about screen with the app's version name and two buttons that open TermPrivacyActivity
 * on a "contact" or "help" page, but only while the device reports an internet connection.
 * onCreate inflates the layout and calls findViewUIId, which binds the views and then runs
 * setPreCondition and createListener; both use those views, so binding must come first. Going
 * back, by key or by the left action bar handler, records "Settings" as the current fragment and
 * slides back with RESULT_OK.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.TermPrivacyActivity;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.widget.RHMActionBar;

public class AboutUSFragmentActivity extends RHMFragmentActivity {
	private static final Logger logger = LoggerFactory.getLogger(AboutUSFragmentActivity.class);
	private TextView version;
	private Button contactUs,helpFAQ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LoggerUtils.getInstance().writeLogDebug(logger, "onCreate : AboutUSFragmentActivity is created");
		// Keeps the soft keyboard hidden when this screen opens; it is set before the window
		// content is created.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_about_here);
		
		findViewUIId();
	}
	
	@Override
	public void findViewUIId(){
		super.findViewUIId();
		
		mActionBar = (RHMActionBar) findViewById(R.id.actionBar);
		contactUs = (Button) findViewById(R.id.btn_contact_us);
		helpFAQ = (Button) findViewById(R.id.btn_help_faq);
		version = (TextView) findViewById(R.id.version_about);
		
		setPreCondition();
		createListener();
	}
	
	/**
	 * Opens TermPrivacyActivity with the given page key and keeps this screen open beneath it;
	 * when offline it shows the shared no-internet error and does not navigate.
	 */
	public void redirectPage(String p_Page){
		if(NetworkManager.getInstance().isConnectingToInternet()){
			customSlideNotFinishSlideINOUT(TermPrivacyActivity.class, p_Page,true);
		}else{
			ResponseErrorUtils.noInternetConnection(this);
		}
	}
	
	public void setPreCondition(){
		
		// Title only: no right icon and no click handlers on the action bar.
		super.initiateActionBar(R.string.action_title_about_here, 0, null, null);
		
		PackageInfo pinfo;
		try {
			// Looks up this app's own package; if the lookup fails, the version text keeps its
			// layout default and only a stack trace is printed.
			pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
			// For example, a versionName of "1.2" is shown as "Version 1.2".
			version.setText("Version "+pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}	
	}
	
	public void createListener(){
		contactUs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoggerUtils.getInstance().writeLogDebug(logger, "createListener : Contact US is clicked");
				redirectPage("contact");
				
			}
		});
		
		helpFAQ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoggerUtils.getInstance().writeLogDebug(logger, "createListener : FAQ is clicked");
				redirectPage("help");
				
			}
		});
	}
	
	@Override
	public void onBackPressed(){
		// Records "Settings" as the current fragment before leaving.
		ContextUtils.setCurrentFragment("Settings");
		slideBack(RESULT_OK);
		
	}
	
	  /**
	   * Takes a View so it can serve as a click handler, and gives the left action the same
	   * behaviour as the back key.
	   */
	  public void doLeft(View v){
		  onBackPressed();
	   }

}
