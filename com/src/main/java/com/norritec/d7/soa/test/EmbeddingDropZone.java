/*
 * Serves as the Java side of a meter-management BPEL process: each executeX method reads one
 * request element from a process variable, acts on the meter index returned by
 * MeterIndex.getInstance(), and writes results back into output variables. Lookups by meter id or
 * MAC ID set the meterFound variable to show whether the target existed; successful operations add
 * an entry to the Audit returned by Audit.getInstance(), keyed by the composite instance id. The
 * BPEL audit trail gets a human-readable line for each outcome. A BPELFault is logged and rethrown
 * unchanged; any other Throwable is logged and wrapped in a BPELFault whose QName local part names
 * the operation. Output variables read with getVariableData must already hold their result element
 * before a method runs, because nodes are appended into it.
 */
package com.norritec.d7.soa.test;

import com.collaxa.cube.engine.ext.bpel.v1.nodes.BPELXExecLet;
import com.oracle.bpel.client.BPELFault;
import com.norritec.d7.soa.test.audit.Audit;
import com.norritec.d7.soa.test.audit.Operation;
import com.norritec.d7.soa.test.util.StringUtils;
import com.norritec.d7.soa.test.util.XMLUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import oracle.tip.mediator.utils.XmlUtils;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Groups the Java Embedding activities that are on drop zones so that those can
 * be logically grouped.
 */
public class EmbeddingDropZone extends BPELXExecLet
{
	
	/**
	 * Main method to assist development.
	 * @param args unused
	 * @throws ParserConfigurationException Exception thrown if a DocumentBuilder cannot be created
	 */
	public static void main(String[] args) throws ParserConfigurationException
	{
		// Builds a new empty document with XMLUtils and prints its serialized form. It calls none
		// of the inherited variable or audit-trail methods.
		System.out.println(XmlUtils.convertDomNodeToString(XMLUtils.newDocument()));
	}
    
    /**
     * Copies the audit log into the ViewAuditTrailResult element of the output variable. Element
     * children of the Audit XML are moved across one by one. The only record of success is the
     * audit-trail line.
     */
    public void executeViewAuditTrail()
    	throws BPELFault
   {
    	try
    	{
	    	
	    	// The result element's owner document is the one the audit nodes must be adopted into,
	    	// because DOM rejects appending a node owned by a different document.
	    	XMLElement root = (XMLElement)getVariableData("viewAuditTrailOutputVariable", "payload",
	    	"/client:ViewAuditTrailResult");
	    	// get a document to adopt nodes
	    	Document outputDoc = root.getOwnerDocument();
	    	
	    	Audit audit = Audit.getInstance();
	    	
	    	// The local variable only gives a name to the boolean passed to Audit.toXML.
	    	boolean REVERSE = true;
	    	XMLElement auditRoot = audit.toXML(REVERSE);
	    	
	    	NodeList entries = auditRoot.getChildNodes();
	    	// The bound is re-read on every pass because adoption shrinks the live list. Example:
	    	// children [A, text, B]. At i=0, A is moved and the list becomes [text, B]. The
	    	// decrement brings i back to 0 after the increment, so text is seen at 0 and B at 1.
	    	for(int i = 0; i < entries.getLength(); i++)
	    	{
	    		Node n = entries.item(i);
	    		// Text and comment nodes are left in the audit XML. Only the index step moves past
	    		// them.
	    		if(n.getNodeType() == Node.ELEMENT_NODE)
	    		{
	    			root.appendChild(outputDoc.adoptNode(n));
	    			i--; // adopting n took it out of the live list of entries
	    		}
	    	}
	    	addAuditTrailEntry("Audit log retrieved.");
    	}
    	catch (BPELFault e)
    	{
    		// Fault handler: the fault itself and then its message, if non-blank, go to the audit
    		// trail. Rethrowing the same object keeps its original fault name for the process's
    		// fault handlers.
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		// Any non-fault failure becomes a BPELFault with local name Java_ViewAuditTrail and
    		// the cause attached, so the process sees one named fault per operation.
    		throw new BPELFault(new QName(null, "Java_ViewAuditTrail"), t);
    	}
   }
    
	/**
	 * Reports a meter's commissioning flag. The request's id attribute selects the meter. If the
	 * id is unknown, only meterFound=false is written and the result element keeps whatever it
	 * held.
	 */
	public void executeIsCommissioned() throws BPELFault
	{
		try
		{
			/* Get the input element */
	    	XMLElement isCommissionedElement = (XMLElement)getVariableData("isCommissionedInputVariable", "payload",
	    	"/client:IsCommissionedRequest");
	    	String meterID = isCommissionedElement.getAttribute("id");
	    	
	  		/* Get the meter index */
	    	MeterIndex index = MeterIndex.getInstance();
	    	// Presence is checked with hasID before getMeterByID, so getMeterByID is called only
	    	// for ids the index reports as known.
	    	if(index.hasID(meterID))
	    	{
	    		Meter meter = index.getMeterByID(meterID);

	    		/* Set the output state */
	    		setVariableData("isCommissionedOutputVariable", "payload", "/client:IsCommissionedResult",
	    				Boolean.valueOf(meter.isCommissioned()), false);
	    		setVariableData("meterFound", Boolean.TRUE, false);
	    		// The instanceID variable must hold a decimal long. Otherwise Long.parseLong
	    		// throws NumberFormatException, which becomes a Java_IsCommissioned fault even
	    		// though the output and meterFound were already written.
	    		String compositeInstanceId = (String)getVariableData("instanceID");
	    		Audit.getInstance().addAuditEntry(Operation.IsCommissioned, Long.parseLong(compositeInstanceId), meter);
	    		addAuditTrailEntry("Commissioning Status: " + Boolean.toString(meter.isCommissioned()));
	    	}
	    	else
	    	{
	    		setVariableData("meterFound", Boolean.FALSE, false);
	    		addAuditTrailEntry("Meter ID '" + meterID + "' not found");
	    	}
			
		}
    	catch (BPELFault e)
    	{
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		throw new BPELFault(new QName(null, "Java_IsCommissioned"), t);
    	}
	}
	
	/**
	 * Sets a meter's commissioning flag from the request's value attribute and reports TRUE in the
	 * result once the setter returns.
	 */
	public void executeSetCommissioned() throws BPELFault
	{
		try
		{
			/* Get the input element */
			XMLElement setCommissionedElement = (XMLElement)getVariableData("setCommissionedInputVariable", "payload",
			"/client:SetCommissionedRequest");
			String meterID = setCommissionedElement.getAttribute("id");
			// The value is later parsed with Boolean.parseBoolean, where only "true" in any letter
			// case gives true. For example, "yes", "1" or an empty value all clear the flag
			// instead of being rejected.
			String value = setCommissionedElement.getAttribute("value");
			
			/* Get the meter index */
			MeterIndex index = MeterIndex.getInstance();
			if(index.hasID(meterID))
			{
				Meter meter = index.getMeterByID(meterID);
				
				/* Set the commissioning status */
				meter.setCommissioned(Boolean.parseBoolean(value));
				
				/* Set the output state.  Assumes success.  Throw an exception otherwise */
				setVariableData("setCommissionedOutputVariable", "payload", "/client:SetCommissionedResult",
				Boolean.TRUE, false);
				// meterFound and the result are both set before the audit entry. A failure in
				// parsing the instance id therefore still leaves them set.
				setVariableData("meterFound", Boolean.TRUE, false);
				String compositeInstanceId = (String)getVariableData("instanceID");
				Audit.getInstance().addAuditEntry(Operation.SetCommissioned, Long.parseLong(compositeInstanceId), meter);
				addAuditTrailEntry("Successfully updated Commissioning Status attribute to " + value);
			}
			else
			{
				setVariableData("meterFound", Boolean.FALSE, false);
				addAuditTrailEntry("Meter ID '" + meterID + "' not found");
			}
		}
		catch (BPELFault e)
		{
			addAuditTrailEntry(e);
			if(StringUtils.isNotBlank(e.getMessage()))
			{
				addAuditTrailEntry(e.getMessage());
			}
			throw e;
		}
		catch (Throwable t)
		{
			addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
			throw new BPELFault(new QName(null, "Java_SetCommissioned"), t);
		}
	}
	
