/*
 * Keeps the home list's site data in the app's files directory. syncServerData fetches sites.json
 * and recommend.json from the site-list server that the server_url setting names, stores them where
 * HomeListAdapter reads them, and then fetches every icon that they name (a path relative to the
 * server's address or a whole URL) into the file that getImagePath gives for that name. The sync
 * runs on one background thread, so the UI thread never waits on the network; a fetch that fails
 * stores nothing, leaving what the last good sync stored.
 */
package com.app.webnavs;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorageManager {
	private static final ExecutorService syncThread = Executors.newSingleThreadExecutor();
	private static StorageManager instance;
	private final Context context;
	private final File filesDir;
	private final String serverURL;

	private StorageManager(Context c) {
		context = c;
		filesDir = c.getFilesDir();
		serverURL = c.getString(R.string.server_url);
	}

	/**
	 * The one instance for this application; it is made again only when the application itself is
	 * new.
	 */
	public static synchronized StorageManager sharedInstance(Context c) {
		Context app = c.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new StorageManager(app);
		}
		return instance;
	}

	/**
	 * The file that holds the icon of the given image name, or null when there is no name.
	 */
	public String getImagePath(String name) {
		if (name == null) {
			return null;
		}
		return new File(filesDir, "images" + File.separator + name.replaceAll("[^A-Za-z0-9._-]", "_"))
				.getAbsolutePath();
	}

	/**
	 * Starts a sync in the background; the Future completes when it has ended, whether or not it
	 * stored anything.
	 */
	public Future<?> syncServerData() {
		return syncThread.submit(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] sites = fetch("sites.json");
					byte[] recommends = fetch("recommend.json");
					ArrayList<String> icons = new ArrayList<String>();
					JSONArray categories = new JSONArray(new String(sites, "UTF-8"));
					for (int i = 0; i < categories.length(); i++) {
						addIcon(icons, categories.getJSONObject(i), "CategoryLogo");
					}
					JSONArray recommend = new JSONArray(new String(recommends, "UTF-8"));
					JSONArray items = recommend.length() > 0
							? recommend.getJSONObject(0).optJSONArray("LstWebSite") : null;
					for (int i = 0; items != null && i < items.length(); i++) {
						addIcon(icons, items.getJSONObject(i), "Logo");
					}
					store(sites, new File(filesDir, "sites.json"));
					store(recommends, new File(filesDir, "recommend.json"));
					for (String name : icons) {
						try {
							store(fetch(name), new File(getImagePath(name)));
						} catch (IOException e) {
							Log.e("StorageManager", "icon " + name + ": " + e);
						}
					}
				} catch (IOException e) {
					Log.e("StorageManager", "sync failed: " + e);
				} catch (JSONException e) {
					Log.e("StorageManager", "sync failed: " + e);
				}
			}
		});
	}

	private static void addIcon(ArrayList<String> icons, JSONObject obj, String key) throws JSONException {
		if (!obj.isNull(key)) {
			icons.add(obj.getString(key));
		}
	}

	private byte[] fetch(String name) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(new URL(serverURL), name).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(name + ": HTTP " + connection.getResponseCode());
			}
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n = input.read(buffer); n != -1; n = input.read(buffer)) {
				output.write(buffer, 0, n);
			}
			input.close();
			return output.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Writes beside the target first and then renames, so a reader never sees half a file.
	 */
	private static void store(byte[] data, File file) throws IOException {
		file.getParentFile().mkdirs();
		File part = new File(file.getPath() + ".part");
		FileOutputStream output = new FileOutputStream(part);
		try {
			output.write(data);
		} finally {
			output.close();
		}
		if (!part.renameTo(file)) {
			throw new IOException("cannot store " + file);
		}
	}
}
