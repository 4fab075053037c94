/*
 * Loads test-suite and test definitions from an XML document at a URL and offers lookup by name.
 * read must be called first; it clears both lists, parses the document and refills them, so
 * reading again replaces the previous contents. Suite entries come from the first testsuites
 * element, and test entries from every test element in the document. Each entry keeps its config
 * element as a DOM node and returns it as-is.
 */
package com.dorviza.server.diagnostics;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DI_TXMLConfiguration
{
  private URL mXmlUrl;
  private ArrayList<XMLTestSuiteInfo> mTestSuites;
  private ArrayList<XMLTestInfo> mTests;
  
  public DI_TXMLConfiguration(URL url)
  {
    mXmlUrl = url;
    mTestSuites = new ArrayList<XMLTestSuiteInfo>();
    mTests = new ArrayList<XMLTestInfo>();
  }
  
  public XMLTestSuiteInfo[] getXMLTestSuiteInfos()
  {
    return mTestSuites.toArray(new XMLTestSuiteInfo[mTestSuites.size()]);
  }
  
  /**
   * Returns the first suite whose name equals the argument, or null if none does.
   */
  public XMLTestSuiteInfo getXMLTestSuiteInfo(String name)
  {
    XMLTestSuiteInfo result = null;
    
    for (XMLTestSuiteInfo suite : mTestSuites)
    {
      if (name.equals(suite.getName()))
      {
        result = suite;
        break;
      }
    }
    
    return result;
  }
  
  public XMLTestInfo[] getXMLTestInfos()
  {
    return mTests.toArray(new XMLTestInfo[mTests.size()]);
  }
  
  /**
   * Matches on both suite name and test name, since one test definition yields one entry per suite
   * it belongs to.
   */
  public XMLTestInfo getXMLTestInfo(String testSuite, String name)
  {
    XMLTestInfo result = null;
    
    for (XMLTestInfo test : mTests)
    {
      if (testSuite.equals(test.getTestSuite()) &&
          name.equals(test.getName()))
      {
        result = test;
        break;
      }
    }
    
    return result;
  }
  
  public void read()
  throws DI_EConfigurationException
  {
    // Cleared before parsing, so a failed read leaves only the entries added before the error.
    mTestSuites.clear();
    mTests.clear();
    
    InputStream in = null;
    try
    {
      in = mXmlUrl.openStream();
      DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
      // external entities are not resolved while reading the configuration
      builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
      Document configurationDoc = documentBuilder.parse(in);
      
      Element testSuitesEl = (Element)configurationDoc.getElementsByTagName("testsuites").item(0);
      // getElementsByTagName searches all descendants, not only direct children; with no
      // testsuites element, item(0) is null and the resulting NullPointerException ends up wrapped
      // in DI_EConfigurationException.
      NodeList suites = testSuitesEl.getElementsByTagName("testsuite");
      for (int i = 0; i < suites.getLength(); i++)
      {
        Element el = (Element)suites.item(i);
        
        // The first name descendant supplies the suite name; a missing name element throws and
        // aborts the whole read.
        String name = el.getElementsByTagName("name").item(0).getTextContent();
        Element configEl = null;
        NodeList config = el.getElementsByTagName("config");
        if (config.getLength() > 0)
        {
          configEl = (Element)config.item(0);
        }
        
        mTestSuites.add(new XMLTestSuiteInfo(name, configEl));
      }
      
      NodeList testsList = configurationDoc.getElementsByTagName("test");
      for (int i = 0; i < testsList.getLength(); i++)
      {
        Element el = (Element)testsList.item(i);
        
        String name = el.getElementsByTagName("name").item(0).getTextContent();
        String clazz = el.getElementsByTagName("class").item(0).getTextContent();
        ArrayList<String> deps = new ArrayList<String>();
        NodeList dependencies = el.getElementsByTagName("dependency");
        for (int j = 0; j < dependencies.getLength(); j++)
        {
          // Every dependency element under the test is collected by its text, so the list may be
          // empty.
          deps.add(dependencies.item(j).getTextContent());
        }
        Element configEl = null;
        NodeList config = el.getElementsByTagName("config");
        if (config.getLength() > 0)
        {
          configEl = (Element)config.item(0);
        }
        
        NodeList testSuiteList = el.getElementsByTagName("testsuite");
        // One XMLTestInfo per testsuite element under the test, all sharing the same dependency
        // list and config node; a test with no testsuite element is not recorded.
        for (int j = 0; j < testSuiteList.getLength(); j++)
        {
          String testSuite = testSuiteList.item(j).getTextContent();
          
          mTests.add(
            new XMLTestInfo(name, clazz, testSuite, deps, configEl)
          );
        }
      }
    }
    catch (Throwable e)
    {
      // Any failure, from opening the URL through parsing to a missing required element, is
      // wrapped with the URL in the message.
      throw new DI_EConfigurationException("Unable to read configuration from: "+mXmlUrl.toString(), e);
    }
    finally
    {
      if (in != null)
      {
        try
        {
          // The stream is closed on both the normal and the failing path; an IOException while
          // closing is ignored so it does not replace the original exception.
          in.close();
        }
        catch (IOException ignored)
        {
        }
      }
    }
  }
  
  public static class XMLTestSuiteInfo
  {
    private String mName;
    private Element mConfig;
    
    public XMLTestSuiteInfo(String name, Element config)
    {
      mName = name;
      mConfig = config;
    }
    
    public String getName()
    {
      return mName;
    }
    
    public Element getConfig()
    {
      return mConfig;
    }
  }
  
  /**
   * One test definition as bound to a single suite: name, class name text, suite name, dependency
   * names and optional config element.
   */
  public static class XMLTestInfo
  {
    private String mName;
    private String mClazz;
    private String mTestSuite;
    private List<String> mDependencies;
    private Element mConfig;
    
    public XMLTestInfo(String name, String clazz, String testSuite,
        List<String> dependencies, Element config)
    {
      mName = name;
      mClazz = clazz;
      mTestSuite = testSuite;
      mDependencies = dependencies;
      mConfig = config;
    }
    
    public String getName()
    {
      return mName;
    }
    
    public String getClazz()
    {
      return mClazz;
    }
    
    public String getTestSuite()
    {
      return mTestSuite;
    }
    
    public List<String> getDependencies()
    {
      return mDependencies;
    }
    
    public Element getConfig()
    {
      return mConfig;
    }
  }
}
