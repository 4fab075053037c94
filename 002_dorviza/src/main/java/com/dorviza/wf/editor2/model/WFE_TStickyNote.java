package com.dorviza.wf.editor2.model;

import com.dorviza.wf.editor2.widget.WFE_IWidgetConstants;

import java.awt.Dimension;
import java.awt.Point;

import org.jdom.Element;

/**
 *	Represents a sticky note/comment.
 */
public class WFE_TStickyNote extends WFE_IElement {
	
	public static final String PROPNAME_TEXT = "text";
	public static final String PROPNAME_SIZE = "size";
	/**
	 * This string is both the property name for color changes and the default color value.
	 */
	public static final String PROPNAME_COLOR = "yellow";
	
	private String iColor;
	private String iText;
	
	private Dimension iSize;
	
	/**
	 * Constructor
	 */
	public WFE_TStickyNote() {
		iColor = PROPNAME_COLOR;
		iText = "";
		iSize = new Dimension(WFE_IWidgetConstants.SIZE_STICKY_NOTE_WIDGET);
	}
	
	/**
	 * Returns the name of the class of the corresponding widget
	 */
	public String getWidgetClassName() {
		return "com.dorviza.wf.editor2.widget.WFE_TStickyNoteWidget";
	}
	
	/**
	 * Sets the text label of the sticky note
	 */
	public void setText(String theText) {
		String aOldText = iText;
		iText = theText;
		firePropertyChange(PROPNAME_TEXT, aOldText, iText);
	}
	
	/**
	 * Returns the text label of the sticky note
	 */
	public String getText() {
		return iText;
	}

	/**
	 * Sets the color of the sticky note
	 */
	public void setColor(String theColor) {
		String aOldColor = iColor;
		iColor = theColor;
		firePropertyChange(PROPNAME_COLOR, aOldColor, iColor);
	}
		
	/**
	 * Returns the color of the sticky note
	 */
	public String getColor() {
		return iColor;
	}

	/**
	 * Returns the selected size
	 */
	public Dimension getSize() {
		// A clone is returned so callers cannot resize the note without going through setSize.
		return (Dimension)iSize.clone();
	}

	/**
	 * Sets the given size as the selected size
	 */
	public void setSize(Dimension theSize) {
		Dimension aOldSize = iSize;
		// A copy of the given Dimension is stored. fromXML later writes width and height into that
		// copy in place, so the caller's object is never changed.
		iSize = new Dimension(theSize);
		firePropertyChange(PROPNAME_SIZE, aOldSize, iSize);
	}

	/**
	 * Returns this sticky note as an XML element
	 */
	public Element toXML() {
		// Set the element data in XML
		Element aNote = new Element("stickynote");
		Point aLocation = getPreferredLocation();
		aNote.setAttribute("preflocx", String.valueOf(aLocation.x));
		aNote.setAttribute("preflocy", String.valueOf(aLocation.y));
		aNote.setAttribute("width", String.valueOf(iSize.width));
		aNote.setAttribute("height", String.valueOf(iSize.height));
		aNote.setAttribute("color", iColor);
		
		aNote.setText(iText);
		
		return aNote;
	}
	
	/**
	 * Reads this sticky note from the given XML element
	 * @param theXML
	 */
	public void fromXML(Element theXML) {
		// Parse preferred location
		int preflocX = Integer.parseInt(theXML.getAttributeValue("preflocx"));
		int preflocY = Integer.parseInt(theXML.getAttributeValue("preflocy"));
		setPreferredLocation(new Point(preflocX, preflocY));
		
		// Parse width and height
		String width = theXML.getAttributeValue("width");
		// Width, height and color are optional, and missing ones keep their current values. None
		// of these fields fire a property change here.
		if (width != null)
			iSize.width = Integer.parseInt(width);
		String height = theXML.getAttributeValue("height");
		if (height != null)
			iSize.height = Integer.parseInt(height);
		
		// Parse color
		String color = theXML.getAttributeValue("color");
		if (color != null) {
			iColor = color;
		}
		
		// Parse text
		iText = theXML.getText();
	}

}
