/*
 * Creates one ProductAction per product-view command and hands them out by command name. It builds
 * the context menus that show those actions and handles double-clicks on a part. The inner popup
 * handler reads the current selection through the view's model and enables or disables the shared
 * actions before the menu is returned. A static initializer sets a license flag once, when the
 * class loads.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.dorviza.enterprise.product.part.Part;

import java.awt.Component;
import java.io.File;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ProductActionManager 
{
    /**
     * Assigned only in the static initializer from a permission lookup; this class never reads it.
     */
    public static boolean sHisLic = false;
	public static final String sAcOpen = "open";
	public static final String sAcOpenInFilesView = "openinfilesview";
	public static final String sAcOpenInViewer = "openinviewer";
    public static final String sAcConfigure = "configure";
    public static final String sAcRefresh = "refresh";
    public static final String sAcDownload = "download";
    public static final String sAcSelectAll = "selectall";
    
    private ProductAction iAcOpen;
    private ProductAction iAcOpenInFilesView;
    private ProductAction iAcDownload;
    private ProductAction iAcOpenInViewer;
    private ProductAction iAcConfigure;
    private ProductAction iAcRefresh;
    private ProductAction iAcSelectAll;

    private ProductPopupHandler iPPL;

    private ProductTableModel iModel;
    private ProductView iView;    
    
    static 
    {
        sHisLic = BG_TPerm.FlexInfo("flwcpilotview");
    }

    public ProductActionManager(ProductView view) 
    {
        // Captured once; the popup handler uses this model and view to find the selected part.
        iModel = view.getModel();
    	iView = view;

    	iPPL = new ProductPopupHandler();
    	
        createActions();
    }

    /**
     * Plain string lookup. Unknown names give null, and doubleClicked casts the result straight to
     * ProductAction.
     */
    public Action getAction(String name) 
    {
        if (sAcOpen.equals(name)) return iAcOpen;
        if (sAcOpenInFilesView.equals(name)) return iAcOpenInFilesView;
        if (sAcOpenInViewer.equals(name)) return iAcOpenInViewer;
        if (sAcDownload.equals(name)) return iAcDownload;
        if (sAcConfigure.equals(name)) return iAcConfigure;
        if (sAcRefresh.equals(name)) return iAcRefresh;
        if (sAcSelectAll.equals(name)) return iAcSelectAll;
        return null;
    }
    
    public void showConfig()
    {
    	ViewTypeModel.getInstance().showConfig();
    }
    
    /**
     * Delegates to the handler, which builds the menu on first use and updates enabled states for
     * the current selection.
     */
    public javax.swing.JPopupMenu GetPopupMenu()
    {
    	if (iPPL != null)
    	{
    		return iPPL.GetPopup();
    	}
    	return null;
    }
    
    public javax.swing.JPopupMenu getConfigPopup()
    {
    	if (iPPL != null)
    	{
    		return iPPL.getConfigPopup();
    	}
    	return null;
    }
    
    /**
     * Viewable parts open in the viewer. Other parts get their status refreshed and open directly
     * when in sync. Otherwise they are downloaded and the first file is opened. Every failure is
     * only printed.
     */
    public void doubleClicked(Part part)
	{
    	try 
    	{
		    	if (part.isViewable())
				{
					((ProductAction)getAction(ProductActionManager.sAcOpenInViewer)).openViewer(part);
				}
		    	else
		    	{
		    		part.getBS().fillinStatus(ProductView.getInstance().getJob().GetJobFolder());
		    		if (part.getBS().isInSync())
		    		{
		    			((ProductAction)getAction(ProductActionManager.sAcOpen)).open(part);
		    		}
		    		else
		    		{// download
						BackgroundDownloader downloader = new BackgroundDownloader();
			            downloader.setName("downloader");
						downloader.setProduct(part);
			            downloader.start();
			    		// Unlike ProductAction.download, this blocks the calling thread for up to
			    		// 300000 ms while the download runs.
			    		downloader.join(5*60*1000);
			    		File[] list = downloader.getFiles();
			    		Throwable t = downloader.getException();
			    		// Only the first downloaded file is opened, and only if canExecute reports
			    		// true for it; any other outcome reports a failed download.
			    		if ((t == null) && (list != null) && (list.length > 0) && list[0].canExecute())
			    		{
		    				BGUtilities.OpenURL(BG_TURL.LocalToBG_TURL(list[0].getPath()), Finder.getFileServer());
			    		}
			    		else
			    		{
			    			if (t != null)
			    			{
			    				t.printStackTrace();
			    			}
			    			System.out.println("Download of " + part.getName() + " failed");
			    			Msg.error(BGUtilities.WindowForComponent(ProductView.getInstance().getPanel()), "Download of " + part.getName() + " failed", new Object[0]);
			    		}
		    		}
		    	}
		} 
    	catch (Throwable e) 
    	{
			e.printStackTrace();
		}
    }

    /**
     * All seven actions start enabled; GetPopup later adjusts four of them for the selected part.
     * Select all takes its label from a different key prefix.
     */
    private void createActions()
    {
    	iAcOpenInFilesView = new ProductAction(sAcOpenInFilesView, Loc.translate("ProductActionManager.openinfilesview"));
    	iAcOpenInFilesView.setEnabled(true);
        
    	iAcOpenInViewer = new ProductAction(sAcOpenInViewer, Loc.translate("ProductActionManager.openinviewer"));
    	iAcOpenInViewer.setEnabled(true);
    	
    	iAcOpen = new ProductAction(sAcOpen, Loc.translate("ProductActionManager.open"));
    	iAcOpen.setEnabled(true);
    	 
    	iAcDownload = new ProductAction(sAcDownload, Loc.translate("ProductActionManager.download"));
    	iAcDownload.setEnabled(true);
    	
    	iAcConfigure = new ProductAction(sAcConfigure, Loc.translate("ProductActionManager.configure"));
    	iAcConfigure.setEnabled(true);
    	
    	iAcRefresh = new ProductAction(sAcRefresh, Loc.translate("ProductActionManager.refresh"));
    	iAcRefresh.setEnabled(true);

    	iAcSelectAll = new ProductAction(sAcSelectAll, Loc.translate("p.m.SELECTA"));
    	iAcSelectAll.setEnabled(true);
    }
    
    /**
     * Shares the manager's action objects, so enabling one here also changes it wherever else that
     * action is shown.
     */
    private class ProductPopupHandler implements ProductPopupListener
    {   
        private JPopupMenu iPopup = null;
        
        /**
         * Shows the cached menu without refreshing enabled states, so they remain as the last
         * GetPopup call left them.
         */
        public void ShowPopup(Component source,int x,int y)
        {
        	createPopup();
        	iPopup.show(source, x, y);
        }
        
        /**
         * With no selection, returns a separate configure-and-refresh menu. Otherwise the viewer
         * action needs a viewable part, open and files view need a part not out of sync, and
         * download is always enabled.
         */
        public JPopupMenu GetPopup()
        {
        	createPopup();
        	
        	try 
        	{
        		Part part = null;
        		part = iModel.getSelection(iView.getSelectionModel());
        		if (part == null)
        		{
        			return getConfigPopup();
        		}
    			iAcOpenInViewer.setEnabled(part.isViewable());
    			iAcOpen.setEnabled(!part.getBS().isOutOfSync());
    			iAcDownload.setEnabled(true);
    			iAcOpenInFilesView.setEnabled(!part.getBS().isOutOfSync());
    		} 
        	catch (Throwable e) 
        	{
        		e.printStackTrace();
    		}
    		
    		return iPopup;
        }
        
        /**
         * Builds a new menu on every call rather than caching one like createPopup does.
         */
        public JPopupMenu getConfigPopup()
        {
		    	JPopupMenu pm = new JPopupMenu();
		        
		    	JMenuItem item = pm.add(iAcConfigure);
		        item.setAccelerator(null);
		        item.setIcon(null);
		        
		        item = pm.add(iAcRefresh);
		        item.setAccelerator(null);
		        item.setIcon(null);
		        return pm;
        }
        
        private void createPopup()
        {
        	// The menu is built once and reused; later calls return here.
        	if (iPopup != null)
        	{
        		return;
        	}
        		
            iPopup = new JPopupMenu();
            
            JMenuItem item = iPopup.add(iAcOpenInFilesView);
            item.setAccelerator(null);
            item.setIcon(null);
            
            item = iPopup.add(iAcOpenInViewer);
            item.setAccelerator(null);
            item.setIcon(null);
            
            item = iPopup.add(iAcOpen);
            item.setAccelerator(null);
            item.setIcon(null);
            
            item = iPopup.add(iAcDownload);
            item.setAccelerator(null);
            item.setIcon(null);
        }
    }

}
