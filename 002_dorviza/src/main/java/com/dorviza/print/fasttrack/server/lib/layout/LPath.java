package com.dorviza.print.fasttrack.server.lib.layout;

import com.lowagie.text.Rectangle;

/**
 * LPath implements a rectangular class based on POINTS!
 */
public class LPath extends Rectangle {

	public LPath(float llx, float lly, float urx, float ury) {
		super(llx, lly, urx, ury);
	}

	/**
	 * Lower-left corner at the origin; sizes are in points, not millimetres.
	 */
	public LPath(float urx, float ury) {
		super(urx, ury);
	}

}
