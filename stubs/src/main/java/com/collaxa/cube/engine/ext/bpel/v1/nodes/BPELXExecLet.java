/*
 * Stand-in for Oracle SOA Suite's BPEL engine class of this name, which no registry serves; it is
 * not that class. The base of a Java embedding: it holds one instance's variables (simple values,
 * element variables and message variables with named parts), the namespace prefixes that the host
 * declares for the instance, the instance id and the audit trail.
 */
package com.collaxa.cube.engine.ext.bpel.v1.nodes;

import com.oracle.bpel.client.BPELFault;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.tip.mediator.utils.XmlUtils;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class BPELXExecLet {
    private static final QName SELECTION_FAILURE =
        new QName("http://schemas.xmlsoap.org/ws/2003/03/business-process/", "selectionFailure");

    private final Map<String, Object> variables = new LinkedHashMap<String, Object>();
    private final Map<String, String> prefixes = new HashMap<String, String>();
    private final List<String> auditTrail = new ArrayList<String>();
    private long instanceId;

    public abstract void execute() throws BPELFault;

    public Object getVariableData(String name) throws BPELFault {
        return variables.get(name);
    }

    /** The node that the query selects in an element variable. */
    public Object getVariableData(String name, String query) throws BPELFault {
        return select(variables.get(name), query);
    }

    /** The node that the query selects in a part of a message variable. */
    public Object getVariableData(String name, String part, String query) throws BPELFault {
        return select(part(name, part), query);
    }

    /** Sets a simple variable; the flag is the engine's own and changes nothing here. */
    public void setVariableData(String name, Object value, boolean flag) throws BPELFault {
        variables.put(name, value);
    }

    /** Sets the text of the element or attribute that the query selects in a message part. */
    public void setVariableData(String name, String part, String query, Object value) throws BPELFault {
        select(part(name, part), query).setTextContent(String.valueOf(value));
    }

    public void setVariableData(String name, String part, String query, Object value, boolean flag)
        throws BPELFault {
        setVariableData(name, part, query, value);
    }

    public void addAuditTrailEntry(String message) {
        auditTrail.add(message);
    }

    public void addAuditTrailEntry(Throwable t) {
        auditTrail.add(t.toString());
    }

    public void addAuditTrailEntry(String message, Object details) {
        auditTrail.add(message + " "
            + (details instanceof Node ? XmlUtils.convertDomNodeToString((Node) details) : details));
    }

    public long getInstanceId() {
        return instanceId;
    }

    private Node select(Object context, String query) throws BPELFault {
        try {
            Node node = context instanceof XMLNode ? ((XMLNode) context).selectSingleNode(query, prefixes::get) : null;
            if (node != null) {
                return node;
            }
        } catch (XSLException e) {
            throw new BPELFault(SELECTION_FAILURE, e);
        }
        throw new BPELFault(SELECTION_FAILURE, new IllegalArgumentException("'" + query + "' selects nothing"));
    }

    /** A part of a message variable, or null: reading never declares a variable. */
    private Object part(String name, String part) {
        Object message = variables.get(name);
        return message instanceof Map ? ((Map<?, ?>) message).get(part) : null;
    }

    /* ==== Host side: what the example and the tests need ==== */

    public void bindValue(String name, Object value) {
        variables.put(name, value);
    }

    /** Binds an element variable to a copy of the element, the document element of a document of its own. */
    public void bindElement(String name, Element element) {
        variables.put(name, ownDocument(element));
    }

    @SuppressWarnings("unchecked")
    public void bindPart(String name, String part, Element element) {
        ((Map<String, Object>) variables.computeIfAbsent(name, n -> new LinkedHashMap<String, Object>()))
            .put(part, ownDocument(element));
    }

    public void declarePrefix(String prefix, String namespaceURI) {
        prefixes.put(prefix, namespaceURI);
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public List<String> getAuditTrail() {
        return auditTrail;
    }

    private static Node ownDocument(Element element) {
        XMLDocument doc = new XMLDocument();
        return doc.appendChild(doc.importNode(element, true));
    }
}
