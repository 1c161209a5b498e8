/*
 * Stand-in for the interface of this name in Oracle SOA Suite's BPEL engine, which no registry
 * serves; it is not that interface. A scope keeps what the process declares in it.
 */
package com.collaxa.cube.engine.core;

public interface IScope {

    void declareAndSet(String name, Object value);
}
