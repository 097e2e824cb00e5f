/*
 * Loads push messages off the UI thread, newest date first, and fills MessageCenterActivity's list
 * with them, showing its progress bar only while loading.
 */
package com.torvizo.wkremote.client;

import android.os.AsyncTask;
import android.view.View;

import com.torvizo.wkremote.client.DBEntityClass.PushMessage;

import java.util.List;

final class PushMessageLoadTask extends AsyncTask {

	final MessageCenterActivity activity;
	
	PushMessageLoadTask(MessageCenterActivity messageCenterActivity) {
		super();
		activity = messageCenterActivity;
	}

	protected final Object doInBackground(Object[] objects) {
		// When messages are disabled in MyApp the result is null, which onPostExecute treats the
		// same as an empty list.
		if (!MyApp.getInstance(activity).messageEnabled.get()) return null;
		return PushMessage.find(PushMessage.class, "", new String[0], "", "date desc", "");
	}

	protected final void onPostExecute(Object result) {
		List<PushMessage> list = (List<PushMessage>) result;
		super.onPostExecute(list);
		
		if (activity.progressBar != null) {
			activity.progressBar.setVisibility(View.GONE);
		}
		
		// A null or empty result shows the empty view and hides lineView instead of setting an
		// adapter.
		if (list != null && list.size() > 0) {
			activity.adapter = activity.new MessageAdapter(list);
			activity.messages = list;
			activity.listView.setAdapter(activity.adapter);
		} else {
			activity.listView.setEmptyView(activity.emptyView);
			activity.lineView.setVisibility(View.GONE);
		}
	}

	protected final void onPreExecute() {
		super.onPreExecute();
		
		if (activity.progressBar != null) {
			activity.progressBar.setVisibility(View.VISIBLE);
		}
	}
	
}
