/*
 * Reads a folder of recorded session CSV files and hands each parsed line to a caller-supplied
 * observer, one callback per line, in file order, on the calling thread. Each line's first field
 * is a millisecond timestamp. iterateCsvFile splits each line on commas and passes the fields to a
 * Consumer. TIntervalObserver uses them to find the first and last timestamps of nodes.csv.
 * TLineParser converts them for whichever observer the calling iterate method set. The interval is
 * computed once per parser and then cached.
 */
package com.dorviza.server.load.utl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LD_TRecSessionParser {
  interface ISatSampleObserver {
    void satSampleRead(Date when, Hashtable<String, Integer> sats) ;
  }
  interface IQueueSampleObserver {
    void queueSampleRead(Date when, Hashtable<String, Integer> queues) ;
  }
  interface INodeSampleObserver {
    void nodeSampleRead(Date when,
                        double promPerc, double promLoadPerc,
                        int busyRenderers, int renderersDelta, int queuedJobs) ;
  }
  interface IUserSampleObserver {
    void userSampleRead(Date when, Hashtable<String, Integer> users) ;
  }
  interface ISumQueuesSampleObserver {
    void sumQueuesSampleRead(Date when, int sumQueues, int sumQueuesInProcess) ;
  }


  private static Logger sLogger = LoggerFactory.getLogger(LD_TRecSessionParser.class) ;

  LD_TRecSessionParser(File in_folder) {
    iFolder = in_folder ;
  }

  /**
   * Returns {begin, end} in epoch seconds from the first and last timestamps in nodes.csv,
   * computed on the first call and then cached. For example, first 1000500 ms and last 1060900 ms
   * give {1001, 1059}: integer division truncates to 1000 and 1060, then each end moves one second
   * inward.
   */
  int[] getIntervalInSeconds() {
    if (iIntervalInSeconds == null) {
      TIntervalObserver iIntervalObserver = new TIntervalObserver() ;
      iterateCsvFile(new File(iFolder, "nodes.csv"), iIntervalObserver) ;
      iIntervalInSeconds = new int[2] ;
      iIntervalInSeconds[0] = iIntervalObserver.getBeginInSeconds()  + 1 ; // Let's be conservative
      iIntervalInSeconds[1] = iIntervalObserver.getEndInSeconds()  - 1 ; // Let's be conservative
    }
    return iIntervalInSeconds ;
  }

  /**
   * Removes the "node_" prefix and the last four characters from each matching file name, so
   * "node_alpha.csv" yields "alpha", which iterateNodeSamples turns back into the same file name.
   * "nodes.csv" does not match the prefix.
   */
  ArrayList<String> listNodes() {
    return listItems(iFolder, "node_") ;
  }

  void iterateSatSamples(ISatSampleObserver iSatObs) {
    TLineParser iLineParser = new TLineParser() ;
    iLineParser.iSatObs = iSatObs ;
    iterateCsvFile(new File(iFolder, "nodes.csv"), iLineParser) ;
  }

  void iterateUserSamples(IUserSampleObserver iUserObs) {
    TLineParser iLineParser = new TLineParser() ;
    iLineParser.iUserObs = iUserObs ;
    iterateCsvFile(new File(iFolder, "aeusers.csv"), iLineParser) ;
  }
  void iterateNodeSamples(String in_nodeName, INodeSampleObserver iNodeObs) {
    TLineParser iLineParser = new TLineParser() ;
    iLineParser.iNodeObs = iNodeObs ;
    iterateCsvFile(new File(iFolder, "node_"+in_nodeName+".csv"), iLineParser) ;
  }
  void iterateQueueSamples(IQueueSampleObserver iQueueObs) {
    TLineParser iLineParser = new TLineParser() ;
    iLineParser.iQueueObs = iQueueObs ;
    iterateCsvFile(new File(iFolder, "queues.csv"), iLineParser) ;
  }
  void iterateSumQueuesSamples(ISumQueuesSampleObserver iSumQueuesObs) {
    TLineParser iLineParser = new TLineParser() ;
    iLineParser.iSumQueuesObs = iSumQueuesObs ;
    iterateCsvFile(new File(iFolder, "sumqueues.csv"), iLineParser) ;
  }


  //--------------------------------------------------------------------- Private code

  private File iFolder ;
  private int[] iIntervalInSeconds ;

  static String sNesters = "Nest" ;
  static String sViewers = "View" ;

  /**
   * Stores the fields of every line it sees but sets iBeg only from the first line, so after a
   * full pass iBeg holds the first timestamp and getEnd reads the last.
   */
  private static final class TIntervalObserver implements Consumer<String[]> {
    TIntervalObserver() {};
    int getBeginInSeconds() { return Date2Seconds(iBeg) ; }
    int getEndInSeconds() { return Date2Seconds(getEnd()) ; }

    @Override
    public void accept(String[] in_fields) {
      iLastFields = in_fields ;
      if (iBeg == null) {
        iBeg = getEnd() ;
      }
    }
    private Date getEnd() { return new Date(Long.parseLong(iLastFields[0])) ; }
    private int Date2Seconds(Date in_date) { return (int) (in_date.getTime() / 1000) ; }

    private Date iBeg ;
    private String[] iLastFields ;
  }

  /**
   * Each iterate method sets exactly one observer field on a new instance. accept checks the
   * fields in a fixed order and calls only the first one that is non-null.
   */
  private static final class TLineParser implements Consumer<String[]> {
    TLineParser() { } ;

    @Override
    public void accept(String[] in_fields) {
      Date when = new Date(Long.parseLong(in_fields[0])) ;
      if (iQueueObs != null) {
        Hashtable<String, Integer> queues = parseNameNumber(in_fields, 0) ;
        iQueueObs.queueSampleRead(when, queues) ;
      } else if (iSatObs != null) {
        Hashtable<String, Integer> sats = parseNameNumber(in_fields, 0) ;
        iSatObs.satSampleRead(when, sats) ;
      } else if (iUserObs != null) {
        // User lines carry the nester and viewer counts in fields 1 and 2, followed by name/number
        // pairs. For example, "1000,5,3,alice,2" gives {alice=2, Nest=5, View=3}.
        synchronized (iH) {
          parseNameNumber(in_fields, 2) ;
          iH.put(sNesters, Integer.valueOf(in_fields[1].trim())) ;
          iH.put(sViewers, Integer.valueOf(in_fields[2].trim())) ;
          iUserObs.userSampleRead(when, iH) ;
        }
      } else if (iNodeObs != null) {
        // Node lines are positional: two percentages and then three integer counts, in fields 1 to
        // 5.
        double promPerc = Double.parseDouble(in_fields[1].trim()) ;
        double promLoadPerc = Double.parseDouble(in_fields[2].trim()) ;
        int busyRenderers = Integer.parseInt(in_fields[3].trim()) ;
        int renderersDelta = Integer.parseInt(in_fields[4].trim()) ;
        int queuedJobs = Integer.parseInt(in_fields[5].trim()) ;
        iNodeObs.nodeSampleRead(when, promPerc, promLoadPerc,
                                busyRenderers, renderersDelta, queuedJobs) ;
      } else if (iSumQueuesObs != null) {
        int sumQueues = Integer.parseInt(in_fields[1].trim()) ;
        int sumQueuesInProcess = Integer.parseInt(in_fields[2].trim()) ;
        iSumQueuesObs.sumQueuesSampleRead(when, sumQueues, sumQueuesInProcess) ;
      }
    }

    /**
     * Reads name/number pairs that start after in_base, with the name at in_base+2i+1 and the
     * value at in_base+2i+2. If a line ends in a name with no value, the code indexes past the
     * array. The resulting IndexOutOfBoundsException ends iteration of the whole file inside
     * iterateCsvFile.
     */
    private Hashtable<String, Integer> parseNameNumber(String[] in_fields, int in_base) {
      synchronized (iH) {
        iH.clear() ;
        for (int i=0; in_base + 2*i + 1 < in_fields.length; i++) {
          iH.put(in_fields[in_base + 2*i + 1], Integer.valueOf(in_fields[in_base + 2*i + 2].trim())) ;
        }
        return iH ;
      }
    }

    private ISatSampleObserver iSatObs ;
    private IUserSampleObserver iUserObs ;
    private INodeSampleObserver iNodeObs ;
    private IQueueSampleObserver iQueueObs ;
    private ISumQueuesSampleObserver iSumQueuesObs ;
    /**
     * Every callback receives this same table, cleared and refilled for each line. An observer
     * that keeps values beyond its callback must copy them.
     */
    private Hashtable<String, Integer> iH = new Hashtable<>(10) ;
  }

  private static ArrayList<String> listItems(File in_folder, String in_prefix) {
    ArrayList<String> names = new ArrayList<>(10) ;
    String[] list = in_folder.list() ;
    for (int i=0; i < list.length; i++) {
      if (list[i].startsWith(in_prefix)) {
        String name = list[i].substring(in_prefix.length(), list[i].length() - 4) ;
        names.add(name) ;
      }
    }
    return names ;
  }

  /**
   * Reads in_file as UTF-8 and passes each line's comma-split fields to in_cb in order. Any
   * exception stops the reading. An index error ends it silently; anything else, such as a
   * non-numeric timestamp, is logged with the line number and text. String.split drops trailing
   * empty fields, so "1000,5," yields only two fields.
   */
  static void iterateCsvFile(File in_file, Consumer<String[]> in_cb) {
    FileInputStream fis = null ;
    String line = null ;
    int lineNumber = 0 ;
    try {
      fis = new FileInputStream(in_file) ;
      InputStreamReader isr = new InputStreamReader(fis, Charset.forName("UTF-8")) ;
      BufferedReader reader = new BufferedReader(isr, 1024) ;
      while ((line = reader.readLine()) != null) {
        lineNumber++ ;
        String[] ss = line.split(",") ;
        in_cb.accept(ss) ;
      }
    } catch (IndexOutOfBoundsException x) {
      // Intentionally left blank. This will happen. Ignore it.
    } catch (Exception x) {
      sLogger.error("Problem parsing {} at line {} {}", in_file, lineNumber, line, x) ;
    } finally {
      // Closing the FileInputStream releases the file whether reading finished, failed or never
      // started. Errors during close are ignored.
      if (fis != null) {
        try { fis.close() ; } catch (Throwable in_x) { }
      }
    }
  }
}
