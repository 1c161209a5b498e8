/*
 * Kinds of metered service; only Electric exists, printed by its title.
 */
package com.norritec.d7.soa.test;

public enum ServiceType {
    Electric ("Electric");
    
    private final String title;
    
    private ServiceType(String title) {
        this.title = title;
    }
    
    public String toString() {
        return title;
    }
}
