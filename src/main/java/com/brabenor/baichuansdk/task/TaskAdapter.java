/*
 * Lets a listener override only onPostExecute; the other three TaskListener callbacks default to
 * doing nothing.
 */
package com.brabenor.baichuansdk.task;

/**
 * 
 *
 *任务执行的实现类
 */
public abstract class TaskAdapter implements TaskListener {
    public void onPreExecute(GenericTask task) {
        
    }

    public void onProgressUpdate(GenericTask task, Object param) {
        
    }

    public abstract void onPostExecute(GenericTask task, TaskResult result);

    public void onCancelled(GenericTask task) {

    }

}
