package com.dorviza.wcrwf;

import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * How to reach the approval messages of a WebCenter server: the user (who also names the durable
 * subscription), its password, the naming provider and the JNDI names of the connection factory
 * and the approval topic.
 */
public class ConnectionConfig implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String iUser;
	private String iPassword;
	private WebCenterNamingProviderInfo iNamingProvider;
	private String iConnectionFactoryName;
	private String iTopicName;

	public ConnectionConfig(String pUser, String pPassword, WebCenterNamingProviderInfo pNamingProvider,
			String pConnectionFactoryName, String pTopicName)
	{
		iUser = pUser;
		iPassword = pPassword;
		iNamingProvider = pNamingProvider;
		iConnectionFactoryName = pConnectionFactoryName;
		iTopicName = pTopicName;
	}

	public String getUser()
	{
		return iUser;
	}

	public String getPassword()
	{
		return iPassword;
	}

	public WebCenterNamingProviderInfo getNamingProvider()
	{
		return iNamingProvider;
	}

	public String getConnectionFactoryName()
	{
		return iConnectionFactoryName;
	}

	/** the topic's JNDI name; its last part is the topic's name at the broker */
	public String getTopicName()
	{
		return iTopicName;
	}

	/** JNDI of the naming provider */
	public InitialContext createInitialContext() throws NamingException
	{
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
		env.put(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
		env.put(Context.PROVIDER_URL, iNamingProvider.getProviderURL());
		return new InitialContext(env);
	}
}
