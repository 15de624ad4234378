/*
 * Stand-in for the Umeng feedback service, which no registry here serves: the real library opens
 * its own feedback screen; this one only logs the request (tag FeedbackAgent).
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Log.i("FeedbackAgent", "startFeedbackActivity " + context.getClass().getName());
	}
}
