/* Stand-in for the Facebook SDK 3, a sign-in and sharing service that can't be had here: runs a Request and calls its callback on the UI thread. */
package com.facebook;

import android.os.AsyncTask;

public class RequestAsyncTask extends AsyncTask<Void, Void, Void> {
	private final Request request;

	public RequestAsyncTask(Request request) {
		this.request = request;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		request.complete();
	}
}
