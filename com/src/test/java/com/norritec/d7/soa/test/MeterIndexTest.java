/*
 * Exercises MeterIndex directly on a new instance for each test, since JUnit creates a new test
 * object per method: refusing duplicated MAC IDs, updating a MAC ID and looking up a group.
 */
package com.norritec.d7.soa.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class MeterIndexTest {
    private final MeterIndex index = new MeterIndex();

    private static Meter meter(String id, String macID) {
        Meter meter = new Meter(id);
        meter.setMACID(macID);
        return meter;
    }

    @Test
    void duplicatedMACIDsAreRefused() throws Exception {
        Meter first = meter("I1", "00:00:00:00:01:01");
        index.addMeter(first);

        // I2 and I3 are both new but share a MAC ID, so the whole batch is refused, and the
        // exception text names the duplicated value in quotes.
        DuplicateMACException inOneCall = assertThrows(DuplicateMACException.class,
            () -> index.addMeters(List.of(meter("I2", "00:00:00:00:01:02"), meter("I3", "00:00:00:00:01:02"))));
        assertTrue(inOneCall.toString().contains("\"00:00:00:00:01:02\" duplicated"));
        assertFalse(index.hasID("I2"));

        // Checked against the index, the exception carries the meter that already holds the MAC
        // ID.
        DuplicateMACException againstIndex = assertThrows(DuplicateMACException.class,
            () -> index.addMeter(meter("I4", "00:00:00:00:01:01")));
        assertSame(first, againstIndex.getExistingMeter());

        index.addMeter(meter("I5", "00:00:00:00:01:05"));
        // Even for an id already present, a batch that would give I5 the MAC ID of I1 is refused,
        // and I5 keeps its own.
        assertThrows(DuplicateMACException.class, () -> index.addMeters(List.of(meter("I5", "00:00:00:00:01:01"))));
        assertEquals("00:00:00:00:01:05", index.getMeterByID("I5").getMACID());
    }

    @Test
    void updateMACIDRefusesAMACIDInUse() throws Exception {
        index.addMeters(List.of(meter("U1", "00:00:00:00:02:01"), meter("U2", "00:00:00:00:02:02")));
        // Returns null when the MAC ID belongs to another meter or the id is unknown, and returns
        // the updated meter on success.
        assertNull(index.updateMACIDForMeter("U1", "00:00:00:00:02:02"));
        assertEquals("00:00:00:00:02:01", index.getMeterByID("U1").getMACID());
        assertNull(index.updateMACIDForMeter("NoSuchMeter", "00:00:00:00:02:09"));
        assertEquals("00:00:00:00:02:09", index.updateMACIDForMeter("U1", "00:00:00:00:02:09").getMACID());
    }

    @Test
    void aBlankGroupNameFindsNoMeters() throws Exception {
        index.addMeter(new Meter("NoGroup"));
        // A meter with no group is not found by an empty group name.
        assertTrue(index.getGroupMeters("").isEmpty());
    }
}
