/*
 * Shows a non-modal table of log events for one job. setJobId loads the stored history from the
 * job logging service, then subscribes to a JMS topic filtered on the job id, so new events are
 * appended as they arrive. The dialog owns a topic connection that connect opens and disconnect
 * releases, and dispose calls disconnect; the per-job session and subscriber are replaced on each
 * setJobId. The message handler and the table model share the iLog vector as a lock, and live rows
 * are added on the Swing event thread. A static registry keyed by owner window lets callers find
 * the open dialog again, and a close listener removes the entry.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.general.BG_ISortTableModel;
import com.barco.bg.core.server.ui.general.BG_TMultiLineToolTip;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TSortTableHeaderRenderer;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;
import com.dorviza.print.fasttrack.server.session.warehouse.JobLoggingService;
import com.dorviza.print.fasttrack.server.session.warehouse.JobLoggingServiceUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class FT_JobLogDialog extends BG_TOptionDialog
{

    /**
     * Registry of open dialogs. The key is a one-element list holding the owner window, and lists
     * compare by content, so a freshly built list with the same owner finds the entry.
     */
    private static Hashtable<ArrayList<Object>, FT_JobLogDialog> sDialogs = new Hashtable<ArrayList<Object>, FT_JobLogDialog>();

    private static final String JOB_EVENTS_TOPIC = "topic/jobLogEventsTopic";

    private static final String CONNECTION_FACTORY = "XAConnectionFactory";
    
    /**
     * Shared formatter for the date column and the plain-text dump in toString; Locale.US fixes
     * the month abbreviations whatever the user's locale is.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("dd-MMM-yy HH:mm:ss.S", Locale.US);

    private String iJobId = null;

    /**
     * Model rows in arrival order: stored history first, then live events. Also the lock object
     * for the reads and writes made through the table model and the message handler.
     */
    private Vector<JobLogEvent> iLog = new Vector<JobLogEvent>();

    private BG_TSortTableHeaderRenderer iHeaderRenderer = null;

    private TopicConnection iTopicConnection = null;

    private Topic iJobLogTopic = null;

    private TopicSession iTopicSession = null;

    private TopicSubscriber iTopicSubscriber = null;

    private MyTable iLogTable;

    /**
     * The one handler instance is reused for every subscriber that setJobId creates.
     */
    private MessageHandler iMessageHandler = new MessageHandler();
    
    /**
     * Returns null when no dialog is registered for this owner.
     */
    public static FT_JobLogDialog getDialog(Window owner)
    {
      ArrayList<Object> id = new ArrayList<Object>(2);
      id.add(owner);
      
      return sDialogs.get(id);
    }
    
    /**
     * Order matters: connect must run before setJobId, because setJobId loads history and
     * subscribes only when a connection exists; without it the dialog shows the job title but no
     * rows. Registration happens after the dialog is shown, and put replaces any entry already
     * held for the same owner.
     */
    public static FT_JobLogDialog showDialog(Frame owner, String jobId)
    {
      FT_JobLogDialog dialog = new FT_JobLogDialog(owner);
      dialog.connect();
      dialog.setJobId(jobId);

      dialog.pack();

// centering
      dialog.setLocationRelativeTo(null);
      dialog.setVisible(true);
      
      ArrayList<Object> id = new ArrayList<Object>(2);
      id.add(owner);
      sDialogs.put(id, dialog);
      
      // Because of DISPOSE_ON_CLOSE, closing the window calls dispose, which disconnects from the
      // topic; the windowClosed event that follows removes the registry entry.
      dialog.addWindowListener(new WindowClosedHandler());

      return dialog;
    }

    private FT_JobLogDialog(Window owner)
    {
        super(owner, Loc.translate("ft_task.joblog.title.nojob"));
        
        // Non-modal, so setVisible returns at once and showDialog can register and return the
        // dialog while it stays open.
        setModal(false);
        setDefaultCloseOperation(BG_TOptionDialog.DISPOSE_ON_CLOSE);
        this.getRootPane().putClientProperty("Window.style", "small");

        iLogTable = new MyTable();

        iLogTable.setModel(new JLogTableModel());
        BG_TScrollPane scrollPane = new BG_TScrollPane(iLogTable);

        JButton clear = new JButton(Loc.translate("ft_task.joblog.clear"));
        
        setContent(scrollPane);
        this.getYesButton().setText(Loc.translate("ft_task.joblog.close"));
        this.getYesButton().setVisible(true);
        addActionButton(clear);

        // align colums
        iLogTable.setShowGrid(false);
        iLogTable.setDragEnabled(false);
        iLogTable.setIntercellSpacing(new Dimension(0, 0));
        iLogTable.sizeColumnsToFit(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

        // disable column re-ordering
        iLogTable.getTableHeader().setReorderingAllowed(false);
        iLogTable.getColumnModel().setColumnMargin(0);
        // Preferred widths come from getColumnWidth: 120 + 50 + 200 + 370 = 740 pixels, which fits
        // inside the 750-pixel preferred dialog width.
        for (int i = 0; i < iLogTable.getModel().getColumnCount(); i++)
        {
            TableColumn column = iLogTable.getColumnModel().getColumn(i);
            column.setPreferredWidth(((JLogTableModel) iLogTable.getModel()).getColumnWidth(i));
            column.setResizable(true);
        }

        // add a sorting header renderer
        iHeaderRenderer = new BG_TSortTableHeaderRenderer();
        iLogTable.getTableHeader().setDefaultRenderer(iHeaderRenderer);
        iLogTable.getTableHeader().addMouseListener(((JLogTableModel) iLogTable.getModel()).getSortListener(iLogTable, iHeaderRenderer));
        // Renderers are picked by getColumnClass: column 0 reports Date and the other three report
        // String, so DateRenderer and StringRenderer cover every column.
        iLogTable.setDefaultRenderer(String.class, new StringRenderer());
        iLogTable.setDefaultRenderer(Date.class, new DateRenderer());
        iLogTable.setDefaultRenderer(JobLogEvent.class, new MultilineRenderer());
        
        this.setSize(this.getPreferredSize());
        
        // Centres the dialog on the screen; for example, a 1920-pixel-wide screen and the
        // 750-pixel dialog give x = (1920 - 750) / 2 = 585.
        setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - getWidth()) / 2, (Toolkit.getDefaultToolkit().getScreenSize().height - getHeight()) / 2);

        clear.addActionListener(new ClearLogHandler());
    }
    
    @Override
    public java.awt.Dimension getPreferredSize()
    {
        return new java.awt.Dimension(750, 550);
    }

    /**
     * Idempotent: returns true at once if a connection is already open. Otherwise it looks up the
     * factory and the topic by their JNDI names and starts delivery; any failure is logged and
     * reported as false.
     */
    public synchronized boolean connect()
    {
        try
        {
            if (iTopicConnection != null)
                return true;
            
            InitialContext ctx = new InitialContext();
            
            iTopicConnection = ((TopicConnectionFactory)ctx.lookup(CONNECTION_FACTORY)).createTopicConnection();
            iJobLogTopic = (Topic)ctx.lookup(JOB_EVENTS_TOPIC);
            iTopicConnection.start();
            return true;
        }
        catch (Exception e)
        {
            JM_Log.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Stops delivery first so no message arrives while the subscriber and session are being
     * closed, then closes the connection and clears the field so a later connect opens a fresh
     * one. Returns true when already disconnected.
     */
    public synchronized boolean disconnect()
    {
        try
        {
            if (iTopicConnection == null)
                return true;
            
            iTopicConnection.stop();

            if (iTopicSession != null)
            {
                iTopicSubscriber.close();
                iTopicSession.close();
                iTopicSubscriber = null;
                iTopicSession = null;
            }

            iTopicConnection.close();
            iTopicConnection = null;
            
            return true;
        }
        catch (Exception e)
        {
            JM_Log.error("Unable to dispose temporrary queue:" + e.getMessage(), e);
            return false;
        }
    }
    
    public synchronized void setJobId(String jobId)
    {
        iJobId = jobId;
        // Clearing first keeps events of two jobs from mixing in the table; a null id leaves the
        // table empty.
        iLog.clear();
        
        try
        {
            // Only one job's subscription exists at a time: the old subscriber and session are
            // closed before a new one is created.
            if (iTopicSubscriber != null)
            {
                iTopicSubscriber.close();
                iTopicSession.close();
                iTopicSubscriber = null;
                iTopicSession = null;
            }

            if (iJobId == null)
            {
                this.setTitle(Loc.translate("ft_task.joblog.title.nojob"));
            }
            else
            {
                // The title uses the job's name from the job server; if that lookup throws, the
                // catch below logs it and no history or subscription is set up.
                this.setTitle(Loc.translate("ft_task.joblog.title", Finder.getJobServer().GetJob(iJobId).getName()));
                // Without a connection only the title changes; the table stays empty and no live
                // events arrive.
                if (iTopicConnection != null)
                {
                    JobLoggingService service = JobLoggingServiceUtil.getHome().create();
                    iLog.addAll(service.getLog(iJobId));
                    ((JLogTableModel) iLogTable.getModel()).addIndexes();
                    
                    // quotes are doubled so the id stays a literal inside the selector
                    String messageFilter = "JID='" + iJobId.replace("'", "''") + "'";
                    
                    // Non-transacted session with automatic acknowledgement. The selector delivers
                    // only messages whose JID property equals this job id, and noLocal set to true
                    // drops messages published on this same connection.
                    iTopicSession = iTopicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
                    iTopicSubscriber = iTopicSession.createSubscriber(iJobLogTopic, messageFilter, true);
                    iTopicSubscriber.setMessageListener(iMessageHandler);
                }
                
                iLogTable.updateUI();
            }
        }
        catch (Exception e)
        {
            JM_Log.error(e.getMessage(), e);
        }
    }

    public void dispose()
    {
        // Releases the JMS resources before the window is torn down; disconnect does nothing when
        // no connection is open.
        disconnect();

        super.dispose();
    }

    private class ClearLogHandler implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            // Clears only the displayed rows; the subscription stays active, so later events still
            // appear.
            iLog.clear();
            iLogTable.updateUI();
        }
    }

    private class MessageHandler implements MessageListener
    {
        /**
         * Runs on the JMS delivery thread, so rows are added on the Swing event thread, under the
         * iLog lock. Messages that are not ObjectMessage, or that carry anything but a JobLogEvent,
         * are ignored. Errors are logged at debug level and never propagate.
         */
        public void onMessage(Message message)
        {
            try
            {
                if (message instanceof ObjectMessage)
                {
                    Serializable obj = ((ObjectMessage) message).getObject();
                    if (obj instanceof JobLogEvent)
                    {
                        final JobLogEvent event = (JobLogEvent) obj;
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                synchronized (iLog)
                                {
                                    iLog.addElement(event);
                                }
                                ((JLogTableModel) iLogTable.getModel()).addIndexes();
                                iLogTable.updateUI();
                            }
                        });
                    }
                }
            }
            catch (JMSException e)
            {
                JM_Log.debug("JMSException in onMessage(): " + e.toString());
            }
            catch (Throwable ex)
            {
                JM_Log.debug("Exception in onMessage():" + ex.getMessage());
            }
        }
    }

    /**
     * Table model over iLog with four columns: time stamp, level, source and text. View rows map
     * to iLog positions through the base class's index array, which the renderers read with
     * getIndexes.
     */
    private class JLogTableModel extends BG_ISortTableModel
    {

        public JLogTableModel()
        {
            super();
            addIndexes();
        }

        public int getColumnCount()
        {
            return 4;
        }

        /**
         * Reads under the iLog lock; a row at or past the end makes elementAt throw
         * ArrayIndexOutOfBoundsException.
         */
        private JobLogEvent getJobEvent(int iRow)
        {

            Object sRes = null;
            JobLogEvent iResult;
            synchronized (iLog)
            {
                iResult = iLog.elementAt(iRow);
            }
            return iResult;
        }

        /**
         * The level picks the colour: ERROR is red and WARN orange whether or not the row is
         * selected; other levels are white on a selected row and black otherwise.
         */
        public Color getColor(int row, boolean isSelected)
        {
            JobLogEvent event = getJobEvent(row);

            if ("ERROR".equals(event.getLevel()))
                return Color.red;

            if ("WARN".equals(event.getLevel()))
                return Color.orange;

            return isSelected ? Color.white : Color.black;
        }

        public Class getColumnClass(int column)
        {
            if (column == 0)
                return Date.class;

            return String.class;
        }

        public String getColumnName(int column)
        {
            switch (column)
            {
                case 0:
                    return Loc.translate("ft_task.joblog.table.date");
                case 1:
                    return Loc.translate("ft_task.joblog.table.level");
                case 2:
                    return Loc.translate("ft_task.joblog.table.source");
                case 3:
                    return Loc.translate("ft_task.joblog.table.text");
                default:
                    return "";
            }
        }

        public int getColumnWidth(int iColumn)
        {
            int iRes = -1;

            if (iRes >= 0)
                return iRes;

            switch (iColumn)
            {
                case 0: // date
                    return 120;
                case 1:
                    return 50; // level
                case 2:
                    return 200; // class
                case 3:
                    return 370; // text
            }
            return 100;
        }

        public int getRowCount()
        {
            synchronized (iLog)
            {
                return iLog.size();
            }
        }

        private String getSource(JobLogEvent event)
        {
            if (event.getSourceClass() == null)
                return "";
            
            String clsName = "";
            
            if (event.getSourceClass().indexOf('.') >= 0)
                clsName = event.getSourceClass().substring(event.getSourceClass().lastIndexOf('.') + 1);
            else
                clsName = event.getSourceClass();
            
            if (clsName.endsWith("BeanImpl"))
                clsName = clsName.substring(0, clsName.length() - "BeanImpl".length());
            
            return clsName + 
                (event.getSourceMethod() == null ? "" : "." + event.getSourceMethod()) +
                (event.getSourceLine() >= 0 ? ":" + event.getSourceLine() : "");
        } 
        
        /**
         * Column order matches getColumnName; any column past 3 yields an empty string.
         */
        public Object getRealValueAt(int iRow, int iColumn)
        {
            JobLogEvent iEvent = getJobEvent(iRow);

 
            switch (iColumn)
            {
                case 0:
                    return iEvent.getTimeStamp();
               case 1:
                    return iEvent.getLevel();
                case 2:
                    return getSource(iEvent);
                case 3:
                    return iEvent.getText();            
            }
            return "";
        }

        public Vector saveSelected(int[] selectedRows)
        {
            return null;
        }

        public void setSelected(Vector selection, JTable table)
        {
        }

        /**
         * Only the date column can be sorted.
         */
        public boolean sortingAllowed(int column)
        {
            return column == 0;
        }

        /**
         * Plain-text dump of the whole log in arrival order: one line per event ending in "\n\r",
         * followed by its trace lines. Unlike getSource it keeps a BeanImpl suffix and wraps the
         * source in brackets, as in "<time> ERROR [JobBeanImpl.run:42] text".
         */
        public String toString()
        {
            StringBuffer result = new StringBuffer();
            synchronized (iLog)
            {
                for (Iterator<JobLogEvent> i = iLog.iterator(); i.hasNext();)
                {
                    JobLogEvent event = i.next();
                    String className = event.getSourceClass();
                    
                    result.append( 
                        sDateFormat.format(event.getTimeStamp()) + 
                        " "  + event.getLevel() +
                        (className == null ? "" : 
                          " [" + 
                            (className.indexOf('.') >= 0 ? className.substring(className.lastIndexOf('.') + 1) : className) +
                            (event.getSourceMethod() == null ? "" : "." + event.getSourceMethod()) +
                            (event.getSourceLine() >= 0 ? ":" + event.getSourceLine() : "") + "]"
                        ) +
                        (event.getText() == null ? "" : " " + event.getText()) + "\n\r");
                    
                    if (event.getTraceLog() != null)
                        for(int j = 0; j < event.getTraceLog().length; j++) 
                            result.append(event.getTraceLog()[j] + "\n\r");
                }
            }
            return result.toString();
        }

        /**
         * The tooltip is the trace lines joined with '\n', which MyTable's multi-line tooltip
         * displays; null when there is no trace, so no tooltip shows.
         */
        public String getToolTipText(int row)
        {
            JobLogEvent event = getJobEvent(row);
            if (event.getTraceLog() == null || event.getTraceLog().length <= 0)
                return null;

            StringBuffer result = new StringBuffer();
            for (int i = 0; i < event.getTraceLog().length; i++)
            {
                if (i > 0)
                    result.append('\n');
                
                result.append(event.getTraceLog()[i]);
            }
            return result.toString();
        }

        /**
         * The date sort compares no time stamps and relies on iLog's arrival order: ascending is
         * the identity order and descending its reverse, so 3 rows sorted descending give indexes
         * [2, 1, 0]. Other columns fall back to the base sort. The whole step holds the iLog lock
         * so the row count cannot change while the index array is built.
         */
        public void sortByColumn()
        {
            synchronized (iLog)
            {
                if (getSortedColumn() == 0 && this.sortingAllowed(0))
                {
                    firePropertyChange("SORTING", null, true);

                    int[] indexes = new int[getRowCount()];
                    for (int i = 0; i < indexes.length; i++)
                    {
                        indexes[i] = getSortedAscent() ? i : indexes.length - i - 1;
                    }
                    setIndexes(indexes);
                    fireTableDataChanged();

                    firePropertyChange("SORTING", null, false);
                }
                else
                    super.sortByColumn();
            }
        }
    }

    private class StringRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // row is a view index, so it is mapped to the model row before the tooltip and colour
            // are looked up; that way both follow the event after sorting.
            int sortedRow = ((JLogTableModel) table.getModel()).getIndexes()[row];
            this.setToolTipText(((JLogTableModel) table.getModel()).getToolTipText(sortedRow));
            Color iColor = ((JLogTableModel) table.getModel()).getColor(sortedRow, isSelected);
            if (iColor != null)
                this.setForeground(iColor);
            return this;
        }
    }
    
    private class MultilineRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // Renders a whole JobLogEvent: its text goes in the label, and its trace lines joined
            // by '\n' form the tooltip; a null trace entry is skipped but still adds a line break.
            JobLogEvent event = (JobLogEvent)value;
            
            super.getTableCellRendererComponent(table, event.getText(), isSelected, hasFocus, row, column);
            
            int sortedRow = ((JLogTableModel) table.getModel()).getIndexes()[row];
            
            Color iColor = ((JLogTableModel) table.getModel()).getColor(sortedRow, isSelected);
            if (iColor != null)
                this.setForeground(iColor);
            
            // One renderer component is reused for every cell, so the tooltip is reset before the
            // early return; otherwise a row without a trace would show the previous row's tooltip.
            setToolTipText(null);
            
            if (event.getTraceLog() == null || event.getTraceLog().length <= 0)
                return this;

            StringBuffer result = new StringBuffer();
            for (int i = 0; i < event.getTraceLog().length; i++)
            {
                if (i > 0)
                    result.append('\n');
                
                if (event.getTraceLog()[i] != null) 
                  result.append(event.getTraceLog()[i]);
            }
            
            this.setToolTipText(result.toString());
            
            return this;
        }
    }    

    private class DateRenderer extends StringRenderer
    {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // Formats the date into text and hands it to StringRenderer, so date cells get the
            // same colour and tooltip as the other columns; a null date becomes an empty string.
            super.getTableCellRendererComponent(table, value == null ? "" : sDateFormat.format((Date) value), isSelected, hasFocus, row, column);
            return this;
        }
    }
    
    private class MyTable extends JTable
    {
        public MyTable()
        {
            super();
        }

        public JToolTip createToolTip()
        {
            // The model and the renderers join trace lines with '\n', the same string passed here.
            BG_TMultiLineToolTip tip = new BG_TMultiLineToolTip("\n");
            tip.setComponent(this);
            return tip;
        }
    }
    
    /**
     * Static, so it holds no reference to any one dialog; it rebuilds the owner key the same way
     * showDialog does.
     */
    private static class WindowClosedHandler extends WindowAdapter
    {
      public void windowClosed(WindowEvent ev)
      {
        if (ev.getSource() instanceof FT_JobLogDialog)
        {
          FT_JobLogDialog dialog = (FT_JobLogDialog)ev.getSource();
          ArrayList<Object> id = new ArrayList<Object>(2);
          id.add(dialog.getOwner());
          
          // The remove matches by list content, so it drops whatever dialog is registered under
          // that owner.
          sDialogs.remove(id);
        }
      }
    }
};
