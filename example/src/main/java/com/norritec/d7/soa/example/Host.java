/*
 * Parses a session XML file with namespace awareness and walks its top-level elements in document
 * order. Each "exec" element runs a new Java embedding and each "invoke" element starts a BPEL
 * process instance. Exec calls get instance IDs counted up from one across the run. Invoked
 * process objects are cached by class name for the whole run, so later invokes of a class reuse
 * its first object. After each call the outcome goes to standard output, and elements with other
 * local names are skipped.
 */
package com.norritec.d7.soa.example;

import com.collaxa.cube.engine.ICubeContext;
import com.collaxa.cube.engine.ext.bpel.v1.BPEL1Process;
import com.collaxa.cube.engine.ext.bpel.v1.nodes.BPELXExecLet;
import com.oracle.bpel.client.BPELFault;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.tip.mediator.utils.XmlUtils;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Plays the BPEL engine's part: reads a process file of calls (Java embeddings to exec, BPEL
 * processes to invoke) and runs them in order in one JVM, so the meter index and the audit log
 * live from call to call.
 *
 * Usage: java -jar example/target/example.jar example/session.xml
 */
public class Host {

    public static void main(String[] args) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getLocalName returns null for parsed elements, and
        // prefixesInScope could not recognise xmlns attributes by their namespace URI.
        factory.setNamespaceAware(true);
        Element process = factory.newDocumentBuilder().parse(new File(args[0])).getDocumentElement();
        long instanceId = 0;
        Map<String, BPEL1Process> processes = new HashMap<String, BPEL1Process>();
        for (Element call : children(process)) {
            if ("exec".equals(call.getLocalName())) {
                // Pre-increment gives the first exec ID 1 and the second ID 2; invoke calls never
                // advance the counter.
                exec(call, ++instanceId);
            } else if ("invoke".equals(call.getLocalName())) {
                invoke(call, processes);
            }
        }
    }

    /** Starts one instance of a compiled BPEL process with the call's child element as the input body. */
    private static void invoke(Element call, Map<String, BPEL1Process> processes) throws Exception {
        String className = call.getAttribute("process");
        BPEL1Process process = processes.get(className);
        if (process == null) {
            // A class is built through its no-argument constructor only on its first invoke.
            process = (BPEL1Process) Class.forName(className).getDeclaredConstructor().newInstance();
            processes.put(className, process);
        }
        // The call's first child element is the input body, so an invoke with no child element
        // fails at get(0).
        ICubeContext instance = process.invoke(call.getAttribute("operation"), children(call).get(0));
        System.out.println("== " + className + "." + call.getAttribute("operation")
            + ", conversation " + instance.getConversationId());
        for (Map.Entry<String, Element> part : instance.getReply().entrySet()) {
            System.out.println("reply " + part.getKey() + ": " + text(part.getValue()));
        }
    }

    /** Runs one method of a new Java embedding instance and prints what it left behind. */
    private static void exec(Element call, long instanceId) throws Exception {
        String className = call.getAttribute("class");
        String method = call.hasAttribute("method") ? call.getAttribute("method") : "execute";
        BPELXExecLet embedding = (BPELXExecLet) Class.forName(className).getDeclaredConstructor().newInstance();
        embedding.setInstanceId(instanceId);
        // instanceID is bound before the call's own variables, so a variable of that name in the
        // call is bound after it.
        embedding.bindValue("instanceID", Long.toString(instanceId));
        for (Map.Entry<String, String> prefix : prefixesInScope(call).entrySet()) {
            embedding.declarePrefix(prefix.getKey(), prefix.getValue());
        }
        for (Element variable : children(call)) {
            String name = variable.getAttribute("name");
            List<Element> content = children(variable);
            // A part binding takes the first child element and needs one; a variable without part
            // binds its child element whole, or its text when it has none.
            if (variable.hasAttribute("part")) {
                embedding.bindPart(name, variable.getAttribute("part"), content.get(0));
            } else if (!content.isEmpty()) {
                embedding.bindElement(name, content.get(0));
            } else {
                embedding.bindValue(name, variable.getTextContent());
            }
        }

        System.out.println("== " + className + "." + method + ", instance " + instanceId);
        String fault = null;
        try {
            // getMethod with no parameter types finds only a public method that takes no
            // arguments, inherited ones included.
            embedding.getClass().getMethod(method).invoke(embedding);
        } catch (InvocationTargetException e) {
            // Only a BPELFault is reported, after the audit trail; any other failure propagates
            // out of main.
            if (!(e.getCause() instanceof BPELFault)) {
                throw e;
            }
            BPELFault bpelFault = (BPELFault) e.getCause();
            fault = "fault " + bpelFault.getFaultName() + ", cause: " + bpelFault.getCause();
        }
        for (String entry : embedding.getAuditTrail()) {
            System.out.println("audit: " + entry);
        }
        if (fault != null) {
            System.out.println(fault);
        }
        for (Map.Entry<String, Object> variable : embedding.getVariables().entrySet()) {
            // A Map value is treated as a multi-part message and printed one line per part.
            if (variable.getValue() instanceof Map) {
                for (Map.Entry<?, ?> part : ((Map<?, ?>) variable.getValue()).entrySet()) {
                    System.out.println("variable " + variable.getKey() + "." + part.getKey() + ": " + text(part.getValue()));
                }
            } else {
                System.out.println("variable " + variable.getKey() + ": " + text(variable.getValue()));
            }
        }
    }

    private static String text(Object value) {
        // DOM nodes print as serialized XML; String.valueOf prints null as "null".
        return value instanceof Node ? XmlUtils.convertDomNodeToString((Node) value) : String.valueOf(value);
    }

    /** The namespace prefixes declared on the element and its ancestors, the nearest first. */
    private static Map<String, String> prefixesInScope(Element element) {
        Map<String, String> prefixes = new HashMap<String, String>();
        // The walk stops at the Document node, which is not an Element.
        for (Node n = element; n instanceof Element; n = n.getParentNode()) {
            NamedNodeMap attributes = n.getAttributes();
            for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
                Attr attribute = (Attr) attributes.item(i);
                if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attribute.getNamespaceURI())) {
                    // putIfAbsent keeps the nearest declaration when an ancestor redeclares the
                    // same prefix.
                    prefixes.putIfAbsent(attribute.getLocalName(), attribute.getValue());
                }
            }
        }
        return prefixes;
    }

    private static List<Element> children(Element parent) {
        List<Element> elements = new ArrayList<Element>();
        // Text and comment nodes are skipped, so whitespace between elements does not shift the
        // get(0) picks.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                elements.add((Element) n);
            }
        }
        return elements;
    }
}
