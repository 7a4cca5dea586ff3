/*
 * Sets up the browser's main screen. On create it starts a first-load request, shows a three-page
 * guide when the stored start state is true, and adds a main fragment that opens the intent's link
 * or a default page. It also starts a version check and a background service. Results come back to
 * the handler: message 1 saves a new token, and message 3 may offer an apk download. Back goes
 * through the current fragment's history first, and exits the process only on a second press
 * within 2.5 seconds.
 */
package com.lorritix.dsbrowser;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorritix.dsbrowser.app.AppInfo;
import com.lorritix.dsbrowser.app.DsBrowserApp;
import com.lorritix.dsbrowser.app.DsBrowserService;
import com.lorritix.dsbrowser.database.MySharePreference;
import com.lorritix.dsbrowser.database.Versionbean;
import com.lorritix.dsbrowser.dialog.DialogButtonOnClick;
import com.lorritix.dsbrowser.dialog.MessageDialog;
import com.lorritix.dsbrowser.fragment.MainFragment;
import com.lorritix.dsbrowser.task.FirstLoadTask;
import com.lorritix.dsbrowser.task.UpdataVersionTask;
import com.lorritix.dsbrowser.util.BitMapManage;
import com.lorritix.dsbrowser.util.Delegate;
import com.lorritix.dsbrowser.util.MainFragmentManage;

import java.util.Date;
import java.util.HashMap;

public class MainActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	/**
	 * 0 means no back press is pending; 1 means one press was recorded in timeOne and the next one
	 * is checked against it.
	 */
	private int timeTag = 0;
	private long timeOne = 0;
	private long timeTwo = 0;
	private FragmentTransaction fragmentTransaction;
	private MainFragment mainFragment;
	private ViewPager viewPager;
	private BitmapDrawable startDrawable1;
	private BitmapDrawable startDrawable2;
	private BitmapDrawable startDrawable3;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		//首次加载，结果中的token由handler保存
		new FirstLoadTask(handler, AppInfo.getInit(this).getDeviceId(),MySharePreference.getInstance().getToken()).startTask();
		
		viewPager=(ViewPager) findViewById(R.id.ViewPagerHome);
		initViewPager();
		// The same handler is also passed to Delegate.setObject.
		Delegate.setObject(handler);
		//初始化主页Fragment
		mainFragment=new MainFragment();
		Bundle bundle=new Bundle();
		Intent intent=getIntent();
		//使用外部传入的链接，没有则打开默认主页
		if(intent!=null&&intent.getDataString()!=null){
			url=intent.getDataString();
		}else{
			url="http://m.baidu.com";
		}
		bundle.putString("url", url);
		mainFragment.setArguments(bundle);
		// onBackPressed later asks this manager for its current fragment, so the fragment must be
		// registered here first.
		MainFragmentManage.getInstance(mContext).addFragment(mainFragment);
		
		//检查版本更新
		new UpdataVersionTask(mContext, handler, AppInfo.getInit(mContext).getAppVers(),false).startTask();
    	// The service is started on every onCreate, not only on first launch.
    	Intent services=new Intent(this,DsBrowserService.class);
    	startService(services);
    	
	}
	
	/**
	 * 软件启动后的引导界面
	 */
	private void initViewPager(){
		// The guide shows only while the stored start state is true; the start button on the last
		// page sets it to false.
		if(MySharePreference.getInstance().getStartState()){
			PagerAdapter pagerAdapter=new PagerAdapter() {
				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					View view=LayoutInflater.from(mContext).inflate(R.layout.start_layout, null);
					RelativeLayout startLayout=(RelativeLayout) view.findViewById(R.id.startLayout);
					ImageButton startButton=(ImageButton) view.findViewById(R.id.startButton);
					if(position==0){
						Bitmap bp=BitMapManage.readBitmap(mContext, R.drawable.guide1, Bitmap.Config.ARGB_8888);
						startDrawable1=new BitmapDrawable(DsBrowserApp.res, bp);
						startLayout.setBackgroundDrawable(startDrawable1);
						startButton.setVisibility(View.GONE);
					}
					if(position==1){
						Bitmap bp=BitMapManage.readBitmap(mContext, R.drawable.guide2, Bitmap.Config.ARGB_8888);
						startDrawable2=new BitmapDrawable(DsBrowserApp.res, bp);
						startLayout.setBackgroundDrawable(startDrawable2);
						startButton.setVisibility(View.GONE);
					}
					if(position==2){
						Bitmap bp=BitMapManage.readBitmap(mContext, R.drawable.guide3, Bitmap.Config.ARGB_8888);
						startDrawable3=new BitmapDrawable(DsBrowserApp.res, bp);
						startLayout.setBackgroundDrawable(startDrawable3);
						startButton.setVisibility(View.VISIBLE);
						startButton.setOnClickListener(MainActivity.this);
					}
					container.addView(view);
					return view;
				}
				
				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView((View)object);
				}
				
				@Override
				public boolean isViewFromObject(View view, Object object) {
					// instantiateItem returns the page view itself, so a page matches only when it
					// is that same object.
					return view==object;  
				}
				
				@Override
				public int getCount() {
					return 3;
				}
			};
			viewPager.setVisibility(View.VISIBLE);
			viewPager.setAdapter(pagerAdapter);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 carries a map from the first-load task; a null map leaves the stored token
			// alone, and a map without "token" passes null to storeToken.
			if (msg.what == 1) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				if (map != null) {
					MySharePreference.getInstance().storeToken(map.get("token"));
				}
			}
			//更新版本出现提示
			if(msg.what==3){
				final Versionbean versionbean=(Versionbean) msg.obj;
				if(versionbean!=null){
					if(versionbean.getLink()!=null&&versionbean.getLink().endsWith(".apk")){
						String title=versionbean.getMemo();
						MessageDialog dialog=new MessageDialog(mContext, new DialogButtonOnClick() {
							@Override
							public void buttonOnClick(String mTitle) {
								// The confirm button makes a new DsBrowserService object directly
								// and hands it the apk link.
								DsBrowserService dService=new DsBrowserService();
								dService.downLoadRes(versionbean.getLink());
							}
						},title);
						dialog.showDialog();
					}
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// This needs a current fragment, which exists once onCreate has added mainFragment.
		if(MainFragmentManage.getInstance(mContext).getCurrentFragment().canGoBack()){
			MainFragmentManage.getInstance(mContext).getCurrentFragment().goBack();
		}else{
			Date date = new Date();
			// Example: a press at t=1000 stores timeOne and shows a toast; a second press at
			// t=3000 is 2000 ms later, which is within 2500, so the app exits; a press at t=4000
			// instead would be 3000 ms later, so it becomes the new first press and shows the
			// toast again.
			if (timeTag == 0) {
				timeOne = date.getTime();
				timeTag = 1;
				Toast.makeText(mContext, "再按一次退出浏览", Toast.LENGTH_SHORT).show();
			} else if (timeTag == 1) {
				timeTwo = date.getTime();
				if (timeTwo - timeOne <= 2500) {
					((Activity) mContext).finish();
					timeTag = 0;
					// This ends the whole process, not just this activity.
					System.exit(0);
				} else {
					timeTag = 1;
					timeOne = date.getTime();
					Toast.makeText(mContext, "再按一次退出浏览", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//第一次启动引导界面
		case R.id.startButton:
			viewPager.setVisibility(View.GONE);
			viewPager.removeAllViews();
			MySharePreference.getInstance().storeStartState(false);
			break;

		default:
			break;
		}
	}
}
