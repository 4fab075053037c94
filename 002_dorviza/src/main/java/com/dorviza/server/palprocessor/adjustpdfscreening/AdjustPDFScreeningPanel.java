/*
 * Builds the options panel that edits an ordered list of screening rules and an
 * apply-to-unscreened checkbox, both bound to the model through its option keys. The widgets are
 * created lazily on the first update(); after that, every update refreshes the table, the checkbox
 * and the ink names. Ink names come from querying the single chain input's file for its inks and
 * translating them to GUI names. They are passed to the modal rule dialog that the table opens for
 * each row. Table cells show each rule Hashtable through formatters that print "--" for any
 * property the rule does not adjust.
 */
package com.dorviza.server.palprocessor.adjustpdfscreening;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_TTextTableRenderer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TMeasureFormat;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.dorviza.core.measure.Unit;

import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class AdjustPDFScreeningPanel extends TGF_TAbstractOptionsPanel
{
	/**
	 * Set once createPanel has run, so the widgets are built only on the first update.
	 */
	private boolean mInitialized = false;
	private SN_TModel mSNModel;
	private SN_TUnitFormat mRulingFormat;
	private SN_TMeasureFormat mAngleFormat;
	private TGC_TListTable mApplyScreening;
	private TGC_TTemplateCheckBox mCheckbox;
	/**
	 * GUI names of the chain input's inks, in query order. Null when there is not exactly one
	 * input, when the query yields no inks, or when translation fails.
	 */
	private String[] mInkNames;

	
	/**
	 * Constructor for AdjustPDFScreeningPanel.
	 */
	public AdjustPDFScreeningPanel()
	{
		super(new AdjustPDFScreeningModel());
	}

	private void createPanel()
	{
		TGF_TAbstractOptionsModel model = getModel();
		T_TName templateNames = model.getTemplateNames();
		mSNModel = new SN_TModel(templateNames);
		PL_TPreferenceModel preferences = PL_TPreferenceModel.getInstance();
		// The ruling format is built from lpi, the user's RULING_UNIT preference and that unit's
		// localized label.
		String rulingUnit = (String) preferences.GetPreference(UserInfo.Who(),"RULING_UNIT");
		mRulingFormat = new SN_TUnitFormat("lpi",rulingUnit, Loc.translate("tgc.units."+rulingUnit));
		// Angles are both stored and shown in degrees.
		mAngleFormat = new SN_TMeasureFormat(Unit.getDegreeUnit(),Unit.getDegreeUnit());
		SN_TTextTableCellRenderer rulingRenderer = new SN_TTextTableCellRenderer(mSNModel,new RulingFormatter());
		rulingRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
		SN_TTextTableCellRenderer angleRenderer = new SN_TTextTableCellRenderer(mSNModel,new AngleFormatter());
		angleRenderer.setHorizontalAlignment(SwingConstants.TRAILING);

		mApplyScreening = new TGC_TListTable(model, AdjustPDFScreeningModel.OPTION_SCREENING_RULES);
		mApplyScreening.setAllowPublicParameterSupport(false);
		mApplyScreening.setInnerDragAndDropEnabled(true);
		// New rows are inserted above, and inner drag and drop lets the user reorder rules.
		mApplyScreening.setInsertPolicy(TGC_TListTable.InsertPolicy.INSERT_ROWS_ABOVE);
		mApplyScreening.setVisibleRowCount(10);
		// Rows are edited through RuleEditor, which opens ScreeningRuleDialog.
		mApplyScreening.setEditor(new RuleEditor());
		mApplyScreening.setColumnCount(4);
		mApplyScreening.setColumnName(0,Msg.getString("AdjustScreening.panel.column.RuleName"));
		mApplyScreening.setColumnName(1,Msg.getString("AdjustScreening.panel.column.Ruling"));
		mApplyScreening.setColumnName(2,Msg.getString("AdjustScreening.panel.column.Angle"));
		mApplyScreening.setColumnName(3,Msg.getString("AdjustScreening.panel.column.DotShape"));
		// Every column receives the whole rule Hashtable; the formatter set for each column picks
		// the keys it shows.
		mApplyScreening.setCellRenderer(0, new ConditionRenderer());
		mApplyScreening.setCellRenderer(1, rulingRenderer);
		mApplyScreening.setCellRenderer(2, angleRenderer);
		mApplyScreening.setCellRenderer(3, new SN_TTextTableCellRenderer(mSNModel, new DotShapeFormatter()));
		mApplyScreening.getTable().setColumnHeaderAlignment(1, SwingConstants.TRAILING);
		mApplyScreening.getTable().setColumnHeaderAlignment(2, SwingConstants.TRAILING);
		mApplyScreening.setAlignmentX(LEFT_ALIGNMENT);
		// The very large preferred width lets the name column absorb the spare table width, while
		// columns 1 to 3 keep their minimums.
		mApplyScreening.getTable().getColumnModel().getColumn(0).setPreferredWidth(8000);
		mApplyScreening.getTable().getColumnModel().getColumn(1).setMinWidth(60);
		mApplyScreening.getTable().getColumnModel().getColumn(2).setMinWidth(60);
		mApplyScreening.getTable().getColumnModel().getColumn(3).setMinWidth(80);

		mCheckbox = new TGC_TTemplateCheckBox(model,AdjustPDFScreeningModel.OPTION_APPLY_TO_UNSCREENED,Msg.getString("AdjustScreening.panel.ApplyToUnscreened"),mSNModel);

		setOpaque(false);
		setLayout(new BG_TPageBoxLayout(5));	
		
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

		add(new JLabel(Msg.getString("AdjustScreening.panel.Rules")),"Horizontal");
		add( mApplyScreening,"Both");
		add( mCheckbox,"Horizontal");	
	}
	
  @Override
  public void update()
  {
    // createPanel must run before the calls below, which use the fields it sets.
    if(!mInitialized)
    {
    	createPanel();
    	mInitialized = true;	
    }
    mApplyScreening.update();
    mCheckbox.update();
    // Inks are re-queried on every update, so the rule editor sees the current chain input.
    updateInks();
  }
  
  @Override
  public boolean isPackable()
  {
    return true;
  }

  private boolean updateInks()
  {
	  // Getting the inks of the single chain input for the rule editor.
	  // If the inks are not available set the ink names to null
	  BG_TFileInfo fi[] = getModel().getChainInputs();
	  // Inks are looked up only when there is exactly one chain input; with zero or several inputs
	  // the editor gets null.
	  if(fi.length == 1)
	  {
		  BG_TURL url = fi[0].GetURL();
		  Vector inks;
		  try
		  {
			  Object ink = getModel().GetProxyProvider().GetFileServerProxy().Query(url, "Inks");
			  // A non-Vector result or an empty Vector falls through to setInks(null).
			  inks = ink instanceof Vector ? (Vector)ink : null;
			  if (inks != null && inks.size() > 0)
			  {
				  setInks(inks);
				  return true;
			  }
		  }
		  catch (Exception ex)
		  {
			  // A failed query is printed and handled like having no inks.
			  ex.printStackTrace();
		  }
	  }
	  setInks(null);
	  return false;
	 }

	 private void setInks(Vector<Hashtable<String, Object>> inks)
	 {
		// Cleared first so that the early return leaves null rather than the previous names.
		mInkNames = null;
		if (inks == null || inks.isEmpty())
			return;
		try
		{
			// Each ink's Type becomes "book" (only when present) and its Color becomes "ink", the
			// shape passed to the CMS translation call.
			Vector<Hashtable> bgins = new Vector<Hashtable>(inks.size());
			for(Hashtable<String, Object> ink : inks)
			{
				String book = (String)ink.get("Type");
				String name = (String)ink.get("Color");
				Hashtable bgin = new Hashtable();
				if (book != null)
					bgin.put("book", book);
				bgin.put("ink", name);
				bgins.add(bgin);
			}
			// translate the ink names to their GUI names

			Vector guins = Finder.getCMSServer().TIDB_BGNameToGUINameOfInks(bgins);
			// The translated names are read by index, so they must be in the same order as bgins
			// and inks.
			int i = 0;
			mInkNames = new String[inks.size()];
			for(Hashtable<String, Object> ink : inks)
			{				
				String book = (String)ink.get("Type");
				String name = (String)ink.get("Color");
				String guiInkName = (String)guins.get(i);

				// process inks get their full color names
				if ("process".equalsIgnoreCase(book))
				{
					if ("C".equalsIgnoreCase(name))
						guiInkName = "Cyan";
					else if ("K".equalsIgnoreCase(name))
						guiInkName = "Black";
					else if ("Y".equalsIgnoreCase(name))
						guiInkName = "Yellow";
					else if ("M".equalsIgnoreCase(name))
						guiInkName = "Magenta";
				}
				mInkNames[i++] = guiInkName;
			}		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	 }

@SuppressWarnings("all")
private class ConditionFormatter implements BG_IFormatter<Hashtable<String,Object>>
{
	@Override
	public String getString(Hashtable<String,Object> value)
	{
		// Only an explicit FALSE shows the all-separations label; TRUE or a missing value shows
		// the rule name.
		Boolean useCondition = (Boolean)value.get( AdjustPDFScreeningModel.USE_CONDITION );
		if(Boolean.FALSE.equals(useCondition))
			return Msg.getString("AdjustScreening.panel.AllSeparations");
		return (String)value.get( AdjustPDFScreeningModel.RULE_NAME );
	}
}

@SuppressWarnings("all")
private class RulingFormatter implements BG_IFormatter<Hashtable<String,Object>>
{
	@Override
	public String getString(Hashtable<String,Object> value)
	{
		// A rule whose ADJUST_SCREEN_RULING is false shows "--" whatever ruling it stores.
		Boolean adjustRuling = (Boolean)value.get( AdjustPDFScreeningModel.ADJUST_SCREEN_RULING ); 	
		if( !adjustRuling )
			return "--";
		String ruling = (String)value.get( AdjustPDFScreeningModel.SCREEN_RULING );
		return mRulingFormat.format(ruling);
	}
}

@SuppressWarnings("all")
private class AngleFormatter implements BG_IFormatter<Hashtable<String,Object>>
{
	@Override
	public String getString(Hashtable<String,Object> value)
	{
		Boolean adjustAngle = (Boolean)value.get( AdjustPDFScreeningModel.ADJUST_SCREEN_ANGLE ); 	
		if( !adjustAngle )
			return "--";
		// The angle is stored as a string and rendered through the degree format.
		String angle = (String)value.get( AdjustPDFScreeningModel.SCREEN_ANGLE );
		return mAngleFormat.format(angle);
	}
}

@SuppressWarnings("all")
private class DotShapeFormatter implements BG_IFormatter<Hashtable<String,Object>>
{
	@Override
	public String getString(Hashtable<String,Object> value)
	{
		Boolean adjustDotshape = (Boolean)value.get( AdjustPDFScreeningModel.ADJUST_DOTSHAPE ); 	
		if( !adjustDotshape )
			return "--";
		// The dot shape is shown exactly as stored, with no format applied.
		return (String)value.get( AdjustPDFScreeningModel.DOTSHAPE );
	}
}

@SuppressWarnings("all")
private class ConditionRenderer extends BG_TTextTableRenderer<Hashtable<String,Object>>
{
	public ConditionRenderer() 
	{
		super(new ConditionFormatter());
	}
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component component = super.getTableCellRendererComponent(table, value,isSelected, hasFocus, row, column);
		Hashtable<String,Object> ruleTable = (Hashtable<String,Object>)value;
		if(value != null)
		{
			Boolean useCondition = (Boolean)ruleTable.get( AdjustPDFScreeningModel.USE_CONDITION );
			// Rules with USE_CONDITION false are drawn in italic, matching the all-separations
			// label from ConditionFormatter.
			if(Boolean.FALSE.equals(useCondition))
			{
				if (component instanceof JLabel)
				{
					JLabel label = (JLabel) component;
					Font font = label.getFont();
					label.setFont(font.deriveFont(Font.ITALIC));
				}
			}
		}
		return component;
	}

}

private class RuleEditor implements TGC_TListTable.Editor
{
	@Override
	public Hashtable<String,Object> editValue(Window window, Hashtable<String,Object> value)
	{ 
		ScreeningRuleDialog dialog;
		// The dialog's owner is the window passed in, cast to JDialog when it is one and to JFrame
		// otherwise.
		if(window instanceof JDialog)
			dialog = new ScreeningRuleDialog((JDialog) window, value, mSNModel, mInkNames);
		else
			dialog = new ScreeningRuleDialog((JFrame) window, value, mSNModel, mInkNames);

		// Modal, so setVisible blocks until the dialog closes, and getValue then returns the
		// edited rule.
		dialog.setModal(true);	
		dialog.setVisible(true);
		return dialog.getValue();
	}	
}

}
