/*
 * Shows, in a Swing panel, histograms and summary statistics of task durations for one workflow,
 * or for one queue-priority band, over a time period. setWorkflow sets the title of the enclosing
 * frame and starts a daemon thread. That thread builds a database filter, pages through the
 * matching task rows via a task-manager proxy, and turns three timestamps per row into up to three
 * duration series. Each series is wrapped in a TWFStat that holds its mean, deviation, quartiles
 * and a histogram dataset. The results go back to one or two THistoPanel tabs, which post their
 * plot and label updates to the Swing event thread. The mode "QT" selects the queue-time filter
 * and a single tab; any other mode uses the workflow filter and two tabs.
 */
package com.dorviza.server.load.utl;

import com.barco.bg.core.server.gen.db.DB_TFilter;
import com.barco.bg.core.server.gen.db.DB_TFilterSet;
import com.barco.bg.core.server.taskmanager.jsrv.TM_IIF;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.RangeType;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.xy.XYDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LD_TWFStatPanel extends JPanel {

	private static Logger sLogger = LoggerFactory.getLogger(LD_TWFStatPanel.class);

	/**
	 * Action command of the File > Close menu item, compared in TAction.actionPerformed.
	 */
	private static final String sAcClose = "C";

	/**
	 * Shown in the frame title only.
	 */
	private String iMaster;
	/**
	 * Mode string; "QT" selects queueing-time statistics, and any other value selects workflow
	 * statistics.
	 */
	private String iMod;

	private JLabel iPeriod;
	/**
	 * In "QT" mode only this panel exists and iProcessTimesPanel stays null; TCalculation1.run
	 * relies on that null to decide which series goes to which tab.
	 */
	private THistoPanel iWaitTimesPanel;
	private THistoPanel iProcessTimesPanel;

	LD_TWFStatPanel(String aMaster, String aModus) {
		super(new BorderLayout());
		setBorder(new EmptyBorder(10, 10, 10, 10));
		iMaster = aMaster;
		iMod = aModus;

		iPeriod = new JLabel();

		// A row holding the period label and an empty filler with weightx 1; the filler takes the
		// spare width, so the label stays at the left.
		JPanel pe = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		gc.insets.bottom += 15;
		gc.gridx = 0;
		pe.add(iPeriod, gc);
		gc.weightx = 1;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 1;
		pe.add(new JPanel(), gc);

		BG_TTabbedPane tp = new BG_TTabbedPane();

		if ("QT".equals(iMod)) {
			iWaitTimesPanel = new THistoPanel();
			tp.addTab("Queueing Times", iWaitTimesPanel);
		}
		else {
			iProcessTimesPanel = new THistoPanel();
			iWaitTimesPanel = new THistoPanel();
			tp.addTab("WaitTimes", iWaitTimesPanel);
			tp.addTab("ProcessTimes", iProcessTimesPanel);
		}

		add("North", pe);
		add("Center", tp);
	}

	void setWorkflow(String aHost, String aWFNam, Date aFrom, Date aTill) {
		// The frame is looked up from the wait-times panel because that panel exists in both
		// modes.
		Frame fr = BGUtilities.FrameForComponent(iWaitTimesPanel);

		// The same pattern is used for the title time and for both ends of the period; there are
		// two spaces before the hour.
		SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy  HH:mm");
		String now = sdf.format(new Date());
		if ("QT".equals(iMod)) {
			// The title shows the time of this call, not the end of the requested period.
			fr.setTitle(String.format("Queueing times - priority %s (%s / %s)", aWFNam, iMaster, now));
		}
		else {
			fr.setTitle(String.format("WorkFlow Statistics for %s (%s / %s)", aWFNam, iMaster, now));
		}

		iPeriod.setText(String.format("From  %s till  %s", sdf.format(aFrom), sdf.format(aTill)));

		// Each call starts a new, independent thread, and the calculation works on the arguments
		// it was given.
		new TCalculation1(iMod, aHost, aWFNam, aFrom, aTill).start();
	}

	private class TCalculation1 implements Runnable {

		private String iMod;
		private String iHost;
		private String iWFNam;
		private Date iFrom;
		private Date iTill;

		TCalculation1(String aModus, String aHost, String aWFNam, Date aFrom, Date aTill) {
			iMod = aModus;
			iHost = aHost;
			iWFNam = aWFNam;
			iFrom = aFrom;
			iTill = aTill;
		}

		/**
		 * Daemon thread, so a database fetch still running does not keep the JVM alive.
		 */
		void start() {
			Thread thrd = new Thread(this, "TTMDataFetching");
			thrd.setDaemon(true);
			thrd.start();
		}

		@Override
		public void run() {
			// A fresh collector is made on every run, so its cached iStat never carries results
			// over from an earlier call. Passing -1 makes TWFStat.setBins choose the bin count.
			TWFStatisticsCollector tc = new TWFStatisticsCollector(iMod);
			tc.setWorkflow(iHost, iWFNam, iFrom, iTill);
			TWFStat[] ss = tc.calcDataSets(-1);

			// Series 1 (column 10 date to column 12 date) goes to the WaitTimes tab and series 0
			// (column 11 to column 12) to the ProcessTimes tab. In "QT" mode only series 2 (column
			// 10 to column 11) is shown.
			if (iProcessTimesPanel != null) {
				iWaitTimesPanel.setXYDataset(ss[1]);
				iProcessTimesPanel.setXYDataset(ss[0]);
			}
			else {
				iWaitTimesPanel.setXYDataset(ss[2]);
			}
		}
	}

	JMenu[] getJMenus() {
		// No icon; actionPerformed reads only the command string.
		TAction fileCloseAction = new TAction("Close", null, sAcClose);

		JMenu fileMenu = new JMenu("File");
		fileMenu.add(new JMenuItem(fileCloseAction));

		return new JMenu[]{fileMenu};
	}

	private class TAction extends AbstractAction {

		TAction(String aDescr, Icon aImage, String aCmd) {
			super(aDescr);

			if (aImage != null) {
				putValue(SMALL_ICON, aImage);
			}
			putValue(ACTION_COMMAND_KEY, aCmd);
		}

		@Override
		public void actionPerformed(ActionEvent aEvent) {
			String cmd = aEvent.getActionCommand();
			Frame fr = BGUtilities.FrameForComponent((Component)aEvent.getSource());

			try {
				if (sAcClose.equals(cmd)) {
					// Posting WINDOW_CLOSING instead of disposing the frame lets the window's own
					// close handling decide what happens.
					fr.dispatchEvent(new WindowEvent(fr, WindowEvent.WINDOW_CLOSING));
				}
			} catch (Exception e) {
				// Any failure is logged and swallowed, so a menu click never throws into the event
				// thread.
				sLogger.error("", e);
			}
		}
	}

	/**
	 * Runs on the event thread to swap a plot's dataset; the plot is touched only there.
	 */
	private static class TDataSetting implements Runnable {

		private XYPlot iPlot;
		private XYDataset iDataset;
		private boolean iRfr;

		TDataSetting(XYPlot aPlot, XYDataset aDataset, boolean aRfr) {
			iPlot = aPlot;
			iDataset = aDataset;
			iRfr = aRfr;
		}

		@Override
		public void run() {
			iPlot.setDataset(iDataset);
			if (iRfr) {
				// Setting the same range axis again makes the plot configure the axis anew, so its
				// auto range follows the new data.
				ValueAxis va = iPlot.getRangeAxis();
				iPlot.setRangeAxis(va);
			}
		}
	}

	private static class THistoPanel extends JPanel {

		private XYPlot iPlot1;

		private JLabel iAverage;
		private JLabel iDeviation;
		private JLabel iTotal;
		private JLabel iQ1;
		private JLabel iQ2;
		private JLabel iQ3;
		private JLabel iMildOutliers;
		private JLabel iExtremeOutliers;

		THistoPanel() {
			super(new BorderLayout());
			Build();
		}

		/**
		 * Builds a histogram chart in the centre and a grid of statistic labels at the bottom. The
		 * labels start empty and are filled by setXYDataset.
		 */
		private void Build() {
			NumberAxis domainAxis = new NumberAxis("Duration(seconds)");
			domainAxis.setLowerBound(0);
			// The duration axis takes positive ranges only and auto-ranges without being forced to
			// include zero.
			domainAxis.setRangeType(RangeType.POSITIVE);
			domainAxis.setAutoRange(true);
			domainAxis.setAutoRangeIncludesZero(false);

			NumberAxis valueAxis = new NumberAxis("Frequency");
			// Integer tick units, because frequencies are counts.
			valueAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
			valueAxis.setLowerBound(0);
			valueAxis.setRangeType(RangeType.POSITIVE);
			valueAxis.setAutoRange(true);

			XYBarRenderer renderer = new XYBarRenderer();
			renderer.setDrawBarOutline(false); // Remove black edge
			renderer.setShadowVisible(false); // Remove gray shadow
			renderer.setGradientPaintTransformer(null); // Remove histogram white colouring
			renderer.setBarPainter(new StandardXYBarPainter());

			// Starts with an empty HistogramDataset; TDataSetting replaces it later.
			iPlot1 = new XYPlot(new HistogramDataset(), domainAxis, valueAxis, renderer);
			iPlot1.setDomainZeroBaselineVisible(true);
			iPlot1.setRangeZeroBaselineVisible(true);
			JFreeChart chart = new JFreeChart(iPlot1);
			chart.setTitle("");

			ChartPanel cp = new ChartPanel(chart);
			cp.setPreferredSize(new Dimension(800, 400));
			// Mouse zooming is on, with an unfilled zoom rectangle.
			cp.setMouseZoomable(true, false);

			add("Center", cp);

			//
			// BOTTOM
			//
			iTotal = new JLabel();
			iAverage = new JLabel();
			iDeviation = new JLabel();

			iQ1 = new JLabel();
			iQ2 = new JLabel();
			iQ3 = new JLabel();

			iMildOutliers = new JLabel();
			iExtremeOutliers = new JLabel();



			// Columns 0 to 5 hold caption/value pairs. The GridBagConstraints object is reused, so
			// its EAST anchor also right-aligns the value labels.
			JPanel p1 = new JPanel(new GridBagLayout());
			GridBagConstraints gc = new GridBagConstraints();
			gc.insets.left += 10;

			gc.anchor = GridBagConstraints.EAST;
			gc.gridx = 0; gc.gridy = 0; p1.add(new JLabel("Average:", SwingConstants.RIGHT), gc);
			gc.gridx = 0; gc.gridy = 1; p1.add(new JLabel("Deviation:", SwingConstants.RIGHT), gc);
			gc.gridx = 0; gc.gridy = 2; p1.add(new JLabel("Samples:", SwingConstants.RIGHT), gc);

			gc.gridx = 1; gc.gridy = 0; p1.add(iAverage, gc);
			gc.gridx = 1; gc.gridy = 1; p1.add(iDeviation, gc);
			gc.gridx = 1; gc.gridy = 2; p1.add(iTotal, gc);

			gc.anchor = GridBagConstraints.EAST;
			gc.gridx = 2; gc.gridy = 0; p1.add(new JLabel("Q1:", SwingConstants.RIGHT), gc);
			gc.gridx = 2; gc.gridy = 1; p1.add(new JLabel("Q2:", SwingConstants.RIGHT), gc);
			gc.gridx = 2; gc.gridy = 2; p1.add(new JLabel("Q3:", SwingConstants.RIGHT), gc);

			gc.gridx = 3; gc.gridy = 0; p1.add(iQ1, gc);
			gc.gridx = 3; gc.gridy = 1; p1.add(iQ2, gc);
			gc.gridx = 3; gc.gridy = 2; p1.add(iQ3, gc);

			gc.anchor = GridBagConstraints.EAST;
			gc.gridx = 4; gc.gridy = 0; p1.add(new JLabel("Mild  Outliers (Q3 + 1,5*IQR):", SwingConstants.RIGHT), gc);
			gc.gridx = 4; gc.gridy = 1; p1.add(new JLabel("Extreme Outliers (Q3 + 3*IQR):", SwingConstants.RIGHT), gc);

			gc.gridx = 5; gc.gridy = 0; p1.add(iMildOutliers, gc);
			gc.gridx = 5; gc.gridy = 1; p1.add(iExtremeOutliers, gc);

			// A filler in column 6 absorbs the extra width, so the statistics stay at the left.
			gc.weightx = 2;
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.gridx = 6; p1.add(new JPanel(), gc);

			add("South", p1);
		}

		void setXYDataset(final TWFStat aStat) {
			// The plot update and the label updates below are posted to the event thread.
			SwingUtilities.invokeLater(new TDataSetting(iPlot1, aStat.iDataset, true));

			// Posted after the dataset swap; both runnables run on the event thread in the order
			// they were posted.
			SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
			iTotal.setText(aStat.getTotal() + "     (" + aStat.getBins() + " bins)");
			iAverage.setText(fmtSecs(aStat.getAverage()));
			iDeviation.setText(fmtSecs(aStat.getDeviation()));

			// With no samples iQuartiles is null, so the quartile and outlier labels keep their
			// earlier text.
			if (aStat.iQuartiles != null) {
				iQ1.setText(fmtSecs(aStat.iQuartiles.getQ1()));
				iQ2.setText(fmtSecs(aStat.iQuartiles.getQ2()));
				iQ3.setText(fmtSecs(aStat.iQuartiles.getQ3()));

				iMildOutliers.setText(Integer.toString(aStat.iQuartiles.getMildOutliers()));
				iExtremeOutliers.setText(Integer.toString(aStat.iQuartiles.getExtremeOutliers()));
			}
			}
			});
		}

		/**
		 * Example: 3725.4 gives "3725.40 (01:02:05)". The decimal separator follows the default
		 * locale.
		 */
		private String fmtSecs(double aSecs) {
			return String.format("%.2f (%s)", aSecs, seconds2hhmmss(aSecs));
		}
	}


	/**
	 * One duration series with its statistics and histogram. setValues has to run before setBins,
	 * because setBins uses iValues.
	 */
	private static class TWFStat {

		private String iHost;
		private String iWFNam;

		private double[] iValues;
		private double iAverage;
		private double iDeviation;
		private Quartiles iQuartiles;

		private int iBins;
		private HistogramDataset iDataset;

		TWFStat(String aHost, String aWFNam) {
			iHost = aHost;
			iWFNam = aWFNam;
		}

		void setBins(int aBins) {
			// A negative bin count asks for an automatic count of 1 + floor(sqrt(n + 1)). For
			// example, n = 99 gives sqrt(100) = 10, so 11 bins; a null series gives 3 bins.
			if (aBins < 0) {
				if (iValues != null) {
					aBins = 1 + (int)Math.floor(Math.sqrt(iValues.length + 1));
				}
				else {
					aBins = 3;
				}
			}

			iBins = aBins;
			// A new dataset is made on every call. An empty series (0 values, giving 2 bins)
			// leaves the dataset with no series at all.
			iDataset = new HistogramDataset();
			if (iValues != null && iValues.length > 0) {
				iDataset.addSeries(iWFNam, iValues, iBins);
			}
		}

		int getTotal() {
			return (iValues != null ? iValues.length : 0);
		}

		double getAverage() {
			return iAverage;
		}

		double getDeviation() {
			return iDeviation;
		}

		int getBins() {
			return iBins;
		}

		/**
		 * Computes the mean and the population standard deviation (divided by n, not n - 1). For a
		 * null or empty input both stay 0 and iQuartiles stays null.
		 */
		private void setValues(double[] aValues) {
			iValues = aValues;

			iAverage = iDeviation = 0;
			double k = 0;

			if (aValues != null && aValues.length > 0) {

				for (int ix = 0; ix < iValues.length; ++ix) {
					k += iValues[ix];
				}
				iAverage = k / iValues.length;

				double v = 0;
				for (int ix = 0; ix < iValues.length; ++ix) {
					double d = (iAverage - iValues[ix]);
					v += d * d;
				}
				// Example: {2, 4, 6} gives a mean of 4, a squared-deviation sum of 8, and sqrt(8 /
				// 3) ≈ 1.63.
				iDeviation = Math.sqrt(v / iValues.length);

				// Quartiles sorts the array in place, so iValues ends up sorted; the histogram
				// does not depend on value order.
				iQuartiles = new Quartiles(aValues);
			}
		}
	}

	/**
	 * Builds the filter for the chosen mode, fetches the durations, and caches the resulting
	 * TWFStat array until setWorkflow is called again.
	 */
	private static class TWFStatisticsCollector {

		private String iMod;
		private String iHost;
		private String iWFNam;
		private Date iFrom;
		private Date iTill;

		private TWFStat[] iStat;

		TWFStatisticsCollector(String aModus) {
			iMod = aModus;
		}

		void setWorkflow(String aHost, String aWFNam, Date aFrom, Date aTill) {
			iHost = aHost;
			iWFNam = aWFNam;
			iFrom = aFrom;
			iTill = aTill;

			iStat = null;
		}

		TWFStat[] calcDataSets(int aBins) {
			// A cached result is returned as it is, even if aBins differs from the first call.
			if (iStat != null) {
				return iStat;
			}

			String wfnam = null;
			DB_TFilterSet filter = null;

			if ("QT".equals(iMod)) {
				// In "QT" mode the workflow name holds a priority band, and the series is named
				// "QueueingTimes".
				filter = ConstructFilter2(iWFNam, iFrom, iTill);
				wfnam = "QueueingTimes";
			}
			else {
				filter = ConstructFilter1(iWFNam, iFrom, iTill);
				wfnam = iWFNam;
			}

			// Always three series, any of which may be null when no rows were fetched.
			double[][] values = FetchProcessTimes(iHost, wfnam, filter);
			iStat = new TWFStat[values.length];

			for (int ix = 0; ix < values.length; ++ix) {
				iStat[ix] = new TWFStat(iHost, wfnam);
				iStat[ix].setValues(values[ix]);
				iStat[ix].setBins(aBins);
			}

			return iStat;
		}

		/**
		 * Terms and AddAnd/AddOr calls are issued in postfix order, each operator after the terms
		 * it joins. Together they require column 5 equal to the workflow name, column 2 "tsk",
		 * column 15 OK or Warning, column 11 not null, column 3 "swft", and column 9 within the
		 * inclusive period.
		 */
		private DB_TFilterSet ConstructFilter1(String aWFNam, Date aFrom, Date aTill) {
			DB_TFilterSet tfs = new DB_TFilterSet();

			// Created here but added only after the OK/Warning pair has been joined.
			DB_TFilter fstdt = new DB_TFilter(TM_IIF.sWIPCols[11], " IS NULL ", null);
			fstdt.SetNegation(true);

			DB_TFilter fjdt = new DB_TFilter(TM_IIF.sWIPCols[5], " = ", aWFNam);
			tfs.Add(fjdt);

			DB_TFilter ftsk = new DB_TFilter(TM_IIF.sWIPCols[2], " = ", "tsk");
			tfs.Add(ftsk);
			tfs.AddAnd();

			DB_TFilter fok = new DB_TFilter(TM_IIF.sWIPCols[15], " = ", TM_IIF.sTESOK);
			DB_TFilter fwa = new DB_TFilter(TM_IIF.sWIPCols[15], " = ", TM_IIF.sTESWarning);
			tfs.Add(fok);
			tfs.Add(fwa);
			tfs.AddOr();

			tfs.AddAnd();
			tfs.Add(fstdt);
			tfs.AddAnd();

			DB_TFilter fjlev = new DB_TFilter(TM_IIF.sWIPCols[3], " = ", "swft");
			tfs.Add(fjlev);
			tfs.AddAnd();

			DB_TFilter fStrt = new DB_TFilter(TM_IIF.sWIPCols[9], " >= ", aFrom);
			tfs.Add(fStrt);
			tfs.AddAnd();

			DB_TFilter fEnd = new DB_TFilter(TM_IIF.sWIPCols[9], " <= ", aTill);
			tfs.Add(fEnd);
			tfs.AddAnd();

			return tfs;
		}

		/**
		 * Requires column 2 "tsk", column 10 not null, column 3 "swft" and column 9 within the
		 * period, plus an optional priority band on column 19.
		 */
		private DB_TFilterSet ConstructFilter2(String aWFNam, Date aFrom, Date aTill) {
			DB_TFilterSet tfs = new DB_TFilterSet();

			DB_TFilter fstdt = new DB_TFilter(TM_IIF.sWIPCols[10], " IS NULL ", null);
			fstdt.SetNegation(true);

			DB_TFilter ftsk = new DB_TFilter(TM_IIF.sWIPCols[2], " = ", "tsk");
			tfs.Add(ftsk);
			tfs.Add(fstdt);
			tfs.AddAnd();

			DB_TFilter fjlev = new DB_TFilter(TM_IIF.sWIPCols[3], " = ", "swft");
			tfs.Add(fjlev);
			tfs.AddAnd();

			DB_TFilter fStrt = new DB_TFilter(TM_IIF.sWIPCols[9], " >= ", aFrom);
			tfs.Add(fStrt);
			tfs.AddAnd();

			DB_TFilter fEnd = new DB_TFilter(TM_IIF.sWIPCols[9], " <= ", aTill);
			tfs.Add(fEnd);
			tfs.AddAnd();

			// "all" adds no band, "low" means <= -50, "high" means >= 50, and any other name means
			// strictly between -50 and 50. The limits are passed as short values.
			if (!"all".equals(aWFNam)) {
				if ("low".equals(aWFNam)) {
					DB_TFilter fj1 = new DB_TFilter(TM_IIF.sWIPCols[19], " <= ", (short) -50);
					tfs.Add(fj1);
				}
				else if ("high".equals(aWFNam)) {
					DB_TFilter fj1 = new DB_TFilter(TM_IIF.sWIPCols[19], " >= ", (short) 50);
					tfs.Add(fj1);
				}
				else {
					DB_TFilter fj1 = new DB_TFilter(TM_IIF.sWIPCols[19], " < ", (short) 50);
					tfs.Add(fj1);
					tfs.AddAnd();
					DB_TFilter fj2 = new DB_TFilter(TM_IIF.sWIPCols[19], " > ", (short) -50);
					tfs.Add(fj2);
				}
				// Joins the band term with the conditions built before it.
				tfs.AddAnd();
			}

			return tfs;
		}
	}

	/**
	 * A collection of statistical data that explain a distribution of values.
	 */
	private static class Quartiles {

		/** Value of the minimum. */
		private double mMinimum;

		/** Value of the first quartile. */
		private double mQ1;

		/** Value of the median or second quartile. */
		private double mQ2;

		/** Value of the third quartile. */
		private double mQ3;

		/** Limit above which values count as outliers (Q3 + 1,5*IQR, IQR part truncated). */
		private double mUpperInnerFence;

		/** Limit above which values count as extreme outliers (Q3 + 3*IQR). */
		private double mUpperOuterFence;

		/** Value of the maximum. */
		private double mMaximum;

		/** Number of outliers of upper end of the sample (Mild Outliers). */
		private int mMildOutliers;

		/** Number of outliers of upper end of the sample (Extreme Outliers). */
		private int mExtremeOutliers;

		/** Number of observations in the sample. */
		private int mSampleCount;

		/**
		 * Builds a Quartiles object from the given values, which are sorted in place.
		 */
		Quartiles(double[] aValues) {

			// Sorts the caller's array itself. The array must not be empty, since index 0 is read
			// next.
			Arrays.sort(aValues);

			mSampleCount = aValues.length;
			mMinimum = aValues[0];
			mMaximum = aValues[aValues.length - 1];

			// Calculate indices:
			int l = aValues.length;
			// For odd lengths i1 = i2 = the middle index; for even lengths they are the two middle
			// indices. Example: 7 values give 3/3, and 8 values give 3/4.
			int i1 = l / 2;
			int i2 = i1;
			if ((l % 2) == 0) {
				--i1;
			}

			// Determine Q2 (Median)
			mQ2 = (aValues[i1] + aValues[i2]) / 2.0;

			// Determine the first quartile:
			l = i1; // Starting index of Q2
			// The values below index i1 form the lower half. Example: 7 values give l = 3, so Q1 =
			// a[1]; 9 values give l = 4, so Q1 = (a[1] + a[2]) / 2. With 1 or 2 values Q1 falls
			// back to Q2.
			if (l > 0) {
				i1 = l / 2;
				if ((l % 2) == 0) { // Even
					mQ1 = (aValues[i1] + aValues[i1 - 1]) / 2.0;
				}
				else { // Odd
					mQ1 = aValues[i1];
				}
			}
			else {
				mQ1 = mQ2;
			}

			// Determine the 3rd quartile:
			l = aValues.length - i2 - 1; // Number of values after Q2
			// The values after index i2 form the upper half. Example: 7 values give l = 3 and
			// index 7 - 3 + 1 = 5; 9 values give l = 4 and index 7, so Q3 = (a[6] + a[7]) / 2.
			if (l > 0) {
				i1 = aValues.length - l + (l / 2);
				if ((l % 2) == 0) { // Even
					mQ3 = (aValues[i1] + aValues[i1 - 1]) / 2.0;
				}
				else { // Odd
					mQ3 = aValues[i1];
				}
			}
			else {
				mQ3 = mQ2;
			}

			// Determine mild- and extreme outliers:
			double iqr = mQ3 - mQ1; // Interquartile Range
			// Example: Q1 = 10 and Q3 = 13 give IQR 3, so the inner fence is 13 + (int)4.5 = 17
			// and the outer fence is 13 + 9 = 22.
			mUpperInnerFence = mQ3 + (int)(iqr * 1.5);
			mUpperOuterFence = mQ3 + (iqr * 3.0);

			int ix1 = -1; int ix2 = -1;

			// The scan can start at i2 because the array is sorted and both fences are at least
			// Q3, which is at least a[i2]. Only the first index above each fence is recorded.
			for (int ix = i2; ix < aValues.length; ++ix) {
				double v = aValues[ix];
				if (ix1 == -1) {
					if (v > mUpperInnerFence) {
						ix1 = ix;
					}
				}
				if (ix2 == -1) {
					if (v > mUpperOuterFence) {
						ix2 = ix;
					}
				}
			}
			// Example: with 10 values, the first index above the inner fence is 7 and the first
			// above the outer fence is 9. That gives 1 extreme outlier and 3 - 1 = 2 mild ones.
			if (ix1 >= 0) {
				mMildOutliers = (aValues.length - ix1);
			}
			if (ix2 >= 0) {
				mExtremeOutliers = (aValues.length - ix2);
				mMildOutliers -= mExtremeOutliers;
			}
		}

		/**
		 * Retrieves the first quartile (or lower quartile) of the sample.
		 * The first quartile divides the lowest 25% of sorted data from the
		 * rest, i.e., it corresponds to the 25th percentile.
		 *
		 * @return First quartile.
		 */
		public double getQ1() {
			return mQ1;
		}

		/**
		 * Retrieves the second quartile (or median) of the sample.
		 * The median divides a set of ordered data into two halves, i.e.,
		 * 50% of values lie below the median and 50% lie above.
		 *
		 * @return Second quartile.
		 */
		public double getQ2() {
			return mQ2;
		}

		/**
		 * Retrieves third quartile (or upper quartile) of the sample.
		 * The third quartile divides the highest 25% of sorted data from the
		 * rest, i.e., it corresponds to the 75th percentile.
		 *
		 * @return Third quartile.
		 */
		public double getQ3() {
			return mQ3;
		}

		/**
		 * Retrieves the minimal value of the sample.
		 *
		 * @return Value of the minimum.
		 */
		public double getMinimum() {
			return mMinimum;
		}

		/**
		 * Retrieves the maximum value of the sample.
		 *
		 * @return Value of the maximum.
		 */
		public double getMaximum() {
			return mMaximum;
		}

		/**
		 * The limit above which values count as outliers.
		 *
		 * @return The limit above which values count as outliers.
		 */
		public double getUpperInnerFence() {
			return mUpperInnerFence;
		}

		/**
		 * The limit above which values count as extreme outliers.
		 *
		 * @return The limit above which values count as extreme outliers.
		 */
		public double getUpperOuterFence() {
			return mUpperOuterFence;
		}

		/**
		 * Retrieves number of outliers of upper end of the sample (Mild Outliers).
		 *
		 * @return Number of outliers of upper end of the sample (Mild Outliers).
		 */
		public int getMildOutliers() {
			return mMildOutliers;
		}

		/**
		 * Retrieves number of outliers of upper end of the sample (Extreme Outliers).
		 *
		 * @return Number of outliers of upper end of the sample (Extreme Outliers).
		 */
		public int getExtremeOutliers() {
			return mExtremeOutliers;
		}

		/**
		 * Retrieves the number of observations in the sample.
		 *
		 * @return  The number of observations in the sample.
		 */
		public int getSampleCount() {
			return mSampleCount;
		}
	}

	/**
	 * Returns three arrays, indexed 0 = column 11 to 12, 1 = column 10 to 12 and 2 = column 10 to
	 * 11, in whole seconds. An array stays null when no tasks match or the query fails before
	 * sizing.
	 */
	private static double[][] FetchProcessTimes(String aHost, String aWFNam, DB_TFilterSet aFilter) {
		double[][] values = new double[3][];
		TM_TProxy tp = null;
		int[] sampleCount = new int[values.length];
		for (int ix = 0; ix < sampleCount.length; ++ix) {
			sampleCount[ix] = 0;
		}
		try {
			tp = new TM_TProxy(aHost);

			int from = 1;
			int block = 100;

			// Runs the query and returns the match count; the rows are then read in pages of 100
			// with 1-based inclusive bounds.
			int total = tp.QueryTasksOpen(aFilter, new short[]{});
			sLogger.info("Searching tasks matching filter: {}", aFilter.AsWhereClauseString(true));
			sLogger.info("Found matching tasks: {}", total);

			if (total > 0) {
				for (int ix = 0; ix < values.length; ++ix) {
					// Sized for the worst case and cut to the real sample count afterwards.
					values[ix] = new double[total];
				}
			}

			for (;from <= total;) {
				int to = from + block - 1;
				if (to > total) {
					to = total;
				}

				Object[][] data = tp.Query(from, to);
				if (data == null) {
					break;
				}
				// Row 0 of each page is skipped, so a page with nothing after it ends the loop
				// instead of repeating the same range.
				if (data.length <= 1) {
					break; // -- to avoid loop...
				}

				for (int row = 1; row < data.length; ++row) {
					Date dts = (Date)data[row][11];
					Date dte = (Date)data[row][12];
					Date dtq = (Date)data[row][10];

					double secs;

					if (dte != null) {
						if (dts != null) {
							// The millisecond difference is divided as a long, so it is truncated
							// to whole seconds before it becomes a double. For example, 2999 ms
							// becomes 2.
							secs = ((dte.getTime() - dts.getTime()) / 1000);
							values[0][sampleCount[0]] = secs;
							++sampleCount[0];
						}

						// The column 10 date is dereferenced whenever the column 12 date is
						// present. An exception here leaves the samples gathered so far in place.
						secs = ((dte.getTime() - dtq.getTime()) / 1000);
						values[1][sampleCount[1]] = secs;
						++sampleCount[1];
					}

					if (dts != null) {
						secs = ((dts.getTime() - dtq.getTime()) / 1000);
						values[2][sampleCount[2]] = secs;
						++sampleCount[2];
					}
				}
				from = to + 1;
				if (from > total) {
					break;
				}
			}
			// Only reached when no exception is thrown; the connection is cancelled in the finally
			// block either way.
			tp.QueryTasksClose();
		}
		catch (Exception e) {
			sLogger.error("Problem fetching info about tasks {}", aWFNam, e);
		}
		finally {
			if (tp != null) {
				tp.CancelConnection();
			}
		}

		// Truncate series:
		for (int ix = 0; ix < values.length; ++ix) {
			// Copies only the filled part, so statistics never include the unused zero slots.
			if (values[ix] != null && sampleCount[ix] < values[ix].length) {
				double[] npd = new double[sampleCount[ix]];
				System.arraycopy(values[ix], 0, npd, 0, sampleCount[ix]);
				values[ix] = npd;
			}
		}

		sLogger.info("Collected tasks-data (F - S): {}", (values[0] != null ? values[0].length : 0));
		sLogger.info("Collected tasks-data (F - C): {}", (values[1] != null ? values[1].length : 0));
		sLogger.info("Collected tasks-data (S - C): {}", (values[2] != null ? values[2].length : 0));
		return values;
	}

	/**
	 * Rounds to whole seconds and formats the result as hh:mm:ss with at least two digits per
	 * field. Example: 3725.4 rounds to 3725, which is 62 minutes 5 seconds, then 1 hour 2 minutes,
	 * giving "01:02:05".
	 */
	private static String seconds2hhmmss(double aSecs) {
		StringBuilder sth = new StringBuilder();

		int seconds = (int) Math.round(aSecs);

		int minutes = seconds / 60;
		seconds = seconds - 60 * minutes;
		int hours = minutes / 60;
		minutes = minutes - 60 * hours;

		// Hours are not capped, so 100 hours or more prints with three or more digits.
		if (hours <= 9) {
			sth.append("0");
		}
		sth.append(hours);
		sth.append(":");

		if (minutes <= 9) {
			sth.append("0");
		}
		sth.append(minutes);
		sth.append(":");

		if (seconds <= 9) {
			sth.append("0");
		}
		sth.append(seconds);
		return sth.toString();
	}
}
