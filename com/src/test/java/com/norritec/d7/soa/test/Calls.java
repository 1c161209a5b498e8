package com.norritec.d7.soa.test;

import com.collaxa.cube.engine.ext.bpel.v1.nodes.BPELXExecLet;
import com.oracle.bpel.client.BPELFault;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;

/** Plays the host for the tests: binds variables the way the example's process file does. */
final class Calls {
    /**
     * Must equal the namespace the process declares for client:, since result XPaths and fault
     * lookups use this prefix.
     */
    static final String CLIENT_NS = "http://xmlns.oracle.com/sgg/test";

    private Calls() {
    }

    /** A new embedding instance with the process's prefixes and the instance id bound. */
    static <T extends BPELXExecLet> T instance(T embedding, long instanceId) {
        embedding.declarePrefix("client", CLIENT_NS);
        embedding.declarePrefix("ns1", MeterIndex.METER_NS);
        embedding.setInstanceId(instanceId);
        // The id is also bound as the string variable instanceID, which tests compare against
        // audit entries.
        embedding.bindValue("instanceID", Long.toString(instanceId));
        return embedding;
    }

    /** Parses an element written with the client: and ns1: prefixes. */
    static Element xml(String text) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // The default namespace is METER_NS, so unprefixed elements such as Meter in the text land
        // in it. The w wrapper is never returned: "*" lists descendants in document order, so
        // item(0) is the text's own root element.
        String wrapped = "<w xmlns:client='" + CLIENT_NS + "' xmlns:ns1='" + MeterIndex.METER_NS
            + "' xmlns='" + MeterIndex.METER_NS + "'>" + text + "</w>";
        return (Element) factory.newDocumentBuilder()
            .parse(new ByteArrayInputStream(wrapped.getBytes(StandardCharsets.UTF_8)))
            .getDocumentElement().getElementsByTagName("*").item(0);
    }

    /**
     * Shared by every call in the JVM; ids start at 1 and never repeat.
     */
    private static long instanceIds;

    /** Runs execute + operation on a new meter simulator instance with the request and an empty result bound. */
    static EmbeddingDropZone call(String operation, String request) throws Exception {
        return call("execute" + operation, operation, request);
    }

    static EmbeddingDropZone call(String method, String operation, String request) throws Exception {
        EmbeddingDropZone embedding = instance(new EmbeddingDropZone(), ++instanceIds);
        bind(embedding, operation, request);
        try {
            // getMethod finds only public no-argument methods, so the name must match exactly,
            // including its case.
            EmbeddingDropZone.class.getMethod(method).invoke(embedding);
        } catch (InvocationTargetException e) {
            // Rethrows what the method threw, so a BPELFault reaches assertThrows unwrapped.
            throw (Exception) e.getCause();
        }
        return embedding;
    }

    /** The fault name of a call that must fault. */
    static String fault(String operation, String request) {
        return assertThrows(BPELFault.class, () -> call(operation, request)).getFaultName().getLocalPart();
    }

    /** Binds a request and an empty result element as the payloads of the two message variables. */
    static void bind(BPELXExecLet embedding, String operation, String request) throws Exception {
        String name = stem(operation);
        embedding.bindPart(name + "InputVariable", "payload", xml(request));
        // The result starts empty; the operation fills it in.
        embedding.bindPart(name + "OutputVariable", "payload", xml("<client:" + operation + "Result/>"));
    }

    /** The result element of an operation. */
    static XMLElement result(BPELXExecLet embedding, String operation) throws BPELFault {
        String name = stem(operation);
        return (XMLElement) embedding.getVariableData(name + "OutputVariable", "payload", "/client:" + operation + "Result");
    }

    /** The start of the process's variable names: GetMeter gives getMeter, IsMACIDDefined macIDDefined. */
    private static String stem(String operation) {
        // IsMeterDefined becomes meterDefined and IsMACIDDefined becomes macIDDefined. Other Is
        // names such as IsCommissioned keep the prefix and become isCommissioned.
        String name = operation.replaceFirst("^Is(\\w+Defined)$", "$1").replaceFirst("^MACID", "macID");
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
