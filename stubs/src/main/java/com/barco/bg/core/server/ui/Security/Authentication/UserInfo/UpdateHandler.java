// Stand-in for the platform's client-update callback (UserInfo.UpdateHandler): lets the update check quit the client application.
package com.barco.bg.core.server.ui.Security.Authentication.UserInfo;

public interface UpdateHandler
{
    void quitClientApp();

    /** The server the update check asks, known after the logon. */
    void setServerHost(String pHost);

    void setTunnelingEnabled(boolean pEnabled);
}
