/*
 * Holds the description of one function call: its name, rfcType, queue name, transaction id, and
 * its input and output parameter lists. Callers fill it through the setters. BG_Pack writes the
 * six fields to a BG stream in a fixed order, and BG_UnPack reads them back in that same order, so
 * together the two methods define one wire format.
 */
package com.dorviza.server.sap.service;

import com.barco.bg.core.server.bgtypes.BG_IInputStream;
import com.barco.bg.core.server.bgtypes.BG_IOutputStream;
import com.barco.bg.core.server.bgtypes.BG_IPackable;

import java.io.IOException;
import java.util.List;

public class FunctionInfo implements BG_IPackable {

	private String functionName;

	private String rfcType;

	private String queueName;

	private String transactionId;

	private List<FunctionParameterInfo> inputParameterInfo;

	private List<FunctionParameterInfo> outputParameterInfo;

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	@Override
	public void BG_Pack(BG_IOutputStream aOutputStream) throws IOException {
		// This field order is the wire format, and BG_UnPack reads in the same sequence, so
		// adding, removing or reordering a field needs the same change in both methods.
		aOutputStream.WriteObject(functionName);
		aOutputStream.WriteObject(rfcType);
		aOutputStream.WriteObject(queueName);
		aOutputStream.WriteObject(transactionId);
		aOutputStream.WriteObject(inputParameterInfo);
		aOutputStream.WriteObject(outputParameterInfo);
		
	}

	@Override
	public void BG_UnPack(BG_IInputStream aInputStream) throws IOException {
		functionName = (String) aInputStream.ReadObject();
		rfcType = (String) aInputStream.ReadObject();
		queueName = (String) aInputStream.ReadObject();
		transactionId = (String) aInputStream.ReadObject();
		// The list's element type is not checked when it is read here; a list holding other types
		// only fails later, when an element is used as FunctionParameterInfo.
		inputParameterInfo = (List<FunctionParameterInfo>) aInputStream.ReadObject();
		outputParameterInfo = (List<FunctionParameterInfo>) aInputStream.ReadObject();
	}

	public String getRfcType() {
		return rfcType;
	}

	public void setRfcType(String rfcType) {
		this.rfcType = rfcType;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public List<FunctionParameterInfo> getInputParameterInfo() {
		return inputParameterInfo;
	}

	public void setInputParameterInfo(List<FunctionParameterInfo> inputParameterInfo) {
		this.inputParameterInfo = inputParameterInfo;
	}

	public List<FunctionParameterInfo> getOutputParameterInfo() {
		return outputParameterInfo;
	}

	public void setOutputParameterInfo(List<FunctionParameterInfo> outputParameterInfo) {
		this.outputParameterInfo = outputParameterInfo;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
