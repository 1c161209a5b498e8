/*
 * Holds one meter's configuration (id, MAC ID, service type, utility, status values, comment,
 * group name, voltage flag, job status) and an ordered deque of Channel objects, and turns it to
 * and from XML elements in the MeterIndex.METER_NS namespace. The XML constructors all go through
 * the id-only constructor, which sets defaults, then through the string-argument constructor,
 * which parses and applies each non-blank value, and finally read the channels. One ReentrantLock
 * guards the mutable fields, and composite operations such as mergeConfigAttributes, toXML and
 * setVoltageAndConnectionStatus call other locking accessors while already holding it. Voltage is
 * tied to connection status: setting the status drives voltage, and setVoltage only accepts a
 * value that agrees with the status. Equality, hashing and ordering use only the trimmed id.
 */
package com.norritec.d7.soa.test;

import com.oracle.bpel.client.BPELFault;
import com.norritec.d7.soa.test.util.StringUtils;
import com.norritec.d7.soa.test.util.XMLUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Represents a meter, its configuration and its channels.
 */
public class Meter implements Cloneable, Comparable<Meter>, XMLSerializable {

    /*
     * ==== Constants ====
     */

    // meter and attributes
    public static final String      METER_ELEM_NAME = "Meter";
    /**
     * These attribute names are used both when reading a meter element in the constructors and
     * mergeConfigAttributes and when writing one in toXML, so renaming one changes both sides at
     * once.
     */
    public static final String      ID_ATTRIB_NAME = "id";
    public static final String      MAC_ID_ATTRIB_NAME = "macID";
    public static final String      UTILITY_ATTRIB_NAME = "utility";
    public static final String      SVCTYPE_ATTRIB_NAME = "serviceType";
    public static final String      ISCOMMISSIONED_ATTRIB_NAME = "isCommissioned";
    public static final String      CONNECTIONSTATUS_ATTRIB_NAME = "connectionStatus";
    public static final String      DEVICESTATUS_ATTRIB_NAME = "deviceStatus";
    public static final String      EXECUTIONSTATUS_ATTRIB_NAME = "executionStatus";
    public static final String      COMMENT_ELEM_NAME = "Comment";
    
    /**
     * The Channels element wraps the Channel children, and its tier attribute carries the channel
     * tier count; the other three names here are meter attributes like the ones above.
     */
    public static final String		CHANNELS_ELEM_NAME = "Channels";
    public static final String 		GROUP_NAME_ATTRIB_NAME = "groupName";
    public static final String 		IS_VOLTAGE_ATTRIB_NAME = "isVoltage";
    public static final String 		JOB_EXECUTION_STATUS_ATTRIB_NAME = "jobExecutionStatus";
    public static final String 		CHANNEL_TIERS_ATTRIB_NAME = "tier";
    
    /*
     * ==== Default values ====
     */

    public static final ServiceType SVCTYPE_DEFAULT = ServiceType.Electric;

    public static final String      UTILITY_DEFAULT = "";

    public static final boolean     ISCOMMISSIONED_DEFAULT = true;

    public static final ConnectionStatus CONNECTIONSTATUS_DEFAULT = ConnectionStatus.Connected;

    public static final DeviceStatus DEVICESTATUS_DEFAULT = DeviceStatus.Instantaneous;

    public static final ExecutionStatus EXECUTIONSTATUS_DEFAULT = ExecutionStatus.Success;

    public static final String		GROUP_NAME_DEFAULT = "";
    public static final boolean		IS_VOLTAGE_DEFAULT = false;  
    public static final JobExecutionStatus JOB_EXECUTIONSTATUS_DEFUALT = JobExecutionStatus.JOB_EXEC_STATUS_COMPLETE;
    /**
     * Used both as the initial tier count and as the value chosen when a Channels element has a
     * missing or blank tier attribute, so a document without it reads back as 1 tier.
     */
    public static final int			CHANNEL_TIER_COUNT_DEFAULT = 1;

    
    /*
     * ==== Properties ====
     */

    private final Lock lock;

    /**
     * Stored trimmed and never changed after construction, so getId needs no lock, and equals,
     * hashCode and compareTo can rely on it staying fixed.
     */
    private final String id;

    /**
     * Starts as the value derived from the id by findDefaultMACID and is only replaced through
     * setMACID, which rejects values that StringUtils.isMACAddress refuses.
     */
    private String macID;

    private ServiceType serviceType;

    private String utility;

    private boolean commissioned;

    private ConnectionStatus connectionStatus;

    private DeviceStatus deviceStatus;

    private ExecutionStatus executionStatus;

    private String comment;
    
    private String		  groupName;
    /**
     * Kept in step with connectionStatus by setConnectionStatus, setVoltage and
     * setVoltageAndConnectionStatus, except that the id constructor assigns the fields directly,
     * so a new meter starts Connected with voltage false.
     */
    private boolean		  voltage;
    private JobExecutionStatus  jobExecutionStatus;
    /**
     * Keeps insertion order; toXML writes the channels in this order, and each XML constructor
     * adds them in document order, so order survives a round trip.
     */
    private final Deque<Channel>  channels;
    /**
     * Count written as the tier attribute of the Channels element; it is only written when there
     * is at least one channel.
     */
    private int 			channelTiers;

    
    /*
     * ==== Construction ====
     */

