/*
 * Lets the user edit two option lists of PDF page-box entries, each shown as a reorderable table:
 * one list resizes page boxes and the other outlines them with a stroke. Each table row is a
 * Hashtable keyed by SET_PAGE_BOX_* or STROKE_PAGE_BOX_* names. The list type info declares those
 * keys, their labels and their value kinds, and cell renderers turn a row into text (plus a colour
 * patch for outlines). Adding or editing a row goes through an editor that opens a modal dialog.
 * The dialog binds its widgets to a TGF_TOptionsAdapter over the row (or over a Hashtable of
 * defaults when adding) and returns that Hashtable, or null when cancelled. The unit formats and
 * unit types built in the constructor are shared by the table renderers and by both dialogs.
 */
package com.dorviza.server.palprocessor.optimizepdf;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TPopupType;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ticket.AT_TUnitType;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_IIconProvider;
import com.barco.bg.core.server.ui.general.BG_TDefaultFormatter;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TTextTableRenderer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateText;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterConcealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel allowing to edit and remove <i>SET_PAGE_BOX</i>-s and <i>STROKE_PAGE_BOX</i>-es.
 */
public class PageBoxesPanel extends ICardPanel
{
	/**
	 * The name of the option containing the list with <i>SET_PAGE_BOX</i>-s.
	 */
	static final String OPTION_SET_PAGE_BOXES = "OPTPDF_SET_PAGE_BOXES";

	/**
	 * The name of the option containing the list with <i>STROKE_PAGE_BOX</i>-es.
	 */
	static final String OPTION_STROKE_PAGE_BOXES = "OPTPDF_STROKE_PAGE_BOXES";

	/**
	 * Table bound to the OPTION_SET_PAGE_BOXES list; every row is one Hashtable of SET_PAGE_BOX_*
	 * values.
	 */
	private TGC_TListTable mSetPageBoxes;
	/**
	 * Table bound to the OPTION_STROKE_PAGE_BOXES list; every row is one Hashtable of
	 * STROKE_PAGE_BOX_* values.
	 */
	private TGC_TListTable mStrokePageBoxes;
	/**
	 * Distance format built from "mm", the user's DIST_UNIT preference and its translated label;
	 * it has no lower bound, so offsets and box increases may be negative.
	 */
	private SN_TUnitFormat mDistanceFormat;
	/**
	 * Format for the stroke density, bounded to the fraction range 0.0 to 1.0.
	 */
	private SN_TUnitFormat mPercentFormat;
	/**
	 * Copy of the distance format with a minimum of 0, used for absolute width, height and stroke
	 * line width.
	 */
	private SN_TUnitFormat mPositiveDistanceFormat;
	/**
	 * Unit types given to the dialog text fields as their type info; distance in MM, density as a
	 * Fraction.
	 */
	private AT_TUnitType mDistanceType;
	private AT_TUnitType mPercentType;

