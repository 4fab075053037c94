/*
 * Provides the base for table cell renderers that are tuned by a hints table. Hints are stored
 * under "<renderer class>#<hint name>" keys; a lookup falls back to the key of the base renderer
 * class, then to a default. applyHints uses hints to set the border, an optional outer border and
 * the foreground color. The empty flag makes each renderer show a blank cell, and the string and
 * icon renderers take their alignment from the BV_TableAdapter model.
 */
package com.dorviza.print.fasttrack.client.plugins.baseview;

import com.barco.bg.core.server.ui.general.focusrenderers.BG_TDefaultTableCellRenderer;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;

import java.awt.Color;
import java.awt.Component;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * The BV_Renderer collection provides the DefaultTableCellRenderers used to
 * render specific columns. Typically a StringRenderer, NumberRenderer,
 * IconRenderer, ... ({@link BV_Table}).
 */
public abstract class BV_Renderer extends BG_TDefaultTableCellRenderer {

    /**
     * Twenty-pixel left inset; the three borders below draw a one-pixel bottom line in the table
     * background, a light grey or a darker grey.
     */
    public static Border sLevel1LabelBorder = new EmptyBorder(0,20,0,0);
    public static Border sEmptyBetweenBorder = new MatteBorder(0,0,1,0,UIManager.getColor("Table.background"));
    public static Border sLineBetweenBorder = new MatteBorder(0, 0, 1, 0, new Color(236,236,236));
    public static Border sThickLineBetweenBorder = new MatteBorder(0, 0, 1, 0, new Color(0xB3B3B3));

	/**
	 * When true, each renderer draws the cell without its value.
	 */
	protected boolean iEmpty = false;


	/**
	 * Hint names; each is combined with a renderer class to build the hint key.
	 */
	public static final String sBorder = "Border";
	public static final String sOuterBorder = "OuterBorder";
	public static final String sFgColor = "FgColor";
	public static final String sEmpty = "Empty";

	
	/**
	 * @param	aHints may be null
	 * @param	aValue may not be null
	 */	
	public static Hashtable<String, Object> addHint(Hashtable<String, Object> aHints, Class<?> aRenderer, String aHint, Object aValue) {
		// A null value is rejected because setHint treats null as removal.
		if (aValue == null)
			throw new IllegalArgumentException();
		return setHint(aHints, aRenderer, aHint, aValue);
	}
	

	/**
	 * @param	aHints may be null
	 * @param	aRenderer may be null
	 * @param	aHint may not be null
	 */	
	public static Hashtable<String, Object> removeHint(Hashtable<String, Object> aHints, Class<?> aRenderer, String aHint) {
		return setHint(aHints, aRenderer, aHint, null);
	}
	
	
	/**
	 * @param	aHints may be null
	 * @param	aRenderer may be null
	 * @param	aHint may be null
	 */	
	public static Object getHint(Hashtable<String, Object> aHints, Class<?> aRenderer, String aHint, Object aDefault) {
		// Lookup order is the renderer's own key, then the key of the base renderer class, then
		// aDefault. Example: for StringRenderer and "Border", the first key is "class " plus the
		// nested class's binary name plus "#Border".
		Object result = null;
		
		if (aHints != null && aHint != null) {
			try {
				if (aRenderer != null)
					result = aHints.get(aRenderer.toString() + "#" + aHint);
				if (result == null)
					result = aHints.get(BV_Renderer.class.toString() + "#" + aHint);
				if (result == null)
					result = aDefault;
			} catch (Exception e) {
				JM_Log.error(e.getMessage(), e);
			}
		} else {
			result = aDefault;
		}
		
		return result;
	}
	
	
    public void setEmpty(boolean aEmpty) {
        iEmpty = aEmpty;
    }
	

