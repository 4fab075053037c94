/*
 * Wraps each slot of a sheet side in a MechanicalPage and grows one bounding box over their trim
 * boxes as pages are added in the constructor. Moves, path transforms, rotation and reassignment
 * are then applied to every page in turn.
 */
package com.dorviza.print.fasttrack.server.lib.mechanical;

import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.lowagie.text.Rectangle;

import java.util.Iterator;
import java.util.Vector;

/**
 * Collects the pages of a sheet side so that they can be positioned together.
 **/
public class MechanicalSignatureSide
{
	SheetSide sheetSide;
	Vector pages = new Vector();
	// starts inverted so that the first surrounded trim box replaces it
	Rectangle trimBox = new Rectangle(1000000, 1000000, -1000000, -1000000);

	public MechanicalSignatureSide(SheetSide ss)
	{
		sheetSide = ss;
		for (Iterator it = sheetSide.getTheSheetSlot().iterator(); it.hasNext();)
		{
			SheetSlot slot = (SheetSlot)it.next();
			addSlot(slot);
		}
	}


	public void move(float x, float y)
	{
		for (Iterator it = pages.iterator(); it.hasNext();)
		{
			MechanicalPage page = (MechanicalPage)it.next();
			page.move(x, y);
		}
	}


	public void transformPath()
	{
		for (Iterator it = pages.iterator(); it.hasNext();)
		{
			MechanicalPage page = (MechanicalPage)it.next();
			page.transformPath();
		}
	}


	public void swap()
	{
		// Both values are doubled centres of the side's trim box, so a box from 0 to 100 gives
		// middleX 100. Each rotated page is shifted by that minus its own doubled centre. A page
		// spanning 10 to 30 moves by 100 - 40 = 60 to 70..90, which mirrors its centre through the
		// box centre. trimBox itself is not changed.
		double middleX = trimBox.getLeft() + trimBox.getRight();
		double middleY = trimBox.getTop() + trimBox.getBottom();
		for (Iterator it = pages.iterator(); it.hasNext();)
		{
			MechanicalPage page = (MechanicalPage)it.next();
			page.rotate();
			Rectangle r = page.getTrim();
			page.move((float)(middleX - (r.getLeft() + r.getRight())), (float)(middleY - (r.getBottom() + r.getTop())));
		}
	}


	public void assignToSheetSide(SheetSide ss)
	{
		for (Iterator it = pages.iterator(); it.hasNext();)
		{
			MechanicalPage page = (MechanicalPage)it.next();
			page.slot.setTheSheetSide(ss);
		}
	}


	private void addSlot(SheetSlot sl)
	{
		MechanicalPage page = new MechanicalPage(sl);
		pages.add(page);
		surround(page.getTrim());
	}


	/**
	 * r is normalized in place before the comparisons, so a trim given with swapped corners still
	 * widens the box. With no slots the box stays inverted.
	 */
	private void surround(Rectangle r)
	{
		r.normalize();
		if (r.getBottom() < trimBox.getBottom())
			trimBox.setBottom(r.getBottom());
		if (r.getTop() > trimBox.getTop())
			trimBox.setTop(r.getTop());
		if (r.getLeft() < trimBox.getLeft())
			trimBox.setLeft(r.getLeft());
		if (r.getRight() > trimBox.getRight())
			trimBox.setRight(r.getRight());
	}


	public Rectangle getTrimBox()
	{
		return trimBox;
	}
}
