/*
 * Outcome codes handed to TaskListener.onPostExecute when a GenericTask finishes.
 */
package com.brabenor.baichuansdk.task;

/**
 * 
 *任务结果
 * 
 */
public enum TaskResult {
    OK, FAILED, CANCELLED, UNLOGIN, ERROR, NOT_FOLLOWED_ERROR, IO_ERROR, UPDATE
}
