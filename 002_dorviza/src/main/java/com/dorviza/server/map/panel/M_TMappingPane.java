package com.dorviza.server.map.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextFieldDocument;
import com.barco.bg.core.server.ui.general.xml.BG_TTextColorizer;
import com.barco.bg.core.server.ui.general.xml.BG_TVelocityTextPaneAdapter;
import com.barco.bg.core.server.ui.general.xml.BG_TXMLColorizer;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

/**
 * A text field that allows the user to specify complex XML/CSV mappings.
 */
public class M_TMappingPane extends TGC_TTemplateTextField 
  {
  
  private M_TMapperTaskOptionsModel iModel;
  /** The object that interprets Velocity code in the text panes. */
  private BG_TVelocityTextPaneAdapter iVelocityAdapter;
  private BG_TVelocityTextPaneAdapter.ComponentFactory iComponentFactory;
  private BG_TVelocityTextPaneAdapter.ModelTextProvider iModelTextProvider;  
  
  private Integer iRepeatingContentNumber;
  
  /**
   * The content colorizer that allows us to add color for all supported XML tags.
   */
  private BG_TXMLColorizer iXMLColorizer;
  private boolean iXMLColorizerEnabled;
  
  
  /**
   * @param aOptions The model for this mapping pane.
   * @param aOption The option for this mapping pane.
   * @param aTemplateFieldsModel Template fields model.
   */
  public M_TMappingPane(TGF_IOptions aOptions, String aOption, SN_TModel aTemplateFieldsModel, M_TMapperTaskOptionsModel aModel, BG_TVelocityTextPaneAdapter aVelocityAdapter, BG_TVelocityTextPaneAdapter.ComponentFactory aComponentFactory, BG_TVelocityTextPaneAdapter.ModelTextProvider aModelTextProvider, Integer aRepeatingContentNumber)
    {
    super(aOptions, aOption, aTemplateFieldsModel, false);
    
    iModel = aModel;
    iVelocityAdapter = aVelocityAdapter;
    iComponentFactory = aComponentFactory;
    iModelTextProvider = aModelTextProvider;
    iRepeatingContentNumber = aRepeatingContentNumber;
    
    setAllowPublicParameterSupport(false);
    AllowURLAlways();
    DefineIllegalCharacters(new char[0]);
    
    setFont(new Font(BG_TSwingUtilities.getMonospacedFontName(), Font.PLAIN, getFont().getSize()));
    setTabWidth(4);
        
    // Smart names in this pane are delimited by "<<" and "/>>".
    setTemplateBegin("<<");
    setTemplateEnd("/>>");
    
    iXMLColorizer = new BG_TXMLColorizer(this);
    // Recomputed on every call from the current document and the current adapter. After the
    // adapter is replaced, its tokens are used. The document must be an SN_TTextFieldDocument.
    iXMLColorizer.setUnmodifiable(new BG_TTextColorizer.Unmodifiable() // never allow changes inside smart names and Velocity tokens
      {
      public Collection<int[]> getUnmodifiableParts()
        {
        ArrayList<int[]> result = new ArrayList<int[]>();
        
        result.addAll(((SN_TTextFieldDocument)M_TMappingPane.this.getDocument()).getSmartNameOffsetsAndLengths());
        result.addAll(iVelocityAdapter.getTokenOffsetsAndLengths());
        
        return result;
        }
      });
    
    // Whenever a new adapter is set through the "velocityAdapter" property, it receives this
    // pane's factory and text provider.
    addPropertyChangeListener("velocityAdapter", new VelocityAdapterChangeHandler());
    }
  
  

  public BG_TVelocityTextPaneAdapter getVelocityAdapter()
    {
    return iVelocityAdapter;
    }

  
  /**
   * Returns the number for the repeating content part, for example "2" to indicate
   * "repeating content 2" (or <code>null</code> if this mapping pane belongs to
   * the global definition).
   */
  public Integer getRepeatingContentNumber()
    {
    return iRepeatingContentNumber;
    }
  


  public void launch()
    {
    // launches through the superclass's Save action
    super.Save();
    }
  
  
  
  /**
   * Enables or disables the XML colorizer for this component.  Takes care of removing
   * resources if the colorizer wasn't used, or adding them if it should be used.
   */
  public void updateXMLColorizer(boolean aEnableColorizer)
    {
    // Acts only on a real state change, so repeated enable calls never register the colorizer as a
    // document listener twice. Disabling clears the colors before detaching; enabling colors the
    // existing text before listening for edits.
    if (aEnableColorizer != iXMLColorizerEnabled)
      {
      if (iXMLColorizerEnabled)
        {
        // disable it
        iXMLColorizer.clear();
        getDocument().removeDocumentListener(iXMLColorizer);
        iXMLColorizerEnabled = false;
        }
      else
        {
        // enable it
        iXMLColorizer.refresh();
        getDocument().addDocumentListener(iXMLColorizer);
        iXMLColorizerEnabled = true;
        }
      }
    }
  
  
  @Override
  protected void processKeyEvent(KeyEvent aEvent) 
    {
    // handle xml deletions specifically
    if ((aEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE && aEvent.getID() == KeyEvent.KEY_PRESSED) ||
        (aEvent.getKeyCode() == KeyEvent.VK_DELETE && aEvent.getID() == KeyEvent.KEY_PRESSED) ||
        (aEvent.getKeyCode() == KeyEvent.VK_X && aEvent.getID() == KeyEvent.KEY_PRESSED && aEvent.isMetaDown())
       )
      {
      // a backspace (or delete) variant... we need to determine how many characters will be removed.
      int l_Offset = getSelectionStart();
      int l_Length = getSelectionEnd() - getSelectionStart();
      
      // With no selection, Backspace covers the character before the caret and Delete the one
      // after it. For example, Backspace at caret 5 gives offset 4 and length 1. Meta+X keeps
      // length 0.
      if (l_Length == 0)
        {
        // currently no selection, that means we will be deleting a single character
        // so we have to expand the selection to what will get deleted
        if (aEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE)
          {
          l_Length = 1;
          l_Offset--;
          }
        else if (aEvent.getKeyCode() == KeyEvent.VK_DELETE)
          {
          l_Length = 1;
          }
        }
      
      // determine how much Repeating Content sections we need to clear up
      JTextPane[] l_AffectedRepeatingContent = iVelocityAdapter.getAllRepeatingContentTextPanes(l_Offset, l_Length);
      
      // if there is any repeating text area involved,
      // display a confirmation message that allows the user to cancel.
      if (l_AffectedRepeatingContent.length > 0)
        {
        // ask the user to confirm her choice
        int l_Result = Msg.yesc(SwingUtilities.getWindowAncestor(M_TMappingPane.this), Loc.translate("ecmap.definition.deleterepeatingcontent.message"), Loc.translate("ecmap.definition.deleterepeatingcontent.info"));
        
        // Result 2 means the user cancelled. The event is not passed to the superclass, so no text
        // is deleted; any other answer proceeds.
        if (l_Result == 2) // cancelled
          {
          // don't delete anything
          return;
          }
        
        // if we get here, the user wants to proceed with the deletions.
        // destroy the internal data associated with the repeating content section
        for(JTextPane aTextPane : l_AffectedRepeatingContent)
          {
          // Every affected text pane is expected to be an M_TMappingPane.
          Integer l_RepeatingContentNumber = ((M_TMappingPane)aTextPane).getRepeatingContentNumber();
          Hashtable l_Data = iModel.getRepeatingContent(l_RepeatingContentNumber);
          
          // also remove the model parameters belonging to the repeating content
          List l_Mappings = iModel.getMappingParametersForRepeatingContent(l_RepeatingContentNumber);
          
          // The mapping parameters are removed before the repeating content entry. The model data
          // is cleared before the superclass deletes the text.
          iModel.removeParameters(l_Mappings);
          iModel.removeRepeatingContent(l_Data);
          }
        
        // now allow the superclass to delete the text
        }
      }
    
    super.processKeyEvent(aEvent);
    }
  
  
  
  /**
   * Keeps the handler's Velocity adapter up to date when a new one is set.
   */
  private class VelocityAdapterChangeHandler implements PropertyChangeListener
    {
    @Override
    public void propertyChange(PropertyChangeEvent aEvent)
      {
      // when we start using a new adapter, make sure that the handler is always working
      // on the current one, not the first one we ever specified for it.
      iVelocityAdapter = (BG_TVelocityTextPaneAdapter)aEvent.getNewValue();
      // The new adapter must be non-null. It gets the same factory and provider as the one it
      // replaces.
      iVelocityAdapter.setComponentFactory(iComponentFactory);
      iVelocityAdapter.setModelTextProvider(iModelTextProvider);
      }
    }
  
  }
