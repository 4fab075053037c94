package com.dorviza.wf.editor2.model;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Base class for all elements that can be drawn in the editor scene.  This contains the methods that allow us to handle
 * property change events that get fired between each element instance.
 */
public abstract class WFE_IElement
{
  /**
   * Property name used for for Preferred Location property change events.
   */
  public static final String PROPNAME_PREFERRED_LOCATION =
    "preferredLocation";
  
  /**
   * Property name used for the visibility property change events.
   */
  public static final String PROPNAME_VISIBLE =
    "visible";

  /**
   * Property name used for the Tooltip text change events.
   */
  public static final String PROPNAME_TOOLTIP_TEXT =
    "toolTipText";
  
  /**
   * Property support mechanism.
   */
  private PropertyChangeSupport iPropertyChangeSupport =
    new PropertyChangeSupport (this);
  
  /**
   * Preferred location. We store it like this, just in case the gfx element does not exist.
   */
  private Point iPreferredLocation =
    null;
  
  /**
   * Visibility mechanism for this element.
   */
  private boolean iVisible =
    true;
  
  // Enabling/Disabling flag for elements
  private boolean iEnabled =
    true;
  
  /**
   * Tool tip text for this element.  Null means no tooltip (plain and simple).
   */
  private String iToolTipText =
    null;
  
  /**
   * List of context actions that show up on the element.
   */
  private ArrayList<WFE_IContextAction> iContextActions =
    new ArrayList<WFE_IContextAction> ();
  
  /**
   * Hashtable of client properties - placeholders for extra information
   * that can be attached to the element. They get initialized only when necessary.
   */
  private Hashtable<Object,Object> iClientProperties =
    null;
  
  /**
   * Get the class name of the widget that is associated with this element.
   * 
   * @return
   */
  public abstract String getWidgetClassName ();

  /**
   * Add registered listeners for property changes.
   * 
   * @param pListener
   */
  public void addPropertyChangeListener (PropertyChangeListener pListener)
  {
    iPropertyChangeSupport.addPropertyChangeListener (pListener);
  }
  
  /**
   * Get Registered property change listeners.
   * 
   * @return
   */
  public PropertyChangeListener[] getPropertyChangeListeners ()
  {
    return iPropertyChangeSupport.getPropertyChangeListeners ();
  }
  
  /**
   * Remove a specific property change listener.
   * 
   * @param pListener
   */
  public void removePropertyChangeListener (PropertyChangeListener pListener)
  {
    iPropertyChangeSupport.removePropertyChangeListener (pListener);
  }

  /**
   * Allows the external locations to set the preferred location.
   */
  public void setPreferredLocation (Point pLocation)
  {
    Point lOldLocation =
      iPreferredLocation;
    iPreferredLocation = pLocation;
    // PropertyChangeSupport sends no event when old and new are equal and non-null, so setting an
    // equal Point notifies nobody.
    firePropertyChangeEvent (new PropertyChangeEvent (this, PROPNAME_PREFERRED_LOCATION, lOldLocation, pLocation));
  }

  /**
   * Sets the visibility of the element.
   */
  public void setVisible (boolean pVisible)
  {
    // Boxed so the event can carry it; setting the same visibility again fires no event because
    // both values are equal.
    Boolean lOldVisible =
      iVisible;
    iVisible = pVisible;
    firePropertyChangeEvent (new PropertyChangeEvent (this, PROPNAME_VISIBLE, lOldVisible, pVisible));
  }

  /**
   * Sets the tool tip text of the element.
   */
  public void setToolTipText (String pToolTip)
  {
    String lOldToolTip =
      iToolTipText;
    iToolTipText = pToolTip;
    // Setting equal text fires no event; null to null still fires, because the no-event rule only
    // covers equal non-null values.
    firePropertyChangeEvent (new PropertyChangeEvent (this, PROPNAME_TOOLTIP_TEXT, lOldToolTip, pToolTip));
  }

  /**
   * Allow for the enabling and disabling of the element. A change fires an "enabled" property change event.
   */
  public void setEnabled (boolean pEnabled)
  {
    // Exit, do nothing. The states are the same.
    if (iEnabled==pEnabled)
    {
      // Unchanged state returns early, so "enabled" events are sent only on a real change.
      return;
    }

    // set the state.
    iEnabled = pEnabled;
        
    // fire a notification event
    firePropertyChange ("enabled", !pEnabled, pEnabled);
  }

