/*
 * Builds a restore options panel whose widgets are created lazily on the first update. The widgets
 * are template text fields for job, order and sub-order, a due-date selector, two check boxes and
 * a workflow selector, all bound to one model. A parameter manager locks the workflow container
 * against the LaunchWF option, and an option-change listener re-runs it on every change. The
 * workflow selector shows the chosen workflow's name through a registered ticket proxy and writes
 * a picked workflow back into the model. launch only forwards to the date selector.
 */
package com.dorviza.server.archive.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TJFRef;
import com.barco.bg.core.server.ui.general.BG_TTextField;
import com.barco.bg.core.server.ui.general.BG_TTextFieldButtonUI;
import com.barco.bg.core.server.ui.general.BG_TTextFieldPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterBox;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TDateSelector4;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterUnlocker;
import com.barco.bg.core.server.ui.tgf.TGFS_ITicketProxy;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketMonitor;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketPickDialog;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

public class AR_TRestoreOptionsPanel extends TGF_TAbstractOptionsPanel
{
	/**
	 * Used both as the check box's key and as the unlocker's key, so the two always refer to the
	 * same option.
	 */
	private static String sLaunchWorkflowOption = "LaunchWF";

	/**
	 * Guards build so the widgets are created only once; before the first update every widget
	 * field is still null.
	 */
	private boolean iInitialized = false;
	
	private SN_TModel iTemplateModel;
	
	private TGC_TParameterManager iParameterManager = new TGC_TParameterManager();
	private TGC_TTemplateTextField iJobName;
	private TGC_TTemplateTextField iOrderID;
	private TGC_TTemplateTextField iSubOrderID;
	private TGC_TDateSelector4 iDueDate;
	private TGC_TCheckBox iDeleteNearLine;
	private TGC_TCheckBox iLaunchWorkflow;
	private WorkflowSelector iWorkflow; 

	
	public AR_TRestoreOptionsPanel()
	{
		super(new Model());
		Loc.addDatabase("ar");
	}

	/**
	 * build has to run before the update calls below, because they dereference fields that only
	 * build assigns. The manager updates last so the locks follow the refreshed values.
	 */
	public void update()
	{
		if (!iInitialized)
		{
			iInitialized = true;
			build();
		}
		
		iJobName.update();
		iOrderID.update();
		iSubOrderID.update();
		iDueDate.update();
		iDeleteNearLine.update();
		iLaunchWorkflow.update();
		iWorkflow.update();
		iParameterManager.update();
	}
	
	/**
	 * Relies on iDueDate, which exists only after the first update. Any exception from it is
	 * printed and not rethrown.
	 */
	public void launch()
	{
		try
		{
			iDueDate.launch();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean isPackable()
	{
		return true; 
	}
	
	private void build()
	{
		Model lModel = (Model)getModel();
		
		// This single template model is shared by the job, order and sub-order text fields.
		iTemplateModel = new SN_TModel(getModel().getTemplateNames());
		
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));		
		setLayout(new BG_TPageBoxLayout());

		iJobName = new TGC_TTemplateTextField(lModel, "JobName", iTemplateModel);
		iOrderID = new TGC_TTemplateTextField(lModel, "OrderID", iTemplateModel);
		iSubOrderID = new TGC_TTemplateTextField(lModel, "SubOrderID", iTemplateModel);
		iDueDate = new TGC_TDateSelector4(lModel, "DueDate");
		iDeleteNearLine = new TGC_TCheckBox(lModel, Loc.translate("ar.caption.DeleteNearLine"), "DeleteNearline");
		iLaunchWorkflow = new TGC_TCheckBox(lModel, Loc.translate("ar.caption.LaunchWorkflow"), sLaunchWorkflowOption);
		// LaunchWF is kept out of public parameter support, unlike the other widgets on a model
		// that allows public parameters.
		iLaunchWorkflow.setAllowPublicParameterSupport(false);
		// Bound to the Workflow key and given the model's proxy provider and job folder, which its
		// lookup and pick dialog need.
		iWorkflow = new WorkflowSelector(lModel, "Workflow", lModel.GetProxyProvider(), lModel.GetJobFolder());
		BG_TInfoPane lInfoPane = new BG_TInfoPane(iWorkflow, Loc.translate("ar.info.launchworkflow"));

		TGC_TParameterGroup lGroup = new TGC_TParameterGroup(true);
		TGC_TParameterContainer lContainer;

		lContainer = new TGC_TParameterContainer(lGroup, iJobName.GetScrollPane(), Loc.translate("ar.caption.JobName"), true);
		// setLabelFor ties each caption to its text field rather than to the scroll pane that is
		// placed in the container.
		lContainer.getLabel().setLabelFor(iJobName);
		add(lContainer);

		lContainer = new TGC_TParameterContainer(lGroup, iOrderID.GetScrollPane(), Loc.translate("ar.caption.OrderID"), true);
		lContainer.getLabel().setLabelFor(iOrderID);
		add(lContainer);

		lContainer = new TGC_TParameterContainer(lGroup, iSubOrderID.GetScrollPane(), Loc.translate("ar.caption.SubOrderID"), true);
		lContainer.getLabel().setLabelFor(iSubOrderID);
		add(lContainer);

		add(new TGC_TParameterContainer(lGroup, iDueDate, Loc.translate("ar.caption.DueDate"), false));

		// An empty caption keeps the check box in the group's layout without a side label.
		add(new TGC_TParameterContainer(lGroup, iDeleteNearLine, ""));
		
		add(TGC_TParameterSeparator.createGradientSeparator());
		
		add(new TGC_TParameterContainer(lGroup, iLaunchWorkflow));

		// lContainer is reused here so the workflow container itself is the one registered with
		// the parameter manager.
		lContainer = new TGC_TParameterContainer(lGroup, lInfoPane, Loc.translate("ar.caption.workflow"), true);
		add(lContainer);
	
		// Set some parameter locks
		iParameterManager.addLocker(lContainer, new TGC_TParameterUnlocker(getModel(), sLaunchWorkflowOption, Boolean.TRUE));

		// Set some parameter change listeners
		lModel.addOptionChangeListener(new PropertyChangeHandler());
	}