	/**
	 * Changes a meter's MAC ID in a single index call. A null return from updateMACIDForMeter is
	 * treated as an unknown meter id. A MAC conflict arrives as DuplicateMACException and is
	 * turned into a Java_SetMACID fault.
	 */
	public void executeSetMACID() throws BPELFault
	{
		try
		{
			/* Get the input element */
	    	XMLElement setMACIDElement = (XMLElement)getVariableData("setMACIDInputVariable", "payload",
	    	"/client:SetMACIDRequest");
	    	String meterID = setMACIDElement.getAttribute("id");
	    	String value = setMACIDElement.getAttribute("value");
	    	
	  		/* Get the meter index */
	    	MeterIndex index = MeterIndex.getInstance();
	    	// Lookup and update are delegated together, unlike the hasID/getMeterByID pair in the
	    	// other handlers. The returned meter is the one passed to the audit.
	    	Meter meter = index.updateMACIDForMeter(meterID, value);
	    	
	    	if(meter != null)
	    	{

	    		/* Set the output state.  Assumes success.  Throw an exception otherwise */
	    		setVariableData("setMACIDOutputVariable", "payload", "/client:SetMACIDResult",
	    				Boolean.TRUE, false);
	    		setVariableData("meterFound", Boolean.TRUE, false);
	    		String compositeInstanceId = (String)getVariableData("instanceID");
	    		Audit.getInstance().addAuditEntry(Operation.SetMACID, Long.parseLong(compositeInstanceId), meter);
	    		addAuditTrailEntry("Successfully updated MAC ID attribute to " + value);
	    	}
	    	else
	    	{
	    		setVariableData("meterFound", Boolean.FALSE, false);
	    		addAuditTrailEntry("Meter ID '" + meterID + "' not found");
	    	}
			
		}
    	catch (DuplicateMACException e)
    	{
			// The four branches pick a message from whichever meters the exception carries.
			// Example: new meter M2 with MAC X clashing with existing M1 gives a message naming X,
			// M2 and M1, followed by both meters as XML. This handler must stay before the
			// Throwable handler or the compiler rejects it as unreachable.
			if (e.getExistingMeter() != null && e.getNewMeter() != null)
			{
				String nMeterID = e.getNewMeter().getId();
				String nMACID = e.getNewMeter().getMACID();
				String eMeterID = e.getExistingMeter().getId();
				String message = String.format(
						"Unable to add meter.  MAC ID \"%1$s\" in meter \"%2$s\" conflicts with the MAC ID in meter \"%3$s.\"", nMACID,
						nMeterID, eMeterID);
				addAuditTrailEntry(message);
				addAuditTrailEntry("New Meter", e.getNewMeter().toXML());
				addAuditTrailEntry("Existing Meter", e.getExistingMeter().toXML());
			} else if (e.getExistingMeter() != null)
			{
				String eMeterID = e.getExistingMeter().getId();
				String eMACID = e.getExistingMeter().getMACID();
				String message = String.format(
						"Unable to add meter.  The provided MAC ID \"%1$s\" conflicts with the MAC ID in meter \"%2$s.\"", eMACID, eMeterID);
				addAuditTrailEntry(message);
				addAuditTrailEntry("Existing Meter", e.getExistingMeter().toXML());
			} else if (e.getNewMeter() != null)
			{
				String nMeterID = e.getNewMeter().getId();
				String nMACID = e.getNewMeter().getMACID();
				String message = String.format("Unable to add meter.  MAC ID \"%1$s\" in meter \"%2$s\" conflicts with a MAC ID already in the index.",
						nMACID, nMeterID);
				addAuditTrailEntry(message);
				addAuditTrailEntry("New Meter", e.getNewMeter().toXML());
			} else
			{
				addAuditTrailEntry("A duplicated MAC ID was detected.  The MAC IDs must be unique in the index.");
			}
			// The exception is logged after the descriptive lines and then wrapped, so the process
			// receives a BPELFault rather than the raw exception.
			addAuditTrailEntry(e);
			throw new BPELFault(new QName(null, "Java_SetMACID"), e);
		}
		catch (BPELFault e)
    	{
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		throw new BPELFault(new QName(null, "Java_SetMACID"), t);
    	}
	}
	
	/**
	 * Returns the MAC ID of the meter named by the request's id attribute as the result text. An
	 * unknown id leaves the result untouched and sets meterFound false.
	 */
	public void executeGetMACID() throws BPELFault
	{
		try
		{
			/* Get the input element */
	    	XMLElement getMACIDElement = (XMLElement)getVariableData("getMACIDInputVariable", "payload",
	    	"/client:GetMACIDRequest");
	    	String meterID = getMACIDElement.getAttribute("id");
	    	
	  		/* Get the meter index */
	    	MeterIndex index = MeterIndex.getInstance();
	    	if(index.hasID(meterID))
	    	{
	    		Meter meter = index.getMeterByID(meterID);

	    		/* Set the output state */
	    		setVariableData("getMACIDOutputVariable", "payload", "/client:GetMACIDResult",
	    				meter.getMACID());
	    		// This write follows the four-argument setVariableData call that placed the MAC ID
	    		// string into the result.
	    		setVariableData("meterFound", Boolean.TRUE, false);
	    		String compositeInstanceId = (String)getVariableData("instanceID");
	    		Audit.getInstance().addAuditEntry(Operation.GetMACID, Long.parseLong(compositeInstanceId), meter);
	    		// The MAC ID is read a second time for the trail line, after the audit entry has
	    		// been recorded.
	    		addAuditTrailEntry("MAC ID: " + meter.getMACID());
	    	}
	    	else
	    	{
	    		setVariableData("meterFound", Boolean.FALSE, false);
	    		addAuditTrailEntry("Meter ID '" + meterID + "' not found");
	    	}
			
		}
    	catch (BPELFault e)
    	{
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		throw new BPELFault(new QName(null, "Java_GetMACID"), t);
    	}
	}
	
	/**
	 * Removes a channel from a meter. The Channel is built from the whole request element, the
	 * same element that supplies the meter id.
	 */
	public void executeRemoveMeterChannel() throws BPELFault
	{
		try
		{
			/* Get the input element */
	    	XMLElement channelElement = (XMLElement)getVariableData("removeMeterChannelInputVariable", "payload",
	    	"/client:RemoveMeterChannelRequest");
	    	String meterID = channelElement.getAttribute("id");
	    	
	  		/* Get the meter index */
	    	MeterIndex index = MeterIndex.getInstance();
	    	if(index.hasID(meterID))
	    	{
	    		Meter meter = index.getMeterByID(meterID);
	    		
	    		// Channel takes the request element itself, so channel attributes and the meter id
	    		// come from one element.
	    		Channel channel = new Channel(channelElement);
	    		meter.removeChannel(channel);

	    		/* Set the output state.  Assumes success.  Throw an exception otherwise */
	    		setVariableData("removeMeterChannelOutputVariable", "payload", "/client:RemoveMeterChannelResult",
	    				Boolean.TRUE, false);
	    		setVariableData("meterFound", Boolean.TRUE, false);
	    		String compositeInstanceId = (String)getVariableData("instanceID");
	    		Audit.getInstance().addAuditEntry(Operation.RemoveMeterChannel, Long.parseLong(compositeInstanceId), meter);
	    		// The request element is attached to the trail entry to show which channel was
	    		// removed.
	    		addAuditTrailEntry("Successfully removed channel", channelElement);
	    	}
	    	else
	    	{
	    		setVariableData("meterFound", Boolean.FALSE, false);
	    		addAuditTrailEntry("Meter ID '" + meterID + "' not found");
	    	}
			
		}
    	catch (BPELFault e)
    	{
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		throw new BPELFault(new QName(null, "Java_RemoveMeterChannel"), t);
    	}
	}
	
