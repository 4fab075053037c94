// Stand-in for the Pilot's task ticket editor (TGF_TTicketEditor): builds a task options panel by class name on a new ticket of its task, saves the options into the ticket, reopens the saved ticket and launches TicketsToLaunch's tickets on the task manager, in the job of the Pilot frame it was opened from.
package com.barco.bg.core.server.ui.tgf;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TJFRef;
import com.barco.bg.core.server.ui.pilot2.PL_IFrameContext;
import com.barco.bg.core.server.ui.pilot2.PL_TFrame;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobElement;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class TGF_TTicketEditor
{
	/** Volume under which the editor registers saved tickets with the ticket monitor. */
	public static final String sVolume = "local";

	private final String iPanelClass;
	private final String iTaskName;
	private final PL_TProxyProvider iProxyProvider;
	/** The context of the Pilot frame the editor was opened from: the ticket's job is the one selected there; null outside the shell. */
	private final PL_IFrameContext iFrameContext;
	private final T_TName iTemplateNames = new T_TName();
	private TGF_TAbstractOptionsPanel iPanel;
	private AT_TTicket iTicket;
	private JDialog iDialog;
	private BG_TFileInfo[] iLaunchInputs = new BG_TFileInfo[0];

	/** A new ticket of the task (the panel's task, TaskName, when none is given). */
	public TGF_TTicketEditor(String pPanelClass, String pTaskName) throws Exception
	{
		this(pPanelClass, pTaskName, null);
	}

	/** A new ticket of the task in the job selected in the Pilot frame whose context is pFrameContext. */
	public TGF_TTicketEditor(String pPanelClass, String pTaskName, PL_IFrameContext pFrameContext) throws Exception
	{
		iPanelClass = pPanelClass;
		iFrameContext = pFrameContext;
		iTaskName = pTaskName != null ? pTaskName : TaskName(pPanelClass);
		iProxyProvider = new PL_TProxyProvider(Finder.getHost());
		AT_TTicket lDefault = new AT_TProxy(iProxyProvider.GetHost()).Load(iTaskName + "/Default");
		AT_TTicket lTicket = lDefault != null ? lDefault : new AT_TTicket();
		lTicket.SetTaskName(iTaskName);
		open(lTicket, false);
	}

	private void open(AT_TTicket pTicket, boolean pPersisted) throws Exception
	{
		iTicket = pTicket;
		iPanel = (TGF_TAbstractOptionsPanel) Class.forName(iPanelClass).getConstructor().newInstance();
		TGF_TAbstractOptionsModel lModel = iPanel.getModel();
		lModel.setTemplateNames(iTemplateNames);
		lModel.setProxyProvider(iProxyProvider);
		lModel.setHost(iProxyProvider.GetHost());
		setJob(lModel);
		lModel.setInputs(iLaunchInputs);
		lModel.setMain(new TGF_IMain()
		{
			public BG_TFileInfo[] getInputs()
			{
				return iLaunchInputs;
			}
		});
		lModel.setTicket(pTicket, pPersisted);
		iPanel.update();
	}

	/**
	 * The task of a panel: the task the task manager routes (TaskManager/TaskHandlers) whose name ends with the
	 * panel's class name less "OptionsPanel"/"Panel", case aside ("applycreep" for Creep_TOptionsPanel); that
	 * name itself when no routed task has it.
	 */
	public static String TaskName(String pPanelClass) throws Exception
	{
		String lName = pPanelClass.substring(pPanelClass.lastIndexOf('.') + 1).replaceAll("_?T?(Options)?Panel$", "");
		Object lRouted = Finder.getConfigServer().Get(TM_TProxy.sHandlersPath);
		if (lRouted instanceof BG_TTree)
			for (String lTask : ((BG_TTree) lRouted).GetChildrenList())
				if (lTask.toLowerCase().endsWith(lName.toLowerCase()))
					return lTask;
		return lName;
	}

	/**
	 * The job the ticket is edited in: the job selected in the Pilot frame the editor was opened from, else the
	 * folder named by the setting bg.jobfolder, if any.
	 */
	private void setJob(TGF_TAbstractOptionsModel pModel)
	{
		PL_TJobElement lJob = iFrameContext == null ? null : (PL_TJobElement) iFrameContext.GetJob();
		String lJobFolder = System.getProperty("bg.jobfolder");
		if (lJob != null)
			pModel.setJobFolder(new BG_TJFRef(new Object[] { lJob.GetWrapper().getName(), lJob.GetJobFolder(), BG_TJFRef.sTypeJF, lJob.GetUniqueID(), null }), (String) lJob.GetUniqueID());
		else if (lJobFolder != null)
			pModel.setJobFolder(new BG_TJFRef(new Object[] { new File(lJobFolder).getName(), FS_TProxy.Url(new File(lJobFolder)), BG_TJFRef.sTypeJF, null, null }), new File(lJobFolder).getName());
	}

	public TGF_TAbstractOptionsPanel getPanel()
	{
		return iPanel;
	}

	/** The ticket the panel edits. */
	public AT_TTicket getTicket()
	{
		return iTicket;
	}

	/** The full name the ticket is saved under on the ticket server: "local/<task>". */
	public String getTicketName()
	{
		return TGFS_TTicket.MakeFullTicketName(sVolume, iTaskName);
	}

	/** OK: the panel commits its widgets and the ticket is saved on the ticket server; answers the saved copy. */
	public AT_TTicket Save()
	{
		iPanel.launch();
		iPanel.getModel().launch();
		AT_TProxy lTicketServer = new AT_TProxy(iProxyProvider.GetHost());
		lTicketServer.Save(getTicketName(), iTicket);
		TGFS_TTicketMonitor.getRegisteredInstance(iProxyProvider).registerTicket(getTicketName());
		return lTicketServer.Load(getTicketName());
	}

	/** Opens a new panel on the ticket saved on the ticket server. */
	public void Reopen() throws Exception
	{
		open(new AT_TProxy(iProxyProvider.GetHost()).Load(getTicketName()), true);
	}

	/**
	 * Launches the edited ticket on the input files: OKToLaunch may refuse (its reason comes back
	 * as a TGFS_ELaunchException), else each ticket TicketsToLaunch answers is handed to the task
	 * manager. A model that answers null gets one ticket per input file, or all files in one ticket
	 * when it set the launch option "forceGroupedLaunching". Opened from a Pilot frame, the tickets
	 * carry the job selected in it. A ticket without an output is launched with an empty one.
	 * Answers the task ids.
	 */
	public String[] Launch(BG_TFileInfo[] pInputs) throws Exception
	{
		TGF_TAbstractOptionsModel lModel = iPanel.getModel();
		setJob(lModel);
		iPanel.launch();
		lModel.launch();
		boolean lOK;
		try
		{
			lOK = lModel.OKToLaunch();
		}
		catch (TGFS_ELaunchException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new TGFS_ELaunchException(e.getMessage() != null ? e.getMessage() : e.toString());
		}
		if (!lOK)
			throw new TGFS_ELaunchException("The task refuses to launch with these options.");
		lModel.setInputs(pInputs);
		AT_TTicket[] lTickets = lModel.TicketsToLaunch(pInputs, iTicket, lModel);
		if (lTickets == null && Boolean.TRUE.equals(lModel.GetLaunchOption("forceGroupedLaunching")))
			lTickets = new AT_TTicket[] { TGF_TDefaultOptionsModel.TicketWithInputs(iTicket, pInputs) };
		else if (lTickets == null)
		{
			// No tickets of its own: one ticket per input file.
			lTickets = new AT_TTicket[pInputs == null ? 0 : pInputs.length];
			for (int i = 0; i < lTickets.length; i++)
				lTickets[i] = TGF_TDefaultOptionsModel.TicketWithInputs(iTicket, new BG_TFileInfo[] { pInputs[i] });
		}
		TM_TProxy lTaskManager = new TM_TProxy(iProxyProvider.GetHost());
		Vector<String> lIds = new Vector<String>();
		for (AT_TTicket lTicket : lTickets)
		{
			if (lTicket.TaskName() == null)
				lTicket.SetTaskName(iTaskName);
			if (lTicket.JID() == null && iFrameContext != null)
				lTicket.SetJID(lModel.GetJID());
			if (lTicket.OutputDir() == null)
				lTicket.SetOutputDir("");
			if (lTicket.OutputName() == null)
				lTicket.SetOutputName("");
			lIds.add(lTaskManager.CreateTask(lTicket, null, false));
		}
		return lIds.toArray(new String[0]);
	}

	/** The input files the Launch button launches on. */
	public void setLaunchInputs(BG_TFileInfo[] pInputs)
	{
		iLaunchInputs = pInputs;
		iPanel.getModel().setInputs(pInputs);
	}

	/** Shows the panel in a dialog with Save (OK), Reopen, Launch and Close. */
	public void show()
	{
		iDialog = new JDialog((java.awt.Frame) null, iTaskName, false);
		iDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		final JPanel lCenter = new JPanel(new BorderLayout());
		lCenter.add(new JScrollPane(iPanel), BorderLayout.CENTER);
		JPanel lButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton lOK = new JButton("OK");
		final JButton lReopen = new JButton("Reopen");
		JButton lLaunch = new JButton("Launch");
		JButton lClose = new JButton("Close");
		JButton lInputs = new JButton("Inputs...");
		lButtons.add(lInputs);
		lInputs.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JFileChooser lChooser = new JFileChooser();
				lChooser.setMultiSelectionEnabled(true);
				if (lChooser.showOpenDialog(iDialog) != JFileChooser.APPROVE_OPTION)
					return;
				try
				{
					FS_TProxy lFiles = new FS_TProxy(iProxyProvider.GetHost());
					File[] lChosen = lChooser.getSelectedFiles();
					BG_TFileInfo[] lInfos = new BG_TFileInfo[lChosen.length];
					for (int i = 0; i < lChosen.length; i++)
						lInfos[i] = lFiles.GetFileInfo(FS_TProxy.Url(lChosen[i]));
					// The model reads the chosen files as its inputs; model and panel update as on a new ticket.
					setLaunchInputs(lInfos);
					iPanel.getModel().update();
					iPanel.update();
					lCenter.revalidate();
					lCenter.repaint();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(iDialog, ex.toString(), "Inputs", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		lReopen.setEnabled(false);
		lButtons.add(lOK);
		lButtons.add(lReopen);
		lButtons.add(lLaunch);
		lButtons.add(lClose);
		iDialog.getContentPane().add(lCenter, BorderLayout.CENTER);
		iDialog.getContentPane().add(lButtons, BorderLayout.SOUTH);
		lOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				lReopen.setEnabled(true);
				System.out.println("Saved ticket " + getTicketName() + ": " + Save().Parameters());
			}
		});
		lReopen.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					Reopen();
					lCenter.removeAll();
					lCenter.add(new JScrollPane(iPanel), BorderLayout.CENTER);
					fit(iDialog);
					System.out.println("Reopened ticket options: " + iTicket.Parameters());
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(iDialog, ex.toString(), "Reopen", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		lLaunch.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					String[] lIds = Launch(iLaunchInputs);
					System.out.println("Launched tasks: " + Arrays.toString(lIds));
					JOptionPane.showMessageDialog(iDialog, "Launched tasks: " + Arrays.toString(lIds), "Launch", JOptionPane.INFORMATION_MESSAGE);
				}
				catch (TGFS_ELaunchException ex)
				{
					System.out.println("Launch refused: " + ex.getMessage());
					JOptionPane.showMessageDialog(iDialog, ex.getMessage(), "Launch refused", JOptionPane.WARNING_MESSAGE);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					JOptionPane.showMessageDialog(iDialog, ex.toString(), "Launch", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		lClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				iDialog.dispose();
			}
		});
		fit(iDialog);
		iDialog.setLocationRelativeTo(null);
		iDialog.setVisible(true);
	}

	/** Packs the window around the panel, no larger than the screen (the panel scrolls when taller). */
	static void fit(Window pWindow)
	{
		pWindow.pack();
		Rectangle lScreen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		pWindow.setSize(Math.min(pWindow.getWidth(), lScreen.width), Math.min(pWindow.getHeight(), lScreen.height));
		pWindow.validate();
	}

	/** java ... TGF_TTicketEditor <panel class> [task name] */
	public static void main(final String[] pArgs) throws Exception
	{
		if (pArgs.length < 1)
		{
			System.err.println("usage: TGF_TTicketEditor <options panel class> [task name]");
			System.exit(2);
		}
		standin.services.SV_TServices.Start();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				try
				{
					new TGF_TTicketEditor(pArgs[0], pArgs.length > 1 ? pArgs[1] : null).show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					System.exit(1);
				}
			}
		});
	}

	/** The Pilot shell's hook (pilot.ticketEditor): the panel pPanelClass on a new ticket of its task in the frame's job, shown. */
	public static void Open(java.awt.Window pOwner, String pPanelClass) throws Exception
	{
		new TGF_TTicketEditor(pPanelClass, null, pOwner instanceof PL_TFrame ? ((PL_TFrame) pOwner).GetFrameContext() : null).show();
	}
}
