/*
 * Builds the options panel for a PDF screening task: a table of screening rules, kept as the
 * SCREENING_RULES option, and a preview of what those rules give each ink of a single input file.
 * The controls are built on the first call to update. Each call then asks the file server for the
 * file's inks, adds display names to copies of them from the CMS server, and runs applyRules to
 * fill the preview. Each rule is a Hashtable holding NAME, USE_CONDITION, a CONDITION predicate,
 * and ruling, angle and dot shape values, each gated by an ADJUST_ flag; RuleDialog creates and
 * edits these maps. Any option change reruns applyRules on the cached inks, and InkDictionary lets
 * the predicate evaluator read ink attributes from those maps.
 */
package com.dorviza.server.prepareforoutput.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_IIconProvider;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TListTable;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TScrollablePanel;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TTextTableRenderer;
import com.barco.bg.core.server.ui.general.BG_TThickSplitPaneUI;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.measure.BG_TMeasureFormat;
import com.barco.bg.core.server.ui.general.predicate.BG_TLocalizedStringRuleRenderer;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TMeasureFormat;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TPredicateEditor;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.predicate.TGC_TInkTemplates;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;
import com.dorviza.core.measure.Measure;
import com.dorviza.core.measure.Unit;
import com.dorviza.core.predicate.BG_IDictionary;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.core.predicate.BG_IRule;
import com.dorviza.core.predicate.BG_TComparisonPredicate;
import com.dorviza.core.predicate.BG_TCompoundPredicate;
import com.dorviza.core.predicate.BG_TMeasureRule;
import com.dorviza.core.predicate.BG_TPredicateEvaluator;
import com.dorviza.core.predicate.BG_TStringRule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Format;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

public class AddPDFScreeningPanel extends TGF_TAbstractOptionsPanel
{
	/**
	 * Registers the addpdfscreening localization database once, when the class is initialized and
	 * before any instance exists; every addpdfscreening.* key translated below draws on it.
	 */
	static
	{
		Loc.addDatabase("addpdfscreening");
	}
	
	public AddPDFScreeningPanel()
	{ 
		// Options are held by a new OptionsModel handed to the base panel; the rule table and
		// applyRules both read SCREENING_RULES from the panel's model.
		super(new OptionsModel());
	}

	/**
	 * Controls are built only on the first call. Every call then refreshes the rule table, queries
	 * the file server again for the current input's inks, and refreshes the parameter manager.
	 * initialize must run before updateInks, because setInks uses mPreviewTable,
	 * mScrollablePreviewTable and mPreview.
	 */
	public void update()
	{
		if (!mInitialized)
		{ 
			initialize();
			mInitialized = true;
		}
		
		mApplyScreening.update(); 
		updateInks();
		mParameterManager.update();
	}
	
	public boolean isPackable()
	{
		return true;
	}
	
	private void initialize()
	{
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		
		// Set template model and formats
		mTemplateModel = new SN_TModel(getModel().getTemplateNames());
		// Reads the current user's RULING_UNIT preference, which must be a String; it names the
		// display unit and also builds the tgc.units.* key for its label.
		String rulingUnit = (String)PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "RULING_UNIT");
		mRulingFormat = new SN_TUnitFormat("lpi", rulingUnit, Loc.translate("tgc.units." + rulingUnit));
		// Angles use the degree unit on both sides of the format.
		mAngleFormat = new SN_TMeasureFormat(Unit.getDegreeUnit(), Unit.getDegreeUnit()); 
		
		// Rule table renderers receive the whole rule map and take their text from the formatters
		// below, which show -- when the matching ADJUST_ flag is off.
		SN_TTextTableCellRenderer rulingRenderer = new SN_TTextTableCellRenderer(mTemplateModel, new RulingFormatter());
		rulingRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
		
		SN_TTextTableCellRenderer angleRenderer = new SN_TTextTableCellRenderer(mTemplateModel, new AngleFormatter());
		angleRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
		
		mPreview = new JCheckBox(Loc.translate("addpdfscreening.checkbox.PREVIEW"));
		// Starts checked to match InkPreviewTable, whose mPreviewEnabled also starts true;
		// PreviewHandler keeps the two in step afterwards.
		mPreview.setSelected(true);
		
		// Create controls
		mApplyScreening = new TGC_TListTable(getModel(), "SCREENING_RULES");
		// The table edits the SCREENING_RULES option, one Hashtable per rule. Row order is the
		// order in which applyRules scans rules, so dragging a row or inserting above another
		// changes which rule wins for each setting.
		mApplyScreening.setAllowPublicParameterSupport(false);
		mApplyScreening.setInnerDragAndDropEnabled(true);
		mApplyScreening.setInsertPolicy(TGC_TListTable.InsertPolicy.INSERT_ROWS_ABOVE);
		
		mApplyScreening.setVisibleRowCount(10);
		
		// New and existing rows are edited through RuleEditor, which opens a modal RuleDialog.
		mApplyScreening.setEditor(new RuleEditor());
		// Every column is rendered from the whole rule map. Column 0 shows the name or the
		// match-all text; columns 1 to 3 show the ruling, angle and dot shape, or -- when that
		// setting is not adjusted.
		mApplyScreening.setColumnCount(4);
		mApplyScreening.setColumnName(0, Loc.translate("addpdfscreening.column.RULE_NAME"));
		mApplyScreening.setColumnName(1, Loc.translate("addpdfscreening.column.RULING"));
		mApplyScreening.setColumnName(2, Loc.translate("addpdfscreening.column.ANGLE"));
		mApplyScreening.setColumnName(3, Loc.translate("addpdfscreening.column.DOTSHAPE"));
		mApplyScreening.setCellRenderer(0, new ConditionRenderer());
		mApplyScreening.setCellRenderer(1, rulingRenderer);
		mApplyScreening.setCellRenderer(2, angleRenderer);
		mApplyScreening.setCellRenderer(3, new SN_TTextTableCellRenderer(mTemplateModel, new DotShapeFormatter()));
		mApplyScreening.getTable().setColumnHeaderAlignment(1, SwingConstants.TRAILING);
		mApplyScreening.getTable().setColumnHeaderAlignment(2, SwingConstants.TRAILING);
		mApplyScreening.setAlignmentX(0);

		// The large preferred width lets the name column take most spare width while the value
		// columns keep their minimums; the preview table uses the same widths, so the two tables
		// line up.
		mApplyScreening.getTable().getColumnModel().getColumn(0).setPreferredWidth(8000);
		mApplyScreening.getTable().getColumnModel().getColumn(1).setMinWidth(60);
		mApplyScreening.getTable().getColumnModel().getColumn(2).setMinWidth(60);
		mApplyScreening.getTable().getColumnModel().getColumn(3).setMinWidth(80);
		
		mPreviewTable = new InkPreviewTable();
		// Five visible rows; setInks(null) sizes its message panel to the same five row heights,
		// so swapping the views does not change the layout height.
		mPreviewTable.setVisibleRowCount(5);
		mScrollablePreviewTable = new BG_TScrollPane(mPreviewTable);
		
		// Layout controls
		JLabel rulesTitle = new JLabel(Loc.translate("addpdfscreening.title.RULES"));
		JPanel rulesPanel = new JPanel();
		rulesPanel.setOpaque(false);
		rulesPanel.setAlignmentX(0);
		rulesPanel.setLayout(new BorderLayout(0, 5));
		rulesPanel.add(rulesTitle, BorderLayout.NORTH);
		rulesPanel.add(mApplyScreening, BorderLayout.CENTER);
		
