/*
 * Empties the three notifyInfo hooks of TransformMatrixBean, so only the element and id records
 * reach UpdateInfo. It also adds a field-by-field comparison with another matrix.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;

public abstract class TransformMatrixBeanImpl extends TransformMatrixBean implements
		EntityBean {

	public void notifyInfoCreate() {
	}

	public void notifyInfoUpdate() {
	}

	public void notifyInfoRemove() {
	}
	
	/**
	 * Returns false on null or at the first differing field; Trima–Trimd, id, jid and next are not
	 * compared. Doubles are compared with !=, so a NaN field never matches while 0.0 and -0.0 do.
	 */
	public boolean compare(TransformMatrix theMatrix)
	{
		if (theMatrix == null)
			return false;
		if (theMatrix.getA() != getA())
			return false;
		if (theMatrix.getB() != getB())
			return false;
		if (theMatrix.getC() != getC())
			return false;
		if (theMatrix.getD() != getD())
			return false;
		if (theMatrix.getTx() != getTx())
			return false;
		if (theMatrix.getTy() != getTy())
			return false;
		if (theMatrix.getVTrim() != getVTrim())
			return false;
		if (theMatrix.getHTrim() != getHTrim())
			return false;
		if (theMatrix.getTrimtx() != getTrimtx())
			return false;
		if (theMatrix.getTrimty() != getTrimty())
			return false;
		if (theMatrix.getClipl() != getClipl())
			return false;
		if (theMatrix.getClipb() != getClipb())
			return false;
		if (theMatrix.getClipr() != getClipr())
			return false;
		if (theMatrix.getClipt() != getClipt())
			return false;
		if (!safeEquals(theMatrix.getClipPath(),getClipPath()))
			return false;
		if (!safeEquals(theMatrix.getSourceClipPath(),getSourceClipPath()))
			return false;
	
		return true;
	}

	/**
	 * Treats two nulls as equal and a single null as unequal; otherwise it uses String.equals.
	 */
	private static boolean safeEquals(String first, String second)
	{
		if (first == null && second == null)
		{
			return true;
		}
		else if (first == null || second == null)
		{
			return false;
		}
		else
		{
			return first.equals(second);
		}	

	}

}
