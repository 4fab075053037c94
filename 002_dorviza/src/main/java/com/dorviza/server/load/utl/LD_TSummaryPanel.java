/*
 * Builds a Swing panel that shows a load summary as three text lines above four stacked tables:
 * tasks, nodes, queues and application users. Each table has its own private model, and listener
 * callbacks receiving an LD_TSummary copy data into those models or into the labels, then fire a
 * change so the views repaint. The two custom renderers read their model's fields to pick the
 * background colour of the first column. Build must run before any callback, since the models and
 * labels it creates are what the callbacks write to.
 */
package com.dorviza.server.load.utl;

import com.barco.bg.core.server.ui.general.BG_TTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Summary panel. Shows lines for concurrent tasks, workflows and connections,
 * followed by tables for tasks, nodes, queues and application engine users.
 */
class LD_TSummaryPanel extends JPanel implements LD_ISummaryListener
{
	/**
	 * Text labels that whenConcurrentTasksChanged rewrites in full on each call. They stay empty
	 * until the first call.
	 */
	private JLabel iConcurrentTasks;
	private JLabel iWorkflows;
	private JLabel iConnections;

  /**
   * Created once in Build and kept for the panel's lifetime. The when*Changed callbacks replace
   * only the data inside them.
   */
  private TNodesTableModel iTMNodes;
  private TTasksTableModel iTMTasks;
  private TQueuesTableModel iTMQueues;
  private TAEUsrsTableModel iAEUsrs;

  LD_TSummaryPanel()
  {
  	super( new BorderLayout() );
    add( "Center", Build() );
  }
  /**
   * A fixed size of 600 by 800, whatever the table contents.
   */
  public Dimension getPreferredSize()
  {
    return new Dimension(600,800);
  }