	/**
	 * Adds a channel to a meter by passing the raw request element to Meter.addChannel. The result
	 * is TRUE once that call returns.
	 */
	public void executeAddMeterChannel() throws BPELFault
	{
		try
		{
			/* Get the input element */
	    	XMLElement channelElement = (XMLElement)getVariableData("addMeterChannelInputVariable", "payload",
	    	"/client:AddMeterChannelRequest");
	    	// The id attribute selects the meter. The whole element, including this id, is what
	    	// addChannel receives.
	    	String meterID = channelElement.getAttribute("id");
	    	
	  		/* Get the meter index */
	    	MeterIndex index = MeterIndex.getInstance();
	    	if(index.hasID(meterID))
	    	{
	    		Meter meter = index.getMeterByID(meterID);
	    		
	    		meter.addChannel(channelElement);

	    		/* Set the output state.  Assumes success.  Throw an exception otherwise */
	    		setVariableData("addMeterChannelOutputVariable", "payload", "/client:AddMeterChannelResult",
	    				Boolean.TRUE, false);
	    		setVariableData("meterFound", Boolean.TRUE, false);
	    		String compositeInstanceId = (String)getVariableData("instanceID");
	    		Audit.getInstance().addAuditEntry(Operation.AddMeterChannel,
						Long.parseLong(compositeInstanceId), meter);
	    		addAuditTrailEntry("Successfully added channel", channelElement);
	    	}
	    	else
	    	{
	    		setVariableData("meterFound", Boolean.FALSE, false);
	    		addAuditTrailEntry("Meter ID '" + meterID + "' not found");
	    	}
			
		}
    	catch (BPELFault e)
    	{
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		throw new BPELFault(new QName(null, "Java_AddMeterChannel"), t);
    	}
	}
	
	/**
	 * Fills the scalar-read result with one tier element per channel tier. Each tier holds every
	 * reading returned by readMeterChannels.
	 */
	public void executeReadScalarMeter() throws BPELFault
	{
		try
		{
			/* Get the input element */
	    	XMLElement readMeterElement = (XMLElement)getVariableData("readScalarMeterInputVariable", "payload",
	    	"/client:ReadScalarMeterRequest");
	    	String meterID = readMeterElement.getAttribute("id");
	    	
	  		/* Get the meter index */
	    	MeterIndex index = MeterIndex.getInstance();
	    	if(index.hasID(meterID))
	    	{
	    		Meter meter = index.getMeterByID(meterID);
	    		
	    		// The result element's owner document is used to create the tier and reading
	    		// nodes, so they can be appended without adoption.
	    		XMLElement readResultElement = (XMLElement)getVariableData("readScalarMeterOutputVariable",
	    				"payload", "/client:ReadScalarMeterResult");
	    		Document readDoc = readResultElement.getOwnerDocument();
	    		// Readings are taken once and reused for every tier.
	    		List<Reading> readings = meter.readMeterChannels();
	    		// Example: getChannelTiers() returns 2 and there are 3 readings. This gives tier
	    		// elements numbered 1 and 2, each with 3 reading children. With 0 tiers nothing is
	    		// appended, but meterFound is still set true.
	    		for(int i = 0; i < meter.getChannelTiers(); i++)
	    		{
	    			// Uses the same namespace as the Meter result elements built in
	    			// executeAddMeters.
	    			XMLElement tier = (XMLElement)readDoc.createElementNS("http://xmlns.oracle.com/sgg/test", "tier");
	    			tier.setAttribute("number", Integer.toString(i + 1));
		    		for(Reading reading : readings)
		    		{
		    			// toXML is called once per tier and reading, so 2 tiers and 3 readings
		    			// mean 6 calls.
		    			tier.appendChild(reading.toXML(readDoc));
		    		}
		    		readResultElement.appendChild(tier);
	    		}
	    		
	    		/* Set the output state.  Assumes success.  Throw an exception otherwise */
	    		setVariableData("meterFound", Boolean.TRUE, false);
	    		String compositeInstanceId = (String)getVariableData("instanceID");
	    		Audit.getInstance().addAuditEntry(Operation.ReadScalarMeter,
						Long.parseLong(compositeInstanceId), meter);
	    		addAuditTrailEntry("Scalar reads created", readResultElement);
	    	}
	    	else
	    	{
	    		setVariableData("meterFound", Boolean.FALSE, false);
	    		addAuditTrailEntry("Meter ID '" + meterID + "' not found");
	    	}
			
		}
    	catch (BPELFault e)
    	{
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		throw new BPELFault(new QName(null, "Java_ReadScalarMeter"), t);
    	}
	}
	
    /**
     * Returns the full XML of one meter, chosen by id, inside GetMeterResult.
     */
    public void executeGetMeter()
    throws BPELFault
    {
        try
        {
	    	/* Get the input element */
	    	XMLElement getMeterElement = (XMLElement)getVariableData("getMeterInputVariable", "payload",
	    	"/client:GetMeterRequest");
	    	String meterID = getMeterElement.getAttribute("id");
	    	
	  		/* Get the meter index */
	    	MeterIndex index = MeterIndex.getInstance();
	    	if(index.hasID(meterID))
	    	{
	    		Meter meter = index.getMeterByID(meterID);
	    		// The meter's XML is adopted into this element's document before appending,
	    		// because a node owned by another document cannot be appended directly.
	    		XMLElement meterElem = (XMLElement)getVariableData("getMeterOutputVariable", "payload",
        		"/client:GetMeterResult");
	    		/* Set the output state.  Assumes success.  Throw an exception otherwise */
	        	meterElem.appendChild(meterElem.getOwnerDocument().adoptNode(meter.toXML()));
	    		setVariableData("meterFound", Boolean.TRUE, false);
	    		String compositeInstanceId = (String)getVariableData("instanceID");
	    		Audit.getInstance().addAuditEntry(Operation.GetMeter,
						Long.parseLong(compositeInstanceId), meter);
	    		addAuditTrailEntry("Meter found", meterElem);
	    	}
	    	else
	    	{
	    		setVariableData("meterFound", Boolean.FALSE, false);
	    		addAuditTrailEntry("Meter ID '" + meterID + "' not found");
	    	}

		}
    	catch (BPELFault e)
    	{
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		throw new BPELFault(new QName(null, "Java_GetMeter"), t);
    	}
    }
    
    /**
     * Looks a meter up by MAC ID instead of meter id and returns its XML the same way
     * executeGetMeter does.
     */
    public void executeGetMeterByMACID()
    throws BPELFault
    {
        try
        {
	    	/* Get the input element */
	    	XMLElement getMeterElement = (XMLElement)getVariableData("getMeterByMACIDInputVariable", "payload",
	    	"/client:GetMeterByMACIDRequest");
	    	String macID = getMeterElement.getAttribute("macID");
	    	
	  		/* Get the meter index */
	    	MeterIndex index = MeterIndex.getInstance();
	    	// containsMACID guards getMeterByMACID, in the same way hasID guards id lookups
	    	// elsewhere.
	    	if(index.containsMACID(macID))
	    	{
	    		Meter meter = index.getMeterByMACID(macID);
	    		XMLElement meterElem = (XMLElement)getVariableData("getMeterByMACIDOutputVariable", "payload",
        		"/client:GetMeterByMACIDResult");
	    		/* Set the output state.  Assumes success.  Throw an exception otherwise */
	        	meterElem.appendChild(meterElem.getOwnerDocument().adoptNode(meter.toXML()));
	    		setVariableData("meterFound", Boolean.TRUE, false);
	    		String compositeInstanceId = (String)getVariableData("instanceID");
	    		// The entry is recorded under Operation.GetMeter, so lookups by MAC ID and by id
	    		// share one operation in the audit.
	    		Audit.getInstance().addAuditEntry(Operation.GetMeter,
						Long.parseLong(compositeInstanceId), meter);
	    		addAuditTrailEntry("MAC ID found", meterElem);
	    	}
	    	else
	    	{
	    		setVariableData("meterFound", Boolean.FALSE, false);
	    		addAuditTrailEntry("MAC ID '" + macID + "' not found");
	    	}

		}
    	catch (BPELFault e)
    	{
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		throw new BPELFault(new QName(null, "Java_GetMeterByMACID"), t);
    	}
    }
    
