/*
 * An admin-only settings page that edits two workflow options: a whole-number token limit, stored
 * as a property through the WM proxy, and a verbose task logging switch, stored through the log
 * proxy. GetConfigPanel creates the panel once. The panel's constructor loads the current values,
 * then attaches listeners that set a dirty flag and show a label warning when the limit exceeds
 * DEFAULT_TOKEN_LIMIT (10000). Consolidate relies on GetConfigPanel having created the panel
 * first, and writes both values back only when something was edited. Under the SaaS restriction an
 * info text is shown and the limit field is disabled.
 */
package com.dorviza.wf.swft.cfsedt;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.log.Log_TProxy;
import com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn;
import com.barco.bg.core.server.ui.cfsedt.CFS_TDefaultDummyPlugIn;
import com.barco.bg.core.server.ui.general.BG_TCheckBox;
import com.barco.bg.core.server.ui.general.BG_TDecimalRangeFormat;
import com.barco.bg.core.server.ui.general.BG_TFormattedTextField;
import com.barco.bg.core.server.ui.general.BG_THelpButton;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TLabel;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.barco.bg.core.server.ui.general.BG_TResourceContainer;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;
import com.barco.bg.core.server.ui.general.help.BG_THelpManager;
import com.barco.bg.core.server.ui.general.panel.BG_TLineBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterGroup;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterSeparator;
import com.dorviza.wf.swft.srv.WM_TProxy;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * General settings for Workflow such as Workflow Token Limit.
 *
 */
public class CFS_TWorkflowSettings extends CFS_TDefaultDummyPlugIn
{
   /**
    * Registers the "cfswm" translation database once, when the class loads. A failure is only
    * printed, so class loading continues.
    */
   static
   {
      try
      {
         Loc.addDatabase( "cfswm" );
      }
      catch( Exception ex )
      {
         ex.printStackTrace();
      }
   }

   //----------------------------------------------------------
   //--- Static methods
   //----------------------------------------------------------

   private static boolean isSaasRestricted()
   {
      // Restricted only when both conditions hold: either flex flag "aesaas" or "aeps2" is set,
      // and bgm.usetunnel is "1". For example, with "aesaas" set and the property unset, the
      // second check returns false.
      if ( !BG_TPerm.FlexInfo( "aesaas" ) && !BG_TPerm.FlexInfo( "aeps2" ) )
      {
         return false;
      }
      // Calling equals on the literal makes an unset (null) property count as not "1".
      if ( !"1".equals( System.getProperty( "bgm.usetunnel" ) ) )
      {
         return false;
      }
      return true;
   }


   //##########################################################
   //### Object implementation
   //##########################################################


   //----------------------------------------------------------
   //--- Construction
   //----------------------------------------------------------

   public CFS_TWorkflowSettings()
   {
      super( Loc.translate( "cfswm.caption.workflows" ) );
   }

   //----------------------------------------------------------
   //--- CFS_IPlugIn implementation
   //----------------------------------------------------------
   @Override
   public CFS_IPlugIn.AccessLevel GetAccessLevel()
   {
      // Only administrators get this page.
      return CFS_IPlugIn.AccessLevel.ADMIN;
   }

   @Override
   public JPanel GetConfigPanel()
   {
      // Built lazily and reused, so edits survive repeated calls and Consolidate reaches the same
      // panel instance.
      if ( iPanel == null )
      {
         iPanel = new ConfigPanel();
      }
      return iPanel;
   }

   @Override
   public String Consolidate() throws Exception
   {
      // Runs before the panel's commit, which reads the fields' current values.
      BG_TSwingUtilities.commitWindow( SwingUtilities.getWindowAncestor( iPanel ) );
      // A failed write surfaces here as a RuntimeException and propagates out of Consolidate.
      iPanel.commit();
      return null;
   }

