/*
 * Shows response-time statistics for one call number taken from pilot-simulator recordings, in a
 * frame with a Summary tab and a Scatter tab. setPilotRecording starts a daemon thread that scans
 * the recording folder for subfolders named as digits, an underscore and fourteen digits, using
 * the leading digits as the category. For each category it feeds every invocations.csv found under
 * its PSRec__…VirtualPilot… subfolders into one TInvocFilesObserver, with START and STOP markers
 * around each file. The per-category results are gathered into a TPStat, whose datasets the two
 * chart panels then swap into their plots on the Swing event thread.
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
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BoxAndWhiskerRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.RangeType;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.statistics.BoxAndWhiskerCalculator;
import org.jfree.data.statistics.BoxAndWhiskerItem;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lays out a description label above a tabbed pane that holds the two chart panels; the charts
 * start empty until setPilotRecording delivers data.
 */
class LD_TPilotStatPanel extends JPanel {

	private static Logger sLogger = LoggerFactory.getLogger(LD_TPilotStatPanel.class);

	/**
	 * Filled with the description built from the first matching row of the first category folder
	 * that has one.
	 */
	private JLabel iDescription;
	private TSummaryPanel iSummaryPanel;
	private TScatterPanel iScatterPanel;

	LD_TPilotStatPanel() {
		super(new BorderLayout());
		setBorder(new EmptyBorder(10, 10, 10, 10));

		iDescription = new JLabel();

		JPanel topPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// Leaves 15 pixels between the description label and the tabs.
		gbc.insets.bottom += 15;
		gbc.gridx = 0;
		topPanel.add(iDescription, gbc);
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		topPanel.add(new JPanel(), gbc); // give remaining space to right side of panel

		BG_TTabbedPane tabbedPane = new BG_TTabbedPane();
		iSummaryPanel = new TSummaryPanel();
		iScatterPanel = new TScatterPanel();
		tabbedPane.addTab("Summary", iSummaryPanel);
		tabbedPane.addTab("Scatter", iScatterPanel);

		add(BorderLayout.NORTH, topPanel);
		add(BorderLayout.CENTER, tabbedPane);

	}

	/**
	 * Titles the enclosing frame right away on the calling thread, then returns; the scan runs on
	 * its own background thread and the charts fill in later. Each call starts a separate thread.
	 */
	void setPilotRecording(File record, String callNbr) {
		Frame frame = BGUtilities.FrameForComponent(iSummaryPanel);
		frame.setTitle("Pilot Recording " + record);
		new TCalculation1(record, callNbr).start();
	}

	private class TCalculation1 implements Runnable {
		private File iRecordingsFolder;
		private String iCallNbr;

		TCalculation1(File record, String callNbr) {
			iRecordingsFolder = record;
			iCallNbr = callNbr;
		}

		void start() {
			Thread calculation1 = new Thread(this, "TPilotRecordingDataFetching");
			// Daemon, so an unfinished scan does not keep the JVM running after the windows close.
			calculation1.setDaemon(true);
			calculation1.start();
		}

		@Override
		public void run() {
			TPilotStatisticsCollector calculation = new TPilotStatisticsCollector();
			calculation.setPilotRecording(iRecordingsFolder, iCallNbr);
			TPStat combinedPStat = calculation.calcDataSet();

			// The label is changed on the event thread, and both setPStat calls post their own
			// updates there, so the worker itself never touches Swing components.
			SwingUtilities.invokeLater(() -> iDescription.setText(combinedPStat.getDescription()));
			iSummaryPanel.setPStat(combinedPStat);
			iScatterPanel.setPStat(combinedPStat);

		}
	}

	/**
	 * Builds a File menu with a single Close item, bound to the command sAcClose.
	 */
	JMenu[] getJMenus() {
		AbstractAction close_action = new TAction("Close", null, sAcClose);
		JMenu menu_file = new JMenu("File");
		menu_file.add(new JMenuItem(close_action));
		JMenu[] menuBar = { menu_file };
		return menuBar;
	}

