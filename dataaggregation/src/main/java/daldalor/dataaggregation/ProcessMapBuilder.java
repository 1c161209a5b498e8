/*
 * Builds the activity graph of the "process" method into the given map: a process block wraps a
 * try block, which wraps a sequence that runs receive, assign and reply. Each element gets an id,
 * a parent id and entry or exit token arrays that name other ids, and those tokens link the steps.
 * Control enters BpPrc0, BpTry0, BpSeq0 and then BpRcv0, moves from BpRcv0 to BpAss0 to BpRpl0,
 * then exits back through BpSeq0 and BpTry0 to BpPrc0. Nothing is kept between calls beyond what
 * is added to the map.
 */
package daldalor.dataaggregation;

import com.collaxa.cube.CubeException;
import com.collaxa.cube.engine.ICubeContext;
import com.collaxa.cube.engine.ext.bpel.v1.BPELCubeMap;
import com.collaxa.cube.engine.ext.bpel.v1.blocks.BPELProcessBlock;
import com.collaxa.cube.engine.ext.bpel.v1.blocks.BPELSequenceBlock;
import com.collaxa.cube.engine.ext.bpel.v1.blocks.BPELTryBlock;
import com.collaxa.cube.engine.ext.bpel.v1.nodes.BPEL1AssignNode;
import com.collaxa.cube.engine.ext.bpel.v1.nodes.BPEL1ReceiveNode;
import com.collaxa.cube.engine.ext.bpel.v1.nodes.BPEL1ReplyNode;
import com.collaxa.cube.engine.types.bpel.CXAssignFromToOp;
import com.collaxa.cube.engine.types.bpel.CXFrom;
import com.collaxa.cube.engine.types.bpel.CXTo;

import java.util.ArrayList;
import java.util.List;

class ProcessMapBuilder {

  /**
   * BPEL_BIN.buildMaps calls this, and it passes the map and context straight through.
   */
  static void addMaps(BPELCubeMap map, ICubeContext ctx) throws CubeException {
    addMapsInternal( map, ctx );
  }

