/*
 * Generates random cumulative and peak demand figures, formats them as strings with exactly three
 * decimals, logs them to the audit trail and stores the strings in two process variables. If
 * generating or logging throws, fixed fallback values and the exception's class and message are
 * logged instead, and those fallbacks are stored.
 */
package daldalor.jobrunner;

import com.collaxa.cube.engine.ext.bpel.v1.nodes.BPELXExecLet;
import com.oracle.bpel.client.BPELFault;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ExecLetBxExe1 extends BPELXExecLet {
   @Override
   public void execute() throws BPELFault {
      double cumulativeActivePowerValueBase = 0;
      double peakActivePowerBase = 0;

      NumberFormat demandFormatter = NumberFormat.getInstance();
      if(demandFormatter instanceof DecimalFormat) {
          // Set the "decimal separator always shown" flag
          ((DecimalFormat) demandFormatter).setDecimalSeparatorAlwaysShown(true);
          demandFormatter.setGroupingUsed(false);
          // Min and max of three fix the scale: 1234.5 becomes 1234.500, with the default locale's
          // separator.
          demandFormatter.setMinimumFractionDigits(3);
          demandFormatter.setMaximumFractionDigits(3); 
   }
   try {
      // Math.random is in [0,1), so this lies in [0,10000) and the peak in [0,1000).
      cumulativeActivePowerValueBase = Math.random()*10000;
      peakActivePowerBase = Math.random()*1000;
      addAuditTrailEntry("Cumulative Demand Value: " + demandFormatter.format(cumulativeActivePowerValueBase));
      addAuditTrailEntry("Maximum Demand Value: " + demandFormatter.format(peakActivePowerBase));
   } catch (Exception e) {
      cumulativeActivePowerValueBase = 1000.12;
      peakActivePowerBase = 100.12;
      addAuditTrailEntry("Cumulative Demand Value (Error): " + demandFormatter.format(cumulativeActivePowerValueBase));
      addAuditTrailEntry("Maximum Demand Value (Error): " + demandFormatter.format(peakActivePowerBase));
      addAuditTrailEntry("Error Message: [" + e.getClass().getName() + "] " + e.getMessage());
   }
   setVariableData("randomCumulativeDemand", demandFormatter.format(cumulativeActivePowerValueBase), true);
   setVariableData("randomMaxDemand", demandFormatter.format(peakActivePowerBase), true);	    
   }
}
