/*
 * Stand-in for the class of this name in Oracle SOA Suite's BPEL engine, which no registry serves; it
 * is not that class. A correlation property alias; the stand-in only keeps what it describes.
 */
package com.collaxa.cube.engine.types.bpel;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public class CXPropertyAlias {
    private final Map<String, String> nsPrefixes = new HashMap<String, String>();
    private QName propertyName;
    private QName messageType;
    private String part;
    private String query;

    public void setPropertyName(QName propertyName) {
        this.propertyName = propertyName;
    }

    public void setMessageType(QName messageType) {
        this.messageType = messageType;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setNSPrefix(String prefix, String namespaceURI) {
        nsPrefixes.put(prefix, namespaceURI);
    }
}