  /**
   * Builds labels, models and tables, then nests the tables in split panes. It runs from the
   * constructor, so the callbacks can rely on every field being non-null.
   */
  private JPanel Build()
  {
      iConcurrentTasks = new JLabel();
      iConcurrentTasks.setHorizontalTextPosition( JLabel.RIGHT);
       iWorkflows = new JLabel();
       iWorkflows.setHorizontalTextPosition( JLabel.RIGHT);
       iConnections = new JLabel();
       iConnections.setHorizontalTextPosition( JLabel.RIGHT);

  		// The length of each name array sets the column count its model reports through
  		// getColumnCount.
  		String nodeColumnNames[] = new String[11];
    	nodeColumnNames[0] = "Node";
    	nodeColumnNames[1] = "BaseLoad%";
    	nodeColumnNames[2] = "CPU%";
      nodeColumnNames[3] = "Load%";
      nodeColumnNames[4] = "Tasks Curr";
      nodeColumnNames[5] = "Tasks Peak";
      nodeColumnNames[6] = "Tasks done";
      nodeColumnNames[7] = "Nest Sessions";
      nodeColumnNames[8] = "Nest Sessions done";
      nodeColumnNames[9] = "View Sessions";
      nodeColumnNames[10] = "View Sessions done";
  		iTMNodes = new TNodesTableModel( nodeColumnNames );
      BG_TTable jtNodes = new BG_TTable( iTMNodes );
      // Indexes columns 0 to length-1, which matches the column count of the model built from the
      // same array.
      for ( int i = 0; i < nodeColumnNames.length; i++ )
      {
        jtNodes.getColumnModel().getColumn(i).setHeaderValue( nodeColumnNames[i] );
      }
      // Only column 0 gets the state-colouring renderer, so the colour shows on the node name cell
      // alone.
      jtNodes.getColumnModel().getColumn(0).setCellRenderer( new CustomRenderer1() );

    	String taskColumnNames[] = new String[3];
    	taskColumnNames[0] = " - ";
    	taskColumnNames[1] = "Current";
      taskColumnNames[2] = "Peak";
      // The three extra per-minute rows appear only when a marker file exists at this fixed path
      // at construction time. Creating the file later has no effect until a new panel is built.
      iTMTasks = new TTasksTableModel(taskColumnNames, Files.exists(Path.of("C:\\Temp\\LoadMonitor-Summary-Metrics.txt")));
      BG_TTable jtTasks = new BG_TTable( iTMTasks );
      for ( int i = 0; i < taskColumnNames.length; i++ )
      {
          jtTasks.getColumnModel().getColumn(i).setHeaderValue( taskColumnNames[i] );
      }

    	String queueColumnNames[] = new String[5];
    	queueColumnNames[0] = "Queue";
    	queueColumnNames[1] = "Tasks";
      queueColumnNames[2] = "Max length";
      queueColumnNames[3] = "RunLimit";
      queueColumnNames[4] = "WF/NP";
  		iTMQueues = new TQueuesTableModel( queueColumnNames );
      BG_TTable jtQueues = new BG_TTable( iTMQueues );
      for ( int i = 0; i < queueColumnNames.length; i++ )
      {
        jtQueues.getColumnModel().getColumn(i).setHeaderValue( queueColumnNames[i] );
      }
      // The stop-reason colouring is applied to the queue name column only.
      jtQueues.getColumnModel().getColumn(0).setCellRenderer( new CustomRenderer2() );

  		String usrColumnNames[] = new String[3];
    	usrColumnNames[0] = "Application";
    	usrColumnNames[1] = "Connected";
      usrColumnNames[2] = "Maximum";
  		iAEUsrs = new TAEUsrsTableModel( usrColumnNames );
      BG_TTable jtUsrs = new BG_TTable( iAEUsrs );
      for ( int i = 0; i < usrColumnNames.length; i++ )
      {
        jtUsrs.getColumnModel().getColumn(i).setHeaderValue( usrColumnNames[i] );
      }

  	// Each table sits in a scroll pane whose vertical bar is always shown.
  	JScrollPane scrollPaneJtPerNode = new JScrollPane();
    scrollPaneJtPerNode.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
    scrollPaneJtPerNode.getViewport().setView( jtNodes );

  	JScrollPane scrollPaneJtTasks = new JScrollPane();
    scrollPaneJtTasks.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
    scrollPaneJtTasks.getViewport().setView( jtTasks );

  	JScrollPane scrollPaneJtPerSrvQ = new JScrollPane();
    scrollPaneJtPerSrvQ.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
    scrollPaneJtPerSrvQ.getViewport().setView( jtQueues );

  	JScrollPane scrollPaneJtPerUsr = new JScrollPane();
    scrollPaneJtPerUsr.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
    scrollPaneJtPerUsr.getViewport().setView( jtUsrs );

  	// The split panes nest from the bottom up: queues over users, that pair under nodes, and all
  	// of it under tasks. The resize weights give the upper pane 60%, 25% and 10% of any extra
  	// height at each level.
  	JSplitPane jspUsrs = new JSplitPane( JSplitPane.VERTICAL_SPLIT, scrollPaneJtPerSrvQ, scrollPaneJtPerUsr );
  	jspUsrs.setResizeWeight( 0.6 );
  	JSplitPane jspPerNode = new JSplitPane( JSplitPane.VERTICAL_SPLIT, scrollPaneJtPerNode, jspUsrs );
  	jspPerNode.setResizeWeight( 0.25 );
  	JSplitPane jspTasks = new JSplitPane( JSplitPane.VERTICAL_SPLIT, scrollPaneJtTasks, jspPerNode );
  	jspTasks.setResizeWeight( 0.1 );

    JPanel jpSummary = new JPanel( new GridLayout(3,1) );
      jpSummary.add( iConcurrentTasks );
       jpSummary.add( iWorkflows );
      jpSummary.add( iConnections );


    JPanel jp = new JPanel( new BorderLayout() );
    jp.add( jpSummary, "North" );
    jp.add( jspTasks, "Center" );
    return jp;
  }


