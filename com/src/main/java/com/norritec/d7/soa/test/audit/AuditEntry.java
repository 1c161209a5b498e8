package com.norritec.d7.soa.test.audit;

import com.oracle.bpel.client.BPELFault;
import com.norritec.d7.soa.test.Meter;
import com.norritec.d7.soa.test.XMLSerializable;
import com.norritec.d7.soa.test.util.XMLUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;

/**
 * An entry for auditing meter operations.
 * The fields are final, but the contained Meter may be mutable; it should not be
 * modified once the entry has been added to the Audit.
 */
public class AuditEntry implements Comparable<AuditEntry>, XMLSerializable {
	/**
	 * No zone or milliseconds: the timestamp is written in the JVM's default zone, and entries
	 * within the same second print identically.
	 */
	private static final String ISO_DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
	private static final String AUDITENTRY_ELEM_NAME = "Entry";
	private static final String TIMESTAMP_ATTRIB_NAME = "timestamp";
	private static final String INSTANCEID_ATTRIB_NAME = "instanceID";
	private static final String OPERATION_ATTRIB_NAME = "operation";

	/**
	 * Enumeration representing the operation performed.
	 */
    private final Operation operation;
    
    /**
     * The instance ID of the meter.
     */
    private final long instanceID;
    
    /**
     * When the auditing entry was added.
     */
    private final Date timestamp;
    
    /**
     * The meter as of when the entry was made.
     */
    private final Meter meter;
    
    /**
     * Creates a new AuditEntry based on the parameters, with the timestamp set to now.
     * @param operation operation performed (CRUD)
     * @param instanceID the ID of the meter that is changing
     * @param meter the meter as of the time of auditing
     */
    public AuditEntry(Operation operation, long instanceID, Meter meter) {
      // Operation is required because toXML calls toString on it; meter may be null and then gets
      // no child element.
      if(operation == null)
        throw new IllegalArgumentException("Audit Operation may not be null.");
      
      this.operation = operation;
      this.instanceID = instanceID;
      // Millisecond resolution; together with instanceID this is the sort key Audit relies on.
      this.timestamp = new Date();
      this.meter = meter;
    }

	public Operation getOperation() {
		return operation;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public long getInstanceID() {
		return instanceID;
	}

	public Meter getMeter() {
		return meter;
	}
	
	/**
	 * Compares all four fields, while compareTo uses only timestamp and instance ID. Entries
	 * differing only in operation or meter are unequal here yet collide in Audit's TreeSet.
	 */
	@Override
	public boolean equals(Object object) {
		if(this == object)
			return true;
		
		if(!(object instanceof AuditEntry))
			return false;
		
		final AuditEntry other = (AuditEntry) object;
		
		if(operation == null ? other.operation != null : !operation.equals(other.operation))
			return false;
		
		if(instanceID != other.instanceID)
			return false;
		
		if(timestamp == null ? other.timestamp != null : !timestamp.equals(other.timestamp))
			return false;
		
		if(meter == null ? other.meter != null : !meter.equals(other.meter))
			return false;
		
		return true;
	}

	@Override
	public int hashCode() {
		final int PRIME = 37;
		int result = 1;
		result = PRIME * result + (operation == null ? 0 : operation.hashCode());
		result = PRIME * result + (Long.valueOf(instanceID)).hashCode();
		result = PRIME * result + (timestamp == null ? 0 : timestamp.hashCode());
		result = PRIME * result + (meter == null ? 0 : meter.hashCode());
		return result;
	}

	/**
	 * Compares this to other.
	 * The timestamps are compared first, then the instance IDs.
	 */
	@Override
	public int compareTo(AuditEntry other) {
		if(this == other)
			return 0;
		
		// Timestamp first keeps Audit chronological. Example: two entries in the same millisecond
		// with IDs 7 and 3 sort as 3, then 7.
		int comp = timestamp.compareTo(other.getTimestamp());
		if(comp == 0) {
			if(instanceID > other.getInstanceID())
				return 1;
			else if(instanceID < other.getInstanceID())
				return -1;
		}
		return comp;
	}

	@Override
	public XMLElement toXML() throws BPELFault {
		try {
			XMLDocument auditDoc = XMLUtils.newDocument();
			XMLElement entryElement = toXML(auditDoc);
			auditDoc.appendChild(entryElement);
			return entryElement;
		} catch (ParserConfigurationException e) {
			throw new BPELFault(new QName(Audit.AUDIT_NS, AUDITENTRY_ELEM_NAME), e);
		}
	}
	
	@Override
	public XMLElement toXML(Document doc) {
		XMLElement entryElement = (XMLElement) doc.createElementNS(Audit.AUDIT_NS, AUDITENTRY_ELEM_NAME);
		entryElement.setAttribute(OPERATION_ATTRIB_NAME, getOperation().toString());
		entryElement.setAttribute(INSTANCEID_ATTRIB_NAME, Long.toString(getInstanceID()));
		// SimpleDateFormat is not thread-safe, so each call builds its own.
		SimpleDateFormat formatter = new SimpleDateFormat(ISO_DATE_FORMAT_PATTERN);
		entryElement.setAttribute(TIMESTAMP_ATTRIB_NAME, formatter.format(getTimestamp()));
		
		if(meter != null) {
			XMLElement meterElement = meter.toXML(doc);
			entryElement.appendChild(meterElement);
		}
		
		return entryElement;
	}


}
