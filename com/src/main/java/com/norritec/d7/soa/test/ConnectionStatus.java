/*
 * Connection states a meter can report; toString returns a title identical to each constant's
 * name.
 */
package com.norritec.d7.soa.test;

public enum ConnectionStatus {
    Connected ("Connected"), 
    Disconnected ("Disconnected"), 
    Unknown ("Unknown"), 
    Armed ("Armed"), 
    DisconnectedOrDiversion ("DisconnectedOrDiversion");
    
    private final String title;

    private ConnectionStatus (String title) {
        this.title = title;
    }
    
    @Override
    public String toString() {
        return title;
    }
}
