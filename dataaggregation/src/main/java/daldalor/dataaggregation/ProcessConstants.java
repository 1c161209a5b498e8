/*
 * Holds the QNames and plain strings that the process classes share: QName constants start with
 * Q__, bare names with S_, and namespace URIs with S_NS_. Each QName is built from its own
 * literals, not from the S_ constants, so editing a URI or a name in one place leaves the others
 * as they were. QName equality compares only the namespace URI and the local part, so the prefix
 * in the third argument never affects matching.
 */
package daldalor.dataaggregation;

import javax.xml.namespace.QName;

public final class  ProcessConstants
{
	public static final  String  S__g  =  "";

	public static final  QName  Q__urn_com_ssn_schema_service_v1_4_JobManager_GetJobStatusForDevice_y  =  new QName("urn:com:ssn:schema:service:v1.4:JobManager", "GetJobStatusForDevice", "");

	/**
	 * It uses the prefix "mpxsd", while ProcessMapBuilder binds the same URI to "ns2". QName
	 * equals ignores prefixes, so the two spellings still match.
	 */
	public static final  QName  Q__urn_com_ssn_schema_service_v1_4_DataAggregation_xsd_GetMeterFieldStatusResponse_d  =  new QName("urn:com:ssn:schema:service:v1.4:DataAggregation.xsd", "GetMeterFieldStatusResponse", "mpxsd");

	public static final  String  S_JobStatusForDeviceJobID_p  =  "JobStatusForDeviceJobID";

	public static final  String  S_DataAggregationPortType_5  =  "DataAggregationPortType";

	public static final  String  S_MeterReadJobID_v  =  "MeterReadJobID";

	public static final  String  S_mpxsd_c  =  "mpxsd";

	public static final  String  S_GetMeterFieldStatus_3  =  "GetMeterFieldStatus";

	/**
	 * This is the first QName of the InitiationInfo in BPEL_BIN, and S_DataAggregationService_9
	 * below holds the same local part.
	 */
	public static final  QName  Q__urn_com_ssn_schema_service_v1_4_DataAggregation_DataAggregationService_8  =  new QName("urn:com:ssn:schema:service:v1.4:DataAggregation", "DataAggregationService", "ns1");

	public static final  QName  Q__urn_com_ssn_schema_service_v1_4_DataAggregation_xsd_GetMeterFieldStatus_a  =  new QName("urn:com:ssn:schema:service:v1.4:DataAggregation.xsd", "GetMeterFieldStatus", "mpxsd");

	/**
	 * Five QNames here share this namespace URI, with the local parts MeterReadJobID,
	 * JobStatusForDeviceJobID, MeterProvisioningJobID, JobStatusJobID and PingJobID, and each has
	 * an S_ string with the same text.
	 */
	public static final  String  S_NS__f  =  "http://xmlns.oracle.com/SSNTestHarness/JobRunner/correlationset";

	/**
	 * Its local part is the full value of S_GetRemoteProvisioningResultsByJobID_n, even though the
	 * identifier ends earlier.
	 */
	public static final  QName  Q__urn_com_ssn_schema_service_v1_4_DeviceResults_GetRemoteProvisioningResultsByJob_l  =  new QName("urn:com:ssn:schema:service:v1.4:DeviceResults", "GetRemoteProvisioningResultsByJobID", "");

	public static final  QName  Q__http_xmlns_oracle_com_SSNTestHarness_JobRunner_correlationset_MeterReadJobID_u  =  new QName("http://xmlns.oracle.com/SSNTestHarness/JobRunner/correlationset", "MeterReadJobID", "");

	public static final  QName  Q__http_xmlns_oracle_com_SSNTestHarness_JobRunner_correlationset_JobStatusForDev_o  =  new QName("http://xmlns.oracle.com/SSNTestHarness/JobRunner/correlationset", "JobStatusForDeviceJobID", "");

	public static final  QName  Q__urn_com_ssn_schema_service_v1_4_DeviceResults_GetPingResultsByJobID_12  =  new QName("urn:com:ssn:schema:service:v1.4:DeviceResults", "GetPingResultsByJobID", "");

	public static final  String  S_GetMeterReadResultsByJobID_x  =  "GetMeterReadResultsByJobID";

	/**
	 * This is the same URI as the namespace of the _d and _a QNames, and S_mpxsd_c holds the
	 * prefix those two carry.
	 */
	public static final  String  S_NS_mpxsd_b  =  "urn:com:ssn:schema:service:v1.4:DataAggregation.xsd";

