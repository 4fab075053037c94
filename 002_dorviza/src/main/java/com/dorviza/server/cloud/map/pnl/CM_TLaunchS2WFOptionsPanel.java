package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.elm.job.J_TJobParamWrapper;
import com.barco.bg.core.server.elm.job.J_TProxy;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.templatenames.T_TNameUtilities;
import com.barco.bg.core.server.templatenames.monitor.T_TSmartNameMonitor;
import com.barco.bg.core.server.ticket.AT_TPublicParameterGroup;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_TTextFieldButtonUI;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobParamMonitor;
import com.barco.bg.core.server.ui.pilot2.plugins.cloudjobs.PL_TActiveCloudJobSelectionDialog;
import com.barco.bg.core.server.ui.tgc.TGC_TLabel;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateText;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextFieldContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.server.cloud.map.clt.CM_TS2Job;
import com.dorviza.server.cloud.map.clt.CM_TS2Workflow;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Options panel for launching a workflow. Three template text fields edit the options "repo.id",
 * "job.name" and "wf.rpath", and a multi-line field edits "workflow.values". All controls are
 * built on the first update, not in the constructor.
 */
public class CM_TLaunchS2WFOptionsPanel extends TGF_TAbstractOptionsPanel
{
	/**
	 * If registering the localization database fails, the error is only printed and the class
	 * still loads.
	 */
	static
	{
		try
		{
			Loc.addDatabase("cloudmapper");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * These indices select entries in sJFields, iJobFields and the label array, so they must
	 * follow the order of sJFields.
	 */
	private static final int sJFRepoId = 0;
    private static final int sJFJobName = 1;
    private static final int sJFWorkflowPath = 2;

    private static final String[] sJFields = new String[] { "repo.id", "job.name", "wf.rpath" };

	private static final String sValuesField = "workflow.values";

	private boolean					iInitialized	= false;
	private TGC_TTemplateTextField[]	iJobFields = new TGC_TTemplateTextField[sJFields.length];
	private TGC_TTemplateText			iValuesField;

    private OptionChangeHandler			iPropertyChangeHandler;
    private SN_TModel					iTemplateModel;

	@Override
	public boolean isPackable()
	{
        return true;
    }

	public CM_TLaunchS2WFOptionsPanel()
	{
        super(new OptionsModel());
        OptionsModel model = (OptionsModel) getModel();
        iPropertyChangeHandler = new OptionChangeHandler();
        model.addOptionChangeListener(iPropertyChangeHandler);
    }

	@Override
	public void update()
	{
        // The iJobFields entries and iValuesField stay null until this first call, so nothing may
        // touch them earlier.
        if (!iInitialized)
		{
            initialize();
            iInitialized = true;
        }

        // This runs on every update, so "next.ticket." groups added to the ticket after the
        // previous update are removed again.
        updatePublicParameters();
        OptionsModel model = (OptionsModel) getModel();
        for (int i=0; i<iJobFields.length; i++)
		{
            iJobFields[i].update();
            iJobFields[i].setInputs(model.getChainInputs());
        }
		iValuesField.update();
    }

	private void initialize()
	{
        // The smart-name model wraps the same T_TName object that buildTemplates fills when the
        // SWFT model is set.
        iTemplateModel = new SN_TModel(((OptionsModel)getModel()).getTName1());
        OptionsModel model = (OptionsModel) getModel();

        String[] labels = new String[iJobFields.length];
        labels[sJFRepoId] = Loc.translate("cm.tsk.launchons2.label.repoId");
        labels[sJFJobName] = Loc.translate("cm.tsk.launchons2.label.jobname");
        labels[sJFWorkflowPath] = Loc.translate("cm.tsk.launchons2.label.workflowPath");

        for (int i = 0; i<iJobFields.length; i++)
		{
            iJobFields[i] = new TGC_TTemplateTextField(model, sJFields[i], iTemplateModel);
            iJobFields[i].setDisplayName(TGC_TLabel.getDisplayNameFromLabelText(labels[i]));
            iJobFields[i].setSupportedSchemes(new String[]{ "xpath:" });
            iJobFields[i].installXPathEditor();
            iJobFields[i].setColumns(30);
        }
        // Hard-coded indices 0 to 2 mark all three job fields as required. They match sJFRepoId,
        // sJFJobName and sJFWorkflowPath.
        iJobFields[0].setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
        iJobFields[1].setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
        iJobFields[2].setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));


    // The empty set puts no character restriction on the values text.
    char illegalChars[] = {};
		iValuesField = new TGC_TTemplateText(model, sValuesField, iTemplateModel, false);
		iValuesField.setColumns(20);
		iValuesField.setRows(5);
		iValuesField.setIllegalCharacterSet(illegalChars);
		iValuesField.AllowURLAlways();
    TGC_TTemplateTextFieldContainer valuesContainer = new TGC_TTemplateTextFieldContainer(iValuesField.getSNField());

        JButton selectJobButton = new JButton(Loc.translate("applications.caption.SELECT"));
        selectJobButton.setUI(new BG_TTextFieldButtonUI());
        selectJobButton.setActionCommand("Job"); //NOI18N;
    selectJobButton.addActionListener(new SelectJobActionHandler());
    // Only the job name field gets this button. Its handler acts only on the "Job" action command.
    iJobFields[sJFJobName].getScrollPane().addButton(selectJobButton);

        JButton selectWorkflowButton = new JButton(Loc.translate("applications.caption.SELECT"));
        selectWorkflowButton.setUI(new BG_TTextFieldButtonUI());
        selectWorkflowButton.setActionCommand("Workflow"); //NOI18N;
    selectWorkflowButton.addActionListener(new SelectWorkflowActionHandler());
    iJobFields[sJFWorkflowPath].getScrollPane().addButton(selectWorkflowButton);

    TGC_TParameterGroup fileGroup = new TGC_TParameterGroup(true);
    setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
    for (int i=0; i<iJobFields.length; i++)
		{
      add(new TGC_TParameterContainer(fileGroup, iJobFields[i].getScrollPane(), labels[i], true));
    }
    add(new TGC_TParameterContainer(fileGroup, valuesContainer, new JLabel(Loc.translate("cm.tsk.launchons2.label.workflowValues")), 2));
  }

