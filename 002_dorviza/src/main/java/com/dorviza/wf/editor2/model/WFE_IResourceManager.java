package com.dorviza.wf.editor2.model;

import org.jdom.Element;

/**
 * Keeps the "resources" part of a workflow definition: resources shared by nodes and the
 * parameters of each node.
 */
public interface WFE_IResourceManager
{
  /**
   * Stores a copy of the resource and returns the id it got.
   */
  public abstract String addResource (WFE_TWFNode pNode, Element pResource);

  /**
   * Returns a copy of the resource with that id, or null.
   */
  public abstract Element getResource (String pID);

  public abstract void setParameter (WFE_TWFNode pNode, String pName, String pValue);

  public abstract String getParameter (WFE_TWFNode pNode, String pName);
}
