/*
 * Checks loading the meter index through two EmbeddingDropZone steps:
 * executeLoadMeterIndexCheckLoad sets performLoad to say whether a load is due, and
 * executeLoadMeterIndexLoad loads the meters bound as MetersElement according to forceReload. The
 * single test needs an unloaded index at its start and walks the states in order: a failed first
 * load, a successful load, an ignored reload, a forced reload and a failed forced reload.
 */
package com.norritec.d7.soa.test;

import static com.norritec.d7.soa.test.Calls.bind;
import static com.norritec.d7.soa.test.Calls.instance;
import static com.norritec.d7.soa.test.Calls.result;
import static com.norritec.d7.soa.test.Calls.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oracle.bpel.client.BPELFault;

import org.junit.jupiter.api.Test;

/** Runs in a JVM of its own (surefire does not reuse forks), so the index starts unloaded. */
class LoadMeterIndexTest {
    private final MeterIndex index = MeterIndex.getInstance();

    /**
     * Runs only the check step and returns the performLoad variable it leaves.
     */
    private static Object performLoad() throws Exception {
        EmbeddingDropZone embedding = instance(new EmbeddingDropZone(), 1);
        embedding.executeLoadMeterIndexCheckLoad();
        return embedding.getVariables().get("performLoad");
    }

    /**
     * Uses fixed instance ids, not the Calls counter; the output payload is bound again with an
     * empty loaded attribute, replacing the bare result element that bind set, because the test
     * reads the answer from that attribute.
     */
    private static EmbeddingDropZone load(String meters, String forceReload) throws Exception {
        EmbeddingDropZone embedding = instance(new EmbeddingDropZone(), 2);
        embedding.bindElement("MetersElement", xml("<Meters>" + meters + "</Meters>"));
        bind(embedding, "LoadMeterIndex", "<client:LoadMeterIndexRequest forceReload='" + forceReload + "'/>");
        embedding.bindPart("loadMeterIndexOutputVariable", "payload", xml("<client:LoadMeterIndexResult loaded=''/>"));
        embedding.executeLoadMeterIndexLoad();
        return embedding;
    }

    @Test
    void loadOnceThenOnlyWhenForced() throws Exception {
        assertEquals(Boolean.TRUE, performLoad());
        // Y1 and Y2 share a MAC ID, so this first load faults.
        assertThrows(BPELFault.class, () -> load(
            "<Meter id='Y1' macID='00:00:00:00:0F:01'/><Meter id='Y2' macID='00:00:00:00:0F:01'/>", ""));
        assertEquals(Boolean.TRUE, performLoad(), "a failed first load leaves the index unloaded");
        // An empty forceReload still loads, because the failed load left nothing loaded.
        EmbeddingDropZone first = load("<Meter id='L1'><Channels><Channel uomCode='kWh'/></Channels></Meter><Meter id='L2'/>", "");
        assertEquals("true", result(first, "LoadMeterIndex").getAttribute("loaded"));
        assertEquals(1, index.getMeterByID("L1").getChannels().size());
        assertTrue(index.hasID("L2"));
        assertEquals(Boolean.FALSE, performLoad());

        // forceReload false on a loaded index leaves the meters as they were, so X1 is not added.
        load("<Meter id='X1'/>", "false");
        assertTrue(index.hasID("L1"));
        assertFalse(index.hasID("X1"));

        // forceReload true replaces the meters: L1 is gone and X1 is present.
        load("<Meter id='X1'/>", "true");
        assertFalse(index.hasID("L1"));
        assertTrue(index.hasID("X1"));

        BPELFault fault = assertThrows(BPELFault.class, () -> load(
            "<Meter id='Y1' macID='00:00:00:00:0F:01'/><Meter id='Y2' macID='00:00:00:00:0F:01'/>", "true"));
        assertEquals("Java_LoadMeterIndex", fault.getFaultName().getLocalPart());
        assertTrue(index.hasID("X1"), "a failed forced reload keeps the meters");
    }
}
