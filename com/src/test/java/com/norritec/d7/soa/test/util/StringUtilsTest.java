/*
 * Checks the conversions between ids and MAC addresses and which strings count as a MAC address.
 */
package com.norritec.d7.soa.test.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

    @Test
    void idToMACPadsOnTheLeftAndGroupsInPairs() {
        // Ten hex digits make five pairs; 00 is added on the left to reach six, while macToID only
        // drops the colons and adds no padding.
        assertEquals("00:D0:2D:A1:84:11", StringUtils.idToMAC("D02DA18411"));
        assertEquals("D02DA18411", StringUtils.macToID("D0:2D:A1:84:11"));
    }

    @Test
    void isMACAddressWantsSixPairs() {
        assertTrue(StringUtils.isMACAddress("00:D0:2D:A1:84:11"));
        assertTrue(StringUtils.isMACAddress("00-D0-2D-A1-84-11"));
        // Five pairs, or a last group of three digits, are both refused.
        assertFalse(StringUtils.isMACAddress("00:D0:2D:A1:84"));
        assertFalse(StringUtils.isMACAddress("00:D0:2D:A1:84:111"));
    }
}
