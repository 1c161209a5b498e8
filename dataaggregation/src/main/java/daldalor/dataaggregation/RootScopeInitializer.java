/*
 * Sets up the root scope of a BPEL process instance on the Cube engine: one partner link, two
 * message variables with preset XML bodies, no correlation sets, and the property aliases used for
 * correlation. Each static method takes the target scope and registers its objects by name through
 * declareAndSet, while initPropertyAliases instead adds its aliases to a set the caller supplies.
 * Only initVariables needs the process object, which turns literal XML strings into cached DOM
 * elements for the default variable contents. The methods share no state, so their order is set by
 * the caller.
 */
package daldalor.dataaggregation;

import com.collaxa.cube.CubeException;
import com.collaxa.cube.engine.ICubeContext;
import com.collaxa.cube.engine.core.BaseCubeProcess;
import com.collaxa.cube.engine.core.IScope;
import com.collaxa.cube.engine.types.bpel.CXMessageVariable;
import com.collaxa.cube.engine.types.bpel.CXPart;
import com.collaxa.cube.engine.types.bpel.CXPartnerLink;
import com.collaxa.cube.engine.types.bpel.CXPropertyAlias;

import java.util.ArrayList;
import java.util.Set;

/**
 * Package-private and final with only static methods, so it holds no state and is used only by
 * code in this package.
 */
final class RootScopeInitializer  {

  static void initPartnerLinks(IScope instance, ICubeContext context) throws CubeException {
    CXPartnerLink link = new CXPartnerLink();
    // The scope key and the name set on the link are the same literal; rename both together.
    instance.declareAndSet("DataAggregationService", link);
    link.setName("DataAggregationService");
    link.setPartnerLinkType(ProcessConstants.Q__urn_com_ssn_schema_service_v1_4_DataAggregation_DataAggregationService_8);
    // Only the link's own role is configured here; no partner role is set on it.
    link.getMyRole().setName("DataAggregationPortType");
    link.getMyRole().setPortType(ProcessConstants.Q__urn_com_ssn_schema_service_v1_4_DataAggregation_DataAggregationPortType_4);
  }

  /**
   * Declares the request and response variables for the meter field status operation, each with
   * one part named "body" bound to a schema element and given a starting value.
   */
  static void initVariables(IScope instance, ICubeContext context, BaseCubeProcess cube) throws CubeException {
    // getMeterFieldStatus_InputVariable
    CXMessageVariable variable = new CXMessageVariable();
    instance.declareAndSet("getMeterFieldStatus_InputVariable", variable);
    variable.setName("getMeterFieldStatus_InputVariable");
    variable.setMessageType(ProcessConstants.Q__urn_com_ssn_schema_service_v1_4_DataAggregation_GetMeterFieldStatus_0);
    // Capacity of one matches the single part added below; the list is a raw type.
    variable.setParts(new ArrayList(1));

    CXPart part = new CXPart();
    part.setName("body");
    part.setElement(ProcessConstants.Q__urn_com_ssn_schema_service_v1_4_DataAggregation_xsd_GetMeterFieldStatus_a);
    variable.getParts().add(part);
    // The key "body" must match the part name added just above; the starting value is an empty
    // request element in the service schema namespace.
    variable.put("body", cube.getCachedDOMElement("<GetMeterFieldStatus xmlns=\"urn:com:ssn:schema:service:v1.4:DataAggregation.xsd\"/>\n"));


    // getMeterFieldStatus_OutputVariable
    variable = new CXMessageVariable();
    instance.declareAndSet("getMeterFieldStatus_OutputVariable", variable);
    variable.setName("getMeterFieldStatus_OutputVariable");
    variable.setMessageType(ProcessConstants.Q__urn_com_ssn_schema_service_v1_4_DataAggregation_GetMeterFieldStatusResponse_6);
    variable.setParts(new ArrayList(1));

    part = new CXPart();
    part.setName("body");
    part.setElement(ProcessConstants.Q__urn_com_ssn_schema_service_v1_4_DataAggregation_xsd_GetMeterFieldStatusResponse_d);
    variable.getParts().add(part);
    // The preset response holds one empty token child, so that element already exists before any
    // reply fills it.
    variable.put("body", cube.getCachedDOMElement("<GetMeterFieldStatusResponse xmlns=\"urn:com:ssn:schema:service:v1.4:DataAggregation.xsd\">\n   <SSNAsynchRequestToken/>\n</GetMeterFieldStatusResponse>\n"));

  }

