// Stand-in for the Pilot client's start (the host's main): opens a PL_TFrame with the plug-in classes named on the command line, with the platform stand-ins in the same VM.
package com.barco.bg.core.server.ui.pilot2;

import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.monitor.application.table.TM_IEventConsumer;
import com.barco.bg.core.server.ui.cfsedt.CFS_TManager;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobPanelComponent;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import standin.webcenter.WebCenterSite;

/**
 * Usage: PL_TShellStart [-server] [-webcenter] [-service CLASS]... [-job JID]... CLASS...
 * <ul>
 * <li>-server starts the FastTrack server container (standin.jboss.FT_TContainer) when it is on the class path;</li>
 * <li>-webcenter starts the WebCenter site stand-in on the port of the configured site
 * (Remote Approval Sites/Instances/WebCenter1/Website) when that site is on this machine;</li>
 * <li>-service calls start() of the class (e.g. the backstage bridge's EventListener);</li>
 * <li>-job puts the job ID in the frame's job selector; the first is selected before the classes open (a task options
 * panel opens in it);</li>
 * <li>each CLASS is a view plug-in (PL_IPlugin, set up when its tab is first chosen), a job-setup tab
 * (PL_TJobPanelComponent), a Files view popup plug-in (FS_IPopupListener, in the Files tab), a config
 * editor plug-in (opened through CFS_TManager.openConfig) or a task options panel (handed to the
 * ticket editor named by the system property pilot.ticketEditor, TGF_TTicketEditor by default: a class with a static
 * Open(java.awt.Window, String)).</li>
 * </ul>
 */
public class PL_TShellStart
{
	public static final String SITE_KEY = "Remote Approval Sites/Instances/WebCenter1/Website";

