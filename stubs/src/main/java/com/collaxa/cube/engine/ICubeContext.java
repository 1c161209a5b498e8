/*
 * Stand-in for the interface of this name in Oracle SOA Suite's BPEL engine, which no registry
 * serves; it is not that interface. Here it is one running instance, as the host sees it.
 */
package com.collaxa.cube.engine;

import com.collaxa.cube.engine.types.bpel.CXMessageVariable;

public interface ICubeContext {

    /** Host side: the instance's conversation id. */
    String getConversationId();

    /** Host side: the message that the instance replied with, or null. */
    CXMessageVariable getReply();
}
