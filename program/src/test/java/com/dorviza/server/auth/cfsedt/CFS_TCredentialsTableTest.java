/*
 * Signs in and adds two credentials through the authentication proxy, then checks that a refreshed
 * credentials table lists them ordered by name. After each test, the proxy logs out and the user
 * is cleared.
 */
package com.dorviza.server.auth.cfsedt;

import static org.junit.Assert.*;

import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.dorviza.server.auth.clt.A_TCredential;
import com.dorviza.server.auth.clt.A_TProxy;

import org.junit.After;
import org.junit.Test;

import standin.platform.PF_TPlatform;

public class CFS_TCredentialsTableTest
{
	@After
	public void signOut() throws Exception
	{
		UserInfo.<A_TProxy>getAuthenticateServer().logout();
		UserInfo.SetUser(null, null, null);
	}

	private static void add(String pName, String pUserName) throws Exception
	{
		A_TCredential cred = new A_TCredential();
		cred.setName(pName);
		cred.setUserName(pUserName);
		A_TProxy proxy = UserInfo.getAuthenticateServer();
		// A null result from addCredentials would mean the credential was not stored.
		assertNotNull(proxy.addCredentials(cred, "secret".toCharArray()));
	}

	/** credentials added as the add dialog adds them are listed by the table, ordered on name */
	@Test
	public void addedCredentialsListed() throws Exception
	{
		PF_TPlatform.SignIn("admin", "admin");
		add("smb-share", "anna");
		add("ftp-upload", "hank");
		CFS_TCredentialsTable table = new CFS_TCredentialsTable();
		table.refresh();
		// refresh must run before rows are read. ftp-upload orders before smb-share, so row 1
		// holds the credential with user name anna.
		assertEquals(2, table.getRowCount());
		assertEquals("ftp-upload", table.getCredentialAt(0).getName());
		assertEquals("anna", table.getCredentialAt(1).getUserName());
		assertNotNull(table.getCredentialAt(1).getCreated());
	}
}