	/**
	 * Same steps as executeSetCommissioned, but the audit key comes from the inherited
	 * getInstanceId. The instanceID process variable is not needed. Failures raise the same
	 * Java_SetCommissioned fault name.
	 */
	public void setCommissioned() throws BPELFault
	{
		try
		{
			/* Get the input element */
			XMLElement setCommissionedElement = (XMLElement)getVariableData("setCommissionedInputVariable", "payload",
			"/client:SetCommissionedRequest");
			String meterID = setCommissionedElement.getAttribute("id");
			String value = setCommissionedElement.getAttribute("value");
			
			/* Get the meter index */
			MeterIndex index = MeterIndex.getInstance();
			if(index.hasID(meterID))
			{
				Meter meter = index.getMeterByID(meterID);
				
				/* Set the commissioning status */
				meter.setCommissioned(Boolean.parseBoolean(value));
				
				/* Set the output state.  Assumes success.  Throw an exception otherwise */
				setVariableData("setCommissionedOutputVariable", "payload", "/client:SetCommissionedResult",
				Boolean.TRUE, false);
				setVariableData("meterFound", Boolean.TRUE, false);
				// getInstanceId is used directly, so there is no string parsing that could fail
				// here.
				Audit.getInstance().addAuditEntry(Operation.SetCommissioned, getInstanceId(), meter);
				addAuditTrailEntry("Successfully updated Commissioning Status attribute to " + value);
			}
			else
			{
				setVariableData("meterFound", Boolean.FALSE, false);
				addAuditTrailEntry("Meter ID '" + meterID + "' not found");
			}
		}
		catch (BPELFault e)
		{
			addAuditTrailEntry(e);
			if(StringUtils.isNotBlank(e.getMessage()))
			{
				addAuditTrailEntry(e.getMessage());
			}
			throw e;
		}
		catch (Throwable t)
		{
			addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
			throw new BPELFault(new QName(null, "Java_SetCommissioned"), t);
		}
	}
	
	/**
	 * Same steps as executeIsCommissioned, with the audit key taken from getInstanceId instead of
	 * the instanceID variable.
	 */
	public void isCommissioned() throws BPELFault
	{
		try
		{
			/* Get the input element */
	    	XMLElement isCommissionedElement = (XMLElement)getVariableData("isCommissionedInputVariable", "payload",
	    	"/client:IsCommissionedRequest");
	    	String meterID = isCommissionedElement.getAttribute("id");
	    	
	  		/* Get the meter index */
	    	MeterIndex index = MeterIndex.getInstance();
	    	if(index.hasID(meterID))
	    	{
	    		Meter meter = index.getMeterByID(meterID);

	    		/* Set the output state.  Assumes success.  Throw an exception otherwise */
	    		setVariableData("isCommissionedOutputVariable", "payload", "/client:IsCommissionedResult",
	    				Boolean.valueOf(meter.isCommissioned()), false);
	    		setVariableData("meterFound", Boolean.TRUE, false);
	    		// No NumberFormatException is possible on this path, unlike the variable-based
	    		// variant.
	    		Audit.getInstance().addAuditEntry(Operation.IsCommissioned, getInstanceId(), meter);
	    		addAuditTrailEntry("Commissioning Status: " + Boolean.toString(meter.isCommissioned()));
	    	}
	    	else
	    	{
	    		setVariableData("meterFound", Boolean.FALSE, false);
	    		addAuditTrailEntry("Meter ID '" + meterID + "' not found");
	    	}
			
		}
    	catch (BPELFault e)
    	{
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		throw new BPELFault(new QName(null, "Java_IsCommissioned"), t);
    	}
	}
	
	/**
	 * Sets a meter's execution status from the value attribute, converted with
	 * ExecutionStatus.valueOf.
	 */
	public void executeSetExecutionStatus() throws BPELFault
	{
		try
		{
			/* Get the input element */
	    	XMLElement setExecutionStatusElement = (XMLElement)getVariableData("setExecutionStatusInputVariable", "payload",
	    	"/client:SetExecutionStatusRequest");
	    	String meterID = setExecutionStatusElement.getAttribute("id");
	    	// valueOf runs as the setter's argument, so if it rejects the value the meter is left
	    	// unchanged and the exception becomes a Java_SetExecutionStatus fault.
	    	String value = setExecutionStatusElement.getAttribute("value");
	    	
	  		/* Get the meter index */
	    	MeterIndex index = MeterIndex.getInstance();
	    	if(index.hasID(meterID))
	    	{
	    		Meter meter = index.getMeterByID(meterID);

	    		/* Set the execution status */
	    		meter.setExecutionStatus(ExecutionStatus.valueOf(value));

	    		/* Set the output state.  Assumes success.  Throw an exception otherwise */
	    		setVariableData("setExecutionStatusOutputVariable", "payload", "/client:SetExecutionStatusResult",
	    			Boolean.TRUE, false);
	    		setVariableData("meterFound", Boolean.TRUE, false);
	    		String compositeInstanceId = (String)getVariableData("instanceID");
	    		Audit.getInstance().addAuditEntry(Operation.SetExecutionStatus,
						Long.parseLong(compositeInstanceId), meter);
	    		addAuditTrailEntry("Successfully updated Execution Status attribute to " + value);
	    	}
	    	else
	    	{
	    		setVariableData("meterFound", Boolean.FALSE, false);
	    		addAuditTrailEntry("Meter ID '" + meterID + "' not found");
	    	}
			
		}
    	catch (BPELFault e)
    	{
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		throw new BPELFault(new QName(null, "Java_SetExecutionStatus"), t);
    	}
	}
	
	/**
	 * Writes the meter's execution status, via toString, as the result text and repeats it in the
	 * trail.
	 */
	public void executeGetExecutionStatus() throws BPELFault
	{
		try
		{
			/* Get the input element */
	    	XMLElement getExecutionStatusElement = (XMLElement)getVariableData("getExecutionStatusInputVariable", "payload",
	    	"/client:GetExecutionStatusRequest");
	    	String meterID = getExecutionStatusElement.getAttribute("id");
	    	
	  		/* Get the meter index */
	    	MeterIndex index = MeterIndex.getInstance();
	    	if(index.hasID(meterID))
	    	{
	    		Meter meter = index.getMeterByID(meterID);

	    		/* Set the output state.  Assumes success.  Throw an exception otherwise */
	    		setVariableData("getExecutionStatusOutputVariable", "payload", "/client:GetExecutionStatusResult",
	    				meter.getExecutionStatus().toString());
	    		// Set after the result text, so a null status would fail in toString before
	    		// meterFound is written.
	    		setVariableData("meterFound", Boolean.TRUE, false);
	    		String compositeInstanceId = (String)getVariableData("instanceID");
	    		Audit.getInstance().addAuditEntry(Operation.GetExecutionStatus,
						Long.parseLong(compositeInstanceId), meter);
	    		addAuditTrailEntry("Execution Status: " + meter.getExecutionStatus().toString());
	    	}
	    	else
	    	{
	    		setVariableData("meterFound", Boolean.FALSE, false);
	    		addAuditTrailEntry("Meter ID '" + meterID + "' not found");
	    	}
			
		}
    	catch (BPELFault e)
    	{
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		throw new BPELFault(new QName(null, "Java_GetExecutionStatus"), t);
    	}
	}
	
