/*
 * Stand-in for the class of this name in Oracle SOA Suite's BPEL engine, which no registry serves; it
 * is not that class. A block whose nodes run one after the other, by their exit tokens.
 */
package com.collaxa.cube.engine.ext.bpel.v1.blocks;

import com.collaxa.cube.engine.ext.bpel.v1.BPELCubeMap;

public class BPELSequenceBlock extends BPELCubeMap.Item {
}
