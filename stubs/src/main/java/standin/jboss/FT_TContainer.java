// Stand-in for the JBoss 4 server hosting the FastTrack EJBs: in-VM JNDI (jnpserver), DataSource, transactions, JMS, entity and session containers, MBean services.
package standin.jboss;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.CompositeName;
import javax.naming.InitialContext;

import org.jboss.ejb.plugins.AbstractInterceptor;

/**
 * Starts the container in this VM: JNDI first, then the DataSource java:MSSQLDS and the
 * transaction manager, the JMS broker and its destinations, the entity beans, the MBean services
 * that come before the EJBs, the session beans, and the remaining services in dependency order.
 * Whatever cannot be loaded (a class that does not compile or link yet) is logged and left out.
 */
public class FT_TContainer
{
  public static final String SERVER_PACKAGE = "com.dorviza.print.fasttrack.server";
  private static final String[][] SERVICES_BEFORE_EJBS = { { "ConfigurationService", "fasttrack:service=ConfigurationService" },
    { "PreDeploy", "fasttrack:service=PreDeploy" } };
  /** Services started after the EJBs: simple name, ObjectName, then the services it depends on (a jboss-service.xml's depends), started before it. */
  private static final String[][] SERVICES_AFTER_EJBS = { { "PostDeploy", "fasttrack:service=PostDeploy" },
    { "UpgradeService", "fasttrack:service=UpgradeService", "EventPollerService" }, { "StatusRetrieverService", "fasttrack:service=StatusRetrieverService" },
    { "UpdateDispatcherService", "fasttrack:service=UpdateDispatcherService" }, { "SequenceGeneratorService", "fasttrack:service=SequenceGeneratorService" },
    { "ThumbnailRetrieverService", "fasttrack:service=ThumbnailRetrieverService" }, { "AutomatizationService", "fasttrack:service=AutomatizationService", "EventPollerService" },
    { "EventPollerService", "fasttrack:service=EventPollerService" }, { "AETaskService", "fasttrack:service=AETaskService" },
    { "SanityService", "fasttrack:service=SanityService" }, { "FileAvailabilityPollerService", "fasttrack:service=FileAvailabilityPollerService" },
    { "PagelistApprovalService", "fasttrack:service=PagelistApprovalService" }, { "BGMDServerNativeService", "fasttrack.bgmd:service=BGMDServerNativeService" },
    { "BGTypesNative", "fasttrack.bgtypes:service=BGTypesNative" }, { "SqlProfilerService", "fasttrack:service=SqlProfilerService" },
    { "EjbProfilerService", "fasttrack:service=EjbProfilerService" } };
  /** Session bean interceptors in call order; the transaction interceptor goes after the retry one. */
  private static final String[] SESSION_INTERCEPTORS = { "FastTrackRetryInterceptor", null, "EjbCancellationInterceptor",
    "JobSerializationInterceptor", "UpdateEventInterceptor" };
  private static final String[] ENTITY_INTERCEPTORS = { "IndirectUpdateInterceptor" };

  private static FT_TContainer sInstance;
  private final Map<String, FT_TEntityHome> iEntities = new LinkedHashMap<String, FT_TEntityHome>();
  private final Map<String, FT_TSessionHome> iSessions = new LinkedHashMap<String, FT_TSessionHome>();
  private final Map<String, String> iNotBound = new LinkedHashMap<String, String>();
  private final List<ObjectName> iStarted = new ArrayList<ObjectName>();
  private final java.util.Set<String> iHandled = new java.util.HashSet<String>();
  private FT_TDataSource iDataSource;
  private Object iHttpServer;
  private int iHttpPort = -1;

  public static void log(String pText)
  {
    System.out.println("[FT container] " + pText);
  }

  /** The container of this VM, started on first call. */
  public static synchronized FT_TContainer start() throws Exception
  {
    if (sInstance == null)
    {
      sInstance = new FT_TContainer();
      sInstance.boot();
    }
    return sInstance;
  }

  public Map<String, FT_TEntityHome> getEntities()
  {
    return iEntities;
  }

