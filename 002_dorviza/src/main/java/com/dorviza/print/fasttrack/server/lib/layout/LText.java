/*
 * Text as an LObject: a shared FontSelector splits the string into chunks whose fonts cover its
 * characters, and the trim box is measured from their widths, ascents and descents, or for
 * vertical text from one M width and one leading per character. Fonts and the selector are static
 * caches guarded by synchronized static methods. splitVertical turns texts into one LText per
 * character, stacked in an M-wide column.
 */
package com.dorviza.print.fasttrack.server.lib.layout;

import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.FontSelector;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class LText implements LObject {

	// TODO implement cropbox, trimbox, medieabox and mask properly for text.
	// TODO implement chunks and LTextbox
	private static Hashtable<String, Font> fonts = new Hashtable();
	private static Hashtable<String, BaseFont> baseFonts = new Hashtable();
	private static Hashtable<String, BaseFont> calculatedBaseFonts = new Hashtable();
	private static FontSelector fontSelector = null;

	Rectangle cropBox;
	Rectangle trimBox;
	Rectangle mediaBox;
	String clipPath; // TODO find out the format of clippath!
	
	String color;

	Integer pointSize = 24; // TODO take into account factor 12
	Font font = null;
	ArrayList chunks = null;
	boolean verticalBaseline = false;
	String text;

	/**
	 * Built once on first call; FontSelector uses the first added font that has each glyph, so
	 * Helvetica comes first and the four CJK fonts cover the rest.
	 */
	public synchronized static FontSelector getFontSelector() throws IOException, DocumentException {
		if (fontSelector == null) {
			fontSelector = new FontSelector();
			fontSelector.addFont(new Font(Font.HELVETICA));
			fontSelector.addFont(FontFactory.getFont("STSong-Light", "UniGB-UCS2-H", false));
			fontSelector.addFont(FontFactory.getFont("MSung-Light", "UniCNS-UCS2-H", false));
			fontSelector.addFont(FontFactory.getFont("HeiseiMin-W3", "UniJIS-UCS2-H", false));
			fontSelector.addFont(FontFactory.getFont("HYGoThic-Medium", "UniKS-UCS2-H", false));
			}
		return fontSelector;
	}

	/**
	 * Cached by family name only, so the first font seen for a family decides that family's base
	 * font from then on.
	 */
	private synchronized static BaseFont getBaseFont(Font font) {
		String familyName = font.getFamilyname();
		if (!baseFonts.containsKey(familyName))
			baseFonts.put(familyName, font.getCalculatedBaseFont(false));
		return baseFonts.get(familyName);
	}

	/**
	 * The key is the family plus "_" plus the size, such as "_24" for 24 points; the cached Font
	 * is shared, so a change to it reaches every holder.
	 */
	public synchronized static Font getFont(Font font, Integer poiSize) {
		String key = font.getFamilyname() + "_" + poiSize.toString();
		if (!fonts.containsKey(key)) {
			fonts.put(key, new Font(getBaseFont(font), poiSize.intValue()));
		}
		return fonts.get(key);
	}

	
	/**
	 * x moves right, and y moves down because it is subtracted from top and bottom; after setBox,
	 * the trim, crop and media boxes are one object, so all three move.
	 */
	public void move(float x, float y) {
		trimBox.setLeft(trimBox.getLeft() + x);
		trimBox.setRight(trimBox.getRight() + x);

		trimBox.setTop(trimBox.getTop() - y);
		trimBox.setBottom(trimBox.getBottom() - y);
	}

	public Integer getPointSize() {
		return this.pointSize;

	}

	double orientation = 0;

	/**
	 * orientation adds up every angle, but the box changes only when this call's angle is 90 or
	 * 270: width and height swap around the lower-left corner, so 100 by 20 becomes 20 by 100.
	 */
	public void rotate(Integer angle) {
		orientation = orientation + angle;
		if (angle == 90 || angle == 270) {
			// get height
			float height = trimBox.getHeight();
			float width = trimBox.getWidth();
			trimBox.setRight(trimBox.getLeft() + height);
			trimBox.setTop(trimBox.getBottom() + width);

		}
	}

	public Font getFont() {
		return this.font;
	}

	public ArrayList getChunks() {
		return chunks;
	}

	/**
	 * An empty chunk list falls back to Helvetica; otherwise the first chunk's font decides,
	 * fetched through the shared cache at the current pointSize.
	 */
	private Font calculateFont() throws RemoteException {
		if (chunks.isEmpty())
			return getFont(new Font(Font.HELVETICA), pointSize);
		return getFont(((Chunk) (chunks.get(0))).getFont(), pointSize);
	}

	private ArrayList calculateChunks(String text, Integer poiSize)
			throws IOException, DocumentException {
		return getFontSelector().process(text).getChunks();
	}

	/**
	 * Chunks must exist before calculateFont reads them, and calculateBounderies runs last because
	 * it needs font, text, pointSize and verticalBaseline set.
	 */
	public LText(String text, Integer poiSize, Boolean vertical)
			throws IOException, DocumentException {
		chunks = calculateChunks(text, poiSize);

		this.font = calculateFont();
		this.text = text;

		this.pointSize = poiSize;
		this.verticalBaseline = vertical;
		calculateBounderies();
	}

	public LText(String text, Integer poiSize) throws IOException,
			DocumentException {
		System.out.println("creating ltext from text:" + text);
		chunks = calculateChunks(text, poiSize);
		font = calculateFont();
		this.text = text;
		this.pointSize = poiSize;

		calculateBounderies();
	}

	private void calculateBounderies() {
		// TODO this should take into account the offset of a character.
		BaseFont bf = font.getCalculatedBaseFont(false);
		// Vertical text is one M wide and one leading tall per character.
		if (verticalBaseline) {
			this.trimBox = new Rectangle(0, 0, bf.getWidthPoint("M", pointSize),
					text.length() * leading());
		} else {
			float width = 0;
			float ascent = 0;
			float descent = 0;
			float startx=0;
			float starty=0; 

			for (int i = 0; i < chunks.size(); i++) {
				Chunk c = (Chunk) chunks.get(i);
				BaseFont cf = c.getFont().getCalculatedBaseFont(false);
				width += cf.getWidthPoint(c.getContent(), pointSize);
				float ccascent = cf.getAscentPoint(c.getContent(), pointSize);
				float ccdescent = cf.getDescentPoint(c.getContent(), pointSize);
				if (ccascent > ascent) {
					ascent = ccascent;
				}
				if (ccdescent < descent) {
					descent = ccdescent;
				}
			}
			// Chunks with ascents 17 and 18 and descents -4 and -5 give a box from y -5 to 18, as
			// wide as all chunks together.
			this.trimBox = new Rectangle(0, descent, width, ascent);

		}
	}

	public String getColor() {
		
		return color;
	}
	
	public String getText() {
		return text;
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

	public LText() {
		System.out.println("creating ltext ");
		this.setBox(new Rectangle(210, 300));
	}

	public void setBox(Rectangle box) {
		this.cropBox = box;
		this.trimBox = box;
		this.mediaBox = box;
	}

	public Rectangle getCropBox() {
		return this.cropBox;
	}

	public void setCropBox(Rectangle box) {
		this.cropBox = box;
	}

	public Rectangle getTrimBox() {
		return this.trimBox;
	}

	public void setTrimBox(Rectangle trimBox) {
		this.trimBox = trimBox;
	}

	public Rectangle getMediaBox() {
		return this.mediaBox;
	}

	public void setMediaBox(Rectangle mediaBox) {
		this.mediaBox = mediaBox;
	}

	public boolean getVerticalBaseline() {
		System.out.println("returning vertical base line " + verticalBaseline);
		return this.verticalBaseline;
	}

	/**
	 * Reads only the LText elements of textAreas; each character becomes a new LText with the
	 * source's point size and colour, and any constructor exception propagates.
	 */
	public Vector splitVertical(Vector textAreas, float height) throws IOException, DocumentException {
		Vector chars = new Vector();

		Iterator i = textAreas.iterator();

		while (i.hasNext()) {
			LText text = (LText) i.next();
			float leadingPt = text.leading();
			String textText = text.getText();
			Rectangle textTrimBox = text.getTrimBox();
			float ptSize = leadingPt; // TODO get real ptSize

			// With leading 30, trim height 120, four characters and height 300, startPt is 30 -
			// 120 - (300 - 120) / 2 = -180, so the characters sit at -180, -150, -120 and -90.
			float startPt = ptSize - textTrimBox.getHeight();
			char[] cs = textText.toCharArray();
			// center the column of characters vertically within the given height
			startPt -= (height - leadingPt * cs.length) / 2;
			for (Integer j = 0; j < cs.length; j++) {
				char left = cs[j];
				String slefts = String.valueOf(left);
				LText leftText = new LText(slefts, text.getPointSize());
				
				leftText.setColor(text.color);
				Rectangle c = LLib.moveRectangle(leftText.getTrimBox(), 0, startPt);

				// Half the difference between the width of M and the width of this character, so a
				// narrow character is shifted right to sit centred in the column.
				float xinc = text.getFont().getCalculatedBaseFont(false).getWidthPoint("M", text.getPointSize())
						- text.getFont().getCalculatedBaseFont(false).getWidthPoint(slefts, text.getPointSize());
				xinc = xinc / 2;

				c.setLeft(textTrimBox.getLeft() + xinc);

				c.setRight(textTrimBox.getRight() + xinc);
				startPt += leadingPt;
				leftText.setTrimBox(c);

				chars.add(leftText);
			}
		}

		return chars;
	}

	/**
	 * Leading at 0.6 line spacing, scaled by pointSize / 12: a value of 14.4 from the font becomes
	 * 28.8 at 24 points.
	 */
	private float leading() {
		return this.font.getCalculatedLeading(0.6f) * this.pointSize / 12;

	}
}
