/*
 * Fetches a JSON status document from a launcher host over HTTP and shows it in a frame with two
 * tabs: a Summary of labelled values and a Data view of the pretty-printed JSON. The constructor
 * builds every label and panel, binds the Refresh button, and starts a background worker. The
 * worker performs the GET off the event thread; its done() callback, back on the event thread,
 * parses the text and passes it to update, which fills the labels. A card layout switches the
 * lower summary area between an "ongoing" table of per-state counts and a "finished" set of
 * results, depending on whether the reply has a summary object.
 */
package com.dorviza.server.load.utl;

import com.barco.bg.core.server.ui.general.BG_TFrame;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.general.BG_TTable;
import com.barco.bg.core.server.ui.general.BG_TTextAreaScrollPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.focusrenderers.BG_TDefaultTableCellRenderer;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterGroup;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterSeparator;
import com.dorviza.utl.http.H_TPoster;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonStructure;
import javax.json.JsonValue;
import javax.json.JsonWriter;
import javax.json.JsonWriterFactory;
import javax.json.stream.JsonGenerator;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class LD_TLauncherPanel extends BG_TFrame
{
    /**
     * Action command that TAction compares against to decide that a button press means refresh.
     */
    private static final String sAcReset = "R";

    /**
     * Used both in the window title and by each worker to build the status URL.
     */
    private String iHost;
    /**
     * Last parsed status; replaced on every reply that reaches update.
     */
    private JsonObject iData;

    /**
     * Data tab contents: the pretty-printed reply, or the error text when fetching or parsing
     * fails.
     */
    private JTextArea iTextArea;

    private BG_TInfoTextArea iBatchDescription;
    private JLabel iTestServerLab;
    private JLabel iBenchMarkLab;
    private JLabel iNbrWfs;
    private JLabel iNbrPilots;
    private JLabel iNbrBrowsers;
    private JLabel iNbrViewers;
    /**
     * Switches iTestRun between the "ongoing" and "finished" cards that createSummaryPanel adds.
     */
    private CardLayout iCardLayout;
    private JPanel iTestRun;
    private JLabel iDurationLab;
    private JLabel iEventDistrState1Lab;
    private JLabel iEventDistrState2Lab;
    private JLabel iNbrFailedWfsLab;
    private JLabel iNbrSuccessWfsLab;
    private JLabel iVPilotsUXLab;
    private JLabel iVBrowsersUXLab;
    private JLabel iViewersUXLab;

    private BG_TTabbedPane iTabbedPane;
    private BG_TOptionPane ioptionPane;

    /**
     * Backs the ongoing table; its rows are replaced by update while the batch has no summary.
     */
    private TWFCountersTableModel iWfCounters;

    // ----------------------------------------------------------------------
    // Constructors.
    // ----------------------------------------------------------------------

    public static void showLauncherPanel(String pHost)
    {
        // Each call creates a separate window that fetches on its own.
        LD_TLauncherPanel     parent = new LD_TLauncherPanel(pHost);

        // DISPOSE_ON_CLOSE makes closing the window run the overridden dispose, which also
        // disposes the option pane.
        parent.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        parent.pack();
        // A null reference centres the window on the screen.
        parent.setLocationRelativeTo(null);
        parent.setVisible(true);
    }

    /**
     * Creates the monitor frame for the launcher on the specified host and
     * starts retrieving its status.
     */
    LD_TLauncherPanel(String pHost)
    {
        super("Launcher Monitor " + pHost);

        iHost = pHost;

        iTextArea = new JTextArea();

        iBatchDescription = new BG_TInfoTextArea(" ");
        iBenchMarkLab = new JLabel();
        iTestServerLab = new JLabel();
        iNbrWfs = new JLabel();
        iNbrPilots = new JLabel();
        iNbrBrowsers = new JLabel();
        iNbrViewers = new JLabel();
        iDurationLab = new JLabel();
        iEventDistrState1Lab = new JLabel();
        iEventDistrState2Lab = new JLabel();
        iNbrFailedWfsLab = new JLabel();
        iNbrSuccessWfsLab = new JLabel();
        iVPilotsUXLab = new JLabel();
        iVBrowsersUXLab = new JLabel();
        iViewersUXLab = new JLabel();

        // iTestRun and its layout must exist before createSummaryPanel runs, because that method
        // adds both cards to it.
        iCardLayout = new CardLayout();
        iTestRun = new JPanel();
        iTestRun.setOpaque(false);
        iTestRun.setLayout(iCardLayout);

        // The same array sets the column count and, in createTestRunOngoingPanel, the header
        // texts.
        iWfCounters = new TWFCountersTableModel(new String[] { "Execution State", "Count" });

        // These calls add the labels, iTestRun and iWfCounters created above into panels, so they
        // must come after that setup.
        JPanel          summaryPanel = createSummaryPanel();
        JPanel          dataPanel = createDataPanel();

        iTabbedPane = new BG_TTabbedPane();
        iTabbedPane.setBorder(new EmptyBorder(BG_TOptionDialog
            .getDefaultContentInsets()));
        iTabbedPane.addTab("Summary", summaryPanel);
        iTabbedPane.addTab("Data", dataPanel);

        // Binds the option pane's yes button to a Refresh action whose command is sAcReset.
        TAction         lAction = new TAction("Refresh", null, sAcReset);

        ioptionPane = new BG_TOptionPane();
        ioptionPane.setBorder(new EmptyBorder(BG_TOptionDialog
            .getDefaultOptionPaneInsets()));
        ioptionPane.getYesButton().setAction(lAction);
        ioptionPane.getYesButton().setVisible(true);

        // Only the button bar is added here; the tabbed pane goes into CENTER when the first
        // worker finishes.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(BorderLayout.SOUTH, ioptionPane);

        // Starts the first fetch; the constructor returns before any reply, and the worker's
        // constructor disables the button meanwhile.
        refresh();
    }

    @Override
    public Dimension getPreferredSize()
    {
        // Fixed 800 by 600 size, passed through toPixels before use.
        return new Dimension(BG_TSwingUtilities.toPixels(800),
            BG_TSwingUtilities.toPixels(600));
    }

    // ----------------------------------------------------------------------
    // Public methods
    // ----------------------------------------------------------------------

    @Override
    public void dispose()
    {
        // Guards against dispose running before the option pane field is set.
        if (ioptionPane != null)
        {
            ioptionPane.dispose();
        }

        super.dispose();
    }

    /**
     * Each call starts a new worker; because the worker disables the button until done, the button
     * cannot start a second fetch while one is pending.
     */
    private void refresh() {

        new TRetrieveStatusWorker(iHost).execute();
    }

    private void update(JsonStructure json) {
        // The cast sits outside the try, so a reply that is a JSON array throws ClassCastException
        // up to the worker's RuntimeException handler, which shows the error on the Data tab.
        iData = (JsonObject)json;
        try {
            // The raw text is set first so the Data tab still shows the reply if a later field is
            // missing and the try block exits early.
            iTextArea.setText(prettyPrint(json));
            JsonObject batch = iData.getJsonObject("batch");
            JsonObject summary = iData.getJsonObject("summary");
            String                                  testServerName = batch.getString("testserverhostname");
            // With a summary, the server label becomes, for example, host H, version V and build 7
            // giving "H (version V, build 7)".
            if (summary != null) {
                testServerName = String.format("%s (version %s, build %d)",
                        testServerName,
                        summary.getString("version"),
                        summary.getInt("buildnumber"));
            }
            iBatchDescription.setText(batch.getString("batchdescription"));
            iTestServerLab.setText(testServerName);
            iBenchMarkLab.setText(batch.getString("benchmark"));
            iNbrWfs.setText(Integer.toString(batch.getInt("totaljobsincurrentbatch")));
            iNbrPilots.setText(Integer.toString(batch.getInt("numberofpilots")));
            iNbrBrowsers.setText(Integer.toString(batch.getInt("numberofbrowsers")));
            iNbrViewers.setText(Integer.toString(batch.getInt("numberofviewers")));

            // A summary object marks the batch as finished; without one the count table is shown
            // instead.
            if (summary != null) {
                iCardLayout.show(iTestRun, "finished");
                iDurationLab.setText(seconds2hhmmss(summary.getInt("batchduration")));
                iEventDistrState1Lab.setText(summary.getString("event_distribution_state"));
                iEventDistrState2Lab.setText(summary.getString("event_distribution_sse_state"));
                iNbrFailedWfsLab.setText(Integer.toString(summary.getInt("numberoffailedtasks")));
                iNbrSuccessWfsLab.setText(Integer.toString(summary.getInt("numberofsuccessfultasks")));
            } else {
                iCardLayout.show(iTestRun, "ongoing");
                // The model keeps the array itself as its row list; each element is read as an
                // object with executionstate and count.
                iWfCounters.setData(iData.getJsonArray("countPerExecutionState"));
                // Without this event the table would keep its old row count and cached cells.
                iWfCounters.fireTableDataChanged();
            }

            JsonObject vPilots = iData.getJsonObject("virtualpilots");
            if (vPilots != null) {
                // The two-argument getString yields an empty label when the state key is absent.
                iVPilotsUXLab.setText(vPilots.getString("virtualclientGeneral_state", ""));
            } else {
                iVPilotsUXLab.setText("");
            }
            JsonObject vBrowsers = iData.getJsonObject("virtualbrowsers");
            // Browser and viewer states are shown only when the batch reports at least one browser
            // or viewer; otherwise the label is cleared.
            if (vBrowsers != null && batch.getInt("numberofbrowsers") > 0) {
                iVBrowsersUXLab.setText(vBrowsers.getString("virtualclientGeneral_state", ""));
            } else {
                iVBrowsersUXLab.setText("");
            }
            JsonObject viewers = iData.getJsonObject("viewers");
            if (viewers != null && batch.getInt("numberofviewers") > 0) {
                iViewersUXLab.setText(viewers.getString("General_state", ""));
            } else {
                iViewersUXLab.setText("");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ----------------------------------------------------------------------
    // Internal methods
    // ----------------------------------------------------------------------

    private JPanel createDataPanel()
    {
        BG_TPageBox box = new BG_TPageBox();
        box.setBorder(BG_TBorderFactory.createDefaultTabBorder());

        JScrollPane         tableScrollPane =
            new BG_TTextAreaScrollPane(iTextArea);
        tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // The scroll pane holding iTextArea is the Data tab's only child.
        box.add(tableScrollPane, "Both");

        return box;
    }

    private JPanel createSummaryPanel()
    {
        // One group is passed to both the batch and finished containers, so all those label rows
        // share it.
        BG_TParameterGroup group = new BG_TParameterGroup(true);

        // These card names must match the strings update passes to iCardLayout.show.
        iTestRun.add(createTestRunOngoingPanel(), "ongoing");
        iTestRun.add(createTestRunFinishedPanel(group), "finished");

        BG_TPageBox box = new BG_TPageBox();
        box.setBorder(BG_TBorderFactory.createDefaultTabBorder());
        box.add(createBatchPanel(group), "Horizontal");
        box.add(iTestRun, "Both");

        return box;
    }

    private JPanel createBatchPanel(BG_TParameterGroup group) {
        BG_TPageBox box = new BG_TPageBox();
        box.add(iBatchDescription);
        box.add(Box.createVerticalStrut(23));
        box.add(new BG_TParameterContainer(group, iTestServerLab, new JLabel("TestServer:"), 1));
        box.add(new BG_TParameterContainer(group, iBenchMarkLab, new JLabel("Benchmark:"), 1));
        box.add(new BG_TParameterContainer(group, iNbrWfs, new JLabel("Number of Workflows:"), 1));
        box.add(new BG_TParameterContainer(group, iNbrPilots, new JLabel("Number of Pilots:"), 1));
        box.add(new BG_TParameterContainer(group, iNbrBrowsers, new JLabel("Number of Browsers:"), 1));
        box.add(new BG_TParameterContainer(group, iNbrViewers, new JLabel("Number of Viewers:"), 1));

        return box;
    }

    private JPanel createTestRunOngoingPanel() {
        BG_TTable table = new BG_TTable(iWfCounters);

        BG_TDefaultTableCellRenderer renderer = new BG_TDefaultTableCellRenderer();

        // Iterates over the model's column names so every table column gets the shared renderer
        // and its header text.
        for (int i = 0; i < iWfCounters.iColumnNames.length; i++) {
            TableColumn column =
                table.getColumnModel().getColumn(i);
            column.setCellRenderer(renderer);
            column.setHeaderValue(iWfCounters.iColumnNames[i]);
        }

        BG_TScrollPane tableScrollPane = new BG_TScrollPane(table);

        BG_TPageBox box = new BG_TPageBox();
        box.add(Box.createVerticalStrut(23));
        box.add(tableScrollPane, "Both");

        return box;
    }

    private JPanel createTestRunFinishedPanel(BG_TParameterGroup group) {
        BG_TPageBox box = new BG_TPageBox();
        box.add(BG_TParameterSeparator.createGradientSeparator());
        box.add(new BG_TParameterContainer(group, iDurationLab, new JLabel("Duration (hh:mm:ss):"), 1));
        box.add(new BG_TParameterContainer(group, iEventDistrState1Lab, new JLabel("Event-Distribution (EventBroker):"), 1));
        box.add(new BG_TParameterContainer(group, iEventDistrState2Lab, new JLabel("Event-Distribution (SSE):"), 1));
        box.add(new BG_TParameterContainer(group, iNbrFailedWfsLab, new JLabel("Number of Failed Workflows:"), 1));
        box.add(new BG_TParameterContainer(group, iNbrSuccessWfsLab, new JLabel("Number of Successfull Workflows:"), 1));
        box.add(new BG_TParameterContainer(group, iVPilotsUXLab, new JLabel("Virtual Pilots UX:"), 1));
        box.add(new BG_TParameterContainer(group, iVBrowsersUXLab, new JLabel("Virtual Browsers UX:"), 1));
        box.add(new BG_TParameterContainer(group, iViewersUXLab, new JLabel("Viewers UX:"), 1));

        return box;
    }

    /**
     * Splits seconds into minutes, then hours; for example 3725 gives mm 62 and s 5, then hh 1 and
     * mm 2, printed as "01:02:05". Each part below 10 gets a leading zero; hours of 100 or more
     * are printed in full, so 360000 gives "100:00:00".
     */
    private static String seconds2hhmmss(int sec) {
        StringBuilder sb = new StringBuilder();
        int s = sec;
        int mm = s / 60;
        s -= mm * 60;
        int hh = mm / 60;
        mm -= hh * 60;

        if (hh <= 9) sb.append("0");
        sb.append(hh); sb.append(":");
        if (mm <= 9) sb.append("0");
        sb.append(mm); sb.append(":");
        if (s <= 9) sb.append("0");
        sb.append(s);
        return sb.toString();
    }

    /**
     * Reads the whole string as one JSON object or array; malformed text throws a runtime
     * exception that the worker's handler reports.
     */
    private static JsonStructure string2Json(String json) {
        JsonReader r = Json.createReader(new java.io.StringReader(json));
        return r.read();
    }

    /**
     * Builds a writer factory with the PRETTY_PRINTING option set so the Data tab shows indented
     * JSON.
     */
    private static String prettyPrint(JsonStructure json) {
        Map<String, Object> config = new HashMap<String, Object>(1);
        config.put(JsonGenerator.PRETTY_PRINTING, true);
        JsonWriterFactory factory = Json.createWriterFactory(config);
        final java.io.StringWriter sw = new java.io.StringWriter();
        JsonWriter writer =
            factory.createWriter(sw);
        writer.write(json);
        // Closing the writer flushes everything into the StringWriter before its text is taken.
        writer.close();
        return sw.toString();
    }

    // ----------------------------------------------------------------------
    // Inner classes
    // ----------------------------------------------------------------------

    private class TAction extends AbstractAction
    {
        /**
         * pKey becomes the button text; the icon is set only when one is given.
         */
        TAction(String pKey, Icon pIcon, String pActionCommand)
        {
            super(pKey);

            if (pIcon != null)
            {
                putValue(Action.SMALL_ICON, pIcon);
            }

            putValue(Action.ACTION_COMMAND_KEY, pActionCommand);
        }

        @Override
        public void actionPerformed(ActionEvent pEvent)
        {
            String          lCommand = pEvent.getActionCommand();

            try
            {
                if (sAcReset.equals(lCommand)) {
                    refresh();
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }
    
    /**
     * Table model with one row per entry of countPerExecutionState; until setData is first called
     * it reports zero rows.
     */
    private static final class TWFCountersTableModel extends AbstractTableModel {

        private String[] iColumnNames;

        // Filled after returning from background processing 
        private List<JsonValue> iData;

        TWFCountersTableModel(String[] pColumnNames) {
            super();
            iColumnNames = pColumnNames;
        }

        public int getColumnCount() {
            return iColumnNames.length;
        }

        void setData(List<JsonValue> data) {
            iData = data;
        }

        public int getRowCount() {
            return iData != null ? iData.size() : 0;
        }

        /**
         * Column 0 returns the entry's executionstate string; any other column returns its count
         * as an Integer.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            JsonObject data = (JsonObject)iData.get(rowIndex);
            if (columnIndex == 0) {
                return data.getString("executionstate");
            } else {
                return data.getInt("count");
            }
        }
    }
    
    /**
     * Fetches the status text in the background; its constructor runs on the calling thread and
     * shows the throbber and disables Refresh before execute starts the work.
     */
    private class TRetrieveStatusWorker extends SwingWorker<String, Void> {

        /**
         * Shadows the outer host field; the value is passed in from it by refresh.
         */
        private String iHost;

        public TRetrieveStatusWorker(String pHost) {
            super();
            iHost = pHost;
            ioptionPane.getThrobber().setVisible(true);
            ioptionPane.getYesButton().setEnabled(false);
        }

        protected String doInBackground() throws Exception {
            // The port and path are fixed; only the host varies between windows.
            String url = "http://" + iHost + ":4415/ws/launcherfw/benchmark/status";

            H_TPoster poster =
                new H_TPoster(new URI(url).toURL(), true);
            byte[] reply = poster.ReadResponse(poster.GetConnForGet(true));
            // Decodes the reply as UTF-8.
            String result = new String(reply, StandardCharsets.UTF_8);
            
            return result;
        }

        /**
         * Runs on the event thread after the background work ends; throbber and button are
         * restored first so Refresh works again whatever the outcome.
         */
        protected void done()
        {
            ioptionPane.getThrobber().setVisible(false);
            ioptionPane.getYesButton().setEnabled(true);

            // The first finished worker adds the tabbed pane; later ones skip this because it
            // already has a parent.
            if (iTabbedPane.getParent() == null)
            {
                // some lazy initialisation
                getContentPane().add(iTabbedPane, BorderLayout.CENTER);
            }

            // quit if cancelled
            if (isCancelled())
            {
                return;
            }

            try
            {
                // get returns the fetched text or throws ExecutionException wrapping the exception
                // thrown in doInBackground.
                String json = get();
                JsonStructure jsondata = string2Json(json);

                update(jsondata);

            }
            catch (InterruptedException exception)
            {
                exception.printStackTrace();
            }
            catch (RuntimeException exception)
            {
                exception.printStackTrace();
                // Index 1 is the Data tab, where the error text replaces the previous content.
                iTabbedPane.setSelectedIndex(1);
                iTextArea.setText(exception.toString());
            }
            catch (ExecutionException exception)
            {
                exception.printStackTrace();
                iTabbedPane.setSelectedIndex(1);
                // Shows the underlying cause, such as a connection error, instead of the
                // ExecutionException wrapper.
                iTextArea.setText(exception.getCause().toString());
            }
        }
    }
}
