/*
 * Builds a panel telling the user an error occurred, and adds a third message line when the
 * exception counts as remote (RemoteException, FastTrackException or NamingException). Static
 * entry points show this panel in a dialog, put it into an existing panel, or ask whether to
 * continue after a ReassignException. The dialog and panel paths both go through
 * handleExceptionAsComponent, which logs the exception before building the panel. Activated
 * hyperlinks named "detail" or "server" open the stack trace or run the server probe. When no
 * frame is given, the first PL_TFrame found becomes the parent for those follow-up dialogs.
 */
package com.dorviza.print.fasttrack.client.task;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.Message.MSG_TStackTraceDlg;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_TAlertDialog;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.barco.bg.core.server.ui.pilot2.PL_TFrame;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.ReassignException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;

import javax.naming.NamingException;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * The JPanel that shows a localized information message about the error.
 */
public class ExceptionHandler extends JPanel implements HyperlinkListener {

        private Exception iException;
        private Frame     iFrame;

        private ExceptionHandler(final Frame aFrame, final Exception aEx, final int aWidth) {
                setOpaque(false);
        	iFrame = aFrame;
        	iException = aEx;
        	// In case the Frame is not specified, but there are some PL_TFrames, we try to get them.
			if (iFrame == null) {
				// The first PL_TFrame in the getFrames array is taken; iFrame stays null if there
				// is none.
				Frame[] frames = Frame.getFrames();
				for (Frame aFr : frames) {
					if (aFr instanceof PL_TFrame) {
						iFrame = aFr;
						break;
					}
				}
			}
        	initialize(isProblemRemote(aEx));
        	// A width of zero or less, as handleExceptionInPanel passes, leaves the panel at its
        	// natural size.
        	if (aWidth > 0) setFixedWidth(this, aWidth);        
        }

        private void initialize(boolean aProblemServer) {
                // Rows 0 and 1 only fill horizontally; only the optional row 2 has vertical
                // weight, so it takes any extra height.
                setLayout(new GridBagLayout());
                JTextArea jTextArea = new JTextArea();
                jTextArea.setOpaque(false);
                jTextArea.setText(" " + Loc.translate("FT.Error.ExceptionHandler.Msg1"));
                jTextArea.setEditable(false);
                GridBagConstraints constraints = new GridBagConstraints();
                constraints.insets = new Insets(5, 3, 0, 5);
                constraints.gridx = 0;
                constraints.gridy = 0;
                constraints.weightx = 1.0D;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                add(jTextArea, constraints);
                JLabel jTextPane = new JLabel();
                jTextPane.setText(" " + Loc.translate("FT.Error.ExceptionHandler.Msg2"));
                GridBagConstraints constraints1 = new GridBagConstraints();
                constraints1.insets = new Insets(8, 6, 0, 5);
                constraints1.gridx = 0;
                constraints1.gridy = 1;
                constraints1.weightx = 1.0D;
                constraints1.fill = GridBagConstraints.HORIZONTAL;
                add(jTextPane, constraints1);
                if (aProblemServer) {
                        JTextArea jTextArea2 = new JTextArea();
                        jTextArea2.setOpaque(false);
                        jTextArea2.setText(" " + Loc.translate("FT.Error.ExceptionHandler.Msg3"));
                        GridBagConstraints constraints2 = new GridBagConstraints();
                        constraints2.insets = new Insets(1, 3, 5, 5);
                        constraints2.gridx = 0;
                        constraints2.gridy = 2;
                        constraints2.weightx = 1.0D;
                        constraints2.weighty = 1.0D;
                        constraints2.fill = GridBagConstraints.BOTH;
                        add(jTextArea2, constraints2);
                }
        }

