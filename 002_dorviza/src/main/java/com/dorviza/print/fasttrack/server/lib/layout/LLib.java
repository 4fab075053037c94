/*
 * Static geometry helpers for layout: building rectangles from millimetres, moving or transforming
 * iText rectangles through AffineTransform, and making transforms from a slot's TransformMatrix
 * trim values, which horizontalGap combines to measure the spacing between slots.
 */
package com.dorviza.print.fasttrack.server.lib.layout;

import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.entity.TransformMatrix;
import com.lowagie.text.Rectangle;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

public class LLib {

	/**
	 * Height comes first, but the result is width by height at the origin; 72/25.4 is about 2.835
	 * points per mm, so 210 mm gives about 595.3 points.
	 */
	public static Rectangle rectangleFromMM(double h, double w) {
		// conversion factor from mm to point
		float ct = (float) (72.0 / 25.4);

		return new Rectangle(ct * (float) w, ct * (float) h);
	}

	public static Rectangle rectangleFromMM(double top, double bottom,
			double right, double left) {
		// conversion factor from mm to point
		float ct = (float) (72.0 / 25.4);

		return new Rectangle(ct * (float) left, ct * (float) bottom, ct
				* (float) right, ct * (float) top);
	}

	public static Rectangle rectangleFromMMlbrt(double left, double bottom,
			double right, double top) {
		// conversion factor from mm to point
		float ct = (float) (72.0 / 25.4);

		return new Rectangle(ct * (float) left, ct * (float) bottom, ct
				* (float) right, ct * (float) top);
	}

	/**
	 * Maps the corners (left, top) and (right, bottom) through af and builds a new rectangle from
	 * them; normalize reorders the sides so that rotations or flips that swap corners still give a
	 * positive width and height.
	 */
	public static Rectangle transformRectangle(Rectangle r, AffineTransform af) {
		java.awt.geom.Point2D.Float lb = new java.awt.geom.Point2D.Float(r
				.getLeft(), r.getTop());
		java.awt.geom.Point2D.Float rt = new java.awt.geom.Point2D.Float(r
				.getRight(), r.getBottom());

		java.awt.geom.Point2D lbt = null;
		java.awt.geom.Point2D rtt = null;
		lbt = af.transform(lb, lbt);
		rtt = af.transform(rt, rtt);

		Rectangle rt2 = new Rectangle((float) rtt.getX(), (float) rtt.getY(),
				(float) lbt.getX(), (float) lbt.getY());
		rt2.normalize();
		return rt2;
	}

	public static Rectangle moveRectangle(Rectangle old, float x, float y) {

		return transformRectangle(old, AffineTransform.getTranslateInstance(x,
				y));
	}

	/**
	 * Distance of |one - two| from goal in either direction: one 10, two 3, goal 5 gives |7 - 5| =
	 * 2.
	 */
	public static double gap(double one, double two, double goal) {
		return Math.abs(Math.abs(one-two)-goal);
	}

	/**
	 * The AffineTransform constructor order is m00, m10, m01, m11, m02, m12, so trima and trimd
	 * form the diagonal.
	 */
	public static AffineTransform trafoFromTrim(TransformMatrix tm) {
		AffineTransform a = new AffineTransform(tm.getTrima(), tm.getTrimc(), tm
				.getTrimb(), tm.getTrimd(), tm.getTrimtx(), tm.getTrimty());
		return a;
	}

	public static AffineTransform rotateFromTrim(TransformMatrix tm) {
		AffineTransform a = new AffineTransform(tm.getTrima(), tm.getTrimc(), tm
				.getTrimb(), tm.getTrimd(), 0, 0);
		return a;
	}

	public static AffineTransform offsetFromTrim(TransformMatrix tm) {
		return new AffineTransform(1, 0, 0, 1, tm.getTrimtx(), tm.getTrimty());
	}

	/**
	 * Each slot's translation is passed back through the inverse of its own rotation, so the x
	 * offsets are compared unrotated; if a rotation part cannot be inverted, the stack trace is
	 * printed and 0 is returned.
	 */
	public static double horizontalGap(SheetSlot first, SheetSlot second) {
		try {
			PageSlot secondPs = second.getThePageSlot();
			TransformMatrix firstTm = first.getTheTransformMatrix();
			TransformMatrix secondTm = second.getTheTransformMatrix();
			AffineTransform firstAt = LLib.rotateFromTrim(firstTm);
			AffineTransform secondAt = LLib.rotateFromTrim(secondTm);
			Point2D.Double firstPoint = new Point2D.Double(firstTm.getTrimtx(),
					firstTm.getTrimty());
			Point2D.Double secondPoint = new Point2D.Double(secondTm
					.getTrimtx(), secondTm.getTrimty());
			firstPoint = (Point2D.Double) firstAt.inverseTransform(firstPoint,
					null);
			secondPoint = (Point2D.Double) secondAt.inverseTransform(
					secondPoint, null);
			return LLib.gap(firstPoint.x, secondPoint.x, secondPs.getHTrim());
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
			return 0;
		}

	}
}
