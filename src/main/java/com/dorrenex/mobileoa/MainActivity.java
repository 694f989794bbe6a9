/*
 * Hosts the logged-in user's main screen as a tab host, or sends the user to the launch screen
 * when no user entity is held. Once the layout is set, the activity registers itself through
 * BaseActivity and builds three tabs, each backed by an activity started from an intent. Clicks on
 * a tab's title or icon go through changeTabWithTagString, which recolours the tab at
 * mCurrentTabIndex, switches, and highlights the new one. mCurrentTabIndex must therefore match
 * the tab on screen, starting at 0 alongside setCurrentTab(0).
 */
package com.dorrenex.mobileoa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorrenex.common.AppManager;
import com.dorrenex.entity.UserEntity;
import com.dorrenex.network.MesureSpeed;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {
	
	ProgressDialog pBar;
	private int mCurrentTabIndex = 0 ;
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no user entity, the launch screen is started and this activity closes, with no
		// content view and no tabs.
		UserEntity user = AppManager.getInstance().userEntity ;
		if(user == null)
		{
			Intent intent = new Intent(MainActivity.this, LaunchActivity.class) ;
			startActivity(intent) ;
			finish();
		}else
		{
			setContentView(R.layout.activity_main);
			// Registration here is paired with manualRemoveActivity in onDestroy.
			BaseActivity.manualAddActivity(this);
			setTabs();
		}
		
	}

	@Override
	protected void onDestroy() {
		BaseActivity.manualRemoveActivity(this);
		super.onDestroy();
	}

	/**
	 * Tab order fixes the indexes used by changeTabWithTagString: home 0, network checking 1,
	 * settings 2.
	 */
	private void setTabs() {
		addTab(R.string.tab_home, R.drawable.home_selector,
				"home", HomeActivity.class);
		addTab(R.string.tab_networkchecking,R.drawable.web_selector,
				"networkchecking", MesureSpeed.class);
		addTab(R.string.tab_setting, R.drawable.setting_selector,
				"setting", SettingActivity.class);
		getTabHost().setCurrentTab(0);
	}

	/**
	 * Builds one tab whose content is an activity of class c and whose indicator is an inflated
	 * view with a title and an icon, both tagged with tag so the click handlers know which tab was
	 * pressed.
	 */
	private void addTab(int labelId, int drawableId, String tag,Class<?> c) {
		TabHost tabHost = getTabHost();
		Intent intent = new Intent(this, c);
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + getString(labelId));
		// Inflating against the tab widget without attaching gives the indicator the widget's
		// layout parameters.
		View tabIndicator = LayoutInflater.from(this).inflate( 
				R.layout.tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(labelId);
		// Only the home indicator starts in the highlight colour, matching initial tab 0.
		if(tag == "home")
			title.setTextColor(Color.parseColor("#0086d0"));
		else
			title.setTextColor(Color.parseColor("#7e828d"));
		
		title.setTag(tag);
		// Clicks are routed here rather than left to the host, so colours and icon selection
		// follow the new tab.
		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String tagString = v.getTag().toString() ;			
				changeTabWithTagString(tagString);
			}
		});
		
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);
		icon.setTag(tag);
		icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String tagString = v.getTag().toString() ;					
				changeTabWithTagString(tagString);
			}
		});
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}
	
	/**
	 * Maps a tag to a tab index; an unknown tag falls back to 0.
	 */
	private void changeTabWithTagString(String tagString)
	{
		int tabIndex = 0 ;
		if(tagString == "home")
		{
			tabIndex = 0 ;
		}else if(tagString == "networkchecking")
		{
			tabIndex = 1 ;
		}else if(tagString == "setting"){
			tabIndex = 2 ;
		}else if(tagString == "logout")
		{
			tabIndex = 3 ;
		}
		
		TabHost tabHost = getTabHost();
		// This must run before mCurrentTabIndex is overwritten, since that field is the only
		// record of which indicator to reset.
		TextView prevTitle = (TextView) tabHost.getTabWidget().getChildTabViewAt(mCurrentTabIndex).findViewById(R.id.title);
		ImageView prevIcon = (ImageView) tabHost.getTabWidget().getChildTabViewAt(mCurrentTabIndex).findViewById(R.id.icon);
		prevTitle.setTextColor(Color.parseColor("#7e828d"));
		prevIcon.setSelected(false);
		
		tabHost.setCurrentTab(tabIndex);
		mCurrentTabIndex = tabIndex ;
		
		TextView title = (TextView) tabHost.getTabWidget().getChildTabViewAt(mCurrentTabIndex).findViewById(R.id.title);
		ImageView icon = (ImageView) tabHost.getTabWidget().getChildTabViewAt(mCurrentTabIndex).findViewById(R.id.icon);
		title.setTextColor(Color.parseColor("#0086d0"));
		icon.setSelected(true);
		
		if(tagString == "logout")
		{
			new AlertDialog.Builder(this)
		    .setTitle("退出帐号")
		    .setMessage("退出要退出此帐号吗?")
		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		        // Confirming starts the login screen and finishes this activity.
		        public void onClick(DialogInterface dialog, int which) {
		        	Intent intent = new Intent(MainActivity.this, LoginActivity.class) ;
		        	startActivity(intent);
		        	MainActivity.this.finish();	        	
		        }
		     })
		    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        }
		     })
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .show();
		}
		
	}
}