		JLabel previewTitle = new JLabel(Loc.translate("addpdfscreening.title.PREVIEW"));
		JPanel previewTitleBar = new JPanel();
		previewTitleBar.setOpaque(false);
		previewTitleBar.setLayout(new BorderLayout());
		previewTitleBar.add(previewTitle, BorderLayout.WEST);
		previewTitleBar.add(mPreview, BorderLayout.EAST);

		BG_TInfoTextArea previewInfo = new BG_TInfoTextArea(Loc.translate("addpdfscreening.info.PREVIEW"));
		JPanel previewPanel = new JPanel();
		previewPanel.setOpaque(false);
		previewPanel.setLayout(new BorderLayout(0, 5));
		previewPanel.add(previewTitleBar, BorderLayout.NORTH);
		previewPanel.add(mScrollablePreviewTable, BorderLayout.CENTER);
		previewPanel.add(previewInfo, BorderLayout.SOUTH);
		
		// A resize weight of 1.0 gives all extra height to the rules pane on top, while the
		// preview pane keeps its preferred height.
		JSplitPane content = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, rulesPanel, previewPanel);
		
		content.setUI(new BG_TThickSplitPaneUI());
		content.setOpaque(false);
		content.setResizeWeight(1.0);
		content.setBorder(BorderFactory.createEmptyBorder());
		
		setLayout(new BorderLayout());
		add(content, BorderLayout.CENTER);
		
		// Register option change listener
		((TGF_TDefaultOptionsModel)getModel()).addOptionChangeListener(new OptionChangedHandler());
		// Registered once the controls exist: option changes recompute the preview, and the check
		// box greys or restores the preview values.
		mPreview.addActionListener(new PreviewHandler());
	}
	
	/**
	 * Returns true only when exactly one input file is selected and its Inks query yields a
	 * non-empty Vector. Zero or several inputs, any other result, or an exception all end in
	 * setInks(null) and false.
	 */
	private boolean updateInks()
	{ 
		BG_TFileInfo[] fileInfos = getModel().getChainInputs();

		if (fileInfos.length == 1)
		{
			BG_TURL url = fileInfos[0].GetURL();

			try 
			{
				// The result is cast without a check to a Vector of ink maps; every ink key read
				// later, such as Type, Color, R, G, B, LPI, Angle, Dotshape, Attribute and
				// PrintingMethod, comes from these maps.
				Object object = getModel().GetProxyProvider().GetFileServerProxy().Query(url, "Inks");

				if (object instanceof Vector)
				{
					if (((Vector)object).size() > 0)
					{
						setInks((Vector<Hashtable<String, Object>>)object);
						return true;
					}
				}
			} 
			catch (Exception e)
			{ 
				// A failed query is only printed; control falls through to the no-inks message
				// below.
				e.printStackTrace();
			}
		}
	
		setInks(null);
		
		return false;
	}
	
	/**
	 * Either shows the no-separation message, or stores extended copies of the inks in mInks and
	 * fills the preview with the result of applyRules.
	 */
	private void setInks(Vector<Hashtable<String, Object>> inks)
	{ 
		// No usable ink list: the table is replaced by a message and the preview checkbox is
		// disabled. mInks is cleared.
		if (inks == null)
		{
			BG_TInfoTextArea info = new BG_TInfoTextArea(Loc.translate("addpdfscreening.message.NO_SEPARATION_DETAILS")); 
			info.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			info.setForeground(new Color(0x808080));
			
			BG_TScrollablePanel infoPanel = new BG_TScrollablePanel();
			infoPanel.setOpaque(false);
			infoPanel.setLayout(new BorderLayout());
			infoPanel.add(info, BorderLayout.CENTER);
			infoPanel.setFillsViewportHeight(true);
			// Height matches the preview table's five visible rows.
			infoPanel.setPreferredScrollableViewportHeight(5 * mPreviewTable.getRowHeight());
			
			mScrollablePreviewTable.setViewportView(infoPanel);
			
			mInks = null;
			mPreview.setEnabled(false);
			
			return;
		} 
		
		// Each ink map is copied entry by entry, so the ColorUI, Book and BookUI keys added below
		// land in these copies and not in the maps returned by the query.
		Vector<Hashtable<String, Object>> clonedInks = new Vector<Hashtable<String, Object>>(inks.size());
		
		for (Hashtable<String, Object> ink : inks)
		{
			clonedInks.add(new Hashtable<String, Object>(ink));
		}
		
		// Extend inks with UI values		 
		extendWithColorUI(clonedInks);
		// Both name lookups must finish before applyRules. InkDictionary matches INK_NAME against
		// ColorUI and INK_BOOK against BookUI, and RuleDialog offers the ColorUI values as ink
		// names.
		extendWithBookUI(clonedInks);
	
		// mInks keeps the extended inks without rule results; OptionChangedHandler reruns
		// applyRules on it after each option change without a new server query.
		mInks = clonedInks;
		
		mScrollablePreviewTable.setViewportView(mPreviewTable);
		// The table goes back into the viewport in case an earlier call had swapped in the message
		// panel.
		mPreview.setEnabled(true);
		
		// Apply rules
		Vector<Hashtable<String, Object>> activeScreening = applyRules(mInks);

		// Set inks for table 
		mPreviewTable.setInks(activeScreening);
	}
	
	/**
	 * Asks the CMS server for the display names of all inks in one call and stores each as
	 * ColorUI. Request and reply are matched by index, so outInks must hold one entry per ink, in
	 * the same order.
	 */
	private void extendWithColorUI(Vector<Hashtable<String, Object>> inks)
	{ 
		// Get "UI" value for inks
		try
		{ 
			Vector<Hashtable<String, String>> inInks = new Vector<Hashtable<String, String>>(inks.size());
				
			for (Hashtable<String, Object> ink : inks)
			{ 
				// Type is sent as the book and Color as the ink. Inks without a Type send no book
				// key. Hashtable rejects null values, so a missing Color fails the whole request,
				// and the failure is caught below.
				String book = (String)ink.get("Type");
				String color = (String)ink.get("Color");
				
				Hashtable<String, String> inInk = new Hashtable<String, String>();
			
				if (book != null)
				{
					inInk.put("book", book);
				}
				
				inInk.put("ink", color);
				
				inInks.add(inInk);
			}

			Vector<String> outInks = Finder.getCMSServer().TIDB_BGNameToGUINameOfInks(inInks);

			for (int i = 0; i < inks.size(); i++)
			{
				Hashtable<String, Object> ink = inks.get(i);

				String book = (String)ink.get("Type");
				String color = (String)ink.get("Color");
				String colorUI = outInks.get(i);

				// Process inks replace the server's name with a fixed English name. Example: Type
				// process with Color k gives ColorUI Black whatever the server returned. A process
				// ink with any other Color keeps the server name.
				if ("process".equalsIgnoreCase(book))
				{
					if ("C".equalsIgnoreCase(color))
					{
						colorUI = "Cyan";
					}
					else if ("K".equalsIgnoreCase(color))
					{
						colorUI = "Black";
					}
					else if ("Y".equalsIgnoreCase(color))
					{
						colorUI = "Yellow";
					}
					else if ("M".equalsIgnoreCase(color))
					{
						colorUI = "Magenta";
					}
				}

				// Put "UI" info in ink
				ink.put("ColorUI", colorUI);
			}
		}
		catch (Exception e)
		{
			// On any failure, including a null display name that Hashtable.put rejects, inks not
			// yet reached are left without ColorUI.
			e.printStackTrace();
		}
	}

	/**
	 * Adds Book, a copy of Type, and BookUI, the display name the CMS server returns for that
	 * book. Vector accepts null, so inks without a Type keep their place in the index-matched
	 * request; the null checks keep null out of the Hashtable.
	 */
	private void extendWithBookUI(Vector<Hashtable<String, Object>> inks)
	{ 
		// Get "UI" value for inks
		try
		{ 
			Vector<String> bookNames = new Vector<String>(inks.size());
				
			for (Hashtable<String, Object> ink : inks)
			{ 
				bookNames.add((String)ink.get("Type"));
			}

			Vector<String> bookCodes = Finder.getCMSServer().BGNameToGUINameOfBooks(bookNames);

			for (int i = 0; i < inks.size(); i++)
			{
				Hashtable<String, Object> ink = inks.get(i);

				String book = (String)ink.get("Type");
				String bookUI = bookCodes.get(i);				

				// Put "UI" info in ink
				if (book != null)
				{
					ink.put("Book", book);
				}
				if (bookUI != null)
				{
					ink.put("BookUI", bookUI);
				}
			}
		}
		catch (Exception e)
		{
			// A failed lookup is printed and leaves the remaining inks without BookUI, so INK_BOOK
			// conditions read null for them.
			e.printStackTrace();
		}
	}
	
	/**
	 * Works out, per ink, which screening the rule list would give. Rules are scanned in table
	 * order, and each of ruling, angle and dot shape comes from the first applying rule whose
	 * ADJUST_ flag for it is set. Later rules only fill settings that are still open. Example:
	 * rules [INK_NAME is Cyan, ruling 150] then [all separations, ruling 120, angle 45] give Cyan
	 * 150 lpi at 45 and Magenta 120 lpi at 45. Results go into a copy of each ink under "_LPI",
	 * "_Angle" and "_Dotshape"; an ink that no rule adjusts gets none of these keys. The copy also
	 * carries the ADJUST_ flags and the applied SCREEN_ values that the preview formatters read.
	 */
	private Vector<Hashtable<String, Object>> applyRules(Vector<Hashtable<String, Object>> inks)
	{
		Vector<Hashtable<String, Object>> activeScreening = new Vector<Hashtable<String, Object>>(inks.size());
		// Read on each call, so the current contents of the rule table are used and nothing is
		// cached here.
		Vector<Hashtable<String, Object>> screenRules = (Vector<Hashtable<String, Object>>)getModel().getOption("SCREENING_RULES");
		BG_TPredicateEvaluator evaluator = new BG_TPredicateEvaluator();
		
		// InkDictionary turns condition attributes such as INK_NAME or SCREEN_RULING into values
		// from the extended ink maps.
		evaluator.setDictionary(new InkDictionary());

		for (Hashtable<String, Object> ink : inks)
		{
			boolean lpiSet = false;
			boolean angleSet = false;
			boolean dotshapeSet = false;
			// Starts from a copy of the ink with all three flags off, so the preview formatters
			// show -- for any setting that no rule adjusts.
			Hashtable<String, Object> activeScreenRule = new Hashtable<String, Object>(ink);
			activeScreenRule.put(ADJUST_SCREEN_RULING, Boolean.FALSE);
			activeScreenRule.put(ADJUST_SCREEN_ANGLE, Boolean.FALSE);
			activeScreenRule.put(ADJUST_DOTSHAPE, Boolean.FALSE);

			for (Hashtable<String, Object> rule : screenRules)
			{
				// Once all three settings are taken, no later rule can change anything for this
				// ink.
				if (lpiSet && angleSet && dotshapeSet)
				{
					break;
				}

				boolean ruleApplies = false;
				Boolean useCondition = (Boolean)rule.get("USE_CONDITION");
							
				// Only an explicit FALSE marks a match-all rule; a missing USE_CONDITION falls
				// through to the condition check.
				if (Boolean.FALSE.equals(useCondition))
				{
					ruleApplies = true;
				}
				else 
				{
					BG_IPredicate condition = (BG_IPredicate)rule.get("CONDITION");

					// A rule with no condition, or with one the evaluator cannot handle, is
					// treated as matching every ink.
					if (condition == null || !evaluator.canEvaluate(condition))
					{ 
						ruleApplies = true;
					}
					else 
					{
						ruleApplies = evaluator.evaluate(ink, condition);
					}
				}
				
				if (ruleApplies)
				{
					// Each ADJUST_ flag is unboxed, so every rule must carry all three keys;
					// RuleDialog's defaults supply them for new rules.
					if ( !lpiSet && (Boolean)rule.get(ADJUST_SCREEN_RULING))
					{
						// Record screening values to apply
						activeScreenRule.put("_LPI", (String)rule.get(SCREEN_RULING));
						// The _LPI key marks that a rule set the ruling and drives the preview
						// renderer's enabled state; SCREEN_RULING carries the value that
						// RulingFormatter prints.
						activeScreenRule.put(SCREEN_RULING, rule.get(SCREEN_RULING));
						activeScreenRule.put(ADJUST_SCREEN_RULING, Boolean.TRUE);
						lpiSet = true;
					}
					
					if ( !angleSet && (Boolean)rule.get(ADJUST_SCREEN_ANGLE))
					{
						// Same pattern for the angle: _Angle marks it as set, and SCREEN_ANGLE
						// holds the value shown.
						activeScreenRule.put("_Angle", (String)rule.get(SCREEN_ANGLE));
						activeScreenRule.put(SCREEN_ANGLE, rule.get(SCREEN_ANGLE));
						activeScreenRule.put(ADJUST_SCREEN_ANGLE, Boolean.TRUE);
						angleSet = true;
					}

					if ( !dotshapeSet && (Boolean)rule.get(ADJUST_DOTSHAPE))
					{
						// Same pattern for the dot shape, with _Dotshape as the marker.
						activeScreenRule.put("_Dotshape", (String)rule.get(DOTSHAPE));
						activeScreenRule.put(DOTSHAPE, rule.get(DOTSHAPE));
						activeScreenRule.put(ADJUST_DOTSHAPE, Boolean.TRUE);
						dotshapeSet = true;
					}
				}
			}
			
			// One result per ink, in input order, so the preview rows follow the file's ink order.
			activeScreening.add(activeScreenRule);
		}
		
		return activeScreening;
	}	
	private JCheckBox mPreview;
	private TGC_TListTable mApplyScreening;
	private InkPreviewTable mPreviewTable;
	private BG_TScrollPane mScrollablePreviewTable;
	
	private SN_TModel mTemplateModel;
	private SN_TUnitFormat mRulingFormat;
	private SN_TMeasureFormat mAngleFormat;
	/**
	 * Extended ink copies from the last successful query, or null while the message panel is
	 * shown; OptionChangedHandler and RuleDialog both read it.
	 */
	private Vector<Hashtable<String, Object>> mInks;
	private TGC_TParameterManager mParameterManager = new TGC_TParameterManager();
	/**
	 * Set after the first initialize so that update builds the controls only once.
	 */
	private boolean mInitialized = false;
	
	/**
	 * Keys shared by rule maps, preview copies, dialog controls and formatters. Each ADJUST_ key
	 * is its value key with an ADJUST_ prefix, for example ADJUST_SCREEN_RULING.
	 */
	private static String SCREEN_RULING = "SCREEN_RULING";
	private static String SCREEN_ANGLE = "SCREEN_ANGLE";
	private static String DOTSHAPE = "DOTSHAPE";
	private static String ADJUST_SCREEN_RULING = "ADJUST_" + SCREEN_RULING;
	private static String ADJUST_SCREEN_ANGLE = "ADJUST_" + SCREEN_ANGLE;
	private static String ADJUST_DOTSHAPE = "ADJUST_" + DOTSHAPE;
    
    /**
     * Task options model; it allows public parameters, while the rule table itself turns public
     * parameter support off.
     */
    private static class OptionsModel extends TGF_TDefaultOptionsModel
    {
		public OptionsModel()
		{ 
			setAllowPublicParameters(true);
		}
		
		/**
		 * Launch tickets come from GroupedLaunching, given the selected files, template ticket and
		 * launcher unchanged.
		 */
		public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] fileInfos, AT_TTicket template, TGFS_ITaskLaunchOptionsModel taskLauncher)
		{
			return GroupedLaunching(fileInfos, template, taskLauncher);
		}

    }
	
	/**
	 * Runs on every option change, not only on changes to SCREENING_RULES.
	 */
	private class OptionChangedHandler implements TGF_IOptionChangeListener
	{
		public void optionChange(TGF_TOptionChangeEvent e)
		{
			mParameterManager.update();
			
			// Without inks the preview table is not in view, so nothing is recomputed.
			if (mInks != null)
			{
				Vector<Hashtable<String, Object>> activeScreening = applyRules(mInks);
				mPreviewTable.setInks(activeScreening);
			}
		}
	}
	
	private class PreviewHandler implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Only the renderers' enabled state changes; the rule results in the model stay as
			// they are.
			mPreviewTable.setPreviewEnabled(mPreview.isSelected());
		}
	}
		
	// Rule editing
	private class RuleEditor implements TGC_TListTable.Editor
	{ 
		/**
		 * Any owner that is not a JDialog is cast to JFrame, so the window must be one of the two.
		 * setVisible blocks until the modal dialog closes; getValue then returns the edited map
		 * after OK, or null after cancel.
		 */
		public Hashtable<String, Object> editValue(Window window, Hashtable<String, Object> value)
		{			
			RuleDialog dialog;
						
			if (window instanceof JDialog)
			{
				dialog = new RuleDialog((JDialog)window, value);
			}
			else
			{	
				dialog = new RuleDialog((JFrame)window, value);
			}
									
			dialog.setModal(true);
			dialog.setVisible(true);
				
			return dialog.getValue();
		}
	}
	
	// Rule edit dialog
	private class RuleDialog extends BG_TOptionDialog
	{		
		public RuleDialog(JDialog dialog, Hashtable<String, Object> value)
		{
			super(dialog);
			initialize(value);
		}
		
		public RuleDialog(JFrame frame, Hashtable<String, Object> value)
		{
			super(frame);
			initialize(value);
		}
				
		public Hashtable<String, Object> getValue()
		{
			return mValue;
		}
		
		@Override
		public Dimension getPreferredSize()
		{
			// Keeps the dialog at least 750 pixels wide; the height follows the content, which
			// adjustHeight relies on.
			Dimension size = super.getPreferredSize();
			size.width = Math.max(size.width, 750);
			return size;
		}
		
		@Override
		public void yes()
		{
			// The commit comes first, so text typed but not yet applied reaches mValue before the
			// name is checked; adjustName then regenerates an empty or generated name from the
			// condition.
			BGUtilities.commitWindow(this);
			adjustName(null, mCondition.getPredicate()); // force adjustments
			
			String name = (String)mValue.get("NAME");
			
			// The name can still be empty when no part of the condition yields text, for example a
			// string rule whose operator is not contains, begins with, ends with or is.
			if (name == null || name.isEmpty())
			{
				name = Loc.translate("addpdfscreening.UNTITLED");
				mValue.put("NAME", name);
			}
			
			super.yes();
		}
		
		@Override
		public void cancel()
		{ 
			// A null value tells RuleEditor that the edit was cancelled.
			mValue = null;
			super.cancel();
		}
		
		private void initialize(Hashtable<String, Object> value)
		{ 
			// Create dialog
			setModal(true);
			setTitle(Loc.translate("addpdfscreening.title.RULE_PROPERTIES"));
			
			mValue = value;
			
			// A null value means a new rule. It starts with an empty name, the condition in use,
			// all three settings off, and default values of 120.0 lpi, 45.0 degrees and dot shape
			// R, so applyRules can unbox every flag.
			if (mValue == null)
			{
				mValue = new Hashtable<String, Object>();
				mValue.put("NAME", "");
				mValue.put("USE_CONDITION", Boolean.TRUE);
				mValue.put(ADJUST_SCREEN_RULING, Boolean.FALSE);
				mValue.put(ADJUST_SCREEN_ANGLE, Boolean.FALSE);
				mValue.put(ADJUST_DOTSHAPE, Boolean.FALSE);
				mValue.put(SCREEN_RULING, "120.0");
				mValue.put(SCREEN_ANGLE, "45.0");
				mValue.put(DOTSHAPE, "R");
			}
			
			if ( !mValue.containsKey("USE_CONDITION"))
			{
				mValue.put("USE_CONDITION", Boolean.TRUE); // default new conditions
			}
						
			// Create controls
			TGF_TOptionsAdapter options = new TGF_TOptionsAdapter(mValue);
			
			// The controls read and write mValue through the adapter, which also delivers the
			// change events handled by RuleOptionChangeHandler.
			mName = new TGC_TTextField(options, "NAME");
			mUseCondition = new TGC_TCheckBox(options, Loc.translate("addpdfscreening.checkbox.MATCH_ALL_SEPARATIONS"), "USE_CONDITION", true);
			mCondition = new TGC_TPredicateEditor(options, "CONDITION");
				
			// Cache ink names
			String[] inks = null;
			
			// The ink name template offers the current inks' display names; with no inks it
			// receives null.
			if (mInks != null && !mInks.isEmpty())
			{
				inks = new String[mInks.size()];
			
				for (int i = 0; i < mInks.size(); i++)
				{
					inks[i] = (String)mInks.get(i).get("ColorUI");
				}
			}
		
			// Condition predicate template
			BG_TTemplate inkTypeTemplate = TGC_TInkTemplates.getInkTypeTemplate();
			// The localized formats behind the ink type and printing method templates are kept for
			// NameFormatter, which turns an IS value into display text. With another renderer
			// type, the format stays null.
			BG_TTemplate printingMethodTemplate = TGC_TInkTemplates.getPrintingMethodTemplate();
			
			if (inkTypeTemplate.getRuleRenderer() instanceof BG_TLocalizedStringRuleRenderer)
			{
				mInkTypeFormat = ((BG_TLocalizedStringRuleRenderer)inkTypeTemplate.getRuleRenderer()).getFormat();
			}
			if (printingMethodTemplate.getRuleRenderer() instanceof BG_TLocalizedStringRuleRenderer)
			{
				mPrintingMethodFormat = ((BG_TLocalizedStringRuleRenderer)printingMethodTemplate.getRuleRenderer()).getFormat();
			}
			
			ArrayList<BG_TTemplate> allTemplateArray = new ArrayList<BG_TTemplate>();
			// Seven attribute templates are offered in this order; InkDictionary supplies the ink
			// value for each attribute that a condition compares.
			allTemplateArray.add(TGC_TInkTemplates.getInkNameTemplate(inks));
			allTemplateArray.add(TGC_TInkTemplates.getInkBookTemplate());
			allTemplateArray.add(inkTypeTemplate);
			allTemplateArray.add(printingMethodTemplate);
			allTemplateArray.add(TGC_TInkTemplates.getScreenRulingTemplate(Unit.getLinesPerInchUnit()));
			allTemplateArray.add(TGC_TInkTemplates.getScreenAngleTemplate());
			allTemplateArray.add(TGC_TInkTemplates.getDotShapeTemplate());
			
			BG_TTemplate[] allTemplates = new BG_TTemplate[allTemplateArray.size()];
			allTemplateArray.toArray(allTemplates);
			mCondition.setTemplates(allTemplates);
			
			// Create a default predicate
			BG_TCompoundPredicate predicate = new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND,
				new BG_IPredicate[] { new BG_TComparisonPredicate("INK_NAME", BG_IRule.createDefaultRule(BG_TStringRule.class)) });
				
			// A new condition starts as an AND group holding one INK_NAME comparison with the
			// default string rule.
			mCondition.setDefaultPredicate(predicate);
				
			mScreening = new ScreeningPanel(options);
										
			// Layout controls
			TGC_TParameterGroup group = new TGC_TParameterGroup(true);
			// The name field sits in a parameter group with a translated label; the match-all
			// check box added below has an empty label.
			TGC_TParameterContainer name = new TGC_TParameterContainer(group, mName, Loc.translate("addpdfscreening.label.NAME"), true);
			
			JPanel namePanel = new JPanel();
			
			namePanel.setOpaque(false);
			namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.PAGE_AXIS));
			namePanel.setBorder(new EmptyBorder(0, 32, 0, 32));
			namePanel.add(name);
			namePanel.add(Box.createVerticalStrut(5));
			namePanel.add(new TGC_TParameterContainer(group, mUseCondition, "", false));
			namePanel.setAlignmentX(0);
			
			// The heading label and the predicate editor share one panel, so the whole block can
			// be hidden for match-all rules.
			mConditionContainer = new JPanel();
			mConditionContainer.setOpaque(false);
			mConditionContainer.setLayout(new BoxLayout(mConditionContainer, BoxLayout.PAGE_AXIS));
			mConditionContainer.add(new JLabel(Loc.translate("addpdfscreening.label.IF_SEPARATION_MATCHES")));
			mConditionContainer.add(Box.createVerticalStrut(7));
			mConditionContainer.add(mCondition);
			mConditionContainer.add(Box.createVerticalStrut(23));
			
			mCondition.setAlignmentX(0);
			mScreening.setAlignmentX(0);
			
			JPanel screenRule = new JPanel();
			screenRule.setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
			screenRule.setLayout(new BoxLayout(screenRule, BoxLayout.PAGE_AXIS));
			screenRule.add(mConditionContainer);
			screenRule.add(new JLabel(Loc.translate("addpdfscreening.label.APPLY_SEPARATION_SETTINGS")));
			screenRule.add(Box.createVerticalStrut(7));
			screenRule.add(mScreening);
			screenRule.add(Box.createVerticalGlue());
			
			JPanel topPanel = new JPanel();
			
			topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
			topPanel.add(namePanel);
			topPanel.add(Box.createVerticalStrut(13));
			topPanel.add(screenRule);
			
			JPanel contentPanel = new JPanel();
			contentPanel.setLayout(new BorderLayout());
			contentPanel.add(topPanel, BorderLayout.NORTH);
			
			// Set content and finalize
			setContent(contentPanel);
			// update runs before pack, so the packed size already reflects whether the condition
			// block is shown and what the generated name is.
			update();
			
			// Only a new rule, passed in as null, relabels the confirm button to Add.
			if (value == null)
			{
				getYesButton().setText(Loc.translate("applications.caption.ADD"));
			}
			
			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			
			pack();
			// The packed size becomes the minimum; adjustHeight raises or lowers it later as the
			// condition grows or shrinks.
			setMinimumSize(getSize());
			setLocationRelativeTo(null); // center dialog
			
			// Focus goes to the first visible, enabled text field inside the predicate editor, not
			// to the name field.
			requestFocusInTextComponent(mCondition);
			
			// Register handlers
			options.addOptionChangeListener(new RuleOptionChangeHandler());
		}
		
		/**
		 * Refreshes every control from mValue. The condition block is hidden only when
		 * USE_CONDITION is explicitly FALSE; the name is then regenerated against a null old
		 * predicate.
		 */
		private void update()
		{ 
			mName.update();
			mUseCondition.update();
			mCondition.update();
			mScreening.update();
			mRuleParameterManager.update();
			mConditionContainer.setVisible( ! Boolean.FALSE.equals(mValue.get("USE_CONDITION")));
			adjustName(null, (BG_IPredicate)mValue.get("CONDITION")); // force adjustments
		}		
				
		/**
		 * Depth-first search of the component tree. A text component is tested before the
		 * Container case, because every JTextComponent is also a Container. Returning true as soon
		 * as focus is requested ends the search at every level.
		 */
		private boolean requestFocusInTextComponent(Container container)
		{
			for (Component component : container.getComponents())
			{
				if (component instanceof JTextComponent)
				{
					JTextComponent text = (JTextComponent)component;
					
					if (text.isVisible() && text.isEnabled())
					{ 
						text.requestFocusInWindow();
						return true;
					}
				}
				else if (component instanceof Container)
				{
					if (requestFocusInTextComponent((Container)component))
					{
						return true;
					}
				}
			}
			
			return false;
		}
		
		/**
		 * Fits the dialog height to its preferred height and keeps the current width. Example: an
		 * 800 by 400 dialog whose condition gains a row and now prefers a height of 440 becomes
		 * 800 by 440, with the preferred size as minimum and 440 as maximum height.
		 */
		private void adjustHeight()
		{ 
			Dimension preferredSize = getPreferredSize();
			Dimension currentSize = getSize();
				
			if (currentSize.height != preferredSize.height)
			{
				setMinimumSize(preferredSize);
				setMaximumSize(new Dimension(Integer.MAX_VALUE, preferredSize.height));
				setSize(new Dimension(currentSize.width, preferredSize.height));
			}
		}
		
		/**
		 * Keeps NAME in step with the condition unless the user typed their own. Match-all rules
		 * get the translated all-separations text in an italic, disabled field. Otherwise NAME is
		 * regenerated when it is empty, matches the old predicate's text, or still holds the
		 * all-separations text. Example: INK_NAME is Cyan names the rule Cyan; changing the
		 * condition to Magenta renames it, since Cyan matched the old text; a typed name such as
		 * Spot plates is kept.
		 */
		private void adjustName(BG_IPredicate oldValue, BG_IPredicate newValue)
		{ 
			NameFormatter nameFormatter = new NameFormatter();
			String oldName = nameFormatter.getCondition(oldValue);
			String newName = (String)mValue.get("NAME");
			Boolean useCondition = (Boolean)mValue.get("USE_CONDITION");
						
			if (Boolean.FALSE.equals(useCondition))
			{
				mValue.put("NAME", Loc.translate("addpdfscreening.ALL_SEPARATIONS"));
				
				mName.update();
				mName.setFont(UIManager.getFont("TextField.font").deriveFont(Font.ITALIC));
				mName.setEnabled(false);
			}
			else if (newName == null || newName.isEmpty() || 
					 newName.equals(oldName) || newName.equals(Loc.translate("addpdfscreening.ALL_SEPARATIONS")))
			{
				newName = nameFormatter.getCondition(newValue);
				
				// When no text can be derived the name becomes empty, and yes() later replaces it
				// with the untitled text.
				if (newName == null)
				{
					newName = "";
				}
							
				mValue.put("NAME", newName);
				mName.update();
				mName.setFont(UIManager.getFont("TextField.font"));
				mName.setEnabled(true);
			}
		}
		
		private class RuleOptionChangeHandler implements TGF_IOptionChangeListener
		{
			public void optionChange(TGF_TOptionChangeEvent e)
			{
				// A condition change can add or remove rows, so the layout is revalidated and the
				// height refitted before the name is derived from the old and new predicates.
				if ("CONDITION".equals(e.getOptionName()))
				{ 
					mCondition.revalidate(); // Force revalidation
					adjustHeight(); // Fit to size of UI components
					adjustName((BG_IPredicate)e.getOldValue(), (BG_IPredicate)e.getNewValue());
				}
				else if ("USE_CONDITION".equals(e.getOptionName()))
				{ 
					// The block is shown only when the new value is TRUE, and the name is then
					// recomputed against a null old predicate. Leaving match-all finds NAME still
					// holding the all-separations text, so the name field is enabled again.
					mConditionContainer.setVisible(e.getNewValue().equals(Boolean.TRUE));
					mConditionContainer.revalidate();
					adjustHeight();
					adjustName(null, (BG_IPredicate)mValue.get("CONDITION")); // force adjustments
				}
				
				// Parameter locks are refreshed after every option change, whether or not it was
				// handled above.
				mRuleParameterManager.update();
			}
		}
		
		
		/**
		 * Three rows, each pairing a check box for an ADJUST_ flag with the field for its value.
		 * The fields use the outer panel's template model and formats, so the outer initialize
		 * must have run first.
		 */
		private class ScreeningPanel extends JPanel
		{ 
			public ScreeningPanel(TGF_IOptions options)
			{
				mAdjustRuling = new TGC_TCheckBox(options, Loc.translate("addpdfscreening.checkbox.RULING"), ADJUST_SCREEN_RULING);
				mRuling = new TGC_TFormattedTemplateTextField(options, SCREEN_RULING, mTemplateModel);
				
				mRuling.setColumns(25);
				mRuling.setFormat(mRulingFormat);
				// Ruling and angle may not be left empty; applyRules copies these values into the
				// preview.
				mRuling.setAllowEmpty(false);	
			
				mAdjustAngle = new TGC_TCheckBox(options, Loc.translate("addpdfscreening.checkbox.ANGLE"), ADJUST_SCREEN_ANGLE);
				mAngle = new TGC_TFormattedTemplateTextField(options, SCREEN_ANGLE, mTemplateModel);
				
				mAngle.setColumns(25);
				mAngle.setFormat(mAngleFormat);
				mAngle.setAllowEmpty(false);		
				
				mAdjustDotShape = new TGC_TCheckBox(options, Loc.translate("addpdfscreening.checkbox.DOTSHAPE"), ADJUST_DOTSHAPE);
				mDotShape = new TGC_TTemplateTextField(options, DOTSHAPE, mTemplateModel);
				
				// Layout controls		
				setOpaque(false);
				setLayout(new GridBagLayout());
				
				if (BG_TSystem.MAC_OS_X)
				{ 
					mAdjustRuling.setBorder(null);
					mAdjustAngle.setBorder(null);
					mAdjustDotShape.setBorder(null);
				}
				
				// l places the check boxes in column 0, anchored west with 5 pixels to their
				// right; r stretches the fields across column 1. Both gridy counters advance
				// together, one row per setting.
				GridBagConstraints l = new GridBagConstraints();
				l.gridx = 0;
				l.gridy = 0;
				l.insets.right = 5;
				l.anchor = GridBagConstraints.WEST;
				
				GridBagConstraints r = new GridBagConstraints();
				r.gridx = 1;
				r.gridy = 0;
				r.weightx = 1;
				r.fill = GridBagConstraints.HORIZONTAL;
				
				add(mAdjustRuling, l);
				add(mRuling, r);
				
				l.gridy++;
				r.gridy++;
				
				add(mAdjustAngle, l);
				add(mAngle, r);
				
				l.gridy++;
				r.gridy++;
				
				add(mAdjustDotShape, l);
				// The dot shape field is added through its scroll pane rather than directly.
				add(mDotShape.GetScrollPane(), r);
			
				// Register parameter locks
				mScreeningParameterManager.addLocker(mRuling, new TGC_TParameterLocker(options, ADJUST_SCREEN_RULING, Boolean.FALSE));
				// Each value field is tied to its ADJUST_ flag by a locker built with
				// Boolean.FALSE; mScreeningParameterManager.update applies the locks.
				mScreeningParameterManager.addLocker(mAngle, new TGC_TParameterLocker(options, ADJUST_SCREEN_ANGLE, Boolean.FALSE));
				mScreeningParameterManager.addLocker(mDotShape, new TGC_TParameterLocker(options, ADJUST_DOTSHAPE, Boolean.FALSE));
				
				((TGF_TOptionsAdapter)options).addOptionChangeListener(new ScreeningOptionChangedHandler());
			}
			
			public void update()
			{
				mAdjustRuling.update();
				mAdjustAngle.update();
				mAdjustDotShape.update();
				mRuling.update();
				mAngle.update();
				mDotShape.update();
				mScreeningParameterManager.update();	
			}
			
			private TGC_TCheckBox mAdjustRuling;
			private TGC_TCheckBox mAdjustAngle;
			private TGC_TCheckBox mAdjustDotShape;	
			private TGC_TFormattedTemplateTextField mRuling;
			private TGC_TFormattedTemplateTextField mAngle;
			private TGC_TTemplateTextField mDotShape;	
			
			private TGC_TParameterManager mScreeningParameterManager = new TGC_TParameterManager();
			
			private class ScreeningOptionChangedHandler implements TGF_IOptionChangeListener
			{
				public void optionChange(TGF_TOptionChangeEvent e)
				{
					// Every option change re-applies the locks, so the lock state follows each
					// ADJUST_ flag as soon as it changes.
					mScreeningParameterManager.update();	
				}
			}
		}		

		/**
		 * The rule map being edited; cancel sets it to null.
		 */
		private Hashtable<String, Object> mValue;
		private TGC_TParameterManager mRuleParameterManager = new TGC_TParameterManager();
		private TGC_TTextField mName;
		private TGC_TCheckBox mUseCondition;
		private TGC_TPredicateEditor mCondition;
		private JPanel mConditionContainer;
		
		private ScreeningPanel mScreening;
		private Format mPrintingMethodFormat;
		private Format mInkTypeFormat;
		
		private class NameFormatter implements BG_IFormatter<Hashtable<String, Object>> 
		{
			public String getString(Hashtable<String, Object> value)
			{
				return getCondition((BG_IPredicate)value.get("CONDITION"));
			}
			
			/**
			 * Derives display text from a predicate, depth-first; in a compound predicate the
			 * first child that yields text wins. A string rule gives its string for contains,
			 * begins with, ends with and is; is on INK_TYPE or PRINTING_METHOD goes through the
			 * localized format. A measure rule gives its formatted measure. Example:
			 * AND(SCREEN_RULING with no measure, INK_NAME is Cyan) gives Cyan. A null predicate or
			 * any other type gives null.
			 */
			private String getCondition(BG_IPredicate predicate)
			{ 
				String condition = null;
				
				if (predicate instanceof BG_TCompoundPredicate)
				{
					BG_IPredicate[] predicates = ((BG_TCompoundPredicate)predicate).getPredicates();
					
					for (BG_IPredicate p : predicates)
					{
						condition = getCondition(p);
						
						if (condition != null)
						{
							return condition;
						}
					}
				}
				else if (predicate instanceof BG_TComparisonPredicate)
				{
					BG_IRule rule = ((BG_TComparisonPredicate)predicate).getRule();
					
					if (rule instanceof BG_TStringRule)
					{
						BG_TStringRule stringRule = (BG_TStringRule)rule;
						
						switch (stringRule.getOperator())
						{
							case CONTAINS :
							case BEGINS_WITH :
							case ENDS_WITH :
								condition =  stringRule.getString();
								break;
								
							case IS :
								condition =  stringRule.getString();
								
								if ("INK_TYPE".equals(((BG_TComparisonPredicate)predicate).getAttribute()))
								{
									condition = mInkTypeFormat.format(condition); 
								}
								else if ("PRINTING_METHOD".equals(((BG_TComparisonPredicate)predicate).getAttribute()))
								{
									condition = mPrintingMethodFormat.format(condition); 
								}
								
								break;
								
							default:
								// null
								break;
						}
					}
					else if (rule instanceof BG_TMeasureRule)
					{
						Measure measure = ((BG_TMeasureRule)rule).getMeasure();
						
						if (measure == null)
						{
							return null;
						}
										
						condition = BG_TMeasureFormat.getInstance().format(measure);
					}
				}
									
				return condition;
			}
		}
	}
	
	/**
	 * Text for the rule table's first column: the translated all-separations label for match-all
	 * rules, and the stored NAME otherwise.
	 */
	private class ConditionFormatter implements BG_IFormatter<Hashtable<String, Object>> 
	{
		public String getString(Hashtable<String, Object> value)
		{ 
			Boolean useCondition = (Boolean)value.get("USE_CONDITION");
						
			if (Boolean.FALSE.equals(useCondition))
			{
				return Loc.translate("addpdfscreening.ALL_SEPARATIONS");
			}
			
			return (String)value.get("NAME");
		}
	}
	
	/**
	 * Shared by the rule table and the preview. A rule or preview copy whose ADJUST_SCREEN_RULING
	 * is false shows --; otherwise the stored String is formatted in the user's ruling unit. The
	 * flag must be present, since it is unboxed.
	 */
	private class RulingFormatter implements BG_IFormatter<Hashtable<String, Object>>
	{
		public String getString(Hashtable<String, Object> value)
		{ 
			if ( ! (Boolean)value.get(ADJUST_SCREEN_RULING))
			{
				return "--";
			}
			
			String ruling = (String)value.get(SCREEN_RULING);
			return mRulingFormat.format(ruling);
		}
	}
	
	private class AngleFormatter implements BG_IFormatter<Hashtable<String, Object>>
	{
		/**
		 * Same rule as the ruling column: -- unless ADJUST_SCREEN_ANGLE is true, otherwise the
		 * stored value in degrees.
		 */
		public String getString(Hashtable<String, Object> value)
		{ 
			if ( ! (Boolean)value.get(ADJUST_SCREEN_ANGLE))
			{
				return "--";
			}
			
			String angle = (String)value.get(SCREEN_ANGLE);
			return mAngleFormat.format(angle);
		}
	}
	
	private class DotShapeFormatter implements BG_IFormatter<Hashtable<String, Object>>
	{
		/**
		 * Dot shape text is shown exactly as stored, with no format applied.
		 */
		public String getString(Hashtable<String, Object> value)
		{ 
			if ( ! (Boolean)value.get(ADJUST_DOTSHAPE))
			{
				return "--";
			}
			
			return (String)value.get(DOTSHAPE);
		}
	}

	// Rule-set rule
	private class ConditionRenderer extends BG_TTextTableRenderer<Hashtable<String, Object>>
	{
		public ConditionRenderer()
		{ 
			super(new ConditionFormatter());
		}
		
		/**
		 * Match-all rules get an italic font; all other rules keep whatever font the base renderer
		 * set.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{ 
			Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			Hashtable<String, Object> conditionValue = (Hashtable<String, Object>)value;
			
			if (value != null)
			{
				Boolean useCondition = (Boolean)conditionValue.get("USE_CONDITION");
				
				if (Boolean.FALSE.equals(useCondition) && (result instanceof JLabel))
				{
					// Make special condition italic
					JLabel label = (JLabel)result;
					label.setFont(label.getFont().deriveFont(Font.ITALIC));
				}
			}
			
			return result;
		}
	}
	
	// Inks
	private class InkPreviewTable extends BG_TListTable<Hashtable<String, Object>>
	{ 
		/**
		 * Field initializers run after the super call and before this body, so mModel already
		 * exists when it replaces the placeholder DefaultTableModel.
		 */
		public InkPreviewTable()
		{
			super(new DefaultTableModel());
			
			setModel(mModel);
			mPreviewEnabled = true;
			
			putClientProperty("paintInactiveSelectionBackground", Boolean.TRUE);

			setColumnCount(4);
			getColumnModel().getColumn(0).setCellRenderer(new InkNameRenderer());
			getColumnModel().getColumn(1).setCellRenderer(new RulingRenderer());
			getColumnModel().getColumn(2).setCellRenderer(new AngleRenderer());
			getColumnModel().getColumn(3).setCellRenderer(new DotShapeRenderer());
			setColumnHeaderAlignment(1, SwingConstants.TRAILING);
			setColumnHeaderAlignment(2, SwingConstants.TRAILING);

			getColumnModel().getColumn(0).setPreferredWidth(8000);
			getColumnModel().getColumn(1).setMinWidth(60);
			getColumnModel().getColumn(2).setMinWidth(60);
			getColumnModel().getColumn(3).setMinWidth(80);
			setColumnName(0, Loc.translate("addpdfscreening.column.SEPARATION_NAME"));
			setColumnName(1, Loc.translate("addpdfscreening.column.RULING"));
			setColumnName(2, Loc.translate("addpdfscreening.column.ANGLE"));
			setColumnName(3, Loc.translate("addpdfscreening.column.DOTSHAPE"));
		}
		
		public void setInks(Vector<Hashtable<String, Object>> inks)
		{
			mModel.setInks(inks);
		}
		
		/**
		 * Repaints only when the value actually changes; the renderers read mPreviewEnabled and
		 * grey the ruling, angle and dot shape cells when it is false.
		 */
		public void setPreviewEnabled(boolean enabled)
		{ 
			if (mPreviewEnabled == enabled)
			{
				return;
			}
			
			mPreviewEnabled = enabled;
			mModel.fireTableDataChanged();
		}
	
		/**
		 * Single-column model whose getValueAt ignores the column, so each of the four renderers
		 * receives the whole ink map for its row.
		 */
		private class InkTableModel extends AbstractTableModel
		{
			public InkTableModel()
			{	
			}
			
			public void setInks(Vector<Hashtable<String, Object>> inks)
			{
				mInks = inks;
				fireTableDataChanged();
			}
			
			public int getRowCount()
			{	
				// A null ink list gives an empty table.
				if (mInks == null)
				{
					return 0;
				}
				else
				{
					return mInks.size();
				}
			}
					
			public int getColumnCount()
			{
				return 1;
			}			
			
			public Object getValueAt(int row, int column)
			{
				return mInks.get(row);
			}
			
			private Vector<Hashtable<String, Object>> mInks;
		}
		
		private class InkNameRenderer extends BG_TTextTableRenderer<Hashtable<?, ?>>
		{
			public InkNameRenderer()
			{
				super(new InkNameFormatter(), new InkColorProvider());
			}
		}	
		
		private class InkNameFormatter implements BG_IFormatter<Hashtable<?, ?>>
		{
			public String getString(Hashtable<?, ?> values)
			{
				String name = (String)values.get("ColorUI");
				
				return name;
			}
		}	
		
		private class InkColorProvider implements BG_IIconProvider<Hashtable<?, ?>>
		{
			public Icon getPrototypeIcon()
			{
				return null;
			}

			/**
			 * Builds a swatch from the ink's R, G and B Double values; for java.awt.Color these
			 * floats must lie between 0 and 1.
			 */
			public Icon getIcon(Hashtable<?, ?> values)
			{
				Double r = (Double)values.get("R");
				Double g = (Double)values.get("G");
				Double b = (Double)values.get("B");

				return new ColorIcon(r, g, b);
			}
			
			private class ColorIcon implements Icon
			{
				/**
				 * A 14 by 14 swatch: a white square with the ink colour filling all but a 1-pixel
				 * border.
				 */
				public ColorIcon(Double r, Double g, Double b)
				{
					iRGB[0] = r.floatValue();
					iRGB[1] = g.floatValue();
					iRGB[2] = b.floatValue();
				}

				public int getIconHeight()
				{
					return iHeight;
				}

				public int getIconWidth()
				{
					return iWidth;
				}

				public void paintIcon(Component c, Graphics g, int x, int y)
				{
					// Example: R 1.0, G 0.0, B 0.0 paints a red 12 by 12 square inside a white
					// frame, while R -1 paints the red cross instead. A component above 1 makes
					// the Color constructor throw, and the catch prints the exception.
					try
					{
						// A negative component means the RGB values are unknown

						if ( ! isValid(iRGB))
						{
							paintUnknown(c, g, x, y);
						}
						else
						{
							g.setColor(Color.WHITE);
							g.fillRect(x, y, iWidth, iHeight);
								
							g.setColor(new Color(iRGB[0], iRGB[1], iRGB[2]));
							g.fillRect(x + 1, y + 1, iWidth - 2, iHeight - 2);
						}
					}
					catch (Exception e) {e.printStackTrace();}
				}

				// PRIVATE METHODS
				private boolean isValid(float[] rgb)
				{
					// Valid only when all three components are zero or more.
					return rgb[0] >= 0.0f && rgb[1] >= 0.0f && rgb[2] >= 0.0f;
				}

				private void paintUnknown(Component c, Graphics g, int x, int y)
				{
					// Draws two red diagonals, forming an X, over whatever background the cell
					// already has.
					g.setColor(Color.RED);
					g.drawLine(x, y, x + iWidth - 1, y + iHeight - 1);
					g.drawLine(x + iWidth - 1, y, x, y + iHeight - 1);
				}

				// PRIVATE VARIABLES
				private int iHeight = 14;
				private int iWidth = 14;

				float[] iRGB = new float[3];
			}
		}
		
		private class RulingRenderer extends SN_TTextTableCellRenderer<Hashtable<String, Object>>
		{
			public RulingRenderer()
			{
				super(mTemplateModel, new RulingFormatter());
				setHorizontalAlignment(SwingConstants.TRAILING);
			}
			
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{ 
				Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				// The ruling cell is greyed when no rule set the ruling for this ink, meaning
				// there is no _LPI key, or when the preview is switched off.
				if ( !((Hashtable<String, ?>)value).containsKey("_LPI") || !mPreviewEnabled)
				{
					result.setEnabled(false);
				}
				
				return result;
			}
		}
		
		private class AngleRenderer extends SN_TTextTableCellRenderer<Hashtable<String, Object>>
		{
			public AngleRenderer()
			{
				super(mTemplateModel, new AngleFormatter());
				setHorizontalAlignment(SwingConstants.TRAILING);
			}
			
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{ 
				Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				// Greyed when no rule set the angle, meaning there is no _Angle key, or when the
				// preview is off.
				if ( !((Hashtable<String, ?>)value).containsKey("_Angle") || !mPreviewEnabled)
				{
					result.setEnabled(false);
				}
				
				return result;
			}
		}
		
		private class DotShapeRenderer extends SN_TTextTableCellRenderer<Hashtable<String, Object>>
		{
			public DotShapeRenderer()
			{
				super(mTemplateModel, new DotShapeFormatter());
			}
			
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{ 
				Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				// Greyed when no rule set the dot shape, meaning there is no _Dotshape key, or
				// when the preview is off.
				if ( !((Hashtable<String, ?>)value).containsKey("_Dotshape") || !mPreviewEnabled)
				{
					result.setEnabled(false);
				}
				
				return result;
			}	
		}
		
		/**
		 * Starts true in the constructor, like the preview check box.
		 */
		private boolean mPreviewEnabled;
		private InkTableModel mModel = new InkTableModel();		
	}
	
	/**
	 * Answers the evaluator's attribute lookups from an extended ink map; any attribute not listed
	 * here gives null.
	 */
	private class InkDictionary implements BG_IDictionary<Hashtable<String, Object>>
	{	
		public Object get(Hashtable<String, Object> value, String attribute)
		{
			if ("INK_NAME".equals(attribute))
			{
				return value.get("ColorUI");
			}
			else if ("INK_BOOK".equals(attribute))
			{
				return value.get("BookUI");
			}
			else if ("INK_TYPE".equals(attribute))
			{
				// Maps the ink's Attribute to an ink type: Transparent counts as Normal,
				// Background as Varnish and Knife as Technical. Normal, Opaque and None stay as
				// they are; any other or missing value gives null.
				String result = (String)value.get("Attribute");
						
				if ("Normal".equals(result))
				{
					result = "Normal";
				}
				else if ("Transparent".equals(result))		
				{
					result = "Normal";
				}
				else if ("Opaque".equals(result))	
				{
					result = "Opaque";
				}
				else if ("Background".equals(result))
				{
					result = "Varnish";
				}
				else if ("Knife".equals(result))	
				{
					result = "Technical";
				}
				else if ("None".equals(result))
				{
					result = "None";
				}
				else 
				{
					result = null;
				}
					
				return result;
			}
			else if ("PRINTING_METHOD".equals(attribute))
			{
				return value.get("PrintingMethod");
			}
			else if ("SCREEN_RULING".equals(attribute))
			{
				// LPI and Angle are wrapped as measures in lines per inch and in degrees, so
				// measure rules compare with units. Example: an LPI of 150.0 becomes a 150 lpi
				// measure.
				Double ruling = (Double)value.get("LPI");
				return new Measure(ruling, Unit.getLinesPerInchUnit());
			}
			else if ("SCREEN_ANGLE".equals(attribute))
			{
				Double angle = (Double)value.get("Angle");
				return new Measure(angle, Unit.getDegreeUnit());
			}
			else if ("DOTSHAPE".equals(attribute))
			{
				return value.get("Dotshape");
			}
			
			return null;
		}
	}
}
