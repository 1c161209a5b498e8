/*
 * Lists the operations an AuditEntry records; each constant's name is written as the entry's
 * "operation" XML attribute, so renaming one changes the audit output.
 */
package com.norritec.d7.soa.test.audit;

/**
 * Enumeration of all audited operations.
 */
public enum Operation {
	/**
	 * Declaration order does not affect how audit entries are sorted, since entries compare only
	 * by timestamp and instance ID.
	 */
	LoadMeterIndex,
	FindMeters,
	GetMeter,
	AddMeter,
	RemoveMeter,
	SetMACID,
	GetMACID,
	SetDeviceStatus,
	GetDeviceStatus,
	SetConnectionStatus,
	GetConnectionStatus,
	SetCommissioned,
	IsCommissioned,
	SetExecutionStatus,
	GetExecutionStatus,
	SetJobExecutionStatus,
	GetJobExecutionStatus,
	ReadScalarMeter,
	AddMeterChannel,
	RemoveMeterChannel,
	GetGroupMeters,
	SetVoltage,
	IsVoltagePresent
}
