/*
 * Two forms: one standalone that may fail with BPELFault, one built within a caller's document.
 */
package com.norritec.d7.soa.test;

import com.oracle.bpel.client.BPELFault;

import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;

public interface XMLSerializable {

    XMLElement toXML() throws BPELFault;
    XMLElement toXML(Document doc);

}