  /**
   * Declares nothing, so calling it leaves the scope unchanged.
   */
  static void initCorrelationSets(IScope instance, ICubeContext context) throws CubeException {
  }

  /**
   * Adds ten aliases covering five correlation properties, two aliases each. For every property,
   * one alias reads JobID from the job ID response message and the other reads it from a request
   * message, so a job ID returned by one call can be matched to later calls that carry it.
   */
  static void initPropertyAliases(IScope instance, ICubeContext context, Set set) throws CubeException {
    CXPropertyAlias alias1 = new CXPropertyAlias();
    alias1.setPropertyName(ProcessConstants.Q__http_xmlns_oracle_com_SSNTestHarness_JobRunner_correlationset_MeterProvisioni_e);
    alias1.setMessageType(ProcessConstants.Q__urn_com_ssn_schema_service_v1_4_JobManager_JobIDResponse_i);
    alias1.setPart("body");
    // The query is relative to the "body" part, and its ns3 prefix resolves only through the
    // setNSPrefix call on the same alias.
    alias1.setQuery("ns3:JobID");
    alias1.setNSPrefix("ns3", "urn:com:ssn:schema:service:v1.4:JobManager.xsd");
    set.add(alias1);

    CXPropertyAlias alias2 = new CXPropertyAlias();
    alias2.setPropertyName(ProcessConstants.Q__http_xmlns_oracle_com_SSNTestHarness_JobRunner_correlationset_MeterProvisioni_e);
    alias2.setMessageType(ProcessConstants.Q__urn_com_ssn_schema_service_v1_4_DeviceResults_GetRemoteProvisioningResultsByJob_l);
    alias2.setPart("body");
    // In results-by-job messages JobID sits under SearchParameters, and here ns3 is bound to a
    // different namespace than in alias1, so the same prefix means a different namespace per
    // alias.
    alias2.setQuery("ns3:SearchParameters/ns3:JobID");
    alias2.setNSPrefix("ns3", "urn:com:ssn:schema:service:v1.4:DeviceResults.xsd");
    set.add(alias2);

    CXPropertyAlias alias3 = new CXPropertyAlias();
    alias3.setPropertyName(ProcessConstants.Q__http_xmlns_oracle_com_SSNTestHarness_JobRunner_correlationset_JobStatusForDev_o);
    alias3.setMessageType(ProcessConstants.Q__urn_com_ssn_schema_service_v1_4_JobManager_JobIDResponse_i);
    alias3.setPart("body");
    alias3.setQuery("ns3:JobID");
    alias3.setNSPrefix("ns3", "urn:com:ssn:schema:service:v1.4:JobManager.xsd");
    set.add(alias3);

    // This property's request message is job status, whereas alias5 covers the job ID response for
    // the same property.
    CXPropertyAlias alias4 = new CXPropertyAlias();
    alias4.setPropertyName(ProcessConstants.Q__http_xmlns_oracle_com_SSNTestHarness_JobRunner_correlationset_JobStatusJobID_q);
    alias4.setMessageType(ProcessConstants.Q__urn_com_ssn_schema_service_v1_4_JobManager_GetJobStatus_s);
    alias4.setPart("body");
    alias4.setQuery("ns3:JobID");
    alias4.setNSPrefix("ns3", "urn:com:ssn:schema:service:v1.4:JobManager.xsd");
    set.add(alias4);

    CXPropertyAlias alias5 = new CXPropertyAlias();
    alias5.setPropertyName(ProcessConstants.Q__http_xmlns_oracle_com_SSNTestHarness_JobRunner_correlationset_JobStatusJobID_q);
    alias5.setMessageType(ProcessConstants.Q__urn_com_ssn_schema_service_v1_4_JobManager_JobIDResponse_i);
    alias5.setPart("body");
    alias5.setQuery("ns3:JobID");
    alias5.setNSPrefix("ns3", "urn:com:ssn:schema:service:v1.4:JobManager.xsd");
    set.add(alias5);

    // Pairs with alias9, which reads the same property from the job ID response.
    CXPropertyAlias alias6 = new CXPropertyAlias();
    alias6.setPropertyName(ProcessConstants.Q__http_xmlns_oracle_com_SSNTestHarness_JobRunner_correlationset_MeterReadJobID_u);
    alias6.setMessageType(ProcessConstants.Q__urn_com_ssn_schema_service_v1_4_DeviceResults_GetMeterReadResultsByJobID_w);
    alias6.setPart("body");
    alias6.setQuery("ns3:SearchParameters/ns3:JobID");
    alias6.setNSPrefix("ns3", "urn:com:ssn:schema:service:v1.4:DeviceResults.xsd");
    set.add(alias6);

    CXPropertyAlias alias7 = new CXPropertyAlias();
    alias7.setPropertyName(ProcessConstants.Q__http_xmlns_oracle_com_SSNTestHarness_JobRunner_correlationset_JobStatusForDev_o);
    alias7.setMessageType(ProcessConstants.Q__urn_com_ssn_schema_service_v1_4_JobManager_GetJobStatusForDevice_y);
    alias7.setPart("body");
    alias7.setQuery("ns3:JobID");
    alias7.setNSPrefix("ns3", "urn:com:ssn:schema:service:v1.4:JobManager.xsd");
    set.add(alias7);

    // alias8 and alias10 form the ping pair: the response side here, the results request side
    // below.
    CXPropertyAlias alias8 = new CXPropertyAlias();
    alias8.setPropertyName(ProcessConstants.Q__http_xmlns_oracle_com_SSNTestHarness_JobRunner_correlationset_PingJobID_10);
    alias8.setMessageType(ProcessConstants.Q__urn_com_ssn_schema_service_v1_4_JobManager_JobIDResponse_i);
    alias8.setPart("body");
    alias8.setQuery("ns3:JobID");
    alias8.setNSPrefix("ns3", "urn:com:ssn:schema:service:v1.4:JobManager.xsd");
    set.add(alias8);

    CXPropertyAlias alias9 = new CXPropertyAlias();
    alias9.setPropertyName(ProcessConstants.Q__http_xmlns_oracle_com_SSNTestHarness_JobRunner_correlationset_MeterReadJobID_u);
    alias9.setMessageType(ProcessConstants.Q__urn_com_ssn_schema_service_v1_4_JobManager_JobIDResponse_i);
    alias9.setPart("body");
    alias9.setQuery("ns3:JobID");
    alias9.setNSPrefix("ns3", "urn:com:ssn:schema:service:v1.4:JobManager.xsd");
    set.add(alias9);

    // The last alias uses the nested SearchParameters path, like the other results-by-job
    // messages.
    CXPropertyAlias alias10 = new CXPropertyAlias();
    alias10.setPropertyName(ProcessConstants.Q__http_xmlns_oracle_com_SSNTestHarness_JobRunner_correlationset_PingJobID_10);
    alias10.setMessageType(ProcessConstants.Q__urn_com_ssn_schema_service_v1_4_DeviceResults_GetPingResultsByJobID_12);
    alias10.setPart("body");
    alias10.setQuery("ns3:SearchParameters/ns3:JobID");
    alias10.setNSPrefix("ns3", "urn:com:ssn:schema:service:v1.4:DeviceResults.xsd");
    set.add(alias10);

  }
}
