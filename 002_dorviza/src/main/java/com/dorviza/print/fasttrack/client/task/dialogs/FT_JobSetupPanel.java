/*
 * Builds and runs a Swing job-setup panel that edits a job's imposition use case, its plate-ready
 * mode and, when licensed, the tickets for preview creation and plate export. The constructor
 * shows a wait message and builds the real panels on a background thread. Init and SetTemplateJob
 * each start a worker thread that joins that build thread and then loads the job's stored
 * parameters into the panels. Show joins those workers and then, on the event thread, swaps in the
 * built panel and passes the clipboard's inks to the use-case panel. Save writes the panel values
 * back through the job parameter and plate managers, but only once the build and load threads have
 * finished.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.elm.job.J_TInkWrapper;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_TJFRef;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobElement;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobPanelComponent;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketMonitor;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketPickDialog;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.task.ExceptionHandler;
import com.dorviza.print.fasttrack.client.task.FT_ClientToolBox;
import com.dorviza.print.fasttrack.client.task.TaskLauncherClient;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.session.warehouse.JobParameterManagerService;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class FT_JobSetupPanel extends PL_TJobPanelComponent
{
    /**
     * Built by initialize on the build thread; Save and setJobParams call it without a null check
     * and depend on the thread checks and joins that guard them.
     */
    private FT_UseCaseSelectionPanel iUseCaseSelectionPanel = null;
    private static final String IMP2GRS_TICKET_PATH = "batchbrix.imp2grs";
    /**
     * The only ticket path the preview panel's browse dialog offers.
     */
    private static final String[] PLATE_PREVIEW_TICKETS = new String[] {
        IMP2GRS_TICKET_PATH
    };
    /**
     * Ticket paths the export panel's browse dialog offers; the first entry is the same path the
     * preview panel offers.
     */
    private static final String[] EXPOSE_TICKETS = new String[] {
        IMP2GRS_TICKET_PATH,
        "fripfile_u.file_uModel1.imp",
        "fripfile_s.file_sModel1.imp",
        "fastripb.megasetter.imp",
        "flexripbi.bimodel1.imp",
		"fripfile_pdf_s.imp",
		"fripfile_pdf_u.imp",
		"fripfile_ps_s.imp",
		"fripfile_ps_u.imp"
	};
	
	private JPanel iOutputPrerequisites = null;
    private JPanel iPlateCreation = null;
    private CreatePreviewPanel iCreatePreviewPanel = null;
    private ExportPlatePanel iExportPlatePanel = null;
    /**
     * Holds Integer plate-ready modes from 0 to NR_OF_PLATE_READY - 1; Save casts the selected
     * item back to Integer.
     */
    private JComboBox iExposureSelection = null;

    /**
     * Stays null until initialize runs and is reset to null if the task launcher fails to
     * initialise, so Show then leaves the wait message in place.
     */
    private JPanel iPanelMain = null;

    /**
     * Created in Init; every ticket availability check goes through it, so it must exist before
     * setJobParams runs.
     */
    private FT_TicketMonitor iTicketMonitor;

    /**
     * These thread handles exist so later calls can join the earlier work before they start their
     * own.
     */
    private ThreadSetJob iThreadSetJob = null;
    private ThreadSetTempJob iThreadSetTempJob = null;
    private Thread iThreadInitialize = null;
    private Thread iThreadShow = null;

    static {
        // Registered once at class load so every Loc.translate key used below can be resolved.
        Loc.addDatabase("fasttrack_plugins");
        Loc.addDatabase("fasttrack_task");
    }

    @Override
    public String getName() {
        return Loc.translate("FT.JobSetup.Imposition.Title");
    }

    protected boolean ShowWhenCopying() {
        return true;
    }

    /**
     * Mientras se inicializa, muestra un mensaje de espera
     */
    public FT_JobSetupPanel() {
        // The wait text is added in the constructor; Show later calls removeAll and adds
        // iPanelMain in its place.
        setOpaque(false);
        setLayout(new BorderLayout());

        JTextPane textInfo = new JTextPane();
        textInfo.setOpaque(false);
        textInfo.setEditable(false);
        textInfo.setFocusable(false);
        textInfo.setText(Loc.translate("BaseView.TableWait.Info"));

        add(textInfo, BorderLayout.NORTH);
        
        // The panels are built off the caller's thread; if the later static launcher setup throws,
        // iPanelMain is cleared and the error is shown in this panel.
        iThreadInitialize = new Thread() {
            public void run() {
                initialize();
                try {
                    TaskLauncherClient.initStaticWithEx();
                } catch (Exception ex) {
                    iPanelMain = null;
                    ExceptionHandler.handleExceptionInPanel(FT_JobSetupPanel.this, ex);
                }
            }
        };
        iThreadInitialize.start();
    }

    public void Init() {
        // The monitor is assigned before setJob starts its thread, because that thread's ticket
        // lookups go through it.
        iTicketMonitor = new FT_TicketMonitor(TGFS_TTicketMonitor.getRegisteredInstance(getProxyProvider()));
        String jid = GetJob().GetWrapper().getJID();
        JM_Log.debug("init (job="+jid+")");
        // The job's values load on a worker thread, so this call returns before the panels are
        // filled.
        setJob(jid);
    }

    public void SetTemplateJob(PL_TJobElement jobElement) {
        String jid = jobElement.GetWrapper().getJID();
        JM_Log.debug("set template job (job="+jid+")");
        // The template's values load on their own thread, which joins the set-job thread first, so
        // they override the job's values.
        setTempJob(jid);
    }

    public String Save() {
		try
		{
			// Save is skipped while the panels are still being built on the init thread or filled
			// with the job's values, or when an error panel has replaced them; null means nothing
			// to report.
			if (iThreadInitialize.isAlive() || (iThreadSetJob != null && iThreadSetJob.isAlive()))
                return null;
            if(ExceptionHandler.isExceptionPanel(this))
                return null;

			// The return value follows the panel convention used here: null for success or skip,
			// otherwise an error message.
			String jid = GetJob().GetWrapper().getJID();
            JM_Log.debug("save (job="+jid+")");		
			if (null != jid)
			{
				// Fetched once and passed to both ticket panels so their saves use the same
				// manager.
				JobParameterManagerService jobParemeterManager = JM_Manager.getInstance().getJobParemeterManager();

				// save the panels
				iUseCaseSelectionPanel.save(jid);
				// The ticket panels are null when the license check in initialize fails, and are
				// then not saved.
				if (null != iCreatePreviewPanel)
					iCreatePreviewPanel.save(jid, jobParemeterManager);

				if (null != iExportPlatePanel)
					iExportPlatePanel.save(jid, jobParemeterManager);
				
				// save the plate ready mode
				JM_Manager.getInstance().getPlateManager().setPlateReadyMode(jid, (Integer) iExposureSelection.getSelectedItem());
			}	
            return null;
		}
		catch (Exception exception)
		{
            JM_Log.error(exception.getMessage(), exception);
			// The exception message is returned to the caller as the error text, and the exception
			// is logged with its stack.
			return exception.getMessage();
		}
    }

    public void Show() {

        // Only one show thread runs at a time; a repeated Show while one is pending does nothing.
        if (iThreadShow != null && iThreadShow.isAlive())
            return;

        iThreadShow = new Thread()
        {

            public void run() {
                // Joining both loaders first means the panel shown already holds the job's, and
                // then the template's, values.
                waitForThreadSetJob();
                waitForThreadSetTempJob();

                // get the addition information to preselect components in panel
                // get the list of inks from the clipboard
                SwingUtilities.invokeLater(new Runnable() {

                    // Runs on the event thread, where the component tree is changed and the
                    // use-case panel receives the inks.
                    public void run() {
                        try {
                            if (iPanelMain != null) {
                                // Replaces the wait message; if the build failed, iPanelMain is
                                // null and the message stays.
                                removeAll();
                                add(iPanelMain, BorderLayout.NORTH);
                                revalidate();
                                repaint();
                            }
                            // Expects a Collection of Object[] entries whose element at index 1 is
                            // a J_TInkWrapper; any other shape is skipped rather than treated as
                            // an error.
                            Object lInks = GetClipBoardElement("Inks");

                            if (lInks == null || !(lInks instanceof Collection))
                                return;

                            // Collecting into a set drops inks that UnifiedInk equality treats as
                            // the same.
                            HashSet inks = new HashSet();
                            for (Object inkInfo : (Collection)lInks) {
                                if (inkInfo == null || !(inkInfo instanceof Object[]))
                                    continue;

                                Object[] inkInfoArray = (Object[])inkInfo;
                                // An entry needs at least two elements, because the ink wrapper is
                                // read from index 1.
                                if (inkInfoArray.length <= 1)
                                    continue;

                                Object object = ((Object[])inkInfo)[1];
                                if (object != null && object instanceof J_TInkWrapper) {
                                    J_TInkWrapper inkWrapper = (J_TInkWrapper)object;
                                    String colorbookEntry = inkWrapper.getColorBookEntry();
                                    String colorbook = inkWrapper.getColorBook();

                                    // An ink with no colour-book entry is identified by its colour
                                    // name instead.
                                    if (colorbookEntry == null)
                                        colorbookEntry = inkWrapper.getColorName();

                                    // Entries with no name at all, and the "All" entry, do not
                                    // become job inks.
                                    if (colorbookEntry != null && !"All".equals(colorbookEntry)) {
                                        inks.add(new UnifiedInk(colorbookEntry, colorbook, inkWrapper.getSpotFunction(),
                                                inkWrapper.getFrequency(), inkWrapper.getAngle(), inkWrapper.getColorType(), getInkPreview(inkWrapper)));
                                    }
                                }
                            }

                            if (iUseCaseSelectionPanel != null) {
                                iUseCaseSelectionPanel.updateJobInks(inks);
                            }
                        } catch (Exception ex) {
                            // Any failure in the swap or the ink collection is reported in this
                            // panel instead of reaching the event thread.
                            ExceptionHandler.handleExceptionInPanel(FT_JobSetupPanel.this, ex);
                        }

                    }
                });
            }
        };
        iThreadShow.start();
    }


    /**
     * Get preview RGB value for the specified ink
     * The perferred RGB value is taken from the inkWrapper object; otherwise, the CMS Server is queried
     *  @param inkWrapper the J_TInkWrapper object for which to get the ink preview
     * @return the ink preview value as a 3-element double array
     */
    public double[] getInkPreview(J_TInkWrapper inkWrapper) {
        // The result starts as {0,0,0} and is returned as is for a null wrapper, for a missing
        // name, or for whatever part a failure did not fill.
        double[] preview = new double[]{0,0,0};
        if (inkWrapper == null)
            return preview;

        String previewStr = inkWrapper.getColorsRGB();
        // The wrapper's own RGB string is preferred; the server is queried only when that string
        // is null or empty.
        if (previewStr == null || previewStr.equals("")) {
            // retrieve the ink preview color from the server
            String colorbookEntry = inkWrapper.getColorBookEntry();
            String colorbook = inkWrapper.getColorBook();
            if (colorbookEntry == null) {
                colorbookEntry = inkWrapper.getColorName();
            }
            if (colorbookEntry != null) {
                try {
                    // At most three server values are copied, each cast to Double and narrowed to
                    // float; a shorter vector leaves the remaining channels at 0.
                    Vector previewVector = Finder.getCMSServer().GetPreviewForInk(colorbookEntry, colorbook, "calibrator");
                    for (int i = 0; i < Math.min(preview.length, previewVector.size()); i++)
                        preview[i] = ((Double)previewVector.elementAt(i)).floatValue();
                }
                catch (Exception ex) {
                    // Errors are only printed, so a failed lookup quietly gives the default or a
                    // partly filled preview.
                    ex.printStackTrace();
                }
            }
        }
        else {
            // Tokens are split on spaces: "0.2 0.5 1.0" gives {0.2,0.5,1.0}, "0.3 0.7" gives
            // {0.3,0.7,0}, and a fourth token is ignored.
            StringTokenizer rgbTokens = new StringTokenizer(previewStr, " ");
            try {
                int i = 0;
                while (rgbTokens.hasMoreTokens() && i < 3) {
                    preview[i++] = Float.valueOf(rgbTokens.nextToken()).floatValue();
                }
            }
            catch (Exception ex) {
                // A bad token stops parsing but keeps earlier values: "0.2 x 0.9" gives {0.2,0,0}.
                ex.printStackTrace();
            }
        }
        return preview;
    }

    /**
     * Builds three titled sections into iPanelMain: the use case, the prerequisites and, only when
     * licensed, the operations; Show later displays the result.
     */
    private void initialize() {
        iPanelMain = new JPanel(new GridBagLayout());
        iPanelMain.setOpaque(false);
        // A full-line component spans the rest of the row and stretches horizontally.
        GridBagConstraints cntsFullLine = new GridBagConstraints();
        cntsFullLine.anchor = GridBagConstraints.WEST;
        cntsFullLine.insets = new Insets(3, 3, 3, 3);
        cntsFullLine.fill = GridBagConstraints.BOTH;
        cntsFullLine.gridwidth = GridBagConstraints.REMAINDER;
        cntsFullLine.weightx = 1;

        // Labels sit in the first column, right-aligned and not stretched; RELATIVE makes them
        // next-to-last in the row, so the REMAINDER value that follows ends the row.
        GridBagConstraints cnts1stColLeftOfBox = new GridBagConstraints();
        cnts1stColLeftOfBox.anchor = GridBagConstraints.EAST;
        cnts1stColLeftOfBox.insets = new Insets(3, 3, 3, 3);
        cnts1stColLeftOfBox.fill = GridBagConstraints.NONE;
        cnts1stColLeftOfBox.gridwidth = GridBagConstraints.RELATIVE;
        cnts1stColLeftOfBox.weightx = 0;

        GridBagConstraints cnts2ndColRightOfBox = new GridBagConstraints();
        cnts2ndColRightOfBox.anchor = GridBagConstraints.WEST;
        cnts2ndColRightOfBox.insets = new Insets(3, 3, 3, 3);
        cnts2ndColRightOfBox.fill = GridBagConstraints.BOTH;
        cnts2ndColRightOfBox.gridwidth = GridBagConstraints.REMAINDER;
        cnts2ndColRightOfBox.weightx = 1;

        /*** add page variation panel ***/
        iUseCaseSelectionPanel = new FT_UseCaseSelectionPanel(null, null, new ActionListener() {
            // Applies the chosen use case to the current job's existing impositions, and does
            // nothing when no job is set.
            public void actionPerformed(ActionEvent actionevent) {
			    try
			    {

                    String jobId = GetJob() == null ? null : GetJob().GetWrapper().getJID();
				    if (null != jobId){
                        // The finally block turns the global busy state off even when applying
                        // fails, so the UI is not left busy.
                        BGUtilities.setGlobalBusyOn(FT_JobSetupPanel.this);
                        try {
					        iUseCaseSelectionPanel.applyOnExistingImps(jobId);
                        }
                        finally {
                           BGUtilities.setGlobalBusyOff(FT_JobSetupPanel.this);
                        }
                    }
			    }
			    catch (Exception exception)
			    {
                    ExceptionHandler.handleExceptionInPanel(FT_JobSetupPanel.this, exception);
				}
			}
        });

        iUseCaseSelectionPanel.setBorder(new TitledBorder(Loc.translate("FT.JobSetup.Imposition.Variant.Title")));
        iPanelMain.add(iUseCaseSelectionPanel, cntsFullLine);

        /*** add exposure panel ***/
        iOutputPrerequisites = new JPanel(new GridBagLayout());
        iOutputPrerequisites.setOpaque(false);
        iOutputPrerequisites.setBorder(new TitledBorder(Loc.translate("FT.JobSetup.Imposition.Prerequisites.Title")));

        iExposureSelection = new JComboBox();
        Vector vec = new Vector();
        // The items are the autoboxed Integers 0 to NR_OF_PLATE_READY - 1, so Integer plate-ready
        // modes can be selected by value.
        for (int i = 0; i < FastTrackConstants.NR_OF_PLATE_READY; i++) {
            vec.add(i);
        }
       // The combo's own renderer is wrapped so each Integer is shown as translated text while
       // keeping the default look.
       iExposureSelection.setRenderer(new ExposureCellRenderer(iExposureSelection.getRenderer()));
       iExposureSelection.setModel(new DefaultComboBoxModel(vec));
       // This default stays selected until setJobParams replaces it with the job's stored mode.
       iExposureSelection.setSelectedItem(FastTrackConstants.PLATE_READY_NOTHING_REJECTED);

        iOutputPrerequisites.add(new JLabel(Loc.translate("FT.JobSetup.Imposition.Prerequisites.Separation")), cnts1stColLeftOfBox);
        iOutputPrerequisites.add(iExposureSelection, cnts2ndColRightOfBox);

        iPanelMain.add(iOutputPrerequisites, cntsFullLine);

        iPlateCreation = new JPanel(new GridBagLayout());
        iPlateCreation.setOpaque(false);
        iPlateCreation.setBorder(new TitledBorder(Loc.translate("FT.JobSetup.Imposition.Operations.Title")));

        // Both ticket panels and the operations section exist only when this license check passes;
        // otherwise the fields stay null and every user checks for null.
        boolean imp2griLicensed = BG_TPerm.FlexInfo("flimp2gri");
        if (imp2griLicensed) {
            iCreatePreviewPanel = new CreatePreviewPanel();
            iPlateCreation.add(new JLabel(Loc.translate("FT.JobSetup.Imposition.Operations.Preview")), cnts1stColLeftOfBox);
            iPlateCreation.add(iCreatePreviewPanel, cnts2ndColRightOfBox);
        }

        if (imp2griLicensed) {
            iExportPlatePanel = new ExportPlatePanel();
            iPlateCreation.add(new JLabel(Loc.translate("FT.JobSetup.Imposition.Operations.Plate")), cnts1stColLeftOfBox);
            iPlateCreation.add(iExportPlatePanel, cnts2ndColRightOfBox);
        }

        if (imp2griLicensed)
            iPanelMain.add(iPlateCreation, cntsFullLine);
    }

    /**
     * An interrupted join is only logged, and the caller then continues without waiting.
     */
    private void waitForThreadInit() {
        try {
            iThreadInitialize.join();
        } catch (Exception ex) {
            JM_Log.error(ex.getMessage(), ex);
        }
    }

    /**
     * With no set-job thread ever started, there is nothing to wait for.
     */
    private void waitForThreadSetJob() {
        if (iThreadSetJob == null)
            return;

        try {
            iThreadSetJob.join();
        } catch (Exception ex) {
            JM_Log.error(ex.getMessage(), ex);
        }
    }

    private void waitForThreadSetTempJob() {
        if (iThreadSetTempJob == null)
            return;

        try {
            iThreadSetTempJob.join();
        } catch (Exception ex) {
            JM_Log.error(ex.getMessage(), ex);
        }
    }

    /**
     * The caller blocks until the previous load has finished, so at most one set-job thread runs
     * and the newest job id wins.
     */
    private void setJob(String jid) {
        waitForThreadSetJob();
        iThreadSetJob = new ThreadSetJob(jid);
        iThreadSetJob.start();
    }

    /**
     * Serialised like setJob, so template loads never overlap one another.
     */
    private void setTempJob(String jid) {
        waitForThreadSetTempJob();
        iThreadSetTempJob = new ThreadSetTempJob(jid);
        iThreadSetTempJob.start();
    }

    /**
     * A null id fills the panels with defaults, while a real id loads the stored parameters and
     * plate-ready mode; the flag selects the ticket fallback rules in the ticket panels.
     */
    private void setJobParams(String aJobID, boolean iFromTemplate) throws Exception {
        int plateReadyMode = FastTrackConstants.PLATE_READY_NOTHING_REJECTED;
        if (null != aJobID)
        {
            Hashtable jobProperties = JM_Manager.getInstance().getJobParemeterManager().getJobParameters(aJobID);
            plateReadyMode = JM_Manager.getInstance().getPlateManager().getPlateReadyMode(aJobID);

            if (null != iCreatePreviewPanel)
                iCreatePreviewPanel.setJobParameters(aJobID, jobProperties, iFromTemplate);

            if (null != iExportPlatePanel)
                iExportPlatePanel.setJobParameters(aJobID, jobProperties, iFromTemplate);
        }
        else
        {
            if (null != iCreatePreviewPanel)
                iCreatePreviewPanel.setJobParameters(null, null, iFromTemplate);
            
            if (null != iExportPlatePanel)
                iExportPlatePanel.setJobParameters(null, null, iFromTemplate);
        }

        // A mode that is not among the combo's items leaves the previous selection, because a
        // non-editable JComboBox ignores items it does not contain.
        iExposureSelection.setSelectedItem(plateReadyMode);

        iUseCaseSelectionPanel.setJob(aJobID);
    }

    private boolean isTicketAvailable(String aTicketID) {
        // A ticket counts as available when the monitor returns a proxy for it.
        return (iTicketMonitor.getTicketProxy(aTicketID) != null);
    }

     /**
     *
     * Panel with job task for creating a job preview
     */
    private class CreatePreviewPanel extends JPanel
    {
        private FT_TicketLabel mTicketLabel;
        private JButton mBrowseButton;
        private String mTicketID;

        /**
         * The label takes the spare width, and the button sits to its right with a 5-pixel gap.
         */
        public CreatePreviewPanel() {
            setOpaque(false);
            mTicketLabel = new FT_TicketLabel();
            mBrowseButton = new JButton(Loc.translate("FT.JobSetup.Automation.Button.SelectTask"));

            setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridx = gc.gridy = 0;
            gc.weightx = 1;
            gc.anchor = GridBagConstraints.WEST;
            add(mTicketLabel, gc);
            gc.gridx++;
            gc.insets.left = 5;
            gc.weightx = 0;
            add(mBrowseButton, gc);

            mBrowseButton.addActionListener(new BrowseHandler());
        }

        /**
         * There are three cases: no job uses the global default ticket; a job's own parameters are
         * shown as stored, even if the ticket is missing; a template's ticket falls back through a
         * chain of defaults.
         */
        public void setJobParameters(String aJobId, Hashtable aJobParameters, boolean aFromTemplate)
        {
            if (null == aJobId)
            {
                // set the default ticket if it's available
                String ticketID = IMP2GRS_TICKET_PATH + "/Default";
                if (!isTicketAvailable(ticketID))
                    ticketID = null; // disable ticket if default is not available
                
                mTicketLabel.setTicket(ticketID, iTicketMonitor);
                mTicketID = ticketID;
            }
            else if (!aFromTemplate)
            {
                // show the defined ticket for the job
                String ticketID = FT_ClientToolBox.changeJob((String) aJobParameters.get("Plate.CreatePreviewTicket"), aJobId);
                mTicketLabel.setTicket(ticketID, iTicketMonitor);
                mTicketID = ticketID;
            }
            else
            {
                // show the defined ticket for the job
                String ticketID = FT_ClientToolBox.changeJob((String) aJobParameters.get("Plate.CreatePreviewTicket"), aJobId);
                if (!isTicketAvailable(ticketID))
                {
                    // use the default task if the defined task is not available
                    ticketID = IMP2GRS_TICKET_PATH + "/Default";
                    // get a global ticket (workflow) or a local ticket (the combination is not allowed in the UI)
                    ticketID = "jft://" + aJobId + "/" + ticketID;
                    if (!isTicketAvailable(ticketID))
                    {
                        ticketID = IMP2GRS_TICKET_PATH + "/Default";
                        if (!isTicketAvailable(ticketID)){
                            ticketID = null; // ticket is disabled
                        }
                    }
                }

                mTicketLabel.setTicket(ticketID, iTicketMonitor);
                mTicketID = ticketID;
            }
        }

        public void save(String aJobId, JobParameterManagerService manager) throws Exception
        {
            // Stored through changeJob with "<jid>", so setJobParameters can map it back to a
            // concrete job with changeJob.
            manager.setJobParameter(aJobId, "Plate.CreatePreviewTicket", FT_ClientToolBox.changeJob(mTicketID, "<jid>"));
        }

		private class BrowseHandler implements ActionListener
		{

			public void actionPerformed(ActionEvent actionevent)
			{
				// The dialog offers only the preview ticket paths and gets a reference to the
				// current job in the fixed slot order name, folder, type, id and wrapper.
				Vector v = new Vector();
				v.addAll(Arrays.asList(PLATE_PREVIEW_TICKETS));
				PL_TJobElement jobElement = GetJob();
				Object[] refData = new Object[5];
				refData[2] = BG_TJFRef.sTypeJF;
				refData[1] = jobElement.GetJobFolder();
				refData[0] = jobElement.GetWrapper().getName();
				refData[3] = jobElement.GetWrapper().getJID();
				refData[4] = jobElement.GetWrapper();
				BG_TJFRef lObject4Dialog = new BG_TJFRef(refData);

				String lFullTicketName = TGFS_TTicketPickDialog.PickTicket(SwingUtilities.getWindowAncestor(CreatePreviewPanel.this), Loc.translate("FT.JobSetup.Automation.Norm.Browser.Title"), lObject4Dialog, null, v);
				// A null result, as when the dialog is cancelled, keeps the current ticket.
				if (lFullTicketName != null)
				{
					mTicketID = lFullTicketName;
					mTicketLabel.setTicket(lFullTicketName, iTicketMonitor);
				}
			}
		}
    }
	
    /**
     *
     * Panel to handle job task for exposing the job
     */
    private class ExportPlatePanel extends JPanel
    {
        private FT_TicketLabel mTicketLabel;
        private JButton mBrowseButton;
        private String mTicketID;

        public ExportPlatePanel() {
            setOpaque(false);
            mTicketLabel = new FT_TicketLabel();
            mBrowseButton = new JButton(Loc.translate("FT.JobSetup.Automation.Button.SelectTask"));

            setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridx = gc.gridy = 0;
            gc.weightx = 1;
            gc.anchor = GridBagConstraints.WEST;
            add(mTicketLabel, gc);
            gc.gridx++;
            gc.insets.left = 5;
            gc.weightx = 0;
            add(mBrowseButton, gc);

            mBrowseButton.addActionListener(new BrowseHandler());
        }

        /**
         * This follows the same three cases as the preview panel, but reads the
         * "Plate.ExportPlateTicket" parameter; its defaults still use the same default ticket
         * path.
         */
        public void setJobParameters(String aJobId, Hashtable aJobParameters, boolean aFromTemplate)
        {
            if (null == aJobId)
            {
                // set the default ticket if it's available
                String ticketID = IMP2GRS_TICKET_PATH + "/Default";
                if (!isTicketAvailable(ticketID))
                    ticketID = null; // disable ticket if default is not available
                
                mTicketLabel.setTicket(ticketID, iTicketMonitor);
                mTicketID = ticketID;
            }
            else if (!aFromTemplate)
            {
                // show the defined ticket for the job
                String ticketID = FT_ClientToolBox.changeJob((String) aJobParameters.get("Plate.ExportPlateTicket"), aJobId);
                mTicketLabel.setTicket(ticketID, iTicketMonitor);
                mTicketID = ticketID;
            }
            else
            {
                // show the defined ticket for the job
                String ticketID = FT_ClientToolBox.changeJob((String) aJobParameters.get("Plate.ExportPlateTicket"), aJobId);
                if (!isTicketAvailable(ticketID))
                {
                    // use the default task if the defined task is not available
                    ticketID = IMP2GRS_TICKET_PATH + "/Default";
                    // get a global ticket (workflow) or a local ticket (the combination is not allowed in the UI)
                    ticketID = "jft://" + aJobId + "/" + ticketID;
                    if (!isTicketAvailable(ticketID))
                    {
                        ticketID = IMP2GRS_TICKET_PATH + "/Default";
                        if (!isTicketAvailable(ticketID)){
                            ticketID = null; // ticket is disabled
                        }
                    }
                }

                mTicketLabel.setTicket(ticketID, iTicketMonitor);
                mTicketID = ticketID;
            }
        }

        public void save(String aJobId, JobParameterManagerService manager) throws Exception
        {
            // Saved with the same "<jid>" mapping as the preview ticket, under its own parameter
            // key.
            manager.setJobParameter(aJobId, "Plate.ExportPlateTicket", FT_ClientToolBox.changeJob(mTicketID, "<jid>"));
        }

		private class BrowseHandler implements ActionListener
		{

			public void actionPerformed(ActionEvent actionevent)
			{
				// This dialog is offered the full list of export ticket paths instead of the
				// single preview path.
				Vector v = new Vector();
				v.addAll(Arrays.asList(EXPOSE_TICKETS));
				PL_TJobElement jobElement = GetJob();
				Object[] refData = new Object[5];
				refData[2] = BG_TJFRef.sTypeJF;
				refData[1] = jobElement.GetJobFolder();
				refData[0] = jobElement.GetWrapper().getName();
				refData[3] = jobElement.GetWrapper().getJID();
				refData[4] = jobElement.GetWrapper();
				BG_TJFRef lObject4Dialog = new BG_TJFRef(refData);

				String lFullTicketName = TGFS_TTicketPickDialog.PickTicket(SwingUtilities.getWindowAncestor(ExportPlatePanel.this), Loc.translate("FT.JobSetup.Automation.Norm.Browser.Title"), lObject4Dialog, null, v);
				// A null pick leaves the current export ticket unchanged.
				if (lFullTicketName != null)
				{
					mTicketID = lFullTicketName;
					mTicketLabel.setTicket(lFullTicketName, iTicketMonitor);
				}
			}
		}
    }

    private class ThreadSetJob extends Thread
    {
        private String iJobId = null;

        public ThreadSetJob(String aJobId) {
            setName("JobSetupPanel SetJob");
            iJobId = aJobId;
        }

        /**
         * Joins the build thread first, so the panels and combo exist before they are filled.
         */
        public void run() {
            waitForThreadInit();
            try {
                setJobParams(iJobId, false);
            } catch (Exception ex) {
                // A load failure is shown in this panel, and Save skips while that error panel is
                // present.
                ExceptionHandler.handleExceptionInPanel(FT_JobSetupPanel.this, ex);
            }
        }
    }

    private class ThreadSetTempJob extends Thread
    {
        private String iJobId = null;

        public ThreadSetTempJob(String aJobId) {
            setName("JobSetupPanel SetTempJob");
            iJobId = aJobId;
        }

        public void run() {
            // Joins the set-job thread, which itself joined the build thread, so the template's
            // values overwrite the job's.
            waitForThreadSetJob();
            // When the task launcher is not servicing, the template values are not applied at all.
            if(!TaskLauncherClient.isServicing())
                return;
            try {
                setJobParams(iJobId, true);
            } catch (Exception ex) {
                ExceptionHandler.handleExceptionInPanel(FT_JobSetupPanel.this, ex);
            }
        }
    }

    public class ExposureCellRenderer extends DefaultListCellRenderer
    {
        private ListCellRenderer mDelegate;

        public ExposureCellRenderer(ListCellRenderer aDelegate) {
            super();
            mDelegate = aDelegate;
        }

        public Component getListCellRendererComponent(JList aList, Object aValue, int aIndex, boolean aIsSelected, boolean aIsFocus) {
            // Maps a mode to a translation key by suffix: mode 2 becomes
            // "FT.JobSetup.Imposition.Prerequisites.Separation.2", and null, as when nothing is
            // selected, gives empty text.
            Integer mode = (Integer) aValue;
            String text = (mode == null ? "" : Loc.translate("FT.JobSetup.Imposition.Prerequisites.Separation." + mode));

            // Rendering goes to the wrapped renderer with the translated text in place of the
            // Integer, so only the label changes.
            return mDelegate.getListCellRendererComponent(aList, text, aIndex, aIsSelected, aIsFocus);
        }
    }

}
