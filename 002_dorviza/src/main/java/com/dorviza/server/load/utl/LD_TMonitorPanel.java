/*
 * Builds a four-tab Swing monitor (summary, configuration, recording, data) around a master host,
 * plus a File menu whose actions open statistics windows, reset or sync capture, or close the
 * frame. The owner calls setSummary, setRecordingHandler and setDataCapturer after construction.
 * The actions depend on those three objects. The data tab shows events that the capturer pushes
 * through an event streamer into a piped tail list. The configuration tab queries remote proxies
 * on the master host only when Refresh is pressed. A sample forwarder lets any number of
 * live-graph windows share one listener registration on the summary.
 */
package com.dorviza.server.load.utl;

import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.elm.ELM_TProxy;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TProxy;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.general.BG_TTable;
import com.dorviza.server.load.srv.LD_TProxy;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PipedOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LD_TMonitorPanel extends JPanel
{
    private static Logger sLogger = LoggerFactory.getLogger(LD_TMonitorPanel.class);
    /**
     * Action command keys: each TAction is built with one of these, and actionPerformed compares
     * the event's command against the same constants to pick a branch, so a key must stay unique.
     */
    private static final String sAcExit			= "E";
    private static final String sAcReset		= "R";
    private static final String sAcSync			= "S";
    private static final String sAcLive			= "L";
    private static final String sAcWFStat		= "WFStat";
    private static final String sAcTaskStat		= "TaskStat";
    private static final String sAcPStat		= "PilotStat";
    private static final String sAcActivateDataPanel = "activateDataPanel";
    private static final String sAcClearDataPanel    = "clearDataPanel";
    private static final String sAcRefreshConfigPanel    = "refreshConfigPanel";

    /**
     * Host passed to every remote proxy and panel created here; the local name is only used to
     * leave the master out of the task statistics node list.
     */
    private String   iMaster;
    private String   iMasterLocalName;
    private Properties iProperties;
    private JPanel   iDataPanel;
    private LD_TTailListModel iListModel1;
    private LD_TEventStreamer iEvs;
    private JPanel   iConfigPanel;
    private TNodesTableModel iNodes;
    private TDatabasesTableModel iDatabases;
    private LD_TRecordingPanel  iRecordingPanel;
    private LD_TSummaryPanel iSummaryPanel;

    private LD_TDataCapturer      iDataCapturer;
    private LD_TSummary           iSummary;
    private LD_TRecordingHandler     iRecordingHandler;

    private TSampleForwarder iSampleForwarder;

    /**
     * The data panel is created here, so iEvs exists before setDataCapturer registers it as an
     * event listener.
     */
    LD_TMonitorPanel(String pMaster, String pMasterLocalName, Properties pProperties)
    {
        super(new BorderLayout());
        iMaster          = pMaster;
        iMasterLocalName = pMasterLocalName;
        iProperties      = pProperties;
        iSampleForwarder = new TSampleForwarder();

        setBorder(new EmptyBorder(10,10,10,10));

        iSummaryPanel   = new LD_TSummaryPanel();
        iRecordingPanel = new LD_TRecordingPanel();
        iRecordingPanel.setProperties(iProperties);
        iConfigPanel    = createConfigPanel(iMaster);
        iDataPanel	= createDataPanel();

        BG_TTabbedPane pTabbedPane = new BG_TTabbedPane();
        pTabbedPane.addTab("summary",       iSummaryPanel);
        pTabbedPane.addTab("configuration", iConfigPanel);
        pTabbedPane.addTab("recording",     iRecordingPanel);
        pTabbedPane.addTab("data",          iDataPanel);

        add("Center",pTabbedPane);
    }


    /**
     * Each call builds new actions and menu items, so every menu bar gets its own instances.
     */
    JMenu[] getJMenus()
    {
        TAction pAcReset	= new TAction("Reset", null, sAcReset);
        TAction pAcSync		= new TAction("Sync", null, sAcSync);
        TAction pAcExit		= new TAction("Exit",  null, sAcExit);
        TAction pAcLive		= new TAction("Live graph",  null, sAcLive);
        TAction pAcWFStat	= new TAction("WF stats",  null, sAcWFStat);
        TAction pAcTaskStat	= new TAction("Task stats",  null, sAcTaskStat);
        TAction pAcPStat	= new TAction("Pilot stats",  null, sAcPStat);
        JMenu pMenuFile = new JMenu("File");
        pMenuFile.add(new JMenuItem(pAcLive));
        pMenuFile.add(new JMenuItem(pAcWFStat));
        pMenuFile.add(new JMenuItem(pAcTaskStat));
        pMenuFile.add(new JMenuItem(pAcPStat));
        pMenuFile.add(new JMenuItem(pAcSync));
        pMenuFile.add(new JMenuItem(pAcReset));
        pMenuFile.add(new JMenuItem(pAcExit));

        return new JMenu[] { pMenuFile };
    }


    /**
     * Must be called before Live graph, Task stats or Refresh are used, since those paths
     * dereference iSummary.
     */
    void setSummary(LD_TSummary pSummary)
    {
        iSummary = pSummary;
        iSummary.setListener(iSummaryPanel);
    }


    void setRecordingHandler(LD_TRecordingHandler pRecordingHandler)
    {
        iRecordingHandler = pRecordingHandler;
        iRecordingPanel.setRecordingHandler(pRecordingHandler);
    }


    /**
     * Relies on iEvs having been created by the constructor's data panel; the capturer then feeds
     * events into the data tab.
     */
    void setDataCapturer(LD_TDataCapturer pDataCapturer)
    {
        iDataCapturer     = pDataCapturer;
        iDataCapturer.addEventListener(iEvs);
    }


    void Recall()
    {
        iRecordingPanel.Recall(true);
    }


    private JPanel createDataPanel()
    {
        JPanel pContainer = new JPanel();

        pContainer.add(new JButton(new TAction("On/Off", null, sAcActivateDataPanel)));
        pContainer.add(new JButton(new TAction("Clear", null, sAcClearDataPanel)));
        
        // The same pipe goes to the streamer and to the list model, which connects what the
        // streamer writes to the rows the tail list shows; 1024*16 is passed as the model's size
        // argument.
        PipedOutputStream pPOS = new PipedOutputStream();
	iEvs=new LD_TEventStreamer(pPOS);
        iEvs.setReadableTime(true);// show timestamps in readable date/time format
        iListModel1 = new LD_TTailListModel(1024*16,pPOS);
	iListModel1.Activate();
	LD_TTailList pList1=new LD_TTailList(iListModel1,false);

        JScrollPane pScrollPane = new JScrollPane();
        pScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        pScrollPane.getViewport().setView(pList1);

        JPanel pOuter = new JPanel(new BorderLayout());
        pOuter.add("North",pContainer);
        pOuter.add("Center",pScrollPane);
        pOuter.setPreferredSize(new Dimension(600,800));

        return pOuter;
    }


    /**
     * Builds two tables stacked in a vertical split, with column headers set from the arrays. The
     * tables stay empty until Refresh fills the models, since neither model is loaded here.
     */
    private JPanel createConfigPanel(String pMaster)
    {
	String[] pColNames=
	    {
		"Node",
		"Role",
		"CPU",
		"RAM(GB)",
		"StartTime",
		"Account",
		"Build",
		"BuildDate",
		"AWS.instanceId",
	    };

        iNodes = new TNodesTableModel(pMaster,pColNames);
        BG_TTable pNodesTable = new BG_TTable(iNodes);
        // Headers are set explicitly from the array, so its order must match the column indices
        // handled in the model's getValueAt.
        for (int i = 0; i < pColNames.length; i++)
        {
            pNodesTable.getColumnModel().getColumn(i).setHeaderValue(pColNames[i]);
        }

	String[] pColNames_db=
	    {
		"Database",
		"Node",
		"Edition",
		"Version",
	    };

        iDatabases = new TDatabasesTableModel(pMaster,pColNames_db);
        BG_TTable pDatabasesTable = new BG_TTable(iDatabases);
        for (int i = 0; i < pColNames_db.length; i++)
        {
            pDatabasesTable.getColumnModel().getColumn(i).setHeaderValue(pColNames_db[i]);
        }

        JButton pButtonRefresh = new JButton(new TAction("Refresh", null, sAcRefreshConfigPanel));

        JScrollPane pScrollPane = new JScrollPane();
        pScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        pScrollPane.getViewport().setView(pNodesTable);

        JScrollPane pScrollPane2 = new JScrollPane();
        pScrollPane2.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        pScrollPane2.getViewport().setView(pDatabasesTable);

	JSplitPane pSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, pScrollPane, pScrollPane2);
        // A weight of 0.25 gives the nodes table a quarter of any extra height and the databases
        // table the rest.
        pSplitPane.setResizeWeight(0.25);

        JPanel pOuter = new JPanel(new BorderLayout());
        pOuter.add("Center",pSplitPane);
        pOuter.add("South",pButtonRefresh);
        pOuter.setPreferredSize(new Dimension(600,800));

        return pOuter;
    }


    /**
     * One row per node in the last summary sample; columns after the first come from system info
     * fetched per node on each setData.
     */
    private static class TNodesTableModel extends AbstractTableModel
    {
        private String[] iColumnNames;
        private String   iHost;
        private LD_TSummary.TSample  iData;
        private Hashtable<String,TNodeInfo> iNodeInfos;

        TNodesTableModel(String pHost, String[] pColumnNames)
        {
            iNodeInfos  = new Hashtable<String,TNodeInfo>(6);
            iHost        = pHost;
            iColumnNames = pColumnNames;
        }

        public int getColumnCount()
        {
            return iColumnNames.length;
        }

        public int getRowCount()
        {
            // Before the first refresh iData is null, so the table reports zero rows and
            // getValueAt is never asked for a row.
            return(iData != null ? (iData.iNodes.size()) : 0);
        }

        public Object getValueAt(int row, int column)
        {
            LD_TSummary.TNodeSample pNodeSample = iData.iNodes.get(row);

            if (column == 0)
            {
                return(pNodeSample.iNam);
            }
	    else
	    {
		// Info is keyed by node name; a node whose fetch failed has no entry and shows "?x?" in
		// every column but the name.
		TNodeInfo pNodeInfo = iNodeInfos.get(pNodeSample.iNam);
		if (pNodeInfo == null)
		{
		    return("?x?");
		}
		else
		{
		    if(column == 1)
		    {
			return(pNodeInfo.iRole);
		    }
		    else if(column == 2)  
		    {
			return(pNodeInfo.iNrOfCPUs);
		    }
		    else if(column == 3)
		    {
			return(pNodeInfo.iRamGB);
		    }
		    else if(column == 4)
		    {
			return(pNodeInfo.iStartTime);
		    }
		    else if(column == 5)
		    {
			return(pNodeInfo.iAccount);
		    }
		    else if(column == 6)
		    {
			return(pNodeInfo.iBuild);
		    }
		    else if(column == 7)
		    {
			return(pNodeInfo.iBuildDate);
		    }
		    else if(column == 8)
		     {
			return(pNodeInfo.iAWSInstanceId);
		    }
		}
	    }
            // Reached only for a column index beyond the nine handled above.
            return("?");
        }

        /**
         * Replaces the sample and clears the cached infos, then opens one proxy and fetches each
         * node in turn, synchronously on the calling thread. A failure for one node is logged and
         * only leaves that row without info. A failure creating the proxy leaves all rows without
         * info. The finally block cancels the connection in every case where a proxy was created.
         */
        void setData(LD_TSummary.TSample pData)
        {
            iData = pData;
            iNodeInfos.clear();

            LD_TProxy pLDProxy = null;

	    try 
	    {
		pLDProxy = new LD_TProxy(iHost);

		for(LD_TSummary.TNodeSample pNs : iData.iNodes)
		{
		    try
		    {
			iNodeInfos.put(pNs.iNam, fetchSysInfo(pLDProxy, pNs.iNam));
		    }
		    catch(Exception pIgnore)
		    {
			sLogger.error("Problem fetching SysInfo for {}", pNs.iNam, pIgnore);
		    }
		}
	    }
 	    catch(Exception pIgnore)
	    {
		sLogger.error("Problem setData(3)", pIgnore);
	    }
	    finally
	    {
		if(pLDProxy != null)
		{
		    pLDProxy.CancelConnection();
		}
	    }
        }
    }


    /**
     * Plain holder for one node's system info; the table model reads its fields by column.
     */
    static class TNodeInfo
    {
	String iNam; // node name

	String iRole;
	int    iNrOfCPUs;
	int    iRamGB;
	String iStartTime;
	/**
	 * Holds the account's toString2 text, or "" when the report has no account.
	 */
	Object iAccount;
	String iBuild;
	String iBuildDate;

	//aws
	String iAWSInstanceId;

	TNodeInfo(String pNam)
	{
	    iNam=pNam;
	}
    }


    /**
     * Makes two SysInfo calls: the first (flag false) supplies the general fields, the second
     * (flag true) supplies only the instance id. A null report leaves that group at defaults, so
     * strings stay null and the CPU and RAM counts stay 0.
     */
    private static TNodeInfo fetchSysInfo(LD_TProxy pLDProxy, String pNodeName) throws Exception
    {
	TNodeInfo pNodeInfo=new TNodeInfo(pNodeName);

	Hashtable pInfo=pLDProxy.SysInfo(pNodeName, false);
	if(pInfo != null)
	{
	    SimpleDateFormat pSDF=new SimpleDateFormat("d MMM yyyy  HH:mm");
	    // Start time is shown in the pattern above, for example "3 Mar 2021  14:05" with two
	    // spaces before the time; a missing value becomes "".
	    Date pD=(Date)pInfo.get("StartTime");
	    pNodeInfo.iStartTime=(pD != null ? pSDF.format(pD) : "");

	    BG_TUserInfo pUserInfo=(BG_TUserInfo)pInfo.get("Account");
	    pNodeInfo.iAccount=(pUserInfo != null ? pUserInfo.toString2() : "");

	    pNodeInfo.iRole	    =(String)pInfo.get("Role");
	    pNodeInfo.iBuild	    =(String)pInfo.get("Build");
	    pNodeInfo.iBuildDate=(String)pInfo.get("BuildDate");

	    // Both numeric keys are required when the report exists. A missing one throws here, which
	    // setData logs and then skips that node.
	    pNodeInfo.iNrOfCPUs=((Number)pInfo.get("Cpu.length")).intValue();
	    // Divides by 1024 and rounds to the nearest whole number; for example 16384 gives 16 and
	    // 1536 gives 1.5, which rounds to 2.
	    pNodeInfo.iRamGB	=(int)Math.round(((Number)pInfo.get("Mem.RAM")).doubleValue()/1024.0);
	}
 
	pInfo=pLDProxy.SysInfo(pNodeName, true); // aws section
	if(pInfo != null)
	{
	    pNodeInfo.iAWSInstanceId=(String)pInfo.get("Aws.instanceId");
	}

	return pNodeInfo;
    }


    /**
     * Always exactly two rows, "Tasks" then "Jobs", created up front, so setData fills by fixed
     * index 0 and 1.
     */
    private static class TDatabasesTableModel extends AbstractTableModel
    {
        private String[] iColumnNames;
        private String   iHost;
        private List<TDatabaseInfo>  iData;
        private Hashtable<String,TNodeInfo> iNodeInfos;

        TDatabasesTableModel(String pHost, String[] pColumnNames)
        {
            iNodeInfos  = new Hashtable<String,TNodeInfo>(6);
            iHost        = pHost;
            iColumnNames = pColumnNames;
	    iData        = new ArrayList<TDatabaseInfo>(2);
	    iData.add(new TDatabaseInfo("Tasks"));
	    iData.add(new TDatabaseInfo("Jobs"));
        }

        public int getColumnCount()
        {
            return iColumnNames.length;
        }

        public int getRowCount()
        {
            return(iData != null ? (iData.size()) : 0);
        }

        public Object getValueAt(int row, int column)
        {
            TDatabaseInfo pDatabaseInfo = iData.get(row);

            if (column == 0)
            {
                return(pDatabaseInfo.iNam);
            }
            else if(column == 1)
            {
                return(pDatabaseInfo.iNode);
            }
            else if(column == 2)  
            {
                return(pDatabaseInfo.iEdition);
            }
            else if(column == 3)
            {
                return(pDatabaseInfo.iVersion);
            }
            return("?");
        }

        /**
         * Fills row 0 from the task manager proxy and row 1 from the ELM proxy, each in its own
         * try block. One failing source does not stop the other. A row whose fill fails keeps its
         * earlier values. Each connection is cancelled in its finally block.
         */
        void setData()
        {
	    TM_TProxy pTMProxy  = null;
	    ELM_TProxy pELMProxy = null;

	    try
	    {
		pTMProxy = new TM_TProxy(iHost);

		iData.get(0).fill(pTMProxy.reportDBInfo());
	    }
	    catch(Exception pIgnore)
	    {
		sLogger.error("Problem setData(1)", pIgnore);
	    }
	    finally
	    {
		if(pTMProxy != null)
		{
		    pTMProxy.CancelConnection();
		}
	    }

	    try
	    {
		pELMProxy = new ELM_TProxy(iHost);

		iData.get(1).fill(pELMProxy.reportDBInfo());
	    }
	    catch(Exception pIgnore)
	    {
		sLogger.error("Problem setData(2)", pIgnore);
	    }
	    finally
	    {
		if(pELMProxy != null)
		{
		    pELMProxy.CancelConnection();
		}
	    }
        }
    }


    static class TDatabaseInfo
    {
	String iNam;  // db name

	String iNode;
	String iEdition;
	String iVersion;

	TDatabaseInfo(String pNam)
	{
	    iNam=pNam;
	}

	/**
	 * A report with the Derby flag set to TRUE reads node and version from "host" and "url" and
	 * fixes the edition to "Derby". Any other report, including one with no flag, reads "Server",
	 * "Edition" and "Version".
	 */
	void fill(Hashtable<String,Object> pReport)
	{
	    if(Boolean.TRUE.equals(pReport.get("Derby")))
	    {
		iNode   =(String)pReport.get("host");
		iEdition="Derby";
		iVersion=(String)pReport.get("url");
	    }
	    else
	    {
		iNode   =(String)pReport.get("Server");
		iEdition=(String)pReport.get("Edition");
		iVersion=(String)pReport.get("Version");
	    }
	}
    }


    /**
     * One action class serves every button and menu item; the command key stored here selects the
     * branch in actionPerformed.
     */
    private class TAction extends AbstractAction
    {
        TAction(String pLabel, Icon pIcon, String pCommandKey)
        {
            super(pLabel);
            if (pIcon != null) putValue(SMALL_ICON, pIcon);
            putValue(ACTION_COMMAND_KEY, pCommandKey);
        }

        public void actionPerformed(ActionEvent e)
        {
            String ac = e.getActionCommand();

	    // A single try wraps all branches, so a failure in any action is logged with its command
	    // key instead of escaping to Swing.
	    try
	    {	
		Frame pFrame=BGUtilities.FrameForComponent((Component)e.getSource());

		if (sAcExit.equals(ac))
		{
		    // Holding Alt while choosing Exit stores LOGOUT@IDP=1 in the shared properties. A
		    // plain Exit removes that key. The frame is then sent a closing event so its own
		    // window listeners run the shutdown.
		    if ((InputEvent.ALT_MASK & e.getModifiers()) > 0)
		    {
			System.out.println("setting LOGOUT@IDP to 1");
			iProperties.put("LOGOUT@IDP", "1");
		    }
		    else
		    {
			iProperties.remove("LOGOUT@IDP");
		    }

		    pFrame.dispatchEvent(new WindowEvent(pFrame, WindowEvent.WINDOW_CLOSING));
		}
		else if (sAcActivateDataPanel.equals(ac))
		{
		    iEvs.toggleEnabled();
		}
		else if (sAcClearDataPanel.equals(ac))
		{
		    iListModel1.Clear();
		}
		else if (sAcReset.equals(ac))
		{
		    // Order matters: recording stops before the capturer is reset with true, and the
		    // recording panel is recalled afterwards so it reloads the new state. Sync only resets
		    // the capturer with false and leaves the recording and the list alone.
		    iRecordingHandler.stopRecording(false);
		    iListModel1.Clear();
		    iDataCapturer.Reset(true);
		    iRecordingPanel.Recall(true);
		}
		else if (sAcSync.equals(ac))
		{
		    iDataCapturer.Reset(false);
		}
		else if (sAcLive.equals(ac))
		{
		    LD_TRecSessionPanel pRecSessionPanel = new LD_TRecSessionPanel();
		    // setLive may return null; the window still opens, but it only receives samples when a
		    // listener is returned and registered with the forwarder below.
		    LD_ISummarySampleListener pSListener = pRecSessionPanel.setLive();

		    JFrame pWTitle = new JFrame();
		    // WL1 unregisters this window's listener on closing, so the forwarder stops delivering
		    // to a closed live graph.
		    pWTitle.addWindowListener(new WL1(pSListener));
		    pWTitle.getContentPane().add("Center",pRecSessionPanel);

		    JMenu apMenus[] = pRecSessionPanel.getJMenus();
		    JMenuBar mb_WTitle = new JMenuBar();
		    for (int i = 0; i < apMenus.length; i++)
		    {
			mb_WTitle.add(apMenus[i]);
		    }

		    pWTitle.setJMenuBar(mb_WTitle);
		    pWTitle.pack();
		    BGUtilities.centerWindow(pWTitle);
		    pWTitle.setTitle("Live " + iDataCapturer.getHost());
		    pWTitle.setVisible(true);

		    if(pSListener != null)
		    {
			iSampleForwarder.addSampleListener(pSListener);
		    }
		}
		else if (sAcTaskStat.equals(ac))
		{
		    // Copies the summary's nodes, then drops the master's own local name, compared
		    // case-insensitively. For example, with local name "hostA" and nodes "HOSTA" and "n2",
		    // only "n2" is passed to the panel.
		    List<LD_TSummary.TNode> pSNodes=new ArrayList<LD_TSummary.TNode>(10);
		    pSNodes.addAll(iSummary.iNodes);

		    List<String> pNodes=new ArrayList<String>(pSNodes.size());

		    for(LD_TSummary.TNode pN : pSNodes)
		    {
			if(!iMasterLocalName.equalsIgnoreCase(pN.iNam))
			{
			    pNodes.add(pN.iNam);
			}
		    }

		    LD_TTasksPerHostPanel pPanel = new LD_TTasksPerHostPanel(iMaster, iMasterLocalName, pNodes);

		    JFrame pWin = new JFrame();
		    pWin.addWindowListener(new WL2());
		    pWin.getContentPane().add("Center",pPanel);

		    // The task window gets an empty menu bar, since the array has no menus.
		    JMenu[] apMenus = new JMenu[0];
		    JMenuBar pMenuBar = new JMenuBar();
		    for (int i = 0; i < apMenus.length; i++)
		    {
			pMenuBar.add(apMenus[i]);
		    }

		    pWin.setJMenuBar(pMenuBar);
		    pWin.pack();
		    BGUtilities.centerWindow(pWin);

		    SimpleDateFormat pSDF=new SimpleDateFormat("d MMM yyyy  HH:mm");
		    pWin.setTitle(String.format("Task Statistics (%s)", pSDF.format(new Date())));
		    pWin.setVisible(true);

		    pPanel.recall();
		}
		else if (sAcWFStat.equals(ac))
		{
		    // The dialog blocks on setVisible; GetResult is then read before dispose, and null
		    // means the user cancelled.
		    String[] aTickets = FetchTicketNames(iDataCapturer.getHost());
		    LD_TSelectWF pSelect    = new LD_TSelectWF(pFrame, new DefaultComboBoxModel<>(aTickets), "Generate WF statistics data");
		    BGUtilities.centerWindow(pSelect);
		    pSelect.setVisible(true);
		    Object[] apResult = pSelect.GetResult();
		    pSelect.dispose();

		    if(apResult != null)
		    {
			Date pFrom = (Date)apResult[0];
			Date pTo   = (Date)apResult[1];
			// Element 0 is the kind and element 1 the ticket. A "WF" result needs a non-empty
			// ticket. A "QT" result opens its window with any ticket value, including null.
			String[] aWorkflow = (String[])apResult[2];

			if("WF".equals(aWorkflow[0]) || "QT".equals(aWorkflow[0]))
			{
			    String pTicket   = aWorkflow[1];

			    if(((pTicket != null && pTicket.length() > 0) || "QT".equals(aWorkflow[0])))
			    {
				LD_TWFStatPanel pWFStatPanel = new LD_TWFStatPanel(iMaster, aWorkflow[0]);

				JFrame pFrame2 = new JFrame();
				pFrame2.addWindowListener(new WL2());
				pFrame2.getContentPane().add("Center",pWFStatPanel);

				JMenu apMenus[] = pWFStatPanel.getJMenus();
				JMenuBar mb_PWStat = new JMenuBar();
				for (int i = 0; i < apMenus.length; i++)
				{
				    mb_PWStat.add(apMenus[i]);
				}

				pFrame2.setJMenuBar(mb_PWStat);
				pFrame2.pack();
				BGUtilities.centerWindow(pFrame2);
				pFrame2.setVisible(true);

				pWFStatPanel.setWorkflow(iDataCapturer.getHost(), pTicket, pFrom, pTo);
			    }
			}
		    }
		}
		else if (sAcPStat.equals(ac))
		{
		    // Works like the WF dialog: a null result means cancelled; otherwise element 0 is the
		    // recording file and element 1 its name.
		    LD_TSelectPilotRecording pSelect=new LD_TSelectPilotRecording(pFrame, "Generate pilot statistics data", iProperties);
		    BGUtilities.centerWindow(pSelect);
		    pSelect.setVisible(true);
		    Object[] apResult = pSelect.GetResult();
		    pSelect.dispose();

		    if(apResult != null)
		    {
			File   pFile         = (File  )apResult[0];
			String pRecordingName=(String)apResult[1];

			LD_TPilotStatPanel pPStatPanel = new LD_TPilotStatPanel();

			JFrame pFrame2 = new JFrame();
			pFrame2.addWindowListener(new WL2());
			pFrame2.getContentPane().add("Center",pPStatPanel);

			JMenu apMenus[] = pPStatPanel.getJMenus();
			JMenuBar mb_PStat = new JMenuBar();
			for (int i = 0; i < apMenus.length; i++)
			{
			    mb_PStat.add(apMenus[i]);
			}

			pFrame2.setJMenuBar(mb_PStat);
			pFrame2.pack();
			BGUtilities.centerWindow(pFrame2);
			pFrame2.setVisible(true);

			pPStatPanel.setPilotRecording(pFile, pRecordingName);
		    }
		}
		else if (sAcRefreshConfigPanel.equals(ac))
		{
		    // Refresh reloads nodes from the summary's current sample and re-queries both
		    // databases, firing a full table change after each so the views redraw.
		    iNodes.setData(iSummary.getSample());
		    iNodes.fireTableDataChanged();

		    iDatabases.setData();
		    iDatabases.fireTableDataChanged();
		}
	    }
	    catch(Exception pIgnore)
	    {
		sLogger.error("Problem handling action {}", ac, pIgnore);
	    }
        }

	/**
	 * Lists ticket names for "swft" on the given host, turning "Default" into "" and sorting the
	 * result. For example {"Default","B","A"} becomes {"", "A", "B"}, since the empty string sorts
	 * first. The proxy is cancelled in finally. If fetching fails the exception still propagates,
	 * so the empty-array default set there is never returned.
	 */
	private String[] FetchTicketNames(String pHost) throws Exception
	{
	    String[]    aTickets = null;
	    AT_TProxy pProxy  = null;

	    try
	    {
		pProxy = new AT_TProxy(pHost);

		BG_TList pTickets = pProxy.TicketsAt("swft");

		aTickets = new String[pTickets.size()];
		Enumeration pEnum = pTickets.elements();
		String pWT;
		int j = 0;
		while(pEnum.hasMoreElements())
		{
		    pWT = (String)pEnum.nextElement();
		    if(!"Default".equals(pWT))
		    {
			aTickets[j++] = pWT;
		    }
		    else
		    {
			aTickets[j++] = "";
		    }
		}
		Arrays.sort(aTickets);
	    }
	    finally
	    {
		if(pProxy != null)
		{
		    pProxy.CancelConnection();
		}

		if(aTickets == null)
		{
		    aTickets = new String[0];
		}
	    }

	    return aTickets;
	}

        private class WL1 extends WindowAdapter
        {
	    private LD_ISummarySampleListener iL;
            WL1(LD_ISummarySampleListener pSListener)
            {
		iL = pSListener;
            }

            public void windowClosing(WindowEvent event)
            {
		iSampleForwarder.removeSampleListener(iL);
            }
        }

        /**
         * Attached to the statistics windows; its closing handler does nothing.
         */
        private class WL2 extends WindowAdapter
        {
            WL2()
            {
            }

            public void windowClosing(WindowEvent event)
            {
            }
        }
    }


    /**
     * Fans one summary registration out to many live-graph listeners, subscribing to iSummary only
     * while its own list is non-empty.
     */
    private class TSampleForwarder implements LD_ISummarySampleListener
    {
	ArrayList<LD_ISummarySampleListener> iLst;

	TSampleForwarder()
	{
	    iLst=new ArrayList<LD_ISummarySampleListener>(15);
	}

	void addSampleListener(LD_ISummarySampleListener pL)
	{
	    synchronized(iLst)
	    {
		// Checked before adding, so only the change from zero to one listener registers this
		// forwarder with the summary; later adds just join the list.
		boolean pAdd = (iLst.size() <= 0);
		iLst.add(pL);
		if(pAdd)
		{
		    iSummary.addSampleListener(this);
		}
	    }
	}

	void removeSampleListener(LD_ISummarySampleListener pL)
	{
	    synchronized(iLst)
	    {
		iLst.remove(pL);
		// When the last listener leaves, the forwarder unsubscribes, so the summary stops calling
		// it until a new live graph opens.
		if(iLst.size() <= 0)
		{
		    iSummary.removeSampleListener(this);
		}
	    }
	}

	public void whenNewSample(LD_TSummary.TSample pSample)
	{
	    // One try wraps the whole loop, so an exception from one listener is logged and the
	    // listeners after it miss that sample.
	    try
	    {
			for (LD_ISummarySampleListener pListener : iLst)
			{
				pListener.whenNewSample(pSample);
			}
	    }
	    catch(Exception pIgnore)
	    {
		sLogger.error("Problem dispatching new sample.", pIgnore);
	    }
	}
    }
}
