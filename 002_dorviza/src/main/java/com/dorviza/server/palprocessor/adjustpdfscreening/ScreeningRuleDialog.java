/*
 * Shows a modal dialog that edits one screening rule, held as a Hashtable of named options such as
 * NAME, USE_CONDITION, CONDITION and the screening adjust flags and values. Every editor is built
 * on one TGF_TOptionsAdapter that wraps the table, and getValue hands the table back. A predicate
 * editor picks the separations the rule matches, and ScreeningPanel sets ruling, angle and dot
 * shape, each unlocked by its own checkbox. Option change listeners show or hide the condition
 * area, refit the dialog height and refill the name from the condition unless the user typed a
 * name of their own. yes commits pending edits, refreshes the name and falls back to an untitled
 * label when the name is empty.
 */
package com.dorviza.server.palprocessor.adjustpdfscreening;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.measure.BG_TMeasureFormat;
import com.barco.bg.core.server.ui.general.predicate.BG_TDefaultStringProvider;
import com.barco.bg.core.server.ui.general.predicate.BG_TLocalizedStringRuleRenderer;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TMeasureFormat;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TPredicateEditor;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.predicate.TGC_TInkTemplates;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;
import com.dorviza.core.measure.Measure;
import com.dorviza.core.measure.Unit;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.core.predicate.BG_IRule;
import com.dorviza.core.predicate.BG_TComparisonPredicate;
import com.dorviza.core.predicate.BG_TCompoundPredicate;
import com.dorviza.core.predicate.BG_TMeasureRule;
import com.dorviza.core.predicate.BG_TStringRule;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.Format;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

public class ScreeningRuleDialog extends BG_TOptionDialog
{
	/**
	 * Rule options shown and edited by the dialog. It is set to null by cancel, so getValue
	 * returns null after a cancel.
	 */
	private Hashtable<String, Object> mValue;
	private TGC_TTextField mName; 
	private TGC_TCheckBox mUseCondition;
	private TGC_TPredicateEditor mCondition;
	private ScreeningPanel mScreening;
	private JPanel mConditionContainer;
	
	/**
	 * Localized formats taken from the ink type and printing method renderers. NameFormatter uses
	 * them to turn a stored IS value into display text. Each stays null unless its renderer is a
	 * BG_TLocalizedStringRuleRenderer.
	 */
	private Format mInkTypeFormat;
	private Format mPrintingMethodFormat;
	
	public ScreeningRuleDialog(JDialog parent, Hashtable<String, Object> value, SN_TModel smartNamesModel, String[] inkNames)
	{
		super(parent);
		initialize(value, smartNamesModel, inkNames);
	}
	
	public ScreeningRuleDialog(JFrame parent, Hashtable<String, Object> value, SN_TModel smartNamesModel, String[] inkNames)
	{
		super(parent);
		initialize(value, smartNamesModel, inkNames);
	}

	/**
	 * Widens the dialog to at least 750 pixels and leaves the height alone. If the layout asks for
	 * 600x420, this returns 750x420. adjustHeight also reads this size, so its minimum width is at
	 * least 750 as well.
	 */
	public Dimension getPreferredSize()
	{
		Dimension dim = super.getPreferredSize();
		dim.width = Math.max(dim.width, 750);
		return dim;
	}
	
	public Hashtable<String, Object> getValue()
	{
		return mValue;
	}
	
	/**
	 * commitWindow runs first, so typed but uncommitted field text reaches the options before the
	 * name is derived. adjustName gets no old predicate, so it only replaces an empty name or the
	 * all-separations label. When the condition yields no text, the name ends up empty and the
	 * untitled label is stored instead.
	 */
	public void yes()
	{
		BGUtilities.commitWindow(this);
		adjustName(null, mCondition.getPredicate());
		String sName = (String)mValue.get("NAME"); 
		if (sName == null || sName.isEmpty())
		{
			String sUntitled = Msg.getString("AdjustScreening.panel.Untitled"); 
			mValue.put("NAME", sUntitled);
		}
		super.yes();
	}
	
