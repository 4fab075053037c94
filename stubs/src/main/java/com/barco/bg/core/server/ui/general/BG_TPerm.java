// Stand-in for the platform's permission checks (BG_TPerm): no licence is ever granted; administrator rights come from the logon server's admin list.
package com.barco.bg.core.server.ui.general;

import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.logonsrv.Logon_TProxy;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;

import java.util.Vector;

public class BG_TPerm
{
	private static CFS_TProxy sCFSProxy;
	private static Logon_TProxy sLogonProxy;

	public static void setCFSProxy(CFS_TProxy pProxy)
	{
		sCFSProxy = pProxy;
	}

	public static void setLogonProxy(Logon_TProxy pProxy)
	{
		sLogonProxy = pProxy;
	}

	/** Not licensed, always. */
	public static boolean FlexInfo(String pFeature)
	{
		return false;
	}

	/** Asks for several features at once; none is licensed. */
	public static void FlexInfos(Vector<?> pFeatures)
	{
	}

	/** The classic engines need a licence; never granted. */
	public static boolean AllowClassic()
	{
		return false;
	}

	/** Whether the logged-on user is on the logon server's administrator list. */
	public static boolean IsAdministrator()
	{
		Logon_TProxy lLogon = sLogonProxy != null ? sLogonProxy : UserInfo.GetLogonServer();
		BG_TUserInfo lUser = UserInfo.Who();
		if (lLogon == null || lUser == null)
			return false;
		try
		{
			for (Object lAdmin : lLogon.GetBGAdmins())
			{
				String lId = lAdmin instanceof BG_TUserInfo ? ((BG_TUserInfo) lAdmin).GetUserId() : String.valueOf(lAdmin);
				if (lId.equalsIgnoreCase(lUser.GetUserId()))
					return true;
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return false;
	}
}