	/**
	 * Reads the distance unit preference, builds the shared formats, configures both tables with
	 * editors, columns, renderers and type info, then stacks them vertically.
	 */
	public PageBoxesPanel(TGF_TAbstractOptionsModel options,
			SN_TModel templateModel)
	{
		super(options, templateModel);
		// The preference value also forms the translation key "tgc.units." + unit, so the unit
		// label depends on a matching localization entry.
		String distanceUnit = (String)PL_TPreferenceModel.getInstance()
				.GetPreference(UserInfo.Who(), "DIST_UNIT");

		mPercentFormat = new SN_TUnitFormat("percent_one", "percent", Loc
				.translate("tgc.units.percent"));
		// The 0.0 to 1.0 bounds match the Fraction unit type declared for STROKE_PAGE_BOX_VALUE in
		// the stroke list type info.
		mPercentFormat.setMinimumValue(0.0);
		mPercentFormat.setMaximumValue(1.0);
		mDistanceFormat = new SN_TUnitFormat("mm", distanceUnit, Loc
				.translate("tgc.units." + distanceUnit));
		// The minimum below is set on the cloned instance rather than on mDistanceFormat, which
		// keeps accepting negative offsets and decreases.
		mPositiveDistanceFormat = (SN_TUnitFormat)mDistanceFormat.clone();
		mPositiveDistanceFormat.setMinimumValue(new Integer(0));
		mDistanceType = new AT_TUnitType(AT_TUnitType.Unit.MM, true);
		mPercentType = new AT_TUnitType(AT_TUnitType.Unit.Fraction, true);

		// Each adapter picks one key out of the row Hashtable and passes its value to the wrapped
		// formatter, so one renderer shows one field of the row.
		SN_TTextTableCellRenderer horizontalOffsetRenderer = new SN_TTextTableCellRenderer(
				templateModel, new TGC_THashtableFormatterAdapter(
						"SET_PAGE_BOX_HORIZONTAL_OFFSET",
						new BG_TDefaultFormatter(mDistanceFormat)));
		SN_TTextTableCellRenderer verticalOffsetRenderer = new SN_TTextTableCellRenderer(
				templateModel, new TGC_THashtableFormatterAdapter(
						"SET_PAGE_BOX_VERTICAL_OFFSET",
						new BG_TDefaultFormatter(mDistanceFormat)));

		// SET PAGE BOXES
		mSetPageBoxes = new TGC_TListTable(getModel(), OPTION_SET_PAGE_BOXES);
		// Lets rows be moved by dragging inside the table.
		mSetPageBoxes.setInnerDragAndDropEnabled(true);
		// The editor is used when a row is added or edited; its dialog works on the row Hashtable.
		mSetPageBoxes.setEditor(new SetPageBoxesEditor());
		// The four column indices set below must stay within this count: box type, size summary,
		// horizontal offset, vertical offset.
		mSetPageBoxes.setColumnCount(4);
		mSetPageBoxes.setColumnName(0, Loc
				.translate("optpdf.header.setpagebox.ADJUST_PAGE_BOX"));
		mSetPageBoxes.setColumnName(1, Loc
				.translate("optpdf.header.setpagebox.SUMMARY"));
		mSetPageBoxes.setColumnName(2, Loc
				.translate("optpdf.header.setpagebox.HORIZONTAL_OFFSET"));
		mSetPageBoxes.setColumnName(3, Loc
				.translate("optpdf.header.setpagebox.VERTICAL_OFFSET"));
		// Column 0 shows the box type keyword (for example "TRIM_BOX") as its translated pre-press
		// name.
		mSetPageBoxes.setCellRenderer(0, new SN_TTextTableCellRenderer(
				templateModel, new TGC_THashtableFormatterAdapter(
						"SET_PAGE_BOX_BOX_TYPE", new PrePressFormatter())));
		// The size summary depends on several keys at once, so this formatter receives the whole
		// row Hashtable instead of an adapter for a single key.
		SN_TTextTableCellRenderer renderer = new SN_TTextTableCellRenderer(
				templateModel, new SetPageBoxesSizeFormatter(
						new BG_TDefaultFormatter(mDistanceFormat)));
		mSetPageBoxes.setCellRenderer(1, renderer);
		mSetPageBoxes.setCellRenderer(2, horizontalOffsetRenderer);
		mSetPageBoxes.setCellRenderer(3, verticalOffsetRenderer);

		// Three parallel vectors describe the row: keys, labels and type infos, matched by
		// position, so all three must keep nine entries in the same order. Each popup type pairs
		// its translated labels with the stored keywords by position as well.
		mSetPageBoxes.setTypeInfo(new AT_TListType(
				new Vector<String>(Arrays
						.asList(new String[] {
								"SET_PAGE_BOX_BOX_TYPE",
								"SET_PAGE_BOX_REFERENCE_BOX",
								"SET_PAGE_BOX_WIDTH",
								"SET_PAGE_BOX_HEIGHT",
								"SET_PAGE_BOX_INCREASED_WIDTH",
								"SET_PAGE_BOX_INCREASED_HEIGHT",
								"SET_PAGE_BOX_ALIGNMENT",
								"SET_PAGE_BOX_HORIZONTAL_OFFSET",
								"SET_PAGE_BOX_VERTICAL_OFFSET" })),
				new Vector<String>(
						Arrays
								.asList(new String[] {
										Loc
												.translate("optpdf.label.setpagebox.PAGE_BOX"),
										Loc
												.translate("optpdf.label.setpagebox.REFERENCE_BOX"),
										Loc
												.translate("optpdf.label.setpagebox.WIDTH"),
										Loc
												.translate("optpdf.label.setpagebox.HEIGHT"),
										Loc
												.translate("optpdf.label.setpagebox.INCREASE_WIDTH"),
										Loc
												.translate("optpdf.label.setpagebox.INCREASE_HEIGHT"),
										Loc
												.translate("optpdf.label.setpagebox.ALIGNMENT"),
										Loc
												.translate("optpdf.label.setpagebox.HORIZONTAL_OFFSET"),
										Loc
												.translate("optpdf.label.setpagebox.VERTICAL_OFFSET") })),
				new Vector<AT_ITypeInfo>(
						Arrays
								.asList(new AT_ITypeInfo[] {
										new AT_TPopupType(new String[] {
												Loc.translate("optpdf.MEDIA_BOX"),
												Loc.translate("optpdf.CROP_BOX"),
												Loc.translate("optpdf.TRIM_BOX"),
												Loc.translate("optpdf.BLEED_BOX"),
												Loc.translate("optpdf.ART_BOX") },
												new Vector<String>(
														Arrays
																.asList(new String[] {
																		"MEDIA_BOX",
																		"CROP_BOX",
																		"TRIM_BOX",
																		"BLEED_BOX",
																		"ART_BOX" })),
												true),
										new AT_TPopupType(new String[] {
												Loc.translate("optpdf.ABSOLUTE"),
												Loc.translate("optpdf.CONTENT"),
												Loc.translate("optpdf.MEDIA_BOX"),
												Loc.translate("optpdf.CROP_BOX"),
												Loc.translate("optpdf.TRIM_BOX"),
												Loc.translate("optpdf.BLEED_BOX"),
												Loc.translate("optpdf.ART_BOX") },
												new Vector<String>(
														Arrays
																.asList(new String[] {
																		"ABSOLUTE",
																		"CONTENT",
																		"MEDIA_BOX",
																		"CROP_BOX",
																		"TRIM_BOX",
																		"BLEED_BOX",
																		"ART_BOX" })),
												true),
										new AT_TUnitType(AT_TUnitType.Unit.MM,
												true),
										new AT_TUnitType(AT_TUnitType.Unit.MM,
												true),
										new AT_TUnitType(AT_TUnitType.Unit.MM,
												true),
										new AT_TUnitType(AT_TUnitType.Unit.MM,
												true),
										new AT_TPopupType(new String[] {
												Loc.translate("optpdf.CENTER"),
												Loc.translate("optpdf.LOWER_LEFT"),
												Loc.translate("optpdf.UPPER_LEFT"),
												Loc.translate("optpdf.LOWER_RIGHT"),
												Loc.translate("optpdf.UPPER_RIGHT"),
												Loc.translate("optpdf.CENTER_LEFT"),
												Loc.translate("optpdf.CENTER_TOP"),
												Loc.translate("optpdf.CENTER_RIGHT"),
												Loc.translate("optpdf.CENTER_BOTTOM") },
												new Vector<String>(
														Arrays
																.asList(new String[] {
																		"CENTER",
																		"LOWER_LEFT",
																		"UPPER_LEFT",
																		"LOWER_RIGHT",
																		"UPPER_RIGHT",
																		"CENTER_LEFT",
																		"CENTER_TOP",
																		"CENTER_RIGHT",
																		"CENTER_BOTTOM" })),
												true),
										new AT_TUnitType(AT_TUnitType.Unit.MM,
												true),
										new AT_TUnitType(AT_TUnitType.Unit.MM,
												true) }))));

		// Name used for this list outside the table itself, taken from the optpdf.publishable
		// translation keys.
		mSetPageBoxes.setDisplayName(Loc
				.translate("optpdf.publishable.SET_PAGE_BOXES"));

		// STROKE PAGE BOXES
		SN_TTextTableCellRenderer valueRenderer = new SN_TTextTableCellRenderer(
				templateModel, new TGC_THashtableFormatterAdapter(
						"STROKE_PAGE_BOX_VALUE", new BG_TDefaultFormatter(
								mPercentFormat)));

		// Line width column formatted with the non-negative distance format.
		SN_TTextTableCellRenderer lineWidthRenderer = new SN_TTextTableCellRenderer(
				templateModel, new TGC_THashtableFormatterAdapter(
						"STROKE_PAGE_BOX_LINE_WIDTH", new BG_TDefaultFormatter(
								mPositiveDistanceFormat)));

		// Stroke table wired like the set table: inner reordering, a dialog editor and four
		// columns whose indices match the renderers set below.
		mStrokePageBoxes = new TGC_TListTable(getModel(),
				OPTION_STROKE_PAGE_BOXES);
		mStrokePageBoxes.setInnerDragAndDropEnabled(true);
		mStrokePageBoxes.setEditor(new StrokePageBoxesEditor());
		mStrokePageBoxes.setColumnCount(4);
		mStrokePageBoxes.setColumnName(0, Loc
				.translate("optpdf.header.strokepagebox.OUTLINE_PAGE_BOX"));
		mStrokePageBoxes.setColumnName(1, Loc
				.translate("optpdf.header.strokepagebox.INK"));
		mStrokePageBoxes.setColumnName(2, Loc
				.translate("optpdf.header.strokepagebox.DENSITY"));
		mStrokePageBoxes.setColumnName(3, Loc
				.translate("optpdf.header.strokepagebox.STROKE_WIDTH"));

		// Column 0 uses a plain text table renderer with no template model, unlike the other
		// columns.
		mStrokePageBoxes
				.setCellRenderer(0, new BG_TTextTableRenderer(
						new TGC_THashtableFormatterAdapter(
								"STROKE_PAGE_BOX_BOX_TYPE",
								new PrePressFormatter())));
		// The ink column shows the separation text plus an icon that
		// PageBoxStrokeColorIconProvider draws from the row's R, G and B values.
		mStrokePageBoxes.setCellRenderer(1, new SN_TTextTableCellRenderer(
				templateModel, new TGC_THashtableFormatterAdapter(
						"STROKE_PAGE_BOX_SEPARATION",
						new BG_TDefaultFormatter()),
				new PageBoxStrokeColorIconProvider()));
		mStrokePageBoxes.setCellRenderer(2, valueRenderer);
		mStrokePageBoxes.setCellRenderer(3, lineWidthRenderer);

		// Seven keys, labels and types matched by position; the R, G and B labels are literal
		// letters, not translated, and those three keys are typed Double, which is the type the
		// colour icon provider checks for.
		mStrokePageBoxes
				.setTypeInfo(new AT_TListType(
						new Vector<String>(
								Arrays
										.asList(new String[] {
												"STROKE_PAGE_BOX_BOX_TYPE",
												"STROKE_PAGE_BOX_SEPARATION",
												"STROKE_PAGE_BOX_R_VALUE",
												"STROKE_PAGE_BOX_G_VALUE",
												"STROKE_PAGE_BOX_B_VALUE",
												"STROKE_PAGE_BOX_VALUE",
												"STROKE_PAGE_BOX_LINE_WIDTH" })),
						new Vector<String>(
								Arrays
										.asList(new String[] {
												Loc
														.translate("optpdf.header.strokepagebox.OUTLINE_PAGE_BOX"),
												Loc
														.translate("optpdf.header.strokepagebox.INK"),
												"R",
												"G",
												"B",
												Loc
														.translate("optpdf.header.strokepagebox.DENSITY"),
												Loc
														.translate("optpdf.header.strokepagebox.STROKE_WIDTH") })),
						new Vector<AT_ITypeInfo>(
								Arrays
										.asList(new AT_ITypeInfo[] {
												new AT_TPopupType(new String[] {
														Loc.translate("optpdf.MEDIA_BOX"),
														Loc.translate("optpdf.CROP_BOX"),
														Loc.translate("optpdf.TRIM_BOX"),
														Loc.translate("optpdf.BLEED_BOX"),
														Loc.translate("optpdf.ART_BOX") },
														new Vector<String>(
																Arrays
																		.asList(new String[] {
																				"MEDIA_BOX",
																				"CROP_BOX",
																				"TRIM_BOX",
																				"BLEED_BOX",
																				"ART_BOX" })),
														true),
												new AT_TSimpleType(
														AT_TSimpleType.Type.SmartText),
												new AT_TSimpleType(
														AT_TSimpleType.Type.Double),
												new AT_TSimpleType(
														AT_TSimpleType.Type.Double),
												new AT_TSimpleType(
														AT_TSimpleType.Type.Double),
												new AT_TUnitType(
														AT_TUnitType.Unit.Fraction,
														true),
												new AT_TUnitType(
														AT_TUnitType.Unit.MM,
														true) }))));

		mStrokePageBoxes.setDisplayName(Loc
				.translate("optpdf.publishable.STROKE_PAGE_BOXES"));

		// Both tables stack top to bottom with a 20 pixel gap; the trailing vertical glue takes
		// any extra height.
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		add(mSetPageBoxes);
		add(Box.createVerticalStrut(20));
		add(mStrokePageBoxes);
		add(Box.createVerticalGlue());
	}

