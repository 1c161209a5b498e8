/*
 * Stand-in for the class of this name in Oracle SOA Suite's BPEL engine, which no registry serves; it
 * is not that class. The map that a process builds is run as it stands.
 */
package com.collaxa.cube.engine.core.map;

import com.collaxa.cube.engine.ICubeContext;
import com.collaxa.cube.engine.ext.bpel.v1.BPELCubeMap;

public class CubeMapFactory {

    public static BPELCubeMap create(BPELCubeMap map, ICubeContext context) {
        return map;
    }
}
