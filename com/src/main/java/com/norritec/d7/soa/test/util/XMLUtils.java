package com.norritec.d7.soa.test.util;

import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.jaxp.JXDocumentBuilder;
import oracle.xml.jaxp.JXDocumentBuilderFactory;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtils {
	
	public static XMLDocument newDocument() throws ParserConfigurationException {
		
		// The casts hold only when the configured JAXP factory is the Oracle one; any other throws
		// ClassCastException.
		JXDocumentBuilderFactory factory = (JXDocumentBuilderFactory) JXDocumentBuilderFactory.newInstance();
		JXDocumentBuilder documentBuilder = (JXDocumentBuilder) factory.newDocumentBuilder();
		return (XMLDocument) documentBuilder.newDocument();
	}
	
	/**
	 * Finds the first child element of <code>context</code> with the given local name.
	 * @param context Element to search through
	 * @param name local name to search for
	 * @return first child of context that is an element with local name name, or null if there is none
	 */
	public static XMLElement findFirstChildByLocalName(XMLElement context, String name) {
		NodeList list = context.getChildNodes();
		for(int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			// Only direct children that are elements are compared; text, comments and deeper
			// descendants are skipped.
			if(node.getNodeType() == Node.ELEMENT_NODE)
				if(node.getLocalName().equals(name))
					return (XMLElement) node;
		}
		return null;
	}
	
	/**
	 * Builds a "stacktrace" element with one "trace" child per stack frame of <code>t</code>.
	 * @param t Throwable whose trace is to be converted
	 * @return the root element, or null if no document could be created
	 */
	public static XMLElement stackTrace(Throwable t) {
		try {
			XMLDocument doc = newDocument();
			// These elements carry no namespace, unlike those from Audit.
			XMLElement root = (XMLElement) doc.createElement("stacktrace");
			doc.appendChild(root);
			// One trace per frame, innermost call first; an empty stack yields an empty stacktrace
			// element.
			for(StackTraceElement ste : t.getStackTrace()) {
				XMLElement trace = (XMLElement) doc.createElement("trace");
				root.appendChild(trace);
				trace.appendChild(doc.createTextNode(ste.toString()));
			}
			
			return root;
		} catch (ParserConfigurationException e) {} //ignore
		
		// Reached only when no document builder could be configured.
		return null;
	}

}