	/**
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent
	 */
	public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean aIsSelected, boolean aHasFocus, int aRow, int aColumn) {
		// Foreground is reset before delegating so a color from an earlier cell is not carried
		// over.
		setForeground(null);
		return super.getTableCellRendererComponent(aTable, iEmpty?null:aValue, aIsSelected, aHasFocus, aRow, aColumn);
	}
	
	/**
	 * @param	aHints may be null
	 */	
	public void applyHints(Hashtable<String, Object> aHints) {
		// The default border is wrapped by the outer border hint, if present, through a
		// CompoundBorder.
		Border lBorder = (Border) getHint(aHints, sBorder, BG_TDefaultTableCellRenderer.DEFAULT_BORDER);
		Border lOuterBorder = (Border) getHint(aHints, sOuterBorder, null);
		if (lOuterBorder != null)
			lBorder = new CompoundBorder(lOuterBorder, lBorder);		
		setBorder(lBorder);
		
		Color lColor = (Color) getHint(aHints, sFgColor, null);
		// The foreground is changed only when a color hint exists.
		if (lColor != null)
			setForeground(lColor);
	}
	
	
	/**
	 * @param	aHints may be null
	 */	
	public Object getHint(Hashtable<String, Object> aHints, String aHint, Object aDefault) {
		// Uses the runtime class, so a hint set for a subclass overrides the same hint set for all
		// renderers.
		return getHint(aHints, this.getClass(), aHint, aDefault);
	}
	
	
	/**
	 * @param	aHints may be null
	 * @param	aRenderer may be null
	 * @param	aHint may be null
	 */	
	private static Hashtable<String, Object> setHint(Hashtable<String, Object> aHints, Class<?> aRenderer, String aHint, Object aValue) {
		// A new table is created when none is given, so callers must keep the returned table.
		Hashtable<String, Object> result = (aHints != null) ? aHints : new Hashtable<String, Object>();
		
		if (aRenderer == null)
			aRenderer = BV_Renderer.class;
		
		if (aValue != null)
			result.put(aRenderer.toString() + "#" + aHint, aValue);
		else
			result.remove(aRenderer.toString() + "#" + aHint);
		
		return result;
	}
	
	
	public static class StringRenderer extends BV_Renderer {
		
		public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean aIsSelected, boolean aHasFocus, int aRow, int aColumn) {
			super.getTableCellRendererComponent(aTable, aValue, aIsSelected, aHasFocus, aRow, aColumn);
			
			if (aValue != null && !iEmpty) {
				setText(String.valueOf(aValue));
			}
			
			// The view column is converted to a model column because columns may be reordered; the
			// model must be a BV_TableAdapter.
			int lRealColumn = aTable.convertColumnIndexToModel(aColumn);
			setHorizontalAlignment(((BV_TableAdapter) aTable.getModel()).getColumnAlignment(lRealColumn));
			
			return this;
		}
	}
	
	
	public static class NumberRenderer extends StringRenderer {

		public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean aIsSelected, boolean aHasFocus, int aRow, int aColumn) {
			if (aValue == null) {
				// Passing the string form means the text always comes from String.valueOf, e.g. 42
				// becomes "42".
				aValue = ""; // a null value is rendered as empty text
			}
			super.getTableCellRendererComponent(aTable, String.valueOf(aValue), aIsSelected, aHasFocus, aRow, aColumn);
			return this;
		}
	}
	
	
	public static class IconRenderer extends BV_Renderer {
		
		public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean aIsSelected, boolean aHasFocus, int aRow, int aColumn) {
			super.getTableCellRendererComponent(aTable, aValue, aIsSelected, aHasFocus, aRow, aColumn);

			// An Icon shows with no text, a null value or empty mode shows nothing, and any other
			// value shows its text with no icon.
			if (aValue instanceof Icon && !iEmpty) {
				setIcon((Icon) aValue);
				setText(null);
			} else if (aValue == null || iEmpty) {
				setIcon(null);
				setText(null);
			} else {
				setIcon(null);
				setText(aValue.toString());
			}
			
			int lRealColumn = aTable.convertColumnIndexToModel(aColumn);
			setHorizontalAlignment(((BV_TableAdapter) aTable.getModel()).getColumnAlignment(lRealColumn));

			return this;
		}
	}

	
	public static class LabelRenderer extends BV_Renderer {
		
		public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean aIsSelected, boolean aHasFocus, int aRow, int aColumn) {
			Icon lIcon = null;
			String lText = null;
			
			if (!iEmpty) {
				// A JLabel value gives both icon and text; other values give text only, and the
				// icon is set after delegating because the base call renders text only.
				if (aValue instanceof JLabel) {
					JLabel lLabel = (JLabel) aValue;
					lIcon = lLabel.getIcon();	
					lText = lLabel.getText();	
				} else if (aValue != null) {
					lText = aValue.toString();
				}
			}
			
			Component result = super.getTableCellRendererComponent(aTable, lText, aIsSelected, aHasFocus, aRow, aColumn);
			
			if (result instanceof JLabel) {
				((JLabel) result).setIcon(lIcon);
			}
			
			return result;
		}
	}
	
}