        // ----------------------------------------------
        // Hyperlink stuff
        // ----------------------------------------------
        @Override
        public void hyperlinkUpdate(final HyperlinkEvent e) {
            // Only ACTIVATED events act, so hover enter and exit are ignored; link names match
            // case-insensitively.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            	final String URL = e.getDescription();
            	if (URL.equalsIgnoreCase("detail")) {
            		exceptionWindow(iFrame, iException);
            	} else if (URL.equalsIgnoreCase("server")) {
            		ServerProbe.probe(iFrame);
            	}
            }
        }


        // ----------------------------------------------
        // Static stuff
        // ----------------------------------------------

        
        public static boolean isProblemRemote(Exception e) {
            // Subclasses of any of these three types also count as remote.
            if (e instanceof RemoteException) return true;
            if (e instanceof FastTrackException) return true;
            if (e instanceof NamingException) return true;
            return false;
        }
        
        public static boolean isReassignmentInfringement(Exception e) {
        	// The class is compared exactly, so a subclass of ReassignException does not count.
        	if (e.getClass().equals(ReassignException.class)) return true;
        	return false;
        }
        
        public static boolean isExceptionPanel(JPanel aPanel) {
        	// True only when the panel holds exactly one child and that child is an
        	// ExceptionHandler, which is the layout handleExceptionInPanel leaves.
        	return aPanel.getComponentCount()==1 && aPanel.getComponent(0) instanceof ExceptionHandler;
        }
        
        static  public void handleExceptionInPanel(JPanel aPanel, Exception e) {
                // Earlier content is removed so the error panel replaces it; revalidate and
                // repaint make the change show at once.
                aPanel.setLayout(new BorderLayout());
                aPanel.removeAll();
                Frame frame = BGUtilities.FrameForComponent(aPanel);
				aPanel.add(handleExceptionAsComponent(frame, e, -1), BorderLayout.NORTH);
                aPanel.revalidate();
                aPanel.repaint();
        }
        
        /**
         * Handle an exception by showing a localized information message about the error in a dialog.
         * @param aFrame the window to show the dialog
         * @param e the exception to handle
         */
        public static void handleException(JFrame aFrame, Exception e) {
        	// Without the extra button the result is always false, so it is dropped.
        	handleException(aFrame, e, false);
        }
        
        /**
         * Handle an Infrigement of the reassignments by asking if the user wants to continue or not
         *
         * @param aFrame the frame to be used as parent of the dialog
         * @param e the ReassignException to be handled
         */
        public static boolean handleReassignmentInfringement(JFrame aFrame, ReassignException e) {
        	 
        	BG_TAlertDialog alertDlg = new BG_TAlertDialog(aFrame);
        	alertDlg.setTitle(Loc.translate("FT.JobSetup.PageReassignment.Rules.Status.Infringement"));
        	// getReplace selects the reassign or the insert wording for both the message and the
        	// yes button.
        	if (e.getReplace())  {
        		alertDlg.setMessage(Loc.translate("fasttrack_plugins.message.reassignpages"));
        		alertDlg.getYesButton().setText(Loc.translate("fasttrack_plugins.caption.reassign"));
        	} else {
        		alertDlg.setMessage(Loc.translate("fasttrack_plugins.message.insertpages"));
        		alertDlg.getYesButton().setText(Loc.translate("fasttrack_plugins.caption.insert"));
        	}
        	alertDlg.setInfo(e.getLocalizedMessage());
        	
        	alertDlg.getYesButton().setVisible(true);
        	alertDlg.getCancelButton().setVisible(true);
        	// Cancel is the default button, so the Enter key declines.
        	alertDlg.setDefaultButton(alertDlg.getCancelButton());
        	alertDlg.pack();
        	alertDlg.setLocationRelativeTo(null);
        	alertDlg.setVisible(true);
        	// True only for the YES option; any other outcome gives false.
        	return (alertDlg.getOption() == BG_TOptionPane.Option.YES);	     
       }
        
        /**
         * Handle an exception by showing a localized information message about the error in a dialog.
         * @param aFrame the window to show the dialog
         * @param e the exception to handle
         * @return true if the user has selected to ignore this exception
         */
        public static boolean handleException(JFrame aFrame, Exception e, boolean anExtraButton) {
			// The message panel is fixed at 400 px wide inside the dialog.
			ExceptionDlg eDlg = new ExceptionDlg(aFrame, e, handleExceptionAsComponent(aFrame, e, 400), anExtraButton);
                	eDlg.setVisible(true);
                	// The return status is read before dispose, which removes the detail and probe
                	// listeners.
                	int res = eDlg.getReturnStatus();
                	eDlg.dispose();
                	// Only with the extra button does the first button mean Ignore All;
                	// ExceptionMutex stores this result to ignore later exceptions.
                	return anExtraButton && res==ExceptionDlg.FIRST_BUTTON;
        }
        
        private static void exceptionWindow(Frame aParent, Exception aException) {
    		StringWriter sw = new StringWriter();
    		aException.printStackTrace(new PrintWriter(sw));
    		new MSG_TStackTraceDlg(aParent,sw.toString(),true).setVisible(true);
    	}

        

        private static JComponent handleExceptionAsComponent(Frame aFrame, Exception e, int aWidth) {
                // Logging here means both the dialog path and the panel path record the exception,
                // however the user answers.
                JM_Log.error(e.getMessage(), e);
                return new ExceptionHandler(aFrame, e, aWidth);
        }

        private static void setFixedWidth(Component c, int width) {
                // Sizing to the target width with a very large height first lets the preferred
                // height computed next reflect that width.
                c.setSize(new Dimension(width, Short.MAX_VALUE));
                Dimension d = c.getPreferredSize();
                c.setPreferredSize(new Dimension(width, d.height));
        }
        

}
