/*
 * Offers one popup-menu entry for a file-view selection whose files all sit in the same job
 * folder. Imposed ("IMP") files get an entry that converts each one into the job through the
 * imp2ft controller and the task launcher. Files whose type the normalize task accepts, or GRS or
 * PDFSC files, get an entry that inserts them as pages. Files that already have a matching proxy
 * in the job are filtered out first. The work runs on Worker threads, which register the elements
 * as being created with JM_Manager while they run.
 */
package com.dorviza.print.fasttrack.client.task;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.fileselector.FS_IPopupListener;
import com.barco.bg.core.server.ui.general.BG_TAction;
import com.barco.bg.core.server.ui.tgf.TGFS_TActions;
import com.barco.bg.core.server.ui.tgf.TGF_TApplication;
import com.dorviza.print.fasttrack.client.JobModel.JM_ElementInCreation;
import com.dorviza.print.fasttrack.client.JobModel.JM_FileInCreation;
import com.dorviza.print.fasttrack.client.JobModel.JM_ImpositionInCreation;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.session.task.controller.Imp2FasttrackControllerService;
import com.dorviza.print.fasttrack.server.session.task.controller.Imp2FasttrackControllerServiceUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JMenuItem;

public class FT_FilesViewPopupMenuPlugin implements FS_IPopupListener {

	/**
	 * Ticket path whose application input types decide which files the page-insert entry accepts.
	 */
	private static String NORMALIZE_TICKET_PATH = "batchbrix.psin";

	public FT_FilesViewPopupMenuPlugin() {
	}

	/**
	 * Keeps input order and returns only the files whose URL JM_Manager does not match to a job
	 * proxy; both loops must build URLs the same way, e.g. "a.pdf" with suffix "x" becomes
	 * "a.pdf.x", so that contains compares like with like.
	 */
	private BG_TFileInfo[] filterExisting(String jobId, BG_TFileInfo[] files, String addSuffix) throws Exception {
		// Collect the URLs of the given files
		LinkedHashSet matchedUrls = new LinkedHashSet();
		for (int i = 0; i < files.length; i++) {
			BG_TURL url = files[i].GetURL();
			if (addSuffix != null) url = new BG_TURL(url.Parent(), url.FilePart()+"."+addSuffix);
			matchedUrls.add(url);
		}
		matchedUrls = JM_Manager.getInstance().matchFileProxyUrls(jobId, matchedUrls);
		// now add back the non matching elements of the initial files array to a vector that is returned at the end
		Vector resultVector = new Vector(files.length);
		for (int i = 0; i < files.length; i++) {
			BG_TURL url = files[i].GetURL();
			if (addSuffix != null) url = new BG_TURL(url.Parent(), url.FilePart()+"."+addSuffix);
			if (! matchedUrls.contains(url))
				resultVector.add(files[i]);
		}
		files = (BG_TFileInfo[])resultVector.toArray(new BG_TFileInfo[0]);
		return files;
	}

	/**
	 * Filled once per plugin instance on first use; if the application is missing it stays empty
	 * and is not looked up again, so only GRS and PDFSC pass.
	 */
	private Vector iAllFileTypes = null;

