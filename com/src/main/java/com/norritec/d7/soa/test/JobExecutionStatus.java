/*
 * Job lifecycle states plus a catch-all Other; toString returns a title equal to each constant's
 * name, so it prints the same text as name().
 */
package com.norritec.d7.soa.test;

public enum JobExecutionStatus {
    JOB_EXEC_STATUS_NOT_STARTED ("JOB_EXEC_STATUS_NOT_STARTED"), 
    JOB_EXEC_STATUS_RUNNING ("JOB_EXEC_STATUS_RUNNING"), 
    JOB_EXEC_STATUS_COMPLETE ("JOB_EXEC_STATUS_COMPLETE"), 
    JOB_EXEC_STATUS_FAILURE ("JOB_EXEC_STATUS_FAILURE"), 
    JOB_EXEC_STATUS_UNKNOWN ("JOB_EXEC_STATUS_UNKNOWN"), 
    Other ("Other");

    private final String title;

    private JobExecutionStatus (String title) {
        this.title = title;
    }
    
    public String toString() {
        return title;
    }    
}
