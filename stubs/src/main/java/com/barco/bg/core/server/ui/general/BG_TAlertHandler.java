// Stand-in for the platform's alert handler (BG_TAlertHandler): shows the alerts (event type "Alert") its producer, the event broker listener, passes on; the notify server sends alerts to its listening point.
package com.barco.bg.core.server.ui.general;

import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.gen.eb.BG_TEBListener;

import java.util.Hashtable;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class BG_TAlertHandler implements EB_IHandler
{
	private static BG_TAlertHandler sInstance;
	private BG_TEBListener iProducer;

	public static synchronized BG_TAlertHandler GetInstance()
	{
		if (sInstance == null)
			sInstance = new BG_TAlertHandler();
		return sInstance;
	}

	public void SetProducer(BG_TEBListener pProducer)
	{
		if (iProducer != null)
			iProducer.RemoveEBListener(this);
		iProducer = pProducer;
		if (pProducer != null)
			pProducer.AddEBListener(this);
	}

	/** where alerts for this client are sent: the event type the handler shows */
	public Object GetListeningPoint()
	{
		return "Alert";
	}

	public void HandleEvent(Hashtable<?, ?> pEvent)
	{
		if (!"Alert".equals(pEvent.get("Type")))
			return;
		final Object lMessage = pEvent.get("Message");
		SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, String.valueOf(lMessage), "Alert", JOptionPane.WARNING_MESSAGE));
	}
}