	/**
	 * Writes the meter's connection status, via toString, as the result text.
	 */
	public void executeGetConnectionStatus() throws BPELFault
	{
		try
		{
			/* Get the input element */
	    	XMLElement getConnectionStatusElement = (XMLElement)getVariableData("getConnectionStatusInputVariable", "payload",
	    	"/client:GetConnectionStatusRequest");
	    	String meterID = getConnectionStatusElement.getAttribute("id");
	    	
	  		/* Get the meter index */
	    	MeterIndex index = MeterIndex.getInstance();
	    	if(index.hasID(meterID))
	    	{
	    		Meter meter = index.getMeterByID(meterID);

	    		/* Set the output state.  Assumes success.  Throw an exception otherwise */
	    		setVariableData("getConnectionStatusOutputVariable", "payload", "/client:GetConnectionStatusResult",
	    				meter.getConnectionStatus().toString());
	    		setVariableData("meterFound", Boolean.TRUE, false);
	    		String compositeInstanceId = (String)getVariableData("instanceID");
	    		Audit.getInstance().addAuditEntry(Operation.GetConnectionStatus,
						Long.parseLong(compositeInstanceId), meter);
	    		addAuditTrailEntry("Connection Status: " + meter.getConnectionStatus().toString());
	    	}
	    	else
	    	{
	    		setVariableData("meterFound", Boolean.FALSE, false);
	    		addAuditTrailEntry("Meter ID '" + meterID + "' not found");
	    	}
			
		}
    	catch (BPELFault e)
    	{
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		throw new BPELFault(new QName(null, "Java_GetConnectionStatus"), t);
    	}
	}
	
	/**
	 * Sets a meter's connection status from the value attribute, converted with
	 * ConnectionStatus.valueOf before the setter runs.
	 */
	public void executeSetConnectionStatus() throws BPELFault
	{
		try
		{
			/* Get the input element */
	    	XMLElement setConnectionStatusElement = (XMLElement)getVariableData("setConnectionStatusInputVariable", "payload",
	    	"/client:SetConnectionStatusRequest");
	    	String meterID = setConnectionStatusElement.getAttribute("id");
	    	// An unrecognised value stops the method at valueOf, before any output or audit write.
	    	String value = setConnectionStatusElement.getAttribute("value");
	    	
	  		/* Get the meter index */
	    	MeterIndex index = MeterIndex.getInstance();
	    	if(index.hasID(meterID))
	    	{
	    		Meter meter = index.getMeterByID(meterID);

	    		/* Set the connection status */
	    		meter.setConnectionStatus(ConnectionStatus.valueOf(value));

	    		/* Set the output state.  Assumes success.  Throw an exception otherwise */
	    		setVariableData("setConnectionStatusOutputVariable", "payload", "/client:SetConnectionStatusResult",
	    			Boolean.TRUE, false);
	    		setVariableData("meterFound", Boolean.TRUE, false);
	    		String compositeInstanceId = (String)getVariableData("instanceID");
	    		Audit.getInstance().addAuditEntry(Operation.SetConnectionStatus,
						Long.parseLong(compositeInstanceId), meter);
	    		addAuditTrailEntry("Successfully updated Connection Status to " + value);
	    	}
	    	else
	    	{
	    		setVariableData("meterFound", Boolean.FALSE, false);
	    		addAuditTrailEntry("Meter ID '" + meterID + "' not found");
	    	}
			
		}
    	catch (BPELFault e)
    	{
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		throw new BPELFault(new QName(null, "Java_SetConnectionStatus"), t);
    	}
	}
	
	/**
	 * Removes a meter by id. removeMeter returns the removed meter, or null if there was none.
	 */
	public void executeRemoveMeter() throws BPELFault
	{
		try
		{
			/* Get the input element */
	    	XMLElement removeElement = (XMLElement)getVariableData("removeMeterInputVariable", "payload",
	    	"/client:RemoveMeterRequest");
	    	String meterID = removeElement.getAttribute("id");
	    	
	  		/* Get the meter index */
	    	MeterIndex index = MeterIndex.getInstance();
	    	
	    	// The removal happens before any output is written. A later failure, such as a bad
	    	// instanceID, leaves the meter removed even though a fault is raised.
	    	Meter last = index.removeMeter(meterID);
	    	
	    	if(last != null)
	    	{
	    		
	    		/* Set the output state */
	    		setVariableData("removeMeterOutputVariable", "payload", "/client:RemoveMeterResult",
	    				Boolean.TRUE, true);
	    		setVariableData("meterFound", Boolean.TRUE, false);
	    		String compositeInstanceId = (String)getVariableData("instanceID");
	    		// The removed meter is handed to the audit, because it is no longer reachable
	    		// through the index.
	    		Audit.getInstance().addAuditEntry(Operation.RemoveMeter,
						Long.parseLong(compositeInstanceId), last);
	    		addAuditTrailEntry("Successfully removed.");

	    	}
	    	else
	    	{
	    		// On the not-found path the result element is not written at all.
	    		addAuditTrailEntry("Meter ID '" + meterID + "' not found");
	    		setVariableData("meterFound", Boolean.FALSE, false);
	    	}
	    	
		}
    	catch (BPELFault e)
    	{
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		throw new BPELFault(new QName(null, "Java_RemoveMeter"), t);
    	}
	}

