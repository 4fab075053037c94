/*
 * Static helpers for server code. A recursive pretty-printer renders hashtables, collections,
 * BG_TList values and BG_IHumanReadable objects with three-space indentation. Paired routines
 * compress and restore BG packable, human-readable, Java-serializable and plain string payloads.
 * Other helpers search a ticket's TicketChain by task name and read or patch the OutputDir and
 * OutputName entries of TaskInfo, where the _TE key is read before the plain key. sleep and signal
 * share a collection as both lock and flag: signal adds an element and notifies, and sleep waits,
 * lock held, until the collection is non-empty or time runs out.
 */
package com.dorviza.print.fasttrack.server.interfaces;

import com.barco.bg.core.server.bgtypes.BG_EHRSyntaxError;
import com.barco.bg.core.server.bgtypes.BG_IHumanReadable;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream;
import com.barco.bg.core.server.bgtypes.BG_TInputStream;
import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TOutputStream;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ticket.AT_TTicket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.jboss.logging.Logger;

public class FastTrackToolBox {
    /**
     * Receives the debug and error messages written by the TaskInfo readers and the URL helpers
     * below.
     */
    protected static Logger logger = Logger.getLogger(FastTrackToolBox.class.getName());

    /**
     * Prints a java object to stdout.
     *
     * @param aObject
     */
    public static void print(Object aObject){
        FastTrackToolBox.print(System.out, aObject);
    }
    /**
     * Prints a java object to a outputstream.
     *
     * @param aObject
     */
    public static void print(final OutputStream theOut, final Object aObject){
        final PrintWriter theWriter = new PrintWriter(theOut);
        FastTrackToolBox.print(theWriter, aObject);
        // The flush pushes buffered text through to theOut; without it output could stay inside
        // the PrintWriter. The writer is not closed, so the caller's stream stays open.
        theWriter.flush();
    }
    /**
     * Prints a java object to a printwriter.
     *
     * @param aObject
     */
    public static void print(PrintWriter aOut, Object aObject){
        // Starts at depth 0 with no leading indent; the container printers pass deeper levels to
        // nested elements.
        print(aOut, aObject, 0, false);
    }
    /**
     * Converts the supplied object to a String.
     *
     * @param aObject
     */
    public static String toString(Object aObject){
        StringWriter out = new StringWriter();
        print(new PrintWriter(out), aObject, 0, false);
        out.flush();
        return out.toString();
    }

    /**
     * Central dispatcher that every print variant and toString end in. When aDoIndent is set it
     * first writes three spaces per indentation level, then picks a renderer by runtime type, and
     * the first matching branch wins. Anything else, including null, is printed through toString
     * or as the literal text null. The container renderers call back into this method for their
     * elements, which gives the recursion.
     */
    private static void print(PrintWriter aOut, Object aObject, int indentation, boolean aDoIndent){
        if(aDoIndent){
            for(int j=0; j < indentation; j++){
                aOut.print("   ");
            }
        }

        if(aObject != null && aObject instanceof Hashtable){
            printHash(aOut, (Hashtable)aObject, indentation);
        }else if(aObject != null && aObject instanceof Collection){
            printCol(aOut, (Collection)aObject, indentation);
        }else if(aObject != null && aObject instanceof BG_IHumanReadable){
            printBG(aOut, (BG_IHumanReadable)aObject);
        }else if(aObject != null && aObject instanceof BG_TList){
            printList(aOut, (BG_TList)aObject, indentation);
        }else{
            aOut.print(aObject == null ? "null" : aObject.toString());
        }
    }

