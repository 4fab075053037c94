// Stand-in for the task widgets' ticket combo (TGC_TTicketComboBox): offers the ticket monitor's tickets of one task, shows its option's ticket name and writes the chosen one back.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.tgf.TGFS_ITicketProxy;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketFilterModel;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketMonitor;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class TGC_TTicketComboBox extends JComboBox
{
	/** What the combo shows when its option holds no ticket: NullSelection shows none (else the first ticket is taken). */
	public enum UpdatePolicy { NullSelection }

	private final TGF_IOptions iModel;
	private final String iOption;
	private UpdatePolicy iPolicy;
	private TGFS_TTicketMonitor iMonitor;
	private String iTaskName;
	private TGFS_TTicketFilterModel.TicketFilter iFilter;
	private boolean iAllowPublicParameterSupport = true;
	private boolean iUpdating;

	private final TGFS_TTicketMonitor.TicketListener iListener = new TGFS_TTicketMonitor.TicketListener()
	{
		public void ticketAdded(TGFS_TTicketMonitor.TicketEvent pEvent)
		{
			refreshLater();
		}

		public void ticketUpdated(TGFS_TTicketMonitor.TicketEvent pEvent)
		{
			refreshLater();
		}

		public void ticketRemoved(TGFS_TTicketMonitor.TicketEvent pEvent)
		{
			refreshLater();
		}
	};

	public TGC_TTicketComboBox(TGF_IOptions pModel, String pOption)
	{
		iModel = pModel;
		iOption = pOption;
		addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent pEvent)
			{
				if (!iUpdating && getSelectedItem() != null)
					iModel.setOption(iOption, getSelectedItem());
			}
		});
		// The list is read again each time it opens, so tickets saved meanwhile are offered.
		addPopupMenuListener(new PopupMenuListener()
		{
			public void popupMenuWillBecomeVisible(PopupMenuEvent pEvent)
			{
				refresh();
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent pEvent)
			{
			}

			public void popupMenuCanceled(PopupMenuEvent pEvent)
			{
			}
		});
	}

	public void setUpdatePolicy(UpdatePolicy pPolicy)
	{
		iPolicy = pPolicy;
	}

	public void setTaskName(String pTaskName)
	{
		iTaskName = pTaskName;
		refresh();
	}

	public void setAllowPublicParameterSupport(boolean pAllow)
	{
		iAllowPublicParameterSupport = pAllow;
	}

	/** Offers the monitor's tickets of task pTaskName that pass pFilter, and follows the monitor's changes. */
	public void start(TGFS_TTicketMonitor pMonitor, String pTaskName, TGFS_TTicketFilterModel.TicketFilter pFilter)
	{
		iMonitor = pMonitor;
		iTaskName = pTaskName;
		iFilter = pFilter;
		iMonitor.addTicketListener(iListener);
		refresh();
	}

	private void refreshLater()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				refresh();
			}
		});
	}

	/** Fills the list with the names of the task's tickets and selects the option's ticket again. */
	private void refresh()
	{
		if (iMonitor == null)
			return;
		Vector<String> lNames = new Vector<String>();
		for (TGFS_ITicketProxy lTicket : iMonitor.getGlobalTickets())
		{
			if (iFilter == TGFS_TTicketFilterModel.TicketFilter.Global && !lTicket.isGlobal())
				continue;
			if (iTaskName == null || (lTicket.getTask() != null && iTaskName.equals(lTicket.getTask().getID())))
				lNames.add(lTicket.getName());
		}
		iUpdating = true;
		try
		{
			setModel(new DefaultComboBoxModel(lNames));
		}
		finally
		{
			iUpdating = false;
		}
		showOption();
	}

	/** Selects the option's ticket; a ticket no longer offered stays shown so the stored name is not lost. */
	private Object showOption()
	{
		Object lValue = iModel.getOption(iOption);
		iUpdating = true;
		try
		{
			if (lValue != null)
			{
				if (((DefaultComboBoxModel) getModel()).getIndexOf(lValue) < 0)
					addItem(lValue);
				setSelectedItem(lValue);
			}
			else if (iPolicy != UpdatePolicy.NullSelection && getItemCount() > 0)
				setSelectedIndex(0);
			else
				setSelectedIndex(-1);
		}
		finally
		{
			iUpdating = false;
		}
		return lValue;
	}

	/** Shows the option's ticket; without the NullSelection policy an empty option takes the first ticket. */
	public void update()
	{
		if (showOption() == null && getSelectedItem() != null)
			iModel.setOption(iOption, getSelectedItem());
	}

	/** Stops following the ticket monitor. */
	public void BGFree()
	{
		if (iMonitor != null)
			iMonitor.removeTicketListener(iListener);
		iMonitor = null;
	}
}
