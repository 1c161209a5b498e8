/*
 * A single numeric reading for a channel, serialized as a ScalarReading element that carries the
 * channel's attributes plus the value formatted to the channel's decimals.
 */
package com.norritec.d7.soa.test;

import com.oracle.bpel.client.BPELFault;
import com.norritec.d7.soa.test.util.XMLUtils;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;

public class ScalarRead extends AbstractRead implements XMLSerializable {
    public final static String SCALARREADING_ELEM_NAME = "ScalarReading";
    public final static String VALUE_ATTRIB_NAME = "value";
    
    /**
     * Drawn once per instance: nextDouble in [0,1) times a factor from 1 to 5000, so the value
     * lies in [0, 5000); for example 0.5 times 3 gives 1.5, printed as 1.50 with 2 decimals.
     */
    private final double value = RANDOM.nextDouble()*(RANDOM.nextInt(5000)+1);

    public ScalarRead (Channel channel) {
        super (channel);
    }
    
    public double getValue() {
        return value;
    }
    
    public String formatValue() {
        return getFormatter().format(getValue());
    }

    @Override
    public XMLElement toXML()  throws BPELFault {
        // Standalone form: a new document with the reading as its root; a parser setup failure
        // becomes a BPELFault.
        try {
            XMLDocument readDoc = XMLUtils.newDocument();
            XMLElement readElem = toXML(readDoc);
            readDoc.appendChild(readElem);
            return readElem;
        } catch (ParserConfigurationException e) {
            throw new BPELFault(new QName (MeterIndex.METER_NS, ScalarRead.SCALARREADING_ELEM_NAME), e);
        }
    }

    @Override
    public XMLElement toXML(Document doc) {
        XMLElement scalarReadElem = (XMLElement)doc.createElementNS(MeterIndex.METER_NS, ScalarRead.SCALARREADING_ELEM_NAME);
        addChannelAttributes(scalarReadElem);
        scalarReadElem.setAttribute (VALUE_ATTRIB_NAME, formatValue());
        return scalarReadElem;
    }
}
