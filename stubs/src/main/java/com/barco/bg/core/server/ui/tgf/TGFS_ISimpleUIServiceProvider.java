// Stand-in for the simple panel builder's service provider (TGFS_ISimpleUIServiceProvider): the smart names, proxies and XML parser the built widgets use.
package com.barco.bg.core.server.ui.tgf;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;

import javax.xml.parsers.DocumentBuilder;

public interface TGFS_ISimpleUIServiceProvider
{
	public T_TName getTemplateNames() throws Exception;

	public PL_TProxyProvider getProxyProvider();

	public ThreadLocal<DocumentBuilder> getDocumentBuilder();
}
