/*
 * Holds a barcode placed in a layout, with crop, trim and media boxes, a magnification and an
 * accumulated orientation. The trim box comes from the barcode's own size scaled by the
 * magnification. It is rebuilt whenever a barcode or a changed magnification is set, which
 * discards any earlier move or rotate. duplicate builds a copy around a new Barcode128.
 */
package com.dorviza.print.fasttrack.server.lib.layout;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.Barcode;
import com.lowagie.text.pdf.Barcode128;

public class LBar implements LObject {
	Rectangle cropBox;
	Rectangle trimBox;
	Rectangle mediaBox;
	String clipPath;
	String color;

	public void setBarcode(Barcode barcode) {
		this.barcode = barcode;
		calculateBounderies();
	}

	public Barcode getBarcode() {
		return barcode;
	}

	public void setMagnification(float m) {
		// Only a changed value rebuilds the trim box, so setting the same magnification keeps
		// moves and rotations already applied.
		if (m != magnification) {
			magnification = m;
			calculateBounderies();
		}
	}

	public float getMagnification() {
		return magnification;
	}

	Barcode barcode;
	float magnification = 1;
	String text;
	double orientation = 0;

	@Override
	public void move(float dx, float dy) {
		trimBox.setLeft(trimBox.getLeft() + dx);
		trimBox.setRight(trimBox.getRight() + dx);
		// Left and right rise by dx, but top and bottom fall by dy, so a positive dy moves the box
		// toward lower y.
		trimBox.setTop(trimBox.getTop() - dy);
		trimBox.setBottom(trimBox.getBottom() - dy);
	}

	public void rotate(Integer ang) {
		orientation = orientation + ang.intValue();
		if (ang == 90 || ang == 270) {
			float height = trimBox.getHeight();
			float width = trimBox.getWidth();
			// A quarter turn swaps width and height and keeps left and bottom fixed; other angles
			// change only the orientation.
			trimBox.setRight(trimBox.getLeft() + height);
			trimBox.setTop(trimBox.getBottom() + width);
		}
	}

	
	public LBar(Barcode barcode) {
		this.barcode = barcode;
		calculateBounderies();
	}

	private void calculateBounderies() {
		if (barcode == null)
			return;
		// Only right and top are multiplied, so left and bottom stay where getBarcodeSize put
		// them.
		trimBox = barcode.getBarcodeSize();
		trimBox.setRight(trimBox.getRight() * magnification);
		trimBox.setTop(trimBox.getTop() * magnification);		
	}

	public LBar duplicate() {
		LBar result = new LBar();
		Barcode barcode = new Barcode128();
		barcode.setN(this.barcode.getN());
		barcode.setX(this.barcode.getX());
		barcode.setCode(this.barcode.getCode());
		barcode.setInkSpreading(this.barcode.getInkSpreading());
		// The magnification is copied before setBarcode so that the new trim box is already scaled
		// by it.
		result.magnification = this.magnification;
		result.setBarcode(barcode);
		return result;
	}

	public String getColor() {
		return color;
	}

	public String getText() {
		return barcode.getCode();
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getClipPath() {
		return clipPath;
	}

	public void setClipPath(String clipPath) {
		this.clipPath = clipPath;
	}

	public LBar() {
		setBox(new Rectangle(210, 300));
	}

	public void setBox(Rectangle size) {
		cropBox = size;
		trimBox = size;
		mediaBox = size;
	}

	public Rectangle getCropBox() {
		return cropBox;
	}

	public void setCropBox(Rectangle cropBox) {
		this.cropBox = cropBox;
	}

	public Rectangle getTrimBox() {
		return trimBox;
	}

	public void setTrimBox(Rectangle trimBox) {
		this.trimBox = trimBox;
	}

	public Rectangle getMediaBox() {
		return mediaBox;
	}

	public void setMediaBox(Rectangle mediaBox) {
		this.mediaBox = mediaBox;
	}
}
