/*
 * Switches the application server's datasource between database kinds and keeps it in step with a
 * configuration server. adaptXMLDataSource reads connection settings from the configuration server
 * under the base path held in the "database" property. It fills a datasource XML template from the
 * distribution folder, writes it to the deploy folder and a data deploy folder, installs matching
 * JMS service files and an application archive, and deletes the archives for the other kinds.
 * restoreXMLDataSource goes the other way: it parses a datasource file found on a remote server
 * share and writes the DBMS, host, port, database, user and password back to the configuration
 * server. applyCFSDBSettings and fromEGAppServer drive these steps and set the "restart" property,
 * and a later fromEGAppServer call with that property set clears it and shuts down the native
 * server service.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TDataBlock;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.dorviza.print.fasttrack.server.services.BGMDServerNativeServiceMBean;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;
import com.dorviza.print.fasttrack.server.services.EventPollerService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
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

public class DBConfiguration {
  protected static Logger logger = Logger
      .getLogger(DBConfiguration.class.getName());

  // PROPERTY NAMES
  final static String JBossServerKey = "JBossServer";
  final static String restartKey = "restart";

  /**
   * Leaf names appended to the base path from the "database" property, so a base of X gives
   * configuration paths such as X/host and X/port.
   */
  final static String hostKey = "host";
  final static String dbmsKey = "dbms";
  final static String databaseKey = "database";
  final static String portKey = "port";
  final static String userKey = "user";
  final static String passwordKey = "password";

  /**
   * Builds the data deploy folder as a string with Windows separators and a trailing separator, so
   * callers pass it as the parent argument of File.
   */
  private static String dat_deploy() {
    Map<String, String> env = System.getenv();
    return (String) env.get("BG_DATA_FASTSERVER_V100") + "\\deploy\\";
  }

  /**
   * The environment variable read here is named by the upper-cased server tree name, and its value
   * is the application home; templates, JMS files and archives are all read from a fixed subfolder
   * under it.
   */
  private static File getDistFolder(CFS_TProxy proxy) throws Exception {
    String svrName = proxy.GetServerTreeName().toUpperCase();
    Map<String, String> env = System.getenv();
    File app_home = new File((String) env.get(svrName));
    StringBuffer sb = new StringBuffer();
    sb.append("dat").append(File.separatorChar);
    sb.append("appserver_dist_ppp-views");

    return new File(app_home, sb.toString());
  }

  /**
   * Resolves the local deploy folder from the jboss.server.home.dir system property.
   */
  private static File getDeployFolder() throws Exception {
    File jboss_home = new File(System.getProperty("jboss.server.home.dir"));
    return new File(jboss_home, "deploy");
  }

  /**
   * Removes one named file from the given folder when present and does nothing otherwise; despite
   * the name, it is also used for datasource and other files.
   */
  private static void undeployFasttrack(String app, File deploy_folder) {
    logger.debug("Undeploying: " + deploy_folder+app);
    File app_file = new File(deploy_folder, app);
    if (app_file.exists()) {
      app_file.delete();
    }
  }

  /**
   * Creates missing parent folders and overwrites an existing target; an I/O failure is only
   * logged, so a caller that needs the copy must check the target itself.
   */
  private static void copyFile(File from, File to) {
    logger.info("Copying:" + from.getPath() + "===>" + to.getPath());

    File parent = to.getParentFile();
    if (parent != null) {
      parent.mkdirs();
    }

    try {
      Files.copy(from.toPath(), to.toPath(),
          new StandardCopyOption[] { StandardCopyOption.REPLACE_EXISTING });
    } catch (IOException e) {
      logger.warn("Failed to copy " + from + " to " + to, e);
    }
  }

  /**
   * Copies one distribution file under a new name into the given folder and, with the same name,
   * into the root of the data deploy folder; deployJms uses it to install database-specific JMS
   * files under fixed names.
   */
  private static void deployFasttrack(String from, String to, File distFolder,
      File deployFolder) throws RemoteException {
    File srcFile = new File(distFolder, from);
    File dstFile = new File(deployFolder, to);
    File dat_deploy = new File(dat_deploy(), to);

    copyFile(srcFile, dstFile);
    copyFile(srcFile, dat_deploy);
  }

  /**
   * Copies under the same name, and turns a logged copy failure into a RemoteException by checking
   * that the target exists afterwards.
   */
  private static void deployFasttrack(String from, File distFolder,
      File deployFolder) throws RemoteException {
    File dstFile = new File(deployFolder, from);
    copyFile(new File(distFolder, from), dstFile);
    if (!dstFile.exists())
      throw new RemoteException("Failed to deploy " + dstFile);
  }

  /**
   * Acts only when the ApplyCFSDBSettings property is non-null. adaptXMLDataSource logs its own
   * errors, so the existence check on the written datasource is how failure is detected here. On
   * success the restart flag is set and the trigger is cleared so the next call does nothing; on
   * failure the trigger stays set and a later call retries.
   */
  static void applyCFSDBSettings() {
    try {
      ConfigurationServiceMBean config = ConfigurationService.getService();
      Object apply = config.getProperty("ApplyCFSDBSettings");
      logger.info("Needs to apply DB settings:" + apply);
      if (apply != null) {
        adaptXMLDataSource();
        if (!new File(getDeployFolder(), "mssql-ds.xml").exists())
          throw new Exception("No datasource definition was written");
        logger.info("programming a restart");
        config.setProperty(restartKey, "true");
        config.setProperty("ApplyCFSDBSettings", null);
      }
    } catch (Exception e) {
      logger
          .error(
              "Failed to apply the database settings from CFS on the Data Source",
              e);
    }
  }

  static void adaptXMLDataSource() {
    try {
      Boolean restart = false;
      // stop polling events do not overdo it
      EventPollerService.getService().disablePolling();

      ConfigurationServiceMBean configm = ConfigurationService.getService();
      // Base configuration path under which all connection settings are stored.
      String sSelBase = configm.getPropertyString(databaseKey);
      String sHostPath = sSelBase + "/" + hostKey;
      String sPortPath = sSelBase + "/" + portKey;
      String sPasswordPath = sSelBase + "/" + passwordKey;
      String sUserPath = sSelBase + "/" + userKey;
      String sDatabasePath = sSelBase + "/" + databaseKey;
      String sDbmsPath = sSelBase + "/" + dbmsKey;
      CFS_TProxy cfs = configm.getConfigServer();
      File distFolder = getDistFolder(cfs);
      File deploy_folder = getDeployFolder();

      // The old definition is deleted before anything else, so if a later step fails before the
      // write, the missing file tells applyCFSDBSettings that nothing was written.
      File target = new File(deploy_folder, "mssql-ds.xml");
      logger.info("Target datasource definition= " + target.getPath());
      if (target.exists()) {
        logger.warn("Deleting existing datasource definition= "
            + target.getPath());
        target.delete();
      }
      
      String new_dbms = (String) cfs.Get(sDbmsPath);

      String app = null, old1 = null, old2 = null, dbtype = null;
      File source_file = null;

      // Any DBMS value not starting with oracle and other than hsqldb, null included, selects
      // MSSQL. The dbtype "hssql" must match the prefix of the JMS files in the distribution folder.
      if (new_dbms != null && new_dbms.toLowerCase().startsWith("oracle")) {
        // Each branch picks the template, the archive to deploy, the two archives to remove and
        // the JMS file prefix; whatever the template, the written file is always named
        // mssql-ds.xml.
        source_file = new File(distFolder, "oracle-ds.xml");
        app = "fasttrack-oracle.ear";
        old1 = "fasttrack.ear";
        old2 = "fasttrack-hssql.ear";
        dbtype = "oracle";
      } else if ("hsqldb".equalsIgnoreCase(new_dbms)) {
        source_file = new File(distFolder, "hssql-ds.xml");
        app = "fasttrack-hssql.ear";
        old1 = "fasttrack.ear";
        old2 = "fasttrack-oracle.ear";
        dbtype = "hssql";
      } else {
        source_file = new File(distFolder, "mssql-ds.xml");
        app = "fasttrack.ear";
        old1 = "fasttrack-oracle.ear";
        old2 = "fasttrack-hssql.ear";
        dbtype = "mssql";
      }

      SAXReader reader = new SAXReader();
      // do not resolve external entities
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document document = reader.read(source_file);
      Element root = document.getRootElement();

      // Every local-tx-datasource element in the template receives the same user, password and
      // connection URL.
      for (Iterator it = root.elementIterator("local-tx-datasource"); it
          .hasNext();) {
        Element elTxDatasource = (Element) it.next();
        // A null user leaves the template's user-name as it is, because replaceNode ignores null.
        replaceNode(elTxDatasource, "user-name", cfs.Get(sUserPath));
        // The password may be a plain string or a data block decoded by DataBlock2Str; any other
        // type, or an empty result, keeps the template's password.
        Object pwd = cfs.Get(sPasswordPath);
        String password = "";
        if (pwd instanceof java.lang.String) {
          password = (String) pwd;
        } else if (pwd instanceof BG_TDataBlock) {
          password = DataBlock2Str((BG_TDataBlock) pwd);
        }
        if (password.length() > 0)
          replaceNode(elTxDatasource, "password", password);

        // A missing host defaults to localhost and a missing database to "fasttrack"; the port has
        // no default here.
        Object host = cfs.Get(sHostPath);
        if (host == null)
          host = "localhost";
        Object port = cfs.Get(sPortPath);
        Object database = cfs.Get(sDatabasePath);
        if (database == null)
          database = "fasttrack";
        String connectionURL;
        // For example, host "dbhost", an empty port and database "orcl" give
        // jdbc:oracle:thin:@dbhost:1521:orcl.
        if (dbtype.equals("oracle")) {
          String oracleport = (String) port;
          if (oracleport == null || oracleport.isEmpty())
            oracleport = "1521";
          // jdbc:oracle:thin:@<host>:<port>:<sid>
          connectionURL = "jdbc:oracle:thin:@" + host + ":" + oracleport
              + ":" + database;
        } else if (dbtype.equals("hssql")) {
          // jdbc:hsqldb:<host>/<database>
          connectionURL = "jdbc:hsqldb:" + host + "/" + database;
        } else {
          // jdbc:jtds:sqlserver://<host>[:<port>];DatabaseName=<database>[;instance=<instance>]
          String[] host_inst = ((String) host).split("\\\\");
          String instance = "";
          if (host_inst.length > 1)
            instance = ";instance=" + host_inst[1];
          host = host_inst[0];
          String tcp = ";DatabaseName=" + database;
          String s_port = "";
          // Don't show port in connection string if it's not set.
          if (port instanceof String && !((String) port).isEmpty()
              && !"-1".equals(port))
            s_port = ":" + port;
          connectionURL = "jdbc:jtds:sqlserver://" + host + s_port + tcp
              + instance;
        }
        logger.warn("New connection Url= " + connectionURL);
        replaceNode(elTxDatasource, "connection-url", connectionURL);
      }

      // Now we save the document
      OutputFormat format = OutputFormat.createPrettyPrint();
      XMLWriter writer = new XMLWriter(new FileWriter(target), format);
      writer.write(document);
      writer.close();

      // mkdir creates only the last folder level, and the copy keeps the file name mssql-ds.xml in
      // the data deploy folder.
      File ddeploy_f = new File(dat_deploy());
      logger.info("dat_deploy_folder= " + ddeploy_f);
      ddeploy_f.mkdir();
      File dds_f = new File(ddeploy_f, "mssql-ds.xml");
      copyFile(target, dds_f);
      // update fasttrack app to use.
      logger.info("Updating FastTrackEar in cfs to " + app);
      // Records the chosen archive in the configuration server.
      cfs.SetAt("FastTrack/Configuration/FastTrackEAR", app);

      // The JMS files and the new archive are installed before old archives are removed. If the
      // archive copy fails, deployFasttrack throws, the removal is skipped and the outer catch
      // logs the error.
      deployJms(dbtype, distFolder, deploy_folder);
      deployFasttrack(app, distFolder, deploy_folder);

      try {
        undeployFasttrack(old1, deploy_folder);
        undeployFasttrack(old2, deploy_folder);
      } catch (Exception e) {
        logger.warn("Removed working copy of fasttrack, was replaced by a version supporting another db type before");
      }
    } catch (Exception e) {
      // Errors are logged and not rethrown; callers notice failure only through the missing
      // datasource file.
      logger.error(e.getMessage(), e);
      logger.error("Error: could not update datasource: " + e.getMessage());
    }
  }

  /**
   * Installs the two JMS service files for the given prefix under the mssql names into deploy/jms
   * and the data deploy root. For example, prefix "oracle" copies oracle-jdbc2-service.xml as
   * mssql-jdbc2-service.xml.
   */
  private static void deployJms(String prefix, File distFolder,
      File deploy_folder) throws Exception {
    File jms = new File(deploy_folder, "jms");
    String mid = "-jdbc2-service.xml";
    deployFasttrack(prefix + mid, "mssql" + mid, distFolder, jms);
    mid = "-jdbc-state-service.xml";
    deployFasttrack(prefix + mid, "mssql" + mid, distFolder, jms);
  }

  /**
   * Imports the datasource settings from a server's deploy share into the configuration server
   * only, without deploying archives or setting the restart flag; a null or empty name means
   * localhost.
   */
  static void DBfromEGAppServer(String server) {
    if (server == null || server.isEmpty())
      server = "localhost";
    String datadeploy = "\\\\" + server + "\\EG_APPSRV_DEPLOY\\deploy";
    try {
      restoreXMLDataSource(datadeploy);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      logger.error("Error: could not update datasource using " + datadeploy);
    }
  }

  /**
   * Runs in one of two modes, chosen by whether the JBossServer property is set: migrating
   * settings from that server, or carrying out a pending restart.
   */
  static void fromEGAppServer() {
    String datadeploy = null;
    try {

      ConfigurationServiceMBean configm = ConfigurationService.getService();
      String server = configm.getPropertyString(JBossServerKey);

      // Migration imports the settings, deletes the application files from the remote deploy
      // share, then resets JBossServer so the next call takes the restart branch.
      if (server != null) {
        EventPollerService.getService().disablePolling(); // stop polling
                                                          // events do not
                                                          // overdo it
        datadeploy = "\\\\" + server + "\\EG_APPSRV_DEPLOY\\deploy";
        // True only when the imported connection URL contains "oracle"; any other URL, HSQLDB
        // included, leads to the MSSQL files below.
        boolean oracleDs = restoreXMLDataSource(datadeploy);

        File jboss_deploy_folder = new File(datadeploy);
        undeployAll(jboss_deploy_folder);
        logger.info("removing JBossServer from config");
        configm.resetJBossServer();

        if (oracleDs) {
          logger.info("programming a restart");
          configm.setProperty(restartKey, "true");
          logger.info("deploying oracle ear");
          File distFolder = getDistFolder(configm.getConfigServer());
          File deploy_folder = getDeployFolder();
          deployJms("oracle", distFolder, deploy_folder);
          deployOracle(configm.getConfigServer());
        } else {
          logger.info("programming a restart");
          configm.setProperty(restartKey, "true");
          logger.info("deploying mssql ear");
          File distFolder = getDistFolder(configm.getConfigServer());
          File deploy_folder = getDeployFolder();
          deployJms("mssql", distFolder, deploy_folder);
          deployMSSQL(configm.getConfigServer());
        }
      } else {
        // The restart flag is cleared before the shutdown, so the next call does not shut the
        // server down again.
        if (configm.getPropertyString(restartKey) != null) {
          EventPollerService.getService().disablePolling(); // stop polling
                                                            // events do not
                                                            // overdo it
          configm.setProperty(restartKey, null);
          logger.warn("Restarting to activate the new datasource");
          ObjectName objName = new ObjectName(
              "fasttrack.bgmd:service=BGMDServerNativeService");
          // Uses the first registered MBean server; the lookup throws when none exists, and the
          // outer catch logs that.
          MBeanServer mbeanServer = (MBeanServer) MBeanServerFactory
              .findMBeanServer(null).get(0);
          BGMDServerNativeServiceMBean BGMDServer = (BGMDServerNativeServiceMBean) MBeanProxy
              .get(BGMDServerNativeServiceMBean.class, objName, mbeanServer);
          BGMDServer.Shutdown();
        }
      }
    } catch (Exception e) {

      logger
          .error(
              "Failed to upgrade Application Server Data Source from "
                  + datadeploy, e);
    }
  }

  /**
   * Names deleted from the remote deploy share during migration, covering the application
   * archives, the datasource definition and the view-server and notifier deployments.
   */
  private static void undeployAll(File jboss_deploy_folder) {
    // targets
    undeployFasttrack("fastTrack.ear", jboss_deploy_folder);
    undeployFasttrack("fastTrack-oracle.ear", jboss_deploy_folder);
    undeployFasttrack("fastTrack-hssql.ear", jboss_deploy_folder);
    undeployFasttrack("mssql-ds.xml", jboss_deploy_folder);
    undeployFasttrack("viewserver.war", jboss_deploy_folder);
    undeployFasttrack("viewserver.jar", jboss_deploy_folder);
    undeployFasttrack("viewserver_client.war", jboss_deploy_folder);
    undeployFasttrack("egnotifier.sar", jboss_deploy_folder);
  }

  /**
   * Installs the Oracle archive and then removes the other two; the install throws when the
   * archive is missing, which skips the removal.
   */
  private static void deployOracle(CFS_TProxy cfs) throws Exception {
    File dist_folder = getDistFolder(cfs);
    File deploy_folder = getDeployFolder();

    // deploy targets
    deployFasttrack("fasttrack-oracle.ear", dist_folder, deploy_folder);

    try {
      undeployFasttrack("fasttrack.ear", deploy_folder);
      undeployFasttrack("fasttrack-hssql.ear", deploy_folder);
    } catch (Exception e) {
      logger.warn("Removed working copy of fasttrack, was replaced by a version supporting another db type before");
    }
  }

  /**
   * Same steps as deployOracle, for the MSSQL archive.
   */
  private static void deployMSSQL(CFS_TProxy cfs) throws Exception {
    File dist_folder = getDistFolder(cfs);
    File deploy_folder = getDeployFolder();

    // deploy targets
    deployFasttrack("fasttrack.ear", dist_folder, deploy_folder);

    try {
      undeployFasttrack("fasttrack-oracle.ear", deploy_folder);
      undeployFasttrack("fasttrack-hssql.ear", deploy_folder);
    } catch (Exception e) {
      logger.warn("Removed working copy of fasttrack, was replaced by a version supporting another db type before");
    }
  }

  /**
   * Returns true only when an Oracle URL was found; when the source file is absent it returns
   * false and changes nothing. Any failure is logged and rethrown as a new generic exception.
   */
  private static boolean restoreXMLDataSource(String path) throws Exception {
    Boolean restart = false;
    try {
      logger.info("Extracting db config from JBossServer");
      File source_file = new File(path, "mssql-ds.xml");

      logger.info("Looking for datasource: " + source_file);
      if (source_file.exists()) {
        logger.info("DataSource found");
        ConfigurationServiceMBean configm = ConfigurationService.getService();
        CFS_TProxy cfs = configm.getConfigServer();

        File ddeploy_f = new File(dat_deploy(), "mssql-ds.xml");
        File deploy_f = new File(getDeployFolder(), "mssql-ds.xml");

        logger.info("Reading source file.");

        SAXReader reader = new SAXReader();
        // do not resolve external entities
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document document = reader.read(source_file);
        Element root = document.getRootElement();

        // only the first datasource definition is used
        Iterator it = root.elementIterator("local-tx-datasource");
        if (it.hasNext()) {
          String sSelBase = configm.getPropertyString(databaseKey);
          String sHostPath = sSelBase + "/" + hostKey;
          String sPortPath = sSelBase + "/" + portKey;
          String sPasswordPath = sSelBase + "/" + passwordKey;
          String sUserPath = sSelBase + "/" + userKey;
          String sDatabasePath = sSelBase + "/" + databaseKey;
          String sDbmsPath = sSelBase + "/" + dbmsKey;

          Element txds = (Element) it.next();
          String host = null;
          String database = null;

          // User and password are copied as the plain text found in the XML.
          Element userName = txds.element("user-name");
          if (null != userName)
            cfs.SetAt(sUserPath, userName.getText());

          Element mssql_password = txds.element("password");
          if (mssql_password != null)
            cfs.SetAt(sPasswordPath, mssql_password.getText());
          try {
            Element connElem = txds.element("connection-url");

            // The URL is lower-cased so matching ignores case; the host, database and port stored
            // below are therefore lower case too.
            String con_url = connElem.getText().toLowerCase();
            logger.info("Connection-url: " + con_url);
            // An Oracle source also sets the DBMS and archive name in the configuration server,
            // and it is the only case that makes this method return true.
            if (con_url.contains("oracle")) {
              logger.info("Oracle datasource detected");
              restart = true;
              cfs.SetAt(sDbmsPath, "Oracle10g");
              cfs.SetAt("FastTrack/Configuration/FastTrackEAR", "fasttrack-oracle.ear");
              String newhostname = "";
              String port = "";
              String sid = "";

              try {
                // jdbc:oracle:thin:@<host>:<port>:<sid>
                String[] host_port_sid = con_url.split("@")[1].split(":");
                newhostname = host_port_sid[0];
                sid = host_port_sid[2];
                port = host_port_sid[1];
              } catch (Exception e) {
                logger.warn("failed to parse " + con_url);
                newhostname = "";
                sid = "";
                port = "";
              }
              cfs.SetAt(sHostPath, newhostname);
              cfs.SetAt(sDatabasePath, sid);
              cfs.SetAt(sPortPath, port);
            } else if (con_url.startsWith("jdbc:hsqldb:")) {
              logger.info("HSQLDB datasource detected");
              cfs.SetAt(sDbmsPath, "hsqldb");
              // jdbc:hsqldb:<host>/<database>, as adaptXMLDataSource writes it (no port)
              String[] host_database = con_url.substring("jdbc:hsqldb:".length()).split("/");
              cfs.SetAt(sHostPath, host_database[0]);
              cfs.SetAt(sDatabasePath, host_database[1]);
              cfs.SetAt(sPortPath, "");
            } else {
              logger.info("MSSQLServer datasource detected");
              cfs.SetAt(sDbmsPath, "MSSQLServer");
              // jdbc:jtds:sqlserver://<host>[:<port>];databasename=<database>[;instance=<instance>]
              String[] dbNamerest = con_url.split("//")[1]
                  .split(";databasename=");
              String[] rest = dbNamerest[1].split(";instance=");
              String hostport = dbNamerest[0];
              String newhostname = "";
              String port = "";
              String[] host_port = hostport.split(":");
              if (host_port.length > 1) {
                newhostname = host_port[0];
                port = host_port[1];
              } else
                newhostname = hostport;
              // The instance is upper-cased and joined back as host\INSTANCE, the form
              // adaptXMLDataSource splits again, so the example above stores "srv\SQLEXP" with
              // port "1433".
              if (rest.length > 1)
                newhostname += "\\" + rest[1].toUpperCase();
              String dbName = "";
              if (rest.length > 0)
                dbName = rest[0];
              else
                dbName = dbNamerest[1];
              cfs.SetAt(sHostPath, newhostname);
              cfs.SetAt(sDatabasePath, dbName);
              cfs.SetAt(sPortPath, port);
            }

          } catch (Exception e) {
            // Any parse error, including a missing connection-url element, is wrapped and handled
            // by the outer catch.
            throw new Exception("Failed to parse datasource url: ", e);
          }
        }
        // The source file is copied to both deploy folders even when it holds no datasource
        // element.
        logger.info("Copying datasource");
        copyFile(source_file, ddeploy_f);
        copyFile(source_file, deploy_f);
      }

    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      throw new Exception("Failed to update datasource url: ");
    }
    return restart;
  }

  protected static String DataBlock2Str(BG_TDataBlock data) {
    String ans = null;
    try {
      ans = new String(data.GetData(), 0, data.GetSize(), "UTF8");
    } catch (Exception ex) {
    }
    // When decoding fails, ans stays null and an empty string is returned.
    char[] chars = new char[(ans == null) ? 0 : ans.length()];
    if (ans != null)
      ans.getChars(0, chars.length, chars, 0);
    // each character is stored bitwise inverted
    for (int i = 0; i < chars.length; i++) {
      // Inverting within 16 bits maps each char to 0xFFFF minus its value, so 0xFFBE becomes
      // 0x0041 and back again.
      chars[i] = (char)(0xffff & ~(chars[i]&0xffff));
    }
    return new String(chars);
  }

  /**
   * Removes existing node with the same name and adds a new node.
   * 
   * @param element
   *          the parent element
   * @param node
   *          the new node tag
   * @param Value
   *          the node value (null does no operation)
   */
  private static void replaceNode(Element element, String node, Object Value) {
    if (Value == null)
      return;
    // The value must be a String; any other type throws ClassCastException.
    String newNodeValue = (String) Value;
    for (Iterator it = element.elementIterator(node); it.hasNext();) {
      Element username = (Element) it.next();
      element.remove(username);
    }
    // The new node is appended after all existing children, so a replaced node moves to the end of
    // the element.
    element.addElement(node).addText(newNodeValue);
  }
}
