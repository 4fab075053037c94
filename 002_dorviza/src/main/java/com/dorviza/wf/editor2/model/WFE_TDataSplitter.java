/*
 * Models a data-splitter workflow node that can optionally group data by a regular expression.
 * When grouping is on, toXML stores the expression in a separate resource registered with the
 * resource manager. It then puts only a filter holding the returned reference into the action
 * element. fromXML follows that reference back to the resource to restore the expression.
 */
package com.dorviza.wf.editor2.model;

import org.jdom.Element;

public class WFE_TDataSplitter
  extends WFE_TWFNode
{
  /**
   * The first sample is the default expression, used both at construction and when fromXML finds
   * no grouping filter.
   */
  public static final String[] REGEXP_SAMPLES = new String[] { "(.*)", ".*_pag([0-9]+).*?" };
  private boolean mGroupViaRegexp = false;
  private String mGroupRegexp = REGEXP_SAMPLES[0];

  public Element toXML (WFE_IResourceManager pResourceManager)
  {
    Element lWFNodeElement =
      super.toXML (pResourceManager);

    Element lAction = lWFNodeElement.getChild ("action");

    lAction.setAttribute ("class", "wfconstruct-datasplitter");

    // With grouping off nothing is written, which is how fromXML later recognizes grouping as off.
    if (mGroupViaRegexp)
    {

      //make grouper xml (only in resource)
      Element lResourceElement =
        new Element("resource");

      Element lResFilter =
        new Element ("filter");
      // fromXML compares against this type value to turn grouping back on.
      lResFilter.setAttribute ("type", "groupperregexp");
      Element lRegExp =
        new Element ("regexp");
      lRegExp.setText (mGroupRegexp);
      lResFilter.addContent (lRegExp);

      lResourceElement.addContent(lResFilter);

      //add resource to resource manager
      String lResourceRef =
        pResourceManager.addResource (this, lResourceElement);

      //add filter to action with resource ref
      Element lGrouperActionFilter =
        new Element ("filter");

      Element lResourceRefElement =
        new Element ("resourceref");
      lResourceRefElement.setText (lResourceRef);

      lGrouperActionFilter.addContent (lResourceRefElement);

      lAction.addContent (lGrouperActionFilter);

    }

    return lWFNodeElement;
  }

  public void fromXML (Element pElement,
                       WFE_IResourceManager pResourceManager)
  {

    super.fromXML (pElement, pResourceManager);


    //set all to grouping off as defaults
    mGroupViaRegexp = false;
    mGroupRegexp = REGEXP_SAMPLES[0];

    // the action filter refers to a resource holding the grouper filter
    Element lAction = pElement.getChild ("action");
    Element lActionFilterElement = lAction.getChild ("filter");

    if (lActionFilterElement != null)
    {
      Element lResourceRef = lActionFilterElement.getChild ("resourceref");
      Element lResource =
        pResourceManager.getResource (lResourceRef.getText ());
      Element lResFilter = lResource.getChild ("filter");
      String lResFilterType = lResFilter.getAttributeValue ("type");

      // A referenced filter of any other type leaves grouping off with the default expression.
      if ("groupperregexp".equals (lResFilterType))
      {
        mGroupViaRegexp = true;
        mGroupRegexp = lResFilter.getChild ("regexp").getText ();
      }

    }


  }

  public boolean isGroupViaRegexp ()
  {
    return mGroupViaRegexp;
  }

  public void setGroupViaRegexp (boolean pGroupViaRegexp)
  {
    mGroupViaRegexp = pGroupViaRegexp;
  }

  public String getGroupRegexp()
  {
    return mGroupRegexp;
  }

  public void setGroupRegexp (String pGroupRegexp)
  {
    mGroupRegexp = pGroupRegexp;
  }

  public String getParamPanelClassName ()
  {
    return "com.dorviza.wf.editor2.param.WFE_TDataSplitterParamPanel";
  }

}
