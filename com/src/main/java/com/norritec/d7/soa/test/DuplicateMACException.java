/*
 * Raised when a MAC ID would end up shared by two meters; carries the incoming meter and, when
 * known, the meter already holding that MAC, either of which may be null.
 */
package com.norritec.d7.soa.test;

@SuppressWarnings("serial")
public class DuplicateMACException extends Exception {
    private final Meter existingMeter;
    private final Meter newMeter;
    
    public DuplicateMACException (String message) {
        this (null, null, message);
    }
    
    public DuplicateMACException (Meter newMeter) {
        this (newMeter, null, null);
    }
    
    public DuplicateMACException (Meter newMeter, Meter existingMeter) {
        this (newMeter, existingMeter, null);
    }

    public DuplicateMACException (Meter newMeter, String message) {
        this (newMeter, null, message);
    }

    public DuplicateMACException (Meter newMeter, Meter existingMeter, String message) {
        super (message);
        this.newMeter = newMeter;
        this.existingMeter = existingMeter;
    }
    
    public DuplicateMACException () {
        this (null, null, null);
    }
    
    public Meter getExistingMeter() {
        return existingMeter;
    }

    public Meter getNewMeter() {
        return newMeter;
    }

    /**
     * A non-empty message is followed by two spaces; the new meter's MAC is preferred over the
     * existing one's and left out when both are null, giving for example Load failed  MAC ID "A1"
     * duplicated, or just MAC ID duplicated.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (getMessage() != null && getMessage().length() > 0) {
            sb.append(getMessage()).append("  ");
        }
        sb.append("MAC ID ");
        if (newMeter != null) {
            sb.append("\"").append(newMeter.getMACID()).append("\" ");
        } else if (existingMeter != null) {
            sb.append("\"").append(existingMeter.getMACID()).append("\" ");
        }
        sb.append("duplicated");
        return sb.toString();
    }
}
