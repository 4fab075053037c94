/*
 * Client-side stub that turns each call into a request to the SAPServer service through
 * BGM_TClient.RPC. Every method replaces the shared iRPCRequest with a new Hashtable, stores the
 * operation name under M, and adds the server name under P1 when one was given. It then puts its
 * arguments under P2 and P3 and casts the reply to the expected type, so these keys and operation
 * names make up the request format.
 */
package com.dorviza.server.sap.service;

import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.dorviza.server.buc.clt.BUC_TPoint;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public final class SAP_TProxy {
	private BGM_TClient iServer;
	private Hashtable iRPCRequest;
	private String iServerName;


	/**
	 * With this constructor iServerName stays null, so every call that sends it leaves P1 out.
	 */
	public SAP_TProxy(String aHostPort) throws Exception {
		iServer = new BGM_TClient(aHostPort, "SAPServer");		
	}

	public SAP_TProxy(String aHostPort, String aServerName) throws Exception {
		iServer = new BGM_TClient(aHostPort, "SAPServer");
		iServerName = aServerName;
	}

	/**
	 * Leaving P1 out when no name was given means the request carries only M and the later
	 * parameters; P2 and P3 keep their keys either way.
	 */
	private void putServerName() {
		if (iServerName != null) {
			iRPCRequest.put("P1", iServerName);
		}
	}
	public boolean testConnection() throws Exception {
		iRPCRequest = new Hashtable();
        iRPCRequest.put("M", "TestConnection");
        putServerName();
        // The reply is cast straight to Boolean and unboxed; a reply of any other type raises
        // ClassCastException in this method.
        return (Boolean) iServer.RPC(iRPCRequest);
	}

	@SuppressWarnings("unchecked")
	public Vector<String> getFunctionList() throws Exception {
		iRPCRequest = new Hashtable();
        iRPCRequest.put("M", "GetFunctionList");
        putServerName();
        // The cast is unchecked: only the outer type is checked here, and a wrong element type
        // shows up only when an element is read.
        return (Vector<String>) iServer.RPC(iRPCRequest);
	}

	public Boolean checkFunctionName(String aFunctionName) throws Exception {
		iRPCRequest = new Hashtable();
        iRPCRequest.put("M", "CheckFunctionName");
        putServerName();
        iRPCRequest.put("P2", aFunctionName);
        return (Boolean) iServer.RPC(iRPCRequest);
	}

	@SuppressWarnings("unchecked")
	public List<FunctionParameterInfo> getFunctionInputParameters(String aFunctionName) throws Exception {
		iRPCRequest = new Hashtable();
        iRPCRequest.put("M", "GetFunctionInputParameterInfo");
        putServerName();
        iRPCRequest.put("P2", aFunctionName);
        return (List<FunctionParameterInfo>) iServer.RPC(iRPCRequest);
	}

	@SuppressWarnings("unchecked")
	public List<FunctionParameterInfo> getFunctionOutputParameters(String aFunctionName) throws Exception {
		iRPCRequest = new Hashtable();
        iRPCRequest.put("M", "GetFunctionOutputParameterInfo");
        putServerName();
        iRPCRequest.put("P2", aFunctionName);
        return (List<FunctionParameterInfo>) iServer.RPC(iRPCRequest);
	}

	public FunctionInfo executeFunction(FunctionInfo aFunctionInfo) throws Exception {
		iRPCRequest = new Hashtable();
        iRPCRequest.put("M", "ExecuteFunction");
        putServerName();
        // The whole FunctionInfo goes as P2, and the result comes back as a FunctionInfo; this
        // method does not copy anything into aFunctionInfo, so callers must use the returned
        // object.
        iRPCRequest.put("P2", aFunctionInfo);
        return (FunctionInfo) iServer.RPC(iRPCRequest);
	}
	
	public FunctionInfo getFunctionParams(String aFunctionName) throws Exception {
		iRPCRequest = new Hashtable();
		iRPCRequest.put("M", "GetFunctionParams");
        putServerName();
        iRPCRequest.put("P2", aFunctionName);
        return (FunctionInfo) iServer.RPC(iRPCRequest);
	}
	
	public boolean testSAPConnection(BG_TTree aTree) throws Exception {
		iRPCRequest = new Hashtable();
		iRPCRequest.put("M", "TestSAPConnection");
        putServerName();
        iRPCRequest.put("P2", aTree);
        return (Boolean) iServer.RPC(iRPCRequest);
	}
	
	public boolean executeIDOC(String aRfcDest, String aIDocNr) throws Exception {
		iRPCRequest = new Hashtable();
		iRPCRequest.put("M", "ExecuteIDOC");
        putServerName();
        // Example: executeIDOC(dest, nr) on a proxy made with a server name sends M=ExecuteIDOC,
        // P1=that name, P2=dest and P3=nr.
        iRPCRequest.put("P2", aRfcDest);
        iRPCRequest.put("P3", aIDocNr);
        return (Boolean) iServer.RPC(iRPCRequest);
	}
	
	public Object startSAPIDOCServer(BUC_TPoint aPoint) throws Exception {
		iRPCRequest = new Hashtable();
		// Unlike the other calls, P1 here holds the BUC_TPoint rather than the server name, and
		// putServerName is not called, so the configured name is not sent.
		iRPCRequest.put("M", "StartSAPIDOCServer");
        iRPCRequest.put("P1", aPoint);
        // The reply is returned uncast as Object, which leaves its type to the caller.
        return iServer.RPC(iRPCRequest);
	}
}