	public static void main(String[] pArgs) throws Exception
	{
		List<String> lClasses = new ArrayList<String>();
		List<String> lJobs = new ArrayList<String>();
		List<String> lServices = new ArrayList<String>();
		boolean lServer = false;
		boolean lWebCenter = false;
		for (int i = 0; i < pArgs.length; i++) {
			if (pArgs[i].equals("-server"))
				lServer = true;
			else if (pArgs[i].equals("-webcenter"))
				lWebCenter = true;
			else if (pArgs[i].equals("-job"))
				lJobs.add(pArgs[++i]);
			else if (pArgs[i].equals("-service"))
				lServices.add(pArgs[++i]);
			else
				lClasses.add(pArgs[i]);
		}
		standin.services.SV_TServices.Start();
		standin.platform.PF_TPlatform.SignIn("admin", "admin"); // the Pilot's user signs in on the auth server
		if (lServer)
			StartContainer();
		if (lWebCenter)
			StartWebCenter();
		for (String lService : lServices)
			Class.forName(lService).getMethod("start").invoke(Class.forName(lService).getDeclaredConstructor().newInstance());
		PL_TFrame[] lFrame = new PL_TFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			lFrame[0] = Open(lClasses, lJobs);
		});
	}

	/**
	 * the container of the FastTrack server, when its start class is on the class path; the client names
	 * the server by host only (jnp's default port 1099), so host:1099 of this machine is routed to the
	 * container's naming in this VM, whatever port the container listens on (fasttrack.jnp.port)
	 */
	public static Object StartContainer()
	{
		try {
			Object lContainer = Class.forName("standin.jboss.FT_TContainer").getMethod("start").invoke(null);
			java.lang.reflect.Field lCache = org.jnp.interfaces.NamingContext.class.getDeclaredField("cachedServers");
			lCache.setAccessible(true);
			java.util.Map<Object, Object> lServers = (java.util.Map<Object, Object>) lCache.get(null);
			synchronized (lServers) {
				for (String lHost : new String[] { "localhost", Finder.getHost(), InetAddress.getLocalHost().getHostName() })
					lServers.put(lHost + ":1099", new java.lang.ref.WeakReference<Object>(org.jnp.interfaces.NamingContext.localServer));
			}
			return lContainer;
		} catch (ClassNotFoundException e) {
			System.out.println("No FastTrack server container on the class path");
		} catch (Exception e) {
			System.out.println("FastTrack server container did not start: " + e);
			e.printStackTrace();
		}
		return null;
	}

	/** the WebCenter site stand-in on the port of the configured site, or null when that site is elsewhere */
	public static WebCenterSite StartWebCenter() throws Exception
	{
		Object lSite = Finder.getConfigServer().Get(SITE_KEY);
		if (lSite == null) {
			System.out.println("No WebCenter site configured under " + SITE_KEY);
			return null;
		}
		URL lUrl = new URL(lSite.toString());
		InetAddress lHost = InetAddress.getByName(lUrl.getHost());
		if (!lHost.isLoopbackAddress() && !lHost.equals(InetAddress.getLocalHost())) {
			System.out.println("The configured WebCenter site " + lSite + " is not on this machine");
			return null;
		}
		WebCenterSite lStarted = WebCenterSite.Start(lUrl.getPort());
		try {
			Object lUser = Finder.getConfigServer().Get("Remote Approval Sites/Instances/WebCenter1/UserName");
			lStarted.AddUser(lUser.toString(), String.valueOf(Finder.getConfigServer().Get("Remote Approval Sites/Instances/WebCenter1/Password")));
		} catch (Exception e) {
			// no user configured: the site lets everybody sign in
		}
		System.out.println("WebCenter site stand-in at " + lSite);
		return lStarted;
	}

	/** a visible frame with the classes opened in it, on the event thread */
	public static PL_TFrame Open(List<String> pClasses, List<String> pJobs)
	{
		PL_TFrame lFrame = new PL_TFrame("Pilot", new PL_TProxyProvider());
		lFrame.GetProxyProvider().RegisterResource(TM_IEventConsumer.class.getCanonicalName(), new TM_IEventConsumer() {
			public void GoToFile(BG_TURL pUrl)
			{
				lFrame.SetStatus("Files view: " + pUrl);
			}

			public void GoToTask(String pTaskId)
			{
				lFrame.SetStatus("Task monitor: " + pTaskId);
			}

			public void GoToTask(String pTaskId, boolean pConfirm)
			{
				GoToTask(pTaskId);
			}
		});
		for (String lJob : pJobs)
			lFrame.AddKnownJob(lJob);
		for (String lJob : ConfiguredJobs())
			if (!pJobs.contains(lJob))
				lFrame.AddKnownJob(lJob);
		lFrame.setVisible(true);
		if (!pJobs.isEmpty())
			lFrame.SelectJob(pJobs.get(0));
		for (String lName : pClasses) {
			try {
				OpenClass(lFrame, lName);
			} catch (Throwable e) {
				e.printStackTrace();
				lFrame.SetStatus(lName + ": " + e);
			}
		}
		return lFrame;
	}

	/** the IDs of the jobs the job server holds (config server JobServer/Jobs) */
	public static List<String> ConfiguredJobs()
	{
		List<String> lJobs = new ArrayList<String>();
		try {
			Object lBranch = Finder.getConfigServer().Get("JobServer/Jobs");
			if (lBranch instanceof BG_TTree)
				for (String lJob : ((BG_TTree) lBranch).GetChildrenList())
					lJobs.add(lJob);
		} catch (Exception e) {
			// no jobs configured
		}
		return lJobs;
	}

	public static void OpenClass(PL_TFrame pFrame, String pName) throws Exception
	{
		Class<?> lClass = Class.forName(pName);
		String lTitle = lClass.getSimpleName();
		if (PL_IPlugin.class.isAssignableFrom(lClass)) {
			pFrame.AddPlugin((PL_IPlugin) lClass.getDeclaredConstructor().newInstance(), lTitle);
		} else if (PL_TJobPanelComponent.class.isAssignableFrom(lClass)) {
			pFrame.AddJobPanel((PL_TJobPanelComponent) lClass.getDeclaredConstructor().newInstance(), lTitle);
		} else if (com.barco.bg.core.server.ui.fileselector.FS_IPopupListener.class.isAssignableFrom(lClass)) {
			pFrame.AddFilesPopup((com.barco.bg.core.server.ui.fileselector.FS_IPopupListener) lClass.getDeclaredConstructor().newInstance());
		} else if (Class.forName("com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn").isAssignableFrom(lClass)) {
			CFS_TManager.getInstance().openConfig(pFrame, pName);
		} else {
			String lEditor = System.getProperty("pilot.ticketEditor", "com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor");
			if (lEditor == null)
				throw new IllegalArgumentException("Not a plug-in, job-setup tab or config editor, and no ticket editor (pilot.ticketEditor) set");
			Class.forName(lEditor).getMethod("Open", java.awt.Window.class, String.class).invoke(null, pFrame, pName);
		}
	}
}
