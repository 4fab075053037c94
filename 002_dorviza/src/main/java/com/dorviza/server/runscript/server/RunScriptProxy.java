/*
 * Turns each script-runner call into a request map, keyed "M" for the method name and "P1" to "P8"
 * for arguments, and sends it as an RPC over a BGM_TClient. Most calls use the main connection.
 * runScriptWithData instead lazily builds a DataClient and passes it to SetupConnection2 with
 * 1983; DataClient receives its SocketChannel only through its Observer update callback. On that
 * socket it writes the request block, streams the raw bytes of each local input file, reads one
 * response object, then pulls each announced output file into the local output folder.
 */
package com.dorviza.server.runscript.server;

import com.barco.bg.core.server.bgmware.BGM_TByteArrayOutputStream;
import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.bgmware.BGM_TSupport;
import com.barco.bg.core.server.bgtypes.BG_TDataBlock;
import com.barco.bg.core.server.bgtypes.BG_TInputStream;
import com.barco.bg.core.server.bgtypes.BG_TURL;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class RunScriptProxy implements AutoCloseable
{
  /**
   * Main connection, used by every call except runScriptWithData.
   */
  private BGM_TClient			mClient;
  /**
   * Null until the first runScriptWithData call; created under the synchronized(this) block so
   * only one DataClient exists per proxy.
   */
  private DataClient			mDataClient;

  /**
   * Only configures the client; the service name "SCRIPTASSISTANT" is passed along with the
   * address.
   */
  public RunScriptProxy( String aAddress )
  {
    mClient = new BGM_TClient();
    mClient.SetConnectionAddress( aAddress, "SCRIPTASSISTANT" );
  }

  /**
   * Host and port variant, with tunneling switched off.
   */
  public RunScriptProxy( String aHost, int aPort )
  {
    mClient = new BGM_TClient();
    mClient.SetHostPort( aHost, aPort );
    mClient.setTunnelingEnabled( false );
  }

  /**
   * Unlike close, any failure while closing the data socket is swallowed here, so callers can
   * cancel without handling exceptions.
   */
  public void cancelConnection()
  {
    mClient.CancelConnection();
    if ( mDataClient != null )
    {
      try
      {
        mDataClient.close();
      }
      catch ( Exception dIgnore )
      {
      }
    }
  }

  /**
   * Cancels the main connection first, then lets an exception from closing the data socket reach
   * the caller.
   */
  @Override
  public void close() throws Exception
  {
    mClient.CancelConnection();
    if ( mDataClient != null )
    {
      mDataClient.close();
    }
  }

  /**
   * Sends only the method key; the RPC result is discarded.
   */
  public void stopIt() throws Exception
  {
    final Map<String, Object> dRequest = new HashMap<>( 1 );
    dRequest.put( "M", "stopIt" );
    mClient.RPC( dRequest );
  }

  /**
   * The collections are copied into ArrayLists, so passing null for either collection throws
   * before anything is sent; no "P7" entry is set, and the default RPC call is used.
   */
  public Object runScript( String aScriptname, String aOptions, Collection<BG_TURL> aInputs, BG_TURL aOutputs,
      Collection<String> aRequiredOutputDirNames, String aJobSubdir, String aJobShortname ) throws Exception
  {
    final Map<String, Object> dRequest = new HashMap<>( 8 );
    dRequest.put( "M", "runScript" );
    dRequest.put( "P1", aScriptname );
    dRequest.put( "P2", aOptions );

    List<BG_TURL> dInputs = new ArrayList<>( aInputs );
    dRequest.put( "P3", dInputs );
    dRequest.put( "P4", aOutputs );
    List<String> dRequiredOutputDirs = new ArrayList<>( aRequiredOutputDirNames );
    dRequest.put( "P5", dRequiredOutputDirs );
    dRequest.put( "P6", aJobSubdir );
    // P7 is unused.
    dRequest.put( "P8", aJobShortname );

    return mClient.RPC( dRequest );
  }

  /**
   * Writes "M" into the caller's own map, so the map is changed after the call; 60 * 60 * 1000 =
   * 3,600,000, one hour in milliseconds, is passed as RPC's first argument.
   */
  public Object runScriptAndWait( Map<String, Object> aRequest ) throws Exception
  {
    aRequest.put( "M", "runScriptAndWait" );
    return mClient.RPC( 60 * 60 * 1000, aRequest );
  }

  public Object runScriptContentsAndWait( Map<String, Object> aRequest ) throws Exception
  {
    aRequest.put( "M", "runScriptContentsAndWait" );
    return mClient.RPC( 60 * 60 * 1000, aRequest );
  }

  public Object runScriptContentsRawAndWait( Map<String, Object> aRequest ) throws Exception
  {
    aRequest.put( "M", "runScriptContentsRawAndWait" );
    return mClient.RPC( 60 * 60 * 1000, aRequest );
  }

  /**
   * Same layout as runScript, but the collections are copied into Vectors and "P7" carries the
   * script lines.
   */
  public Object runScriptContents( String aScriptname, String aOptions, Collection<BG_TURL> aInputs, BG_TURL aOutputs,
      Collection<String> aRequiredOutputDirNames, String aJobSubdir, List<String> aScriptLines, String aJobShortname ) throws Exception
  {
    final Map<String, Object> dRequest = new HashMap<>( 9 );
    dRequest.put( "M", "runScriptContents" );
    dRequest.put( "P1", aScriptname );
    dRequest.put( "P2", aOptions );

    Vector<BG_TURL> dInputs = new Vector<>( aInputs );
    dRequest.put( "P3", dInputs );
    dRequest.put( "P4", aOutputs );
    Vector<String> dRequiredOutputDirs = new Vector<>( aRequiredOutputDirNames );
    dRequest.put( "P5", dRequiredOutputDirs );
    dRequest.put( "P6", aJobSubdir );
    Vector<String> dScriptLines = new Vector<>( aScriptLines );
    dRequest.put( "P7", dScriptLines );
    dRequest.put( "P8", aJobShortname );

    return mClient.RPC( dRequest );
  }

  /**
   * The raw script bytes travel in "P7" wrapped in a BG_TDataBlock.
   */
  public Object runScriptContentsRaw( String aScriptname, String aOptions, Collection<BG_TURL> aInputs, BG_TURL aOutputs,
      Collection<String> aRequiredOutputDirNames, String aJobSubdir, byte[] aData, String aJobShortname )
          throws Exception
  {
    final Map<String, Object> dRequest = new HashMap<>( 9 );
    dRequest.put( "M", "runScriptContentsRaw" );
    dRequest.put( "P1", aScriptname );
    dRequest.put( "P2", aOptions );

    Vector<BG_TURL> dInputs = new Vector<>( aInputs );
    dRequest.put( "P3", dInputs );
    dRequest.put( "P4", aOutputs );
    Vector<String> dRequiredOutputDirs = new Vector<>( aRequiredOutputDirNames );
    dRequest.put( "P5", dRequiredOutputDirs );
    dRequest.put( "P6", aJobSubdir );
    BG_TDataBlock dData = new BG_TDataBlock( aData );
    dRequest.put( "P7", dData );
    dRequest.put( "P8", aJobShortname );

    return mClient.RPC( dRequest );
  }

  /**
   * Here "P2" carries the script text in place of options.
   */
  public Object runScriptSync( String aScriptname, String aScriptLines, Collection<BG_TURL> aInputs, BG_TURL aOutputs,
      Collection<String> aRequiredOutputDirNames, String aJobSubdir, String aJobShortname ) throws Exception
  {
    final Map<String, Object> dRequest = new HashMap<>( 8 );
    dRequest.put( "M", "runScriptSync" );
    dRequest.put( "P1", aScriptname );
    dRequest.put( "P2", aScriptLines );

    List<BG_TURL> dInputs = new ArrayList<>( aInputs );
    dRequest.put( "P3", dInputs );
    dRequest.put( "P4", aOutputs );
    List<String> dRequiredOutputDirs = new ArrayList<>( aRequiredOutputDirNames );
    dRequest.put( "P5", dRequiredOutputDirs );
    dRequest.put( "P6", aJobSubdir );
    // P7 is unused.
    dRequest.put( "P8", aJobShortname );

    return mClient.RPC( dRequest );
  }

  /**
   * Only creation is locked; the RPC itself runs outside the lock but is serialized by
   * DataClient.RPC being synchronized. If "P3" is present it must be a List of BG_TURL, and "P4"
   * must be a BG_TURL whenever the response lists outputs.
   */
  public Object runScriptWithData( Map<String, Object> aRequest ) throws Exception
  {
    synchronized( this )
    {
      if ( mDataClient == null )
      {
        mDataClient = new DataClient();
        mClient.SetupConnection2( mDataClient, 1983 );
      }
    }

    return mDataClient.RPC( aRequest );
  }

  /**
   * The unchecked cast means a non-map reply fails with ClassCastException here.
   */
  @SuppressWarnings("unchecked")
  public Map<String, Object> getInfo() throws Exception
  {
    final Map<String, Object> dRequest = new HashMap<>( 1 );
    dRequest.put( "M", "getInfo" );
    return (Map<String, Object>)mClient.RPC( dRequest );
  }

  public void cancelScript( String aScriptname ) throws Exception
  {
    final Map<String, Object> dRequest = new HashMap<>( 2 );
    dRequest.put( "M", "cancelScript" );
    dRequest.put( "P1", aScriptname );
    mClient.RPC( dRequest );
  }

  /**
   * Unchecked cast; a reply that is not a List of strings only fails once an element is used as a
   * String.
   */
  @SuppressWarnings("unchecked")
  public List<String> getScriptLines( String aScriptname, String aOptions ) throws Exception
  {
    final Map<String, Object> dRequest = new HashMap<>( 3 );
    dRequest.put( "M", "getScriptLines" );
    dRequest.put( "P1", aScriptname );
    dRequest.put( "P2", aOptions );
    return (List<String>)mClient.RPC( dRequest );
  }

  /**
   * The reply is expected to be a BG_TDataBlock, whose bytes are returned.
   */
  public byte[] getScriptBytes( String aScriptname, String aOptions ) throws Exception
  {
    final Map<String, Object> dRequest = new HashMap<>( 3 );
    dRequest.put( "M", "getScriptBytes" );
    dRequest.put( "P1", aScriptname );
    dRequest.put( "P2", aOptions );
    final BG_TDataBlock dDataBlock = (BG_TDataBlock)mClient.RPC( dRequest );
    return dDataBlock.GetData();
  }

  /**
   * Handles the data connection, which carries file contents in-band after and before the
   * serialized request and response.
   */
  private static class DataClient implements Observer, AutoCloseable
  {
    /**
     * 32 MiB = 33,554,432 bytes caps each channel transfer; an 80 MiB file is moved in requests of
     * 32, 32 and 16 MiB.
     */
    private static final long						MAX_CHUNK_SIZE	= 32l * 1024 * 1024;

    /**
     * Reused for every written request block; RPC's synchronization keeps calls from sharing it at
     * once.
     */
    private final BGM_TByteArrayOutputStream		iBuffer;
    private SocketChannel							iSocketChannel;

    public DataClient()
    {
      iBuffer = new BGM_TByteArrayOutputStream( 4 * 1024 );
    }

    @Override
    public void close() throws Exception
    {
      if ( iSocketChannel != null )
      {
        iSocketChannel.close();
      }
    }

    /**
     * The argument must be a SocketChannel, or this throws ClassCastException.
     */
    @Override
    public void update( java.util.Observable aTheObservable, Object aArgument )
    {
      iSocketChannel = (SocketChannel)aArgument;
    }

    // Client side

    public synchronized Object RPC( Map<String, Object> aRequest ) throws Exception
    {
      // Steps must stay in this order: metadata is added before the block is written, file bytes
      // follow the block, and the response is read only after all input bytes are sent.
      Object dResult = null;

      AddInputsMetadata( aRequest );

      BGM_TSupport.WriteBlock( iSocketChannel.socket(), iBuffer, aRequest );
      pushInputs( aRequest );

      Object dResponse = readResponse();
      // Non-map responses are returned unchanged, with no output files pulled.
      if ( dResponse instanceof Map )
      {
        @SuppressWarnings("unchecked")
        Map<String, Object> dResponseMap = (Map<String, Object>)dResponse;
        pullOutputs( aRequest, dResponseMap );
      }
      dResult = dResponse;

      return dResult;
    }

    /**
     * Adds an "Inputs" list only when "P3" holds inputs. Each entry is built from the local file,
     * so a missing file yields size 0, time 0 and IsFile false.
     */
    private void AddInputsMetadata( Map<String, Object> aRequest ) throws Exception
    {
      @SuppressWarnings("unchecked")
      List<BG_TURL> dInputs = (List<BG_TURL>)aRequest.get( "P3" );
      if ( dInputs != null && !dInputs.isEmpty() )
      {
        List<Map<String, Object>> dMetaInputs = new ArrayList<Map<String, Object>>( dInputs.size() );
        for ( BG_TURL dInput : dInputs )
        {
          File dInputFile = new File( dInput.LocalName() );
          Map<String, Object> dMetaInput = new HashMap<String, Object>();
          dMetaInput.put( "FileName", dInputFile.getName() );
          dMetaInput.put( "FileSize", dInputFile.length() );
          dMetaInput.put( "FileModif", dInputFile.lastModified() );
          dMetaInput.put( "IsFile", dInputFile.isFile() );
          dMetaInputs.add( dMetaInput );
        }
        aRequest.put( "Inputs", dMetaInputs );
      }
    }

    private void pushInputs( Map<String, Object> aRequest ) throws Exception
    {
      @SuppressWarnings("unchecked")
      List<BG_TURL> dInputs = (List<BG_TURL>)aRequest.get( "P3" );
      if ( dInputs != null && !dInputs.isEmpty() )
      {
        for ( BG_TURL dInput : dInputs )
        {
          File dInputFile = new File( dInput.LocalName() );
          // Only regular files are streamed, in list order, matching the entries whose IsFile is
          // true.
          if ( dInputFile.isFile() )
          {
            pushFile( Paths.get( dInput.LocalName() ) );
          }
        }
      }
    }

    @SuppressWarnings("unchecked")
    private Object readResponse() throws Exception
    {
      Object dRequest;
      // Reads exactly one block and deserializes one object from it.
      byte[] dRequestBytes = BGM_TSupport.ReadBlock( iSocketChannel.socket() );
      ByteArrayInputStream dBufInput = new ByteArrayInputStream( dRequestBytes );
      BG_TInputStream dInput = new BG_TInputStream( dBufInput );
      dRequest = dInput.ReadObject();
      return dRequest;
    }

    private void pullOutputs( Map<String, Object> aRequest, Map<String, Object> aResponse ) throws Exception
    {
      // The "Outputs" metadata list is later replaced by the local path strings of the written
      // outputs.
      List<Map<String, Object>> dOutputs = (List<Map<String, Object>>)aResponse.get( "Outputs" );
      List<String> dRealOutputs = new ArrayList<String>();
      if ( dOutputs != null && !dOutputs.isEmpty() )
      {
        // The output folder is created even when it already exists; "P4" must then be a BG_TURL.
        Path dOutputPath = Paths.get( ((BG_TURL)aRequest.get( "P4" )).LocalName() );
        Files.createDirectories( dOutputPath );
        // Absolute, normalized base used for the containment check below.
        Path dOutputBase = dOutputPath.toAbsolutePath().normalize();
        for ( Map<String, Object> dOutput : dOutputs )
        {
          String dFileName = (String)dOutput.get( "FileName" );
          // These casts need boxed Long values; an Integer size or time throws ClassCastException.
          long dFileSize = (long)dOutput.get( "FileSize" );
          long dFileModif = (long)dOutput.get( "FileModif" );
          boolean dIsFile = Boolean.TRUE.equals( dOutput.get( "IsFile" ) );
          Path dOutputFilePath = dOutputPath.resolve( dFileName );
          // With base /out, the name "../x" resolves to /out/../x, which normalizes to /x, is not
          // under /out, and throws before any byte is read.
          if ( !dOutputFilePath.toAbsolutePath().normalize().startsWith( dOutputBase ) )
          {
            throw new IOException( "Output file name outside output folder: " + dFileName );
          }
          // Directory entries carry no bytes on the socket, so only file entries consume data.
          if ( dIsFile )
          {
            pullFile( dOutputFilePath, dFileSize );
          }
          else
          {
            Files.createDirectories( dOutputFilePath );
          }
          // Set after the content is written, so the write does not replace the announced time.
          Files.setLastModifiedTime( dOutputFilePath, FileTime.fromMillis( dFileModif ) );
          dRealOutputs.add( dOutputFilePath.toString() );
        }
        aResponse.put( "Outputs", dRealOutputs );
      }
    }

    /**
     * Reads exactly aFileSize bytes from the socket into the file at increasing positions, so the
     * next output starts at the right byte.
     */
    private void pullFile( Path aFile, long aFileSize ) throws IOException
    {
      // An existing target is truncated and overwritten so the announced bytes are always consumed.
      try (FileChannel dFileChannel = FileChannel.open( aFile, StandardOpenOption.CREATE,
          StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE ))
      {
        long dAlreadySent = 0l;
        long dToSend;
        while ( dAlreadySent < aFileSize )
        {
          dToSend = Math.min( aFileSize - dAlreadySent, MAX_CHUNK_SIZE );
          long dTransferred = dFileChannel.transferFrom( iSocketChannel, dAlreadySent, dToSend );
          // A zero-byte transfer is treated as the end of the data connection; without this check
          // the loop would spin forever.
          if ( dTransferred == 0 )
          {
            throw new IOException( "Data connection closed before end of output file: " + aFile );
          }
          dAlreadySent += dTransferred;
        }
      }
    }

    /**
     * The size is read once from the open channel; transferTo may move fewer bytes than requested,
     * so the loop advances by the actual count.
     */
    private void pushFile( Path aFile ) throws IOException
    {
      try (FileChannel dFileChannel = FileChannel.open( aFile ))
      {
        long dAlreadySent = 0;
        long dToSend;
        long dFileSize = dFileChannel.size();
        while ( dAlreadySent < dFileSize )
        {
          dToSend = Math.min( dFileSize - dAlreadySent, MAX_CHUNK_SIZE );
          dAlreadySent += dFileChannel.transferTo( dAlreadySent, dToSend, iSocketChannel );
        }
      }
    }
  }
}
