/*
 * Sends the auth server's sign-in, sign-out, version and password-reset requests, using a new
 * tunnelling BGM client for each request that call builds and then tears down. Each static step
 * names its remote method and passes its arguments by position. Sign-in replies go through
 * withAuthenticator, which either throws, keeps the server's error or adds a BGM_TAuthenticator
 * built from the returned session id. whenIdpLoginSucceeded chains two calls: it asks the tunnel
 * server for a token and signs in only once one is there.
 */
package com.dorviza.server.auth.clt;

import com.barco.bg.core.server.bgmware.BGM_TAuthenticator;
import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Hashtable;
import java.util.Map;

/**
 * The auth server's requests over the tunnel (WAN): the same "aa." services A_TProxy calls
 * directly, sent through a tunnelling client to the "AAServer" of a host, with the caller's user
 * agent on each request. A sign-in answers the session together with the authenticator that
 * later tunnelled calls of the session carry.
 */
final class A_TSSO
{
   /**
    * One mapper shared by every request, used only to turn answers into JSON trees.
    */
   private static final ObjectMapper sMapper = new ObjectMapper();

   /**
    * No instances: every member is static.
    */
   private A_TSSO() { }

   private static Object call(final String aUserAgent,
                              final String aHost,
                              final String aService,
                              final String aMethod,
                              final Object... aParams)
   throws Exception
   {
      // A new client for each request, so no connection is shared between calls; the finally block
      // cancels it whether RPC returns or throws.
      BGM_TClient clt = new BGM_TClient();
      clt.SetConnectionAddress(aHost, aService);
      clt.setTunnelingEnabled(true);
      Hashtable<String, Object> rq = new Hashtable<String, Object>();
      rq.put("M", aMethod);
      // Parameters are keyed P1, P2, ... by position, and a null one is left out but keeps its
      // number, so the two nulls in aa.login leave P1, P2 and P5. Hashtable refuses null values,
      // so putting them would throw.
      for (int i = 0; i < aParams.length; i++) {
         if (aParams[i] != null) {
            rq.put("P" + (i + 1), aParams[i]);
         }
      }
      if (aUserAgent != null) {
         rq.put("UserAgent", aUserAgent);
      }
      try {
         return clt.RPC(30000, rq);
      } finally {
         clt.CancelConnection();
      }
   }

   static ObjectNode getVersionInfo(final String aUserAgent, final String aHost) throws Exception
   {
      Object o = call(aUserAgent, aHost, "AAServer", "GetServerVersionEx");
      // No answer gives null; otherwise Jackson converts whatever object came back into a tree.
      return o != null ? sMapper.valueToTree(o) : null;
   }

   static ArrayNode ListAuthenticationMethods(final String aUserAgent, final String aHost) throws Exception
   {
      Object o = call(aUserAgent, aHost, "AAServer", "aa.listAuthMeths");
      // No answer gives an empty array; an answer that does not convert to a JSON array fails the
      // cast with ClassCastException.
      return o != null ? (ArrayNode)sMapper.valueToTree(o) : sMapper.createArrayNode();
   }

   static boolean sendResetPasswordMail(final String aUserAgent,
                                        final String aHost,
                                        final String aUserId,
                                        final String aLanguage)
   throws Exception
   {
      Object o = call(aUserAgent, aHost, "AAServer", "aa.resetPwReq1", aUserId, aLanguage);
      // True only for a numeric answer above zero; 0, null or a non-number all answer false.
      return o instanceof Number && ((Number)o).intValue() > 0;
   }

   /**
    * Answers "session.id" and "authenticator", or "err" (and "errExc", "status") when refused.
    */
   static Hashtable<String, Object> doLoginAA(final String aUserAgent,
                                              final String aHost,
                                              final String aId,
                                              final String aPassword,
                                              final String aComputerId)
   throws Exception
   {
      // The password goes as a char array in P2, and the two nulls are skipped, so the computer id
      // arrives as P5; a null password throws before anything is sent.
      return withAuthenticator(call(aUserAgent, aHost, "AAServer", "aa.login",
                                    aId, aPassword.toCharArray(), null, null, aComputerId));
   }

   static Hashtable<String, Object> doLoginIPDAA(final String aUserAgent,
                                                 final String aHost,
                                                 final String aUserId,
                                                 final String aIdpToken,
                                                 final String aIdpId,
                                                 final String aComputerId)
   throws Exception
   {
      // The token and IdP id go as P1 and P2, the user id as P4 and the computer id as P5.
      return withAuthenticator(call(aUserAgent, aHost, "AAServer", "aa.loginidp",
                                    aIdpToken, aIdpId, null, aUserId, aComputerId));
   }

   static String getIDPLogonUrl(final String aUserAgent,
                                final String aHost,
                                final String aIdpId,
                                final String aReqSignature)
   throws Exception
   {
      return (String)call(aUserAgent, aHost, "AAServer", "aa.getidplogonurl", aIdpId, aReqSignature);
   }

   static void unregisterSession(final String aUserAgent, final String aHost, final String aSessionId)
   throws Exception
   {
      // Boolean.FALSE travels as P2.
      call(aUserAgent, aHost, "AAServer", "aa.logout", aSessionId, Boolean.FALSE);
   }

   /**
    * Asks the tunnel server of the IdP host whether the browser sign-in of this request signature
    * has completed. A token signs in with it; no token yet answers status 202, an empty token (the
    * request is gone) status 410.
    */
   static Hashtable<String, Object> whenIdpLoginSucceeded(final String aUserAgent,
                                                          final String aIdpHost,
                                                          final String aUserId,
                                                          final String aReqSignature,
                                                          final String aComputerId)
   throws Exception
   {
      Object token = call(aUserAgent, aIdpHost, "TunnelServer", "startSession", aUserId, aReqSignature);
      // Only a non-empty String counts as a token; it is passed on to the same host with IdP id
      // "tnl".
      if (token instanceof String && ((String)token).length() > 0) {
         return doLoginIPDAA(aUserAgent, aIdpHost, aUserId, (String)token, "tnl", aComputerId);
      }
      Hashtable<String, Object> h = new Hashtable<String, Object>();
      // Any other non-null answer, including one that is not a string, is treated like an empty
      // token: EXC-GONE with 410.
      h.put("err", token == null ? "EXC-PENDING" : "EXC-GONE");
      h.put("status", Integer.valueOf(token == null ? 202 : 410));
      return h;
   }

   @SuppressWarnings("unchecked")
   private static Hashtable<String, Object> withAuthenticator(final Object aResp) throws Exception
   {
      // An answer that is not a map, null included, is a failed sign-in.
      if (!(aResp instanceof Map)) {
         throw new Exception("EXC-LOGINFAILED");
      }
      // The answer is copied into a new Hashtable before entries are added, and a null key or
      // value in it would make this copy throw.
      Hashtable<String, Object> h = new Hashtable<String, Object>((Map<String, Object>)aResp);
      if (!h.containsKey("err")) {
         String sessionId = (String)h.get("session.id");
         // Only a successful answer gets an authenticator, built from its session id.
         h.put("authenticator", new BGM_TAuthenticator(sessionId));
      } else if (!h.containsKey("errExc")) {
         // A refusal without errExc gets err copied there, so every refused answer carries errExc.
         h.put("errExc", h.get("err"));
      }
      return h;
   }

}
