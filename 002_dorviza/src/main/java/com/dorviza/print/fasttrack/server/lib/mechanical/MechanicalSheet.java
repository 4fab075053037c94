package com.dorviza.print.fasttrack.server.lib.mechanical;

import com.dorviza.print.fasttrack.server.entity.PaperDefUtil;
import com.dorviza.print.fasttrack.server.entity.PlateDefUtil;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.ChangeLayoutTicketParameters;
import com.dorviza.print.fasttrack.server.lib.layout.LFlat;
import com.dorviza.print.fasttrack.server.lib.layout.LLib;
import com.lowagie.text.Rectangle;

import java.awt.Point;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * Mechanical view of a Sheet. adjust repositions its sides to a new plate and paper layout and
 * replaces the paper and plate definitions.
 */
public class MechanicalSheet {
	MechanicalSignatureSide front = null;
	MechanicalSignatureSide back = null;
	Sheet sheet;
	Rectangle Plate;
	Rectangle Paper;
	
	/** Initialize the mechanical view on Sheet
	 * 
	 * @param sheet
	 */
	public MechanicalSheet(Sheet sheet) {
		this.sheet = sheet;
		for (Iterator i = this.sheet.getTheSheetSide().iterator(); i.hasNext();) {
			SheetSide si = (SheetSide) i.next();
			// Side 2 is the front. Any other side is taken as back, and if several exist the last
			// one wins.
			if (si.getSide() == FastTrackConstants.SHEET_SIDE_FRONT) {
				front = new MechanicalSignatureSide(si);
			} else {
				back = new MechanicalSignatureSide(si);
			}
		}
	}

	/**
	 * Work methods 1 and 3 are turn types, 2 and 4 tumble types; 5 is neither.
	 */
	private boolean isTurn(int a){
		if (a == FastTrackConstants.WORK_METHOD_WORKTURN || a == FastTrackConstants.WORK_METHOD_TURN){
			return true;
		}
		return false;
	}
	
	private boolean isTumble(int a){
		if (a == FastTrackConstants.WORK_METHOD_WORKTUMBLE || a == FastTrackConstants.WORK_METHOD_TUMBLE){
			return true;
		}
		return false;
	}
	
	/** Objective is to get the first TrimBox to the very place
	 * by moving the whole SheetSlot.
	 * @param layout the new layout with positions and dimension
	 * @throws FastTrackException
	 */
	public void adjust(ChangeLayoutTicketParameters layout, int method) throws CreateException, NamingException, EJBException, RemoveException, FastTrackException {
		if (front == null) {
			throw new TaskError("no front side found");
		}
		// Copied because quad moves its rect argument in place.
		Rectangle trimBox = new Rectangle(front.getTrimBox());
		double hpl = layout.getPlateHeight();
		double wpl = layout.getPlateWidth();
		double hpp = layout.getSheetHeight();
		double wpp = layout.getSheetWidth();
		double grip = layout.getGripperSize();
		double dxp = layout.getHorizontalBlankOffset();
		double dyp = layout.getVerticalBlankOffset();
		double dxb = layout.getHorizontalSheetOffset();
		double dyb = layout.getVerticalSheetOffset();
		int workMethod = layout.getWorkMethod();
		Rectangle platefull = new Rectangle(0, 0, (float)wpl, (float)hpl);
		Rectangle pagefull = new Rectangle(0, 0, (float)wpp, (float)hpp);
		
		String blankPos = layout.getBlankPosition();
		
		// Plate und Paper aufeinander ausrichten
		quad(platefull, pagefull, layout.getSheetPosition());

		// erst das Paper verschieben
		pagefull = LLib.moveRectangle(pagefull, (float)dxb, (float)(dyb));
		// dann das Blatt auf das Paper verteilen
		quad(pagefull, trimBox, blankPos);
		
		// erst den BlankOffset anwenden
		Rectangle blankfull = LLib.moveRectangle( trimBox, (float)dxp, (float)dyp);
		// dann das verschobene Blatt auf die Platte verteilen
		front.move(blankfull.getLeft() - front.getTrimBox().getLeft(), blankfull.getBottom()	- front.getTrimBox().getBottom());
		// jetzt ist das Frontblatt korrekt positioniert
		front.transformPath();

		// das Backblatt wird jetzt positioniert
		if (back != null) {
			// Without turn or tumble the back gets the same position as the front.
			Rectangle rback = blankfull;
			if (isTurn(workMethod)) {
				// First flip blankfull in the right place	
				rback = mirrorH(pagefull, blankfull);
				// then depending on the relation between the target method the initial method isTumble or isTurn
				// we need to transform the front side to cover the later bakc side
				if (isTumble(method)) {
					back.swap();
				}
			}
			if (isTumble(workMethod)) {
				// First flip blankfull in the right place	
				rback = mirrorV(pagefull, blankfull);
				// then depending on the relation between the target method the initial method isTurn or isTumble
				// we need to transform the front side to cover the later bakc side
				if (isTurn(method)) {
					back.swap();
				}
			}
			back.move(rback.getLeft() - back.getTrimBox().getLeft(), rback.getBottom() - back.getTrimBox().getBottom());
			// Methods 3 and 4 move the back onto the front's side and delete its own side. Method
			// 5 only deletes it.
			if (workMethod == FastTrackConstants.WORK_METHOD_WORKTURN || workMethod == FastTrackConstants.WORK_METHOD_WORKTUMBLE) {
				back.assignToSheetSide(front.sheetSide);
				back.sheetSide.remove();
			}
			if (workMethod == FastTrackConstants.WORK_METHOD_SIMPLEX) {
				back.sheetSide.remove();
			}
			back.transformPath();
		}
		else {
			// A sheet without a back side cannot become methods 1 or 2 or switch between 3 and 4.
			if (workMethod == FastTrackConstants.WORK_METHOD_TURN || workMethod == FastTrackConstants.WORK_METHOD_TUMBLE) {
				throw new TaskError("Wrong work method, cannot convert a single sided Sheet into a dual sided Sheet");
			}
			else if (workMethod == FastTrackConstants.WORK_METHOD_WORKTURN && method == FastTrackConstants.WORK_METHOD_WORKTUMBLE){
				throw new TaskError("Wrong work method, cannot convert a Work&Tumble imposition into Work&Turn");
			}
			else if (workMethod == FastTrackConstants.WORK_METHOD_WORKTUMBLE && method == FastTrackConstants.WORK_METHOD_WORKTURN){
				throw new TaskError("Wrong work method, cannot convert a Work&Turn imposition into Work&Tumble");
			}
		}
		
		// und jetzt die Paper Definition verändern
		sheet.setThePaperDef(PaperDefUtil.getLocalHome().create(sheet.getJid(), null, wpp, hpp, pagefull.getLeft(), pagefull.getBottom(), grip, sheet));
		sheet.setThePlateDef(PlateDefUtil.getLocalHome().create(sheet.getJid(), null, null, wpl, hpl, sheet));
	}

