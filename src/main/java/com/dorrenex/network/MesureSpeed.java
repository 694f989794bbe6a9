/*
 * Activity that runs a network speed test: a click starts a download thread, an upload thread and
 * a ticking thread together, and each transfer writes into its own NetWorkSpeedInfo. The ticking
 * thread posts UPDATE_SPEED messages and then one END_SPEED message to the handler. The handler
 * advances the progress bar and, at the end, grades the download speed in KB/s into a status for
 * the list rows and a verdict line. Each click replaces both info objects and resets testCount, so
 * a repeat test starts from zero. Only the download speed decides the grade.
 */
package com.dorrenex.network;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorrenex.common.BaseActivity;
import com.dorrenex.mobileoa.R;
import com.dorrenex.util.ListenerHelper;
import com.dorrenex.util.ViewUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络测试
 * 
 */
public class MesureSpeed extends BaseActivity implements View.OnClickListener {

	/** 正在测试 */
	public static final String TESTING = "正在检测";
	/** 重新测试 */
	public static final String REPEAT_TEST = "重新检测";

	/** 更新进度条 */
	public static final int UPDATE_SPEED = 1;
	/** 结束测试 */
	public static final int END_SPEED = 2;
	
    private SimpleAdapter mAdapter;
    private DownFileThread downThread;
    private UploadFileThread uploadThread;
    private SpeedThread speedThread;
    
    private ListView mListView, mPsListView;
	private Button mMeasureSpeed;
	private ProgressBar mProgressBar;
	private NetWorkSpeedInfo mNetWorkSpeedInfo = null;
	private NetWorkSpeedInfo uploadSpeedInfo = null;
	private TextView testDate;
	/**
	 * Holds the most recent status passed to updateApps.
	 */
	private String strSpeed; //网速测试的结果
	
	/**
	 * Row names of the status list; updateApps gives the first row the graded speed and gives the
	 * other rows a generic status.
	 */
	private String[] appkeys = { 
			"- 示例办公平台", 
			"- 新浪", 
			"- 百度"};
	
	/**
	 * Legend rows for mPsListView, shown as text only; the handler's grading uses its own KB/s
	 * bounds, not these strings.
	 */
	private String[] netRemarks = {
			"“很抱歉，您现有网速欠理想”---当网速在0~30KB",
			"“您现有网速良好”---当网速在30~128KB",
			"“哇，网速优质，不错”---当网速在1M以上",
			"“非常赞，网速很畅顺”---当网速在2M以上"
	};

	private TextView textView1;
    private List<Map<String, Object>> listMap = null;
    