	private class PropertyChangeHandler implements TGF_IOptionChangeListener
	{
		/**
		 * Any option change re-evaluates the locks, so ticking LaunchWF takes effect without
		 * waiting for a full update.
		 */
		public void optionChange(TGF_TOptionChangeEvent pEvent)
		{
			iParameterManager.update();
		}
	}

	/**
	 * Shows the workflow in a read-only text field with a Select button, reading and writing one
	 * option key of the given model.
	 */
	private static class WorkflowSelector extends BG_TParameterBox
	{
		private final TGF_IOptions iModel;
		private final String iOption;
		private PL_TProxyProvider iProxyProvider;
		private BG_TJFRef iJobFolder;

		private JTextField iWorkflow;
		private BG_TTextFieldPane iWorkflowContainer;
		
		public WorkflowSelector(TGF_IOptions pModel, String pOption, PL_TProxyProvider pProxyProvider, BG_TJFRef pJobFolder)
		{
			iModel = pModel;
			iOption = pOption;
			iProxyProvider = pProxyProvider;
			iJobFolder = pJobFolder;
			
			iWorkflow = new BG_TTextField();
			iWorkflow.setEditable(false);
			JButton lButton = new JButton(Loc.translate("applications.caption.SELECT"));
			lButton.setUI(new BG_TTextFieldButtonUI());
			lButton.addActionListener(new SelectWorkflowHandler());
		
			iWorkflowContainer = new TextFieldPane(iWorkflow);
			iWorkflowContainer.addButton(lButton);
			
			add(iWorkflowContainer);
		}
		
		/**
		 * A null option falls back to "swft/Default". If a proxy is registered for the value, its
		 * name is shown in the normal text-field colour; otherwise the short ticket name of the
		 * raw value is shown in red.
		 */
		public void update()
		{
			String lOption = (String)iModel.getOption(iOption);
			
			if ((lOption == null))
			{
				lOption = "swft/Default";
			}
		
			TGFS_ITicketProxy lProxy = TGFS_TTicketMonitor.getRegisteredInstance(iProxyProvider).getTicketProxy(lOption);
			
			if (lProxy != null)
			{
				iWorkflow.setText(lProxy.getName());
				iWorkflow.setForeground(UIManager.getColor("TextField.foreground"));
			}
			else
			{
				iWorkflow.setText(TGFS_TTicket.ShortTicketName(lOption));
				iWorkflow.setForeground(Color.RED);
			}
		}
		
		/**
		 * Forwards the state to the container, whose own override greys out both the text field
		 * and the button.
		 */
		public void setEnabled(boolean pEnabled)
		{
			super.setEnabled(pEnabled);
			iWorkflowContainer.setEnabled(pEnabled);
		}
		
		// Align on the baseline of the text field pane
		public int getBaseline(int pWidth, int pHeight)
		{
			return iWorkflowContainer.getBaseline(pWidth, pHeight);
		}
		
		private class SelectWorkflowHandler implements ActionListener
		{
			/**
			 * The dialog is restricted to the single volume "swft". A null result leaves the
			 * option as it was; otherwise the option is stored and update refreshes the displayed
			 * name.
			 */
			public void actionPerformed(ActionEvent e)
			{
				Vector<String> lVolumes = new Vector<String>(1);
				lVolumes.add("swft");
				
				String lWorkflow = TGFS_TTicketPickDialog.PickTicket(SwingUtilities.getWindowAncestor(WorkflowSelector.this), Loc.translate("ar.caption.selectworkflow"), iJobFolder, null, lVolumes, true, false, false, false);
				
				if (lWorkflow != null)
				{
					iModel.setOption(iOption, lWorkflow);
					update();
				}
			}
			
		}
		

		private class TextFieldPane extends BG_TTextFieldPane
		{
			public TextFieldPane(JTextComponent pComp)
			{
				super(pComp);
			}
			
			/**
			 * Every child, meaning the text field and any added button, gets the state before the
			 * pane itself does.
			 */
			public void setEnabled(boolean pEnabled)
			{
				Component[] lComps = getComponents();	
				for (Component comp : lComps)
				{
					comp.setEnabled(pEnabled);
				}
				
				super.setEnabled(pEnabled);
			}
		}		
	}

	private static class Model extends TGF_TDefaultOptionsModel
	{
		/**
		 * Public parameters are allowed from construction, before build creates any widget on this
		 * model.
		 */
		private Model()
		{
			setAllowPublicParameters(true);
		}
		
		public boolean IsOutputDirOnly()
		{
			return true;
		}
	}
}