    public Meter(final String id) {
        super();

        // Only null is rejected; an empty or blank id is accepted and becomes "" after trimming,
        // so " M1 " and "M1" produce equal meters.
        if (id == null) {
            throw new IllegalArgumentException("Meter ID must be provided.");
        }

        final String trimmedID = id.trim();

        lock = new ReentrantLock();

        // ensure id immutability
        this.id = trimmedID;

        // Must come after the id is assigned, because findDefaultMACID reads getId; calling it
        // earlier would hand null to StringUtils.idToMAC.
        this.macID = findDefaultMACID();

        this.serviceType = Meter.SVCTYPE_DEFAULT;

        this.utility = Meter.UTILITY_DEFAULT;

        this.commissioned = Meter.ISCOMMISSIONED_DEFAULT;

        this.connectionStatus = Meter.CONNECTIONSTATUS_DEFAULT;

        this.deviceStatus = Meter.DEVICESTATUS_DEFAULT;

        this.executionStatus = Meter.EXECUTIONSTATUS_DEFAULT;

        // Null here means no Comment element is written, since toXML only emits one for a
        // non-blank comment.
        this.comment = null;
        
        this.groupName = Meter.GROUP_NAME_DEFAULT;
        // Assigned directly rather than through setVoltage, because setVoltage would reject false
        // while the status is Connected; the coupling rules do not run during this initialisation.
        this.voltage = Meter.IS_VOLTAGE_DEFAULT;
        this.jobExecutionStatus=Meter.JOB_EXECUTIONSTATUS_DEFUALT;
        this.channels = new ArrayDeque<Channel>();
        this.channelTiers = Meter.CHANNEL_TIER_COUNT_DEFAULT;
    }

    /**
     * DOM getAttribute returns an empty string for a missing attribute, which the string
     * constructor treats as blank and skips, leaving the default; the Comment child's text is
     * passed whenever the element exists, even if empty.
     */
    public Meter(final XMLElement meterElem) {
        this(
            meterElem.getAttribute(Meter.ID_ATTRIB_NAME),
            meterElem.getAttribute(Meter.MAC_ID_ATTRIB_NAME),
            meterElem.getAttribute(Meter.UTILITY_ATTRIB_NAME),
            meterElem.getAttribute(Meter.SVCTYPE_ATTRIB_NAME),
            meterElem.getAttribute(Meter.ISCOMMISSIONED_ATTRIB_NAME),
            meterElem.getAttribute(Meter.CONNECTIONSTATUS_ATTRIB_NAME),
            meterElem.getAttribute(Meter.DEVICESTATUS_ATTRIB_NAME),
            meterElem.getAttribute(Meter.EXECUTIONSTATUS_ATTRIB_NAME),
            XMLUtils.findFirstChildByLocalName(meterElem, Meter.COMMENT_ELEM_NAME) == null ? null
                : XMLUtils.findFirstChildByLocalName(meterElem, Meter.COMMENT_ELEM_NAME)
                    .getTextContent(),
            meterElem.getAttribute(Meter.GROUP_NAME_ATTRIB_NAME),
            meterElem.getAttribute(Meter.IS_VOLTAGE_ATTRIB_NAME),
            meterElem.getAttribute(Meter.JOB_EXECUTION_STATUS_ATTRIB_NAME)
        );
        
        // Channels are only read when a Channels element exists and has at least one child node;
        // hasChildNodes counts any node, text included.
        final XMLElement channelsElement = XMLUtils.findFirstChildByLocalName(meterElem, Meter.CHANNELS_ELEM_NAME);
        if ( (channelsElement!=null) &&  (channelsElement.hasChildNodes()) )
        {
        	// The tier count is set before channels are added; a blank or missing tier attribute
        	// gives 1, and a non-numeric one throws NumberFormatException from Integer.parseInt.
        	this.setChannelTiers(channelsElement.getAttribute(Meter.CHANNEL_TIERS_ATTRIB_NAME));
        	
        // getElementsByTagNameNS matches Channel elements at any depth below Channels, in document
        // order, and only in the MeterIndex.METER_NS namespace, so an un-namespaced Channel is not
        // picked up.
        final NodeList nodes=channelsElement.getElementsByTagNameNS(MeterIndex.METER_NS, Channel.CHANNEL_ELEM_NAME);
        for (int i = 0; i < nodes.getLength(); i++) {
            final XMLElement elem = (XMLElement) nodes.item(i);
            this.addChannel(elem);
        }
        }
    }

