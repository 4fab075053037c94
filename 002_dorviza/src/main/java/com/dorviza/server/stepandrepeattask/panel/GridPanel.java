/*
 * Builds a Swing form for one step-and-repeat grid's options and keeps its controls in step with
 * those options. The options cover cell size and rotation, die shape, repeat counts and gaps, head
 * turns, stagger, bleed and overlap clipping, anchor, position and offset. Each control is bound
 * to a GridOptionsModel under one of the OPTION_GRID_ keys, while the full task model supplies the
 * template and formula name models and fires property changes. A "$SelectedGrid" change makes the
 * panel commit pending text edits, point the grid model at the new grid and refresh its controls.
 * Changes to option paths under "Grids/0/" re-run the methods that enable, disable, hide or remap
 * dependent controls, whose enable logic combines the preview flag with the editing flag set from
 * "$GridEditing".
 */
package com.dorviza.server.stepandrepeattask.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_TUnitType;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TSeparator;
import com.barco.bg.core.server.ui.general.smartnames.SN_TMeasureFormat;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TLabel;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateText;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateToggleGroup;
import com.barco.bg.core.server.ui.tgc.TGC_TToggleGroup2;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.dorviza.server.tasktools.Formatters;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class GridPanel extends JPanel {
	
	/**
	 * Option keys under which controls read and write their values in the grid model. They are
	 * also the keys of the public-name table, and some of them, prefixed with "Grids/0/", are the
	 * property names the listeners subscribe to.
	 */
	public static final String OPTION_GRID_NAME                  = "Name";
	public static final String OPTION_GRID_CELLSIZEX             = "CellSizeX";
	public static final String OPTION_GRID_CELLSIZEY             = "CellSizeY";
	public static final String OPTION_GRID_ROTATION              = "Rotation";
	public static final String OPTION_GRID_DIESHAPEMASK          = "DieShapeMask";
	public static final String OPTION_GRID_DIESHAPENAME          = "DieShapeName";
	public static final String OPTION_GRID_USEBLEED              = "UseBleed";
	public static final String OPTION_GRID_BLEED                 = "Bleed";
	public static final String OPTION_GRID_BLEEDOVERLAPMODE      = "Rollover";
	public static final String OPTION_GRID_CLIPOVERLAPS          = "ClipOverlaps";
	public static final String OPTION_GRID_CLIPOVERLAPSDISTANCE  = "OverlapDistance";
	public static final String OPTION_GRID_GRIDSIZEX             = "GridSizeX";
	public static final String OPTION_GRID_GRIDSIZEY             = "GridSizeY";
	public static final String OPTION_GRID_GAPSIZEX              = "GapSizeX";
	public static final String OPTION_GRID_GAPSIZEY              = "GapSizeY";
	public static final String OPTION_GRID_HEADTURNS             = "HeadTurns";
	public static final String OPTION_GRID_STAGGER_MODE          = "Stagger.Mode";
	public static final String OPTION_GRID_STAGGER_TYPE          = "Stagger.Type";
	public static final String OPTION_GRID_STAGGER_OFFSET        = "Stagger.Offset";
	public static final String OPTION_GRID_STAGGER_REPEAT        = "Stagger.Repeat";
	public static final String OPTION_GRID_STAGGER_PARTIAL       = "Stagger.Partial";
	public static final String OPTION_GRID_ANCHORNAME            = "AnchorName";
	public static final String OPTION_GRID_ANCHORPOINT           = "AnchorPoint";
	public static final String OPTION_GRID_GRIDOFFSETX           = "GridOffsetX";
	public static final String OPTION_GRID_GRIDOFFSETY           = "GridOffsetY";
	public static final String OPTION_GRID_OUTERBLEED            = "OuterBleed";
	
	/**
	 * Choice values of the outer bleed selector, in button order 0, 1, 2. updateOuterBleedButtons
	 * enables and disables buttons 1 and 2 by index, so this order must match that method.
	 */
	public static final String OUTERBLEED_ALL                    = "all";
	public static final String OUTERBLEED_HORIZONTAL             = "horizontal";
	public static final String OUTERBLEED_VERTICAL               = "vertical";
	
	/**
	 * Choice values of the bleed overlap selector, in button order 0 to 4.
	 * updateBleedOverlapButtons treats buttons 1 and 2 as left/right and buttons 3 and 4 as
	 * top/bottom, and updateBleedEdit treats a value equal to "None", ignoring case, as no
	 * overlap.
	 */
	public static final String BLEEDOVERLAP_NONE                 = "None";
	public static final String BLEEDOVERLAP_LEFTOVERRIGHT        = "LeftOverRight";
	public static final String BLEEDOVERLAP_RIGHTOVERLEFT        = "RightOverLeft";
	public static final String BLEEDOVERLAP_TOPOVERBOTTOM        = "TopOverBottom";
	public static final String BLEEDOVERLAP_BOTTOMOVERTOP        = "BottomOverTop";
	
	/**
	 * Values stored under the die shape mask option and offered by the die shape combo. update and
	 * showDieShapeName compare the stored value against these exact strings to decide on the
	 * warning icon and the name field.
	 */
	public static final String DIESHAPEMASK_TRIMBOX              = "$trimbox$";
	public static final String DIESHAPEMASK_CUTTINGLAYER         = "$cuttinglayer$";
	public static final String DIESHAPEMASK_SEPARATION           = "$separation$";
	
	
	/**
	 * Maps option keys to display names for getPublicName. Hashtable rejects null values, so each
	 * Msg lookup in the static block must return a string or class initialisation fails.
	 */
	private static final Hashtable<String, String> sPublishableNames = new Hashtable<String, String>();
	
	/** Head turn modes for which bleed overlaps are not available. */
	private static final ArrayList<String> sActiveHeadTurnOptions;
	
	static {
		// Twenty-four of the twenty-six option keys get a public name here. OPTION_GRID_NAME and
		// OPTION_GRID_ANCHORPOINT have none, so getPublicName returns those keys unchanged.
		sPublishableNames.put(OPTION_GRID_CELLSIZEX,            Msg.getString("StepAndRepeat.GridPanel.public.CellWidth"));
		sPublishableNames.put(OPTION_GRID_CELLSIZEY,            Msg.getString("StepAndRepeat.GridPanel.public.CellHeight"));
		sPublishableNames.put(OPTION_GRID_ROTATION,             Msg.getString("StepAndRepeat.GridPanel.public.CellRotation"));
		sPublishableNames.put(OPTION_GRID_DIESHAPEMASK,         Msg.getString("StepAndRepeat.GridPanel.public.DieShape"));
		sPublishableNames.put(OPTION_GRID_DIESHAPENAME,         Msg.getString("StepAndRepeatTask.public.DieShapeName"));
		sPublishableNames.put(OPTION_GRID_USEBLEED,             Msg.getString("StepAndRepeat.GridPanel.public.UseBleed"));
		sPublishableNames.put(OPTION_GRID_BLEED,                Msg.getString("StepAndRepeat.GridPanel.public.Bleed"));
		sPublishableNames.put(OPTION_GRID_BLEEDOVERLAPMODE,     Msg.getString("StepAndRepeat.GridPanel.public.BleedOverlaps"));
		sPublishableNames.put(OPTION_GRID_CLIPOVERLAPS,         Msg.getString("StepAndRepeat.GridPanel.public.ClipOverlaps"));
		sPublishableNames.put(OPTION_GRID_CLIPOVERLAPSDISTANCE, Msg.getString("StepAndRepeat.GridPanel.public.ClipOverlapDistance"));
		sPublishableNames.put(OPTION_GRID_GRIDSIZEX,            Msg.getString("StepAndRepeat.GridPanel.public.GridSizeX"));
		sPublishableNames.put(OPTION_GRID_GRIDSIZEY,            Msg.getString("StepAndRepeat.GridPanel.public.GridSizeY"));
		sPublishableNames.put(OPTION_GRID_GAPSIZEX,             Msg.getString("StepAndRepeat.GridPanel.public.GapSizeX"));
		sPublishableNames.put(OPTION_GRID_GAPSIZEY,             Msg.getString("StepAndRepeat.GridPanel.public.GapSizeY"));
		sPublishableNames.put(OPTION_GRID_HEADTURNS,            Msg.getString("StepAndRepeat.GridPanel.public.HeadTurns"));
		sPublishableNames.put(OPTION_GRID_STAGGER_MODE,         Msg.getString("StepAndRepeat.GridPanel.public.StaggerMode"));
		sPublishableNames.put(OPTION_GRID_STAGGER_TYPE,         Msg.getString("StepAndRepeat.GridPanel.public.StaggerType"));
		sPublishableNames.put(OPTION_GRID_STAGGER_OFFSET,       Msg.getString("StepAndRepeat.GridPanel.public.StaggerOffset"));
		sPublishableNames.put(OPTION_GRID_STAGGER_REPEAT,       Msg.getString("StepAndRepeat.GridPanel.public.StaggerRepeat"));
		sPublishableNames.put(OPTION_GRID_STAGGER_PARTIAL,      Msg.getString("StepAndRepeat.GridPanel.public.StaggerPartial"));
		sPublishableNames.put(OPTION_GRID_ANCHORNAME,           Msg.getString("StepAndRepeat.GridPanel.public.AnchorName"));
		sPublishableNames.put(OPTION_GRID_GRIDOFFSETX,          Msg.getString("StepAndRepeat.GridPanel.public.OffsetX"));
		sPublishableNames.put(OPTION_GRID_GRIDOFFSETY,          Msg.getString("StepAndRepeat.GridPanel.public.OffsetY"));
		sPublishableNames.put(OPTION_GRID_OUTERBLEED,           Msg.getString("StepAndRepeat.GridPanel.public.OuterBleed"));
		// Holds every head-turn choice except "0", matching the choice values of
		// createHeadturnsSelector. updateBleedEdit tests membership with contains, so a head-turn
		// value that is null or outside this list counts as no head turn.
		sActiveHeadTurnOptions = new ArrayList<String>(Arrays.asList(new String[]{"1", "2", "3"}));
	}
	
	/**
	 * Looks up the display name for an option key and falls back to the key itself, so a non-null
	 * key never yields null. Example: getPublicName("CellSizeX") returns the message for the cell
	 * width key, while getPublicName("AnchorPoint") returns "AnchorPoint". Hashtable.get throws on
	 * a null key.
	 */
	static String getPublicName(String aOptionKey) {
		String publicName = sPublishableNames.get(aOptionKey);
		if (publicName == null) publicName = aOptionKey;
		return publicName;
	}
	
	
	private GridOptionsModel iGridModel;			// The Model to interact with
	private StepAndRepeatTaskModel iFullModel;		// The Full model
	/**
	 * Wrapper around the grid model that the bleed text field is bound to instead of the grid
	 * model itself. updateBleedEdit switches its enabled state together with the field's.
	 */
	private DisabledControlModel editBleedModel;
	
	/** Indicates that the dialog is displayed as Preview. **/
	private boolean iPreview = false;												
	
	/** Flag to indicate whether the panel's controls can be edited. **/
	private boolean iPanelEnabled = true;
	
	
	/*
	 * Cell size and rotation
	 */
	private TGC_TFormattedTemplateTextField editCellWidth;
	private TGC_TFormattedTemplateTextField editCellHeight;
	private TGC_TFormattedTemplateTextField editGridSizeX;
	private TGC_TFormattedTemplateTextField editGridSizeY;
	private TGC_TFormattedTemplateTextField editGapSizeX;
	private TGC_TFormattedTemplateTextField editGapSizeY;
	private TGC_TFormattedTemplateTextField editGridOffsetX;
	private TGC_TFormattedTemplateTextField editGridOffsetY;
	private TGC_TFormattedTemplateTextField editCellRotation;
	/**
	 * Toggle groups bound to the stagger mode, head turns and outer bleed options. Their choice
	 * order fixes the button indexes that the update methods further down address.
	 */
	private TGC_TTemplateToggleGroup selStaggerMode;
	private TGC_TTemplateToggleGroup selHeadturns;
	private TGC_TTemplateToggleGroup selOuterBleed;
	
	private SmartCombo cmbGridAnchor;
	private PositionSelector selGridPosition;
	
	private TGC_TLabel lblCellWidth;
	private TGC_TLabel lblCellHeight;
	private TGC_TLabel lblCellRotation;
	private TGC_TLabel lblRepeat;
	private TGC_TLabel lblGridSizeX;
	private TGC_TLabel lblGridSizeY;
	private TGC_TLabel lblGapSizeX;
	private TGC_TLabel lblGapSizeY;
	private TGC_TLabel lblHeadturns;
	private TGC_TLabel lblStagger;
	private TGC_TLabel lblAttachTo;
	private TGC_TLabel lblGridPosition;
	private TGC_TLabel lblGridOffset;
	private TGC_TLabel lblGridOffsetX;
	private TGC_TLabel lblGridOffsetY;
	private TGC_TLabel lblOuterBleed;
	
	private TGC_TLabel lblDieShape;
	private SmartCombo cmbDieShape;
	private TGC_TLabel lblDieShapeWarning;
	private TGC_TLabel lblDieShapeName;
	private TGC_TTemplateText editDieShapeName;
	
	private TGC_TFormattedTemplateTextField editStaggerOffset;
	private TGC_TFormattedTemplateTextField editStaggerRepeat;
	private TGC_TTemplateCheckBox chkStaggerPartial;
	private TGC_TLabel lblStaggerOffset;
	private TGC_TLabel lblStaggerRepeat;
	
	/**
	 * Both formats are built once in createPanel and swapped into editStaggerOffset by
	 * updateStaggerOffsetFormat. The relative one accepts percentages from -100 to 100; the
	 * absolute one accepts a distance.
	 */
	private SN_TMeasureFormat staggerOffsetFormatRel;
	private SN_TMeasureFormat staggerOffsetFormatAbs;
	/**
	 * Unlike the other toggle groups, this is a TGC_TToggleGroup2 built without a template name
	 * model. Its values "rel" and "abs" drive the offset format switch.
	 */
	private TGC_TToggleGroup2 selStaggerUnit;
	
	
	private TGC_TTemplateCheckBox chkUseBleed;
	private TGC_TLabel lblClipBleedAt;
	private TGC_TFormattedTemplateTextField editBleed;
	private TGC_TLabel lblBleedOverlaps;
	private TGC_TTemplateToggleGroup selBleedOverlaps;
	private TGC_TTemplateCheckBox chkClipOverlaps;
	private TGC_TLabel lblClipOverlapsAt;
	private TGC_TFormattedTemplateTextField editClipOverlaps;
	/**
	 * Second wrapper model, for the clip-overlap distance field. updateBleedEdit enables it from
	 * the option values alone, without the preview and editing flags that gate the field itself.
	 */
	private DisabledControlModel editClipOverlapsModel;
	
	
	/**
	 * Creates the grid model over the full model, passing the inverted preview flag, then builds
	 * the controls and subscribes to the full model. registerListeners must come after createPanel
	 * because its handlers touch controls created there; a property change handled earlier would
	 * reach null fields. The constructor itself does not call update.
	 */
	public GridPanel(StepAndRepeatTaskModel fullModel, boolean preview) {
	    iFullModel = fullModel;
	    iGridModel = new GridOptionsModel(fullModel, !preview);
	    iPreview = preview;
		createPanel();
		registerListeners();
	}
	
	/**
	 * Editable form: same as passing preview = false.
	 */
	public GridPanel(StepAndRepeatTaskModel fullModel) {
		this(fullModel, false);
	}
	
	/**
	 * Package-private constructor that builds its own StepAndRepeatTaskModel with the no-argument
	 * constructor and an editable panel over it.
	 */
	GridPanel() {
		this(new StepAndRepeatTaskModel(), false);
	}
	
	// ----------------
	//    Interface
	// ----------------
	
	private GridOptionsModel getModel() {
		// The panel's own option reads and writes go through this grid model. iFullModel is read
		// directly only for the selected grid number and the die shape mask source in update.
		return iGridModel;
	}
		
	// ----------------
	//   Components
	// ----------------

	private void createPanel() {
	    // Two name models feed the controls. theGridModel, built here from the template names,
	    // goes to rotation, die shape name, the toggle groups, the stagger fields and the
	    // checkboxes. The full model's formula name model goes to the cell size, grid size, gap,
	    // bleed, clip distance and offset fields. The two combos get the raw template names.
	    T_TName aTemplateNames = iFullModel.getTemplateNames();
	    SN_TModel theGridModel = new SN_TModel(aTemplateNames);
	    GridOptionsModel theModel = this.getModel();
	    SN_TModel aFormulaSNModel = iFullModel.getFormulaSNModel();
		setOpaque(false);
		
		// Outer grid of five columns and ten rows, with each weights array ending in an extra
		// Double.MIN_VALUE slot. Columns 0 and 4 take the spare width, and row 9 alone has weight,
		// so the glue placed there absorbs spare height. From the top, the rows hold: cell size
		// and rotation, a separator, repeat and options, a separator, bleed and overlaps, a
		// separator, the position and offset captions, and then anchor, position selector and
		// offsets across rows 7 and 8.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0, 0, 0, 120, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{1.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		// Left block of row 0: cell width and height. Labels sit right-aligned in column 0 and
		// fields in column 1, which has a 120-pixel minimum width.
		JPanel cellSizePanel = new JPanel();
		cellSizePanel.setOpaque(false);
		GridBagConstraints gbc_cellSizePanel = new GridBagConstraints();
		gbc_cellSizePanel.fill = GridBagConstraints.BOTH;
		gbc_cellSizePanel.insets = new Insets(0, 0, 4, 4);
		gbc_cellSizePanel.gridx = 0;
		gbc_cellSizePanel.gridy = 0;
		add(cellSizePanel, gbc_cellSizePanel);
		GridBagLayout gbl_cellSizePanel = new GridBagLayout();
		gbl_cellSizePanel.columnWidths = new int[]{0, 120, 0};
		gbl_cellSizePanel.rowHeights = new int[]{0, 0, 0};
		gbl_cellSizePanel.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_cellSizePanel.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		cellSizePanel.setLayout(gbl_cellSizePanel);
		
		lblCellWidth = new TGC_TLabel(Msg.getString("StepAndRepeat.GridPanel.label.CellWidth"));
		lblCellWidth.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_lblCellWidth = new GridBagConstraints();
		gbc_lblCellWidth.fill = GridBagConstraints.VERTICAL;
		gbc_lblCellWidth.anchor = GridBagConstraints.EAST;
		gbc_lblCellWidth.insets = new Insets(0, 0, 4, 4);
		gbc_lblCellWidth.gridx = 0;
		gbc_lblCellWidth.gridy = 0;
		cellSizePanel.add(lblCellWidth, gbc_lblCellWidth);
		
		editCellWidth = new TGC_TFormattedTemplateTextField(theModel, OPTION_GRID_CELLSIZEX, aFormulaSNModel);
		editCellWidth.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_CELLSIZEX));
		GridBagConstraints gbc_editCellWidth = new GridBagConstraints();
		gbc_editCellWidth.fill = GridBagConstraints.HORIZONTAL;
		gbc_editCellWidth.insets = new Insets(0, 0, 4, 0);
		gbc_editCellWidth.gridx = 1;
		gbc_editCellWidth.gridy = 0;
		cellSizePanel.add(editCellWidth, gbc_editCellWidth);
		editCellWidth.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		editCellWidth.setFormat(Formatters.createSizeFormat());
		editCellWidth.setColumns(10);
		
		lblCellHeight = new TGC_TLabel(Msg.getString("StepAndRepeat.GridPanel.label.CellHeight"));
		lblCellHeight.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_lblCellHeight = new GridBagConstraints();
		gbc_lblCellHeight.fill = GridBagConstraints.VERTICAL;
		gbc_lblCellHeight.anchor = GridBagConstraints.EAST;
		gbc_lblCellHeight.insets = new Insets(0, 0, 0, 4);
		gbc_lblCellHeight.gridx = 0;
		gbc_lblCellHeight.gridy = 1;
		cellSizePanel.add(lblCellHeight, gbc_lblCellHeight);
		
		editCellHeight = new TGC_TFormattedTemplateTextField(theModel, OPTION_GRID_CELLSIZEY, aFormulaSNModel);
		editCellHeight.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_CELLSIZEY));
		GridBagConstraints gbc_editCellHeight = new GridBagConstraints();
		gbc_editCellHeight.fill = GridBagConstraints.HORIZONTAL;
		gbc_editCellHeight.gridx = 1;
		gbc_editCellHeight.gridy = 1;
		cellSizePanel.add(editCellHeight, gbc_editCellHeight);
		editCellHeight.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		editCellHeight.setFormat(Formatters.createSizeFormat());
		editCellHeight.setColumns(10);
		
		// Right block of row 0, spanning outer columns 2 to 4. It holds rotation, die shape with
		// its warning icon, and the die shape name in a three-column inner grid.
		JPanel rotationPanel = new JPanel();
		rotationPanel.setOpaque(false);
		GridBagConstraints gbc_rotationPanel = new GridBagConstraints();
		gbc_rotationPanel.fill = GridBagConstraints.BOTH;
		gbc_rotationPanel.gridwidth = 3;
		gbc_rotationPanel.insets = new Insets(0, 0, 4, 0);
		gbc_rotationPanel.gridx = 2;
		gbc_rotationPanel.gridy = 0;
		add(rotationPanel, gbc_rotationPanel);
		GridBagLayout gbl_rotationPanel = new GridBagLayout();
		gbl_rotationPanel.columnWidths = new int[]{0, 120, 0};
		gbl_rotationPanel.rowHeights = new int[]{0, 0, 0, 0};
		gbl_rotationPanel.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_rotationPanel.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		rotationPanel.setLayout(gbl_rotationPanel);
		
		lblCellRotation = new TGC_TLabel(Msg.getString("StepAndRepeat.GridPanel.label.CellRotation"));
		lblCellRotation.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_lblCellRotation = new GridBagConstraints();
		gbc_lblCellRotation.fill = GridBagConstraints.VERTICAL;
		gbc_lblCellRotation.anchor = GridBagConstraints.EAST;
		gbc_lblCellRotation.insets = new Insets(0, 0, 4, 4);
		gbc_lblCellRotation.gridx = 0;
		gbc_lblCellRotation.gridy = 0;
		rotationPanel.add(lblCellRotation, gbc_lblCellRotation);
		
		// Rotation uses the template name model rather than the formula one, a degree unit, and an
		// angle format limited to -360 to 360.
		editCellRotation = new TGC_TFormattedTemplateTextField(theModel, OPTION_GRID_ROTATION, theGridModel);
		editCellRotation.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_ROTATION));
		editCellRotation.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.DEG, true));
		editCellRotation.setFormat(Formatters.createAngleFormat(-360d, 360d));
		editCellRotation.setColumns(10);
		GridBagConstraints gbc_editCellRotation = new GridBagConstraints();
		gbc_editCellRotation.fill = GridBagConstraints.HORIZONTAL;
		gbc_editCellRotation.insets = new Insets(0, 0, 4, 0);
		gbc_editCellRotation.gridx = 1;
		gbc_editCellRotation.gridy = 0;
		rotationPanel.add(editCellRotation, gbc_editCellRotation);
		
		// Empty label in column 2 whose preferred width is later matched to the stagger unit
		// selector by setSameWidth. This gives column 2 of this block, the options block and the
		// overlap block one width.
		TGC_TLabel lblRotationFiller = new TGC_TLabel();
		GridBagConstraints gbc_lblRotationFiller = new GridBagConstraints();
		gbc_lblRotationFiller.insets = new Insets(0, 4, 4, 0);
		gbc_lblRotationFiller.gridx = 2;
		gbc_lblRotationFiller.gridy = 0;
		rotationPanel.add(lblRotationFiller, gbc_lblRotationFiller);

		lblDieShape = new TGC_TLabel(Msg.getString("StepAndRepeatTask.panel.DieShape"));
		lblDieShape.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 0, 0, 4);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		rotationPanel.add(lblDieShape, gridBagConstraints);

		// The die shape combo offers the three DIESHAPEMASK_ values, with visible names taken from
		// Msg.
		cmbDieShape = createDieShapeMaskCombo(theModel, OPTION_GRID_DIESHAPEMASK, aTemplateNames);
		cmbDieShape.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_DIESHAPEMASK));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		rotationPanel.add(cmbDieShape, gridBagConstraints);
		
		// Warning icon with a message tooltip. update decides its visibility from the preview flag
		// and the die shape mask.
		lblDieShapeWarning = new TGC_TLabel(BG_TImageIcon.LoadImageFor("rule-warning"));
		lblDieShapeWarning.setToolTipText(Msg.getString("StepAndRepeatTask.panel.DieShape.Warning"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.insets = new Insets(0, 4, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		rotationPanel.add(lblDieShapeWarning, gridBagConstraints);

		// Name label and field in row 2. showDieShapeName hides both for the trim box and cutting
		// layer masks.
		lblDieShapeName = new TGC_TLabel(Msg.getString("StepAndRepeatTask.panel.DieShapeName"));
		lblDieShapeName.setHorizontalAlignment(SwingConstants.TRAILING);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(4, 0, 0, 4);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		rotationPanel.add(lblDieShapeName, gridBagConstraints);

		editDieShapeName = new TGC_TTemplateText(theModel, OPTION_GRID_DIESHAPENAME, theGridModel);
		editDieShapeName.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_DIESHAPENAME));
		editDieShapeName.setColumns(10);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(4, 0, 0, 0);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		rotationPanel.add(editDieShapeName, gridBagConstraints);

		BG_TSeparator topSeparator = new BG_TSeparator();
		GridBagConstraints gbc_separator = new GridBagConstraints();
		gbc_separator.fill = GridBagConstraints.BOTH;
		gbc_separator.gridwidth = 5;
		gbc_separator.insets = new Insets(6, 0, 10, 0);
		gbc_separator.gridx = 0;
		gbc_separator.gridy = 1;
		add(topSeparator, gbc_separator);
		
		// Left block of row 2: a four-row grid with the grid sizes in rows 0 and 1 and the gaps in
		// rows 2 and 3.
		JPanel gridPanel = new JPanel();
		gridPanel.setOpaque(false);
		GridBagConstraints gbc_gridPanel = new GridBagConstraints();
		gbc_gridPanel.fill = GridBagConstraints.BOTH;
		gbc_gridPanel.insets = new Insets(0, 0, 4, 4);
		gbc_gridPanel.gridx = 0;
		gbc_gridPanel.gridy = 2;
		add(gridPanel, gbc_gridPanel);
		GridBagLayout gbl_gridPanel = new GridBagLayout();
		gbl_gridPanel.columnWidths = new int[]{0, 120, 0};
		gbl_gridPanel.rowHeights = new int[]{0, 0, 0, 0, 0};
		gbl_gridPanel.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_gridPanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gridPanel.setLayout(gbl_gridPanel);
		
		// The Repeat caption and the X-count icon share one cell through this nested panel. As a
		// result, the whole panel rather than a single label joins the first setSameWidth group
		// and lines up with the labels below it.
		JPanel repeatPanel = new JPanel();
		repeatPanel.setOpaque(false);
		GridBagConstraints gbc_repeatPanel = new GridBagConstraints();
		gbc_repeatPanel.fill = GridBagConstraints.BOTH;
		gbc_repeatPanel.insets = new Insets(0, 0, 4, 4);
		gbc_repeatPanel.gridx = 0;
		gbc_repeatPanel.gridy = 0;
		gridPanel.add(repeatPanel, gbc_repeatPanel);
		GridBagLayout gbl_repeatPanel = new GridBagLayout();
		gbl_repeatPanel.columnWidths = new int[]{0, 0, 0};
		gbl_repeatPanel.rowHeights = new int[]{0, 0};
		gbl_repeatPanel.columnWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
		gbl_repeatPanel.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		repeatPanel.setLayout(gbl_repeatPanel);
		
		lblRepeat = new TGC_TLabel(Msg.getString("StepAndRepeat.GridPanel.label.Repeat"));
		lblRepeat.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_lblRepeat = new GridBagConstraints();
		gbc_lblRepeat.fill = GridBagConstraints.BOTH;
		gbc_lblRepeat.insets = new Insets(0, 0, 0, 4);
		gbc_lblRepeat.gridx = 0;
		gbc_lblRepeat.gridy = 0;
		repeatPanel.add(lblRepeat, gbc_lblRepeat);
		
		// Added to repeatPanel at column 1, to the right of the Repeat caption, rather than to
		// gridPanel.
		lblGridSizeX = new TGC_TLabel(new BG_TImageIcon("snr_cells_x"));
		lblGridSizeX.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_lblGridSizeX = new GridBagConstraints();
		gbc_lblGridSizeX.fill = GridBagConstraints.VERTICAL;
		gbc_lblGridSizeX.anchor = GridBagConstraints.EAST;
		gbc_lblGridSizeX.gridx = 1;
		gbc_lblGridSizeX.gridy = 0;
		repeatPanel.add(lblGridSizeX, gbc_lblGridSizeX);
		
		// Repeat counts are integers from 1 to 100000.
		editGridSizeX = new TGC_TFormattedTemplateTextField(theModel, OPTION_GRID_GRIDSIZEX, aFormulaSNModel);
		editGridSizeX.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_GRIDSIZEX));
		GridBagConstraints gbc_editGridSizeX = new GridBagConstraints();
		gbc_editGridSizeX.fill = GridBagConstraints.HORIZONTAL;
		gbc_editGridSizeX.insets = new Insets(0, 0, 4, 0);
		gbc_editGridSizeX.gridx = 1;
		gbc_editGridSizeX.gridy = 0;
		gridPanel.add(editGridSizeX, gbc_editGridSizeX);
		editGridSizeX.setFormat(Formatters.createScalarIntFormat(1, 100000));
		editGridSizeX.setColumns(10);
		
		// The Y-count icon sits directly in gridPanel column 0, unlike the X icon.
		lblGridSizeY = new TGC_TLabel(new BG_TImageIcon("snr_cells_y"));
		lblGridSizeY.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_lblGridSizeY = new GridBagConstraints();
		gbc_lblGridSizeY.fill = GridBagConstraints.VERTICAL;
		gbc_lblGridSizeY.anchor = GridBagConstraints.EAST;
		gbc_lblGridSizeY.insets = new Insets(0, 0, 4, 4);
		gbc_lblGridSizeY.gridx = 0;
		gbc_lblGridSizeY.gridy = 1;
		gridPanel.add(lblGridSizeY, gbc_lblGridSizeY);
		
		editGridSizeY = new TGC_TFormattedTemplateTextField(theModel, OPTION_GRID_GRIDSIZEY, aFormulaSNModel);
		editGridSizeY.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_GRIDSIZEY));
		GridBagConstraints gbc_editGridSizeY = new GridBagConstraints();
		gbc_editGridSizeY.fill = GridBagConstraints.HORIZONTAL;
		gbc_editGridSizeY.insets = new Insets(0, 0, 4, 0);
		gbc_editGridSizeY.gridx = 1;
		gbc_editGridSizeY.gridy = 1;
		gridPanel.add(editGridSizeY, gbc_editGridSizeY);
		editGridSizeY.setFormat(Formatters.createScalarIntFormat(1, 100000));
		editGridSizeY.setColumns(10);
		
		lblGapSizeX = new TGC_TLabel(new BG_TImageIcon("snr_gaps_x"));
		lblGapSizeX.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_lblGapSizeX = new GridBagConstraints();
		gbc_lblGapSizeX.fill = GridBagConstraints.VERTICAL;
		gbc_lblGapSizeX.anchor = GridBagConstraints.EAST;
		gbc_lblGapSizeX.insets = new Insets(0, 0, 4, 4);
		gbc_lblGapSizeX.gridx = 0;
		gbc_lblGapSizeX.gridy = 2;
		gridPanel.add(lblGapSizeX, gbc_lblGapSizeX);
		
		editGapSizeX = new TGC_TFormattedTemplateTextField(theModel, OPTION_GRID_GAPSIZEX, aFormulaSNModel);
		editGapSizeX.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_GAPSIZEX));
		GridBagConstraints gbc_editGapSizeX = new GridBagConstraints();
		gbc_editGapSizeX.fill = GridBagConstraints.HORIZONTAL;
		gbc_editGapSizeX.insets = new Insets(0, 0, 4, 0);
		gbc_editGapSizeX.gridx = 1;
		gbc_editGapSizeX.gridy = 2;
		gridPanel.add(editGapSizeX, gbc_editGapSizeX);
		editGapSizeX.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		editGapSizeX.setFormat(Formatters.createDistanceFormat());
		editGapSizeX.setColumns(10);
		
		lblGapSizeY = new TGC_TLabel(new BG_TImageIcon("snr_gaps_y"));
		lblGapSizeY.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_lblGapSizeY = new GridBagConstraints();
		gbc_lblGapSizeY.fill = GridBagConstraints.VERTICAL;
		gbc_lblGapSizeY.anchor = GridBagConstraints.EAST;
		gbc_lblGapSizeY.insets = new Insets(0, 0, 0, 4);
		gbc_lblGapSizeY.gridx = 0;
		gbc_lblGapSizeY.gridy = 3;
		gridPanel.add(lblGapSizeY, gbc_lblGapSizeY);
		
		editGapSizeY = new TGC_TFormattedTemplateTextField(theModel, OPTION_GRID_GAPSIZEY, aFormulaSNModel);
		editGapSizeY.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_GAPSIZEY));
		GridBagConstraints gbc_editGapSizeY = new GridBagConstraints();
		gbc_editGapSizeY.fill = GridBagConstraints.HORIZONTAL;
		gbc_editGapSizeY.gridx = 1;
		gbc_editGapSizeY.gridy = 3;
		gridPanel.add(editGapSizeY, gbc_editGapSizeY);
		editGapSizeY.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		editGapSizeY.setFormat(Formatters.createDistanceFormat());
		editGapSizeY.setColumns(10);
		
		// Right block of row 2, spanning outer columns 2 to 4. It holds head turns, stagger mode,
		// stagger offset with its unit, stagger restart and the partial checkbox. Row 2 of this
		// grid, the offset row, takes spare height.
		JPanel optionsPanel = new JPanel();
		optionsPanel.setOpaque(false);
		GridBagConstraints gbc_optionsPanel = new GridBagConstraints();
		gbc_optionsPanel.fill = GridBagConstraints.BOTH;
		gbc_optionsPanel.gridwidth = 3;
		gbc_optionsPanel.insets = new Insets(0, 0, 4, 0);
		gbc_optionsPanel.gridx = 2;
		gbc_optionsPanel.gridy = 2;
		add(optionsPanel, gbc_optionsPanel);
		GridBagLayout gbl_optionsPanel = new GridBagLayout();
		gbl_optionsPanel.columnWidths = new int[]{0, 120, 0, 0};
		gbl_optionsPanel.rowHeights = new int[]{0, 0, 0, 0, 0, 0};
		gbl_optionsPanel.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_optionsPanel.rowWeights = new double[]{0.0, 0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE};
		optionsPanel.setLayout(gbl_optionsPanel);
		
		lblHeadturns = new TGC_TLabel(Msg.getString("StepAndRepeat.GridPanel.label.HeadTurn"));
		lblHeadturns.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_lblHeadturns = new GridBagConstraints();
		gbc_lblHeadturns.fill = GridBagConstraints.VERTICAL;
		gbc_lblHeadturns.anchor = GridBagConstraints.EAST;
		gbc_lblHeadturns.insets = new Insets(0, 0, 4, 4);
		gbc_lblHeadturns.gridx = 0;
		gbc_lblHeadturns.gridy = 0;
		optionsPanel.add(lblHeadturns, gbc_lblHeadturns);
		
		// The head turns and stagger mode toggle groups span columns 1 and 2 and hide their
		// hyperlink.
		selHeadturns = createHeadturnsSelector(theModel, OPTION_GRID_HEADTURNS, theGridModel);
		selHeadturns.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_HEADTURNS));
		selHeadturns.setHyperlinkVisible(false);
		GridBagConstraints gbc_selHeadturns = new GridBagConstraints();
		gbc_selHeadturns.gridwidth = 2;
		gbc_selHeadturns.anchor = GridBagConstraints.WEST;
		gbc_selHeadturns.insets = new Insets(0, 0, 4, 0);
		gbc_selHeadturns.gridx = 1;
		gbc_selHeadturns.gridy = 0;
		optionsPanel.add(selHeadturns, gbc_selHeadturns);
		
		lblStagger = new TGC_TLabel(Msg.getString("StepAndRepeat.GridPanel.label.Stagger"));
		lblStagger.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_lblStagger = new GridBagConstraints();
		gbc_lblStagger.fill = GridBagConstraints.VERTICAL;
		gbc_lblStagger.anchor = GridBagConstraints.EAST;
		gbc_lblStagger.insets = new Insets(0, 0, 4, 4);
		gbc_lblStagger.gridx = 0;
		gbc_lblStagger.gridy = 1;
		optionsPanel.add(lblStagger, gbc_lblStagger);
		
		selStaggerMode = createStaggerSelector(theModel, OPTION_GRID_STAGGER_MODE, theGridModel);
		selStaggerMode.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_STAGGER_MODE));
		selStaggerMode.setHyperlinkVisible(false);
		GridBagConstraints gbc_selStaggerMode = new GridBagConstraints();
		gbc_selStaggerMode.insets = new Insets(0, 0, 4, 0);
		gbc_selStaggerMode.gridwidth = 2;
		gbc_selStaggerMode.anchor = GridBagConstraints.WEST;
		gbc_selStaggerMode.gridx = 1;
		gbc_selStaggerMode.gridy = 1;
		optionsPanel.add(selStaggerMode, gbc_selStaggerMode);

		// Stagger offset row: icon label in column 0, value field in column 1, unit toggle in
		// column 2.
		lblStaggerOffset = new TGC_TLabel(new BG_TImageIcon("snr_stagger_distance_columns"));
		lblStaggerOffset.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gbc_lblStaggerOffset = new GridBagConstraints();
		gbc_lblStaggerOffset.insets = new Insets(0, 0, 4, 4);
		gbc_lblStaggerOffset.anchor = GridBagConstraints.EAST;
		gbc_lblStaggerOffset.gridx = 0;
		gbc_lblStaggerOffset.gridy = 2;
		optionsPanel.add(lblStaggerOffset, gbc_lblStaggerOffset);

		selStaggerUnit = createStaggerUnitSelector(theModel, OPTION_GRID_STAGGER_TYPE, theGridModel);
		selStaggerUnit.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_STAGGER_TYPE));
		GridBagConstraints gbc_selStaggerUnit = new GridBagConstraints();
		gbc_selStaggerUnit.anchor = GridBagConstraints.WEST;
		gbc_selStaggerUnit.insets = new Insets(0, 4, 4, 0);
		gbc_selStaggerUnit.fill = GridBagConstraints.HORIZONTAL;
		gbc_selStaggerUnit.gridx = 2;
		gbc_selStaggerUnit.gridy = 2;
		optionsPanel.add(selStaggerUnit, gbc_selStaggerUnit);
		
		// Starts with the relative format. update and the stagger type listener swap in the
		// absolute format when the type is "abs".
		editStaggerOffset = new TGC_TFormattedTemplateTextField(theModel, OPTION_GRID_STAGGER_OFFSET, theGridModel);
		editStaggerOffset.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_STAGGER_OFFSET));
		staggerOffsetFormatRel = Formatters.createPercentFormat(-100.0, 100.0);
		staggerOffsetFormatAbs = Formatters.createDistanceFormat();
		editStaggerOffset.setFormat(staggerOffsetFormatRel);
		editStaggerOffset.setColumns(10);
		GridBagConstraints gbc_editStaggerOffset = new GridBagConstraints();
		gbc_editStaggerOffset.insets = new Insets(0, 0, 4, 0);
		gbc_editStaggerOffset.fill = GridBagConstraints.HORIZONTAL;
		gbc_editStaggerOffset.gridx = 1;
		gbc_editStaggerOffset.gridy = 2;
		optionsPanel.add(editStaggerOffset, gbc_editStaggerOffset);
		
		lblStaggerRepeat = new TGC_TLabel(Msg.getString("StepAndRepeat.StaggerPanel.label.Restart"));
		lblStaggerRepeat.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_lblStaggerRepeat = new GridBagConstraints();
		gbc_lblStaggerRepeat.insets = new Insets(0, 0, 4, 4);
		gbc_lblStaggerRepeat.anchor = GridBagConstraints.EAST;
		gbc_lblStaggerRepeat.gridx = 0;
		gbc_lblStaggerRepeat.gridy = 3;
		optionsPanel.add(lblStaggerRepeat, gbc_lblStaggerRepeat);
		
		// The restart count must be an integer from 2 to 100000.
		editStaggerRepeat = new TGC_TFormattedTemplateTextField(theModel, OPTION_GRID_STAGGER_REPEAT, theGridModel);
		editStaggerRepeat.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_STAGGER_REPEAT));
		GridBagConstraints gbc_editStaggerRepeat = new GridBagConstraints();
		gbc_editStaggerRepeat.insets = new Insets(0, 0, 4, 0);
		gbc_editStaggerRepeat.fill = GridBagConstraints.HORIZONTAL;
		gbc_editStaggerRepeat.gridx = 1;
		gbc_editStaggerRepeat.gridy = 3;
		optionsPanel.add(editStaggerRepeat, gbc_editStaggerRepeat);
		editStaggerRepeat.setFormat(Formatters.createScalarIntFormat(2, 100000));
		editStaggerRepeat.setColumns(10);
		
		// A negative left inset shifts the checkbox 4 pixels left within column 1, as for the
		// other checkboxes in this form.
		chkStaggerPartial = new TGC_TTemplateCheckBox(theModel, OPTION_GRID_STAGGER_PARTIAL, Msg.getString("StepAndRepeat.StaggerPanel.label.AddPartial"), theGridModel);
		chkStaggerPartial.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_STAGGER_PARTIAL));
		GridBagConstraints gbc_chkStaggerPartial = new GridBagConstraints();
		gbc_chkStaggerPartial.insets = new Insets(0, -4, 0, 0);
		gbc_chkStaggerPartial.gridwidth = 2;
		gbc_chkStaggerPartial.anchor = GridBagConstraints.WEST;
		gbc_chkStaggerPartial.gridx = 1;
		gbc_chkStaggerPartial.gridy = 4;
		optionsPanel.add(chkStaggerPartial, gbc_chkStaggerPartial);

		BG_TSeparator middleSeparator = new BG_TSeparator();
		GridBagConstraints gbc_separator2 = new GridBagConstraints();
		gbc_separator2.fill = GridBagConstraints.BOTH;
		gbc_separator2.gridwidth = 5;
		gbc_separator2.insets = new Insets(4, 0, 6, 0);
		gbc_separator2.gridx = 0;
		gbc_separator2.gridy = 3;
		add(middleSeparator, gbc_separator2);
		
		
		// Left block of row 4: the bleed checkbox, the clip-at distance, and the outer bleed
		// caption and selector. Column 0 has a 21-pixel minimum width, and row 2 takes spare
		// height.
		JPanel bleedPanel = new JPanel();
		bleedPanel.setOpaque(false);
		GridBagConstraints gbc_bleedPanel = new GridBagConstraints();
		gbc_bleedPanel.insets = new Insets(0, 0, 4, 4);
		gbc_bleedPanel.fill = GridBagConstraints.BOTH;
		gbc_bleedPanel.gridx = 0;
		gbc_bleedPanel.gridy = 4;
		add(bleedPanel, gbc_bleedPanel);
		GridBagLayout gbl_bleedPanel = new GridBagLayout();
		gbl_bleedPanel.columnWidths = new int[]{21, 0, 0};
		gbl_bleedPanel.rowHeights = new int[]{0, 0, 0, 0, 0, 0};
		gbl_bleedPanel.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_bleedPanel.rowWeights = new double[]{0.0, 0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE};
		bleedPanel.setLayout(gbl_bleedPanel);
		
		// Not focusable, like the clip overlaps checkbox. Its option is read as text in
		// updateBleedEdit and enableOuterBleed, where any value other than "false" in any case
		// counts as on.
		chkUseBleed = new TGC_TTemplateCheckBox(theModel, OPTION_GRID_USEBLEED, Msg.getString("StepAndRepeat.GridPanel.label.ClipBleed"), theGridModel);
		chkUseBleed.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_USEBLEED));
		chkUseBleed.setFocusable(false);
		GridBagConstraints gbc_chkUseBleed = new GridBagConstraints();
		gbc_chkUseBleed.insets = new Insets(0, -4, 4, 0);
		gbc_chkUseBleed.anchor = GridBagConstraints.WEST;
		gbc_chkUseBleed.gridx = 1;
		gbc_chkUseBleed.gridy = 0;
		bleedPanel.add(chkUseBleed, gbc_chkUseBleed);
		
		lblClipBleedAt = new TGC_TLabel(Msg.getString("StepAndRepeat.GridPanel.label.ClipAt"));
		lblClipBleedAt.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_lblClipBleedAt = new GridBagConstraints();
		gbc_lblClipBleedAt.anchor = GridBagConstraints.EAST;
		gbc_lblClipBleedAt.insets = new Insets(0, 0, 4, 4);
		gbc_lblClipBleedAt.gridx = 0;
		gbc_lblClipBleedAt.gridy = 1;
		bleedPanel.add(lblClipBleedAt, gbc_lblClipBleedAt);
		
		// The bleed field is bound through editBleedModel rather than the grid model itself, so
		// updateBleedEdit can switch that wrapper together with the field.
		editBleedModel = new DisabledControlModel(theModel, null);
		editBleed = new TGC_TFormattedTemplateTextField(editBleedModel, OPTION_GRID_BLEED, aFormulaSNModel);
		editBleed.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_BLEED));
		editBleed.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		editBleed.setFormat(Formatters.createDistanceFormat());
		GridBagConstraints gbc_editBleed = new GridBagConstraints();
		gbc_editBleed.insets = new Insets(0, 0, 4, 0);
		gbc_editBleed.fill = GridBagConstraints.HORIZONTAL;
		gbc_editBleed.gridx = 1;
		gbc_editBleed.gridy = 1;
		bleedPanel.add(editBleed, gbc_editBleed);

		// Caption and outer bleed selector sit in column 1, rows 2 and 3. enableOuterBleed enables
		// them only when bleed is on.
		lblOuterBleed = new TGC_TLabel(Msg.getString("StepAndRepeat.GridPanel.label.OuterBleed"));
		GridBagConstraints gbc_lblOuterBleed = new GridBagConstraints();
		gbc_lblOuterBleed.insets = new Insets(4, 0, 4, 0);
		gbc_lblOuterBleed.anchor = GridBagConstraints.WEST;
		gbc_lblOuterBleed.gridx = 1;
		gbc_lblOuterBleed.gridy = 2;
		bleedPanel.add(lblOuterBleed, gbc_lblOuterBleed);
		
		selOuterBleed = createOuterBleedSelector(theModel, OPTION_GRID_OUTERBLEED, theGridModel);
		selOuterBleed.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_OUTERBLEED));
		selOuterBleed.setHyperlinkVisible(false);
		GridBagConstraints gbc_selOuterBleed = new GridBagConstraints();
		gbc_selOuterBleed.anchor = GridBagConstraints.WEST;
		gbc_selOuterBleed.fill = GridBagConstraints.VERTICAL;
		gbc_selOuterBleed.gridx = 1;
		gbc_selOuterBleed.gridy = 3;
		bleedPanel.add(selOuterBleed, gbc_selOuterBleed);

		// Right block of row 4, spanning outer columns 2 to 4: overlap mode selector, clip
		// checkbox and clip distance field. Only column 3 takes spare width.
		JPanel overlapPanel = new JPanel();
		overlapPanel.setOpaque(false);
		GridBagConstraints gbc_overlapPanel = new GridBagConstraints();
		gbc_overlapPanel.insets = new Insets(0, 0, 4, 0);
		gbc_overlapPanel.gridwidth = 3;
		gbc_overlapPanel.fill = GridBagConstraints.BOTH;
		gbc_overlapPanel.gridx = 2;
		gbc_overlapPanel.gridy = 4;
		add(overlapPanel, gbc_overlapPanel);
		GridBagLayout gbl_overlapPanel = new GridBagLayout();
		gbl_overlapPanel.columnWidths = new int[]{0, 0, 0, 0, 0, 0};
		gbl_overlapPanel.rowHeights = new int[]{0, 0, 0, 0, 0};
		gbl_overlapPanel.columnWeights = new double[]{0.0, 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_overlapPanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		overlapPanel.setLayout(gbl_overlapPanel);
		
		// Empty label in column 0, given the width of the right-hand labels by setSameWidth. This
		// makes the overlap controls start where the rotation and options fields start.
		TGC_TLabel overlapLabel = new TGC_TLabel();
		GridBagConstraints gbc_overlapLabel = new GridBagConstraints();
		gbc_overlapLabel.insets = new Insets(0, 0, 4, 4);
		gbc_overlapLabel.fill = GridBagConstraints.BOTH;
		gbc_overlapLabel.gridx = 0;
		gbc_overlapLabel.gridy = 0;
		overlapPanel.add(overlapLabel, gbc_overlapLabel);
		
		lblBleedOverlaps = new TGC_TLabel(Msg.getString("StepAndRepeat.GridPanel.panel.BleedOverlaps"));
		GridBagConstraints gbc_lblBleedOverlaps = new GridBagConstraints();
		gbc_lblBleedOverlaps.gridwidth = 2;
		gbc_lblBleedOverlaps.anchor = GridBagConstraints.WEST;
		gbc_lblBleedOverlaps.insets = new Insets(0, 0, 4, 0);
		gbc_lblBleedOverlaps.gridx = 2;
		gbc_lblBleedOverlaps.gridy = 0;
		overlapPanel.add(lblBleedOverlaps, gbc_lblBleedOverlaps);

		// The overlap selector spans columns 2 and 3. updateBleedOverlapButtons enables its
		// buttons by stagger mode, and updateBleedEdit disables it when head turns are active.
		selBleedOverlaps = createBleedOverlapSelector(theModel, OPTION_GRID_BLEEDOVERLAPMODE, theGridModel);
		selBleedOverlaps.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_BLEEDOVERLAPMODE));
		selBleedOverlaps.setHyperlinkVisible(false);
		GridBagConstraints gbc_selBleedOverlaps = new GridBagConstraints();
		gbc_selBleedOverlaps.gridwidth = 2;
		gbc_selBleedOverlaps.insets = new Insets(0, 0, 4, 0);
		gbc_selBleedOverlaps.fill = GridBagConstraints.HORIZONTAL;
		gbc_selBleedOverlaps.gridx = 2;
		gbc_selBleedOverlaps.gridy = 1;
		overlapPanel.add(selBleedOverlaps, gbc_selBleedOverlaps);

		// Clip checkbox in column 2, with the "at" caption beside it in column 3. The distance
		// field spans both columns on the row below.
		chkClipOverlaps = new TGC_TTemplateCheckBox(theModel, OPTION_GRID_CLIPOVERLAPS, Msg.getString("StepAndRepeat.GridPanel.panel.ClipOverlaps"), theGridModel);
		chkClipOverlaps.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_CLIPOVERLAPS));
		chkClipOverlaps.setFocusable(false);
		GridBagConstraints gbc_chkClipOverlaps = new GridBagConstraints();
		gbc_chkClipOverlaps.insets = new Insets(4, -4, 4, 4);
		gbc_chkClipOverlaps.anchor = GridBagConstraints.WEST;
		gbc_chkClipOverlaps.gridx = 2;
		gbc_chkClipOverlaps.gridy = 2;
		overlapPanel.add(chkClipOverlaps, gbc_chkClipOverlaps);
		
		lblClipOverlapsAt = new TGC_TLabel(Msg.getString("StepAndRepeat.GridPanel.panel.At"));
		GridBagConstraints gbc_lblClipOverlapsAt = new GridBagConstraints();
		gbc_lblClipOverlapsAt.anchor = GridBagConstraints.WEST;
		gbc_lblClipOverlapsAt.insets = new Insets(4, 0, 4, 0);
		gbc_lblClipOverlapsAt.gridx = 3;
		gbc_lblClipOverlapsAt.gridy = 2;
		overlapPanel.add(lblClipOverlapsAt, gbc_lblClipOverlapsAt);
		
		// Same wrapper arrangement as the bleed field, so the clip distance field's model can be
		// enabled and disabled separately.
		editClipOverlapsModel = new DisabledControlModel(theModel, null);
		editClipOverlaps = new TGC_TFormattedTemplateTextField(editClipOverlapsModel, OPTION_GRID_CLIPOVERLAPSDISTANCE, aFormulaSNModel);
		editClipOverlaps.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_CLIPOVERLAPSDISTANCE));
		editClipOverlaps.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		editClipOverlaps.setFormat(Formatters.createDistanceFormat());
		GridBagConstraints gbc_editClipOverlaps = new GridBagConstraints();
		gbc_editClipOverlaps.fill = GridBagConstraints.HORIZONTAL;
		gbc_editClipOverlaps.gridwidth = 2;
		gbc_editClipOverlaps.gridx = 2;
		gbc_editClipOverlaps.gridy = 3;
		overlapPanel.add(editClipOverlaps, gbc_editClipOverlaps);

		// Filler in column 4 that joins the third width group together with the stagger unit
		// selector and the rotation filler.
		TGC_TLabel lblOverlapFiller = new TGC_TLabel();
		GridBagConstraints gbc_lblOverlapFiller = new GridBagConstraints();
		gbc_lblOverlapFiller.insets = new Insets(0, 4, 4, 0);
		gbc_lblOverlapFiller.gridx = 4;
		gbc_lblOverlapFiller.gridy = 3;
		overlapPanel.add(lblOverlapFiller, gbc_lblOverlapFiller);

		BG_TSeparator bottomSeparator = new BG_TSeparator();
		GridBagConstraints gbc_separator3 = new GridBagConstraints();
		gbc_separator3.fill = GridBagConstraints.BOTH;
		gbc_separator3.gridwidth = 5;
		gbc_separator3.insets = new Insets(4, 0, 8, 0);
		gbc_separator3.gridx = 0;
		gbc_separator3.gridy = 5;
		add(bottomSeparator, gbc_separator3);
		
		// The anchor block sits in row 7, column 0, level with the position selector and the X
		// offset. Row 6 of column 0 stays empty while columns 2 and 4 hold captions there.
		JPanel attachPanel = new JPanel();
		attachPanel.setOpaque(false);
		GridBagConstraints gbc_attachPanel = new GridBagConstraints();
		gbc_attachPanel.fill = GridBagConstraints.BOTH;
		gbc_attachPanel.insets = new Insets(0, 0, 4, 4);
		gbc_attachPanel.gridx = 0;
		gbc_attachPanel.gridy = 7;
		add(attachPanel, gbc_attachPanel);
		GridBagLayout gbl_attachPanel = new GridBagLayout();
		gbl_attachPanel.columnWidths = new int[]{0, 120, 0};
		gbl_attachPanel.rowHeights = new int[]{0, 0};
		gbl_attachPanel.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_attachPanel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		attachPanel.setLayout(gbl_attachPanel);
		
		lblAttachTo = new TGC_TLabel(Msg.getString("StepAndRepeat.GridPanel.label.AttachTo"));
		lblAttachTo.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_lblAttachTo = new GridBagConstraints();
		gbc_lblAttachTo.anchor = GridBagConstraints.EAST;
		gbc_lblAttachTo.insets = new Insets(0, 0, 0, 4);
		gbc_lblAttachTo.gridx = 0;
		gbc_lblAttachTo.gridy = 0;
		attachPanel.add(lblAttachTo, gbc_lblAttachTo);
		
		// Starts with only the plate and sheet choices. updateGridAnchorCombo rebuilds the list on
		// each update to add the other grids.
		cmbGridAnchor = createGridAnchorCombo(theModel, OPTION_GRID_ANCHORNAME, aTemplateNames);
		cmbGridAnchor.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_ANCHORNAME));
		GridBagConstraints gbc_cmbGridAnchor = new GridBagConstraints();
		gbc_cmbGridAnchor.fill = GridBagConstraints.HORIZONTAL;
		gbc_cmbGridAnchor.gridx = 1;
		gbc_cmbGridAnchor.gridy = 0;
		attachPanel.add(cmbGridAnchor, gbc_cmbGridAnchor);
		
		lblGridPosition = new TGC_TLabel(Msg.getString("StepAndRepeat.GridPanel.label.Position"));
		GridBagConstraints gbc_lblGridPosition = new GridBagConstraints();
		gbc_lblGridPosition.anchor = GridBagConstraints.WEST;
		gbc_lblGridPosition.insets = new Insets(0, 0, 4, 4);
		gbc_lblGridPosition.gridx = 2;
		gbc_lblGridPosition.gridy = 6;
		add(lblGridPosition, gbc_lblGridPosition);
		
		// Four-pixel strut in column 1 that separates the anchor block from the position selector.
		Component horizontalStrut = Box.createHorizontalStrut(4);
		GridBagConstraints gbc_horizontalStrut = new GridBagConstraints();
		gbc_horizontalStrut.insets = new Insets(0, 0, 4, 4);
		gbc_horizontalStrut.fill = GridBagConstraints.BOTH;
		gbc_horizontalStrut.gridx = 1;
		gbc_horizontalStrut.gridy = 7;
		add(horizontalStrut, gbc_horizontalStrut);
		
		// Position selector bound to the AnchorPoint option, spanning rows 7 and 8 beside both
		// offset fields. setLabelFor links the Position caption to it.
		selGridPosition = new PositionSelector(theModel, OPTION_GRID_ANCHORPOINT);
		lblGridPosition.setLabelFor(selGridPosition);
		selGridPosition.setBorder(new LineBorder(new Color(105, 105, 105)));
		GridBagConstraints gbc_selGridPosition = new GridBagConstraints();
		gbc_selGridPosition.anchor = GridBagConstraints.NORTH;
		gbc_selGridPosition.gridheight = 2;
		gbc_selGridPosition.insets = new Insets(0, 0, 4, 8);
		gbc_selGridPosition.gridx = 2;
		gbc_selGridPosition.gridy = 7;
		add(selGridPosition, gbc_selGridPosition);
		selGridPosition.setOpaque(true);
		
		// Offset caption above column 4. The X and Y icon labels sit in column 3 and the fields in
		// column 4.
		lblGridOffset = new TGC_TLabel(Msg.getString("StepAndRepeat.GridPanel.label.Offset"));
		GridBagConstraints gbc_lblOffset = new GridBagConstraints();
		gbc_lblOffset.anchor = GridBagConstraints.WEST;
		gbc_lblOffset.insets = new Insets(0, 0, 4, 0);
		gbc_lblOffset.gridx = 4;
		gbc_lblOffset.gridy = 6;
		add(lblGridOffset, gbc_lblOffset);

		lblGridOffsetX = new TGC_TLabel(new BG_TImageIcon("offset-horizontal"));
		lblGridOffsetX.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_lblOffsetX = new GridBagConstraints();
		gbc_lblOffsetX.fill = GridBagConstraints.VERTICAL;
		gbc_lblOffsetX.anchor = GridBagConstraints.EAST;
		gbc_lblOffsetX.insets = new Insets(0, 0, 4, 4);
		gbc_lblOffsetX.gridx = 3;
		gbc_lblOffsetX.gridy = 7;
		add(lblGridOffsetX, gbc_lblOffsetX);
		
		// Offsets are millimetre distances entered with the formula name model.
		editGridOffsetX = new TGC_TFormattedTemplateTextField(theModel, OPTION_GRID_GRIDOFFSETX, aFormulaSNModel);
		editGridOffsetX.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		editGridOffsetX.setFormat(Formatters.createDistanceFormat());
		editGridOffsetX.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_GRIDOFFSETX));
		GridBagConstraints gbc_editGridOffsetX = new GridBagConstraints();
		gbc_editGridOffsetX.fill = GridBagConstraints.HORIZONTAL;
		gbc_editGridOffsetX.insets = new Insets(0, 0, 4, 0);
		gbc_editGridOffsetX.gridx = 4;
		gbc_editGridOffsetX.gridy = 7;
		add(editGridOffsetX, gbc_editGridOffsetX);
		editGridOffsetX.setColumns(10);
		
		lblGridOffsetY = new TGC_TLabel(new BG_TImageIcon("offset-vertical"));
		lblGridOffsetY.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_lblOffsetY = new GridBagConstraints();
		gbc_lblOffsetY.fill = GridBagConstraints.VERTICAL;
		gbc_lblOffsetY.anchor = GridBagConstraints.EAST;
		gbc_lblOffsetY.insets = new Insets(0, 0, 4, 4);
		gbc_lblOffsetY.gridx = 3;
		gbc_lblOffsetY.gridy = 8;
		add(lblGridOffsetY, gbc_lblOffsetY);
		
		editGridOffsetY = new TGC_TFormattedTemplateTextField(theModel, OPTION_GRID_GRIDOFFSETY, aFormulaSNModel);
		editGridOffsetY.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		editGridOffsetY.setFormat(Formatters.createDistanceFormat());
		editGridOffsetY.setDisplayName(GridPanel.getPublicName(GridPanel.OPTION_GRID_GRIDOFFSETY));
		GridBagConstraints gbc_editGridOffsetY = new GridBagConstraints();
		gbc_editGridOffsetY.fill = GridBagConstraints.HORIZONTAL;
		gbc_editGridOffsetY.insets = new Insets(0, 0, 4, 0);
		gbc_editGridOffsetY.gridx = 4;
		gbc_editGridOffsetY.gridy = 8;
		add(editGridOffsetY, gbc_editGridOffsetY);
		editGridOffsetY.setColumns(10);
		
		// Glue in the only weighted row takes up extra height so the form stays at the top.
		Component verticalGlue = Box.createGlue();
		GridBagConstraints gbc_verticalGlue = new GridBagConstraints();
		gbc_verticalGlue.fill = GridBagConstraints.BOTH;
		gbc_verticalGlue.gridwidth = 5;
		gbc_verticalGlue.gridx = 0;
		gbc_verticalGlue.gridy = 9;
		add(verticalGlue, gbc_verticalGlue);
		
		
		// Width groups are set last, after every label has its text or icon, because setSameWidth
		// fixes preferred sizes and later content changes no longer resize these components. This
		// group aligns the left-hand labels, including repeatPanel, so the left-column fields
		// share one left edge.
		setSameWidth(lblCellWidth,
		             lblCellHeight,
		             repeatPanel,
		             lblGridSizeY,
		             lblGapSizeX,
		             lblGapSizeY,
		             lblClipBleedAt,
		             lblAttachTo);
		// Right-hand labels, together with the empty overlapLabel, get one width so the fields in
		// the right blocks line up.
		setSameWidth(lblCellRotation,
		             lblDieShape,
		             lblDieShapeName,
		             lblHeadturns,
		             lblStagger,
		             lblStaggerOffset,
		             lblStaggerRepeat,
		             overlapLabel);
		// The third group equalises column 2 of the rotation, options and overlap blocks.
		setSameWidth(selStaggerUnit,
		             lblRotationFiller,
		             lblOverlapFiller);
	}
	
	/**
	 * Works in two passes. The first finds the largest preferred width; the second sets each
	 * component's preferred size to that width while keeping its own preferred height. Example:
	 * preferred widths 40, 65 and 52 all become 65. With no arguments it does nothing. Once set,
	 * the preferred size stays fixed and no longer follows text or font changes.
	 */
	public static void setSameWidth(JComponent... aComponents) {
		int aMaxWidth = 0;
		for (JComponent aComponent : aComponents) {
			int aWidth = aComponent.getPreferredSize().width;
			if (aWidth > aMaxWidth) aMaxWidth = aWidth;
		}
		for (JComponent aComponent : aComponents) {
			Dimension aSize = aComponent.getPreferredSize();
			aSize.width = aMaxWidth;
			aComponent.setPreferredSize(aSize);
		}
	}
	
	
	private static TGC_TTemplateToggleGroup createHeadturnsSelector(GridOptionsModel aModel,
	                                               String aOption,
	                                               SN_TModel aTemplateModel)
	{
		// Choices are ordered "0", "2", "1", "3" so the buttons read none, columns, rows, both.
		// "2" therefore means columns and "1" rows, the same codes the stagger selector uses;
		// sActiveHeadTurnOptions lists every code except "0".
		Object[] theChoices = new Object[] {"0", "2", "1", "3"};
		Icon[]   theIcons   = new Icon[]  {new BG_TImageIcon("snr_headturns_none_template"),
		                                   new BG_TImageIcon("snr_headturns_columns_template"),
		                                   new BG_TImageIcon("snr_headturns_rows_template"),
		                                   new BG_TImageIcon("snr_headturns_both_template")};
		String[] theNames   = new String[]{Msg.getString("StepAndRepeat.GridPanel.headturn.None"),
		                                   Msg.getString("StepAndRepeat.GridPanel.headturn.Cols"),
		                                   Msg.getString("StepAndRepeat.GridPanel.headturn.Rows"),
		                                   Msg.getString("StepAndRepeat.GridPanel.headturn.Both")};
		String[] theTips    = new String[]{Msg.getString("StepAndRepeat.GridPanel.headturn.tip.None"),
		                                   Msg.getString("StepAndRepeat.GridPanel.headturn.tip.Cols"),
		                                   Msg.getString("StepAndRepeat.GridPanel.headturn.tip.Rows"),
		                                   Msg.getString("StepAndRepeat.GridPanel.headturn.tip.Both")};
		return new TGC_TTemplateToggleGroup(aModel, aOption, theChoices, theIcons, theNames, theTips, aTemplateModel);
	}
	
	
	private static TGC_TTemplateToggleGroup createStaggerSelector(GridOptionsModel aModel,
	                                               String aOption,
	                                               SN_TModel aTemplateModel)
	{
		// Stagger codes are "0" none, "2" columns and "1" rows. updateOuterBleedButtons,
		// updateBleedOverlapButtons and enableStaggerParameters branch on these strings.
		Object[] theChoices = new Object[] {"0", "2", "1"};
		Icon[]   theIcons   = new Icon[]  {new BG_TImageIcon("snr_stagger_no_template"),
		                                   new BG_TImageIcon("snr_stagger_columns_template"),
		                                   new BG_TImageIcon("snr_stagger_rows_template")};
		String[] theNames   = new String[]{Msg.getString("StepAndRepeat.GridPanel.stagger.No"),
		                                   Msg.getString("StepAndRepeat.GridPanel.stagger.Cols"),
		                                   Msg.getString("StepAndRepeat.GridPanel.stagger.Rows")};
		String[] theTips    = new String[]{Msg.getString("StepAndRepeat.GridPanel.stagger.tip.No"),
		                                   Msg.getString("StepAndRepeat.GridPanel.stagger.tip.Cols"),
		                                   Msg.getString("StepAndRepeat.GridPanel.stagger.tip.Rows")};
		return new TGC_TTemplateToggleGroup(aModel, aOption, theChoices, theIcons, theNames, theTips, aTemplateModel);
	}
	
	
	private static TGC_TTemplateToggleGroup createOuterBleedSelector(GridOptionsModel aModel,
	                                                String aOption,
	                                                SN_TModel aTemplateModel)
	{
		// Buttons follow this array: index 0 all, 1 horizontal, 2 vertical.
		// updateOuterBleedButtons relies on this order.
		Object[] theChoices = new Object[] {OUTERBLEED_ALL, OUTERBLEED_HORIZONTAL, OUTERBLEED_VERTICAL};
		Icon[]   theIcons   = new Icon[]  {new BG_TImageIcon("snr_bleed_all_template"),
		                                   new BG_TImageIcon("snr_bleed_horizontal_template"),
		                                   new BG_TImageIcon("snr_bleed_vertical_template")};
		String[] theNames   = new String[]{Msg.getString("StepAndRepeat.GridPanel.OuterBleed.All"),
		                                   Msg.getString("StepAndRepeat.GridPanel.OuterBleed.Horizontal"),
		                                   Msg.getString("StepAndRepeat.GridPanel.OuterBleed.Vertical")};
		String[] theTips    = new String[]{Msg.getString("StepAndRepeat.GridPanel.OuterBleed.tip.All"),
		                                   Msg.getString("StepAndRepeat.GridPanel.OuterBleed.tip.Horizontal"),
		                                   Msg.getString("StepAndRepeat.GridPanel.OuterBleed.tip.Vertical")};
		return new TGC_TTemplateToggleGroup(aModel, aOption, theChoices, theIcons, theNames, theTips, aTemplateModel);
	}
	
	
	/**
	 * Keeps the outer bleed choice consistent with the stagger mode. Row stagger disables the
	 * horizontal button, column stagger disables the vertical one, and any other mode, including
	 * null, enables both. If the stored choice has just become unavailable, it is moved to the
	 * other direction and the selector refreshed; "all" is left alone. Example: stagger "2" with
	 * outer bleed "vertical" stores "horizontal".
	 */
	private void updateOuterBleedButtons() {
		GridOptionsModel theModel = this.getModel();
		String aOuterBleed = (String)theModel.getOption(OPTION_GRID_OUTERBLEED);
		String aStaggerMode = (String)theModel.getOption(OPTION_GRID_STAGGER_MODE);
		if ("1".equals(aStaggerMode)) {			// Row stagger
			// horizontal outer bleed not available
			selOuterBleed.setButtonEnabled(false, 1);
			selOuterBleed.setButtonEnabled(true, 2);
			// The comparison ignores case, so a stored "Horizontal" is replaced too. update runs
			// only when the value was changed here.
			if (OUTERBLEED_HORIZONTAL.equalsIgnoreCase(aOuterBleed)) {
				theModel.setOption(OPTION_GRID_OUTERBLEED, OUTERBLEED_VERTICAL);
				selOuterBleed.update();
			}
		}
		else if ("2".equals(aStaggerMode)) {	// Column stagger
			// vertical outer bleed not available
			selOuterBleed.setButtonEnabled(true, 1);
			selOuterBleed.setButtonEnabled(false, 2);
			if (OUTERBLEED_VERTICAL.equalsIgnoreCase(aOuterBleed)) {
				theModel.setOption(OPTION_GRID_OUTERBLEED, OUTERBLEED_HORIZONTAL);
				selOuterBleed.update();
			}
		}
		else {
			// Without stagger nothing is forced, so a restriction left by an earlier stagger mode
			// is lifted.
			selOuterBleed.setButtonEnabled(true, 1);
			selOuterBleed.setButtonEnabled(true, 2);
		}
	}
	
	
	/**
	 * Outer bleed controls are enabled only when the UseBleed option is not "false" in any case,
	 * the panel is not a preview, and editing is enabled. A null UseBleed value counts as on,
	 * since equalsIgnoreCase(null) is false.
	 */
	private void enableOuterBleed() {
		boolean aEnable = !"FALSE".equalsIgnoreCase((String)this.getModel().getOption(OPTION_GRID_USEBLEED));
		aEnable = aEnable && !iPreview && iPanelEnabled;								// in preview mode all elements are disabled.
		
		lblOuterBleed.setEnabled(aEnable);
		selOuterBleed.setEnabled(aEnable);
	}
	
	
	private static TGC_TTemplateToggleGroup createBleedOverlapSelector(GridOptionsModel aModel,
	                     String aOption, SN_TModel aTemplateModel)
	{
		// Button order None, left over right, right over left, top over bottom, bottom over top
		// gives indexes 1 to 4 as used by updateBleedOverlapButtons.
		Object[] theNames = new Object[] {BLEEDOVERLAP_NONE, BLEEDOVERLAP_LEFTOVERRIGHT,
				BLEEDOVERLAP_RIGHTOVERLEFT, BLEEDOVERLAP_TOPOVERBOTTOM, BLEEDOVERLAP_BOTTOMOVERTOP};
		Icon[]   theIcons = new Icon[] {new BG_TImageIcon("clip-overlap-at-centerline_template"),
		                                new BG_TImageIcon("clip-overlap-left-over-right_template"),
		                                new BG_TImageIcon("clip-overlap-right-over-left_template"),
		                                new BG_TImageIcon("clip-overlap-top-over-bottom_template"),
		                                new BG_TImageIcon("clip-overlap-bottom-over-top_template")};
		String[] theTexts = new String[] {Msg.getString("StepAndRepeat.GridPanel.panel.BleedOverlap.None"),
		                                  Msg.getString("StepAndRepeat.GridPanel.panel.BleedOverlap.LeftOverRight"),
		                                  Msg.getString("StepAndRepeat.GridPanel.panel.BleedOverlap.RightOverLeft"),
		                                  Msg.getString("StepAndRepeat.GridPanel.panel.BleedOverlap.TopOverBottom"),
		                                  Msg.getString("StepAndRepeat.GridPanel.panel.BleedOverlap.BottomOverTop")};
		// Unlike the other selectors, the same texts serve as both button names and tooltips.
		return new TGC_TTemplateToggleGroup(aModel, aOption, theNames, theIcons, theTexts, theTexts, aTemplateModel);
	}
	
	
	/**
	 * Restricts overlap directions by stagger mode. Row stagger allows only top/bottom (buttons 3
	 * and 4), column stagger only left/right (buttons 1 and 2), and anything else all four; None
	 * at index 0 is not touched. A stored direction that became unavailable is mapped to its
	 * counterpart. The selector is refreshed on every call, unlike in updateOuterBleedButtons.
	 */
	private void updateBleedOverlapButtons() {
		GridOptionsModel theModel = this.getModel();
		String aStagger   = (String)theModel.getOption(OPTION_GRID_STAGGER_MODE);
		String aOverlaps  = (String)theModel.getOption(OPTION_GRID_BLEEDOVERLAPMODE);
		if ("1".equals(aStagger)) {			// Row stagger
			// top/bottom overlaps only
			selBleedOverlaps.setButtonEnabled(false, 1);
			selBleedOverlaps.setButtonEnabled(false, 2);
			selBleedOverlaps.setButtonEnabled(true,  3);
			selBleedOverlaps.setButtonEnabled(true,  4);
			// Example: row stagger with "RightOverLeft" stored becomes "BottomOverTop". "None",
			// "TopOverBottom" and "BottomOverTop" stay as they are.
			if (BLEEDOVERLAP_LEFTOVERRIGHT.equalsIgnoreCase(aOverlaps))       theModel.setOption(OPTION_GRID_BLEEDOVERLAPMODE, BLEEDOVERLAP_TOPOVERBOTTOM);
			else if (BLEEDOVERLAP_RIGHTOVERLEFT.equalsIgnoreCase(aOverlaps))  theModel.setOption(OPTION_GRID_BLEEDOVERLAPMODE, BLEEDOVERLAP_BOTTOMOVERTOP);
		}
		else if ("2".equals(aStagger)) {	// Column stagger
			// left/right overlaps only
			selBleedOverlaps.setButtonEnabled(true,  1);
			selBleedOverlaps.setButtonEnabled(true,  2);
			selBleedOverlaps.setButtonEnabled(false, 3);
			selBleedOverlaps.setButtonEnabled(false, 4);
			// Mirror mapping for column stagger: top over bottom becomes left over right, and
			// bottom over top becomes right over left.
			if (BLEEDOVERLAP_TOPOVERBOTTOM.equalsIgnoreCase(aOverlaps))          theModel.setOption(OPTION_GRID_BLEEDOVERLAPMODE, BLEEDOVERLAP_LEFTOVERRIGHT);
			else if (BLEEDOVERLAP_BOTTOMOVERTOP.equalsIgnoreCase(aOverlaps))     theModel.setOption(OPTION_GRID_BLEEDOVERLAPMODE, BLEEDOVERLAP_RIGHTOVERLEFT);
		}
		else {
			selBleedOverlaps.setButtonEnabled(true, 1);
			selBleedOverlaps.setButtonEnabled(true, 2);
			selBleedOverlaps.setButtonEnabled(true, 3);
			selBleedOverlaps.setButtonEnabled(true, 4);
		}
		selBleedOverlaps.update();
	}
	
	/**
	 * Offers the trim box, cutting layer and separation masks. The visible name of each value sits
	 * at the same index in theNames.
	 */
	private SmartCombo createDieShapeMaskCombo(GridOptionsModel aModel, String aOptionName, T_TName aTemplateNames) {
		Vector theValues = new Vector(3);
		theValues.add(DIESHAPEMASK_TRIMBOX);
		theValues.add(DIESHAPEMASK_CUTTINGLAYER);
		theValues.add(DIESHAPEMASK_SEPARATION);
		String aTrimBox      = Msg.getString("StepAndRepeatTask.panel.DieShape.TrimBox");
		String aCuttingLayer = Msg.getString("StepAndRepeatTask.panel.DieShape.CuttinLayer");
		String aSeparation   = Msg.getString("StepAndRepeatTask.panel.DieShape.Separation");
		String[] theNames = new String[]{aTrimBox, aCuttingLayer, aSeparation};
		SmartCombo aCombo = new SmartCombo(aModel, aOptionName, theValues, theNames, aTemplateNames);
		// GridBagLayout falls back to minimum sizes when space is short, so pinning the minimum to
		// the preferred size keeps the combo from shrinking below its preferred width.
		aCombo.setMinimumSize(aCombo.getPreferredSize());
		return aCombo;
	}
	

	/**
	 * Initial anchor choices are the plate ("$mediabox$") and the sheet ("$trimbox$").
	 * updateGridAnchorCombo rebuilds the same two when no other grid is available.
	 */
	private static SmartCombo createGridAnchorCombo(GridOptionsModel aModel, String aOptionName, T_TName aTemplateNames) {
		Vector theValues = new Vector<String>(2);
		theValues.add("$mediabox$");
		theValues.add("$trimbox$");
		String[] theNames = new String[]{Msg.getString("StepAndRepeat.GridPanel.anchor.Plate"),
		                                 Msg.getString("StepAndRepeat.GridPanel.anchor.Sheet")};
		SmartCombo aCombo = new SmartCombo(aModel, aOptionName, theValues, theNames, aTemplateNames);
		aCombo.setMinimumSize(aCombo.getPreferredSize());
		return aCombo;
	}
	
	
	/**
	 * Updates the choices of the Grid Anchor combo. 
	 * 
	 * @param aCombo: The GridAnchorCombo.
	 * @param aCurrentGrid: The selected grid (1-based).
	 * @param aNrOfGrids: Integer holding number of available grids
	 */
	private static void updateGridAnchorCombo(SmartCombo aCombo, int aCurrentGrid, int aNrOfGrids) {
		Vector theValues;
		String[] theNames;
		if (aNrOfGrids < 2 || aCurrentGrid < 1) {				// no other grid available as anchor
			theValues = new Vector<String>(2);
			theValues.add("$mediabox$");
			theValues.add("$trimbox$");
			theNames = new String[]{Msg.getString("StepAndRepeat.GridPanel.anchor.Plate"),
			                        Msg.getString("StepAndRepeat.GridPanel.anchor.Sheet")};
		}
		else {
			// Both lists hold 2 + aNrOfGrids entries when aCurrentGrid is one of the grids: three
			// fixed entries plus the aNrOfGrids - 1 other grids. Example: with 3 grids and grid 2
			// selected, the values are plate, sheet, separator, grid 1 and grid 3. The names are
			// Plate, Sheet, null and the translated labels for 1 and 3.
			theValues = new Vector<String>(2 + aNrOfGrids);
			theValues.add("$mediabox$");
			theValues.add("$trimbox$");
			// The combo's separator marker takes index 2 in the values, and its name slot is null.
			theValues.add(TGC_TComboBox.sSeparator);
			theNames = new String[2 + aNrOfGrids];
			theNames[0] = Msg.getString("StepAndRepeat.GridPanel.anchor.Plate");			// the other grids are added below
			theNames[1] = Msg.getString("StepAndRepeat.GridPanel.anchor.Sheet");
			theNames[2] = null;
			
			// k is the next free name slot, starting after plate, sheet and the separator. It
			// advances only for grids that are added, which keeps names aligned with values.
			int k = 3;
			for (int i=1; i<=aNrOfGrids; ++i) {
				if (i != aCurrentGrid) {					// a grid cannot be anchored to itself
					// The stored anchor value is a fixed text followed by the 1-based grid number.
					// The shown name comes from Loc.translate with the same number.
					theValues.add("PowerLayout Grid " + i);
					theNames[k++] = Loc.translate("StepAndRepeatNumericPanel.tab.Grid", String.valueOf(i));
				}
			}
		}
		// Replaces the combo's choices. update refreshes the selection afterwards through
		// cmbGridAnchor.update.
		aCombo.setChoices(theValues, theNames);
	}
	
	
	private static TGC_TToggleGroup2 createStaggerUnitSelector(GridOptionsModel aModel, String aOption, SN_TModel aTemplateModel) {
		// Two choices, "rel" and "abs", with the names reused as tooltips.
		// updateStaggerOffsetFormat matches the stored value against "abs".
		Object[] theChoices = new Object[] {"rel",                                     "abs"};
		Icon[]   theIcons   = new Icon[]  {new BG_TImageIcon("snr_stagger_unit_percent_template"), 
		                                   new BG_TImageIcon("snr_stagger_unit_distance_template")};
		String[] theNames   = new String[]{Msg.getString("StepAndRepeat.StaggerPanel.offset.Relative"), 
		                                   Msg.getString("StepAndRepeat.StaggerPanel.offset.Absolute")};
		return new TGC_TToggleGroup2(aModel, aOption, theChoices, theIcons, theNames, theNames);
	}
	
	
	/**
	 * Subscribes to the full model. Grid selection and the editing flag go through the inner
	 * listener classes; individual options under "Grids/0/" go through anonymous listeners that
	 * re-run the matching enable or update methods. Only the stagger type listener uses the
	 * event's new value.
	 */
	private void registerListeners() {
	    iFullModel.addPropertyChangeListener("$SelectedGrid", new GridSelectionListener());
		iFullModel.addPropertyChangeListener("$GridEditing", new GridEditingListener());
		// Turning bleed on or off changes both the bleed/overlap controls and the outer bleed
		// controls.
		iFullModel.addPropertyChangeListener("Grids/0/" + OPTION_GRID_USEBLEED,         
		                                     new PropertyChangeListener() {
		    public void propertyChange(PropertyChangeEvent _arg) { 
		    	updateBleedEdit();
		    	enableOuterBleed(); 
		    }} );
		iFullModel.addPropertyChangeListener("Grids/0/" + OPTION_GRID_CLIPOVERLAPS,     
		                                     new PropertyChangeListener() {
		    public void propertyChange(PropertyChangeEvent _arg) { updateBleedEdit(); }} );
		iFullModel.addPropertyChangeListener("Grids/0/" + OPTION_GRID_BLEEDOVERLAPMODE, 
		                                     new PropertyChangeListener() {
		    public void propertyChange(PropertyChangeEvent _arg) { updateBleedEdit(); }} );
		// Head turns gate the overlap controls in updateBleedEdit, so a head turn change re-runs
		// it.
		iFullModel.addPropertyChangeListener("Grids/0/" + OPTION_GRID_HEADTURNS,         
		                                     new PropertyChangeListener() {
		    public void propertyChange(PropertyChangeEvent _arg) { updateBleedEdit(); }} );
		// Stagger mode affects three things: the allowed outer bleed directions, the allowed
		// overlap directions, and whether the stagger parameters are editable.
		iFullModel.addPropertyChangeListener("Grids/0/" + OPTION_GRID_STAGGER_MODE,      
		                                     new PropertyChangeListener() {
		    public void propertyChange(PropertyChangeEvent _arg) {
		    	updateOuterBleedButtons(); 
		    	updateBleedOverlapButtons();
		    	enableStaggerParameters();
		    }} );
		// Passes the event's new value instead of reading the grid model.
		iFullModel.addPropertyChangeListener("Grids/0/" + OPTION_GRID_STAGGER_TYPE,      
		                                     new PropertyChangeListener() {
		    public void propertyChange(PropertyChangeEvent _arg) { updateStaggerOffsetFormat(_arg.getNewValue()); }} );
		// A die shape mask change shows or hides the die shape name row.
		iFullModel.addPropertyChangeListener("Grids/0/" + OPTION_GRID_DIESHAPEMASK,
		                                     new PropertyChangeListener() {
		    public void propertyChange(PropertyChangeEvent _arg) { showDieShapeName(); }} );
	}
	
	
	protected void showDieShapeName() {
		Object aMask = getModel().getOption(OPTION_GRID_DIESHAPEMASK);
		// The name row is shown for the separation mask and for any other value, including null.
		// It is hidden for the cutting layer and trim box masks.
		boolean aVisible = !DIESHAPEMASK_CUTTINGLAYER.equals(aMask) && !DIESHAPEMASK_TRIMBOX.equals(aMask);
		lblDieShapeName.setVisible(aVisible);
		editDieShapeName.setVisible(aVisible);
	}
	
	
	private class GridSelectionListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
		    // commit runs before update, so the Save calls happen before update calls selectGrid
		    // and switches the grid model to the newly selected grid.
		    commit();
		    update();
		}
	}
	
	private class GridEditingListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
			// Any value other than Boolean.TRUE, including null or the string "true", turns
			// editing off.
			setPanelEnabled(Boolean.TRUE.equals(event.getNewValue()));
		}
	}
	
	
	/**
	 * Calls Save on the cell size, bleed, clip distance, grid size, gap and offset fields, and
	 * commit on the anchor combo. GridSelectionListener calls it before switching grids.
	 */
	public void commit() {
	    this.editCellWidth.Save();
	    this.editCellHeight.Save();
	    this.editBleed.Save();
	    this.editClipOverlaps.Save();
	    this.editGridSizeX.Save();
	    this.editGridSizeY.Save();
	    this.editGapSizeX.Save();
	    this.editGapSizeY.Save();
	    this.editGridOffsetX.Save();
	    this.editGridOffsetY.Save();
	    this.cmbGridAnchor.commit();
	}
	
	/**
	 * Refreshes the panel for the grid chosen in the full model, and the order of steps matters.
	 * The grid model is pointed at the grid first, so every later step reads that grid's options.
	 * The anchor choices are rebuilt before the anchor combo refreshes its selection, and enabled
	 * states and the stagger offset format are set before the fields update their content.
	 */
	public void update() {
	    // "$SelectedGrid" must hold a 1-based Integer. The grid model is addressed 0-based, so
	    // grid 1 becomes index 0.
	    int aCurrentGrid =  ((Integer) iFullModel.getOption("$SelectedGrid")).intValue();
	    iGridModel.selectGrid(aCurrentGrid - 1);
	    // The grid count comes from the grid model after selectGrid. With fewer than two grids the
	    // combo offers only plate and sheet.
	    updateGridAnchorCombo(cmbGridAnchor, aCurrentGrid, iGridModel.getNrOfGrids());
	    // Besides the blanket enabled states, this runs updateBleedEdit, updateOuterBleedButtons,
	    // enableOuterBleed and enableStaggerParameters for the new grid.
	    updatePanelEnabled();
	    // Reads the stored stagger type so the offset field has the matching format before
	    // editStaggerOffset.update.
	    updateStaggerOffsetFormat(getModel().getOption(OPTION_GRID_STAGGER_TYPE));
	    this.editCellWidth.update();
	    this.editCellHeight.update();
	    this.editCellRotation.update();
	    this.cmbDieShape.update();
	    // Shown only in preview mode, and then only when the mask is neither the cutting layer nor
	    // separation, or when the full model's DieShapeMaskSource option is "template". Example:
	    // in preview, mask "$trimbox$" shows it, and "$separation$" hides it unless the source is
	    // "template". Outside preview it stays hidden.
	    this.lblDieShapeWarning.setVisible(iPreview && (!(DIESHAPEMASK_CUTTINGLAYER.equals(getModel().getOption(OPTION_GRID_DIESHAPEMASK)) || DIESHAPEMASK_SEPARATION.equals(getModel().getOption(OPTION_GRID_DIESHAPEMASK))) || "template".equals(iFullModel.getOption("DieShapeMaskSource"))));
	    this.editDieShapeName.update();
	    // Applies the die shape name visibility for the newly selected grid, in addition to the
	    // mask listener.
	    showDieShapeName();
	    this.editGridSizeX.update();
	    this.editGridSizeY.update();
	    this.editGapSizeX.update();
	    this.editGapSizeY.update();
	    selHeadturns.update();
	    selStaggerMode.update();
	    editStaggerOffset.update();
	    selStaggerUnit.update();
	    editStaggerRepeat.update();
	    chkStaggerPartial.update();
	    chkUseBleed.update();
	    selOuterBleed.update();
	    // Refreshes the overlap selector and remaps any direction the current stagger mode
	    // forbids.
	    updateBleedOverlapButtons();
	    chkClipOverlaps.update();
	    cmbGridAnchor.update();
	    selGridPosition.update();
	    editGridOffsetX.update();
	    editGridOffsetY.update();
	}
	
	
	/**
	 * Sets the enabled states of the bleed distance, overlap mode, clip checkbox and clip distance
	 * from four options and the two panel flags, then refreshes the two text fields. Options are
	 * read as strings. UseBleed and ClipOverlaps count as on unless "false" in any case, overlaps
	 * count as on unless "None" in any case, and head turns count as active for "1", "2" or "3".
	 */
	private void updateBleedEdit() {
		TGF_IOptions aModel = getModel();
		boolean aUseBleed = !"FALSE".equalsIgnoreCase((String)aModel.getOption(OPTION_GRID_USEBLEED));
		boolean aBleedOverlaps = !"None".equalsIgnoreCase((String)aModel.getOption(OPTION_GRID_BLEEDOVERLAPMODE));
		boolean aClipOverlaps  = !"FALSE".equalsIgnoreCase((String)aModel.getOption(OPTION_GRID_CLIPOVERLAPS));
		boolean aUseHead = sActiveHeadTurnOptions.contains(aModel.getOption(OPTION_GRID_HEADTURNS));
		
		if (aUseBleed) {
			// Example: bleed on, overlap "LeftOverRight", clip on, head turns "0", not preview,
			// editing on: everything is enabled. Switching head turns to "3" disables the overlap
			// caption, selector, clip checkbox and distance, while the bleed distance stays
			// enabled.
			boolean aEnabled = !iPreview && iPanelEnabled;									// in preview mode there are no enabled controls.	
			editBleedModel.setEnabled(true);
			editBleed.setEnabled(aEnabled);
			lblClipBleedAt.setEnabled(aEnabled);
			lblBleedOverlaps.setEnabled(aEnabled && !aUseHead);
			selBleedOverlaps.setEnabled(aEnabled && !aUseHead);
			chkClipOverlaps.setEnabled(aEnabled && aBleedOverlaps && !aUseHead);
			// The wrapper model ignores the preview and editing flags; only the field and its
			// caption also use aEnabled.
			editClipOverlapsModel.setEnabled(aBleedOverlaps && aClipOverlaps && !aUseHead);
			editClipOverlaps.setEnabled(aEnabled && aBleedOverlaps && aClipOverlaps && !aUseHead);
			lblClipOverlapsAt.setEnabled(aEnabled && aBleedOverlaps && aClipOverlaps && !aUseHead);
		}
		else {
			// With bleed off, the seven bleed-related components and both wrapper models are
			// disabled, whatever the panel flags.
			editBleedModel.setEnabled(false);
			editBleed.setEnabled(false);
			lblClipBleedAt.setEnabled(false);
			lblBleedOverlaps.setEnabled(false);
			selBleedOverlaps.setEnabled(false);
			chkClipOverlaps.setEnabled(false);
			editClipOverlapsModel.setEnabled(false);
			editClipOverlaps.setEnabled(false);
			lblClipOverlapsAt.setEnabled(false);
		}
		// The fields are refreshed after their models' enabled states have changed.
		this.editBleed.update();
		this.editClipOverlaps.update();
	}
	
	
	/**
	 * Enables the available Stagger Parameters based on the selected Stagger Mode.
	 */
	private void enableStaggerParameters() {
		TGF_IOptions aModel = getModel();
		String aMode = (String)aModel.getOption(OPTION_GRID_STAGGER_MODE);
		// Stagger parameters are editable unless the mode is "0"; a null mode counts as staggered.
		// Preview mode or disabled editing turns them off regardless.
		boolean isEnabled = !"0".equals(aMode) && !iPreview && iPanelEnabled;
		
		editStaggerOffset.setEnabled(isEnabled);
		selStaggerUnit.setEnabled(isEnabled);
		editStaggerRepeat.setEnabled(isEnabled);
		chkStaggerPartial.setEnabled(isEnabled);
		lblStaggerOffset.setEnabled(isEnabled);
		lblStaggerRepeat.setEnabled(isEnabled);
	}
	
	/**
	 * Updates the Stagger Offset format based on the Stagger Type.  The method 
	 * uses existing formatters created during the panel initialization.
	 * 
	 * @param type Object, passed in as new value from the StaggerTypeProperty.
	 */
	private void updateStaggerOffsetFormat(Object type) {
		// Only "abs" in any case selects the distance format; "rel", null and any other value keep
		// the percentage format. It is called with the event value from the stagger type listener
		// and with the stored option in update.
		boolean isAbs = "abs".equalsIgnoreCase((String)type);
		if (isAbs) {
			editStaggerOffset.setFormat(staggerOffsetFormatAbs);
		} else {
			editStaggerOffset.setFormat(staggerOffsetFormatRel);
		}
	}
	
	
	/**
	 * Set the panel enabled, used by the GridEditingListener.  The enabled 
	 * state of the elements is applied on the next update.
	 * 
	 * @param enabled (boolean) 
	 */
	private void setPanelEnabled(boolean enabled) {
		iPanelEnabled = enabled;
	}

	/**
	 * Update the enabled state of the panel.
	 */
	private void updatePanelEnabled() {
		// Covers the controls whose state depends on the two flags alone. The bleed, overlap,
		// outer bleed and stagger detail controls are handled by the calls at the end, which also
		// read option values.
		boolean enabled = !iPreview && iPanelEnabled;							// Disable controls if in preview mode or iPanelEnabled is false 

		editCellWidth.setEnabled(enabled);
		editCellHeight.setEnabled(enabled);
		editCellRotation.setEnabled(enabled);
		lblDieShape.setEnabled(enabled);
		cmbDieShape.setEnabled(enabled);
		lblDieShapeName.setEnabled(enabled);
		editDieShapeName.setEnabled(enabled);
		editGridSizeX.setEnabled(enabled);
		editGridSizeY.setEnabled(enabled);
		editGapSizeX.setEnabled(enabled);
		editGapSizeY.setEnabled(enabled);
		selHeadturns.setEnabled(enabled);
		selStaggerMode.setEnabled(enabled);
		chkUseBleed.setEnabled(enabled);
		// These two are enabled here and then narrowed by enableOuterBleed at the end.
		lblOuterBleed.setEnabled(enabled);
		selOuterBleed.setEnabled(enabled);
		cmbGridAnchor.setEnabled(enabled);
		selGridPosition.setEnabled(enabled);
		editGridOffsetX.setEnabled(enabled);
		editGridOffsetY.setEnabled(enabled);
		
		lblCellWidth.setEnabled(enabled);
		lblCellHeight.setEnabled(enabled);
		lblCellRotation.setEnabled(enabled);
		lblRepeat.setEnabled(enabled);
		lblGridSizeX.setEnabled(enabled);
		lblGridSizeY.setEnabled(enabled);
		lblGapSizeX.setEnabled(enabled);
		lblGapSizeY.setEnabled(enabled);
		lblHeadturns.setEnabled(enabled);
		lblStagger.setEnabled(enabled);
		lblAttachTo.setEnabled(enabled);
		lblGridPosition.setEnabled(enabled);
		lblGridOffset.setEnabled(enabled);
		lblGridOffsetX.setEnabled(enabled);
		lblGridOffsetY.setEnabled(enabled);
		
		// The dependent helpers run after the blanket setEnabled calls so their narrower rules
		// win; in the reverse order the outer bleed controls would end up enabled while bleed is
		// off. updateOuterBleedButtons may also rewrite the stored outer bleed choice.
		updateBleedEdit();
		updateOuterBleedButtons();
		enableOuterBleed();
		enableStaggerParameters();
	}

	
}