	/**
	 * Opens the cloud job chooser and writes the chosen job's name into the "job.name" option. If
	 * the dialog returns null, the option is left unchanged.
	 */
	private class SelectJobActionHandler implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			Component c = (Component) e.getSource();
			Window window = BGUtilities.WindowForComponent(c);
			String ac = e.getActionCommand();
			if ("Job".equals(ac))
			{
				CM_TS2Job s2Job = PL_TActiveCloudJobSelectionDialog.chooseJob(window, false);
				if (null != s2Job)
				{
					((OptionsModel)CM_TLaunchS2WFOptionsPanel.this.getModel()).setOption(sJFields[sJFJobName], s2Job.getName());
					for (int i=0; i<iJobFields.length; i++)
					{
						// Every field is refreshed, not only the job name, so all displays are
						// reread from the model.
						iJobFields[i].update();
					}
				}
			}
		}
	}

	/**
	 * Opens the workflow chooser and stores the workflow's resource path under "wf.rpath". A null
	 * result changes nothing.
	 */
	private class SelectWorkflowActionHandler implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			Component c = (Component) e.getSource();
			Window window = BGUtilities.WindowForComponent(c);
			String ac = e.getActionCommand();
			if ("Workflow".equals(ac))
			{
				CM_TS2Workflow wf = CM_TS2WorkflowSelectionDialog.chooseWorkflow(window);
				if (null != wf)
				{
					((OptionsModel)CM_TLaunchS2WFOptionsPanel.this.getModel()).setOption(sJFields[sJFWorkflowPath], wf.getResourcePath());
					for (int i=0; i<iJobFields.length; i++)
					{
						iJobFields[i].update();
					}
				}
			}
		}
	}

	/**
	 * Removes every public parameter group whose name starts with "next.ticket." from the ticket's
	 * vector. Null groups are skipped. An exception during the scan, such as from a null group
	 * name, is printed and no group is removed.
	 */
	@SuppressWarnings("unchecked")
	private void updatePublicParameters() {
		OptionsModel model = (OptionsModel) getModel();
		try {
			// Remove the public parameter groups whose name starts with 'next.ticket.'
            Vector<AT_TPublicParameterGroup> params = ((AT_TTicket) model.M1()).PublicParameters();
            if (params != null && !params.isEmpty())
            {
				// Matches are collected first and removed afterwards, because removing from the
				// Vector during iteration would make its iterator throw
				// ConcurrentModificationException.
				ArrayList<AT_TPublicParameterGroup> paramsToRemove = new ArrayList(10);
				for (Iterator it = params.iterator(); it.hasNext(); ) {
					AT_TPublicParameterGroup paramGroup = (AT_TPublicParameterGroup) it.next();
					if (paramGroup == null) {
						continue;
					}
					String paramName = paramGroup.getName();
					if (paramName.startsWith("next.ticket.")) {
						paramsToRemove.add(paramGroup);
					}
				}

				if (!paramsToRemove.isEmpty()) {
					for (Object paramToRemove: paramsToRemove) {
						params.removeElement(paramToRemove);
					}
                }
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private class OptionChangeHandler implements TGF_IOptionChangeListener
	{
		@Override
		public void optionChange(TGF_TOptionChangeEvent e)
		{
			String name = e.getOptionName();
			if (null == name)
			{
				return;
			}
    }
  }

	/**
	 * Allows public parameters and disables the output section. Template names are built whenever
	 * the SWFT model is set.
	 */
	private static class OptionsModel extends TGF_TDefaultOptionsModel
	{
		static final String sOptionBundle = "Bundle";
		private T_TName iTemplate1;

		OptionsModel()
		{
			setAllowPublicParameters(true);
            iTemplate1 = new T_TName();
        }

    @Override
    public void setSWFTModel(TGF_TAbstractOptionsModel swftModel) {
      super.setSWFTModel(swftModel);
      // With no SWFT model the job ID is null, so only global, user and workflow-parameter
      // templates are added.
      String invokedJobsID = swftModel != null ? swftModel.GetJID() : null;
      buildTemplates(invokedJobsID);
    }

		T_TName getTName1()
		{
			return iTemplate1;
		}

		@Override
		public boolean IsOutputSectionDisabled()
		{
            return true;
        }

		/**
		 * Bundling applies only when the "Bundle" option is TRUE and there is more than one input.
		 * In that case the passed ticket itself is returned as the single ticket, with its inputs
		 * replaced by the URLs of all inputs. For example, three files give one ticket with three
		 * URLs. In every other case the result is null.
		 */
		@Override
		public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] inputs, AT_TTicket ticket, TGFS_ITaskLaunchOptionsModel pluginModel)
		{
			AT_TTicket[] enhtickets = null;
			Boolean bundle = (Boolean) getOption(OptionsModel.sOptionBundle);
			if (null != bundle && bundle.booleanValue() && null != inputs && inputs.length > 1)
			{
				enhtickets = new AT_TTicket[1];
				enhtickets[0] = ticket; // Bundling all inputs in one ticket
				Vector inputvect = enhtickets[0].Inputs();
				inputvect.removeAllElements();
				inputvect.ensureCapacity(inputs.length + 1);
				for (int i = 0; i<inputs.length; i++)
				{
					inputvect.addElement(inputs[i].GetURL());
				}
			}
			return enhtickets;
			}

		@Override
		public boolean OKToLaunch() throws Exception
		{
            return true;
        }

    /**
     * Adds templates in a fixed order: global, user, workflow parameters, then job parameters when
     * a job ID is given and parameters exist. On an exception, whatever was already added stays
     * and the error is only printed.
     */
    private void buildTemplates(String invokedJobsID) {
        try {
            T_TSmartNameMonitor mon = getSmartNameMonitor();
            PL_TProxyProvider proxyProvider = GetProxyProvider();
            CFS_TProxy configServerProxy = proxyProvider.GetConfigServerProxy();
			String serverTreeName = configServerProxy.GetServerTreeName();
			// The server tree name is lowercased before it is used for the template lookups.
			serverTreeName = serverTreeName.toLowerCase();

			// Global templates
            T_TNameUtilities.addAll(iTemplate1, mon, configServerProxy, serverTreeName, "TemplateNames", "global", null);
			// User defined templates
            T_TNameUtilities.addAll(iTemplate1, mon, configServerProxy, serverTreeName, "TemplateNames", "user", null);
			ExtendTNameWithWorkflowParams(iTemplate1);

			// Job parameters templates (if possible)
			if (invokedJobsID != null) {
				J_TJobParamWrapper[] jobParams = PL_TJobParamMonitor.getInstance(proxyProvider).getJobParameters(invokedJobsID);
				if (jobParams != null) {
					J_TProxy.JP2TName(jobParams, iTemplate1);
                }
            }
        } catch (Exception e)
		{
			e.printStackTrace();
        }
      }
		}	// OptionsModel

}	// CM_TLaunchS2WFOptionsPanel
