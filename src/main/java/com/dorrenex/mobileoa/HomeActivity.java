/*
 * Runs the home screen: a pager of six pages, five ContentFragment lists and one NoticeFragment,
 * with six tab labels that switch pages and show counts from the server. onCreate builds the
 * views, wires the tab clicks, registers a receiver for the "refresh" action, loads the counts
 * once and then re-posts a runnable on the main handler every 12 s; onDestroy has to undo both the
 * runnable and the receiver. A page change, from a tab click or a swipe, reaches onPageSelected,
 * which moves the cursor image and records currIndex, the page that refreshData reloads. Search
 * text is posted as a plain String on the default EventBus.
 */
package com.dorrenex.mobileoa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.dorrenex.common.AppManager;
import com.dorrenex.common.DataExchangeInterface;
import com.dorrenex.common.DataExchangeManager;
import com.dorrenex.entity.HomeFragmentPagerAdapter;
import com.dorrenex.entity.PageBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Main Activity, shows the workflow item tabs and notices
 */
public class HomeActivity extends FragmentActivity {

	/** Paging view */
	private ViewPager mViewPager;
	
	/** Tab cursor indicator */
	private ImageView mIndicatorImageView;
	
	/** Fragments shown by the pager */
	private ArrayList<Fragment> mFragmentsList;
	
	/** current page index */
	private int currIndex = 0;
	
	 /** auto refresh interval (Unit:s) */
	private static final int RefreshSeconds = 12;
	
	/**
	 * Tab labels, in order: to-do, to-read, done, read, created by me and notices; initListener
	 * ties them to pager indices 0 to 5.
	 */
	private TextView textView1, textView2, textView3, textView4, textView5, textView6;
	private EditText et_search;
	/**
	 * Built when the activity is created on the main thread, so the periodic count refresh runs on
	 * the UI thread and may touch the labels directly.
	 */
	private Handler handler = new Handler();
	
