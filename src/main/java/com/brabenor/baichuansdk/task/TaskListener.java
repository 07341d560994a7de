/*
 * Lifecycle callbacks for a GenericTask: before start, progress, completion with a TaskResult, and
 * cancellation.
 */
package com.brabenor.baichuansdk.task;

/**
 * 
 *任务处理监听
 */
public interface TaskListener {
	
    void onPreExecute(GenericTask task);
    void onProgressUpdate(GenericTask task, Object param);
    void onPostExecute(GenericTask task, TaskResult result);
    void onCancelled(GenericTask task);
}
