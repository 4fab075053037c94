/*
 * Models a data-collector workflow node whose error policy decides its output channels, and stores
 * its error policy, grouping and token data policy as text. The constructor starts the node with
 * an Error channel, and setErrorPolicy rebuilds the whole output channel set whenever the policy
 * actually changes. toXML appends the three settings as child elements of the superclass's action
 * element and tags that element with the datacollector class. fromXML reads the same element names
 * back through the setters, so a loaded error policy also rebuilds the channels.
 */
package com.dorviza.wf.editor2.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jdom.Element;

public class WFE_TDataCollector
  extends WFE_TWFNode
{
  public final static String ERROR_POLICY_FAIL =
    "failonerrors";

  public final static String ERROR_POLICY_IGNORE =
    "ignoreerrors";

  /**
   * Field initializers run before the constructor body, so the constructor sees this fail value
   * and adds the Error channel to a new node.
   */
  private String iErrorPolicy =
    ERROR_POLICY_FAIL;

  private String iGrouped =
	"1";

  public final static String TOKEN_DATA_POLICY_ONE =
    "1";

  public final static String TOKEN_DATA_POLICY_ALL =
    "0";

  private String iTokenDataPolicy =
    TOKEN_DATA_POLICY_ONE;

  /**
   * Make a new one (properties will be set correctly).
   */
  public WFE_TDataCollector ()
  {
    // Make the error channel if needed
    if (ERROR_POLICY_FAIL.equals (iErrorPolicy))
    {
      WFE_TOutputChannel lNewChannel =
        new WFE_TOutputChannel ();
      lNewChannel.setID ("Error");
      lNewChannel.setName ("");
      lNewChannel.setType (WFE_TChannel.Type.ERROR);
      addOutputChannel (lNewChannel);
    }
  }

  public void setErrorPolicy (String pErrorPolicy)
  {
    // Returning early on an equal value (null-safe) keeps the current channel objects instead of
    // replacing them with fresh ones.
    if (Objects.equals (iErrorPolicy, pErrorPolicy))
    {
      return;
    }

    iErrorPolicy = pErrorPolicy;

    //make new set of output channels based on error policy
    List lOutputChannels =
      new ArrayList<> ();

    WFE_TOutputChannel lOkChannel = new WFE_TOutputChannel ();
    lOkChannel.setID ("OK");
    lOkChannel.setName ("");
    lOutputChannels.add (lOkChannel);

    // Any value other than failonerrors, including an unknown string or null, yields only the OK
    // channel; for example ignoreerrors gives [OK] and failonerrors gives [OK, Error].
    if (ERROR_POLICY_FAIL.equals (pErrorPolicy))
    {
      // add an error channel
      WFE_TOutputChannel lErrorChannel = new WFE_TOutputChannel ();
      lErrorChannel.setID ("Error");
      lErrorChannel.setName ("");
      lErrorChannel.setType (WFE_TChannel.Type.ERROR);
      lOutputChannels.add (lErrorChannel);
    }

    // replace the output channels
    setOutputChannels (lOutputChannels);
  }

  public String getErrorPolicy ()
  {
    return iErrorPolicy;
  }

  /**
   * Defines the grouping of the DataCollector step.
   */
  public void setGrouped (String pGrouped)
  {
    iGrouped = pGrouped;
  }

  /**
   * Gets the grouping status of the DataCollector. See "setGrouped" for more information.
   */
  public String getGrouped ()
  {
    return iGrouped;
  }

	public void setTokenDataPolicy (String pTokenDataPolicy)
  {
    iTokenDataPolicy = pTokenDataPolicy;
  }

  public String getTokenDataPolicy ()
  {
    return iTokenDataPolicy;
  }

  public Element toXML (WFE_IResourceManager pResourceManager)
  {
    Element lWFNodeElement =
      super.toXML (pResourceManager);

	// make some elements which describe the datacollector specific settings
    Element lErrorPolicy = new Element ("errorpolicy");
    lErrorPolicy.setText (iErrorPolicy);

    Element lGrouped = new Element( "grouped" );
	lGrouped.setText( iGrouped );

    // The token data policy is written under this element name, and fromXML looks up the same
    // name, so both places must change together.
    Element lTokenDataPolicy = new Element ("AE-0x10");
    lTokenDataPolicy.setText (iTokenDataPolicy);

	// append them to the actionElement (child of lWFNodeElement)
    Element lAction =
      lWFNodeElement.getChild ("action");
    // This assumes the superclass output contains an action child; the node's settings go inside
    // it in the order error policy, grouped, token data policy.
    lAction.setAttribute ("class", "wfconstruct-datacollector");
    lAction.addContent (lErrorPolicy);
	lAction.addContent( lGrouped );
    lAction.addContent (lTokenDataPolicy);

    return lWFNodeElement;
  }

  public String getParamPanelClassName ()
  {
    return "com.dorviza.wf.editor2.param.WFE_TDataCollectorParamPanel";
  }

  public void fromXML (Element pElement,
                       WFE_IResourceManager pResourceManager)
  {
    super.fromXML (pElement, pResourceManager);

    Element lAction =
      pElement.getChild ("action");
    if (lAction!=null)
    {
      Element lErrorPolicyElement = lAction.getChild ("errorpolicy");
	  Element lGroupedPolicyElement = lAction.getChild( "grouped" );
      Element lTokenDataPolicy = lAction.getChild ("AE-0x10");
      // Each setting is applied only when its element exists, so a missing one keeps the node's
      // current value rather than resetting to a default.
      if (lErrorPolicyElement != null)
      {
        setErrorPolicy (lErrorPolicyElement.getText ());
      }

      if (lGroupedPolicyElement != null)
      {
        setGrouped (lGroupedPolicyElement.getText ());
      }

      if (lTokenDataPolicy != null)
      {
        setTokenDataPolicy (lTokenDataPolicy.getText ());
      }
    }
  }
}
