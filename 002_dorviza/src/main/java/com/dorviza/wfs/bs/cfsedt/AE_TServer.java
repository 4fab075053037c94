/*
 * Builds the editor tree for one kind of workflow server. The root node made by the public
 * constructor fixes the config key, URI scheme and event type. On its first child count it loads
 * every instance stored below that key as a leaf. CreateChild adds new unsaved leaves, and the
 * editing, saving, renaming and removing are inherited from AW_TServer.
 */
package com.dorviza.wfs.bs.cfsedt;

import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn;

public class AE_TServer extends AW_TServer
 {
 /**
  * Set before loading, so the stored instances load once per root even when the fetch fails or
  * finds none.
  */
 private boolean iInitialized = false;

 public AE_TServer()
  {
  super("AE", true);
  iIsRoot = true;
  iBaseKey = "/Resources/WFS/AE/";
  iURIProt = "ae";
  iSrvType = "AE";
  }

 /**
  * Leaf constructor taking the instance name as user object; the caller must copy key, scheme and
  * type from the root with InitFrom, since only the root constructor sets them.
  */
 private AE_TServer(Object aUserObject, boolean aAllowsChildren)
  {
  super(aUserObject, aAllowsChildren);
  }

 /*
  * (non-Javadoc)
  * 
  * @see javax.swing.tree.DefaultMutableTreeNode#getChildCount()
  */
 public int getChildCount()
  {
  if (iIsRoot == true && iInitialized == false)
   {
   iInitialized = true;
   MakeAEInstances();
   }
  return (super.getChildCount());
  }

 /*
  * (non-Javadoc)
  * 
  * @see com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn#GetLicense()
  */
 public String GetLicense()
  {
  // No license name is returned for this kind, while the other two kinds return one.
  return (null);
  }

 private void MakeAEInstances()
  {
  BG_TTree mTree = FetchInstances(Finder.getConfigServer());
  if (mTree != null)
   {
   String[] mList = mTree.GetChildrenList();
   for (int i = 0; i < mList.length; i++)
    {
    try
     {
     // A failing entry is printed and skipped so the rest still load; super.getChildCount appends
     // at the end without re-entering the lazy load.
     BG_TTree mChild = mTree.GetChild(mList[i]);
     AE_TServer mNode = new AE_TServer(mList[i], false);
     mNode.InitFrom(this);
     mNode.SetData(mChild);
     insert(mNode, super.getChildCount());
     }
    catch (Throwable ex)
     {
     ex.printStackTrace();
     }
    }
   }
  }

 // **************************************************************************

 /*
  * (non-Javadoc)
  * 
  * @see com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn#CreateChild()
  */
 public CFS_IPlugIn CreateChild() throws Exception
  {
  if (iIsRoot == false)
   return (null);

  // Counting children first loads the stored instances, e.g. with two children the new node is
  // "AEServer_3" at index 2, or the next number that no stored instance has.
  int mIndex = getChildCount();
  String mName = FreeName("AEServer_", mIndex + 1);
  AE_TServer mServer = new AE_TServer(mName, false);
  mServer.InitFrom(this);
  mServer.SetData(new BG_TTree());
  mServer.FlagChanged();
  insert(mServer, mIndex);
  return (mServer);
  }

 }
