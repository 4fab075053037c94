package com.dorviza.wcrwf;

import java.io.Serializable;
import java.net.URI;

/**
 * The naming provider (JNDI) of a WebCenter server: its host and naming port.
 */
public class WebCenterNamingProviderInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** the naming port of a server whose URL names none */
	public static final int sDefaultPort = 1099;

	private String iHost;
	private Integer iPort;

	public WebCenterNamingProviderInfo(String pHost, int pPort)
	{
		iHost = pHost;
		iPort = Integer.valueOf(pPort);
	}

	/**
	 * From a site URL: "jnp://host:port" or "host:port" name the naming port itself; any other URL
	 * (e.g. "http://host/WebCenter") names the web server, whose naming provider listens on the
	 * default port.
	 */
	public static WebCenterNamingProviderInfo create(String pURL) throws Exception
	{
		String url = pURL.trim();
		if (url.indexOf("://") < 0)
			url = "jnp://" + url;
		URI uri = new URI(url);
		if (uri.getHost() == null)
			throw new IllegalArgumentException("No host in " + pURL);
		int port = sDefaultPort;
		if (uri.getScheme().equalsIgnoreCase("jnp") && uri.getPort() != -1)
			port = uri.getPort();
		return new WebCenterNamingProviderInfo(uri.getHost(), port);
	}

	public String getHost()
	{
		return iHost;
	}

	public Integer getPort()
	{
		return iPort;
	}

	/** the provider URL for an InitialContext */
	public String getProviderURL()
	{
		return "jnp://" + iHost + ":" + iPort;
	}

	public String toString()
	{
		return getProviderURL();
	}
}
