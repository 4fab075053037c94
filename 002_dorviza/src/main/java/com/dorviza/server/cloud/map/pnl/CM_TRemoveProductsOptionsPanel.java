/*
 * Builds a lazily created options panel whose only visible control is a predicate editor bound to
 * the "cprod.filter" option, which picks the cloud products a removal task acts on. The first call
 * to update builds the components. Every later call refreshes the editor. The editor's
 * relationships come from CL_TProductsFilter. Its templates are that filter's templates plus a
 * JobName string template. Option changes refresh the parameter manager. The nested model matches
 * the remove-jobs one: no input section, output disabled, public parameters allowed and grouped
 * launching.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.products.cloud.ui.CL_TProductsFilter;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.predicate.BG_TRelationship;
import com.barco.bg.core.server.ui.general.predicate.BG_TStringRuleRenderer;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TPredicateEditor;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.core.predicate.BG_TStringRule;

import java.util.List;

/**
 * Options panel for CM_TRemoveProducts
 * 
 */
public class CM_TRemoveProductsOptionsPanel extends TGF_TAbstractOptionsPanel {
	static {
		// Both databases are needed: "cloudmapper" for the cm.* title and "clproducts" for the
		// JobName attribute label.
		Loc.addDatabase ("cloudmapper");
		Loc.addDatabase ("clproducts");
	}

	/**
	 * Stays false until the first update builds the components; mPredicate is null before that.
	 */
	private boolean mInitialized = false;
	private TGC_TPredicateEditor mPredicate;
	private TGC_TParameterManager mParameterManager;

	/**
	 *  Constructor 
	 */
	public CM_TRemoveProductsOptionsPanel () {
		super (new OptionsModel ());
	}

	@Override
	public void update () {
		if (!mInitialized) {
			initialize ();
			mInitialized = true;
		}
		// Refreshes the editor on every update, including the one that built it.
		mPredicate.update ();
	}

	@Override
	public boolean isPackable () {
		return true;
	}

	/**
	 * Initialize subcomponents
	 */
	private void initialize () {
		setOpaque (false);
		setBorder (BG_TBorderFactory.createDefaultTitledBorder (null));
		mParameterManager = new TGC_TParameterManager ();

		// The editor reads and writes the "cprod.filter" option of this panel's model.
		mPredicate = new TGC_TPredicateEditor (getModel (), "cprod.filter");
		mPredicate.setRootVisible (true);
		mPredicate.setRelationships (getRelationships ());
		// No default predicate is set here, unlike the remove-jobs panel, so the editor keeps
		// whatever default it has itself.
		mPredicate.setTemplates (getTemplates ());

		BG_TTitledContainer container = new BG_TTitledContainer (
			Loc.translate ("cm.title.deletecloudproductspredicate"), mPredicate.getScrollPane ());

		TGC_TParameterGroup group = new TGC_TParameterGroup (true);

		setLayout  (new BG_TPageBoxLayout ());
		// The titled editor goes into a parameter container with a null label, under its own
		// parameter group.
		add (new TGC_TParameterContainer (group, container, null, true));

		((CM_TRemoveProductsOptionsPanel.OptionsModel) getModel ()).addOptionChangeListener (new OptionChangeHandler ());
	}

	/**
	 *  Get relationships 
	 */
	private BG_TRelationship[] getRelationships () {
		return CL_TProductsFilter.getRelationships ();
	}

	/**
	 * Get templates 
	 */
	private BG_TTemplate[] getTemplates () {
		try {
			List templates = CL_TProductsFilter.getTemplates ();

			// Appends a "JobName" template after the filter's own templates, using a string rule
			// with the equals renderer and a null third argument. The add needs a modifiable list,
			// and an UnsupportedOperationException would be rethrown by the catch as a
			// RuntimeException.
			templates.add (
				new BG_TTemplate (
					"JobName",
					Loc.translate( "clproducts.attribute.JOB_NAME"),
					null,
					BG_TStringRule.class,
					BG_TStringRuleRenderer.getEqualsInstance ()
				)
			);

			// Sized after the add, so the array also holds the JobName template.
			BG_TTemplate[] templateArray = new BG_TTemplate[templates.size ()];
			templates.toArray (templateArray);
			return TGC_TPredicateEditor.withTemplateModel (templateArray,
				new SN_TModel (getModel ().getTemplateNames ()));
		}
		catch (Exception e) {
			throw new java.lang.RuntimeException (e);
		}
	}

	/**
	 * Option change handler
	 *
	 */
	private class OptionChangeHandler implements TGF_IOptionChangeListener {
		@Override
		public void optionChange (TGF_TOptionChangeEvent optionChangeEvent) {
			// mParameterManager is created in initialize before this handler is registered, so it
			// is set whenever an option change arrives.
			mParameterManager.update ();
		}
	}

	/**
	 * Options model 
	 *
	 */
	private static class OptionsModel extends TGF_TDefaultOptionsModel {

		/**
		 * Constructor
		 */
		public OptionsModel () {
			// Lets the model's parameters be marked public.
			setAllowPublicParameters (true);
		}

		@Override
		public boolean NeedInputSection () {
			return false;
		}

		@Override
		public boolean IsOutputSectionDisabled () {
			return true;
		}

		@Override
		public AT_TTicket [] TicketsToLaunch (BG_TFileInfo InputFiles[], AT_TTicket launchTicket,
				TGFS_ITaskLaunchOptionsModel LaunchOptionsModel) {

			// Ticket creation is passed unchanged to the inherited GroupedLaunching.
			return GroupedLaunching (InputFiles, launchTicket, LaunchOptionsModel);
		}
	}
}
