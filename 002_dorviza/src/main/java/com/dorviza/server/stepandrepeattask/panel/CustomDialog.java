/*
 * Document-modal dialog that shows a panel supplied by the caller above OK and Cancel buttons. It
 * wraps the given options in a CachingModel, which it exposes through getDialogModel, so edits
 * made through that model reach the real options only when OK is pressed. OK commits the buffered
 * edits and hides the dialog. Cancel discards them and hides the dialog, and a windowClosed event
 * also discards them. The central area stays empty until setPanel is called.
 */
package com.dorviza.server.stepandrepeattask.panel;

import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class CustomDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	
	private CachingModel iModel;
	private JPanel iPanel;
	private JButton iOKButton;
	private JButton iCancelButton;
	private JPanel customPanel;
	
	public CustomDialog(Window aParent, String aTitle, TGF_IOptions aModel) {
		super(aParent, aTitle, Dialog.ModalityType.DOCUMENT_MODAL);
		iModel = new CachingModel(aModel);
		buildControls();
	}
	
	private void buildControls() {
		JPanel buttonPanel = new JPanel();
		// Zero rows and two columns give both buttons the same width, with a 4-pixel gap between
		// them.
		buttonPanel.setLayout(new GridLayout(0, 2, 4, 0));
		ButtonListener bl = new ButtonListener();
		iOKButton = new JButton(Msg.getString("StepAndRepeat.button.OK"));
		iOKButton.addActionListener(bl);
		iCancelButton = new JButton(Msg.getString("StepAndRepeat.button.Cancel"));
		iCancelButton.addActionListener(bl);
		// When BG_TSystem.MAC_OS_X is true, Cancel is placed before OK; otherwise OK comes first.
		if (BG_TSystem.MAC_OS_X) {
			buttonPanel.add(iCancelButton);
			buttonPanel.add(iOKButton);
		}
		else {
			buttonPanel.add(iOKButton);
			buttonPanel.add(iCancelButton);
		}
		
		customPanel = new JPanel();
		customPanel.setBorder(new EmptyBorder(6, 6, 6, 6));
		customPanel.setLayout(new BorderLayout(0, 0));
		getContentPane().add(customPanel, BorderLayout.CENTER);
		JPanel flow = new JPanel();
		((FlowLayout)flow.getLayout()).setAlignment(FlowLayout.RIGHT);
		flow.add(buttonPanel);
		getContentPane().add(flow, BorderLayout.SOUTH);
		
		// windowClosed is delivered after the dialog is disposed, not when it is only hidden, so
		// any edits still buffered at that point are dropped.
		addWindowListener(new WindowClosedListener());
	}
	
	public void setPanel(JPanel aPanel) {
		iPanel = aPanel;
		customPanel.removeAll();
		customPanel.add(iPanel, BorderLayout.CENTER);
		// The minimum is reset before pack so that the previous panel's minimum cannot enlarge the
		// new layout. The packed size then becomes the minimum, so the dialog cannot shrink below
		// the new panel.
		setMinimumSize(new Dimension(0, 0));
		pack();
		setMinimumSize(getSize());
	}
	
	public TGF_IOptions getDialogModel() {
		return iModel;
	}
	
	/**
	 * Only the OK button and the hosted panel are toggled, so Cancel stays usable while the dialog
	 * is disabled.
	 */
	public void setEnabled(boolean aEnabled) {
		iOKButton.setEnabled(aEnabled);
		if (iPanel != null) {
			iPanel.setEnabled(aEnabled);
		}
	}
	
	private class ButtonListener implements ActionListener {
		
		public void actionPerformed(ActionEvent aEvent) {
			Object source = aEvent.getSource();
			if (source == iOKButton) {
				iModel.commit();
				setVisible(false);
			}
			else if (source ==iCancelButton) {
				iModel.clear();
				setVisible(false);
			}
		}
	}
	
	public class WindowClosedListener extends WindowAdapter {
		
		public void windowClosed(WindowEvent aEvent) {
			iModel.clear();
		}
	}
}
