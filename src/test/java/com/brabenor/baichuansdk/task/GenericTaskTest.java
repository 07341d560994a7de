/*
 * Checks that a GenericTask reports its lifecycle to the listener set on it. Each test builds a
 * task whose background step publishes its first argument as progress and returns a fixed result.
 * The listener records each callback as a string in phases. The test then idles the main looper
 * and compares the recorded sequence.
 */
package com.brabenor.baichuansdk.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenericTaskTest {
	/**
	 * JUnit makes a new test instance for each test method, so this list starts empty in every
	 * test.
	 */
	private final List<String> phases = new ArrayList<>();

	private GenericTask task(final TaskResult result) {
		GenericTask task = new GenericTask() {
			@Override
			protected TaskResult doInBackground(Object... params) {
				// execute must be given at least one argument, or this index fails.
				publishProgress(params[0]);
				return result;
			}
		};
		task.setListener(new TaskAdapter() {
			@Override
			public void onPreExecute(GenericTask t) {
				phases.add("pre");
			}

			@Override
			public void onProgressUpdate(GenericTask t, Object param) {
				phases.add("progress " + param);
			}

			@Override
			public void onPostExecute(GenericTask t, TaskResult r) {
				phases.add("post " + r);
			}

			@Override
			public void onCancelled(GenericTask t) {
				phases.add("cancelled");
			}
		});
		return task;
	}

	@Test
	public void phasesReachTheListenerEndingWithTheResult() throws Exception {
		GenericTask task = task(TaskResult.OK);
		task.execute("50%");
		assertEquals(TaskResult.OK, task.get());
		// Listener callbacks may still be queued on the main looper after get returns, so they are
		// run here before phases is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[pre, progress 50%, post OK]", phases.toString());
	}

	@Test
	public void aCancelledTaskReportsCancelled() throws Exception {
		GenericTask task = task(TaskResult.CANCELLED);
		// Cancelling before execute should give only pre and cancelled: no progress and no post,
		// even though a result is set.
		task.cancel(false);
		task.execute("x");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[pre, cancelled]", phases.toString());
	}
}
