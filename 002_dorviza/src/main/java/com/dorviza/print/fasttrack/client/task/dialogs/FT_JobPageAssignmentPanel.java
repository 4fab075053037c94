/*
 * A job-setup panel that edits page-assignment settings for one job: an assignment expression with
 * a page offset, a reassignment checkbox and a replacement-status choice. The constructor shows a
 * wait text and builds the real widgets on a background thread. Init and SetTemplateJob each start
 * a worker that reads stored job parameters into those widgets, and Show waits for those workers
 * before putting the built panel in place on the Swing event thread. Save waits for the same
 * workers and writes the four values back as job parameters, while the Apply button sends the
 * expression and offset to the pagelist manager for all books of the job. The workers run in
 * order: the job loader waits for initialization, and the template loader waits for the job
 * loader.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobElement;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobPanelComponent;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.task.ExceptionHandler;
import com.dorviza.print.fasttrack.client.task.TaskLauncherClient;
import com.dorviza.print.fasttrack.server.session.retriever.PagelistStatusRetrieverServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.JobParameterManagerService;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class FT_JobPageAssignmentPanel extends PL_TJobPanelComponent {
	/**
	 * Value stored as "Assignment.Mode": index 1 when the reassignment box is ticked, index 0
	 * otherwise, and each string equals its index.
	 */
	private static String[] AUTOASSIGNMENT_MODES = new String[] {
		String.valueOf(0), String.valueOf(1)
	};
	/**
	 * Values stored as "Replacement.Mode", picked by the combo box's selected index; each string
	 * equals its index, so the four entries line up with the four combo items 0 to 3.
	 */
	private static String[] REASSIGNMENT_MODES = new String[] {
		String.valueOf(0), String.valueOf(1),
		String.valueOf(2), String.valueOf(3)
	};
	
	private JPanel iReplacementPrerequisites = null;
	private JPanel iAutoPageAssignmentPanel = null;
	private FT_PageAssignmentPanel iPageAssignmentPanel = null;
	private JButton iAutoPageAssignmentApply = null;
	
	/**
	 * Stays null until initialize has run, and is set back to null when TaskLauncherClient setup
	 * fails, which keeps Show from putting it in place.
	 */
	private JPanel iPanelMain = null;
	
	private JCheckBox iAllowReassignment = null;
	private JComboBox iReplacementSelector = null;
	
	/**
	 * Last started loader threads, kept so that a new load, Save and Show can join them before
	 * reading or writing the widgets.
	 */
	private ThreadSetJob iThreadSetJob = null;
	private ThreadSetTempJob iThreadSetTempJob = null;
	private Thread iThreadInitialize = null;
	private Thread iThreadShow = null;

	static {
		// Runs once per class load; the constructor adds a second database for each new instance.
		com.barco.bg.core.server.Localization.Loc.addDatabase("fasttrack_plugins");
	}
	
	public FT_JobPageAssignmentPanel() {
		setOpaque(false);
	    
	    com.barco.bg.core.server.Localization.Loc.addDatabase("fasttrack_task");

		setLayout(new BorderLayout());
		
		// Placeholder text, shown until Show replaces the panel contents with iPanelMain.
		JTextPane lLabel = new JTextPane();
		lLabel.setOpaque(false);
		lLabel.setEditable(false);
		lLabel.setFocusable(false);
		lLabel.setText(com.barco.bg.core.server.Localization.Loc.translate("BaseView.TableWait.Info"));
		add(lLabel, BorderLayout.NORTH);
		
		// initialize runs before the launcher setup, so the widgets exist even when that setup
		// throws.
		iThreadInitialize = new Thread() {
			public void run() {
				initialize();
				try {
					TaskLauncherClient.initStaticWithEx();
				} catch (Exception e) {
					iPanelMain = null;
					ExceptionHandler.handleExceptionInPanel(FT_JobPageAssignmentPanel.this, e);
				}
			}
		};
		iThreadInitialize.start();
	}
	
	private void initialize() {
	    // Whole sections fill the row and stretch horizontally.
	    GridBagConstraints gcMainFill = new GridBagConstraints();
	    gcMainFill.anchor = GridBagConstraints.WEST;
	    gcMainFill.insets = new Insets(3, 3, 3, 3);
	    gcMainFill.fill = GridBagConstraints.BOTH;
	    gcMainFill.gridwidth = GridBagConstraints.REMAINDER;
	    gcMainFill.weightx = 1.0;
	    
	    // Labels keep their natural size and take the next-to-last cell of a row (RELATIVE).
	    GridBagConstraints gcLabelFill = new GridBagConstraints();
	    gcLabelFill.anchor = GridBagConstraints.WEST;
	    gcLabelFill.insets = new Insets(3, 3, 3, 3);
	    gcLabelFill.fill = GridBagConstraints.NONE;
	    gcLabelFill.gridwidth = GridBagConstraints.RELATIVE;
	    gcLabelFill.weightx = 0;

	    // Fields stretch and end the row, so each label and field pair forms one row.
	    GridBagConstraints gcLabelFillD = new GridBagConstraints();
	    gcLabelFillD.anchor = GridBagConstraints.WEST;
	    gcLabelFillD.insets = new Insets(3, 3, 3, 3);
	    gcLabelFillD.fill = GridBagConstraints.BOTH;
	    gcLabelFillD.gridwidth = GridBagConstraints.REMAINDER;
	    gcLabelFillD.weightx = 1.0;
		
		iPanelMain = new JPanel(new GridBagLayout());
		iPanelMain.setOpaque(false);

		iAutoPageAssignmentPanel = new JPanel(new GridBagLayout());
		iAutoPageAssignmentPanel.setOpaque(false);
		iAutoPageAssignmentPanel.setBorder(new TitledBorder(Loc.translate("FT.JobSetup.Imposition.AutoPageAssign.Title")));
		iAutoPageAssignmentPanel.add(new JLabel(Loc.translate("FT.JobSetup.Imposition.AutoPageAssign.Expression")), gcLabelFill);
		iPageAssignmentPanel = new FT_PageAssignmentPanel();
		iAutoPageAssignmentPanel.add(iPageAssignmentPanel, gcLabelFillD);
		iAutoPageAssignmentPanel.add(new JLabel(Loc.translate("FT.JobSetup.Imposition.AutoPageAssign.Offset")), gcLabelFill);
		// The offset field belongs to iPageAssignmentPanel, so its getters return both the
		// expression and the offset.
		iAutoPageAssignmentPanel.add(iPageAssignmentPanel.getPageOffsetTextField(), gcLabelFillD);
		
		iAllowReassignment = new JCheckBox(Loc.translate("ft_dialogs.pageassign.allowreassign"), false);
		iAllowReassignment.setOpaque(false);
		iAutoPageAssignmentPanel.add(iAllowReassignment, gcLabelFillD);
		
		JPanel lApplyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		lApplyPanel.setOpaque(false);
		iAutoPageAssignmentApply = new JButton(Loc.translate("FT.JobSetup.Imposition.AutoPageAssign.Apply"));
		lApplyPanel.add(iAutoPageAssignmentApply);
		iAutoPageAssignmentPanel.add(lApplyPanel, gcLabelFillD);

		iAutoPageAssignmentApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// With no job or no job id, a click does nothing.
					String jobId = GetJob() == null ? null : GetJob().GetWrapper().getJID();
					if (jobId == null) {
						return;
					}
					// The finally block clears the busy state even when the pagelist call throws;
					// that exception then reaches the outer catch.
					BGUtilities.setGlobalBusyOn(FT_JobPageAssignmentPanel.this);
					try {
						JM_Manager.getInstance().getPagelistManager().setAllBooksRegExp(
								jobId,
								iPageAssignmentPanel.getAssignmentRegExp(),
								iPageAssignmentPanel.getAssignmentOffset());
					} finally {
						BGUtilities.setGlobalBusyOff(FT_JobPageAssignmentPanel.this);
					}
				} catch (Exception ex) {
					ExceptionHandler.handleExceptionInPanel(FT_JobPageAssignmentPanel.this, ex);
				}
			}
		});
		iPanelMain.add(iAutoPageAssignmentPanel, gcMainFill);
		
		// Items are the Integers 0 to 3, so an item's value equals its index, and
		// ReplacementCellRenderer turns each one into localized text.
		iReplacementSelector = new JComboBox();
		Vector<Integer> lSelectorItems = new Vector<Integer>();
		for (int i = 0; i < REASSIGNMENT_MODES.length; i++) {
			lSelectorItems.add(Integer.valueOf(i));
		}
		iReplacementSelector.setRenderer(new ReplacementCellRenderer(iReplacementSelector.getRenderer()));
		iReplacementSelector.setModel(new DefaultComboBoxModel<Integer>(lSelectorItems));
		// Item 1 matches the default that setJobParams uses when "Replacement.Mode" is absent.
		iReplacementSelector.setSelectedItem(Integer.valueOf(1));

		iReplacementPrerequisites = new JPanel(new GridBagLayout());
		iReplacementPrerequisites.setOpaque(false);
		iReplacementPrerequisites.setBorder(new TitledBorder(Loc.translate("FT.JobSetup.PageReassignment.Rules.Title")));
		iReplacementPrerequisites.add(new JLabel(Loc.translate("FT.JobSetup.PageReassignment.Rules.Status")), gcLabelFill);
		iReplacementPrerequisites.add(iReplacementSelector, gcLabelFillD);
		iPanelMain.add(iReplacementPrerequisites, gcMainFill);
	}
	
	/**
	 * Blocks the caller until initialize has built the widgets; if the join is interrupted, the
	 * interruption is logged and the caller goes on.
	 */
	private void waitForThreadInit() {
		try {
			iThreadInitialize.join();
		} catch (Exception e) {
			JM_Log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Returns at once when no job load was ever started.
	 */
	private void waitForThreadSetJob() {
		if (iThreadSetJob == null) {
			return;
		}
		try {
			iThreadSetJob.join();
		} catch (Exception e) {
			JM_Log.error(e.getMessage(), e);
		}
	}
	
	private void waitForThreadSetTempJob() {
		if (iThreadSetTempJob == null) {
			return;
		}
		try {
			iThreadSetTempJob.join();
		} catch (Exception e) {
			JM_Log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Joining the previous loader first makes job loads run one after another, in the order they
	 * were started.
	 */
	private void setJob(String aJobIdentifier) {
		waitForThreadSetJob();
		iThreadSetJob = new ThreadSetJob(aJobIdentifier);
		iThreadSetJob.start();
	}
	
	private void setTempJob(String aJobIdentifier) {
		waitForThreadSetTempJob();
		iThreadSetTempJob = new ThreadSetTempJob(aJobIdentifier);
		iThreadSetTempJob.start();
	}
	
	/**
	 * Requires GetJob() to return a job; the parameters are read later on a ThreadSetJob.
	 */
	public void Init() {
		String jid = GetJob().GetWrapper().getJID();
		JM_Log.debug("init (job="+jid+")");
		setJob(jid);
	}
	
	public void SetTemplateJob(PL_TJobElement aTemplateJobElement) {
		String jid = aTemplateJobElement.GetWrapper().getJID();
		JM_Log.debug("set template job (job="+jid+")");
		setTempJob(jid);
	}

	public String changeJob(String aString, String aNewJobIdentifier) {
		if ((aString == null) || (aString.length() == 0)) {
			return null;
		}
		if (!aString.startsWith("jft://")) {
			return aString;
		}
		return "jft://"+aNewJobIdentifier+"/"+aString.substring(aString.indexOf('/', "jft://".length())+1);
	}

	/**
	 * Returns null on success or when nothing is saved, and the exception message when writing
	 * fails.
	 */
	public String Save() {
		try {
			// The job and template loads finish first so that their values are the ones stored.
			waitForThreadSetJob();
			waitForThreadSetTempJob();
			// Nothing is written while the widgets are still being built or while the panel shows
			// an error, so values from unbuilt or failed widgets are not stored.
			if (iThreadInitialize.isAlive() || ExceptionHandler.isExceptionPanel(this)) {
				return null;
			}
			String jobIdentifier = GetJob().GetWrapper().getJID();
			JM_Log.debug("save (job="+jobIdentifier+")");
			if (jobIdentifier != null) {
				JobParameterManagerService lParamMgr = JM_Manager.getInstance().getJobParemeterManager();
				lParamMgr.setJobParameter(jobIdentifier, "Book.DefaultPageAssignmentRegExp", iPageAssignmentPanel.getAssignmentRegExp());
				lParamMgr.setJobParameter(jobIdentifier, "Book.DefaultPageAssignmentOffset", String.valueOf(iPageAssignmentPanel.getAssignmentOffset()));
				// Example: box ticked gives index 1, so "1" is stored.
				lParamMgr.setJobParameter(jobIdentifier, "Assignment.Mode", AUTOASSIGNMENT_MODES[iAllowReassignment.isSelected() ? 1 : 0]);
				lParamMgr.setJobParameter(jobIdentifier, "Replacement.Mode", REASSIGNMENT_MODES[iReplacementSelector.getSelectedIndex()]);
			}
		} catch (Exception e) {
			JM_Log.error(e.getMessage(), e);
			return e.getMessage();
		}
		return null;
	}

	/**
	 * Returns the localized tab title rather than a name set through setName.
	 */
	public String getName() {
		return com.barco.bg.core.server.Localization.Loc.translate("FT.JobSetup.PageAssignment.Title");
	}
	
	protected boolean ShowWhenCopying() {
		return true;
	}
	
	/**
	 * Reads the job's stored parameters into the widgets. Missing entries fall back to an empty
	 * expression, offset 0, reassignment off and replacement item 1. A non-numeric stored value
	 * makes parseInt throw, and the callers report that through ExceptionHandler. A null id leaves
	 * the widgets as they are.
	 */
	private void setJobParams(String aJobIdentifier) throws Exception {
		if (aJobIdentifier != null) {
			Hashtable jobParams = JM_Manager.getInstance().getJobParemeterManager().getJobParameters(aJobIdentifier);

			String lParamValue = (String)jobParams.get("Book.DefaultPageAssignmentRegExp");
			iPageAssignmentPanel.setAssignmentRegExp((lParamValue == null) ? "" : lParamValue);

			lParamValue = (String)jobParams.get("Book.DefaultPageAssignmentOffset");
			iPageAssignmentPanel.setAssignmentOffset((lParamValue == null) ? 0 : Integer.parseInt(lParamValue));

			lParamValue = (String)jobParams.get("Assignment.Mode");
			int lAssignmentMode = (lParamValue == null) ? 0 : Integer.parseInt(lParamValue);
			iAllowReassignment.setSelected(lAssignmentMode == 1);

			lParamValue = (String)jobParams.get("Replacement.Mode");
			int lReplacementMode = (lParamValue == null) ? 1 : Integer.parseInt(lParamValue);
			// The stored value is used directly as the combo index; for example "3" selects the
			// last item.
			iReplacementSelector.setSelectedIndex(lReplacementMode);
		}
	}
	
	public void Show() {
		// A show worker that is still running is not started a second time.
		if (iThreadShow != null && iThreadShow.isAlive()) {
			return;
		}
		iThreadShow = new Thread() {
			public void run() {
				waitForThreadSetJob();
				waitForThreadSetTempJob();
				// The panel is swapped on the event thread, since Swing components are changed
				// there.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							if (iPanelMain != null) {
								removeAll();
								add(iPanelMain, BorderLayout.NORTH);
								revalidate();
								repaint();
							}
						} catch (Exception e) {
							ExceptionHandler.handleExceptionInPanel(FT_JobPageAssignmentPanel.this, e);
						}
					}
				});
			}
		};
		iThreadShow.start();
	}
	
	private class ThreadSetJob extends Thread {
		private String iJobId = null;
		
		public ThreadSetJob(String aJobIdentifier) {
			setName("JobSetupPanel SetJob");
			iJobId = aJobIdentifier;
		}
		
		public void run() {
			// The widgets must exist before setJobParams writes into them.
			waitForThreadInit();
			try {
				setJobParams(iJobId);
				// the apply button is only kept if the job has books
				if ((iAutoPageAssignmentApply != null) && ((iJobId == null) || (!PagelistStatusRetrieverServiceUtil.getHome().create().hasBook(iJobId)))) {
					iAutoPageAssignmentPanel.remove(iAutoPageAssignmentApply);
					// Setting the field to null also keeps later loads from removing the button
					// again.
					iAutoPageAssignmentApply = null;
				}
			} catch (Exception e) {
				ExceptionHandler.handleExceptionInPanel(FT_JobPageAssignmentPanel.this, e);
			}
		}
	}

	private class ThreadSetTempJob extends Thread {
		private String iJobId = null;
		
		public ThreadSetTempJob(String aJobIdentifier) {
			setName("Job Page Assignment Setting");
			iJobId = aJobIdentifier;
		}
		
		public void run() {
			// Template values are applied after the job's own values, so they overwrite them.
			waitForThreadSetJob();
			// When TaskLauncherClient.isServicing() is false, the template's values are not
			// applied and the job's own values stay.
			if (!TaskLauncherClient.isServicing()) {
				return;
			}
			try {
				setJobParams(iJobId);
			} catch (Exception e) {
				ExceptionHandler.handleExceptionInPanel(FT_JobPageAssignmentPanel.this, e);
			}
		}
	}

	/**
	 * Shows each Integer item as the localized text for the status key plus the index; for
	 * example, item 2 uses "FT.JobSetup.PageReassignment.Rules.Status2". Drawing is passed to the
	 * combo box's original renderer, so the combo keeps its look.
	 */
	private class ReplacementCellRenderer extends DefaultListCellRenderer {
		private ListCellRenderer mDelegate;
		
		public ReplacementCellRenderer(ListCellRenderer aDelegate) {
			mDelegate = aDelegate;
		}
		
		public Component getListCellRendererComponent(JList aList, Object aValue, int anIndex, boolean aSelected, boolean aCellHasFocus) {
			Integer lStatusIndex = (Integer)aValue;
			// A null value is drawn as empty text.
			String lStatusName = (lStatusIndex == null) ? "" : Loc.translate("FT.JobSetup.PageReassignment.Rules.Status"+lStatusIndex);
			return mDelegate.getListCellRendererComponent(aList, lStatusName, anIndex, aSelected, aCellHasFocus);
		}
	}
}