	/**
	 * Refreshes both tables from the option model.
	 */
	@Override
	public void update()
	{
		mSetPageBoxes.update();
		mStrokePageBoxes.update();
	}

	@Override
	public String getTitle()
	{
		return Loc.translate("optpdf.list.PAGEBOXES");
	}

	/**
	 * Returns true when either option holds a Vector with at least one entry. A missing option, a
	 * value that is not a Vector, or two empty lists give false.
	 */
	@Override
	public boolean hasSettings()
	{
		Object o = getModel().getOption(OPTION_SET_PAGE_BOXES);

		if (o instanceof Vector && ((Vector<?>)o).size() > 0)
			return true;

		o = getModel().getOption(OPTION_STROKE_PAGE_BOXES);

		if (o instanceof Vector && ((Vector<?>)o).size() > 0)
			return true;

		return false;
	}

	/**
	 * Formats internal value into pre-press type name.
	 */
	private static class PrePressFormatter implements BG_IFormatter<Object>
	{
		/**
		 * Cache of translated names per value, so Loc.translate runs once per distinct value for
		 * each formatter instance.
		 */
		private HashMap<Object, String> mTranslations = new HashMap<Object, String>();

		public String getString(Object aValue)
		{
			// Null gives an empty cell rather than a lookup of "optpdf.null".
			if (aValue == null)
				return "";

			String result = mTranslations.get(aValue);

			if (result == null)
			{
				// Builds the key from the stored keyword, e.g. "BLEED_BOX" becomes
				// "optpdf.BLEED_BOX", the same key the dialogs use for their combo labels.
				result = Loc.translate("optpdf." + aValue);

				// A missing translation is cached as "" so the failed lookup is not repeated.
				if (result == null)
					result = "";

				mTranslations.put(aValue, result);
			}

			return result;
		}
	}

