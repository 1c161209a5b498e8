/*
 * Checks that a new Audit lists the entries of one instance in the order they were added from
 * toXML(), and in reverse from toXML(true).
 */
package com.norritec.d7.soa.test.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.parser.v2.XMLElement;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class AuditTest {

    /**
     * Collects the operation attribute of each child of the audit element, in document order.
     */
    private static List<String> operations(XMLElement audit) {
        List<String> operations = new ArrayList<String>();
        for (Node n = audit.getFirstChild(); n != null; n = n.getNextSibling()) {
            operations.add(((Element) n).getAttribute("operation"));
        }
        return operations;
    }

    @Test
    void entriesOfOneInstanceKeepTheirOrderEitherWay() throws Exception {
        Audit audit = new Audit();
        // All three entries share instance 7, so only the order of adding sets them apart.
        audit.addAuditEntry(Operation.AddMeter, 7, null);
        audit.addAuditEntry(Operation.GetMeter, 7, null);
        audit.addAuditEntry(Operation.RemoveMeter, 7, null);
        assertEquals(List.of("AddMeter", "GetMeter", "RemoveMeter"), operations(audit.toXML()));
        assertEquals(List.of("RemoveMeter", "GetMeter", "AddMeter"), operations(audit.toXML(true)));
    }
}
