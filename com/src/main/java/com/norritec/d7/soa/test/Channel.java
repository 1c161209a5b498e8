/*
 * Immutable unit-of-measure description for a meter channel, built from the attributes of a
 * Channel XML element or from explicit values, with blank or invalid inputs replaced by defaults.
 * Equality, hashing and ordering look only at the unit code and unit name, while toXML writes all
 * four fields back as attributes in the meter namespace.
 */
package com.norritec.d7.soa.test;

import com.oracle.bpel.client.BPELFault;
import com.norritec.d7.soa.test.util.StringUtils;
import com.norritec.d7.soa.test.util.XMLUtils;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;

public class Channel implements Cloneable, Comparable<Channel>, XMLSerializable {
    // Element names
    public static final String CHANNEL_ELEM_NAME = "Channel";

    // Attribute names
    public static final String UOMCODE_ATTRIB_NAME = "uomCode";
    public static final String UOMNAME_ATTRIB_NAME = "uomName";
    public static final String DECIMALS_ATTRIB_NAME = "decimals";
    public static final String DESC_ATTRIB_NAME = "description";

    private static final String DEFAULT_UOMCODE = "kWh";
    private static final int DEFAULT_DECIMALS = 2;

    private final String uomCode;
    private final String uomName;
    private final int decimals;
    private final String description;

    /**
     * A decimals attribute that is absent or blank becomes null and is defaulted by the next
     * constructor; a non-numeric value makes Integer.valueOf throw NumberFormatException.
     * Description stays null when its attribute is absent.
     */
    public Channel(XMLElement channelElement) {
        this (channelElement.getAttribute(UOMCODE_ATTRIB_NAME),
              channelElement.getAttribute(UOMNAME_ATTRIB_NAME),
              channelElement.hasAttribute(DECIMALS_ATTRIB_NAME) && StringUtils.isNotBlank(channelElement.getAttribute(DECIMALS_ATTRIB_NAME)) ?
                     Integer.valueOf(channelElement.getAttribute(DECIMALS_ATTRIB_NAME)) :
                     null,
              channelElement.hasAttribute(DESC_ATTRIB_NAME) ? channelElement.getAttribute(DESC_ATTRIB_NAME) : null);
    }

    /**
     * Defaults apply in order: a blank code becomes kWh, a blank name copies the final code, and
     * null or negative decimals become 2, so ("", null, -1, null) yields kWh, kWh, 2 and no
     * description.
     */
    public Channel(String uomCode, String uomName, Integer decimals, String description) {
        if (StringUtils.isBlank(uomCode)) {
            uomCode = Channel.DEFAULT_UOMCODE;
        }
        this.uomCode = uomCode;

        if (StringUtils.isBlank(uomName)) {
            uomName = uomCode;
        }
        this.uomName = uomName;

        if (decimals == null || decimals < 0) {
            decimals = Channel.DEFAULT_DECIMALS;
        }
        this.decimals = decimals;

        this.description = description;
    }

    /**
     * Copies values that were already defaulted, so no defaulting runs again; clone relies on
     * this.
     */
    protected Channel (Channel other) {
        this.uomCode = other.getUomCode();
        this.uomName = other.getUomName();
        this.decimals = other.getDecimals();
        this.description = other.getDescription();
    }

    /**
     * Decimals and description are ignored, so two channels differing only in those are equal;
     * hashCode mixes the same two fields to stay consistent with this.
     */
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof Channel)) {
            return false;
        }

        Channel other = (Channel)object;

        if (uomCode == null) {
            if (other.uomCode != null) {
                return false;
            }
        } else if (!uomCode.equals(other.uomCode)) {
            return false;
        }

        if (uomName == null) {
            if (other.uomName != null) {
                return false;
            }
        } else if (!uomName.equals(other.uomName)) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        final int PRIME = 37;
        int result = 1;
        result = PRIME * result + ((this.uomCode == null) ? 0 : this.uomCode.hashCode());
        result = PRIME * result + ((this.uomName == null) ? 0 : this.uomName.hashCode());
        return result;
    }

    /**
     * Orders by unit code and, on a tie, by unit name, the same two fields equals compares.
     */
    @Override
    public int compareTo(Channel other) {
        if (this == other) {
            return 0;
        }

        int compare = getUomCode().compareTo(other.getUomCode());
        if (compare == 0) {
            compare = getUomName().compareTo(other.getUomName());
        }

        return compare;
    }

    /**
     * Copies through the copy constructor rather than Object.clone, so no
     * CloneNotSupportedException has to be handled.
     */
    public Channel clone() {
        return new Channel(this);
    }

    public String getUomCode() {
        return this.uomCode;
    }

    public String getUomName() {
        return this.uomName;
    }

    public int getDecimals() {
        return this.decimals;
    }

    public String getDescription() {
        return this.description;
    }

    @Override
    public XMLElement toXML() throws BPELFault {
        // Creates a fresh document, makes the element its root and returns it; a parser setup
        // failure becomes a BPELFault named by the meter namespace and the Channel element name.
        try {
            XMLDocument channelDoc = XMLUtils.newDocument();
            XMLElement channelElem = toXML(channelDoc);
            channelDoc.appendChild(channelElem);
            return channelElem;
        } catch (ParserConfigurationException e) {
            throw new BPELFault(new QName(MeterIndex.METER_NS, Channel.CHANNEL_ELEM_NAME), e);
        }
    }

    @Override
    public XMLElement toXML(Document doc) {
        // The element is created by the given document but not attached; the caller appends it.
        // Decimals is written in every case, description only when non-null.
        XMLElement channelElem = (XMLElement)doc.createElementNS(MeterIndex.METER_NS, Channel.CHANNEL_ELEM_NAME);
        channelElem.setAttribute (UOMCODE_ATTRIB_NAME, getUomCode());
        channelElem.setAttribute (UOMNAME_ATTRIB_NAME, getUomName());
        channelElem.setAttribute (DECIMALS_ATTRIB_NAME, Integer.toString(getDecimals()));
        String desc = getDescription();
        if (desc != null) {
            channelElem.setAttribute(DESC_ATTRIB_NAME, desc);
        }

        return channelElem;
    }
}
