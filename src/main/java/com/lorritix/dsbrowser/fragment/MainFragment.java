/*
 * Runs one browser tab: a WebView with an address bar that switches between a title label and an
 * edit box, back and forward buttons, a tab counter and two popups. Typed, scanned or passed-in
 * text goes through search(), which picks one of four load paths, and the WebViewClient then hides
 * the edit box, records currentUrl, updates the back and forward icons and logs non-file pages to
 * history. isScan is shared by the text watcher, the page callbacks and the sweep button, and
 * decides whether sweep opens the scanner or submits the typed text. On first run, onTouch and
 * isMask drive a two-tap overlay before it is stored as seen.
 */
package com.lorritix.dsbrowser.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorritix.dsbrowser.JsSendToken;
import com.lorritix.dsbrowser.R;
import com.lorritix.dsbrowser.app.AppInfo;
import com.lorritix.dsbrowser.app.DsBrowserService;
import com.lorritix.dsbrowser.database.HistorySQLite;
import com.lorritix.dsbrowser.database.MySharePreference;
import com.lorritix.dsbrowser.scan.MipcaActivityCapture;
import com.lorritix.dsbrowser.task.UserTask;
import com.lorritix.dsbrowser.util.Delegate;
import com.lorritix.dsbrowser.util.MainFragmentManage;
import com.lorritix.dsbrowser.widget.MoreFunctionPopup;
import com.lorritix.dsbrowser.widget.WebTabPopup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener {
	private Context mContext;
	private View currentView;
	public WebView webView;
	private WebSettings settings;
	private ProgressBar webProgressBar;
	private LinearLayout editLayout;
	private ImageView sweep;
	private EditText content;
	private ImageButton search;
	private ImageButton user;
	private ImageButton collect;
	private ImageButton clear;
	private ImageButton back;
	private ImageButton forward;
	private Button webList;
	/**
	 * Set in onCreate from Delegate.getObject() cast to Handler; public so other classes can reach
	 * it.
	 */
	public Handler mainHandler;
	/**
	 * Start address from the arguments; the home button always reloads this, while currentUrl
	 * follows the page being shown.
	 */
	private String url;
	private ImageView maskImage;
	private TextView urlName;
	private ImageView fallMoney;
	private ImageButton more;
	private ImageButton home;

	/**
	 * True while the first-run overlay waits for its first tap; onTouch sets it false after that
	 * tap.
	 */
	private boolean isMask = true;
	/**
	 * True when the edit box is empty or holds file: text, or a page has just loaded, so sweep
	 * opens the scanner; false while the user is editing, so sweep submits the text instead.
	 */
	private boolean isScan = true;
	private InputMethodManager imm;

	private HashMap<String, String> userInfo;

	/**
	 * Last URL recorded by the navigation callbacks; updateUrl reloads it and tapping the title
	 * puts it in the edit box.
	 */
	private String currentUrl = "";

	/**
	 * 网址匹配规则
	 */
	private String regular = "([\\w-]+\\.)+[\\w-]+(/[\\w-./?%&=]*)?";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainHandler = (Handler) Delegate.getObject();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// The fragment must be created with an arguments Bundle holding "url"; there is no null
		// check here.
		url = (String) getArguments().get("url");
		currentUrl = url;

		currentView = inflater.inflate(R.layout.fragment_main, null);
		webView = (WebView) currentView.findViewById(R.id.MainWebView);
		webProgressBar = (ProgressBar) currentView
				.findViewById(R.id.webProgressBar);
		editLayout = (LinearLayout) currentView.findViewById(R.id.editLayout);
		sweep = (ImageView) currentView.findViewById(R.id.sweep);
		content = (EditText) currentView.findViewById(R.id.content);
		search = (ImageButton) currentView.findViewById(R.id.search);
		user = (ImageButton) currentView.findViewById(R.id.user);
		collect = (ImageButton) currentView.findViewById(R.id.collect);
		urlName = (TextView) currentView.findViewById(R.id.urlName);

		clear = (ImageButton) currentView.findViewById(R.id.clear);
		back = (ImageButton) currentView.findViewById(R.id.back);
		forward = (ImageButton) currentView.findViewById(R.id.forward);
		webList = (Button) currentView.findViewById(R.id.webList);
		// The returned instance is not kept; only the static fragments list is read next to show
		// the tab count.
		MainFragmentManage.getInstance(mContext);
		setWebListNum(MainFragmentManage.fragments.size());

		more = (ImageButton) currentView.findViewById(R.id.more);
		home = (ImageButton) currentView.findViewById(R.id.home);
		maskImage = (ImageView) currentView.findViewById(R.id.maskImage);
		fallMoney = (ImageView) currentView.findViewById(R.id.fallMoney);

		// First run shows the overlay over the page and prefills the edit box.
		if (MySharePreference.getInstance().getFirstLogin()) {
			maskImage.setVisibility(View.VISIBLE);
			content.setText("弹吧");
			isMask = true;
		}

		imm = (InputMethodManager) content
				.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any editor action, including Enter, submits through search, and returning true consumes
		// the event.
		content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				search(v);

				return true;
			}
		});

		setListen();
		setWebView();
		setEditTextListen();

		return currentView;
	}

	/**
	 * <p>
	 * 设置监听
	 * </p>
	 */
	private void setListen() {
		sweep.setOnClickListener(this);
		search.setOnClickListener(this);
		user.setOnClickListener(this);
		collect.setOnClickListener(this);
		urlName.setOnClickListener(this);
		clear.setOnClickListener(this);
		back.setOnClickListener(this);
		forward.setOnClickListener(this);
		webList.setOnClickListener(this);
		more.setOnClickListener(this);
		home.setOnClickListener(this);
		maskImage.setOnClickListener(this);
		fallMoney.setOnClickListener(this);

		maskImage.setOnTouchListener(this);

	}

	/**
	 * <p>
	 * 初始化webView
	 * </p>
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void setWebView() {
		settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);// 放开js
		// webview 添加接口连接js
		JsSendToken jsSendToken = new JsSendToken(mContext);
		// Exposes JsSendToken to page scripts under the name "JsSendToken", which relies on
		// JavaScript being enabled just above.
		webView.addJavascriptInterface(jsSendToken, "JsSendToken");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				editLayout.setVisibility(View.GONE);
				urlName.setVisibility(View.VISIBLE);
				webView.loadUrl(url);
				currentUrl = url;
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				editLayout.setVisibility(View.GONE);
				urlName.setVisibility(View.VISIBLE);
				currentUrl = url;
				MainFragment.this.urlName.setText(view.getTitle());
				isScan = true;
				if (view.canGoBack()) {
					back.setImageResource(R.drawable.goback);
				} else {
					back.setImageResource(R.drawable.goback_off);
				}

				if (view.canGoForward()) {
					forward.setImageResource(R.drawable.goforward);
				} else {
					forward.setImageResource(R.drawable.goforward_off);
				}

				// Local file: pages are not logged; every other finished page adds one row with
				// url, title and a millisecond timestamp, so a page that finishes twice is logged
				// twice.
				if (!url.startsWith("file:")) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("url", webView.getUrl());
					map.put("title", webView.getTitle());
					map.put("date", System.currentTimeMillis() + "");

					HistorySQLite historySQLite = new HistorySQLite();
					historySQLite.insertUrl(map);
					historySQLite.closeTab();
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				webProgressBar.setVisibility(View.VISIBLE);
				webProgressBar.setProgress(newProgress);
				// The bar is shown on every progress step and hidden only when progress reaches
				// 100.
				if (newProgress == 100) {
					webProgressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The label briefly shows the URL here; onPageFinished later replaces it with the
				// page title.
				urlName.setText(view.getUrl());
				isScan = true;
				super.onReceivedTitle(view, title);
			}

		});

		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Only http links ending in .apk go to DsBrowserService; other downloads, https
				// ones included, are not acted on.
				if (url.contains("http://") && url.endsWith(".apk")) {
					DsBrowserService dService = new DsBrowserService();
					dService.downLoadRes(url);
				}

			}
		});

		// The bar starts hidden and the first progress callback makes it visible.
		webView.loadUrl(url);
		webProgressBar.setVisibility(View.GONE);
	}

	/**
	 * <p>
	 * 编辑框监听
	 * </p>
	 */
	private void setEditTextListen() {
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temp = content.getText().toString();
				// Text containing file: is handled like an empty box: no clear button, search
				// icon, scanner mode.
				if (s.length() > 0 && !temp.contains("file:")) {
					clear.setVisibility(View.VISIBLE);

					Pattern pattern = Pattern.compile(regular);
					Matcher m = pattern.matcher(temp);
					// The go icon is shown for text containing "http" or wholly matching regular:
					// "example.com/a?b=1" matches, while "cats" or "two words" keep the search
					// icon.
					if (temp.contains("http") || m.matches()) {
						search.setBackgroundResource(R.drawable.web_go);
					} else {
						search.setBackgroundResource(R.drawable.search);
					}
					isScan = false;
				} else {
					clear.setVisibility(View.GONE);
					search.setBackgroundResource(R.drawable.search);
					isScan = true;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}

	/**
	 * Routes through search so external callers get the same classification as typing, and the
	 * keyboard is hidden using the edit box's window token.
	 */
	public void loadUrl(String url) {
		content.setText(url);
		search(content);
	}

	public void setWebListNum(int num) {
		webList.setText(num + "");
	}

	/**
	 * Reloads the last recorded page rather than the start address.
	 */
	public void updateUrl() {
		webView.loadUrl(currentUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the falling image dismisses the overlay and stores that the first run is over.
		case R.id.fallMoney:
			fallMoney.setVisibility(View.GONE);
			maskImage.setVisibility(View.GONE);
			MySharePreference.getInstance().storeFirstLogin(false);
			break;
		case R.id.back:
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.search: {
			search(v);
		}
			break;
		case R.id.clear:
			content.setText("");
			break;
		case R.id.urlName: {
			editLayout.setVisibility(View.VISIBLE);
			urlName.setVisibility(View.GONE);
			isScan = false;
			// File pages open an empty box; otherwise the whole address is selected so typing
			// replaces it.
			if (currentUrl != null && currentUrl.contains("file:")) {
				content.setText("");
			} else {
				content.setText(currentUrl);
				content.setSelectAllOnFocus(true);
				Spannable con = content.getText();
				Selection.selectAll(con);
			}
		}
			break;
		case R.id.sweep:
			// Sweep opens the scanner only when the box is not being edited; otherwise it submits
			// like the search button.
			if (isScan) {
				Intent intent = new Intent();
				intent.setClass(mContext, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1 is the one onActivityResult checks.
				startActivityForResult(intent, 1);
			} else {
				search(v);
			}
			break;
		case R.id.user:
			// The task reports to handler below, which loads the returned "data" address on
			// message code 2.
			new UserTask(handler, AppInfo.getInit(mContext).getDeviceId(),
					MySharePreference.getInstance().getToken()).startTask();
			break;
		case R.id.forward:
			if (webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case R.id.webList:
			WebTabPopup.getInstance(mContext).show(v);
			break;
		case R.id.more:
			MoreFunctionPopup.getInstance(mContext).show(v);
			break;
		case R.id.home:
			webView.loadUrl(url);
			break;
		default:
			break;
		}
	}

	/**
	 * <p>
	 * 触摸监听
	 * </p>
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Always returns false, so the touch is not consumed and other listeners on maskImage
		// still see it.
		Rect r = null;
		int left;
		int top;
		int right;
		int bottom;
		switch (v.getId()) {
		case R.id.maskImage:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:

				int x = (int) event.getX();
				int y = (int) event.getY();

				int[] location = new int[2];
				editLayout.getLocationOnScreen(location);
				left = location[0];
				top = location[1];
				right = left + editLayout.getWidth();
				bottom = top + editLayout.getHeight();
				r = new Rect(left, top, right, bottom);

				// The first tap loads a fixed search page, swaps the overlay image and starts the
				// falling animation; the second tap hides both views and stores that the first run
				// is over.
				if (isMask) {
					webView.loadUrl("http://m.baidu.com/from=/s?word=水蜜桃");
					maskImage.setBackgroundResource(R.drawable.masking2);
					fallMoney.setVisibility(View.VISIBLE);
					// fallMoney's drawable must be an AnimationDrawable or this cast throws.
					AnimationDrawable animationDrawable = (AnimationDrawable) fallMoney
							.getDrawable();
					animationDrawable.start();
					isMask = false;
				} else {
					user.getLocationOnScreen(location);
					left = location[0];
					top = location[1];
					right = left + user.getWidth();
					bottom = top + user.getHeight();

					r = new Rect(left, top, right, bottom);

					if (!isMask) {
						fallMoney.setVisibility(View.GONE);
						maskImage.setVisibility(View.GONE);
						MySharePreference.getInstance().storeFirstLogin(false);
					}
				}
				break;

			default:
				break;
			}
			break;
		}
		return false;
	}

	private void search(View v) {
		String urlString = content.getText().toString().trim();
		Pattern pattern = Pattern.compile(regular);
		Matcher m = pattern.matcher(urlString);

		if (URLUtil.isNetworkUrl(urlString)) {
			webView.loadUrl(urlString);
		} else if (urlString.contains("http:") || urlString.contains("https:")
				|| urlString.contains("file:")) {
			webView.loadUrl(urlString);
		} else if (m.matches()) {
			webView.loadUrl("http://" + urlString);
		} else {
			String word = urlString;
			try {
				// If the encoding is not supported, word keeps the raw text.
				word = URLEncoder.encode(urlString, "utf8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (word != null && !word.equals("")) {
				webView.loadUrl("http://m.baidu.com/from=/s?word=" + word);
			} else {
				webView.loadUrl("http://m.baidu.com/");
			}
		}
		editLayout.setVisibility(View.GONE);
		urlName.setVisibility(View.VISIBLE);
		// loadUrl does not wait, so this is still the previous page's title until onPageFinished
		// sets the new one.
		urlName.setText(webView.getTitle());
		// 隐藏软键盘
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 从扫描界面返回的数据
	 * 
	 * @see android.app.Fragment#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan returns null data and nothing is loaded.
		if (requestCode == 1) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				// The scanner puts its text under "result"; an http .apk link is downloaded and
				// not loaded as a page.
				String tempUrl = bundle.getString("result");

				if (tempUrl.contains("http://") && tempUrl.endsWith(".apk")) {
					DsBrowserService dService = new DsBrowserService();
					dService.downLoadRes(tempUrl);
					return;
				}
				loadUrl(bundle.getString("result"));
			}
		}
	}

	/**
	 * Created on the thread that builds the fragment, so messages are handled there, which lets it
	 * touch webView directly.
	 */
	public Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Code 2 carries a HashMap whose "data" entry is the address to open; other codes are
			// ignored.
			if (msg.what == 2) {
				userInfo = (HashMap<String, String>) msg.obj;
				if (userInfo != null) {
					webView.loadUrl(userInfo.get("data"));
				}
			}
		}
	};
}