	/**
	 * Formats internal set pagebox size.
	 */
	private static class SetPageBoxesSizeFormatter implements
			BG_IFormatter<Object>
	{
		/**
		 * A private PrePressFormatter instance, so its cache is separate from the one in the
		 * box-type column renderer.
		 */
		private PrePressFormatter mPrePressFormatter = new PrePressFormatter();
		private BG_IFormatter<Object> mDistanceFormatter;

		public SetPageBoxesSizeFormatter(BG_IFormatter<Object> distanceFormatter)
		{
			mDistanceFormatter = distanceFormatter;
		}

		/**
		 * Builds the size summary from the whole row. An ABSOLUTE reference box gives "width x
		 * height"; any other reference box gives a phrase based on the width and height increases.
		 */
		public String getString(Object aValue)
		{
			// Anything that is not a row Hashtable gives an empty cell.
			if (!(aValue instanceof Hashtable<?, ?>))
				return "";

			Hashtable<String, Object> data = (Hashtable<String, Object>)aValue;

			Object referenceBox = data.get("SET_PAGE_BOX_REFERENCE_BOX");
			// Calling equals on the literal keeps a missing reference box from throwing; such a
			// row goes to the increase branch.
			if ("ABSOLUTE".equals(referenceBox))
			{
				Object width = data.get("SET_PAGE_BOX_WIDTH");
				Object height = data.get("SET_PAGE_BOX_HEIGHT");
				// Example: width "210" and height "297" give the two formatted distances joined by
				// " x ".
				return mDistanceFormatter.getString(width) + " x "
						+ mDistanceFormatter.getString(height);
			}
			else
			{
				// The increases are read as String values, as the dialog stores its defaults
				// ("0"), and are parsed just below.
				String width = (String)data.get("SET_PAGE_BOX_INCREASED_WIDTH");
				String height = (String)data
						.get("SET_PAGE_BOX_INCREASED_HEIGHT");
				try
				{
					Double w = Double.valueOf(width);
					Double h = Double.valueOf(height);

					// Both increases zero shows only the reference box name. Both at or below
					// zero, e.g. -3 and -2, uses the decreased sentence with the negated values
					// 3.0 and 2.0. Any other mix, e.g. -3 and 2 or 5 and 5, uses the increased
					// sentence with the raw strings.
					if ((w.doubleValue() == 0) && (h.doubleValue() == 0))
						return mPrePressFormatter.getString(referenceBox);

					else if ((w <= 0) && (h <= 0))
						return Loc
								.translate(
										"optpdf.sentence.REFERENCE_BOX_DECREASED_BY_WIDTH_X_HEIGHT",
										mPrePressFormatter
												.getString(referenceBox),
										mDistanceFormatter.getString(String
												.valueOf(-w.doubleValue())),
										mDistanceFormatter.getString(String
												.valueOf(-h.doubleValue())));
					else
						return Loc
								.translate(
										"optpdf.sentence.REFERENCE_BOX_INCREASED_BY_WIDTH_X_HEIGHT",
										mPrePressFormatter
												.getString(referenceBox),
										mDistanceFormatter.getString(width),
										mDistanceFormatter.getString(height));
				}
				catch (NumberFormatException e)
				{
					// An increase that Double.valueOf cannot parse is passed unchanged to the
					// distance formatter inside the increased sentence.
					return Loc
							.translate(
									"optpdf.sentence.REFERENCE_BOX_INCREASED_BY_WIDTH_X_HEIGHT",
									mPrePressFormatter.getString(referenceBox),
									mDistanceFormatter.getString(width),
									mDistanceFormatter.getString(height));
				}
			}
		}
	}

	/**
	 * Provides color patch icon for STROKE_PAGE_BOX.
	 */
	private static class PageBoxStrokeColorIconProvider implements
			BG_IIconProvider<Object>
	{
		/**
		 * Icon shown when the row has no usable R, G or B value; also returned as the prototype
		 * icon.
		 */
		private ImageIcon mEmptyPatch;
		/**
		 * Cache keyed by a Vector of the three components; Vector equality compares elements, so
		 * rows with the same RGB triple share one icon.
		 */
		private HashMap<Object, ImageIcon> mColorPatches = new HashMap<Object, ImageIcon>();

		public PageBoxStrokeColorIconProvider()
		{
			mEmptyPatch = createEmptyPatchIcon();
		}

		/**
		 * Returns null for a non-Hashtable value and the empty patch when any of R, G, B is
		 * missing or not a Double; otherwise returns the cached or newly drawn colour patch.
		 */
		public ImageIcon getIcon(Object aValue)
		{
			if (!(aValue instanceof Hashtable<?, ?>))
				return null;

			Hashtable<String, Object> data = (Hashtable<String, Object>)aValue;

			Object r = data.get("STROKE_PAGE_BOX_R_VALUE");
			if (!(r instanceof Double))
				return mEmptyPatch;

			Object g = data.get("STROKE_PAGE_BOX_G_VALUE");
			if (!(g instanceof Double))
				return mEmptyPatch;

			Object b = data.get("STROKE_PAGE_BOX_B_VALUE");
			if (!(b instanceof Double))
				return mEmptyPatch;

			// A fresh three-element Vector serves both as the cache key and as the input to
			// createPatchIcon.
			Vector<Double> rgb = new Vector<Double>(3);
			rgb.add((Double)r);
			rgb.add((Double)g);
			rgb.add((Double)b);

			ImageIcon icon = mColorPatches.get(rgb);
			if (icon == null)
			{
				icon = createPatchIcon(rgb);
				mColorPatches.put(rgb, icon);
			}

			return icon;
		}

		/**
		 * The empty patch has the same 13 by 13 size as every colour patch.
		 */
		public ImageIcon getPrototypeIcon()
		{
			return mEmptyPatch;
		}

		/**
		 * Creates empty color patch icon.
		 */
		private ImageIcon createEmptyPatchIcon()
		{
			// Draws a 13 by 13 light grey square, a red diagonal from bottom left (0,12) to top
			// right (12,0), and a white one-pixel border.
			BufferedImage image = new BufferedImage(13, 13,
					BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(0xeeeeee));
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			// Anti-aliasing is switched on after the fill, so it affects the diagonal line.
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(Color.RED);
			g.drawLine(0, image.getHeight() - 1, image.getWidth() - 1, 0);
			g.setColor(Color.WHITE);
			// Width and height minus one keep the outline inside the image: it covers pixels 0 to
			// 12 on each side.
			g.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1);
			g.dispose();

			return new ImageIcon(image);
		}

