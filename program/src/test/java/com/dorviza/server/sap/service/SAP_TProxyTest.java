package com.dorviza.server.sap.service;

import static org.junit.Assert.*;

import com.barco.bg.core.server.gen.Finder.Finder;

import org.junit.Test;

import standin.services.SV_TServices;

/** The SAP client and its service: a function's parameters come back unpacked, an unknown name is refused. */
public class SAP_TProxyTest
{
	@Test
	public void functionParameters() throws Exception
	{
		SV_TServices.Start();
		SAP_TProxy lProxy = new SAP_TProxy(Finder.getHost(), "SAP1");
		assertFalse(lProxy.checkFunctionName("Z_NOPE"));

		FunctionInfo lInfo = lProxy.getFunctionParams("z_material_read");
		assertEquals("RFC", lInfo.getRfcType());
		FunctionParameterInfo lOptions = lInfo.getInputParameterInfo().get(2);
		assertEquals("STRUCTURE", lOptions.getParameterType());
		assertEquals("[LANGU, UNIT]", lOptions.getSpecialParameterKeys().toString());
		assertEquals("1000", lInfo.getInputParameterInfo().get(1).getParameterValue());
	}
}
