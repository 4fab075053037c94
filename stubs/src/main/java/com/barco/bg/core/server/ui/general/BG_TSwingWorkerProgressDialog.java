// Stand-in for the platform's progress dialog around a SwingWorker (BG_TSwingWorkerProgressDialog): modal while the worker runs, closes when it is done.
package com.barco.bg.core.server.ui.general;

import java.awt.BorderLayout;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class BG_TSwingWorkerProgressDialog extends JDialog implements PropertyChangeListener
{
    private SwingWorker<?, ?> iWorker;
    private JLabel iMessage = new JLabel(" ");
    private JProgressBar iProgressBar = new JProgressBar(0, 100);
    private JButton iCancel = new JButton("Cancel");

    public BG_TSwingWorkerProgressDialog(Window pOwner)
    {
        super(pOwner, ModalityType.APPLICATION_MODAL);
        JPanel p = new JPanel(new BorderLayout(10, 10));
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        p.add(iMessage, BorderLayout.NORTH);
        p.add(iProgressBar, BorderLayout.CENTER);
        JPanel s = new JPanel();
        s.add(iCancel);
        p.add(s, BorderLayout.SOUTH);
        getContentPane().add(p);
        iCancel.setVisible(false);
        iCancel.addActionListener(e -> {
            if (iWorker != null) iWorker.cancel(true);
            setVisible(false);
        });
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    public void setSwingWorker(SwingWorker<?, ?> pWorker)
    {
        if (iWorker != null) iWorker.removePropertyChangeListener(this);
        iWorker = pWorker;
        if (iWorker != null) iWorker.addPropertyChangeListener(this);
    }

    public void setCancelSwingWorkerAllowed(boolean pAllowed)
    {
        iCancel.setVisible(pAllowed);
    }

    public void setMessage(String pMessage)
    {
        iMessage.setText(pMessage);
    }

    public JProgressBar getProgressBar()
    {
        return iProgressBar;
    }

    /**
     * Shows the dialog (modal) unless the worker has already finished; returns when it is done or cancelled.
     */
    public void requestVisible()
    {
        if (iWorker == null || !iWorker.isDone()) {
            setVisible(true);
        }
    }

    public void propertyChange(PropertyChangeEvent pEvent)
    {
        if ("progress".equals(pEvent.getPropertyName())) {
            iProgressBar.setValue((Integer)pEvent.getNewValue());
        } else if ("state".equals(pEvent.getPropertyName()) && pEvent.getNewValue() == SwingWorker.StateValue.DONE) {
            SwingUtilities.invokeLater(() -> setVisible(false));
        }
    }
}
