/*
 * Shows a settings screen with a feedback button that starts the feedback library's own activity,
 * a clear button that empties the app's cache folder and then shows a short toast, and a label with
 * this app's version name. It also holds a static helper that empties a directory tree.
 */
package com.app.webnavs.list;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.webnavs.R;
import com.umeng.fb.FeedbackAgent;

import java.io.File;

public class SettingActivity extends Activity {
	private Button btnFeedback;
	private Button btnClear;
	private TextView textVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		btnFeedback = (Button) findViewById(R.id.btnFeedback);
		final SettingActivity activity = this;
		btnFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackAgent agent = new FeedbackAgent(activity);
				agent.startFeedbackActivity();
			}
		});
		btnClear = (Button) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearCacheFolder(activity.getCacheDir(), 0);
				Toast.makeText(activity, "清理成功", Toast.LENGTH_SHORT).show();
			}
		});
		textVersion = (TextView) findViewById(R.id.textVersion);
		textVersion.setText(this.getAppVersion());
	}

/**
 * Reads this app's own versionName from the package manager, not the platform version, and adds a
 * label before it; any failure returns an empty string.
 */
public String getAppVersion() {  
     String version = "";  
    try {
   	 version = "版本: " + this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;  
   } catch (Exception e) {
   }
   return version;  
   }

/**
    Recursively deletes all files and subdirectories in a directory.
    @param aDirectory The directory to clear.
    @param aExpiration Not used.
    @return The number of deleted files.		
*/
static int clearCacheFolder(File aDirectory, int aExpiration) {
	int deletedFiles = 0;
	if (aDirectory != null && aDirectory.isDirectory()) {
		try {
			// listFiles returns null on an I/O error; the exception that follows is swallowed and
			// the count so far is returned.
			for (File child:aDirectory.listFiles()) {

				// Subdirectories are emptied first because File.delete fails on a non-empty
				// directory; directories also count, so a folder holding one file adds 2.
				if (child.isDirectory()) {
					deletedFiles += clearCacheFolder(child, aExpiration);
				}

				if (child.delete()) {
					deletedFiles++;
				}
			}
		} catch (Exception e) {
		}
	}

	return deletedFiles;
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

}