    /**
     * Each non-blank argument is parsed and applied through its setter, and a blank or null one
     * keeps the default from the id constructor. Enum values go through valueOf, which throws
     * IllegalArgumentException on an unknown name, and booleans through Boolean.parseBoolean, so
     * "yes" becomes false and only "true" in any case becomes true.
     */
    public Meter(final String id, final String macID, final String utility,
        final String serviceType, final String isCommissioned, final String connectionStatus,
        final String deviceStatus, final String executionStatus, final String comment,
        final String groupName, final String isVoltage, final String jobExecutionStatus) {
        this(id);

        // setMACID throws IllegalArgumentException for a value StringUtils.isMACAddress rejects,
        // so a malformed macID attribute aborts construction rather than falling back to the
        // derived one.
        if (StringUtils.isNotBlank(macID)) {
            setMACID(macID);
        }

        if (StringUtils.isNotBlank(utility)) {
            setUtility(utility);
        }

        if (StringUtils.isNotBlank(serviceType)) {
            setServiceType(ServiceType.valueOf(serviceType));
        }

        if (StringUtils.isNotBlank(isCommissioned)) {
            setCommissioned(Boolean.parseBoolean(isCommissioned));
        }

        // Connection status is applied before voltage on purpose: with "Disconnected" and
        // isVoltage "true", setConnectionStatus sets voltage false and the later setVoltage(true)
        // is ignored; with the default Connected status and isVoltage "true", voltage becomes
        // true.
        if (StringUtils.isNotBlank(connectionStatus)) {
            setConnectionStatus(ConnectionStatus.valueOf(connectionStatus));
        }

        if (StringUtils.isNotBlank(deviceStatus)) {
            setDeviceStatus(DeviceStatus.valueOf(deviceStatus));
        }

        if (StringUtils.isNotBlank(executionStatus)) {
            setExecutionStatus(ExecutionStatus.valueOf(executionStatus));
        }

        // Tested against null only, unlike the other arguments, so an empty comment string still
        // replaces the null default.
        if (comment != null) {
            setComment(comment);
        }
        
        if(StringUtils.isNotBlank(groupName)) {
        	setGroupName(groupName);
        }
        
        if(StringUtils.isNotBlank(isVoltage)) {
        	setVoltage(Boolean.parseBoolean(isVoltage));
        }
        
        if(StringUtils.isNotBlank(jobExecutionStatus)) {
        	setJobExecutionStatus(JobExecutionStatus.valueOf(jobExecutionStatus));
        }
    }

    /**
     * Constructs a new instance by weaving the provided XML element with the provided defaults XML
     * element. For example, if an optional attribute is not present on the XML element to be
     * processed, the value will be retrieved from the defaults XML.
     * 
     * @param meterElem
     *            The meter XML element that may not have all of the attribute and elements
     *            necessary to construct a meter properly.
     * @param defaults
     *            The meter XMl element that represents defaults to use when the provided meter
     *            element does not contain the value.
     */
    public Meter(final XMLElement meterElem, final XMLElement defaults) {
        // Each attribute blank on meterElem is taken from the defaults element instead. The MAC ID
        // is the exception: a blank one becomes null, which the string constructor skips, so the
        // MAC always comes from the meter's own element or is derived from its id.
        this(
            meterElem.getAttribute(Meter.ID_ATTRIB_NAME),
            StringUtils.isBlank(meterElem.getAttribute(Meter.MAC_ID_ATTRIB_NAME)) ? null
                : meterElem.getAttribute(Meter.MAC_ID_ATTRIB_NAME),
            StringUtils.isBlank(meterElem.getAttribute(Meter.UTILITY_ATTRIB_NAME)) ? defaults
                .getAttribute(Meter.UTILITY_ATTRIB_NAME)
                : meterElem.getAttribute(Meter.UTILITY_ATTRIB_NAME),
            StringUtils.isBlank(meterElem.getAttribute(Meter.SVCTYPE_ATTRIB_NAME)) ? defaults
                .getAttribute(Meter.SVCTYPE_ATTRIB_NAME)
                : meterElem.getAttribute(Meter.SVCTYPE_ATTRIB_NAME),
            StringUtils.isBlank(meterElem.getAttribute(Meter.ISCOMMISSIONED_ATTRIB_NAME)) ? defaults
                .getAttribute(Meter.ISCOMMISSIONED_ATTRIB_NAME)
                : meterElem.getAttribute(Meter.ISCOMMISSIONED_ATTRIB_NAME),
            StringUtils.isBlank(meterElem.getAttribute(Meter.CONNECTIONSTATUS_ATTRIB_NAME)) ? defaults
                .getAttribute(Meter.CONNECTIONSTATUS_ATTRIB_NAME)
                : meterElem.getAttribute(Meter.CONNECTIONSTATUS_ATTRIB_NAME),
            StringUtils.isBlank(meterElem.getAttribute(Meter.DEVICESTATUS_ATTRIB_NAME)) ? defaults
                .getAttribute(Meter.DEVICESTATUS_ATTRIB_NAME)
                : meterElem.getAttribute(Meter.DEVICESTATUS_ATTRIB_NAME),
            StringUtils.isBlank(meterElem.getAttribute(Meter.EXECUTIONSTATUS_ATTRIB_NAME)) ? defaults
                .getAttribute(Meter.EXECUTIONSTATUS_ATTRIB_NAME)
            		: meterElem.getAttribute(Meter.EXECUTIONSTATUS_ATTRIB_NAME),
            XMLUtils.findFirstChildByLocalName(meterElem, Meter.COMMENT_ELEM_NAME) == null ? (XMLUtils
                .findFirstChildByLocalName(defaults, Meter.COMMENT_ELEM_NAME) != null ? XMLUtils
                .findFirstChildByLocalName(defaults, Meter.COMMENT_ELEM_NAME).getTextContent()
                    : null)
                : XMLUtils.findFirstChildByLocalName(meterElem, Meter.COMMENT_ELEM_NAME)
                    .getTextContent(),
             StringUtils.isBlank(meterElem.getAttribute(Meter.GROUP_NAME_ATTRIB_NAME)) ? defaults
        		.getAttribute(Meter.GROUP_NAME_ATTRIB_NAME)
        			: meterElem.getAttribute(Meter.GROUP_NAME_ATTRIB_NAME), 
             StringUtils.isBlank(meterElem.getAttribute(Meter.IS_VOLTAGE_ATTRIB_NAME)) ? defaults
        		.getAttribute(Meter.IS_VOLTAGE_ATTRIB_NAME)
        			: meterElem.getAttribute(Meter.IS_VOLTAGE_ATTRIB_NAME),
             StringUtils.isBlank(meterElem.getAttribute(Meter.JOB_EXECUTION_STATUS_ATTRIB_NAME)) ? defaults
        		.getAttribute(Meter.JOB_EXECUTION_STATUS_ATTRIB_NAME)
        			: meterElem.getAttribute(Meter.JOB_EXECUTION_STATUS_ATTRIB_NAME)	 
        );

        
        // 1st check the channels on the Meter; if none use defaults instead
         NodeList nodes = null;
     	
         // Channels come from exactly one source: the meter's own Channels element if it has
         // children, otherwise the defaults element's; the two sets are never merged.
         XMLElement channelsElement = XMLUtils.findFirstChildByLocalName(meterElem, Meter.CHANNELS_ELEM_NAME);
         if ( (channelsElement!=null) &&  (channelsElement.hasChildNodes()) )
         {
         	   	this.setChannelTiers(channelsElement.getAttribute(Meter.CHANNEL_TIERS_ATTRIB_NAME));
         	    

                nodes = channelsElement.getElementsByTagNameNS(MeterIndex.METER_NS, Channel.CHANNEL_ELEM_NAME);
                
           }
         else  // find the default instead
         {
             // The tier count is read from whichever Channels element supplied the channels, so a
             // meter using default channels also uses the default tier count.
             channelsElement = XMLUtils.findFirstChildByLocalName(defaults, Meter.CHANNELS_ELEM_NAME);
             if ( (channelsElement!=null) &&  (channelsElement.hasChildNodes()) )
             {
           	   	this.setChannelTiers(channelsElement.getAttribute(Meter.CHANNEL_TIERS_ATTRIB_NAME));
           	    

                   nodes = channelsElement.getElementsByTagNameNS(MeterIndex.METER_NS, Channel.CHANNEL_ELEM_NAME);
                   
              }
         }
            
         // Stays null when neither element has a non-empty Channels child, leaving the meter with
         // no channels and the default tier count.
         if (nodes != null)
         {
            for (int i = 0; i < nodes.getLength(); i++) {
            final XMLElement elem = (XMLElement) nodes.item(i);
            this.addChannel(elem);
            }
         }
         
    }
    
