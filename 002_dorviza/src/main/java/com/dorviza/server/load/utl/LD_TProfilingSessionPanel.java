/*
 * Shows memory use over time for one server component of a profiling session folder. Setting a
 * folder fills a selector with the folder's entries. Picking an entry, or releasing either slider,
 * parses that entry's file and fits the period slider to the file's first and last timestamps,
 * once per file. It then starts a background thread that gathers heap, non-heap and total samples
 * inside the chosen window. A fair one-permit semaphore makes these threads run one at a time, and
 * each hands its finished dataset to the chart on the Swing event thread.
 */
package com.dorviza.server.load.utl;

import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.Semaphore;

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
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.RangeType;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeTableXYDataset;
import org.jfree.data.xy.XYDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Call setProfilingSession after construction; until then the selector is empty, so slider changes
 * reach doCalc but start nothing.
 */
class LD_TProfilingSessionPanel extends JPanel
{
// **** STATIC ********************************************************** 
// ********************************************************************** 
private static Logger sLogger = LoggerFactory.getLogger (LD_TProfilingSessionPanel.class);

/**
 * Action command of the Close menu item, matched in TAction.actionPerformed.
 */
private static final String sAcClose = "C";

// **** INSTANCE ******************************************************** 
// ********************************************************************** 
private LD_TProfilingSessionParser      iProfilingSessionParser;
private TTimeSelPanel                   iTimeSelPanel;
private TServerComponentPanel           iServerComponentPanel;

/**
 * Shared by every label built in Seconds2Time, which synchronizes on it because SimpleDateFormat
 * keeps mutable state.
 */
private SimpleDateFormat                iTimeFormat = new SimpleDateFormat ("HH:mm:ss");

LD_TProfilingSessionPanel ()
{
super (new BorderLayout ());
setBorder (new EmptyBorder (10, 10, 10, 10));

iServerComponentPanel = new TServerComponentPanel ();

BG_TTabbedPane tp = new BG_TTabbedPane ();
tp.addTab ("Server Components", iServerComponentPanel);

// Each slider gets its own listener, and both recalculate for the currently selected component.
iTimeSelPanel = new TTimeSelPanel (new TChangeListener ('S'), new TChangeListener ('B'));
add ("North", iTimeSelPanel);
add ("Center", tp);
}

/**
 * The single File menu holds Close, which closes whatever frame encloses the menu item.
 */
JMenu [] getJMenus ()
{
TAction ac1 = new TAction ("Close", null, sAcClose);

JMenu fm1 = new JMenu ("File");
fm1.add (new JMenuItem (ac1));

JMenu [] rv = new JMenu [1];
rv [0] = fm1;

return rv;
}

/**
 * inD is a folder in which each entry is read as the profiling file of one server component.
 */
void setProfilingSession (File inD)
{
iServerComponentPanel.whenFolderSet (inD);
}

/**
 * Window size is in minutes, the period slider is in seconds since the epoch, and iFile records
 * which profiling file the period slider was last fitted to.
 */
private class TTimeSelPanel extends JPanel
{
// **** INSTANCE ******************************************************** 
private File                    iFile;
private JSlider                 iTimeIntervalSize;
private JSlider                 iTimeIntervalBegin;

TTimeSelPanel (ChangeListener cl1, ChangeListener cl2)
{
super (new GridBagLayout ());

Build ();

iTimeIntervalSize.addChangeListener (cl1);
iTimeIntervalBegin.addChangeListener (cl2);
}

private void setInitializedOn (File inD) {iFile = inD;}

/**
 * True only when the period slider was last fitted to this same file; a null iFile means it was
 * never fitted.
 */
private boolean isInitialized (File inD)
{
if (iFile == null)
	{return false;}
else
	{return iFile.equals (inD);}
}

private void Build ()
{
JLabel l1 = new JLabel ("Time-Window Size (minutes): ");
JLabel l2 = new JLabel ("Period: ");
// Window size runs from 60 to 600 minutes, starts at 240, and has labelled ticks every hour.
iTimeIntervalSize = new JSlider (0, 60, 10 * 60, 240);
iTimeIntervalSize.putClientProperty ("JSlider.isFilled", Boolean.TRUE);
iTimeIntervalSize.setPaintLabels (true);
iTimeIntervalSize.setPaintTicks (true);
iTimeIntervalSize.setMajorTickSpacing (60);
iTimeIntervalSize.setMinorTickSpacing (30);

// Placeholder range of two hours from now, in seconds; initializeTimeSelPanel replaces it with the
// file's own span.
int ms = (int) (System.currentTimeMillis () / 1000);
iTimeIntervalBegin = new JSlider (0, ms, ms + 2 * 3600, ms);
iTimeIntervalBegin.setPaintLabels (true);
iTimeIntervalBegin.setPaintTicks (true);
// Major ticks every 1800 s and minor ticks every 600 s, until the range is refitted.
iTimeIntervalBegin.setMajorTickSpacing (6 * 5 * 60);
iTimeIntervalBegin.setMinorTickSpacing (6 * 5 * 20);


GridBagConstraints
constr = new GridBagConstraints ();
constr.anchor = GridBagConstraints.WEST;

constr.gridx = 0;
constr.gridy = 0;
add (l1, constr);

constr.gridy = 1;
add (l2, constr);

constr.gridx = 1;
constr.weightx = 1d;
constr.fill = GridBagConstraints.HORIZONTAL;

constr.insets.top += 5;
constr.insets.bottom += 20;

constr.gridy = 0;
add (iTimeIntervalSize, constr);

constr.gridy = 1;
add (iTimeIntervalBegin, constr);
}
}

private class TChangeListener implements ChangeListener
{
private char    iMode;

TChangeListener (char c) {iMode = c;}

/**
 * Events during a drag are ignored, so one calculation starts per release rather than one per
 * slider step.
 */
public void stateChanged (ChangeEvent ce1)
{
JSlider source = (JSlider) ce1.getSource ();

if (source.getValueIsAdjusting ())
	{return;}

// else

iServerComponentPanel.doCalc ();
}
}


/**
 * iFolder and iInitialized are set by whenFolderSet; iSemaphore1 is shared by all calculation
 * threads so they run one at a time, granted in the order they ask.
 */
private class TServerComponentPanel extends JPanel
{
private File            iFolder;

private boolean         iInitialized = false;

private JComboBox <String>
			iServerComponentSelector;

private XYPlot          iPlot1;

private Semaphore       iSemaphore1 = new Semaphore (1, true);

TServerComponentPanel ()
{
super (new BorderLayout ());

Build ();
}

private void Build ()
{
// Chart
// =====
JFreeChart jfc = BuildChart ();
ChartPanel cp = new ChartPanel (jfc);
cp.setPreferredSize (new Dimension (800, 600));
// Domain- and/or RangeZoomable
cp.setMouseZoomable (true, false);

// Selector
// ========
iServerComponentSelector = new JComboBox <String> (new DefaultComboBoxModel <String> ());
// TAH1 ignores events until a folder is loaded, which covers the selection the model makes by
// itself when its first item is added.
iServerComponentSelector.addActionListener (new TAH1 ());

JPanel p1 = new JPanel (new GridBagLayout ());
GridBagConstraints constr = new GridBagConstraints ();
constr.gridy = 0;
constr.insets.left += 10;
constr.insets.top += 20;
constr.insets.bottom += 20;
constr.gridx = 0;
p1.add (new JLabel ("Server Component:"), constr);
constr.weightx = 1d;
constr.fill = GridBagConstraints.HORIZONTAL;
constr.gridx = 1;
p1.add (iServerComponentSelector, constr);


add ("North", p1);
add ("Center", cp);
}

/**
 * The chart starts with an empty dataset that each finished calculation replaces; the memory axis
 * starts at zero and auto-ranges over positive values.
 */
private JFreeChart BuildChart ()
{
NumberAxis yAxis = new NumberAxis ("Memory");
yAxis.setLowerBound (0d);
yAxis.setRangeType (RangeType.POSITIVE);
yAxis.setAutoRange (true);

XYLineAndShapeRenderer
lasR = new XYLineAndShapeRenderer (true, false);
iPlot1 = new XYPlot (new TimeTableXYDataset (), new DateAxis ("Time"), yAxis, lasR);
return new JFreeChart (iPlot1);
}

private void whenFolderSet (File inD)
{
iFolder = inD;

DefaultComboBoxModel <String> model = (DefaultComboBoxModel <String>) iServerComponentSelector.getModel ();
model.removeAllElements ();

// File.list returns null when inD is not a readable directory; that case is treated as an empty
// folder and leaves the selector empty.
String [] names = inD.list ();
if (names == null)
	{names = new String [0];}
for (int i = 0; i < names.length; i++)
	{model.addElement (names [i]);}
iInitialized = true;

if (names.length == 0)
	{return;}
// Adding the first item already selected it while iInitialized was false, so re-selecting it fires
// no event; the explicit doCalc starts the first calculation.
model.setSelectedItem (names [0]);
doCalc ();

}

/**
 * Does nothing when the selector is empty.
 */
void doCalc ()
{
String sc = (String) iServerComponentSelector.getSelectedItem ();
if (sc != null)
	{whenServerComponentChoosen (sc);}
}

private class TAH1 implements ActionListener
{
public void actionPerformed (ActionEvent ae)
{
if (iInitialized)
	{doCalc ();}
}}


/**
 * Fits the period slider to the file's span with seven labels a sixth apart. Example: a span of
 * 1000 to 4600 s gives tu = 600, minor ticks every 600 s, major every 1200 s and labels at 1000,
 * 1600, up to 4600.
 */
private void initializeTimeSelPanel (LD_TProfilingSessionParser inParser)
{
if (iTimeSelPanel.isInitialized (inParser.getFile ()))
	{return;}

// else

iTimeSelPanel.setInitializedOn (inParser.getFile ());

int ni [] = inParser.getIntervalInSeconds ();
iTimeSelPanel.iTimeIntervalBegin.setMinimum (ni [0]);
iTimeSelPanel.iTimeIntervalBegin.setMaximum (ni [1]);
iTimeSelPanel.iTimeIntervalBegin.setValue (ni [0]);

int segments = 6;
int tu = (ni [1] - ni [0]) / segments;
iTimeSelPanel.iTimeIntervalBegin.setMinorTickSpacing (tu);
iTimeSelPanel.iTimeIntervalBegin.setMajorTickSpacing (tu * 2);
Hashtable <Integer, JLabel> h = new Hashtable <Integer, JLabel> (20);
for (int i = 0; i <= segments; i++)
	{
	int a = ni [0] + i * tu;
	h.put (a, new JLabel (Seconds2Time (a)));
	}
iTimeSelPanel.iTimeIntervalBegin.setLabelTable (h);
}

/**
 * A new parser is built on every call, so the file is read again each time: once for its span when
 * first seen, then once per calculation.
 */
private void whenServerComponentChoosen (String inS)
{
File f = new File (iFolder, inS);

LD_TProfilingSessionParser parser = new LD_TProfilingSessionParser (f);
initializeTimeSelPanel (parser);

TCalculation2 c1 = new TCalculation2 ("TCalc2", parser);
// Slider values are read here on the calling thread and copied into the calculation before its
// thread starts.
c1.setTimeIntervalSizeMinutes (iTimeSelPanel.iTimeIntervalSize.getValue ());
c1.setTimeIntervalBegin (iTimeSelPanel.iTimeIntervalBegin.getValue ());
c1.start ();
}

private class TCalculation2 extends TCalculation
{
LD_TProfilingSessionParser
iParser;

TCalculation2 (String inS, LD_TProfilingSessionParser inParser)
{
super (inS);
iParser = inParser;

}

@Override
public void run ()
{
try
{
// Waits for any earlier calculation to finish; the finally block gives the permit back even when
// reading fails.
iSemaphore1.acquire ();

TMemorySampleCollector c1 = new TMemorySampleCollector (this);
iParser.iterateMemorySamples (c1);

// The plot is only changed on the event thread; the true flag makes TDataSetting re-apply the
// range axis after the swap.
SwingUtilities.invokeLater (new TDataSetting (iPlot1, c1.getDataset1 (), true));
}
catch (Exception exc) {}
finally
{
iSemaphore1.release ();
}
}
}
}

/**
 * Each sample inside the calculation's window becomes three points at one-second resolution, in
 * whole megabytes rounded down.
 */
private static class TMemorySampleCollector implements LD_TProfilingSessionParser.IMemorySampleObserver
{
// **** STATIC ********************************************************** 
private static final String     sHeap = "HEAP";
private static final String     sNonHeap = "NON-HEAP";
private static final String     sTotal = "TOTAL";

// **** INSTANCE ******************************************************* 
private TCalculation            iCalc;
private TimeTableXYDataset      iDataset1;

private long                    oneMB = 1024L * 1024L;

TMemorySampleCollector (TCalculation inC)
{
iCalc = inC;

iDataset1 = new TimeTableXYDataset ();
}

XYDataset getDataset1 () {return iDataset1;}

public void memorySampleRead (Date inD, long inHeap, long inNonHeap)
{
if (iCalc.isWithinInterval (inD))
    {
    Second s = new Second (inD);
    // Integer division: 157,286,400 bytes of heap gives 150, and 1,048,575 bytes gives 0.
    long a = inHeap / oneMB;
    long b = inNonHeap / oneMB;
    // Total is summed in bytes before dividing, so it can exceed a + b: 1.5 MB heap and 1.5 MB
    // non-heap give 1 and 1 but a total of 3.
    long c = (inHeap + inNonHeap) / oneMB;

    iDataset1.add (s, a, sHeap);
    iDataset1.add (s, b, sNonHeap);
    iDataset1.add (s, c, sTotal);
    }
}
}


// **** INNER CLASSES *************************************************** 
// **********************************************************************
private abstract class TCalculation implements Runnable
{
private String  iName;
private int     iIntervalSize;
private long    iIntervalBegin;

/**
 * The window bounds are computed on first use and then kept, so both setters must be called before
 * start.
 */
private Date    iBeg, iEnd;

TCalculation (String inN) {iName = inN;}

void setTimeIntervalSizeMinutes (int in_min) {iIntervalSize = in_min;}

/**
 * Seconds are widened to long before multiplying so epoch values don't overflow int.
 */
void setTimeIntervalBegin (int in_sec) {iIntervalBegin = in_sec * 1000l;}

/**
 * The daemon thread is named after iName, so a pending calculation doesn't keep the JVM alive.
 */
void start ()
{
Thread t = new Thread (this, iName);
t.setDaemon (true);
t.start ();
}

Date getFrom ()
{
if (iBeg == null)
    {iBeg = new Date (iIntervalBegin);}

return iBeg;
}

/**
 * Example: begin 1,000 s and size 10 give from = 1,000,000 ms and till = 1,600,000 ms.
 */
Date getTill ()
{
if (iEnd == null)
    {iEnd = new Date (getFrom ().getTime () + 1000 * 60 * iIntervalSize);}

return iEnd;
}

// past the end of the interval: aborts the file iteration
boolean isWithinInterval (Date a_w_when)
{
// A sample exactly at till passes and is kept; one exactly at from is dropped because before is
// strict. Reading stops at the first late sample, so samples after it are never seen.
if (getTill ().before (a_w_when))
	{throw new IndexOutOfBoundsException ();}

// else

return getFrom ().before (a_w_when);
}

public abstract void run ();
} // class

/**
 * Re-installing the same range axis makes XYPlot configure it again and fire a change event, so
 * the chart redraws.
 */
private static class TDataSetting implements Runnable
{
private XYPlot          iPlot;

private XYDataset       iDataset;

private boolean         iRfr;

TDataSetting (XYPlot inP, XYDataset inD, boolean inB)
{
iPlot = inP;
iDataset = inD;
iRfr = inB;
}

public void run ()
{
iPlot.setDataset (iDataset);
if (iRfr)
	{iPlot.setRangeAxis (iPlot.getRangeAxis ());}
}
}

/**
 * Only the Close command does anything. It sends the frame the WINDOW_CLOSING event that its own
 * close button would send, so the frame's usual close handling applies.
 */
private class TAction extends AbstractAction
{
TAction (String inN, Icon inI, String inAC)
{
super (inN);

if (inI != null)
	{putValue (SMALL_ICON, inI);}

putValue (ACTION_COMMAND_KEY, inAC);
}

public void actionPerformed (ActionEvent inAE)
{
String ac = inAE.getActionCommand ();
Object obj = inAE.getSource ();
Frame fr = BGUtilities.FrameForComponent ((Component) obj);

try
{
if (sAcClose.equals (ac))
    {fr.dispatchEvent (new WindowEvent (fr, WindowEvent.WINDOW_CLOSING));}
}
catch (Throwable thr)
{
thr.printStackTrace ();
}
}
}

/**
 * Formats epoch seconds as HH:mm:ss in the JVM's default time zone, multiplying in long to avoid
 * int overflow.
 */
private String Seconds2Time (int ix)
{
synchronized (iTimeFormat)
{
return iTimeFormat.format (new Date (ix * 1000l));
}
}
}
