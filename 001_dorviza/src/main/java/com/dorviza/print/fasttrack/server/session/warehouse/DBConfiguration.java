/*
 * Reconfigures the application server's datasource and EAR deployment from database settings held
 * in the configuration server, and migrates settings back from an existing datasource file.
 * adaptXMLDataSource reads the DBMS name, host, port, user and password stored under the
 * configured database prefix. It fills them into each local-tx-datasource of a DBMS-specific
 * template, writes the result as mssql-ds.xml into the deploy folder and a data deploy folder,
 * then deploys the matching EAR and JMS service files and deletes the other EARs.
 * restoreXMLDataSource works the other way: it parses mssql-ds.xml from a server share, stores the
 * parsed settings in the configuration server and copies the file into both deploy folders.
 * applyCFSDBSettings and the migration branch of fromEGAppServer set the restart property, which a
 * later fromEGAppServer call without a JBossServer property consumes by shutting down the native
 * service.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TDataBlock;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.dorviza.print.fasttrack.server.services.BGMDServerNativeServiceMBean;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;
import com.dorviza.print.fasttrack.server.services.EventPollerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.jboss.logging.Logger;
import org.jboss.mx.util.MBeanProxy;

/**
 * All members are static, and the class keeps no state beyond its logger and key constants;
 * persisted state lives in the configuration server and in the files it writes.
 */
public class DBConfiguration {

  protected static Logger logger = Logger.getLogger(DBConfiguration.class.getName());

  /**
   * Configuration property naming the remote application server whose datasource fromEGAppServer
   * migrates.
   */
  static final String JBossServerKey = "JBossServer";
  /**
   * Property set to "true" to request a restart; fromEGAppServer clears it and shuts down whenever
   * it is non-null.
   */
  static final String restartKey = "restart";

  /**
   * These sub-keys are appended to the configured database prefix, e.g. prefix X gives
   * configuration server paths X/host and X/port.
   */
  static final String hostKey = "host";
  static final String dbmsKey = "dbms";
  static final String databaseKey = "database";
  static final String portKey = "port";
  static final String userKey = "user";
  static final String passwordKey = "password";

  /**
   * Builds the data deploy path by appending \deploy\ to the BG_DATA_FASTSERVER_V100 environment
   * variable, using backslash separators on every platform.
   */
  private static String dat_deploy() {
    Map env = System.getenv();
    return (String) env.get("BG_DATA_FASTSERVER_V100") + "\\deploy\\";
  }

  /**
   * Resolves the folder holding datasource templates, EARs and JMS files: the upper-cased server
   * tree name names an environment variable whose value is the home folder, and
   * dat/appserver_dist_ppp-views is taken under it.
   */
  private static File getDistFolder(CFS_TProxy iConfigServer) throws Exception {
    String home = iConfigServer.GetServerTreeName().toUpperCase();
    Map env = System.getenv();
    File eg_home = new File((String) env.get(home));
    StringBuffer dist = new StringBuffer();
    dist.append("dat").append(File.separatorChar).append("appserver_dist_ppp-views");
    return new File(eg_home,dist.toString());
  }

  /**
   * Builds the UNC path of the deploy share on the named server, e.g. srv1 gives
   * \\srv1\EG_APPSRV_DEPLOY\deploy; names containing a slash, a backslash or .. are rejected with
   * an exception, which keeps the name a single path segment.
   */
  private static String appServerDeployShare(String jbossserver) throws Exception {
    if (jbossserver.indexOf('\\') >= 0 || jbossserver.indexOf('/') >= 0 || jbossserver.contains(".."))
      throw new Exception("Invalid application server name: " + jbossserver);
    return "\\\\" + jbossserver + "\\EG_APPSRV_DEPLOY\\deploy";
  }

  /**
   * Deploy folder of the running application server, taken from the jboss.server.home.dir system
   * property.
   */
  private static File getDeployFolder() throws Exception {
    File jboss_home = new File(System.getProperty("jboss.server.home.dir"));
    return new File(jboss_home,"deploy");
  }

  /**
   * Deletes the named file from the folder if present; a missing file is ignored.
   */
  private static void undeployFasttrack( String filename, File deployfolder) {
    logger.debug("Undeploying: " + deployfolder + filename);
    File f = new File(deployfolder,filename);
    if (f.exists()) f.delete();
  }

