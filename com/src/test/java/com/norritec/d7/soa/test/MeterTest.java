/*
 * Covers building a Meter from XML: weaving an element with defaults given either as an element or
 * as a Meter, merging updates, the round trip through toXML, clone, the link between voltage and
 * connection status, and Channel defaults.
 */
package com.norritec.d7.soa.test;

import static com.norritec.d7.soa.test.Calls.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import oracle.xml.parser.v2.XMLElement;

import org.junit.jupiter.api.Test;

class MeterTest {
    /**
     * Supplies a value for every field the woven element lacks, so each assertion shows where a
     * value came from.
     */
    private static final String DEFAULTS = "<Meter id='DEF' macID='00:00:00:00:00:FF' utility='water' groupName='south'"
        + " connectionStatus='Armed'><Comment>default</Comment><Channels tier='3'><Channel uomCode='kW'/></Channels></Meter>";

    private static void assertWovenFromDefaults(Meter meter) {
        // The defaults' 00:00:00:00:00:FF is not taken; the expected value ends with the element's
        // id W1.
        assertEquals("00:00:00:00:00:W1", meter.getMACID());
        assertEquals("gas", meter.getUtility());
        assertEquals("south", meter.getGroupName());
        assertEquals(ConnectionStatus.Armed, meter.getConnectionStatus());
        assertEquals("default", meter.getComment());
        assertEquals(3, meter.getChannelTiers());
        assertEquals("kW", meter.getChannels().getFirst().getUomCode());
    }

    @Test
    void weavingTakesWhatTheElementLacksFromTheDefaultsButNotTheMACID() throws Exception {
        XMLElement element = (XMLElement) xml("<Meter id='W1' utility='gas'/>");
        // Both forms of defaults, a raw element and a Meter built from it, must weave to the same
        // result.
        assertWovenFromDefaults(new Meter(element, (XMLElement) xml(DEFAULTS)));
        assertWovenFromDefaults(new Meter(element, new Meter((XMLElement) xml(DEFAULTS))));
    }

    @Test
    void mergeConfigAttributesSetsOnlyWhatTheUpdateCarries() throws Exception {
        Meter meter = new Meter((XMLElement) xml(DEFAULTS));
        // An update that carries only utility changes only utility; the groupName and the single
        // channel stay.
        meter.mergeConfigAttributes((XMLElement) xml("<Meter utility='gas'/>"));
        assertEquals("gas", meter.getUtility());
        assertEquals("south", meter.getGroupName());
        assertEquals(1, meter.getChannels().size());

        // Channels in an update replace the whole list, and because this Channels has no tier
        // attribute, the tier count falls from 3 to 1.
        meter.mergeConfigAttributes((XMLElement) xml("<Meter><Channels><Channel uomCode='kWh'/><Channel uomCode='V'/></Channels></Meter>"));
        assertEquals("[kWh, V]", meter.getChannels().stream().map(Channel::getUomCode).toList().toString());
        assertEquals(1, meter.getChannelTiers());
    }

    @Test
    void xmlRoundTripKeepsCommentAndChannels() throws Exception {
        Meter meter = new Meter((XMLElement) xml(DEFAULTS));
        Meter copy = new Meter(meter.toXML());
        assertEquals("default", copy.getComment());
        assertEquals(3, copy.getChannelTiers());
        assertEquals(meter.getChannels().getFirst(), copy.getChannels().getFirst());
        assertEquals(meter.getMACID(), copy.getMACID());
    }

    @Test
    void cloneCopiesTheChannels() throws Exception {
        Meter meter = new Meter((XMLElement) xml(DEFAULTS));
        Meter clone = meter.clone();
        // Clearing the original's channels after the clone leaves the clone's channels in place,
        // so the two do not share a list.
        meter.clearChannels();
        assertEquals("kW", clone.getChannels().getFirst().getUomCode());
    }

    @Test
    void voltageAndConnectionStatusMoveTogether() {
        Meter meter = new Meter("VC1");
        // false sets Disconnected and turns off the voltage.
        meter.setVoltageAndConnectionStatus(false);
        assertEquals(ConnectionStatus.Disconnected, meter.getConnectionStatus());
        assertFalse(meter.isVoltage());
        // setVoltage alone does not change the voltage, which only follows the connection status.
        meter.setVoltage(true);
        assertFalse(meter.isVoltage(), "voltage only follows the connection status");
        meter.setVoltageAndConnectionStatus(true);
        assertEquals(ConnectionStatus.Connected, meter.getConnectionStatus());
        assertTrue(meter.isVoltage());
    }

    @Test
    void channelDefaults() throws Exception {
        // No uomCode and an empty decimals attribute give kWh as both code and name, and 2
        // decimals.
        Channel channel = new Channel((XMLElement) xml("<Channel decimals=''/>"));
        assertEquals("kWh", channel.getUomCode());
        assertEquals("kWh", channel.getUomName());
        assertEquals(2, channel.getDecimals());
        // A null name takes the code kW, and -1 decimals becomes 2.
        assertEquals("kW", new Channel("kW", null, -1, null).getUomName());
        assertEquals(2, new Channel("kW", null, -1, null).getDecimals());
    }
}
