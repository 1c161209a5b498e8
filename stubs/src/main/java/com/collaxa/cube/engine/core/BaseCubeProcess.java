/*
 * Stand-in for the class of this name in Oracle SOA Suite's BPEL engine, which no registry serves; it
 * is not that class. The base of a compiled process: its maps by method name, what it declares, and
 * the parsing of the XML texts it was compiled with.
 */
package com.collaxa.cube.engine.core;

import com.collaxa.cube.CubeException;
import com.collaxa.cube.engine.ICubeContext;
import com.collaxa.cube.engine.ext.bpel.v1.BPELCubeMap;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Element;

public abstract class BaseCubeProcess {
    protected final Map<String, BPELCubeMap> mMethods = new HashMap<String, BPELCubeMap>();
    private int flavor;
    private String compilerVersion;

    public abstract InitiationInfo[] getInitiationInfos();

    public abstract void initRootScope(IScope scope, ICubeContext context) throws CubeException;

    protected abstract void buildMaps(ICubeContext context) throws CubeException;

    public void setFlavor(int flavor) {
        this.flavor = flavor;
    }

    public void setCompilerVersion(String compilerVersion) {
        this.compilerVersion = compilerVersion;
    }

    /** Parses the text with Oracle's parser; each call gives an element of its own to change. */
    public Element getCachedDOMElement(String xml) throws CubeException {
        try {
            DOMParser parser = new DOMParser();
            parser.parse(new StringReader(xml));
            return parser.getDocument().getDocumentElement();
        } catch (Exception e) {
            throw new CubeException("cannot parse " + xml, e);
        }
    }
}
