package com.dorviza.server.diagnostics.sharedtests;

import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.dorviza.server.diagnostics.DI_IResult;
import com.dorviza.server.diagnostics.DI_ITestSuite;
import com.dorviza.server.diagnostics.DI_TAbstractTest;
import com.dorviza.server.diagnostics.DI_TLocalizedString;
import com.dorviza.server.diagnostics.DI_TResultBuilder;
import com.dorviza.utl.mime.Base64;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * This test connects to the support portal over https using the proxy settings (if any).
 * If settings are not found, the test is performed with JVM settings.
 *
 */

public class DI_THelpEskoComTest extends DI_TAbstractTest {

   /**
    * The keys read from this tree use the same names as the JVM http.* system properties.
    */
   private static final String CFS_PROXY = "/Resources/Internet/Proxy/";
   /**
    * Returned by the string lookup when nothing is set, so that "no value" can be told apart from
    * a real setting.
    */
   private static final String DEFAULT = "noDefault";
   // wildcard char for proxyNonProxyHosts
   private static final String WILDCARD = "*";
   private String mServerName;

   public DI_THelpEskoComTest(final DI_ITestSuite parent, final String serverName) {
      super("HelpEskoComTest", new DI_TLocalizedString("sharedtests.name.HELP_ESKO_COM"), new DI_TLocalizedString("sharedtests.desc.HELP_ESKO_COM"), parent);
      mServerName = serverName;
   }

   /**
    * Retrieve the proxy setting key from CFS or system properties.
    *
    * @param tree the propeties in a .tree resource.
    * @param key the key in the .tree resource.
    * @param defaultValue if no value available true CFS or system
    * properties.
    * @return string value.
    */
   private static String getSetting(final BG_TTree tree, final String key, final String defaultValue) {
      // A non-empty CFS value wins; otherwise the system property of the same name is used, then
      // the default.
      String value = (String) tree.GetChild(key).GetData();
      if (!value.isEmpty()) {
         return value;
      }
      if (System.getProperty(key) != null) {
         return System.getProperty(key);
      }
      return defaultValue;
   }

   /**
    * Retrieve the proxy setting key from CFS or system properties.
    *
    * @param tree the propeties in a .tree resource.
    * @param key the key in the .tree resource.
    * @param defaultValue if no value available true CFS or system
    * properties.
    * @return integer value.
    */
   private static int getSetting(final BG_TTree tree, final String key, final int defaultValue) {
      // A missing value and an unparsable one both give defaultValue, e.g. "80a" gives 0 when the
      // default is 0.
      final String value = getSetting(tree, key, DEFAULT);
      if (value.equals(DEFAULT)) {
         return defaultValue;
      }
      try {
         return Integer.parseInt(value);
      } catch (final Exception e) {
         return defaultValue;
      }
   }

   /**
    * Compare using wildcard '*'.
    *
    * @param str input string, not null
    * @param wildcard the wildcard string to use for matching
    * , not null
    * @return true if the string is matched with wildcard
    */
   private static boolean match(final String str, final String wildcard) {
      // Case-insensitive match. The pattern is split on '*', and each piece must occur after the
      // previous one. E.g. "*.example" splits into "" and ".example", both of which are found in
      // "support-portal.example". Matching is not anchored, so a pattern with no '*' matches any
      // host that contains it.
      final String[] tokens = wildcard.toLowerCase().split("\\" + WILDCARD);
      final String input = str.toLowerCase();
      String text = input;
      for (final String token : tokens) {
         final int index = text.indexOf(token);
         if (index == -1) {
            return false;
         }
         text = text.substring(index + token.length());
      }
      return true;
   }