    /**
     * An empty map prints as {}. Otherwise each entry gets its own line as key : value, padded by
     * three spaces per indentation level, and the closing brace is padded one level less. Example
     * at indentation 1, a map of a to 1: the lines {, three spaces then a : 1, and } with no
     * padding, because indentation - 1 = 0. Entry order is the Hashtable iterator's order.
     */
    private static void printHash(PrintWriter aOut, Hashtable aHash, int indentation){
        if(aHash.isEmpty()){
            aOut.print("{}");
        }else{
            aOut.println("{");
            for(Iterator i = aHash.entrySet().iterator(); i.hasNext(); ){
                Map.Entry curEntry = (Map.Entry)i.next();
                for(int j=0; j <indentation; j++){
                    aOut.print("   ");
                }
                // Keys and values are printed inline at indentation + 1, so a nested container
                // indents its own lines one level deeper.
                print(aOut, curEntry.getKey(), indentation + 1, false);
                aOut.print(" : ");
                print(aOut, curEntry.getValue(), indentation + 1, false);
                aOut.println();
            }
            for(int j=0; j <indentation - 1; j++){
                aOut.print("   ");
            }
            aOut.print("}");
        }
    }

    /**
     * There are three shapes. Empty gives {}, and a single element stays inline as {x} at the same
     * depth. Two or more elements go one per line, each padded through aDoIndent at indentation +
     * 1 levels. Example at depth 0 with elements 1 and 2: {, three spaces and 1, three spaces and
     * 2, then }. The closing-brace loop runs for indentation - 1 = -1, which is zero times, so the
     * brace has no padding.
     */
    private static void printList(PrintWriter aOut, BG_TList aList, int indentation){
        if(aList.isEmpty()){
            aOut.print("{}");
        }else if(aList.size() == 1){
            aOut.print("{");
            print(aOut, aList.firstElement(), indentation, false);
            aOut.print("}");
        }else{
            aOut.println("{");
            for(int i = 0; i < aList.size(); i++){
                print(aOut, aList.elementAt(i), indentation + 1, true);
                aOut.println();
            }
            for(int i=0; i <indentation - 1; i++){
                aOut.print("   ");
            }
            aOut.print("}");
        }
    }

    /**
     * Same layout as printList, but elements are taken from the collection's iterator, so their
     * order is whatever that collection iterates in.
     */
    private static void printCol(PrintWriter aOut, Collection aCol, int indentation){
        if(aCol.isEmpty()){
            aOut.print("{}");
        }else if(aCol.size() == 1){
            aOut.print("{");
            print(aOut, aCol.iterator().next(), indentation, false);
            aOut.print("}");
        }else{
            aOut.println("{");
            for(Iterator i = aCol.iterator(); i.hasNext();){
                print(aOut, i.next(), indentation + 1, true);
                aOut.println();
            }
            for(int j=0; j <indentation - 1; j++){
                aOut.print("   ");
            }
            aOut.print("}");
        }
    }

    /**
     * Prefixes the simple class name, the text after the last dot, so a.b.Foo is printed as
     * Foo{...}. If BG_WriteTo throws IOException, the object's toString fills the braces; any text
     * BG_WriteTo wrote before failing is already in the output.
     */
    private static void printBG(PrintWriter aOut, BG_IHumanReadable aObject){
        aOut.print(aObject.getClass().getName().substring(aObject.getClass().getName().lastIndexOf('.')+1)+"{");
        try{
            aObject.BG_WriteTo(aOut);
        }catch(IOException e){
            aOut.print(aObject);
        }
        aOut.print("}");
    }

    /**
     * Null-tolerant equality. Two nulls match, a single null never matches, and otherwise equals
     * decides. isOutputDirChanged and isOutputFileChanged rely on it.
     */
    public static boolean sameObject(Object obj1, Object obj2){
        if(obj1 == null && obj2 == null){
            return true;
        }else if(obj1 == null || obj2 == null){
            return false;
        }else{
            return obj1.equals(obj2);
        }
    }

    /**
     * Null in gives null out. The object is written with BG_TOutputStream into a
     * DeflaterOutputStream over an in-memory buffer. Closing the deflater writes the final
     * compressed block, so toByteArray is read only after close. binary2packable reverses this.
     */
    public static byte[] packable2binary(Object aPackable) throws IOException{
        if(aPackable == null){
            return null;
        }else{
            ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
            final DeflaterOutputStream theDeflater = new DeflaterOutputStream(out);
            final BG_TOutputStream bgOut = new BG_TOutputStream(theDeflater);
            bgOut.WriteObject(aPackable);
            theDeflater.close();
            return out.toByteArray();
        }
    }

