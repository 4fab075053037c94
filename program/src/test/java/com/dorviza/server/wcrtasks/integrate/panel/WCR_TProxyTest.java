package com.dorviza.server.wcrtasks.integrate.panel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.gen.Finder.Finder;
import com.dorviza.server.wcrtasks.integrate.wadl.Choice;
import com.dorviza.server.wcrtasks.integrate.wadl.ObjectFactory;

import java.io.StringReader;
import java.util.Locale;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.junit.Test;
import org.jvnet.ws.wadl.Application;
import org.jvnet.ws.wadl.Method;
import org.jvnet.ws.wadl.Resource;

import standin.services.SV_TServices;

/** The WebCenter integration client fetches a site's WADL; unmarshalled as the panel does, its choice arrives as a Choice and texts follow the locale. */
public class WCR_TProxyTest
{
	@Test
	public void wadlWithChoiceAndLocalizedTitles() throws Exception
	{
		// jaxb-impl 2.2 cannot inject its accessors on Java 17; the host runs it without that optimisation
		System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true");
		SV_TServices.Start();
		String lWadl = new WCR_TProxy(Finder.getHost()).GetWebCenterAPI("Site1", false);
		Unmarshaller lUnmarshal = JAXBContext.newInstance("org.jvnet.ws.wadl:" + ObjectFactory.class.getPackage().getName(),
			getClass().getClassLoader()).createUnmarshaller();
		lUnmarshal.setProperty("com.sun.xml.bind.ObjectFactory", new ObjectFactory());
		Application lApplication = (Application) lUnmarshal.unmarshal(new StringReader(lWadl));

		Resource lResource = lApplication.getResources().get(0).getResource().get(0);
		Method lMethod = (Method) lResource.getMethodOrResource().get(0);
		Choice lChoice = (Choice) lMethod.getRequest().getRepresentation().get(0).getAny().get(0);
		assertEquals("template", lChoice.getName());
		assertEquals("templatename", lChoice.getDefault());
		assertEquals(2, lChoice.getParam().size());

		assertEquals("Projekt erstellen", new WCR_TLoc(Locale.GERMAN).getTitle(lResource.getDoc()));
		assertEquals("Creates a project from a template.", new WCR_TLoc(Locale.FRENCH).getDescription(lResource.getDoc()));
	}
}
