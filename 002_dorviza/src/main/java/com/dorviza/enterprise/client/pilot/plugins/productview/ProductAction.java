/*
 * Handles every product-view command with a single Action class, choosing what to do from the
 * action command string fixed at construction. Configure, select all and refresh work without a
 * selection and return early. Open, open in viewer, open in files view and download first resolve
 * the selected part from the ProductView singleton. They then run between global busy-on and
 * busy-off calls. Failures are printed and shown in an error message box tied to the view's
 * window.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.monitor.application.table.TM_IEventConsumer;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.pilot2.utl.PL_TFolderBrowser;
import com.dorviza.enterprise.product.part.BSPart;
import com.dorviza.enterprise.product.part.Part;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

class ProductAction extends AbstractAction 
{
    /**
     * name becomes the action command that actionPerformed compares against ProductActionManager's
     * constants; text is the visible label.
     */
    ProductAction(String name, String text)
    {
        super(text);
        putValue(ACTION_COMMAND_KEY, name);
    }

    public void showConfig()
    {
    	ViewTypeModel.getInstance().showConfig();
    }
    
    public void actionPerformed(ActionEvent event)
    {
        String a = event.getActionCommand();
        Part part = null;

        if (a.equals(ProductActionManager.sAcConfigure))
        {
        	try
        	{
        		showConfig();
        	}
            catch (Exception ex) 
            {
            	ex.printStackTrace();
            	Msg.error(BGUtilities.WindowForComponent(ProductView.getInstance().getPanel()), ex.toString(), new Object[0]);
            }
            return;
        }
        
        if (a.equals(ProductActionManager.sAcSelectAll))
        {
        	try
        	{
        		// Selects from row 0 up to the root's child count taken from the view's model.
        		ProductView.getInstance().
        			getSelectionModel().
        				addSelectionInterval(0, ProductView.getInstance().getModel().getRoot().getChildren().length);
        	}
            catch (Throwable ex) 
            {
            	ex.printStackTrace();
            	Msg.error(BGUtilities.WindowForComponent(ProductView.getInstance().getPanel()), ex.toString(), new Object[0]);
            }
            return;
        }
        
        if (a.equals(ProductActionManager.sAcRefresh))
        {
        	try
        	{
        		// Both caches are cleared before load so the reload fetches thumbnails and part
        		// status again.
        		ThumbPanel.resetCache();
        		BSPart.resetStatusCache();
        		ProductView.getInstance().load();
        	}
            catch (Throwable ex) 
            {
            	ex.printStackTrace();
            	Msg.error(BGUtilities.WindowForComponent(ProductView.getInstance().getPanel()), ex.toString(), new Object[0]);
            }
            return;
        }
        
        try 
        {
			// A failure here is only printed; part stays null and the user sees the
			// "noproductfound" message.
			part = ProductView.getInstance().getModel().getSelection(ProductView.getInstance().getSelectionModel());
		} 
        catch (Throwable ex)
        {
			ex.printStackTrace();
		}
		if (null == part)
		{
			Msg.error(BGUtilities.WindowForComponent(ProductView.getInstance().getPanel()), Loc.translate("noproductfound"), new Object[0]);
		    return;
		}
		
        // A command string matching none of the branches below still toggles the busy state on and
        // off without doing anything else.
        BGUtilities.setGlobalBusyOn(ProductView.getInstance().getPanel());
		
        try 
        {
            if (a.equals(ProductActionManager.sAcOpenInViewer))
            {
            	openViewer(part);
            }
            else if (a.equals(ProductActionManager.sAcOpen))
            {
            	open(part);
            }
            else if (a.equals(ProductActionManager.sAcOpenInFilesView))
            {
            	openInFilesView(part);
            }
            else if (a.equals(ProductActionManager.sAcDownload))
            {
            	download(part);
            }
        }
        catch (Throwable ex) 
        {
        	ex.printStackTrace();
        	Msg.error(BGUtilities.WindowForComponent(ProductView.getInstance().getPanel()), ex.toString(), new Object[0]);
        }
        BGUtilities.setGlobalBusyOff(ProductView.getInstance().getPanel());
    }

    public void openViewer(Part part)  throws Throwable
    {
    	part.openViewer();
    }

    /**
     * Set through SetEventConsumer. While it is null, openInFilesView returns without refreshing
     * anything.
     */
    private TM_IEventConsumer iEventConsumer;
	public void SetEventConsumer(TM_IEventConsumer evco)
	{
		iEventConsumer = evco;
	}
    public void openInFilesView(Part part)
    {
    	if (iEventConsumer == null)
    		return;
		
    	// The part's status is refreshed against the job folder first. The file is shown only if
    	// it is in sync, but the view reloads either way so it shows the refreshed status.
    	BG_TURL portUrl = part.getBS().getURL();
		part.getBS().fillinStatus(ProductView.getInstance().getJob().GetJobFolder());
		if (part.getBS().isInSync())
		{
			iEventConsumer.GoToFile(portUrl);
		}
	    ProductView.getInstance().load();
    }
    
    public void open(Part part) throws Exception
    {
    	// Same refresh-then-check order as openInFilesView, but the URL is opened through the file
    	// server instead.
    	BG_TURL portUrl = part.getBS().getURL();
		part.getBS().fillinStatus(ProductView.getInstance().getJob().GetJobFolder());
		if (part.getBS().isInSync())
		{
			BGUtilities.OpenURL(portUrl, Finder.getFileServer());
		}
	    ProductView.getInstance().load();
    }
    
    public void download(Part part) throws Throwable
    {
    	// The fetch starts on a daemon thread before the folder dialog appears, so downloading
    	// overlaps with the user choosing a destination.
    	BackgroundDownloader downloader = new BackgroundDownloader();
        downloader.setName("download");
        downloader.setDaemon(true);
    	downloader.setProduct(part);
        downloader.start();

    	Frame frame = BGUtilities.FrameForComponent(ProductView.getInstance().getPanel());
		BG_TURL lastSelectedDir = ProductView.getInstance().getJob().GetJobFolder();
    	PL_TFolderBrowser folderBrowser = new PL_TFolderBrowser(frame);
    	folderBrowser.setUrl(lastSelectedDir);
    	folderBrowser.show();
    	// A null URL leads to interrupting the background download instead of uploading.
    	BG_TURL destination = folderBrowser.getUrl();

		if (destination != null)
    	{
			FileDownloader fileDownloader = new FileDownloader(frame);
			fileDownloader.SetDestination(destination);

    		// Waits at most 5*60*1000 = 300000 ms, five minutes. An error is reported if the
    		// downloader still has no files or recorded an exception.
    		downloader.join(5*60*1000);
    		File[] list = downloader.getFiles();
    		if ((list != null) && (downloader.getException() == null))
    		{
    			fileDownloader.Upload(list);
    			for (int i=0; i<list.length; i++)
    	    	{
    	    		// Files fetched by the downloader are deleted after being uploaded to the
    	    		// chosen destination.
    	    		list[i].delete();
    	    	}
    		}
    		else
    		{
    			Msg.error(BGUtilities.WindowForComponent(ProductView.getInstance().getPanel()), "Download of " + part.getName() + " failed", new Object[0]);
    		}
    	}
    	else
    	{
    		downloader.interrupt();
    	}
    }
}