    public static Object binary2packable(byte[] aBin) throws IOException{
        if(aBin == null){
            return null;
        }else{
            // Only bytes shaped like packable2binary's output, deflate-wrapped BG data, can be
            // read back; exactly one object is read.
            final BG_TInputStream in = new BG_TInputStream(new InflaterInputStream(new ByteArrayInputStream(aBin)));
            return in.ReadObject();
        }
    }


    /**
     * Same steps as packable2binary but with the human-readable BG writer. Pair it with
     * binary2humanReadable, whose parsing can also throw BG_EHRSyntaxError.
     */
    public static byte[] humanReadable2binary(Object aObject) throws IOException{
        if(aObject == null){
            return null;
        }else{
            ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
            final DeflaterOutputStream theDeflater = new DeflaterOutputStream(out);
            final BG_THumanReadableOutputStream bgOut = new BG_THumanReadableOutputStream(theDeflater);
            bgOut.WriteObject(aObject);
            theDeflater.close();
            return out.toByteArray();
        }
    }

    public static Object binary2humanReadable(byte[] aBin) throws IOException, BG_EHRSyntaxError{
        if(aBin == null){
            return null;
        }else{
            // Inflates and parses one object written by humanReadable2binary.
            final BG_THumanReadableInputStream in = new BG_THumanReadableInputStream(new InflaterInputStream(new ByteArrayInputStream(aBin)));
            return in.ReadObject();
        }
    }

    /**
     * Java serialization into a deflated buffer. Closing the ObjectOutputStream also closes the
     * DeflaterOutputStream, which finishes the compressed data before toByteArray is read.
     */
    public static byte[] serializable2binary(Object aSerializable) throws IOException{
        if(aSerializable == null){
            return null;
        }else{
            ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
            ObjectOutputStream oout = new ObjectOutputStream(new DeflaterOutputStream(out));
            oout.writeObject(aSerializable);
            oout.flush();
            oout.close();
            return out.toByteArray();
        }
    }

    public static Object binary2serializable(byte[] aBin) throws IOException, ClassNotFoundException{
        if(aBin == null){
            return null;
        }else{
            // Reverses serializable2binary. ClassNotFoundException is thrown when a serialized
            // class cannot be found on the reading side.
            final ObjectInputStream in = new ObjectInputStream(new InflaterInputStream(new ByteArrayInputStream(aBin)));
            final Object result = in.readObject();
            in.close();
            return result;
        }
    }

    public static byte[] string2binary(String theString) throws IOException{
        if(theString == null){
            return null;
        }else{
            // Compress the bytes
            byte[] output = new byte[4096];
            // Unlike the stream-based helpers, this drives a raw Deflater at BEST_COMPRESSION with
            // a 4096-byte scratch buffer. getBytes uses the platform default charset, and
            // binary2string decodes with the same default, so both sides need the same default to
            // get the same text back.
            Deflater compresser = new Deflater(Deflater.BEST_COMPRESSION);
            compresser.setInput(theString.getBytes());
            compresser.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream(output.length);
            int compressedDataLength;
            // finish was called, so deflate keeps producing chunks of up to 4096 bytes until all
            // input is compressed, then returns 0. Example: 10000 compressed bytes come out as
            // 4096, 4096 and 1808.
            while((compressedDataLength = compresser.deflate(output)) > 0){
                out.write(output, 0, compressedDataLength);
            }
            // end releases the Deflater's native zlib memory; the Deflater must not be used after
            // this.
            compresser.end();
            out.flush();
            out.close();
            return out.toByteArray();
        }
    }

