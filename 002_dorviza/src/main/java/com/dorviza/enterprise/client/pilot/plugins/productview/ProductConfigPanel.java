/*
 * Shows and edits the product view's settings. The constructor lays out one labelled row per
 * field, puts Apply under the last row and loads the stored values. Values are read from the
 * config server with defaults: keys without a slash sit under CFS_PATH, and the site and sign-in
 * fall back to the shared WebCenter site settings. Apply writes every field under CFS_PATH, then
 * tells ViewTypeModel the chosen view type and reloads it. The getters read the live form, so
 * callers also see unsaved edits. update shows the model's last error, Change follows a view type
 * picked elsewhere, and toConfigWhenEmpty brings this card forward while no site URL is entered.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.gen.Finder.Finder;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The config card of the product view: the WebCenter site and project (smart name templates
 * resolved against the selected job), the sign-in, and the view settings. Settings are kept in
 * the config server under Resources/PilotPlus/ProductView; Apply stores them and reloads the view.
 * The last error of the model is shown above the form.
 */
public class ProductConfigPanel extends ProductPanel
{
	/**
	 * Prefix of this panel's own settings; write always stores under it.
	 */
	static final String CFS_PATH = "Resources/PilotPlus/ProductView/";
	/**
	 * The same site settings path that WCCaller reads; here it only supplies defaults.
	 */
	private static final String SITE_CFS_KEY = "Remote Approval Sites/Instances/WebCenter1/";
	/** The grid holds at most 100 cells. */
	private static final int MAX_ITEMS = 100;

	private ProductTableModel iModel;
	private JLabel iMessage = new JLabel(" ");
	private JTextField iRepositoryUrl = new JTextField(40);
	private JTextField iProjectSpace = new JTextField(40);
	private JTextField iUser = new JTextField(20);
	private JPasswordField iPassword = new JPasswordField(20);
	/**
	 * Spinner models are (initial, minimum, maximum, step): thumbnail height runs from 32 to 500
	 * in steps of 10, starting at 100, and the large thumbnail starts at 250.
	 */
	private JSpinner iMaxHeight = new JSpinner(new SpinnerNumberModel(100, 32, 500, 10));
	private JSpinner iLargeMaxHeight = new JSpinner(new SpinnerNumberModel(250, 32, 500, 10));
	/**
	 * Item count runs from 1 to 100 and cache size from 1 to 1000, starting at 50.
	 */
	private JSpinner iMaxItems = new JSpinner(new SpinnerNumberModel(MAX_ITEMS, 1, MAX_ITEMS, 10));
	private JSpinner iMaxCache = new JSpinner(new SpinnerNumberModel(50, 1, 1000, 10));
	private JComboBox<String> iViewType = new JComboBox<String>(new String[] {
			ViewTypeModel.sSlotViewThumbs, ViewTypeModel.sSlotViewLargeThumbs, ViewTypeModel.sSlotViewTable });

	public ProductConfigPanel(ProductTableModel model)
	{
		iModel = model;
		setLayout(new BorderLayout());
		JPanel form = new JPanel(new GridBagLayout());
		form.setOpaque(false);
		// addRow returns the next free row, so the Apply button lands in the field column under
		// the last row.
		int row = 0;
		row = addRow(form, row, "ProductConfigPanel.url", iRepositoryUrl);
		row = addRow(form, row, "ProductConfigPanel.project", iProjectSpace);
		row = addRow(form, row, "ProductConfigPanel.user", iUser);
		row = addRow(form, row, "ProductConfigPanel.password", iPassword);
		row = addRow(form, row, "ProductConfigPanel.thumbsize", iMaxHeight);
		row = addRow(form, row, "ProductConfigPanel.largethumbsize", iLargeMaxHeight);
		row = addRow(form, row, "ProductConfigPanel.maxitems", iMaxItems);
		row = addRow(form, row, "ProductConfigPanel.maxcache", iMaxCache);
		row = addRow(form, row, "ProductConfigPanel.viewtype", iViewType);
		JButton apply = new JButton(Loc.translate("ProductConfigPanel.apply"));
		apply.addActionListener((ActionEvent e) -> apply());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row;
		c.anchor = GridBagConstraints.WEST;
		form.add(apply, c);
		add(iMessage, BorderLayout.NORTH);
		add(form, BorderLayout.CENTER);
		addMouseListener(new ProductMouseListener());
		// load runs last, after every field has been created.
		load();
	}

	private int addRow(JPanel form, int row, String key, JComponent field)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.anchor = GridBagConstraints.EAST;
		// Labels sit right-aligned in column 0 and fields left-aligned in column 1, sharing the
		// same insets.
		c.insets = new Insets(3, 10, 3, 5);
		form.add(new JLabel(Loc.translate(key)), c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		form.add(field, c);
		return row + 1;
	}

