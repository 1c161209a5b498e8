/*
 * Stand-in for the class of this name in Oracle SOA Suite's BPEL engine, which no registry serves; it
 * is not that class. The engine's checked exception.
 */
package com.collaxa.cube;

@SuppressWarnings("serial")
public class CubeException extends Exception {

    public CubeException(String message) {
        super(message);
    }

    public CubeException(String message, Throwable cause) {
        super(message, cause);
    }
}