   private WM_TProxy getWMProxy() throws Exception
   {
      // Looked up in the resource container on every call rather than cached.
      return (WM_TProxy)BG_TResourceContainer.getInstance().getResource( WM_TProxy.class );
   }

   private Log_TProxy getLogProxy() throws Exception
   {
      return (Log_TProxy)BG_TResourceContainer.getInstance().getResource( Log_TProxy.class );
   }

   //----------------------------------------------------------
   //--- ConfigPanel
   //----------------------------------------------------------

   private class ConfigPanel extends BG_TPageBox
   {
      /**
       * True after any edit to either control. While it is false, commit writes nothing.
       */
      private boolean mDirty;
      
      /**
       * Created only when the SaaS restriction applies. Whether it is null acts as the managed
       * flag used by updateManagedState.
       */
      private BG_TInfoTextArea mManaged;
      private BG_TFormattedTextField mTokenLimit;
      private BG_TLabel mTokenLimitLabel;
      private BG_TCheckBox mVerboseTaskLogging;

      public ConfigPanel()
      {
         setOpaque( false );

         if ( isSaasRestricted() )
         {
            mManaged = new BG_TInfoTextArea( Loc.translate( "cfswm.info.managed" ) );
            mManaged.setBorder( new EmptyBorder( 0, 0, 24, 0 ) );
         }
         // The format allows no fraction digits, parses integers only, and has a minimum value of
         // 0.
         BG_TDecimalRangeFormat format = new BG_TDecimalRangeFormat();
         format.setMaximumFractionDigits( 0 );
         format.setParseIntegerOnly( true );
         format.setMinimumValue( 0 );
         mTokenLimit = new BG_TFormattedTextField();
         mTokenLimit.setFormat( format );
         mTokenLimit.setColumns( 10 );
         BG_TInfoPane pane = new BG_TInfoPane( mTokenLimit, Loc.translate( "cfswm.info.tokenlimit" ), BG_TInfoPane.ComponentPlacementPolicy.LEADING );
         mTokenLimitLabel = new BG_TLabel( Loc.translate( "cfswm.label.tokenlimit" ) );
         // The tooltip text is given the limit 10000 as its argument.
         mTokenLimitLabel.setWarningToolTipText( Loc.translate( "cfswm.tooltip.tokenlimit", DEFAULT_TOKEN_LIMIT ) );
         mVerboseTaskLogging = new BG_TCheckBox( Loc.translate( "cfswm.checkbox.verboselogging" ) );
         BG_TInfoPane verboseLoggingPane = new BG_TInfoPane( mVerboseTaskLogging, Loc.translate( "cfswm.info.verboselogging" ), BG_TInfoPane.ComponentPlacementPolicy.LEADING );

         BG_THelpButton button = new BG_THelpButton();
         button.addActionListener( new HelpAction() );
         BG_TLineBox box = new BG_TLineBox();
         box.add( Box.createHorizontalGlue() );
         box.add( button );

         // Both parameter containers share this one group.
         BG_TParameterGroup group = new BG_TParameterGroup( true );

         // First parameters
         if ( mManaged != null )
            add( mManaged, "Horizontal" );
         add( new BG_TParameterContainer( group, pane, mTokenLimitLabel, 1 ) );
         add( BG_TParameterSeparator.createGradientSeparator() );
         add( new BG_TParameterContainer( group, verboseLoggingPane, null, 1 ) );

         // Final bar for buttons
         add( Box.createVerticalGlue() );
         add( box );

         try
         {
            // Shows the stored limit. On failure the error is printed and the field keeps no
            // loaded value.
            Object prop = getWMProxy().getProperty( "swft.hwfd.thhtokens" );
            mTokenLimit.setValue( prop );
         }
         catch ( Exception ex )
         {
            ex.printStackTrace();
         }

         try
         {
            // Shows the current logging state. A failure is printed and the checkbox stays in its
            // default state.
            boolean enabled = getLogProxy().isLoggingEnabled();
            mVerboseTaskLogging.setSelected( enabled );
         }
         catch ( Exception ex )
         {
            ex.printStackTrace();
         }

         // Cleared after loading the values. The listeners are attached only after this, so the
         // setValue and setSelected calls above never mark the panel dirty.
         mDirty = false;

         ComponentEventHandler handler = new ComponentEventHandler();
         mTokenLimit.getDocument().addDocumentListener( handler );
         mVerboseTaskLogging.addActionListener( handler );

         // Brings the warning and enabled state in line with the loaded values.
         updateTokenLimitWarning();
         updateManagedState();
      }

