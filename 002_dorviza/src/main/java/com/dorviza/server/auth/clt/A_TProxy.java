/*
 * Acts as the client side of a remote authentication and user-administration server, turning Java
 * calls into remote calls on one BGM_TClient. Most public methods first check that a session id is
 * held, then pass it to a private do* helper that sends one RPC with a timeout and a positional
 * argument array and casts the reply to the expected type. Version info, authentication methods,
 * password-reset mail, plain login and IDP login can instead go through A_TSSO helpers when the
 * client has tunneling enabled. The client, the stateless flag and the session id are shared by
 * every call: login methods set the session id and logout or CancelConnection clear it. Paged
 * listings fill a caller-supplied list and return the server's total, and the tag, data and
 * user-lookup helpers build DB_TFilterSet queries on top of those listings.
 */
package com.dorviza.server.auth.clt;

import com.barco.bg.core.server.bgmware.BGM_TAuthenticator;
import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.bgmware.BGM_TRequest;
import com.barco.bg.core.server.bgtypes.BG_EException;
import com.barco.bg.core.server.bgtypes.BG_TAnyNull;
import com.barco.bg.core.server.bgtypes.BG_TDataBlock;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.gen.db.DB_TFilter;
import com.barco.bg.core.server.gen.db.DB_TFilterSet;
import com.barco.bg.core.server.gen.mail.M_IMailSender;
import com.barco.bg.core.server.gen.mail.M_TMsg;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Desktop;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * One instance wraps one client connection and holds at most one session id at a time; it also
 * serves as the M_IMailSender that sends mail through the server under that session.
 */
public final class A_TProxy implements M_IMailSender
{
   // ------------------------------------------------------
   // Types 
   // ------------------------------------------------------
   
   public static class ENoTunnel extends Exception
   {
      /**
       * Wraps the exception raised by an A_TSSO call on the tunnel path, so callers can tell a
       * failed tunnel request from other errors; the constructor is package-private.
       */
      ENoTunnel(final Exception aCause) { super(aCause); }
   }

   // ------------------------------------------------------
   // Constants
   // ------------------------------------------------------
   
   private static final String sTagSmartView = "SMVW";

   // ------------------------------------------------------
   // Class data members
   // ------------------------------------------------------

   private static String sThisHost;

   // ------------------------------------------------------
   // Instance data members 
   // ------------------------------------------------------
   
   /** communication channel **/
   private BGM_TClient iClt;
   
   /** 
    * true if method signatures takes also the sessionId,
    * otherwise false.
    */
   private boolean iStateless = false;
   
   /**
    * Set by the login methods or by setSessionId, and cleared by logout and CancelConnection. Most
    * methods throw EXC-NOTLOGGEDIN while it is null. In stateless mode handleLoginResp does not
    * store it, so the caller must supply it through setSessionId.
    */
   private String iSessionId;

   // ------------------------------------------------------
   // Construct / Destruct
   // ------------------------------------------------------
   
   public A_TProxy(final String aHost)
   {
      // Targets the AAServer service on the given host. Tunneling keeps the client's default and
      // the proxy is stateful, so a second login on the same instance is refused.
      iClt = new BGM_TClient();
      iClt.SetConnectionAddress(aHost, "AAServer");
      iStateless = false;
   }
   
   public A_TProxy(final String aHost, final boolean aDoTunneling)
   {
      // Stateful by default; only the three-argument form can turn on stateless mode for a
      // host-based proxy.
      this(aHost, aDoTunneling, false); 
   }
   
   public A_TProxy(final String aHost, 
                   final boolean aDoTunneling,
                   final boolean aIsStateless)
   {
      iClt = new BGM_TClient();
      iClt.SetConnectionAddress(aHost, "AAServer");
      // Decides which branch the tunnel-aware methods take: A_TSSO helpers when true, direct RPC
      // otherwise.
      iClt.setTunnelingEnabled(aDoTunneling);
      iStateless = aIsStateless;
   }
   
   public A_TProxy(final BGM_TClient aClt) 
   { 
      // Unlike the host-based constructors, a proxy built on an existing client starts stateless.
      this(aClt, true); 
   }
   public A_TProxy(final BGM_TClient aClt, final boolean aIsStateless) 
   {
      // The client object is shared, so calling CancelConnection on this proxy also cancels it for
      // every other holder of the same client.
      iClt = aClt; 
      iStateless = aIsStateless; 
   }
   
   public String getHost() { return iClt.GetHost(); }
   
   /**
    * Resolves the local host name once and caches it in a static field for all instances. Any
    * failure, including a Throwable from name resolution, caches "?" instead, and that value is
    * then kept for the rest of the process.
    */
   public static String getLocalHost() {
      if (sThisHost == null) {
         try {
            sThisHost = InetAddress.getLocalHost().getHostName();
         } catch (final Throwable t) {
            sThisHost = "?";
         }
      }
      return sThisHost;
   }

   public BGM_TAuthenticator getAuthenticator() { 
      return iClt.getAuthenticator(); 
   }

   public Certificate[] getPeerCertificates() throws SSLPeerUnverifiedException {
      return iClt.getPeerCertificates();
   }

   public boolean isTunnelingEnabled() { return iClt.isTunnelingEnabled();}

   private boolean isCallerLocal() {
      if (iClt == null) {
         return false;
      } else {
         return "localhost".equals(iClt.GetHost());
      } 
   }
   
   /**
    * Tries a server-side logout first, so the session does not stay open on the server, but any
    * failure there is swallowed. The local session id is then cleared before the client connection
    * is cancelled.
    */
   public void CancelConnection() {
      if (iClt == null) {
         return;
      }
      if (iSessionId != null) {
         try {
            logout();
         } catch (final Throwable t) {
            // ignored, the connection is cancelled anyway
         }
      }
      iSessionId = null;
      iClt.CancelConnection();
   }
   
   public void setSessionId(final String aSessionId) throws Exception {
      // Only stateless proxies may take a session id from outside; a stateful proxy gets its id
      // only from its own login calls.
      if (!iStateless) throw new Exception("EXC-NOTSTATELESS");
      iSessionId = aSessionId;
   }
   
   // ------------------------------------------------------
   // Server Info
   // ------------------------------------------------------
   
   public Map<String, String> getServerVersionInfo() throws Exception
   {
      Map<String, String> m;
      // The tunnel branch reads the version through an A_TSSO HTTP-style helper. The direct branch
      // calls GetServerVersionEx with a 20000 timeout and casts the raw reply.
      if (iClt.isTunnelingEnabled()) {
         m = getServerVersionInfoTunnel();
      } else {
         m = (Map<String, String>)iClt.RPC(20000,
                                           "GetServerVersionEx");
      }
      return m;
   }
   /**
    * Any exception from A_TSSO becomes ENoTunnel with the original as its cause, so a failed
    * tunnel request cannot be mistaken for an empty answer.
    */
   private Map<String, String> getServerVersionInfoTunnel() throws ENoTunnel
   {
      ObjectNode o;
      Hashtable<String, String> h = null;
      try {
         o = A_TSSO.getVersionInfo(calcUserAgent(iClt.GetIdentification()), iClt.GetHost());
      } catch (final Exception ex) {
         throw new ENoTunnel(ex);
      } 
      // A null JSON object yields null rather than an empty map. Otherwise the fields are copied,
      // with nested objects and arrays turned into Hashtables and Lists by ObjectNode2Hashtable.
      if (o != null) {
         h = new Hashtable<String, String>(3);
         ObjectNode2Hashtable(o, h);
      }
      return (Map<String, String>)h; 
   }
   
   public List<Map<String,Object>> listAuthenticationMethods() throws Exception
   {
      List<Map<String,Object>> l;
      // Both branches return a list whose entries are maps; the tunnel branch builds them from a
      // JSON array through ArrayNode2List.
      if (iClt.isTunnelingEnabled()) {
         l = (List<Map<String,Object>>)listAuthenticationMethodsTunnel();
      } else {
         l = (List<Map<String,Object>>)iClt.RPC(30000,
                                                "aa.listAuthMeths");
      }
      return l;
   }
   private Object listAuthenticationMethodsTunnel() throws ENoTunnel
   {
      ArrayNode a;
      try {
         a = A_TSSO.ListAuthenticationMethods(calcUserAgent(iClt.GetIdentification()), iClt.GetHost());
      } catch (final Exception ex) {
         throw new ENoTunnel(ex);
      }
      // A null array from A_TSSO gives a null list, so callers of listAuthenticationMethods must
      // handle null on the tunnel path.
      return ArrayNode2List(a);
   }
   
   public void reconsiderLicenses() throws Exception
   {
      // Fire-and-forget: the server's reply is discarded and only an exception signals failure.
      iClt.RPC(10000, 
               "aa.reconsiderLicenses");
   }
   
   public String reconfigureIDP(final String aConfig) throws Exception
   {
      Object ret;
      // The configuration string is passed through unchanged and the reply is turned into text
      // with toString; a null reply therefore raises NullPointerException here.
      ret = iClt.RPC(30000, 
                     "aa.reconfigureIDP", 
                     new Object[]{aConfig});
      return ret.toString();
   }
   
   public String reconfigureAD(final String aConfig) throws Exception
   {
      Object ret;
      // Same shape as reconfigureIDP, targeting aa.reconfigureAD with the same timeout and the
      // same toString conversion of the reply.
      ret = iClt.RPC(30000, 
                     "aa.reconfigureAD", 
                     new Object[]{aConfig});
      return ret.toString();
   }
   
   public String reconfigureWin(final String aConfig) throws Exception
   {
      Object ret;
      // Same shape as reconfigureIDP, targeting aa.reconfigureWin.
      ret = iClt.RPC(30000, 
                     "aa.reconfigureWin", 
                     new Object[]{aConfig});
      return ret.toString();
   }
   
   public String reconfigureSettings(final String aConfig) throws Exception
   {
      Object ret;
      // Same shape as reconfigureIDP, targeting aa.reconfigureSettings.
      ret = iClt.RPC(30000, 
                     "aa.reconfigureSettings", 
                     new Object[]{aConfig});
      return ret.toString();
   }
   
   public String reconfigureRPUri(final String aConfig) throws Exception
   {
      Object ret;
      // Unlike the other reconfigure calls, this one sends a fixed second argument, the string
      // "A", after the configuration.
      ret = iClt.RPC(30000, 
                     "aa.reconfigureRPUri", 
                     new Object[]{aConfig, "A"});
      return ret.toString();
   }
   
   /**
    * First step of resetting a password: asks the server to send a mail 
    * to the user. Falls back to tunneling if the direct request returns
    * a negative value.
    */
   public boolean sendResetPasswordMail(final String aUserId) throws Exception
   {
      // Sends the JVM default locale's language code, for example "en" for an English default
      // locale, so the mail can be written in that language.
      String lang = Locale.getDefault().getLanguage();
      int ret;
      ret = this.resetPasswordReq1(aUserId, lang);
      // A result of 0 or more is final: 1 gives true, 0 gives false.
      if (ret >= 0) {
         return ret > 0;
      } else {
         // A negative result takes the tunnel helper only when tunneling is off; with tunneling
         // on, resetPasswordReq1 has already used the tunnel, so the method returns false without
         // retrying.
         ret = 0;
         if (!iClt.isTunnelingEnabled()) {
            ret = resetPasswordReq1Tunnel(aUserId, lang); // try tunneling
         }
         return ret > 0;
      }
   }
   
   /**
    * Returns 1 if the mail was submitted via the tunnel, otherwise 0.
    */
   private int resetPasswordReq1Tunnel(final String aUserId, final String aLanguage)
   throws Exception
   {
      // Any exception from A_TSSO propagates unchanged here, unlike the ENoTunnel wrapping used
      // for version info.
      return A_TSSO.sendResetPasswordMail(calcUserAgent(iClt.GetIdentification()),
                                          iClt.GetHost(), 
                                          aUserId,
                                          aLanguage) ? 1 : 0;
   }

   public boolean sendWelcomeMail(final String aUserId, final String aPassword)
   throws Exception
   {
      // The welcome mail needs a logged-in session; the password is forwarded as given.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doSendWelcomeMail(iSessionId, aUserId, aPassword);
   }
   private boolean doSendWelcomeMail(final String aSessionId, 
                                     final String aUserId,
                                     final String aPassword)
   throws Exception
   {
      Object ret = iClt.RPC(30000,
                            "aa.sendWelcomeMail",
                            new Object[]{aSessionId, aUserId, aPassword});
      // A null or non-Boolean reply counts as false, so only an explicit Boolean true reports
      // success.
      return Boolean.TRUE.equals(ret);
   }
   
