/*
 * Builds an options panel for removing a job, with one RemoveFiles check box inside a parameter
 * group. Its nested model rebuilds the ticket's output contexts before delegating to the
 * superclass in both update and launch. When RemoveFiles is set, only an Error context remains;
 * otherwise the contexts are JobFolder, typed OK, and Error. The model always reports the output
 * section as disabled.
 */
package com.dorviza.server.archive.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.util.Hashtable;

public class AR_TRemoveJobOptionsPanel extends TGF_TAbstractOptionsPanel
{
	private TGC_TCheckBox iRemoveFiles;

	
	public AR_TRemoveJobOptionsPanel()
	{
		super(new RemoveJobOptionsModel());

		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));		
		getModel().setAllowPublicParameters(true);
		// Registered on each construction, before the translate call on the next line needs an ar
		// key.
		Loc.addDatabase("ar");
		
		iRemoveFiles = new TGC_TCheckBox(getModel(), Loc.translate("ar.caption.RemoveFiles"), "RemoveFiles");

		TGC_TParameterGroup lParameterGroup = new TGC_TParameterGroup(true);
		TGC_TParameterContainer lContainer = new TGC_TParameterContainer(lParameterGroup, iRemoveFiles);

		setLayout(new BG_TPageBoxLayout());
		add(lContainer);
	}

	public void update()
	{
		iRemoveFiles.update();
	}

	private static class RemoveJobOptionsModel extends TGF_TDefaultOptionsModel
	{
		public boolean IsOutputSectionDisabled()
		{
			return true;
		}
		
		/**
		 * The contexts are forced before super.update runs, and launch uses the same order.
		 */
		public void update()
		{
			forceOutputContexts();
			super.update();
		}

		public void launch()
		{
			forceOutputContexts();
			super.launch();
		}

		private void forceOutputContexts()
		{
			AT_TTicket lTicket = (AT_TTicket) M1();

			String[] lContexts;
			Boolean lRemoveFiles = (Boolean) lTicket.Parameters().get("RemoveFiles");
			
			// A ticket without the key is treated as false, so it gets both the JobFolder and
			// Error contexts.
			if (lRemoveFiles == null)
			{
				lRemoveFiles = Boolean.FALSE;
			}
			
			if (lRemoveFiles)
			{
				lContexts = new String[]
				{
					"Error"
				};
			}
			else
			{
				lContexts = new String[]
				{
					"JobFolder",
					"Error"
				};
			}
			
			lTicket.SetOutputContextDefinitions(lContexts);

			Hashtable<String, String> lContext;

			// This mirrors the array choice above, so JobFolder gets info only when it is in the
			// definitions.
			if (!lRemoveFiles)
			{
				// Add the jobfolder output context
				lContext = new Hashtable<String, String>(2);
				lContext.put("Name", "archiver.outputcontext.jobfolder");
				lContext.put("Type", "OK");
				lTicket.SetOutputContextDefinitionInfo("JobFolder", lContext);
			}
			
			// Add the error output context
			lContext = new Hashtable<String, String>(2);
			lContext.put("Name", "archiver.outputcontext.error");
			lContext.put("Type", "Error");
			lTicket.SetOutputContextDefinitionInfo("Error", lContext);
		}
	}
}
