/*
 * Builds the options panel for proof naming: a caption, a smart-name text field and a button sit
 * in one row, and the text is kept in step with the model's "ProofName" option. At construction,
 * template trees are read from the config server and defined into a name set that is handed to the
 * smart-name model. Any failure there is printed and shown as an error message, but the panel is
 * still built. Edits go from the text field's change listener into the model, and update() copies
 * the option back into the field.
 */
package com.dorviza.print.fasttrack.server.task.add2proofview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.general.smartnames.SN_ITextFieldListener;
import com.barco.bg.core.server.ui.general.smartnames.SN_TButton;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextField;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * TGF UI Options panel for the Add2ProofView task.
 * 
 */
public class Add2ProofView_TOptionsPanel extends TGF_TAbstractOptionsPanel
{
   SN_TModel iSNModel           = null;
   SN_TButton iSNButton         = null;
   SN_TTextField iSNTextField   = null;

   /**
    * Constructor.
    */
   public Add2ProofView_TOptionsPanel()
   {
      super(new Add2ProofView_TOptionsModel());
      
      // Get our localized strings
      Loc.addDatabase("add2proofview");
      
      // Init smart names
      iSNModel = new SN_TModel();
      iSNButton = new SN_TButton(iSNModel,false);
      iSNTextField = new SN_TTextField(iSNModel,true,false);
      iSNButton.RegisterTextField(iSNTextField);
      
      // Create panel
      this.setLayout(new BorderLayout(0,0));
      JPanel centerPanel = new JPanel(new BorderLayout(5,3));
      // Placing the row at NORTH keeps it at its preferred height instead of stretching to fill
      // the panel vertically.
      this.add(centerPanel,BorderLayout.NORTH);
      
      // Add components
      centerPanel.add(new JLabel(Loc.translate("add2proofview.caption.proofname")),BorderLayout.WEST);
      centerPanel.add(iSNTextField,BorderLayout.CENTER);
      centerPanel.add(iSNButton,BorderLayout.EAST);
      
      // Adjust components
      iSNButton.setPreferredSize(new Dimension(90,23));
      iSNTextField.setPreferredSize(new Dimension(200,22));
      
      // Add all templates from CFG
      try 
      {
         // When the reader returns null, this empty name set is still installed on the model.
         T_TName TemplateNames = new T_TName();
         BG_TTree[] Templates = readTemplateNamesFromCFG();
         if ( Templates!=null )
         {
            for ( int i=0; i<Templates.length; i++ )
               TemplateNames.Define( Templates[i] );
         }
         iSNModel.SetTName(TemplateNames);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         Msg.error(this,e.getMessage());
      }

      // Store the proof name whenever the text field changes
      iSNTextField.AddChangeListener(new SN_ITextFieldListener()
      {
         // Runs on every change of the field, so the option always holds the latest edit rather
         // than only a committed value.
         public void Change() 
         { 
            String ProofName = iSNTextField.getModelString();
            setProofName(ProofName);
            System.out.println("Proof name: "+ProofName);
         }
      });
   }

   
   /**
    * Reads the templates from the CFG tree directly.
    * @return the templates
    */
   private static BG_TTree[] readTemplateNamesFromCFG()
   {
      // Stays null when the TemplateNames tree is absent, when no child resolves, or when the
      // outer lookup throws, so callers get null rather than an empty array.
      BG_TTree [] result = null;
      try
      {
         CFS_TProxy cfs = Finder.getConfigServer();
         String TreeName = cfs.GetServerTreeName();
         BG_TTree ResourcesTree = (BG_TTree)cfs.Get("Resources/"+TreeName+"/TemplateNames");
         if ( ResourcesTree!=null )
         {
            String [] Keys = ResourcesTree.GetChildrenList();
            Vector v = new Vector(Keys.length);
            for ( int i=0; i<Keys.length; i++ )
            {
               // Each child has its own try, so one unreadable entry is skipped and the remaining
               // templates are still collected.
               try 
               {
                  // 47 is the data key holding the template path
                  String TemplatePath = (String)ResourcesTree.GetDataOfChild(Keys[i],47);
                  BG_TTree TemplateTree = (BG_TTree)cfs.Get("/Resources/"+TemplatePath);
                  v.addElement(TemplateTree);
               }
               catch ( Exception e )
               {
                  e.printStackTrace();
               }
            }
            // With three children of which one throws, two trees are copied here, and with all
            // three failing the result remains null.
            if ( v.size()>0 )
            {
               result = new BG_TTree[v.size()];
               v.copyInto(result);
            }
         }
      }
      catch ( Exception e )
      {
         e.printStackTrace();
         result = null;
      }
      return result;
   }

   
   /**
    * Stores the proof name in the options model.
    */
   private void setProofName( String proofName ) 
   {
      // Adjust the value
      getModel().setOption("ProofName",proofName);
   }

   
   /**
    * @see com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel#update()
    */
   public void update()
   {
      // Throws ClassCastException if the option was stored as a non-String value.
      String ProofName = (String)getModel().getOption("ProofName");
      if ( ProofName==null )
      {
         ProofName = "< file/>";
         // Writes the default back, so the model holds a proof name even when the user never edits
         // the field.
         setProofName(ProofName);
      }
      // Update
      iSNTextField.setText(ProofName);
   }

  
}