  public Map<String, FT_TSessionHome> getSessions()
  {
    return iSessions;
  }

  /** Bean or service -> why it is not bound or started. */
  public Map<String, String> getNotBound()
  {
    return iNotBound;
  }

  public FT_TDataSource getDataSource()
  {
    return iDataSource;
  }

  /** Base URL of the PressReady web application (the PDFServlet under it), null where the servlet container did not start. */
  public String getPressReadyUrl()
  {
    return iHttpPort < 0 ? null : "http://localhost:" + iHttpPort + "/PressReady/PDFServlet/";
  }

  public static void bind(String pName, Object pObject) throws Exception
  {
    org.jboss.util.naming.NonSerializableFactory.rebind(new CompositeName(pName), pObject, true);
  }

  private void boot() throws Exception
  {
    System.setProperty("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
    System.setProperty("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
    // as JBoss's WebService does when bound to all addresses: the codebase names this host (ConfigurationService takes the BackStage server from it)
    if (System.getProperty("java.rmi.server.codebase") == null)
      System.setProperty("java.rmi.server.codebase", "http://" + java.net.InetAddress.getLocalHost().getHostName() + ":8083/");
    // as JBoss does for its server's data folder (ConfigurationService keeps fasttrack/eventpooler.properties there);
    // the stand-in's persists under ~/.dorviza-standin like the other stand-ins' settings
    if (System.getProperty("jboss.server.data.dir") == null)
      System.setProperty("jboss.server.data.dir", new File(System.getProperty("user.home"), ".dorviza-standin/jboss/data").getPath());
    final org.jnp.server.NamingServer lNaming = new org.jnp.server.NamingServer();
    org.jnp.interfaces.NamingContext.setLocal(lNaming);
    log("JNDI started (in-VM jnp naming)");
    // clients that set java.naming.provider.url reach the same naming through the loopback port
    try
    {
      org.jnp.server.Main lMain = new org.jnp.server.Main();
      lMain.setNamingInfo(new org.jnp.server.NamingBeanImpl()
      {
        public org.jnp.interfaces.Naming getNamingInstance()
        {
          return lNaming;
        }
      });
      // JNDI answers only on the loopback address, so other hosts cannot look beans up, unlike a
      // JBoss server started to listen on all addresses; the RMI port of 0 is picked freely by the
      // system.
      lMain.setBindAddress("127.0.0.1");
      lMain.setRmiBindAddress("127.0.0.1");
      lMain.setPort(Integer.getInteger("fasttrack.jnp.port", 1099).intValue());
      lMain.setRmiPort(0);
      lMain.start();
      log("JNDI listening on 127.0.0.1:" + Integer.getInteger("fasttrack.jnp.port", 1099));
    }
    catch (Exception e)
    {
      log("JNDI port not opened (in-VM lookups still work): " + e);
    }
    FT_TTransactionManager lTm = FT_TTransactionManager.getInstance();
    iDataSource = new FT_TDataSource("fasttrack");
    lTm.setDataSource(iDataSource);
    bind("java:/TransactionManager", lTm);
    bind("UserTransaction", lTm);
    bind("java:MSSQLDS", iDataSource);
    log("bound java:/TransactionManager, UserTransaction, java:MSSQLDS (H2 in memory)");
    startJms();
    deployEntities();
    startServices(SERVICES_BEFORE_EJBS);
    deploySessions();
    startServices(SERVICES_AFTER_EJBS);
    startHttp();
    log(iEntities.size() + " entity beans and " + iSessions.size() + " session beans bound, " + iStarted.size() + " services started, " + iNotBound.size() + " left out");
  }

  private void startJms()
  {
    try
    {
      // The in-VM ActiveMQ broker runs with persistence and JMX turned off, so messages not yet
      // delivered are lost when the VM exits; a JBoss server keeps them in its messaging store.
      Object lFactory = Class.forName("org.apache.activemq.ActiveMQXAConnectionFactory").getConstructor(String.class)
        .newInstance("vm://fasttrack?broker.persistent=false&broker.useJmx=false");
      // like JBoss MQ's XAConnectionFactory, sessions work outside an XA transaction too
      lFactory.getClass().getMethod("setXaAckMode", int.class).invoke(lFactory, Integer.valueOf(javax.jms.Session.AUTO_ACKNOWLEDGE));
      lFactory.getClass().getMethod("setTrustedPackages", List.class).invoke(lFactory, java.util.Arrays.asList("com.dorviza", "com.barco", "java.lang", "java.util", "java.sql"));
      bind("XAConnectionFactory", lFactory);
      bind("ConnectionFactory", lFactory);
      bind("java:/JmsXA", lFactory);
      for (String lTopic : new String[] { "updateEventsTopic", "jobLogEventsTopic" })
        bind("topic/" + lTopic, Class.forName("org.apache.activemq.command.ActiveMQTopic").getConstructor(String.class).newInstance(lTopic));
      log("JMS bound: XAConnectionFactory, topic/updateEventsTopic, topic/jobLogEventsTopic (ActiveMQ in VM)");
      try
      {
        javax.jms.Message.class.getMethod("setJMSDeliveryTime", long.class);
      }
      catch (NoSuchMethodException e)
      {
        log("warning: javax.jms is the JMS 1.1 API of the JBoss jars; the broker needs jakarta.jms-api 2.0 before them on the class path");
      }
    }
    catch (Throwable e)
    {
      iNotBound.put("JMS", String.valueOf(e));
      log("JMS not started: " + e);
    }
  }

  private void deployEntities() throws Exception
  {
    for (String lName : scan(SERVER_PACKAGE + ".entity", "BeanCMP"))
    {
      try
      {
        FT_TEntityHome lHome = new FT_TEntityHome(Class.forName(lName));
        iEntities.put(lHome.getName(), lHome);
        FT_TEntityHome.register(lHome);
      }
      catch (Throwable e)
      {
        iNotBound.put(lName, String.valueOf(e));
        log("entity " + lName + " not bound: " + e);
      }
    }
    FT_TEntityHome.resolveRelations();
    Connection lConnection = iDataSource.openConnection();
    try
    {
      for (FT_TEntityHome lHome : new ArrayList<FT_TEntityHome>(iEntities.values()))
      {
        try
        {
          for (String lInterceptor : ENTITY_INTERCEPTORS)
          {
            AbstractInterceptor lInstance = interceptor(lInterceptor, lHome.getName());
            if (lInstance != null)
              lHome.addInterceptor(lInstance);
          }
          lHome.deploy(lConnection);
          bind(lHome.getJndiName(), lHome.getHome());
          log("entity bean " + lHome.getName() + " bound at " + lHome.getJndiName() + (lHome.getUnresolvedFinders().isEmpty() ? "" : " (finders without a query: " + lHome.getUnresolvedFinders() + ")"));
        }
        catch (Throwable e)
        {
          iEntities.remove(lHome.getName());
          iNotBound.put(lHome.getName(), String.valueOf(e));
          log("entity " + lHome.getName() + " not bound: " + e);
        }
      }
    }
    finally
    {
      lConnection.close();
    }
  }

  /** A jboss/ interceptor of the project by simple name, given the ejb name; null where it does not load. */
  AbstractInterceptor interceptor(String pName, String pEjbName)
  {
    try
    {
      AbstractInterceptor lInterceptor = (AbstractInterceptor) Class.forName(SERVER_PACKAGE + ".jboss." + pName).getConstructor().newInstance();
      // create() would read the ejb name from the JBoss container's metadata (a class that needs
      // the JBoss WS deployment API); the name is handed to the field it fills instead
      java.lang.reflect.Field lName = null;
      for (Class<?> c = lInterceptor.getClass(); c != AbstractInterceptor.class && lName == null; c = c.getSuperclass())
      {
        try
        {
          lName = c.getDeclaredField("iEjbName");
        }
        catch (NoSuchFieldException e)
        {
        }
      }
      if (lName != null)
      {
        lName.setAccessible(true);
        lName.set(lInterceptor, pEjbName);
      }
      else
        lInterceptor.create();
      return lInterceptor;
    }
    catch (Throwable e)
    {
      iNotBound.put("interceptor " + pName, String.valueOf(e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e));
      return null;
    }
  }

  private void deploySessions()
  {
    for (String lName : scan(SERVER_PACKAGE, "ServiceBean"))
    {
      try
      {
        Class<?> lClass = Class.forName(lName);
        if (Modifier.isAbstract(lClass.getModifiers()))
          continue;
        FT_TSessionHome lHome = new FT_TSessionHome(lClass);
        for (String lInterceptor : SESSION_INTERCEPTORS)
        {
          AbstractInterceptor lInstance = lInterceptor == null ? new FT_TSessionHome.FT_TTxInterceptor() : interceptor(lInterceptor, lHome.getEjbName());
          if (lInstance != null)
            lHome.addInterceptor(lInstance);
        }
        lHome.start();
        String[] lNames = lHome.getJndiNames();
        if (lNames[0] != null)
          bind(lNames[0], lHome.getHome());
        if (lNames[1] != null)
          bind(lNames[1], lHome.getLocalHome());
        iSessions.put(lHome.getEjbName(), lHome);
        log("session bean " + lHome.getEjbName() + " bound at " + (lNames[0] == null ? "" : lNames[0] + " ") + (lNames[1] == null ? "" : lNames[1]));
      }
      catch (Throwable e)
      {
        iNotBound.put(lName, String.valueOf(e));
        log("session bean " + lName + " not bound: " + e);
      }
    }
  }

  private void startServices(String[][] pServices)
  {
    for (String[] lService : pServices)
      startService(pServices, lService);
  }

  /** Starts pService once, after the services of pServices named as its dependencies. */
  private void startService(String[][] pServices, String[] pService)
  {
    if (!iHandled.add(pService[0]))
      return;
    // A dependency that failed to start is still marked handled, and the service that depends on
    // it starts anyway; JBoss's service controller would instead leave such a service waiting
    // until everything in its depends has started.
    for (int i = 2; i < pService.length; i++)
      for (String[] lDependency : pServices)
        if (lDependency[0].equals(pService[i]))
          startService(pServices, lDependency);
    MBeanServer lServer = ManagementFactory.getPlatformMBeanServer();
    try
    {
      ObjectName lName = new ObjectName(pService[1]);
      if (!lServer.isRegistered(lName))
        lServer.registerMBean(Class.forName(SERVER_PACKAGE + ".services." + pService[0]).getConstructor().newInstance(), lName);
      boolean lStartable = false;
      for (javax.management.MBeanOperationInfo lOperation : lServer.getMBeanInfo(lName).getOperations())
        lStartable |= lOperation.getName().equals("start") && lOperation.getSignature().length == 0;
      if (!lStartable)
      {
        log("service " + lName + " registered (it has no start)");
        return;
      }
      lServer.invoke(lName, "start", new Object[0], new String[0]);
      iStarted.add(lName);
      log("service " + lName + " started");
    }
    catch (Throwable e)
    {
      iNotBound.put(pService[0], String.valueOf(e));
      log("service " + pService[1] + " not started: " + e);
    }
  }

  /**
   * The JBoss web container (Jetty 9.4, org.eclipse.jetty:jetty-servlet): the PressReady web application with the
   * PDFServlet at the URLs Uri.getUrl builds, http://host:8080/PressReady/PDFServlet/shard/type/fid.pdf; the port
   * from fasttrack.http.port (0 takes a free one).
   */
  private void startHttp()
  {
    try
    {
      ClassLoader lLoader = FT_TContainer.class.getClassLoader();
      // JBoss 4 runs its web applications in an embedded Tomcat-based container deployed from WAR
      // files; here Jetty hosts only the PDFServlet under /PressReady, and if it fails the rest of
      // the container keeps running.
      Object lServer = Class.forName("org.eclipse.jetty.server.Server", true, lLoader).getConstructor(int.class)
        .newInstance(Integer.getInteger("fasttrack.http.port", 8080));
      Object lContext = Class.forName("org.eclipse.jetty.servlet.ServletContextHandler", true, lLoader).getConstructor().newInstance();
      lContext.getClass().getMethod("setContextPath", String.class).invoke(lContext, "/PressReady");
      lContext.getClass().getMethod("addServlet", String.class, String.class).invoke(lContext, SERVER_PACKAGE + ".servlets.pressready.PDFServlet", "/PDFServlet/*");
      lServer.getClass().getMethod("setHandler", Class.forName("org.eclipse.jetty.server.Handler", true, lLoader)).invoke(lServer, lContext);
      lServer.getClass().getMethod("start").invoke(lServer);
      Object lConnector = ((Object[]) lServer.getClass().getMethod("getConnectors").invoke(lServer))[0];
      iHttpPort = ((Integer) lConnector.getClass().getMethod("getLocalPort").invoke(lConnector)).intValue();
      iHttpServer = lServer;
      log("servlet container (Jetty) started: PressReady/PDFServlet on port " + iHttpPort);
    }
    catch (Throwable e)
    {
      iNotBound.put("PDFServlet", String.valueOf(e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e));
      log("servlet container not started: " + iNotBound.get("PDFServlet"));
    }
  }

  /** Stops the servlet container, then the services in reverse order. */
  public void stop()
  {
    try
    {
      if (iHttpServer != null)
        iHttpServer.getClass().getMethod("stop").invoke(iHttpServer);
    }
    catch (Throwable e)
    {
      log("servlet container did not stop: " + e);
    }
    MBeanServer lServer = ManagementFactory.getPlatformMBeanServer();
    // Services are only stopped, never destroyed or unregistered from the platform MBean server,
    // and beans stay bound in JNDI; sInstance is not cleared, so a later start() returns this
    // stopped container rather than booting a new one.
    for (int i = iStarted.size() - 1; i >= 0; i--)
    {
      try
      {
        lServer.invoke(iStarted.get(i), "stop", new Object[0], new String[0]);
        log("service " + iStarted.get(i) + " stopped");
      }
      catch (Throwable e)
      {
        log("service " + iStarted.get(i) + " did not stop: " + e);
      }
    }
  }

  /** Names of the classes under pPackage (sub-packages too) whose simple name ends with pSuffix. */
  static List<String> scan(String pPackage, String pSuffix)
  {
    TreeSet<String> lNames = new TreeSet<String>();
    String lPath = pPackage.replace('.', '/');
    try
    {
      Enumeration<URL> lUrls = FT_TContainer.class.getClassLoader().getResources(lPath);
      while (lUrls.hasMoreElements())
      {
        URL lUrl = lUrls.nextElement();
        if (lUrl.getProtocol().equals("file"))
          walk(new File(URLDecoder.decode(lUrl.getPath(), "UTF-8")), pPackage, pSuffix, lNames);
        else if (lUrl.getProtocol().equals("jar"))
        {
          JarFile lJar = ((JarURLConnection) lUrl.openConnection()).getJarFile();
          for (Enumeration<JarEntry> e = lJar.entries(); e.hasMoreElements();)
          {
            String lEntry = e.nextElement().getName();
            if (lEntry.startsWith(lPath + "/") && lEntry.endsWith(pSuffix + ".class"))
              lNames.add(lEntry.substring(0, lEntry.length() - 6).replace('/', '.'));
          }
        }
      }
    }
    catch (Exception e)
    {
      log("class scan of " + pPackage + " failed: " + e);
    }
    return new ArrayList<String>(lNames);
  }

  private static void walk(File pDir, String pPackage, String pSuffix, TreeSet<String> pNames)
  {
    File[] lFiles = pDir.listFiles();
    if (lFiles == null)
      return;
    for (File lFile : lFiles)
    {
      if (lFile.isDirectory())
        walk(lFile, pPackage + "." + lFile.getName(), pSuffix, pNames);
      else if (lFile.getName().endsWith(pSuffix + ".class"))
        pNames.add(pPackage + "." + lFile.getName().substring(0, lFile.getName().length() - 6));
    }
  }
}
