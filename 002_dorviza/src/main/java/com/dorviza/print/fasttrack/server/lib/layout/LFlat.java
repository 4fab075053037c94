/*
 * Models a layout flat: media, trim and crop boxes plus references to placed objects, with lazily
 * computed boxes for the paper and for the union of referenced pages. Placement moves this flat's
 * media box relative to a base flat. quad aligns a chosen point of it with a point on one of the
 * base's boxes, and quadCollate and sectionOffset step it through collate slots computed by
 * quadRectangle. Ink lookups go through the plate set's ink tab and are cached per name in colors.
 */
package com.dorviza.print.fasttrack.server.lib.layout;

import com.dorviza.print.fasttrack.server.entity.CollateDefinition;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PaperDef;
import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.PlateSet;
import com.lowagie.text.Rectangle;

import java.awt.Point;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import org.jboss.logging.Logger;

public class LFlat implements LObject {

	Vector references;
	LFlatSet parent;
	String pageLabelResolved;
	PlateSet plateSet;
	String sourceClipPath;
	String clipPath;
	String color;
	String pageLabel;
	float intensity = 1;
	int pageNumber;

	public float centerTrimH() {
		return (trimBox.getLeft() + trimBox.getRight()) / 2;
	}

	public float centerTrimV() {
		return (trimBox.getTop() + trimBox.getBottom()) / 2;
	}

	int index;
	
	boolean colorMapped = false;	
	
	boolean dummy = false;

	public void setDummy() {
		dummy = true;
	}
	
	public boolean isDummy() {
		return dummy;
	}
	
	public void setIntensity(float intensity) {
		this.intensity = intensity;
	}

	public float getIntensity() {
		return intensity;
	}
	
	public boolean isColorMapped() {
		return colorMapped;
	}

	public void setColorMapped() {
		this.colorMapped = true;
	}
	
	/**
	 * Walks references depth first: a referenced LFlat that is color mapped is collected,
	 * otherwise its own mapped flats are, to any depth. Null references and references to null
	 * objects are logged and skipped, and only objects whose class is exactly LFlat count, not
	 * subclasses.
	 */
	public Vector getColorMapped() {
		Vector<LFlat> mappedColors = new Vector<LFlat>();
		if(references != null){
			for(int i = 0; i < references.size(); i++){
				LReference ref = (LReference)references.get(i);
				if(ref == null){
					logger.warn("empty reference found");
				}
				else{
					LObject obj = ref.getObject();
					if(obj == null){
						logger.warn("reference pointing to null found at index " + i + " of flat ");
					}
					else if(obj.getClass().equals(LFlat.class)){
						LFlat flat = (LFlat) obj;
						if(flat.isColorMapped()){
							mappedColors.addElement(flat);
						}else{
							mappedColors.addAll(flat.getColorMapped());
						}
					}
				}
			}
		}
		return mappedColors;
	}

	@Override
	public void move(float dx, float dy) {
		trimBox.setLeft(trimBox.getLeft() + dx);
		trimBox.setRight(trimBox.getRight() + dx);
		trimBox.setTop(trimBox.getTop() + dy);
		trimBox.setBottom(trimBox.getBottom() + dy);
	}
	
