// Stand-in for the platform's web service configuration client (W_TProxy): the element server's default web service configuration kept in memory, and the certificates of its key store read with java.security.KeyStore.
package com.barco.bg.core.server.elm.web;

import com.barco.bg.core.server.bgmware.BGM_TClient;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class W_TProxy
{
  /** The web service settings of the element server. */
  public static class TCfg implements Cloneable
  {
    private boolean iHttpEnabled = true;
    private int iHttpPort = 9000;
    private boolean iHttpsEnabled = false;
    private int iHttpsPort = 9443;
    private String iKeyStoreRef = System.getProperty("user.home") + File.separator + ".keystore";
    private String iKeyStoreAlias = null;
    private String iAPLoginService = null;

    public boolean isHttpEnabled() { return iHttpEnabled; }
    public void setHttpEnabled(boolean p) { iHttpEnabled = p; }
    public int getHttpPort() { return iHttpPort; }
    public void setHttpPort(int p) { iHttpPort = p; }
    public boolean isHttpsEnabled() { return iHttpsEnabled; }
    public void setHttpsEnabled(boolean p) { iHttpsEnabled = p; }
    public int getHttpsPort() { return iHttpsPort; }
    public void setHttpsPort(int p) { iHttpsPort = p; }
    public String getKeyStoreRef() { return iKeyStoreRef; }
    public String getKeyStoreAlias() { return iKeyStoreAlias; }
    public void setKeyStoreAlias(String p) { iKeyStoreAlias = p; }
    public String getAPLoginService() { return iAPLoginService; }
    public void setAPLoginService(String p) { iAPLoginService = p; }

    TCfg Copy()
    {
      try
      {
        return (TCfg) clone();
      }
      catch (CloneNotSupportedException e)
      {
        throw new IllegalStateException(e);
      }
    }
  }

  private static TCfg sDefault = new TCfg();

  private final BGM_TClient iClient;

  public W_TProxy(BGM_TClient pClient)
  {
    iClient = pClient;
  }

  public TCfg getElemDefaultConfiguration() throws Exception
  {
    synchronized (W_TProxy.class)
    {
      return sDefault.Copy();
    }
  }

  public void setElemDefaultConfiguration(TCfg pConfig) throws Exception
  {
    synchronized (W_TProxy.class)
    {
      sDefault = pConfig.Copy();
    }
  }

  /**
   * Entries of key store pKeyStore matching the wildcard pattern, each as "1.alias" for a key entry or
   * "2.alias" for a trusted certificate; an absent key store has none.
   */
  public List<String> listCertificates(String pKeyStore, String pPattern) throws Exception
  {
    List<String> aList = new ArrayList<String>();
    File aFile = new File(pKeyStore);
    if (!aFile.isFile())
      return aList;
    KeyStore aStore = KeyStore.getInstance(KeyStore.getDefaultType());
    FileInputStream in = new FileInputStream(aFile);
    try
    {
      aStore.load(in, null);
    }
    finally
    {
      in.close();
    }
    String aRegex = pPattern.replace(".", "\\.").replace("*", ".*").replace("?", ".");
    for (Enumeration<String> e = aStore.aliases(); e.hasMoreElements();)
    {
      String aAlias = e.nextElement();
      String aEntry = (aStore.isKeyEntry(aAlias) ? "1." : "2.") + aAlias;
      if (aEntry.matches(aRegex))
        aList.add(aEntry);
    }
    Collections.sort(aList);
    return aList;
  }

  public void CancelConnection()
  {
  }
}