  /**
   * Each callback swaps in the new data and then fires fireTableDataChanged, so the table rereads
   * its row count and cells. Without the fire, the view keeps showing stale rows.
   */
  public void whenNodesChanged( final LD_TSummary summary )
  {
      iTMNodes.setData( summary.iNodes );
      iTMNodes.fireTableDataChanged();
  }
  public void whenQueuesChanged( final LD_TSummary summary )
  {
      // Set before the data change is fired, so CustomRenderer2 sees the new reason on the repaint
      // that follows.
      iTMQueues.iQueueSystemStoppedReason = summary.iQueueSystemStoppedReason;
      iTMQueues.setData( summary.iQueues );
      iTMQueues.fireTableDataChanged();
  }
  public void whenUsersChanged( final LD_TSummary summary )
  {
      iAEUsrs.setData( summary.iAEUsrs );
      iAEUsrs.fireTableDataChanged();
  }
  /**
   * The whole summary is passed because the task model pulls several separate counters out of it.
   */
  public void whenRunningTasksChanged( final LD_TSummary summary )
  {
      iTMTasks.setData( summary );
      iTMTasks.fireTableDataChanged();
  }
  /**
   * One StringBuilder builds all three label texts. setLength(0) empties it between lines so each
   * label starts fresh.
   */
  public void whenConcurrentTasksChanged( final LD_TSummary summary )
  {
   	StringBuilder sb = new StringBuilder(80);
   	sb.append( "Concurrent tasks: License: " );
   	sb.append( summary.iLicFlconctasks );
   	sb.append( "  Overall-Limited(TM): " );
   	sb.append( summary.iTMFlconctasks );
   	sb.append( "  Per Assistant/Per DQueue-Limited: " );
   	sb.append( summary.iSDQFlconctasks );
   	sb.append( "  Per SQueue-Limited(TM): " );
   	sb.append( summary.iQFlconctasks );
   	iConcurrentTasks.setText(sb.toString());
   	sb.setLength( 0 );
    	sb.append( "Workflows: Threads: ");
    	sb.append( summary.iWFMgrEngineThreads );
   	sb.append( "  WF-Cache-Size: ");
    	sb.append( summary.iWFMgrEngineWFCache );
   	sb.append( "  DBAccessLvl: ");
    	sb.append( summary.iWFMgrDBAccessLvl );
    	sb.append( " (Running since ");
    	sb.append( summary.iWFMgrEngineSince);
    	sb.append( ")");
    iWorkflows.setText( sb.toString() );
   	sb.setLength( 0 );
   	sb.append( "License flbspilot: " );
   	sb.append( summary.iLicFlbspilot );
   	sb.append( " (connections: " );
   	// The connection count is twice the license value, so 5 shows as "(connections: 10)". When the
   	// value is null, the line reads "License flbspilot: null (connections: -)".
   	sb.append( summary.iLicFlbspilot != null ? (2 * summary.iLicFlbspilot.intValue()) : "-" );
   	sb.append( ")" );
    iConnections.setText( sb.toString() );
    sb.setLength( 0 );
  }

/** Table model for iTMNodes */
  private static class TNodesTableModel extends AbstractTableModel
  {
     private String[] iColumnNames;
     private ArrayList<LD_TSummary.TNode> iData;

     TNodesTableModel(String[] columnNames) {
        iColumnNames = columnNames;
     }
     public int getColumnCount() {
         return iColumnNames.length;
     }
     /**
      * Stores the caller's list by reference and does not copy it.
      */
     void setData( ArrayList<LD_TSummary.TNode> data )
     {
       iData = data;
     }
     /**
      * Returns zero rows before the first setData, which keeps getValueAt from being called on a
      * null list.
      */
     public int getRowCount() {
         return iData != null ? iData.size() : 0;
     }
     /**
      * Columns 1 to 3 show the intValue of the load figure, or "?" when that figure is null. Any
      * column past 10 also yields "?".
      */
     public Object getValueAt(int row, int col)
     {
			LD_TSummary.TNode e = iData.get(row);
			if ( col == 0 )
				return e.iNam;
       else if ( col == 1 )
      		return e.iBaseLoad != null ? Integer.valueOf( e.iBaseLoad.intValue() ) : "?";
       else if ( col == 2 )
      		return e.iCPU != null ? Integer.valueOf( e.iCPU.intValue() ) : "?";
       else if ( col == 3 )
      		return e.iLoad != null ? Integer.valueOf( e.iLoad.intValue() ) : "?";
			else if ( col == 4 )
				return e.iTasks;
			else if ( col == 5 )
				return e.iTasksPeak;
			else if ( col == 6 )
				return e.iTotalTasks;
			else if ( col == 7 )
				return e.iNestSessions;
			else if ( col == 8 )
				return e.iTotalNestSessions;
			else if ( col == 9 )
				return e.iViewSessions;
			else if ( col == 10 )
				return e.iTotalViewSessions;
			else
			  return "?";
     }
  }


/** Table model for iTMTasks */
  private static class TTasksTableModel extends AbstractTableModel
  {
		/**
		 * Holds labels for all seven possible rows, even when only four data rows exist.
		 */
		private String iRowCol0Names[];
     private String[] iColumnNames;
     private boolean iInclMetrics;
     private long[][] iData;

