/*
 * Stand-in for the class of this name in Oracle SOA Suite's BPEL engine, which no registry serves; it
 * is not that class. A message variable: its declared parts, and each part's element by part name.
 */
package com.collaxa.cube.engine.types.bpel;

import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

@SuppressWarnings("serial")
public class CXMessageVariable extends LinkedHashMap<String, Element> {
    private String name;
    private QName messageType;
    private List<CXPart> parts;

    public void setName(String name) {
        this.name = name;
    }

    public void setMessageType(QName messageType) {
        this.messageType = messageType;
    }

    public List<CXPart> getParts() {
        return parts;
    }

    public void setParts(List<CXPart> parts) {
        this.parts = parts;
    }
}
