/*
 * Runs two job-runner embeddings, each with no bindings, and checks the random values they store
 * as variables and the audit text that reports each value.
 */
package daldalor.jobrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ExecLetBxExeTest {

    @Test
    void roundtripMillisIsBelow4000AndAudited() throws Exception {
        ExecLetBxExe0 embedding = new ExecLetBxExe0();
        embedding.execute();
        int millis = (Integer) embedding.getVariables().get("roundtripMillis");
        // The accepted range is 0 to 3999 milliseconds inclusive.
        assertTrue(millis >= 0 && millis < 4000, "millis " + millis);
        assertEquals("new roundtrip millis value: " + millis, embedding.getAuditTrail().get(0));
    }

    @Test
    void demandsHaveThreeDecimalsAndAreAudited() throws Exception {
        ExecLetBxExe1 embedding = new ExecLetBxExe1();
        embedding.execute();
        String cumulative = (String) embedding.getVariables().get("randomCumulativeDemand");
        String maximum = (String) embedding.getVariables().get("randomMaxDemand");
        // Cumulative demand has one to four integer digits and maximum demand one to three, each
        // with exactly three decimals.
        assertTrue(cumulative.matches("\\d{1,4}\\.\\d{3}"), cumulative);
        assertTrue(maximum.matches("\\d{1,3}\\.\\d{3}"), maximum);
        // Cumulative demand is audited first and maximum demand second.
        assertEquals("Cumulative Demand Value: " + cumulative, embedding.getAuditTrail().get(0));
        assertEquals("Maximum Demand Value: " + maximum, embedding.getAuditTrail().get(1));
    }
}
