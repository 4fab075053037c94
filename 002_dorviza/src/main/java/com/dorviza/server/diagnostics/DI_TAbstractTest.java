/*
 * Base test that stores the fixed data a test reports (name, localized name, description, owning
 * suite and dependencies) and leaves execute to subclasses. It also keeps a lazily created map of
 * client properties, so tests that never store a property allocate no map. The map is created
 * under the object's lock, and every read or write of its entries locks the map itself.
 */
package com.dorviza.server.diagnostics;

import java.util.HashMap;
import java.util.Map;

public abstract class DI_TAbstractTest
implements DI_ITest
{
  private String mName;
  private DI_TLocalizedString mLocalizedName;
  private DI_TLocalizedString mDescription;
  private DI_ITestSuite mTestSuite;
  private DI_ITest[] mDependencies;
  /**
   * Volatile so that getClientProperty, which reads the field without the object lock, sees the
   * map once getClientProperties has published it.
   */
  private volatile HashMap<Object, Object> mClientProperties;
  
  public DI_TAbstractTest(String name, DI_TLocalizedString localizedName,
      DI_TLocalizedString description, DI_ITestSuite testSuite)
  {
    // No dependencies means an empty array, not null.
    this(name, localizedName, description, testSuite, new DI_ITest[0]);
  }
  
  public DI_TAbstractTest(String name, DI_TLocalizedString localizedName,
      DI_TLocalizedString description, DI_ITestSuite testSuite,
      DI_ITest[] dependencies)
  {
    mName = name;
    mLocalizedName = localizedName;
    mDescription = description;
    mTestSuite = testSuite;
    mDependencies = dependencies;
  }
  
  @Override
  public String getName()
  {
    return mName;
  }
  
  @Override
  public DI_TLocalizedString getLocalizedName()
  {
    return mLocalizedName;
  }
  
  @Override
  public DI_TLocalizedString getDescription()
  {
    return mDescription;
  }
  
  @Override
  public DI_ITestSuite getTestSuite()
  {
    return mTestSuite;
  }
  
  @Override
  public DI_ITest[] getDependencies()
  {
    return mDependencies;
  }
  
  @Override
  public final void putClientProperty(Object key, Object value)
  {
    // Removing from a map that was never created has no effect, so the map is not allocated for
    // it.
    if ((value == null) && (mClientProperties == null))
    {
      return;
    }
    
    Map<Object, Object> clientProperties = getClientProperties();
    synchronized (clientProperties)
    {
      Object oldValue = clientProperties.get(key);
      if (value != null)
      {
        clientProperties.put(key, value);
      }
      else if (oldValue != null)
      {
        clientProperties.remove(key);
      }
    }
  }
  
  @Override
  public final Object getClientProperty(Object key)
  {
    Object result = null;
    if (mClientProperties == null)
    {
      return null;
    }
    
    synchronized (mClientProperties)
    {
      result = mClientProperties.get(key);
    }
    
    return result;
  }
  
  private synchronized Map<Object, Object> getClientProperties()
  {
    if (mClientProperties == null)
    {
      mClientProperties = new HashMap<Object, Object>();
    }
    
    return mClientProperties;
  }
}