    /**
     * Constructs a new instance by weaving the provided XML element with the provided defaults
     * meter. Same as the constructor taking an XMLElement of defaults, but the defaults are taken
     * from a Meter instead.
     */
    public Meter(final XMLElement meterElem, final Meter defaults) {
        // Values missing from meterElem are read from the defaults meter, turned into text with
        // toString and parsed back by the string constructor. The MAC ID is again never taken from
        // the defaults; a blank one is derived from this meter's id.
        this(
            meterElem.getAttribute(Meter.ID_ATTRIB_NAME),
            StringUtils.isBlank(meterElem.getAttribute(Meter.MAC_ID_ATTRIB_NAME)) ? null
                : meterElem.getAttribute(Meter.MAC_ID_ATTRIB_NAME),
            StringUtils.isBlank(meterElem.getAttribute(Meter.UTILITY_ATTRIB_NAME)) ? defaults
                .getUtility()
                : meterElem.getAttribute(Meter.UTILITY_ATTRIB_NAME),
            StringUtils.isBlank(meterElem.getAttribute(Meter.SVCTYPE_ATTRIB_NAME)) ? defaults
                .getServiceType().toString()
                : meterElem.getAttribute(Meter.SVCTYPE_ATTRIB_NAME),
            StringUtils.isBlank(meterElem.getAttribute(Meter.ISCOMMISSIONED_ATTRIB_NAME)) ? Boolean
                .toString(defaults.isCommissioned())
                : meterElem.getAttribute(Meter.ISCOMMISSIONED_ATTRIB_NAME),
            StringUtils.isBlank(meterElem.getAttribute(Meter.CONNECTIONSTATUS_ATTRIB_NAME)) ? defaults
                .getConnectionStatus().toString()
                : meterElem.getAttribute(Meter.CONNECTIONSTATUS_ATTRIB_NAME),
            StringUtils.isBlank(meterElem.getAttribute(Meter.DEVICESTATUS_ATTRIB_NAME)) ? defaults
                .getDeviceStatus().toString()
                : meterElem.getAttribute(Meter.DEVICESTATUS_ATTRIB_NAME),
            StringUtils.isBlank(meterElem.getAttribute(Meter.EXECUTIONSTATUS_ATTRIB_NAME)) ? defaults
                .getExecutionStatus().toString()
                : meterElem.getAttribute(Meter.EXECUTIONSTATUS_ATTRIB_NAME),
            XMLUtils.findFirstChildByLocalName(meterElem, Meter.COMMENT_ELEM_NAME) == null ? defaults
                .getComment() : XMLUtils.findFirstChildByLocalName(meterElem,
                Meter.COMMENT_ELEM_NAME).getTextContent(),
           StringUtils.isBlank(meterElem.getAttribute(Meter.GROUP_NAME_ATTRIB_NAME)) ? defaults
        		.getGroupName()
        			: meterElem.getAttribute(Meter.GROUP_NAME_ATTRIB_NAME), 
           StringUtils.isBlank(meterElem.getAttribute(Meter.IS_VOLTAGE_ATTRIB_NAME)) ? Boolean
        		.toString(defaults.isVoltage())
        			: meterElem.getAttribute(Meter.IS_VOLTAGE_ATTRIB_NAME),
           StringUtils.isBlank(meterElem.getAttribute(Meter.JOB_EXECUTION_STATUS_ATTRIB_NAME)) ? defaults
        		.getJobExecutionStatus().toString()
        			: meterElem.getAttribute(Meter.JOB_EXECUTION_STATUS_ATTRIB_NAME)
  
        );

            // As in the other constructors, the meter's own non-empty Channels element takes
            // precedence, and its channels are built fresh from XML.
            final XMLElement channelsElement = XMLUtils.findFirstChildByLocalName(meterElem, Meter.CHANNELS_ELEM_NAME);
            if ( (channelsElement!=null) &&  (channelsElement.hasChildNodes()) )
            {
            	   this.setChannelTiers(channelsElement.getAttribute(Meter.CHANNEL_TIERS_ATTRIB_NAME));
             	    

                   final NodeList nodes = channelsElement.getElementsByTagNameNS(MeterIndex.METER_NS, Channel.CHANNEL_ELEM_NAME);
                   
                   for (int i = 0; i < nodes.getLength(); i++) {
                   final XMLElement elem = (XMLElement) nodes.item(i);
                   this.addChannel(elem);
            
                   }
          }
            else
            {
            	// When falling back, the tier count is copied only if the defaults meter has
            	// channels; getChannels copies the deque but not its elements, so both meters then
            	// hold the same Channel objects rather than clones.
            	if (defaults.getChannels().size()>0)
            	{
            		this.setChannelTiers(defaults.getChannelTiers());
            		for (Channel c : defaults.getChannels())
            		{
            			this.addChannel(c);
            		}
            	}
            }
    }
    
