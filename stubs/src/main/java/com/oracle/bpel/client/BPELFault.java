/*
 * Stand-in for Oracle SOA Suite's class of this name, which no registry serves; it is not that
 * class. A checked fault made from the fault's QName and its cause, keeping both.
 */
package com.oracle.bpel.client;

import javax.xml.namespace.QName;

@SuppressWarnings("serial")
public class BPELFault extends Exception {
    private final QName faultName;

    public BPELFault(QName faultName, Throwable cause) {
        super(cause);
        this.faultName = faultName;
    }

    public QName getFaultName() {
        return faultName;
    }
}
