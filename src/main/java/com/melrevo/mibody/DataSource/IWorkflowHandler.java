/*
 * Callbacks for received records, passed untyped as Object, and operation outcome.
 */
package com.melrevo.mibody.DataSource;

/**
 * Interface for handling callbacks
 */
public interface IWorkflowHandler
{
    void recordsReceived(Object recordList);
    void operationComplete();
    void operationFailed();
}
