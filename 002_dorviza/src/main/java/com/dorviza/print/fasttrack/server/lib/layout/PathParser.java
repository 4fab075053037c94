/*
 * Parses a path of number pairs and the command letters m, l and h into points plus a command
 * string, tracking coordinate bounds; an added transform is applied only to copies when getString
 * writes the path out.
 */
package com.dorviza.print.fasttrack.server.lib.layout;

import com.lowagie.text.Rectangle;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Vector;

public class PathParser {

	/**
	 * The first point sets both bounds; if nothing parses, width and height stay at -2000000.
	 */
	double maxV = -1000000, maxH = -1000000;
	double minV = 1000000, minH = 1000000;

	String commands;

	Vector points = new Vector();

	AffineTransform trafo;

	private void addV(double v) {
		if (v > maxV)
			maxV = v;
		if (v < minV)
			minV = v;
	}

	private void addH(double d) {
		if (d > maxH)
			maxH = d;
		if (d < minH)
			minH = d;
	}

	public String getString() {
		String path = "";
		for (int i = 0; i < points.size(); i++) {
			Point2D.Double part = (Point2D.Double) ((Point2D.Double) points.get(i)).clone();
			if (trafo != null) {
				Point2D point2d = (Point2D) part;
				// The destination is a copy of the stored point, so the stored points stay as
				// parsed and every call gives the same path.
				point2d = trafo.transform(part, point2d);
			}
			path = path + String.format("%f %f %c ", part.x, part.y, commands.charAt(Integer.valueOf(i).intValue()));
		}
		for (int i = points.size(); i < commands.length(); i++) {
			path = path + String.format("%c ", commands.charAt(Integer.valueOf(i).intValue()));
		}
		return path;
	}

	/**
	 * The first call keeps t itself; later calls concatenate onto it, so newer transforms act on
	 * points before older ones.
	 */
	public void transform(AffineTransform t) {
		if (trafo == null) {
			trafo = t;
		} else {
			trafo.concatenate(t);
		}
	}

	/**
	 * Split at the first space, the first number becomes x and the rest y; a parse failure is
	 * swallowed, giving (0, 0) with the bounds unchanged.
	 */
	private Point2D.Double addPoint(String part) {
		Point2D.Double point = new Point2D.Double();
		try {
			String ppart = part.trim();
			int space;
			space = ppart.indexOf(" ");
			String vpart = ppart.substring(0, space);
			String hpart = ppart.substring(space + 1);

			double v = Double.parseDouble(vpart);
			double h = Double.parseDouble(hpart);
			addV(v);
			addH(h);
			point.x = v;
			point.y = h;
		} catch (Exception e) {
		}
		return point;
	}

	public double getHeight() {
		return (maxH - minH);
	}

	public double getWidth() {
		return (maxV - minV);
	}

	static String delims = "[lhm]";

	public PathParser(String path) {

		// split on the basis of delimiters
		String[] tokens = path.split(delims);
		// "0 0 m 10 0 l h" gives "mlh"; getString pairs point i with letter i and prints trailing
		// letters alone.
		commands = path.replaceAll("[01234567890,. -]", "");
		for (int i = 0; i < tokens.length; i++) {
			String part = tokens[i];
			if (part.length() > 2) {
				points.add(addPoint(part));
			}
		}
	}

	public Rectangle getRectangle() {
		return new Rectangle((float) minV, (float) minH, (float) maxV, (float) maxH);
	}
}