      public void commit()
      {
         if ( !mDirty )
            return;

         // Null when the field holds no value. Otherwise it is the parsed number.
         Number value = (Number)mTokenLimit.getValue();
         Exception failure = null;

         try
         {
            // An empty field skips the property write, but the logging switch below is still
            // written.
            if ( value != null )
               getWMProxy().setProperty( "swft.hwfd.thhtokens", value.intValue() );
         }
         catch ( Exception ex )
         {
            ex.printStackTrace();
            failure = ex;
         }

         try
         {
            // Attempted even if the token write failed, so one failure does not block the other
            // setting.
            getLogProxy().enableLogging( mVerboseTaskLogging.isSelected() );
         }
         catch ( Exception ex )
         {
            ex.printStackTrace();
            // Keeps the first failure for rethrowing. A second one is only printed.
            if ( failure == null )
               failure = ex;
         }

         // Kept set when a write above failed, and the failure is passed on to the caller.
         if ( failure != null )
            throw new RuntimeException( failure );
         // Reached only when both writes succeeded. A later commit with no new edits then writes
         // nothing.
         mDirty = false;
      }

      private void setDirty( boolean value )
      {
         mDirty = value;
      }

      private void updateTokenLimitWarning()
      {
         Number value = (Number)mTokenLimit.getValue();
         // Strictly greater: 10000 shows no warning, 10001 shows it, and an empty field shows
         // none.
         if ( (value != null && value.intValue() > DEFAULT_TOKEN_LIMIT) )
            mTokenLimitLabel.setWarningVisible( true );
         else
            mTokenLimitLabel.setWarningVisible( false );
      }

      private void updateManagedState()
      {
         // Only the limit field is disabled in managed mode. The logging checkbox stays editable.
         boolean managed = ( mManaged != null ) ? true : false;
         mTokenLimit.setEnabled(  !managed );
      }
      /**
       * One handler serves both the limit field's document and the checkbox, so any change from
       * either ends in update.
       */
      private class ComponentEventHandler implements DocumentListener, ActionListener
      {
         @Override
         public void insertUpdate( DocumentEvent e )
         {
            update();
         }

         @Override
         public void removeUpdate( DocumentEvent e )
         {
            update();
         }

         @Override
         public void changedUpdate( DocumentEvent e )
         {
            update();
         }

         @Override
         public void actionPerformed( ActionEvent e )
         {
            update();
         }

         /**
          * Runs on every document event. A single replacement may fire both remove and insert,
          * which just repeats the same idempotent work.
          */
         private void update()
         {
            setDirty( true );
            updateTokenLimitWarning();
         }
      }

      private class HelpAction extends AbstractAction
      {

         @Override
         public void actionPerformed( ActionEvent e )
         {
            // Opens the "ConfigureWorkflows" context help topic.
            BG_THelpManager.getInstance().openContextHelp( "ConfigureWorkflows" );
         }

      }
   }


   //##########################################################
   //### Static
   //##########################################################


   //----------------------------------------------------------
   //--- Static fields
   //----------------------------------------------------------
   private static final int DEFAULT_TOKEN_LIMIT = 10000;

   //##########################################################
   //### Instance
   //##########################################################


   //----------------------------------------------------------
   //--- Instance fields
   //----------------------------------------------------------
   private ConfigPanel iPanel;
}