    /**
     * Adds or updates the meters listed in the request in two phases. The first builds Meter
     * objects and rejects MACs repeated within the request. The second hands the whole list to
     * index.addMeters. Result Meter elements are marked updated=false for existing meters left
     * alone and updated=true for everything added.
     */
    public void executeAddMeters()
    throws BPELFault
    {
    	// Namespace and local name of the Meter elements written to the result.
    	String utilNS = "http://xmlns.oracle.com/sgg/test";
    	String utilMeter_Name = "Meter";
    	
    	
    	try
    	{    		
	  		/* Get the meter index */
    		MeterIndex index = MeterIndex.getInstance();

	    	/* Get the input element */
	    	XMLElement metersElem = (XMLElement)getVariableData("addMetersInputVariable", "payload",
	    	"/client:AddMetersRequest");
	    	/* Get the output element and document */
	    	XMLElement outputElem = (XMLElement)getVariableData("addMetersOutputVariable", "payload",
	    			  "/client:AddMetersResult");
	    	Document outputDoc = outputElem.getOwnerDocument();
	    	NodeList children = metersElem.getChildNodes();
	    	// First gather all of the meters and let the index detect duplicates.  If successful,
	    	// then the meters are all added.
	    	List<Meter> meters = new ArrayList<Meter>();
	    	// Detect MAC IDs that are duplicated within the request.
	    	Set<String> macIDSet = new HashSet<String>();
	    	// Only element children are treated as meters, so whitespace text between them is
	    	// ignored.
	    	for (int i = 0; i != children.getLength(); ++i)
	    	{
	    		Node n = children.item(i);
	    		if(n.getNodeType() == Node.ELEMENT_NODE)
	    		{
	    			XMLElement meterElem = (XMLElement)n;
	    			String meterID = meterElem.getAttribute("id");
	    			String macID = meterElem.getAttribute("macID");
	    			String updateIfExisting = meterElem.getAttribute("updateIfExisting");
	    			// Set.add returns false for a MAC already seen. Example: two entries both with
	    			// macID AA; the second add fails and the method stops before the index is
	    			// touched.
	    			if (!macIDSet.add(macID))
	    			{
	    				// This throw is inside the outer try but outside the inner one. It goes
	    				// straight to the outer DuplicateMACException handler, which wraps it with
	    				// no extra trail lines.
	    				throw new DuplicateMACException("MAC \"" + macID + "\" is duplicated in the request.");
	    			}
	    			if(index.hasID(meterID))
	    			{   
	    				// Boolean.valueOf is true only for "true" in any case. An absent or other
	    				// value, such as "yes", means the existing meter is skipped.
	    				if(Boolean.valueOf(updateIfExisting).booleanValue())
	    				{
	    					Meter existing = index.getMeterByID(meterID);
	    					// The existing meter is passed into the new Meter. The index is not
	    					// changed until addMeters runs.
	    					Meter m = new Meter(meterElem, existing);
	    					meters.add(m);
	    				}
	    				else
	    				{
	    					// Skipped meters are reported immediately. Their updated=false
	    					// elements stay in the result even if addMeters later fails.
	    					XMLElement meterOutElement = (XMLElement)outputDoc.createElementNS(utilNS, utilMeter_Name);
	    					meterOutElement.setAttribute("id", meterID);
	    					meterOutElement.setAttribute("updated", "false");
	    					outputElem.appendChild(meterOutElement);
							addAuditTrailEntry("Meter '" + meterID + "' not updated.");
	    				}
	    			}
	    			else
	    			{
	    				// A meter with an unknown id is built from the element alone and queued
	    				// for addition.
	    				Meter meter = new Meter(meterElem);
	    				meters.add(meter);
	    			}
	    		}
	    	}
	    	// First try to add the meters to the index.  Continue if the operation succeeds.
	    	try
	    	{
	    		// All queued meters go to the index in one call. If it throws, the reporting loop
	    		// below is not reached.
	    		index.addMeters(meters);
	    	}
	    	catch (DuplicateMACException e)
			{
				// Same four-way message selection as in executeSetMACID, based on which meters the
				// exception carries.
				if (e.getExistingMeter() != null && e.getNewMeter() != null)
				{
					String nMeterID = e.getNewMeter().getId();
					String nMACID = e.getNewMeter().getMACID();
					String eMeterID = e.getExistingMeter().getId();
					String message = String
							.format("Unable to add meter.  MAC ID \"%1$s\" in meter \"%2$s\" conflicts with the MAC ID in meter \"%3$s.\"",
									nMACID, nMeterID, eMeterID);
					addAuditTrailEntry(message);
					addAuditTrailEntry("New Meter", e.getNewMeter().toXML());
					addAuditTrailEntry("Existing Meter", e.getExistingMeter().toXML());
				} else if (e.getExistingMeter() != null)
				{
					String eMeterID = e.getExistingMeter().getId();
					String eMACID = e.getExistingMeter().getMACID();
					String message = String
							.format("Unable to add meter.  The provided MAC ID \"%1$s\" conflicts with the MAC ID in meter \"%2$s.\"",
									eMACID, eMeterID);
					addAuditTrailEntry(message);
					addAuditTrailEntry("Existing Meter", e.getExistingMeter().toXML());
				} else if (e.getNewMeter() != null)
				{
					String nMeterID = e.getNewMeter().getId();
					String nMACID = e.getNewMeter().getMACID();
					String message = String
							.format("Unable to add meter.  MAC ID \"%1$s\" in meter \"%2$s\" conflicts with a MAC ID already in the index.",
									nMACID, nMeterID);
					addAuditTrailEntry(message);
					addAuditTrailEntry("New Meter", e.getNewMeter().toXML());
				} else
				{
					addAuditTrailEntry("A duplicated MAC ID was detected.  The MAC IDs must be unique in the index.");
				}
				addAuditTrailEntry(e);
				// Rethrows the raw exception. The outer DuplicateMACException handler wraps it as
				// a Java_AddMeters fault without logging it again.
				throw e;
			}
	    	// The instance id is read only after the index accepted the meters.
	    	String compositeInstanceId = (String)getVariableData("instanceID");
	    	// Every queued meter is reported as updated=true and audited as AddMeter, whether it
	    	// was new or replaced an existing one.
	    	for (Meter meter : meters)
	    	{
    			XMLElement meterOutElement = (XMLElement)outputDoc.createElementNS(utilNS, utilMeter_Name);
    			String meterID = meter.getId();
    			meterOutElement.setAttribute("id", meterID);
    			meterOutElement.setAttribute("updated", "true");
				outputElem.appendChild(meterOutElement);
				Audit.getInstance().addAuditEntry(Operation.AddMeter,
						Long.parseLong(compositeInstanceId), meter);
				addAuditTrailEntry("Successfully added meter '" + meterID + "'.", meter.toXML());
	    	}
    	}
    	catch (DuplicateMACException e)
    	{

			// Both the request-level duplicate and the rethrown index conflict end here as a
			// Java_AddMeters fault.
			throw new BPELFault(new QName(null, "Java_AddMeters"), e);
		}
		catch (BPELFault e)
		{
			addAuditTrailEntry(e);
			if (StringUtils.isNotBlank(e.getMessage()))
			{
				addAuditTrailEntry(e.getMessage());
			} else
			{
				// When the message is blank, the class name is logged instead, so the trail never
				// has just the exception entry with no text line.
				addAuditTrailEntry(e.getClass().getName());
			}
			throw e;
		}
		catch (Throwable t)
		{
			addAuditTrailEntry(t);
			if (StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			} else
			{
				addAuditTrailEntry(t.getClass().getName());
			}
			throw new BPELFault(new QName(null, "Java_AddMeters"), t);
		}
    }
    
    /**
     * Marks every element child of the AddMeters request as updated=false in the result without
     * consulting or changing the index or the Audit.
     */
    public void exectureAddMetersAssignNoUpdates()
    throws BPELFault
    {
    	String utilNS = "http://xmlns.oracle.com/sgg/test";
    	String utilMeter_Name = "Meter";
    	
    	
    	try
    	{
    		
	  		
	    	/* Get the input element */
	    	XMLElement metersElem = (XMLElement)getVariableData("addMetersInputVariable", "payload",
	    	"/client:AddMetersRequest");
	    	/* Get the output element and document */
	    	XMLElement outputElem = (XMLElement)getVariableData("addMetersOutputVariable", "payload",
	    			  "/client:AddMetersResult");
	    	Document outputDoc = outputElem.getOwnerDocument();
	    	NodeList children = metersElem.getChildNodes();
	    	// Each element child produces one result element and one trail line. Its meter id is
	    	// copied even if the index does not know it.
	    	for (int i = 0; i != children.getLength(); ++i)
	    	{
	    		Node n = children.item(i);
	    		if(n.getNodeType() == Node.ELEMENT_NODE)
	    		{
	    			XMLElement meterElem = (XMLElement)n;
	    			String meterID = meterElem.getAttribute("id");
	    			XMLElement meterOutElement = (XMLElement)outputDoc.createElementNS(utilNS, utilMeter_Name);
	    			meterOutElement.setAttribute("id", meterID);
	    			meterOutElement.setAttribute("updated", "false");
					outputElem.appendChild(meterOutElement);
					addAuditTrailEntry("Meter '" + meterID + "' not updated.");
	    		}
	    	}
    	}
    	catch (BPELFault e)
    	{
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		throw new BPELFault(new QName(null, "Java_AddMeters"), t);
    	}
    }
	
	/**
	 * Sets a meter's device status from the value attribute, converted with DeviceStatus.valueOf
	 * before the setter is called.
	 */
	public void executeSetDeviceStatus() throws BPELFault
	{
		try
		{
			/* Get the input element */
	    	XMLElement setDeviceStatusElement = (XMLElement)getVariableData("setDeviceStatusInputVariable", "payload",
	    	"/client:SetDeviceStatusRequest");
	    	String meterID = setDeviceStatusElement.getAttribute("id");
	    	String value = setDeviceStatusElement.getAttribute("value");
	    	
	  		/* Get the meter index */
	    	MeterIndex index = MeterIndex.getInstance();
	    	if(index.hasID(meterID))
	    	{
	    		Meter meter = index.getMeterByID(meterID);

	    		/* Set the device status */
	    		meter.setDeviceStatus(DeviceStatus.valueOf(value));

	    		/* Set the output state.  Assumes success.  Throw an exception otherwise */
	    		setVariableData("setDeviceStatusOutputVariable", "payload", "/client:SetDeviceStatusResult",
	    			Boolean.TRUE, false);
	    		setVariableData("meterFound", Boolean.TRUE, false);
	    		String compositeInstanceId = (String)getVariableData("instanceID");
	    		Audit.getInstance().addAuditEntry(Operation.SetDeviceStatus,
						Long.parseLong(compositeInstanceId), meter);
	    		// Uses the two-argument form of addAuditTrailEntry, with the new value as the
	    		// second argument.
	    		addAuditTrailEntry("Successfully updated to ", value);
	    	}
	    	else
	    	{
	    		setVariableData("meterFound", Boolean.FALSE, false);
	    		addAuditTrailEntry("Meter ID '" + meterID + "' not found");
	    	}
			
		}
    	catch (BPELFault e)
    	{
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		throw new BPELFault(new QName(null, "Java_SetDeviceStatus"), t);
    	}
	}
	
