// Stand-in for the platform's SAP connector service (BGM "SAPServer"): answers the function list and each function's parameters from its data file (sap-functions.txt) and records each call it runs.
package standin.services;

import com.barco.bg.core.server.bgtypes.BG_TTree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SV_TSAPServer extends SV_TService
{
	/** The client's types of a function's description and of one parameter, which the answers are unpacked into. */
	private static final String FUNCTION_INFO = "com.dorviza.server.sap.service.FunctionInfo";
	private static final String PARAMETER_INFO = "com.dorviza.server.sap.service.FunctionParameterInfo";

	private final Map<String, Map<String, Object>> iFunctions;
	private final List<Object[]> iCalls = new ArrayList<Object[]>();

	@SuppressWarnings("unchecked")
	public SV_TSAPServer() throws Exception
	{
		super("SAPServer");
		iFunctions = (Map<String, Map<String, Object>>) Data("sap-functions.txt");
	}

	/** The calls run so far, each [method, server, argument...]. */
	public synchronized List<Object[]> GetCalls()
	{
		return new ArrayList<Object[]>(iCalls);
	}

	private Map<String, Object> Function(String pName) throws Exception
	{
		Map<String, Object> lFunction = pName == null ? null : iFunctions.get(pName.toUpperCase());
		if (lFunction == null)
			throw new Exception("Function " + pName + " does not exist in the SAP system");
		return lFunction;
	}

	@SuppressWarnings("unchecked")
	private Vector<Object> Parameters(String pFunction, String pDirection) throws Exception
	{
		Vector<Object> lOut = new Vector<Object>();
		for (Map<String, Object> p : (List<Map<String, Object>>) Function(pFunction).get(pDirection))
			lOut.add(Unpack(PARAMETER_INFO, p.get("name"), p.get("type"), p.get("value"), p.get("keys")));
		return lOut;
	}

	public Boolean TestConnection(String pServer)
	{
		return pServer != null && pServer.length() > 0;
	}

	/** A connection description needs the system's host ("Host") and client number ("Client"). */
	public Boolean TestSAPConnection(String pServer, BG_TTree pTree)
	{
		return pTree != null && pTree.GetChild("Host") != null && pTree.GetChild("Client") != null;
	}

	public Vector<String> GetFunctionList(String pServer)
	{
		return new Vector<String>(iFunctions.keySet());
	}

	public Boolean CheckFunctionName(String pServer, String pName)
	{
		return pName != null && iFunctions.containsKey(pName.toUpperCase());
	}

	public Vector<Object> GetFunctionInputParameterInfo(String pServer, String pName) throws Exception
	{
		return Parameters(pName, "input");
	}

	public Vector<Object> GetFunctionOutputParameterInfo(String pServer, String pName) throws Exception
	{
		return Parameters(pName, "output");
	}

	public Object GetFunctionParams(String pServer, String pName) throws Exception
	{
		return Unpack(FUNCTION_INFO, pName.toUpperCase(), Function(pName).get("rfcType"), null, null,
			Parameters(pName, "input"), Parameters(pName, "output"));
	}

	/** Records the call and answers the function's description as it was asked. */
	public synchronized Object ExecuteFunction(String pServer, Object pFunctionInfo) throws Exception
	{
		String lName = (String) pFunctionInfo.getClass().getMethod("getFunctionName").invoke(pFunctionInfo);
		Function(lName);
		iCalls.add(new Object[] { "ExecuteFunction", pServer, pFunctionInfo });
		return pFunctionInfo;
	}

	public synchronized Boolean ExecuteIDOC(String pServer, String pRfcDest, String pIDocNr)
	{
		iCalls.add(new Object[] { "ExecuteIDOC", pServer, pRfcDest, pIDocNr });
		return true;
	}

	public synchronized Object StartSAPIDOCServer(Object pPoint)
	{
		iCalls.add(new Object[] { "StartSAPIDOCServer", null, pPoint });
		return Boolean.TRUE;
	}
}