    public static String binary2string(byte[] aCompressedData) throws IOException, DataFormatException{
        if(aCompressedData == null){
            return null;
        }else{
            // Decompress the bytes
            Inflater ifl = new Inflater();
            // Expects the zlib format written by string2binary; bytes that are not valid zlib make
            // inflate throw DataFormatException.
            ifl.setInput(aCompressedData);
            byte[] input = new byte[4096];
            ByteArrayOutputStream out = new ByteArrayOutputStream(input.length);
            int decompressedDataLength;
            // The loop stops at the first call that produces no bytes.
            while((decompressedDataLength = ifl.inflate(input)) > 0){
                out.write(input, 0, decompressedDataLength);
            }
            ifl.end();
            out.flush();
            out.close();
            // Decoded with the platform default charset, matching the encoding in string2binary.
            return new String(out.toByteArray());
        }
    }

    /**
     * Orders BG_TUInt32 values ascending by intValue for sorting; any other element type fails
     * with ClassCastException.
     */
    public static class BG_TUInt32Comparator implements Comparator{
        public int compare(Object o1, Object o2){
            BG_TUInt32 i1 = (BG_TUInt32)o1;
            BG_TUInt32 i2 = (BG_TUInt32)o2;
            return i1.intValue() - i2.intValue();
        }
    }

    /**
     * Depth-first search. It returns the ticket itself when its TaskName equals aServerName,
     * otherwise searches the TicketChain entries in order and returns the first match at any
     * depth, or null. Example: for A with chain [B], where B's chain holds C, a search for C
     * checks A, then B, and the call into B's chain returns C. A null ticket gives null, so null
     * chain entries are passed over. A null aServerName with a non-null ticket throws
     * NullPointerException.
     */
    public static AT_TTicket getChainedTicket(AT_TTicket aTicket, String aServerName) throws Exception{
        if(aTicket == null){
            return null;
        }else if(aServerName.equals(aTicket.TaskName())){
            return aTicket;
        }else if(aTicket.TicketChain() != null && !aTicket.TicketChain().isEmpty()){
            for(Enumeration e = aTicket.TicketChain().elements(); e.hasMoreElements();){
                AT_TTicket childTicket = getChainedTicket((AT_TTicket)e.nextElement(), aServerName);
                if(childTicket != null){
                    return childTicket;
                }
            }
        }
        return null;
    }

    /**
     * Get chained ticket by passing in collection of serverNames
     */
    public static AT_TTicket getChainedTicket(AT_TTicket aTicket, Collection aServerNames) throws Exception{
        // Same depth-first order as the single-name version, matching when aServerNames contains
        // the TaskName. TaskName is called on aTicket directly, so a null ticket or a null chain
        // entry throws NullPointerException.
        if(aServerNames.contains(aTicket.TaskName())){
            return aTicket;
        }else if(aTicket.TicketChain() != null && !aTicket.TicketChain().isEmpty()){
            for(Enumeration e = aTicket.TicketChain().elements(); e.hasMoreElements();){
                AT_TTicket childTicket = getChainedTicket((AT_TTicket)e.nextElement(), aServerNames);
                if(childTicket != null){
                    return childTicket;
                }
            }
        }
        return null;
    }

    public static String getTaskName(String aErpUrl) {
        // erp url may be  jft://203.0.113.10:8080/centraltest/IHApproval or :8080/centraltest/IHApproval
        if(aErpUrl.startsWith("jft://")){
            String theTaskName = aErpUrl.substring(aErpUrl.indexOf('/', "jft://".length()) + 1);
            if(theTaskName.indexOf('/') >= 0){
                theTaskName = theTaskName.substring(0, theTaskName.indexOf('/'));
            }
            return theTaskName;
        }else{
            String theTaskName = aErpUrl.startsWith("/") ? aErpUrl.substring(1) : aErpUrl;
            if(theTaskName.indexOf('/') >= 0){
                theTaskName = theTaskName.substring(0, theTaskName.indexOf('/'));
            }
            return theTaskName;
        }
    }

