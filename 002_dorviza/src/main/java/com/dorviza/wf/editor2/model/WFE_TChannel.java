package com.dorviza.wf.editor2.model;

import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * Base function component channel (pin). This contains the shared properties/methods for the input/output channels.
 */
public abstract class WFE_TChannel
  extends WFE_IPin
{
  /**
   * This is the channels name
   */
  private String iName;

  /**
   * Channel id.
   */
  private String iId;

  /**
   * Constants used for the setting and type and identifying the Channels type (status).
   */
  public static enum Type
  {
    /**
     * OK is the default; ERROR is the type given to the error output channels created by nodes.
     */
    OK, WARNING, ERROR
  }

  /**
   * Reference to the channel type. Marks the status
   */
  private Type iType =
    Type.OK;

  /**
   * Channel feedback that gets sent from this source channel.
   */
  private WFE_TFeedback iFeedback =
    null;

  /**
   * Popup menu that gets displayed by the channel when holding the mouse over the channels feedback.
   */
  private JPopupMenu iFeedbackPopupMenu =
    null;

  /**
   * Single action that is displayed if no feedback pop-up menu is displayed
   */
  private Action iFeedbackAction =
    null;

  /**
   * Property name notification event fired when the feedback gets set.
   */
  public static final String PROPNAME_FEEDBACK =
    "feedback";

  /**
   * Property name notification event fired when the feedback pop-up menu gets changed.
   */
  public static final String PROPNAME_FEEDBACK_POPUP_MENU =
    "feedbackpopupmenu";

  /**
   * Property name notification event fired when the feedback action gets changed.
   */
  public static final String PROPNAME_FEEDBACK_ACTION =
    "feedbackaction";

  /**
   * Set the name of the channel. The name has nothing to do with the channel id, they're completely independent attributes.
   * 
   * @param pName
   */
  public void setName (String pName)
  {
    // Name and ID changes fire no property event, unlike the feedback setters below.
    iName = pName;
  }

  /**
   * Get the name of the channel. The name has nothing to do with the channel id, they're completely independent attributes.
   * 
   * @return
   */
  public String getName ()
  {
    return iName;
  }

  /**
   * Set the type of the channel (OK/WARNING/ERROR), which defines the current state of the channel.
   */
  public void setType (Type pType)
  {
    // Type changes fire no property event; views reading the type must refresh on their own.
    iType = pType;
  }

  /**
   * Returns the current state of the channel.
   */
  public Type getType ()
  {
    return iType;
  }

  /**
   * Set the channel id.
   * 
   * @param pID
   */
  public void setID (String pID)
  {
    iId = pID;
  }

  /**
   * Get the channel id.
   * 
   * @return
   */
  public String getID ()
  {
    return iId;
  }

  /**
   * Determines if the channel is allowed to have edge connections drawn/started from. Can I initiate a drag/drop pin
   * operation from this?
   */
  public abstract boolean isPotentialEdgeSource ();

  /**
   * Set the visual instance feedback.
   * 
   * @param pFeedback
   */
  public void setFeedback (WFE_TFeedback pFeedback)
  {
    WFE_TFeedback lOldFeedback =
      iFeedback;
    iFeedback = pFeedback;
    // Re-setting the same feedback instance fires no event, since old and new are equal and
    // non-null.
    firePropertyChangeEvent (new PropertyChangeEvent (this, PROPNAME_FEEDBACK, lOldFeedback, iFeedback));
  }

  /**
   * Get the visual instance feedback.
   * 
   * @return
   */
  public WFE_TFeedback getFeedback ()
  {
    return iFeedback;
  }

  /**
   * Set the pop-up menu that will display when you hover over the channels feedback.
   * 
   * @param pMenu
   */
  public void setFeedbackPopupMenu (JPopupMenu pMenu)
  {
    JPopupMenu lOldMenu =
      iFeedbackPopupMenu;
    iFeedbackPopupMenu = pMenu;
    // Same rule as feedback: listeners are told only when the menu reference actually changes.
    firePropertyChangeEvent (new PropertyChangeEvent (this, PROPNAME_FEEDBACK_POPUP_MENU, lOldMenu, iFeedbackPopupMenu));
  }

  /**
   * If set, this is the pop-menu that displays over the channels feedback.
   * 
   * @return
   */
  public JPopupMenu getFeedbackPopupMenu ()
  {
    return iFeedbackPopupMenu;
  }

  /**
   * Convenience method for setting single actions to the feedback versus a pop-up menu.
   * 
   * @param pAction
   */
  public void setFeedbackAction (Action pAction)
  {
    Action lOldAction =
      iFeedbackAction;
    iFeedbackAction = pAction;
    // Same rule as the menu: an equal action fires no event, and null clears it.
    firePropertyChangeEvent (new PropertyChangeEvent (this, PROPNAME_FEEDBACK_ACTION, lOldAction, iFeedbackAction));
  }

  /**
   * Single action associated with the feedback. If this is null than no action is associated with the feedback.
   */
  public Action getFeedbackAction ()
  {
    return iFeedbackAction;
  }
}
