/*
 * Runs a one-screen browser that swaps between a home list of sites and a WebView under one
 * address bar; showWebView and showHomeList are the only methods that change which of the two is
 * visible, and each resets the toolbar buttons to match. The address bar, the list rows and the
 * toolbar all load pages into the same WebView, whose callbacks keep the address text and the
 * forward button in step with history. Going back, by button or key, skips history entries from a
 * fixed set of redirect hosts, and on the home list the back key asks before closing.
 */
package com.app.webnavs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.webnavs.list.HomeListAdapter;
import com.app.webnavs.list.SettingActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainActivity extends Activity{
	private WebView webView;
	private ProgressBar webViewProgressBar;
	private EditText addressText;
	private String currentURL;
	private ImageButton btnBack;
	private ImageButton btnForward;
	private ImageButton btnHome;
	private ImageButton btnSetting;
	private ImageButton btnRefresh;
	private ListView homeList;
	 /**
	  * False between onPageStarted and onPageFinished; history updates that arrive while it is
	  * false are counted as redirects in mRedirectedCount.
	  */
	 boolean mIsPageFinished = true;
	 private int mRedirectedCount = 0;
	 private int numberOfRecommendIcons;
	 private int numberOfRecommendIconsDownloaded;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		StorageManager.sharedInstance(this).syncServerData();
		webViewProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress is shown only while the page is on screen, so loads running behind the
				// home list leave the bar hidden; below 100 the bar shows, and at 100 it hides.
				if (webView.getVisibility() == View.VISIBLE) {
				if (newProgress < 100){
					webViewProgressBar.setVisibility(View.VISIBLE);
				}else{
					webViewProgressBar.setVisibility(View.GONE);
				}
				webViewProgressBar.setProgress(newProgress);
			}
			
			}

		} );
		
		webView.setWebViewClient(new WebViewClient() {	
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView and the address bar is updated;
				// returning true tells the WebView that the app has handled the navigation itself.
				webView.loadUrl(url);
				updateAddress(url);
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.e("page started",url);
				mIsPageFinished = false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.e("page finished",url);

				updateAddress(url);
				updateForwardButton();
				mIsPageFinished = true;
				// Pairs with loadURLFromHomeList, which loads about:blank first: when the blank
				// page finishes, the history collected so far is cleared.
				if (url.equals("about:blank"))
					view.clearHistory();
			}
			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
				if (!mIsPageFinished) {
					mRedirectedCount++;			}
			}
		});
		addressText = (EditText) findViewById(R.id.addressText);
		addressText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.e(v.getText().toString(), ""+actionId);
				if (actionId == EditorInfo.IME_ACTION_GO) {
			// Requires an http, https, ftp or file scheme followed by URL characters, and the last
			// character must not be punctuation such as a dot, comma, colon or question mark.
			String regex = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
			String url = handleURL(v.getText().toString());
			if (RegexURL.IsMatch(url, regex)){
				webView.loadUrl(url);
			    v.setText(url);
			}else{
				String searchURL ="http://m.baidu.com/from=1011851a/s?word="+Uri.encode(v.getText().toString());
				webView.loadUrl(searchURL);
				v.setText(searchURL);
			}
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(addressText.getWindowToken(), 0);
		 addressText.clearFocus();
		 showWebView();
		}
				return true;
			}
		});
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnForward = (ImageButton) findViewById(R.id.btnForward);
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnSetting = (ImageButton) findViewById(R.id.btnSetting);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnBack.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()){
					
					webGoBack(-1);
				}else{
					showHomeList();
				}
			}
		});
		
		btnForward.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showHomeList leaves forward enabled, so from the list this button returns to the
				// web view without navigating; otherwise it moves one step forward in history.
				if (homeList.getVisibility() == View.VISIBLE){
					showWebView();
				}else{
					webView.goForward();
				}
			}
		});
		btnHome.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (homeList.getVisibility() == View.GONE){
					 showHomeList();
				}
				// Logs the original and the current URL of each history entry; this does not
				// change navigation.
				WebBackForwardList list = webView.copyBackForwardList();
				for(int i = 0; i < list.getSize(); i ++){
					WebHistoryItem item = list.getItemAtIndex(i);
					Log.e("list",item.getOriginalUrl());
					Log.e("list",item.getUrl());
				}
			}
		});
		btnRefresh.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		// Captured because inside the listener, this refers to the listener and not to the
		// activity that the Intent needs.
		final MainActivity activity = this;
		btnSetting.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,SettingActivity.class);
				startActivity(intent);
			}
		});
		homeList = (ListView) findViewById(R.id.home_list);
		HomeListAdapter adapter = new HomeListAdapter(this);
		homeList.setAdapter(adapter);
		homeList.requestFocus();
		showHomeList();
		
		// webview touch, close input method
		webView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(addressText.getWindowToken(), 0);
				 webView.requestFocus();
				// Returning false lets the WebView still handle the touch, so scrolling and link
				// taps keep working after the keyboard is dismissed.
				return false;
			}
		});
		// listview touch, close input method
		homeList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(addressText.getWindowToken(), 0);
				 addressText.clearFocus();
				 homeList.requestFocus();
				return false;
			}
		});
	}
	
	private String handleURL(String url){
		if (!(url.startsWith("http://") || url.startsWith("https://"))){
			url = "http://" + url;
		}
		return url;
	}
	/**
	 * Opens a page picked on the home list: it loads the blank page first, then the chosen URL
	 * with history cleared in between, and then swaps to the web view.
	 */
	public void loadURLFromHomeList(String url){
		webView.loadUrl("about:blank");
		addressText.setText(url);
		webView.clearHistory();
		webView.loadUrl(url);
		addressText.setText(url);
		showWebView();
	}
	private void loadWebURL(String webURL){
	}
	
	public void showWebView(){
		homeList.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		 addressText.setText(webView.getUrl());
		 webViewProgressBar.setVisibility(View.VISIBLE);
		 // The bar stays visible only while the last reported progress is below 100, because
		 // onProgressChanged skips updates while the web view is hidden.
		 if (webViewProgressBar.getProgress() >= 100){
				webViewProgressBar.setVisibility(View.GONE);
			}
		 webView.requestFocus();
		 btnRefresh.setEnabled(true);
		 btnBack.setEnabled(true);
		 updateForwardButton();
	}
	
	public void updateForwardButton(){
		if (webView.canGoForward()){
			btnForward.setEnabled(true);
		}else{
			btnForward.setEnabled(false);
		}
	}
	public void showHomeList(){
		homeList.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		 addressText.setText("");
		 webViewProgressBar.setVisibility(View.GONE);
		 homeList.requestFocus();
		 btnRefresh.setEnabled(false);
		 // Forward stays enabled so the forward button can bring the web view back; back is
		 // disabled because nothing lies behind the list.
		 btnForward.setEnabled(true);
		 btnBack.setEnabled(false);
	}
	
	public void updateAddress(String url){
		// Skips updates while the list is showing, so its empty address bar is kept, and skips
		// about:blank so the placeholder load from loadURLFromHomeList never appears.
		if (webView.getVisibility() == View.VISIBLE && !url.contentEquals("about:blank")){
			addressText.setText(url);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id){
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking is paired: each onResume call here has a matching onPause
		// call below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Moves back by step, adding one more step for each consecutive history entry just behind the
	 * current page whose URL starts with an ignored prefix.
	 */
	private void webGoBack(int step){
		// history entries from these hosts are skipped when going back
		ArrayList<String> ignorePrefixs = new ArrayList<String>();
		ignorePrefixs.add("http://www.nav-redirect.example");
		ignorePrefixs.add("http://s.click.taobao.com");
		ignorePrefixs.add("http://s.click.tmall.com");
		WebBackForwardList list = webView.copyBackForwardList();
		int listIndex = list.getCurrentIndex() - 1;
		WebHistoryItem item;
		while(list.getSize() > 1 && listIndex >= 0){
			item = list.getItemAtIndex(listIndex);
			String url = item.getUrl();
			boolean founded = false;
			for (int k=0; k<ignorePrefixs.size(); k++){
				String prefix = ignorePrefixs.get(k);
				if (url.startsWith(prefix)){
					// ignored entry, step one further back
					step--;
					listIndex --;
					founded = true;
				}
			}
			if (!founded){
				break;
			}
		}
		webView.goBackOrForward(step);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value = false;
	    // The back key acts like the back button while a page is showing; on the home list it
	    // shows a dialog whose positive button finishes the activity.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// back key
	    	if (homeList.getVisibility() == View.GONE){
	    		// not homelist
				
				if (webView.canGoBack()){
					webGoBack(-1);
				}else{
					showHomeList();

				}	    		
	    	}else{
	    		//home list
	    		 new AlertDialog.Builder(this)  
	             .setTitle("退出应用")  
	             .setMessage("确定要退出应用？")  
	             .setPositiveButton("退出", new DialogInterface.OnClickListener() {  
	                 @Override
	                 public void onClick(DialogInterface dialog, int which) {  
	                    finish();  
	                 }  
	             })  
	             .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	                 @Override
	                 public void onClick(DialogInterface dialog, int which) {  
	                 }  
	             })  
	             .show();  

	    	}
	    	// Consuming the back key in every case stops the default behaviour, which would close
	    	// the activity, from running.
	    	value = true;
	    } else {
	    	value = super.onKeyDown(keyCode, event);
	    }
	    return value;
	}
}