	/**
	 * Returning null means no menu entry; this happens when the server is not servicing, the
	 * selection is empty, holds null entries or spans several folders, is outside a job, lacks the
	 * license, or has nothing left after filtering.
	 */
	public JMenuItem[] popupSelectionChanged(BG_TFileInfo[] files) {
		try{
			if(!TaskLauncherClient.wasInitAttempted()){
				// Lets the menu work when the file view starts before the FastTrack client has set
				// up its launcher.
				TaskLauncherClient.initStatic();//in case we are started before fasttrack
			}
			if(!TaskLauncherClient.isServicing()){//no (registered) fasttrack -> return nothing
				return null;
			}
			
			if ((files == null) || (files.length == 0))
				return null;

			// Make sure they're all in the same job
			HashSet all_file_types = new HashSet();
			if(files[0]==null){
				return null;
			}
			String job_path = files[0].GetURL().PathName();
			all_file_types.add(files[0].GetFileType());
			for (int i=1;i<files.length;i++) {
				if(files[i]==null || files[i].GetFileType()==null){
					return null;
				}
				// Folder paths are compared ignoring case.
				if (job_path.compareToIgnoreCase(files[i].GetURL().PathName()) != 0) // not same path
					return null;
				all_file_types.add(files[i].GetFileType());
			}

			// Get the id of the job
			Vector parts = Finder.getJobServer().InsideJob(files[0].GetURL(), true);
			// We must have at least 3 parts for the path
			// ie: 1st part: /, 2nd part: nn(n) (subs) , 3rd part: job id
			if ((parts == null) || (parts.size() <= 2))
				return null;
			// The third part of the InsideJob result is the job id.
			String job_id = (String) parts.elementAt(2);
			if (job_id == null)
				return null;
			// The imposition entry is offered only when every selected file is of type IMP.
			if((all_file_types.size()==1) && (all_file_types.contains("IMP"))){ //This means all files are imposed files
				if(!JM_Manager.isLicenseCP()){
					return null;
				}
				// Filter out those files which have already a correspondance within the job proxy list
				files = filterExisting(job_id, files, null);
				if (files.length == 0)
					return null;
				JMenuItem[] menuItems = new JMenuItem[1];
				menuItems[0] = new JMenuItem(new BG_TAction(Loc.translate("ft_task.imp2ft"), null, new Imp2FtAL(files)));
				return menuItems;
			}
			
			if (iAllFileTypes == null) {
				// Find out the list of input file types from batchbrix.psin task
				iAllFileTypes = new Vector();
				TGF_TApplication app = TGFS_TActions.GetApplication(NORMALIZE_TICKET_PATH);
				if (app != null) {
					String[] inputTypes = app.getInputTypes();
					for (int i = 0; i < inputTypes.length; i++) {
						if (! iAllFileTypes.contains(inputTypes[i]))
							iAllFileTypes.addElement(inputTypes[i]);
					}
				}
			}
			
			// A mixed selection with IMP files reaches this check and is rejected unless IMP is
			// among the normalize task's input types.
			for (int i = 0; i < files.length; i++)
				if ((files[i] == null) || ! (iAllFileTypes.contains(files[i].GetFileType()) || "GRS".equals(files[i].GetFileType()) || "PDFSC".equals(files[i].GetFileType())))
					return null;
			// Filter out those files which have already a correspondance within the job proxy list
			files = filterExisting(job_id, files, null);
			if (files.length == 0)
				return null;
			JMenuItem[] menuItems = new JMenuItem[1];
			menuItems[0] = new JMenuItem(new BG_TAction(Loc.translate("ft_task.insert2pageview"), null, new Insert2PagesAL(files)));
			return menuItems;
		} catch(Exception ex){
			//show error
			ExceptionHandler.handleException(null, ex);
			return null;
		}
	}

	/**
	 * run registers the elements before runImpl and removes them in finally, so the registration
	 * ends even when runImpl throws; errors go to the mutex when one is given, otherwise to
	 * ExceptionHandler.
	 */
	private abstract static class Worker extends Thread {
		
		protected String iJobId;
		private Collection iInCreation;
		private ExceptionMutex iMutex;
		
		public Worker(String jobId, JM_ElementInCreation inCreation, ExceptionMutex mutex) {
			// Wraps the single element in a one-item collection so both constructors share one
			// path.
			this(jobId, new Vector(1), mutex);
			iInCreation.add(inCreation);
		}
		
		public Worker(String jobId, Collection inCreation, ExceptionMutex mutex) {
			super("Worker-FilesViewPopup");
			iJobId = jobId;
			iInCreation = inCreation;
			iMutex = mutex;
		}
		
		public void run() {
			try {
				JM_Manager.getInstance().addCreating(iJobId, iInCreation);
				runImpl();
				
			} catch (Exception ex) {
				if (iMutex != null) iMutex.handleException(null, ex);
				else ExceptionHandler.handleException(null, ex);
				
			} finally {
				JM_Manager.getInstance().removeCreating(iJobId, iInCreation);				
			}
		}
		
		protected abstract void runImpl() throws Exception;
	}
	
	private static class Imp2FtAL implements ActionListener {
		
		private BG_TFileInfo [] iFiles = null;
		
		private Imp2FtAL(BG_TFileInfo [] files) {
			iFiles = files;			
		}
		