	/**
	 * Mirrors rect across the vertical centre line of to. E.g. to 0..100 and rect 10..30 give c 40
	 * and a shift of 60, so 70..90.
	 */
	private Rectangle mirrorH(Rectangle to, Rectangle rect) {
		float c =   rect.getLeft() + rect.getRight();
		return LLib.moveRectangle(rect, to.getLeft() + to.getRight() - c, 0);
	}
	
	/**
	 * Same as mirrorH across the horizontal centre line.
	 */
	private Rectangle mirrorV(Rectangle to, Rectangle rect) {
		float c =   rect.getBottom() + rect.getTop();
		return LLib.moveRectangle(rect, 0, to.getBottom() + to.getTop() - c);
	}

	/**
	 * Moves rect in place. The moorage picks the point on to (-1 left/top, 0 centre, 1
	 * right/bottom), and the anchor picks which edge of rect lands on it. An unknown alignString
	 * makes valueOf throw IllegalArgumentException.
	 */
	private void quad(Rectangle to, Rectangle rect, String alignString) {
		LFlat.Position position = LFlat.Position.valueOf(alignString);
		Point m = position.getMoorage();
		Point a = position.getAnchor();

		float x = 0, y = 0;
		switch (m.x) {
		case -1:
			x = to.getLeft();
			break;
		case 0:
			x = (to.getLeft() + to.getRight()) / 2;
			break;
		case 1:
			x = to.getRight();
			break;
		}
		switch (m.y) {
		case -1:
			y = to.getTop();
			break;
		case 0:
			y = (to.getTop() + to.getBottom()) / 2;
			break;
		case 1:
			y = to.getBottom();
			break;
		}

		// Direktaufhängung der Tafel einbauen
		switch (a.x) {
		case -1:
			// Right is set before left so the old left still gives the width.
			rect.setRight(rect.getRight() + x - rect.getLeft());
			rect.setLeft(x);
			break;
		case 0:
			float xShift = x - (rect.getRight() + rect.getLeft()) / 2;
			rect.setLeft(rect.getLeft() + xShift);
			rect.setRight(rect.getRight() + xShift);
			break;
		case 1:
			rect.setLeft(rect.getLeft() + x - rect.getRight());
			rect.setRight(x);
			break;
		}
		
		switch (a.y) {
		case -1:
			// Bottom is set before top so the old top still gives the height.
			rect.setBottom(rect.getBottom() + y - rect.getTop());
			rect.setTop(y);
			break;
		case 0:
			float yShift = y - (rect.getBottom() + rect.getTop()) / 2;
			rect.setTop(rect.getTop() + yShift);
			rect.setBottom(rect.getBottom() + yShift);
			break;
		case 1:
			rect.setTop(rect.getTop() + y - rect.getBottom());
			rect.setBottom(y);
			break;
		}
	}
}