	private class TAction extends AbstractAction {
		TAction(String name, Icon icon, String command) {
			super(name);
			if (icon != null) {
				putValue(Action.SMALL_ICON, icon);
			}
			putValue(Action.ACTION_COMMAND_KEY, command);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			final String cmd = e.getActionCommand();
			final Frame frame = BGUtilities.FrameForComponent((Component) e.getSource());
			try {
				if (sAcClose.equals(cmd)) {
					// Posting WINDOW_CLOSING runs the frame's normal close handling, the same as
					// clicking the window's close button.
					frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	private final static String sAcClose = "C";

	/**
	 * Runs on the event thread and swaps in new datasets: index 0 holds the box-and-whisker data
	 * and index 1 holds the counts.
	 */
	private static class TDataSetting implements Runnable {
		private CategoryPlot iPlot;
		private CategoryDataset iDataset1;
		private CategoryDataset iDataset2;
		private boolean iRfr;

		TDataSetting(CategoryPlot plot, CategoryDataset dataset1, CategoryDataset dataset2, boolean rfr) {
			iPlot = plot;
			iDataset1 = dataset1;
			iDataset2 = dataset2;
			iRfr = rfr;
		}

		@Override
		public void run() {
			iPlot.setDataset(0, iDataset1);
			iPlot.setDataset(1, iDataset2);

			// Setting the same axis again makes the plot configure it anew, so auto-range is
			// worked out from the new data.
			if (iRfr) {
				iPlot.setRangeAxis(0, iPlot.getRangeAxis(0));
			}
			if (iRfr) {
				iPlot.setRangeAxis(1, iPlot.getRangeAxis(1));
			}

		}
	}

	/**
	 * The XY counterpart of TDataSetting, for the single time-series dataset of the scatter plot.
	 */
	private static class TDataSetting2 implements Runnable {
		private XYPlot iPlot;
		private XYDataset iDataset;
		private boolean iRfr;

		TDataSetting2(XYPlot plot, XYDataset dataset, boolean rfr) {
			iPlot = plot;
			iDataset = dataset;
			iRfr = rfr;
		}

		@Override
		public void run() {
			iPlot.setDataset(iDataset);

			if (iRfr) {
				iPlot.setRangeAxis(iPlot.getRangeAxis());
			}

		}
	}

	/**
	 * Category chart with one column per category: duration boxes on the left axis and the Total,
	 * Failures and Outliers counts as lines on the right axis.
	 */
	private static class TSummaryPanel extends JPanel {
		private CategoryPlot iPlot1;

		TSummaryPanel() {
			super(new BorderLayout());
			Build();
		}

		private void Build() {
			NumberAxis rangeAxis1 = new NumberAxis("Duration(milliseconds)");
			rangeAxis1.setLowerBound(0);
			rangeAxis1.setRangeType(RangeType.POSITIVE);
			rangeAxis1.setAutoRange(true);
			// With zero not forced into the range, the axis zooms to the spread of the durations.
			rangeAxis1.setAutoRangeIncludesZero(false);
			NumberAxis rangeAxis2 = new NumberAxis("Count");
			// Counts are whole numbers, so only integer ticks are used.
			rangeAxis2.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
			rangeAxis2.setLowerBound(0);
			rangeAxis2.setRangeType(RangeType.POSITIVE);
			rangeAxis2.setAutoRange(true);
			CategoryAxis domainAxis = new CategoryAxis("Number of Pilot Simulators");

			BoxAndWhiskerRenderer renderer1 = new BoxAndWhiskerRenderer();
			renderer1.setMeanVisible(false);

			LineAndShapeRenderer renderer2 = new LineAndShapeRenderer();

			// Starts with empty datasets; setPStat replaces both later.
			iPlot1 = new CategoryPlot(new DefaultBoxAndWhiskerCategoryDataset(), domainAxis, rangeAxis1, renderer1);

			DefaultCategoryDataset dataset2 = new DefaultCategoryDataset();
			iPlot1.setDataset(1, dataset2);
			iPlot1.setRangeAxis(1, rangeAxis2);
			// Maps the counts to their own axis, so they are not drawn against the millisecond
			// scale.
			iPlot1.mapDatasetToRangeAxis(1, 1);
			iPlot1.setRenderer(1, renderer2);

			// FORWARD draws dataset 0 first, so the count lines are painted on top of the boxes.
			iPlot1.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);

			JFreeChart chart = new JFreeChart(iPlot1);
			chart.setTitle("");
			ChartPanel chartPanel = new ChartPanel(chart);
			chartPanel.setPreferredSize(new java.awt.Dimension(800, 400));
			// Drag-zoom works along the category axis only, because the range flag is false.
			chartPanel.setMouseZoomable(true, false);
			add(BorderLayout.CENTER, chartPanel);
		}

		/**
		 * Safe to call from the worker thread, because the dataset swap is posted to the event
		 * thread.
		 */
		void setPStat(TPStat combinedPStat) {

			SwingUtilities.invokeLater(new TDataSetting(iPlot1, combinedPStat.iDataset1, combinedPStat.iDataset2, true));

		}
	}

	/**
	 * Time chart with one point per successful invocation: x is the time since the category's
	 * first matching row and y is the duration.
	 */
	private static class TScatterPanel extends JPanel {
		private XYPlot iPlot1;

		TScatterPanel() {
			super(new BorderLayout());

			Build();

		}

		private void Build() {
			NumberAxis rangeAxis1 = new NumberAxis("Duration(milliseconds)");
			rangeAxis1.setLowerBound(0);
			rangeAxis1.setRangeType(RangeType.POSITIVE);
			rangeAxis1.setAutoRange(true);
			rangeAxis1.setAutoRangeIncludesZero(false);
			DateAxis domainAxis = new DateAxis("Time");

			// Lines off and shapes on, so the series are drawn as unconnected points.
			XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer(false, true);

			iPlot1 = new XYPlot(new TimeSeriesCollection(), domainAxis, rangeAxis1, renderer1);

			JFreeChart chart = new JFreeChart(iPlot1);
			chart.setTitle("");
			ChartPanel chartPanel = new ChartPanel(chart);
			chartPanel.setPreferredSize(new java.awt.Dimension(800, 400));
			chartPanel.setMouseZoomable(true, false);

			add(BorderLayout.CENTER, chartPanel);
		}

		void setPStat(TPStat combinedPStat) {

			SwingUtilities.invokeLater(new TDataSetting2(iPlot1, combinedPStat.iTimeSeriesCollection, true));

		}
	}

	/**
	 * Holds the result of one scan; the panels read the dataset fields directly.
	 */
	private static class TPStat {
		private final static String sTotal = "Total";
		private final static String sFailures = "Failures";
		private final static String sOutliers = "Outliers";
		private String iDescription;
		private String iLegendTxt;
		private DefaultBoxAndWhiskerCategoryDataset iDataset1;
		private DefaultCategoryDataset iDataset2;
		private TimeSeriesCollection iTimeSeriesCollection;

		TPStat() {
			iDataset1 = new DefaultBoxAndWhiskerCategoryDataset();
			iDataset2 = new DefaultCategoryDataset();
			iTimeSeriesCollection = new TimeSeriesCollection();
		}

		String getDescription() {
			return iDescription;
		}

		void setDescription(String desc) {
			iDescription = desc;
		}

		void setLegendTxt(String txt) {
			iLegendTxt = txt;
		}

		/**
		 * Adds one column per category. The box statistics go under the row key iLegendTxt, so
		 * every category falls in one series. The counts are added as three separate series; for
		 * example, totalCount 10 and failuresCount 2 give Total=10 and Failures=2 in that column.
		 * A null outlier list counts as 0.
		 */
		void addSummary(String descr, ArrayList<Number> values, int totalCount, int failuresCount) {
			BoxAndWhiskerItem item = BoxAndWhiskerCalculator.calculateBoxAndWhiskerStatistics(values);
			iDataset1.add(item, iLegendTxt, descr);
			List outLier = item.getOutliers();
			iDataset2.addValue(totalCount, sTotal, descr);
			iDataset2.addValue(failuresCount, sFailures, descr);
			iDataset2.addValue(outLier == null ? 0 : outLier.size(), sOutliers, descr);
		}

		/**
		 * Adds the observer's series objects to this collection one by one.
		 */
		void addScatter(TimeSeriesCollection timeSeriesCollection) {
			for (int idx = 0; idx < timeSeriesCollection.getSeriesCount(); idx++) {
				iTimeSeriesCollection.addSeries(timeSeriesCollection.getSeries(idx));
			}
		}
	}

	private static class TPilotStatisticsCollector {
		private File iRecordingsFolder;
		private String iCallNbr;

		private TPStat iStat;

		TPilotStatisticsCollector() {
		}

		void setPilotRecording(File recording, String callNbr) {
			iRecordingsFolder = recording;
			iCallNbr = callNbr;
		}

		/**
		 * A folder named 3, an underscore and fourteen digits becomes category "3". setLegendTxt
		 * runs first, so every addSummary call gets the call number as its row key.
		 */
		TPStat calcDataSet() {

			iStat = new TPStat();
			iStat.setLegendTxt(iCallNbr);

			File[] invcFolders = iRecordingsFolder.listFiles(new TRegExFilter("[0-9]+_[0-9]{14}+"));
			sLogger.info("Found {} subfolders in {}", invcFolders.length, iRecordingsFolder);
			// One matcher is reused with reset for each folder name; group 1 holds the leading
			// digits.
			Matcher mat = Pattern.compile("([0-9]+)_[0-9]{14}+").matcher("");

			for (int idx = 0; idx < invcFolders.length; idx++) {

				// Just retrieve category-name from folder.
				mat.reset(invcFolders[idx].getName());
				if (mat.matches()) {
					String category = mat.group(1);

					TInvocFilesObserver invocFilesObserver = new TInvocFilesObserver(category, iCallNbr);
					// Reads only subfolders whose names start with PSRec__ and contain
					// VirtualPilot.
					File[] psRecordingFolders = invcFolders[idx].listFiles(new TRegExFilter("PSRec__.*VirtualPilot.*"));
					sLogger.info("Found {} subfolders in {}", psRecordingFolders.length, invcFolders[idx]);
					for (int i1 = 0; i1 < psRecordingFolders.length; i1++) {
						LD_TPilotStatPanel.ProcessInvocationFile(
								new File(psRecordingFolders[i1], "invocations.csv"), invocFilesObserver);
					}
					// Only the first category that yields a description sets it; later
					// descriptions are ignored.
					if (iStat.getDescription() == null && invocFilesObserver.getDescription() != null) {
						iStat.setDescription(invocFilesObserver.getDescription());
					}
					// A category with no rows for this call number is left out of both charts.
					// Note that totalCount includes failures.
					if (invocFilesObserver.getTotalCount() > 0) {
						iStat.addSummary(invocFilesObserver.getCategory(), invocFilesObserver.getValues(),
								invocFilesObserver.getTotalCount(), invocFilesObserver.getExcCount());
						iStat.addScatter(invocFilesObserver.getScatter());
					}
				}
			}
			// Categories appear in the order listFiles returns, which File does not guarantee.
			return iStat;
		}

	}

	/**
	 * Sends a one-element START array before the file's rows and a STOP array after them, so the
	 * observer opens and closes exactly one time series per file. A missing file is only logged
	 * and adds no series.
	 */
	private static void ProcessInvocationFile(File invFile, Consumer<String[]> observer) {
		if (invFile.exists()) {
			String[] startFileLine = new String[1];
			startFileLine[0] = "START";
			observer.accept(startFileLine);

			LD_TRecSessionParser.iterateCsvFile(invFile, observer);

			String[] stopFileLine = new String[1];
			stopFileLine[0] = "STOP";
			observer.accept(stopFileLine);
		} else {
			sLogger.warn("File not found: {}", invFile);
		}
	}

	/**
	 * One instance per category, building totals across all of that category's files. Columns
	 * read: 0 start time in ms, 1 call number, 2, 5 and 6 description parts, 3 duration, 7 status.
	 */
	private static class TInvocFilesObserver implements Consumer<String[]> {
		private String iCategory;
		private String iDescription;
		private String iCallNbr;
		private int iTotalCount;
		private int iExcCount;
		private ArrayList<Number> iValues;
		private TimeSeries iTimeSeries;
		private TimeSeriesCollection iTimeSeriesCollection;
		/**
		 * A base shared by every file in the category, taken from the first matching row; 0 means
		 * it is not set yet.
		 */
		private long iStartTime;
		private Millisecond iMillisecond;

		TInvocFilesObserver(String categroy, String callNbr) {
			iCallNbr = callNbr;
			iCategory = categroy;
			iValues = new ArrayList<>(10000);
			iTotalCount = 0;
			iExcCount = 0;
			iTimeSeriesCollection = new TimeSeriesCollection();
		}

		ArrayList<Number> getValues() {
			return iValues;
		}

		TimeSeriesCollection getScatter() {
			return iTimeSeriesCollection;
		}

		int getTotalCount() {
			return iTotalCount;
		}

		int getExcCount() {
			return iExcCount;
		}

		String getDescription() {
			return iDescription;
		}

		String getCategory() {
			return iCategory;
		}

		@Override
		public void accept(String[] tupel) {
			if ("START".equals(tupel[0])) {
				iTimeSeries = new TimeSeries(iCategory);
				return;
			}
			if ("STOP".equals(tupel[0])) {
				iTimeSeriesCollection.addSeries(iTimeSeries);
				iTimeSeries = null;
				return;

			}
			// Rows for any other call number are skipped and count toward nothing.
			if (iCallNbr.equals(tupel[1])) {
				iTotalCount++;
				if (iDescription == null) {
					iDescription = tupel[2]
							+ " - "
							+ tupel[5]
							+ " - " + tupel[6];
				}

				if (iStartTime <= 0) {
					iStartTime = Long.parseLong(tupel[0]);
				}

				long startInvoke = Long.parseLong(tupel[0]);

				if ("success".equals(tupel[7])) {
					int duration = Integer.parseInt(tupel[3]);
					// A duration of 0 or less is stored as 1; for example, "0" gives 1 and "250"
					// gives 250.
					Integer value = (duration > 0) ? duration : 1;

					iValues.add(value);
					// The x value is the offset in ms, wrapped in a Date. For example, rows
					// starting at 1000000 and 1000500 plot at 0 and 500 ms. Two rows in the same
					// millisecond of one file keep only the later value.
					iTimeSeries.addOrUpdate(new Millisecond(new Date(startInvoke - iStartTime)), value);
				} else {
					// Any status other than "success" counts as a failure and adds no duration and
					// no point.
					iExcCount++;
				}
			}
		}
	}

	/**
	 * Matches the whole file name against the pattern, not a substring.
	 */
	private static class TRegExFilter implements FileFilter {
		private Matcher iMat;

		TRegExFilter(String regExFilter) {
			iMat = Pattern.compile(regExFilter).matcher("");
		}

		@Override
		public boolean accept(File pathname) {
			iMat.reset(pathname.getName());
			return iMat.matches();
		}
	}

}
