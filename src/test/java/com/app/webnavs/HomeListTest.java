/*
 * Tests the home list of MainActivity under Robolectric. Each test either runs a real sync against
 * a local HTTP server that serves the stubs/site folder, or writes sites.json and recommend.json
 * straight into the app's files directory, and then reads rows from the home list's adapter. The
 * activity and list fields stay null until the first row call builds the activity. Tests that need
 * stored files therefore write or sync them before that call; the one exception is the test that
 * checks the sync started by the activity itself.
 */
package com.app.webnavs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeListTest {
	private MainActivity activity;
	private ListView list;

	/** Serves stubs/site, as the README's python server does, at the server_url setting's port. */
	private static HttpServer serveSite() throws Exception {
		// The server must bind the same port that server_url names, since StorageManager fetches
		// from that setting; a server_url with no explicit port would give -1 here, and the socket
		// address would be rejected.
		int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// Each request path is looked up under stubs/site. A missing file gets 404, and the length
		// of -1 tells the server that no body follows.
		server.createContext("/", (HttpExchange exchange) -> {
			File file = new File("stubs/site", exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			OutputStream output = exchange.getResponseBody();
			output.write(body);
			output.close();
		});
		server.start();
		return server;
	}

	private static void sync() throws Exception {
		// get blocks until the sync thread has finished. The sync catches its own IO and JSON
		// errors, so a failed fetch still returns normally here.
		StorageManager.sharedInstance(RuntimeEnvironment.getApplication()).syncServerData().get();
	}

	private static File stored(String name) {
		// This is the same directory StorageManager writes to, since both use the application's
		// getFilesDir.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
	}

	private static void store(String name, String json) throws Exception {
		Files.write(stored(name).toPath(), json.getBytes("UTF-8"));
	}

	/** Stores the stub site's lists as a finished sync would, without serving them. */
	private static void storeStubSite() throws Exception {
		// Files.copy with no replace option throws if the target already exists, so this is meant
		// to run at most once per test.
		Files.copy(new File("stubs/site/sites.json").toPath(), stored("sites.json").toPath());
		Files.copy(new File("stubs/site/recommend.json").toPath(), stored("recommend.json").toPath());
	}

	private View row(int position) {
		// The activity is built only on first use, so later calls read rows of the same activity
		// and list.
		if (activity == null) {
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			list = (ListView) activity.findViewById(R.id.home_list);
		}
		// A null convertView makes the adapter inflate a new row on every call.
		return list.getAdapter().getView(position, null, list);
	}

	private static String[] texts(View row, int... ids) {
		String[] texts = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			texts[i] = ((TextView) row.findViewById(ids[i])).getText().toString();
		}
		return texts;
	}

	private static int iconWidth(View row, int id) {
		// This assumes the adapter sets a BitmapDrawable. A width of 24 shows that an icon file
		// was stored and decoded.
		return ((BitmapDrawable) ((ImageButton) row.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	private String opened() {
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		// A page counts as opened only when the web view is shown and the address bar holds its
		// URL.
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(webView.getUrl(), ((TextView) activity.findViewById(R.id.addressText)).getText().toString());
		return webView.getUrl();
	}

	@Test
	public void listShowsWhatTheSyncStored() throws Exception {
		HttpServer server = serveSite();
		try {
			sync();
		} finally {
			// The server is stopped in finally so that a failed sync cannot leave the port bound.
			server.stop(0);
		}
		View recommends = row(1);
		// Three rows are always present (see the no-files test), so six means three categories
		// were parsed.
		assertEquals(6, list.getAdapter().getCount());
		assertArrayEquals(new String[] {"地图", "邮箱", "视频", "音乐", "小说"},
				texts(recommends, R.id.text_1, R.id.text_2, R.id.text_3, R.id.text_4, R.id.text_5));
		// Slots past the last recommended site show blank text.
		assertArrayEquals(new String[] {"天气", "游戏", ""}, texts(row(2), R.id.text_1, R.id.text_2, R.id.text_3));
		assertArrayEquals(new String[] {"新闻", "日报", "晚报", "财经", "体育"},
				texts(row(3), R.id.cate_name, R.id.btn_site_1, R.id.btn_site_2, R.id.btn_site_3, R.id.btn_site_4));
		assertArrayEquals(new String[] {"工具", ""}, texts(row(5), R.id.cate_name, R.id.btn_site_1));
		// Only the sync's icon fetches could have stored these files, so this checks the icons as
		// well as the lists.
		assertEquals(24, iconWidth(recommends, R.id.btn_img_1));
		assertEquals(24, iconWidth(row(3), R.id.cate_img));
	}

	@Test
	public void withNoFilesOnlyTheFixedRowsShow() {
		row(0);
		// With no stored lists, only the fixed rows remain: the search row and the two
		// recommended-site rows.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void recommendIconAndSiteButtonOpenTheirSites() throws Exception {
		storeStubSite();
		// No server runs here, so no icons exist; the buttons still open their sites.
		row(1).findViewById(R.id.btn_img_2).performClick();
		assertEquals("http://mail.example.com/", opened());
		row(3).findViewById(R.id.btn_site_2).performClick();
		assertEquals("http://evening.example.com/", opened());
	}

	@Test
	public void aRecycledRowShowsAndOpensNothingOfItsLastSites() throws Exception {
		storeStubSite();
		View recommends = row(1);
		// Passing row 1's view as the convertView for row 2 checks that the adapter clears the
		// slots that row 2 leaves unused.
		recommends = list.getAdapter().getView(2, recommends, list);
		assertArrayEquals(new String[] {"天气", "游戏", ""}, texts(recommends, R.id.text_1, R.id.text_2, R.id.text_3));
		// The bitmap must be empty rather than left over from row 1's third site.
		assertNull(((BitmapDrawable) ((ImageButton) recommends.findViewById(R.id.btn_img_3)).getDrawable()).getBitmap());
		// row(3) builds a fresh category row, which is then reused for row 5.
		View sites = list.getAdapter().getView(5, row(3), list);
		assertArrayEquals(new String[] {"工具", ""}, texts(sites, R.id.cate_name, R.id.btn_site_1));
		sites.findViewById(R.id.btn_site_1).performClick();
		recommends.findViewById(R.id.btn_img_3).performClick();
		// Blank slots must open nothing, so the web view never gets a URL.
		assertNull(((WebView) activity.findViewById(R.id.webView)).getUrl());
	}

	@Test
	public void searchRowLoadsTheSearchUrlAndClearsTheBox() {
		TextView box = (TextView) row(0).findViewById(R.id.textSearch);
		box.setText("天气");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The typed word is percent-encoded and appended to the search address.
		assertEquals(MainActivityTest.SEARCH + "%E5%A4%A9%E6%B0%94", opened());
		assertEquals("", box.getText().toString());
		box.setText("maps");
		((View) box.getParent()).findViewById(R.id.btnSearch).performClick();
		assertEquals(MainActivityTest.SEARCH + "maps", opened());
		assertEquals("", box.getText().toString());
	}

	@Test
	public void parsingStopsAtACategoryLackingAKeyAndNullFieldsStayUnset() throws Exception {
		// Category B has no CategoryLogo key, so parsing stops there: A is shown and C is dropped.
		store("sites.json", "[{\"CategoryName\":\"A\",\"CategoryLogo\":\"a.png\",\"LstWebSite\":[]},"
				+ "{\"CategoryName\":\"B\",\"LstWebSite\":[]},"
				+ "{\"CategoryName\":\"C\",\"CategoryLogo\":\"c.png\",\"LstWebSite\":[]}]");
		store("recommend.json", "[{\"LstWebSite\":[{\"WebName\":null,\"WebUrl\":\"http://x.example.com/\",\"Logo\":null}]}]");
		assertEquals("A", texts(row(3), R.id.cate_name)[0]);
		// This is the three fixed rows plus category A.
		assertEquals(4, list.getAdapter().getCount());
		// A null WebName shows as empty text, yet its URL still opens.
		assertEquals("", texts(row(1), R.id.text_1)[0]);
		row(1).findViewById(R.id.btn_img_1).performClick();
		assertEquals("http://x.example.com/", opened());
	}

	@Test
	public void startSyncsAndAFailedFetchKeepsTheLastStoredFiles() throws Exception {
		HttpServer server = serveSite();
		try {
			row(0);
			// This waits up to 500 × 10 ms = 5 s for the sync that the activity started.
			// recommend.json is stored after sites.json, so sites.json exists once recommend.json
			// appears.
			for (int i = 0; i < 500 && !stored("recommend.json").exists(); i++) {
				Thread.sleep(10);
			}
		} finally {
			server.stop(0);
		}
		byte[] sites = Files.readAllBytes(stored("sites.json").toPath());
		// The server is down, so this sync's fetches fail. It runs on the same single sync thread,
		// so get also waits for any icon fetches left from the first sync.
		sync();
		// A failed sync stores nothing, so the file stays byte for byte the same.
		assertArrayEquals(sites, Files.readAllBytes(stored("sites.json").toPath()));
	}
}