	public static final  String  S_NS__j  =  "urn:com:ssn:schema:service:v1.4:JobManager";

	public static final  String  S_GetJobStatusForDevice_z  =  "GetJobStatusForDevice";

	public static final  String  S_GetMeterFieldStatusResponse_7  =  "GetMeterFieldStatusResponse";

	public static final  String  S_ns1_2  =  "ns1";

	public static final  String  S_JobStatusJobID_r  =  "JobStatusJobID";

	public static final  QName  Q__urn_com_ssn_schema_service_v1_4_JobManager_JobIDResponse_i  =  new QName("urn:com:ssn:schema:service:v1.4:JobManager", "JobIDResponse", "");

	public static final  String  S_DataAggregationService_9  =  "DataAggregationService";

	public static final  QName  Q__http_xmlns_oracle_com_SSNTestHarness_JobRunner_correlationset_MeterProvisioni_e  =  new QName("http://xmlns.oracle.com/SSNTestHarness/JobRunner/correlationset", "MeterProvisioningJobID", "");

	public static final  String  S_PingJobID_11  =  "PingJobID";

	public static final  String  S_GetRemoteProvisioningResultsByJobID_n  =  "GetRemoteProvisioningResultsByJobID";

	/**
	 * The receive node uses this as its input message type. The _a QName has the same local part
	 * but the .xsd namespace, so the two are not equal and can't stand in for each other.
	 */
	public static final  QName  Q__urn_com_ssn_schema_service_v1_4_DataAggregation_GetMeterFieldStatus_0  =  new QName("urn:com:ssn:schema:service:v1.4:DataAggregation", "GetMeterFieldStatus", "ns1");

	public static final  String  S_NS_ns1_1  =  "urn:com:ssn:schema:service:v1.4:DataAggregation";

	public static final  QName  Q__urn_com_ssn_schema_service_v1_4_DeviceResults_GetMeterReadResultsByJobID_w  =  new QName("urn:com:ssn:schema:service:v1.4:DeviceResults", "GetMeterReadResultsByJobID", "");

	/**
	 * The InitiationInfo in BPEL_BIN and the receive node both use this port type, so both refer
	 * to this one object.
	 */
	public static final  QName  Q__urn_com_ssn_schema_service_v1_4_DataAggregation_DataAggregationPortType_4  =  new QName("urn:com:ssn:schema:service:v1.4:DataAggregation", "DataAggregationPortType", "ns1");

	public static final  String  S_GetPingResultsByJobID_13  =  "GetPingResultsByJobID";

	public static final  String  S_GetJobStatus_t  =  "GetJobStatus";

	public static final  QName  Q__urn_com_ssn_schema_service_v1_4_JobManager_GetJobStatus_s  =  new QName("urn:com:ssn:schema:service:v1.4:JobManager", "GetJobStatus", "");

	public static final  QName  Q__http_xmlns_oracle_com_SSNTestHarness_JobRunner_correlationset_JobStatusJobID_q  =  new QName("http://xmlns.oracle.com/SSNTestHarness/JobRunner/correlationset", "JobStatusJobID", "");

	/**
	 * It is the namespace URI of three QNames: GetRemoteProvisioningResultsByJobID,
	 * GetPingResultsByJobID and GetMeterReadResultsByJobID.
	 */
	public static final  String  S_NS__m  =  "urn:com:ssn:schema:service:v1.4:DeviceResults";

	/**
	 * The reply node sends this message type. It sits in the DataAggregation namespace, unlike _d,
	 * which has the same local part but the .xsd URI.
	 */
	public static final  QName  Q__urn_com_ssn_schema_service_v1_4_DataAggregation_GetMeterFieldStatusResponse_6  =  new QName("urn:com:ssn:schema:service:v1.4:DataAggregation", "GetMeterFieldStatusResponse", "ns1");

	public static final  String  S_MeterProvisioningJobID_h  =  "MeterProvisioningJobID";

	public static final  QName  Q__http_xmlns_oracle_com_SSNTestHarness_JobRunner_correlationset_PingJobID_10  =  new QName("http://xmlns.oracle.com/SSNTestHarness/JobRunner/correlationset", "PingJobID", "");

	/**
	 * This is the same text as the local part of the JobManager QName ending _i.
	 */
	public static final  String  S_JobIDResponse_k  =  "JobIDResponse";
}
