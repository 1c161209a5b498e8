/*
 * Declares the one inbound operation that can start an instance, seeds the root scope, and
 * registers the activity map from ProcessMapBuilder under the key "process".
 */
package daldalor.dataaggregation;

import com.collaxa.cube.CubeException;
import com.collaxa.cube.engine.ICubeContext;
import com.collaxa.cube.engine.core.IScope;
import com.collaxa.cube.engine.core.InitiationInfo;
import com.collaxa.cube.engine.core.map.CubeMapFactory;
import com.collaxa.cube.engine.ext.bpel.v1.BPEL1Process;
import com.collaxa.cube.engine.ext.bpel.v1.BPELCubeMap;

import java.util.HashSet;

public final  class BPEL_BIN
  extends BPEL1Process
{
	public BPEL_BIN()
	{
          setFlavor(0);
          setCompilerVersion("v12.1.4");
	}


	/**
	 * Static and shared by all instances, and getInitiationInfos returns this array itself. Its
	 * one entry names the same operation, partner link and port-type QName that the receive node
	 * in ProcessMapBuilder uses.
	 */
	private static InitiationInfo[]  initiationInfos  =  new InitiationInfo[1];
	static
	{
		InitiationInfo info  =  new InitiationInfo(
                        "GetMeterFieldStatus",
			"DataAggregationService",
			ProcessConstants.Q__urn_com_ssn_schema_service_v1_4_DataAggregation_DataAggregationService_8,
			ProcessConstants.Q__urn_com_ssn_schema_service_v1_4_DataAggregation_DataAggregationPortType_4
		);
		initiationInfos[0] = info;
	}

	public InitiationInfo[] getInitiationInfos()
	{
		return initiationInfos;
	}

	public void initRootScope(IScope scope, ICubeContext context) throws CubeException
	{
		RootScopeInitializer.initPartnerLinks(scope, context);
		RootScopeInitializer.initVariables(scope, context, this);
		RootScopeInitializer.initCorrelationSets(scope, context);

		// The set is declared in scope before initPropertyAliases receives it, so the scope entry
		// and that argument are one set object.
		HashSet correlationAliases = new HashSet();
		scope.declareAndSet("__correlationAliases", correlationAliases);

		RootScopeInitializer.initPropertyAliases(scope, context, correlationAliases);
	}

	protected void buildMaps(ICubeContext context) throws CubeException
	{
		BPELCubeMap map = new BPELCubeMap(5);
		map.setCubeProcess(this);

		ProcessMapBuilder.addMaps(map, context);

		// The key equals the method name set on the process block in ProcessMapBuilder.
		mMethods.put("process", CubeMapFactory.create(map, context));
	}



}
