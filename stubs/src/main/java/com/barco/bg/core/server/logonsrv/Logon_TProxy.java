// Stand-in for the platform's logon server client (Logon_TProxy): users of the config server entry Logon/Users/<name> (Password, Admin = true); every licence query answers not licensed.
package com.barco.bg.core.server.logonsrv;

import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.bgtypes.BG_EException;
import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.configserver.CFS_TProxy;

public class Logon_TProxy
{
  static final String sUsersPath = "Logon/Users";

  private final String iHost;
  private final BGM_TClient iClient;

  public Logon_TProxy(String pHost)
  {
    iHost = pHost;
    iClient = new BGM_TClient(pHost, "Logon");
  }

  public String GetHost()
  {
    return iClient.GetHost();
  }

  /** Whether the connection to the logon server is tunneled. */
  public boolean IsTunnelingEnabled()
  {
    return iClient.isTunnelingEnabled();
  }

  /** Licence query: never licensed. */
  public boolean FlexInfo(String pFeature)
  {
    return false;
  }

  private String[] Users() throws Exception
  {
    Object o = Field(null, null);
    return o instanceof BG_TTree ? ((BG_TTree) o).GetChildrenList() : new String[0];
  }

  private Object Field(String pUser, String pField) throws Exception
  {
    try
    {
      return new CFS_TProxy(iHost).Get(pUser == null ? sUsersPath : sUsersPath + "/" + pUser + "/" + pField);
    }
    catch (CFS_TProxy.CFS_EValueNotSet e)
    {
      return null;
    }
  }

  private BG_TList List(boolean pAdminsOnly) throws Exception
  {
    BG_TList aList = new BG_TList();
    for (String aUser : Users())
      if (!pAdminsOnly || "true".equalsIgnoreCase(String.valueOf(Field(aUser, "Admin"))))
        aList.addElement(new BG_TUserInfo(aUser, iHost, null, null));
    return aList;
  }

  public BG_TList GetBGAdmins() throws Exception
  {
    return List(true);
  }

  public BG_TList GetBGUsers() throws Exception
  {
    return List(false);
  }

  /** Signs pUser (name or name@host) on with pPassword; answers the user. */
  public BG_TUserInfo logon(String pUser, String pPassword) throws Exception
  {
    String aName = pUser.indexOf('@') < 0 ? pUser : pUser.substring(0, pUser.indexOf('@'));
    String aHost = pUser.indexOf('@') < 0 ? iHost : pUser.substring(pUser.indexOf('@') + 1);
    if (!java.util.Arrays.asList(Users()).contains(aName))
      throw new BG_EException("BG_ENoSuchUser", "No such user: " + aName);
    Object aPassword = Field(aName, "Password");
    if (!String.valueOf(aPassword == null ? "" : aPassword).equals(pPassword == null ? "" : pPassword))
      throw new BG_EException("BG_EThreadIllegalUserOrPassword", "Illegal user or password: " + aName);
    return new BG_TUserInfo(aName, aHost, null, null);
  }
}
