/*
 * Builds a job-setup tab where the user switches on three automation steps (normalize, proof,
 * expose) and picks a ticket for each, then stores those choices as job parameters. The
 * constructor starts a thread that builds the three sub-panels and initialises TaskLauncherClient,
 * while a wait message is shown. Init creates the ticket monitor and starts a ThreadSetJob, which
 * waits for that thread and then loads the job's parameters. SetTemplateJob starts a
 * ThreadSetTempJob, which waits for the job thread and then applies template values with fallback
 * tickets. Show waits for both loader threads before swapping in the main panel, and Save writes
 * each sub-panel only after parameters were applied on the event thread.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TJFRef;
import com.barco.bg.core.server.ui.general.BG_TSeparator;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobElement;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobPanelComponent;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketMonitor;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketPickDialog;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.task.ExceptionHandler;
import com.dorviza.print.fasttrack.client.task.FT_ClientToolBox;
import com.dorviza.print.fasttrack.client.task.TaskLauncherClient;
import com.dorviza.print.fasttrack.server.lib.JobParameterLib;
import com.dorviza.print.fasttrack.server.session.warehouse.JobParameterManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.JobParameterManagerServiceUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FT_AutomatizationPanel extends PL_TJobPanelComponent
{
	/**
	 * Ticket type names are read once, at class load, through getCfgParam with a config key and a
	 * second literal argument. They feed the type arrays below, and NORMALIZE_TICKET also builds
	 * the normalize default ticket id "<type>/Default".
	 */
	private static final String NORMALIZE_TICKET			= (String) FT_ClientToolBox.getCfgParam("NormalizationTicket"	, "batchbrix.psin");
	private static final String FASTNORMALIZE_TICKET 	= (String) FT_ClientToolBox.getCfgParam("FastNormalizationTicket"	, "PDFNORMALIZE");
	private static final String PREFLIGHT_TICKET			= (String) FT_ClientToolBox.getCfgParam("PreflightTicket"		, "PreflightTask");
	private static final String FORK_TICKET					= (String) FT_ClientToolBox.getCfgParam("ForkTicket"				, "forktask");
	private static final String WORKFLOW_TICKET				= (String) FT_ClientToolBox.getCfgParam("SWFTTicket"				, "swft");
	private static final String FASTTRACK2JDF_TICKET	= (String) FT_ClientToolBox.getCfgParam("FastTrack2JDFTicket"		, "fasttrack2jdf");
	private static final String FASTTRACK2PDF_TICKET	= (String) FT_ClientToolBox.getCfgParam("FastTrack2PDFTicket"		, "fasttrack2pdf");
	private static final String CHECKPOINT_TICKET			= (String) FT_ClientToolBox.getCfgParam("CheckpointTicket"		, "checkpoint");
	private static final String JOBREPORT_TICKET			= (String) FT_ClientToolBox.getCfgParam("JobReportTicket"		, "JobReport");

	/**
	 * These are single-element arrays, so each browse handler can join any set of groups with
	 * addAll into one allowed-type list for the ticket picker.
	 */
	private static final String[]	FORK_TICKETS = {FORK_TICKET};
	private static final String[]	WORKFLOW_TICKETS = {WORKFLOW_TICKET};
	private static final String[] CHECKPOINT_TICKETS = {CHECKPOINT_TICKET};
	/**
	 * The normalize picker offers these three types, plus the workflow, fork and checkpoint
	 * groups.
	 */
	private static final String[]	NORMALIZE_TICKETS = {NORMALIZE_TICKET, FASTNORMALIZE_TICKET, PREFLIGHT_TICKET};
	private static final String[]	FASTTRACK_TICKETS = {FASTTRACK2JDF_TICKET, FASTTRACK2PDF_TICKET, JOBREPORT_TICKET};
	/**
	 * These are literal type names. ProofPanel's picker joins them with the FASTTRACK, FORK and
	 * CHECKPOINT groups.
	 */
	private static final String[]	IMPOSE_PROOF_TICKETS = {"batchbrix.imp2grs", "batchbrix.pdfout.imp", "batchbrix.psout.imp", "batchbrix.print.imp",
													"fastripapproval.approval.imp", "fripproof.Proofer_Output.imp",
													"imp2wcr", "imp2jdfi", "batchbrix.imp2grs"};
	/**
	 * These are literal type names. ExposePanel's picker joins them with the FASTTRACK, WORKFLOW,
	 * FORK and CHECKPOINT groups.
	 */
	private static final String[] EXPOSE_TICKETS = {"fripfile_u.file_uModel1.imp", "fripfile_s.file_sModel1.imp", 
													"fastripb.megasetter.imp", "flexripbi.bimodel1.imp",
													"fripfile_pdf_s.imp", "fripfile_pdf_u.imp",
													"fripfile_ps_s.imp", "fripfile_ps_u.imp", "imp2jdfi", "batchbrix.imp2grs"};
	
	/**
	 * These are the loader threads. setJob and setTemplateJob each join the previous thread of
	 * their kind before replacing it, and Show joins both before showing the panel.
	 */
	private ThreadSetJob  iThreadSetJob = null;
	private ThreadSetTempJob  iThreadSetTempJob = null;
	/**
	 * Started in the constructor and never replaced. Save checks isAlive on it, and ThreadSetJob
	 * joins it before loading parameters.
	 */
	private Thread iThreadInitialize = null;
	/**
	 * A non-null value makes Show a one-shot: any later call returns without starting another
	 * thread.
	 */
	private Thread iThreadShow = null;
	
	/**
	 * Built by initialize. It is set back to null when static initialisation or parameter loading
	 * fails, and a null value tells Show to leave the current content in place.
	 */
	private JPanel iPanelMain = null;
	/**
	 * Written on the Swing event thread at the end of applyJobParameters and read by Save. The
	 * field is volatile so that a Save running on another thread sees the update.
	 */
	private volatile boolean iJobParametersApplied = false;
	
	private NormalizePanel	iNormalizePanel;
	private ProofPanel			iProofPanel;
	private ExposePanel		iExposePanel;
	
	private FT_TicketMonitor iTicketMonitor;
	
	/**
	 * Registers both localization databases before any Loc.translate call in the constructor, the
	 * sub-panels or getName can run.
	 */
	static
	{
        Loc.addDatabase("fasttrack_plugins");
        Loc.addDatabase("fasttrack_task");
	}
	
	/**
	 * Shows a wait message at once and does the slow work on a separate thread, so construction
	 * does not block on TaskLauncherClient.
	 */
	public FT_AutomatizationPanel()
	{
		super();
		
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTabBorder());
		setLayout(new BorderLayout());
		
		JTextPane textPane = new JTextPane();
		textPane.setOpaque(false);
		textPane.setEditable(false);
		textPane.setFocusable(false);
		textPane.setText(Loc.translate("BaseView.TableWait.Info"));
		
		// This text pane is only a placeholder; Show's removeAll drops it when iPanelMain is
		// swapped in.
		add(textPane, BorderLayout.NORTH);

		//Thread for static access
		iThreadInitialize = new Thread()
		{
			@Override
			public void run() 
			{
				// initialize runs first, so the sub-panels exist even if initStaticWithEx then
				// throws. A failure nulls iPanelMain and hands this panel to ExceptionHandler.
				initialize();
				
				try
				{
					TaskLauncherClient.initStaticWithEx();
				}
				catch( Exception ex )
				{
					// With iPanelMain null, Show will not replace whatever ExceptionHandler put
					// into this panel.
					iPanelMain = null;
					ExceptionHandler.handleExceptionInPanel(FT_AutomatizationPanel.this, ex);
				}
			}
		};
		iThreadInitialize.start();
	}
	
	/**
	 * Must run before any parameter loading reaches the sub-panels, because their default and
	 * fallback lookups go through isTicketAvailable, which dereferences iTicketMonitor.
	 */
	public void Init()
	{
		// The monitor is resolved through this component's proxy provider and is shared by all
		// three sub-panels' ticket labels.
		iTicketMonitor = new FT_TicketMonitor(TGFS_TTicketMonitor.getRegisteredInstance(getProxyProvider()));
		
		String jobId = GetJob().GetWrapper().getJID();
		
		JM_Log.debug("init (job=" + jobId + ")");
		setJob(jobId);
	}
	
	/**
	 * Loads a template job's parameters over the current job's settings. ThreadSetTempJob waits
	 * for any running ThreadSetJob, so template values are queued to the event thread after the
	 * job's own values and overwrite them.
	 */
	public void SetTemplateJob(PL_TJobElement element)
	{
		String jobId = element.GetWrapper().getJID();
		JM_Log.debug("set template job (job=" + jobId + ")");
		setTemplateJob(jobId);
		
	}

	/**
	 * Supplies the translated tab title instead of the component name.
	 */
	@Override
	public String getName()
	{
		return Loc.translate("FT.JobSetup.Automation.Title");
	}

	/**
	 * Does nothing if called again. The worker thread only blocks on the loader threads, so the
	 * caller's thread is never held up by network loading.
	 */
	public void Show()
	{
		if (iThreadShow != null)
			return;

		iThreadShow = new Thread()
		{
			@Override
			public void run()
			{
				// Waiting for both loaders matters for ordering. Each loader posts its
				// applyJobParameters Runnable before it ends, so the invokeLater below is queued
				// after them, and the panel appears already filled in.
				waitForThreadSetJob();
				waitForThreadSetTempJob();
				
				// iPanelMain is null when initialisation or loading failed; the panel is then left
				// showing the wait text or the exception panel.
				if (iPanelMain != null)
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							// Removes the placeholder text pane before adding the main panel to
							// the same NORTH slot.
							removeAll();
							add(iPanelMain, BorderLayout.NORTH);
							revalidate();
							repaint();
						}
					});
				}
			}
		};
		iThreadShow.start();
	}

	/**
	 * Returns null on success, and also when there is nothing to save: initialisation is still
	 * running, the job parameters are not yet applied, an exception panel is shown, or the job
	 * has no id. Otherwise it returns the error
	 * message for the caller to show.
	 */
	public String Save()
	{
		try
		{
			// The isAlive check avoids touching sub-panels that may not exist yet. The applied
			// flag stops an unloaded form, with its checkboxes off by default, from writing
			// "false" over the stored automation flags.
			if (iThreadInitialize.isAlive() || !iJobParametersApplied || ExceptionHandler.isExceptionPanel(this))
				return null;

			String jobId = GetJob().GetWrapper().getJID();
			if (jobId == null)
				return null;

			// One service instance is shared by the three saves, which run in a fixed order:
			// normalize, proof, expose. If one throws, the later ones are skipped and the
			// exception message is returned.
			JobParameterManagerService jobParameterManager = JobParameterManagerServiceUtil.getHome().create();
			
			JM_Log.debug("save (job=" + jobId + ")");
			iNormalizePanel.save(jobId, jobParameterManager);
			iProofPanel.save(jobId, jobParameterManager);
			iExposePanel.save(jobId, jobParameterManager);
			
			return null;
		} 
		catch( Exception ex )
		{
			JM_Log.error(ex.getMessage(), ex);
			return ex.getMessage();
		} 
	}
	
	/**
	 * Lays out a single grid column: info label, separator, normalize panel, separator, proof
	 * panel, separator, expose panel, then glue. The constraints object is reused, so fill and
	 * weightx set at the first separator carry over to every later row, and only insets are reset
	 * per row.
	 */
	private void initialize()
	{
		iPanelMain = new JPanel(new GridBagLayout());
		iPanelMain.setOpaque(false);
		
		iNormalizePanel = new NormalizePanel();
		iProofPanel = new ProofPanel();
		iExposePanel = new ExposePanel();
		
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.WEST;
		iPanelMain.add(new JLabel(Loc.translate("FT.JobSetup.Automation.Info")), constraints);
		
		
		constraints.gridy++;
		// Separators get 10 px above and below; the sub-panel rows reset insets to zero.
		constraints.insets = new Insets(10, 0, 10, 0);
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		iPanelMain.add(BG_TSeparator.createGradientSeparator(), constraints);
		
		constraints.gridy++;
		constraints.insets = new Insets(0, 0, 0, 0);
		iPanelMain.add(iNormalizePanel, constraints);
		
		constraints.gridy++;
		constraints.insets = new Insets(10, 0, 10, 0);
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		iPanelMain.add(BG_TSeparator.createGradientSeparator(), constraints);
		
		constraints.gridy++;
		constraints.insets = new Insets(0, 0, 0, 0);
		iPanelMain.add(iProofPanel, constraints);
		
		constraints.gridy++;
		constraints.insets = new Insets(10, 0, 10, 0);
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		iPanelMain.add(BG_TSeparator.createGradientSeparator(), constraints);
		
		constraints.gridy++;
		constraints.insets = new Insets(0, 0, 0, 0);
		iPanelMain.add(iExposePanel, constraints);
		
		constraints.gridy++;
		// The glue row takes all the extra vertical space, which keeps the rows packed at the top.
		constraints.weighty = 1;
		iPanelMain.add(Box.createGlue(), constraints);
	}
	
	/**
	 * Blocks until the constructor's thread has built the sub-panels. An interrupt is logged, and
	 * the method returns without finishing the wait.
	 */
	private void waitForThreadInit()
	{
		try
		{
			iThreadInitialize.join();
		} 
		catch( Exception ex )
		{
			JM_Log.error(ex.getMessage(), ex);
		} 
	}
	
	/**
	 * Returns immediately when no job thread has been started, for example when SetTemplateJob
	 * runs before Init.
	 */
	private void waitForThreadSetJob()
	{
		if (iThreadSetJob == null)
			return;
		
		try
		{
			iThreadSetJob.join();
		}
		catch( InterruptedException ex )
		{
			JM_Log.error(ex.getMessage(), ex);
		} 
	}

	/**
	 * Same pattern as waitForThreadSetJob, for the template loader.
	 */
	private void waitForThreadSetTempJob()
	{
		if (iThreadSetTempJob == null)
			return;
		
		try
		{
			iThreadSetTempJob.join();
		}
		catch( InterruptedException ex )
		{
			JM_Log.error(ex.getMessage(), ex);
		} 
	}
	
	/**
	 * Joining the previous loader first means two loads for this panel never overlap, and the
	 * older result is queued to the event thread before the newer one.
	 */
	private void setJob(String jobId)
	{
		waitForThreadSetJob();
		iThreadSetJob = new ThreadSetJob(jobId);
		iThreadSetJob.start();
	}

	private void setTemplateJob(String jobId)
	{
		waitForThreadSetTempJob();
		iThreadSetTempJob = new ThreadSetTempJob(jobId);
		iThreadSetTempJob.start();
	}
	
	/**
	 * Loads the job's own parameters, with template set to false, so stored tickets are used as
	 * they are.
	 */
	private class ThreadSetJob extends Thread
	{
		private String iJobId = null;
		
		public ThreadSetJob(String jobId)
		{
			super();
			setName("Automation SetJob");
			iJobId = jobId;
		}
		
		@Override
		public void run()
		{
			// Without this wait, the Runnable posted by applyJobParameters could run before
			// initialize has created the sub-panels it calls.
			waitForThreadInit();
			
			setJobParameters(iJobId, false);
		}
	}

	/**
	 * Applies template parameters after the job's own parameters have been loaded. The thread name
	 * is the same one ThreadSetJob uses.
	 */
	private class ThreadSetTempJob extends Thread
	{
		private String iJobId = null;
		
		public ThreadSetTempJob(String jobId)
		{
			super();
			setName("Automation SetJob");
			iJobId = jobId;
		}
		
		@Override
		public void run()
		{
			waitForThreadSetJob();
			
			// When TaskLauncherClient reports it is not servicing, the template is skipped and the
			// job's own values stay in the form.
			if (!com.dorviza.print.fasttrack.client.task.TaskLauncherClient.isServicing())
				return;
			setJobParameters(iJobId, true);
		}
	}

	/**
	 * Uses the local job model when FastTrack already holds one for this id; otherwise it asks the
	 * server. Only the server branch catches exceptions, and it replaces the form with an
	 * exception panel.
	 */
	private void setJobParameters(String jobId, boolean template)
	{
		JM_Client jm = JM_Manager.getInstance().getJobModel(jobId);
		if (jm != null)
		{
			JM_Log.debug("Job " + jobId + " already initialized in FastTrack, handling locally");
			
			try
			{
				// The read lock covers the getJobParameters call and the applyJobParameters call.
				// applyJobParameters only posts a Runnable, so the panels read the returned table
				// later, after unlockRead.
				jm.lockRead();
			
				applyJobParameters(jobId, JobParameterLib.getJobParameters(jm), template);
			}
	        finally
	        {
	        	jm.unlockRead();
	        }
		}
		else
		{
			JM_Log.debug("Job " + jobId + " not yet initialized in FastTrack, asking server");
	        try
	        {
				//Get the current job parameters from the server
				JobParameterManagerService jobParameterManager = JobParameterManagerServiceUtil.getHome().create();
				
				applyJobParameters(jobId, jobParameterManager.getJobParameters(jobId), template);
			}
			catch( Exception ex )
			{
				iPanelMain = null;
				// this is the outer FT_AutomatizationPanel, because setJobParameters is an
				// outer-class method.
				ExceptionHandler.handleExceptionInPanel(this, ex);
			}    
		}
	}
	
	/**
	 * All three sub-panels are updated in one event-thread Runnable. The applied flag is set last,
	 * so Save ignores the form until all three have been filled; if one of them throws, the flag
	 * stays false.
	 */
	private void applyJobParameters(final String jobId, final Hashtable parameters, final boolean template)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				iNormalizePanel.setJobParameters(jobId, parameters, template);
				iProofPanel.setJobParameters(jobId, parameters, template);
				iExposePanel.setJobParameters(jobId, parameters, template);
				iJobParametersApplied = true;
			}
		});
	}
	
	/**
	 * Holds an activation checkbox, the chosen ticket label indented under it, and a browse button
	 * on the right. mTicketID is the value save writes, and the label only displays it.
	 */
	private class NormalizePanel extends JPanel
	{
		private JButton mBrowseButton;
		private JCheckBox mActivationCheckBox;
		private FT_TicketLabel mTicketLabel;
		private String mTicketID;

		public NormalizePanel()
		{
			super();
			setOpaque(false);

			mActivationCheckBox = new JCheckBox(Loc.translate("FT.JobSetup.Automation.Norm.CheckBox.Activate"));
			mActivationCheckBox.setOpaque(false);
			
	        mBrowseButton = new JButton(Loc.translate("FT.JobSetup.Automation.Button.SelectTask"));
	        mBrowseButton.setEnabled(false);
	        	        
	        mTicketLabel = new FT_TicketLabel();
	        mTicketLabel.setEnabled(false);
			
	        setLayout(new GridBagLayout());
	        GridBagConstraints constraints = new GridBagConstraints();

			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.weightx = 1;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets.bottom = 5;
			add(mActivationCheckBox, constraints);
			
			// The label's left inset lines it up with the checkbox text: the checkbox's left inset
			// plus the look-and-feel icon width plus the text gap. For example, 4 + 13 + 4 gives a
			// 21 px indent.
			Insets cbInsets = mActivationCheckBox.getInsets();
			Icon icon = UIManager.getIcon("CheckBox.icon");
			int textIconGap = UIManager.getInt("CheckBox.textIconGap");
			
			constraints.gridy++;
			constraints.insets.left = cbInsets.left+icon.getIconWidth()+textIconGap;
			constraints.insets.bottom = 0;
			add(mTicketLabel, constraints);

			// The button spans both rows with weightx 0, so it keeps its natural width while
			// column 0 takes the spare space.
			constraints.gridx = 1;
			constraints.gridy = 0;
			constraints.gridheight = 2;
			constraints.weightx = 0;
			add(mBrowseButton, constraints);

			// The checkbox change listener also fires when setJobParameters calls setSelected, so
			// the enabled state always follows the loaded value.
			mActivationCheckBox.addChangeListener(new ActivationHandler());
			mBrowseButton.addActionListener(new BrowseHandler());
		}
		
		public void setJobParameters(String jobId, Hashtable parameters, boolean template)
		{
            // Without a job id, the form shows the global default ticket
            // "<NORMALIZE_TICKET>/Default", or null if the monitor has no proxy for it, with
            // activation off.
            if (jobId == null)
            {
            	String normalizeTicketId = NORMALIZE_TICKET + "/Default";
            	
            	if (!isTicketAvailable(normalizeTicketId))
            		normalizeTicketId = null;
            	
            	mActivationCheckBox.setSelected(false);
                mTicketLabel.setTicket(normalizeTicketId, iTicketMonitor);
                mTicketID = normalizeTicketId;
            }
            else
            {
            	// Only a case-insensitive "true" activates. A missing key gives null, and
            	// "true".equalsIgnoreCase(null) is false.
            	boolean normalizationActivation = "true".equalsIgnoreCase((String)parameters.get("Auto.PageDelivered"));
            	mActivationCheckBox.setSelected(normalizationActivation);
            	
            	if (!template)
            	{
	            	// save stores the ticket after changeJob(mTicketID, "<jid>"); here the stored
	            	// value goes through changeJob with the real job id before it is shown and
	            	// kept.
	            	String normalizationTicket = FT_ClientToolBox.changeJob((String)parameters.get("Auto.PageDeliveredTicket"), jobId);
	            	mTicketLabel.setTicket(normalizationTicket, iTicketMonitor);
	            	mTicketID = normalizationTicket;
            	}
            	else
            	{
            		String normalizationTicket = FT_ClientToolBox.changeJob((String)parameters.get("Auto.PageDeliveredTicket"), jobId);
	            	
	            	// Fall back to the job's default ticket, then to the global default ticket
	            	if (!isTicketAvailable(normalizationTicket))
	            	{
	            		String defaultTicket = NORMALIZE_TICKET + "/Default";
	            		normalizationTicket = "jft://" + jobId + "/" + defaultTicket;
	            		if (!isTicketAvailable(normalizationTicket))
	            		{
	            			normalizationTicket = defaultTicket;
	            			if (!isTicketAvailable(normalizationTicket))
	            				normalizationTicket = null;
	            		}
	            	}
	            	
	            	mTicketLabel.setTicket(normalizationTicket, iTicketMonitor);
	            	mTicketID = normalizationTicket;
            	}
            }
		}
		
		/**
		 * Both keys are written whether or not the checkbox is selected, so the chosen ticket is
		 * stored even while normalization is off.
		 */
		public void save(String jobId, JobParameterManagerService jobParameterManager) throws Exception
		{
			jobParameterManager.setJobParameter(jobId, "Auto.PageDelivered", mActivationCheckBox.isSelected() ? "true" : "false");
			jobParameterManager.setJobParameter(jobId, "Auto.PageDeliveredTicket", FT_ClientToolBox.changeJob(mTicketID, "<jid>"));
		}

		/**
		 * Opens the ticket picker on this job's folder, limited to the normalize, workflow, fork
		 * and checkpoint types. A null result leaves the current ticket unchanged.
		 */
		private class BrowseHandler implements ActionListener
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				Vector<String> allowedTicketTypes = new Vector<String>();
				allowedTicketTypes.addAll(Arrays.asList(NORMALIZE_TICKETS));
				allowedTicketTypes.addAll(Arrays.asList(WORKFLOW_TICKETS));
				allowedTicketTypes.addAll(Arrays.asList(FORK_TICKETS));
				allowedTicketTypes.addAll(Arrays.asList(CHECKPOINT_TICKETS));

				PL_TJobElement job = GetJob();

				// Wraps the job's name, job folder, JF type constant, job id and job wrapper into
				// the folder reference that the picker opens.
				BG_TJFRef tjfref = new BG_TJFRef(new Object[] {job.GetWrapper().getName(), job.GetJobFolder(), BG_TJFRef.sTypeJF, job.GetWrapper().getJID(), job.GetWrapper()});
				
				String ticket = TGFS_TTicketPickDialog.PickTicket(SwingUtilities.getWindowAncestor(NormalizePanel.this), Loc.translate("FT.JobSetup.Automation.Norm.Browser.Title"), tjfref, null, allowedTicketTypes);

				if (ticket != null)
				{
					mTicketID = ticket;
					mTicketLabel.setTicket(ticket, iTicketMonitor);
				}
			}
		}

		/**
		 * Enables the ticket label and browse button only while the checkbox is selected.
		 */
		private class ActivationHandler implements ChangeListener
		{
			@Override
			public void stateChanged(ChangeEvent event)
			{
				if (mActivationCheckBox.isSelected())
				{
					mTicketLabel.setEnabled(true);
					mBrowseButton.setEnabled(true);
				}
				else
				{
					mTicketLabel.setEnabled(false);
					mBrowseButton.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * Like NormalizePanel, but a combo box chooses which of three events triggers the proof. Each
	 * combo index has its own flag key and its own ticket key.
	 */
	private class ProofPanel extends JPanel
	{
		private JButton mBrowseButton;
		private JCheckBox mActivationCheckBox;
		private FT_TicketLabel mTicketLabel;
		private JComboBox mWhat;
		private String mTicketID;

		public ProofPanel()
		{
			super();
			setOpaque(false);
			
			mActivationCheckBox = new JCheckBox(Loc.translate("FT.JobSetup.Automation.Proof.CheckBox.Activate1"));
			mActivationCheckBox.setOpaque(false);
			JLabel activateLabel = new JLabel(Loc.translate("FT.JobSetup.Automation.Proof.CheckBox.Activate2"));
			
			mWhat = new JComboBox(new String [] {	Loc.translate("FT.JobSetup.Automation.Proof.Plate.Choice"),
													Loc.translate("FT.JobSetup.Automation.Proof.Variant.Choice"),
													Loc.translate("FT.JobSetup.Automation.Proof.Imposition.Choice")
												});
			mWhat.setEnabled(false);
			
	        mBrowseButton = new JButton(Loc.translate("FT.JobSetup.Automation.Button.SelectTask"));
	        mBrowseButton.setEnabled(false);
	        	        
	        mTicketLabel = new FT_TicketLabel();
	        mTicketLabel.setEnabled(false);
	        
	        JPanel container = new JPanel();
			container.setOpaque(false);
	        container.setLayout(new BoxLayout(container, BoxLayout.LINE_AXIS));
	        container.add(mActivationCheckBox);
	        container.add(Box.createHorizontalStrut(5));
	        container.add(mWhat);
	        container.add(Box.createHorizontalStrut(5));
	        container.add(activateLabel);
	        container.add(Box.createHorizontalGlue());
	        
	        setLayout(new GridBagLayout());
	        GridBagConstraints constraints = new GridBagConstraints();

			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.weightx = 1;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets.bottom = 5;
			add(container, constraints);
			
			Insets cbInsets = mActivationCheckBox.getInsets();
			Icon icon = UIManager.getIcon("CheckBox.icon");
			int textIconGap = UIManager.getInt("CheckBox.textIconGap");
			
			constraints.gridy++;
			constraints.insets.left = cbInsets.left+icon.getIconWidth()+textIconGap;
			constraints.insets.bottom = 0;
			add(mTicketLabel, constraints);

			constraints.gridx = 1;
			constraints.gridy = 0;
			constraints.gridheight = 2;
			constraints.weightx = 0;
			add(mBrowseButton, constraints);

			mActivationCheckBox.addChangeListener(new ActivationHandler());
			mBrowseButton.addActionListener(new BrowseHandler());
		}
		
		public void setJobParameters(String jobId, Hashtable parameters, boolean template)
		{
            if (jobId == null)
            {
            	String proofTicketId = "batchbrix.pdfout.imp/Mark as Proof";
            	
            	if (!isTicketAvailable(proofTicketId))
            		proofTicketId = null;
            	
            	mActivationCheckBox.setSelected(false);
                mTicketLabel.setTicket(proofTicketId, iTicketMonitor);
                mTicketID = proofTicketId;
            }
            else
            {
            	// The first true flag wins, checked in the order Plate, Variant, Imposition. If
            	// Variant and Imposition are both true, index is 1. With none true, index stays
            	// -1, so the checkbox is off and the combo shows entry 0.
            	int index = -1;
            	if ("true".equalsIgnoreCase((String)parameters.get("Auto.PlateDelivered")))
        			index = 0;
        		else if ("true".equalsIgnoreCase((String)parameters.get("Auto.VariantDelivered")))
        			index = 1;
        		else if ("true".equalsIgnoreCase((String)parameters.get("Auto.ImpositionDelivered")))
        			index = 2;
            	
        		mActivationCheckBox.setSelected(index >= 0);
            	mWhat.setSelectedIndex(index < 0 ? 0 : index);
            	
            	String proofTicketId = null;
            	
            	// The ticket key follows the chosen index. With index -1 the Plate key is read,
            	// matching the combo's entry 0.
            	if (index == 0)
            		proofTicketId = "Auto.PlateDeliveredTicket";
            	else if (index == 1)
            		proofTicketId = "Auto.VariantDeliveredTicket";
            	else if (index == 2)
            		proofTicketId = "Auto.ImpositionDeliveredTicket";
            	else
            		proofTicketId = "Auto.PlateDeliveredTicket";

            	if (!template)
            	{
            		String proofTicket = FT_ClientToolBox.changeJob((String)parameters.get(proofTicketId), jobId);
	            	mTicketLabel.setTicket(proofTicket, iTicketMonitor);
	            	mTicketID = proofTicket;
            	}
            	else
            	{
            		
            		// The template fallback order is the same as in NormalizePanel, with
            		// "batchbrix.pdfout.imp/Mark as Proof" as the default ticket.
            		String proofTicket = FT_ClientToolBox.changeJob((String)parameters.get(proofTicketId), jobId);
	            	
	            	// Fall back to the job's default ticket, then to the global default ticket
	            	if (!isTicketAvailable(proofTicket))
	            	{
	            		String defaultTicket = "batchbrix.pdfout.imp/Mark as Proof";
	            		proofTicket = "jft://" + jobId + "/" + defaultTicket;
	            		if (!isTicketAvailable(proofTicket))
	            		{
	            			proofTicket = defaultTicket;
	            			if (!isTicketAvailable(proofTicket))
	            				proofTicket = null;
	            		}
	            	}
	            	
	            	mTicketLabel.setTicket(proofTicket, iTicketMonitor);
	            	mTicketID = proofTicket;
	            	
            	}
            }
		}
		
		/**
		 * When selected, exactly one of the three flags is written true and only that choice's
		 * ticket key is written. For index 2: Plate false, Variant false, Imposition true, plus
		 * ImpositionDeliveredTicket. When not selected, all flags become false and no ticket key
		 * is written, unlike NormalizePanel.
		 */
		public void save(String jobId, JobParameterManagerService jobParameterManager) throws Exception
		{
			if (mActivationCheckBox.isSelected())
			{
				int index = mWhat.getSelectedIndex();
				
				jobParameterManager.setJobParameter(jobId, "Auto.PlateDelivered", index == 0 ? "true" : "false");
				jobParameterManager.setJobParameter(jobId, "Auto.VariantDelivered", index == 1 ? "true" : "false");
				jobParameterManager.setJobParameter(jobId, "Auto.ImpositionDelivered", index == 2 ? "true" : "false");
				
				if (index == 0)
					jobParameterManager.setJobParameter(jobId, "Auto.PlateDeliveredTicket", FT_ClientToolBox.changeJob(mTicketID, "<jid>"));
				else if (index == 1)
					jobParameterManager.setJobParameter(jobId, "Auto.VariantDeliveredTicket", FT_ClientToolBox.changeJob(mTicketID, "<jid>"));
				else if (index == 2)
					jobParameterManager.setJobParameter(jobId, "Auto.ImpositionDeliveredTicket", FT_ClientToolBox.changeJob(mTicketID, "<jid>"));
			}
			else 
			{
				jobParameterManager.setJobParameter(jobId, "Auto.PlateDelivered", "false");
				jobParameterManager.setJobParameter(jobId, "Auto.VariantDelivered", "false");
				jobParameterManager.setJobParameter(jobId, "Auto.ImpositionDelivered", "false");
			}
		}

		/**
		 * The picker is limited to the FASTTRACK, IMPOSE_PROOF, FORK and CHECKPOINT types. A null
		 * result leaves mTicketID unchanged.
		 */
		private class BrowseHandler implements ActionListener
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				Vector<String> allowedTicketTypes = new Vector<String>();
				allowedTicketTypes.addAll(Arrays.asList(FASTTRACK_TICKETS));
				allowedTicketTypes.addAll(Arrays.asList(IMPOSE_PROOF_TICKETS));
				allowedTicketTypes.addAll(Arrays.asList(FORK_TICKETS));
				allowedTicketTypes.addAll(Arrays.asList(CHECKPOINT_TICKETS));

				PL_TJobElement job = GetJob();
				
				BG_TJFRef tjfref = new BG_TJFRef(new Object[] {job.GetWrapper().getName(), job.GetJobFolder(), BG_TJFRef.sTypeJF, job.GetWrapper().getJID(), job.GetWrapper()});
				
				String ticket = TGFS_TTicketPickDialog.PickTicket(SwingUtilities.getWindowAncestor(ProofPanel.this), Loc.translate("FT.JobSetup.Automation.Proof.Browser.Title"), tjfref, null, allowedTicketTypes);
				if (ticket != null)
				{
					mTicketID = ticket;					
					mTicketLabel.setTicket(ticket, iTicketMonitor);
				}
			}
		}

		/**
		 * Also enables the combo box, so the trigger choice can only be changed while the proof is
		 * active.
		 */
		private class ActivationHandler implements ChangeListener
		{
			@Override
			public void stateChanged(ChangeEvent event)
			{
				if (mActivationCheckBox.isSelected())
				{
					mTicketLabel.setEnabled(true);
					mBrowseButton.setEnabled(true);
					mWhat.setEnabled(true);
				}
				else
				{
					mTicketLabel.setEnabled(false);
					mBrowseButton.setEnabled(false);
					mWhat.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * Mirrors ProofPanel but uses the "Ready" parameter keys and
	 * "fripfile_s.file_sModel1.imp/Default" as its default ticket.
	 */
	private class ExposePanel extends JPanel
	{
		private JButton mBrowseButton;
		private JCheckBox mActivationCheckBox;
		private FT_TicketLabel mTicketLabel;
		private String mTicketID;
		private JComboBox mWhat;

		public ExposePanel()
		{
			super();
			setOpaque(false);

			mActivationCheckBox = new JCheckBox(Loc.translate("FT.JobSetup.Automation.Expose.CheckBox.Activate1"));
			mActivationCheckBox.setOpaque(false);
			JLabel activateLabel = new JLabel(Loc.translate("FT.JobSetup.Automation.Expose.CheckBox.Activate2"));
			
			mWhat = new JComboBox(new String [] {	Loc.translate("FT.JobSetup.Automation.Expose.Plate.Choice"),
													Loc.translate("FT.JobSetup.Automation.Expose.Variant.Choice"),
													Loc.translate("FT.JobSetup.Automation.Expose.Imposition.Choice")
												});
			mWhat.setEnabled(false);
			
	        mBrowseButton = new JButton(Loc.translate("FT.JobSetup.Automation.Button.SelectTask"));
	        mBrowseButton.setEnabled(false);
	        	        
	        mTicketLabel = new FT_TicketLabel();
	        mTicketLabel.setEnabled(false);
	        
	        JPanel container = new JPanel();
			container.setOpaque(false);
	        container.setLayout(new BoxLayout(container, BoxLayout.LINE_AXIS));
	        container.add(mActivationCheckBox);
	        container.add(Box.createHorizontalStrut(5));
	        container.add(mWhat);
	        container.add(Box.createHorizontalStrut(5));
	        container.add(activateLabel);
	        container.add(Box.createHorizontalGlue());
	        
	        setLayout(new GridBagLayout());
	        GridBagConstraints constraints = new GridBagConstraints();

			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.weightx = 1;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets.bottom = 5;
			add(container, constraints);
			
			Insets cbInsets = mActivationCheckBox.getInsets();
			Icon icon = UIManager.getIcon("CheckBox.icon");
			int textIconGap = UIManager.getInt("CheckBox.textIconGap");
			
			constraints.gridy++;
			constraints.insets.left = cbInsets.left+icon.getIconWidth()+textIconGap;
			constraints.insets.bottom = 0;
			add(mTicketLabel, constraints);

			constraints.gridx = 1;
			constraints.gridy = 0;
			constraints.gridheight = 2;
			constraints.weightx = 0;
			add(mBrowseButton, constraints);

			mActivationCheckBox.addChangeListener(new ActivationHandler());
			mBrowseButton.addActionListener(new BrowseHandler());
		}
		
		public void setJobParameters(String jobId, Hashtable parameters, boolean template)
		{
            if (jobId == null)
            {
            	String exposeTicketId = "fripfile_s.file_sModel1.imp/Default";
            	
            	if (!isTicketAvailable(exposeTicketId))
            		exposeTicketId = null;
            	
            	mActivationCheckBox.setSelected(false);
                mTicketLabel.setTicket(exposeTicketId, iTicketMonitor);
                mTicketID = exposeTicketId;
            }
            else
            {
            	// Same priority as ProofPanel: PlateReady first, then VariantReady, then
            	// ImpositionReady. Index -1 means inactive, with combo entry 0 shown.
            	int index = -1;
            	if ("true".equalsIgnoreCase((String)parameters.get("Auto.PlateReady")))
        			index = 0;
        		else if ("true".equalsIgnoreCase((String)parameters.get("Auto.VariantReady")))
        			index = 1;
        		else if ("true".equalsIgnoreCase((String)parameters.get("Auto.ImpositionReady")))
        			index = 2;
            	
        		mActivationCheckBox.setSelected(index >= 0);
            	mWhat.setSelectedIndex(index < 0 ? 0 : index);
            	
            	String exposeTicketId = null;
            	
            	if (index == 0)
            		exposeTicketId = "Auto.PlateReadyTicket";
            	else if (index == 1)
            		exposeTicketId = "Auto.VariantReadyTicket";
            	else if (index == 2)
            		exposeTicketId = "Auto.ImpositionReadyTicket";
            	else
            		exposeTicketId = "Auto.PlateReadyTicket";

            	if (!template)
            	{
            		String exposeTicket = FT_ClientToolBox.changeJob((String)parameters.get(exposeTicketId), jobId);
	            	mTicketLabel.setTicket(exposeTicket, iTicketMonitor);
	            	mTicketID = exposeTicket;
            	}
            	else
            	{
            		String exposeTicket = FT_ClientToolBox.changeJob((String)parameters.get(exposeTicketId), jobId);
	            	
	            	// Fall back to the job's default ticket, then to the global default ticket
	            	if (!isTicketAvailable(exposeTicket))
	            	{
	            		String defaultTicket = "fripfile_s.file_sModel1.imp/Default";
	            		exposeTicket = "jft://" + jobId + "/" + defaultTicket;
	            		if (!isTicketAvailable(exposeTicket))
	            		{
	            			exposeTicket = defaultTicket;
	            			if (!isTicketAvailable(exposeTicket))
	            				exposeTicket = null;
	            		}
	            	}
	            	
	            	mTicketLabel.setTicket(exposeTicket, iTicketMonitor);
	            	mTicketID = exposeTicket;
            	}
            }
		}
		
		/**
		 * Writes exactly one Ready flag true plus that choice's ticket when active. Otherwise it
		 * clears all three flags and leaves every stored ticket key untouched.
		 */
		public void save(String jobId, JobParameterManagerService jobParameterManager) throws Exception
		{
			if (mActivationCheckBox.isSelected())
			{
				int index = mWhat.getSelectedIndex();

				jobParameterManager.setJobParameter(jobId, "Auto.PlateReady", index == 0 ? "true" : "false");
				jobParameterManager.setJobParameter(jobId, "Auto.VariantReady", index == 1 ? "true" : "false");
				jobParameterManager.setJobParameter(jobId, "Auto.ImpositionReady", index == 2 ? "true" : "false");
				
				if (index == 0)
					jobParameterManager.setJobParameter(jobId, "Auto.PlateReadyTicket", FT_ClientToolBox.changeJob(mTicketID, "<jid>"));
				else if (index == 1)
					jobParameterManager.setJobParameter(jobId, "Auto.VariantReadyTicket", FT_ClientToolBox.changeJob(mTicketID, "<jid>"));
				else if (index == 2)
					jobParameterManager.setJobParameter(jobId, "Auto.ImpositionReadyTicket", FT_ClientToolBox.changeJob(mTicketID, "<jid>"));
			}
			else 
			{
				jobParameterManager.setJobParameter(jobId, "Auto.PlateReady", "false");
				jobParameterManager.setJobParameter(jobId, "Auto.VariantReady", "false");
				jobParameterManager.setJobParameter(jobId, "Auto.ImpositionReady", "false");
			}
		}
		
		/**
		 * The picker is limited to the EXPOSE, FASTTRACK, WORKFLOW, FORK and CHECKPOINT types. A
		 * null result leaves mTicketID unchanged.
		 */
		private class BrowseHandler implements ActionListener
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				Vector<String> allowedTicketTypes = new Vector<String>();
				allowedTicketTypes.addAll(Arrays.asList(EXPOSE_TICKETS));
				allowedTicketTypes.addAll(Arrays.asList(FASTTRACK_TICKETS));
				allowedTicketTypes.addAll(Arrays.asList(WORKFLOW_TICKETS));
				allowedTicketTypes.addAll(Arrays.asList(FORK_TICKETS));
				allowedTicketTypes.addAll(Arrays.asList(CHECKPOINT_TICKETS));

				PL_TJobElement job = GetJob();

				BG_TJFRef tjfref = new BG_TJFRef(new Object[] {job.GetWrapper().getName(), job.GetJobFolder(), BG_TJFRef.sTypeJF, job.GetWrapper().getJID(), job.GetWrapper()});
				
				String ticket = TGFS_TTicketPickDialog.PickTicket(SwingUtilities.getWindowAncestor(ExposePanel.this), Loc.translate("FT.JobSetup.Automation.Expose.Browser.Title"), tjfref, null, allowedTicketTypes);
				
				if (ticket != null)
				{
					mTicketID = ticket;					
					mTicketLabel.setTicket(ticket, iTicketMonitor);
				}
			}
		}

		/**
		 * Keeps the label, browse button and combo enabled only while the checkbox is selected.
		 */
		private class ActivationHandler implements ChangeListener
		{
			@Override
			public void stateChanged(ChangeEvent event)
			{
				if (mActivationCheckBox.isSelected())
				{
					mTicketLabel.setEnabled(true);
					mBrowseButton.setEnabled(true);
					mWhat.setEnabled(true);
				}
				else
				{
					mTicketLabel.setEnabled(false);
					mBrowseButton.setEnabled(false);
					mWhat.setEnabled(false);
				}
			}
		}
	}

	/**
	 * A ticket counts as available when the monitor returns a proxy for it. iTicketMonitor is only
	 * set in Init, so every default and fallback lookup depends on Init having run first.
	 */
	private boolean isTicketAvailable(String ticket)
	{
		return iTicketMonitor.getTicketProxy(ticket) != null;
	}

}
