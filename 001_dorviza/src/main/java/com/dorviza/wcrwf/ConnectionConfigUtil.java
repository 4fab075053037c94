package com.dorviza.wcrwf;

/**
 * Makes the connection configurations of a WebCenter server.
 */
public class ConnectionConfigUtil
{
	public static final String sDefaultConnectionFactory = "ConnectionFactory";
	public static final String sDefaultApprovalTopic = "topic/approvalTopic";

	/**
	 * A server on the LAN: its naming provider binds the JMS connection factory and the approval
	 * topic under their default names.
	 */
	public static ConnectionConfig createDefaultLANConfig(String pUser, String pPassword, WebCenterNamingProviderInfo pInfo)
	{
		return new ConnectionConfig(pUser, pPassword, pInfo, sDefaultConnectionFactory, sDefaultApprovalTopic);
	}
}
