/*
 * Reads a profiling file as UTF-8 text, one line at a time, splits each line on whitespace and
 * hands the fields to a consumer. One pass finds the span between the first and last timestamps.
 * Another decodes each line into a timestamp plus heap and non-heap byte counts for an
 * IMemorySampleObserver. A consumer ends a pass early by throwing IndexOutOfBoundsException, which
 * is swallowed; any other exception is logged with the line number and also ends the pass.
 */
package com.dorviza.server.load.utl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LD_TProfilingSessionParser
{
private static Logger sLogger = LoggerFactory.getLogger (LD_TProfilingSessionParser.class);

private File            iFile;

private int []          iIntervalInSeconds;

LD_TProfilingSessionParser (File inD)
{
iFile = inD;
}

File getFile ()
{
return iFile;
}

/**
 * Reads the whole file on the first call and caches the result. The span is narrowed by one second
 * at each end, so timestamps from 1000 to 4600 s give {1001, 4599}.
 */
int [] getIntervalInSeconds ()
{
if (iIntervalInSeconds == null)
    {

    TIntervalObserver o1 = new TIntervalObserver ();

    iterateCsvFile (iFile, o1);

    iIntervalInSeconds = new int [2];
    iIntervalInSeconds [0] = 1 + o1.getBeginInSeconds ();
    iIntervalInSeconds [1] = -1 + o1.getEndInSeconds ();
    }

return iIntervalInSeconds;
}

/**
 * Each call reads the file again from the start.
 */
void iterateMemorySamples (IMemorySampleObserver inO1)
{
TLineParser l1 = new TLineParser ();
l1.iMemorySampleObs = inO1;

iterateCsvFile (iFile, l1);
}

interface IMemorySampleObserver
{
void memorySampleRead (Date inD, long inHeap, long inNonHeap);
}

private final static class TLineParser implements Consumer <String []>
{
// **** INSTANCE ******************************************************** 
// ********************************************************************** 
private IMemorySampleObserver   iMemorySampleObs;
private SimpleDateFormat        iDateParser = new SimpleDateFormat ("yyyyMMddHHmmss");

private Hashtable <String, Integer>
				iH = new Hashtable <String, Integer> (10);

TLineParser () {}

/**
 * Columns 0, 2 and 4 hold the yyyyMMddHHmmss timestamp, heap and non-heap. A parse failure or a
 * short line is logged, and the observer still gets the values parsed before it, with null or 0
 * for the rest.
 */
public void accept (String [] inA)
{
Date ms = null;
long heap = 0l, nonHeap = 0l;

try
{
ms = iDateParser.parse (inA [0]);
heap = Long.parseLong (inA [2]);
nonHeap = Long.parseLong (inA [4]);
}
catch (Exception exc)
{
sLogger.error ("", exc);
}

// Called outside the try so that an IndexOutOfBoundsException from the observer reaches
// iterateCsvFile and ends the pass instead of being logged here.
iMemorySampleObs.memorySampleRead (ms, heap, nonHeap);
}

private Hashtable <String, Integer> parseNameNumber (String [] inA, int a_0)
{
synchronized (iH)
{
iH.clear ();

int i = 0;
while (a_0 + 2 * i + 1 < inA.length)
    {
    iH.put (inA [a_0 + 2 * i + 1], Integer.valueOf (inA [a_0 + 2 * i + 2].trim ()));
    i++;
    }
}

return iH;
}
}

/**
 * Keeps the first line's date and the last line seen. A timestamp that cannot be read falls back
 * to the current time, and so does an empty file, where no line exists to parse.
 */
private final static class TIntervalObserver implements Consumer <String []>
{
private Date                    iBeg;
private String []               iLastLine;
private SimpleDateFormat        iDateParser = new SimpleDateFormat ("yyyyMMddHHmmss");

TIntervalObserver () {}

int getBeginInSeconds () {return Date2Seconds (iBeg != null ? iBeg : getEnd ());}

int getEndInSeconds ()
{
Date e1 = getEnd ();
return Date2Seconds (e1);
}

public void accept (String [] inA)
{
iLastLine = inA;
if (iBeg == null)
	{iBeg = getEnd ();}
}

private Date getEnd ()
{
try
{
return iDateParser.parse (iLastLine [0]);
}
catch (Exception e1)
{
return new Date ();
}
}

private int Date2Seconds (Date inD)
{
return (int) (inD.getTime () / 1000);
}

}

/**
 * Lines are counted from 1 so the error log names the failing line, and try-with-resources closes
 * the streams on every exit.
 */
static void iterateCsvFile (File inF, Consumer <String []> inC)
{
String line = null;
int lineNbr = 0;

try (FileInputStream fis = new FileInputStream (inF);
InputStreamReader isr = new InputStreamReader (fis, Charset.forName ("UTF-8"));
BufferedReader br = new BufferedReader(isr, 1024);)
{
while (null != (line = br.readLine ()))
    {
    lineNbr++;
    inC.accept (line.split ("\\s+"));
    }
}
catch (IndexOutOfBoundsException iooExc) { // the consumer stops the iteration this way
}
catch (Exception exc)
{
sLogger.error ("Problem parsing {} at line {} {}", inF, lineNbr, line, exc);
}
}
}