    /**
     * PageRange to string method
     */
    public static String pageRangeToString(String prefix, Object aPageRange){
        // Expects a Vector of two-element Vectors that hold BG_TUInt32 start and end values. Each
        // pair becomes one number when start equals end, otherwise start-end, joined by commas
        // after the prefix. Example: prefix p= with [1,1] and [3,5] gives p=1,3-5. An empty Vector
        // gives the prefix alone, and a non-Vector or null gives an empty string.
        if(aPageRange != null && aPageRange instanceof Vector){
            StringBuffer theResult = new StringBuffer(prefix);
            for (Iterator it = ((Vector)aPageRange).iterator();it.hasNext();) {
            	Vector aRange = (Vector)it.next();
                int aStart = ((BG_TUInt32)aRange.elementAt(0)).intValue();
                int aEnd = ((BG_TUInt32)aRange.elementAt(1)).intValue();
                theResult.append(aStart == aEnd ? String.valueOf(aStart) : aStart + "-" + aEnd).append(it.hasNext() ? "," : "");
            }
            return theResult.toString();
        }else{
            return "";
        }
    }

    /**
     * Selection to string method
     */
    public static String sideSelectionToString(String prefix, Object aSelection){
        // Only the exact strings R and V map to the prefix plus a lowercase r or v. Any other
        // string, a non-string or null gives an empty string, without the prefix.
        if(aSelection != null && aSelection instanceof String){
            if ("R".equals(aSelection)) {
            	return prefix+"r";
            } else if ("V".equals(aSelection)){
            	return prefix+"v";
            }else{
            	return "";
        	}
        }else{
            return "";
        }
    }

    /**
     * Selection to string method
     */
    public static String selectionToString(String prefix, Object aSelection){
        // Joins each element's string form with commas after the prefix; example: prefix s= with
        // [1, 2] gives s=1,2. Non-Vector input gives an empty string.
        if(aSelection != null && aSelection instanceof Vector){
            StringBuffer theResult = new StringBuffer(prefix);
            for (Iterator it = ((Vector)aSelection).iterator();it.hasNext();) {
                theResult.append(it.next()).append(it.hasNext() ? "," : "");
            }
            return theResult.toString();
        }else{
            return "";
        }
    }

    public static void patchOutputs(AT_TTicket aTicket, String aOutputDir, String aOutputName){
    	// Patches only where the ticket has no current value; neither field is forced.
    	patchOutputs(aTicket,aOutputDir, aOutputName, false, false);
    }
    /**
     * Directory and name are handled separately, and each is skipped when its argument is null. A
     * value is written to both the plain key and its _TE twin when the matching always flag is
     * set, or when the current value, read _TE first, is null or empty and the argument differs
     * from the literal checked in the condition. Example: with no OutputName entries and
     * aOutputName out.pdf, both keys become out.pdf. If OutputName_TE already holds a.pdf, nothing
     * changes unless aAlwaysPatchOutputName is true.
     */
    public static void patchOutputs(AT_TTicket aTicket, String aOutputDir, String aOutputName, boolean aAlwaysPatchOutputDir, boolean aAlwaysPatchOutputName){
        if (aOutputDir != null) {
            String theCurrentOutputDir = getCurrentOutputDir(aTicket);
            if (aAlwaysPatchOutputDir || ((theCurrentOutputDir == null || "".equals(theCurrentOutputDir)) && !aOutputDir.equals("<fileurl/>"))) {
                aTicket.TaskInfo().put("OutputDir", aOutputDir);
                aTicket.TaskInfo().put("OutputDir_TE", aOutputDir);
            }
        }
        if (aOutputName != null) {
            String theCurrentOutputFile = getCurrentOutputFile(aTicket);
            if (aAlwaysPatchOutputName || ((theCurrentOutputFile == null || "".equals(theCurrentOutputFile)) && !aOutputName.equals("< file/>"))) {
                aTicket.TaskInfo().put("OutputName", aOutputName);
                aTicket.TaskInfo().put("OutputName_TE", aOutputName);
            }
        }
    }

