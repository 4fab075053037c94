// Stand-in for the platform's choice ticket parameter type: shown captions and the stored values they stand for.
package com.barco.bg.core.server.ticket;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

public class AT_TPopupType implements AT_ITypeInfo, Serializable
{
	private static final long serialVersionUID = 1L;

	private final Vector<String> iCaptions;
	private final Vector<String> iValues;
	private boolean iSmart;

	public AT_TPopupType(Vector<String> pCaptions, Vector<String> pValues)
	{
		this(pCaptions, pValues, false);
	}

	public AT_TPopupType(Vector<String> pCaptions, Vector<String> pValues, boolean pSmart)
	{
		iCaptions = pCaptions;
		iValues = pValues;
		iSmart = pSmart;
	}

	public AT_TPopupType(String[] pCaptions, Vector<String> pValues)
	{
		this(pCaptions, pValues, false);
	}

	public AT_TPopupType(String[] pCaptions, Vector<String> pValues, boolean pSmart)
	{
		this(new Vector<String>(Arrays.asList(pCaptions)), pValues, pSmart);
	}

	public Vector<String> getCaptions()
	{
		return iCaptions;
	}

	public Vector<String> getValues()
	{
		return iValues;
	}

	public boolean isSmart()
	{
		return iSmart;
	}

	public void setSmart(boolean pSmart)
	{
		iSmart = pSmart;
	}
}
