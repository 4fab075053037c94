// Stand-in for the task widgets' credentials data provider (TGC_TCredentialsDataProvider): the names of the stored credentials, as the session's authentication server lists them (its listCredentials call).
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TGC_TCredentialsDataProvider extends TGC_TSmartCombo.TAbstractDataProvider
{
	/** The credential names; none without an authentication server. */
	public Vector<?> getChoices(boolean pRefresh)
	{
		Vector<String> lNames = new Vector<String>();
		Object lProxy = UserInfo.getAuthenticateServer();
		if (lProxy == null)
			return lNames;
		try
		{
			for (Method lMethod : lProxy.getClass().getMethods())
			{
				if (lMethod.getName().equals("listCredentials") && lMethod.getParameterCount() == 5)
				{
					List<Object> lCredentials = new ArrayList<Object>();
					lMethod.invoke(lProxy, lCredentials, null, null, 1, Integer.MAX_VALUE);
					for (Object lCredential : lCredentials)
						lNames.add((String) lCredential.getClass().getMethod("getName").invoke(lCredential));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return lNames;
	}
}
