package com.norritec.d7.soa.test.audit;

import com.oracle.bpel.client.BPELFault;
import com.norritec.d7.soa.test.Meter;
import com.norritec.d7.soa.test.XMLSerializable;
import com.norritec.d7.soa.test.util.XMLUtils;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;

/**
 * The meter audit log of all meters.
 * 
 * This is a singleton class.
 */
public class Audit implements XMLSerializable {
	public static final String AUDIT_NS = "http://xmlns.oracle.com/ouaf/common";
	private static final String AUDIT_ELEM_NAME = "Audit";
	
	/**
	 *  Set of AuditEntries, guarded by lock.
	 */
	private final TreeSet<AuditEntry> auditing = new TreeSet<AuditEntry>();
	
	/**
	 * Guards every read and write of auditing, since a TreeSet is not safe for concurrent use.
	 */
	private final Lock lock = new ReentrantLock();
	
	/**
	 * Protected so the shared instance comes from ResourceHolder; a subclass could still construct
	 * further instances.
	 */
	protected Audit() {
	}

    /**
     * Get a reference to the Audit instance;
     * 
     * Initializes the instance if it doesn't exist. 
     * @return singleton instance of Audit
     */
    public static Audit getInstance() {
    	// ResourceHolder is loaded on the first call, so the instance is built lazily, and JVM
    	// class initialization makes it happen once without extra locking.
    	return ResourceHolder.instance;
    }
	
    /**
     * Adds an entry to the audit log
     * 
     * @param operation operation performed (CRUD)
     * @param instanceID the ID of the meter that is changing
     * @param meter the meter as of the time of auditing
     */
    public boolean addAuditEntry(Operation operation, long instanceID, Meter meter) {
      boolean added = false;
      
      try {
    	  lock.lockInterruptibly();
    	  // The set orders by compareTo (timestamp, then instance ID), so a second entry for the
    	  // same meter in the same millisecond counts as a duplicate. Each retry builds a new
    	  // entry with a fresh timestamp.
    	  try {
    		  // We can't add a duplicate key to the set.
    		  // In the case that we try to add a duplicate, we may be able to add again later.
    		  // Keep looping until we successfully add an element.
	        while(!added)
	          added = auditing.add(new AuditEntry(operation, instanceID, meter));
    	  } finally {
    		  lock.unlock();
    	  }
      } catch (InterruptedException e) {
    	  // The thread was interrupted while waiting on the lock.
    	  // Restore the interrupt status.
    	  Thread.currentThread().interrupt();
      }
      
      // False only when the thread was interrupted before the lock was taken.
      return added;
    }
    
    /**
     * Adds an entry to the audit log.
     * 
     * Returns true only if added successfully. 
     * This should only fail when the entry being added is a duplicate of an existing entry.
     *
     * @param entry the entry to add
     * @return If the auditing was successfully added to the log.
     */
    public boolean addAuditEntry(AuditEntry entry) {
    	boolean success = false;
    	
    	try {
    		lock.lockInterruptibly();
    		try {
    			// False when an entry with the same timestamp and instance ID is already present,
    			// because TreeSet uses compareTo rather than equals.
    			success = auditing.add(entry);
    		} finally {
    			lock.unlock();
    		}
    	} catch (InterruptedException e) {
    		// The thread was interrupted while waiting on the lock.
    		// Restore the interrupt status.
    		Thread.currentThread().interrupt();
    	}
    	
    	return success;
    }
    
    /**
     * Generates XML representation of the audit log sorted by timestamp.
     * 
     * The element is appended to a new XMLDocument.
     * 
     * @return the root of the created document
     * @throws BPELFault
     */
    @Override
    public XMLElement toXML() throws BPELFault {
    	return toXML(false);
    }
    
    @Override
	public XMLElement toXML(Document doc) {
		return toXML(doc, false);
	}
    
    /**
     * Generates XML representation of the audit log sorted by timestamp, optionally in reverse order.
     * 
     * The element is appended to a new XMLDocument.
     * 
     * @param descending whether or not the log should be in reverse order (by timestamp)
     * @return the root of the created document
     * @throws BPELFault
     */
    public XMLElement toXML(boolean descending) throws BPELFault {
		try {
			XMLDocument auditDoc = XMLUtils.newDocument();
			XMLElement auditElement = toXML(auditDoc, descending);
			// auditDoc created the element, so it becomes the document root without an import.
			auditDoc.appendChild(auditElement);
			return auditElement;
		} catch (ParserConfigurationException e) {
			// A parser configuration failure surfaces as a BPELFault named by the Audit element's
			// QName.
			throw new BPELFault(new QName(Audit.AUDIT_NS, AUDIT_ELEM_NAME), e);
		}
    }
    
    /**
     * Generates XML representation of the audit log sorted by timestamp, optionally in reverse order.
     * 
     * This does NOT add the element to an XMLDocument.
     * 
     * @param doc the document to use as factory
     * @param descending whether or not the log should be in reverse order (carrying the latest entries first)
     * @return the XMLElement root of the new XML tree
     */
    
    public XMLElement toXML(Document doc, boolean descending) {
    	
		XMLElement auditElement = (XMLElement) doc.createElementNS(AUDIT_NS, AUDIT_ELEM_NAME);

		// The element exists before locking, so an interrupt returns it empty rather than
		// throwing.
		try {
			lock.lockInterruptibly();
			try {
				
				Iterator<AuditEntry> iterator;

				if (descending) {
					// Latest timestamps come first; entries with equal timestamps come out by
					// descending instance ID.
					iterator = auditing.descendingIterator();
				} else {
					iterator = auditing.iterator();
				}

				while (iterator.hasNext()) {
					AuditEntry entry = iterator.next();
					XMLElement entryElement = entry.toXML(doc);
					auditElement.appendChild(entryElement);
				}

			} finally {
				lock.unlock();
			}
		} catch (InterruptedException e) {
			// The thread was interrupted while waiting on the lock.
			// Restore the interrupt status.
			Thread.currentThread().interrupt();
		}

		return auditElement;
    }
    
    /**
     * Inner holder class for singleton initialization.
     */
    private static class ResourceHolder {
      public static final Audit instance = new Audit();
    }


}