	/**
	 * Centres the sheet's paper, converted from millimetres to points, in the media box: a 210 mm
	 * paper is about 595.3 pt, so in a 700 pt media box delta is about 52.4. The value named left
	 * becomes the bottom edge. Any failure in the chain is logged and leaves paperBox unchanged,
	 * so getPaperBox can return null.
	 */
	public void calculatePaperBox() {
		float delta;
		try {
			PaperDef pd = plateSet.getSheetSide().getTheSheet()
					.getThePaperDef();
			delta = (float) ((mediaBox.getWidth() - (pd.getWidth() * 72d / 25.4d)) / 2);
			float left = (float) ((mediaBox.getHeight() - (pd.getHeight() * 72d / 25.4d)) / 2);
			paperBox = new Rectangle(delta, left, delta
					+ (float) (pd.getWidth() * 72d / 25.4d), left
					+ (float) (pd.getHeight() * 72d / 25.4d));
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	public Rectangle getPaperBox() {
		if (paperBox == null)
			calculatePaperBox();
		return paperBox;
	}

	public void setPaperBox(Rectangle paperBox) {
		this.paperBox = paperBox;
	}

	public Rectangle getPagesTrimBox() {
		if (pagesTrimBox == null)
			calculatePagesTrimBox();
		return pagesTrimBox;
	}

	public void setPagesTrimBox(Rectangle pagesTrimBox) {
		this.pagesTrimBox = pagesTrimBox;
	}

	public void calculatePagesTrimBox() {
		// Starts inverted (left and bottom huge, right and top very negative) so the first page's
		// box sets every edge. With no page references right stays negative and the result becomes
		// null, which makes the getter recompute on each call.
		pagesTrimBox = new Rectangle(100000, 100000, -100000, -100000);
		if (references != null) {
			for (int i = 0; i < references.size(); i++) {
				LReference ref = (LReference) references.get(i);
				if (ref.isPage()) {
					LObject obj = ref.getObject();
					if (obj != null) {
						pagesTrimBox = surround(pagesTrimBox, obj.getTrimBox());
					}
				}
			}
		}
		if (pagesTrimBox.getRight() < 0)
			pagesTrimBox = null;
	}

	public void calculatePagesCropBox() {
		pagesCropBox = new Rectangle(100000, 100000, -100000, -100000);
		if (references != null) {
			for (int i = 0; i < references.size(); i++) {
				LReference ref = (LReference) references.get(i);
				if (ref.isPage()) {
					LObject obj = ref.getObject();
					if (obj != null) {
						pagesCropBox = surround(pagesCropBox, obj.getCropBox());
					}
				}
			}
		}
		if (pagesCropBox.getRight() < 0)
			pagesCropBox = null;
	}

	private Rectangle scaleRectangle(Rectangle r) {
		return new Rectangle((float) (r.getLeft() * 72f / 25.4d),
				(float) (r.getBottom() * 72f / 25.4d),
				(float) (r.getRight() * 72f / 25.4d),
				(float) (r.getTop() * 72f / 25.4d));
	}

	/**
	 * Grows m in place to cover n and returns m; n is normalized first, which also changes the
	 * caller's rectangle.
	 */
	public Rectangle surround(Rectangle m, Rectangle n) {
		n.normalize();
		if (n.getBottom() < m.getBottom())
			m.setBottom(n.getBottom());
		if (n.getTop() > m.getTop())
			m.setTop(n.getTop());
		if (n.getLeft() < m.getLeft())
			m.setLeft(n.getLeft());
		if (n.getRight() > m.getRight())
			m.setRight(n.getRight());
		return m;
	}

	public Rectangle getPagesCropBox() {
		if (pagesCropBox == null)
			calculatePagesCropBox();
		return pagesCropBox;
	}

	public void setPagesCropBox(Rectangle pagesCropBox) {
		this.pagesCropBox = pagesCropBox;
	}

	public static class Position {

		// Parses a 4 character position: moorage (vertical, horizontal) followed by anchor (vertical, horizontal)
		public static Position valueOf(String position) {
			if (position == null)
				throw new IllegalArgumentException("The position must not be null");
			if (position.length() != 4)
				throw new IllegalArgumentException("The position must be a string containing exactly 4 characters");
			
			// For example "TLBR" gives a moorage of (-1,-1), the top-left point, and an anchor of
			// (1,1), the bottom-right one. Slots are not checked, so L in a vertical slot also
			// yields -1.
			char mc = position.charAt(0);
			char ma = position.charAt(1);
			Point moorage = new Point();
			moorage.x = toOrdinate(ma);
			moorage.y = toOrdinate(mc);

			char ac = position.charAt(2);
			char aa = position.charAt(3);
			Point anchor = new Point();
			anchor.x = toOrdinate(aa);
			anchor.y = toOrdinate(ac);

			return new Position(moorage, anchor);
		}

		private Point mInnerAnchor;
		private Point mOuterAnchor;

		private Position(Point innerAnchor, Point outerAnchor) {
			mInnerAnchor = innerAnchor;
			mOuterAnchor = outerAnchor;
		}
		
		public Point getMoorage() {
			return mInnerAnchor;
		}

		public Point getAnchor() {
			return mOuterAnchor;
		}
		
		/**
		 * Upper case only; any other character, lower case included, throws.
		 */
		private static int toOrdinate(char c) {
			if (c == 'T' || c == 'L')
				return -1;
			if (c == 'C')
				return 0;
			if (c == 'B' || c == 'R')
				return 1;
			throw new IllegalArgumentException("The ordinate character " + c + " must be one of: [T,L,B,R,C]");
		}
		
	}
		
	public void quad(LFlat baseFlat, String boxType, String positionDesc,
			String scope) {
		
		// With scope SHEET the TRIM and BLEED types use the union of the page boxes instead of the
		// base flat's own box; an unknown type leaves box null.
		Rectangle box = null;
		if (boxType.equals("PLATE"))
			box = baseFlat.getMediaBox();
		else if (boxType.equals("PAPER"))
			box = baseFlat.getPaperBox();
		else if (boxType.equals("TRIM")) {
			if("SHEET".equals(scope))
				box = baseFlat.getPagesTrimBox();
			else 
				box = baseFlat.getTrimBox();
		}else if (boxType.equals("BLEED")) {
			if("SHEET".equals(scope))
				box = baseFlat.getPagesCropBox();
			else 
				box = baseFlat.getCropBox();
		}

		// This fallback also covers a paper box or page union that came back null; its edges are
		// fractions of the base media box's top and right values.
		if (box == null) {
			Rectangle nm = baseFlat.getMediaBox();
			box = new Rectangle(nm.getTop() / 4, nm.getRight() / 4,
					3 * nm.getTop() / 4, 3 * nm.getRight() / 4);
		}

		float destX2pos = 0, destY2pos = 0;
		Position position = Position.valueOf(positionDesc);
		Point moorage = position.getMoorage();
		Point anchor = position.getAnchor();
		
		switch(moorage.x){
		case -1:
			destX2pos = box.getLeft();
			break;
		case 0:
			destX2pos = (box.getLeft() + box.getRight()) / 2;
			break;
		case 1:
			destX2pos = box.getRight();
			break;
		}

		switch(moorage.y){
		case -1:
			destY2pos = box.getTop();
			break;
		case 0:
			destY2pos = (box.getTop() + box.getBottom()) / 2;
			break;
		case 1:
			destY2pos = box.getBottom();
			break;
		}
				

		float shift;
		// Moves this media box, keeping its size, so that the anchor point lands on the target.
		// With left 0, right 100 and destX2pos 300 under anchor -1, right becomes 100 + 300 - 0 =
		// 400 before left becomes 300; the reverse order would read an already moved left. The
		// change is in place, so the trim and crop boxes follow while they still share the
		// instance set by setBox.
		switch(anchor.x){
		case -1:
			mediaBox.setRight(mediaBox.getRight()+destX2pos-mediaBox.getLeft());
			mediaBox.setLeft(destX2pos);
			break;
		case 0:
			shift = destX2pos - (mediaBox.getRight() + mediaBox.getLeft()) / 2;
			mediaBox.setLeft(mediaBox.getLeft() + shift);
			mediaBox.setRight(mediaBox.getRight() + shift);
			break;
		case 1:
			mediaBox.setLeft(mediaBox.getLeft() + destX2pos - mediaBox.getRight());
			mediaBox.setRight(destX2pos);
			break;
		}

		switch(anchor.y){
		case -1:
			mediaBox.setBottom(mediaBox.getBottom() + destY2pos - mediaBox.getTop());
			mediaBox.setTop(destY2pos);
			break;
			
		case 0:
			shift = destY2pos - (mediaBox.getBottom() + mediaBox.getTop()) / 2;
			mediaBox.setTop(mediaBox.getTop() + shift);
			mediaBox.setBottom(mediaBox.getBottom() + shift);
			break;
		case 1:
			mediaBox.setTop(mediaBox.getTop()+ destY2pos - mediaBox.getBottom());
			mediaBox.setBottom(destY2pos);
			break;
		}
	}

	/**
	 * Finds the slot the media box already occupies. For counts 1 to 100 it places a copy and
	 * returns count minus one at the first copy whose top and right offsets together are within
	 * half a step, with 0.001 slack; otherwise it returns 0. The copy is needed because
	 * quadRectangle changes its argument.
	 */
	public int sectionOffset(FastTrackContext ctx, LFlat baseFlat,
			String scope, int count, CollateDefinition collateDef)
			throws TaskError {
		float step = ctx.getPDFValue(collateDef.getStep());
		for (int i = 1; i < 101; i++) {
			Rectangle rect = new Rectangle(mediaBox);
			rect = quadRectangle(ctx, rect, baseFlat, scope, i, collateDef);
			if (Math.abs(rect.getTop() - mediaBox.getTop())
					+ Math.abs(rect.getRight() - mediaBox.getRight()) - 0.001
					<= step / 2) {
				return i - 1;
			}
		}
		// no matching section found
		return 0;
	}

	public void quadCollate(FastTrackContext ctx, LFlat baseFlat, String scope,
			int count, CollateDefinition collateDef) throws TaskError {

		mediaBox = quadRectangle(ctx, mediaBox, baseFlat, scope, count, collateDef);
	}

	// Moves the rectangle to the slot of the given collate count along the collate direction
	public Rectangle quadRectangle(FastTrackContext ctx, Rectangle rectangle,
			LFlat baseFlat, String scope, int count,
			CollateDefinition collateDef) throws TaskError {
		Rectangle box = baseFlat.getTrimBox();
		float step = ctx.getPDFValue(collateDef.getStep());
		float activeX2posSum = 0, activeY2posSum = 0;

		// Direction defaults to DOWN and pattern to SAWTOOTH. DOWN and UP measure heights, other
		// directions widths: the base trim gives the available length and this flat's trim the
		// length of one item.
		String direction = ctx.resolve(collateDef.getDirection(), "DOWN");
		float activePageSize;
		float allTrimSize;
		if (direction.equals("DOWN") || direction.equals("UP")) {
			activePageSize = box.getHeight();
			allTrimSize = this.getTrimBox().getHeight();
		} else {
			activePageSize = box.getWidth();
			allTrimSize = this.getTrimBox().getWidth();
		}

		String pattern = ctx.resolve(collateDef.getPattern(), "SAWTOOTH");
		float startMargin = ctx.getPDFValue(collateDef.getStartMargin());
		float stopMargin = ctx.getPDFValue(collateDef.getStopMargin());

		// Counts the slots that fit, at least one. For example, available 800, margins 20 and 20,
		// item 100 and step 50 give (800 - 40 - 100) / 50 = 13.2, truncated to 13, plus 1: 14
		// slots spanning 13 * 50 + 100 = 750.
		int numPerRow = (int) ((activePageSize - (startMargin + stopMargin) - allTrimSize)
				/ Math.abs(step)) + 1;
		if (numPerRow < 1)
			numPerRow = 1;

		float trimSizeWithPages = (numPerRow - 1) * step + allTrimSize;
		boolean right2left = false;

		// DOWN and RIGHT keep the start margin and give the leftover to the stop margin (800 - 20
		// - 750 = 30 in the example); other directions keep the stop margin and recompute the
		// start.
		if (direction.equals("DOWN") || direction.equals("RIGHT")) {
			stopMargin = activePageSize - startMargin - trimSizeWithPages;
		} else {
			right2left = true;
			startMargin = activePageSize - stopMargin - trimSizeWithPages;
		}

		// ZIGZAG bounces between slot 1 and numPerRow, so with 3 per row counts 1 to 6 map to
		// slots 1, 2, 3, 2, 1, 2; SAWTOOTH wraps instead, so count 7 maps to slot 1.
		if (pattern.equals("ZIGZAG")) {
			int trimSlotNumber = 1;
			for (int i = 2; i <= count; i++) {
				if (right2left) {
					if (trimSlotNumber == 1) {
						right2left = false;
						trimSlotNumber++;
					} else {
						trimSlotNumber--;
					}
				} else {
					if (trimSlotNumber == numPerRow) {
						right2left = true;
						trimSlotNumber--;
					} else {
						trimSlotNumber++;
					}
				}
			}
			count = trimSlotNumber;
		} else {
			while (count > numPerRow)
				count = count - numPerRow;

		}

		float shift = (count - 1) * step;

		float newX2Pos ;
		
		// For UP and LEFT the offset is measured back from the far end; in the example, count 3
		// going DOWN gives 20 + 2 * 50 = 120.
		if (direction.equals("DOWN") || direction.equals("RIGHT")) {
			newX2Pos = startMargin + shift;
		} else {
			newX2Pos = activePageSize - stopMargin - shift
					- allTrimSize;
		}
		float relShiftX = 0;
		float relShiftY = 0;
		// Vertical directions set the new top to the base trim height minus the offset (800 - 120
		// = 680 in the example); horizontal ones set the new left to the offset. Only that one
		// axis moves.
		if (direction.equals("DOWN") || direction.equals("UP")) {
			relShiftY = box.getHeight() - newX2Pos - rectangle.getTop();
		} else {
			relShiftX = newX2Pos - rectangle.getLeft();
		}
		rectangle.setTop(rectangle.getTop() + relShiftY);
		rectangle.setRight(rectangle.getRight() + relShiftX);
		rectangle.setBottom(rectangle.getBottom() + relShiftY);
		rectangle.setLeft(rectangle.getLeft() + relShiftX);
		
		return rectangle;
	}

	
	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
	
	/**
	 * REGISTRATION returns the plate set's ink tab itself and NONE gives null; the other keys wrap
	 * an ink taken from that tab, except COLORMAPPED, which wraps a placeholder ink.
	 */
	public UnifiedInkTab calculateColor(String inkName) {
		UnifiedInkTab ink = plateSet.getInkTab();
		if (!inkName.equals("REGISTRATION")) {
			if (inkName.equals("NONE"))
				ink = null;
			else if (inkName.equals("DARKEST"))
				ink = new UnifiedInkTab(ink.getDarkest());
			else if (inkName.equals("DARKESTORBLACK"))
				ink = new UnifiedInkTab(ink.getDarkestOrBlack());
			else if(inkName.equals("COLORMAPPED"))
				ink = new UnifiedInkTab(new UnifiedInk("COLORMAPPED", "COLORMAPPED"));
			else
				ink = new UnifiedInkTab(ink.getInk(inkName));
		}
		return ink;
	}
	
	HashMap colors = new HashMap();
	
	/**
	 * containsKey is tested rather than a null get, so a null result such as NONE is cached too
	 * and never recomputed.
	 */
	public UnifiedInkTab getColor(String key) {
		if (!colors.containsKey(key))
			colors.put(key, calculateColor(key));
		return (UnifiedInkTab) colors.get(key);
	}
	
	

	/**
	 * Every reference must be Comparable with the others, or Collections.sort throws
	 * ClassCastException.
	 */
	public void sort(){
		Collections.sort(references);
	}
	
	public String getSourceClipPath() {
		return sourceClipPath;
	}

	public void setSourceClipPath(String sourceClipPath) {
		this.sourceClipPath = sourceClipPath;
	}
	
	public String getClipPath() {
		return clipPath;
	}

	public void setClipPath(String clipPath) {
		this.clipPath = clipPath;
	}

	public LFlat() {
		pageNumber = 1;
		setBox(new Rectangle(210, 300));
		references = new Vector();
	}

	/**
	 * All three fields get one shared Rectangle, so a move or quad on one changes the others until
	 * one is replaced.
	 */
	public void setBox(Rectangle size) {
		cropBox = size;
		mediaBox = size;
		trimBox = size;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageNumber() {
		return pageNumber;
	}
	public Vector getReferences() {
		return references;
	}

	public void setReferences(Vector references) {
		this.references = references;
	}

	public void addReference(LReference reference) {
		references.addElement(reference);
	}

	public String getPageLabel() {
		return pageLabel;
	}

	public void setPageLabel(String progresspageLabel) {
		this.pageLabel = progresspageLabel;
	}
	public Rectangle getCropBox() {
		return cropBox;
	}

	public void setCropBox(Rectangle cropBox) {
		this.cropBox = cropBox;
	}
	public Rectangle getMediaBox() {
		return mediaBox;
	}

	public void setMediaBox(Rectangle mediaBox) {
		this.mediaBox = mediaBox;
	}
	public Rectangle getTrimBox() {
		return trimBox;
	}

	public void setTrimBox(Rectangle trimBox) {
		this.trimBox = trimBox;
	}
	public LFlatSet parent() {
		return parent;
	}

	public PlateSet getPlateSet() {
		return plateSet;
	}

	public void setPlateSet(PlateSet plateSet) {
		this.plateSet = plateSet;
	}

	/**
	 * Sizes are in millimetres. After setBox, the media box is replaced on its own and widened by
	 * the margins, which are subtracted at left and bottom and added at right and top, while the
	 * crop and trim boxes keep the page size.
	 */
	public void boxesFromFile(Page page) {
		double h, v;
		h = page.getHSize();
		v = page.getVSize();
		setBox(LLib.rectangleFromMM(v, h));
		setMediaBox(LLib.rectangleFromMMlbrt(-page.getLeftMargin(),
				-page.getBottomMargin(), h + page.getRightMargin(), v + page.getTopMargin()));
	}

	/**
	 * move runs first and reads the old lower-left corner, so the trim box shifts by the same
	 * amount that brings the media box to the origin; the crop box follows only if it shares the
	 * trim box instance.
	 */
	public void normalizeMediaBox() {
		move(-mediaBox.getLeft(), -mediaBox.getBottom());
		mediaBox = new Rectangle(0, 0, mediaBox.getWidth(), mediaBox
				.getHeight());
	}

	Rectangle cropBox;
	Rectangle mediaBox;
	Rectangle trimBox;
	Rectangle artBox;
	Rectangle paperBox;
	Rectangle pagesTrimBox;
	Rectangle pagesCropBox;
	private String pageSlotLayerId;

	protected static Logger logger = Logger.getLogger(LFlat.class.getName());
	
	public void setPageSlotLayerId(String pageSlotLayerId) {
		this.pageSlotLayerId = pageSlotLayerId;
	}
	
	public String getPageSlotLayerId() {
		return pageSlotLayerId;
	}
}