  static void addMapsInternal(BPELCubeMap map, ICubeContext ctx) throws CubeException {
    BPELProcessBlock  processBlock  =  new BPELProcessBlock();
    processBlock.setId("BpPrc0");
    map.add(processBlock);
    processBlock.setLineNumber(26);
    // Location strings nest, each child's extending its parent's: the sequence is "AD", its steps
    // run from "ADA" to "ADC", and the copy parts "ADBAA" and "ADBAB" sit under "ADBA".
    processBlock.setLocation("A");
    processBlock.setName("DataAggregation");

    processBlock.registerNSPrefix("", "http://schemas.xmlsoap.org/ws/2003/03/business-process/");
    processBlock.registerNSPrefix("xref", "http://www.oracle.com/XSL/Transform/java/oracle.tip.xref.xpath.XRefXPathFunctions");
    processBlock.registerNSPrefix("bpws", "http://schemas.xmlsoap.org/ws/2003/03/business-process/");
    processBlock.registerNSPrefix("bpel2", "http://docs.oasis-open.org/wsbpel/2.0/process/executable");
    // The ns2 prefix must stay bound to this URI, because both copy targets in the assign step
    // query with ns2: and the literal response declares this URI as its default namespace.
    processBlock.registerNSPrefix("ns2", "urn:com:ssn:schema:service:v1.4:DataAggregation.xsd");
    processBlock.registerNSPrefix("ns1", "urn:com:ssn:schema:service:v1.4:DataAggregation");
    processBlock.registerNSPrefix("xp20", "http://www.oracle.com/XSL/Transform/java/oracle.tip.pc.services.functions.Xpath20");
    processBlock.registerNSPrefix("ldap", "http://schemas.oracle.com/xpath/extension/ldap");
    processBlock.registerNSPrefix("client", "http://xmlns.oracle.com/SSNTestHarness_jws/SSNTestHarness/DataAggregation");
    processBlock.registerNSPrefix("bpelx", "http://schemas.oracle.com/bpel/extension");
    processBlock.registerNSPrefix("dvm", "http://www.oracle.com/XSL/Transform/java/oracle.tip.dvm.LookupValue");
    processBlock.registerNSPrefix("oraext", "http://www.oracle.com/XSL/Transform/java/oracle.tip.pc.services.functions.ExtFunc");
    processBlock.registerNSPrefix("xdk", "http://schemas.oracle.com/bpel/extension/xpath/function/xdk");
    // The ora prefix resolves ora:getConversationId() in the second copy.
    processBlock.registerNSPrefix("ora", "http://schemas.oracle.com/xpath/extension");

    // Entry tokens point down to a child and exit tokens point back up to the parent, so this
    // block enters BpTry0 and BpTry0 exits to this block.
    processBlock.setEntryTokensVA(new String[]{ "BpTry0" });
    // This must equal the key "process" under which BPEL_BIN.buildMaps stores the map.
    processBlock.setMethodName("process");
    processBlock.setTransactionType("not-supported");

    BPELTryBlock  tryBlock  =  new BPELTryBlock();
    tryBlock.setId("BpTry0");
    tryBlock.setParentBlockId("BpPrc0");
    map.add(tryBlock);
    tryBlock.setLineNumber(26);
    tryBlock.setExitTokensVA(new String[]{ "BpPrc0" });
    tryBlock.setEntryTokensVA(new String[]{ "BpSeq0" });
    tryBlock.setHasEventHandlers(false);

    BPELSequenceBlock  sequenceBlock  =  new BPELSequenceBlock();
    sequenceBlock.setId("BpSeq0");
    sequenceBlock.setParentBlockId("BpTry0");
    map.add(sequenceBlock);
    sequenceBlock.setLineNumber(52);
    sequenceBlock.setLocation("AD");
    sequenceBlock.setName("main");
    sequenceBlock.setExitTokensVA(new String[]{ "BpTry0" });
    // The sequence starts at the receive, and from there each step names its successor in its exit
    // tokens.
    sequenceBlock.setEntryTokensVA(new String[]{ "BpRcv0" });

    BPEL1ReceiveNode  receiveNode  =  new BPEL1ReceiveNode();
    receiveNode.setId("BpRcv0");
    receiveNode.setParentBlockId("BpSeq0");
    map.add(receiveNode);
    receiveNode.setLineNumber(57);
    receiveNode.setLocation("ADA");
    receiveNode.setName("Receive_1");
    receiveNode.setExitTokensVA(new String[]{ "BpAss0" });
    receiveNode.setEarlyPurgeVariables(new String[]{ "getMeterFieldStatus_InputVariable" });
    // This receive creates the instance, and because it is two-way, the reply node answers it
    // later on the same partner link and operation. These names match the InitiationInfo in
    // BPEL_BIN.
    receiveNode.setIsCreateInstance(true);
    receiveNode.setPartnerLinkName("DataAggregationService");
    receiveNode.setOperationName("GetMeterFieldStatus");
    receiveNode.setVariableName("getMeterFieldStatus_InputVariable");
    receiveNode.setIsTwoWay(true);
    receiveNode.setInputMessageType(ProcessConstants.Q__urn_com_ssn_schema_service_v1_4_DataAggregation_GetMeterFieldStatus_0);
    receiveNode.setPortType(ProcessConstants.Q__urn_com_ssn_schema_service_v1_4_DataAggregation_DataAggregationPortType_4);
    receiveNode.setMyRole("DataAggregationPortType");
    receiveNode.setIsVariableReadOnly(true);

    BPEL1AssignNode  assignNode  =  new BPEL1AssignNode();
    assignNode.setId("BpAss0");
    assignNode.setParentBlockId("BpSeq0");
    map.add(assignNode);
    assignNode.setLineNumber(58);
    assignNode.setLocation("ADB");
    assignNode.setName("Assign_1");
    assignNode.setExitTokensVA(new String[]{ "BpRpl0" });
    // Capacity 2 fits the two copy operations below, and the list keeps them in the order they are
    // added.
    List  operations  =  new ArrayList (2);
    {
      // copies the empty response skeleton into the output variable
      CXAssignFromToOp  copyResponse  =  new CXAssignFromToOp();
      copyResponse.setLineNumber(59);
      copyResponse.setLocation("ADBA");
      copyResponse.setParentContext(assignNode);
      copyResponse.setOperation(0);

      CXFrom  fromLiteral  =  new CXFrom();
      fromLiteral.setLineNumber(60);
      fromLiteral.setLocation("ADBAA");
      // The token element has no prefix but inherits the default namespace from its parent, so the
      // ns2-qualified query of the second copy finds it.
      fromLiteral.setLiteralValue(
        "<GetMeterFieldStatusResponse xmlns=\"urn:com:ssn:schema:service:v1.4:DataAggregation.xsd\">\n"+
        "            <SSNAsynchRequestToken/>\n"+
        "          </GetMeterFieldStatusResponse>\n"
      );
      fromLiteral.setParentContext(assignNode);
      copyResponse.setFrom(fromLiteral);
      copyResponse.setIgnoreMissingFromData(false);
      copyResponse.setInsertMissingToData(0);
      copyResponse.setCopyQName(false);

      CXTo  toResponse  =  new CXTo();
      toResponse.setLineNumber(64);
      toResponse.setLocation("ADBAB");
      toResponse.setPart("body");
      // This targets the root element of the output variable's body part, which the literal fills.
      toResponse.setQuery("/ns2:GetMeterFieldStatusResponse");
      toResponse.setVariable("getMeterFieldStatus_OutputVariable");
      toResponse.setContiguousXPath(false);
      copyResponse.setTo(toResponse);
      toResponse.setParentContext(copyResponse);

      operations.add(copyResponse);
    }
    {
      // copies the conversation id into the request token
      CXAssignFromToOp  copyToken  =  new CXAssignFromToOp();
      copyToken.setLineNumber(66);
      copyToken.setLocation("ADBB");
      copyToken.setParentContext(assignNode);
      copyToken.setOperation(0);

      CXFrom  fromConversationId  =  new CXFrom();
      fromConversationId.setLineNumber(67);
      fromConversationId.setLocation("ADBBA");
      // The expression is evaluated as XPath when the assign runs, not when the map is built.
      fromConversationId.setExpression("ora:getConversationId()");
      fromConversationId.setExpressionLanguageURI("xpath");
      fromConversationId.setParentContext(assignNode);
      copyToken.setFrom(fromConversationId);
      copyToken.setIgnoreMissingFromData(false);
      copyToken.setInsertMissingToData(0);
      copyToken.setCopyQName(false);

      CXTo  toToken  =  new CXTo();
      toToken.setLineNumber(69);
      toToken.setLocation("ADBBB");
      toToken.setPart("body");
      // This path exists only after the first copy has placed the literal, which is why
      // copyResponse goes into the list before copyToken.
      toToken.setQuery("/ns2:GetMeterFieldStatusResponse/ns2:SSNAsynchRequestToken");
      toToken.setVariable("getMeterFieldStatus_OutputVariable");
      toToken.setContiguousXPath(false);
      copyToken.setTo(toToken);
      toToken.setParentContext(copyToken);

      operations.add(copyToken);
    }
    assignNode.setOperations(operations);

    BPEL1ReplyNode  replyNode  =  new BPEL1ReplyNode();
    replyNode.setId("BpRpl0");
    replyNode.setParentBlockId("BpSeq0");
    map.add(replyNode);
    replyNode.setLineNumber(75);
    replyNode.setLocation("ADC");
    replyNode.setName("Reply_1");
    // Exiting to BpSeq0 ends the sequence, which then exits to the try block and from there to the
    // process block.
    replyNode.setExitTokensVA(new String[]{ "BpSeq0" });
    replyNode.setEarlyPurgeVariables(new String[]{ "getMeterFieldStatus_OutputVariable" });
    replyNode.setVariableName("getMeterFieldStatus_OutputVariable");
    replyNode.setOperationName("GetMeterFieldStatus");
    replyNode.setPartnerLinkName("DataAggregationService");
    // The variable this reply sends is the one both assign copies filled.
    replyNode.setMessageType(ProcessConstants.Q__urn_com_ssn_schema_service_v1_4_DataAggregation_GetMeterFieldStatusResponse_6);
  }


}