   /**
    * Returns 1 the mail was submitted, 0 if sending the mail was requested 
    * but superseded because unlocking is not allowed or not required, or a 
    * negative value. In this case logging in is possible without actually 
    * resetting the password.
    */
   public int resetPasswordReq1(final String aUserId, final String aLanguage)
   throws Exception
   {
      // With tunneling on, the result is only 1 or 0 and can never be negative. The direct RPC
      // reply is cast to Number, so a null or non-numeric reply throws.
      if (iClt.isTunnelingEnabled()) {
         return resetPasswordReq1Tunnel(aUserId, aLanguage);
      } else {
         Number ret = (Number)iClt.RPC(40000,
                                       "aa.resetPwReq1",
                                       new Object[]{aUserId, aLanguage});
         return ret.intValue();
      }
   }

   /**
    * Second step of resetting a password. Returns the server's result or 
    * throws an A_EPasswordException if the password was rejected.
    */
   public boolean resetPasswordReq2(final String aUserId, final char[] aPassword)
   throws A_EPasswordException
   , Exception
   {
      // The new password is sent as a char array inside the argument array.
      Object ret = iClt.RPC(40000, "aa.resetPwReq2", new Object[]{aUserId, aPassword});
      // A Boolean reply is the result. Any other reply is cast to List and reported as the
      // password rules it broke; a reply that is neither raises ClassCastException.
      if (ret instanceof Boolean) {
         return (Boolean)ret;
      } else {
         throw new A_EPasswordException((List)ret);
      } 
   }
   
   // ------------------------------------------------------
   // AD
   // ------------------------------------------------------
   
   public Object fetchADUserInfo(final String aUserId) throws Exception
   {
      // Returns the server reply untyped, for the caller to interpret.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doFetchADUserInfo(iSessionId, aUserId);
   }
   private Object doFetchADUserInfo(final String aSessionId, final String aUserId) throws Exception
   {
      Object l;
      l = iClt.RPC(60000,
                   "aa.fetchADUserInfo", 
                   new Object[]{aSessionId, aUserId});
      return l;
   }
   
   public List<Hashtable> listADEntries(final String aBaseDn,
                                        final String aFilter,
                                        final List<String> aIncludeAttributes,
                                        final int aPageSize,
                                        final int aStartAtPage)
   throws Exception
   {
      // Base DN, filter, attribute list and paging values go to the server unchanged; no range
      // checks are done on the page size or start page.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doListADEntries(iSessionId, aBaseDn, aFilter, aIncludeAttributes, aPageSize, aStartAtPage);
   }
   private List<Hashtable> doListADEntries(final String aSessionId,
                                           final String aBaseDn,
                                           final String aFilter,
                                           final List<String> aIncludeAttributes,
                                           final int aPageSize,
                                           final int aStartAtPage)
   throws Exception
   {
      List<Hashtable> l;
      l = (List<Hashtable>)iClt.RPC(60000,
                                    "aa.listADEntries", 
                                    new Object[]{aSessionId, aBaseDn, aFilter, aIncludeAttributes, aPageSize, aStartAtPage});
      return l;
   }
   
   // ------------------------------------------------------
   // Utils
   // ------------------------------------------------------
   
   public String validateCredentials(final String aIdOrName, final char[] aPassword) throws Exception
   {
      // The reply is cast to String, so any other reply type raises ClassCastException; no session
      // is needed.
      Object ret = iClt.RPC(40000, "aa.validateCred", new Object[]{aIdOrName, aPassword});
      return (String)ret;
   }
   
   public String validateCredentials(final String aIdOrName, 
                                     final char[] aPassword,
                                     final List<String> aPermissionsToCheck) 
   throws Exception
   {
      // Adds the permission list as a third argument; otherwise identical to the two-argument
      // form.
      Object ret = iClt.RPC(40000, "aa.validateCred", new Object[]{aIdOrName, aPassword, aPermissionsToCheck});
      return (String)ret;
   }
   
   // ------------------------------------------------------
   // Login
   // ------------------------------------------------------

   public boolean setApplicationName(final String aName) throws Exception {
      // Stored on the server as session attribute "app-name".
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doSetSessionAttr(iSessionId, "app-name", aName);
   }
   
   public boolean addTagToSession(final String aTag) throws Exception {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Tags longer than 128 characters are refused locally before any call; a null tag raises
      // NullPointerException on length().
      if (aTag.length() > 128) throw new IllegalArgumentException("too long");
      return doSetSessionAttr(iSessionId, "app-tag1", aTag);
   }
   /**
    * Shared by both session-attribute setters; only a reply of Boolean true counts as success.
    */
   private boolean doSetSessionAttr(final String aSessionId,
                                    final String aAttrName, 
                                    final String aAttrValue)
   throws Exception
   {
      Object ret = iClt.RPC(30000,
                            "aa.setSessionAttr",
                            new Object[]{aSessionId, aAttrName, aAttrValue});
      return Boolean.TRUE.equals(ret);
   }
   /**
    * The system property bgmware.useragent, when set and non-empty, overrides the identification
    * for every A_TSSO call; an empty property value falls back to the identification.
    */
   private static String calcUserAgent(final String aIdentification) {
      // config from command line or environment
      String userAgent = System.getProperty("bgmware.useragent");
      if (userAgent == null || userAgent.length() < 1) {
         userAgent = aIdentification;
      }
      return userAgent;
   }
   
   /**
    * Tunnel login: A_TSSO returns a map with the session id and authenticator, which this method
    * then reduces to the same two keys a direct login exposes to callers.
    */
   @SuppressWarnings("unchecked")
   private Hashtable<String, Object> loginTunnel(final String aId, final char[] aPassword)
   throws Exception 
   {
      // A stateful proxy that already holds a session refuses to log in again; stateless proxies
      // skip this check.
      if (!iStateless) {
         if (iSessionId != null) {
            throw new Exception("EXC-ALREADYLOGGEDIN");
         }
      }
      // The user id, not the client identification, feeds calcUserAgent here. The password array
      // is converted to a String for the helper.
      Hashtable<String, Object> h = A_TSSO.doLoginAA(calcUserAgent(aId),
                                                     iClt.GetHost(), 
                                                     aId, 
                                                     new String(aPassword), 
                                                     getLocalHost());
      // An "err" key marks failure; the message is the text of "errExc" when present, otherwise
      // EXC-LOGINFAILED.
      if (h.containsKey("err")) {
         Object o = h.get("errExc");
         throw new Exception(o != null ? o.toString() : "EXC-LOGINFAILED");
      }
      // The session id is stored even in stateless mode, and the returned authenticator is put on
      // the shared client for later requests.
      iSessionId = (String)h.get("session.id");
      iClt.setAuthenticator((BGM_TAuthenticator)h.get("authenticator"));
      // Looks up the user under the new session before the map is rebuilt, so the result holds
      // only "session.id" and "user", the latter null if the server returned no A_TUser.
      A_TUser usr = getUserOfSession(iSessionId);
      h.clear();
      h.put("session.id", iSessionId);
      h.put("user", usr);
      return h;
   }
   
   public Hashtable<String, Object> login(final String aId, final char[] aPassword) throws Exception
   {
      // Tunneling decides the path; the direct path uses no permission list and the cached local
      // host name as computer id.
      if (iClt.isTunnelingEnabled()) {
         return loginTunnel(aId, aPassword);
      } else {
         return login(aId, aPassword, null, getLocalHost());
      }
   }
   
   public Hashtable<String, Object> login(final String aId, 
                                          final char[] aPassword,
                                          final List<String> aPermissionsToCheck,
                                          final String aComputerId)
   throws Exception
   {
      // Same refusal of a second login on a stateful proxy as in loginTunnel.
      if (!iStateless) {
         if (iSessionId != null) {
            throw new Exception("EXC-ALREADYLOGGEDIN");
         }
      }
      // Argument order on the wire is id, password, permissions, an always-null fourth slot, then
      // computer id.
      Object ret = iClt.RPC(60000,
                            "aa.login",
                            new Object[]{aId, aPassword, aPermissionsToCheck, null, aComputerId});
      // The reply goes through handleLoginResp, which throws on anything that is not a Hashtable
      // and stores the session id only when stateful.
      return handleLoginResp(ret);
   }
   
   public String validateCredentialsWin(final String aUserId, 
                                        final char[] aPassword) 
   throws Exception
   {
      Object ret;
      // Like validateCredentials, but against the aa.validateCredWin endpoint; the reply is cast
      // to String.
      ret = iClt.RPC(40000, 
                     "aa.validateCredWin", 
                     new Object[]{aUserId, aPassword});
      return (String)ret;
   }
   
   public Hashtable<String, Object> loginWin(final String aId, 
                                             final char[] aPassword)
   throws Exception
   {
      if (!iStateless) {
         if (iSessionId != null) {
            throw new Exception("EXC-ALREADYLOGGEDIN");
         }
      }
      // Same argument layout as the direct login, with the permission slot also null and the local
      // host name as computer id.
      Object ret = iClt.RPC(60000,
                            "aa.loginwin",
                            new Object[]{aId, aPassword, null, null, getLocalHost()});
      return handleLoginResp(ret);
   }
   
   public String validateCredentialsAD(final String aUserId, 
                                       final char[] aPassword) 
   throws Exception
   {
      Object ret;
      // Uses a longer 70000 timeout than the other credential checks.
      ret = iClt.RPC(70000, 
                     "aa.validateCredAD", 
                     new Object[]{aUserId, aPassword});
      return (String)ret;
   }
   
   public Hashtable<String, Object> loginAD(final String aId, 
                                            final char[] aPassword)
   throws Exception
   {
      if (!iStateless) {
         if (iSessionId != null) {
            throw new Exception("EXC-ALREADYLOGGEDIN");
         }
      }
      // Uses the 90000 timeout, longer than the plain and Win logins at 60000.
      Object ret = iClt.RPC(90000,
                            "aa.loginad",
                            new Object[]{aId, aPassword, null, null, getLocalHost()});
      return handleLoginResp(ret);
   }
   
   public Hashtable<String, Object> loginUToken(final String aUToken)
   throws Exception
   {
      // Asks the server to verify the token and issue login information; a reply that is not a
      // Hashtable comes back as null and makes handleLoginResp throw EXC-LOGINFAILED.
      Object ret = verifyUToken(aUToken, true);
      return handleLoginResp(ret);
   }
   /**
    * Common end of the direct logins: any non-Hashtable reply, null included, becomes
    * EXC-LOGINFAILED.
    */
   @SuppressWarnings("unchecked")
   private Hashtable<String, Object> handleLoginResp(final Object aResp) throws Exception {
      Hashtable<String, Object> h = null;
      if (aResp instanceof Hashtable) {
         h = (Hashtable<String, Object>)aResp;
      }
      if (h == null) {
         throw new Exception("EXC-LOGINFAILED");
      }
      // In stateless mode the session id stays only in the returned map, so iSessionId remains
      // whatever setSessionId stored.
      if (!iStateless) {
         iSessionId = (String)h.get("session.id");
      }
      return h;
   }
   
   // IDP 
   
   public Hashtable<String, Object> loginIDP(String aUserId, 
                                             String aIdpToken, 
                                             String aIdpId) 
   throws Exception
   {
      Hashtable<String, Object> h = null;
      // Without a host argument the tunnel and direct variants both fall back to the cached local
      // host name.
      if (iClt.isTunnelingEnabled()) {
         h = loginIdpTunnel(aUserId, aIdpToken, aIdpId);
      } else {
         h = loginIdp(aUserId, aIdpToken, aIdpId);
      }
      return h;
   }

   public Hashtable<String, Object> loginIDP(String aUserId,
	 									String aIdpToken,
									String aIdpId,
									String aHost)
	throws Exception
	{
	Hashtable<String, Object> h = null;
	// Same routing as the three-argument loginIDP, passing the given host through to both
	// branches.
	if (iClt.isTunnelingEnabled()) {
		h = loginIdpTunnel(aUserId, aIdpToken, aIdpId, aHost);
	} else {
		h = loginIdp(aUserId, aIdpToken, aIdpId, aHost);
	}
	return h; 
	}

   private Hashtable<String, Object> loginIdpTunnel(String aUserId, 
                                                    String aIdpToken, 
                                                    String aIdpId) 
   throws Exception
   {
	// Supplies the cached local host name as the host.
	return loginIdpTunnel(aUserId, aIdpToken, aIdpId, getLocalHost());
   }

