/*
 * Stand-in for the Umeng feedback SDK: the feedback screen belongs to the SDK and is not part of
 * this build, so starting it only logs the request.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	private Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void startFeedbackActivity() {
		Log.d("FeedbackAgent", "feedback requested from " + mContext.getClass().getName());
	}
}
