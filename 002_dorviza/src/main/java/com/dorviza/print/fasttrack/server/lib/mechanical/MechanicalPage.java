/*
 * Works on one SheetSlot's TransformMatrix to move its page on the plate or turn it by half a
 * turn. The constructor places the trim box in plate coordinates from the trim size and trim
 * matrix. move and rotate change the matrix fields directly and also build up trafo, the net
 * transform so far; transformPath applies trafo to the stored clip path, so it belongs after the
 * moves and rotations. The trim box is not updated by move or rotate, so rotate always turns
 * around the trim box as computed in the constructor.
 */
package com.dorviza.print.fasttrack.server.lib.mechanical;

import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.entity.TransformMatrix;
import com.dorviza.print.fasttrack.server.lib.layout.LLib;
import com.dorviza.print.fasttrack.server.lib.layout.PathParser;
import com.lowagie.text.Rectangle;

import java.awt.geom.AffineTransform;

import org.jboss.logging.Logger;

public class MechanicalPage {
	Rectangle trim;
	SheetSlot slot;
	/**
	 * Null until the first move or rotate; transformPath does nothing while it is null.
	 */
	AffineTransform trafo;
	protected Logger logger = Logger.getLogger(com.dorviza.print.fasttrack.server.lib.mechanical.MechanicalPage.class.getName());
	
	/** Initialize the mechanical view on the SheetSlot */
	public MechanicalPage(SheetSlot slot) {
		this.slot = slot;
		TransformMatrix mx = this.slot.getTheTransformMatrix();
		// Untransformed trim box at the origin with the trim width and height.
		trim = new Rectangle(0,0,(float)mx.getHTrim(),(float)mx.getVTrim());
		/** adjust to momentary TrimBox */
		AffineTransform af = new AffineTransform(
				mx.getTrima(), mx.getTrimb(),
				mx.getTrimc(), mx.getTrimd(),
				mx.getTrimtx(), mx.getTrimty());
		trim = LLib.transformRectangle(trim, af);
	}

	/** get the actual TrimBox on the plate */
	public Rectangle getTrim() {
		return trim;
	}

	public SheetSlot getSheetSlot() {
		return slot;
	}

	/** Move the SheetSlot; do not consider 90 degree rotation */
	public void move(float dx, float dy) {
		logger.debug("Before move");
		TransformMatrix mx = slot.getTheTransformMatrix();
		dump(mx);
		// Both translations and all four clip edges shift by the same offset; dx = 10 takes trimtx
		// from 100 to 110 and clipl from 50 to 60.
		mx.setTrimtx(mx.getTrimtx() + dx);
		mx.setTrimty(mx.getTrimty() + dy);
		mx.setTx(mx.getTx() + dx);
		mx.setTy(mx.getTy() + dy);
		mx.setClipt(mx.getClipt() + dy);
		mx.setClipb(mx.getClipb() + dy);
		mx.setClipl(mx.getClipl() + dx);
		mx.setClipr(mx.getClipr() + dx);
		logger.debug("After move");
		dump(mx);
		if (trafo == null) {
			trafo = AffineTransform.getTranslateInstance(dx, dy);
		} else {
			// preConcatenate applies the new shift after the earlier steps.
			trafo.preConcatenate(AffineTransform.getTranslateInstance(dx, dy));
		}
	}
	
	public void transformPath() {
		if (trafo == null) 
			return;
		TransformMatrix mx = slot.getTheTransformMatrix();
		String s = mx.getClipPath();
		// Without a stored clip path there is nothing to rewrite.
		if (s == null  ||  s.length() == 0)
			return;
		PathParser pp = new PathParser(s);
		pp.transform(trafo);
		mx.setClipPath(pp.getString());
	}
	
	public void dump(TransformMatrix mx) {
		logger.debug("clipl=" + String.valueOf(mx.getClipl()));
		logger.debug("clipb=" + String.valueOf(mx.getClipb()));
		logger.debug("clipr=" + String.valueOf(mx.getClipr()));
		logger.debug("clipt=" + String.valueOf(mx.getClipt()));
		logger.debug("dx=" + String.valueOf(mx.getTx()));
		logger.debug("dy=" + String.valueOf(mx.getTy()));
		logger.debug("a=" + String.valueOf(mx.getA()));
		logger.debug("d=" + String.valueOf(mx.getD()));
		logger.debug("trimtx=" + String.valueOf(mx.getTrimtx()));
		logger.debug("trimty=" + String.valueOf(mx.getTrimty()));
		logger.debug("trima=" + String.valueOf(mx.getTrima()));
		logger.debug("trimd=" + String.valueOf(mx.getTrimd())); 
		logger.debug("----------------^^^^^^^^--------------");
	}
	
	/** swap the page 180 degree around the centre of its TrimBox.
	 */
	public void rotate() {
		TransformMatrix mx = slot.getTheTransformMatrix();
	
		logger.debug("Before rot");

		dump(mx);
		// xc and yc are twice the centre, so x' = xc - x reflects through the centre: for a trim
		// from 0 to 200 wide, xc = 200 and a translation of 30 becomes 170.
		double xc = trim.getLeft() + trim.getRight();
		double yc = trim.getTop() + trim.getBottom();
		logger.debug("xc=" + String.valueOf(xc / 2));
		logger.debug("yc=" + String.valueOf(yc / 2));
		
		// mirror
		mx.setTrimtx(xc - mx.getTrimtx());
		mx.setTrimty(yc - mx.getTrimty());
		// Negating all four linear coefficients of a matrix is a 180-degree rotation.
		mx.setTrima(-mx.getTrima());
		mx.setTrimb(-mx.getTrimb());
		mx.setTrimc(-mx.getTrimc());
		mx.setTrimd(-mx.getTrimd());
		mx.setTx(xc - mx.getTx());
		mx.setTy(yc - mx.getTy());
		mx.setA(-mx.getA());
		mx.setB(-mx.getB());
		mx.setC(-mx.getC());
		mx.setD(-mx.getD());
		
		logger.debug("After rot");
		dump(mx);

		// Two quadrants is 180 degrees about the trim centre; concatenate makes af act on points
		// before the existing trafo.
		AffineTransform af = AffineTransform.getQuadrantRotateInstance(2, xc / 2, yc / 2);
		if (trafo == null)
			trafo = af;
		else
			trafo.concatenate(af);
	}
}
