/*
 * Models a workflow-editor node: its ID, type, name, tag, image, alert and attention state, and
 * three channel lists (input, internal, output). Setters report changes as property-change events
 * through the inherited firePropertyChangeEvent and firePropertyChange. setOutputChannels keeps
 * earlier output-channel instances by ID, applies the warning policy to warning-channel
 * visibility, and copies the node's enabled state onto them; setWarningPolicy reruns that step. A
 * feedback object is watched by an inner handler that copies its requiresattention property into
 * this node. Undo/redo notices go through a separate listener list, and Parameters compares jdom
 * elements by their serialized XML.
 */
package com.dorviza.wf.editor2.model;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.GrayFilter;
import javax.swing.event.EventListenerList;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class WFE_TWFNode extends WFE_INode {

  /**
   * Severity attached to the alert message; a new node starts with WARNING.
   */
  public enum AlertType {
    INFO,
    WARNING,
    ERROR
  }

  /**
   * Property names carried in the change events this node fires. The events for indicated,
   * alertMessage and alertType use string literals instead of constants.
   */
  public final static String PROPNAME_OUTPUT_CHANNELS = "outputChannels";
  public final static String PROPNAME_NAME = "name";
  public final static String PROPNAME_REQUIRES_ATTENTION = "requiresattention";
  public final static String PROPNAME_REQUEST_ATTENTION = "requestAttention";
  public final static String PROPNAME_FEEDBACK = "feedback";
  public final static String PROPNAME_VISIBLE_PARAMS = "visibleParams";
  public final static String PROPNAME_TAG = "tag";
  public final static String PROPNAME_BROKEN = "broken";
  public final static String PROPNAME_IMAGE = "image";

  /**
   * Warning-policy values. Under dedicatedhandling, WARNING output channels stay visible. Under
   * either of the other two they are hidden, and getWarningChannelSubstitute names the first OK or
   * ERROR channel instead.
   */
  public final static String WARNING_POLICY_DEDICATED_HANDLING = "dedicatedhandling";
  public final static String WARNING_POLICY_OK_ON_WARNING = "okonwarning";
  public final static String WARNING_POLICY_ERROR_ON_WARNING = "erroronwarning";

  /**
   * The attention and indicated flags fire an event only when the value actually changes.
   */
  private boolean iRequiresAttention = false;
  private boolean iIndicated = false;
  private boolean iBroken = false;

  private String iType;
  private String iID;
  private Image iImage;
  private String iName;
  private String iTag;

  private WFE_TFeedback iFeedback;
  private String iAlertMessage;
  private AlertType iAlertType = AlertType.WARNING;

  private List<WFE_TInputChannel> iInputChannels = new ArrayList<>();
  private List<WFE_TInternalChannel> iInternalChannels = new ArrayList<>();

  private List<WFE_TOutputChannel> iOutputChannels = new ArrayList<>();
  /**
   * The getter and setter hand over the list object itself, so callers share and can change this
   * node's catalog.
   */
  private List<String> iTagCatalog = new ArrayList<>();

  private String iIDBase = "wfnode";
  private String iWarningPolicy = WARNING_POLICY_DEDICATED_HANDLING;

  /**
   * Holds every output channel ever added or kept by setOutputChannels, keyed by ID, and is never
   * pruned. A channel removed from the list is therefore found again if its ID comes back, and
   * that instance is reused.
   */
  private Map<String, WFE_TOutputChannel> iPreviousOutputChannels = new HashMap<>();
  /**
   * Created on the first non-null feedback and reused for later feedback objects.
   */
  private AttentionRequiredHandler iAttentionRequiredHandler;
  
  /**
   * Holds only undo/redo listeners; property-change listeners are read through
   * getPropertyChangeListeners.
   */
  private EventListenerList iListeners = new EventListenerList();

  public WFE_TWFNode() {
    WFE_TInputChannel inputChannel = new WFE_TInputChannel();
    inputChannel.setID("@Inp");
    addInputChannel(inputChannel);
    WFE_TInternalChannel internalChannel = new WFE_TInternalChannel();
    internalChannel.setID("@Int");
    addInternalChannel(internalChannel);
    // Add an output channel by default, named 'OK'
    WFE_TOutputChannel outputChannel = new WFE_TOutputChannel();
    outputChannel.setID("OK");
    outputChannel.setName("");
    addOutputChannel(outputChannel);
  }

  public void setType(String aType) {
    iType = aType;
  }

  public void setID(String aID) {
    iID = aID;
  }

  /**
   * Fires on every call without comparing the old image to the new one; setName and setTag do the
   * same.
   */
  public void setImage(Image aImage) {
    Image currentValue = iImage;
    iImage = aImage;
    firePropertyChangeEvent(new PropertyChangeEvent(this, PROPNAME_IMAGE,
        currentValue, aImage));
  }
  
  public void setName(String aName) {
    String originalValue = iName;
    iName = aName;
    firePropertyChangeEvent(new PropertyChangeEvent(this,
        PROPNAME_NAME, originalValue, aName));
  }
  
  public void setTag(String aTag) {
    String originalValue = iTag;
    iTag = aTag;
    firePropertyChangeEvent(new PropertyChangeEvent(this, PROPNAME_TAG,
        originalValue, aTag));
  }
  
  /**
   * A new input channel takes the node's current enabled state. Internal channels are added
   * without it and are also skipped by setEnabled.
   */
  protected void addInputChannel(WFE_TInputChannel aChannel) {
    aChannel.setEnabled(isEnabled());
    iInputChannels.add(aChannel);
  }

  protected void addInternalChannel(WFE_TInternalChannel aChannel) {
    iInternalChannels.add(aChannel);
  }

  protected void addOutputChannel(WFE_TOutputChannel aChannel) {
    aChannel.setEnabled(isEnabled());
    iOutputChannels.add(aChannel);
    // Registering the instance here is what lets setOutputChannels reuse it by ID later.
    iPreviousOutputChannels.put(aChannel.getID(), aChannel);
  }
  
  protected void clearInputChannels() {
    iInputChannels.clear();
  }

  /**
   * Only the list is emptied; the ID map keeps the old instances for later reuse.
   */
  protected void clearOutputChannels() {
    iOutputChannels.clear();
  }
  
  public boolean isBroken() {
    return iBroken;
  }

  public void setBroken(boolean aBroken) {
    Boolean broken = iBroken;
    iBroken = aBroken;
    firePropertyChangeEvent(new PropertyChangeEvent(this, PROPNAME_BROKEN,
        broken, aBroken));
  }
  
  /**
   * Copies the image into an ARGB buffer and paints a half-transparent dark red over it with
   * SrcAtop. Only pixels that already have alpha get tinted, so a transparent background stays
   * clear. The image's size must be known: getWidth(null) returns -1 while it is still loading,
   * and BufferedImage rejects that.
   */
  public static Image createBrokenImage(Image aImage) {
    if (aImage == null)
      return null;
    
    //Convert into BufferedImage
    BufferedImage bufferedImage = new BufferedImage(aImage
        .getWidth(null), aImage.getHeight(null), BufferedImage.TYPE_INT_ARGB);
    Graphics2D graphics = (Graphics2D) bufferedImage.getGraphics();
    graphics.drawImage(aImage, 0, 0, null);
    
    graphics.setComposite(AlphaComposite.SrcAtop);
    graphics.setColor(new Color(90, 0, 0, 128));
    graphics.fillRect(0, 0, aImage.getWidth(null), aImage.getHeight(null));
    graphics.dispose();
    
    return bufferedImage;
  }
  
  public Image getBrokenImage() {
    return createBrokenImage(iImage);
  }
  
  /**
   * Draws the image into an ARGB buffer, then filters it with GrayFilter(true, 75), which gives
   * brightened gray at a 75 percent gray level. The result comes from the Toolkit, not a
   * BufferedImage.
   */
  public static Image createGrayScaleImage(Image aImage) {
    if (aImage == null)
      return null;
    
    //Convert into BufferedImage
    BufferedImage bufferedImage = new BufferedImage(aImage.getWidth(null),
        aImage.getHeight(null), BufferedImage.TYPE_INT_ARGB);
    Graphics2D graphics = bufferedImage.createGraphics();
    graphics.drawImage(aImage, 0, 0, null);
    graphics.dispose();

    //Now convert into Gray scale
    GrayFilter graysacleMap = new GrayFilter(true, 75);

    FilteredImageSource grayscaleImageFilter = new FilteredImageSource(
        bufferedImage.getSource(), graysacleMap);
    
    return Toolkit.getDefaultToolkit().createImage(grayscaleImageFilter);
  }
  
  public Image getGrayScaleImage() {
    return createGrayScaleImage(iImage);
  }
  
  /**
   * Gray-scales first, then tints, so the red overlay keeps its color.
   */
  public Image getBrokenGrayScaleImage() {
    return createBrokenImage(createGrayScaleImage(iImage));
  }

  /**
   * The handler is detached from the old feedback before being attached to the new one, so a
   * replaced feedback can no longer change this node's attention flag. Attaching does not read the
   * new feedback's current state; the flag follows only once that feedback fires
   * requiresattention. Clearing to null resets the flag to false.
   */
  @Override
  public void setFeedback(WFE_TFeedback aFeedback) {
    WFE_TFeedback originalValue = iFeedback;
    iFeedback = aFeedback;
    if (originalValue != null) {
      originalValue.removePropertyChangeListener(iAttentionRequiredHandler);
    }
    if (aFeedback != null) {
      if (iAttentionRequiredHandler == null) {
        iAttentionRequiredHandler = new AttentionRequiredHandler();
      }
      iFeedback.addPropertyChangeListener(iAttentionRequiredHandler);
    } else {
      setRequiresAttention(false);
    }
    firePropertyChangeEvent(new PropertyChangeEvent(this, PROPNAME_FEEDBACK,
        originalValue, aFeedback));
  }
  
  @Override
  public WFE_TFeedback getFeedback() {
    return iFeedback;
  }
  
  public void setRequiresAttention(boolean aValue) {
    if (iRequiresAttention == aValue)
      return;
    iRequiresAttention = aValue;
    // The old value is derivable as !aValue because the early return guarantees a change.
    firePropertyChangeEvent(new PropertyChangeEvent(this,
        PROPNAME_REQUIRES_ATTENTION, !aValue, aValue));
  }
  
  /**
   * Holds no state and always fires false to true, so every call reaches listeners as a one-shot
   * request.
   */
  public void requestAttention() {
    firePropertyChangeEvent(new PropertyChangeEvent(this,
        PROPNAME_REQUEST_ATTENTION, false, true));
  }

  public void setIndicated(boolean aValue) {
    if (iIndicated == aValue)
      return;
    iIndicated = aValue;
    firePropertyChange("indicated", !aValue, aValue);
  }
  
  public String getType() {
    return iType;
  }

  public String getID() {
    return iID;
  }
  
  public Image getImage() {
    return iImage;
  }
  
  public String getName() {
    return iName;
  }
  
  public String getTag() {
    return iTag;
  }
  
  public List<String> getTagCatalog() {
    return iTagCatalog;
  }

  public void setTagCatalog(List<String> aTagCatalog) {
    iTagCatalog = aTagCatalog;
  }

  /**
   * Read-only view; the protected add and clear methods are the only way to change the list.
   */
  public Collection<WFE_TInputChannel> getInputChannels() {
    return Collections.unmodifiableCollection(iInputChannels);
  }
  
  /**
   * Linear search that returns the first channel with an equal ID, or null if none matches; the
   * internal and output lookups work the same way.
   */
  public WFE_TInputChannel getInputChannel(String aID) {
    for (WFE_TInputChannel c : iInputChannels) {
      if (c.getID().equals(aID))
        return c;
    }
    return null;
  }
  
  public Collection<WFE_TInternalChannel> getInternalChannels() {
    return Collections.unmodifiableCollection(iInternalChannels);
  }
  
  public WFE_TInternalChannel getInternalChannel(String aID) {
    for (WFE_TInternalChannel c : iInternalChannels) {
      if (c.getID().equals(aID))
        return c;
    }
    return null;
  }

  public WFE_TOutputChannel getOutputChannel(String aID) {
    for (WFE_TOutputChannel c : iOutputChannels) {
      if (c.getID().equals(aID))
        return c;
    }
    return null;
  }

  public List<WFE_TOutputChannel> getOutputChannels() {
    return Collections.unmodifiableList(iOutputChannels);
  }
  
  /**
   * Returns a new, modifiable list holding only channels of the given type, in list order. The
   * type must be non-null, since equals is called on it.
   */
  public Collection<WFE_TOutputChannel> getOutputChannels(WFE_TChannel.Type aChannelType) {
    List<WFE_TOutputChannel> list = new ArrayList<>(iOutputChannels.size());
    for (WFE_TOutputChannel c : iOutputChannels) {
      if (aChannelType.equals(c.getType())) {
        list.add(c);
      }
    }
    return list;
  }
  
  /**
   * Searches output, then input, then internal channels, so an output channel hides an input or
   * internal channel with the same ID.
   */
  public WFE_TChannel getChannel(String aName) {
    WFE_TChannel c = getOutputChannel(aName);
    if (c == null) {
      c = getInputChannel(aName);     
      if (c == null) {
        c = getInternalChannel(aName);
      }
    }
    return c;
  }
  
  /**
   * Gets the channel which will replace the specified channel if it cannot be
   * connected.
   * @param aID
   */
  public WFE_TChannel getChannelSubstitute(String aID) {
    // Only a WARNING-type output channel has a substitute, and which one depends on the warning
    // policy; every other ID gives null.
    WFE_TOutputChannel outputChannel = getOutputChannel(aID);
    if (outputChannel != null && outputChannel.getType().equals(WFE_TChannel.Type.WARNING)) {
      return getWarningChannelSubstitute();
    } else {
      return null;
    }
  }

  /**
   * Replaces all the output channels of this node with the new list.
   * Backed by a map of the current channels (per channel ID), the returned
   * output channels are represented by their orignal Java instances
   * (but updated), to keep references alive.
   */
  public void setOutputChannels(List<WFE_TOutputChannel> aOutputChannels) {
    // Get the original channels (if available), to have references still alive
    List<WFE_TOutputChannel> channelsToAdd = new ArrayList<>(aOutputChannels.size());
    // Example: the map holds instance A for "OK", and the new list has object B with ID "OK" and
    // name "Done". A takes B's name and type and goes into the list; B is dropped. The ID "@gost"
    // always takes the incoming object and overwrites the map entry.
    for (WFE_TOutputChannel c : aOutputChannels) {
      WFE_TOutputChannel reuseChannel = iPreviousOutputChannels.get(c.getID());
      if (reuseChannel == null
          || c.getID().equals("@gost")) {
        iPreviousOutputChannels.put(c.getID(), c);
        reuseChannel = c;
      } else {
        reuseChannel.setName(c.getName());
        reuseChannel.setType(c.getType());
      }
      channelsToAdd.add(reuseChannel);
    }
    // The policy runs after reuse so that visibility is set on the instances that end up in the
    // list.
    applyWarningPolicy(getWarningPolicy(), channelsToAdd);
    for (WFE_TOutputChannel c : channelsToAdd) {
      c.setEnabled(isEnabled());
    }
    // channelsToAdd becomes the internal list itself, and the event hands that same object to
    // listeners.
    List<WFE_TOutputChannel> previousChannels = iOutputChannels;
    iOutputChannels = channelsToAdd;
    firePropertyChangeEventUnchecked(new PropertyChangeEvent(this,
        PROPNAME_OUTPUT_CHANNELS, previousChannels, channelsToAdd));
  }
  
  public void setIDBase(String aIDBase) {
    iIDBase = aIDBase;
  }
  
  public String getIDBase() {
    return iIDBase;
  }
  
  /**
   * Reruns setOutputChannels on the current channels. Each one maps to itself by ID, so only
   * warning-channel visibility and the enabled state are reapplied, and an outputChannels event
   * fires.
   */
  public void setWarningPolicy(String aWarningPolicy) {
    iWarningPolicy = aWarningPolicy;
    // Force change of warning-channel-visibility 
    setOutputChannels(getOutputChannels());
  }
  
  public String getWarningPolicy() {
    return iWarningPolicy;
  }

  /**
   * Writes a node element with the ID as its name attribute, holding an action element of class
   * wfnode that contains the warning policy as text. Name, tag, image and channels are not
   * written.
   */
  public Element toXML(WFE_IResourceManager aResourceManager) {
		Element node = new Element("node");
		node.setAttribute("name", iID);
		Element action = new Element("action");
		action.setAttribute("class", "wfnode");
		Element wp = new Element("warningpolicy");
		wp.setText(iWarningPolicy);
		action.addContent(wp);
		node.addContent(action);
		return node;
  }

  /**
   * Reads back only the warning policy. If the action or warningpolicy element is missing, the
   * current policy stays as it is. Setting it also refreshes warning-channel visibility.
   */
  public void fromXML(Element aElement, WFE_IResourceManager aResourceManager) {
		Element action = aElement.getChild("action");
		if (action != null) {
			Element wp = action.getChild("warningpolicy");
			if (wp != null) {
				setWarningPolicy(wp.getText());
			}
		}
  }

	@Override
	public String getWidgetClassName() {
		return "com.dorviza.wf.editor2.widget.WFE_TWFNodeWidget";
	}
  
  public String getParamPanelClassName() {
    return null;
  }

  public String[][] getVisibleParams() {
    return null;
  }
  
  /**
   * Returns the first OK-type channel under okonwarning, or the first ERROR-type channel under
   * erroronwarning. It returns null under dedicatedhandling, under any other policy string, or
   * when no channel of the needed type exists.
   */
  public WFE_TOutputChannel getWarningChannelSubstitute() {
    if (WARNING_POLICY_OK_ON_WARNING.equals(iWarningPolicy)) {
      for (WFE_TOutputChannel c : iOutputChannels) {
        if (WFE_TChannel.Type.OK.equals(c.getType()))
          return c;
      }
    } else if (WARNING_POLICY_ERROR_ON_WARNING.equals(iWarningPolicy)) {
      for (WFE_TOutputChannel c : iOutputChannels) {
        if (WFE_TChannel.Type.ERROR.equals(c.getType()))
          return c;
      }
    }
    return null;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  public boolean isRemovable() {
    return true;
  }

  @Override
  public String toString() {
    // Example: name "Send" and ID "n3" give "Send (n3)"; a null name prints as "null".
    return getName() + " (" + getID() + ")";
  }

  public void setAlertMessage(String aAlertMessage) {
    String oldValue = iAlertMessage;
    iAlertMessage = aAlertMessage;
    firePropertyChange("alertMessage", oldValue, iAlertMessage);
  }
  
  public void setAlertType(AlertType aAlertType) {
    AlertType oldValue = iAlertType;
    iAlertType = aAlertType;
    firePropertyChange("alertType", oldValue, iAlertType);
  }
  
  public String getAlertMessage() {
    return iAlertMessage;
  }
  
  public AlertType getAlertType() {
    return iAlertType;
  }
  
  @Override
  public void setEnabled(boolean aEnabled) {
    // Cascades the enabled state to input and output channels; internal channels are left
    // untouched.
    super.setEnabled(aEnabled);
    for (WFE_TInputChannel ic : iInputChannels) {
      ic.setEnabled(aEnabled);
    }
    for (WFE_TOutputChannel oc : iOutputChannels) {
      oc.setEnabled(aEnabled);
    }
  }
  
  /**
   * Changes only WARNING-type channels: visible for dedicatedhandling, hidden for any other value,
   * including null.
   */
  private void applyWarningPolicy(String aWarningPolicy, Collection<WFE_TOutputChannel> aOutputChannels) {
    for (WFE_TOutputChannel c : aOutputChannels) {
      if (WFE_TChannel.Type.WARNING.equals(c.getType())) {
        if (WFE_TWFNode.WARNING_POLICY_DEDICATED_HANDLING.equals(aWarningPolicy)) {
          c.setVisible(true);
        } else {
          c.setVisible(false);
        }
      }
    }
  }
  
  /**
   * Calls each listener directly, last-registered first. The event therefore arrives even when the
   * old and new lists hold the same channels, as they do after setWarningPolicy.
   */
  private void firePropertyChangeEventUnchecked(PropertyChangeEvent aEvent) {
    PropertyChangeListener[] propertyChangeListeners = getPropertyChangeListeners();
    for (int i = propertyChangeListeners.length - 1; i >= 0; --i) {
      propertyChangeListeners[i].propertyChange(aEvent);
    }
  }
  
  /**
   * Propagates that undo has been performed on a change of this object.
   */
  public void editUndone() {
    EditUndoneRedoneEvent event = new EditUndoneRedoneEvent(this,
        EditUndoneRedoneEvent.UNDONE);
    fireEditUndoneRedoneEvent(event);
  }

  /**
   * Propagates that redo has been performed on a change of this object.
   */
  public void editRedone() {
    EditUndoneRedoneEvent event = new EditUndoneRedoneEvent(this,
        EditUndoneRedoneEvent.REDONE);
    fireEditUndoneRedoneEvent(event);
  }

  public void addEditUndoneRedoneListener(EditUndoneRedoneListener l) {
    iListeners.add(EditUndoneRedoneListener.class, l);
  }

  public void removeEditUndoneRedoneListener(EditUndoneRedoneListener l) {
    iListeners.remove(EditUndoneRedoneListener.class, l);
  }

  /**
   * EventListenerList stores class/listener pairs, so the loop steps by two from the end and
   * notifies the most recently added listener first. An event type other than UNDONE or REDONE
   * reaches no listener.
   */
  protected void fireEditUndoneRedoneEvent(EditUndoneRedoneEvent e) {
    Object[] listeners = iListeners.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == EditUndoneRedoneListener.class) {
        switch (e.getType()) {
        case EditUndoneRedoneEvent.UNDONE:
          ((EditUndoneRedoneListener) listeners[i + 1]).editUndone();
          break;
        case EditUndoneRedoneEvent.REDONE:
          ((EditUndoneRedoneListener) listeners[i + 1]).editRedone();
          break;
        }
      }
    }
  }
  
  public interface EditUndoneRedoneListener extends EventListener {
    /**
     * Invoked when a change has been undone for the given object.
     */
    public void editUndone();

    /**
     * Invoked when a change has been redone for the given object.
     */
    public void editRedone();
  }
  
  public static class EditUndoneRedoneEvent extends EventObject {
    /**
     * Event kinds read by fireEditUndoneRedoneEvent to choose between editUndone and editRedone.
     */
    public static final int UNDONE = 0;
    public static final int REDONE = 1;
    private int mType;

    public EditUndoneRedoneEvent(Object source, int type) {
      super(source);
      mType = type;
    }

    public int getType() {
      return mType;
    }
  }

  /**
   * Pairs a jdom node element with its resource elements. Null resources become an empty list, so
   * equals can always compare sizes.
   */
  public static class Parameters {
    
    private Element iNode;
    private Collection<Element> iResources;
    
    public Parameters(Element aNode) {
      this(aNode, null);
    }
    
    public Parameters(Element aNode, Collection<Element> aResources) {
      iNode = aNode;
      if (aResources != null)
        iResources = aResources;
      else 
        iResources = new ArrayList<>();
    }
    
    public Element getNode() {
      return iNode;
    }
    
    public Collection<Element> getResources() {
      return iResources;
    }
    
    /**
     * Equal when both node elements and the resources, compared pair by pair in iteration order,
     * serialize to the same XML. The same resources in a different order count as unequal.
     */
    @Override
    public boolean equals(Object aObject) {
      if (!(aObject instanceof Parameters))
        return false;
      
      Parameters rhs = (Parameters) aObject;
      if (!ElementComparator.equals(iNode, rhs.iNode))
        return false;
      
      if (iResources.size() != rhs.iResources.size())
        return false;
      
      Iterator<Element> r1 = iResources.iterator();
      Iterator<Element> r2 = rhs.iResources.iterator();
      for (; r1.hasNext() && r2.hasNext();) {
        if (!ElementComparator.equals(r1.next(), r2.next()))
          return false;
      }
      
      return true;
    }
    
    private static class ElementComparator {
      
      /**
       * Serializes both elements with a default XMLOutputter and compares the strings, so text and
       * attribute order both matter. An IOException prints its stack trace and counts as unequal.
       */
      public static boolean equals(Element aA, Element aB) {
        XMLOutputter xmlo = new XMLOutputter();
        StringWriter w1 = new StringWriter();
        StringWriter w2 = new StringWriter();
        try {
          xmlo.output(aA, w1);
          xmlo.output(aB, w2);
          return w1.toString().equals(w2.toString());
        } catch (IOException e) {
          e.printStackTrace();
        }
        return false;
      }
    }
  }
  
  private class AttentionRequiredHandler implements PropertyChangeListener {

    @Override
    public void propertyChange(PropertyChangeEvent aEvent) {
      // Copies the feedback's requiresattention into this node. Any new value other than
      // Boolean.TRUE counts as false, and setRequiresAttention then fires only on an actual
      // change.
      if (aEvent.getPropertyName().equals(PROPNAME_REQUIRES_ATTENTION)) {
        setRequiresAttention(aEvent.getNewValue().equals(Boolean.TRUE));
      }
    }
  }
}