     /**
      * The data array has 4 rows, or 7 with metrics. Column 0 of iData is never written, because
      * getValueAt serves that column from iRowCol0Names.
      */
     TTasksTableModel(String[] columnNames, boolean inclMetrics) {
        iColumnNames = columnNames;
        iInclMetrics = inclMetrics;
        if ( iInclMetrics == false )
        {
	        iData = new long[4][3];
	     }
	     else
	     {
	        iData = new long[7][3];
	     }
			iRowCol0Names = new String[7];
			iRowCol0Names[0] = "Waiting Workflows";
			iRowCol0Names[1] = "Ongoing Workflows";
			iRowCol0Names[2] = "Waiting Tasks";
			iRowCol0Names[3] = "Running Tasks";
			iRowCol0Names[4] = "Submitted Tasks (Approx prev min)";
			iRowCol0Names[5] = "Finished Tasks (Approx prev min)";
			iRowCol0Names[6] = "WF events (Approx prev min)";
     }
     public int getColumnCount() {
         return iColumnNames.length;
     }
     public int getRowCount() {
         return iData.length;
     }
     /**
      * Rows 0 to 3 are plain counts, so 0 shows as "0". Rows 4 to 6 are per-minute rates: 12 shows
      * as "12/min", and 0 or a negative value shows as "-".
      */
     public Object getValueAt(int row, int col)
     {
     			if ( col == 0 )
						return iRowCol0Names[row];
						
				if (row <= 3)
				{
	        		return Long.toString( iData[row][col] );
	        	}
				else
				{
					return iData[row][col] > 0 ? (Long.toString( iData[row][col] ) + "/min") : "-";
				}
     }
     /**
      * Copies each current value into column 1 and its peak into column 2. The summary object
      * itself is not kept.
      */
     void setData( LD_TSummary summary )
     {
			iData[0][1] = summary.iNumberTopWFWaiting;
			iData[0][2] = summary.iNumberTopWFWaitingPeak;

			iData[1][1] = summary.iNumberTopWFRunning;
			iData[1][2] = summary.iNumberTopWFRunningPeak;

			iData[2][1] = summary.iNumberNonTopWFWaiting;
			iData[2][2] = summary.iNumberNonTopWFWaitingPeak;

			iData[3][1] = summary.iNumberTasksRunning.Value();
			iData[3][2] = summary.iNumberTasksRunningPeak;
			
			// Rows 4 to 6 exist only with metrics, so writing them otherwise would go past the
			// 4-row array.
			if (iInclMetrics)
			{
				iData[4][1] = summary.iNumberTasksSubmittedPM;
				iData[4][2] = summary.iNumberTasksSubmittedPMPeak;

				iData[5][1] = summary.iNumberTasksFinishedPM;
				iData[5][2] = summary.iNumberTasksFinishedPMPeak;
				
				iData[6][1] = summary.iNumberWFEventsSubmittedPM;
				iData[6][2] = summary.iNumberWFEventsSubmittedPMPeak;
			}
     }
  }

/** Table model for iTMQueues */
  private final static class TQueuesTableModel extends AbstractTableModel
  {
     private String[] iColumnNames;
     private ArrayList<LD_TSummary.TQueue> iData;
       /**
        * Set directly by whenQueuesChanged. When it is non-null, CustomRenderer2 paints the name
        * cells red.
        */
       private String iQueueSystemStoppedReason;

