/*
 * Outcomes of an operation call; toString returns a title equal to each constant's name.
 */
package com.norritec.d7.soa.test;

public enum ExecutionStatus {
    Success ("Success"), 
    ResponseTimeout ("ResponseTimeout"), 
    SyncOperationFailure ("SyncOperationFailure"), 
    AsyncOperationFailure ("AsyncOperationFailure");

    private final String title;

    private ExecutionStatus (String title) {
        this.title = title;
    }
    
    public String toString() {
        return title;
    }
}