   @SuppressWarnings("unchecked")
   private Hashtable<String, Object> loginIdpTunnel(String aUserId, 
                                                    String aIdpToken, 
                                                    String aIdpId, 
						    String aHost) 
   throws Exception
   {
      // Same refusal of a second login on a stateful proxy as the other login paths.
      if (!iStateless) {
         if (iSessionId != null) {
            throw new Exception("EXC-ALREADYLOGGEDIN");
         }
      }
      Hashtable<String, Object> h;
      // The IDP token and id go to A_TSSO.doLoginIPDAA together with the host; the user id also
      // feeds calcUserAgent.
      h = A_TSSO.doLoginIPDAA(calcUserAgent(aUserId),
                              iClt.GetHost(), 
                              aUserId, 
                              aIdpToken, 
                              aIdpId,
			                     aHost);
      // Error handling and map rebuilding follow loginTunnel exactly: "err" throws, otherwise
      // session id and authenticator are stored and the map is reduced to "session.id" and "user".
      if (h.containsKey("err")) {
         Object o = h.get("errExc");
         throw new Exception(o != null ? o.toString() : "EXC-LOGINFAILED");
      }
      iSessionId = (String)h.get("session.id");
      iClt.setAuthenticator((BGM_TAuthenticator)h.get("authenticator"));
      A_TUser usr = getUserOfSession(iSessionId);
      h.clear();
      h.put("session.id", iSessionId);
      h.put("user", usr);
      return h;
   }

   public Hashtable<String, Object> loginIdp(String aUserId, 
                                             String aIdpToken, 
                                             String aIdpId) 
   throws Exception
   {
	// Supplies the cached local host name as the host.
	return loginIdp(aUserId, aIdpToken, aIdpId, getLocalHost());
    }

   public Hashtable<String, Object> loginIdp(String aUserId, 
                                             String aIdpToken, 
                                             String aIdpId,
					     String aHost) 
   throws Exception
   {
      // Same refusal of a second login on a stateful proxy as the other login paths; 120000 is the
      // longest timeout any login uses.
      if (!iStateless) {
         if (iSessionId != null) {
            throw new Exception("EXC-ALREADYLOGGEDIN");
         }
      }
      // Wire order is token, IDP id, an always-null third slot, user id, host. The BG_TAnyNull
      // instance stands in for null values in the array, and a null host falls back to the local
      // host name.
      Object ret = iClt.RPC(120000,
                            "aa.loginidp",
                            new Object[]{aIdpToken, aIdpId, BG_TAnyNull.sInstance, aUserId != null ? aUserId : BG_TAnyNull.sInstance, 
									aHost != null ? 
												aHost :
												getLocalHost()});
      return handleLoginResp(ret);
   }
   
   /**
    * Opens the IDP logon page in a browser, then polls until the login completes, fails or times
    * out; this call blocks for up to about three minutes.
    */
   public Hashtable<String, Object> loginViaIDP(final String aIdpId) 
   throws Exception
   {
      String[] properties = triggerIDPLogon2(aIdpId);
      // triggerIDPLogon2 returns {signature, host}, so index 1 is passed as the host and index 0
      // as the signature.
      return waitUntilLoggedIn(properties[1], properties[0], aIdpId);
   }
   
   public String[] triggerIDPLogon2(final String aIdpId) throws Exception
   {
      // A random UUID identifies this logon request, so the later polling step can match the
      // server's answer to it.
      String reqSignature = UUID.randomUUID().toString();
      String idpHost = null;
      String uri = null;
      if (iClt.isTunnelingEnabled()) {
         // When tunneling, the client's own host is polled afterwards and the logon URL comes from
         // A_TSSO.
         idpHost = iClt.GetHost();
         uri = A_TSSO.getIDPLogonUrl(calcUserAgent(iClt.GetIdentification()), iClt.GetHost(), aIdpId, reqSignature);
      } else {
         uri = (String)iClt.RPC(20000,
                                "aa.getidplogonurl",
                                new Object[]{aIdpId, reqSignature});
         // For the direct path the host to poll is taken from the redirect_uri of the logon URL,
         // falling back to the client host when none can be extracted.
         idpHost = extractHostOfRedirectUri(uri);
         if (idpHost == null) {
            idpHost = iClt.GetHost();
         }
      }
      // Opens the system browser through java.awt.Desktop, which throws when the desktop or its
      // browse action is not supported, for example in a headless JVM.
      Desktop.getDesktop().browse(new URI(uri));
      return new String[]{reqSignature, idpHost};
   }
   
   @SuppressWarnings("unchecked")
   public Hashtable<String, Object> waitUntilLoggedIn(final String aIdpHost,
                                                      final String aReqSignature,
                                                      final String aIdpId)
   throws Exception
   {
      // The IDP id is passed in the position that doWaitUntilLoggedIn names aUserId.
      Hashtable<String, Object> h = doWaitUntilLoggedIn(aIdpHost, aIdpId, aReqSignature);
      // A null result, for example when the polling stops on an empty token, or an error map with
      // "err", is returned as-is without touching the session state.
      if (h == null || h.containsKey("err")) {
         return h;
      }
      // On success the session id is stored even in stateless mode, and the authenticator from the
      // map is put on the client.
      iSessionId = (String)h.get("session.id");
      iClt.setAuthenticator((BGM_TAuthenticator)h.get("authenticator"));
      A_TUser usr = null;
      // Uses the A_TUser already in the map if there is one, saving a server round trip; otherwise
      // asks the server for the session's user.
      Object o = h.get("user");
      if (o != null && (o instanceof A_TUser)) {
          usr = (A_TUser)o;
      } else {    		  
          usr = getUserOfSession(iSessionId);
      }
      h.clear();
      h.put("session.id", iSessionId);
      h.put("user", usr);
      return h;  
   }
   
   public String getLogoutUrl() throws Exception
   {
      // A stateful proxy needs a session; a stateless one sends whatever id it holds, which may be
      // null.
      if (!iStateless) {
         if (iSessionId == null) {
            throw new Exception("EXC-NOTLOGGEDIN");
         }
      }
      Object ret = iClt.RPC(20000,
                            "aa.getlogouturl",
                            new Object[]{iSessionId});
      // Any reply that is not a String yields null instead of an exception.
      return ret != null && (ret instanceof String) ? (String)ret : null;
   }

   public boolean logout() throws Exception {
      // Without a session nothing is sent and false is returned.
      if (iSessionId == null) return false;
      boolean ret = false;
      try {
         // Asks the server to end the session and expect a logout URL; the returned map is not
         // used here.
         doLogout(iSessionId, true);
         // iSessionId is known to be non-null at this point, so reaching this line means the
         // result is true.
         ret = iSessionId != null;
         // When tunneling, the session is also unregistered with A_TSSO after the server logout.
         if (iClt.isTunnelingEnabled()) {
            A_TSSO.unregisterSession(calcUserAgent(iClt.GetIdentification()), iClt.GetHost(), iSessionId);
         }
      } finally {
         // The local session id is cleared even when a call above threw, so a failed logout still
         // leaves the proxy logged out locally while the exception propagates.
         iSessionId = null;
      }
      return ret;
   }
   public boolean logout(final String aSessionId) throws Exception {
      // Only stateless proxies may end a session they were handed; the stored session id is left
      // unchanged.
      if (!iStateless) throw new Exception("EXC-NOTSTATELESS");
      doLogout(aSessionId, true);
      return aSessionId != null;
   }
   /**
    * A null session id sends nothing and returns null; otherwise the reply is cast to a
    * String-to-String map.
    */
   private Hashtable<String, String> doLogout(String aSessionId, final boolean aExpectLogoutUrl) throws Exception {
      Hashtable<String, String> h = null;
      if (aSessionId != null) {
         h = (Hashtable<String, String>)iClt.RPC(30000,
                                                 "aa.logout", 
                                                 new Object[]{aSessionId, aExpectLogoutUrl});
      }
      return h;
   }
   
   // ------------------------------------------------------
   // User management
   // ------------------------------------------------------
   
   public A_TUser getUserOfSession(final String aSessionId) throws Exception {
      // A null session id gives null without a call, as does a reply that is not an A_TUser.
      Object o = aSessionId != null ?
                     iClt.RPC(30000,
                              "aa.getuser",
                              new Object[]{aSessionId}) :
                 null;
      return o != null && (o instanceof A_TUser) ? (A_TUser)o : null;
   }
   
   public A_TUser verifyUserInJWT(final String aJWT) throws Exception {
      // Sends the token to the server for verification; any reply other than an A_TUser, including
      // a rejected token, comes back as null.
      Object o = aJWT != null ?
                     iClt.RPC(30000,
                              "aa.vfyjwt",
                              new Object[]{aJWT}) :
                 null;
      return o != null && (o instanceof A_TUser) ? (A_TUser)o : null;
   }
   
   public A_TUser getUser(final String aFqun) throws Exception {
      // Sends the stored session id without a null check; the name is looked up as given.
      Object o = iClt.RPC(30000,
                          "aa.getuserbyfqun",
                          new Object[]{iSessionId, aFqun});
      return o != null && (o instanceof A_TUser) ? (A_TUser)o : null;
   }

   public boolean touch() throws Exception {
      // Requires a session before the keep-alive call described on doTouch.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doTouch(iSessionId);
   }
   /**
    * The server-side state expires if not used. Call this method, to
    * prevent expiration. Returns true if successful, otherwise false.
    */
   private boolean doTouch(final String aSessionId) throws Exception {
      Object ret = iClt.RPC(30000,
                            "aa.touch",
                            new Object[]{aSessionId});
      return Boolean.TRUE.equals(ret);
   }
   
   public boolean allowSignin(final boolean aAllow) throws Exception {
      // Sends the stored session id without a local null check; success is a Boolean true reply.
      return doAllowSignin(iSessionId, aAllow);
   }
   private boolean doAllowSignin(final String aSessionId,
                                 final boolean aAllow)
   throws Exception
   {
      Object ret = iClt.RPC(30000,
                            "aa.allowsignin",
                            new Object[]{aSessionId, aAllow});
      return Boolean.TRUE.equals(ret);
   }
   
   public int countInternalUsers() throws Exception {
      // Counts users whose column sAEUsersCols[1] equals "I" through one filter passed to
      // countUsers.
      DB_TFilterSet fs = new DB_TFilterSet();
      DB_TFilter f = new DB_TFilter(A_IIF.sAEUsersCols[1],
            												  " = ", 
            												  "I");
      fs.Add(f); 
      return countUsers(fs);
   }
   private int countUsers(final DB_TFilterSet aFS) throws Exception {
      Number n;

      // The filter set travels unchanged; the Number reply is narrowed to int, and a null reply
      // raises NullPointerException.
      n = (Number)iClt.RPC(20000, 
                           "aa.countUsers", 
                           new Object[]{aFS});
      return n.intValue();
   }

   public int countActiveUsers() throws Exception
   {
      Number n;
      // Takes no session id; the reply is cast to Number.
      n = (Number)iClt.RPC(20000,
                           "aa.countActiveUsers");
      return n.intValue(); 
   }

   public int countActiveConnections() throws Exception
   {
      Number n;
      // Takes no session id; the reply is cast to Number like countActiveUsers.
      n = (Number)iClt.RPC(20000,
                           "aa.countActiveConnections");
      return n.intValue(); 
   }

