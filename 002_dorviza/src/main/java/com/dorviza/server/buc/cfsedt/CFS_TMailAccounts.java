/*
 * Provides an admin-level page for listing, adding, editing, re-authenticating and removing mail
 * account credentials with the protocol codes GMAIL and M365, stored on a server through the
 * BUC_TProxy resource. ConfigPanel owns a one-column MailAccountsTableModel and swaps an
 * AccountDetailsPanel or an InfoDetailsPanel into the right side of a split pane as the table
 * selection changes. Edits reach the server only through requestCommit, which runs when the
 * selection leaves a dirty panel or when Consolidate is called. Adding and re-authenticating go
 * through the modal LoginDialog, whose first card gathers credentials and obtains a refresh token
 * and whose second card confirms or names the account before it is created or updated.
 */
package com.dorviza.server.buc.cfsedt;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.gen.db.DB_TFilter;
import com.barco.bg.core.server.gen.db.DB_TFilterSet;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn;
import com.barco.bg.core.server.ui.cfsedt.CFS_TDefaultDummyPlugIn;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_IIconProvider;
import com.barco.bg.core.server.ui.general.BG_TAddRemovePane;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TCheckBox;
import com.barco.bg.core.server.ui.general.BG_TFormattedTitledTableCellRenderer;
import com.barco.bg.core.server.ui.general.BG_THelpButton;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInsetablePanel;
import com.barco.bg.core.server.ui.general.BG_TLabel;
import com.barco.bg.core.server.ui.general.BG_TListSelectionDialog;
import com.barco.bg.core.server.ui.general.BG_TListTable;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.barco.bg.core.server.ui.general.BG_TPasswordField;
import com.barco.bg.core.server.ui.general.BG_TResourceContainer;
import com.barco.bg.core.server.ui.general.BG_TSaveChangesAlertDialog;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TSplitPane;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TTextAreaScrollPane;
import com.barco.bg.core.server.ui.general.BG_TTextComparator;
import com.barco.bg.core.server.ui.general.BG_TTextField;
import com.barco.bg.core.server.ui.general.BG_TThickSplitPaneUI;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.help.BG_THelpManager;
import com.barco.bg.core.server.ui.general.panel.BG_TOverlayLayout;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterGroup;
import com.dorviza.server.buc.clt.BUC_TAppAuth;
import com.dorviza.server.buc.clt.BUC_TProxy;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class CFS_TMailAccounts extends CFS_TDefaultDummyPlugIn
{
   /**
    * Registers the cfsupl translation database once when the class loads, before the constructor
    * translates its caption; a failure is only printed and does not stop the class from loading.
    */
   static
   {
      try { Loc.addDatabase("cfsupl"); } catch(Exception e) { e.printStackTrace(); }
   }
   
   /**
    * Created lazily by GetConfigPanel; Consolidate and SelectData dereference it without a null
    * check, so GetConfigPanel must have been called before either of them.
    */
   private ConfigPanel iPanel;

   //###############################################################################
   
   public CFS_TMailAccounts()
   {
      super(Loc.translate("cfsupl.caption.mailaccounts"), new BG_TImageIcon("Config_MailAccounts.png"));
   }
   
   @Override
   public JPanel GetConfigPanel()
   {
      // The panel is built once and reused, so its loaded account list and its selection survive
      // repeated calls.
      if(iPanel == null)
         iPanel = new ConfigPanel();

      return iPanel;
   }

   //###############################################################################

   @Override
   public String Consolidate() throws Exception
   {
      // Resolves any unsaved edit of the shown account with cancelling disabled, so the user must
      // either save or discard; the outcome is not reported and null is returned in every case.
      iPanel.commit(false);
      return null;
   }

   @Override
   public String GetLicense()
   {
      return null;
   }

   @Override
   public CFS_IPlugIn.AccessLevel GetAccessLevel()
   {
      return CFS_IPlugIn.AccessLevel.ADMIN;
   }

   @Override
   public void SelectData(Object aKey)
   {
      // Only String keys are handled, matched against account names; instanceof is false for null,
      // so selectAccount never receives null from here.
      if(aKey instanceof String)
         iPanel.selectAccount((String)aKey);
   }

   //###############################################################################

   private BUC_TProxy getBUCProxy()
   {
      // Looks the proxy up in the resource container on each call and turns a lookup failure into
      // an unchecked IllegalStateException, so callers need no throws clause; inside the
      // catch-Exception blocks below such a failure is reported like a server error.
      try {
         return (BUC_TProxy)BG_TResourceContainer.getInstance().getResource(BUC_TProxy.class);
      }
      catch (Exception e) {
         throw new IllegalStateException(e);
      }
   }
   
   /**
    * Loads all accounts matching the filter in pages of 100 rows, using 1-based inclusive row
    * ranges and treating the value returned by the first listAppAuths call as the total row count.
    */
   private List<BUC_TAppAuth> getMailAccounts() throws Exception
   {
      List<BUC_TAppAuth> ret = new ArrayList<BUC_TAppAuth>();
      
      final BUC_TProxy proxy = getBUCProxy();

      final int sPageSize = 100;
      final DB_TFilterSet DEFAULT_FILTER_SET = new DB_TFilterSet();
      // The filter keeps rows whose column 2, as named by the proxy, holds one of the two codes
      // that getIconFromProtocol and getNameFromProtocol accept; both helpers throw for any other
      // code.
      DB_TFilter fil1 = new DB_TFilter(BUC_TProxy.AppAuthsColumnName((short)2), " in ", new String[]{"M365", "GMAIL"});
      DEFAULT_FILTER_SET.Add(fil1);

      short colindexes[] = new short[]{ 0 };
      int Rowstart = 1;
      int lastindex = Rowstart + sPageSize - 1;
      int nrows = proxy.listAppAuths(ret, DEFAULT_FILTER_SET, colindexes, Rowstart, lastindex);
      
      // Example with 250 rows: the first call covers 1 to 100, the loop then fetches 101 to 200
      // and 201 to 300, and stops because 300 is not below 250. With 100 rows or fewer no further
      // page is fetched.
      while(lastindex < nrows)
      {
         Rowstart =  Rowstart + sPageSize;
         lastindex = lastindex + sPageSize;
         // Each page goes into a fresh list that is appended, so accounts keep the order of their
         // row ranges; the counts returned by these later calls are ignored.
         List<BUC_TAppAuth> data = new ArrayList<BUC_TAppAuth>();
         proxy.listAppAuths(data, DEFAULT_FILTER_SET, colindexes, Rowstart , lastindex);
         ret.addAll(data);
      }
      
      return ret;
   }
   
   /**
    * Maps a protocol code to its logo; any value other than GMAIL and M365, including null, throws
    * IllegalArgumentException, so every account that reaches the table, renderer or dialogs must
    * carry one of the two codes.
    */
   private static Icon getIconFromProtocol(String aProtocol)
   {
      if("GMAIL".equals(aProtocol)) //$NON-NLS-1$
         return new BG_TImageIcon("uplc_logo_googlemail_48x48");  //$NON-NLS-1$
      
      if("M365".equals(aProtocol)) //$NON-NLS-1$
         return new BG_TImageIcon("uplc_logo_officemail_48x48"); //$NON-NLS-1$
      
      throw new IllegalArgumentException("Unknown protocol: " + aProtocol); //$NON-NLS-1$
   }
   
   /**
    * Returns the display name for a protocol code, accepting the same two codes and throwing the
    * same exception as getIconFromProtocol; the add handler repeats these two names for its
    * selection list.
    */
   private static String getNameFromProtocol(String aProtocol)
   {
      if("GMAIL".equals(aProtocol)) //$NON-NLS-1$
         return "Gmail"; //$NON-NLS-1$
      
      if("M365".equals(aProtocol)) //$NON-NLS-1$
         return "Exchange"; //$NON-NLS-1$
      
      throw new IllegalArgumentException("Unknown protocol: " + aProtocol); //$NON-NLS-1$
   }

   //###############################################################################

   private abstract class AbstractAccountPanel extends JPanel
   {
      /**
       * Contract for the panel on the right of the table: setAccount loads an account, getAccount
       * returns the one currently held, isDirty reports unsaved edits, and requestCommit resolves
       * them, returning true when the selection may move on and false when it must stay.
       */
      public abstract void setAccount(BUC_TAppAuth aAccount);
      public abstract BUC_TAppAuth getAccount();
      
      public abstract boolean isDirty();
      public abstract boolean requestCommit(boolean aAllowCancel);
   }
   
   /**
    * Placeholder shown when no single account is selected or none exist; it holds no account and
    * is never dirty, and both commit paths in ConfigPanel check isDirty first, so its
    * requestCommit is never reached from them.
    */
   private class InfoDetailsPanel extends AbstractAccountPanel
   {
      public InfoDetailsPanel(String aInfo)
      {
         setOpaque(false);
         setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
         
         JTextPane text = new JTextPane();
         text.setOpaque(false);
         text.setForeground(Color.GRAY);
         text.setText(aInfo);
         
         Font f = text.getFont();
         // The font is enlarged by half; a 12-point font becomes 18 points.
         f = f.deriveFont(f.getSize2D() * 1.5f);
         text.setFont(f);
         
         SimpleAttributeSet attrs = new SimpleAttributeSet();
         StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_CENTER);
         StyledDocument doc = text.getStyledDocument();
         // Centering is applied to the paragraphs of the text already set, from offset 0 to the
         // document length, so it must follow setText.
         doc.setParagraphAttributes(0, doc.getLength(), attrs, false);
         
         setLayout(new BG_TPageBoxLayout());
         // The vertical glue, one part above and two below the text, takes up the free height
         // around the message.
         add(Box.createVerticalGlue());
         add(text);
         add(Box.createVerticalGlue());
         add(Box.createVerticalGlue());
      }

      // AbstractAccountPanel interface
      //====================================
      
      @Override
      public void setAccount(BUC_TAppAuth aAccount) {}

      @Override
      public BUC_TAppAuth getAccount()
      {
         return null;
      }

      @Override
      public boolean isDirty()
      {
         return false;
      }

      @Override
      public boolean requestCommit(boolean aAllowCancel)
      {
         return false;
      }
   }
   
   /**
    * Editor for one account's name, description and access-point flag, with the provider and user
    * shown read-only; mAccount is the last state known to be on the server, and isDirty compares
    * the inputs against it.
    */
   private class AccountDetailsPanel extends AbstractAccountPanel
   {
      private BUC_TAppAuth mAccount;
      private JLabel mAccountType;
      private JLabel mUser;
      private JTextField mName;
      private JTextArea mDescription;
      private BG_TCheckBox mUseInAccessPoints;
      private BG_TButton mAuthenticateButton;
      
      public AccountDetailsPanel()
      {
         setOpaque(false);
         setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
         
         mAccountType = new JLabel();
         mUser = BG_TLabel.createValueLabel();
         mName = new BG_TTextField(10);
         mDescription = new JTextArea(5, 10);
         mDescription.setLineWrap(true);
         mDescription.setWrapStyleWord(true);
         mUseInAccessPoints = new BG_TCheckBox(Loc.translate("cfsupl.label.useforaccesspoints")); //$NON-NLS-1$
         // Starts checked, but setAccount overwrites it from the account whenever a non-null
         // account is loaded.
         mUseInAccessPoints.setSelected(true);
         
         mAuthenticateButton = new BG_TButton(new AuthenticateAction());

         BG_TTextAreaScrollPane scrollpane = new BG_TTextAreaScrollPane(mDescription);
         
         setLayout(new BG_TPageBoxLayout());
         
         BG_TParameterBox authBox = new BG_TParameterBox();
         authBox.add(Box.createHorizontalGlue());
         authBox.add(mAuthenticateButton);

         final BG_TParameterGroup group = new BG_TParameterGroup(true);
         add(new BG_TParameterContainer(group, mAccountType, new JLabel(Loc.translate("cfsupl.label.provider")), 1));
         add(Box.createVerticalStrut(23));
         add(new BG_TParameterContainer(group, mUser, new JLabel(Loc.translate("cfsupl.label.clientuser"))));
         add(new BG_TParameterContainer(group, mName, new JLabel(Loc.translate("cfsupl.label.accountname")), 1));
         add(new BG_TParameterContainer(group, scrollpane, new JLabel(Loc.translate("cfsupl.label.description")), 1));
         add(new BG_TParameterContainer(group, mUseInAccessPoints));
         add(Box.createVerticalStrut(23));
         
         add(authBox);
      }

      // AbstractAccountPanel interface
      //====================================
      
      @Override
      public void setAccount(BUC_TAppAuth aAccount)
      {
         // With null the field texts keep whatever they held and only the inputs are disabled; the
         // user label stays enabled, and mAccount follows the argument in both cases.
         if(aAccount != null)
         {
            mAccountType.setText(getNameFromProtocol(aAccount.getProtocol()));
            mUser.setText(aAccount.getUser());
            mName.setText(aAccount.getName());
            mDescription.setText(aAccount.getDescription());
            // The access-point flag is stored in att1 as the string "A" when set; any other value,
            // including null, reads as unchecked.
            mUseInAccessPoints.setSelected("A".equals(aAccount.getAtt1()));
         }
         
         mAccountType.setEnabled(aAccount != null);
         mName.setEnabled(aAccount != null);
         mDescription.setEnabled(aAccount != null);
         mAuthenticateButton.setEnabled(aAccount != null);
         mUseInAccessPoints.setEnabled(aAccount != null);

         mAccount = aAccount;
      }

      @Override
      public BUC_TAppAuth getAccount()
      {
         return mAccount;
      }
      
      @Override
      public boolean isDirty()
      {
         // No account means nothing to save. Otherwise only the three editable inputs are compared
         // with mAccount; provider and user cannot be edited here and are not compared.
         if(mAccount == null)
            return false;
         
         if(!mName.getText().equals(mAccount.getName()))
            return true;

         if(!mDescription.getText().equals(mAccount.getDescription()))
            return true;

         if(mUseInAccessPoints.isSelected() != "A".equals(mAccount.getAtt1()))
            return true;

         return false;
      }

      @Override
      public boolean requestCommit(boolean aAllowCancel)
      {
         // Returns true without any dialog when nothing changed, so callers can move on at once.
         if(!isDirty())
            return true;

         // The description length is checked before the save prompt, against the length the proxy
         // reports for column 3; if it reports 200, a 201-character description shows an error,
         // focuses the field and returns false, keeping the edit.
         if (mDescription.getText().length() >getBUCProxy().AppAuthsColumnLength((short)3))
         {
            int limit = getBUCProxy().AppAuthsColumnLength((short)3);
            Msg.err(this, Loc.translate("cfsupl.message.limitdescriptionfield"), Loc.translate("cfsupl.info.limitdescriptionfield", limit));
            mDescription.requestFocusInWindow();
            return false;
         }
         
         Window owner = SwingUtilities.getWindowAncestor(this);
         BG_TSaveChangesAlertDialog dlg = new BG_TSaveChangesAlertDialog(owner);
         dlg.setModal(true);
         dlg.setMessage(Loc.translate("cfsupl.message.savechanges", mAccount.getName(), getNameFromProtocol(mAccount.getProtocol()))); //$NON-NLS-1$
         dlg.setInfo(Loc.translate("cfsupl.info.savechanges")); //$NON-NLS-1$
         
         // When cancelling is not allowed, as from Consolidate, the cancel button is hidden and
         // disabled, so the edit is resolved by saving or discarding.
         if(!aAllowCancel)
         {
            dlg.getCancelButton().setVisible(false);
            dlg.getCancelButton().setEnabled(false);
         }

         dlg.pack();
         dlg.setLocationRelativeTo(null);
         dlg.setVisible(true);

         // YES sends a clone carrying the edited fields and adopts it as mAccount only after
         // updateAppAuth succeeds; on a server error mAccount stays unchanged, the inputs stay
         // dirty against it, and false keeps the user on this account.
         if(BG_TOptionPane.Option.YES.equals(dlg.getOption()))
         {
            try {             
               BUC_TAppAuth modifiedAuth = mAccount.clone();
               modifiedAuth.setDescription(mDescription.getText());
               modifiedAuth.setName(mName.getText());
               String useInAccessPoints =  mUseInAccessPoints.isSelected() ? "A" : null; //$NON-NLS-1$
               modifiedAuth.setAtt1(useInAccessPoints);
               
               getBUCProxy().updateAppAuth(mAccount.getId(), modifiedAuth);
               mAccount = modifiedAuth;
               return true;
            }
            catch (Exception e) {            
               e.printStackTrace();
               Msg.exerr(this, Loc.translate("cfsupl.message.updateaccountfailed"), e.getLocalizedMessage(), e);
               return false;
            }
         }
         else if(BG_TOptionPane.Option.NO.equals(dlg.getOption()))
         {
            // NO reloads the inputs from the unchanged mAccount, discarding the edits, and lets
            // the caller proceed.
            setAccount(mAccount);
            return true;
         }

         // Any option other than YES and NO keeps the edits and returns false.
         return false;
      }
      
      //#############################################################################
      
      private class AuthenticateAction extends AbstractAction
      {
         public AuthenticateAction()
         {
            putValue(Action.NAME, Loc.translate("cfsupl.button.openauthenticatedialog")); //$NON-NLS-1$
         }
         
         @Override
         public void actionPerformed(ActionEvent aEvent)
         {
            // Re-authenticates the shown account through LoginDialog in its update mode; the
            // dialog is modal, so setVisible returns only after the user has finished and
            // getAccount can be read.
            Window owner = SwingUtilities.getWindowAncestor(GetConfigPanel());
            LoginDialog dlg = new LoginDialog(owner, mAccount);
            dlg.pack();
            dlg.setMinimumSize(dlg.getSize());
            dlg.setLocationRelativeTo(null);
            dlg.setVisible(true);

            BUC_TAppAuth updated = dlg.getAccount();
            if(updated != null)
            {
               // The row is looked up with the old account object before mAccount is replaced,
               // since the row still holds that object; the user label is refreshed because
               // re-authentication can change the user.
               int index = iPanel.mAccountsTableModel.indexOf(mAccount);
               if(index != -1)
                  iPanel.mAccountsTableModel.setValueAt(updated, index);
               mAccount = updated;
               mUser.setText(updated.getUser());
            }
         }
      }
   }
   
   /**
    * Modal two-card dialog for adding an account of a given protocol or re-authenticating an
    * existing one. mOldAccount is null when adding; mAccount stays null until createAccount or
    * updateAccount succeeds, so getAccount tells the caller whether anything was saved.
    */
   private class LoginDialog extends BG_TOptionDialog
   {
      private String mType;
      private BG_TButton mConfigureManuallyButton;
      private AuthenticatePanel mAuthenticatePanel;
      private DetailsPanel mDetailsPanel;
      private CardLayout mCardLayout;
      private SignInWorker mSignInWorker;
      private BUC_TAppAuth mOldAccount, mAccount;
      
      public LoginDialog(Window aOwner, String aType)
      {
         this(aOwner, aType, null);
      }
      
      public LoginDialog(Window aOwner, BUC_TAppAuth aAccount)
      {
         // Takes the protocol from the account itself, so aAccount must not be null here.
         this(aOwner, aAccount.getProtocol(), aAccount);
      }
      
      private LoginDialog(Window aOwner, String aType, BUC_TAppAuth aAccount)
      {
         super(aOwner);
         
         setModal(true);
         // The title depends on the mode; both title helpers throw for an unknown protocol code.
         setTitle(aAccount == null ? getAddAccountTitle(aType) : getAuthenticateAccountTitle(aType));
         setHeightForWidth(true);
         
         mType = aType;
         mOldAccount = aAccount;
         mConfigureManuallyButton = new BG_TButton(Loc.translate("cfsupl.button.configuremanually")); //$NON-NLS-1$
         mConfigureManuallyButton.addActionListener(new ConfigureManuallyAction());
         mAuthenticatePanel = new AuthenticatePanel(aType, aAccount);
         mDetailsPanel = new DetailsPanel(aType, aAccount);
         mCardLayout = new CardLayout();

         JPanel cardsPane = new JPanel();
         cardsPane.setLayout(mCardLayout);
         // The authenticate card is added first, so CardLayout shows it when the dialog opens;
         // yes() tells the cards apart by which one is visible.
         cardsPane.add(mAuthenticatePanel, "authenticate"); //$NON-NLS-1$
         cardsPane.add(mDetailsPanel, "details"); //$NON-NLS-1$
         
         setContent(cardsPane);

         getYesButton().setText(Loc.translate("applications.logon.button.signin")); //$NON-NLS-1$
         getYesButton().setVisible(true);
         getCancelButton().setVisible(true);
         getHelpButton().addActionListener(new HelpAction());
         getHelpButton().setVisible(true);
         addActionButton(mConfigureManuallyButton);
         pack();
      }
      
      @Override
      public void yes()
      {
         // CardLayout keeps only the shown card visible, so this tests whether the credentials
         // step is current.
         if(mAuthenticatePanel.isVisible())
         {
            // A blank required field keeps the dialog on this card.
            if(!mAuthenticatePanel.commit())
               return;
            
            // In manual mode the typed refresh token is checked with the server instead of signing
            // in; any exception counts as invalid, and only a successful check moves to the
            // details card, with the manual button hidden so this step cannot be revisited.
            if(mAuthenticatePanel.isConfigureManually())
            {   
               boolean bok = false;
               try 
               {
                  BUC_TAppAuth cred = createAppAuth();
                  BUC_TProxy proxy = getBUCProxy();
                  bok = proxy.validateAppAuth(cred);
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
               
               if(!bok)
               {
                  String title = Loc.translate("cfsupl.message.appauthnotvalid"); //$NON-NLS-1$
                  String msg = Loc.translate("cfsupl.info.appauthnotvalid"); //$NON-NLS-1$
                  Msg.err(this, title, msg);
                  return;
               }

               mCardLayout.show(mAuthenticatePanel.getParent(), "details"); //$NON-NLS-1$
               mConfigureManuallyButton.setVisible(false);
               getYesButton().setText(Loc.translate("applications.caption.CONTINUE"));
            }
            else
            {
               // Otherwise the sign-in runs on a SwingWorker so the dialog stays responsive; the
               // throbber is shown and the yes button disabled until done() restores them, which
               // also prevents a second sign-in from starting meanwhile.
               BUC_TAppAuth cred = createAppAuth();
               getThrobber().setVisible(true);
               getYesButton().setEnabled(false);
               mSignInWorker = new SignInWorker(cred);
               mSignInWorker.execute();
            }

            // Either path leaves the dialog open here; saving happens only once the details card
            // is confirmed.
            return;
         }
         else if(mDetailsPanel.isVisible())
         {
            // Details validation covers the name and description, and only when adding.
            if(!mDetailsPanel.commit())
               return;
         }

         // Both helpers report their own errors and leave mAccount null on failure, which the
         // caller then reads through getAccount.
         if(mOldAccount == null)
            createAccount();
         else
            updateAccount();

         super.yes();
      }

      @Override
      public void cancel()
      {
         // A running sign-in is cancelled with interruption and dropped; its done() sees
         // isCancelled and only resets the throbber and the yes button.
         if(mSignInWorker != null)
         {
            mSignInWorker.cancel(true);
            mSignInWorker = null;
         }

         super.cancel();
      }

      public BUC_TAppAuth getAccount()
      {
         return mAccount;
      }

      private String getAddAccountTitle(String aType)
      {
         return Loc.translate("cfsupl.title.addaccount", CFS_TMailAccounts.getNameFromProtocol(aType));
      }
      
      private String getAuthenticateAccountTitle(String aType)
      {
         return Loc.translate("cfsupl.title.authenticateappauth", CFS_TMailAccounts.getNameFromProtocol(aType));
      }
      
      /**
       * Builds a new account from the current inputs of both cards, stamped with the current date;
       * the name and description come from the details card, so for the manual check and the
       * sign-in, which run before that card is filled, they are its current, possibly empty,
       * texts.
       */
      private BUC_TAppAuth createAppAuth()
      {
         BUC_TAppAuth auth = new BUC_TAppAuth();
         auth.setProtocol(mType);
         auth.setCreationDate(new Date());
         auth.setUser(mAuthenticatePanel.getUser());
         auth.setClientId(mAuthenticatePanel.getClientId());
         auth.setTenant(mAuthenticatePanel.getTenantId());
         auth.setClientSecret(mAuthenticatePanel.getClientSecret());
         auth.setRefreshToken(mAuthenticatePanel.getRefreshToken());
         auth.setName(mDetailsPanel.getAccountName());
         auth.setDescription(mDetailsPanel.getDescription());
         return auth;
      }

      /**
       * Copies only the credential fields onto a clone of the existing account, keeping its id,
       * name and description, and sends it under the same id; the tenant text is copied for both
       * codes, even though its field is only shown for M365.
       */
      private void updateAccount()
      {
         try
         {
            BUC_TAppAuth  modifiedAuth = mOldAccount.clone();
            modifiedAuth.setUser(mAuthenticatePanel.getUser());
            modifiedAuth.setClientId(mAuthenticatePanel.getClientId());
            modifiedAuth.setTenant(mAuthenticatePanel.getTenantId());
            modifiedAuth.setClientSecret(mAuthenticatePanel.getClientSecret());
            modifiedAuth.setRefreshToken(mAuthenticatePanel.getRefreshToken());
            
            BUC_TProxy proxy =  getBUCProxy();
            proxy.updateAppAuth(modifiedAuth.getId(), modifiedAuth);
            mAccount = modifiedAuth;
         }
         catch(Exception e)
         {
            e.printStackTrace();
            String title = Loc.translate("cfsupl.message.updateaccountfailed"); //$NON-NLS-1$
            Msg.exerr(this, title, e.getLocalizedMessage(), e);
         }
      }

      /**
       * The server returns the new id, which is set on a clone so the object handed back to the
       * caller carries it; on failure an error is shown and mAccount stays null.
       */
      private void createAccount()
      {
         try
         {
            BUC_TAppAuth auth = createAppAuth();
            String id = getBUCProxy().createAppAuth(auth);
            
            BUC_TAppAuth copy = auth.clone();
            copy.setId(id);
            mAccount = copy;
         }
         catch(Exception e)
         {
            e.printStackTrace();
            String title = Loc.translate("cfsupl.message.createaccountfailed"); //$NON-NLS-1$
            Msg.exerr(this, title, e.getLocalizedMessage(), e);
         }
      }

      //#################################################################################

      private class HelpAction extends AbstractAction
      {
         /**
          * Opens the help topic for the dialog's protocol code; any other code opens nothing.
          */
         @Override
         public void actionPerformed(ActionEvent aEvent)
         {
            if("GMAIL".equals(mType)) //$NON-NLS-1$
               BG_THelpManager.getInstance().openContextHelp("ConfigEmailAccountGmail"); //$NON-NLS-1$
            else if("M365".equals(mType)) //$NON-NLS-1$
               BG_THelpManager.getInstance().openContextHelp("ConfigEmailAccountExchange"); //$NON-NLS-1$
         }
      }

      private class ConfigureManuallyAction implements ActionListener
      {

         @Override
         public void actionPerformed(ActionEvent aEvent)
         {
            // Toggles between signing in and entering a refresh token by hand, relabelling the yes
            // button and this button to match; yes() reads the same flag to choose its path.
            if(mAuthenticatePanel.isConfigureManually())
            {
               mAuthenticatePanel.setConfigureManually(false);
               getYesButton().setText(Loc.translate("applications.logon.button.signin")); //$NON-NLS-1$
               mConfigureManuallyButton.setText(Loc.translate("cfsupl.button.configuremanually")); //$NON-NLS-1$
            }
            else
            {
               mAuthenticatePanel.setConfigureManually(true);
               getYesButton().setText(Loc.translate("applications.caption.CONTINUE")); //$NON-NLS-1$
               mConfigureManuallyButton.setText(Loc.translate("cfsupl.button.back")); //$NON-NLS-1$
            }
         }
      }
      
      /**
       * Second card, shown after credentials are accepted. It always shows a success message; the
       * name and description inputs are added only when adding, so when re-authenticating the card
       * carries only the message.
       */
      private class DetailsPanel extends BG_TPageBox
      {
         private BG_TTextField mName;
         private JTextArea mDescription;

         public DetailsPanel(String aType, BUC_TAppAuth aAccount)
         {
            mName = new BG_TTextField(25);
            mName.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
            mDescription = new JTextArea(5, 10);
            mDescription.setLineWrap(true);
            mDescription.setWrapStyleWord(true);
            BG_TTextAreaScrollPane scrollpane = new BG_TTextAreaScrollPane(mDescription);

            BG_TParameterGroup group = new BG_TParameterGroup(true);

            String text = Loc.translate("cfsupl.message.accessgrantedsuccessfully", getNameFromProtocol(mType)); //$NON-NLS-1$
            // The hint to fill in the fields is appended only when the fields below are added.
            if(aAccount == null)
               text = text + "\n\n" + Loc.translate("cfsupl.message.fillinfieldsbelow"); //$NON-NLS-1$ //$NON-NLS-2$

            JTextArea infoTextArea = new JTextArea(text);
            infoTextArea.setOpaque(false);
            infoTextArea.setEditable(false);
            infoTextArea.setFocusable(false);
            infoTextArea.setLineWrap(true);
            infoTextArea.setWrapStyleWord(true);
            infoTextArea.setBorder(new EmptyBorder(0, 0, 0, 0));
            add( new BG_TParameterContainer(new BG_TParameterGroup(true), infoTextArea, null, 1));

            add(Box.createVerticalStrut(23));

            if(aAccount == null)
            {
               add(new BG_TParameterContainer(group, mName, new JLabel(Loc.translate("cfsupl.label.accountname")), 1));
               add(new BG_TParameterContainer(group, scrollpane, new JLabel(Loc.translate("cfsupl.label.description")), 1));
            }

            add(Box.createGlue());
         }

         public String getAccountName()
         {
            return mName.getText();
         }

         public String getDescription()
         {
            return mDescription.getText();
         }

         /**
          * Validation applies only when adding; for an existing account nothing on this card can
          * be edited, so it always passes.
          */
         public boolean commit()
         {
            if (mOldAccount == null)
            {
               String name = getAccountName();
               if(name == null || name.trim().isEmpty())
               {
                  Msg.err(LoginDialog.this, Loc.translate("cfsupl.message.completenamefield"), //$NON-NLS-1$
                        Loc.translate("cfsupl.info.informationequired")); //$NON-NLS-1$
                  mName.requestFocusInWindow();
                  return false;
               }
               
               // Same length rule as in AccountDetailsPanel, using the column 3 length reported by
               // the proxy.
               if (mDescription.getText().length() > getBUCProxy().AppAuthsColumnLength((short)3))
               {
                  int limit = getBUCProxy().AppAuthsColumnLength((short)3);
                 
                  Msg.err(LoginDialog.this, Loc.translate("cfsupl.message.limitdescriptionfield"), Loc.translate("cfsupl.info.limitdescriptionfield", limit));
                  mDescription.requestFocusInWindow();
                  return false;
               }
            }
            return true;
         }
      }

      /**
       * Runs loginAppAuth off the event thread and hands the returned refresh token to the
       * authenticate card in done(), which Swing runs on the event thread.
       */
      private class SignInWorker extends SwingWorker<String, Void>
      {
         /**
          * Holds the credentials to sign in with; it is separate from the dialog's own mAccount
          * field of the same name, which is only set when saving.
          */
         private BUC_TAppAuth mAccount;

         public SignInWorker(BUC_TAppAuth aAccount)
         {
            mAccount = aAccount;
         }

         @Override
         protected String doInBackground() throws Exception
         {
            BUC_TProxy proxy = getBUCProxy();
            return  proxy.loginAppAuth(mAccount);
         }

         @Override
         protected void done()
         {
            // The busy state is reset before the cancellation check, so a cancelled sign-in also
            // re-enables the yes button.
            getThrobber().setVisible(false);
            getYesButton().setEnabled(true);

            if(isCancelled())
               return;
            String refreshToken;
            try {
               // get() rethrows a failure from doInBackground wrapped in an ExecutionException,
               // which lands in the catch below and leaves the dialog on the authenticate card.
               refreshToken = get();
               mAuthenticatePanel.setRefreshToken(refreshToken);
               mCardLayout.show(mAuthenticatePanel.getParent(), "details"); //$NON-NLS-1$
               mConfigureManuallyButton.setVisible(false);
               // Adding still needs a name on the details card, hence the continue label;
               // re-authenticating only needs confirmation, hence OK.
               if (mOldAccount == null)
               {
                  getYesButton().setText(Loc.translate("applications.caption.CONTINUE")); //$NON-NLS-1$
               }
               else
               {
                  getYesButton().setText(Loc.translate("applications.caption.OK")); //$NON-NLS-1$
               }
            }
            catch (Exception e)
            {
               e.printStackTrace();
               String title = Loc.translate("cfsupl.message.failedtosignin");
               String msg = Loc.translate("cfsupl.info.failedtosignin");
               Msg.exerr(LoginDialog.this, title,msg,e);
            } 
         }
      }
   }

   /**
    * Main page: a sortable account table on the left of a split pane and the current details panel
    * on the right, with add and remove buttons around it. The model keeps list order while
    * selection and sorting use view order, so every index passed between them goes through
    * convertToModel or convertToView.
    */
   private class ConfigPanel extends BG_TPageBox
   {
      private MailAccountsTableModel mAccountsTableModel;
      private BG_TListTable<BUC_TAppAuth> mAccountsTable;
      private BG_TSplitPane mSplitPane;
      private JPanel mDetailsContainer;
      private AbstractAccountPanel mDetailsPanel;
      private BG_TAddRemovePane mAddRemovePane;
      
      public ConfigPanel()
      {
         setOpaque(false);
         
         // create table model
         mAccountsTableModel = new MailAccountsTableModel();
         // A failed load is only printed, leaving the model with its empty initial list, so the
         // page then shows the no-accounts message.
         try
         {
            // fill the table
            List<BUC_TAppAuth> allaccounts = getMailAccounts();
            mAccountsTableModel.setAccounts(allaccounts);
         }
         catch(Exception e)
         {
            e.printStackTrace();
         }
         
         // create table
         mAccountsTable = new BG_TListTable<BUC_TAppAuth>(mAccountsTableModel);
         mAccountsTable.putClientProperty("paintInactiveSelectionBackground", Boolean.TRUE); //$NON-NLS-1$
         mAccountsTable.setTableHeader(null);
         mAccountsTable.setRowHeight(42);
         // Single selection keeps the details panel bound to one account; updateAccount shows the
         // info panel whenever the selection is not exactly one row.
         mAccountsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         mAccountsTable.setFillsViewportHeight(false);
         // Column 0 holds the whole account; the renderer combines the name formatter, the icon
         // provider and the protocol display name, and sorting compares the names as text.
         mAccountsTable.getColumnModel().getColumn(0).setCellRenderer(new BG_TFormattedTitledTableCellRenderer(new AccountNameFormatter(), new AccountIconProvider(), new AccountProtocolFormatter()));
         mAccountsTable.setComparator(0, new BG_TTextComparator(new AccountNameFormatter()));
         mAccountsTable.selectColumnHeader(0);

         BG_TScrollPane scrollPane = new BG_TScrollPane(mAccountsTable);
         scrollPane.setPreferredWidth(180);

         // create details panel
         mDetailsContainer = new JPanel();
         mDetailsContainer.setOpaque(false);
         mDetailsContainer.setLayout(new BorderLayout());
         // Preferred and minimum sizes keep the details side at least 200 by 100 pixels.
         mDetailsContainer.setPreferredSize(new Dimension(200, 100));
         mDetailsContainer.setMinimumSize(new Dimension(200, 100));

         // create split pane: accounts table + details
         mSplitPane = new BG_TSplitPane();
         mSplitPane.setUI(new BG_TThickSplitPaneUI());
         mSplitPane.setOpaque(false);
         mSplitPane.setBorder(null);
         mSplitPane.setLeftComponent(scrollPane);
         mSplitPane.setRightComponent(mDetailsContainer);

         BG_TButton okButton = new BG_TButton(" "); //$NON-NLS-1$
         okButton.setVisible(false);
         
         BG_THelpButton helpButton = new BG_THelpButton();
         helpButton.addActionListener(new HelpAction());

         // create add-remove panel
         mAddRemovePane = new BG_TAddRemovePane(mSplitPane);
         mAddRemovePane.getAddButton().addActionListener(new AddAccountActionHandler());
         mAddRemovePane.getAddButton().setVisible(true);
         mAddRemovePane.getRemoveButton().addActionListener(new RemoveAccountActionHandler());
         mAddRemovePane.getRemoveButton().setVisible(true);
         mAddRemovePane.getRemoveButton().setEnabled(false);
         mAddRemovePane.addActionButton(okButton);
         mAddRemovePane.addActionButton(helpButton);
         add(mAddRemovePane, "Vertical"); //$NON-NLS-1$

         // The listener is attached before the initial selection at the end of the constructor, so
         // selecting row 0 builds the first details panel through it.
         mAccountsTable.getSelectionModel().addListSelectionListener(new ListSelectionHandler());

         // Allow removing using the DELETE key
         mAccountsTable.getActionMap().put("deleteRows", new RemoveAccountAction()); //$NON-NLS-1$
         // DELETE runs RemoveAccountAction, which clicks the remove button only when it is visible
         // and enabled, so the key gets the same confirmation as the button.
         mAccountsTable.getInputMap().put(KeyStroke.getKeyStroke("DELETE"), "deleteRows"); //$NON-NLS-1$ //$NON-NLS-2$

         // With no rows no selection event fires, so setAccount(null) is called directly to show
         // the info panel.
         if (mAccountsTable.getModel().getRowCount() > 0)
            mAccountsTable.getSelectionModel().setSelectionInterval(0, 0);
         else
            setAccount(null);
      }

      /**
       * The account is read before requestCommit because a successful save replaces the panel's
       * account with a new clone, while the table row still holds the old object; that old object
       * finds the row, which then receives the saved clone. A discard also returns true and writes
       * back the unchanged account.
       */
      public void commit(boolean aAllowCancel)
      {
         if(mDetailsPanel != null && mDetailsPanel.isDirty())
         {
            BUC_TAppAuth selUnsAppAuth = mDetailsPanel.getAccount();
            boolean cancelled = mDetailsPanel.requestCommit(aAllowCancel) ? false : true;
            if(!cancelled)
            {
               int index = mAccountsTableModel.indexOf(selUnsAppAuth);
               if(index != -1)
               {
                  selUnsAppAuth = mDetailsPanel.getAccount();
                  mAccountsTableModel.setValueAt(selUnsAppAuth, index);
               }
            }
         }
      }

      /**
       * Finds the first account with an equal name in model order and selects its view row; the
       * selection is cleared first in any case, so an unknown name leaves nothing selected.
       */
      public void selectAccount(String aAccountName)
      {
         List<BUC_TAppAuth> accounts = mAccountsTableModel.getAccounts();
         int idx = indexOf(accounts, aAccountName);
         
         if(idx >= 0)
            idx = mAccountsTable.convertToView(idx);
         
         mAccountsTable.clearSelection();

         if(idx >= 0)
         {
            mAccountsTable.setRowSelectionInterval(idx, idx);
            mAccountsTable.ensureRowIsVisible(idx);
            mAccountsTable.requestFocusInWindow();
         }
      }

      /**
       * Linear, case-sensitive search by name; with duplicate names the first one in model order
       * wins, and -1 means no match.
       */
      private int indexOf(List<BUC_TAppAuth> aAccounts, String aAccountName)
      {
         for(int i = 0; i < aAccounts.size(); i++)
         {
            BUC_TAppAuth Account = aAccounts.get(i);
            
            if(aAccountName.equals(Account.getName()))
               return i;
         }
         
         return -1;
      }
      
      /**
       * Builds a new details panel on each call instead of reusing one, so the old panel's inputs
       * are dropped; every caller reaches this only when that panel is not dirty or its edit has
       * been resolved. The info message tells no selection apart from an empty table.
       */
      private void setAccount(BUC_TAppAuth aAccount)
      {
         if(mDetailsPanel != null)
            mDetailsContainer.remove(mDetailsPanel);
         
         if(aAccount != null)
            mDetailsPanel = getAccountDetailsPanel(aAccount);
         else
         {
            if(mAccountsTableModel.getRowCount() > 0)
               mDetailsPanel = new InfoDetailsPanel(Loc.translate("cfsupl.info.noaccountselected")); //$NON-NLS-1$
            else
               mDetailsPanel = new InfoDetailsPanel(Loc.translate("cfsupl.info.noaccountsconfigured")); //$NON-NLS-1$
         }
         
         mDetailsContainer.add(mDetailsPanel, BorderLayout.CENTER);
         // revalidate and repaint are needed because the container's child changed after it may
         // already be shown.
         mDetailsContainer.revalidate();
         mDetailsContainer.repaint();
      }
      
      private AbstractAccountPanel getAccountDetailsPanel(BUC_TAppAuth aAccount)
      {
         AccountDetailsPanel detailsPanel = new AccountDetailsPanel();
         detailsPanel.setAccount(aAccount);
         return detailsPanel;
      }
      
      private void updateButtons()
      {
         // The remove button is enabled when at least one row is selected.
         int rows = mAccountsTable.getSelectedRowCount();
         mAddRemovePane.getRemoveButton().setEnabled(rows > 0);
      }

      //##############################################################################

      private class AddAccountActionHandler implements ActionListener
      {
         @Override
         public void actionPerformed(ActionEvent aEvent)
         {
            // Asks for a protocol with GMAIL preselected, then runs LoginDialog in add mode; a
            // null choice ends the action with nothing added.
            Window owner = SwingUtilities.getWindowAncestor(GetConfigPanel());
            String title = Loc.translate("cfsupl.title.addmailaccount");
            String msg = Loc.translate("cfsupl.title.selectprovider");

            final String gmail = "GMAIL";
            final String exchange = "M365";

            String[] values = new String[]{gmail, exchange};
            String[] names = new String[]{"Gmail", "Exchange"};
            Icon[] icons = new Icon[values.length];

            for(int i = 0; i < values.length; i++)
               icons[i] = getIconFromProtocol(values[i]);

            String value = values[0];

            String protocol = (String)BG_TListSelectionDialog.selectObject(owner, title, msg, values, names, icons, value);

            if(protocol == null)
               return;

            LoginDialog dlg = new LoginDialog(owner, protocol);
            dlg.pack();
            dlg.setMinimumSize(dlg.getSize());
            dlg.setLocationRelativeTo(null);
            dlg.setVisible(true);

            BUC_TAppAuth auth = dlg.getAccount();

            // A saved account is inserted at model index 0 and selected at its view index, which
            // differs from 0 when the table is sorted; the selection event then builds its details
            // panel.
            if(auth != null)
            {
               int index = 0;
               mAccountsTableModel.addValueAt(auth, index);

               index = mAccountsTable.convertToView(index);
               mAccountsTable.getSelectionModel().setSelectionInterval(index, index);
            }
         }
      }

      private class RemoveAccountActionHandler implements ActionListener
      {
         @Override
         public void actionPerformed(ActionEvent aEvent)
         {
            // Works on the selected view rows and asks once for confirmation, naming the account
            // when there is only one; any result from Msg.yesc other than 0 aborts.
            int[] vrows = mAccountsTable.getSelectedRows();

            if(vrows.length == 0)
               return;

            if(vrows.length == 1)
            {
               BUC_TAppAuth appAuth = (BUC_TAppAuth)mAccountsTable.getModel().getValueAt(mAccountsTable.convertToModel(vrows[0]), 0);

               String title = Loc.translate("cfsupl.message.confirmremoveaccount", appAuth.getName());
               String msg = Loc.translate("applications.info.ACTION_CANNOT_BE_UNDONE");

               if(Msg.yesc(ConfigPanel.this, title, msg) != 0)
                  return;
            }
            else
            {
               String title = Loc.translate("cfsupl.message.confirmremoveaccounts");
               String msg = Loc.translate("applications.info.ACTION_CANNOT_BE_UNDONE");

               if(Msg.yesc(ConfigPanel.this, title, msg) != 0)
                  return;
            }

            int[] rows = new int[vrows.length];

            // Each row is converted to model order and deleted on the server one at a time; a
            // failure marks its entry -1, which deleteValueAt skips.
            for(int i = 0; i < vrows.length; i++)
            {
               rows[i] = mAccountsTable.convertToModel(vrows[i]);

               BUC_TAppAuth authaccount = (BUC_TAppAuth)mAccountsTable.getModel().getValueAt(rows[i], 0);
               try {
                  getBUCProxy().deleteAppAuth(authaccount.getId());
               }
               catch (Exception e) {
                  // A failed server delete is reported and its row is kept in the table.
                  e.printStackTrace();
                  Msg.exerr(ConfigPanel.this, authaccount.getName(), e.getLocalizedMessage(), e);
                  rows[i] = -1;
               }
            }

            mAccountsTableModel.deleteValueAt(rows);

            if(mAccountsTable.getRowCount() > 0)
            {
               // Selection moves to the row now at the first removed row's position, clamped to
               // the last row; with 5 rows, removing view row 4 leaves 4 rows and selects row 3.
               int vrowSel = Math.min(mAccountsTable.getRowCount() - 1, vrows[0]);
               mAccountsTable.ensureRowIsVisible(vrowSel);
               mAccountsTable.getSelectionModel().setSelectionInterval(vrowSel, vrowSel);
            }
         }
      }

      //################################################################################

      private class AccountIconProvider implements BG_IIconProvider<BUC_TAppAuth>
      {
         /**
          * Framed icons are cached per protocol code so each logo is wrapped once; the prototype
          * icon uses the GMAIL logo.
          */
         private Icon mPrototypeIcon;
         private Hashtable<String, Icon> mIcons;
         
         public AccountIconProvider()
         {
            mPrototypeIcon = new StorageIconAdapter(getIconFromProtocol("GMAIL")); //$NON-NLS-1$
            mIcons = new Hashtable<String, Icon>();
         }

         @Override
         public Icon getIcon(BUC_TAppAuth aAccount)
         {
            String protocol = aAccount.getProtocol();
            Icon icon = mIcons.get(protocol);
            
            if(icon == null)
            {
               icon = new StorageIconAdapter(getIconFromProtocol(protocol));
               mIcons.put(protocol, icon);
            }

            return icon;
         }
         
         public Icon getPrototypeIcon()
         {
            return mPrototypeIcon;
         }
         
         //################################################################################
         
         private class StorageIconAdapter implements Icon
         {
            /**
             * Draws the delegate logo at half size inside a white rounded tile with a soft shadow;
             * the tile is 8 pixels larger than the half-size logo in each direction.
             */
            private Icon mDelegate;

            public StorageIconAdapter(Icon aDelegate)
            {
               mDelegate = aDelegate;
            }

            @Override
            public void paintIcon(Component aComponent, Graphics aGraphics, int aX, int aY)
            {
               // A copy of the Graphics is drawn on and disposed in finally, so the translate,
               // rendering hint and scale below do not carry over to the caller's Graphics.
               Graphics2D g2 = (Graphics2D)aGraphics.create();
               
               try
               {
                  if(BG_TSystem.QUARTZ_RENDERING)
                     g2.translate(-0.5d, -0.5d);

                  g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                  
                  // Worked example for a 48 by 48 delegate drawn at (0,0): the tile is 32 by 32;
                  // the shadows fill (0,0,32,32) with arc 13, (1,0,30,31) with arc 11 and
                  // (1,0,30,30) with arc 9, the white face fills (2,1,28,28) with arc 7, and the
                  // logo lands at (4,3) with size 24 by 24.
                  int arc = 13;
                  int x, y, w, h;
                  
                  x = aX;
                  y = aY;
                  w = getIconWidth();
                  h = getIconHeight();
                  
                  // outer shadow
                  g2.setColor(new Color(0, 0, 0, 16));
                  g2.fillRoundRect(x, y, w, h, arc, arc);
                  
                  x++;
                  w = w - 2;
                  h--;
                  arc = arc - 2;
                  
                  // middle shadow ring
                  g2.setColor(new Color(0, 0, 0, 16));
                  g2.fillRoundRect(x, y, w, h, arc, arc);
                  
                  h--;
                  arc = arc - 2;
                  g2.setColor(new Color(0, 0, 0, 64));
                  g2.fillRoundRect(x, y, w, h, arc, arc);
                  
                  // white background
                  x++;
                  y++;
                  w = w - 2;
                  h = h - 2;
                  arc = arc - 2;
                  
                  
                  g2.setColor(Color.WHITE);
                  g2.fillRoundRect(x, y, w, h, arc, arc);
                  
                  // draw the delegate at half size
                  x = x + 2;
                  y = y + 2;
                  g2.scale(0.5d, 0.5d);
                  // After scale(0.5) every coordinate is halved, so the position is doubled to
                  // place the logo at (x, y) in unscaled pixels.
                  mDelegate.paintIcon(aComponent, g2, 2*x, 2*y);
               }
               finally {
                  g2.dispose();
               }
            }
            
            @Override
            public int getIconWidth()
            {
               // Half the delegate width plus 8; a 48-pixel delegate gives 32.
               return mDelegate.getIconWidth() / 2 + 4 /*ombre*/ + 4 /*margin*/;
            }

            @Override
            public int getIconHeight()
            {
               return mDelegate.getIconHeight() / 2 + 4 /*ombre*/ + 4 /*margin*/;
            }
         }
      }

      /**
       * Supplies the account name both as the rendered title and as the sort key.
       */
      private class AccountNameFormatter implements BG_IFormatter<BUC_TAppAuth>
      {
         @Override
         public String getString(BUC_TAppAuth aAccount)
         {
            return aAccount.getName();
         }
      }
      
      /**
       * Shows the protocol display name, so an unknown code throws as in getNameFromProtocol.
       */
      private class AccountProtocolFormatter implements BG_IFormatter<BUC_TAppAuth>
      {
         @Override
         public String getString(BUC_TAppAuth aAccount)
         {
            String protocol = aAccount.getProtocol();
            return getNameFromProtocol(protocol);
         }
      }
      
      /**
       * Swaps the details panel once the selection settles. When the current panel has unsaved
       * edits, the save prompt is deferred until after the selection event has finished.
       */
      private class ListSelectionHandler implements ListSelectionListener
      {
         /**
          * Set while the handler restores the selection itself, so the event this causes is
          * ignored instead of prompting again.
          */
         private boolean mIgnoreEvents = false;
         
         @Override
         public void valueChanged(ListSelectionEvent aEvent)
         {
            if(aEvent.getValueIsAdjusting())
               return;
            
            if(mIgnoreEvents)
               return;
            
            if(mDetailsPanel != null && mDetailsPanel.isDirty())
            {
               requestCommitLater();
            }
            else
            {
               updateAccount();
               updateButtons();
            }
         }
         
         /**
          * Shows the account of the single selected row, or the info panel when none or several
          * rows are selected.
          */
         private void updateAccount()
         {
            BUC_TAppAuth account = null;
            int[] vrows = mAccountsTable.getSelectedRows();
            
            if(vrows.length == 1)
            {
               account = (BUC_TAppAuth)mAccountsTable.getModel().getValueAt(mAccountsTable.convertToModel(vrows[0]), 0);
            }
            
            setAccount(account);
         }
         
         private void requestCommitLater()
         {
            // The dirty panel is captured so the deferred runnable prompts for the panel that was
            // shown when the event arrived.
            final AbstractAccountPanel detailsPanel = mDetailsPanel;
            SwingUtilities.invokeLater(new Runnable() {
               public void run()
               {
                  BUC_TAppAuth selUnsAppAuth = detailsPanel.getAccount();
                  // Cancelling or a failed save keeps the edit, so the selection, which has
                  // already moved, is put back on the edited account's row; a save or discard
                  // updates that row and then shows the newly selected account.
                  boolean cancelled = detailsPanel.requestCommit(true) ? false : true;
                  
                  if(cancelled)
                  {
                     // restore the selection of the account being edited
                     int index = mAccountsTableModel.indexOf(detailsPanel.getAccount());
                     if(index != -1)
                     {
                        index = mAccountsTable.convertToView(index);
                        if(index != -1)
                        {
                           try {
                              mIgnoreEvents = true;
                              mAccountsTable.getSelectionModel().setSelectionInterval(index, index);
                           }
                           finally {
                              mIgnoreEvents = false;
                           }
                        }
                     }
                  }
                  else
                  {
                     // The row is found with the account captured before the prompt, which a save
                     // replaces by a clone; the panel has not been swapped yet, so mDetailsPanel
                     // still returns the saved or unchanged account.
                     int index = mAccountsTableModel.indexOf(selUnsAppAuth);
                     if(index != -1)
                     {
                        selUnsAppAuth = mDetailsPanel.getAccount();
                        mAccountsTableModel.setValueAt(selUnsAppAuth, index);
                     }
                     updateAccount();
                     updateButtons();
                  }
               }
            });
         }
      }
      
      private class RemoveAccountAction extends AbstractAction
      {
         @Override
         public void actionPerformed(ActionEvent aEvent)
         {
            JButton button = mAddRemovePane.getRemoveButton();
            if(button.isVisible() && button.isEnabled())
               button.doClick();
         }
      }

      private class HelpAction extends AbstractAction
      {
         @Override
         public void actionPerformed(ActionEvent aEvent)
         {
            BG_THelpManager.getInstance().openContextHelp("ConfigEmailAccounts");
         }
      }

   }
   
   /**
    * First card of LoginDialog: user, client id and client secret for both codes, a tenant id for
    * M365 only, and a refresh token field inside a panel that stays hidden until manual
    * configuration is chosen. The visibility of that panel is the manual-mode flag read by
    * LoginDialog and by commit.
    */
   private class AuthenticatePanel extends BG_TPageBox
   {
      private String mType;
      private BG_TTextField mUser;
      private BG_TTextField mTenantId;
      private BG_TTextField mClientId;
      private BG_TPasswordField mClientSecret;
      private BG_TPasswordField mRefreshToken;
      private BG_TPageBox mManualSettingsPanel;

      public AuthenticatePanel(String aType, BUC_TAppAuth aAuth)
      {
         mType = aType;

         mUser = new BG_TTextField(32);
         mUser.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
         mTenantId = new BG_TTextField(32);
         mTenantId.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
         mClientId = new BG_TTextField(32);
         mClientId.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
         mClientSecret = new BG_TPasswordField(32);
         mClientSecret.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
         mRefreshToken = new BG_TPasswordField(32);
         mRefreshToken.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));

         BG_TParameterBox imagePanel = new BG_TParameterBox();
         imagePanel.add(Box.createHorizontalGlue());
         JLabel imageLabel = new JLabel(getIconFromProtocol(mType));
         imagePanel.add(imageLabel);      
         imagePanel.add(Box.createHorizontalGlue());

         String detailstext = null;
         // The intro text key is built from the protocol code, with a sign-in text when adding and
         // an authenticate text when re-authenticating.
         if (aAuth == null)
            detailstext = Loc.translate("cfsupl.message.signin.appauth."+aType);
         else
            detailstext = Loc.translate("cfsupl.message.authenticate.appauth."+aType);

         // Only the user is prefilled for an existing account; client id, secret and tenant start
         // empty and must be entered again.
         if (aAuth != null)
            mUser.setText(aAuth.getUser());

         JTextArea detailsTextArea = new JTextArea(detailstext);
         detailsTextArea.setOpaque(false);
         detailsTextArea.setEditable(false);
         detailsTextArea.setFocusable(false);
         detailsTextArea.setLineWrap(true);
         detailsTextArea.setWrapStyleWord(true);
         detailsTextArea.setBorder(new EmptyBorder(0, 0, 0, 0));

         BG_TParameterGroup detailsGroup = new BG_TParameterGroup(true);

         BG_TParameterGroup manualSettingsGroup = new BG_TParameterGroup(true);

         mManualSettingsPanel = new BG_TPageBox();
         mManualSettingsPanel.add(new BG_TParameterContainer(manualSettingsGroup, mRefreshToken, new JLabel(Loc.translate("cfsupl.label.refreshtoken")), 1));

         BG_TInsetablePanel manualSettingsInsetablePanel = new BG_TInsetablePanel();
         manualSettingsInsetablePanel.setLayout(new BG_TOverlayLayout());
         manualSettingsInsetablePanel.add(mManualSettingsPanel);

         add(new BG_TParameterContainer(detailsGroup, imagePanel, null, 1));
         add(new BG_TParameterContainer(detailsGroup, detailsTextArea, null, 1));
         add(Box.createVerticalStrut(23));
         add(Box.createVerticalStrut(23));
         add(new BG_TParameterContainer(manualSettingsGroup, mUser, new JLabel(Loc.translate("cfsupl.label.clientuser")), 1));
         // The tenant row is added only for M365; for GMAIL the field exists but is never shown,
         // and commit skips it.
         if ("M365".equals(mType))//$NON-NLS-1$
            add(new BG_TParameterContainer(manualSettingsGroup, mTenantId, new JLabel(Loc.translate("cfsupl.label.tenantid")), 1));

         add(new BG_TParameterContainer(manualSettingsGroup, mClientId, new JLabel(Loc.translate("cfsupl.label.clientid")), 1));
         add(new BG_TParameterContainer(manualSettingsGroup, mClientSecret, new JLabel(Loc.translate("cfsupl.label.clientsecret")), 1));
         add(manualSettingsInsetablePanel);

         // Manual mode starts off, so the first confirm signs in through the server.
         mManualSettingsPanel.setVisible(false);
      }

      public void setConfigureManually(boolean aConfigureManually)
      {
         mManualSettingsPanel.setVisible(aConfigureManually);
      }

      public boolean isConfigureManually()
      {
         // Component.isVisible reads the panel's own flag, so this answers correctly even before
         // the dialog is shown.
         return mManualSettingsPanel.isVisible();
      }

      public void setRefreshToken(String aToken)
      {
         mRefreshToken.setText(aToken);
      }

      public String getUser()
      {
         return mUser.getText();
      }

      public String getTenantId()
      {
         return mTenantId.getText();
      }

      public String getClientId()
      {
         return mClientId.getText();
      }

      public String getClientSecret()
      {
         // The password fields are read into new Strings on each call.
         return new String(mClientSecret.getPassword());
      }

      public String getRefreshToken()
      {
         return new String(mRefreshToken.getPassword());
      }
      
      /**
       * Checks the required fields in display order and stops at the first blank one (whitespace
       * only counts as blank) with an error and focus on it; the tenant is checked only for M365
       * and the refresh token only in manual mode.
       */
      public boolean commit()
      {
         String user = getUser();
         if(user == null || user.trim().isEmpty())
         {
                  Msg.err(this, Loc.translate("cfsupl.message.completeclientuserfield"), //$NON-NLS-1$
                  Loc.translate("cfsupl.info.informationequired")); //$NON-NLS-1$
            mUser.requestFocusInWindow();
            return false;
         }

         if ("M365".equals(mType))//$NON-NLS-1$
         {
            String tenantId = getTenantId();
            if(tenantId == null || tenantId.trim().isEmpty())
            {
               Msg.err(this, Loc.translate("cfsupl.message.completetenantfield"), //$NON-NLS-1$
                     Loc.translate("cfsupl.info.informationequired")); //$NON-NLS-1$
               mTenantId.requestFocusInWindow();
               return false;
            }
         }

         String clientId = getClientId();
         if(clientId == null || clientId.trim().isEmpty())
         {
            Msg.err(this, Loc.translate("cfsupl.message.completeclientidfield"), //$NON-NLS-1$
                  Loc.translate("cfsupl.info.informationequired")); //$NON-NLS-1$
            mClientId.requestFocusInWindow();
            return false;
         }

         String clientSecret = getClientSecret();
         if(clientSecret == null || clientSecret.trim().isEmpty())
         {
            Msg.err(this, Loc.translate("cfsupl.message.completeclientsecretfield"), //$NON-NLS-1$
                  Loc.translate("cfsupl.info.informationequired")); //$NON-NLS-1$
            mClientSecret.requestFocusInWindow(); 
            return false;
         }

         if(isConfigureManually())
         {
            String refreshToken = getRefreshToken();
            if(refreshToken == null || refreshToken.trim().isEmpty())
            {
               Msg.err(this, Loc.translate("cfsupl.message.completerefreshtokenfield"), //$NON-NLS-1$
                     Loc.translate("cfsupl.info.informationequired")); //$NON-NLS-1$
               mRefreshToken.requestFocusInWindow();
               return false;
            }
         }

         return true;
      }
   }

   //################################################################################
   
   private class MailAccountsTableModel extends AbstractTableModel
   {
      /**
       * One-column model whose single value per row is the account object itself; rows follow list
       * order, independent of the table's sorting.
       */
      private List<BUC_TAppAuth> mAccounts;
      
      public MailAccountsTableModel()
      {
         mAccounts = new Vector<BUC_TAppAuth>();
      }

      /**
       * Replaces the list reference without firing an event; it is only called in the ConfigPanel
       * constructor, before the table is built on this model.
       */
      public void setAccounts(List<BUC_TAppAuth> aAccounts)
      {
         mAccounts = aAccounts;
      }
      
      public List<BUC_TAppAuth> getAccounts()
      {
         return mAccounts;
      }
      
      @Override
      public int getRowCount()
      {
         return mAccounts.size();
      }

      @Override
      public int getColumnCount()
      {
         return 1;
      }

      @Override
      public Object getValueAt(int aRow, int aColumn)
      {
         return mAccounts.get(aRow);
      }
      
      private void deleteValueAt(int[] aRows)
      {
         // The array is sorted in place and rows are removed from the highest index down, so each
         // removal leaves the lower indices valid; {5, -1, 3} becomes {-1, 3, 5}, row 5 is
         // removed, then row 3, and -1 is skipped.
         Arrays.sort(aRows);

         for(int i = aRows.length - 1; i >= 0; i--)
         {
            // Negative entries mark rows to keep.
            if(aRows[i] < 0)
               continue;
            mAccounts.remove(aRows[i]);
            fireTableRowsDeleted(aRows[i], aRows[i]);
         }
      }
      
      /**
       * Each change fires the matching row event so the sorted table view stays in step with the
       * list.
       */
      private void addValueAt(BUC_TAppAuth aAccount, int aIndex)
      {
         mAccounts.add(aIndex, aAccount);
         fireTableRowsInserted(aIndex, aIndex);
      }
      
      private void setValueAt(BUC_TAppAuth aAccount, int aIndex)
      {
         mAccounts.set(aIndex, aAccount);
         fireTableRowsUpdated(aIndex, aIndex);
      }
      
      /**
       * Searches with BUC_TAppAuth's equals and returns -1 when absent, which each caller in this
       * class checks before using the index.
       */
      private int indexOf(BUC_TAppAuth aAccount)
      {
         return mAccounts.indexOf(aAccount);
      }
   }
   
}
