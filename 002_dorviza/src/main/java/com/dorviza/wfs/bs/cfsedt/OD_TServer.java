/*
 * Builds the editor tree for a third kind of workflow server, named Odystar in its root. The
 * public constructor makes the root with its config key, URI scheme and event type. The first
 * child count on that root turns each stored instance into a leaf. CreateChild appends new unsaved
 * leaves. GetLicense returns a license name for this kind. AW_TServer supplies the panel, saving,
 * renaming and removal.
 */
package com.dorviza.wfs.bs.cfsedt;

import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn;

public class OD_TServer extends AW_TServer
 {

 /**
  * Raised before loading, so the stored instances are read once per root even when nothing is
  * found.
  */
 private boolean iInitialized = false;

 public OD_TServer()
  {
  super("Odystar", true);
  iIsRoot = true;
  iBaseKey = "/Resources/WFS/Odystar/";
  iURIProt = "odystar";
  iSrvType = "Odystar";
  }

 /**
  * Leaf constructor; InitFrom must copy key, scheme and type from the root, which alone sets them.
  */
 private OD_TServer(Object aUserObject, boolean aAllowsChildren)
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
   MakeOdystarInstances();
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
  // License name returned to the caller of GetLicense for this server kind.
  return ("bssendtoodystar");
  }

 private void MakeOdystarInstances()
  {
  BG_TTree mTree = FetchInstances(Finder.getConfigServer());
  if (mTree != null)
   {
   String[] mList = mTree.GetChildrenList();
   for (int i = 0; i < mList.length; i++)
    {
    try
     {
     // One bad entry is printed and skipped so the others still load; super.getChildCount appends
     // at the end without triggering the lazy load.
     BG_TTree mChild = mTree.GetChild(mList[i]);
     OD_TServer mNode = new OD_TServer(mList[i], false);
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
  // "OdystarServer_3" at index 2, or the next number that no stored instance has.
  int mIndex = getChildCount();
  String mName = FreeName("OdystarServer_", mIndex + 1);
  OD_TServer mServer = new OD_TServer(mName, false);
  mServer.InitFrom(this);
  mServer.SetData(new BG_TTree());
  mServer.FlagChanged();
  insert(mServer, mIndex);
  return (mServer);
  }

 }
