// Stand-in for the platform's cloud customer chooser (CU_TCloudCustomerSelectionDialog): a modal list of the partners the cloud service (BGM "CloudServer") knows, filtered by a search text, to pick one.
package com.barco.bg.core.server.ui.customer;

import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.dorviza.server.cloud.map.clt.CM_TIAMPartner;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CU_TCloudCustomerSelectionDialog extends BG_TOptionDialog
{
	private final BGM_TClient iCloud = new BGM_TClient(Finder.getHost(), "CloudServer");
	private final JTextField iSearch = new JTextField(20);
	private final DefaultListModel<CM_TIAMPartner> iPartners = new DefaultListModel<CM_TIAMPartner>();
	private final JList<CM_TIAMPartner> iList = new JList<CM_TIAMPartner>(iPartners);

	public CU_TCloudCustomerSelectionDialog(Window pOwner)
	{
		super(pOwner, "Select customer", true);
		JPanel lContent = new JPanel(new BorderLayout(0, 6));
		lContent.add(iSearch, BorderLayout.NORTH);
		lContent.add(new JScrollPane(iList), BorderLayout.CENTER);
		iList.setCellRenderer(new javax.swing.DefaultListCellRenderer()
		{
			public java.awt.Component getListCellRendererComponent(JList<?> pList, Object pValue, int pIndex, boolean pSelected, boolean pFocus)
			{
				CM_TIAMPartner p = (CM_TIAMPartner) pValue;
				return super.getListCellRendererComponent(pList, p.getName() + " (" + p.getId() + ")", pIndex, pSelected, pFocus);
			}
		});
		iList.addListSelectionListener(e -> getYesButton().setEnabled(iList.getSelectedValue() != null));
		iSearch.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e) { refresh(); }
			public void removeUpdate(DocumentEvent e) { refresh(); }
			public void changedUpdate(DocumentEvent e) { }
		});
		setContent(lContent);
		getYesButton().setVisible(true);
		getCancelButton().setVisible(true);
		refresh();
		pack();
		setLocationRelativeTo(pOwner);
	}

	@SuppressWarnings("unchecked")
	private void refresh()
	{
		iPartners.clear();
		try
		{
			String lFilter = iSearch.getText().trim();
			for (Object lRow : (Vector<Object>) iCloud.RPC(0, "ListIAMPartners", new Object[] { lFilter.isEmpty() ? null : lFilter }))
				iPartners.addElement(new CM_TIAMPartner((Map<String, ?>) lRow));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		getYesButton().setEnabled(false);
	}

	/** The partner chosen in the dialog over the window; null when cancelled. */
	public static CM_TIAMPartner ChooseCustomer(Window pOwner)
	{
		CU_TCloudCustomerSelectionDialog lDialog = new CU_TCloudCustomerSelectionDialog(pOwner);
		lDialog.setVisible(true);
		return lDialog.getOption() == BG_TOptionPane.Option.YES ? lDialog.iList.getSelectedValue() : null;
	}
}