  private static void copyFile(File src,File target) {
    logger.info("Copying:" + src.getPath() + "===>" + target.getPath());
    File folder = target.getParentFile();
    // Parent folders are created first so a copy into a new folder such as deploy/jms can succeed.
    // Copy failures are logged and rethrown, so callers stop.
    if (folder != null)
      folder.mkdirs();
    try {
      // REPLACE_EXISTING lets a redeploy overwrite a file already in the target folder.
      Files.copy(src.toPath(), target.toPath(),StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      logger.warn("Failed to copy " + src + " to " + target,e);
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Copies srcname from the dist folder under targetname into both the given deploy folder and the
   * data deploy folder; deployJms uses it to install a DBMS-specific file under a fixed
   * mssql-prefixed name.
   */
  private static void deployFasttrack( String srcname, String targetname, File srcfolder, File deployfolder)
      throws java.rmi.RemoteException
  {
    File src = new File(srcfolder,srcname);
    File target = new File(deployfolder,targetname);
    File target2 = new File(dat_deploy(),targetname);
    copyFile(src,target);
    copyFile(src,target2);
  }

  /**
   * Copies one file under the same name into the deploy folder only, not into the data deploy
   * folder.
   */
  private static void deployFasttrack( String filename, File srcfolder, File deployfolder)
      throws java.rmi.RemoteException
  {
    File src = new File(srcfolder,filename);
    File target = new File(deployfolder,filename);
    copyFile(src,target);
  }

  // Reader that does not resolve external entities or load external DTDs
  private static SAXReader newSafeReader() throws Exception
  {
    SAXReader reader = new SAXReader();
    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return reader;
  }

  /**
   * Does work only when the ApplyCFSDBSettings property is set. It regenerates the datasource,
   * then programs a restart and clears the flag so the work happens once. adaptXMLDataSource
   * handles its own errors, so only failures of the configuration service calls reach the catch
   * here.
   */
  static void applyCFSDBSettings() {
    try {
      ConfigurationServiceMBean cfgsrv = ConfigurationService.getService();
      Object result = cfgsrv.getProperty("ApplyCFSDBSettings");
      logger.info( "Needs to apply DB settings:" + result);
      if (result != null) {
          adaptXMLDataSource();
          // needs a restart now
          logger.info("programming a restart");
          // Restart is programmed before the flag is cleared; if clearing fails, the settings are
          // applied again on a later call.
          cfgsrv.setProperty(restartKey, "true");
          cfgsrv.setProperty("ApplyCFSDBSettings", null);
      }
    } catch (Exception ex) {
      logger.error("Failed to apply the database settings from CFS on the Data Source", ex);
    }
  }

  /**
   * Regenerates the datasource from the configuration server, records the chosen EAR, deploys JMS
   * files and that EAR, and removes the other two EARs. Errors are logged, not thrown, so callers
   * get no signal of failure.
   */
  static void adaptXMLDataSource() {
    try {
      Boolean restart = false;
      // Polling is disabled before any file changes, and nothing in this class enables it again.
      EventPollerService.getService().disablePolling();
      // Setup the configured database data source
      ConfigurationServiceMBean cfgsrv = ConfigurationService.getService();
      // The database property is a key prefix in the configuration server, e.g. prefix P gives
      // P/host, P/port and P/password.
      String db = cfgsrv.getPropertyString("database");
      String dbhostname = db +"/" + hostKey;
      String dbport = db +"/" + portKey;
      String dbpassword = db +"/" + passwordKey;
      String dbuser = db +"/" + userKey;
      String dbname = db +"/" + databaseKey;
      String dbms = db +"/" + dbmsKey;
      CFS_TProxy iConfigServer = cfgsrv.getConfigServer();

      File dist = getDistFolder(iConfigServer);
      File deployfolder = getDeployFolder();


      // The output is always named mssql-ds.xml whatever the DBMS, so each run replaces the
      // earlier definition.
      File target = new File(deployfolder,"mssql-ds.xml");
      logger.info("Target datasource definition= " + target.getPath());
  
      // choose the datasource template and the ears for the configured DBMS
      String ear = "fasttrack.ear";
      String otherOfficialEar = "fasttrack-oracle.ear";
      String secondOtherOfficialEar = "fasttrack-hssql.ear";
      String dbtype = "mssql";
      File src;
      // oracle or Oracle10g selects Oracle and hsqldb selects HSQLDB, ignoring case; any other
      // value, including null, falls back to MSSQL.
      String dbms_name = (String)iConfigServer.Get(dbms);
      if ("oracle".equalsIgnoreCase(dbms_name) ||  "Oracle10g".equalsIgnoreCase(dbms_name)) {
        dbtype = "oracle";
        ear = "fasttrack-oracle.ear";
        otherOfficialEar = "fasttrack.ear";
        secondOtherOfficialEar = "fasttrack-hssql.ear";
        src = new File(dist,"oracle-ds.xml");
      } else
      if ("hsqldb".equalsIgnoreCase(dbms_name)) {
      	dbtype = "hssql";
      	ear = "fasttrack-hssql.ear";
      	otherOfficialEar = "fasttrack.ear";
      	secondOtherOfficialEar = "fasttrack-oracle.ear";
      	src = new File(dist,"hssql-ds.xml");
      	}
      else {
        src = new File(dist,"mssql-ds.xml");
        ear = "fasttrack.ear";
        otherOfficialEar = "fasttrack-oracle.ear";
        secondOtherOfficialEar = "fasttrack-hssql.ear";
      }

      // The template is parsed with the reader that disables external entities and external DTD
      // loading.
      Document xml = newSafeReader().read(src);
      Element dsRoot = xml.getRootElement();
      Iterator tx_datasources = dsRoot.elementIterator("local-tx-datasource");
      while (tx_datasources.hasNext()) {
        Element dataSource = (Element) tx_datasources.next();
        // replaceNode does nothing for a null value, so a missing user keeps the template's
        // user-name.
        replaceNode(dataSource, "user-name",  iConfigServer.Get(dbuser));
        Object pswd = iConfigServer.Get(dbpassword);
        String password = "";

        // the password may be stored as a bit-inverted data block
        if (pswd instanceof String)
           password = (String)pswd;
        else if (pswd instanceof BG_TDataBlock)
           password = DataBlock2Str((BG_TDataBlock)pswd);

        // An empty or absent password leaves the template's password element untouched.
        if (password.length() > 0 )
          replaceNode(dataSource, "password", password);
        StringBuffer connectionurl = new StringBuffer("jdbc:");
        Object dbhost = iConfigServer.Get(dbhostname);
        // A missing host defaults to localhost and a missing database name to fasttrack; only the
        // Oracle branch gives the port a default.
        if (dbhost == null) dbhost = "localhost";
        Object port = iConfigServer.Get(dbport);
        Object dbase = iConfigServer.Get(dbname);
        if (dbase == null) dbase = "fasttrack";

        // Generate new url
        if (dbtype.equals("oracle")) {
          // dbport is a string in oracle
          String dbport_O = (String)port;
          // e.g. host db1, no port and database ft give jdbc:oracle:thin:@db1:1521:ft.
          if (dbport_O == null || dbport_O.isEmpty())
              dbport_O = "1521";
          connectionurl.append("oracle:thin:@").append(dbhost).append(":")
                           .append(dbport_O).append(":").append(dbase);
        } else
        if (dbtype.equals("hssql")) {
        	// The HSQLDB URL carries no port, e.g. jdbc:hsqldb:db1/ft.
        	connectionurl.append("hsqldb:").append(dbhost).append("/")
        	.append(dbase);            	
        } else {
          // host may be given as host\instance
          String[] hostInst = ((String)dbhost).split("\\\\");
          String instance = "";
          if (hostInst.length > 1) instance = ";instance=" + hostInst[1];
          String host = hostInst[0];
          String dbase_Str = ";DatabaseName=" + dbase;
          String port_Str = "";
          // The port is appended only when it is a non-empty string other than -1; otherwise the
          // URL has no port.
          if (port instanceof String && !((String)port).isEmpty() && !"-1".equals(port))
              port_Str = ":" + port;
          connectionurl.append("jtds:sqlserver://").append(host).append(port_Str).append(dbase_Str)
              .append(instance);
        }
        logger.warn("New connection Url= " + connectionurl);
        replaceNode(dataSource, "connection-url",  connectionurl.toString());

      }

      if (target.exists()) {
        logger.warn("Deleting existing datasource definition= " + target.getPath());
        target.delete();
      }
      OutputFormat outformat = OutputFormat.createPrettyPrint();
      FileOutputStream out = new FileOutputStream(target);
      // The writer is closed inside try and the stream in finally, so the file handle is released
      // even when writing fails.
      try {
        XMLWriter writer = new XMLWriter(out, outformat);
        writer.write(xml);
        writer.close();
      } finally {
        out.close();
      }

      // mkdir creates only the last folder; copyFile also creates any missing parents before
      // copying.
      File dat_deploy_folder = new File(dat_deploy());
      logger.info("dat_deploy_folder= " + dat_deploy_folder);
      dat_deploy_folder.mkdir();
      copyFile(target,new File(dat_deploy_folder,"mssql-ds.xml"));
      // update the ear used for fastTrack
      logger.info("Updating FastTrackEar in cfs to " + ear);
      iConfigServer.SetAt("FastTrack/Configuration/FastTrackEAR", ear);
      // JMS files and the chosen EAR are deployed before the other EARs are deleted.
      deployJms(dbtype,dist, deployfolder);
      deployFasttrack(ear,dist, deployfolder);

      // undeploy the other official varieties
      try {
        // Deleting the EARs for the other two DBMS types leaves only the chosen variant in the
        // deploy folder.
        undeployFasttrack(otherOfficialEar,deployfolder);
        undeployFasttrack(secondOtherOfficialEar, deployfolder);
      } catch (Exception ex) {
        logger.warn("Removed working copy of fasttrack, was replaced by a version supporting another db type before");
      }

    }
    catch (Exception ex)
    {
      logger.error( ex.getMessage(), ex);
      logger.error("Error: could not update datasource: " + ex.getMessage());
    }



  }

  /**
   * Installs the DBMS-specific jdbc2 and jdbc-state service files into deploy/jms under fixed
   * mssql names, e.g. dbtype oracle copies oracle-jdbc2-service.xml to
   * jms/mssql-jdbc2-service.xml, and copies each to the data deploy folder too.
   */
  private static void deployJms(String dbtype,File dist,File deployfolder) throws Exception
  {
      File jmsfolder = new File(deployfolder,"jms");
      // mssql-jdbc2-service.xml
      String jdbc2 = "-jdbc2-service.xml";
      deployFasttrack(dbtype + jdbc2, "mssql" + jdbc2,dist, jmsfolder);
      // mssql-jdbc-state-service.xml
      String jdbcstate = "-jdbc-state-service.xml";
      deployFasttrack(dbtype + jdbcstate, "mssql" + jdbcstate,dist, jmsfolder);
  }

  // ======================================================================================
  //  Function : DBfromEGAppServer
  //
  //  Summary  :
  //      Restores the datasource from the deploy share of the given application server.
  // ===========================================================================================
  static void DBfromEGAppServer(String jbossserver) {
    // A null or empty server name falls back to localhost; errors are logged, not rethrown.
    if (jbossserver == null || jbossserver.isEmpty()) jbossserver = "localhost";
    String jbossdeploy = null;
    try {
      jbossdeploy = appServerDeployShare(jbossserver);
      restoreXMLDataSource(jbossdeploy);
    } catch (Exception ex)
    {
      logger.error( ex.getMessage(), ex);
      // jbossdeploy is still null when the name was rejected, so the message then shows the server
      // name instead.
      logger.error("Error: could not update datasource using " + (jbossdeploy != null ? jbossdeploy : jbossserver));
    }
  }

  //  Function : fromEGAppServer
  //
  //  Summary  :
  //    Checks for JBossServerKey in the configuration and migrates the datasource from
  //    that server; otherwise shuts down when a restart was programmed.
  //
  // ===========================================================================================
  static void fromEGAppServer()
  {
    String jbossdeploy = null;

    try
    {
      ConfigurationServiceMBean cfgsrv = ConfigurationService.getService();
      String jbossserver = cfgsrv.getPropertyString(JBossServerKey);
      // A non-null JBossServer property selects migration; the restart shutdown runs only on a
      // call where that property is absent, so migration and shutdown happen on separate calls.
      if (jbossserver != null)
      {
          EventPollerService.getService().disablePolling();

          jbossdeploy = appServerDeployShare(jbossserver);
          // True only when the migrated URL contains oracle; when the share has no mssql-ds.xml
          // nothing is restored and false comes back.
          boolean Ora = restoreXMLDataSource(jbossdeploy);
          // Deletes the listed EARs, datasource and view deployables from the remote share after
          // its settings were read.
          undeployAll(new File(jbossdeploy));
          logger.info("removing " + JBossServerKey + " from config");
          cfgsrv.resetJBossServer();
          if (Ora)
          {
              logger.info("programming a restart");
              cfgsrv.setProperty(restartKey, "true");
              logger.info("deploying oracle ear");
              File dist = getDistFolder(cfgsrv.getConfigServer());
              File deployfolder = getDeployFolder();
              deployJms("oracle", dist, deployfolder);
              deployOracle(cfgsrv.getConfigServer());
          }
          else
          {
              logger.info("programming a restart");
              cfgsrv.setProperty(restartKey,"true");
              logger.info("deploying mssql ear");
              File dist = getDistFolder(cfgsrv.getConfigServer());
              File deployfolder = getDeployFolder();
              deployJms("mssql", dist, deployfolder);
              deployMSSQL(cfgsrv.getConfigServer());
          }
      }
      else
      {
          // Is restart needed ?
          String restart = cfgsrv.getPropertyString(restartKey);
          if (restart != null)
          {
              EventPollerService.getService().disablePolling();

              // The flag is cleared before shutdown, so the next start does not shut down again.
              cfgsrv.setProperty(restartKey, null);
              logger.warn("Restarting to activate the new datasource");
              MBeanServer server;
              // Takes the first MBean server found in this VM and calls Shutdown through a proxy
              // bound to the native service's registered name.
              server = MBeanServerFactory.findMBeanServer(null).get(0);
              ObjectName srvname = new ObjectName("fasttrack.bgmd:service=BGMDServerNativeService");
              BGMDServerNativeServiceMBean bgord = (BGMDServerNativeServiceMBean)
                MBeanProxy.get(BGMDServerNativeServiceMBean.class, srvname, server);
              bgord.Shutdown();
          }
      }
    }
    catch (Exception ex )
    {
      logger.error("Failed to upgrade Application Server Data Source from "
              + jbossdeploy, ex );
    }
  }

  /**
   * Deletes fixed file names from the given folder; each missing file is skipped.
   */
  private static void undeployAll(File deployfolder)
  {
    undeployFasttrack("fastTrack.ear", deployfolder);
    undeployFasttrack("fastTrack-oracle.ear", deployfolder);
    undeployFasttrack("fastTrack-hssql.ear", deployfolder);
    undeployFasttrack("mssql-ds.xml", deployfolder);
    undeployFasttrack("viewserver.war", deployfolder);
    undeployFasttrack("viewserver.jar", deployfolder);
    undeployFasttrack("viewserver_client.war", deployfolder);
    undeployFasttrack("egnotifier.sar", deployfolder);
  }

  /**
   * Copies the Oracle EAR into the local deploy folder and deletes the MSSQL and HSQLDB EARs;
   * errors while deleting are only logged.
   */
  private static void deployOracle(CFS_TProxy iConfigServer) throws Exception
  {
      File dist = getDistFolder(iConfigServer);
      File deployfolder = getDeployFolder();
      deployFasttrack("fasttrack-oracle.ear",dist, deployfolder);
      // undeploy fasttatrack EARs
      try
      {
        undeployFasttrack("fasttrack.ear", deployfolder);
        undeployFasttrack("fasttrack-hssql.ear", deployfolder);
      } catch (Exception ex) {
        logger.warn("Removed working copy of fasttrack, was replaced by a version supporting another db type before");
      }
  }

  /**
   * Copies the MSSQL EAR into the local deploy folder and deletes the Oracle and HSQLDB EARs;
   * errors while deleting are only logged.
   */
  private static void deployMSSQL(CFS_TProxy iConfigServer) throws Exception
  {
      File dist = getDistFolder(iConfigServer);
      File deployfolder = getDeployFolder();
      deployFasttrack("fasttrack.ear",dist, deployfolder);
      // undeploy fasttatrack EAR
      try
      {
        undeployFasttrack("fasttrack-oracle.ear", deployfolder);
        undeployFasttrack("fasttrack-hssql.ear", deployfolder);
      } catch (Exception ex) {
        logger.warn("Removed working copy of fasttrack, was replaced by a version supporting another db type before");
      }
  }

  // ================================================================================
  //  Function : restoreXMLDataSource
  //
  //  Summary  :
  //      Set the dbtype from existing datasource
  //      restore and store xml datasource
  //      update configserver
  // =================================================================================
  private static boolean restoreXMLDataSource(String jbossdeploy) throws Exception
  {
    // Becomes true only when the migrated connection URL contains oracle.
    Boolean OraMode = false; // new datasource was oracle

    try
    {
      logger.info("Extracting db config from " + JBossServerKey);
      File src = new File(jbossdeploy, "mssql-ds.xml");
      logger.info("Looking for datasource: " + src);
      // Without mssql-ds.xml on the share nothing is read, written or copied.
      if (src.exists())
      {
        logger.info("DataSource found");
        ConfigurationServiceMBean cfgsrv = ConfigurationService.getService();
        CFS_TProxy iConfigServer = cfgsrv.getConfigServer();
        String desiredoracle = "Oracle10g";
        File dat_deploy_folder = new File(dat_deploy());
        File dat_deploy_src = new File(dat_deploy_folder,"mssql-ds.xml");
        File target =new File(getDeployFolder(),"mssql-ds.xml");
        Element dsRoot;
        logger.info("Reading source file.");
        SAXReader reader = newSafeReader();
        Document xml = reader.read(src);
        dsRoot = xml.getRootElement();
        Iterator tx_datasources = dsRoot.elementIterator("local-tx-datasource");

        // Only the first local-tx-datasource is parsed; any others are ignored, though the whole
        // file is copied.
        if (tx_datasources.hasNext())
        {
          String db = cfgsrv.getPropertyString("database");
          String dbhostname = db +"/" + hostKey;
          String dbport = db +"/" + portKey;
          String dbpassword = db +"/" + passwordKey;
          String dbuser = db +"/" + userKey;
          String dbname = db +"/" + databaseKey;
          String dbms = db +"/" + dbmsKey;
          String dbhost = null;
          String pwd = null;
          String user = null;
          String dbase = null;
          String port = null;

          Element dataSource = (Element) tx_datasources.next();

          // A missing user-name or password element leaves the stored value unchanged.
          Element udnode = dataSource.element("user-name");
          if (udnode != null)
          {
            user = udnode.getText();
            iConfigServer.SetAt(dbuser, user);
          }

          Element pwnode = dataSource.element("password");
          if (pwnode != null)
          {
            pwd = pwnode.getText();
            iConfigServer.SetAt(dbpassword, pwd);
          }

          try
          {
            Element cunode = dataSource.element("connection-url");
            // The URL is lower-cased before parsing, so host and database names are stored in
            // lower case; a missing connection-url element fails here and is reported as a parse
            // failure.
            String cu = cunode.getText().toLowerCase();

            logger.info("Connection-url: " + cu);
            // evaluate the oracle settings
            if  (cu.contains("oracle")  )
            {
              logger.info("Oracle datasource detected");
              OraMode = true;
              iConfigServer.SetAt(dbms, desiredoracle);
              iConfigServer.SetAt("FastTrack/Configuration/FastTrackEAR", "fasttrack-oracle.ear");

              // e.g. jdbc:oracle:thin:@host:port:database
              String[] oradb = null;
              oradb = cu.split("@");
              String[] hpd = null;
              try
              {
                // e.g. jdbc:oracle:thin:@db1:1521:ft gives host db1, port 1521 and database ft; a
                // URL lacking those parts stores empty strings instead of failing.
                hpd = oradb[1].split(":");
                dbhost = hpd[0];
                dbase=hpd[2];
                port=hpd[1];
              } catch (Exception ex)
              {
                logger.warn("failed to parse " + cu );
                dbhost = "";
                dbase="";
                port = "";
              }

              iConfigServer.SetAt(dbhostname, dbhost);
              iConfigServer.SetAt(dbname, dbase);
              iConfigServer.SetAt(dbport, port);
            }
            else if (cu.startsWith("jdbc:hsqldb:"))
            {
              logger.info("HSQLDB datasource detected");
              iConfigServer.SetAt(dbms, "hsqldb");
              // e.g. jdbc:hsqldb:host/database, as adaptXMLDataSource writes it (no port)
              String[] hd = cu.substring("jdbc:hsqldb:".length()).split("/");
              // e.g. jdbc:hsqldb:db1/ft stores host db1, database ft and an empty port; a URL
              // without a slash fails at hd[1] and is reported as a parse failure.
              iConfigServer.SetAt(dbhostname, hd[0]);
              iConfigServer.SetAt(dbname, hd[1]);
              iConfigServer.SetAt(dbport, "");
            }
            else
            { //  mssql settings
              logger.info("MSSQLServer datasource detected");
              iConfigServer.SetAt(dbms, "MSSQLServer");
              // e.g. jdbc:jtds:sqlserver://host:port;databasename=database;instance=instance

              String[] hpd = cu.split("//");
              String[] dbParts = hpd[1].split(";databasename=");

              String[] instance = dbParts[1].split(";instance=");
              dbhost = dbParts[0];

              String[] dbhostdbase = dbhost.split(":");
              port = "";
              if (dbhostdbase.length>1)
              {
                  dbhost = dbhostdbase[0];
                  port = dbhostdbase[1];
              }
              if (instance.length > 1) {
                  dbhost = dbhost + "\\" + instance[1].toUpperCase();
              }
              if (instance.length > 0)
              {
                  dbase = instance[0];
              }
              else {
                  dbase = dbParts[1];
              }

              iConfigServer.SetAt(dbhostname, dbhost);
              iConfigServer.SetAt(dbname, dbase);
              // place the port if present
              iConfigServer.SetAt(dbport, port);
            }
          }
          catch (Exception ex)
          {
              // Any parse error aborts the restore before any file is copied.
              throw new Exception("Failed to parse datasource url: ", ex);
          } // mssql
        }

        /*copy template file to server folder*/
        logger.info("Copying datasource");
        // The file is copied unchanged to the data deploy folder and the local deploy folder after
        // the configuration server has been updated.
        copyFile( src, dat_deploy_src);
        copyFile(src,target);
      } // exists
    } // try
    catch (Exception ex)
    {
      logger.error( ex.getMessage(), ex);
      // The cause is logged above; the new exception carries only a short message.
      throw new Exception("Failed to update datasource url: ");
    }
    return OraMode;
  } // function




  /**
   * Bytes up to GetSize are read as UTF-8 and each char's 16 bits are inverted, e.g. 0xFF9E
   * becomes 0x0061; if reading throws, an empty string is returned.
   */
  protected static String DataBlock2Str(BG_TDataBlock db)
  {
      char [] decodedCharArray = null;
      String string = null;
    try {
        string = new String(db.GetData(), 0, db.GetSize(), "UTF8");
    } catch (Exception ex) {}
      char [] charArray = new char[(string == null? 0 : string.length())];
      if (string != null) string.getChars(0, charArray.length, charArray, 0);

      decodedCharArray = new char[charArray.length];
      for (int i = 0; i < charArray.length; i ++)
      {
          // Decode the char by inverting its bits.
          decodedCharArray[i] = (char)((short)(~charArray[i]) & 0xFFFF);
      }
      return  new String(decodedCharArray);
  }

  /**
   * Replaces every child element called name with one new element holding the value, added at the
   * end of parent; a null value leaves parent unchanged, and the value must be a String.
   */
  private static void replaceNode(Element parent,String name, Object nodeValue)
  {
      if (nodeValue != null)
      {
          String value = (String)nodeValue;

          // Delete all nodes with the given name under parent
          Iterator nodes = parent.elementIterator(name);
          while (nodes.hasNext() )
          {
              Element node = (Element) nodes.next();
              parent.remove(node);
          }

          // add a node
          Element node = parent.addElement(name);
          node.addText(value);
      }
  }

}
