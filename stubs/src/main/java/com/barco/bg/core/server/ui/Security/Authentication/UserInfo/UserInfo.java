// Stand-in for the platform's holder of the signed-in client user (UserInfo): who is signed in, the logon server and the auth server proxy of the session.
package com.barco.bg.core.server.ui.Security.Authentication.UserInfo;

import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.logonsrv.Logon_TProxy;

public final class UserInfo
{
    private static BG_TUserInfo sUser;
    private static Logon_TProxy sLogonServer;
    private static Object sAuthenticateServer;

    private UserInfo() { }

    /** Called by the client host once the user has signed in. */
    public static synchronized void SetUser(BG_TUserInfo pUser, Logon_TProxy pLogonServer, Object pAuthenticateServer)
    {
        sUser = pUser;
        sLogonServer = pLogonServer;
        sAuthenticateServer = pAuthenticateServer;
    }

    /** The signed-in user; before any sign-in, the account this client runs under. */
    public static synchronized BG_TUserInfo Who()
    {
        if (sUser == null) {
            sUser = BG_TUserInfo.FromString(System.getProperty("user.name"));
        }
        return sUser;
    }

    /** The logon server signed in to; before any sign-in, the one of the bg.server host (this machine by default). */
    public static synchronized Logon_TProxy GetLogonServer()
    {
        if (sLogonServer == null) {
            sLogonServer = new Logon_TProxy(System.getProperty("bg.server", "localhost"));
        }
        return sLogonServer;
    }

    /** The auth server proxy (A_TProxy) of the session, or null when none was handed over. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getAuthenticateServer()
    {
        return (T)sAuthenticateServer;
    }
}