    /**
     * Compares aOutputDir with OutputDir_TE, or with OutputDir when that is missing. Equal values,
     * or both absent, mean unchanged. The first lookup is outside any try, so its failure
     * propagates; a failure in the fallback lookup is only logged and leaves null.
     */
    public static boolean isOutputDirChanged(AT_TTicket aTicket, String aOutputDir){
        String theTeOutputDir = (String)aTicket.TaskInfo().get("OutputDir_TE");
        if(theTeOutputDir == null){
            try{
                theTeOutputDir = (String)aTicket.TaskInfo().get("OutputDir");
            }catch(Throwable t){
                logger.debug(t.getMessage());
            }
        }
        return !sameObject(aOutputDir, theTeOutputDir);
    }

    /**
     * Same rule as isOutputDirChanged, applied to OutputName_TE and OutputName.
     */
    public static boolean isOutputFileChanged(AT_TTicket aTicket, String aOutputFile){
        String theTeOutputName = (String)aTicket.TaskInfo().get("OutputName_TE");
        if(theTeOutputName == null){
            try{
                theTeOutputName = (String)aTicket.TaskInfo().get("OutputName");
            }catch(Throwable t){
                logger.debug(t.getMessage());
            }
        }
        return !sameObject(aOutputFile, theTeOutputName);
    }

    public static BG_TURL unc2local(String anURL) throws RemoteException{
        try{
            // Any parse failure is logged with the input and rethrown as a RemoteException that
            // keeps the cause.
            return BG_TURL.FromString2(anURL);
        }catch(Exception e){
        	logger.error("error converting url ###" + anURL + "### to local");
            throw new RemoteException("Unable to conver unc 2 local, reason:" + e.getMessage(), e);
        }
    }

    /**
     * Reads OutputDir_TE and falls back to OutputDir when it is absent. Every lookup failure, such
     * as a non-String value, is logged at debug level and treated as absent, so the result is null
     * rather than an exception.
     */
    public static String getCurrentOutputDir(AT_TTicket aTicket){
        String theCurrentOutputDir = null;
        try{
            theCurrentOutputDir = (String)aTicket.TaskInfo().get("OutputDir_TE");
        }catch(Throwable t){
        	logger.debug(t.getMessage());
        }
        if(theCurrentOutputDir == null){
            try{
                theCurrentOutputDir = (String)aTicket.TaskInfo().get("OutputDir");
            }catch(Throwable t){
            	logger.debug(t.getMessage());
            }
        }
        return theCurrentOutputDir;
    }

    /**
     * Same fallback order and failure handling, for OutputName_TE and then OutputName.
     */
    public static String getCurrentOutputFile(AT_TTicket aTicket){
        String theCurrentOutputFile = null;
        try{
            theCurrentOutputFile = (String)aTicket.TaskInfo().get("OutputName_TE");
        }catch(Throwable t){
        	logger.debug(t.getMessage());
        }
        if(theCurrentOutputFile == null){
            try{
                theCurrentOutputFile = (String)aTicket.TaskInfo().get("OutputName");
            }catch(Throwable t){
            	logger.debug(t.getMessage());
            }
        }
        return theCurrentOutputFile;
    }

    /**
     * Converts a String to an BG_TUrl and puts it in the supplied TASKINFO hashtable with the supplied key.
     * @param aTaskInfo
     * @param aKey
     * @param aString  the string representation of the file
     */
    public static void infoPutUrl(Hashtable aTaskInfo, String aKey, String aString){
        infoPutUrl(aTaskInfo, aKey, aString, null);
    }
    
    /**
     * Converts a String to an BG_TUrl and puts it in the supplied TASKINFO hashtable with the supplied key. 
     * When aFileKey != null, then also a put on the key aFileKey will happen in the hashtable with the filepart of the URL 
     *  
     * @param aTaskInfo
     * @param aKey
     * @param aString  the string representation of the file
     * @param aFileKey TASKINFO key name for File only. 
     */
    public static void infoPutUrl(Hashtable aTaskInfo, String aKey, String aString, String aFileKey){
        try{
            // Any failure is logged and swallowed, and aTaskInfo gets nothing more for this call.
            // aKey is written before FilePart is called, so a failure there can leave aKey set
            // without aFileKey.
            final BG_TURL theURL = new BG_TURL(aString);
            aTaskInfo.put(aKey, theURL); 
            if (aFileKey != null)
                aTaskInfo.put(aFileKey, theURL.FilePart());
        }catch(Exception e){
            logger.error(e.getMessage());
        }
    }

