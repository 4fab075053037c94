package com.dorviza.server.load.utl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;

/**
 * ListModel is a ring buffer. A thread handles inbound messages and posts
 * redraw requests to the event thread.
 */
final class LD_TTailListModel extends AbstractListModel
{
	/** Added to arriving content to indicate that it's busy */
	private final static String sBusyIndication = " ...";
	/** Storage for Strings */
	private String[] iStorage;
	/** Start position of the ring buffer */
	private int iBeg;
	/** Number of stored strings */
	private int iAnt;
	/**
	 * When true, the newest line carries " ..." until the next line arrives.
	 */
	private boolean iUseBusyIndication = true;

  /** Visible content is being cleared? New lines are ignored
      while the model is being cleared */
  private boolean iClearing;

  private TPipeReader iPipeReader;

	/** Create list model for Strings with capacity nrRows */
	LD_TTailListModel(int nrRows, PipedOutputStream pos)
	{
		iStorage = new String[nrRows];
		iBeg = 0;
		iAnt = 0;
    iClearing = false;
    iPipeReader = new TPipeReader( pos );
	}
	void setBusyIndication( boolean aBusy )
	{
		iUseBusyIndication = aBusy;
	}
  /** Creates and starts a thread to read a message at a time */
  void Activate()
  {
    Thread thr = new Thread( iPipeReader, "PipeToListModel" );
    // Daemon, so the reader thread does not keep the JVM alive.
    thr.setDaemon( true );
    thr.start();
  }
  /** Returns the pipe end that producers write to */
  OutputStream getOutputStream()
  {
    return iPipeReader.getOutputStream();
  }

  /** Returns content at position aIndex as if past contents wasn't deleted */
	public Object getElementAt(int aIndex)
	{
		// The index counts from the oldest line, e.g. with capacity 100 and iBeg 98, index 3 reads
		// slot 1.
		return iStorage[(iBeg + aIndex) % iStorage.length];
	}
	/** Returns number of visible lines in model */
	public int getSize()
	{
		return iAnt;
	}
	/** Notifies listeners that the whole content changed */
	void Recall()
	{
		fireContentsChanged( this, 0, iAnt );
	}
  /** Clear model of all lines. Arriving Strings are ignored
    until clearing is completed */
	synchronized void Clear()
	{
		// printLine drops lines while this flag is set.
		iClearing = true;

    int oldAnt = iAnt;
    for ( int i = 0; i < iStorage.length; i++ )
      iStorage[i] = null;
    iAnt = 0;
    iBeg = 0;

		fireIntervalRemoved( this, 0, oldAnt );
		iClearing = false;
	}
	/** Add 1 row into model */
	synchronized void printLine(String aStr)
	{
    // Lines that arrive during Clear are dropped, not queued.
    if ( iClearing ) return;

		if ( aStr == null )
			return;

		String astr = aStr;
		if ( iUseBusyIndication )
			astr += sBusyIndication;

		Add(astr, true);
	}
	/**
	 * TTailListModel is a ring buffer. When head meets tail, content is
	 * removed from top. While storage isn't full, lines are appended and
	 * the busy indication is removed from the previous line.
	 */
	private final void Add(final String aStr, final boolean aRep)
	{
		// While the buffer is filling, iBeg stays 0, so the new line goes at slot iAnt.
		if ( iAnt < iStorage.length ) // room left in buffer
		{
			iStorage[iAnt] = aStr;
			iAnt++;
			int rst = iAnt - 1;
			if (iAnt >= 2)
			{
				// Strips the busy suffix from the line before, so only the newest line shows it.
				int pBusyPoint = iStorage[iAnt-2].lastIndexOf(sBusyIndication);
				if ( pBusyPoint >= 0 )
					iStorage[iAnt-2] = iStorage[iAnt-2].substring(0,pBusyPoint);
			}

			if ( aRep )
				fireIntervalAdded(this, rst, iAnt - 1); // interval==precise rows!!!
		}
		else
		// filled up: replace top
		{
			// When full, the oldest slot is overwritten and iBeg advances, so iAnt stays at
			// capacity. E.g. with capacity 3, after 4 lines iBeg is 1 and element 0 is the second
			// line.
			int prev = (iBeg + iStorage.length - 1) % iStorage.length;
			int pBusyPoint = iStorage[prev].lastIndexOf(sBusyIndication);
			if ( pBusyPoint >= 0 )
				iStorage[prev] = iStorage[prev].substring(0,pBusyPoint);
			iStorage[iBeg] = aStr;
			iBeg = (iBeg + 1) % iStorage.length;
			if ( aRep )
				fireContentsChanged(this, 0, iAnt);
		}
	}
  /** Redraws the content (see Recall) or stores a String (see printLine) */
  private class R1 implements Runnable
  {
    private String iMsg;
    R1(String aStr)
      { iMsg = aStr; }
    public void run()
    {
        // A null message means redraw. Any other string is stored as a line.
        if ( iMsg == null )
          Recall();
      else
          printLine( iMsg );
    }
  }
  /** Pipe-reader thread */
  private class TPipeReader implements Runnable
  {
      private boolean iContinue = true;
      /** stream endpoint that the reader reads from and the producers write to */
      private PipedOutputStream iPipeOut;

      TPipeReader( PipedOutputStream aPipeOut )
        { iPipeOut = aPipeOut; }
      /** To provide bridge to the pipe, to create a pipe stream writer */
      OutputStream getOutputStream()
        { return iPipeOut; }

      public void run()
      {
          long errorCount = 0;
          Exception lastError = null;
          BufferedReader lineReader = null;

          while ( iContinue )
          {
              try  // usually, should loop forever
              {
                  if ( lineReader == null )
                  {
                      // The input end is connected to the given output stream once, on the first
                      // pass.
                      PipedInputStream pis = new PipedInputStream( iPipeOut );
                      InputStreamReader isr = new InputStreamReader(pis);
                      lineReader = new BufferedReader( isr );
                  }
                  lastError = null;
                  while ( iContinue )
                  {
                      // A null result means the producer closed the pipe, so reading stops.
                      String s = lineReader.readLine();
                      if ( s == null )
                      {
                          iContinue = false;
                          break;
                      }

                      SwingUtilities.invokeLater( new R1( s ) );

                      // Clearing s makes R1 take its Recall branch, so each stored line is
                      // followed by a full redraw on the event thread.
                      s = null;
                      lastError = null;
                      SwingUtilities.invokeLater( new R1( s ) );
                  }
              }
              catch (Throwable t)
              {
                  // Failures are counted over the thread's lifetime, not consecutively. The 501st
                  // failure stops the reader.
                  errorCount ++;
                  if ( errorCount > 500 )
                      iContinue = false;
              }
          }
      }
  }
}
