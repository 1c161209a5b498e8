/*
 * Draws a random round-trip time, stores it in the process variable and records it in the audit
 * trail.
 */
package daldalor.jobrunner;

import com.collaxa.cube.engine.ext.bpel.v1.nodes.BPELXExecLet;
import com.oracle.bpel.client.BPELFault;

import java.util.Random;

public class ExecLetBxExe0
    extends BPELXExecLet {

    @Override
    public void execute() throws BPELFault {
        Random generator = new Random(); 
        // Ranges from 0 to 3999.
        int millis = generator.nextInt(4000);
        setVariableData("roundtripMillis", millis,true);

        addAuditTrailEntry("new roundtrip millis value: " +millis); 
    }
}