	/** Reads the stored settings; the site and sign-in default to the configured WebCenter site. */
	private void load()
	{
		// Nested reads: the panel's own value first, then the shared site setting, then "". For
		// example, with no RepositoryUrl stored but Website set, the field shows the Website
		// value.
		iRepositoryUrl.setText(read("RepositoryUrl", read(SITE_CFS_KEY + "Website", "")));
		// <job/> is a smart name template resolved against the selected job.
		iProjectSpace.setText(read("ProjectSpace", "<job/>"));
		iUser.setText(read("User", read(SITE_CFS_KEY + "UserName", "")));
		iPassword.setText(read("Password", read(SITE_CFS_KEY + "Password", "")));
		iMaxHeight.setValue(readInt("MaxHeight", 100));
		iLargeMaxHeight.setValue(readInt("LargeMaxHeight", 250));
		// A stored count above the grid limit is cut down, e.g. 250 loads as 100.
		iMaxItems.setValue(Math.min(MAX_ITEMS, readInt("MaxItems", MAX_ITEMS)));
		iMaxCache.setValue(readInt("MaxCache", 50));
		// A stored value that matches none of the three items leaves the selection unchanged.
		iViewType.setSelectedItem(read("ViewType", ViewTypeModel.sSlotViewThumbs));
	}

	private String read(String key, String def)
	{
		// Keys containing a slash are full config paths (the site settings); plain names get the
		// panel prefix.
		if (key.indexOf('/') < 0)
			key = CFS_PATH + key;
		try {
			Object value = Finder.getConfigServer().Get(key);
			// An empty value counts as unset, so clearing a field and applying brings back the
			// default on the next load.
			if (value != null && value.toString().length() > 0)
				return value.toString();
		}
		catch (Exception e) {
			// not set: the default is used
		}
		return def;
	}

	private int readInt(String key, int def)
	{
		try {
			// The default goes through read as text, so an unset key parses back to it; a stored
			// value that is not a number also gives the default.
			return Integer.parseInt(read(key, Integer.toString(def)));
		}
		catch (NumberFormatException e) {
			return def;
		}
	}

	private void write(String key, Object value)
	{
		try {
			// A failure does not stop apply: the next write still runs, and the message line keeps
			// the last error.
			Finder.getConfigServer().SetAt(CFS_PATH + key, value.toString());
		}
		catch (Exception e) {
			iMessage.setText(e.toString());
		}
	}

	/** Stores the form and reloads the view with it. */
	public void apply()
	{
		// Fields are written one by one; the view type change and the reload come after all the
		// writes, even if some of them failed.
		write("RepositoryUrl", getRepositoryUrl());
		write("ProjectSpace", getProjectSpace());
		write("User", getUser());
		write("Password", getStringPassword());
		write("MaxHeight", getMaxHeight());
		write("LargeMaxHeight", getLargeMaxHeight());
		write("MaxItems", getMaxItems());
		write("MaxCache", getMaxCache());
		write("ViewType", getViewType());
		ViewTypeModel.getInstance().currStatusTypeChanged(getViewType());
		ViewTypeModel.getInstance().reload();
	}

	public String getRepositoryUrl()
	{
		return iRepositoryUrl.getText().trim();
	}

	public String getProjectSpace()
	{
		return iProjectSpace.getText().trim();
	}

	public String getUser()
	{
		return iUser.getText().trim();
	}

	public String getStringPassword()
	{
		// Built from the password field's characters.
		return new String(iPassword.getPassword());
	}

	/** The thumbnail height of the stored view type. */
	public Integer getThumbNailSize()
	{
		// For example, with large thumbs selected this is 250 by default; with thumbs or table it
		// is MaxHeight, 100 by default.
		return ViewTypeModel.sSlotViewLargeThumbs.equals(getViewType()) ? getLargeMaxHeight() : getMaxHeight();
	}

	public Integer getMaxHeight()
	{
		return (Integer) iMaxHeight.getValue();
	}

	public Integer getLargeMaxHeight()
	{
		return (Integer) iLargeMaxHeight.getValue();
	}

	public Integer getMaxItems()
	{
		return (Integer) iMaxItems.getValue();
	}

	public Integer getMaxCache()
	{
		return (Integer) iMaxCache.getValue();
	}

	public String getViewType()
	{
		return (String) iViewType.getSelectedItem();
	}

	public boolean isShowGrid()
	{
		// Both thumbnail view types show the grid; only the table view does not.
		return !ViewTypeModel.sSlotViewTable.equals(getViewType());
	}

	/** Shows the model's last error, if any. */
	public void update()
	{
		Throwable e = iModel.getException();
		// A single space rather than empty text keeps the message line's height when there is no
		// error.
		iMessage.setText(e == null ? " " : Loc.translate("ProductConfigPanel.error") + " " + e.getMessage());
	}

	/** Follows and stores a view type chosen in the view. */
	public void Change()
	{
		// Only the view type is written here; other edits in the form stay unsaved.
		iViewType.setSelectedItem(ViewTypeModel.getInstance().getCurrStatusType());
		write("ViewType", getViewType());
	}

	/** Switches the view to this card while no site is configured. */
	public void toConfigWhenEmpty()
	{
		// Uses the trimmed URL field, so a URL of only whitespace counts as empty.
		if (getRepositoryUrl().length() == 0)
			ViewTypeModel.getInstance().showConfig();
	}
}
