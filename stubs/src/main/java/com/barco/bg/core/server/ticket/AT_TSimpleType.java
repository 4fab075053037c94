// Stand-in for the platform's simple ticket parameter type: a scalar kind, smart (may hold a SmartName) or not.
package com.barco.bg.core.server.ticket;

import java.io.Serializable;

public class AT_TSimpleType implements AT_ITypeInfo, Serializable
{
	private static final long serialVersionUID = 1L;

	public enum Type { Boolean, Int, Int32, UInt, Float, Double, String, SmartText, SeparationName, LayerName, SoapBlob, UInt32 }

	private final Type iType;
	private boolean iSmart;

	public AT_TSimpleType(Type pType)
	{
		this(pType, false);
	}

	public AT_TSimpleType(Type pType, boolean pSmart)
	{
		iType = pType;
		iSmart = pSmart;
	}

	public Type getType()
	{
		return iType;
	}

	public boolean isSmart()
	{
		return iSmart;
	}

	/** The value of this type written as text, e.g. "12" for Int. */
	public Object convert(String pValue)
	{
		switch (iType)
		{
		case Boolean:
			return java.lang.Boolean.valueOf(pValue.trim());
		case Int:
		case Int32:
			return Integer.valueOf(pValue.trim());
		case UInt:
		case UInt32:
			return Long.valueOf(pValue.trim());
		case Float:
			return java.lang.Float.valueOf(pValue.trim());
		case Double:
			return java.lang.Double.valueOf(pValue.trim());
		default:
			return pValue;
		}
	}
}