		/**
		 * Fills a 13 by 13 square with the RGB colour and draws a white one-pixel border; getIcon
		 * always passes three components.
		 */
		private ImageIcon createPatchIcon(Vector<Double> aValue)
		{
			if (aValue.size() != 3)
				return null;

			// Color's float constructor takes each component in 0.0 to 1.0 and throws
			// IllegalArgumentException otherwise, so stored R, G, B values are fractions; the
			// dialog defaults 0.0, 0.0, 0.0 give black.
			Color color = new Color(aValue.get(0).floatValue(),
					aValue.get(1).floatValue(), (aValue
							.get(2)).floatValue());

			BufferedImage image = new BufferedImage(13, 13,
					BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(color);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.setColor(Color.WHITE);
			g.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1);
			g.dispose();

			return new ImageIcon(image);
		}
	}

	/**
	 * Edits one SET_PAGE_BOX entry.
	 */
	private class SetPageBoxesEditor implements TGC_TListTable.Editor
	{
		/**
		 * A null object means a new row. Returns the dialog's Hashtable: the row passed in, a new
		 * one with defaults, or null when the dialog was cancelled.
		 */
		public Hashtable<String, Object> editValue(Window parent,
				Hashtable<String, Object> object)
		{
			SetPageBoxesDialog dialog = new SetPageBoxesDialog(parent, object);
			dialog.setModal(true);
			// The dialog is modal, so setVisible blocks until it closes and getValue is read only
			// afterwards.
			dialog.setVisible(true);
			return dialog.getValue();
		}
	}

	/**
	 * Edits one SET_PAGE_BOX entry.
	 */
	private class SetPageBoxesDialog extends BG_TOptionDialog
	{
		/**
		 * The Hashtable the options adapter was built over; cancel sets it to null, which tells
		 * the editor to discard the edit.
		 */
		private Hashtable<String, Object> mValue;
		/**
		 * Shows or hides the size containers according to the reference box; see the revealers
		 * added in initialize.
		 */
		private TGC_TParameterManager mSetPageBoxesManager = new TGC_TParameterManager();
		private TGC_TComboBox mSetPageBoxBoxType;
		private TGC_TComboBox mSetPageBoxReferenceBox;
		private TGC_TFormattedTemplateTextField mSetPageBoxWidth;
		private TGC_TFormattedTemplateTextField mSetPageBoxHeight;
		private TGC_TFormattedTemplateTextField mSetPageBoxIncreasedWidth;
		private TGC_TFormattedTemplateTextField mSetPageBoxIncreasedHeight;
		private TGC_TComboBox mSetPageBoxAlignment;
		private TGC_TFormattedTemplateTextField mSetPageBoxHorizontalOffset;
		private TGC_TFormattedTemplateTextField mSetPageBoxVerticalOffset;
		private TGC_TComboBox mSetPageBoxPages;

		public SetPageBoxesDialog(Window parent,
				Hashtable<String, Object> object)
		{
			super(parent);
			initialize(object);
		}

		/**
		 * mValue is cleared before the dialog closes, so getValue returns null after a cancel.
		 */
		public void cancel()
		{
			mValue = null;
			super.cancel();
		}

		/**
		 * Builds the widgets over one options adapter, lays them out, adds the reveal rules, then
		 * sizes and centres the dialog.
		 */
		private void initialize(Hashtable<String, Object> object)
		{
			setModal(true);
			setTitle(Loc.translate("optpdf.title.SETPAGEBOX"));

			mValue = object;
			// Defaults for a new entry: media box, absolute reference, zero sizes and offsets,
			// centre alignment, all pages. Numbers are stored as strings, which is the form
			// SetPageBoxesSizeFormatter parses.
			if (mValue == null)
			{
				mValue = new Hashtable<String, Object>();
				mValue.put("SET_PAGE_BOX_BOX_TYPE", "MEDIA_BOX");
				mValue.put("SET_PAGE_BOX_REFERENCE_BOX", "ABSOLUTE");
				mValue.put("SET_PAGE_BOX_WIDTH", "0");
				mValue.put("SET_PAGE_BOX_HEIGHT", "0");
				mValue.put("SET_PAGE_BOX_INCREASED_WIDTH", "0");
				mValue.put("SET_PAGE_BOX_INCREASED_HEIGHT", "0");
				mValue.put("SET_PAGE_BOX_ALIGNMENT", "CENTER");
				mValue.put("SET_PAGE_BOX_HORIZONTAL_OFFSET", "0");
				mValue.put("SET_PAGE_BOX_VERTICAL_OFFSET", "0");
				mValue.put("SET_PAGE_BOX_PAGES", "ALL_PAGES");
			}
			// Every widget below reads and writes its key through this one adapter over mValue.
			TGF_TOptionsAdapter options = new TGF_TOptionsAdapter(mValue);

			// The keyword vector and the translated label array are matched by position, so both
			// must keep the same order and length.
			mSetPageBoxBoxType = new TGC_TComboBox(
					options,
					"SET_PAGE_BOX_BOX_TYPE",
					new Vector<String>(
							java.util.Arrays
									.asList(new String[] { "MEDIA_BOX",
											"CROP_BOX", "TRIM_BOX", "BLEED_BOX",
											"ART_BOX" })),
					new String[] { Loc.translate("optpdf.MEDIA_BOX"),
							Loc.translate("optpdf.CROP_BOX"),
							Loc.translate("optpdf.TRIM_BOX"),
							Loc.translate("optpdf.BLEED_BOX"),
							Loc.translate("optpdf.ART_BOX") });
			mSetPageBoxReferenceBox = new TGC_TComboBox(
					options,
					"SET_PAGE_BOX_REFERENCE_BOX",
					new Vector<String>(
							java.util.Arrays
									.asList(new String[] { "ABSOLUTE",
											"CONTENT", "MEDIA_BOX", "CROP_BOX",
											"TRIM_BOX", "BLEED_BOX", "ART_BOX" })),
					new String[] { Loc.translate("optpdf.ABSOLUTE"),
							Loc.translate("optpdf.CONTENT"),
							Loc.translate("optpdf.MEDIA_BOX"),
							Loc.translate("optpdf.CROP_BOX"),
							Loc.translate("optpdf.TRIM_BOX"),
							Loc.translate("optpdf.BLEED_BOX"),
							Loc.translate("optpdf.ART_BOX") });
			// Absolute width and height use the non-negative format and may not be left empty.
			mSetPageBoxWidth = new TGC_TFormattedTemplateTextField(options,
					"SET_PAGE_BOX_WIDTH", getSNModel());
			mSetPageBoxWidth.setColumns(25);
			mSetPageBoxWidth.setFormat(mPositiveDistanceFormat);
			mSetPageBoxWidth.setTypeInfo(mDistanceType);
			mSetPageBoxWidth.setAllowEmpty(false);
			mSetPageBoxHeight = new TGC_TFormattedTemplateTextField(options,
					"SET_PAGE_BOX_HEIGHT", getSNModel());
			mSetPageBoxHeight.setColumns(25);
			mSetPageBoxHeight.setFormat(mPositiveDistanceFormat);
			mSetPageBoxHeight.setTypeInfo(mDistanceType);
			mSetPageBoxHeight.setAllowEmpty(false);
			// Increases use the unbounded distance format, so negative values are allowed; both at
			// or below zero produce the "decreased by" summary in the table.
			mSetPageBoxIncreasedWidth = new TGC_TFormattedTemplateTextField(
					options, "SET_PAGE_BOX_INCREASED_WIDTH", getSNModel());
			mSetPageBoxIncreasedWidth.setColumns(25);
			mSetPageBoxIncreasedWidth.setFormat(mDistanceFormat);
			mSetPageBoxIncreasedWidth.setTypeInfo(mDistanceType);
			mSetPageBoxIncreasedWidth.setAllowEmpty(false);
			mSetPageBoxIncreasedHeight = new TGC_TFormattedTemplateTextField(
					options, "SET_PAGE_BOX_INCREASED_HEIGHT", getSNModel());
			mSetPageBoxIncreasedHeight.setColumns(25);
			mSetPageBoxIncreasedHeight.setFormat(mDistanceFormat);
			mSetPageBoxIncreasedHeight.setTypeInfo(mDistanceType);
			mSetPageBoxIncreasedHeight.setAllowEmpty(false);
			mSetPageBoxAlignment = new TGC_TComboBox(
					options,
					"SET_PAGE_BOX_ALIGNMENT",
					new Vector<String>(
							java.util.Arrays
									.asList(new String[] { "CENTER",
											"LOWER_LEFT", "UPPER_LEFT",
											"LOWER_RIGHT", "UPPER_RIGHT",
											"CENTER_LEFT", "CENTER_TOP",
											"CENTER_RIGHT", "CENTER_BOTTOM" })),
					new String[] { Loc.translate("optpdf.CENTER"),
							Loc.translate("optpdf.LOWER_LEFT"),
							Loc.translate("optpdf.UPPER_LEFT"),
							Loc.translate("optpdf.LOWER_RIGHT"),
							Loc.translate("optpdf.UPPER_RIGHT"),
							Loc.translate("optpdf.CENTER_LEFT"),
							Loc.translate("optpdf.CENTER_TOP"),
							Loc.translate("optpdf.CENTER_RIGHT"),
							Loc.translate("optpdf.CENTER_BOTTOM") });
			// Offsets also use the unbounded format, so a box can be shifted in either direction.
			mSetPageBoxHorizontalOffset = new TGC_TFormattedTemplateTextField(
					options, "SET_PAGE_BOX_HORIZONTAL_OFFSET", getSNModel());
			mSetPageBoxHorizontalOffset.setColumns(25);
			mSetPageBoxHorizontalOffset.setFormat(mDistanceFormat);
			mSetPageBoxHorizontalOffset.setTypeInfo(mDistanceType);
			mSetPageBoxHorizontalOffset.setAllowEmpty(false);
			mSetPageBoxVerticalOffset = new TGC_TFormattedTemplateTextField(
					options, "SET_PAGE_BOX_VERTICAL_OFFSET", getSNModel());
			mSetPageBoxVerticalOffset.setColumns(25);
			mSetPageBoxVerticalOffset.setFormat(mDistanceFormat);
			mSetPageBoxVerticalOffset.setTypeInfo(mDistanceType);
			mSetPageBoxVerticalOffset.setAllowEmpty(false);

			// Page selection combo: ALL_PAGES, ODD or EVEN, matched by position with the
			// translated labels.
			mSetPageBoxPages = new TGC_TComboBox(
					options,
					"SET_PAGE_BOX_PAGES",
					new Vector<String>(
							Arrays
									.asList(new String[] { "ALL_PAGES", "ODD",
											"EVEN" })),
					new String[] {
							Loc.translate("optpdf.ALL_PAGES"),
							Loc.translate("optpdf.ODD"),
							Loc.translate("optpdf.EVEN") });

			// Layout definition.
			TGC_TParameterGroup group = new TGC_TParameterGroup(true);

			// The box type container is built with no group, unlike the containers for the other
			// fields.
			TGC_TParameterContainer container1 = new TGC_TParameterContainer(
					null, mSetPageBoxBoxType, Loc
							.translate("optpdf.label.setpagebox.PAGE_BOX"));
			TGC_TParameterContainer container2 = new TGC_TParameterContainer(
					group, mSetPageBoxReferenceBox, Loc
							.translate("optpdf.label.setpagebox.REFERENCE_BOX"));
			TGC_TParameterContainer container3 = new TGC_TParameterContainer(
					group, mSetPageBoxWidth, Loc
							.translate("optpdf.label.setpagebox.WIDTH"), true);
			TGC_TParameterContainer container4 = new TGC_TParameterContainer(
					group, mSetPageBoxHeight, Loc
							.translate("optpdf.label.setpagebox.HEIGHT"), true);
			TGC_TParameterContainer container5 = new TGC_TParameterContainer(
					group, mSetPageBoxIncreasedWidth, Loc
							.translate("optpdf.label.setpagebox.INCREASE_WIDTH"),
					true);
			TGC_TParameterContainer container6 = new TGC_TParameterContainer(
					group, mSetPageBoxIncreasedHeight, Loc
							.translate("optpdf.label.setpagebox.INCREASE_HEIGHT"),
					true);
			TGC_TParameterContainer container7 = new TGC_TParameterContainer(
					group, mSetPageBoxAlignment, Loc
							.translate("optpdf.label.setpagebox.ALIGNMENT"));
			TGC_TParameterContainer container8 = new TGC_TParameterContainer(
					group, mSetPageBoxHorizontalOffset, Loc
							.translate("optpdf.label.setpagebox.HORIZONTAL_OFFSET"),
					true);
			TGC_TParameterContainer container9 = new TGC_TParameterContainer(
					group, mSetPageBoxVerticalOffset, Loc
							.translate("optpdf.label.setpagebox.VERTICAL_OFFSET"),
					true);

			// Titled panel holding the size and position fields; alignment is placed last here
			// although it precedes the offsets in the table type info.
			JPanel panel = new JPanel();
			panel.setBorder(BG_TBorderFactory
					.createDefaultTitledBorder(Loc
							.translate("optpdf.titledborder.SIZE_AND_POSITION")));
			panel.setOpaque(false);
			panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
			panel.add(container2);
			panel.add(container3);
			panel.add(container4);
			panel.add(container5);
			panel.add(container6);
			panel.add(container8);
			panel.add(container9);
			panel.add(container7);

			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
			mainPanel.add(container1);
			mainPanel.add(panel);
			mainPanel.add(Box.createVerticalGlue());

			// Actions definition.
			mSetPageBoxesManager
					.addRevealer(
							container3,
							new TGC_TParameterRevealer(options,
									"SET_PAGE_BOX_REFERENCE_BOX", "ABSOLUTE"));
			// Width and height are revealed only while the reference box is ABSOLUTE.
			mSetPageBoxesManager
					.addRevealer(
							container4,
							new TGC_TParameterRevealer(options,
									"SET_PAGE_BOX_REFERENCE_BOX", "ABSOLUTE"));

			// The increase fields are concealed while the reference box is ABSOLUTE, so only one
			// of the two pairs of size fields is shown at a time.
			mSetPageBoxesManager.addRevealer(container5,
					new TGC_TParameterConcealer(options,
							"SET_PAGE_BOX_REFERENCE_BOX", "ABSOLUTE"));
			mSetPageBoxesManager.addRevealer(container6,
					new TGC_TParameterConcealer(options,
							"SET_PAGE_BOX_REFERENCE_BOX", "ABSOLUTE"));

			// Final preparations and visualisation.
			setContent(mainPanel);
			// Loads every widget from mValue and applies the reveal rules before pack() and
			// setMinimumSize size the dialog.
			update();
			// A null object means a new entry, so the confirm button is labelled Add.
			if (object == null)
			{
				getYesButton().setText(Loc.translate("applications.caption.ADD"));
			}

			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			pack();
			// The packed size becomes the minimum, so the dialog cannot shrink below its initial
			// layout.
			setMinimumSize(getSize());
			// Center to middle of screen.
			setLocationRelativeTo(null);

			// The listener is added last; each later option change reruns the reveal rules, so
			// switching the reference box swaps the visible size fields.
			options
					.addOptionChangeListener(new SetPageBoxesOptiondChangeHandler());
		}

		private Hashtable<String, Object> getValue()
		{
			return mValue;
		}

		/**
		 * Refreshes every widget from the adapter, then reapplies the reveal rules.
		 */
		private void update()
		{
			mSetPageBoxBoxType.update();
			mSetPageBoxReferenceBox.update();
			mSetPageBoxWidth.update();
			mSetPageBoxHeight.update();
			mSetPageBoxIncreasedWidth.update();
			mSetPageBoxIncreasedHeight.update();
			mSetPageBoxAlignment.update();
			mSetPageBoxHorizontalOffset.update();
			mSetPageBoxVerticalOffset.update();
			mSetPageBoxPages.update();
			mSetPageBoxesManager.update();
		}

		/**
		 * Handles option change.
		 */
		private class SetPageBoxesOptiondChangeHandler implements
				TGF_IOptionChangeListener
		{
			/**
			 * Only the reveal rules are reapplied here; the widgets themselves are not reloaded.
			 */
			public void optionChange(TGF_TOptionChangeEvent ev)
			{
				mSetPageBoxesManager.update();
			}
		}
	}

	/**
	 * Edits STROKE_PAGE_BOX.
	 */
	private class StrokePageBoxesEditor implements TGC_TListTable.Editor
	{
		/**
		 * Same contract as SetPageBoxesEditor: a null object means a new row, and a null result
		 * means the dialog was cancelled.
		 */
		public Hashtable<String, Object> editValue(Window parent,
				Hashtable<String, Object> object)
		{
			StrokePageBoxesDialog dialog = new StrokePageBoxesDialog(parent,
					object);
			dialog.setModal(true);
			dialog.setVisible(true);
			return dialog.getValue();
		}
	}

	/**
	 * Edits STROKE_PAGE_BOX.
	 */
	private class StrokePageBoxesDialog extends BG_TOptionDialog
	{
		/**
		 * The Hashtable the adapter was built over; cancel sets it to null so the editor returns
		 * null.
		 */
		private Hashtable<String, Object> mValue;
		private TGC_TComboBox mStrokePageBoxBoxType;
		private TGC_TTemplateText mStrokePageBoxSeparation;
		/**
		 * Component built over the adapter with the R, G and B keys and shown next to the
		 * separation name.
		 */
		private ColorPatch mStrokePageBoxRGB;
		private TGC_TFormattedTemplateTextField mStrokePageBoxValue;
		private TGC_TFormattedTemplateTextField mStrokePageBoxLineWidth;

		public StrokePageBoxesDialog(Window parent,
				Hashtable<String, Object> object)
		{
			super(parent);
			initialize(object);
		}

		/**
		 * mValue is cleared before the dialog closes, so the editor discards the edit.
		 */
		public void cancel()
		{
			mValue = null;
			super.cancel();
		}

		/**
		 * Builds the stroke widgets over one options adapter, lays them out, then sizes and
		 * centres the dialog; it adds no reveal rules and no option listener.
		 */
		private void initialize(Hashtable<String, Object> object)
		{
			setModal(true);
			setTitle(Loc.translate("optpdf.title.strokepagebox"));

			mValue = object;
			// Defaults for a new outline: media box, separation "Black", black RGB, density "1.0"
			// and line width "2.0" as strings.
			if (mValue == null)
			{
				mValue = new Hashtable<String, Object>();
				mValue.put("STROKE_PAGE_BOX_BOX_TYPE", "MEDIA_BOX");
				mValue.put("STROKE_PAGE_BOX_SEPARATION", "Black");
				// The literals 0.0 autobox to Double, which PageBoxStrokeColorIconProvider
				// requires before it draws a colour patch.
				mValue.put("STROKE_PAGE_BOX_R_VALUE", 0.0);
				mValue.put("STROKE_PAGE_BOX_G_VALUE", 0.0);
				mValue.put("STROKE_PAGE_BOX_B_VALUE", 0.0);
				mValue.put("STROKE_PAGE_BOX_VALUE", "1.0");
				mValue.put("STROKE_PAGE_BOX_LINE_WIDTH", "2.0");
			}
			TGF_TOptionsAdapter options = new TGF_TOptionsAdapter(mValue);

			mStrokePageBoxRGB = new ColorPatch(options,
					"STROKE_PAGE_BOX_R_VALUE", "STROKE_PAGE_BOX_G_VALUE",
					"STROKE_PAGE_BOX_B_VALUE");
			mStrokePageBoxBoxType = new TGC_TComboBox(
					options,
					"STROKE_PAGE_BOX_BOX_TYPE",
					new Vector<String>(
							java.util.Arrays
									.asList(new String[] { "MEDIA_BOX",
											"CROP_BOX", "TRIM_BOX", "BLEED_BOX",
											"ART_BOX" })),
					new String[] { Loc.translate("optpdf.MEDIA_BOX"),
							Loc.translate("optpdf.CROP_BOX"),
							Loc.translate("optpdf.TRIM_BOX"),
							Loc.translate("optpdf.BLEED_BOX"),
							Loc.translate("optpdf.ART_BOX") });
			mStrokePageBoxSeparation = new TGC_TTemplateText(options,
					"STROKE_PAGE_BOX_SEPARATION", getSNModel());
			mStrokePageBoxSeparation.setColumns(20);

			// The separation text and the colour patch share one row, with a 5 pixel gap and glue
			// after them.
			TGC_TParameterBox strokePageBoxSeparation = new TGC_TParameterBox();
			strokePageBoxSeparation.add(mStrokePageBoxSeparation);
			strokePageBoxSeparation.add(Box.createHorizontalStrut(5));
			strokePageBoxSeparation.add(mStrokePageBoxRGB);
			strokePageBoxSeparation.add(Box.createHorizontalGlue());

			mStrokePageBoxValue = new TGC_TFormattedTemplateTextField(options,
					"STROKE_PAGE_BOX_VALUE", getSNModel());
			mStrokePageBoxValue.setColumns(20);
			// Density is limited to 0.0 to 1.0 by the percent format and typed as a Fraction.
			mStrokePageBoxValue.setFormat(mPercentFormat);
			mStrokePageBoxValue.setTypeInfo(mPercentType);

			mStrokePageBoxLineWidth = new TGC_TFormattedTemplateTextField(
					options, "STROKE_PAGE_BOX_LINE_WIDTH", getSNModel());
			mStrokePageBoxLineWidth.setColumns(20);
			// Line width uses the non-negative distance format; unlike density, it gets no type
			// info.
			mStrokePageBoxLineWidth.setFormat(mPositiveDistanceFormat);

			// Layout definition.
			TGC_TParameterGroup group = new TGC_TParameterGroup(true);
			TGC_TParameterContainer container1 = new TGC_TParameterContainer(
					null, mStrokePageBoxBoxType, Loc
							.translate("optpdf.label.strokepagebox.PAGE_BOX"));
			TGC_TParameterContainer container2 = new TGC_TParameterContainer(
					group, strokePageBoxSeparation, Loc
							.translate("optpdf.label.strokepagebox.SEPARATION"),
					true);
			TGC_TParameterContainer container3 = new TGC_TParameterContainer(
					group, mStrokePageBoxValue, Loc
							.translate("optpdf.label.strokepagebox.VALUE"), true);
			TGC_TParameterContainer container4 = new TGC_TParameterContainer(
					group, mStrokePageBoxLineWidth, Loc
							.translate("optpdf.label.strokepagebox.LINE_WIDTH"),
					true);

			JPanel panel = new JPanel();
			panel.setOpaque(false);
			panel.setBorder(BG_TBorderFactory
					.createDefaultTitledBorder(Loc
							.translate("optpdf.titledborder.OUTLINE")));
			panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
			panel.add(container2);
			panel.add(container3);
			panel.add(container4);

			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
			mainPanel.add(container1);
			mainPanel.add(panel);
			mainPanel.add(Box.createVerticalGlue());

			// Final preparations and visualisation.
			setContent(mainPanel);
			update();
			// A null object means a new entry, so the confirm button is labelled Add.
			if (object == null)
			{
				getYesButton().setText(Loc.translate("applications.caption.ADD"));
			}

			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			pack();
			// The packed size becomes the minimum dialog size.
			setMinimumSize(getSize());
			// Center to middle of screen.
			setLocationRelativeTo(null);
		}

		private Hashtable<String, Object> getValue()
		{
			return mValue;
		}

		/**
		 * Reloads each widget from the adapter; this dialog has no reveal rules to reapply.
		 */
		private void update()
		{
			mStrokePageBoxBoxType.update();
			mStrokePageBoxSeparation.update();
			mStrokePageBoxRGB.update();
			mStrokePageBoxValue.update();
			mStrokePageBoxLineWidth.update();
		}
	}
}
