/*
 * Drives the operations of EmbeddingDropZone end to end through Calls: a request element is bound
 * as the input payload, the execute method for the operation runs on a new instance, and the test
 * reads back the result element, the audit trail, the instance variables or the meters left in
 * MeterIndex.getInstance(). A call that must fault is checked by its fault name, which is Java_
 * followed by the operation. Nothing here clears the index or the Audit singleton between tests,
 * so each test adds meters with ids and MAC IDs of its own and asserts only about what it added.
 */
package com.norritec.d7.soa.test;

import static com.norritec.d7.soa.test.Calls.call;
import static com.norritec.d7.soa.test.Calls.fault;
import static com.norritec.d7.soa.test.Calls.result;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norritec.d7.soa.test.audit.Audit;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import oracle.xml.parser.v2.XMLElement;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class EmbeddingDropZoneTest {
    /**
     * Used only to inspect meters after the calls; meters reach it through the AddMeters
     * operation, never by adding them directly.
     */
    private final MeterIndex index = MeterIndex.getInstance();

    /**
     * The Meter elements carry no client: prefix, so the default namespace that Calls.xml declares
     * on its wrapper puts them in the meter namespace.
     */
    private static EmbeddingDropZone add(String meters) throws Exception {
        return call("AddMeters", "<client:AddMetersRequest>" + meters + "</client:AddMetersRequest>");
    }

    /**
     * Shortcut for operations whose result element holds only a text answer, such as true, false
     * or a status name.
     */
    private static String text(String operation, String request) throws Exception {
        return result(call(operation, request), operation).getTextContent();
    }

    /**
     * toXML(true) lists entries newest first, as AuditTest checks, so the first child is the entry
     * of the most recent call.
     */
    private static Element newestAuditEntry() throws Exception {
        return (Element) Audit.getInstance().toXML(true).getFirstChild();
    }

    @Test
    void mainPrintsAnEmptyDocument() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured as UTF-8 and decoded with the same charset below, so the printed text
        // is compared exactly as main wrote it.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            EmbeddingDropZone.main(new String[0]);
        } finally {
            // Restoring in finally keeps a throwing main from leaving System.out pointed at the
            // buffer for the tests that run after this one.
            System.setOut(out);
        }
        String text = printed.toString("UTF-8").trim();
        // Only a lone XML declaration with nothing after it matches, so a document with any
        // element fails.
        assertTrue(text.matches("<\\?xml [^>]*\\?>"), text);
    }

    @Test
    void isMeterDefinedAndIsMACIDDefined() throws Exception {
        // No test ever adds NoSuchMeter, so this answer stays false whatever order the tests run
        // in.
        EmbeddingDropZone unknown = call("IsMeterDefined", "<client:IsMeterDefinedRequest id='NoSuchMeter'/>");
        assertEquals("false", result(unknown, "IsMeterDefined").getTextContent());
        // The miss is not a fault: it is answered with false and written as the first audit entry
        // of this instance.
        assertEquals("Meter 'NoSuchMeter' does not exist.", unknown.getAuditTrail().get(0));
        // Added only after the negative check, so the true answers below depend on this call.
        add("<Meter id='D1' macID='00:00:00:00:0D:01'/>");
        assertEquals("true", text("IsMeterDefined", "<client:IsMeterDefinedRequest id='D1'/>"));
        assertEquals("true", text("IsMACIDDefined", "<client:IsMACIDDefinedRequest macID='00:00:00:00:0D:01'/>"));
        // Only 0D:01 was added, so 0D:99 is unknown.
        assertEquals("false", text("IsMACIDDefined", "<client:IsMACIDDefinedRequest macID='00:00:00:00:0D:99'/>"));
    }

    @Test
    void addMetersAddsUpdatesOrLeavesEachMeter() throws Exception {
        // A1 and A2 are both new, so both answers below carry updated='true'.
        EmbeddingDropZone added = add("<Meter id='A1' utility='water' groupName='g'/><Meter id='A2' macID='00:00:00:00:0A:02'/>");
        // Compared as serialized text, so namespace declarations, attribute order and child order
        // must match exactly; each answer holds only id and updated.
        assertEquals("<client:AddMetersResult xmlns:client=\"" + Calls.CLIENT_NS + "\">"
            + "<Meter xmlns=\"" + Calls.CLIENT_NS + "\" id=\"A1\" updated=\"true\"/>"
            + "<Meter xmlns=\"" + Calls.CLIENT_NS + "\" id=\"A2\" updated=\"true\"/></client:AddMetersResult>",
            oracle.tip.mediator.utils.XmlUtils.convertDomNodeToString(result(added, "AddMeters")));
        assertEquals("00:00:00:00:0A:02", index.getMeterByID("A2").getMACID());

        // Without updateIfExisting an existing meter is left as it was, answered with
        // updated='false', and keeps utility water.
        EmbeddingDropZone kept = add("<Meter id='A1' utility='gas'/>");
        assertEquals("false", ((Element) result(kept, "AddMeters").getFirstChild()).getAttribute("updated"));
        assertEquals("water", index.getMeterByID("A1").getUtility());

        // With updateIfExisting='true' the utility gas replaces water, while groupName g, which
        // this request omits, is kept.
        add("<Meter id='A1' utility='gas' updateIfExisting='true'/>");
        assertEquals("gas", index.getMeterByID("A1").getUtility());
        assertEquals("g", index.getMeterByID("A1").getGroupName());
    }

    @Test
    void addMetersFaultsOnADuplicatedMACIDAndAddsNothing() throws Exception {
        // B1 holds 0B:01 in the index before the two requests that must fault.
        add("<Meter id='B1' macID='00:00:00:00:0B:01'/>");
        // Two meters in one request share 0B:02, so the request faults.
        assertEquals("Java_AddMeters", fault("AddMeters", "<client:AddMetersRequest>"
            + "<Meter id='B2' macID='00:00:00:00:0B:02'/><Meter id='B3' macID='00:00:00:00:0B:02'/></client:AddMetersRequest>"));
        // B5 reuses 0B:01, which B1 already holds in the index, so the request faults.
        assertEquals("Java_AddMeters", fault("AddMeters", "<client:AddMetersRequest>"
            + "<Meter id='B4' macID='00:00:00:00:0B:04'/><Meter id='B5' macID='00:00:00:00:0B:01'/></client:AddMetersRequest>"));
        // B2 and B4 had MAC IDs of their own and are absent too, so a faulting request adds none
        // of its meters.
        assertFalse(index.hasID("B2") || index.hasID("B3") || index.hasID("B4") || index.hasID("B5"));
    }

    @Test
    void addMetersAssignNoUpdatesAnswersNotUpdated() throws Exception {
        // The three-argument call runs the method named exectureAddMetersAssignNoUpdates, but it
        // binds and reads the AddMeters variables.
        EmbeddingDropZone embedding = call("exectureAddMetersAssignNoUpdates", "AddMeters",
            "<client:AddMetersRequest><Meter id='N1'/><Meter id='N2'/></client:AddMetersRequest>");
        NodeList answers = result(embedding, "AddMeters").getChildNodes();
        // There is one answer per requested meter; the second answer says not updated, and N1
        // never reaches the index.
        assertEquals(2, answers.getLength());
        assertEquals("false", ((Element) answers.item(1)).getAttribute("updated"));
        assertFalse(index.hasID("N1"));
    }

    @Test
    void findMetersByIdAndByRegex() throws Exception {
        add("<Meter id='F1' macID='00:00:00:00:0F:01'/><Meter id='F2' macID='00:00:00:00:0F:02'/>");
        // F[0-9] matches F1 and F2, the only F meters any test adds, so the three children are F1
        // from the exact id plus F1 and F2 from the pattern; NoSuchMeter adds none, and a meter
        // found twice is listed twice.
        EmbeddingDropZone found = call("FindMeters", "<client:FindMetersRequest>"
            + "<client:id id='F1'/><client:id id='NoSuchMeter'/><client:id id='F[0-9]' isRegex='true'/></client:FindMetersRequest>");
        assertEquals(3, result(found, "FindMeters").getChildNodes().getLength());
        // The audit text begins with the number of meters found.
        assertTrue(found.getAuditTrail().get(0).startsWith("3 meter(s) found."));
    }

    @Test
    void getMeterAndGetMeterByMACID() throws Exception {
        // The meter carries a Comment and a Channel, so the lookup by MAC ID is checked for nested
        // content as well as attributes.
        add("<Meter id='G1' macID='00:00:00:00:01:01' utility='power'><Comment>north side</Comment>"
            + "<Channels><Channel uomCode='kWh' decimals='3'/></Channels></Meter>");
        XMLElement meter = (XMLElement) result(call("GetMeterByMACID",
            "<client:GetMeterByMACIDRequest macID='00:00:00:00:01:01'/>"), "GetMeterByMACID").getFirstChild();
        assertEquals("G1", meter.getAttribute("id"));
        assertEquals("power", meter.getAttribute("utility"));
        // Nested elements come back in the meter namespace, so they are looked up with
        // getElementsByTagNameNS.
        assertEquals("north side", meter.getElementsByTagNameNS(MeterIndex.METER_NS, "Comment").item(0).getTextContent());
        assertEquals("3", ((Element) meter.getElementsByTagNameNS(MeterIndex.METER_NS, "Channel").item(0)).getAttribute("decimals"));

        EmbeddingDropZone unknown = call("GetMeter", "<client:GetMeterRequest id='NoSuchMeter'/>");
        // An unknown id does not fault: the meterFound variable is false and the audit trail
        // records the miss.
        assertEquals(Boolean.FALSE, unknown.getVariables().get("meterFound"));
        assertEquals("Meter ID 'NoSuchMeter' not found", unknown.getAuditTrail().get(0));
        assertEquals(Boolean.FALSE, call("GetMeterByMACID",
            "<client:GetMeterByMACIDRequest macID='00:00:00:00:01:99'/>").getVariables().get("meterFound"));
    }

    @Test
    void removeMeterThenItIsNotFound() throws Exception {
        add("<Meter id='R1'/>");
        // The first remove finds R1; the second finds nothing and reports meterFound false without
        // faulting.
        assertEquals(Boolean.TRUE, call("RemoveMeter", "<client:RemoveMeterRequest id='R1'/>").getVariables().get("meterFound"));
        assertFalse(index.hasID("R1"));
        assertEquals(Boolean.FALSE, call("RemoveMeter", "<client:RemoveMeterRequest id='R1'/>").getVariables().get("meterFound"));
    }

    @Test
    void setMACIDThenGetMACID() throws Exception {
        add("<Meter id='M1' macID='00:00:00:00:0C:01'/>");
        call("SetMACID", "<client:SetMACIDRequest id='M1' value='00:00:00:00:0C:02'/>");
        assertEquals("00:00:00:00:0C:02", text("GetMACID", "<client:GetMACIDRequest id='M1'/>"));
        // Setting the MAC ID the meter already has is accepted and reports meterFound true.
        assertEquals(Boolean.TRUE, call("SetMACID", "<client:SetMACIDRequest id='M1' value='00:00:00:00:0C:02'/>")
            .getVariables().get("meterFound"));
        // A value that is not a MAC address faults, and the next line shows the stored MAC ID is
        // unchanged.
        assertEquals("Java_SetMACID", fault("SetMACID", "<client:SetMACIDRequest id='M1' value='not-a-mac'/>"));
        assertEquals("00:00:00:00:0C:02", index.getMeterByID("M1").getMACID());
    }

    @Test
    void setAndIsCommissionedInBothForms() throws Exception {
        add("<Meter id='C1'/>");
        // Set to false first, so the true set later is a visible change.
        call("SetCommissioned", "<client:SetCommissionedRequest id='C1' value='false'/>");
        EmbeddingDropZone is = call("IsCommissioned", "<client:IsCommissionedRequest id='C1'/>");
        assertEquals("false", result(is, "IsCommissioned").getTextContent());
        // The newest audit entry carries the instanceID variable that Calls bound for this
        // instance.
        assertEquals(is.getVariables().get("instanceID"), newestAuditEntry().getAttribute("instanceID"));

        // The lowercase methods setCommissioned and isCommissioned are the second form; they still
        // bind and read the SetCommissioned and IsCommissioned variables.
        call("setCommissioned", "SetCommissioned", "<client:SetCommissionedRequest id='C1' value='true'/>");
        EmbeddingDropZone fromInstanceId = call("isCommissioned", "IsCommissioned", "<client:IsCommissionedRequest id='C1'/>");
        assertEquals("true", result(fromInstanceId, "IsCommissioned").getTextContent());
        // Calls sets the instance id and the instanceID variable to the same number, so this check
        // and the one above expect the same value read from different places.
        assertEquals(Long.toString(fromInstanceId.getInstanceId()), newestAuditEntry().getAttribute("instanceID"));
    }

    @Test
    void statusesRoundTripAndFaultOutsideTheirValues() throws Exception {
        add("<Meter id='S1'/>");
        // Each row holds the status name followed by every value it must accept; each value is set
        // and read back in turn, and then Bogus, which no row lists, must fault.
        String[][] statuses = {
            { "DeviceStatus", "Instantaneous", "SlowResponse", "Unknown", "NoResponse" },
            { "ConnectionStatus", "Connected", "Disconnected", "Unknown", "Armed", "DisconnectedOrDiversion" },
            { "ExecutionStatus", "Success", "ResponseTimeout", "SyncOperationFailure", "AsyncOperationFailure" } };
        for (String[] status : statuses) {
            // Starts at 1 because index 0 holds the name used to build the operations, for example
            // SetDeviceStatus and GetDeviceStatus.
            for (int i = 1; i < status.length; i++) {
                call("Set" + status[0], "<client:Set" + status[0] + "Request id='S1' value='" + status[i] + "'/>");
                assertEquals(status[i], text("Get" + status[0], "<client:Get" + status[0] + "Request id='S1'/>"));
            }
            assertEquals("Java_Set" + status[0], fault("Set" + status[0], "<client:Set" + status[0] + "Request id='S1' value='Bogus'/>"));
        }
    }

    @Test
    void connectionStatusMovesTheVoltage() throws Exception {
        add("<Meter id='V1'/>");
        // Connected turns the voltage on and Disconnected below turns it off.
        call("SetConnectionStatus", "<client:SetConnectionStatusRequest id='V1' value='Connected'/>");
        assertTrue(index.getMeterByID("V1").isVoltage());
        call("SetConnectionStatus", "<client:SetConnectionStatusRequest id='V1' value='Disconnected'/>");
        assertFalse(index.getMeterByID("V1").isVoltage());
    }

    @Test
    void addMeterChannelThenRemoveMeterChannel() throws Exception {
        add("<Meter id='H1'/>");
        // The same attribute string serves the add and the remove, so the remove names exactly the
        // channel that was added.
        String channel = "id='H1' uomCode='kVArh' uomName='reactive' decimals='1' description='q'";
        call("AddMeterChannel", "<client:AddMeterChannelRequest " + channel + "/>");
        Element added = (Element) ((XMLElement) result(call("GetMeter", "<client:GetMeterRequest id='H1'/>"), "GetMeter"))
            .getElementsByTagNameNS(MeterIndex.METER_NS, "Channel").item(0);
        assertEquals("reactive", added.getAttribute("uomName"));
        assertEquals("q", added.getAttribute("description"));
        call("RemoveMeterChannel", "<client:RemoveMeterChannelRequest " + channel + "/>");
        // H1 was added with no channels, so after the remove it has none left.
        assertEquals(0, ((XMLElement) result(call("GetMeter", "<client:GetMeterRequest id='H1'/>"), "GetMeter"))
            .getElementsByTagNameNS(MeterIndex.METER_NS, "Channel").getLength());
    }

    @Test
    void readScalarMeterGivesATierPerChannelTier() throws Exception {
        // With tier='2' and two channels, the result holds two tier elements, each with one
        // reading per channel.
        add("<Meter id='T1'><Channels tier='2'><Channel uomCode='kWh' decimals='3'/><Channel uomCode='kW' decimals='0'/></Channels></Meter>");
        XMLElement read = result(call("ReadScalarMeter", "<client:ReadScalarMeterRequest id='T1'/>"), "ReadScalarMeter");
        NodeList tiers = read.getChildNodes();
        assertEquals(2, tiers.getLength());
        // The second tier element carries number 2.
        assertEquals("2", ((Element) tiers.item(1)).getAttribute("number"));
        NodeList readings = tiers.item(1).getChildNodes();
        assertEquals(2, readings.getLength());
        // decimals='3' gives a value with exactly three fraction digits; decimals='0' below gives
        // digits with no point.
        assertTrue(((Element) readings.item(0)).getAttribute("value").matches("\\d+\\.\\d{3}"));
        assertTrue(((Element) readings.item(1)).getAttribute("value").matches("\\d+"));
    }

    @Test
    void getGroupMetersAnswersTheGroup() throws Exception {
        // P1 and P2 are in east and P3 in west, so the east group answers two meters.
        add("<Meter id='P1' groupName='east'/><Meter id='P2' groupName='east' macID='00:00:00:00:0E:02'/><Meter id='P3' groupName='west' macID='00:00:00:00:0E:03'/>");
        NodeList meters = result(call("GetGroupMeters", "<client:GetGroupMetersRequest groupName='east'/>"), "GetGroupMeters").getChildNodes();
        assertEquals(2, meters.getLength());
    }

    @Test
    void viewAuditTrailAnswersEveryEntryNewestFirst() throws Exception {
        add("<Meter id='W1'/>");
        // Six GetMeter calls followed by a RemoveMeter leave RemoveMeter as the newest entry.
        for (int i = 0; i < 6; i++) {
            call("GetMeter", "<client:GetMeterRequest id='W1'/>");
        }
        call("RemoveMeter", "<client:RemoveMeterRequest id='W1'/>");
        // Counted before ViewAuditTrail runs, yet it must equal the size of the answer, so the
        // answer holds no entry for that call itself.
        int entries = Audit.getInstance().toXML().getChildNodes().getLength();
        NodeList answered = result(call("ViewAuditTrail", "<client:ViewAuditTrailRequest/>"), "ViewAuditTrail").getChildNodes();
        assertEquals(entries, answered.getLength());
        // Newest first: the remove heads the answer, and its first child names W1.
        assertEquals("RemoveMeter", ((Element) answered.item(0)).getAttribute("operation"));
        assertEquals("W1", ((Element) answered.item(0).getFirstChild()).getAttribute("id"));
        // Each timestamp, compared as a string, must be no greater than the one before it, so the
        // list never rises.
        for (int i = 1; i < entries; i++) {
            assertTrue(((Element) answered.item(i - 1)).getAttribute("timestamp")
                .compareTo(((Element) answered.item(i)).getAttribute("timestamp")) >= 0);
        }
    }
}
