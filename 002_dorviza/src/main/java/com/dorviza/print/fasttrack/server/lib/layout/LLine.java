package com.dorviza.print.fasttrack.server.lib.layout;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import com.lowagie.text.Rectangle;

/**
 * A straight line (a trim mark part) from (h1, v1) to (h2, v2), in POINTS, stroked in one colour
 * with a weight in points.
 */
public class LLine implements LObject {
	double h1;
	double v1;
	double h2;
	double v2;
	double weight;
	String color;
	String clipPath;
	Rectangle cropBox;

	public LLine(double h1, double v1, double h2, double v2) {
		this.h1 = h1;
		this.v1 = v1;
		this.h2 = h2;
		this.v2 = v2;
	}

	/**
	 * Moves both end points through the transformation, e.g. from trim box to sheet coordinates.
	 */
	public void applyTrafo(AffineTransform trafo) {
		Point2D p1 = trafo.transform(new Point2D.Double(h1, v1), null);
		Point2D p2 = trafo.transform(new Point2D.Double(h2, v2), null);
		h1 = p1.getX();
		v1 = p1.getY();
		h2 = p2.getX();
		v2 = p2.getY();
	}

	public double getH1() {
		return h1;
	}

	public double getV1() {
		return v1;
	}

	public double getH2() {
		return h2;
	}

	public double getV2() {
		return v2;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getClipPath() {
		return clipPath;
	}

	public void setClipPath(String path) {
		this.clipPath = path;
	}

	/**
	 * A line's box is the rectangle its end points span; a box set here replaces the end points by
	 * its lower-left and upper-right corners.
	 */
	public void setBox(Rectangle box) {
		h1 = box.getLeft();
		v1 = box.getBottom();
		h2 = box.getRight();
		v2 = box.getTop();
	}

	public Rectangle getCropBox() {
		return cropBox != null ? cropBox : getTrimBox();
	}

	public void setCropBox(Rectangle box) {
		this.cropBox = box;
	}

	public Rectangle getTrimBox() {
		return new Rectangle((float) Math.min(h1, h2), (float) Math.min(v1, v2),
				(float) Math.max(h1, h2), (float) Math.max(v1, v2));
	}

	/**
	 * As for the other layout objects, a positive y moves the line down.
	 */
	public void move(float x, float y) {
		h1 += x;
		h2 += x;
		v1 -= y;
		v2 -= y;
	}
}