	/**
	 * Writes the meter's device status, via toString, as the result text and into the trail.
	 */
	public void executeGetDeviceStatus() throws BPELFault
	{
		try
		{
			/* Get the input element */
	    	XMLElement getDeviceStatusElement = (XMLElement)getVariableData("getDeviceStatusInputVariable", "payload",
	    	"/client:GetDeviceStatusRequest");
	    	String meterID = getDeviceStatusElement.getAttribute("id");
	    	
	  		/* Get the meter index */
	    	MeterIndex index = MeterIndex.getInstance();
	    	if(index.hasID(meterID))
	    	{
	    		Meter meter = index.getMeterByID(meterID);

	    		/* Set the output state.  Assumes success.  Throw an exception otherwise */
	    		setVariableData("getDeviceStatusOutputVariable", "payload", "/client:GetDeviceStatusResult",
	    				meter.getDeviceStatus().toString());
	    		setVariableData("meterFound", Boolean.TRUE, false);
	    		String compositeInstanceId = (String)getVariableData("instanceID");
	    		Audit.getInstance().addAuditEntry(Operation.GetDeviceStatus,
						Long.parseLong(compositeInstanceId), meter);
	    		addAuditTrailEntry("Device Status: " + meter.getDeviceStatus().toString());
	    	}
	    	else
	    	{
	    		setVariableData("meterFound", Boolean.FALSE, false);
	    		addAuditTrailEntry("Meter ID '" + meterID + "' not found");
	    	}
			
		}
    	catch (BPELFault e)
    	{
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		throw new BPELFault(new QName(null, "Java_GetDeviceStatus"), t);
    	}
	}
    
    /**
     * Answers whether a meter id exists. It writes only the boolean result: no meterFound variable
     * and no Audit entry. Failures raise a fault named Java_CheckMeter.
     */
    public void executeIsMeterDefined()
	    throws BPELFault
	{
		try
		{
			XMLElement meterElement = (XMLElement) getVariableData("meterDefinedInputVariable", "payload",
					"/client:IsMeterDefinedRequest");
			String meterID = meterElement.getAttribute("id");
			
			/* Get the meter index */
			MeterIndex index = MeterIndex.getInstance();		
			// An empty or missing id is simply passed to hasID, and its answer becomes the result.
			boolean meterExists = index.hasID(meterID);
			setVariableData("meterDefinedOutputVariable", "payload", "/client:IsMeterDefinedResult",
					Boolean.valueOf(meterExists), false);
			addAuditTrailEntry("Meter '" + meterID + "' " + (meterExists ? "exists." : "does not exist."));
		}
		catch (BPELFault bpelFault)
		{
			addAuditTrailEntry(bpelFault);
			if (StringUtils.isNotBlank(bpelFault.getMessage()))
			{
				addAuditTrailEntry(bpelFault.getMessage());
			}
			throw bpelFault;
		}
		catch (Throwable throwable)
		{
			addAuditTrailEntry(throwable);
			if (StringUtils.isNotBlank(throwable.getMessage()))
			{
				addAuditTrailEntry(throwable.getMessage());
			}
			throw new BPELFault(new QName(null, "Java_CheckMeter"), throwable);
		}
	}
    
    /**
     * Answers whether a MAC ID is known to the index, with the same outputs and fault handling as
     * executeIsMeterDefined.
     */
    public void executeIsMACIDDefined()
    	throws BPELFault
   {
    	try
    	{
	    	XMLElement meterElement = (XMLElement)getVariableData("macIDDefinedInputVariable", "payload",
	    			"/client:IsMACIDDefinedRequest");
	    	String macID = meterElement.getAttribute("macID");
	    	/* Get the meter index */
	    	MeterIndex index = MeterIndex.getInstance();
	    	boolean meterExists = index.containsMACID(macID);
	    	setVariableData("macIDDefinedOutputVariable", "payload", "/client:IsMACIDDefinedResult",
	    				Boolean.valueOf(meterExists), false);
	    	addAuditTrailEntry("MAC ID '" + macID + "' " + (meterExists ? "exists." : "does not exist."));
    	}
		catch (BPELFault bpelFault)
		{
			addAuditTrailEntry(bpelFault);
			if (StringUtils.isNotBlank(bpelFault.getMessage()))
			{
				addAuditTrailEntry(bpelFault.getMessage());
			}
			throw bpelFault;
		}
		catch (Throwable throwable)
		{
			addAuditTrailEntry(throwable);
			if (StringUtils.isNotBlank(throwable.getMessage()))
			{
				addAuditTrailEntry(throwable.getMessage());
			}
			throw new BPELFault(new QName(null, "Java_IsMACIDDefined"), throwable);
		}
    }
        
    /**
     * Loads the meter index from the Meters element held in the MetersElement variable, honouring
     * the request's forceReload attribute. The loaded attribute of the result records whether load
     * reported success.
     */
    public void executeLoadMeterIndexLoad()
    	throws BPELFault
    {
    	try
    	{
	    	// Two-argument getVariableData: the variable has no named part, and the query selects
	    	// its Meters root.
	    	XMLElement element = (XMLElement)getVariableData("MetersElement","/ns1:Meters");
	    	String forceReload = ((XMLElement)getVariableData("loadMeterIndexInputVariable", "payload",
	    		"/client:LoadMeterIndexRequest")).getAttribute("forceReload");
	    	// A missing or empty attribute defaults to false. Any other text goes through
	    	// Boolean.parseBoolean, so only "true" in any case forces a reload.
	    	if(forceReload == null || forceReload.length() == 0)
	    	{
	    		forceReload = "false";
	    	}
	    	
	    	MeterIndex index = MeterIndex.getInstance();
	    	addAuditTrailEntry("force reload parameter value: '" + forceReload + "'");
	    	// A false return is not a fault: it is logged as "Load failed" and reported as
	    	// loaded=false.
	    	boolean loaded = index.load(element, Boolean.parseBoolean(forceReload));
	    	if(loaded)
	    	{
	    		// The Audit records the load only on success, with no meter attached.
	    		String compositeInstanceId = (String)getVariableData("instanceID");
	    		Audit.getInstance().addAuditEntry(Operation.LoadMeterIndex,
						Long.parseLong(compositeInstanceId), null);
	    		addAuditTrailEntry("Load successful");
	    	}
	    	else
	    	{
	    		addAuditTrailEntry("Load failed");
	    	}
	    	// The XPath ends in @loaded, so the boolean goes into an attribute of the result. It
	    	// is written on both branches.
	    	setVariableData("loadMeterIndexOutputVariable", "payload", "/client:LoadMeterIndexResult/@loaded",
	    			Boolean.valueOf(loaded), false);
    	}
    	// Catch this primarily to display audit entries
    	catch (DuplicateMACException e)
    	{
			// Same four-way message selection as in executeSetMACID. It is applied to conflicts
			// found while loading and ends as a Java_LoadMeterIndex fault.
			if (e.getExistingMeter() != null && e.getNewMeter() != null)
			{
				String nMeterID = e.getNewMeter().getId();
				String nMACID = e.getNewMeter().getMACID();
				String eMeterID = e.getExistingMeter().getId();
				String message = String
						.format("Unable to add meter.  MAC ID \"%1$s\" in meter \"%2$s\" conflicts with the MAC ID in meter \"%3$s.\"",
								nMACID, nMeterID, eMeterID);
				addAuditTrailEntry(message);
				addAuditTrailEntry("New Meter", e.getNewMeter().toXML());
				addAuditTrailEntry("Existing Meter", e.getExistingMeter().toXML());
			} else if (e.getExistingMeter() != null)
			{
				String eMeterID = e.getExistingMeter().getId();
				String eMACID = e.getExistingMeter().getMACID();
				String message = String
						.format("Unable to add meter.  The provided MAC ID \"%1$s\" conflicts with the MAC ID in meter \"%2$s.\"",
								eMACID, eMeterID);
				addAuditTrailEntry(message);
				addAuditTrailEntry("Existing Meter", e.getExistingMeter().toXML());
			} else if (e.getNewMeter() != null)
			{
				String nMeterID = e.getNewMeter().getId();
				String nMACID = e.getNewMeter().getMACID();
				String message = String
						.format("Unable to add meter.  MAC ID \"%1$s\" in meter \"%2$s\" conflicts with a MAC ID already in the index.",
								nMACID, nMeterID);
				addAuditTrailEntry(message);
				addAuditTrailEntry("New Meter", e.getNewMeter().toXML());
			} else
			{
				addAuditTrailEntry("A duplicated MAC ID was detected.  The MAC IDs must be unique in the index.");
			}
			addAuditTrailEntry(e);
			throw new BPELFault(new QName(null, "Java_LoadMeterIndex"), e);
		}
    	catch (BPELFault e)
    	{
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		throw new BPELFault(new QName(null, "Java_LoadMeterIndex"), t);
    	}
    }
    
