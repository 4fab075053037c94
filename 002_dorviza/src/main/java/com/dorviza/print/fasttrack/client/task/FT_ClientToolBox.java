package com.dorviza.print.fasttrack.client.task;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.tgf.TGFS_TActions;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;

import java.awt.Component;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class FT_ClientToolBox {
	/**
	 * Maps a raw task name to its localized name; it is filled on first lookup and never cleared,
	 * and the workflow suffix is not stored in it.
	 */
	private static Hashtable sLocalizedTaskNames = new Hashtable();
	private static BG_TImageIcon sJobTicketIcon = new BG_TImageIcon("f_jtick");
	private static BG_TImageIcon sGlobalTicketIcon = new BG_TImageIcon("f_ticket_global");
	
	//*************************** WORK WITH UNIFIED JOB TICKET MODEL **************************
	public static String changeJob(String string, String newId) {
		String jobUrl = string;
	    if (jobUrl == null || jobUrl.length() == 0) return null;
		if (jobUrl.startsWith("/"))
			jobUrl = jobUrl.substring(1);
		if (!jobUrl.startsWith("jft://"))
			return jobUrl;		
		String pathInJob = jobUrl.substring(jobUrl.indexOf('/', "jft://".length()) + 1);
		return "jft://"+newId+"/"+pathInJob;
	}
	
	public static class TicketListCellRenderer extends DefaultListCellRenderer
	{
		/**
		 * Expects each list value to be a ticket path String; job tickets get the job-ticket icon
		 * and all others the global icon, and the tooltip repeats the shown name.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			if (value == null)
				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			String ticketUrl = (String) value;
			String ticketName = FT_ClientToolBox.getLocalizedTaskName(ticketUrl);
			super.getListCellRendererComponent(list, ticketName, index, isSelected, cellHasFocus);
			setIcon(ticketUrl.startsWith("jft://")? sJobTicketIcon : sGlobalTicketIcon);
			setToolTipText(ticketName);
			return this;
		}
	}	
	
	public static class TicketComparator implements Comparator
	{
		public int compare(Object t1, Object t2)
		{
			String path1 = (String) t1;
			String path2 = (String) t2;
			if (path1.startsWith("jft://"))
			{
				if (!path2.startsWith("jft://"))
					return -1;
			}
			else if (path2.startsWith("jft://"))
				return 1;
			return FT_ClientToolBox.getLocalizedTaskName(path1).compareTo(FT_ClientToolBox.getLocalizedTaskName(path2)); 
		}
	}
	
	private static AT_TTicket loadTicket(String path){
		AT_TTicket ticket = null;
		try {
			if(path.startsWith("jft://")){
				int lastPartIndex = path.indexOf('/', "jft://".length() );
				String jobId = path.substring("jft://".length(), lastPartIndex);
				String ticketName = path.substring(lastPartIndex + 1);
				ticket = Finder.getJobServer().LoadJobTicket(jobId, ticketName);
			} else {
				ticket = Finder.getTicketServer().Load(path);
			}
		} catch(Exception e){
			JM_Log.error(e.getMessage(), e);
		}
		return ticket;
	}
	
	/**
	 * A ticket counts as a workflow when its TicketInfo holds a non-empty "TicketChain" table; a
	 * ticket that fails to load is not a workflow.
	 */
	public static boolean isWorkflow(String path){
	     AT_TTicket at = loadTicket(path);
	     if(at == null) return false;
	     Hashtable tickets = (Hashtable)at.TicketInfo().get("TicketChain");
	     return (tickets == null)?false:(tickets.size() > 0);
	  }

	public static boolean isFollowedBy(String ticketname, String[] followedBys) throws Exception{
		// An empty or null filter accepts every ticket without loading it; a ticket that fails to
		// load is rejected.
		if (followedBys == null || followedBys.length == 0) return true;
		AT_TTicket ticket = loadTicket(ticketname);
		if(ticket == null) return false;
		return isFollowedBy(ticket, followedBys);
	}

	/**
	 * Depth-first search: true if this ticket's task name is in followedBys, or if any chained
	 * ticket matches recursively; values in the chain that are not tickets are skipped.
	 */
	public static boolean isFollowedBy(AT_TTicket ticket, String[] followedBys) throws Exception{
		if (followedBys == null || followedBys.length == 0) return true;
	     // check the task of this ticket
	     for (int i = 0; i < followedBys.length; i++) {
	          String followedBy = followedBys[i];
	          if (followedBy.equals(ticket.TaskName()))
	               return true;
	     };

	     // now check the kids
	     Hashtable kidTickets = ticket.TicketChain();
	     if (kidTickets == null || kidTickets.isEmpty())
	          return false;

	     for (Enumeration e = kidTickets.elements(); e.hasMoreElements();) {
	          Object val = e.nextElement();
	          if (val == null || ! (val instanceof AT_TTicket) )
	               continue;

	          if (! isFollowedBy((AT_TTicket)val, followedBys))
	        	  continue;

	          return true;
	     }
	     return false;
	}

	public static String getTaskName(String uri){
		String ret = uri;
		if ( uri.startsWith("jft://")){
			ret = ret.substring( ret.indexOf('/', "jft://".length()) + 1 );
			if ( ret.indexOf('/') >= 0 ) ret = ret.substring(0, ret.indexOf('/'));
			return ret;
		} else {
			if(ret.startsWith("/")) ret = ret.substring(1);
			if ( ret.indexOf('/') >= 0 ) ret = ret.substring(0, ret.indexOf('/'));
			return ret;
		}
	}
	
	public static String getLocalizedTaskName(String task_name, boolean has_workflow)
	{
		if (sLocalizedTaskNames.containsKey(task_name))
			return (String) sLocalizedTaskNames.get(task_name) + (has_workflow? " "+ Loc.translate("tgf.cap.wf") : "");   //NOTRANSLATE
		String locTaskName = task_name;
		try
		{
			// A task name with no application makes this line throw NullPointerException; the raw
			// name is then used and cached like a real translation.
			locTaskName = TGFS_TActions.GetApplication(task_name).getLocalizedTaskName();
		}
		catch (NullPointerException npe) // No application for this task name
		{
			// Log the exception and use directly task_name
			JM_Log.info(npe.getMessage(), npe);
		}
		sLocalizedTaskNames.put(task_name, locTaskName);
		return locTaskName + (has_workflow? " "+ Loc.translate("tgf.cap.wf") : "");  //NOTRANSLATE
	}
	
	/**
	 * Localizes the task name in a given path.
	 * @param url The URL to the ticket.
	 * @return The localized task name of the task for this ticket.
	 */
	public static String getLocalizedTaskName(String url)
	{
		String task_name = getTaskName(url);
		// Appends the last path segment, e.g. "batchbrix.psin/Default" gives the localized task
		// name, then " - Default".
		return FT_ClientToolBox.getLocalizedTaskName(task_name, FT_ClientToolBox.isWorkflow(url))+" - "+url.substring(url.lastIndexOf('/') + 1);
	}
	
	public static String getLocalizedTaskNameBold(String url)
	{	String task_name = getTaskName(url);
		String locTaskName = FT_ClientToolBox.getLocalizedTaskName(task_name, FT_ClientToolBox.isWorkflow(url));
		String path = url.substring(url.lastIndexOf('/') + 1);
		String retValue = locTaskName + " - "+path; //NOTRANSLATE
		Boolean useBold = (Boolean)PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "UseBoldTicNames"); //NOTRANSLATE
		// A missing preference counts as switched on, so bold HTML is the default.
		if (useBold == null || useBold.booleanValue())
		{
			retValue = "<html><body>"+locTaskName+" - <strong>"+path+"</strong></body></html>"; //NOTRANSLATE
		}
		return retValue;
	}
	
	/**
	 * Returns a vector of tickets.
	 * @param jobid id of the job
	 * @param tasks String[] list of tasks
	 * @return Vector of tickets names
	 */
	public static Vector getTickets(String jobid, String[] tasks, String[] followedByList)
	{
		try
		{
			Vector retValue = new Vector();
			for (int i=0; i<tasks.length; i++)
			{
				// Global tickets come back as "task/ticketName" for each requested task.
				for (Enumeration e = Finder.getTicketServer().TicketsAt(tasks[i]).elements(); e.hasMoreElements(); )
				{
					String tic = tasks[i] + "/" + e.nextElement();
					if (isFollowedBy(tic, followedByList))
						retValue.add(tic);
				}
			}
			
			if (jobid!=null) {
				// add tickets from the unified model
				Hashtable ticketList = Finder.getJobServer().GetJobTickets(jobid, null);
				if (ticketList!=null) {
					for (Enumeration e = ticketList.keys(); e.hasMoreElements(); ) {
						String ticName = (String)e.nextElement();
						String taskNames = (String)ticketList.get(ticName);
						// check if at least one of ticket tasks is into the task list
						for (int i=0; i<tasks.length;i++){
							// The job table maps a ticket name to a ";"-separated task list, and
							// only its first entry is tested, e.g. "A;B" matches task "A" but not
							// task "B".
							if ((taskNames.equals(tasks[i])) || (taskNames.startsWith(tasks[i]+";"))) { // ticket is connected to the task[i]
								String tic = "jft://"+jobid+"/"+ticName;
								if (isFollowedBy(tic, followedByList)) {
									retValue.add(tic);
								}
							}
						} // for each task
					} // for each ticket inside the unified pool	
				} // if ticket list is not empty
			} // if a job id is given
			
			Collections.sort(retValue, new TicketComparator());
			return retValue;
		}
		catch (Exception e)
		{
			// On any failure the tickets gathered so far are dropped and each task falls back to
			// its "task/Default" ticket.
			JM_Log.error(e.getMessage(), e);
		}
		// Default behavior is simply to have the default ticket at the given tasks' level!
		Vector retValue = new Vector();
		for (int i=0; i<tasks.length; i++)
			retValue.add(tasks[i]+"/Default"); //NOTRANSLATE
		return retValue;
	}
	
	private static Hashtable CFSCache = new Hashtable();
	public static Object getCfgParam(String key, Object defaultVal) {
		if (CFSCache == null) CFSCache = new Hashtable();
		// Hashtable rejects null values, so a missing setting throws inside the try and is not
		// cached; the default is returned and the server is asked again on the next call.
		if (!CFSCache.containsKey(key)) {
			try {
				CFSCache.put(key, Finder.getConfigServer().Get("FastTrack/Configuration/"+key));
			} catch (Exception e) {
				return defaultVal;  
			}
		}
		Object retValue = CFSCache.get(key);
		return (retValue != null) ? retValue : defaultVal;  
	}
}
