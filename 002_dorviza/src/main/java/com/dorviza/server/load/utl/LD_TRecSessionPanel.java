/*
 * Displays load-summary data as JFreeChart charts, either replayed from a recorded session file or
 * fed live sample by sample. For a recording, setRecSession parses the file and fits the period
 * slider to its time span. doCalc then starts daemon threads whose TCalculation subclasses walk
 * the parser with collector objects, and the collectors' datasets are handed to the plots on the
 * Swing event thread through TDataSetting. In live mode, setLive returns a TSampleListener that
 * queues each sample onto the event thread. There every panel appends the sample to its datasets
 * and drops points older than two minutes. Moving a slider, or choosing a node or queue in the
 * selectors, starts a new calculation or swaps the dataset a plot shows.
 */
package com.dorviza.server.load.utl;

import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepAreaRenderer;
import org.jfree.data.RangeType;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeTableXYDataset;
import org.jfree.data.xy.XYDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LD_TRecSessionPanel extends JPanel
{
    /**
     * Written to only when a queue is chosen in the queue selector.
     */
    private static Logger sLogger = LoggerFactory.getLogger(LD_TRecSessionPanel.class);
    
    /**
     * Width of the visible time window on live plots; TSampleListener keeps twice this span, two
     * minutes, of points before deleting them.
     */
    private static final double sTimeFixedAutoRange = 60.0 * 1000.0;   // one minute, in milliseconds
    
    /**
     * Key for the series of oldest waiting times in seconds; it is kept out of the queue selector
     * and is plotted on the separate waiting-time chart.
     */
    private static final String sOWQE = "@OWQE@"; 
    /**
     * Action command of the Close menu item, compared in TAction.actionPerformed.
     */
    private static final String sAcClose = "C";
    
    /**
     * Null while no recording is loaded and while setRecSession adjusts the sliders; doCalc does
     * nothing while it is null, so in live mode no calculation is ever started.
     */
    private LD_TRecSessionParser iRecSessionParser;
    
    /**
     * Holds the window-size and period sliders; both the calculations and the node panel read the
     * slider values directly.
     */
    private TTimeSelPanel iTimeSelPanel;
    
    /**
     * Each chart panel has three entry points: setLive for live mode, whenNewSample for live
     * samples, and a whenDataSetProviderSet method for replaying recordings.
     */
    private TSatPanel iSatPanel;
    private TUserPanel iUserPanel;
    private TNodePanel iNodePanel;
    private TQueuePanel iQueuePanel;
    private TSumQueuesPanel iSumQueuesPanel;
    
    /**
     * Used only by Seconds2Time for slider labels; it is shared, so access is synchronized there.
     */
    private java.text.SimpleDateFormat iTimeFormat;
    
    /**
     * Builds the saturation, user, summed-queue, node and queue panels, then arranges them under
     * an outer tab pane with the time selection above.
     */
    LD_TRecSessionPanel()
    {
        super(new BorderLayout());
        
        this.setBorder(new EmptyBorder(10, 10, 10, 10));
        
        iTimeFormat = new java.text.SimpleDateFormat("HH:mm:ss");
        
        iSatPanel = new TSatPanel();
        
        iNodePanel = new TNodePanel();
        iQueuePanel = new TQueuePanel();
        
        iUserPanel = new TUserPanel();
        iSumQueuesPanel = new TSumQueuesPanel();
        
        // buildOverviewPanel places iSatPanel, iUserPanel and iSumQueuesPanel, so those must be
        // created before this call.
        JPanel aOverviewPanel = buildOverviewPanel();
        
        // tabbed pane
        BG_TTabbedPane aTabbedPane = new BG_TTabbedPane();
        
        aTabbedPane.addTab("Overview", aOverviewPanel);
        
        aTabbedPane.addTab("Nodes", iNodePanel);
        aTabbedPane.addTab("Queues", iQueuePanel);
        
        // Mode 'S' goes to the window-size slider and 'B' to the period slider; both recalculate
        // only once a drag is released.
        iTimeSelPanel = new TTimeSelPanel(new TChangeListener('S'), new TChangeListener('B'));
        
        // The add(String, Component) form passes "North" as the BorderLayout constraint, the same
        // as BorderLayout.NORTH.
        this.add("North", iTimeSelPanel);
        
        this.add("Center", aTabbedPane);
    }
    
    /**
     * Returns a one-element array holding a File menu whose only item, Close, sends a
     * window-closing event to the enclosing frame.
     */
    JMenu[] getJMenus()
    {
        // file menu
        TAction aClose = new TAction("Close", null, sAcClose);
        JMenu aFileMenu = new JMenu("File");
        aFileMenu.add(new JMenuItem(aClose));
        
        // returned array
        JMenu[] retArr = new JMenu[1];
        
        retArr[0] = aFileMenu;
        
        return retArr;
    }
    
    /**
     * @return listener for live events
     */
    LD_ISummarySampleListener setLive()
    {
        // hide time selection
        iTimeSelPanel.setVisible(false);
        
        iSatPanel.setLive();
        iUserPanel.setLive();
        
        iNodePanel.setLive();
        
        iQueuePanel.setLive();
        
        iSumQueuesPanel.setLive();
        
        return new TSampleListener();
    }
    
    /**
     * Loads a recording and fits the period slider to it. Example: an interval of 36000..39600
     * seconds gives delta 600, minor ticks every 600, major ticks every 1200, and seven labels at
     * 36000, 36600 … 39600.
     */
    void setRecSession(File aFile)
    {
        // The parser is kept back until the sliders are set, so their change events start no calculation.
        iRecSessionParser = null;
        // The whole file is handed to the parser here; the later calls only query and iterate it.
        LD_TRecSessionParser aParser = new LD_TRecSessionParser(aFile);
        
        // Element 0 is the first and element 1 the last sampled time, in seconds since the epoch;
        // together they become the period slider's bounds.
        int[] retInterval = aParser.getIntervalInSeconds();
        
        iTimeSelPanel.iTimeIntervalBegin.setMinimum(retInterval[0]);
        iTimeSelPanel.iTimeIntervalBegin.setMaximum(retInterval[1]);
        // These setters can fire slider change events, but doCalc ignores them because
        // iRecSessionParser is still null.
        iTimeSelPanel.iTimeIntervalBegin.setValue(retInterval[0]);
        
        final int count = 6;
        // Integer division truncates: a span of 100 seconds gives delta 16, so the last label
        // falls at start+96 rather than at the end. A span under six seconds gives delta 0, and
        // all seven labels then share one key.
        int delta = (retInterval[1] - retInterval[0]) / count;
        
        iTimeSelPanel.iTimeIntervalBegin.setMinorTickSpacing(delta);
        iTimeSelPanel.iTimeIntervalBegin.setMajorTickSpacing(delta * 2);
        
        // Keys are boxed Integer seconds and values are JLabels, the form JSlider.setLabelTable
        // expects; 20 is just room for the seven entries.
        Hashtable labels = new Hashtable(20);
        
        // The bound i<=count is inclusive, so labels are made at both ends of the span: seven in
        // all for count 6.
        for (int i=0; i<=count; i++) {
        	int secs = retInterval[0] + i * delta;
            labels.put(secs, new JLabel(Seconds2Time(secs)));
        }
        
        iTimeSelPanel.iTimeIntervalBegin.setLabelTable(labels);
        
        // Set only after the sliders are configured, so the doCalc below is the first calculation
        // for this file.
        iRecSessionParser = aParser;
        // Fills the node selector and stores the parser there, because the node panel runs its own
        // per-node calculation.
        iNodePanel.whenDataSetProviderSet(iRecSessionParser);
        
        // Starts a calculation with the current window size and the slider's new begin value, the
        // recording's first second.
        doCalc();
    }
    
    /**
     * Each call starts fresh daemon threads and never stops earlier ones. Every thread posts its
     * datasets when it finishes, so when calculations overlap the plots show whichever finished
     * last.
     */
    private void doCalc()
    {
        if (iRecSessionParser != null)
        {
            TCalculation1 tCa1 = new TCalculation1("TCalc1", iRecSessionParser) ;
            
            // interval size
            int timeIntervalSize = iTimeSelPanel.iTimeIntervalSize.getValue();
            // Window length in minutes, straight from the size slider (0..120).
            tCa1.setTimeIntervalSizeMinutes(timeIntervalSize);
            
            // interval begin
            int begIn = iTimeSelPanel.iTimeIntervalBegin.getValue();
            // Begin in epoch seconds; TCalculation turns it into milliseconds.
            tCa1.setTimeIntervalBegin(begIn);
            
            // run executes on a new daemon thread named "TCalc1", off the event thread.
            tCa1.start();
            
            // The node tab is computed apart from the others because it depends on the node chosen
            // in its selector.
            iNodePanel.doCalc();
        }
    }
    
    /**
     * Computes all non-node charts for one time window. run feeds the four panels one after
     * another on the same background thread, each iterating the parser and then queuing its own
     * dataset swap.
     */
    private class TCalculation1 extends TCalculation
    {
    	TCalculation1(String aName, LD_TRecSessionParser aParser)
    	{
    		super(aName, aParser);
    	}
    	
		public void run()
		{
            // Passing this lets each panel read the window through getFrom/getTill and the parser
            // through iParser.
            iSatPanel.whenDataSetProviderSet(this);
            iSumQueuesPanel.whenDataSetProviderSet(this);
            iUserPanel.whenDataSetProviderSet(this);
            iQueuePanel.whenDataSetProviderSet(this);
		}
    }
    
    /**
     * Slider listener shared by both sliders; the stored mode does not change what stateChanged
     * does.
     */
    private class TChangeListener implements ChangeListener
    {
        // 'S'=size, 'B'=begin
        private char iMode;
        
        TChangeListener(char aMode)
        {
            iMode = aMode;
        }
        
        public void stateChanged(ChangeEvent e)
        {
            // check whether finished dragging
            if (((JSlider)e.getSource()).getValueIsAdjusting())
            {
                return;
            }
            
            doCalc();
        }
    }
    
    /**
     * Overview tab: the saturation chart above a small tab pane with the sessions and summed-queue
     * charts. Weighty values of 2.5 and 1.0 split extra height about 71% to 29%.
     */
    private JPanel buildOverviewPanel()
    {
        BG_TTabbedPane aTabbedPane = new BG_TTabbedPane();
        aTabbedPane.addTab("Sessions", iUserPanel);
        aTabbedPane.addTab("Queues", iSumQueuesPanel);
        
        JPanel retPanel = new JPanel(new GridBagLayout());
        
        GridBagConstraints aGBC = new GridBagConstraints();
        aGBC.gridx = 0;
        // The constraints object is reused, so both rows get the same 20-pixel gap below them.
        aGBC.insets.bottom += 20;
        
        aGBC.weightx = 1.0;
        
        aGBC.weighty = 2.5;
    	aGBC.fill = GridBagConstraints.BOTH;
    	
    	// row 0
        aGBC.gridy = 0;
        retPanel.add(iSatPanel, aGBC);
        
        // row 1
    	aGBC.weighty = 1.0;
        aGBC.gridy = 1;
        retPanel.add(aTabbedPane, aGBC);
        
        return retPanel;
    }
    
    /**
     * Formats epoch seconds as HH:mm:ss in the default time zone. The multiplication is done in
     * long, since for example 1,700,000,000 × 1000 overflows an int.
     */
    private String Seconds2Time(int aSecs)
    {
    	String retFormatted;
    	
    	// SimpleDateFormat keeps mutable state while formatting, so concurrent use is serialized
    	// on the formatter itself.
    	synchronized(iTimeFormat) {
    		retFormatted = iTimeFormat.format(new Date((long)aSecs * (long)1000));
    	}
    	
    	return retFormatted;
    }
    
    /**
     * Limits an auto-ranging domain axis to the last 60 seconds of data; for a
     * CombinedDomainXYPlot, getDomainAxis returns the axis shared by all its subplots.
     */
    private static void setPlotLive(XYPlot anXYPlot)
    {
        anXYPlot.getDomainAxis().setFixedAutoRange(sTimeFixedAutoRange);
    }
    
    /**
     * Holds the window-size slider, in minutes, and the period slider, in epoch seconds. The outer
     * class reads the slider fields directly.
     */
    private class TTimeSelPanel extends JPanel
    {
        private JSlider iTimeIntervalSize;
        private JSlider iTimeIntervalBegin;
        
        TTimeSelPanel(ChangeListener aListener1, ChangeListener aListener2)
        {
            super(new GridBagLayout());
            
            // The sliders are built before the listeners are attached, so their initial setup
            // triggers no calculation.
            Build();
            
            iTimeIntervalSize.addChangeListener(aListener1);
            iTimeIntervalBegin.addChangeListener(aListener2); 
        }
        
        private void Build()
        {
            // labels
            JLabel l1 = new JLabel("Time-Window Size (minutes): ");
            JLabel l2 = new JLabel("Period: ");
            
            // time-interval size
            {
                // A window of 0 minutes is allowed; it makes the end equal the begin, so no sample
                // can fall inside.
                final int minimum = 0;
                final int maximum = 120;
                final int initial = 30;
                
                iTimeIntervalSize = new JSlider(JSlider.HORIZONTAL, minimum, maximum, initial);
                iTimeIntervalSize.putClientProperty("JSlider.isFilled", Boolean.TRUE);
                
                //Turn on labels at major tick marks.
                iTimeIntervalSize.setPaintLabels(true);
                iTimeIntervalSize.setPaintTicks(true);
                iTimeIntervalSize.setMajorTickSpacing(10);
                iTimeIntervalSize.setMinorTickSpacing(5);
            }
            
            // time-interval begin
            {
                // Until setRecSession sets the recording's bounds, the slider spans two hours from
                // now, expressed in epoch seconds.
                int tim0 = (int)(System.currentTimeMillis() / (long)1000);
                
                int minimum = tim0;
                int maximum = tim0 + 2 * 3600;
                int initial = tim0;
                
                iTimeIntervalBegin = new JSlider(JSlider.HORIZONTAL, minimum, maximum, initial);
                
                iTimeIntervalBegin.setPaintLabels(true);
                iTimeIntervalBegin.setPaintTicks(true);
                // 1800 seconds is a 30-minute major tick and 600 a 10-minute minor tick;
                // setRecSession replaces both with spacings derived from the recording.
                iTimeIntervalBegin.setMajorTickSpacing(1800);
                iTimeIntervalBegin.setMinorTickSpacing(600);
            }
            
            // lay out
            GridBagConstraints aGBC = new GridBagConstraints();
            // Labels go in column 0, left-aligned; the sliders go in column 1 and take all the
            // extra width.
            aGBC.anchor = GridBagConstraints.WEST;
            aGBC.gridx = 0;
            aGBC.gridy = 0;
            this.add(l1, aGBC);
            aGBC.gridy = 1;
            this.add(l2, aGBC);
            
            aGBC.gridx = 1;
            aGBC.weightx = 1.0;
            aGBC.fill = GridBagConstraints.HORIZONTAL;
            
            // Five increments give a 5-pixel top inset; together with the extra 20 at the bottom,
            // they apply only to the two slider cells added after them.
            ++aGBC.insets.top;
            ++aGBC.insets.top;
            ++aGBC.insets.top;
            ++aGBC.insets.top;
            ++aGBC.insets.top;
            aGBC.insets.bottom += 20;
            
            aGBC.gridy = 0;
            this.add(iTimeIntervalSize, aGBC);
            aGBC.gridy = 1;
            this.add(iTimeIntervalBegin, aGBC);
        }
    }
    
    //----------------------------------------------------------
    // SATURATION
    
    private class TSatPanel extends JPanel
    {
    	private XYPlot iPlot1;
    	
    	TSatPanel()
    	{
    		super(new BorderLayout());
    		
    		Build();
    	}
    	
    	/**
    	 * Builds one step-area chart; each series is one node's running total of tasks, so the
    	 * areas stack.
    	 */
    	private void Build()
    	{
        	XYStepAreaRenderer xyAreaRend;
    		
        	NumberAxis rangeAxis1 = new NumberAxis("Tasks");
            
        	{
        		// AREA mode fills between each series' steps and the axis instead of drawing only
        		// the outlines.
        		xyAreaRend = new XYStepAreaRenderer(XYStepAreaRenderer.AREA);
        		
        		// standard tick units
                rangeAxis1.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
                
                {
                    final double start = 0.0;
                    rangeAxis1.setLowerBound(start);
                }
                
                {
                    // POSITIVE makes auto-ranging keep the task axis at zero or above.
                    rangeAxis1.setRangeType(RangeType.POSITIVE);
                }
                
                {
                    rangeAxis1.setAutoRange(true);
                }
        	}
            
            DateAxis aDateAxis = new DateAxis("Time");
            
            // argument order: dataset, domain axis, range axis, renderer
            iPlot1 = new XYPlot(new TimeTableXYDataset(), aDateAxis, rangeAxis1, xyAreaRend);
            
            JFreeChart chart = new JFreeChart(iPlot1);
            chart.setTitle("Running Tasks per Node");
            
            ChartPanel aChartPanel = new ChartPanel(chart);
            aChartPanel.setPreferredSize(new java.awt.Dimension(800, 400));
            
            // mouse behavior
            aChartPanel.setMouseZoomable(true, false);
            
            this.add("Center", aChartPanel);
    	}
    	
    	void setLive()
    	{
    		setPlotLive(iPlot1);
    	}
    	
    	/**
    	 * Adds one live point per node with running sums, so the series stack. Example: nodes A
    	 * with 2 tasks and B with 3 give A=2 and B=5. Before each node's point is added, that
    	 * node's expired seconds are removed without notification; the add that follows notifies
    	 * the chart.
    	 */
    	void whenNewSample(Second aSecond, LD_TSummary.TSample aSample, ArrayList<Second> aToDel)
    	{
            TimeTableXYDataset aDatasetTot = (TimeTableXYDataset)iPlot1.getDataset();
            
            long tot = 0;
            
            for(LD_TSummary.TNodeSample aNodeSample : aSample.iNodes) {
                tot += aNodeSample.iTasks;
                
                if (aToDel != null)
                {
                    for(Second aOld : aToDel) {
                        aDatasetTot.remove(aOld, aNodeSample.iNam, false);
                    }
                }
                
                aDatasetTot.add(aSecond, tot, aNodeSample.iNam);
            }
    	}
    	
        /**
         * Runs on a calculation thread: the collector keeps only samples inside the window and
         * stacks them, and the finished dataset replaces the plot's dataset on the event thread.
         */
        private void whenDataSetProviderSet(TCalculation aTCalc)
        {
        	TSatSampleCollector aTSatSampleCollector = 
                new TSatSampleCollector(aTCalc.getFrom(), aTCalc.getTill());
            aTCalc.iParser.iterateSatSamples(aTSatSampleCollector);
            
            SwingUtilities.invokeLater(new TDataSetting(iPlot1, aTSatSampleCollector.getDataset(), true));
        }
    }
    
    /**
     * Receives saturation samples from the parser, each a table of node name to value, and stacks
     * those inside the window through TCumulSampleCollector.
     */
    private static class TSatSampleCollector extends TCumulSampleCollector 
    implements LD_TRecSessionParser.ISatSampleObserver
    {
        TSatSampleCollector(Date aDate1, Date aDate2)
        {
            super(aDate1, aDate2);
        }

        public void satSampleRead(Date aDate, Hashtable<String, Integer> aTableOfValus)
        {
            // Second truncates the time to whole seconds, so all samples within one second share a
            // single data point.
            if (isWithinInterval(aDate)) this.sampleRead(new Second(aDate), aTableOfValus);
        }
    }
    
    //----------------------------------------------------------
    // SUM OF QUEUES
    
    private class TSumQueuesPanel extends JPanel
    {
    	private XYPlot iPlot1;
    	
    	TSumQueuesPanel()
    	{
    		super(new BorderLayout());
    		
    		Build();
    	}
    	
    	/**
    	 * One step-area chart with two series: "Total", the summed queue entries, and "Running",
    	 * the running tasks drawn below zero.
    	 */
    	private void Build()
    	{
        	XYStepAreaRenderer xyAreaRend;
        	NumberAxis rangeAxis1;
        	TimeTableXYDataset aDatasetTot;
    		
            DateAxis aDateAxis;
            
            rangeAxis1 = new NumberAxis("Entries");
            
            xyAreaRend = new XYStepAreaRenderer(XYStepAreaRenderer.AREA);
                
            rangeAxis1.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
            
            rangeAxis1.setAutoRange(true);
            
            aDatasetTot = new TimeTableXYDataset();
            
            aDateAxis = new DateAxis("Time");
            
            iPlot1 = new XYPlot(aDatasetTot, aDateAxis, rangeAxis1, xyAreaRend);
            
            JFreeChart aChart1 = new JFreeChart(iPlot1);
            aChart1.setTitle("Entries in all queues");
            
            ChartPanel aChartPanel = new ChartPanel(aChart1);
            aChartPanel.setPreferredSize(new java.awt.Dimension(700, 400));
            
            aChartPanel.setMouseZoomable(true, false);
            
            // lay out
            this.add("Center", aChartPanel);
    	}
    	
    	void setLive()
    	{
    		setPlotLive(iPlot1);
    	}
    	
        /**
         * Example: queues FTP=4 and CPU=2 with nodes running 1 and 3 tasks give Total=6 and
         * Running=-4 at this second.
         */
        void whenNewSample(Second aSecond, LD_TSummary.TSample aSample, ArrayList<Second> aToDel)
    	{
            TimeTableXYDataset aDatasetTot = (TimeTableXYDataset)iPlot1.getDataset();
            
            long tot = 0;
            long running = 0;
            
            for(LD_TSummary.TQueueSample aQueueSample : aSample.iQueues) {
            	// A queue named "TASKS" is left out of the total; every other queue name is added.
            	if ("TASKS".equals(aQueueSample.iNam)) continue;
                tot += aQueueSample.iLength;
            }
            
            for(LD_TSummary.TNodeSample aNodeSample : aSample.iNodes) {
                running += aNodeSample.iTasks;
            }
            
            if (aToDel != null)
            {
                for(Second aOld : aToDel) {
                    aDatasetTot.remove(aOld, "Total", false);  // don't send notification
                    aDatasetTot.remove(aOld, "Running", false);  // don't send notification
                }
            }
            
            aDatasetTot.add(aSecond, tot, "Total");
            // Negating the count puts the running tasks under the zero line, mirrored against the
            // queued entries.
            aDatasetTot.add(aSecond, -1 * running, "Running");
    	}
    	
        /**
         * Replay counterpart of whenNewSample; here the parser already delivers running and total
         * per sample.
         */
        private void whenDataSetProviderSet(TCalculation aTCalc)
        {
        	TSumQueuesSampleCollector aCollector = new TSumQueuesSampleCollector(aTCalc.getFrom(), aTCalc.getTill());
        	aTCalc.iParser.iterateSumQueuesSamples(aCollector);
                
        	SwingUtilities.invokeLater(new TDataSetting(iPlot1, aCollector.getDataset(), true));
        }
    }
    
    // SUM OF QUEUES
    private static class TSumQueuesSampleCollector implements LD_TRecSessionParser.ISumQueuesSampleObserver
    {
        private java.util.Date iBeg;
        private java.util.Date iEnd;
        
        private TimeTableXYDataset iDataset;
        
        TSumQueuesSampleCollector(java.util.Date aBeg, java.util.Date aEnd)
        {
            iBeg = aBeg;
            iEnd = aEnd;
            
            iDataset = new TimeTableXYDataset();
        }
        
        /**
         * The begin is exclusive and the end inclusive. A sample exactly at the begin returns
         * false; one exactly at the end returns true, because before is strict. A sample after the
         * end throws IndexOutOfBoundsException instead of returning false.
         */
        boolean isWithinInterval(java.util.Date aDate)
        {
            if (iEnd.before(aDate)) throw new IndexOutOfBoundsException();
            return iBeg.before(aDate);
        }
        
        org.jfree.data.xy.XYDataset getDataset() { return iDataset; }

		/**
		 * Called once per recorded sample; points inside the window get the same Total and negated
		 * Running values as the live path.
		 */
		public void sumQueuesSampleRead(java.util.Date aDate, int aRunning, int aTotal)
		{
	        if (isWithinInterval(aDate)) {
	        	Second aSecond = new Second(aDate);
	            
	            iDataset.add(aSecond, aTotal, "Total");
	            iDataset.add(aSecond, -1 * aRunning, "Running");
	        }
		}
    }
    
    /**
     * Builds the nest/view sessions step-area plot used by both the user and node panels. The node
     * panel passes a null axis because its combined plot supplies the shared time axis.
     */
    private XYPlot createNestViewSessionsPlot(DateAxis aDateAxis)
    {
        XYStepAreaRenderer anXYAreaRend;
        NumberAxis aRangeAxis;
        TimeTableXYDataset aDatasetTot;
        
        aRangeAxis = new NumberAxis("Sessions");
        
        anXYAreaRend = new XYStepAreaRenderer(XYStepAreaRenderer.AREA);
                
        aRangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        
        {
            final double start = 0;
            aRangeAxis.setLowerBound(start);
        }
        
        {
            aRangeAxis.setRangeType(RangeType.POSITIVE);
        }
        
        aRangeAxis.setAutoRange(true);
        
        aDatasetTot = new TimeTableXYDataset();
        
        // argument order: dataset, domain axis, range axis, renderer
        return new XYPlot(aDatasetTot, aDateAxis, aRangeAxis, anXYAreaRend);
    }
    
    //----------------------------------------------------------
    // USERS
    
    private class TUserPanel extends JPanel
    {
        private XYPlot iPlot1;
        private XYPlot iPlot2;
        
        /**
         * Two charts stacked vertically: stacked user counts per application, and nest/view
         * sessions.
         */
        TUserPanel()
        {
            super(new GridBagLayout());
            
            Build();
        }
        
        private void Build()
        {
        	XYStepAreaRenderer xyAreaRend;
        	NumberAxis rangeAxis1;
        	JFreeChart aChart1;
            JFreeChart aChart2;
            
        	{
                xyAreaRend = new XYStepAreaRenderer(XYStepAreaRenderer.AREA);
                
                rangeAxis1 = new NumberAxis("Connections");
                
                // standard tick units
                rangeAxis1.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
                
                {
                    final double start = 0;
                    rangeAxis1.setLowerBound(start);
                }
                
                {
                    rangeAxis1.setAutoRange(true);
                }
            }
            
        	{
                DateAxis aDateAxis = new DateAxis("Time");
                
                // argument order: dataset, domain axis, range axis, renderer
                iPlot1 = new XYPlot(new TimeTableXYDataset(), aDateAxis, rangeAxis1, xyAreaRend);
                
                iPlot2 = createNestViewSessionsPlot(new DateAxis("Time"));
        	}
            
            aChart1 = new JFreeChart(iPlot1);
            aChart1.setTitle("Users");
            
            ChartPanel aChartPanel1 = new ChartPanel(aChart1);
            aChartPanel1.setPreferredSize(new java.awt.Dimension(800, 200));
            
            // mouse behavior
            aChartPanel1.setMouseZoomable(true, false);
            
            aChart2 = new JFreeChart(iPlot2);
            aChart2.setTitle("Nest/View Sessions");
            
            ChartPanel aChartPanel2 = new ChartPanel(aChart2);
            aChartPanel2.setPreferredSize(new java.awt.Dimension(800, 200));
            
            // mouse behavior
            aChartPanel2.setMouseZoomable(true, false);
            
            // lay out
            GridBagConstraints aGBC = new GridBagConstraints();
            aGBC.gridx = 0;
            aGBC.weightx = 1.0;
            aGBC.weighty = 1.0;
            aGBC.fill = GridBagConstraints.BOTH;
            // The 20-pixel bottom inset is set for the first chart only and removed before the
            // second chart is added.
            aGBC.insets.bottom += 20;
            
            aGBC.gridy = 0;
            this.add(aChartPanel1, aGBC);
            aGBC.insets.bottom -= 20;
            aGBC.gridy = 1;
            this.add(aChartPanel2, aGBC);
        }
        
    	void setLive()
    	{
    		setPlotLive(iPlot1);
    		
    		setPlotLive(iPlot2);
    	}
    	
        /**
         * Users are stacked per application as in the saturation chart. Example: applications X
         * with 2 users and Y with 5 give X=2 and Y=7. The nest/view totals are summed over all
         * nodes.
         */
        void whenNewSample(Second aSecond, LD_TSummary.TSample aSample, ArrayList<Second> aToDel)
    	{
            TimeTableXYDataset aDatasetTot = (TimeTableXYDataset)iPlot1.getDataset();
            
            long tot = 0;
            
            for(LD_TSummary.TAEUsrSample aUserSample : aSample.iAEUsrs) {
                tot += aUserSample.iNbr;
                
                if (aToDel != null)
                {
                    for(Second aOld : aToDel) {
                        aDatasetTot.remove(aOld, aUserSample.iApp, false);  // don't send notification
                    }
                }
                
                aDatasetTot.add(aSecond, tot, aUserSample.iApp);
            }
            
            // nesters and viewers
            aDatasetTot = (TimeTableXYDataset)iPlot2.getDataset();
            
            long tot_nest = 0;
            long tot_view = 0;
            
            if (aToDel != null)
            {
                for(Second aOld : aToDel) {
                    aDatasetTot.remove(aOld, LD_TRecSessionParser.sNesters, false);  // don't send notification
                    aDatasetTot.remove(aOld, LD_TRecSessionParser.sViewers, false);  // don't send notification
                }
            }
            
            for(LD_TSummary.TNodeSample aNodeSample : aSample.iNodes) {
                tot_nest += aNodeSample.iNestSessions;
                tot_view += aNodeSample.iViewSessions;
            }
            
            aDatasetTot.add(aSecond, tot_nest, LD_TRecSessionParser.sNesters);
            // Viewers are plotted on top of nesters: 3 nest and 2 view sessions give points of 3
            // and 5, so the band between the two curves is the viewer count.
            aDatasetTot.add(aSecond, tot_nest + tot_view, LD_TRecSessionParser.sViewers);
    	}
    	
        /**
         * One parser pass fills both the user dataset and the nest/view dataset; each dataset is
         * then posted to its own plot.
         */
        private void whenDataSetProviderSet(TCalculation aTCalc)
        {
        	TUserSampleCollector aTUserSampleCollector = new TUserSampleCollector(aTCalc.getFrom(), aTCalc.getTill());
            aTCalc.iParser.iterateUserSamples(aTUserSampleCollector);
            
            // users
            SwingUtilities.invokeLater(new TDataSetting(iPlot1, aTUserSampleCollector.getDataset(), true));
            // nesters and viewers
            SwingUtilities.invokeLater(new TDataSetting(iPlot2, aTUserSampleCollector.getDatasetNV(), true));
        }
    }
    
    private static class TUserSampleCollector extends TCumulSampleCollector 
    implements LD_TRecSessionParser.IUserSampleObserver
    {
        /**
         * Receives user samples whose table mixes per-application counts with the nesters and
         * viewers entries, and splits the two into separate datasets.
         */
        private TimeTableXYDataset iDatasetNV;
        
        TUserSampleCollector(java.util.Date aDate1, java.util.Date aDate2)
        {
            super(aDate1, aDate2);
            
            iDatasetNV = new TimeTableXYDataset();
        }
        
        XYDataset getDatasetNV() { return iDatasetNV; }
        
        public void userSampleRead(Date aDate, Hashtable<String, Integer> aTableOfValus)
        {
            if (isWithinInterval(aDate)) {
                Second aSecond = new Second(aDate);
                
                // nesters and viewers
                {
                	// Removing these keys from the caller's table keeps them out of the stacked
                	// user series that sampleRead builds from what remains.
                	Object oNest = aTableOfValus.remove(LD_TRecSessionParser.sNesters);
                    Object oView = aTableOfValus.remove(LD_TRecSessionParser.sViewers);
                    
                	// A missing entry counts as 0, so both nest/view series still get a point at
                	// every sampled second.
                	int nnesters = oNest != null ? ((Integer)oNest).intValue() : 0;
                    int nviewers = oView != null ? ((Integer)oView).intValue() : 0;
                    
                    iDatasetNV.add(aSecond, nnesters, LD_TRecSessionParser.sNesters);
                    iDatasetNV.add(aSecond, nnesters + nviewers, LD_TRecSessionParser.sViewers);
                }
                
                this.sampleRead(aSecond, aTableOfValus);
            }
        }
    }
    
    //----------------------------------------------------------
    // NODES
    
    private class TNodePanel extends JPanel
    {
        /**
         * CPU, load and threshold lines, a task step area and a nest/view area sharing one time
         * axis, for the node chosen in the selector.
         */
        private JComboBox iNodeSelector;
        
        private CombinedDomainXYPlot iCombinedPlot;
        
        private XYPlot iPlot1;
        private XYPlot iPlot2;
        private XYPlot iPlot3;
        
        /**
         * Set by whenDataSetProviderSet; while it is non-null, choosing a node runs a replay
         * calculation instead of showing live datasets.
         */
        private LD_TRecSessionParser iParser;
        
        // live only
        private Hashtable<String,ArrayList<org.jfree.data.xy.XYDataset>> iDatasets;
        
        TNodePanel()
        {
        	super(new BorderLayout());
            
        	Build();
        }
        
        private void Build()
        {
        	JFreeChart aChart = BuildChart();
        	
        	ChartPanel aChartPanel = new ChartPanel(aChart);
        	aChartPanel.setPreferredSize(new java.awt.Dimension(800, 600));
            
        	// mouse behavior
        	aChartPanel.setMouseZoomable(true, false);
        	
        	// node selector
            iNodeSelector = new JComboBox(new javax.swing.DefaultComboBoxModel());
            
            // Any selection change calls doCalc, which recalculates or switches datasets for the
            // newly chosen node.
            iNodeSelector.addActionListener(new TAH1());
            
        	JPanel aPanel = new JPanel(new GridBagLayout());
        	
            // lay out
        	GridBagConstraints aGBC = new GridBagConstraints();
        	aGBC.gridy = 0;
        	// Ten increments give a 10-pixel left inset for both the label and the selector.
        	++aGBC.insets.left;
        	++aGBC.insets.left;
        	++aGBC.insets.left;
        	++aGBC.insets.left;
        	++aGBC.insets.left;
        	++aGBC.insets.left;
        	++aGBC.insets.left;
        	++aGBC.insets.left;
        	++aGBC.insets.left;
        	++aGBC.insets.left;
        	aGBC.insets.top += 20;
        	aGBC.insets.bottom += 20;
        	
        	aGBC.gridx = 0;
        	aPanel.add(new JLabel("Node:"), aGBC);
        	
        	aGBC.weightx = 1.0;
        	aGBC.fill = GridBagConstraints.HORIZONTAL;
        	aGBC.gridx = 1;
        	aPanel.add(iNodeSelector, aGBC);
        	
        	this.add("North", aPanel);
        	this.add("Center", aChartPanel);
        }
        
        /**
         * The subplots are built without their own domain axis, because the combined plot's
         * DateAxis serves all three. Weights 3, 1 and 1 give the CPU plot 3/5 of the height.
         */
        private JFreeChart BuildChart()
        {
        	// One percentage axis serves the CPU and Load lines, and the live Threshold line too.
        	NumberAxis rangeAxis1 = new NumberAxis("%");
        	
            // The two flags turn lines on and data point shapes off.
            XYLineAndShapeRenderer xyRendA = new XYLineAndShapeRenderer(true, false);
            
            {
                final double start = 0.0;
                rangeAxis1.setLowerBound(start);
            }
            
            {
                rangeAxis1.setRangeType(RangeType.POSITIVE);
            }
            
            {
                rangeAxis1.setAutoRange(true);
            }
            
            iPlot1 = new XYPlot(new TimeTableXYDataset(), null, rangeAxis1, xyRendA);
            
            NumberAxis rangeAxis2 = new NumberAxis("Tasks");
        	
        	XYStepAreaRenderer xyAreaRend = new XYStepAreaRenderer(XYStepAreaRenderer.AREA);
            
            // standard tick units
            rangeAxis2.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
            
            {
                final double start = 0;
                rangeAxis2.setLowerBound(start);
            }
            
            {
                rangeAxis2.setRangeType(RangeType.POSITIVE);
            }
            
            {
                rangeAxis2.setAutoRange(true);
            }
            
            // The task plot uses a TimeSeriesCollection with one series keyed "Tasks"; the live
            // and replay datasets that replace it have the same shape, because later code looks
            // the series up by that key.
            TimeSeriesCollection rawdataset = new TimeSeriesCollection();
            
            rawdataset.addSeries(new TimeSeries("Tasks"));
            
            iPlot2 = new XYPlot(rawdataset, null, rangeAxis2, xyAreaRend);
            
            iPlot3 = createNestViewSessionsPlot(null);
            
            // combined plot
            DateAxis aDateAxis = new DateAxis("Time");
            iCombinedPlot = new CombinedDomainXYPlot(aDateAxis);
            
            iCombinedPlot.add(iPlot1, 3);
            iCombinedPlot.add(iPlot2, 1);
            iCombinedPlot.add(iPlot3, 1);
            
            // Sets 60 units of space between the stacked subplots.
            iCombinedPlot.setGap(60.0);
            
            return new JFreeChart(iCombinedPlot);
        }
        
    	void setLive()
    	{
    		// Every subplot scrolls together, because they share the combined plot's domain axis.
    		setPlotLive(iCombinedPlot);
    		
    		// Making this table switches whenNodeChoosen to the live branch while no parser is
    		// set.
    		iDatasets = new Hashtable<String,ArrayList<org.jfree.data.xy.XYDataset>>(10);
    	}
    	
        /**
         * Updates the datasets of every node in the sample, not only the selected one. Switching
         * nodes therefore shows history already gathered, up to the two-minute trim.
         */
        void whenNewSample(Second aSecond, 
                           LD_TSummary.TSample aSample, 
                           ArrayList<Second> aToDel)
    	{
        	TimeTableXYDataset aDataset;
        	TimeTableXYDataset aDataset3;
        	
        	TimeSeriesCollection aDataset2;
        	TimeSeries aTimeSeries;
        	
        	aDataset = null;
        	aDataset2 = null;
        	aDataset3 = null;
        	
            for(LD_TSummary.TNodeSample aQueueSample : aSample.iNodes) {
                
            	ArrayList<org.jfree.data.xy.XYDataset> aDatasetList = iDatasets.get(aQueueSample.iNam);
            	
                // The first time a node name appears, its three datasets are created in the order
                // the index reads expect.
                if (aDatasetList == null) {  // first occurence
                    aDatasetList = new ArrayList<org.jfree.data.xy.XYDataset>(4);
                    
                    iDatasets.put(aQueueSample.iNam, aDatasetList);
                    
                    {
                        aDataset = new TimeTableXYDataset();
                                                
                        aDatasetList.add(aDataset);
                    }
                    
                    {
                        aDataset2 = new TimeSeriesCollection();
                        
                        aDatasetList.add(aDataset2);
                        
                        aDataset2.addSeries(new TimeSeries("Tasks"));
                    }
                    
                    {
                        aDataset3 = new TimeTableXYDataset();
                        
                        aDatasetList.add(aDataset3);
                    }
                    
                } else {
                	aDataset = (TimeTableXYDataset)aDatasetList.get(0);
                	aDataset2 = (TimeSeriesCollection)aDatasetList.get(1);
                	
                	aDataset3 = (TimeTableXYDataset)aDatasetList.get(2);
                }
                
            	aTimeSeries = aDataset2.getSeries("Tasks");
            	
                if (aToDel != null)
                {
                	// Notification is turned off only around the deletes, so the chart is not told
                	// of each removal one by one.
                	aTimeSeries.setNotify(false);
                	
                    for(Second aOld : aToDel) {
                        aDataset.remove(aOld, "CPU", false);  // don't send notification
                        aDataset.remove(aOld, "Load", false);  // don't send notification
                        aDataset.remove(aOld, "Threshold", false);  // don't send notification
                        
                        aDataset3.remove(aOld, LD_TRecSessionParser.sNesters, false);  // don't send notification
                        aDataset3.remove(aOld, LD_TRecSessionParser.sViewers, false);  // don't send notification
                        
                        aTimeSeries.delete(aOld);
                    }
                    
                    aTimeSeries.setNotify(true);
                }
                
                aDataset.add(aSecond, aQueueSample.iCPU, "CPU");
                aDataset.add(aSecond, aQueueSample.iLoad, "Load");
                // A null threshold is plotted as 0.0, so the Threshold series still gets a point
                // at every sampled second.
                double dtsh = (aQueueSample.iThreshold != null) ? aQueueSample.iThreshold.doubleValue() : 0.0;
                aDataset.add(aSecond, dtsh, "Threshold");
                
                aTimeSeries.add(aSecond, aQueueSample.iTasks);
                
                {
                    // Viewers are stacked on nesters, as in the user panel: 1 nest and 4 view
                    // sessions give 1 and 5.
                    aDataset3.add(aSecond, aQueueSample.iNestSessions, LD_TRecSessionParser.sNesters);
                    aDataset3.add(aSecond, aQueueSample.iNestSessions + aQueueSample.iViewSessions, LD_TRecSessionParser.sViewers);
                }
            }
            
            // verify some node is selected
            verifySomeNodeIsSelected(aSample.iNodes);
    	}
        
        /**
         * Adds node names that the selector lacks. The check compares counts only: with 2 names in
         * the selector and 3 nodes in the sample, the nodes are scanned and missing names added;
         * with equal counts, nothing is scanned.
         */
        private void verifySomeNodeIsSelected(ArrayList<LD_TSummary.TNodeSample> aNodes)
        {
            DefaultComboBoxModel aModel = (DefaultComboBoxModel)iNodeSelector.getModel();
            
            if (aModel.getSize() < aNodes.size())
            {
                for(LD_TSummary.TNodeSample aNode : aNodes)
                {
                    if (aModel.getIndexOf(aNode.iNam) < 0) {
                        aModel.addElement(aNode.iNam);
                    }
                }
                
                // If nothing is selected yet, the first node of the sample is selected, which
                // fires the selector's listener and shows that node.
                if ((String)aModel.getSelectedItem() == null && aNodes.size() > 0) {
                    aModel.setSelectedItem(aNodes.get(0).iNam);
                }
            }
        }
        
        /**
         * Fills the selector with the recording's node names.
         */
        private void whenDataSetProviderSet(LD_TRecSessionParser aParser)
        {
            ArrayList<String> aNodes = aParser.listNodes();
            DefaultComboBoxModel aModel = (DefaultComboBoxModel)iNodeSelector.getModel();
            for (String aNam : aNodes) {
            	aModel.addElement(aNam);
            }
            
            // Assigned after the loop, so any selection event fired while items are added finds no
            // parser and starts no calculation.
            iParser = aParser;
        }
        
        /**
         * Does nothing until the selector holds a selected node.
         */
        void doCalc()
        {
            String aSelectedNode = (String)iNodeSelector.getSelectedItem();
            if (aSelectedNode != null) {
                whenNodeChoosen(aSelectedNode);
            }
        }
        
        private class TAH1 implements ActionListener
        {
            public void actionPerformed(ActionEvent e)
            {
            	doCalc();
            }
        }
        
        /**
         * Replay takes priority. With a parser, a daemon thread recomputes the node over the
         * slider window. Otherwise, in live mode, the node's three datasets are bound to the
         * subplots; a node with no samples yet leaves the plots as they are.
         */
        private void whenNodeChoosen(String aSelectedNode)
        {
            if (iParser != null) {
                TCalculation2 tCa2 = new TCalculation2("TCalc2", iParser, aSelectedNode);
                
                // interval size
                int timeIntervalSize = LD_TRecSessionPanel.this.iTimeSelPanel.iTimeIntervalSize.getValue();
                tCa2.setTimeIntervalSizeMinutes(timeIntervalSize);
                
                // interval begin
                int begIn = LD_TRecSessionPanel.this.iTimeSelPanel.iTimeIntervalBegin.getValue();
                tCa2.setTimeIntervalBegin(begIn);
                
                tCa2.start();
                
            } else if (iDatasets != null) {
            	ArrayList aList;
            	if ((aList = iDatasets.get(aSelectedNode)) != null) {
            		// The plots are bound to the live datasets themselves, so later samples for
            		// this node appear without binding again.
            		SwingUtilities.invokeLater(new TDataSetting(iPlot1, (XYDataset)aList.get(0), true));
            		SwingUtilities.invokeLater(new TDataSetting(iPlot2, (XYDataset)aList.get(1), true));
            		
                    SwingUtilities.invokeLater(new TDataSetting(iPlot3, (XYDataset)aList.get(2), true));
            	}
            }
        }
        
        private class TCalculation2 extends TCalculation
        {
            /**
             * Name of the node whose samples the parser is asked to iterate.
             */
            private String iNode;
            
        	TCalculation2(String aName, LD_TRecSessionParser aParser, String aNode)
        	{
        		super(aName, aParser);
        		
                iNode = aNode;
        	}
    		
    		public void run()
    		{
                // The collector tests each sample against this calculation's window, through
                // isWithinInterval.
                TNodeSampleCollector aTNodeSampleCollector = new TNodeSampleCollector(this);
            	TNodePanel.this.iParser.iterateNodeSamples(iNode, aTNodeSampleCollector);
             
            	// The three datasets are posted as separate event-thread tasks; they run in this
            	// order after the parse is complete.
            	SwingUtilities.invokeLater(new TDataSetting(iPlot1, aTNodeSampleCollector.getDataset1(), true));
            	SwingUtilities.invokeLater(new TDataSetting(iPlot2, aTNodeSampleCollector.getDataset2(), true));
            	
               	SwingUtilities.invokeLater(new TDataSetting(iPlot3, aTNodeSampleCollector.getDataset3(), true));
    		}
        }
    }
    
    // NODES
    private static class TNodeSampleCollector implements LD_TRecSessionParser.INodeSampleObserver 
    {
        /**
         * Source of the time window; the collector calls isWithinInterval on it for every sample.
         */
        private TCalculation iCalc;
        private TimeTableXYDataset iDataset1;
        private TimeSeriesCollection iDataset2;
        
        private TimeTableXYDataset iDataset3;
        
        TNodeSampleCollector(TCalculation aCalc)
        {
            iCalc = aCalc;
            
            iDataset1 = new TimeTableXYDataset();
            
            iDataset2 = new TimeSeriesCollection();
            
            iDataset2.addSeries(new TimeSeries("Tasks"));
            
            iDataset3 = new TimeTableXYDataset();
        }
        
        XYDataset getDataset1() { return iDataset1; }
        XYDataset getDataset2() { return iDataset2; }
        
        XYDataset getDataset3() { return iDataset3; }
        
        /**
         * Recorded node samples carry no threshold, so the replayed CPU plot has only the CPU and
         * Load series.
         */
        public void nodeSampleRead(Date aDate, double aCPU, double aLoad, int aTasks, int aNestSessions, int aViewSessions)
        {
            if (iCalc.isWithinInterval(aDate))
            {
                Second aSecond = new Second(aDate);
                iDataset1.add(aSecond, aCPU, "CPU");
                
                iDataset1.add(aSecond, aLoad, "Load");
                
                TimeSeries series = iDataset2.getSeries("Tasks");
                series.add(aSecond, aTasks);
                
                {
                    iDataset3.add(aSecond, aNestSessions, LD_TRecSessionParser.sNesters);
                    iDataset3.add(aSecond, aNestSessions + aViewSessions, LD_TRecSessionParser.sViewers);
                }
            }
        }
    }
    
    //----------------------------------------------------------
    // QUEUES
    
    private class TQueuePanel extends JPanel
    {
    	/**
    	 * Shows the CPU, CPU_LIGHT and CPU_HEAVY queues as a combined chart, plus one selectable
    	 * queue and the oldest waiting time on tabs below.
    	 */
    	private JComboBox iQueueSelector;
        private JFreeChart iChart1;
        private JFreeChart iChart2;
        private JFreeChart iChart3;
        
        private XYPlot iPlotCPU;
        private XYPlot iPlotCPUL;
        private XYPlot iPlotCPUH;
        
        private CombinedDomainXYPlot iCombinedPlot;
        
        private XYPlot iPlotQ;
        
        private XYPlot iPlotMxQW;
        
        /**
         * Collector of the latest replay; it starts empty, and whenQueueChoosen reads per-queue
         * datasets from it in replay mode.
         */
        private TQueueSampleCollector iObs;
        
        /**
         * Ensures the replay selection listener is attached only once, after the first load has
         * filled the selector.
         */
        private boolean iQueueListenerAdded;
        
        // live only
        private Hashtable<String,TimeSeriesCollection> iDatasets;
        
        TQueuePanel()
        {
        	super(new GridBagLayout());
            
            iObs = new TQueueSampleCollector();
            
        	Build();
        }
        
        /**
         * Puts the combined CPU chart on top with weight 3, and a tab pane below with weight 1
         * holding the waiting-time chart and the selector with its queue chart.
         */
        private void Build()
        {
        	// chart 1
        	{
                BuildChart();
                
                ChartPanel aChartPanel1 = new ChartPanel(iChart1);
                aChartPanel1.setPreferredSize(new java.awt.Dimension(800, 400));
                
                // mouse behavior
                aChartPanel1.setMouseZoomable(true, false);
                
                JPanel aPanel = new JPanel(new GridBagLayout());
                
                // queue select
                iQueueSelector = new JComboBox(new javax.swing.DefaultComboBoxModel());
                
                ChartPanel aChartPanel2 = new ChartPanel(iChart2);
                aChartPanel2.setPreferredSize(new java.awt.Dimension(800, 200));
                aChartPanel2.setMouseZoomable(true, false);
                
                // lay out
                GridBagConstraints aGBC = new GridBagConstraints();
                aGBC.gridy = 0;
                aGBC.insets.left += 10;
                
                aGBC.gridx = 0;
                aPanel.add(new JLabel("Queue:"), aGBC);
                
                aGBC.weightx = 1.0;
                aGBC.fill = GridBagConstraints.BOTH;
                aGBC.gridx = 1;
                aPanel.add(iQueueSelector, aGBC);
                
                // The left inset applies only to the selector row; the chart below spans both
                // columns without it.
                aGBC.insets.left -= 10;
                
                aGBC.gridwidth = 2;
                aGBC.weighty = (double)3;
                aGBC.gridx = 0;
                aGBC.fill = GridBagConstraints.BOTH;
                aGBC.gridy = 1;
                aPanel.add(aChartPanel2, aGBC);
                
                ChartPanel aChartPanel3 = new ChartPanel(iChart3);
                aChartPanel3.setPreferredSize(new java.awt.Dimension(800, 200));
                aChartPanel3.setMouseZoomable(true, false);
                
                BG_TTabbedPane aTp = new BG_TTabbedPane();
                aTp.addTab("Waiting", aChartPanel3);
                aTp.addTab("Queue", aPanel);
            	
            	// lay out
                GridBagConstraints aGBC2 = new GridBagConstraints();
                aGBC2.weightx = (double)1;
                aGBC2.weighty = (double)3;
                aGBC2.gridx = 0;
                aGBC2.fill = GridBagConstraints.BOTH;
                aGBC2.insets.bottom += 20;
                
                aGBC2.gridy = 0;
                this.add(aChartPanel1, aGBC2);
                aGBC2.weighty = (double)1;
                aGBC2.gridy = 1;
                this.add(aTp, aGBC2);
        	}
        }
        
        /**
         * Builds an integer, non-negative step-area plot for a queue's entry count, starting with
         * an empty TimeSeriesCollection.
         */
        private XYPlot createQPlotEntries(DateAxis aDateAxis)
        {
            XYStepAreaRenderer anXYAreaRend = new XYStepAreaRenderer(XYStepAreaRenderer.AREA);
            
            NumberAxis aRangeAxis = new NumberAxis("Entries");
            
            // standard tick units
            aRangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
            
            {
                final double start = 0;
                aRangeAxis.setLowerBound(start);
            }
            
            aRangeAxis.setRangeType(RangeType.POSITIVE);
            
            {
                aRangeAxis.setAutoRange(true);
            }
            
            return new XYPlot(new TimeSeriesCollection(), aDateAxis, aRangeAxis, anXYAreaRend);
        }
        
        /**
         * Builds a line plot of the oldest waiting time in seconds, starting with an empty
         * TimeTableXYDataset.
         */
        private XYPlot createQPlotTim(DateAxis aDateAxis)
        {
            NumberAxis aRangeAxisT = new NumberAxis("Max Waiting Time (s)");
            
            {
                final double start = 0;
                aRangeAxisT.setLowerBound(start);
            }
            
            aRangeAxisT.setRangeType(RangeType.POSITIVE);
            
            {
                aRangeAxisT.setAutoRange(true);
            }
            
            XYLineAndShapeRenderer anXYLineRend = new XYLineAndShapeRenderer(true, false);
            
            return new XYPlot(new TimeTableXYDataset(), aDateAxis, aRangeAxisT, anXYLineRend);
        }
        
        /**
         * The three CPU plots share the combined plot's time axis, with weights 3, 1 and 1. The
         * single-queue and waiting-time plots have axes of their own and sit in separate charts.
         */
        private void BuildChart()
        {
            iPlotCPU = createQPlotEntries(null);
            iPlotCPUL = createQPlotEntries(null);
            iPlotCPUH = createQPlotEntries(null);
            
            iPlotQ = createQPlotEntries(new DateAxis("Time"));
            iPlotMxQW = createQPlotTim(new DateAxis("Time"));
            
            // combined plot
            DateAxis aDateAxis = new DateAxis("Time");
            iCombinedPlot = new CombinedDomainXYPlot(aDateAxis);
            
            iCombinedPlot.add(iPlotCPU, 3);
            iCombinedPlot.add(iPlotCPUL, 1);
            iCombinedPlot.add(iPlotCPUH, 1);
            
            iCombinedPlot.setGap(30.0);
            
            iChart1 = new JFreeChart(iCombinedPlot);
            
            iChart2 = new JFreeChart(iPlotQ);
            
            iChart3 = new JFreeChart(iPlotMxQW);
        }
        
    	/**
    	 * In live mode, the selector listener is attached here. The fixed queues and the
    	 * waiting-time series get datasets before the first sample, so their plots are already
    	 * bound when samples arrive.
    	 */
    	void setLive()
    	{    		
    		setPlotLive(iCombinedPlot);
    		
    		setPlotLive(iPlotQ);
    		
    		setPlotLive(iPlotMxQW);
    		
    		iDatasets = new Hashtable<String,TimeSeriesCollection>(15);
    		
    	    // queue select
    	    iQueueSelector.addActionListener(new TAH1());
    	    
            iniLiveQ("CPU", iPlotCPU);
    	    iniLiveQ("CPU_HEAVY", iPlotCPUH);
    	    iniLiveQ("CPU_LIGHT", iPlotCPUL);
            
            iniLiveQ(sOWQE, iPlotMxQW);
    	}
    	
        /**
         * Creates the named single-series dataset, registers it in iDatasets and binds it to the
         * plot, so whenNewQueueSample later adds points to the same series.
         */
        private void iniLiveQ(String aNam, XYPlot aPlot)
        {
        	TimeSeriesCollection aSC = new TimeSeriesCollection();
        	iDatasets.put(aNam, aSC);
        	
        	aSC.addSeries(new TimeSeries(aNam));
            
            SwingUtilities.invokeLater(new TDataSetting(aPlot, aSC, true));
        }
        
        /**
         * Records every queue's length, refreshes the selector, then adds the oldest-waiting-time
         * point under the sOWQE key.
         */
        void whenNewSample(Second aSecond, 
                           LD_TSummary.TSample aSample, 
                           ArrayList<Second> aToDel)
    	{
            for(LD_TSummary.TQueueSample aQueueSample : aSample.iQueues) {
                whenNewQueueSample(aSecond, aQueueSample.iNam, aQueueSample.iLength, aToDel);
            }
            
            verifySomeQueueIsSelected(aSample.iQueues);
            
            // The expression -floorDiv(-ms, 1000) rounds the waiting milliseconds up to whole
            // seconds, and max clamps at 0. Example: 2500 ms gives 3, 1000 gives 1, and -1500
            // gives 0.
            whenNewQueueSample(aSecond, sOWQE, Math.max((long)0, -Math.floorDiv(-aSample.iTimeOldestNonStartedTaskWaiting, 1000)), aToDel);
    	}
        
        /**
         * Appends one point to the named queue's series, creating the dataset on the queue's first
         * appearance. The series is looked up by the queue name, the same key used when it was
         * created.
         */
        private void whenNewQueueSample(Second aSecond,
                                        String aQueueName,
                                        long aQueueSize,
                                        ArrayList<Second> aToDel)
        {
        	TimeSeriesCollection aDataset = iDatasets.get(aQueueName);
        	
        	TimeSeries aTimeSeries;
        	
            if (aDataset == null)
            {
            	aDataset = new TimeSeriesCollection();
            	
            	iDatasets.put(aQueueName, aDataset);
            	
                // first occurence
                aTimeSeries = new TimeSeries(aQueueName);
                aDataset.addSeries(aTimeSeries);
            }
            else
            {
                aTimeSeries = aDataset.getSeries(aQueueName);
            }
            
            if (aToDel != null)
            {
            	aTimeSeries.setNotify(false);
            	
                for(Second aOld : aToDel) {
                	aTimeSeries.delete(aOld);
                }
                
                aTimeSeries.setNotify(true);
            }
            
            aTimeSeries.add(aSecond, aQueueSize);
        }
        
        /**
         * Adds queue names missing from the selector, skipping the sOWQE key. The scan runs only
         * while the selector holds fewer names than the sample count minus one: with 5 queues, 3
         * names trigger it and 4 do not.
         */
        private void verifySomeQueueIsSelected(ArrayList<LD_TSummary.TQueueSample> aQueues)
        {
            DefaultComboBoxModel aModel = (DefaultComboBoxModel)iQueueSelector.getModel();
            
            if (aModel.getSize() < aQueues.size() - 1)
            {
                for(LD_TSummary.TQueueSample aQueueSample : aQueues)
                {
                	// add only queues
                	if (sOWQE.equals(aQueueSample.iNam)) continue;
                	
                    if (aModel.getIndexOf(aQueueSample.iNam) < 0) {
                        aModel.addElement(aQueueSample.iNam);
                    }
                }
                
                // If nothing is selected yet, the first queue name in the sample is selected.
                if ((String)aModel.getSelectedItem() == null && aQueues.size() > 0) {
                    aModel.setSelectedItem(aQueues.get(0).iNam);
                }
            }
        }
        
        private void whenDataSetProviderSet(TCalculation aTCalculation)
        {
            // Each calculation fills its own collector, which replaces iObs on the event thread,
            // so iObs holds only the latest interval.
            final TQueueSampleCollector aObs = new TQueueSampleCollector();
            aObs.reset(aTCalculation.getFrom(), aTCalculation.getTill());
            
        	// Runs on the calculation thread; only the finished collector is handed to the event
        	// thread below.
        	aTCalculation.iParser.iterateQueueSamples(aObs);
            
            // queue select
            SwingUtilities.invokeLater(new Runnable() { public void run() {
                iObs = aObs;
                DefaultComboBoxModel aModel = (DefaultComboBoxModel)iQueueSelector.getModel();
                
                Object oQueue = aModel.getSelectedItem();
                
                // Known queue names are merged in sorted order and never removed, so names from
                // earlier windows stay in the selector.
                Set<String> queues = iObs.getQueues();
                ArrayList<String> newqueues = new ArrayList<String>(1 + queues.size());
                newqueues.addAll(queues);
                Collections.sort(newqueues);
                
                List<Object> curqs = new ArrayList<Object>(aModel.getSize() + 1);
                for(int q = 0; q < aModel.getSize(); q++) curqs.add(aModel.getElementAt(q));
                
                for(String aQ : newqueues) {
                	if (!sOWQE.equalsIgnoreCase(aQ) && !curqs.contains(aQ))  // add if necessary
                        aModel.addElement(aQ);
                }
                
                // These posts run after the current task ends, once the selector has been updated.
                SwingUtilities.invokeLater(new TDataSetting(iPlotCPU, iObs.getDataset("CPU"), true));
            	SwingUtilities.invokeLater(new TDataSetting(iPlotCPUL, iObs.getDataset("CPU_LIGHT"), true));
            	SwingUtilities.invokeLater(new TDataSetting(iPlotCPUH, iObs.getDataset("CPU_HEAVY"), true));
            	SwingUtilities.invokeLater(new TDataSetting(iPlotQ, iObs.getDataset("FTP"), true));
                
                // The previous selection is restored, falling back to "FTP" when nothing was
                // selected before.
                iQueueSelector.setSelectedItem(oQueue != null ? oQueue : "FTP");
                
                if (!iQueueListenerAdded) {
                    iQueueSelector.addActionListener(new TAH1());
                    iQueueListenerAdded = true;
                }
                
                // oldest waiting time
                SwingUtilities.invokeLater(new TDataSetting(iPlotMxQW, iObs.getDataset(sOWQE), true));
            }});
        }
        
        /**
         * Logs the chosen queue and shows its dataset; a null selection is ignored.
         */
        private class TAH1 implements ActionListener
        {
            public void actionPerformed(ActionEvent e)
            {
            	String aSelectedQueue = (String)iQueueSelector.getSelectedItem();
            	
            	sLogger.info("selected queue: {}", aSelectedQueue);
            	
            	if (aSelectedQueue != null) {
            		whenQueueChoosen(aSelectedQueue);
            	}
            }
        }
        
        /**
         * The live table is checked first. A queue with no live data leaves the plot unchanged. In
         * replay, a queue missing from the latest window passes a null dataset to the plot.
         */
        private void whenQueueChoosen(String aSelectedQueue)
        {
            if (iDatasets != null) {
            	TimeSeriesCollection aDA = iDatasets.get(aSelectedQueue);
            	
            	if (aDA != null) {
            		SwingUtilities.invokeLater(new TDataSetting(iPlotQ, aDA, true));
            	}
            	
            } else if (iObs != null) {
            	
            	SwingUtilities.invokeLater(new TDataSetting(iPlotQ, iObs.getDataset(aSelectedQueue), true));
            }
        }
    }
    
    // QUEUES
    private static class TQueueSampleCollector implements LD_TRecSessionParser.IQueueSampleObserver
    {
        /**
         * Window bounds set by reset; isWithinInterval requires them to be set first.
         */
        private java.util.Date iBeg;
        private java.util.Date iEnd;
        
        private Hashtable<String,TimeSeriesCollection> iDatasetPerQ;
        
        TQueueSampleCollector()
        {
        	iDatasetPerQ = new Hashtable<String,TimeSeriesCollection>(15);
        }
        
        /**
         * Empties the per-queue datasets and sets the window; the constructor leaves the bounds
         * null.
         */
        void reset(java.util.Date aDate1, java.util.Date aDate2)
        {
        	iDatasetPerQ.clear();
            
            iBeg = aDate1;
            iEnd = aDate2;
        }
        
        /**
         * Same rule as in the other collectors: begin exclusive, end inclusive, and a sample after
         * the end throws IndexOutOfBoundsException.
         */
        boolean isWithinInterval(java.util.Date aDate)
        {
            if (iEnd.before(aDate)) throw new IndexOutOfBoundsException();
            return iBeg.before(aDate);
        }
        
        Set<String> getQueues() { return iDatasetPerQ.keySet(); }
        
        XYDataset getDataset(String aNam) { return iDatasetPerQ.get(aNam); }
        
        /**
         * Each key in the table becomes its own single-series dataset, keyed by the queue name,
         * and gets one point per sampled second.
         */
        public void queueSampleRead(Date aDate, Hashtable<String, Integer> aTableOfValues)
        {
            if (!isWithinInterval(aDate)) return;
            
            final Second aSecond = new Second(aDate);
            
            TimeSeries aTimeSeries;
            TimeSeriesCollection aDataset;
            
            Object oNam;
            Object oZi;
            
            // The table is locked while it is enumerated, so the set of keys cannot change during
            // the loop.
            synchronized(aTableOfValues)
            {
                for (Enumeration e = aTableOfValues.keys(); e.hasMoreElements();) {
                    oNam = e.nextElement();
                    oZi = aTableOfValues.get(oNam);
                    
                    aDataset = iDatasetPerQ.get(oNam);
                    
                    if (aDataset == null)
                    {
                    	aDataset = new TimeSeriesCollection();
                    	
                    	iDatasetPerQ.put((String)oNam, aDataset);
                    	
                        // first occurence
                        aTimeSeries = new TimeSeries((String)oNam);
                        aDataset.addSeries(aTimeSeries);
                        
                    } else {
                    	aTimeSeries = aDataset.getSeries((String)oNam);
                    }
                    
                    aTimeSeries.add(aSecond, (Number)oZi);
                }
            }
        }
    }
    
    // COMMON
    private static class TCumulSampleCollector  
    {
        private TimeTableXYDataset iDataset;
        
        /**
         * Names in order of first appearance; a name's place in this list is its place in the
         * stack.
         */
        private java.util.List<String> iOrderedLst;
        
        private java.util.Date iBeg;
        private java.util.Date iEnd;
        
        TCumulSampleCollector(java.util.Date aDate1, java.util.Date aDate2)
        {
            iBeg = aDate1;
            iEnd = aDate2;
            
            iDataset = new TimeTableXYDataset();
            iOrderedLst = new ArrayList<String>(10);
        }
        
        XYDataset getDataset() { return iDataset; }
        
        /**
         * A date after the end throws instead of returning false, and the begin itself is
         * excluded.
         */
        boolean isWithinInterval(java.util.Date aDate)
        {
            if (iEnd.before(aDate)) throw new IndexOutOfBoundsException();
            return iBeg.before(aDate);
        }
        
        /**
         * Consumes the table, removing each entry it uses. Example: with order [A, B] and the
         * sample {A:2, B:3, C:1}, A gets 2 and B gets 5, then C is appended to the order and gets
         * 6. A known name missing from a sample gets no point at that second.
         */
        protected void sampleRead(Second aDatetime, Hashtable<String, Integer> aTableOfValues)
        {
            Object oNam;
            int aZi;
            Integer iZi;
            
            int acu = 0;
            
            // must be synchronized
            synchronized(aTableOfValues)
            {
                for (String aNam : iOrderedLst) {                    
                	iZi = aTableOfValues.remove(aNam);
                    
                    if (iZi != null) {
                        aZi = iZi.intValue();
                        
                        acu += aZi;
                        
                        iDataset.add(aDatetime, acu, aNam);
                    }
                }
                
                // remaining keys were not seen before: append them to the ordered list
                if (aTableOfValues.size() > 0) {
                	// Only names never seen before remain in the table at this point; each is
                	// appended, so it stacks on top from now on.
                	for (Enumeration e = aTableOfValues.keys(); e.hasMoreElements();) {
                            oNam = e.nextElement();
                            
                            // remember in the ordered list
                            iOrderedLst.add((String)oNam);
                            
                            iZi = aTableOfValues.remove(oNam);
                            
                            aZi = iZi.intValue();
                            
                            acu += aZi;
                            
                            iDataset.add(aDatetime, acu, (String)oNam);
                    }
                 }
            }
        }
    }
    
    // -------------------- COMMON ---------------------------------
    
    private class TAction extends AbstractAction
    {
    	TAction(String text, Icon aIcon, String acAcCommand)
    	{
    		super(text);
    		
            if (aIcon != null) putValue(SMALL_ICON, aIcon);
            putValue(ACTION_COMMAND_KEY, acAcCommand);
    	}
    	
        public void actionPerformed(ActionEvent e) 
        {      
        	String aActCd = e.getActionCommand();
            
            Frame frm = BGUtilities.FrameForComponent((Component)e.getSource());
            
            try
            {
            	if (sAcClose.equals(aActCd)) {
            		WindowEvent we = new WindowEvent(frm, WindowEvent.WINDOW_CLOSING);
                    frm.dispatchEvent(we);
                }
            	
            } catch(Throwable x) {
            	// Any failure while closing is printed and not rethrown.
            	x.printStackTrace();
            }
        }
    }
    
    /**
     * Holds one calculation's parser and time window and runs its work on a daemon thread. Both
     * setters must be called before the first getFrom or getTill, because those cache their
     * results.
     */
    private abstract class TCalculation implements Runnable
    {
    	private String iName;
        
        private LD_TRecSessionParser iParser;
        
        private int iIntervalSize;
        private long iIntervalBegin;
        
        private java.util.Date iBeg;
        private java.util.Date iEnd;
        
        TCalculation(String aName, LD_TRecSessionParser aParser)
        {
        	iName = aName;
            
            iParser = aParser;
        }
        
        void setTimeIntervalSizeMinutes(int aMinutes)
        {
            iIntervalSize = aMinutes;
        }
        
        void setTimeIntervalBegin(int aSeconds)
        {
            // Epoch seconds become milliseconds in long arithmetic; for example, 1,700,000,000
            // seconds exceeds int range once multiplied by 1000.
            iIntervalBegin = (long)aSeconds * (long)1000;
        }
        
        void start()
        {
        	Thread t = new Thread(this, iName);
            t.setDaemon(true);
            t.start();
        }
        
        Date getFrom()
        {
            // computed only once
            if (iBeg == null) iBeg = new Date(iIntervalBegin);
            
            return iBeg;
        }
        
        Date getTill()
        {
            // The product is computed in int; at the slider's maximum of 120 minutes it is
            // 7,200,000 ms, well within int range. Example: begin 1,000,000 ms with 30 minutes
            // gives an end of 2,800,000 ms.
            if (iEnd == null) iEnd = new Date(getFrom().getTime() + iIntervalSize * 60 * 1000);
            
            return iEnd;
        }
        
        boolean isWithinInterval(java.util.Date aDate)
        {
            // Begin exclusive, end inclusive; a date past the end throws
            // IndexOutOfBoundsException.
            if (getTill().before(aDate)) throw new IndexOutOfBoundsException();
            return getFrom().before(aDate);
        }
        
        public abstract void run();
    }
    
    /**
     * Receives live samples on the caller's thread, works out which seconds have expired, and
     * hands everything to the event thread for the panels.
     */
    private class TSampleListener implements LD_ISummarySampleListener
    {
        private long iPrevSampleTim;  // = 0
        /**
         * Seconds are appended in arrival order, and arrival times strictly increase, so the
         * oldest entries are at the head.
         */
        private LinkedList<Second> iPrevious;  // Second's ordered ascending by time
        
        TSampleListener()
        {
        	iPrevSampleTim = 0;
            iPrevious = new LinkedList<Second>(new ArrayList(10));
        }
        
        public void whenNewSample(LD_TSummary.TSample aSample)
        {
        	// A sample not strictly newer than the last accepted one, in milliseconds, is dropped.
        	if ((aSample.iSampledAt > iPrevSampleTim) == false) return;
        	iPrevSampleTim = aSample.iSampledAt;
        	
        	// Second's ordered ascending by time
        	Second aSecond1 = new Second(new Date(aSample.iSampledAt));
        	iPrevious.add(aSecond1);
            
        	// Two minutes
        	Second aSecond2 = new Second(new Date((long)(aSecond1.getFirstMillisecond() - sTimeFixedAutoRange * 2)));  
            
        	ArrayList<Second> aToDel = new ArrayList<Second>(40);
            
            ListIterator<Second> aLI = iPrevious.listIterator(0);
            // Scanning stops at the first second not older than the cutoff, since every later
            // entry is newer.
            while(aLI.hasNext()) {
            	Second aPrev = aLI.next();
            	
            	if (aPrev.compareTo(aSecond2) < 0) {
            		aToDel.add(aPrev);
            		
            		aLI.remove();
                    
            	} else break;
            }
            
    		// The same expiry list goes to every panel, because each panel keeps points at the
    		// same seconds.
    		SwingUtilities.invokeLater(new TLiveSampleProcessor(aSample, aSecond1, aToDel));
        }
    }
    
    /**
     * Runs on the event thread, applying one live sample and its expired seconds to all five
     * panels in a fixed order.
     */
    private class TLiveSampleProcessor implements Runnable
    {
    	private LD_TSummary.TSample iSample;
        private Second iTim;
        private ArrayList<Second> iToDel;
        
    	TLiveSampleProcessor(LD_TSummary.TSample aSample, Second aTime, ArrayList<Second> aToDel)
    	{
    		iSample = aSample;
            iTim = aTime;
            iToDel = aToDel;
    	}
    	
    	public void run()
    	{
            LD_TRecSessionPanel.this.iSatPanel.whenNewSample(iTim, iSample, iToDel);
            
            LD_TRecSessionPanel.this.iSumQueuesPanel.whenNewSample(iTim, iSample, iToDel);
            
    		LD_TRecSessionPanel.this.iUserPanel.whenNewSample(iTim, iSample, iToDel);
            
    		LD_TRecSessionPanel.this.iNodePanel.whenNewSample(iTim, iSample, iToDel);
            
    		LD_TRecSessionPanel.this.iQueuePanel.whenNewSample(iTim, iSample, iToDel);
    	}
    }
    
    /**
     * Event-thread task that binds a dataset to a plot. When iRfr is set, the current range axis
     * is handed back to the plot so that it is configured again against the new data.
     */
    private static class TDataSetting implements Runnable
    {
    	private XYPlot iPlot;
    	private XYDataset iDataset;
        private boolean iRfr;
        
    	TDataSetting(XYPlot aPlot, XYDataset aDataset, boolean doRefresh)
    	{
    		iPlot = aPlot;
            iDataset = aDataset;
            iRfr = doRefresh;
    	}
    	
    	public void run()
    	{
            iPlot.setDataset(iDataset);
            if (iRfr) iPlot.setRangeAxis(iPlot.getRangeAxis());
    	}
    }
}
