/*
 * Holds one XML parser and one XPath factory per class load, created on first request and handed
 * to each options panel's model. The instance is built lazily behind a double-checked lock. Both
 * getters are synchronized, so each resource is created at most once while its setup succeeds. A
 * failed parser setup leaves the field null, so the caller gets null and a later call tries again.
 */
package com.dorviza.wfs.bs.panel;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathFactory;

/**
 * Used to contain non thread safe resources so some limited sharing of the UI objects
 *
 */
class NX_TResourceFactory {
	
    private static NX_TResourceFactory sInstance;
    
    static NX_TResourceFactory GetInstance() {
    	if (sInstance == null) {
    		synchronized (NX_TResourceFactory.class) {
				if (sInstance == null) {
					sInstance = new NX_TResourceFactory();
				}
			}
    	}
    	return sInstance;
    }
    
    private DocumentBuilder iXMLParser;
    private XPathFactory iXPathFactory;
    
    private NX_TResourceFactory() {

    }
    
    /**
     * Builds a non-validating, namespace-aware parser. A feature the factory rejects is only
     * printed, and the rest of the setup continues.
     */
    synchronized DocumentBuilder getXMLParser() {
    	if (iXMLParser == null) {
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setValidating(false);
                dbf.setNamespaceAware(true);
                // Refuse external entities and external DTDs
                try {
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                } catch (ParserConfigurationException pce) {
                    pce.printStackTrace();
                }
                dbf.setExpandEntityReferences(false);
        		iXMLParser = dbf.newDocumentBuilder();
            } catch (Throwable thr) {
                thr.printStackTrace();
            }
    	}
    	return iXMLParser;
    }
    
    synchronized XPathFactory getXPathFactory() {
    	if (iXPathFactory == null) {
    		// Creates the default XPath factory on first use and returns the same one afterwards.
    		iXPathFactory = XPathFactory.newInstance();
    	}
    	return iXPathFactory;
    }
 
}
