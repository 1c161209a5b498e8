/*
 * Device response states; toString returns a title matching each constant's name.
 */
package com.norritec.d7.soa.test;

public enum DeviceStatus {
    Instantaneous ("Instantaneous"), 
    SlowResponse ("SlowResponse"), 
    Unknown ("Unknown"), 
    NoResponse ("NoResponse");
    
    private final String title;

    private DeviceStatus (String title) {
        this.title = title;
    }
    
    @Override
    public String toString() {
        return title;
    }
}