     TQueuesTableModel(String[] columnNames) {
        iColumnNames = columnNames;
     }
     public int getColumnCount() {
         return iColumnNames.length;
     }
     void setData( ArrayList<LD_TSummary.TQueue> data )
     {
         iData = data;
     }
     public int getRowCount() {
         return iData != null ? iData.size() : 0;
     }
     /**
      * Any column from 4 upward returns the ratio value.
      */
     public Object getValueAt(int row, int col)
     {
      LD_TSummary.TQueue e = iData.get(row);
      if ( col == 0 )
        return e.iNam;
    else if ( col == 1 )
              return e.iLength;
    else if ( col == 2 )
              return e.iMaxLength;
    else if ( col == 3 )
              return e.iRunLimitS;
      else
        return e.iRatio;
     }
  }



/** Table model for iAEUsrs */
  private static class TAEUsrsTableModel extends AbstractTableModel
  {
     private String[] iColumnNames;
     private ArrayList<LD_TSummary.TAEUsr> iData;

     TAEUsrsTableModel(String[] columnNames) {
        iColumnNames = columnNames;
     }
     public int getColumnCount() {
         return iColumnNames.length;
     }
     /**
      * Builds a new list with one extra row holding totals. For example, applications with 3 of 10
      * and 2 of 5 give a "Total" row of 5 and 15. data must be non-null, and every entry needs
      * non-null iNbr and iMax, or the loop fails.
      */
     void setData( ArrayList<LD_TSummary.TAEUsr> data )
     {
       iData = new ArrayList<LD_TSummary.TAEUsr>( data.size() + 2 );
       int nbr = 0;
       int max = 0;
       for ( Iterator<LD_TSummary.TAEUsr> iter = data.iterator(); iter.hasNext(); )
       {
        final LD_TSummary.TAEUsr e = iter.next();
        iData.add( e );
        nbr += e.iNbr.intValue();
        max += e.iMax.intValue();
       }
       final LD_TSummary.TAEUsr totals = new LD_TSummary.TAEUsr( "Total", nbr, max );
       iData.add( totals );

     }
     public int getRowCount() {
         return iData != null ? iData.size() : 0;
     }
     public Object getValueAt(int row, int col)
     {
			LD_TSummary.TAEUsr e = iData.get(row);
			if ( col == 0 )
				return e.iApp;
			else if ( col == 1 )
				return e.iNbr;
			else
				return e.iMax;
     }
  }



/** Renderer for Nodes panel. Rows are painted white, orange or red depending on the state of the node */
  private static class CustomRenderer1 extends DefaultTableCellRenderer
  {
     /**
      * Colour depends only on the row's node. A node that is not receiving load is red. A node
      * receiving load that has refused and has zero total tasks is orange. Every other node is
      * white.
      */
     public Component getTableCellRendererComponent(JTable table,
           Object value, boolean isSelected, boolean isFocused, int row, int col)
     {
       final TNodesTableModel tm = (TNodesTableModel)table.getModel();
       final LD_TSummary.TNode e = tm.iData.get( row );
       if ( e.iReceivingLoad )
								{

           if ( e.iRefused == false )
	           setBackground( Color.WHITE );
	       else
	         setBackground( e.iTotalTasks.intValue() > 0 ? Color.WHITE : Color.ORANGE );
	     }
	     else
          setBackground( Color.RED );
       // In DefaultTableCellRenderer, setBackground also sets the unselected background. The super
       // call therefore uses the chosen colour for unselected cells and the selection colour for
       // selected ones.
       super.getTableCellRendererComponent( table, value, isSelected, isFocused, row, col);
       return this;
     }
  }

/** Renderer for Queues panel. White background when no queue system stop reason is set,
red if the queue system is halted */
  private static class CustomRenderer2 extends DefaultTableCellRenderer
  {
     /**
      * All rows share one colour: red whenever the model holds a stop reason, white otherwise.
      */
     public Component getTableCellRendererComponent(JTable table,
           Object value, boolean isSelected, boolean isFocused, int row, int col)
     {
       final TQueuesTableModel tm = (TQueuesTableModel)table.getModel();
       setBackground( tm.iQueueSystemStoppedReason == null ? Color.WHITE : Color.RED );
       super.getTableCellRendererComponent( table, value, isSelected, isFocused, row, col);
       return this;
     }
  }




}
