/*
 * Records load-summary samples into per-recording folders of CSV files, and lists, opens and
 * removes such recordings. The handler needs a base folder and a summary before startRecording has
 * any effect. Starting creates a timestamped sub-folder and a TRecordingSession. The session
 * registers as a sample listener, queues each new sample and streams it from its own daemon thread
 * through TSummaryStreamer into several CSV files. A "recording.txt" marker exists in a folder
 * while its streamer is open, and list() uses it to report state; zipped recordings are unpacked
 * on demand by TUnZipper, which skips entries whose path leads outside the target folder.
 */
package com.dorviza.server.load.utl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MarkerFactory;

	/**
	 * Holds the host name used in new folder names, the base folder and at most one active
	 * session, which is replaced or cleared only inside blocks synchronized on the handler.
	 */
	public class LD_TRecordingHandler {
		
	    private static Logger sLogger = LoggerFactory.getLogger(LD_TRecordingHandler.class) ;
		
		/**
		 * List retrieves all recording files from the given folder. 
		 * The recording-file names contain some information about host 
		 * and creation-time.
		 * These can be extracted through the TRecFile-Class.
		 *
		 */
		static class TRecFile {
			/**
			 * The recording's folder or zip file as found under the base folder.
			 */
			File iFolder ;
			/**
			 * Host part parsed from the name by calcHost; empty if parsing fails.
			 */
			String iNam ;
			/**
			 * Either sStateRecording or sStateFinished, set by list().
			 */
			String iState ;
			/**
			 * Start time reformatted for display by calcStartTime, or empty.
			 */
			String iStarted ;

			/**
			 * Creates a recording-file-info-instance.
			 * 
			 * @param aFldr folder that carries the recording.
			 */
			TRecFile(File aFldr) {
				iFolder = aFldr ;
			}
			
			/**
			 * Get the folder that stores the recorded data. 
			 * 
			 * Unzip, in case aFolder is a zip-file.
			 * Note: the result of this method does not have to be the same as the 
			 * result of getFolder() of the enclosing class.
			 * 
			 * @param aFolder 
			 * @return a folder
			 */
			File getFolder(File aFolder) {
				File rslt ;
				// A directory is used in place; anything else is taken as a zip file and unpacked
				// below aFolder, so the result may be null when no sub-folder comes out of the
				// archive.
				if (iFolder.isDirectory()) {
					rslt = iFolder ;
				} else {
					rslt = unzip(iFolder, aFolder) ;
				}
				return rslt ;
			}
		}
		
		                      
		/**
		 * Every recording folder or zip name begins with this prefix, followed by host, "_" and a
		 * yyyyMMddHHmmss stamp; the filter and both name parsers depend on that layout.
		 */
		static final String sRecPrefix = "LDRec_" ;
		static final String sStateFinished = "Finished" ;
		static final String sStateRecording = "Recording" ;
		

		private String iHost ;
		private File iFolder ;
		/**
		 * Null whenever no recording runs; isRecording() tests just this.
		 */
		private TRecordingSession iRecordingSession ;
		/**
		 * iDateFmt1 builds and parses the 14-digit folder stamps and iDateFmt2 formats them for
		 * display; both are used only while holding the handler's monitor, since SimpleDateFormat
		 * keeps mutable state.
		 */
		private SimpleDateFormat iDateFmt1, iDateFmt2 ;
		
        private LD_TSummary iSummary ;

		/**
		 * Create a handler instance.
		 * Don't forget to set the folder, the summary and start a recording.
		 * 
		 */
		public LD_TRecordingHandler(String aHost) {
		    // Both formats use the JVM's default time zone and locale.
		    iHost = aHost ;
		    iDateFmt1 = new SimpleDateFormat("yyyyMMddHHmmss") ;
		    iDateFmt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
		    
        }
		
		/**
		 * Returns a fresh table with the folder path (left out when unset) and either the
		 * session's counters or "-".
		 */
		public Hashtable getDebugInfo() {
		    Hashtable rslt = new Hashtable() ;
		    if (iFolder != null) {
		        rslt.put("Folder", iFolder.toString());
		    }
		    if (iRecordingSession != null) {
		        rslt.put("Session", iRecordingSession.getDebugInfo());
		    } else {
                rslt.put("Session", "-");
		    }
		    return rslt ;
		}
		
		/**
		 * Set/register the summary that provides the samples for this 
		 * recording.
		 * 
		 * @param aSumary Summary providing the samples.
		 */
		public void setSummary(LD_TSummary aSumary) {
            iSummary = aSumary ;
		}
		
		/**
		 * Set/register the folder which contains recordings.
		 * This is a the base-folder.
		 * Sub-dirs will be created under this folder for each recording.
		 * 
		 * @param aFolder
		 */
		public void setFolder(File aFolder) {
		    iFolder = aFolder ;
		}
		
		/**
		 * Give the base folder for the recordings.
		 * 
		 * @return a folder
		 */
		File getFolder() {
		    return iFolder ;
		}
		
		boolean isRecording() {
		    return iRecordingSession != null ;
		}
		
		ArrayList<TRecFile> list() {
			ArrayList rslt = new ArrayList(50) ;
			TRecordingSession recSes = null ;
			
			// Reads the session field once so the whole loop compares against the same session
			// even if recording stops meanwhile.
			recSes = iRecordingSession ;
			
			if (iFolder != null) {
				// Only prefixed directories and zip files pass the filter; a null result (base
				// folder missing or unreadable) gives an empty list.
				File[] recs = iFolder.listFiles(new TFileFilter());
				if (recs != null) {
					// Entries are added in reverse of the order listFiles returns them.
					for (int i= recs.length-1; i >= 0 ; i--) {
						TRecFile nxt = new TRecFile(recs[i]) ;
						rslt.add(nxt) ;
						nxt.iNam = calcHost(recs[i].getName()) ;
						nxt.iStarted = calcStartTime(recs[i].getName()) ;
						// The active session's folder is Recording regardless of the marker; any
						// other folder counts as Recording only while its recording.txt marker
						// exists, so a folder whose streamer never closed keeps that state. A zip
						// file has no such child file and is always Finished.
						if (recSes == null || !recs[i].equals(recSes.iRecFolder)) {
							File chk = new File(recs[i], "recording.txt")  ;
							if (chk.exists()) {
								nxt.iState = sStateRecording;
							} else {
								nxt.iState = sStateFinished ;
							}
						} else {
							nxt.iState = sStateRecording ;
						}
					}
				}
			}
			return rslt ;
		}
		
		
		/**
		 * Removes a recording physically. (mostly file removal)
		 * 
		 * @param aRecFile
		 */
		void removeRecording(TRecFile aRecFile) {
			// Only a directory's direct entries are deleted before the entry itself; for a zip
			// file just the file is deleted. Delete results are not checked.
			if (aRecFile.iFolder.isDirectory()) {
				File[] files = aRecFile.iFolder.listFiles() ;
				for (int i=0; i < files.length ; i++) {
					files[i].delete() ;
				}
			}
			aRecFile.iFolder.delete() ;
		}
		
		/**
		 * Extracts host-information from a file-name.
		 * 
		 * @param aName File's name.
		 * @return the extracted host (or "" in case parsing has failed).
		 */
        private static String calcHost(String aName) {
            String rslt = "" ;
            try {
                // Takes the text between the prefix and the next underscore, e.g.
                // "LDRec_srv1_<stamp>" gives indexOf("_", 6) = 10 and substring(6, 10) = "srv1";
                // the prefix itself is not checked, and a name without a later underscore gives
                // "".
                int posStrt = sRecPrefix.length() ;
                int posEnd = aName.indexOf("_", posStrt) ;
                if (posEnd < 0) return rslt ;
                rslt = aName.substring(posStrt, posEnd) ;
            } catch (Exception e) {
                // rslt stays empty
            }
            return rslt ;
        }
		
        /**
         * Extracts date/time-information from a file-name.
         * 
         * @param aName File's name.
         * @return the extracted time (or "" in case parsing has failed).
         */
		private String calcStartTime(String aName) {
            String rslt = "" ;
            try {
                // The stamp is the part after the last underscore, cut before ".zip" when present,
                // so both folder and zip names parse; the 14 digits yyyyMMddHHmmss become
                // "yyyy-MM-dd HH:mm:ss", and any parse failure leaves "".
                int posStrt = aName.lastIndexOf("_") ;
                if (posStrt < 0) return rslt ;
                int posEnd = aName.indexOf(".zip") ;
                String tstamp1  ;
                if (posEnd < 0) {
                    tstamp1 = aName.substring(posStrt+1) ;
                } else {
                    tstamp1 = aName.substring(posStrt+1, posEnd) ;
                }
                // Synchronized on the handler because prepRecordingFolder uses the same iDateFmt1
                // under the same monitor.
                synchronized (this) {
                    Date tstamp2 = iDateFmt1.parse(tstamp1) ;
                    rslt = iDateFmt2.format(tstamp2) ;
                }
            } catch (Exception e) {
                // rslt stays empty
            }
            return rslt ;
		}

		
		/**
		 * Prepares the subdir of the folder a new recording will go to.
		 * 
		 * @return new sub-dir for the recording-file.
		 */
		synchronized File prepRecordingFolder() {
			// Names have one-second resolution, so when the folder already exists (e.g. two starts
			// within one second) the time moves forward 1000 ms per try until an unused name
			// appears; mkdirs also creates the base folder if needed.
			long tim = System.currentTimeMillis() ;
			String dirName = sRecPrefix + iHost + "_" + iDateFmt1.format(new Date(tim)) ;
			File rslt ;
			rslt = new File(iFolder, dirName) ;
			while (rslt.exists()) {
				tim += 1000L ;
				rslt = new File(iFolder, sRecPrefix + iHost + "_" + iDateFmt1.format(new Date(tim))) ;
			}
			rslt.mkdirs() ;
			return rslt ;
		}
		
		/**
		 * Recording needs a summary as the sample source; start and stop both return silently
		 * without one.
		 */
		boolean canRecord() {
		    return iSummary != null ;
		}
		
		
		/**
		 * Starts a recording. 
		 * 
		 */
		public synchronized void startRecording() {
		    if (!canRecord()) return ;
		    // Any running session is detached first without waiting for its thread, so the old
		    // thread may still be draining its queue into its own folder while the new one starts.
		    stopRecording(false) ;
			File recFldr = prepRecordingFolder() ;
			sLogger.info(MarkerFactory.getMarker("ALWAYS"), "startRecording; {}", recFldr ) ;
			// The thread starts before the listener is registered, because whenNewSample discards
			// samples until start() has set the continue flag.
			iRecordingSession = new TRecordingSession(recFldr) ;
			iRecordingSession.start() ;
	        iSummary.addSampleListener(iRecordingSession) ;
		}
		
		/**
		 * Normally recording.txt disappears when recording has finished.
		 */
		public void stopRecording(boolean aWaitForThread) {
	        if (!canRecord()) return ;
            sLogger.info(MarkerFactory.getMarker("ALWAYS"), "stopRecording {}", Boolean.valueOf(aWaitForThread)) ;
            TRecordingSession old = null ;
            // The field is cleared and the listener removed under the monitor, but the session is
            // stopped outside it so a join of up to ten seconds does not block other synchronized
            // handler methods; when called from startRecording the monitor is still held, but
            // there is no waiting.
            synchronized(this) {
                old = iRecordingSession ;
                iRecordingSession = null ;
                if (old != null) {
                    iSummary.removeSampleListener(old) ;
                }
            }
            if (old != null) {
                old.stop(aWaitForThread) ;
            }
		}
		
		/**
		 * Accept zip-files, as well as directories as recording-sources.
		 * Also make sure, found files start with "LDRec_".
		 *
		 */
		private static class TFileFilter implements FileFilter {

			public boolean accept(File aPathName) {
				// Accepts directories and ".zip" files, and then only when the name begins with
				// sRecPrefix.
				boolean rslt = aPathName.isDirectory() || aPathName.getName().endsWith(".zip");
				rslt &= aPathName.getName().startsWith(sRecPrefix) ;
				return rslt ;
			}

			
		}
		
        
        /**
         * Bridges the summary's listener callbacks to a writer thread: whenNewSample puts samples
         * into a bounded queue and run() takes them out and streams them, so slow file output
         * delays the caller only once 50 samples are waiting.
         */
        private static class TRecordingSession implements Runnable, LD_ISummarySampleListener {
        	
        	/**
        	 * Folder created by prepRecordingFolder; list() compares it with listed entries to
        	 * mark the active recording.
        	 */
        	private File iRecFolder ;
        	private Thread iThread ;
        	/**
        	 * Set true by start() and false by stop(); gates both accepting samples and keeping
        	 * run() alive.
        	 */
        	private boolean iContinue ;
            private BlockingQueue<LD_TSummary.TSample> iQueue ;
            /**
             * iSampledAt of the last accepted sample; later samples must be strictly newer.
             */
            private long iPrevSampleTim = 0 ;
        	private long iCountIncomingSamples = 0 ;
            private long iCountStreamedSamples = 0 ;

        	
        	TRecordingSession(File aRecFolder) {
        		iRecFolder = aRecFolder ;
        		// Capacity 50 bounds memory when the writer thread falls behind.
        		iQueue = new ArrayBlockingQueue<LD_TSummary.TSample>(50) ;
        	}
        	

            Hashtable getDebugInfo() {
                Hashtable rslt = new Hashtable() ;
                rslt.put("Incoming", iCountIncomingSamples) ;
                rslt.put("Streamed", iCountStreamedSamples) ;
                rslt.put("Last", iPrevSampleTim) ;
                rslt.put("Folder", iRecFolder.toString()) ;
                return rslt ;
            }

            
            public void whenNewSample(LD_TSummary.TSample someSamples) {
                // A sample is taken only while running and only if newer than the last one, so
                // repeated or out-of-order deliveries are dropped; e.g. after a sample at 1000,
                // another at 1000 or 900 is ignored.
                if (iContinue && someSamples.iSampledAt > iPrevSampleTim) {
                    iPrevSampleTim = someSamples.iSampledAt ;
                	iCountIncomingSamples++ ;
                    boolean done ;
                    try {
                        // Waits up to ten seconds for room in a full queue, then logs and loses
                        // the sample; an interruption while waiting is swallowed.
                        done = iQueue.offer(someSamples, 10L, TimeUnit.SECONDS) ;
                        if (! done) {
                            sLogger.error("Problem adding Sample into queue.") ;
                        }
                    } catch (Exception e) {
                        // (i)gnore
                    }
                }
            }

            
            void start() {
                // A second call has no effect while the thread field is set; run() clears it when
                // the thread ends.
                if (iThread == null) {
                    iContinue = true ;
                    // The thread is named from the folder name without its first
                    // sRecPrefix.length()+1 characters, and is a daemon so it does not keep the
                    // JVM alive.
                    String rn = "Recording-" + iRecFolder.getName().substring(1+sRecPrefix.length()) ;
                    iThread = new Thread(this,rn) ;
                    iThread.setDaemon(true) ;
                    iThread.start() ;
                }
            }
            
			
			/**
			 * Stop accepting samples.
			 * Note: We may have a backlog of samples in the queue.
			 * These will be processed before the thread goes away.
			 * 
			 */
			void stop(boolean aWaitFor) {
			    Thread old = iThread ;
				// After the flag clears, run() sees it at its next poll timeout, at most 300 ms
				// later, and then drains whatever is still queued before closing the files.
				iContinue = false ;
                synchronized(iQueue) {
                    iQueue.notifyAll() ;
                }
                // With aWaitFor the caller waits at most ten seconds for the thread; a longer
                // backlog keeps being written after the return.
                if (aWaitFor && old != null) {
                    try {
                        old.join(10000L) ;
                    } catch (Exception e) {
                        // ignore
                    }
                }
				
			}
        	
        	/**
        	 * Stream the queued samples into the recording files,
        	 * as long as the iContinue flag is true or samples are still queued.
        	 */
            
			public void run() {
				
				// The streamer opens its files lazily on the first sample, so a session that
				// receives none writes no files.
				TSummaryStreamer str = new TSummaryStreamer(iRecFolder) ;
                sLogger.info(MarkerFactory.getMarker("ALWAYS"), "started streaming samples ...") ;
				
				// Looping while samples remain means a stop never discards queued samples; an
				// error on one sample is logged and the loop goes on with the next.
				while (iContinue || ! iQueue.isEmpty()) {
					try {
                        LD_TSummary.TSample nxt = null ;
                        nxt = iQueue.poll(300L, TimeUnit.MILLISECONDS) ;
                        if (nxt != null) {
    						str.stream(nxt) ;
    						iCountStreamedSamples++ ;
                        }
					} catch (Exception e) {
						sLogger.error("Problem processing summary-sample-received event.", e) ;
					}
				}
				// Closing flushes all CSV writers and deletes recording.txt, which is what turns
				// the folder to Finished in list().
				str.close() ;
				sLogger.info(MarkerFactory.getMarker("ALWAYS"), "stopped streaming samples ...") ;
                iThread = null ;
				
			}
        	
        }
        
        /**
         * Turns each sample into one line in each of four fixed CSV files plus one line per node
         * in that node's own file, all lines starting with the sample time; it is created and used
         * inside one session thread's run(), so its shared buffers are touched by that thread
         * alone.
         */
        private static class TSummaryStreamer {
        	
        	private File iBaseFolder ;
        	private String iFieldSep = ",", iLineSep = "\n" ;
        	/**
        	 * iBuf1 collects one line at a time and iBuf2 is the reusable char array it is copied
        	 * into for writing.
        	 */
        	private StringBuilder iBuf1 ;
        	private char[] iBuf2 ;
        	private BufferedWriter iBOutAEUsrs ;
        	private BufferedWriter iBOutQueues ;
        	private BufferedWriter iBOutSumQueues ;
        	private BufferedWriter iBOutNodeOv ;
        	/**
        	 * One writer per node name, opened on first sight of that node and kept until close().
        	 */
        	private Hashtable<String, BufferedWriter> iBOutNodes ;
        			
        			
        	
        	/**
        	 * Set up shop.
        	 */
        	
        	TSummaryStreamer(File aFolder) {
        		iBaseFolder = aFolder ;
        		iBuf1 = new StringBuilder(1024) ;
        		iBuf2 = new char[4096] ;
        		iBOutNodes = new Hashtable<String, BufferedWriter>(8) ;
        	}
        	
        	/**
        	 * Write files for the given sample.
        	 * 
        	 * @param aSample
        	 * @throws Exception, should the sample be malformed.
        	 */
        	
        	void stream(LD_TSummary.TSample aSample) throws Exception {
        		BufferedWriter recording ;
        		int cntSessions, cntViews ;
        		
        		// The first sample writes a single space into recording.txt as the marker for a
        		// running recording and then opens the four summary files, which FileOutputStream
        		// creates or truncates.
        		if (iBOutAEUsrs == null) {
        			recording = createOutStream("recording.txt") ;
        			iBuf1.setLength(0) ;
        			iBuf1.append(" ");
        			dumpInto(recording) ;
        			closeStream(recording) ;
        			iBOutAEUsrs = createOutStream("aeusers.csv") ;
        			iBOutQueues = createOutStream("queues.csv") ;
        			iBOutNodeOv = createOutStream("nodes.csv") ;
        			iBOutSumQueues = createOutStream("sumqueues.csv") ;
        		}
        		
        		iBuf1.setLength(0) ;
        		iBuf1.append(aSample.iSampledAt) ;
        		
        		// The aeusers.csv line holds time, the sums of nest and view sessions over all
        		// nodes, then an app,count pair per user sample; e.g. nodes with 3/1 and 2/4
        		// sessions give "t,5,5,...".
        		cntSessions = 0 ;
        		cntViews = 0 ;
        		
        		for (LD_TSummary.TNodeSample nxt : aSample.iNodes) {
        			cntSessions += nxt.iNestSessions ;
        			cntViews += nxt.iViewSessions ;
        		}
        		
        		iBuf1.append(iFieldSep) ;
        		iBuf1.append(cntSessions) ;
        		iBuf1.append(iFieldSep) ;
        		iBuf1.append(cntViews) ;
        		
        		for (LD_TSummary.TAEUsrSample nxt : aSample.iAEUsrs) {
        			iBuf1.append(iFieldSep) ;
        			iBuf1.append(nxt.iApp) ;
                    iBuf1.append(iFieldSep) ;
        			iBuf1.append(nxt.iNbr) ;
        		}
        		iBuf1.append(iLineSep) ;
        		dumpInto(iBOutAEUsrs) ;
        		
        		// Both counters restart here and are reused for sumqueues.csv: cntViews sums queue
        		// lengths except the TASKS queue, and cntSessions sums node tasks in the nodes.csv
        		// loop below.
        		cntSessions = 0 ;
        		cntViews = 0 ;
        		
        		iBuf1.setLength(0) ;
        		iBuf1.append(aSample.iSampledAt) ;
        		for (LD_TSummary.TQueueSample nxt : aSample.iQueues) {
        			iBuf1.append(iFieldSep) ;
        			iBuf1.append(nxt.iNam) ;
                    iBuf1.append(iFieldSep) ;
        			iBuf1.append(nxt.iLength) ;
        			if (! "TASKS".equals(nxt.iNam)) {
        			    cntViews += nxt.iLength ;
        			}
        		}
                // After the name,length pairs, a fixed "@OWQE@" label is followed by the waiting
                // value divided by 1000 and rounded up, with negatives clamped to 0; e.g. 1500
                // gives -floorDiv(-1500, 1000) = -(-2) = 2, and -300 gives max(0, 0) = 0.
                iBuf1.append(iFieldSep) ;
    			iBuf1.append("@OWQE@") ;
                iBuf1.append(iFieldSep) ;
    			iBuf1.append(Math.max(0L, -Math.floorDiv(-aSample.iTimeOldestNonStartedTaskWaiting, 1000))) ;
        		
        		iBuf1.append(iLineSep) ;
        		dumpInto(iBOutQueues) ;
        		
        		iBuf1.setLength(0) ;
        		iBuf1.append(aSample.iSampledAt) ;
        		for (LD_TSummary.TNodeSample nxt : aSample.iNodes) {
        			iBuf1.append(iFieldSep) ;
        			iBuf1.append(nxt.iNam) ;
        			iBuf1.append(iFieldSep) ;
        			iBuf1.append(nxt.iTasks) ;
        			cntSessions += nxt.iTasks ;
        		}
        		iBuf1.append(iLineSep) ;
        		dumpInto(iBOutNodeOv) ;
        		
        		// The sumqueues.csv line holds time, total tasks over nodes and total non-TASKS
        		// queue length.
        		iBuf1.setLength(0) ;
        		iBuf1.append(aSample.iSampledAt) ;
        		iBuf1.append(iFieldSep) ;
        		iBuf1.append(cntSessions) ;
        		iBuf1.append(iFieldSep) ;
        		iBuf1.append(cntViews) ;
        		iBuf1.append(iLineSep) ;
        		dumpInto(iBOutSumQueues) ;
        		
        		// Per-node files are named node_<name>.csv and hold time, CPU, load, tasks, nest
        		// sessions and view sessions.
        		for (LD_TSummary.TNodeSample nxt : aSample.iNodes) {
        			recording = iBOutNodes.get(nxt.iNam) ;
        			if (recording == null) {
        				recording = createOutStream("node_" + nxt.iNam + ".csv") ;
        				iBOutNodes.put(nxt.iNam, recording) ;
        			}
        			iBuf1.setLength(0) ;
        			iBuf1.append(aSample.iSampledAt) ;
        			iBuf1.append(iFieldSep) ;
        			iBuf1.append(nxt.iCPU) ;
        			iBuf1.append(iFieldSep) ;
        			iBuf1.append(nxt.iLoad) ;
        			iBuf1.append(iFieldSep) ;
        			iBuf1.append(nxt.iTasks) ;
        			iBuf1.append(iFieldSep) ;
        			iBuf1.append(nxt.iNestSessions) ;
        			iBuf1.append(iFieldSep) ;
        			iBuf1.append(nxt.iViewSessions) ;
        			iBuf1.append(iLineSep) ;
        			dumpInto(recording) ;
        		}
        		
        	}
        	
        	/**
        	 * Copies the current line into iBuf2, growing it to twice the line length when too
        	 * small (a 5000-char line against the 4096 start gives 10000). The line is written
        	 * without flushing, so data reaches disk when the writer's buffer fills or on close.
        	 */
        	private void dumpInto(BufferedWriter aOut) throws IOException {
        		int tot = iBuf1.length() ;
        		if (tot > iBuf2.length) {
        			iBuf2 = new char[2*tot] ;
        		}
        		iBuf1.getChars(0, tot, iBuf2, 0) ;
        		aOut.write(iBuf2, 0, tot);
        	}
        	
        	/**
        	 * Open a file with a UTF8-writer. 
        	 * 
        	 * @param aFileName to write into.
        	 * @return a writer for it.
        	 * @throws IOException
        	 */
        	
        	private BufferedWriter createOutStream(String aFileName) throws IOException {
        		FileOutputStream fos ;
        		OutputStreamWriter osw ;
        		BufferedWriter rslt ;
        		// An existing file of the same name is overwritten.
        		fos = new FileOutputStream(new File(iBaseFolder, aFileName)) ;
        		// "UTF8" is an accepted alias of the UTF-8 charset.
        		osw = new OutputStreamWriter(fos, Charset.forName("UTF8")) ;
        		rslt = new BufferedWriter(osw) ;
        		return rslt ;
        	}
        	
        	/**
        	 * Ignore everything that might go wrong.
        	 * 
        	 * @param aStream
        	 */
        	private void closeStream(BufferedWriter aStream) {
        		if (aStream != null) {
        			try {
						// Flush runs first and close runs even if flush fails; either failure is
						// only logged at info level.
						try {
							aStream.flush() ;
						} finally {
							aStream.close() ;
						}
					} catch (Exception e) {
						// ignore
						sLogger.info("Problem closing stream", e) ;
					}
        		}
        	}
        	
        	/**
        	 * Close all files.
        	 * 
        	 */
        	
        	void close() {
        		// Each writer is closed on its own, and closeStream swallows failures, so one
        		// failure does not keep the others open; deleting recording.txt last marks the
        		// recording as finished.
        		closeStream(iBOutAEUsrs) ;
        		closeStream(iBOutQueues) ;
        		closeStream(iBOutNodeOv) ;
        		closeStream(iBOutSumQueues) ;
        		Enumeration<BufferedWriter> outs = iBOutNodes.elements() ;
        		while (outs.hasMoreElements()) {
        			closeStream(outs.nextElement()) ;
        		}
            	File recording = new File(iBaseFolder, "recording.txt") ;
            	recording.delete() ;
        	}
        	
        }
        
        
        /**
         * Unzips a file into the given folder.
         * 
         * If multiple zip-files do contain different sets of files, unzipping one 
         * after the other into the same folder will lead to a union of files.
         * This behaviour is currently unhandled.
         * 
         * @param azipFile zip-file to unpack
         * @param aFolder get the bits and pieces here.
         * @return the first sub-folder of the unpacked data, or null.
         */
        
        private static File unzip(File azipFile, File aFolder) {
            File righttFolder = null ;
            String zipName = azipFile.getName() ;
            int suffixPos = zipName.indexOf(".zip") ;
            // The archive is unpacked into a folder under aFolder named like the zip without
            // ".zip", e.g. "LDRec_srv1_x.zip" goes to aFolder/"LDRec_srv1_x"; extraction errors
            // are logged, not thrown.
            righttFolder = new File(aFolder, zipName.substring(0, suffixPos)) ;
            TUnZipper unzip = new TUnZipper(azipFile, righttFolder) ;
            try {
                unzip.DoUnZip() ;
            } catch (Exception e) {
                sLogger.error("Problems ocurred while unzipping {} to {}", azipFile, aFolder, e) ;
            }
            // The result is the first directory among the unpacked entries, not the target folder
            // itself, so an archive holding only plain files at top level yields null; listing
            // order decides which directory wins when there are several.
            File[] entries = righttFolder.listFiles() ;
            righttFolder = null ;
            if (entries != null) {
                for (int i=0; i < entries.length ; i++) {
                    if (entries[i].isDirectory()) {
                        righttFolder = entries[i] ;
                        break ;
                    }
                }
            }
            return righttFolder ;
        }
        
        
        /**
         * Unzips a zip-file into a target-folder.
         * 
         */
        
        private static class TUnZipper {

           /** Path of Zip File */
           private File iZipFile;

           /** Hold name of destination directory */
           private File iTgtFolder ;

           /**
            * A 16 KiB copy buffer reused for every entry, whose length also sets the output
            * stream's buffer size.
            */
           private byte buffer[] ;
           
           TUnZipper(File azipFile, File aTargetFolder){
               this.iZipFile = azipFile;
               buffer = new byte[1024*16] ;
               iTgtFolder = aTargetFolder ;
           }

           /**
            * Extract a zip-file into a target-folder.
            * 
            * @throws Exception
            */
           
           void DoUnZip() throws Exception {
               int size;
               
               ArrayList<String> problems = null ;

               ZipFile zf = null ;

               try {
                   // Entries are handled one by one, and the finally block closes the ZipFile even
                   // when an error escapes the per-entry handling.
                   zf = new ZipFile(iZipFile) ;
                   Enumeration zipFileEntries = zf.entries() ;

                   while (zipFileEntries.hasMoreElements()) {
                       // get the entry name
                       ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                       InputStream bis ;
                       FileOutputStream fos ;
                       FileChannel fc ;
                       String currentEntry = entry.getName();

                       // destFile will represent the unzipped file
                       File destFile = new File(iTgtFolder, currentEntry);

                       // Entries whose canonical path leaves the target folder, such as names with
                       // "../", are skipped with a warning.
                       if (!isInsideTarget(destFile)) {
                           sLogger.warn(" Skipping entry outside target folder {}", currentEntry) ;
                           continue ;
                       }

                       if (entry.isDirectory()) {
                           // if the zip-entry is a directory, create the directory
                           // including the parent-dirs. 
                           destFile.mkdirs() ;
                       } else {
                           // An existing file that cannot be written is skipped rather than
                           // failing the whole archive.
                           boolean canWrite = ! destFile.exists() || destFile.canWrite() ;
                           if (!canWrite) {
                               sLogger.warn(" Skipping read-only file {}", currentEntry) ;
                               continue ;
                           }
                           // Check, whether parent folder exist.
                           File destinationParent = destFile.getParentFile();
                           // create the parent directory structure if needed
                           if (!destinationParent.exists()) {
                               destinationParent.mkdirs();
                           }

                           // Now, whe're prepared for unzipping ...
                           bis = zf.getInputStream(entry) ;
                           // print out, what we're working on ...
                           if (bis != null) {
                               if (sLogger.isInfoEnabled()) {
                                   sLogger.info(" extracting into {}", destFile) ;
                               }
                               BufferedOutputStream bos = null ;
                               fc = null ;
                               FileLock lc = null ;

                               try {
                                   BufferedInputStream fis = new BufferedInputStream(bis, 8192);
                                   fos = new FileOutputStream(destFile);
                                   bos = new BufferedOutputStream(fos, buffer.length);
                                   fc = fos.getChannel() ;
                                   // An exclusive lock is held on the output file while the entry
                                   // is copied; the finally block closes the input, flushes the
                                   // output, closes the channel and releases the lock, ignoring
                                   // errors at each step.
                                   lc = fc.lock() ;

                                   while ((size = fis.read(buffer, 0, buffer.length)) != -1) {
                                       bos.write(buffer, 0, size);
                                   }
                               } catch (Exception e) {
                                   sLogger.error("Problem unzipping to {} : {}", destFile, e.getMessage()) ;
                                   String nma = destFile.getName() ;
                                   // A failed entry is remembered by file name unless the name is
                                   // empty or starts with '.', and destFile is cleared so its
                                   // modification time is not set below; the loop then continues
                                   // with the next entry.
                                   if (nma != null && nma.length() > 0 && nma.charAt(0) != '.') {
                                       if (problems == null) problems = new ArrayList<String>(20) ;
                                       problems.add(nma) ;
                                   }
                                   destFile = null ;
                               } finally {
                                   if (bis != null) try {bis.close() ;} catch (Exception e) {} 
                                   if (bos != null) {
                                       try {
                                           bos.flush() ;
                                           bos.close() ;
                                       } catch (Exception e) {}
                                       bos = null ;
                                   }
                                   try {
                                       if (fc != null) {fc.close() ;}
                                       fc = null ;
                                   } catch(Exception e) {}
                                   try {
                                       if (lc != null) {lc.release() ;}
                                       lc = null ;
                                   } catch(Exception e) {}
                                }
                           } else {
                               sLogger.error("Problem extracting entry {}", currentEntry) ;
                               continue ;
                           }
                           
                           // Only files that were extracted without problems get the entry's time.
                           if (entry.getTime() >= 0 && destFile != null) {
                               destFile.setLastModified(entry.getTime()) ;
                           }

                       }
                   } // while-loop through zip-entries
               } finally {
                   if (zf != null) try{zf.close() ;} catch (Exception e ) {}
               }
               // After all entries are tried, the collected failures become one exception listing
               // at most six names, each followed by a comma, plus "..." when more remain; e.g.
               // eight failures give six names and "...".
               if (problems != null) {
                   StringBuilder errMsg = new StringBuilder(400) ;
                   Iterator<String> itrn = problems.iterator() ;
                   errMsg.append("Problems occured while unzipping some files:") ;
                   int count = 0 ;
                   while (itrn.hasNext() && count < 6) {
                       errMsg.append(itrn.next()) ;
                       count++ ;
                       errMsg.append(",") ;
                   }
                   if (itrn.hasNext()) {
                       errMsg.append("...") ;
                   }
                   throw new Exception(errMsg.toString()) ;
               }
           }

           private boolean isInsideTarget(File aFile) throws IOException {
               // Both paths are canonicalized, which resolves "..", and the base gets a trailing
               // separator before the prefix test, so for base "/t/ab" the path "/t/abc/x" is
               // rejected while "/t/ab/x" and the base itself pass.
               String base = iTgtFolder.getCanonicalPath() ;
               String dest = aFile.getCanonicalPath() ;
               String prefix = base.endsWith(File.separator) ? base : base + File.separator ;
               return dest.equals(base) || dest.startsWith(prefix) ;
           }
        }
        
	}
