package com.norritec.d7.soa.test;

import static com.norritec.d7.soa.test.Calls.bind;
import static com.norritec.d7.soa.test.Calls.instance;
import static com.norritec.d7.soa.test.Calls.result;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class EmbeddingDropZoneTest {

    @Test
    void mainPrintsAnEmptyDocument() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            EmbeddingDropZone.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString("UTF-8").trim();
        assertTrue(text.matches("<\\?xml [^>]*\\?>"), text);
    }

    @Test
    void isMeterDefinedOnAnUnknownMeter() throws Exception {
        EmbeddingDropZone embedding = instance(new EmbeddingDropZone(), 1);
        bind(embedding, "IsMeterDefined", "<client:IsMeterDefinedRequest id='NoSuchMeter'/>");
        embedding.executeIsMeterDefined();
        assertEquals("false", result(embedding, "IsMeterDefined").getTextContent());
        assertEquals("Meter 'NoSuchMeter' does not exist.", embedding.getAuditTrail().get(0));
    }
}
