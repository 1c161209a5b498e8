/*
 * Invokes the GetMeterFieldStatus operation of BPEL_BIN twice with an empty request. Each time,
 * the reply body must be a GetMeterFieldStatusResponse in the DataAggregation namespace whose
 * SSNAsynchRequestToken is the instance's conversation id, and that id must be new for each
 * invocation.
 */
package daldalor.dataaggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.collaxa.cube.engine.ICubeContext;

import java.io.StringReader;

import oracle.xml.parser.v2.DOMParser;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class BPEL_BINTest {
    private static final String NS = "urn:com:ssn:schema:service:v1.4:DataAggregation.xsd";

    @Test
    void getMeterFieldStatusRepliesWithTheConversationIdAsToken() throws Exception {
        // The request is parsed once, and the same element is passed to both invocations.
        DOMParser parser = new DOMParser();
        parser.parse(new StringReader("<GetMeterFieldStatus xmlns='" + NS + "'/>"));
        BPEL_BIN process = new BPEL_BIN();
        String previous = null;
        for (int i = 0; i < 2; i++) {
            ICubeContext instance = process.invoke("GetMeterFieldStatus", parser.getDocument().getDocumentElement());
            // The reply is a message variable whose body part holds the response element.
            Element body = instance.getReply().get("body");
            assertEquals(NS, body.getNamespaceURI());
            assertEquals("GetMeterFieldStatusResponse", body.getLocalName());
            assertEquals(instance.getConversationId(),
                body.getElementsByTagNameNS(NS, "SSNAsynchRequestToken").item(0).getTextContent());
            // previous starts as null, so the first pass checks only that an id is set; the second
            // checks that it differs from the first.
            assertNotEquals(previous, instance.getConversationId());
            previous = instance.getConversationId();
        }
    }
}