    //每次检测的间隔时间(毫秒)
	private int sleepNum = 1000;
	/**
	 * Reset by onClick and incremented by SpeedThread once per sleep; ten ticks end the test.
	 */
	private int testCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measure);
		mMeasureSpeed = (Button) findViewById(R.id.measureSpeed);
		mListView = (ListView) findViewById(R.id.listview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		testDate = (TextView) findViewById(R.id.testDate);
		mPsListView = (ListView) findViewById(R.id.pslistview);
		mMeasureSpeed.setOnClickListener(this);
		textView1 = (TextView)findViewById(R.id.textView1);
		textView1.setText(" ");
		
		ListenerHelper.bindOnCLickListener(this, new int[]{R.id.btnBack});
		TextView backTv = (TextView)findViewById(R.id.btnBack);
		// The back button stays visible only when the launching intent sets the "Back" extra to
		// true.
		boolean showBack = getIntent().getBooleanExtra("Back", false);
		if(showBack==false)
			backTv.setVisibility(View.GONE);
		initApps();
	}

	@Override
	public void onClick(View v) {
		// The measure button is matched by object identity and the back button by id; the button
		// stays disabled until END_SPEED re-enables it.
		if (v == mMeasureSpeed) {
			mMeasureSpeed.setEnabled(false);
			mMeasureSpeed.setText(TESTING);
			// Ten steps on the bar match SpeedThread's limit of ten ticks, so a full-length test
			// fills it exactly.
			mProgressBar.setMax(10);
			mProgressBar.setProgress(0);
			updateApps("检测中");
			mNetWorkSpeedInfo = new NetWorkSpeedInfo();
			uploadSpeedInfo = new NetWorkSpeedInfo();
			downThread = new DownFileThread(); 
			downThread.start();
			
			uploadThread = new UploadFileThread();
			uploadThread.start();
			
			// SpeedThread stops after ten ticks; resetting before it starts gives a repeat test
			// its full count.
			testCount = 0;
			speedThread = new SpeedThread();
			speedThread.start();
			
			//测试时间
			Date now = new Date();
			DateFormat d1 = DateFormat.getDateTimeInstance();
			testDate.setText("测速时间：" + d1.format(now));
			
			textView1.setText("正在检测网速，请稍侯...");
			
		} else if (v.getId() == R.id.btnBack) {
			finish();
		}
	}
	
	/**
	 * Built as the activity is constructed, so it handles messages on the UI thread, where the
	 * views may be touched; worker threads only post message codes here.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE_SPEED:
				updateView();
				break;
			case END_SPEED:
				updateView();
				mProgressBar.setProgress(0);
				// Bytes per second are divided by 1024 and truncated to whole KB/s, e.g. 40960 B/s
				// gives 40, which falls in the 30 to 127 band and reads "良好". A download that
				// never read a byte leaves speed at 0 and is reported as a failed connection.
				int speed = (int)mNetWorkSpeedInfo.speed/1024;
				if(speed == 0){
					updateApps("网络连接失败");
					ViewUtil.setText(getActivity(), R.id.network_speed,"网络连接失败");
				}else if(speed < 30 && speed > 0){
					updateApps("缓慢");
					ViewUtil.setText(getActivity(), R.id.network_speed,"很抱歉，您现有网速欠理想");
				}else if(speed >= 30 && speed < 128){
					updateApps("良好");
					ViewUtil.setText(getActivity(), R.id.network_speed,"您现有网速良好");
				}else if(speed >= 128 && speed < 256){
					updateApps("流畅");
					ViewUtil.setText(getActivity(), R.id.network_speed,"哇，网速优质，不错");
				}else{
					updateApps("很流畅");
					ViewUtil.setText(getActivity(), R.id.network_speed,"非常赞，网速很畅顺");
				}
				
				mMeasureSpeed.setText(REPEAT_TEST);
				mMeasureSpeed.setEnabled(true);
				textView1.setText(" ");
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Also mirrors the bar on the Activity's own window progress, scaled by ten: after 4 ticks the
	 * bar shows 4 and the window gets 40.
	 */
	private void updateView() {
		mProgressBar.incrementProgressBy(1);
		setProgress(mProgressBar.getProgress() * 10);
	}
	
	
	/**
	 * listMap is kept in a field so updateApps can change the status values in place and refresh
	 * through mAdapter. Both lists reuse the same row layout and key-to-view mapping.
	 */
	private void initApps() {
		listMap = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < appkeys.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", appkeys[i]);
			map.put("status", "未检测");
			listMap.add(map);
		}
		String[] from = { "name", "status" };
		int[] to = { R.id.name, R.id.status };
		mAdapter = new SimpleAdapter(this, listMap, R.layout.network_item, from,to);
		mListView.setAdapter(mAdapter);
		
		ArrayList<Map<String, Object>> remarklistMap = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < netRemarks.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", netRemarks[i]);
			map.put("status", "");
			remarklistMap.add(map);
		}
		SimpleAdapter remarkAdapter = new SimpleAdapter(this, remarklistMap, R.layout.network_item, from,to);
		mPsListView.setAdapter(remarkAdapter);
		
	}
	
	/**
	 * Row 0 always gets the given status. The other rows get the failure text on failure, "检测中"
	 * while testing, and "正常" otherwise, e.g. "良好" leaves rows 1 and 2 at "正常".
	 */
	private void updateApps(String status) {
		strSpeed = status;
		for (int i = 0; i < listMap.size(); i++) {
			Map<String, Object> map = listMap.get(i);
			if(status.equals("网络连接失败"))
				map.put("status", status);
			else{
				if(i > 0){
					if(status.equals("检测中"))
						map.put("status", status);
					else
						map.put("status", "正常");
				}else{
					map.put("status", status);
				}
			}	
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		// Interrupting before super.onDestroy makes SpeedThread return from its sleep without
		// posting END_SPEED to a closed screen.
		if (speedThread!=null&&!speedThread.isInterrupted()) {
			speedThread.interrupt();
        }
		if (downThread!=null&&!downThread.isInterrupted()) {
			downThread.interrupt();
        }
		if (uploadThread!=null&&!uploadThread.isInterrupted()) {
			uploadThread.interrupt();
        }
		super.onDestroy();
	}

	public Activity getActivity() {
		return this;
	}
	
	//测试下载文件子线程类
	private class DownFileThread extends Thread{
		@Override
		public void run() {
			// Fills mNetWorkSpeedInfo, which SpeedThread polls and the handler grades; the URL
			// comes from a string resource.
			ReadFile.getFileFromUrl(getString(R.string.speed_download), mNetWorkSpeedInfo);
		}
	}
	
	//测试上传子线程类
	private class UploadFileThread extends Thread{
		@Override
		public void run() {
			// Upload progress goes only to uploadSpeedInfo, separate from the download figures
			// that decide the grade.
			ReadFile.writeFileFromUrl(getString(R.string.speed_upload), uploadSpeedInfo);
		}
	}
	
	/**
	 * 网速检测子线程类
	 */
	private class SpeedThread extends Thread{
		@Override
		public void run() {
			// Runs until the download completes or ten ticks of sleepNum ms pass, about ten
			// seconds; END_SPEED is then sent once. totalBytes is 1024 until the download thread
			// sets 1 MiB. An interrupt (onDestroy) ends it at once, sending nothing.
			while(mNetWorkSpeedInfo.hadFinishedBytes < mNetWorkSpeedInfo.totalBytes && testCount<10){
				//计算完成的比例
				mNetWorkSpeedInfo.downloadPercent = (int)((double) mNetWorkSpeedInfo.hadFinishedBytes / mNetWorkSpeedInfo.totalBytes * sleepNum);
				try {
					sleep(sleepNum);
					testCount++;
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				//更新界面增加进度条长度值
				handler.sendEmptyMessage(UPDATE_SPEED);
			}
			//下载完毕或检测次数达到上限后，结束测试
			if (mNetWorkSpeedInfo.hadFinishedBytes >= mNetWorkSpeedInfo.totalBytes||testCount>=10) {
				// Scaling by sleepNum yields the 0 to 1000 range the field documents, e.g. 524288
				// of 1048576 bytes gives 500; changing the tick interval would change this scale
				// too.
				mNetWorkSpeedInfo.downloadPercent = (int)((double) mNetWorkSpeedInfo.hadFinishedBytes / mNetWorkSpeedInfo.totalBytes * sleepNum);
				handler.sendEmptyMessage(END_SPEED);
			}
		}
	}
	
	
	
	
}
