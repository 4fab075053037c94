/*
 * Supplies the shared behaviour of the server plug-in tree nodes: one root per server kind and one
 * leaf per instance stored under iBaseKey in the configuration server. All nodes of a root share
 * one card panel owned by that root, with an info card for the root and a TPanel edit card for the
 * selected leaf. Selecting a leaf fills the fields from the store, typing flags the leaf changed,
 * and Consolidate, Rename and RemoveFromParent write to the store and broadcast an event. TPanel
 * acts on its current leaf iCurr, so SetCurr must run before its fields are filled or edited.
 */
package com.dorviza.wfs.bs.cfsedt;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_EException;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.eventbroker.EB_TListener;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn;
import com.barco.bg.core.server.ui.cfsedt.CFS_TUtl;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_IFreeable;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TTextField;
import com.dorviza.wfs.bs.task.WFE_TProxy;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class AW_TServer extends DefaultMutableTreeNode implements CFS_IPlugIn, BG_IFreeable
 {

 /**
  * Registers the localization database that holds the cfshis key used in Consolidate; a failure is
  * only printed, so the class still loads.
  */
 static
  {
  try
   {
   Loc.addDatabase("cfshis");
   }
  catch (Exception ex)
   {
   ex.printStackTrace();
   }
  }

 /**
  * Names of the child entries inside one instance tree.
  */
 protected static final String sAddress = "Address";
 protected static final String sPollInterval = "PollInterval";
 protected static final String sEnabled = "Enabled";

 /**
  * Card names in the root's CardLayout panel.
  */
 protected static final String sRootPanel = "R";
 protected static final String sInstPanel = "I";

 /**
  * True only on a kind root; leaves keep false and receive key, scheme and type through InitFrom.
  */
 protected boolean iIsRoot = false;
 protected JPanel iPanel;
 /**
  * Instance tree of a leaf: replaced by the stored copy on each selection when one exists, and
  * filled from the fields before saving, renaming or testing.
  */
 protected BG_TTree iData;

 /**
  * Set by field edits and by CreateChild, cleared on selection and after Consolidate; Consolidate
  * compares and saves only while it is set.
  */
 private boolean iChanged = false;

 /**
  * Store path prefix to which an instance name is appended, so an instance lives at iBaseKey +
  * name.
  */
 protected String iBaseKey;
 protected String iURIProt;
 /**
  * Event key under which CreateEvent puts the instance name.
  */
 protected String iSrvType;

 protected AW_TServer(Object aUserObject, boolean aAllowsChildren)
  {
  super(aUserObject, aAllowsChildren);
  }

 /**
  * Copies the three per-kind settings that only the root constructor sets.
  */
 protected void InitFrom(AW_TServer aSample)
  {
  iBaseKey = aSample.iBaseKey;
  iURIProt = aSample.iURIProt;
  iSrvType = aSample.iSrvType;
  }

 protected void SetData(BG_TTree aData)
  {
  iData = aData;
  }

 void FlagChanged()
  {
  iChanged = true;
  }

 void ClearChanged()
  {
  iChanged = false;
  }

 boolean IsChanged()
  {
  return (iChanged);
  }

 /*
  * (non-Javadoc)
  * 
  * @see com.barco.bg.core.server.ui.general.BG_IFreeable#BGFree()
  */
 public void BGFree()
  {
  // Drops the shared panel; the next GetConfigPanel on the root builds a new one.
  iPanel = null;
  }

 // ********************************************************************
 public JPanel GetConfigPanel()
  {
  // Leaves walk up to their parent, so every node of one kind gets the root's single panel, built
  // lazily on first use; a leaf therefore needs an AW_TServer parent.
  JPanel mPanel = null;
  if (iIsRoot)
   {
   if (iPanel == null)
    {
    iPanel = new JPanel(new CardLayout());
    iPanel.setOpaque(false);
    // The root card shows the root's user object, its display name.
    iPanel.add(sRootPanel, CFS_TUtl.CreateDefaultInfoPanel((String) getUserObject()));
    iPanel.add(sInstPanel, new TPanel());
    }
   mPanel = iPanel;
   }
  else
   {
   mPanel = ((AW_TServer) getParent()).GetConfigPanel();
   }
  return (mPanel);
  }

 public void RecallConfigPanel(JPanel aPanel)
  {
  CardLayout mLayout = (CardLayout) aPanel.getLayout();
  if (iIsRoot)
   {
   mLayout.show(aPanel, sRootPanel);
   }
  else
   {
   Model2GUI();
   mLayout.show(aPanel, sInstPanel);
   }
  // Must follow Model2GUI: filling the fields fires the document listener, which flags the leaf
  // changed, so clearing last keeps a mere selection from prompting a save.
  ClearChanged();
  }

 public Object CopyTo() throws Exception
  {
  return (null);
  }

 public boolean PasteFrom(Object aData) throws Exception
  {
  return (false);
  }

 // ********************************************************************
 /*
  * (non-Javadoc)
  * 
  * @see com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn#Consolidate()
  */
 public String Consolidate() throws Exception
  {
  String mResult = null;
  // A root holds no instance data, so there is nothing to save.
  if (iIsRoot) return (mResult);

  if (IsChanged())
   {
   /*
    * Save instance:
    */
   GUI2Model();

   // Compares the edited tree with the stored one; if the simple compare finds them equal, no
   // prompt is shown and nothing is written.
   String mName = (String) getUserObject();
   BG_TTree mExisting = FetchInstance(Finder.getConfigServer(), mName);
   boolean mChanged = CFS_TUtl.IsSimpleSame(iData, mExisting) ? false : true;
   if (mChanged)
    {
    // ask to save; any answer other than 1 saves
    int mAnswer = Msg.yesno(GetConfigPanel(), Loc.translate("cfsedt.msg.Confirm_save"), new Object[]{});
    if (mAnswer == 1)
     {
     if (mExisting == null) // a new one is not saved
      {
      // remove node from tree
      CFS_TUtl.RemoveNodeAndSignal(this);
      }
     }
    else
     {
     // The event action is Added when nothing was stored under the name before, Updated otherwise.
     if (SaveInstance(Finder.getConfigServer(), mName, iData))
      SendEvent(CreateEvent((mExisting == null) ? "Added" : "Updated", mName, iData));
     else // kept changed: the editor shows the message and stays, OK tries again
      return (Loc.translate("cfshis.message.failedtosave"));
     }
    }
   }
  // Cleared whatever the answer (but a failed save), so the same edit is not asked about again.
  ClearChanged();
  return (mResult);
  }

 private void Model2GUI()
  {
  // The stored copy wins so the fields show what is saved.
  String mName = (String) getUserObject();
  BG_TTree mServer = FetchInstance(Finder.getConfigServer(), mName);
  if (mServer != null)
   {
   iData = mServer;
   }
  //else we use the last one defined
  TPanel mPanel = FindTPanel(GetConfigPanel());
  if (mPanel != null)
   {
   // SetCurr runs before Tree2GUI, so the document events fired while filling flag this leaf and
   // not the leaf shown before.
   mPanel.SetCurr(this);
   mPanel.Tree2GUI(iData);
   }
  }

 private void GUI2Model()
  {
  // A missing tree is created so GUI2Tree always has a tree to write Address, PollInterval and
  // Enabled into.
  if (iData == null)
   iData = new BG_TTree();
  FindTPanel(GetConfigPanel()).GUI2Tree(iData);
  }

 private void WhenNewNameProposed(String aName)
  {
  // Only fills the host field when it is empty.
  FindTPanel(GetConfigPanel()).WhenNewNameProposed(aName);
  }

 //********************************************************************
 /*
  * (non-Javadoc)
  * 
  * @see com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn#Rename(java.lang.String)
  */
 public boolean Rename(String aNewName) throws Exception
  {
  // Roots and empty names are refused; the same name counts as success without touching the store.
  if (iIsRoot) return (false);
  if (aNewName.length() <= 0) return (false);

  boolean mRenamed = false;
  String mOld = (String) getUserObject();
  if (mOld.equals(aNewName)) return (true);

  // The proposed name may fill an empty host before the fields are copied, so the moved entry
  // carries it.
  WhenNewNameProposed(aNewName);
  GUI2Model();
  // Throws when the new name is already stored, leaving the node's name unchanged.
  mRenamed = RenameInstance(Finder.getConfigServer(), mOld, aNewName, iData);
  // Refused while the old entry is still stored; an entry never saved just takes the new name.
  if (!mRenamed && FetchInstance(Finder.getConfigServer(), mOld) != null) return (false);
  setUserObject(aNewName);
  // True only when the old entry was deleted and the tree written under the new name; only then
  // are both names broadcast.
  if (mRenamed) // signal rename:
   {
   Hashtable mEvent = CreateEvent("Renamed", aNewName, iData);
   mEvent.put("OldName", mOld);
   SendEvent(mEvent);
   }
  return (true);
  }

 // ********************************************************************

 public boolean RemoveFromParent() throws Exception
  {
  if (iIsRoot)
   return (false);

  // The node leaves the tree before the store is touched, so it stays out even when the delete
  // fails and false is returned.
  removeFromParent();

  String mName = (String) getUserObject();
  // Read before deleting to learn whether a stored entry existed; Removed is broadcast only then,
  // so dropping a never-saved leaf sends nothing.
  BG_TTree mServer = FetchInstance(Finder.getConfigServer(), mName);
  boolean mOk = RemoveInstance(Finder.getConfigServer(), mName);
  if (mOk)
   {
   if (mServer != null)
    {
    SendEvent(CreateEvent("Removed", mName, iData));
    }
   }
  return (mOk);
  }

 private void TestConnection()
  {
  WFE_TProxy mProxy = null;
  String mURL = null;

  JPanel mPanel = GetConfigPanel();
  try
   {
   // The finally block turns the busy state off and cancels the proxy whether the fetch works or
   // fails.
   BGUtilities.setGlobalBusyOn(mPanel);
   GUI2Model();
   // The address comes from the fields just copied into iData, so unsaved edits are what gets
   // tested.
   mURL = (String) iData.GetDataOfChild(sAddress, 47);
   System.out.println("testing connection to " + mURL);

   mProxy = new WFE_TProxy(Finder.getHost());
   URI[] mList = mProxy.FetchWFs(mURL);
   // Reports how many workflows the server listed, together with the address.
   Msg.info(mPanel, "cfsnex.info.tst", new Object[]{"" + mList.length, mURL});
   }
  catch (Exception ex)
   {
   ex.printStackTrace();
   Msg.error(mPanel, "cfsnex.exc.tst", mURL, ex);
   }
  finally
   {
   if (mProxy != null) mProxy.CancelConnection();
   mProxy = null;
   BGUtilities.setGlobalBusyOff(mPanel);
   }
  }

 // ********************************************************************
 private static TPanel FindTPanel(JPanel aPanel)
  {
  // Returns the first TPanel among the panel's direct children, or null; GetConfigPanel adds one
  // as the instance card.
  TPanel mTPanel = null;
  Component[] mList = aPanel.getComponents();
  for (int i = 0; mTPanel == null && i < mList.length; i++)
   {
   if (mList[i] instanceof TPanel)
    {
    mTPanel = (TPanel) mList[i];
    }
   }
  return (mTPanel);
  }

 //****************************************************************
 protected static class TPanel extends JPanel
  {
  /**
   * Leaf whose data the fields show and whose changed flag edits set.
   */
  private AW_TServer iCurr;
  private BG_TTextField iHost;
  private BG_TTextField iPort;
  private BG_TTextField iPoll;

  TPanel()
   {
   super(new GridBagLayout());
   this.setOpaque(false);

   this.iHost = new BG_TTextField(40);
   this.iPort = new BG_TTextField(5);
   this.iPoll = new BG_TTextField(4);
   this.iPort.setMinimumSize(this.iPort.getPreferredSize());
   this.iPoll.setMinimumSize(this.iPoll.getPreferredSize());

   // One listener serves all three fields, so any edit, including setText during loading, flags
   // iCurr.
   TDL1 mDL = new TDL1();
   this.iHost.getDocument().addDocumentListener(mDL);
   this.iPort.getDocument().addDocumentListener(mDL);
   this.iPoll.getDocument().addDocumentListener(mDL);

   BG_TButton mTst = new BG_TButton(Loc.translate("cfsnex.lab.tst"));
   mTst.addActionListener(new AL1());

   GridBagConstraints mGBC1 = new GridBagConstraints();
   // Column 0 holds right-aligned labels; column 1 holds the fields, the test button and, on the
   // last row, glue spanning both columns that takes the spare height.
   mGBC1.insets.right = 5;
   mGBC1.anchor = GridBagConstraints.EAST;

   mGBC1.gridy = 0;
   add(new JLabel(Loc.translate("cfsnex.lab.host")), mGBC1);
   mGBC1.gridy = 1;
   mGBC1.insets.top = 5;
   add(new JLabel(Loc.translate("cfsnex.lab.port")), mGBC1);
   mGBC1.gridy = 2;
   add(new JLabel(Loc.translate("cfsnex.lab.poll")), mGBC1);

   GridBagConstraints mGBC2 = new GridBagConstraints();
   mGBC2.gridx = 1;
   mGBC2.anchor = GridBagConstraints.WEST;
   mGBC2.weightx = 1;
   mGBC2.fill = GridBagConstraints.HORIZONTAL;

   mGBC2.gridy = 0;
   add(this.iHost, mGBC2);
   mGBC2.insets.top = 5;
   mGBC2.gridy = 1;
   mGBC2.fill = GridBagConstraints.NONE;
   add(this.iPort, mGBC2);
   mGBC2.gridy = 2;
   add(this.iPoll, mGBC2);

   mGBC2.insets.top = 30;
   mGBC2.anchor = GridBagConstraints.EAST;
   mGBC2.gridy = 3;
   add(mTst, mGBC2);

   // filler for weight:
   mGBC2.fill = GridBagConstraints.BOTH;
   mGBC2.gridwidth = 2;
   mGBC2.weighty = 1;
   mGBC2.gridx = 0;
   mGBC2.gridy = 4;
   add(Box.createGlue(), mGBC2);
   }

  void SetCurr(AW_TServer aCurr)
   {
   iCurr = aCurr;
   }

  void WhenNewNameProposed(String aName)
   {
   if (iHost.getText().length() <= 0)
    {
    iHost.setText(aName);
    }
   }

  void Tree2GUI(BG_TTree aData)
   {
   // Defaults shown when the instance tree lacks the entries.
   String mHost = "";
   String mPort = "5182";
   String mPoll = "15";

   // host and port are only editable while no address is stored
   boolean mEditable = false;
   try
    {
    BG_TTree mTree = aData.GetChild(sAddress, 47);
    if (mTree != null)
     {
     URI mUri = new URI((String) mTree.GetData());
     mHost = mUri.getHost();
     mPort = "" + mUri.getPort();
     }
    else mEditable = true;
    mTree = aData.GetChild(sPollInterval, 47);
    if (mTree != null)
     {
     mPoll = (String) mTree.GetData();
     }
    }
   catch (Throwable ex)
    {
    // On a parse error the fields get whatever was read before it, and defaults for the rest.
    ex.printStackTrace();
    }
   // set to GUI
   iHost.setEditable(mEditable);
   iPort.setEditable(mEditable);
   iHost.setText(mHost);
   iPort.setText(mPort);
   iPoll.setText(mPoll);
   }

  void GUI2Tree(BG_TTree aData)
   {
   String mHost = iHost.getText();
   String mPort = iPort.getText();
   String mPoll = iPoll.getText();

   if (mPort.length() <= 0)
    mPort = "5182";
   String mURL = iCurr.iURIProt + "://" + mHost + ":" + mPort;
   try
    {
    mURL = new URI(iCurr.iURIProt, null, mHost, Integer.parseInt(mPort), null, null, null).toString();
    }
   catch (Throwable ex)
    {
    ex.printStackTrace();
    }

   // Existing entries are updated in place so other children of the instance tree survive.
   BG_TTree mData = aData.GetChild(sAddress, 47);
   if (mData == null)
    {
    aData.Add(sAddress, new BG_TTree(mURL));
    }
   else
    {
    mData.SetData(mURL);
    }
   mData = aData.GetChild(sPollInterval, 47);
   if (mData == null)
    {
    aData.Add(sPollInterval, new BG_TTree(mPoll));
    }
   else
    {
    mData.SetData(mPoll);
    }
   // Enabled is added as "1" only when missing; an existing value is left as it is.
   mData = aData.GetChild(sEnabled, 47);
   if (mData == null)
    {
    aData.Add(sEnabled, new BG_TTree("1"));
    }
   }

  private class TDL1 implements DocumentListener
   {
   /*
    * (non-Javadoc)
    * 
    * @see
    * javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent
    * )
    */
   public void changedUpdate(DocumentEvent e)
    {
    Do(e);
    }

   /*
    * (non-Javadoc)
    * 
    * @see
    * javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent
    * )
    */
   public void insertUpdate(DocumentEvent e)
    {
    Do(e);
    }

   /*
    * (non-Javadoc)
    * 
    * @see
    * javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent
    * )
    */
   public void removeUpdate(DocumentEvent e)
    {
    Do(e);
    }

   /**
    * Every kind of document change only marks the current leaf changed.
    */
   private void Do(DocumentEvent e)
    {
    iCurr.FlagChanged();
    }
   }

  private class AL1 implements ActionListener
   {
   /*
    * (non-Javadoc)
    * 
    * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    */
   public void actionPerformed(ActionEvent aE)
    {
    // Clicks before any leaf was selected do nothing.
    if (iCurr != null)
     iCurr.TestConnection();
    }
   }

  }

 //*****************************************************************************
 /**
  * FetchInstances fetches all stored server instances below the base key.
  * @param aHost CFS_TProxy host to connect with
  * @return BG_TTree, null otherwise
  */
 protected BG_TTree FetchInstances(CFS_TProxy aHost)
  {
  // On any failure the error is printed and null returned, which the loaders treat as no
  // instances.
  BG_TTree mTree = null;
  try
   {
   mTree = (BG_TTree) aHost.Get(iBaseKey);
   }
  catch (Throwable ex)
   {
   ex.printStackTrace();
   }
  return (mTree);
  }

 /**
  * FetchInstance fetches the server instance named aName.
  * @param aProx CFS_TProxy host to connect with
  * @param aName String
  * @return BG_TTree, null otherwise
  */
 protected BG_TTree FetchInstance(CFS_TProxy aProx, String aName)
  {
  // Any failure gives null silently; FreeName, Consolidate, Rename and RemoveFromParent read null
  // as not stored.
  BG_TTree mTree = null;
  try
   {
   mTree = (BG_TTree) aProx.Get(iBaseKey + aName);
   }
  catch (Throwable ex)
   {
   }
  return (mTree);
  }

 /**
  * FreeName gives aPrefix with aNumber, or with the next number that no stored instance has.
  * @param aPrefix String the name before the number
  * @param aNumber int the first number to try
  * @return String
  */
 protected String FreeName(String aPrefix, int aNumber)
  {
  // E.g. with AEServer_3 and AEServer_4 stored and a start of 3, the loop returns AEServer_5.
  while (FetchInstance(Finder.getConfigServer(), aPrefix + aNumber) != null)
   aNumber++;
  return (aPrefix + aNumber);
  }

 /**
  * SaveInstance overwrites given property instance.
  * @param aProx CFS_TProxy host to connect with
  * @param aName String
  * @param aTree BG_TTree data to store
  * @return true when done, false otherwise
  */
 private boolean SaveInstance(CFS_TProxy aProx, String aName, BG_TTree aTree)
  {
  // True only when SetAt returns without throwing.
  boolean mOk = false;
  try
   {
   aProx.SetAt(iBaseKey + aName, aTree);
   mOk = true;
   }
  catch (Throwable ex)
   {
   ex.printStackTrace();
   }
  return (mOk);
  }

 /**
  * RemoveInstance removes given AW_TServer instance named aName.
  * @param aProx CFS_TProxy host to connect with
  * @param aName String
  * @return true when removed or not present, false otherwise
  */
 private boolean RemoveInstance(CFS_TProxy aProx, String aName)
  {
  boolean mOk = true;
  try
   {
   aProx.Delete(iBaseKey + aName);
   }
  catch (BG_EException ex)
   {
   // A value-not-set error counts as success, so removing a leaf that was never saved returns
   // true.
   if (!"CFS_EValueNotSet".equals(ex.GetSubClassName()))
    {
    mOk = false;
    ex.printStackTrace();
    }
   }
  catch (Throwable ex)
   {
   mOk = false;
   ex.printStackTrace();
   }
  return (mOk);
  }

 /**
  * RenameInstance renames the AW_TServer instance.
  * @param aProx CFS_TProxy
  * @param aOldName String old instance
  * @param aNewName String new instance
  * @return true when done, false otherwise
  */
 private boolean RenameInstance(CFS_TProxy aProx, String aOldName, String aNewName, BG_TTree aTree)
 throws Exception
  {
  // Checked first so an existing entry under the new name is never overwritten.
  if (FetchInstance(aProx, aNewName) != null) // new name already in use:
   {
   throw new Exception(Loc.translate("cfsedt.message.NAMEINUSE", aNewName));
   }
  boolean mOk = true;
  try
   {
   // If the old entry cannot be deleted, for example when it was never stored, false is returned
   // and nothing is written.
   aProx.Delete(iBaseKey + aOldName);
   }
  catch (Throwable ex)
   {
   mOk = false;
   }
  if (mOk) // new name can be used
   {
   String mNew = iBaseKey + aNewName;
   // The branch is created before its value is set at the new key.
   aProx.BranchAt(mNew);
   aProx.SetAt(mNew, aTree);
   }
  return (mOk);
  }

 // ********************************************************************
 /*
  * CreateEvent creates an event message.
  * @param aAction String action: Added | Updated | Renamed | Removed
  * @param aName String name of target host
  * @param aData BG_TTree new data
  * @return Hashtable
  */
 private Hashtable<String, Object> CreateEvent(String aAction, String aName, Object aData)
  {
  // The instance name goes under iSrvType, so receivers can tell the server kind from the key.
  Hashtable<String, Object> mEvent = new Hashtable<String, Object>(4);
  mEvent.put("WFETasks", Boolean.TRUE); //required
  mEvent.put("Action", aAction); //required
  mEvent.put(iSrvType, aName); //required
  if (aData != null)
   {
   mEvent.put("Data", aData);
   }
  return (mEvent);
  }

 /**
  * Broadcast failures are only printed; the store change already made stays in place.
  */
 private static void SendEvent(Hashtable<?, ?> aMess)
  {
  try
   {
   ((EB_TListener) Finder.getEBListener()).Broadcast(aMess);
   }
  catch (Throwable ex)
   {
   ex.printStackTrace();
   }
  }

 }
