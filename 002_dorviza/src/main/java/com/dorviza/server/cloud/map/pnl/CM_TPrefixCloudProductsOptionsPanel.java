package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.products.cloud.ui.CL_TProductsFilter;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.predicate.BG_TRelationship;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TPredicateEditor;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.util.List;

import javax.swing.Box;

/**
 * Options panel with a cloud products predicate stored under "cprod.filter" and a "Prefix"
 * template text field. Public parameters are allowed, there is no input section and the output
 * section is disabled.
 */
public class CM_TPrefixCloudProductsOptionsPanel extends TGF_TAbstractOptionsPanel
{
	static
	{
		Loc.addDatabase("cloudmapper");
		Loc.addDatabase("clproducts");
	}

	private boolean mInitialized = false;
    private SN_TModel mTemplateModel;
	private TGC_TPredicateEditor mPredicate;
	private TGC_TTemplateTextField mPrefix;

	public CM_TPrefixCloudProductsOptionsPanel()
	{
		super(new OptionsModel());
	}

	public void update()
	{
		if (!mInitialized)
		{
			initialize();
			mInitialized = true;
		}
		// Both controls are null until initialize has run once.
		mPredicate.update();
		mPrefix.update();
	}

	public boolean isPackable()
	{
		return true;
	}

	private void initialize()
	{
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

		// Created first because both getTemplates and the prefix field use this template model.
		mTemplateModel = new SN_TModel(this.getModel().getTemplateNames());
		mPredicate = new TGC_TPredicateEditor(this.getModel(), "cprod.filter");
		mPredicate.setRootVisible(true);
		mPredicate.setRelationships(this.getRelationships());
		mPredicate.setTemplates(this.getTemplates());
		BG_TTitledContainer predicate = new BG_TTitledContainer(Loc.translate("cm.title.prefixcloudproductspredicate"), mPredicate.getScrollPane());

		mPrefix = new TGC_TTemplateTextField(getModel(), "Prefix", mTemplateModel);
		mPrefix.setDisplayName(Loc.translate("cm.publishable.prefix"));
		// Four columns keep the prefix field narrow.
		mPrefix.setColumns(4);

		TGC_TParameterGroup layoutGroup = new TGC_TParameterGroup(true);
		TGC_TParameterGroup textGroup = new TGC_TParameterGroup(true);

		setLayout(new BG_TPageBoxLayout());

		this.add(new TGC_TParameterContainer(layoutGroup, predicate, null, true));
		// A 10-pixel strut and then glue separate the predicate from the prefix row.
		this.add(Box.createVerticalStrut(10));
		this.add(Box.createVerticalGlue());
		this.add(new TGC_TParameterContainer(textGroup, mPrefix.getScrollPane(), Loc.translate("cm.label.agentprefix"), true));
	}

	private BG_TRelationship[] getRelationships()
	{
		return CL_TProductsFilter.getRelationships();
	}

	private BG_TTemplate[] getTemplates()
	{
		try
		{
			List l = CL_TProductsFilter.getTemplates();
			BG_TTemplate[] templates = new BG_TTemplate[l.size()];
			l.toArray(templates);

			return TGC_TPredicateEditor.withTemplateModel(templates, mTemplateModel);
		} catch (Exception e)
		{
			// Rethrown unchecked, so initialize aborts, mInitialized stays false and the next
			// update retries.
			throw new RuntimeException(e);
		}
	}

	private static class OptionsModel extends TGF_TDefaultOptionsModel
	{
		public OptionsModel()
		{
			setAllowPublicParameters(true);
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