		public void actionPerformed(ActionEvent source) {
			// One mutex is shared by every worker started by this click and by this method's own
			// failure path.
			ExceptionMutex mutex = new ExceptionMutex();
			try {
				if ((iFiles == null) || (iFiles.length == 0)) return;
				// One controller instance is created per click and shared by all workers started
				// in the loop.
				Imp2FasttrackControllerService imp2ft = Imp2FasttrackControllerServiceUtil.getHome().create();
					
				// For each file, launches the default imp2ft ticket through the task launcher
				for (int i = 0; i < iFiles.length; i++) {
					
					// get job id for the given file
					Vector parts = Finder.getJobServer().InsideJob(iFiles[i].GetURL(), true);
					// Each file resolves its own job id, and files outside a job are skipped
					// silently.
					if ((parts == null) || (parts.size() <= 2)) continue; 
					String jobId = (String) parts.elementAt(2);
					if (jobId == null) continue;					
					final BG_TURL file = iFiles[i].GetURL();				
					final Imp2FasttrackControllerService finalImp2ft = imp2ft;
					Worker worker = new Worker(jobId, new JM_ImpositionInCreation(file), mutex) {								
						public void runImpl() throws Exception {
							FastTrackTicket ticket = finalImp2ft.getDefault(jobId, file, UserInfo.Who(), null);
							int retValue = JM_Manager.getInstance().getTaskLauncher().launchTicketSync(jobId, ticket);
							// Launch result 0 is silent, 1 shows a warning, and any other value
							// shows an error.
							if (retValue == 1) // loaded with warnings
								Msg.warning(null, Loc.translate("ft_task.imp2ftWarn"));
							else if (retValue != 0) // not loaded successfully
								Msg.error(null, Loc.translate("ft_task.imp2ftErr"));				
						}
					};							
					// Starts one thread per file; the click handler returns without waiting for
					// them.
					worker.start();
				}
				
			} catch (Exception ex) {
				mutex.handleException(null, ex);
			}
		}
	}

	private static class Insert2PagesAL implements ActionListener
	{
		private BG_TFileInfo [] iFiles = null;
		
		private Insert2PagesAL(BG_TFileInfo [] files)
		{
			iFiles = files;			
		}
		
		/**
		 * Builds one definition per file with its incoming URL; GRS and PDFSC files also pass the
		 * same URL as the normalized file. One worker then creates all pages in the job of the
		 * first file, relying on the menu having checked that all files share a folder.
		 */
		public void actionPerformed(ActionEvent source) {
			if (iFiles == null || iFiles.length == 0)
				return;
			
			LinkedList FilesList = new LinkedList();
			LinkedList filesInCreation = new LinkedList();
			BG_TFileInfo fileInfo = null;
			for (int i=0;i<iFiles.length;i++)
			{
				JM_Log.debug("Insert file: " + iFiles[i]);
				Hashtable fileDef = new Hashtable();
				fileDef.put("IncomingFile.Url", iFiles[i].GetURL()); //NOTRANSLATE
				if ("GRS".equals(iFiles[i].GetFileType()) || "PDFSC".equals(iFiles[i].GetFileType())) fileDef.put("NormalizedFile.Url", iFiles[i].GetURL()); //NOTRANSLATE
				FilesList.add(fileDef);
				
				filesInCreation.addLast(new JM_FileInCreation(iFiles[i].GetURL()));
				if (fileInfo == null)
					fileInfo = iFiles[i];
				
			}
			try {
				Vector parts = Finder.getJobServer().InsideJob(fileInfo.GetURL(), true);
				if ((parts == null) || (parts.size() <= 2)) return;
				final String jobId = (String) parts.elementAt(2);
				if (jobId == null) return;
					
				// No mutex is passed, so a failure is sent to ExceptionHandler.
				new Worker(jobId, filesInCreation, null) {								
					public void runImpl() throws Exception {
						JM_Manager.getInstance().getPageManager().createPages(iJobId, FilesList);
					}
				}.start();
			} catch (Exception exception) {
				ExceptionHandler.handleException(null, exception);
			}					
		}
	} // class Insert2PagesAL
} // class FT_FilesViewPopupMenuPlugin