   @SuppressWarnings("unchecked")
   public List<String> listActiveUsers() throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Mode "I" with no user id; the reply is cast to a list of strings.
      return (List<String>)doListActiveUsers(iSessionId, "I", null);
   }

   @SuppressWarnings("unchecked")
   public List<String> listActiveUsersByName() throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Mode "N" with no user id; the reply is cast to a list of strings.
      return (List<String>)doListActiveUsers(iSessionId, "N", null);
   }

   @SuppressWarnings("unchecked")
   public List<Map<String, Object>> listActiveUsersEx() throws Exception
   {
      // Allowed without a session when the client host is the literal "localhost"; a null session
      // id is then sent to the server.
      if (iSessionId == null && !isCallerLocal()) throw new Exception("EXC-NOTLOGGEDIN");
      return (List<Map<String, Object>>)doListActiveUsers(iSessionId, "E", null);
   }

   @SuppressWarnings("unchecked")
   public List<Map<String, Object>> listConnectionsOf(final String aUserId) throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Reuses the "E" mode of listActiveUsersEx but restricts the listing to one user id.
      return (List<Map<String, Object>>)doListActiveUsers(iSessionId, "E", aUserId);
   }
   private Object doListActiveUsers(final String aSessionId, final String aReturnAs, final String aUserId)
   throws Exception
   {
      // The request is built with zipped(), unlike plain RPC calls, and carries session, mode
      // letter and optional user id.
      BGM_TRequest rq = 
         BGM_TRequest
         .builder()
         .timeout(30000)
         .method("aa.listActiveUsers", 
                 new Object[]{aSessionId, aReturnAs, aUserId})
         .zipped()
         .build(); 
      return iClt.RPC(rq); 
   }
   
   public String getMappedSessionId(String aSessionId) throws Exception
   {
      // Requires a session; both the own session id and the other id are sent, and the reply is
      // converted with toString.
      if (iSessionId == null)
            throw new Exception("EXC-NOTLOGGEDIN");
      Object o = iClt.RPC(20000,
            "aa.gmsi", new Object[] { iSessionId, aSessionId });
      return o.toString();
   }
   
   public String redeemMappedSessionId(String aMappedSessionId) throws Exception
   {
      // Needs no session; a null reply raises NullPointerException on toString.
      Object o = iClt.RPC(20000,
            "aa.rmsi", new Object[] { aMappedSessionId });
      return o.toString();
   }
   
   public String getSessionId() { return iSessionId; }
   
   public String addUser(final A_TUser aUsr, final char[] aPassword) 
   throws A_EPasswordException 
   , Exception 
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Accepts users for which isAEUser or isOktaUser is true; other user types are refused
      // before any call.
      if (! aUsr.isAEUser() && ! aUsr.isOktaUser()) throw new Exception("EXC-UNSUPPORTEDUSERTYPE");
      // At least one of password or e-mail must be present; with both missing the call is refused
      // locally.
      if (aPassword == null 
         && aUsr.getEMail() == null) throw new Exception("EXC-MISSINGUSERINFO");
      return doAddUser(iSessionId, aUsr, aPassword);
   }
   
   public String addUser(final A_TUser aUsr) 
   throws A_EPasswordException 
   , Exception 
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // This overload accepts only users for which isAEUser is true and requires an e-mail
      // address, since no password is sent.
      if (!aUsr.isAEUser()) throw new Exception("EXC-UNSUPPORTEDUSERTYPE");
      if (aUsr.getEMail() == null) {
         throw new Exception("EXC-MISSINGUSERINFO");
      }
      return doAddUser(iSessionId, aUsr, null);
   }

   private String doAddUser(final String aSessionId, final A_TUser aUsr, final char[] aPwr)
   throws A_EPasswordException
   , Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.addUser",
                            new Object[]{aSessionId, aUsr, aPwr});
      // A String reply is the new user's id. Anything else is cast to List and thrown as
      // A_EPasswordException, so a null reply surfaces as an exception with a null list.
      if (ret instanceof String) {
         return ret.toString();
      } else {
         throw new A_EPasswordException((List)ret);
      } 
   }
   
   public int changePassword(final String aUserId, char[] aPassword) 
   throws A_EPasswordException
   , Exception 
   {
      // Builds a one-entry update map keyed by the column name sAEUsersCols[4] and reuses the
      // generic updateUser path.
      Hashtable<String, Object> up = new Hashtable<String, Object>(3);
      up.put(A_IIF.sAEUsersCols[4], aPassword);
      return updateUser(aUserId, up);
   }
   
   public int updateUser(final A_TUser aUsr) throws A_EPasswordException, Exception {
      Hashtable<String, Object> up = aUsr.getColsToUpd();
      // A user with no changed columns returns 0 without contacting the server.
      if (up == null) return 0;
      return updateUser(aUsr.getId(), up);
   }
   
   public int updateUser(final String aUserId, final Hashtable<String, Object> aUp) 
   throws A_EPasswordException
   , Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doUpdateUser(iSessionId, aUserId, aUp); 
   }
   
   private int doUpdateUser(final String aSessionId, final String aUserId, final Hashtable<String, Object> aUp)
   throws A_EPasswordException
   , Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.updateUser",
                            new Object[]{aSessionId, aUserId, aUp});
      // A Number reply is the count returned by the server; any other reply is treated as a list
      // of password-rule violations and thrown.
      if (ret instanceof Number) {
         return ((Number)ret).intValue();
      } else {
         throw new A_EPasswordException((List)ret);
      } 
   }

   public int removeUsers(final List<String> aIds) throws Exception {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doRemoveUsers(iSessionId, aIds);
   }

   private int doRemoveUsers(final String aSessionId, final List<String> aIds)
   throws Exception
   {
      Object ret = iClt.RPC(30000,
                            "aa.removeUser",
                            new Object[]{aSessionId, aIds});
      // The Number reply is narrowed to int.
      return ((Number)ret).intValue();
   }
   
   public boolean isAdmin(final String aUserId) throws Exception {
      // Permitted without a session only when the client host is the literal "localhost".
      if (iSessionId == null && !isCallerLocal()) throw new Exception("EXC-NOTLOGGEDIN");
      // The first argument is sent as null rather than the stored session id.
      Object ret = iClt.RPC(30000,
                            "aa.isAdm",
                            new Object[]{null, aUserId});
      return Boolean.TRUE.equals(ret);
   }
   
   public List<A_TUser> listAdmins() throws Exception {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // The reply is cast to a list of A_TUser without checking its element types.
      return doListAdmins(iSessionId); 
   }
   
   @SuppressWarnings("unchecked")
   private List<A_TUser> doListAdmins(final String aSessionId) throws Exception {
      Object ret = iClt.RPC(30000,
                            "aa.listAdmins",
                            new Object[]{aSessionId});
      return (List<A_TUser>)ret;
   }

   public int findUser(final DB_TFilterSet aFS, final short[] aCols, final String aOrdBy)
   throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Returns the server's count as int; the column array is converted to a Short vector for the
      // wire.
      return doFindUser(iSessionId, aFS, aCols, aOrdBy);
   }

   private int doFindUser(final String aSessionId, 
                          final DB_TFilterSet aFS,
                          final short[] aCols,
                          final String aOrdBy)
   throws Exception
   {
      // A null filter set is sent as the BG_TAnyNull instance because the argument array needs a
      // placeholder for null.
      Object ret = iClt.RPC(30000,
                            "aa.findUser",
                            new Object[]{aSessionId, 
                                         aFS != null ? aFS : BG_TAnyNull.sInstance, 
                                         Arr2ShortVec(aCols), 
                                         aOrdBy});
      return ((Number)ret).intValue();
   }
   
   public int listUsers(final List<A_TUser> aUsers,
                        final DB_TFilterSet aFS, 
                        final short[] aCols, 
                        final int aFrom, 
                        final int aCount)
   throws Exception
   {
      // Sends the stored session id without a local null check.
      return doListUsers(iSessionId, aUsers, aFS, aCols, aFrom, aCount);
   }
   @SuppressWarnings("unchecked")
   private int doListUsers(final String aSessionId,
                           final List<A_TUser> aUsers,
                           final DB_TFilterSet aFS,
                           final short[] aCols,
                           final int aFrom,
                           final int aCount)
   throws Exception
   {
      Hashtable<String, Object> ht;
      // Zipped paged request: filter, columns, start offset and count go to the server unchanged.
      BGM_TRequest rq = 
         BGM_TRequest
         .builder()
         .timeout(30000)
         .method("aa.listUsers", new Object[]{aSessionId, 
                                              aFS != null ? aFS : BG_TAnyNull.sInstance, 
                                              Arr2ShortVec(aCols), 
                                              aFrom, 
                                              aCount})
         .zipped()
         .build(); 
      // The reply map holds "total" and "hits". The caller's list is cleared and refilled with the
      // hits, and the total is returned, so with a total of 120 and 50 hits sent the list holds 50
      // and 120 is returned. A missing "total" raises NullPointerException.
      ht = (Hashtable<String, Object>)iClt.RPC(rq); 
      int total = ((Number)ht.get("total")).intValue();
      List<A_TUser> l = (List<A_TUser>)ht.get("hits");
      aUsers.clear();
      if (l != null) {
         aUsers.addAll(l);
      }
      return total;
   }
   
   // --------------------------------------------------------------------------
   // Groups
   // --------------------------------------------------------------------------
   
   public int updateGroup(final A_TGroup aGrp) throws Exception {
      // A group with no changed columns returns 0 without a server call.
      Hashtable<String, Object> up = aGrp.getColsToUpd();
      if (up == null) return 0;
      return updateGroup(aGrp.getId(), up);
   }
   
   public int updateGroup(final String aGroupId, final Hashtable<String, Object> aUp) throws Exception
   {
      // The update map is sent as-is; its keys are column names chosen by the caller.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doUpdateGroup(iSessionId, aGroupId, aUp); 
   }
   
   private int doUpdateGroup(final String aSessionId, final String aGroupId, final Hashtable<String, Object> aUp)
   throws Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.updGroup",
                            new Object[]{aSessionId, aGroupId, aUp});
      return ((Number)ret).intValue();
   }

   public String addGroup(final A_TGroup aGrp) throws Exception {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Returns the reply cast to String.
      return doAddGroup(iSessionId, aGrp); 
   }

   private String doAddGroup(final String aSessionId, final A_TGroup aGrp)
   throws Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.addGroup",
                            new Object[]{aSessionId, aGrp});
      return (String)ret;
   }
   
   public int removeGroups(final List<String> aIds) throws Exception {
      // Sends the whole id list in one call and returns the server's count.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doRemoveGroups(iSessionId, aIds); 
   }

   private int doRemoveGroups(final String aSessionId, final List<String> aIds)
   throws Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.removeGroup",
                            new Object[]{aSessionId, aIds});
      return ((Number)ret).intValue();
   }
   
   public int listGroups(final List<A_TGroup> aGrps,
                         final DB_TFilterSet aFS, 
                         final short[] aCols, 
                         final int aFrom, 
                         final int aCount)
   throws Exception
   {
      // Unlike listUsers, this listing refuses to run without a session.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doListGroups(iSessionId, aGrps, aFS, aCols, aFrom, aCount);
   }
   @SuppressWarnings("unchecked")
   private int doListGroups(final String aSessionId,
                            final List<A_TGroup> aGrps,
                            final DB_TFilterSet aFS,
                            final short[] aCols,
                            final int aFrom,
                            final int aCount)
                            throws Exception
   {
      Hashtable<String, Object> ht;
      // Same zipped paged request and "total"/"hits" reply handling as doListUsers, against
      // aa.listGroups.
      BGM_TRequest rq = 
         BGM_TRequest
         .builder()
         .timeout(30000)
         .method("aa.listGroups", new Object[]{aSessionId, 
                                               aFS != null ? aFS : BG_TAnyNull.sInstance, 
            		                           Arr2ShortVec(aCols), 
            		                           aFrom, 
            		                           aCount})
         .zipped()
         .build(); 
      // The caller's list is cleared before the hits are added, so it never keeps entries from an
      // earlier page.
      ht = (Hashtable<String, Object>)iClt.RPC(rq); 
      int total = ((Number)ht.get("total")).intValue();
      List<A_TGroup> l = (List<A_TGroup>)ht.get("hits");
      aGrps.clear();
      if (l != null) {
         aGrps.addAll(l);
      }
      return total;
   }
   
   // --------------------------------------------------------------------------
   // Group Memberships
   // --------------------------------------------------------------------------

   public int addUser2Groups(final String aUserId, final List<String> aGroupIds) throws Exception {
      // Adds one user to several groups in one call and returns the server's count.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doAddUser2Groups(iSessionId, aUserId, aGroupIds); 
   }

   private int doAddUser2Groups(final String aSessionId, final String aUserId, final List<String> aGroupIds)
   throws Exception 
   {
      // Wire order is session, user id, group id list.
      Object ret = iClt.RPC(30000,
                            "aa.addg2u",
                            new Object[]{aSessionId, aUserId, aGroupIds});
      return ((Number)ret).intValue();
   }
   public int removeUserFromGroups(final String aUserId, final List<String> aGroupIds) throws Exception {
      // Removes one user from several groups in one call.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doRemoveUserFromGroups(iSessionId, aUserId, aGroupIds); 
   }

   private int doRemoveUserFromGroups(final String aSessionId, final String aUserId, final List<String> aGroupIds)
   throws Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.remgfu",
                            new Object[]{aSessionId, aUserId, aGroupIds});
      return ((Number)ret).intValue();
   }

   public int addUsers2Group(final List<String> aUserIds, final String aGroupId) throws Exception {
      // Adds many users to one group; wire order is session, user id list, group id.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doAddUsers2Group(iSessionId, aUserIds, aGroupId); 
   }

   private int doAddUsers2Group(final String aSessionId, final List<String> aUserIds, final String aGroupId)
   throws Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.addu2g",
                            new Object[]{aSessionId, aUserIds, aGroupId});
      return ((Number)ret).intValue();
   }
   public int removeUsersFromGroup(final List<String> aUserIds, final String aGroupId) throws Exception {
      // Mirror of addUsers2Group for removal, with the same argument order.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doRemoveUsersFromGroup(iSessionId, aUserIds, aGroupId); 
   }

   private int doRemoveUsersFromGroup(final String aSessionId, final List<String> aUserIds, final String aGroupId)
   throws Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.remufg",
                            new Object[]{aSessionId, aUserIds, aGroupId});
      return ((Number)ret).intValue();
   }
   
   public List<String> listUsersOfGroup(final String aGroupId) throws Exception {
      // Returns member ids as strings; listUsersOfGroupEx returns full A_TUser objects instead.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doListUsersOfGroup(iSessionId, aGroupId);
   }
   
   @SuppressWarnings("unchecked")
   private List<String> doListUsersOfGroup(final String aSessionId, final String aGroupId)
   throws Exception 
   {
      // Zipped request because member lists can be large; the reply is cast to a list of strings.
      BGM_TRequest rq = 
         BGM_TRequest
         .builder()
         .timeout(30000)
         .method("aa.listUsersOfGroup", new Object[]{aSessionId, aGroupId})
         .zipped()
         .build(); 
      return (List<String>)iClt.RPC(rq);
   }
   
   public List<A_TUser> listUsersOfGroupEx(final String aGroupId) throws Exception {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doListUsersOfGroupEx(iSessionId, aGroupId);
   }
   
   @SuppressWarnings("unchecked")
   private List<A_TUser> doListUsersOfGroupEx(final String aSessionId, final String aGroupId)
   throws Exception 
   {
      // Same zipped request shape as doListUsersOfGroup, against the Ex endpoint returning user
      // objects.
      BGM_TRequest rq = 
         BGM_TRequest
         .builder()
         .timeout(30000)
         .method("aa.listUsersOfGroupEx", new Object[]{aSessionId, aGroupId})
         .zipped()
         .build(); 
      return (List<A_TUser>)iClt.RPC(rq);
   }
   
   public List<String> listGroupsOfUser(final String aUserId) throws Exception {
      // Returns only group ids; listGroupsOfUserEx returns A_TGroup objects.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doListGroupsOfUser(iSessionId, aUserId);
   }
   
   @SuppressWarnings("unchecked")
   private List<String> doListGroupsOfUser(final String aSessionId, final String aUserId)
   throws Exception 
   {
      // A plain, unzipped RPC, unlike the group-member listing.
      Object ret = iClt.RPC(30000,
                            "aa.listGroupsOfUser",
                            new Object[]{aSessionId, aUserId});
      return (List<String>)ret;
   }
   
   public List<A_TGroup> listGroupsOfUserEx(final String aUserId) throws Exception {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doListGroupsOfUserEx(iSessionId, aUserId);
   }
   
   @SuppressWarnings("unchecked")
   private List<A_TGroup> doListGroupsOfUserEx(final String aSessionId, final String aUserId)
   throws Exception 
   {
      // The reply is cast to a list of A_TGroup without checking element types.
      Object ret = iClt.RPC(30000,
                            "aa.listGroupsOfUserEx",
                            new Object[]{aSessionId, aUserId});
      return (List<A_TGroup>)ret;
   }

   // --------------------------------------------------------------------------
   // Roles
   // --------------------------------------------------------------------------
   
   public String addRole(final A_TRole aRole) throws Exception {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Returns the reply cast to String.
      return doAddRole(iSessionId, aRole); 
   }

   private String doAddRole(final String aSessionId, final A_TRole aRole)
   throws Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.addRole",
                            new Object[]{aSessionId, aRole});
      return (String)ret;
   }
   
   public int removeRoles(final List<String> aIds) throws Exception {
      // Sends the whole id list in one call and returns the server's count.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doRemoveRoles(iSessionId, aIds); 
   }
   
   private int doRemoveRoles(final String aSessionId, final List<String> aIds)
   throws Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.removeRole",
                            new Object[]{aSessionId, aIds});
      return ((Number)ret).intValue();
   }

   public int updateRole(final A_TRole aRole) throws Exception {
      // A role with no changed columns returns 0 without a server call.
      Hashtable<String, Object> up = aRole.getColsToUpd();
      if (up == null) return 0;
      return updateRole(aRole.getId(), up);
   }
   
   public int updateRole(final String aRoleId, final Hashtable<String, Object> aUp) throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doUpdateRole(iSessionId, aRoleId, aUp); 
   }
   
   private int doUpdateRole(final String aSessionId, final String aRoleId, final Hashtable<String, Object> aUp)
   throws Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.updateRole",
                            new Object[]{aSessionId, aRoleId, aUp});
      return ((Number)ret).intValue();
   }
   
   public int listRoles(final List<A_TRole> aRoles,
                        final DB_TFilterSet aFS, 
                        final short[] aCols, 
                        final int aFrom, 
                        final int aCount)
   throws Exception
   {
      // Requires a session, like listGroups.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doListRoles(iSessionId, aRoles, aFS, aCols, aFrom, aCount);
   }
   @SuppressWarnings("unchecked")
   private int doListRoles(final String aSessionId,
                           final List<A_TRole> aRoles,
                           final DB_TFilterSet aFS,
                           final short[] aCols,
                           final int aFrom,
                           final int aCount)
                           throws Exception
   {
      Hashtable<String, Object> ht;
      // Same zipped paged request and "total"/"hits" reply handling as doListUsers, against
      // aa.listRoles.
      BGM_TRequest rq = 
         BGM_TRequest
         .builder()
         .timeout(30000)
         .method("aa.listRoles", new Object[]{aSessionId, 
                                              aFS != null ? aFS : BG_TAnyNull.sInstance, 
            		                          Arr2ShortVec(aCols), 
            		                          aFrom, 
            		                          aCount})
         .zipped()
         .build(); 
      ht = (Hashtable<String, Object>)iClt.RPC(rq); 
      int total = ((Number)ht.get("total")).intValue();
      List<A_TRole> l = (List<A_TRole>)ht.get("hits");
      aRoles.clear();
      if (l != null) {
         aRoles.addAll(l);
      }
      return total;
   }
   
   // --------------------------------------------------------------------------
   // Role Assignments
   // --------------------------------------------------------------------------

   public int addRoles2User(final List<String> aRoleIds, final String aUserId) throws Exception {
      // Assigns several roles to one user; wire order is session, role ids, user id.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doAddRoles2User(iSessionId, aRoleIds, aUserId); 
   }

   private int doAddRoles2User(final String aSessionId, final List<String> aRoleIds, final String aUserId)
   throws Exception 
   {
      // The Number reply is narrowed to int.
      Object ret = iClt.RPC(30000,
                            "aa.addr2u",
                            new Object[]{aSessionId, aRoleIds, aUserId});
      return ((Number)ret).intValue();
   }

   public int addRole2Users(final String aRoleId, final List<String> aUserIds) throws Exception {
      // Assigns one role to several users; wire order is session, role id, user ids.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doAddRole2Users(iSessionId, aRoleId, aUserIds); 
   }

   private int doAddRole2Users(final String aSessionId, final String aRoleId, final List<String> aUserIds)
   throws Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.addu2r",
                            new Object[]{aSessionId, aRoleId, aUserIds});
      return ((Number)ret).intValue();
   }
   
   public int removeRolesFromUser(final List<String> aRoleIds, final String aUserId) throws Exception {
      // Mirror of addRoles2User for removal.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doRemoveRolesFromUser(iSessionId, aRoleIds, aUserId); 
   }

   private int doRemoveRolesFromUser(final String aSessionId, final List<String> aRoleIds, final String aUserId)
   throws Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.remrfu",
                            new Object[]{aSessionId, aRoleIds, aUserId});
      return ((Number)ret).intValue();
   }
   
   public int removeRoleFromUsers(final String aRoleId, final List<String> aUserIds) throws Exception {
      // Mirror of addRole2Users for removal.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doRemoveRoleFromUsers(iSessionId, aRoleId, aUserIds); 
   }

   private int doRemoveRoleFromUsers(final String aSessionId, final String aRoleId, final List<String> aUserIds)
   throws Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.remufr",
                            new Object[]{aSessionId, aRoleId, aUserIds});
      return ((Number)ret).intValue();
   }
   
   public int addRoles2Group(final List<String> aRoleIds, final String aGroupId) throws Exception {
      // Assigns several roles to one group; wire order is session, role ids, group id.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doAddRoles2Group(iSessionId, aRoleIds, aGroupId); 
   }

   private int doAddRoles2Group(final String aSessionId, final List<String> aRoleIds, final String aGroupId)
   throws Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.addr2g",
                            new Object[]{aSessionId, aRoleIds, aGroupId});
      return ((Number)ret).intValue();
   }
   
   public int removeRolesFromGroup(final List<String> aRoleIds, final String aGroupId) throws Exception {
      // Mirror of addRoles2Group for removal.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doRemoveRolesFromGroup(iSessionId, aRoleIds, aGroupId); 
   }

   private int doRemoveRolesFromGroup(final String aSessionId, final List<String> aRoleIds, final String aGroupId)
   throws Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.remrfg",
                            new Object[]{aSessionId, aRoleIds, aGroupId});
      return ((Number)ret).intValue();
   }
   
   public List<String> listRolesOfUser(final String aUserId) throws Exception {
      // Returns the role ids directly assigned to the user; listUserViaRoleTags builds on this
      // list.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doListRolesOfUser(iSessionId, aUserId);
   }
   
   @SuppressWarnings("unchecked")
   private List<String> doListRolesOfUser(final String aSessionId, final String aUserId)
   throws Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.listRolesOfUser",
                            new Object[]{aSessionId, aUserId});
      return (List<String>)ret;
   }
   
   public List<A_TRole> listRolesOfUserEx(final String aUserId) throws Exception {
      // Same query as listRolesOfUser, returning A_TRole objects.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doListRolesOfUserEx(iSessionId, aUserId);
   }
   
   @SuppressWarnings("unchecked")
   private List<A_TRole> doListRolesOfUserEx(final String aSessionId, final String aUserId)
   throws Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.listRolesOfUserEx",
                            new Object[]{aSessionId, aUserId});
      return (List<A_TRole>)ret;
   }
   
   public List<String> listRolesOfGroup(final String aGroupId) throws Exception {
      // Returns the role ids assigned to the group.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doListRolesOfGroup(iSessionId, aGroupId);
   }
   
   @SuppressWarnings("unchecked")
   private List<String> doListRolesOfGroup(final String aSessionId, final String aGroupId)
   throws Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.listRolesOfGroup",
                            new Object[]{aSessionId, aGroupId});
      return (List<String>)ret;
   }
   
   public List<A_TRole> listRolesOfGroupEx(final String aGroupId) throws Exception {
      // Same query as listRolesOfGroup, returning A_TRole objects.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doListRolesOfGroupEx(iSessionId, aGroupId);
   }
   
   @SuppressWarnings("unchecked")
   private List<A_TRole> doListRolesOfGroupEx(final String aSessionId, final String aGroupId)
   throws Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.listRolesOfGroupEx",
                            new Object[]{aSessionId, aGroupId});
      return (List<A_TRole>)ret;
   }
   
   public List<String> calcAllRolesOfUser(final String aUserId) 
   throws Exception
   {
      // Sends the session and user id to aa.calcAllRolesOfUser and returns the reply cast to a
      // list of role id strings.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doCalcAllRolesOfUser(iSessionId, aUserId);
   }
   
   @SuppressWarnings("unchecked")
   private List<String> doCalcAllRolesOfUser(final String aSessionId, final String aUserId)
   throws Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.calcAllRolesOfUser",
                            new Object[]{aSessionId, aUserId});
      return (List<String>)ret;
   }

   // --------------------------------------------------------------------------
   // Permissions
   // --------------------------------------------------------------------------

   public int addPermission(final List<String> aPermissions,
                            final String aRoleId) throws Exception {
      // Adds permission strings to one role in a single call and returns the server's count.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doAddPermission(iSessionId, aPermissions, aRoleId); 
   }
   
   private int doAddPermission(final String aSessionId,
                               final List<String> aPermissions,
                               final String aRoleId)
   throws Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.addPermission",
                            new Object[]{aSessionId, aPermissions, aRoleId});
      return ((Number)ret).intValue();
   }

   public int removePermission(final List<String> aPermissions,
                               final String aRoleId) throws Exception {
      // Mirror of addPermission for removal.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doRemovePermission(iSessionId, aPermissions, aRoleId); 
   }
   
   private int doRemovePermission(final String aSessionId,
                                  final List<String> aPermissions,
                                  final String aRoleId)
   throws Exception 
   {
      Object ret = iClt.RPC(30000,
                            "aa.remPermission",
                            new Object[]{aSessionId, aPermissions, aRoleId});
      return ((Number)ret).intValue();
   }
   
   public List<Boolean> hasPermission(final List<String> aPermissions) 
   throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // The result list is meant to line up with the requested permissions; the 60000 timeout is
      // twice that of most user calls.
      return doHasPermission(iSessionId, aPermissions);
   }
   
   @SuppressWarnings("unchecked")
   private List<Boolean> doHasPermission(final String aSessionId, final List<String> aPermissions)
   throws Exception 
   {
      Object ret = iClt.RPC(60000,
                            "aa.hasPermission",
                            new Object[]{aSessionId, aPermissions});
      return (List<Boolean>)ret;
   }
   
   public List<Boolean> hasPermissionViaGroupOrRole(final String aUserId,
                                                    final List<String> aPermissions) 
   throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Checks another user's permissions under the caller's session.
      return doHasPermissionViaGroupOrRole(iSessionId, aUserId, aPermissions);
   }
   
   @SuppressWarnings("unchecked")
   private List<Boolean> doHasPermissionViaGroupOrRole(final String aSessionId,
                                                       final String aUserId,
                                                       final List<String> aPermissions)
   throws Exception 
   {
      // The server receives the permission list before the user id, the reverse of this method's
      // parameter order.
      Object ret = iClt.RPC(60000,
                            "aa.hasPermissionViaGorR",
                            new Object[]{aSessionId, aPermissions, aUserId});
      return (List<Boolean>)ret;
   }
   
   public List<String> listPermissionsOfRole(final String aRoleId) throws Exception {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doListPermissionsOfRole(iSessionId, aRoleId);
   }
   
   @SuppressWarnings("unchecked")
   private List<String> doListPermissionsOfRole(final String aSessionId, final String aRoleId)
   throws Exception 
   {
      // Returns the role's permission strings.
      Object ret = iClt.RPC(30000,
                            "aa.listPermissionsOfRole",
                            new Object[]{aSessionId, aRoleId});
      return (List<String>)ret;
   }
   
   // --------------------------------------------------------------------------
   // UTokens
   // --------------------------------------------------------------------------
   
   @SuppressWarnings("unchecked")
   public Hashtable<String, Object> verifyUToken(final String aUToken, final boolean aIssueLoginInfo)
   throws Exception 
   {
      // Not zipped. aIssueLoginInfo is forwarded, and loginUToken sets it true so the reply can be
      // used as a login result.
      BGM_TRequest rq = 
         BGM_TRequest
         .builder()
         .timeout(30000)
         .method("aa.vfyutoken", new Object[]{aUToken, aIssueLoginInfo})
         .build();
      Object ret = iClt.RPC(rq);
      // Any reply that is not a Hashtable, including a rejected token, gives null instead of an
      // exception.
      return ret != null && (ret instanceof Hashtable) ? (Hashtable<String, Object>)ret : null;
   }

   public String generateUToken(final String aUserId, final String aData)
   throws Exception 
   {
      // The session check happens inside doGenerateUToken, on the stored id rather than on the
      // argument.
      return doGenerateUToken(iSessionId, aUserId, aData); 
   }
   
   private String doGenerateUToken(final String aSessionId, final String aUserId, final String aData)
   throws Exception 
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      BGM_TRequest rq = 
         BGM_TRequest
         .builder()
         .timeout(30000)
         .method("aa.genutoken", new Object[]{aSessionId, aUserId, aData})
         .build(); 
      Object ret = iClt.RPC(rq);
      // A non-String reply gives null.
      return ret != null && (ret instanceof String) ? (String)ret : null;
   }
   
   public int updateUToken(final String aPath, final String aToken)
   throws Exception 
   {
      return doUpdateUToken(iSessionId, aPath, aToken); 
   }

   private int doUpdateUToken(final String aSessionId, final String aPath, final String aToken)
   throws Exception 
   {
      // Uses a shorter 20000 timeout than the other token calls; the session check again reads the
      // stored id.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      BGM_TRequest rq = 
         BGM_TRequest
         .builder()
         .timeout(20000)
         .method("aa.updutoken", new Object[]{aSessionId, aPath, aToken})
         .build(); 
      Object ret = iClt.RPC(rq);
      // A null or non-numeric reply counts as 0.
      return ret != null && (ret instanceof Number) ? ((Number)ret).intValue() : 0;
   }
   
   public List<Boolean> revokeUToken(final List<String> aUtokens)
   throws Exception 
   {
      return doRevokeUToken(iSessionId, aUtokens); 
   }
   
   @SuppressWarnings("unchecked")
   private List<Boolean> doRevokeUToken(final String aSessionId, final List<String> aUTokens)
   throws Exception 
   {
      // The reply is cast to a list of Booleans, one per submitted token.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      BGM_TRequest rq = 
         BGM_TRequest
         .builder()
         .timeout(30000)
         .method("aa.revokeutoken", new Object[]{aSessionId, aUTokens})
         .build(); 
      return (List<Boolean>)iClt.RPC(rq);
   }
   
   public int listUTokens(final List<A_TUToken> aUTokens,
                          final DB_TFilterSet aFS, 
                          final short[] aCols, 
                          final int aFrom, 
                          final int aCount)
   throws Exception
   {
      // Sends the stored session id without a local null check, like listUsers.
      return doListUTokens(iSessionId, aUTokens, aFS, aCols, aFrom, aCount);
   }
   @SuppressWarnings("unchecked")
   private int doListUTokens(final String aSessionId,
                            final List<A_TUToken> aUTokens,
                            final DB_TFilterSet aFS,
                            final short[] aCols,
                            final int aFrom,
                            final int aCount)
   throws Exception
   {
      Hashtable<String, Object> ht;
      // Same zipped paged request and "total"/"hits" reply handling as doListUsers, against
      // aa.listutokens.
      BGM_TRequest rq = 
         BGM_TRequest
         .builder()
         .timeout(30000)
         .method("aa.listutokens", new Object[]{aSessionId, 
                                                aFS != null ? aFS : BG_TAnyNull.sInstance, 
                                                Arr2ShortVec(aCols), 
                                                aFrom, 
                                                aCount})
         .zipped()
         .build(); 
      ht = (Hashtable<String, Object>)iClt.RPC(rq); 
      int total = ((Number)ht.get("total")).intValue();
      List<A_TUToken> l = (List<A_TUToken>)ht.get("hits");
      aUTokens.clear();
      if (l != null) {
         aUTokens.addAll(l);
      }
      return total;
   }

   // --------------------------------------------------------------------------
   // Migrate
   // --------------------------------------------------------------------------
   
   public void migrateWinUsers(String aThisHost,
                               String aThisInstallationControlPaths,
                               List<String> aThisInstallationUserExclusions,
                               String aThisInstallationPrefixFilter) 
   throws Exception
   {
      throw new Exception();
   }
   
   public String migrateWinUser(final String aUserId,
                                final String aWinUsrDir,
                                final List<String> aGroups,
                                final String aSettings) 
   throws Exception
   {
      // Requires a session before migrating a single user.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doMigrateWinUser(iSessionId, aUserId, aWinUsrDir, aGroups, aSettings);
   }
   private String doMigrateWinUser(final String aSessionId, 
                                   final String aUserId,
                                   final String aWinUsrDir,
                                   final List<String> aGroups,
                                   final String aSettings) 
   throws Exception
   {
      // Uses a 120000 timeout; a reply that is not a String gives null.
      Object ret = iClt.RPC(120000,
                            "aa.migratewinuser",
                            new Object[]{aSessionId, aUserId, aWinUsrDir, aGroups, aSettings});
      return ret instanceof String ? (String)ret : null;
   }
   
   // --------------------------------------------------------------------------
   // User Data
   // --------------------------------------------------------------------------
   
   private byte[] getUserData(final String aName) throws Exception {
      // A null user id is passed to the entity-id slot.
      return getUserData(null, aName);
   }
   private byte[] getUserData(final String aUserId, final String aName) throws Exception {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Reads under the fixed tag id "DATABLOCK"; the bytes come from doGetMiscDataId.
      return doGetMiscDataId(iSessionId, aUserId, aName, "DATABLOCK");
   }
   private boolean setUserData(final String aName, final byte aConts[]) throws Exception {
      // A null user id is passed to the entity-id slot.
      return setUserData(null, aName, aConts);
   }
   private boolean setUserData(final String aUserId, final String aName, final byte aConts[]) throws Exception {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Stores under entity type "U"; only a Boolean true reply counts as stored.
      return Boolean.TRUE.equals(doSetMiscDataId(iSessionId, aUserId, "U", aName, "DATABLOCK", aConts));
   }
   private int removeUserData(final String aName) throws Exception {
      // A null user id is passed to the entity-id slot.
      return removeUserData(null, aName);
   }
   private int removeUserData(final String aUserId, final String aName) throws Exception {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Sending null contents deletes the entry; the reply is then cast to Number, so a null reply
      // raises NullPointerException.
      return ((Number)doSetMiscDataId(iSessionId, aUserId, "U", aName, "DATABLOCK", null)).intValue();
   }
   
   // --------------------------------------------------------------------------
   // Group Data
   // --------------------------------------------------------------------------
   
   private byte[] getGroupData(final String aGroupId, final String aName) throws Exception {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Same as getUserData but keyed by group id.
      return doGetMiscDataId(iSessionId, aGroupId, aName, "DATABLOCK");
   }
   private boolean setGroupData(final String aGroupId, final String aName, final byte aConts[]) throws Exception {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Stores under entity type "G" with the "DATABLOCK" tag.
      return Boolean.TRUE.equals(doSetMiscDataId(iSessionId, aGroupId, "G", aName, "DATABLOCK", aConts));
   }

   private int removeGroupData(final String aGroupId, final String aName) throws Exception {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Null contents delete the entry; the reply is read as a count.
      return ((Number)doSetMiscDataId(iSessionId, aGroupId, "G", aName, "DATABLOCK", null)).intValue();
   }
   
   // --------------------------------------------------------------------------
   // Group Tags
   // --------------------------------------------------------------------------
   
   public int addGroupTags(final String aGroupId, final String aTagId, final List<String> aTags) 
   throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Group tags are stored under entity type "G"; adding returns the server's count.
      return doAddMiscTagId(iSessionId, aGroupId, "G", aTagId, aTags); 
   }

   public int removeGroupTags(final String aGroupId, final String aTagId, final List<String> aTags) 
   throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Removes the listed tag values for the tag id from the group.
      return doRemoveMiscTagId(iSessionId, aGroupId, "G", aTagId, aTags); 
   }
   
   public int setGroupTags(final String aGroupId, final String aTagId, final List<String> aTags) 
   throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Sends the given list for the tag id through aa.setmtid and returns the server's count.
      return doSetMiscTagId(iSessionId, aGroupId, "G", aTagId, aTags); 
   }

   public List<String> listGroupTags(final String[] aGroupIds, final String aTagId) 
   throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // The group id array becomes an "in" filter, so tags of several groups come back in one
      // merged list.
      return doListTags(aGroupIds, aTagId); 
   }
   
   // --------------------------------------------------------------------------
   // Role Data
   // --------------------------------------------------------------------------
   
   private byte[] getRoleData(final String aRoleId, final String aName) throws Exception {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Same as getUserData but keyed by role id.
      return doGetMiscDataId(iSessionId, aRoleId, aName, "DATABLOCK");
   }
   private boolean setRoleData(final String aRoleId, final String aName, final byte aConts[]) throws Exception {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Stores under entity type "R" with the "DATABLOCK" tag.
      return Boolean.TRUE.equals(doSetMiscDataId(iSessionId, aRoleId, "R", aName, "DATABLOCK", aConts));
   }
   private int removeRoleData(final String aRoleId, final String aName) throws Exception {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Null contents delete the entry; the reply is read as a count.
      return ((Number)doSetMiscDataId(iSessionId, aRoleId, "R", aName, "DATABLOCK", null)).intValue();
   }
   
   // --------------------------------------------------------------------------
   // Role Tags
   // --------------------------------------------------------------------------

   /**
    * Adds tickets to a role aka the 'Favorite Tickets'.
    */
   public int addRoleFavoriteTickets(final String aRoleId, final List<String> aTickets) 
   throws Exception
   {
      // Uses the fixed tag id "FAVTIC" on the role.
      return addRoleTags(aRoleId, "FAVTIC", aTickets);
   }

   /**
    * Removes the tickets from a role aka the 'Favorite Tickets'.
    */
   public int removeRoleFavoriteTickets(final String aRoleId, final List<String> aTickets) 
   throws Exception
   {
      return removeRoleTags(aRoleId, "FAVTIC", aTickets);
   }
   
   /**
    * Returns the tickets of a role aka the 'Favorite Tickets'.
    */
   public List<String> listRoleFavoriteTickets(final String aRoleId)
   throws Exception
   {
      // Wraps the single role id in an array for the multi-entity tag query.
      return listRoleTags(new String[]{aRoleId}, "FAVTIC");
   }
   
   /**
    * Returns the 'Favorite Tickets' of a user, or null if the server
    * returns no list.
    */
   @SuppressWarnings("unchecked")
   public List<String> listUserFavoriteTickets(final String aUserId)
   throws Exception
   {
      // A reply that is not a List comes back as null.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      Object o = iClt.RPC(30000, 
                          "aa.luft", 
                          new Object[]{iSessionId, aUserId});
      return o != null && (o instanceof List) ? (List<String>)o : null; 
   }
   
   /**
    * Returns the favorite tickets of the logged in user.
    */
   @SuppressWarnings("unchecked")
   public List<Map<String,Object>> getFavoriteTickets() 
   throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Reads the logged-in user's favorites as a list of maps; any other reply type gives null.
      Object o = iClt.RPC(30000, 
                          "aa.gftics", 
                          new Object[]{iSessionId});
      return o != null && (o instanceof List) ? (List<Map<String,Object>>)o : null; 
   }
   
   /**
    * Stores a user's structure of tickets and folders.
    */
   public void setFavoriteTicketsStructure(final List<Map<String,Object>> aStructure)
   throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // The reply is discarded; only an exception signals failure.
      iClt.RPC(30000, 
               "aa.sfts", 
               new Object[]{iSessionId, aStructure});
   }
   
   /**
    * Returns a user's structure of tickets and folders.
    */
   @SuppressWarnings("unchecked")
   public List<Map<String,Object>> getFavoriteTicketsStructure() 
   throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // A reply that is not a List comes back as null.
      Object o = iClt.RPC(30000, 
                          "aa.gfts", 
                          new Object[]{iSessionId});
      return o != null && (o instanceof List) ? (List<Map<String,Object>>)o : null; 
   }
   
   /**
    * Adds one or more Smart View paths to a role.
    */
   public int addRoleSmartViews(final String aRoleId, final List<String> aSmartViews) 
   throws Exception
   {
      // The view paths are stored as tag values under sTagSmartView.
      return addRoleTags(aRoleId, sTagSmartView, aSmartViews);
   }
   
   /**
    * Removes one or more Smart View paths from a role.
    */
   public int removeRoleSmartViews(final String aRoleId, final List<String> aSmartViews) 
   throws Exception
   {
      return removeRoleTags(aRoleId, sTagSmartView, aSmartViews);
   }
   /**
    * List all Smart View paths assigned to a role.
    */
   public List<String> listRoleSmartViews(final String aRoleId)
   throws Exception
   {
      // Wraps the single role id in an array for the multi-entity tag query.
      return listRoleTags(new String[]{aRoleId}, sTagSmartView);
   }

   /**
    * List the Smart View paths assigned to user via a role.
    */
   public List<String> listUserSmartViews(final String aUserId)
   throws Exception
   {
      // Collects view paths through the user's directly assigned roles, via listUserViaRoleTags.
      return listUserViaRoleTags(aUserId, sTagSmartView);
   }
   
   public int addRoleTags(final String aRoleId, final String aTagId, final List<String> aTags) 
   throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Role tags use entity type "R"; the tag id separates kinds such as favorites and views.
      return doAddMiscTagId(iSessionId, aRoleId, "R", aTagId, aTags); 
   }

   public int removeRoleTags(final String aRoleId, final String aTagId, final List<String> aTags) 
   throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Removes the listed tag values for the tag id from the role.
      return doRemoveMiscTagId(iSessionId, aRoleId, "R", aTagId, aTags); 
   }
   
   public int setRoleTags(final String aRoleId, final String aTagId, final List<String> aTags) 
   throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Sends the given list for the tag id through aa.setmtid and returns the server's count.
      return doSetMiscTagId(iSessionId, aRoleId, "R", aTagId, aTags); 
   }

   public List<String> listRoleTags(final String[] aRoles, final String aTagId) 
   throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Every role id in the array joins the "in" filter of doListTags.
      return doListTags(aRoles, aTagId); 
   }
   
   /**
    * Lists all tags of a tag-id assigned to the roles of a user.
    */
   public List<String> listUserViaRoleTags(final String aUserId, final String aTagId) 
   throws Exception
   {
      // Checks the session before the two dependent calls below, which would also check it.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      List<String> l, roles;
      
      l = null;
      // Only roles assigned directly to the user are used here, not the result of
      // calcAllRolesOfUser.
      roles = listRolesOfUser(aUserId);
      // A user with no roles yields null rather than an empty list, and no tag query is sent.
      if (roles != null && roles.size() > 0) {
         l = listRoleTags(roles.toArray(new String[roles.size()]),
                          aTagId);
      }
      return l; 
   }
   
   private List<String> doListTags(final String[] aEntities, final String aTagId) 
   throws Exception
   {
      List<String> tags; 
      DB_TFilter f;
      DB_TFilterSet fs = new DB_TFilterSet();
      
      // First condition: column sAEMiscDataIdCols[3] equals the tag id.
      f = new DB_TFilter(A_IIF.sAEMiscDataIdCols[3], " = ", aTagId);
      fs.Add(f); 
      
      // Second condition: column sAEMiscDataIdCols[0] is in the given entity ids.
      f = new DB_TFilter(A_IIF.sAEMiscDataIdCols[0], " in ", aEntities);
      fs.Add(f); 
      
      // AddAnd after the two filters joins them, so only rows matching both tag id and entity come
      // back.
      fs.AddAnd();

      tags = doListMiscTagsId(iSessionId, fs);
      return tags;
   }
   
   // --------------------------------------------------------------------------
   // Misc Data 
   // --------------------------------------------------------------------------
   
   private Object doSetMiscDataId(final String aSessionId,
                                  final String aEntityId,
                                  final String aType,
                                  final String aName,
                                  final String aTagId,
                                  final byte aConts[])
   throws Exception 
   {
      // Contents are wrapped in a BG_TDataBlock for the wire; null contents are sent as null,
      // which the remove methods use to delete an entry.
      Object ret;
      ret = iClt.RPC(30000,
                     "aa.setmdid",
                     new Object[]{aSessionId, aEntityId, aType, aName, aTagId, 
                                  aConts == null ? null: new BG_TDataBlock(aConts)});
      return ret; 
   }
   /**
    * Reads one entry by entity, name and tag id.
    */
   private byte[] doGetMiscDataId(final String aSessionId,
                                  final String aEntityId, 
                                  final String aName,
                                  final String aTagId) 
   throws Exception 
   {
      byte[] d=null;
      Object ret; 
      ret = iClt.RPC(30000,
                     "aa.getmdid",
                     new Object[]{aSessionId, aEntityId, 
                                  aName, aTagId});
      // Only a BG_TDataBlock reply yields bytes; anything else, including a missing entry, gives
      // null.
      if (ret != null && (ret instanceof BG_TDataBlock)) {
         d = ((BG_TDataBlock)ret).GetData();
      }
      return d; 
   }
   @SuppressWarnings({"unchecked", "unused"})
   private int listStoredDataPerId(final List<List> aData,
                                   final DB_TFilterSet aFS,
                                   final short[] aCols,
                                   final int aOffset,
                                   final int aLen) 
   throws Exception
   {
      // Requires a session and always asks the server to include the stored data in each row.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      return doListStoredDataPerId(iSessionId, aData, aFS, aCols, aOffset, aLen, true);
   }
   /**
    * Generic paged listing of stored data rows; each hit is a List of column values, and aIncData
    * controls whether the data itself is returned.
    */
   @SuppressWarnings("unchecked")
   private int doListStoredDataPerId(final String aSessionId,
                                     final List<List> aData,
                                     final DB_TFilterSet aFS,
                                     final short[] aCols,
                                     final int aOffset,
                                     final int aLen,
                                     final boolean aIncData) 
   throws Exception
   {
      Hashtable<String, Object> ht;
      List l;
      int total;
      // Same zipped paged request and "total"/"hits" reply handling as doListUsers, with the extra
      // include-data flag last.
      BGM_TRequest rq = 
         BGM_TRequest
         .builder()
         .timeout(30000)
         .method("aa.listmdid", new Object[]{aSessionId, 
                                             aFS != null ? aFS : BG_TAnyNull.sInstance, 
                                             Arr2ShortVec(aCols), 
                                             aOffset, 
                                             aLen,
                                             aIncData})
         .zipped()
         .build(); 
      ht = (Hashtable<String, Object>)iClt.RPC(rq);
      total = ((Number)ht.get("total")).intValue();
      l = (List<List>)ht.get("hits");
      aData.clear();
      if (l != null) {
         aData.addAll(l);
      }
      return total;
   }
   
   private int doAddMiscTagId(final String aSessionId, 
                              final String aEntityId,
                              final String aType,
                              final String aTagId,
                              final List<String> aTags)
   throws Exception 
   {
      Object ret;
      // Adds tag values to one entity of the given type and returns the server's count.
      ret = iClt.RPC(30000,
                     "aa.addmtid",
                     new Object[]{aSessionId, aEntityId, aType, aTagId, aTags});
      return ((Number)ret).intValue(); 
   }
   private int doRemoveMiscTagId(final String aSessionId, 
                                 final String aEntityId,
                                 final String aType,
                                 final String aTagId,
                                 final List<String> aTags)
   throws Exception 
   {
      Object ret;
      // Removes tag values from one entity of the given type.
      ret = iClt.RPC(30000,
                     "aa.delmtid",
                     new Object[]{aSessionId, aEntityId, aType, aTagId, aTags});
      return ((Number)ret).intValue(); 
   }
   private int doSetMiscTagId(final String aSessionId, 
                              final String aEntityId,
                              final String aType,
                              final String aTagId,
                              final List<String> aTags)
   throws Exception 
   {
      Object ret;
      // Sends the given tag values through aa.setmtid for one entity of the given type and returns
      // the server's count.
      ret = iClt.RPC(30000,
                     "aa.setmtid",
                     new Object[]{aSessionId, aEntityId, aType, aTagId, aTags});
      return ((Number)ret).intValue(); 
   }
   /**
    * Lists tag values for a filter through the stored-data listing, without the data blocks.
    */
   @SuppressWarnings("unchecked")
   private List<String> doListMiscTagsId(final String aSessionId,
                                         final DB_TFilterSet aFS)
   throws Exception 
   {
      int offset, len;
      short[] cols;
      String prev;
      List<List> raw;
      List<String> l;
      
      // Requests column 4 only, starting at offset 1, with at most 2000 rows, so larger tag sets
      // are cut off at 2000 rows.
      cols = new short[]{4};
      offset = 1;
      len = 2000;
      raw = new ArrayList<List>(30);
      // The total returned by the listing is ignored; only the hits in raw are used.
      doListStoredDataPerId(aSessionId, raw, aFS, cols, offset, len, false); 
         
      l = new ArrayList<String>(raw.size() + 1);
      prev = "";
      // Each row carries the tag value at index 2. Only repeats that follow each other are
      // dropped, so rows a, a, b, a give a, b, a.
      for (List ff : raw) {
         String s = (String)ff.get(2);
         if (prev.equals(s)) continue; // skip repeated consecutive tags
         prev = s;
         l.add(s);
      }
      return l;
   }
   
   
   // --------------------------------------------------------------------------
   // Credentials
   // --------------------------------------------------------------------------
   
   /** 
    * Adds a new credential.
    */
   public String addCredentials(final A_TCredential aCred, final char[] aPwr)
   throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Sends the credential object and its password together in one call; the reply is converted
      // with toString.
      Object ret = iClt.RPC(30000,
                            "aa.addcred",
                            new Object[]{iSessionId, aCred, aPwr});
      return ret.toString();
   }
   
   /**
    * Changes the password of a credential without giving the old one.
    */
   public int changeCredentialsPassword(final String aCredId,
                                        final char[] aNewPassword)
   throws Exception 
   {
      // Sends null as the old password.
      return changeCredentialsPassword(aCredId, null, aNewPassword);
   }
   
   public int changeCredentialsPassword(final String aCredId, 
                                        final char[] aOld, 
                                        final char[] aNew)
   throws Exception 
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Wire order is session, credential id, new password, then old password, the reverse of the
      // parameter order.
      Object ret = iClt.RPC(30000,
                            "aa.updpwcred",
                            new Object[]{iSessionId, aCredId, aNew, aOld});
      return ((Number)ret).intValue();
   }
   
   /**
    * Updates an existing credential.
    */
   public int updateCredentials(final A_TCredential aCred)
   throws Exception
   {
      // A credential with no changed columns returns 0 without a server call.
      Hashtable<String, Object> up = aCred.getColsToUpd();
      if (up == null) return 0;
      return updateCredentials(aCred.getId(), up);
   }
   /**
    * Updates an existing credential.
    */
   public int updateCredentials(final String aCredId, 
                                final Hashtable<String, Object> aUp)
   throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // The update map is sent as-is and the reply read as a count.
      Object ret = iClt.RPC(30000,
                            "aa.updcred",
                            new Object[]{iSessionId, aCredId, aUp});
      return ((Number)ret).intValue();
   }
   
   public int removeCredentials(final List<String> aCredIds) 
   throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      // Sends the whole id list in one call and returns the server's count.
      Object ret = iClt.RPC(30000,
                            "aa.remcred",
                            new Object[]{iSessionId, aCredIds});
      return ((Number)ret).intValue();
   }
   
   @SuppressWarnings("unchecked")
   public int listCredentials(List<A_TCredential> aCreds, 
                              DB_TFilterSet aFS, 
                              short[] aCols, 
                              int aOffset,
                              int aLen)
   throws Exception
   {
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      Hashtable<String, Object> ht;
      // Same zipped paged request and "total"/"hits" reply handling as doListUsers, against
      // aa.listCredentials.
      BGM_TRequest rq = 
         BGM_TRequest
         .builder()
         .timeout(30000)
         .method("aa.listCredentials", new Object[]{iSessionId, 
                                                    aFS != null ? aFS : BG_TAnyNull.sInstance, 
                                                    Arr2ShortVec(aCols), 
                                                    aOffset, 
                                                    aLen})
         .zipped()
         .build(); 
      ht = (Hashtable<String, Object>)iClt.RPC(rq); 
      int total = ((Number)ht.get("total")).intValue();
      List<A_TCredential> l = (List<A_TCredential>)ht.get("hits");
      aCreds.clear();
      if (l != null) {
         aCreds.addAll(l);
      }
      return total;
   }

   // ------------------------------------------------------
   // Close
   // ------------------------------------------------------
   
   public void close() throws IOException {
   }

   public void SetDebug(int aDebugLevel) {}


   // ------------------------------------------------------
   // Utils
   // ------------------------------------------------------
   
   private static List<Number> Arr2ShortVec(final short aShorts[])
   {
      // Converts the column indexes to a Vector of Short objects for the wire, for example {1, 7}
      // becomes [1, 7].
      Vector<Number> v;
      
      // A null array becomes an empty vector, so "no columns" is still sent as a list.
      if (aShorts == null) return new Vector<Number>(1);
      v = new Vector<Number>(aShorts.length + 1); 
      synchronized(v) {
         for (int i=0; i < aShorts.length; i++) {
            v.addElement(Short.valueOf(aShorts[i]));
         }
      }
      return v; 
   }
   
   // ------------------------------------------------------
   // JSON Helper
   // ------------------------------------------------------
   
   private static Object ArrayNode2List(final ArrayNode aNode)
   {
      JsonNode n;
      List<Object> l;
      
      // Null input gives null. JSON nulls are skipped, and only object, array, text and number
      // elements are kept, so booleans are dropped: [1, null, true, "x"] becomes [1, "x"].
      if (aNode == null) return null;
      l = new ArrayList<Object>(1 + aNode.size());
      for (Iterator it=aNode.iterator(); it.hasNext();) {
         n = (JsonNode)it.next();
         if (n.isNull()) {
            continue;
         } else if (n.isObject()) {
            // A nested object becomes a Hashtable that is added before it is filled; it is then
            // filled recursively.
            Hashtable<String, Object> h = new Hashtable<String, Object>();
            l.add(h);
            ObjectNode2Hashtable((ObjectNode)n, h);
         } else if (n.isArray()) {
            l.add(ArrayNode2List((ArrayNode)n));
         } else if (n.isTextual()) {
            l.add(n.textValue());
         } else if (n.isNumber()) {
            l.add(n.numberValue());
         }
      }
      return l;
   }

   /**
    * Copies fields into the table with the same rules as ArrayNode2List; null values must be
    * skipped because a Hashtable cannot hold them, and booleans are also dropped:
    * {"a":1,"b":null,"c":true} gives {a=1}.
    */
   private static void ObjectNode2Hashtable(final ObjectNode aNode, 
                                            final Hashtable aTable)
   {
      if (aNode == null) return;
      for (Iterator<String> it = aNode.fieldNames(); it.hasNext();) {
         String k = it.next();
         JsonNode n = aNode.get(k);
         if (n.isNull()) {
            continue;
         } else if (n.isObject()) {
            Hashtable<String, Object> h = new Hashtable<String, Object>();
            // The nested table is put into the parent before it is filled recursively.
            aTable.put(k, h);
            ObjectNode2Hashtable((ObjectNode)n, h);
         } else if (n.isArray()) {
            aTable.put(k, ArrayNode2List((ArrayNode)n));
         } else if (n.isTextual()) {
            aTable.put(k, n.textValue());
         } else if (n.isNumber()) {
            aTable.put(k, n.numberValue());
         }
      }
   }

   @Override
   public void SendMail(M_TMsg aMsg) throws Exception {
      // Implements M_IMailSender by handing the message to the server under the current session;
      // the reply is discarded.
      if (iSessionId == null) throw new Exception("EXC-NOTLOGGEDIN");
      iClt.RPC(30000,
               "aa.sendMail",
               new Object[]{iSessionId, aMsg});
   } // SendMail
   
   // ------------------------------------------------------
   // Utils for handling login via idp 
   // ------------------------------------------------------

   private static String extractHostOfRedirectUri(final String aLogonUrl)
   throws Exception
   {
      // Reads the redirect_uri parameter from the logon URL, URL-decodes it as UTF-8 and returns
      // its host part, or null when either step finds nothing.
      String s;
      
      s = extractStr(aLogonUrl, "redirect_uri=", '&');
      if (s == null) return null;
      s = URLDecoder.decode(s, "UTF-8");
      s = extractHostName(s);
      return s; 
   }

   private static String extractHostName(final String aUrl) {
      return extractStr(aUrl, "://", '/');
   }

   /**
    * Returns the text after the first aAfter up to the next aUntil, or to the end of the string
    * when aUntil does not follow.
    */
   private static String extractStr(final String aStr, 
                                    final String aAfter, 
                                    final char aUntil)
   {
      String s;
      int offs, pos;
      
      if (aStr == null) return null;
      offs = aStr.indexOf(aAfter);
      // A marker found at index 0 is treated like a missing one and returns null.
      if (offs <= 0) return null;
      pos = aStr.indexOf(aUntil, offs + aAfter.length());
      // No terminator after the marker: everything after the marker is returned. For
      // "a?redirect_uri=X&b=1" with '&' the result is "X".
      if (pos <= offs) {
         s = aStr.substring(offs + aAfter.length());
      } else {
         s = aStr.substring(offs + aAfter.length(), pos);
      }
      return s;
   }
   
   /**
    * Polls for up to about three minutes until the IDP login produces a result map or the helper
    * path gives an empty token. The tunnel path is tried first; after any non-BG_EException the
    * method falls back to the direct path, unless the client has tunneling enabled, in which case
    * the tunnel path keeps being used.
    */
   @SuppressWarnings("unchecked")
   private Hashtable<String, Object> doWaitUntilLoggedIn(final String aIdpHost,
                                                         final String aUserId,
                                                         final String aSrvReqSignature)
   throws Exception
   {
      Hashtable<String, Object> h = null;
      Hashtable<String, Object> r;
      Object ret;
      boolean doTunnel = true;
      boolean isTunnelingEnabled = iClt.isTunnelingEnabled();
      String cltReqUserAgent = calcUserAgent(iClt.GetIdentification());
      long doUntilMs;
      BGM_TClient clt = null;
      
      // 1000 * 60 * 3 = 180000 milliseconds, added to the current time to form the deadline.
      doUntilMs = 1000 * 60 * 3;
      doUntilMs += System.currentTimeMillis();
      // Waits one second before the first poll, giving the browser time to start the logon.
      Thread.sleep(1000L);
      try {
         String utoken;
         while (h == null) {
            if (System.currentTimeMillis() > doUntilMs) {
               throw new TimeoutException();
            }
            try {
		    // The tunnel path is used until the first failure, or for the whole wait when
		    // tunneling is enabled.
		    if (doTunnel || isTunnelingEnabled) {
			    r = A_TSSO.whenIdpLoginSucceeded(cltReqUserAgent,
							    aIdpHost,
							    aUserId,
							    aSrvReqSignature,
							    getLocalHost());
		    } else {
			    utoken = null;
			    // The helper client to the IDP host's TunnelServer is created once and reused
			    // across polls; it is cancelled in the finally block.
			    if (clt == null) {
				    clt = new BGM_TClient();
				    clt.SetConnectionAddress(aIdpHost, "TunnelServer");
			    }
			    ret = clt.RPC(40000,
					    "startSession",
					    new Object[]{aUserId, aSrvReqSignature});

			    if (ret instanceof String) {
				    utoken = (String)ret;
			    }
			    // No token yet, so the loop polls again; an empty token stops the loop with a null
			    // result.
			    if (utoken == null) {
				    continue;
			    } else if (utoken.length() <= 0) {
				    break;
			    } else {
				    // Logs in directly with the received token and the fixed IDP id "tnl"; this
				    // goes through loginIdp and may store the session id.
				    r = loginIdp(aUserId, utoken, "tnl");
	            }
		    }		
	    // A result without "err" ends the loop as success.
	    if (((String)r.get("err")) == null) {
		    h = r;
		    continue;
	    }
		    // Status 410 or 401 also ends the loop, returning the error map to the caller; any
		    // other error status leads to another poll.
		    int httpStatus = ((Number)r.get("status")).intValue();
		    if (httpStatus == 410) {
			    h = r;
			    continue;
		    } else if (httpStatus == 401) {
			    h = r;
			    continue;
		    }
            } catch (final BG_EException e0) {
               // Server-side BG_EException is not retried and propagates at once.
               throw e0;
            } catch (final Exception e) {
               // Any other failure switches to the direct path, prints the stack trace and waits
               // two seconds before the next poll.
               if (doTunnel) {
        	     doTunnel = false;
               }
               e.printStackTrace();
               Thread.sleep(2000L);
            }
         } // while
      } finally {
         // Closes the helper client whether the loop ended normally, by timeout or by an
         // exception.
         if (clt != null) {
        	 clt.CancelConnection();
         }
      }
      return h;
   }
   
   // ------------------------------------------------------
   // User lookup
   // ------------------------------------------------------

   public BG_TUserInfo lookupUser(BG_TUserInfo aUsr) throws Exception {
      // Tries three lookups in turn, each asking for the first matching user with columns 1 and 7.
      // An exception in one attempt is printed and the next attempt runs; null means no attempt
      // matched.
      String s;
      DB_TFilterSet fs;
      int offs;
      List<A_TUser> l;

      try {
         // First attempt: the full textual form from toString2, upper-cased, matched against
         // column sAEUsersCols[7].
         s = aUsr.toString2();
         fs = new DB_TFilterSet();
         fs.Add(new DB_TFilter(A_IIF.sAEUsersCols[7],
               " = ", s.toUpperCase()));
         short cols[]={1, 7};
         l = new ArrayList<A_TUser>();
         // Offset 1 with count 1 fetches only the first hit.
         listUsers(l, fs, cols, 1, 1);
         if (!l.isEmpty()) {
            return usr2usr(l.get(0));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         // then try the plain user id
         s = aUsr.GetUserId();
         // Second attempt: the plain user id, upper-cased, matched against column
         // sAEUsersCols[10].
         fs = new DB_TFilterSet();
         fs.Add(new DB_TFilter(A_IIF.sAEUsersCols[10],
               " = ", s.toUpperCase()));
         short cols[]={1, 7};
         l = new ArrayList<A_TUser>();
         listUsers(l, fs, cols, 1, 1);
         if (!l.isEmpty()) {
            return usr2usr(l.get(0));
         }

      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         // then a user id of the form "name (domain)"
         s = aUsr.GetUserId().trim();
         // Third attempt only handles ids ending in ")"; anything else returns null at once.
         if (!s.endsWith(")"))
            return null;

         // A '(' missing or at position 0 leaves no name part and returns null.
         offs = s.lastIndexOf('(');
         if (offs <= 0)
            return null;

         // For "abc (xyz)" this gives the name "abc" and the domain "xyz".
         String sysId = s.substring(0, offs).trim();
         String domain = s.substring(offs + 1, s.length() - 1);

         fs = new DB_TFilterSet();
         // The domain becomes a LIKE pattern on column 7, so "xyz" matches values ending in
         // "@XYZ".
         fs.Add(new DB_TFilter(A_IIF.sAEUsersCols[7],
               " like ", "%@" + domain.toUpperCase()));
         fs.Add(new DB_TFilter(A_IIF.sAEUsersCols[10],
               " = ", sysId.toUpperCase()));
         // Joins the domain and name filters with AddAnd, so both must match.
         fs.AddAnd();
         short cols[]={1, 7};
         l = new ArrayList<A_TUser>();
         listUsers(l, fs, cols, 1, 1);
         if (l.isEmpty())
            return null;

         return usr2usr(l.get(0));

      } catch (Exception e) {
         e.printStackTrace();
      }

      return null;
   } // lookupUser`BG_TUserInfo

   // --------------------------------------------------------------------------
   // Utils
   // --------------------------------------------------------------------------

   private static BG_TUserInfo usr2usr(final A_TUser aUser)
   {
      // Builds the result from the user's name and uses the e-mail as full name when it is
      // non-empty, otherwise the name again.
      BG_TUserInfo ui;

      ui = BG_TUserInfo.FromString(aUser.getName());
      ui.setFullName((aUser.getEMail() != null && aUser.getEMail().length() > 0)
            ? aUser.getEMail() : aUser.getName());
      return ui;
   } 
   
}
