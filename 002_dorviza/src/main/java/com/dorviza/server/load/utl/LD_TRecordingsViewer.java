package com.dorviza.server.load.utl;

import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a panel to control recording and viewing of a recording.
 *
 */
class LD_TRecordingsViewer
	extends JPanel
{
	private static Logger sLogger;
	static
	{
		sLogger = LoggerFactory.getLogger(LD_TRecordingsViewer.class);
	}
	final static private String sAcExit 		= "E";
	final static private String sAcReset 		= "R";
	private LD_TRecordingPanel iRecordingPanel;
	private LD_TMemoryProfilingPanel iProfilingPanel;

	/**
	 * Constructor
	 *
	 * @param	aProperties		properties
	 */
	LD_TRecordingsViewer(Properties aProperties)
	{
		super(new BorderLayout());

		// 10-pixel margin on every side.
		setBorder(new EmptyBorder(10,10,10,10));
		
		iRecordingPanel = new LD_TRecordingPanel();
		// Both panels share the same Properties instance, so settings written by one are seen by
		// the other.
		iRecordingPanel.setProperties(aProperties);
		
		iProfilingPanel = new LD_TMemoryProfilingPanel();
		iProfilingPanel.setProperties(aProperties);
		
		BG_TTabbedPane tabbedPane = new BG_TTabbedPane();
		tabbedPane.addTab("recording",iRecordingPanel);
		tabbedPane.addTab("profiling",iProfilingPanel);
		add("Center",tabbedPane);
	}


	/**
	 * Returns menus for embedding in a menu bar.
	 *
	 */
	JMenu[] getJMenus()
	{
		// New actions and items are built on each call, so every menu bar gets its own.
		TAction acReset = new TAction("Reset",null,sAcReset);
		TAction acExit = new TAction("Exit",null,sAcExit);
		JMenu fileMenu = new JMenu("File");
		fileMenu.add(new JMenuItem(acReset));
		fileMenu.add(new JMenuItem(acExit));

		return new JMenu[]{fileMenu};
	}


	/**
	 * Sets a client recording handler
	 *
	 * @param	aRecordingHandler	recording handler
	 */
	void setRecordingHandler(LD_TRecordingHandler aRecordingHandler)
	{
		// Must be called before Recall, because the recording panel uses the handler without a
		// null check.
		iRecordingPanel.setRecordingHandler(aRecordingHandler);
	}

	/**
         * Sets a client profiling handler
         *
         * @param   aProfilingHandler   profiling handler
         */
	void setProfilingHandler(LD_TProfilingHandler aProfilingHandler)
        {
                iProfilingPanel.setProfilingHandler(aProfilingHandler);
        }

	/**
	 * Updates display on performing actions on the recording handler
	 */
	void Recall()
	{
		iRecordingPanel.Recall(true);
		iProfilingPanel.Recall(true);
	}

	/**
	 * Action listener.
	 *
	 */
	private class TAction
		extends AbstractAction
	{
		/**
		 * Constructor. Sets icon and action command
		 * 
		 * @param	aDescr		action name
		 * @param	aSmallIcon	small icon or null
		 * @param	aActionCommand	action command
		 */
		TAction(String aDescr, Icon aSmallIcon, String aActionCommand)
		{
			super(aDescr);
			if (aSmallIcon != null)
			{
				putValue(Action.SMALL_ICON, aSmallIcon);
			}
			putValue(Action.ACTION_COMMAND_KEY,aActionCommand);
		}

		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent aEvt)
		{
			String ac = aEvt.getActionCommand();
			try
			{
				Frame frame = BGUtilities.FrameForComponent((Component)aEvt.getSource());
				if (sAcExit.equals(ac))
				{
					// Exit posts WINDOW_CLOSING rather than disposing the frame, so the frame's
					// own close handling runs as for its close button.
					frame.dispatchEvent(new WindowEvent(frame,WindowEvent.WINDOW_CLOSING));
				}
				else if (sAcReset.equals(ac))
				{
					// Reset refreshes only the recording panel, not the profiling panel.
					iRecordingPanel.Recall(true);
				}
			}
			catch(Throwable aE)
			{
				aE.printStackTrace();
			}
		}
	}
}
