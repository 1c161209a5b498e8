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

      NumberFormat currencyFormatter = NumberFormat.getInstance();
      if(currencyFormatter instanceof DecimalFormat) {
          // Set the "decimal separator always shown" flag
          ((DecimalFormat) currencyFormatter).setDecimalSeparatorAlwaysShown(true);
          ((DecimalFormat) currencyFormatter).setGroupingUsed(false);
          ((DecimalFormat) currencyFormatter).setMinimumFractionDigits(3);
          ((DecimalFormat) currencyFormatter).setMaximumFractionDigits(3); 
   }
   try {
      cumulativeActivePowerValueBase = Math.random()*10000;
      peakActivePowerBase = Math.random()*1000;
      addAuditTrailEntry("Cumulative Demand Value: " + currencyFormatter.format(cumulativeActivePowerValueBase));
      addAuditTrailEntry("Maximum Demand Value: " + currencyFormatter.format(peakActivePowerBase));
   } catch (Exception e) {
      cumulativeActivePowerValueBase = 1000.12;
      peakActivePowerBase = 100.12;
      addAuditTrailEntry("Cumulative Demand Value (Error): " + currencyFormatter.format(cumulativeActivePowerValueBase));
      addAuditTrailEntry("Maximum Demand Value (Error): " + currencyFormatter.format(peakActivePowerBase));
      addAuditTrailEntry("Error Message: [" + e.getClass().getName() + "] " + e.getMessage());
   }
   setVariableData("randomCumulativeDemand", currencyFormatter.format(cumulativeActivePowerValueBase), true);
   setVariableData("randomMaxDemand", currencyFormatter.format(peakActivePowerBase), true);	    
   }
}
