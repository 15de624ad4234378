/*
 * Tests MainActivity's browser behaviour under Robolectric: the address bar, the toolbar buttons,
 * the back key and the web view's page callbacks. setUp builds a resumed activity for each test.
 * load pushes entries into the shadow web view's history and then shows the web view. click and
 * key idle the main looper afterwards, so any work their handlers posted has run before the
 * assertions.
 */
package com.app.webnavs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * This is the search address the activity is expected to put in front of percent-encoded query
	 * text; HomeListTest uses it too.
	 */
	static final String SEARCH = "http://m.baidu.com/from=1011851a/s?word=";
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView webView;
	private EditText address;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		webView = (WebView) activity.findViewById(R.id.webView);
		address = (EditText) activity.findViewById(R.id.addressText);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private View click(int id) {
		view(id).performClick();
		// Runs whatever the click posted to the main thread before the caller checks state.
		shadowOf(Looper.getMainLooper()).idle();
		return view(id);
	}

	private boolean key(int code) {
		boolean handled = activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		shadowOf(Looper.getMainLooper()).idle();
		return handled;
	}

	private boolean listShows() {
		return view(R.id.home_list).getVisibility() == View.VISIBLE && webView.getVisibility() == View.GONE;
	}

	private void load(String... urls) {
		for (String url : urls) {
			// The last URL given ends up as the current page, as the back and forward tests
			// expect.
			shadowOf(webView).pushEntryToHistory(url);
		}
		activity.showWebView();
	}

	@Test
	public void startsOnTheHomeList() {
		assertTrue(listShows());
		assertEquals("", address.getText().toString());
		// At start, back and refresh are off while forward is on, since forward also brings back
		// the web view.
		assertFalse(view(R.id.btnBack).isEnabled());
		assertFalse(view(R.id.btnRefresh).isEnabled());
		assertTrue(view(R.id.btnForward).isEnabled());
	}

	@Test
	public void addressGoLoadsUrlOrSearch() {
		address.setText("example.com/a");
		address.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("http://example.com/a", webView.getUrl());
		assertEquals("http://example.com/a", address.getText().toString());
		assertFalse(listShows());
		address.setText("no url here");
		address.onEditorAction(EditorInfo.IME_ACTION_GO);
		// Text that is not a URL becomes a search, with spaces encoded as %20.
		assertEquals(SEARCH + "no%20url%20here", webView.getUrl());
		address.setText("other.example.com");
		address.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Only GO acts; DONE leaves the last page loaded.
		assertEquals(SEARCH + "no%20url%20here", webView.getUrl());
	}

	@Test
	public void backSkipsRedirectEntriesThenShowsTheList() {
		load("http://a.example.com/", "http://www.nav-redirect.example/r?to=b", "http://b.example.com/", "http://c.example.com/");
		// From c, back goes to b; from b, it skips the redirect entry and lands on a.
		click(R.id.btnBack);
		assertEquals("http://b.example.com/", webView.getUrl());
		click(R.id.btnBack);
		assertEquals("http://a.example.com/", webView.getUrl());
		webView.clearHistory();
		// With no history left, back shows the home list.
		click(R.id.btnBack);
		assertTrue(listShows());
	}

	@Test
	public void forwardShowsTheWebViewThenGoesForward() {
		load("http://a.example.com/", "http://b.example.com/");
		webView.goBack();
		activity.showHomeList();
		// The first forward only shows the web view again, still on a; the second moves on to b.
		click(R.id.btnForward);
		assertFalse(listShows());
		assertEquals("http://a.example.com/", webView.getUrl());
		click(R.id.btnForward);
		assertEquals("http://b.example.com/", webView.getUrl());
	}

	@Test
	public void homeShowsTheListAndRefreshReloads() {
		load("http://a.example.com/");
		click(R.id.btnRefresh);
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		click(R.id.btnHome);
		assertTrue(listShows());
	}

	@Test
	public void backKeyGoesBackOrAsksBeforeExit() {
		load("http://a.example.com/", "http://b.example.com/");
		// With history present, back is handled by going back.
		assertTrue(key(KeyEvent.KEYCODE_BACK));
		assertEquals("http://a.example.com/", webView.getUrl());
		activity.showHomeList();
		// On the list, back opens the exit dialog: the negative button keeps the activity running,
		// and the positive one finishes it.
		assertEquals("取消", answerExitDialog(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(activity.isFinishing());
		assertEquals("退出", answerExitDialog(DialogInterface.BUTTON_POSITIVE));
		assertTrue(activity.isFinishing());
	}

	private String answerExitDialog(int which) {
		// Pressing back on the list opens a new dialog each time, which the latest-dialog lookup
		// then finds.
		key(KeyEvent.KEYCODE_BACK);
		Button button = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return button.getText().toString();
	}

	@Test
	public void otherKeysGetTheDefaultHandling() {
		// The dialog record is cleared first so that a dialog from another test isn't mistaken for
		// one this key opened.
		ShadowAlertDialog.reset();
		assertFalse(key(KeyEvent.KEYCODE_A));
		assertEquals(null, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void pageCallbacksKeepAddressForwardAndProgressInStep() {
		WebViewClient client = shadowOf(webView).getWebViewClient();
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		load("http://a.example.com/", "http://b.example.com/");
		webView.goBack();
		client.onPageFinished(webView, "http://a.example.com/");
		assertEquals("http://a.example.com/", address.getText().toString());
		assertTrue(view(R.id.btnForward).isEnabled());
		// A finished about:blank load leaves the address alone and leaves no back or forward
		// history.
		client.onPageFinished(webView, "about:blank");
		assertEquals("http://a.example.com/", address.getText().toString());
		assertFalse(webView.canGoForward() || webView.canGoBack());
		// true means the activity loads the link itself and shows it in the address bar.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://c.example.com/link"));
		assertEquals("http://c.example.com/link", webView.getUrl());
		assertEquals("http://c.example.com/link", address.getText().toString());
		chrome.onProgressChanged(webView, 40);
		assertEquals(View.VISIBLE, view(R.id.progressBar).getVisibility());
		chrome.onProgressChanged(webView, 100);
		assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
		activity.showHomeList();
		// While the list shows, progress never brings the bar back.
		chrome.onProgressChanged(webView, 40);
		assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
	}

	@Test
	public void resumeAndPauseReachAnalytics() {
		controller.pause();
		// setup logged onResume first, and pause adds onPause second.
		assertEquals("onResume com.app.webnavs.MainActivity", ShadowLog.getLogsForTag("MobclickAgent").get(0).msg);
		assertEquals("onPause com.app.webnavs.MainActivity", ShadowLog.getLogsForTag("MobclickAgent").get(1).msg);
	}
}