	/**
	 * Dropping the table before closing makes getValue return null, which separates cancel from
	 * confirm.
	 */
	public void cancel()
	{
		mValue = null;
		super.cancel();
	}
	
	/**
	 * A null value starts a new rule with defaults. Ruling and angle are stored as strings, and no
	 * CONDITION entry exists yet. The later check for the Add button tests the original parameter,
	 * not mValue.
	 */
	private void initialize(Hashtable<String, Object> value, SN_TModel smartNamesModel, String[] inkNames)
	{
		mValue = value;
		if (mValue==null)
		{
			mValue = new Hashtable<String, Object>();
			mValue.put("NAME", "");
			mValue.put("USE_CONDITION", Boolean.TRUE);
			mValue.put("ADJUST_SCREEN_RULING", Boolean.FALSE);
			mValue.put("ADJUST_SCREEN_ANGLE", Boolean.FALSE);
			mValue.put("ADJUST_DOTSHAPE", Boolean.FALSE);
			mValue.put("SCREEN_RULING", "120.0");
			mValue.put("SCREEN_ANGLE", "45.0");
			mValue.put("DOTSHAPE", "R");
		}
		
		setModal(true);
		String sTitle = Msg.getString("AdjustScreening.panel.RuleProperties");
		setTitle(sTitle);

		// All editors share this adapter over mValue, so the listeners registered on it see
		// changes from any field.
		TGF_TOptionsAdapter options = new TGF_TOptionsAdapter(mValue);
		mName = new TGC_TTextField(options,"NAME");
		String sUseConditionLabel = Msg.getString("AdjustScreening.panel.rule.ApplyToAllSeparations"); 
		mUseCondition = new TGC_TCheckBox(options, sUseConditionLabel, "USE_CONDITION",true);
		
		mCondition = new TGC_TPredicateEditor(options, "CONDITION");
		
		// The ink type template uses the local two-value renderer rather than a shared template.
		// Its format is kept for NameFormatter.
		BG_TTemplate inkTypeTemplate = new BG_TTemplate("INK_TYPE", Loc.translate("tgc.attribute.inktype"), "", 
				BG_TStringRule.class, new InkTypeRuleRenderer());
		if (inkTypeTemplate.getRuleRenderer() instanceof BG_TLocalizedStringRuleRenderer)
			mInkTypeFormat = ((BG_TLocalizedStringRuleRenderer)inkTypeTemplate.getRuleRenderer()).getFormat();
		
		BG_TTemplate printingMethodTemplate= TGC_TInkTemplates.getPrintingMethodTemplate();
		if (printingMethodTemplate.getRuleRenderer() instanceof BG_TLocalizedStringRuleRenderer)
			mPrintingMethodFormat = ((BG_TLocalizedStringRuleRenderer)printingMethodTemplate.getRuleRenderer()).getFormat();
		
		List<BG_TTemplate> templateList = new ArrayList<BG_TTemplate>();
		templateList.add(TGC_TInkTemplates.getInkNameTemplate(inkNames));
		templateList.add(TGC_TInkTemplates.getInkBookTemplate());
		templateList.add(inkTypeTemplate);
		templateList.add(printingMethodTemplate);
		templateList.add(TGC_TInkTemplates.getScreenRulingTemplate(Unit.getLinesPerInchUnit()));
		templateList.add(TGC_TInkTemplates.getScreenAngleTemplate());
		templateList.add(TGC_TInkTemplates.getDotShapeTemplate());
		// The templates are copied into an array because setTemplates takes BG_TTemplate[].
		BG_TTemplate[] templates = new BG_TTemplate[templateList.size()];
		templateList.toArray(templates);
		mCondition.setTemplates(templates);
		//the default predicate is an AND compound predicate holding a single ink name comparison
		BG_IPredicate annotationPredicate = new BG_TComparisonPredicate("INK_NAME",
				BG_IRule.createDefaultRule(BG_TStringRule.class));
		BG_TCompoundPredicate defaultPredicate = new BG_TCompoundPredicate(
				BG_TCompoundPredicate.Operator.AND, new BG_IPredicate[] { annotationPredicate });
		mCondition.setDefaultPredicate(defaultPredicate);
		
		mScreening = new ScreeningPanel(options, smartNamesModel);
		
		// The name field and the condition checkbox are placed in the same parameter group.
		TGC_TParameterGroup paramGroup = new TGC_TParameterGroup(true);
		
		TGC_TParameterContainer nameContainer = new TGC_TParameterContainer(paramGroup, mName, Msg.getString("AdjustScreening.panel.rule.Name"), true); 
		JPanel p1 = new JPanel();
		p1.setOpaque(false);
		p1.setLayout(new BoxLayout(p1, BoxLayout.PAGE_AXIS));
		p1.setBorder(new EmptyBorder(0, 32, 0, 32));
		p1.add(nameContainer);
		p1.add(Box.createVerticalStrut(5));
		p1.add(new TGC_TParameterContainer(paramGroup, mUseCondition, "", false));
		p1.setAlignmentX(LEFT_ALIGNMENT);
		
		// Holds the "if matches" label, the predicate editor and spacing as one panel, so the
		// whole condition area can be hidden with a single setVisible call.
		mConditionContainer = new JPanel();
		mConditionContainer.setOpaque(false);
		mConditionContainer.setLayout(new BoxLayout(mConditionContainer, BoxLayout.PAGE_AXIS));
		mConditionContainer.add(new JLabel(Msg.getString("AdjustScreening.panel.rule.IfMatches"))); 
		mConditionContainer.add(Box.createVerticalStrut(7));
		mConditionContainer.add(mCondition);
		mConditionContainer.add(Box.createVerticalStrut(23));
		
		mCondition.setAlignmentX(LEFT_ALIGNMENT);
		mScreening.setAlignmentX(LEFT_ALIGNMENT);
		JPanel p2 = new JPanel();
		p2.setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		p2.setLayout(new BoxLayout(p2, BoxLayout.PAGE_AXIS));
		p2.add(mConditionContainer);
		p2.add(new JLabel(Msg.getString("AdjustScreening.panel.rule.Apply"))); 
		p2.add(Box.createVerticalStrut(7));
		p2.add(mScreening);
		p2.add(Box.createVerticalGlue());


		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.PAGE_AXIS));
		p.add(p1);
		p.add(Box.createVerticalStrut(13));
		p.add(p2);
		
		// Placing the content at BorderLayout.NORTH keeps it at the top when the dialog is taller
		// than the content needs.
		JPanel c = new JPanel();
		c.setLayout(new BorderLayout());
		c.add(p, BorderLayout.NORTH);
		setContent(c);
		
		// Loads every field from the table and derives the name before pack, so the packed size
		// fits the state shown.
		update();
		
		// A new rule (null value passed in) gets an Add label on the confirm button instead of the
		// default text.
		if (value == null)
			getYesButton().setText(Msg.getString("AdjustScreening.panel.rule.Add")); 
		getYesButton().setVisible(true);
		getCancelButton().setVisible(true);
		// The packed size becomes the minimum size, and setLocationRelativeTo(null) centres the
		// dialog on the screen.
		pack();
		setMinimumSize(getSize());
		setLocationRelativeTo(null);
		
		// Gives focus to the first visible, enabled text field inside the predicate editor.
		requestFocusInTextComponent(mCondition);
		// The listener is added last, once every component that RuleOptionChangeHandler touches
		// exists.
		options.addOptionChangeListener(new RuleOptionChangeHandler());
	}
	
	/**
	 * Refreshes every editor from the table. The condition area stays visible unless USE_CONDITION
	 * is exactly FALSE, so a missing or null entry counts as using a condition. The name is then
	 * re-derived with no old predicate.
	 */
	private void update()
	{
		mName.update();
		mUseCondition.update();
		mCondition.update();
		mScreening.update();
		mConditionContainer.setVisible(!Boolean.FALSE.equals(mValue.get("USE_CONDITION")));
		adjustName(null, (BG_IPredicate)mValue.get("CONDITION"));
	}
	
	/**
	 * Keeps the current width and snaps the height to the preferred height, then pins both minimum
	 * and maximum height to it. For example, at 800x400 with a preferred size of 750x480, the size
	 * becomes 800x480 with minimum 750x480. Nothing changes when the heights already match.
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
	 * A name equal to the text of the old predicate is treated as generated, so it follows the
	 * condition, while a typed name is kept. For example, if the old condition is ink name IS
	 * "Cyan", the name is "Cyan" and the new condition is IS "Magenta", the name becomes
	 * "Magenta". A name "Spot inks" would stay.
	 */
	private void adjustName(BG_IPredicate oldPredicate, BG_IPredicate newPredicate)
	{
		NameFormatter formatter = new NameFormatter();
		String oldCondition = formatter.getCondition(oldPredicate);
		String currentName = (String)mValue.get("NAME");
	
		Boolean useCondition = (Boolean)mValue.get("USE_CONDITION");
		if (Boolean.FALSE.equals(useCondition))
		{
			mValue.put("NAME", Msg.getString("AdjustScreening.panel.AllSeparations"));
			mName.update();
			mName.setFont(UIManager.getFont("TextField.font").deriveFont(Font.ITALIC));
			mName.setEnabled(false);
		}
		else if (currentName == null || currentName.isEmpty() || currentName.equals(oldCondition) || currentName.equals(Msg.getString("AdjustScreening.panel.AllSeparations")))
		{
			String newCondition = formatter.getCondition(newPredicate);
			if (newCondition == null)
				newCondition = "";
			mValue.put("NAME", newCondition);
			mName.update();
			mName.setFont(UIManager.getFont("TextField.font"));
			mName.setEnabled(true);
		}
	}

	/**
	 * Searches the children depth-first and focuses the first visible, enabled JTextComponent,
	 * returning true to stop the search. A text component is never searched inside, because the
	 * JTextComponent test comes before the Container test.
	 */
	private boolean requestFocusInTextComponent(Container container)
	{
		Component[] components =  container.getComponents();
		for (Component component : components)
		{
			if (component instanceof JTextComponent)
			{
				JTextComponent textComponent = (JTextComponent)component;
				if (textComponent.isVisible() && textComponent.isEnabled())
				{
					textComponent.requestFocusInWindow();
					return true;
				}
			}
			else if (component instanceof Container)
			{
				if (requestFocusInTextComponent((Container)component))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Renderer for the two fixed ink type values, paired with labels from the "tgc" localization
	 * database.
	 */
	private static final class InkTypeRuleRenderer extends BG_TLocalizedStringRuleRenderer
	{
		private static final String[] sInkTypes = new String[]
		{
			"Normal",
			"Opaque",
		};
		
		/**
		 * Parallel to sInkTypes: entry i holds the translation of key "tgc.inktype." plus the
		 * lower-cased sInkTypes[i], for example "tgc.inktype.opaque".
		 */
		private static final String[] sInkTypesLoc = new String[sInkTypes.length];
		static
		{
			// Any failure is printed and class loading goes on; entries not yet translated stay
			// null.
			try	
			{
				Loc.addDatabase("tgc");
				for (int i=0; i<sInkTypes.length; i++)
					sInkTypesLoc[i] = Loc.translate("tgc.inktype."+sInkTypes[i].toLowerCase());
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
		
		public InkTypeRuleRenderer()
		{
			super(sInkTypes, sInkTypesLoc, new BG_TDefaultStringProvider(Loc.translate("tgc.label.selectinktypes"),
					Loc.translate("tgc.column.inktype"), sInkTypesLoc));
		}
	}
	
	/**
	 * Builds a rule name from its condition, using the dialog's ink type and printing method
	 * formats.
	 */
	private class NameFormatter implements BG_IFormatter<Hashtable<String, Object>>
	{
		public String getString(Hashtable<String, Object> value)
		{
			BG_IPredicate predicate = (BG_IPredicate)value.get("CONDITION");
			return getCondition(predicate);
		}
		
		/**
		 * Walks compound predicates depth-first and returns the first non-null text from a
		 * comparison. CONTAINS, BEGINS_WITH and ENDS_WITH give the raw string. IS gives the
		 * string, localized for INK_TYPE and PRINTING_METHOD. A measure rule gives its formatted
		 * measure. EMPTY, other operators, a null measure and null input give null, so the next
		 * sibling is tried. For example, AND(ink type IS "Opaque", angle 45) yields the localized
		 * "Opaque".
		 */
		private String getCondition(BG_IPredicate predicate)
		{
			if (predicate instanceof BG_TCompoundPredicate)
			{
				BG_TCompoundPredicate comp = (BG_TCompoundPredicate)predicate;
				BG_IPredicate[] predicates = comp.getPredicates();
				for (BG_IPredicate pred : predicates)
				{
					String result = getCondition(pred);
					if (result != null)
						return result;
				}
			}
			else if (predicate instanceof BG_TComparisonPredicate)
			{
				BG_TComparisonPredicate comparison = (BG_TComparisonPredicate)predicate;
				BG_IRule rule = comparison.getRule();
				{
					if (rule instanceof BG_TStringRule)
					{
						BG_TStringRule stringRule = (BG_TStringRule)rule;
						switch (stringRule.getOperator())
						{
							case CONTAINS:
							case BEGINS_WITH:
							case ENDS_WITH:
								return stringRule.getString();
							case IS:
								String value = stringRule.getString();
								if ("INK_TYPE".equals(comparison.getAttribute()))
									return mInkTypeFormat.format(value);
								else if ("PRINTING_METHOD".equals(comparison.getAttribute()))
									return mPrintingMethodFormat.format(value);
								else
									return value;
							case EMPTY:
								return null;
						}
					}
					else if (rule instanceof BG_TMeasureRule)
					{
						BG_TMeasureRule measureRule = (BG_TMeasureRule)rule;
						Measure measure = measureRule.getMeasure();
						if (measure == null) 
							return null;
						return BG_TMeasureFormat.getInstance().format(measure);
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Keeps the layout and the name in step with condition edits.
	 */
	private class RuleOptionChangeHandler implements TGF_IOptionChangeListener
	{
		public void optionChange(TGF_TOptionChangeEvent event)
		{
			// A new predicate can change the editor's height, so it is revalidated and the dialog
			// height refitted. The old predicate from the event lets adjustName tell a generated
			// name from a typed one.
			if ("CONDITION".equals(event.getOptionName()))	
			{
				mCondition.revalidate();
				adjustHeight();
				BG_IPredicate oldValue = (BG_IPredicate)event.getOldValue();
				BG_IPredicate newValue = (BG_IPredicate)event.getNewValue();
				adjustName(oldValue, newValue);
			}
			else if ("USE_CONDITION".equals(event.getOptionName()))
			{
				// The area is shown only when the new value equals TRUE. The name is then
				// re-derived against the current condition with no old predicate.
				mConditionContainer.setVisible(event.getNewValue().equals(Boolean.TRUE));
				mConditionContainer.revalidate();
				adjustHeight();
				adjustName(null, (BG_IPredicate)mValue.get("CONDITION"));
			}
		}
	}
	
	/**
	 * Lays out three rows of checkbox and field for ruling, angle and dot shape. Each field is
	 * locked while its ADJUST_ option is FALSE. The locks are re-evaluated on every option change.
	 */
	private class ScreeningPanel extends JPanel
	{
		private TGC_TCheckBox mAdjustRuling;
		private TGC_TCheckBox mAdjustAngle;
		private TGC_TCheckBox mAdjustDotShape;
		private TGC_TFormattedTemplateTextField mRuling;
		private TGC_TFormattedTemplateTextField mAngle;
		private TGC_TTemplateTextField mDotShape;
		
		/**
		 * Holds the three field-to-flag lockers so that they can all be refreshed together.
		 */
		private TGC_TParameterManager mScreeningParameterManager = new TGC_TParameterManager();
		
		public ScreeningPanel(TGF_IOptions options, SN_TModel smartNamesModel)
		{
			// The ruling field's display unit comes from the current user's RULING_UNIT
			// preference, and its label from the matching "tgc.units." key. "lpi" is passed as the
			// other unit.
			String pref = (String)PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(),"RULING_UNIT");
			SN_TUnitFormat rulingFormat = new SN_TUnitFormat("lpi", pref, Loc.translate("tgc.units."+pref) );
			SN_TMeasureFormat angleFormat = new SN_TMeasureFormat(Unit.getDegreeUnit(), Unit.getDegreeUnit());
			
			mAdjustRuling = new TGC_TCheckBox(options, Msg.getString("AdjustScreening.panel.rule.Ruling"), "ADJUST_SCREEN_RULING"); 
			mRuling = new TGC_TFormattedTemplateTextField(options, "SCREEN_RULING",smartNamesModel);
			mRuling.setColumns(25);
			mRuling.setFormat(rulingFormat);
			// allowEmpty is turned off on both the ruling and the angle field.
			mRuling.setAllowEmpty(false);
			mAdjustAngle = new TGC_TCheckBox(options, Msg.getString("AdjustScreening.panel.rule.Angle"), "ADJUST_SCREEN_ANGLE"); 
			mAngle = new TGC_TFormattedTemplateTextField(options, "SCREEN_ANGLE",smartNamesModel);
			mAngle.setColumns(25);
			mAngle.setFormat(angleFormat);
			mAngle.setAllowEmpty(false);
			mAdjustDotShape = new TGC_TCheckBox(options, Msg.getString("AdjustScreening.panel.rule.DotShape"), "ADJUST_DOTSHAPE"); 
			mDotShape = new TGC_TTemplateTextField(options,"DOTSHAPE",smartNamesModel);
		
			setOpaque(false);
			setLayout(new GridBagLayout());
			
			// On Mac OS X the checkbox borders are removed.
			if (BG_TSystem.MAC_OS_X)
			{
				mAdjustRuling.setBorder(null);
				mAdjustAngle.setBorder(null);
				mAdjustDotShape.setBorder(null);
			}
			
			// c1 places the left-aligned checkbox in column 0. c2 stretches the field across
			// column 1. Both move down one row after each pair.
			GridBagConstraints c1 = new GridBagConstraints();
			c1.gridx = 0;
			c1.gridy = 0;
			c1.insets.right = 5;
			c1.anchor = GridBagConstraints.WEST;
			GridBagConstraints c2 = new GridBagConstraints();
			c2.gridx = 1;
			c2.gridy = 0;
			c2.weightx = 1;
			c2.fill = GridBagConstraints.HORIZONTAL;
			
			add(mAdjustRuling, c1);
			add(mRuling, c2);
			c1.gridy++;
			c2.gridy++;
			add(mAdjustAngle, c1);
			add(mAngle, c2);
			c1.gridy++;
			c2.gridy++;
			add(mAdjustDotShape, c1);
			// The dot shape field is added through its scroll pane rather than directly.
			add(mDotShape.GetScrollPane(), c2);
			
			// Each field is locked while its flag equals FALSE. The listener added next casts
			// options, so the options passed in must be a TGF_TOptionsAdapter.
			mScreeningParameterManager.addLocker(mRuling, new TGC_TParameterLocker(options, "ADJUST_SCREEN_RULING", Boolean.FALSE));
			mScreeningParameterManager.addLocker(mAngle, new TGC_TParameterLocker(options, "ADJUST_SCREEN_ANGLE", Boolean.FALSE));
			mScreeningParameterManager.addLocker(mDotShape, new TGC_TParameterLocker(options, "ADJUST_DOTSHAPE", Boolean.FALSE));
			
			((TGF_TOptionsAdapter)options).addOptionChangeListener(new ScreeningOptionChangedHandler());
		}
		
		/**
		 * Refreshes the checkboxes and fields from the options, then re-applies the locks.
		 */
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
		
		/**
		 * Any option change, not only an adjust flag, re-evaluates all three locks.
		 */
		private class ScreeningOptionChangedHandler implements TGF_IOptionChangeListener
		{
			public void optionChange(TGF_TOptionChangeEvent event)
			{
				mScreeningParameterManager.update();
			}
		}
		
	}
}