    /*
     * Copy constructor used by clone(); the channels are cloned as well.
     */
    protected Meter(final Meter other) {
        // The clone gets its own lock, so locking the copy never blocks the original.
        super();

        lock = new ReentrantLock();
        // Each getter takes the other meter's lock separately, so the fields are read one at a
        // time; a concurrent update to the original can land between two reads.
        id = other.getId();
        macID = other.getMACID();
        serviceType = other.getServiceType();
        utility = other.getUtility();
        commissioned = other.isCommissioned();
        connectionStatus = other.getConnectionStatus();
        deviceStatus = other.getDeviceStatus();
        executionStatus = other.getExecutionStatus();
        comment = other.getComment();
        
        this.groupName = other.getGroupName();
        this.channels = new ArrayDeque<Channel>();
        this.voltage = other.isVoltage();
        this.jobExecutionStatus=other.getJobExecutionStatus();
        this.channelTiers = other.getChannelTiers();
        
        
        // getChannels returns a snapshot of the other meter's deque, and each channel is cloned,
        // so changing a cloned meter's channels does not affect the original's.
        for (final Channel channel : other.getChannels()) {
            this.channels.offer(channel.clone());
        }

    }

    /*
     * ==== Behaviors ====
     */

    public List<Reading> readMeterChannels() {
        // Returns one Reading per channel in deque order, produced by a single MeterReader; if the
        // thread is interrupted while waiting for the lock, the list is returned empty.
        final List<Reading> list = new ArrayList<Reading>();
        final MeterReader mr = new MeterReader();

        try {
            // The lock is held for the whole loop, so adding, removing or clearing channels waits
            // until every channel has been read.
            lock.lockInterruptibly();
            try {
                for (final Channel channel : channels) {
                    list.add(mr.readMeterChannel(channel));
                }
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        return list;
    }

    /**
     * Set any configuration attributes on this object from the provided XMLElement.
     * 
     * @param update
     *            The XMLElement that represents the new state of this object.
     */
    public void mergeConfigAttributes(final XMLElement update) {

        // Only attributes present on update are applied, tested with hasAttribute, so a present
        // but empty attribute is still used: an empty utility sets "", and an empty enum attribute
        // makes valueOf throw.
        try {
            lock.lockInterruptibly();
            try {
                // If a later step throws, such as valueOf on a bad status name, the finally block
                // still unlocks, and the fields already set above keep their new values.
                if (update.hasAttribute(Meter.MAC_ID_ATTRIB_NAME)) {
                    setMACID(update.getAttribute(Meter.MAC_ID_ATTRIB_NAME));
                }
                if (update.hasAttribute(Meter.UTILITY_ATTRIB_NAME)) {
                    setUtility(update.getAttribute(Meter.UTILITY_ATTRIB_NAME));
                }
                if (update.hasAttribute(Meter.SVCTYPE_ATTRIB_NAME)) {
                    setServiceType(ServiceType.valueOf(update.getAttribute(Meter.SVCTYPE_ATTRIB_NAME)));
                }
                if (update.hasAttribute(Meter.ISCOMMISSIONED_ATTRIB_NAME)) {
                    setCommissioned(Boolean.parseBoolean(update.getAttribute(Meter.ISCOMMISSIONED_ATTRIB_NAME)));
                }
                // Connection status is applied before the voltage attribute, so a voltage that
                // disagrees with the new status is ignored by setVoltage; every setter here
                // re-enters the lock already held.
                if (update.hasAttribute(Meter.CONNECTIONSTATUS_ATTRIB_NAME)) {
                    setConnectionStatus(ConnectionStatus.valueOf(update.getAttribute(Meter.CONNECTIONSTATUS_ATTRIB_NAME)));
                }
                if (update.hasAttribute(Meter.DEVICESTATUS_ATTRIB_NAME)) {
                    setDeviceStatus(DeviceStatus.valueOf(update.getAttribute(Meter.DEVICESTATUS_ATTRIB_NAME)));
                }
                if (update.hasAttribute(Meter.EXECUTIONSTATUS_ATTRIB_NAME)) {
                    setExecutionStatus(ExecutionStatus.valueOf(update.getAttribute(Meter.EXECUTIONSTATUS_ATTRIB_NAME)));
                }
                
                if(update.hasAttribute(Meter.GROUP_NAME_ATTRIB_NAME) ) {
                	setGroupName(update.getAttribute(Meter.GROUP_NAME_ATTRIB_NAME));  
                }
                if(update.hasAttribute(Meter.IS_VOLTAGE_ATTRIB_NAME) ) {
                	setVoltage(Boolean.parseBoolean(update.getAttribute(Meter.IS_VOLTAGE_ATTRIB_NAME)));  
                }
                
                if(update.hasAttribute(Meter.JOB_EXECUTION_STATUS_ATTRIB_NAME) ) {
                   	setJobExecutionStatus(JobExecutionStatus.valueOf(update.getAttribute(Meter.JOB_EXECUTION_STATUS_ATTRIB_NAME)));  
                }
                
                
                // A Comment child replaces the comment even when its text is empty; without one,
                // the current comment is kept.
                final XMLElement commentElem = XMLUtils.findFirstChildByLocalName(update,  Meter.COMMENT_ELEM_NAME);
                if(commentElem != null) {
                   setComment(commentElem.getTextContent());
                }
                
                
                // channels in the update replace the current ones
                final XMLElement channelsElement=XMLUtils.findFirstChildByLocalName(update,Meter.CHANNELS_ELEM_NAME);
            	// Channels are replaced only when the update has a Channels element with children;
            	// an absent or empty one leaves the current channels and tier count alone.
            	if ( (channelsElement!=null) &&  (channelsElement.hasChildNodes()) )
                {
                	    this.setChannelTiers(channelsElement.getAttribute(Meter.CHANNEL_TIERS_ATTRIB_NAME));
                        // Clearing happens after the tier count is set and before the new channels
                        // are added, so the result holds only the update's channels, in document
                        // order.
                        this.channels.clear();

                       final NodeList nodes = channelsElement.getElementsByTagNameNS(MeterIndex.METER_NS, Channel.CHANNEL_ELEM_NAME);
                       for (int i = 0; i < nodes.getLength(); i++) {
                       final XMLElement elem = (XMLElement) nodes.item(i);
                       this.addChannel(elem);
                       }
                 
                }
            
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * offer appends at the tail; duplicates are allowed, and ArrayDeque rejects a null element
     * with NullPointerException.
     */
    public void addChannel(final Channel channel) {
        try {
            lock.lockInterruptibly();
            try {
                this.channels.offer(channel);
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    
               
    }

    /**
     * Builds the Channel from the element before any locking; only the overload it calls takes the
     * lock.
     */
    public void addChannel(final XMLElement channelElement) {
        this.addChannel(new Channel(channelElement));
    }

    /**
     * Deque.remove drops only the first element equal to channel by Channel.equals and does
     * nothing if none matches.
     */
    public void removeChannel(final Channel channel) {
        try {
            lock.lockInterruptibly();
            try {
                this.channels.remove(channel);
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
    
    public void clearChannels() {
        try {
            lock.lockInterruptibly();
            try {
                this.channels.clear();
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }

    }

    /**
     * This approach to enforcing uniqueness assumes that the ID uniquely identifies the meter.
     */
    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof Meter)) {
            return false;
        }

        final Meter other = (Meter) object;
        // Only the id is compared, so two meters with the same trimmed id are equal even if every
        // other field differs.
        return id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals because only the id feeds the hash: for id "A", whose hashCode is
        // 65, the result is 37 * 1 + 65 = 102.
        final int PRIME = 37;
        int result = 1;

        result = PRIME * result + id.hashCode();

        return result;
    }

    @Override
    public int compareTo(final Meter other) {
        if (this == other) {
            return 0;
        }

        // Ordering is String.compareTo on the ids, which is lexicographic, so "M10" sorts before
        // "M2"; it matches equals, since both depend only on the id.
        return getId().compareTo(other.getId());
    }

    @Override
    public Meter clone() {
        // Delegates to the copy constructor, which cloned channels and a new lock, instead of
        // Object.clone, which would share the lock and the channel deque.
        return new Meter(this);
    }

    /*
     * ==== Accessor methods ====
     */

    public String getId() {
        // No lock is needed because id is final and set once in the constructor.
        return id;
    }

    public void setMACID(final String macID) {
        // The format check runs before locking, and a rejected value throws
        // IllegalArgumentException quoting it and leaves the stored MAC ID unchanged.
        if (StringUtils.isMACAddress(macID)) {
            try {
                lock.lockInterruptibly();
                try {
                    this.macID = macID;
                } finally {
                    lock.unlock();
                }
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            throw new IllegalArgumentException("MAC ID \"" + macID + "\" is improperly formatted.");
        }

    }

    public String getMACID() {
        // If the thread is interrupted while waiting for the lock, null is returned and the
        // interrupt flag is set again; the other getters follow the same pattern with their own
        // initial local value.
        String mac = null;
        try {
            lock.lockInterruptibly();
            try {
                mac = this.macID;
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return mac;
    }

    /**
     * Like the other simple setters, an interrupt while waiting for the lock leaves the field
     * unchanged and only restores the interrupt flag.
     */
    public void setServiceType(final ServiceType serviceType) {
        try {
            lock.lockInterruptibly();
            try {
                this.serviceType = serviceType;
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public ServiceType getServiceType() {
        ServiceType s = null;
        try {
            lock.lockInterruptibly();
            try {
                s = this.serviceType;
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    public void setUtility(final String utility) {
        try {
            lock.lockInterruptibly();
            try {
                this.utility = utility;
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public String getUtility() {
        String s = null;
        try {
            lock.lockInterruptibly();
            try {
                s = this.utility;
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    public void setCommissioned(final boolean isCommissioned) {
        try {
            lock.lockInterruptibly();
            try {
                this.commissioned = isCommissioned;
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isCommissioned() {
        // Starts as true, so an interrupted call reports the meter as commissioned rather than the
        // stored value.
        boolean b = true;
        try {
            lock.lockInterruptibly();
            try {
                b = this.commissioned;
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return b;
    }

    /**
     * Setting the status also sets voltage: Connected gives true, Disconnected gives false, and
     * any other status leaves voltage as it was.
     */
    public void setConnectionStatus(final ConnectionStatus connectionStatus) {
        try {
            lock.lockInterruptibly();
            try {
                this.connectionStatus = connectionStatus;
                // voltage follows the connection status
                if (ConnectionStatus.Connected.toString().equals(connectionStatus.toString())) {
                    this.voltage = true;
                }
                else if (ConnectionStatus.Disconnected.toString().equals(
                    connectionStatus.toString())) {
                    this.voltage = false;
                }
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public ConnectionStatus getConnectionStatus() {
        ConnectionStatus s = null;
        try {
            lock.lockInterruptibly();
            try {
                s = this.connectionStatus;
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    public void setDeviceStatus(final DeviceStatus deviceStatus) {
        try {
            lock.lockInterruptibly();
            try {
                this.deviceStatus = deviceStatus;
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public DeviceStatus getDeviceStatus() {
        DeviceStatus s = null;
        try {
            lock.lockInterruptibly();
            try {
                s = this.deviceStatus;
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    public void setExecutionStatus(final ExecutionStatus executionStatus) {
        try {
            lock.lockInterruptibly();
            try {
                this.executionStatus = executionStatus;
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public ExecutionStatus getExecutionStatus() {
        ExecutionStatus s = null;
        try {
            lock.lockInterruptibly();
            try {
                s = this.executionStatus;
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    // voltage is only changed when it matches the current connection status
    public void setVoltage(final boolean voltage) {
        try {
            lock.lockInterruptibly();
            try {
                // getConnectionStatus takes the lock again while this method holds it, which
                // succeeds because the lock is reentrant. For example, while Disconnected,
                // setVoltage(true) is ignored and voltage stays false; only
                // setVoltageAndConnectionStatus can change both together.
                if ( (voltage && (this.getConnectionStatus() == ConnectionStatus.Connected))
                    || ( !voltage && (this.getConnectionStatus() == ConnectionStatus.Disconnected))) {
                    this.voltage = voltage;
                }
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
    
    // sets the voltage together with the matching connection status
    public void setVoltageAndConnectionStatus(boolean voltage) {
        try {
            lock.lockInterruptibly();
            try {
                // Voltage is assigned first, and setConnectionStatus then assigns it again from
                // the chosen status, which gives the same value: true leads to Connected and true,
                // false to Disconnected and false.
                this.voltage = voltage;
                ConnectionStatus status;
                if (voltage) {
                    status = ConnectionStatus.Connected;
                }
                else {
                    status = ConnectionStatus.Disconnected;
                }
                // The nested call raises the lock's hold count to two; its own finally and the one
                // below release it, so the lock is free again when this method returns.
                this.setConnectionStatus(status);
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isVoltage() {
        // Starts as false, so an interrupted call reports no voltage.
        boolean b = false;
        try {
            lock.lockInterruptibly();
            try {
                b = this.voltage;
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return b;
    }

    public void setGroupName(final String groupName) {
        try {
            lock.lockInterruptibly();
            try {
                this.groupName = groupName;
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
    
    public String getGroupName() {
        String s = null;
        try {
            lock.lockInterruptibly();
            try {
                s = this.groupName;
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }
    
    public void setJobExecutionStatus(final JobExecutionStatus jobExecStatus) {
        try {
            lock.lockInterruptibly();
            try {
                this.jobExecutionStatus= jobExecStatus;
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
    
    
    public JobExecutionStatus getJobExecutionStatus() {
        JobExecutionStatus s = null;
        try {
            lock.lockInterruptibly();
            try {
                s = this.jobExecutionStatus;
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }
   
    public void setComment(final String comment) {
        try {
            lock.lockInterruptibly();
            try {
                this.comment = comment;
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
    
    public String getComment() {
        String s = null;
        try {
            lock.lockInterruptibly();
            try {
                s = this.comment;
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }
    

    /**
     * No range check is made, so zero or a negative count is stored and written to XML as given.
     */
    public void setChannelTiers(final int tiers)
    {
    	try {
            lock.lockInterruptibly();
            try {
                this.channelTiers = tiers;
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    
    }

   private void setChannelTiers(String tiers)
   {
	   // Null or blank text gives the default of 1; only the private string overload does this
	   // parsing, and it reaches the lock through the int overload.
	   if ( (tiers==null) || (tiers.trim().length()==0)) { this.setChannelTiers(Meter.CHANNEL_TIER_COUNT_DEFAULT); }
	   else
	   {
		   // Integer.parseInt does not trim, so "2" gives 2, while " 2" or "two" throws
		   // NumberFormatException, which leaves the current tier count unchanged.
		   this.setChannelTiers(Integer.parseInt(tiers));
	   }
	   
   }
   
    
    public int getChannelTiers()
    {
    	// Starts at the default, so an interrupted call returns 1 instead of the stored count.
    	int t=Meter.CHANNEL_TIER_COUNT_DEFAULT;
    	try {
            lock.lockInterruptibly();
            try {
                t= this.channelTiers;
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    
          
        return t;
        
    }
    
    public Deque<Channel> getChannels() {
        // The copy is a new ArrayDeque holding the same Channel objects, so adding or removing
        // through it does not change this meter, but changing a channel does; it is null if
        // interrupted while waiting.
        Deque<Channel> snapshot = null;
        try {
            lock.lockInterruptibly();
            try {
                snapshot = new ArrayDeque<Channel>(this.channels);
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        return snapshot;
    }

    @Override
    public XMLElement toXML() throws BPELFault {
        try {
            // Each call builds a new document; ParserConfigurationException from
            // XMLUtils.newDocument is the only checked failure handled here.
            final XMLDocument meterDoc = XMLUtils.newDocument();

            final XMLElement meterElement = toXML(meterDoc);
            // The meter element becomes the document's root, so the returned element is attached
            // to a document of its own rather than a shared one.
            meterDoc.appendChild(meterElement);

            return meterElement;

        } catch (final ParserConfigurationException e) {
            // The fault is named by the meter namespace and the Meter element name, with the
            // parser exception as its cause.
            throw new BPELFault(new QName(MeterIndex.METER_NS, Meter.METER_ELEM_NAME), e);
        }
    }

    @Override
    public XMLElement toXML(final Document doc) {
        // The element is created before the lock is taken; if the thread is interrupted while
        // waiting, it is returned with no attributes and no children.
        final XMLElement meterElement = (XMLElement) doc.createElementNS(MeterIndex.METER_NS,
            Meter.METER_ELEM_NAME);

        try {
            lock.lockInterruptibly();
            try {

                // The getters below take the lock again while it is held here, so all attributes
                // come from one consistent state of the meter.
                meterElement.setAttribute(Meter.ID_ATTRIB_NAME, getId());
                meterElement.setAttribute(Meter.MAC_ID_ATTRIB_NAME, getMACID());
                meterElement.setAttribute(Meter.UTILITY_ATTRIB_NAME, getUtility());
                meterElement.setAttribute(Meter.SVCTYPE_ATTRIB_NAME, getServiceType().toString());
                meterElement.setAttribute(Meter.ISCOMMISSIONED_ATTRIB_NAME, Boolean
                    .toString(isCommissioned()));
                meterElement.setAttribute(Meter.CONNECTIONSTATUS_ATTRIB_NAME, getConnectionStatus()
                    .toString());
                meterElement.setAttribute(Meter.DEVICESTATUS_ATTRIB_NAME, getDeviceStatus()
                    .toString());
                meterElement.setAttribute(Meter.EXECUTIONSTATUS_ATTRIB_NAME, getExecutionStatus()
                    .toString());
                
                meterElement.setAttribute(Meter.GROUP_NAME_ATTRIB_NAME, getGroupName());
                meterElement.setAttribute(Meter.IS_VOLTAGE_ATTRIB_NAME, Boolean.toString(isVoltage()));
                meterElement.setAttribute(Meter.JOB_EXECUTION_STATUS_ATTRIB_NAME, getJobExecutionStatus().toString());
                
                // optional comment element, followed by the channels
                if (StringUtils.isNotBlank(comment)) {
                    // A blank comment is left out, so a whitespace-only comment read from XML does
                    // not come back out; unlike the attributes, the field is read directly rather
                    // than through its getter.
                    final XMLElement commentElement = (XMLElement) doc.createElementNS(MeterIndex.METER_NS,
                            Meter.COMMENT_ELEM_NAME);
                    meterElement.appendChild(commentElement);
                    commentElement.appendChild(doc.createTextNode(this.comment));
                    }
                
                // With no channels, no Channels element or tier attribute is written; for example,
                // a meter with 3 tiers and no channels reads back with 1 tier.
                if (!channels.isEmpty()) {
                  final XMLElement channelsElement = (XMLElement) doc.createElementNS(MeterIndex.METER_NS,
                       Meter.CHANNELS_ELEM_NAME);
                  meterElement.appendChild(channelsElement);
                  channelsElement.setAttribute(Meter.CHANNEL_TIERS_ATTRIB_NAME, Integer.toString(this.channelTiers));
                                 
                  // Channels are written in deque order, the same document order the constructors
                  // and mergeConfigAttributes use when adding them back.
                  for (final Channel channel : this.channels) {
                			channelsElement.appendChild(channel.toXML(doc));
                		}
               }

                  
            } finally {
                lock.unlock();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return meterElement;
    }

    /**
     * @return The default MAC ID for this meter, derived from its ID.
     */
    protected String findDefaultMACID() {
        // Called from the id constructor after the id is set; a subclass override runs there
        // before the subclass's own fields are initialised.
        return StringUtils.idToMAC(getId());
    }
    
    
}
