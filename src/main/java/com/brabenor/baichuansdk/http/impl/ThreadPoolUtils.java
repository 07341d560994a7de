/*
 * Runs tasks on one static cached pool shared by all callers. The pool creates a thread when none
 * is idle and is never shut down here.
 */
package com.brabenor.baichuansdk.http.impl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One pool shared by the SDK's background requests.
 */
public class ThreadPoolUtils {
	private static final ExecutorService executorService = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		executorService.execute(runnable);
	}
}