    /**
     * Tries to create an url out of the supplied object and returns it.
     * @param aUrl
     * @return
     */
    public static BG_TURL createUrl(String aUrl){
        try{
            return new BG_TURL(aUrl);
        }catch(Exception e){
            // Unlike infoPutUrl, a parse failure is not swallowed: it is rethrown wrapped in
            // FastTrackRuntimeException, which needs no throws clause.
            throw new FastTrackRuntimeException(e);
        }
    }

    /**
     * Creates a empty clone of a collection.
     * @param aInput
     * @return
     */
    public static Collection cloneEmpty(Collection aInput){
        Collection result = null;
        try{
            // Makes a new instance of the same runtime class through its no-argument constructor;
            // no contents are copied. A class without an accessible one, or any other
            // instantiation error, is logged and replaced by an empty Vector.
            result = (Collection)aInput.getClass().newInstance();
        }catch(Exception e){
            logger.error(e.getMessage());
            result = new Vector();
        }
        return result;
    }

    /**
     * Get-or-create. It returns the nested Hashtable stored under aName, inserting a new empty one
     * when absent, so later writes to the result are seen through aHashtable. A value of another
     * type under aName throws ClassCastException.
     */
    public static Hashtable getHashtable(Hashtable aHashtable, String aName){
        Hashtable theResult = (Hashtable)aHashtable.get(aName);
        if(theResult == null){
            theResult = new Hashtable();
            aHashtable.put(aName, theResult);
        }
        return theResult;
    }

    public static void traceWithStack(Logger logger, String message) {
        try{
            // The exception is thrown and caught only so the trace entry carries the caller's
            // stack. The logger parameter hides the class field.
            throw new Exception("stacktrace");
        }catch(Exception e){
            logger.trace(message, e);
        }
    }

    /**
     * Creates a vector with a single element
     * @return null if e is null, else a Vector with e as only element
     */
    public static Vector createSingleton(Object e) {
        // Unlike createVector, a null element gives null instead of a Vector that holds null.
        return e == null ? null : createVector(e);
    }

    /**
     * Creates a vector with the element in it
     * @param e
     * @return
     */
    public static Vector createVector(Object e) {
        Vector result = new Vector();
        result.add(e);
        return result;
    }

    public static boolean sleep(long aTimeout, Collection aCollection) {
        // The caller must hold aCollection's lock and pass it empty; the asserts check this only
        // when assertions are enabled. signal is what makes it non-empty.
        assert Thread.holdsLock(aCollection);
        assert aCollection.isEmpty();
        final long then = System.currentTimeMillis() + aTimeout;
        while(true){
            // The remaining time is recomputed after every wakeup. Example: aTimeout 500 with a
            // wakeup at 200 ms and the collection still empty waits about 300 ms more. The result
            // is true as soon as the collection is non-empty, and false on timeout or interrupt.
            long interval = then - System.currentTimeMillis();
            if(interval > 0){
                try{
                    aCollection.wait(interval);
                    if(!aCollection.isEmpty()){
                        return true;
                    }
                }catch(InterruptedException e){
                    // keep the interrupt status and stop waiting
                    Thread.currentThread().interrupt();
                    return false;
                }
            }else{
                // time out
                return false;
            }
        }
    }

    public static void signal(Collection aCollection) {
        synchronized(aCollection){
            // The added element is the wake-up flag. It stays in the collection, so it must be
            // emptied again before sleep's empty precondition holds.
            aCollection.add(Boolean.TRUE);
            aCollection.notifyAll();
        }
    }
}
