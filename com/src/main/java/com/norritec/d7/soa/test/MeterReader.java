/*
 * Produces a reading for a channel; every call yields a new random ScalarRead.
 */
package com.norritec.d7.soa.test;

public class MeterReader {
    public Reading readMeterChannel (Channel channel) {
        return new ScalarRead (channel);
    }    
}
