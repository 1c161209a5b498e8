/*
 * Stand-in for the class of this name in Oracle SOA Suite's BPEL engine, which no registry serves; it
 * is not that class. The base of a compiled BPEL process, and the stand-in's engine: for the host it
 * runs one instance of the method "process", walking the map's blocks and nodes by their entry and
 * exit tokens.
 */
package com.collaxa.cube.engine.ext.bpel.v1;

import com.collaxa.cube.CubeException;
import com.collaxa.cube.engine.ICubeContext;
import com.collaxa.cube.engine.core.BaseCubeProcess;
import com.collaxa.cube.engine.core.IScope;
import com.collaxa.cube.engine.core.InitiationInfo;
import com.collaxa.cube.engine.ext.bpel.v1.blocks.BPELProcessBlock;
import com.collaxa.cube.engine.ext.bpel.v1.nodes.BPEL1AssignNode;
import com.collaxa.cube.engine.ext.bpel.v1.nodes.BPEL1ReceiveNode;
import com.collaxa.cube.engine.ext.bpel.v1.nodes.BPEL1ReplyNode;
import com.collaxa.cube.engine.types.bpel.CXAssignFromToOp;
import com.collaxa.cube.engine.types.bpel.CXMessageVariable;
import com.collaxa.cube.engine.types.bpel.CXTo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class BPEL1Process extends BaseCubeProcess {
    /** The namespace of the engine's own XPath functions, such as ora:getConversationId(). */
    private static final String ORA_NS = "http://schemas.oracle.com/xpath/extension";

    /**
     * Host side: starts an instance by one of the operations of getInitiationInfos() with the input
     * message's body and runs it to its end. The answer holds its conversation id and its reply.
     */
    public ICubeContext invoke(String operation, Element body) throws CubeException {
        boolean initiates = false;
        for (InitiationInfo info : getInitiationInfos()) {
            initiates |= info.getOperationName().equals(operation);
        }
        if (!initiates) {
            throw new CubeException("no instance starts by operation " + operation);
        }
        Instance instance = new Instance();
        synchronized (mMethods) {
            if (mMethods.isEmpty()) {
                buildMaps(instance);
            }
        }
        initRootScope(instance, instance);

        BPELCubeMap map = mMethods.get("process");
        BPELProcessBlock processBlock = map.getProcessBlock();
        Set<String> entered = new HashSet<String>();
        String token = processBlock.getEntryTokens()[0];
        while (!token.equals(processBlock.getId())) {
            BPELCubeMap.Item item = map.get(token);
            if (item.getEntryTokens().length > 0 && entered.add(token)) {
                token = item.getEntryTokens()[0];
            } else {
                // a node runs; a block that comes up again has run its content
                run(item, instance, body, processBlock.getNSPrefixes());
                token = item.getExitTokens()[0];
            }
        }
        return instance;
    }

    private void run(BPELCubeMap.Item item, Instance instance, Element body, Map<String, String> prefixes)
        throws CubeException {
        if (item instanceof BPEL1ReceiveNode receive) {
            CXMessageVariable variable = instance.message(receive.getVariableName());
            XMLDocument doc = new XMLDocument();
            variable.put(variable.getParts().get(0).getName(), (Element) doc.appendChild(doc.importNode(body, true)));
        } else if (item instanceof BPEL1AssignNode assign) {
            for (CXAssignFromToOp copy : assign.getOperations()) {
                copy(copy, instance, prefixes);
            }
        } else if (item instanceof BPEL1ReplyNode reply) {
            instance.reply = instance.message(reply.getVariableName());
        }
    }

    /** A literal's element replaces the node that the to-query selects; an expression's string becomes its text. */
    private void copy(CXAssignFromToOp copy, Instance instance, Map<String, String> prefixes) throws CubeException {
        CXTo to = copy.getTo();
        CXMessageVariable variable = instance.message(to.getVariable());
        Element part = variable.get(to.getPart());
        Node target;
        try {
            target = part == null ? null : ((XMLNode) part).selectSingleNode(to.getQuery(), prefixes::get);
        } catch (XSLException e) {
            throw new CubeException("cannot select " + to.getQuery(), e);
        }
        if (target == null) {
            throw new CubeException("selectionFailure: " + to.getQuery() + " selects nothing in " + to.getVariable());
        }
        String literal = copy.getFrom().getLiteralValue();
        if (literal != null) {
            Node element = target.getOwnerDocument().importNode(getCachedDOMElement(literal), true);
            target.getParentNode().replaceChild(element, target);
            if (target == part) {
                variable.put(to.getPart(), (Element) element);
            }
        } else {
            target.setTextContent(evaluate(copy.getFrom().getExpression(), prefixes, instance.conversationId));
        }
    }

    private static String evaluate(String expression, Map<String, String> prefixes, String conversationId)
        throws CubeException {
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                return prefixes.getOrDefault(prefix, XMLConstants.NULL_NS_URI);
            }

            public String getPrefix(String namespaceURI) {
                return null;
            }

            public Iterator<String> getPrefixes(String namespaceURI) {
                return null;
            }
        });
        xpath.setXPathFunctionResolver((name, arity) -> ORA_NS.equals(name.getNamespaceURI())
            && "getConversationId".equals(name.getLocalPart()) ? args -> conversationId : null);
        try {
            return xpath.evaluate(expression, (Object) null);
        } catch (XPathExpressionException e) {
            throw new CubeException("cannot evaluate " + expression, e);
        }
    }

    /** One running instance: its root scope's variables, its conversation id and its reply. */
    private static final class Instance implements IScope, ICubeContext {
        private final Map<String, Object> variables = new HashMap<String, Object>();
        private final String conversationId = UUID.randomUUID().toString();
        private CXMessageVariable reply;

        public void declareAndSet(String name, Object value) {
            variables.put(name, value);
        }

        CXMessageVariable message(String name) {
            return (CXMessageVariable) variables.get(name);
        }

        public String getConversationId() {
            return conversationId;
        }

        public CXMessageVariable getReply() {
            return reply;
        }
    }
}
