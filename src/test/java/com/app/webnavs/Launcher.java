/*
 * The README's start: Robolectric plays the Android host. It opens MainActivity (create, start,
 * resume), waits for the sync it starts from the site-list server, opens MainActivity once more as
 * a user reopening the app, and prints what the screen shows.
 */
package com.app.webnavs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
	/**
	 * Runs this class through JUnitCore so that the Robolectric runner sets up the Android host.
	 * It prints each failure's trace and exits 0 only when every test passed.
	 */
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		// sharedInstance uses the application context, so this is the same manager the activity
		// uses. The sync queues behind any sync already on the single sync thread, and get returns
		// once it has ended.
		StorageManager.sharedInstance(first.get()).syncServerData().get();
		first.pause().stop().destroy();
		// A fresh activity reads the files that the sync stored.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.home_list);
		System.out.println("Address bar: [" + ((TextView) activity.findViewById(R.id.addressText)).getText() + "]");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder row = new StringBuilder();
			// Each row is inflated anew, and all of its non-empty texts are gathered.
			texts(list.getAdapter().getView(i, null, list), row);
			System.out.println("Row " + i + ":" + row);
		}
		String[] names = {"back", "forward", "home", "setting", "refresh"};
		// ids pairs with names by index.
		int[] ids = {R.id.btnBack, R.id.btnForward, R.id.btnHome, R.id.btnSetting, R.id.btnRefresh};
		StringBuilder toolbar = new StringBuilder("Toolbar:");
		for (int i = 0; i < ids.length; i++) {
			toolbar.append(' ').append(names[i]).append(activity.findViewById(ids[i]).isEnabled() ? " on," : " off,");
		}
		System.out.println(toolbar);
	}

	private static void texts(View view, StringBuilder row) {
		// Buttons and edit boxes are TextViews too, so their labels are printed; empty texts are
		// skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			row.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			// The tree is walked depth first, so texts appear in layout order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), row);
			}
		}
	}
}