    /**
     * Checks whether the index is already loaded and sets performLoad to the opposite value. A
     * later step can then skip loading.
     */
    public void executeLoadMeterIndexCheckLoad()
    	throws BPELFault
    {
    	try
    	{
    		MeterIndex index = MeterIndex.getInstance();
    		boolean isLoaded = index.isLoaded();
    		addAuditTrailEntry("Index Loaded:",
					Boolean.valueOf(isLoaded));
    		// Example: isLoaded true gives performLoad false, and isLoaded false gives performLoad
    		// true.
    		setVariableData("performLoad",
					Boolean.valueOf(!isLoaded), false);
    	}
    	catch (BPELFault e)
    	{
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		throw new BPELFault(new QName(null, "Java_CheckLoad"), t);
    	}
    }
    
    /**
     * Appends the XML of every meter matching the request's child elements. Each child either
     * names one id or, with isRegex, a pattern passed to the index.
     */
    public void executeFindMeters()
    throws BPELFault
    {
    	try
    	{
	    	/* Get the input element */
	    	XMLElement findMetersInputElement = (XMLElement)getVariableData("findMetersInputVariable", "payload",
	    			"/client:FindMetersRequest");
	    	
	    	/* Get the output element */
	    	XMLElement root = (XMLElement)getVariableData("findMetersOutputVariable", "payload",
	    			"/client:FindMetersResult");
	    	
	  		/* Get the meter index */
	    	MeterIndex index = MeterIndex.getInstance();
	    	NodeList meterIDs = findMetersInputElement.getChildNodes();
    		
    		// Counts the meters appended across all children. It is used only in the trail line.
    		int foundMeters = 0;
	    	for(int i = 0; i < meterIDs.getLength(); i++)
	    	{
	    		Node n = meterIDs.item(i);
	    		/* Ignore non-element nodes */
	    		if(n.getNodeType() == Node.ELEMENT_NODE)
	    		{
	    			XMLElement meterElement = (XMLElement)meterIDs.item(i);
	    			String meterID = meterElement.getAttribute("id");
	    			
	    			boolean isRegex = false;
	    			// isRegex is optional and defaults to false. When present, only "true" in any
	    			// case turns on pattern matching.
	    			if(meterElement.hasAttribute("isRegex"))
	    			{
	    				isRegex = Boolean.parseBoolean(meterElement.getAttribute("isRegex"));
	    			}
	    			if(isRegex)
	    			{
	    				// The id attribute is passed unchanged as the pattern. Every meter
	    				// returned is appended and counted.
	    				List<Meter> matched = index.getMetersByRegex(meterID);
	    				for(Meter m : matched)
	    				{
	    					// toXML receives the result's document, so the element is appended
	    					// without adoptNode, unlike executeGetMeter.
	    					XMLElement matchedMeterElement = m.toXML(root.getOwnerDocument());
	    					root.appendChild(matchedMeterElement);
	    					foundMeters++;
	    				}
	    			}
	    			else
	    			{
		    			// Ids the index does not know are skipped silently and not counted.
		    			if(index.hasID(meterID))
		    			{
		    				Meter meter = index.getMeterByID(meterID);
		    				XMLElement foundMeterElement = meter.toXML(root.getOwnerDocument());
		    				root.appendChild(foundMeterElement);
		    				foundMeters++;
		    			}
	    			}	    			
	    		}
	    	}
	    	// One Audit entry covers the whole request, with no meter attached. Example: one known
	    	// plain id plus a pattern matching 3 meters gives foundMeters 4.
	    	String compositeInstanceId = (String)getVariableData("instanceID");
	    	Audit.getInstance().addAuditEntry(Operation.FindMeters,
					Long.parseLong(compositeInstanceId), null);
    		addAuditTrailEntry(Integer.toString(foundMeters) + " meter(s) found.", root);
    		
    	}
    	catch (BPELFault e)
    	{
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		throw new BPELFault(new QName(null, "Java_FindMeters"), t);
    	}
    }
    
    /**
     * Appends the XML of each meter that index.getGroupMeters returns for the groupName attribute
     * and logs the count.
     */
    public void executeGetGroupMeters()
    throws BPELFault
    {
    	try
    	{
    		/* Get the input element */
    		XMLElement getGroupMetersInputElement = (XMLElement)getVariableData("getGroupMetersInputVariable", "payload",
    				"/client:GetGroupMetersRequest");
    		
    		/* Get the output element */
    		XMLElement root = (XMLElement)getVariableData("getGroupMetersOutputVariable", "payload",
    				"/client:GetGroupMetersResult");
    		
    		int foundMeters = 0;

    		/* Get the meter index */
	    	MeterIndex index = MeterIndex.getInstance();
	    	
	    	String groupName = getGroupMetersInputElement.getAttribute("groupName");
	    	// An empty list leaves the result element unchanged and logs "0 meter(s) found.".
	    	List<Meter> matched = index.getGroupMeters(groupName);
	    	for(Meter m : matched)
			{
				XMLElement matchedMeterElement = m.toXML(root.getOwnerDocument());
				root.appendChild(matchedMeterElement);
				foundMeters++;
			}
	  		    	
	    	// The audit key comes from getInstanceId, so this method does not read the instanceID
	    	// variable.
	    	Audit.getInstance().addAuditEntry(Operation.GetGroupMeters, getInstanceId(), null);
    		addAuditTrailEntry(Integer.toString(foundMeters) + " meter(s) found.", root);
    		
    	}
    	catch (BPELFault e)
    	{
    		addAuditTrailEntry(e);
    		if(StringUtils.isNotBlank(e.getMessage()))
    		{
    			addAuditTrailEntry(e.getMessage());
    		}
    		throw e;
    	}
    	catch (Throwable t)
    	{
    		addAuditTrailEntry(t);
			if(StringUtils.isNotBlank(t.getMessage()))
			{
				addAuditTrailEntry(t.getMessage());
			}
    		throw new BPELFault(new QName(null, "Java_GetGroupMeters"), t);
    	}
    }
       
       

  
    /**
     * Empty override of the base class's execute. All behaviour is in the named methods above.
     */
    @Override
    public void execute() throws BPELFault {
    }
}
