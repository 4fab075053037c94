/*
 * Holds one placed layout object with a mask path, an AffineTransform that starts as identity, and
 * an ord number by which references sort in ascending order.
 */
package com.dorviza.print.fasttrack.server.lib.layout;

import java.awt.geom.AffineTransform;

public class LReference implements Comparable {
	LPath mask;
	AffineTransform trafo;
	LObject page;
	int ord;

	boolean isPage = false;

	/**
	 * Only sets the flag; unlike setPage(LFlat), it leaves the referenced object unchanged.
	 */
	public void setPage() {
		isPage = true;
	}

	public boolean isPage() {
		return isPage;
	}

	public LReference(LFlat p) {
		this.page = p;
		this.trafo = new AffineTransform();
	}

	public LReference() {
		this.trafo = new AffineTransform();
	}

	public LPath getMask() {
		return mask;
	}

	public void setMask(LPath mask) {
		this.mask = mask;
	}

	public AffineTransform getTrafo() {
		return trafo;
	}

	public void setTrafo(AffineTransform trafo) {
		this.trafo = trafo;
	}

	public LObject getObject() {
		return page;
	}

	public void setPage(LFlat page) {
		this.page = page;
	}

	public void setObject(LObject lo) {
		this.page = lo;
	}

	/**
	 * 90 becomes π/2 radians, concatenated onto the existing trafo rather than replacing it.
	 */
	public void rotate(int angle) {
		double rad = angle * Math.PI / 180;
		trafo.rotate(rad);
	}

	public int ord() {
		return this.ord;
	}

	public void setOrd(int ord) {
		this.ord = ord;
	}

	public int compareTo(Object o) {
		LReference other = (LReference) o;

		return this.ord - other.ord();
	}
}