   @Override
   public DI_IResult execute() {
      final DI_TResultBuilder resultBuilder = new DI_TResultBuilder();
      CFS_TProxy cfsProxy = null;
      try {
         // Proxy settings come from the configuration server given to the constructor; finally
         // cancels the connection.
         cfsProxy = new CFS_TProxy(this.mServerName);
         final BG_TTree proxySettings = (BG_TTree) cfsProxy.Get(CFS_PROXY);
         // check the proxy values
         final String proxyHost = getSetting(proxySettings, "http.proxyHost", "");
         // Port 80 is used when neither CFS nor the system property gives a parsable number.
         final int proxyPort = getSetting(proxySettings, "http.proxyPort", 80);

         final URL url = URI.create("https://support-portal.example").toURL();

         HttpURLConnection httpsCon = null;

         // PROXY
         if (!proxyHost.isEmpty()) {
            // HTTP PROXY
            boolean useProxy = true;
            // check no proxy settings
            final String noProxyHosts = getSetting(proxySettings, "http.nonProxyHosts", "");
            if (!noProxyHosts.isEmpty()) {
               final String host = url.getHost();
               // Entries may be separated by '|', space or ';'. The first matching entry turns the
               // proxy off.
               final String[] hosts = noProxyHosts.split("[\\| ;]");
               for (int i = 0; i < hosts.length; i++) {
                  if (!hosts[i].isEmpty() && match(host, hosts[i])) {
                     useProxy = false;
                     break;
                  }
               }
            }
            if (useProxy) {
               // https con
               httpsCon = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
               // The user and password are joined as "user:password" for Basic auth, e.g. "u:p"
               // becomes "Basic dTpw". A password without a user gives ":password".
               String credentials = "";
               final String proxyUser = getSetting(proxySettings, "http.proxyUser", "");
               if (!proxyUser.isEmpty()) {
                  credentials += proxyUser;
               }
               final String proxyPassword = getSetting(proxySettings, "http.proxyPassword", "");
               if (!proxyPassword.isEmpty() || !proxyUser.isEmpty()) {
                  credentials += ":" + proxyPassword;
               }
               if (!credentials.isEmpty()) {
                  final String authHeader = "Basic " + Base64.encodeBytes(credentials.getBytes(StandardCharsets.UTF_8));
                  httpsCon.setRequestProperty("Proxy-Authorization", authHeader);
               }
            }
         }

         // Reached when no proxy host is set or the host is listed in nonProxyHosts, so the JVM's
         // own proxy settings apply.
         if (httpsCon == null) {
            // 'no proxy'
            httpsCon = (HttpURLConnection) url.openConnection();
         }
         // HEAD fetches only the status and headers; "Connection: close" keeps the socket from
         // being reused.
         httpsCon.setRequestMethod("HEAD");
         httpsCon.setDoInput(true);
         httpsCon.setUseCaches(false);
         httpsCon.setInstanceFollowRedirects(true);

         httpsCon.setRequestProperty("Connection", "close");

         // Any final status from 200 to 399 counts as reachable.
         if ((httpsCon.getResponseCode() < 200) || (httpsCon.getResponseCode() >= 400)) {
            resultBuilder.setStatus(DI_IResult.Status.WARNING_INFO);
            resultBuilder.setDetails(new DI_TLocalizedString("sharedtests.access_esko_failed"));
         } else {
            resultBuilder.setStatus(DI_IResult.Status.OK);
            if (httpsCon.usingProxy()) {
               resultBuilder.setDetails(new DI_TLocalizedString("sharedtests.access_esko_ok_via_proxy"));
            } else {
               resultBuilder.setDetails(new DI_TLocalizedString("sharedtests.access_esko_ok"));
            }
         }

      } catch (final ConnectException cex) {
         resultBuilder.setStatus(DI_IResult.Status.WARNING_INFO);
         resultBuilder.setException(cex);
         resultBuilder.setDetails(new DI_TLocalizedString("sharedtests.access_esko_failed"));
      } catch (final Exception e) {
         resultBuilder.setStatus(DI_IResult.Status.ERROR);
         resultBuilder.setException(e);
         resultBuilder.setDetails(new DI_TLocalizedString("sharedtests.access_esko_test_failed"));
      } finally {
         if (cfsProxy != null) {
            cfsProxy.CancelConnection();
         }
      }
      return resultBuilder.toResult();

   }

}
