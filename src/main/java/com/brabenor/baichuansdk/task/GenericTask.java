/*
 * Base AsyncTask whose subclasses supply doInBackground returning a TaskResult, while this class
 * passes each main-thread stage on to an optional TaskListener. Call setListener before execute,
 * or onPreExecute won't reach the listener.
 */
package com.brabenor.baichuansdk.task;

import android.os.AsyncTask;

/**
 * 
 *后台任务（子类实现doInBackground），各阶段通知TaskListener，以TaskResult结束
 */
public abstract class GenericTask extends AsyncTask<Object, Object, TaskResult> {
	private TaskListener listener;

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute(this);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (listener != null) {
			// Only the first progress value is passed on, and null is passed when there is none.
			listener.onProgressUpdate(this, values.length > 0 ? values[0] : null);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		if (listener != null) {
			listener.onPostExecute(this, result);
		}
	}

	@Override
	protected void onCancelled() {
		if (listener != null) {
			listener.onCancelled(this);
		}
	}
}