   /**
    * Any broadcast with action "refresh" reloads only the list page now on screen, through
    * refreshData.
    */
   private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
   {
       public void onReceive(Context context, Intent intent)  
       {  
          if (intent.getAction().equals("refresh"))  
          {  
        	  refreshData();
          }
       }
   };  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);
	
        initView();
        initListener();
        // Must come before the first refresh and be matched by the unregisterReceiver call in
        // onDestroy.
        registerBoradcastReceiver();
        
        // refresh the count
        refreshCountInfo();
        
        // start a handler that refreshes the counts periodically
        Runnable updateThread = new Runnable() {
            public void run() {
            	// refresh the count info
            	refreshCountInfo();
            	
                // Re-posts itself, so the counts reload every 12 s (12 * 1000 = 12000 ms) after
                // the first delayed run, until onDestroy removes it.
                handler.postDelayed(this, RefreshSeconds * 1000);
            }
        };
        // The call above covers the first load, so the runnable's first run waits the full 12 s.
        handler.postDelayed(updateThread, RefreshSeconds * 1000);
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback, which stops the self re-posting refresh
		// runnable.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Initialize the components
	 */
	private void initView() {

		mViewPager = (ViewPager) findViewById (R.id.vPager);
		mIndicatorImageView = (ImageView) findViewById(R.id.cursor);

		SmartImageView logoIv = (SmartImageView)findViewById(R.id.logo);
		// The logo and title come from the area and user held by AppManager, so they must be set
		// before this activity starts.
		logoIv.setImageUrl(AppManager.getInstance().areaEntity.areaLogo);
		
		TextView titleTV = (TextView)findViewById(R.id.navTitle);
		titleTV.setText(AppManager.getInstance().userEntity.deptName);
		textView1 = (TextView) findViewById(R.id.todo_item);
		textView2 = (TextView) findViewById(R.id.toread);
		textView3 = (TextView) findViewById(R.id.done_item);
		textView4 = (TextView) findViewById(R.id.read);
		textView5 = (TextView) findViewById(R.id.mycreatefile);
		textView6 = (TextView)findViewById(R.id.tvAlreadyReceiverNotice);
				
        et_search = (EditText) findViewById(R.id.et_search);
		mFragmentsList = new ArrayList<Fragment>();
		final Fragment fragment0 = ContentFragment.newInstance(0); 
	    final Fragment fragment1 = ContentFragment.newInstance(1); 
		final Fragment fragment2 = ContentFragment.newInstance(2); 
		final Fragment fragment3 = ContentFragment.newInstance(3); 
		final Fragment fragment4 = ContentFragment.newInstance(4); 
		final NoticeFragment fragment5 = new NoticeFragment();
		
		// Pager index 1 holds ContentFragment 2 and index 2 holds ContentFragment 1; the other
		// pages keep their own numbers, and the notice page is last at index 5.
		mFragmentsList.add(fragment0);
	    mFragmentsList.add(fragment2);
		mFragmentsList.add(fragment1);
		mFragmentsList.add(fragment3);
		mFragmentsList.add(fragment4);
		mFragmentsList.add(fragment5);
		
        HomeFragmentPagerAdapter adapter = new HomeFragmentPagerAdapter(getSupportFragmentManager(), mFragmentsList);

		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
		// From here on, every page change runs onPageSelected, which keeps currIndex and the
		// cursor image in step with the pager.
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {  
					// hide keyboard 
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	                
					doSearch();
				}
				// Returning false lets the editor's default handling of the action go on after the
				// search is sent.
				return false;
			}
	    });
	}

	/**
	 * Add events for the components
	 */
	private void initListener() {
		textView1.setOnClickListener(new MyOnClickListener(0));
		textView2.setOnClickListener(new MyOnClickListener(1));
		textView3.setOnClickListener(new MyOnClickListener(2));
		textView4.setOnClickListener(new MyOnClickListener(3));
		textView5.setOnClickListener(new MyOnClickListener(4));
		textView6.setOnClickListener(new MyOnClickListener(5));
		
		// Only the first label is marked at start, matching page 0 set above; onPageSelected does
		// not run for that initial item.
		textView1.setSelected(true);
	}
	
	/**
	 * Refresh the count information
	 */
	public void refreshCountInfo() {
		// Two requests go out, one for the five list counts and one for the notice list; each
		// callback updates only its own labels.
		DataExchangeManager dataManager = new DataExchangeManager(new DataExchangeInterface() {
			
			@Override
			public void dataExchangeFinish(String response, DataExchangeManager.RequestType tag) {
				try {
					JSONObject rspObject = new JSONObject(response);

					// Only a result of 1 updates the labels; any other value leaves the previous
					// text as it is.
					int callResult = rspObject.getInt("result");

					if (callResult == 1) {
						JSONObject json = rspObject.getJSONObject("data");
						// handling the TODO items number
						int todo_count = json.getInt("waitProcessCounts");
						String todoTextString = "待办";

						if (todo_count > 0) {
							// Counts above 99 are capped: 150 gives 待办 followed by a red (99+), 7
							// gives a red (7), and 0 or less shows the bare label.
							todoTextString += "(<font color=#FF0000>" + (todo_count > 99 ? "99+" : todo_count) + "</font>)";
						}

						textView1.setText(Html.fromHtml(todoTextString));

						// handling Done items' number
						int haveProcessCounts = json.getInt("haveProcessCounts");
						String doneTextString = "已办";

						if (haveProcessCounts > 0) {
							doneTextString += "(<font color=#FF0000>"
									+ (haveProcessCounts > 99 ? "99+" : haveProcessCounts) + "</font>)";
						}

						textView3.setText(Html.fromHtml(doneTextString));
						
						// handling the to-read items number
						int waitReadCounts = json.getInt("waitReadCounts");
						String toReadString = "待阅";

						if (waitReadCounts > 0) {
							toReadString += "(<font color=#FF0000>" + (waitReadCounts > 99 ? "99+" : waitReadCounts) + "</font>)";
						}

						textView2.setText(Html.fromHtml(toReadString));

						// handling read items' number
						int haveReadCounts = json.getInt("haveReadCounts");
						String hasReadString = "已阅";

						if (haveReadCounts > 0) {
							hasReadString += "(<font color=#FF0000>"
									+ (haveReadCounts > 99 ? "99+" : haveReadCounts) + "</font>)";
						}

						textView4.setText(Html.fromHtml(hasReadString));

						// handling MyCreate items' number
						int createCounts = json.getInt("createCounts");
						String myCreateString = "我创建的";

						if (createCounts > 0) {
							myCreateString += "(<font color=#FF0000>"
									+ (createCounts > 99 ? "99+" : createCounts ) + "</font>)";
						}

						textView5.setText(Html.fromHtml(myCreateString));
			}
			} catch (JSONException e) {
			e.printStackTrace();
			}
			}
	
					// A failed request changes nothing, so the labels keep their last counts until
					// the next 12 s cycle.
					@Override
					public void dataExchangeFailed(String response, DataExchangeManager.RequestType tag) {
	
					}
				});

		dataManager.getCountInfo(AppManager.getInstance().userEntity.userId);
		
		DataExchangeManager noticeManager = new DataExchangeManager(new DataExchangeInterface() {
			
			@Override
			public void dataExchangeFinish(String response, DataExchangeManager.RequestType tag) {
				try {
					JSONObject rspObject = new JSONObject(response);

					int callResult = rspObject.getInt("result");

					if (callResult == 1) {
						JSONArray data = rspObject.getJSONArray("data");
						if (data != null && data.length() > 0) {
							String haveReadString = "通知公告";
							// The count is the length of the returned page, so it can never exceed
							// the page size of 110 set below; 120 notices on the server still show
							// as 99+.
							haveReadString += "(<font color=#FF0000>" + (data.length() > 99 ? "99+" : data.length()) + "</font>)";
							textView6.setText(Html.fromHtml(haveReadString));
						}
						else
						{
							textView6.setText("通知公告");
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
			
			@Override
			public void dataExchangeFailed(String response, DataExchangeManager.RequestType tag) {
				
			}
		});
		
		PageBean page = new PageBean();
		page.setPageNo(1);
		// One page of up to 110 items is enough for the notice label, since any length above 99
		// displays as 99+.
		page.setPageSize(110);
		noticeManager.getNoticeList(page, AppManager.getInstance().userEntity.getUserId(), null, null);
	}
	
	public void refreshData()
	{
		// currIndex is a pager index, so index 1 is ContentFragment 2 and index 2 is
		// ContentFragment 1.
		Fragment current = mFragmentsList.get(currIndex);
		// the notice tab is not a ContentFragment
		if (current instanceof ContentFragment)
		{
			ContentFragment cf = (ContentFragment)current;
			cf.fetchDatasource(true);
		}
	}
	
	public void registerBoradcastReceiver(){  
	  IntentFilter myIntentFilter = new IntentFilter();  
	  myIntentFilter.addAction("refresh");
	  //register BroadcastReceiver  
	  registerReceiver(mBroadcastReceiver, myIntentFilter);  
	}
	
	
	/**
	 * Bind the onclick event for the components to switch them
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Pager index this label switches to, from 0 to 5.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {

			// When the page changes this also triggers onPageSelected; clicking the tab already
			// shown changes no page, so the switch below still sets the selection.
			mViewPager.setCurrentItem(index);
			// Index 5 holds the NoticeFragment, the only page that is not a ContentFragment, so it
			// is left out of the cast and the reload.
			if(index != 5)
			{
				ContentFragment cf = (ContentFragment)mFragmentsList.get(index);
				cf.fetchDatasource(true);
			}
			
			// Exactly one label ends up selected: the one whose position matches index.
			switch (index) {
			case 0:
				textView1.setSelected(true);
				textView2.setSelected(false);
				textView3.setSelected(false);
				textView4.setSelected(false);
				textView5.setSelected(false);
				textView6.setSelected(false);
				break;
			case 1:
				textView1.setSelected(false);
				textView2.setSelected(true);
				textView3.setSelected(false);
				textView4.setSelected(false);
				textView5.setSelected(false);
				textView6.setSelected(false);
				break; 
			case 2: 
				textView1.setSelected(false);
				textView2.setSelected(false);
				textView3.setSelected(true);
				textView4.setSelected(false);
				textView5.setSelected(false);
				textView6.setSelected(false);
				break; 
			case 3: 
				textView1.setSelected(false);
				textView3.setSelected(false);
				textView2.setSelected(false);
				textView4.setSelected(true);
				textView5.setSelected(false);
				textView6.setSelected(false);
				break; 
			case 4:
				textView1.setSelected(false);
				textView3.setSelected(false);
				textView2.setSelected(false);
				textView4.setSelected(false);
				textView5.setSelected(true);
				textView6.setSelected(false);
				break; 
			case 5:
				textView1.setSelected(false);
				textView3.setSelected(false);
				textView2.setSelected(false);
				textView4.setSelected(false);
				textView5.setSelected(false);
				textView6.setSelected(true);
				break;
			}

		}
	}

	/**
	 * Page change listener
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Tab width in pixels, truncated to an int; the cursor moves one width for each page step.
		 */
		int one = (int) getResources().getDimension(R.dimen.tab_item_width); // The width of the cursor move while sliding tabs
		
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			// The move runs from the old page's offset to the new one: with a width of 100 px,
			// going from page 1 to page 3 slides from 100 to 300 px.
			Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
			currIndex = position;
			// Keeps the cursor at its end position, which becomes the start offset for the next
			// page change.
			animation.setFillAfter(true);
			animation.setDuration(200);

			Animation.AnimationListener animationListener = new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
			};
			animation.setAnimationListener(animationListener);
			mIndicatorImageView.startAnimation(animation);

			// Uses the currIndex just updated, so the label for the new page is the one selected.
			switch (currIndex) {
			case 0:
				textView1.setSelected(true);
				textView2.setSelected(false);
				textView3.setSelected(false);
				textView4.setSelected(false);
				textView5.setSelected(false);
				textView6.setSelected(false);
				break;
			case 1:
				textView1.setSelected(false);
				textView2.setSelected(true);
				textView3.setSelected(false);
				textView4.setSelected(false);
				textView5.setSelected(false);
				textView6.setSelected(false);
				break; 
			case 2: 
				textView1.setSelected(false);
				textView2.setSelected(false);
				textView3.setSelected(true);
				textView4.setSelected(false);
				textView5.setSelected(false);
				textView6.setSelected(false);
				break; 
			case 3: 
				textView1.setSelected(false);
				textView3.setSelected(false);
				textView2.setSelected(false);
				textView4.setSelected(true);
				textView5.setSelected(false);
				textView6.setSelected(false);
				break; 
			case 4:
				textView1.setSelected(false);
				textView3.setSelected(false);
				textView2.setSelected(false);
				textView4.setSelected(false);
				textView5.setSelected(true);
				textView6.setSelected(false);
				break; 
			case 5:
				textView1.setSelected(false);
				textView3.setSelected(false);
				textView2.setSelected(false);
				textView4.setSelected(false);
				textView5.setSelected(false);
				textView6.setSelected(true);
				break;
			}
		}

	}
	
	/**
	 * Post the search keyword to the subscribers
	 */
	private void doSearch() { 
		// The text is posted as is, even when empty; only subscribers that take a String receive
		// it.
		EventBus.getDefault().post(et_search.getText().toString()); 
	}
	
}