  /**
   * Get the preferred location stored within the Element.
   */
  public Point getPreferredLocation ()
  {
    return iPreferredLocation;
  }

  /**
   * Get the visibility stored within the Element.
   */
  public boolean isVisible ()
  {
    return iVisible;
  }

  /**
   * Get the tool tip text for the element.
   * @return The tooltip string to display. Null if you don't want a tooltip to appear at all.
   */
  public String getToolTipText ()
  {
    return iToolTipText;
  }

  /**
   * @return Is this element enabled or disabled.
   */
  public boolean isEnabled ()
  {
    return iEnabled;
  }

  /**
   * Allows you to add a context action command to the element.
   */
  public void addContextAction (WFE_IContextAction pContextAction)
  {
    // Add to list.
    iContextActions.add (pContextAction);
  }
  
  /**
   * Remove context action by index from our elements list.
   */
  public void removeContextAction (int pIndex)
  {
    // Remove the context action from the list.
    iContextActions.remove (pIndex);
  }
  
  /**
   * Returns the list of context actions for this element. Never returns null, but if there
   * are no actions defined, returns a zero length array of actions. NEVER NULL!
   */
  public WFE_IContextAction[] getContextActions ()
  {
    // Return a copy of the actions as an array.
    return iContextActions.toArray (new WFE_IContextAction[iContextActions.size ()]);
  }
  
  /**
   * Removes all context actions installed on this Element.
   */
  public void clearContextActions ()
  {
    // Clear out the list
    iContextActions.clear ();
  }

  /**
   * Determine if this is a selectable element or not. The default is to not be selectable.
   *
   * @return
   */
  public boolean isSelectable ()
  {
    // Subclasses override this to take part in selection.
    return false;
  }

  /**
   * Add an arbitrary key/value pair to the element. If value already exists in the object, it is replaced.
   * A null value removes the key.
   */
  public final void putClientProperty (Object pKey, Object pValue)
  {
    // We special case the code here so that we don't have to make a Hashtable for every single element instance.
    if (pValue==null &&
        iClientProperties==null)
    {
      // Removing a key before any property was stored neither creates the table nor fires an
      // event.
      return;
    }
    
    // Get the table.
    Hashtable<Object,Object> lKeyList =
      getClientProperties ();
    
    // See if the key exists or not.
    Object lOldValue =
      lKeyList.get (pKey);
    
    // Store the new value, if it's not null.
    if (pValue!=null)
    {
      // pKey must not be null, because Hashtable rejects null keys; values cannot be null either,
      // which is why null means removal here.
      lKeyList.put (pKey, pValue);
    }
    else if (lOldValue==null)
    {
      // No old value, and no new one.
      return;
    }
    else
    {
      // Old value there, no new value. Remove from list.
      lKeyList.remove (pKey);
    }
    
    // Fire the property change event. Property Name is the "object's string"
    firePropertyChange (pKey.toString (), lOldValue, pValue);
  }

  /**
   * Gets the object associated with the key that has been stored. Returns null if the key is not found.
   */
  public final Object getClientProperty (Object pKey)
  {
    // Reading does not create the table; an element with no properties returns null for every key.
    if (iClientProperties==null)
    {
      return null;
    }

    return iClientProperties.get (pKey);
  }

  // Support Functions
  
  /**
   * Fire the property change event. This notifies any interested listeners.
   * 
   * @param pEvent
   */
  protected void firePropertyChangeEvent (PropertyChangeEvent pEvent)
  {
    // Listeners hear nothing when the event's old and new values are equal and non-null.
    iPropertyChangeSupport.firePropertyChange (pEvent);
  }
  
  /**
   * Fire property change event for the elements.
   */
  protected void firePropertyChange (String pPropertyName, Object pOldValue, Object pNewValue)
  {
    // The name may be a client property key's toString, so listeners registered by name must use
    // that exact string.
    iPropertyChangeSupport.firePropertyChange (pPropertyName, pOldValue, pNewValue);
  }
  
  /**
   * Creates the hash table for the client properties.
   */
  private Hashtable<Object,Object> getClientProperties ()
  {
    // create the object if it does not exist.
    if (iClientProperties==null)
    {
      // Created on the first non-null put, so elements without client properties carry no table.
      iClientProperties = new Hashtable<Object,Object> ();
    }
    
    return iClientProperties;
  }
}
