/*
 * Builds a lazily created options panel whose only visible control is a predicate editor bound to
 * the "cjob.filter" option, which picks the cloud jobs a removal task acts on. The first call to
 * update builds the components. Every later call only refreshes the editor from the model. The
 * editor takes its relationships and templates from PL_TCloudJobsFilter and starts from an AND
 * predicate over creationDate. The nested model asks for no input section, disables the output
 * section, allows public parameters and hands ticket creation to GroupedLaunching.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.predicate.BG_TRelationship;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.pilot2.plugins.cloudjobs.PL_TCloudJobsFilter;
import com.barco.bg.core.server.ui.tgc.TGC_TPredicateEditor;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.core.predicate.BG_IRule;
import com.dorviza.core.predicate.BG_TComparisonPredicate;
import com.dorviza.core.predicate.BG_TCompoundPredicate;
import com.dorviza.core.predicate.BG_TDateRule;

import java.util.List;

/**
 * Options panel for CM_TRemoveJobs
 * 
 */
public class CM_TRemoveJobsOptionsPanel extends TGF_TAbstractOptionsPanel {
	static {
		// Registers the "cloudmapper" localization database when the class loads, before
		// initialize looks up its cm.* keys with Loc.translate.
		Loc.addDatabase ("cloudmapper");
	}

	/**
	 * Lazy-initialization flag; until the first update, mPredicate and mParameterManager are null.
	 */
	private boolean mInitialized = false;
	private TGC_TPredicateEditor mPredicate;
	private TGC_TParameterManager mParameterManager;

	/**
	 * Constructor
	 */
	public CM_TRemoveJobsOptionsPanel () {
		// The model is created here, and initialize later casts getModel() back to OptionsModel,
		// so that cast depends on this constructor.
		super (new OptionsModel());
	}

	@Override
	public void update () {
		// Builds the components only on the first update; without the flag, each update would add
		// another container and register another listener.
		if (!mInitialized) {
			initialize ();
			mInitialized = true;
		}
		// Runs on every call, including the first, so the editor shows the current value of
		// "cjob.filter".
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
		// A null title gives the default titled border with no text.
		setBorder (BG_TBorderFactory.createDefaultTitledBorder (null));
		mParameterManager = new TGC_TParameterManager ();

		// The editor reads and writes the "cjob.filter" option of this panel's model.
		mPredicate = new TGC_TPredicateEditor (getModel (), "cjob.filter");
		mPredicate.setRootVisible (true);
		mPredicate.setRelationships (getRelationships ());
		mPredicate.setTemplates (getTemplates ());
		// Hands the editor the single-comparison predicate built by getDefaultPredicate as its
		// default.
		mPredicate.setDefaultPredicate (getDefaultPredicate ());

		BG_TTitledContainer container = new BG_TTitledContainer (
			Loc.translate ("cm.title.deletecloudjobspredicate"), mPredicate.getScrollPane ());

		TGC_TParameterGroup group = new TGC_TParameterGroup (true);

		setLayout  (new BG_TPageBoxLayout ());
		// Wraps the titled editor in a parameter container with a null label, under a fresh
		// parameter group.
		add (new TGC_TParameterContainer (group, container, null, true));

		((CM_TRemoveJobsOptionsPanel.OptionsModel) getModel ()).addOptionChangeListener (new OptionChangeHandler ());
	}

	/**
	 * Get relationships of predicate
	 */
	private BG_TRelationship[] getRelationships () {
		return PL_TCloudJobsFilter.getRelationships ();
	}

	/**
	 * Get templates of predicate
	 */
	private BG_TTemplate[] getTemplates () {
		try {
			// The raw List from the filter is copied into an array of exactly its size, so toArray
			// fills that array in place. Any exception, including an ArrayStoreException from an
			// element that is not a BG_TTemplate, is rethrown unchecked.
			List templates = PL_TCloudJobsFilter.getTemplates ();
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
	 * Get default predicate
	 */
	private BG_TCompoundPredicate getDefaultPredicate () {
		// An AND compound with one child, a comparison on "creationDate" that uses the default
		// BG_TDateRule, so it matches whatever that one comparison matches.
		return new BG_TCompoundPredicate (BG_TCompoundPredicate.Operator.AND,
			new BG_IPredicate[]{
				new BG_TComparisonPredicate ("creationDate",
					BG_IRule.createDefaultRule (BG_TDateRule.class))
			}
		);
	}

	/**
	 * Updates the parameter manager when an option changes
	 */
	private class OptionChangeHandler implements TGF_IOptionChangeListener {
		@Override
		public void optionChange (TGF_TOptionChangeEvent optionChangeEvent) {
			// Called on each option change. mParameterManager is set in initialize before this
			// listener is registered, so it is not null here.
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
			// No input section is needed, because the filter predicate selects the jobs.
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
