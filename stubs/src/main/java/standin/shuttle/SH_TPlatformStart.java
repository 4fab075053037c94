// Stand-in for the platform host of the Shuttle: binds the BGMD daemon and the Shuttle server in this JVM (also as a Pilot shell -service), publishes the tickets named on the command line (where none is, as a -service, the README's "global/swft:Brochure Resolution" with Resolution public), then starts the Shuttle (SH_TApplication).
package standin.shuttle;

import com.barco.bg.core.server.bgmware.BGM_TDaemon;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ticket.AT_TProxy;
import com.barco.bg.core.server.ticket.AT_TPublicParameter;
import com.barco.bg.core.server.ticket.AT_TPublicParameterGroup;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage: SH_TPlatformStart [-publicticket VOLUME/TASK:NAME [PARAMETER]]... [Shuttle arguments]
 * <p>-publicticket saves a ticket of TASK on the ticket server with PARAMETER (default "Comment")
 * as its public parameter, as an administrator publishes a ticket for Shuttle users, and makes it
 * known to the ticket monitor.</p>
 */
public final class SH_TPlatformStart
{
	/** The tickets start() publishes, each { full name, public parameter }. */
	private final List<String[]> iTickets = new ArrayList<String[]>();

	/** For a host that starts services by instance (the Pilot shell's -service). */
	public SH_TPlatformStart()
	{
	}

	/** Binds the BGMD daemon and the Shuttle server in this JVM and publishes the tickets. */
	public void start() throws Exception
	{
		BGM_TDaemon.Start();
		SH_TShuttleServer.Start();
		if (iTickets.isEmpty())
			iTickets.add(new String[] { "global/swft:Brochure Resolution", "Resolution" });
		for (String[] lTicket : iTickets)
			Publish(lTicket[0], lTicket[1]);
	}

	public static void main(String[] pArgs) throws Exception
	{
		SH_TPlatformStart lPlatform = new SH_TPlatformStart();
		List<String> lRest = new ArrayList<String>();
		for (int i = 0; i < pArgs.length; i++) {
			if ("-publicticket".equals(pArgs[i]) && i + 1 < pArgs.length) {
				boolean lNamed = i + 2 < pArgs.length && !pArgs[i + 2].startsWith("-");
				lPlatform.iTickets.add(new String[] { pArgs[i + 1], lNamed ? pArgs[i + 2] : "Comment" });
				i += lNamed ? 2 : 1;
			} else {
				lRest.add(pArgs[i]);
			}
		}
		lPlatform.start();
		Class.forName("com.dorviza.server.shuttle.appl.SH_TApplication").getMethod("main", String[].class)
			.invoke(null, (Object) lRest.toArray(new String[0]));
	}

	/** Saves a ticket of the task in pFullName with pParameter public, and registers it. */
	public static void Publish(String pFullName, String pParameter)
	{
		AT_TTicket lTicket = new AT_TTicket();
		lTicket.SetTaskName(TGFS_TTicket.TaskNameFromTicketName(pFullName));
		lTicket.SetName(TGFS_TTicket.ShortTicketName(pFullName));
		lTicket.Parameters().put(pParameter, "");
		AT_TPublicParameterGroup lGroup = new AT_TPublicParameterGroup(pParameter);
		lGroup.getChildren().add(new AT_TPublicParameter(pParameter, pParameter));
		lTicket.PublicParameters().add(lGroup);
		new AT_TProxy(Finder.getHost()).Save(pFullName, lTicket);
		TGFS_TTicketMonitor.getRegisteredInstance(null).registerTicket(pFullName);
	}
}
