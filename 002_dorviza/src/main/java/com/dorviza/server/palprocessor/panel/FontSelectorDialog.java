/*
 * Modal dialog for choosing a font as a family plus a style from a caller-supplied map of family
 * names to style lists. setFonts must come before setFontName and before any family change, since
 * both read the map. A name that does not match the map is still shown, in red italics, by making
 * the combo box editable with a label editor. getFontName joins the chosen family and style back
 * into one name.
 */
package com.dorviza.server.palprocessor.panel;

import com.barco.bg.core.server.ui.general.BG_TComboBox;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.tgc.TGC_TLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class FontSelectorDialog extends BG_TOptionDialog
{
	private static final long serialVersionUID = 1L;
	
	private BG_TComboBox<String> mcmbFontFamily;
	private BG_TComboBox<String> mcmbFontStyle;
	
	/**
	 * Family name to its styles; the reference passed to setFonts is kept, not copied.
	 */
	private Map<String, Vector<String>> mFontProperties;

	public FontSelectorDialog(Window inParent)
	{
		super(inParent, Msg.getString("PALProcessor.FontSelector.SelectFont"), Dialog.ModalityType.APPLICATION_MODAL);

		setContent(createContentPanel());
		getYesButton().setVisible(true);
		getCancelButton().setVisible(true);
		pack();
	}

	private Component createContentPanel()
	{
		JPanel lPanel = new JPanel();
		lPanel.setOpaque(false);
		GridBagLayout gbl_lPanel = new GridBagLayout();
		gbl_lPanel.columnWidths = new int[]{0, 0, 0};
		gbl_lPanel.rowHeights = new int[]{0, 0, 0};
		gbl_lPanel.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_lPanel.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		lPanel.setLayout(gbl_lPanel);
		
		TGC_TLabel mlbFontFamily = new TGC_TLabel(Msg.getString("PALProcessor.FontSelector.FontFamily"));
		GridBagConstraints gbc_mlbFontFamily = new GridBagConstraints();
		gbc_mlbFontFamily.anchor = GridBagConstraints.EAST;
		gbc_mlbFontFamily.gridx = 0;
		gbc_mlbFontFamily.gridy = 0;
		lPanel.add(mlbFontFamily, gbc_mlbFontFamily);
		
		mcmbFontFamily = new BG_TComboBox<String>();
		mcmbFontFamily.setEditor(new InvalidItemComboEditor());
		mcmbFontFamily.addActionListener(new FontFamilyChangedListener());
		GridBagConstraints gbc_mcmbFontFamily = new GridBagConstraints();
		gbc_mcmbFontFamily.insets = new Insets(0, 4, 0, 0);
		gbc_mcmbFontFamily.fill = GridBagConstraints.HORIZONTAL;
		gbc_mcmbFontFamily.gridx = 1;
		gbc_mcmbFontFamily.gridy = 0;
		lPanel.add(mcmbFontFamily, gbc_mcmbFontFamily);
		
		TGC_TLabel mlbFontStyle = new TGC_TLabel(Msg.getString("PALProcessor.FontSelector.FontStyle"));
		GridBagConstraints gbc_mlbFontStyle = new GridBagConstraints();
		gbc_mlbFontStyle.insets = new Insets(4, 0, 0, 0);
		gbc_mlbFontStyle.anchor = GridBagConstraints.EAST;
		gbc_mlbFontStyle.gridx = 0;
		gbc_mlbFontStyle.gridy = 1;
		lPanel.add(mlbFontStyle, gbc_mlbFontStyle);
		
		mcmbFontStyle = new BG_TComboBox<String>();
		mcmbFontStyle.setEditor(new InvalidItemComboEditor());
		mcmbFontStyle.addActionListener(new FontStyleChangedListener());
		GridBagConstraints gbc_mcmbFontStyle = new GridBagConstraints();
		gbc_mcmbFontStyle.insets = new Insets(4, 4, 0, 0);
		gbc_mcmbFontStyle.fill = GridBagConstraints.HORIZONTAL;
		gbc_mcmbFontStyle.gridx = 1;
		gbc_mcmbFontStyle.gridy = 1;
		lPanel.add(mcmbFontStyle, gbc_mcmbFontStyle);
		
		return lPanel;
	}
	
	public void setFonts(Map<String, Vector<String>> inFontProperties)
	{
		mFontProperties = inFontProperties;

		mcmbFontFamily.removeAllItems();
		for (Map.Entry<String, Vector<String>> lEntry: mFontProperties.entrySet()) {
			mcmbFontFamily.addItem(lEntry.getKey());
		}
	}
	
	/**
	 * A blank name falls back to "Arial Regular". The longest family that is a case-insensitive
	 * prefix wins. With families "Arial" and "Arial Narrow", the name "arial narrow bold" gives
	 * family "Arial Narrow" and style "bold", which becomes the listed spelling such as "Bold".
	 */
	public void setFontName(String inFontName)
	{
		if (inFontName.trim().isEmpty()) inFontName = "Arial Regular";
		
		String lFamilyName = "";
		String lStyleName = "";
		boolean lFamilyMatched = false;
		boolean lStyleMatched = false;

		Vector<String> lStyles = null;
		
		for (Map.Entry<String, Vector<String>> lEntry: mFontProperties.entrySet()) {
			String lName = lEntry.getKey();
			// The prefix need not end at a word boundary, so "Arialx" also matches "Arial" and
			// leaves the style "x".
			if (inFontName.regionMatches(true, 0, lName, 0, lName.length()) && lName.length() > lFamilyName.length()) {
				lFamilyName = lName;
				lStyles = lEntry.getValue();
				lFamilyMatched = true;
			}
		}
		
		// With no matching family, the whole name is shown as an unmatched family with an empty
		// style list.
		if (lFamilyName.isEmpty()) {
			lFamilyName = inFontName;
			lStyles = new Vector<String>();
		}
		lStyleName = inFontName.substring(lFamilyName.length()).trim();
		
		mcmbFontStyle.removeAllItems();
		for (String lStyle: lStyles) {
			mcmbFontStyle.addItem(lStyle);
			if (lStyleName.equalsIgnoreCase(lStyle)) {
				lStyleName = lStyle;
				lStyleMatched = true;
			}
		}
		
		// Setting the selection on the model allows values that are not in the list. The change
		// listeners below turn editing off, so the editable flags are applied after both
		// selections.
		mcmbFontFamily.getModel().setSelectedItem(lFamilyName);
		mcmbFontStyle.getModel().setSelectedItem(lStyleName);
		mcmbFontFamily.setEditable(!lFamilyMatched);
		mcmbFontStyle.setEditable(!lStyleMatched);
	}
	
	/**
	 * Returns "" with no family and the family alone with no style; otherwise, for example, "Arial
	 * Bold".
	 */
	public String getFontName()
	{
		String lFamilyName = (String)mcmbFontFamily.getSelectedItem();
		if (lFamilyName == null) return "";
		
		String lStyleName = (String)mcmbFontStyle.getSelectedItem();
		if (lStyleName == null || lStyleName.isEmpty()) {
			return lFamilyName;
		} else {
			return lFamilyName + " " + lStyleName;
		}
	}
	
	private class FontFamilyChangedListener implements ActionListener
	{
		/**
		 * Picking a family means a listed value was chosen, so the red unmatched display is turned
		 * off and the style list is refilled. An unknown family gets an empty list. The dialog is
		 * repacked to fit the new widths.
		 */
		public void actionPerformed(ActionEvent e)
		{
			String lFamilyName = (String)mcmbFontFamily.getSelectedItem();
			if (lFamilyName == null) lFamilyName = "";
			
			Vector<String> lStyles = mFontProperties.get(lFamilyName);
			if (lStyles == null) lStyles = new Vector<String>();
			
			mcmbFontFamily.setEditable(false);

			mcmbFontStyle.removeAllItems();
			for (String lStyle: lStyles) {
				mcmbFontStyle.addItem(lStyle);
			}

			FontSelectorDialog.this.pack();
		}
	}
	
	private class FontStyleChangedListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			mcmbFontStyle.setEditable(false);

			FontSelectorDialog.this.pack();
		}
	}

	/**
	 * A JLabel used as the editor shows the value but cannot be typed into; it appears only while
	 * the combo box is editable, which here marks a value that is not in the list.
	 */
	private final static class InvalidItemComboEditor extends JLabel implements ComboBoxEditor
	{
		private static final long serialVersionUID = 1L;
		
		public InvalidItemComboEditor()
		{
			if (!BG_TSystem.MAC_OS_X) {
				setBorder(new EmptyBorder(0, 2, 0, 0));
			}
		}
		
		/**
		 * Red italic styling is applied each time the component is requested, marking the shown
		 * value as unmatched.
		 */
		@Override public Component getEditorComponent() {
			setOpaque(false);
			setForeground(Color.RED);
			setFont(getFont().deriveFont(Font.ITALIC));
			return this;
		}

		@Override public Object getItem() {
			return getText();
		}

		@Override public void setItem(Object anObject) {
			setText(String.valueOf(anObject));
		}

		/**
		 * A label produces no edits, so there is nothing to register or select.
		 */
		@Override public void addActionListener(ActionListener l) {
			// Not needed...
		}

		@Override public void removeActionListener(ActionListener l) {
			// Not needed...
		}

		@Override public void selectAll() {
			// Not needed...
		}
	}
}
