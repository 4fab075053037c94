// Stand-in for the task launcher's refusal (TGFS_ELaunchException): OKToLaunch throws it with the reason shown to the user.
package com.barco.bg.core.server.ui.tgf;

public class TGFS_ELaunchException extends Exception
{
	public TGFS_ELaunchException(String pMessage)
	{
		super(pMessage);
	}
}
