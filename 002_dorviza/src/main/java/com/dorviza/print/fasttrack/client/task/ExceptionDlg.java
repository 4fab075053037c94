/*
 * Wraps an exception message component in an error dialog with Ignore buttons and two action
 * buttons. One action button opens a stack trace dialog for the stored exception, and the other
 * runs the server probe against the owner frame. With the extra option the choices are Ignore All
 * then Ignore, so Ignore All is the first button. dispose removes the listeners that initialize
 * adds, so it expects initialize to have run.
 */
package com.dorviza.print.fasttrack.client.task;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.Message.MSG_TStackTraceDlg;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_Dialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Dialog for showing an exception.
 */

class ExceptionDlg extends FT_Dialog {

	private JButton iExceptionBtn;
	private JButton iProbeBtn;
	private Exception iEx;
	private Frame iOwner;
	private ActionListener iDetailListener;
	private ActionListener iProbeListener;

	public ExceptionDlg(Frame aParent, Exception aEx, JComponent aContent, boolean anExtraButton)
	{
		super(aParent,"Error",anExtraButton?new String[] {Loc.translate("FT.Error.IgnoreAll"), Loc.translate("FT.Error.Ignore")}:new String[] {Loc.translate("FT.Error.Ignore")});
		iOwner = aParent;
		iEx = aEx;
		initialize(aContent);
	}


	@Override
	public void dispose() {
		iExceptionBtn.removeActionListener(iDetailListener);
		iProbeBtn.removeActionListener(iProbeListener);
		super.dispose();
	}
	
	/**
	 *
	 * Builds the content for the dialog
	 * @param aContent the content
	 */
	private void initialize(JComponent aContent)
	{
			JOptionPane content =  new JOptionPane(aContent, JOptionPane.ERROR_MESSAGE);
			// An empty options array stops the option pane from drawing its own buttons; the
			// dialog's Ignore and action buttons are used instead.
			content.setOptions(new Object[0]);
			setContent(content);

	        // add action buttons
	        
	        iExceptionBtn = new JButton();
	        iExceptionBtn.setText(Loc.translate("FT.Error.ExceptionHandler.Details"));
	        addActionButton(iExceptionBtn);
	        
	        iProbeBtn = new JButton();
	        iProbeBtn.setText(Loc.translate("FT.Error.ExceptionHandler.Probe"));
	        addActionButton(iProbeBtn);
	        
			// ---------------------------------------------
			// Listeners
			// ---------------------------------------------
			iDetailListener = new DetailActionListener();
			iProbeListener  = new ProbeActionListener();
			iExceptionBtn.addActionListener(iDetailListener);
			iProbeBtn.addActionListener(iProbeListener);
	}
	
	private void exceptionWindow(Frame aParent, Exception aException) {
		StringWriter sw = new StringWriter();
		// The trace is printed into a string so the stack trace dialog can show it as text.
		aException.printStackTrace(new PrintWriter(sw));
		new MSG_TStackTraceDlg(aParent,sw.toString(),true).setVisible(true);
	}
	
	private class DetailActionListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e) {
			exceptionWindow(iOwner, iEx);
		}
	}
	
	private class ProbeActionListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e) {
			   ServerProbe.probe(iOwner);
			}
	}
}
