package com.dorviza.server.sap.service;

import com.barco.bg.core.server.bgtypes.BG_IInputStream;
import com.barco.bg.core.server.bgtypes.BG_IOutputStream;
import com.barco.bg.core.server.bgtypes.BG_IPackable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One parameter of a SAP function: its name, its type (a simple type, STRUCTURE or TABLE), its value when the server
 * gives one, and for a STRUCTURE the keys of its fields.
 */
public class FunctionParameterInfo implements BG_IPackable {

	private String parameterName;

	private String parameterType;

	private Object parameterValue;

	private List<String> specialParameterKeys = new ArrayList<String>();

	public String getParameterName() {
		return parameterName;
	}

	public String getParameterType() {
		return parameterType;
	}

	public Object getParameterValue() {
		return parameterValue;
	}

	public List<String> getSpecialParameterKeys() {
		return specialParameterKeys;
	}

	@Override
	public void BG_Pack(BG_IOutputStream aOutputStream) throws IOException {
		aOutputStream.WriteObject(parameterName);
		aOutputStream.WriteObject(parameterType);
		aOutputStream.WriteObject(parameterValue);
		aOutputStream.WriteObject(specialParameterKeys);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void BG_UnPack(BG_IInputStream aInputStream) throws IOException {
		parameterName = (String) aInputStream.ReadObject();
		parameterType = (String) aInputStream.ReadObject();
		parameterValue = aInputStream.ReadObject();
		List<String> keys = (List<String>) aInputStream.ReadObject();
		specialParameterKeys = keys == null ? new ArrayList<String>() : keys;
	}
}
