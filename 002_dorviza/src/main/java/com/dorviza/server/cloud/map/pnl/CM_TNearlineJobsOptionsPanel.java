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
import com.barco.bg.core.server.ui.pilot2.jobs.filters.PL_TJobOverviewFilter;
import com.barco.bg.core.server.ui.tgc.TGC_TPredicateEditor;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.util.List;

/**
 * Options panel with a single predicate editor stored under "ljob.filter". It uses the job
 * overview filter's relationships and templates, has no input section and disables the output
 * section.
 */
public class CM_TNearlineJobsOptionsPanel extends TGF_TAbstractOptionsPanel
{
	static
	{
		Loc.addDatabase("cloudmapper");
	}

	private boolean mInitialized = false;
    private SN_TModel mTemplateModel;
	private TGC_TPredicateEditor mPredicate;

	public CM_TNearlineJobsOptionsPanel()
	{
		super(new OptionsModel());
	}

	public void update()
	{
		// mPredicate is null until this first call creates it.
		if (!mInitialized)
		{
			initialize();
			mInitialized = true;
		}
		mPredicate.update();
	}

	public boolean isPackable()
	{
		return true;
	}

	private void initialize()
	{
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

		// The template model must exist before getTemplates runs, because the templates are bound
		// to it.
		mTemplateModel = new SN_TModel(this.getModel().getTemplateNames());
		mPredicate = new TGC_TPredicateEditor(this.getModel(), "ljob.filter");
		mPredicate.setRootVisible(true);
		mPredicate.setRelationships(this.getRelationships());
		mPredicate.setTemplates(this.getTemplates());
		BG_TTitledContainer predicate = new BG_TTitledContainer(Loc.translate("cm.title.nearlinejobspredicate"), mPredicate.getScrollPane());

		setLayout(new BG_TPageBoxLayout());
		this.add(predicate, "Horizontal");
	}

	private BG_TRelationship[] getRelationships()
	{
		return PL_TJobOverviewFilter.getRelationships();
	}

	private BG_TTemplate[] getTemplates()
	{
		try
		{
			List l = PL_TJobOverviewFilter.getTemplates();
			BG_TTemplate[] templates = new BG_TTemplate[l.size()];
			l.toArray(templates);

			return TGC_TPredicateEditor.withTemplateModel(templates, mTemplateModel);
		} catch (Exception e)
		{
			// The exception is rethrown unchecked, so initialize aborts, mInitialized stays false
			// and the next update tries again.
			throw new RuntimeException(e);
		}
	}

	private static class OptionsModel extends TGF_TDefaultOptionsModel
	{
		public OptionsModel()
		{

		}

		@Override
		public boolean NeedInputSection()
		{
			return false;
		}

		@Override
		public boolean IsOutputSectionDisabled()
		{
			return true;
		}

		@Override
		public AT_TTicket[] TicketsToLaunch(	BG_TFileInfo[] inputs, AT_TTicket ticket, TGFS_ITaskLaunchOptionsModel pluginModel)
		{
			// Use grouped launching
			return this.GroupedLaunching(inputs, ticket, pluginModel);
		}
	}
}
