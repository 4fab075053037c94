/*
 * Status bar with a status text on the leading side and the server name, user name and a to-do
 * indicator on the trailing side. The constructor builds the labels and registers a to-do listener
 * for the current user; dispose removes it again with the same user string. Each count update from
 * TDV_TMiscChecker is written into the to-do label along with a tooltip, and clicking that label
 * opens the to-do list through the proxy provider given to setProxyProvider. Label borders depend
 * on the platform look and are chosen once in the static block.
 */
package com.dorviza.server.shuttle.appl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.todo.todolist.TD_TPilotPlugin;
import com.barco.bg.core.server.todo.utl.TDV_ITodoUpdateListener;
import com.barco.bg.core.server.todo.utl.TDV_TMiscChecker;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TEmphasizedLabelUI;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class SH_TStatusBar extends JPanel
{

    private static final BG_TImageIcon TODO_ICON = BG_TImageIcon.LoadImageFor("todo_action_16x16"); //$NON-NLS-1$

    /**
     * Set by the static block below, which runs when the class loads, before any instance's build
     * reads it.
     */
    private static Border LABEL_BORDER;

    /**
     * Stays null until setProxyProvider is called; a click on the to-do label passes whatever
     * value is set at that moment.
     */
    private PL_TProxyProvider iProxyProvider;

    private JLabel iStatusLabel;
    private JLabel iServerNameLabel;
    private JLabel iUserNameLabel;
    private JLabel iTodoLabel;

    /**
     * The same handler instance is used to add and to remove the listener, so the removal can
     * match it.
     */
    private TodoUpdateHandler iTodoUpdateHandler = new TodoUpdateHandler();

    public SH_TStatusBar()
    {
        super(new BorderLayout());
        build();

        installTodoListener();
    }

    public void setProxyProvider(PL_TProxyProvider aProxyProvider)
    {
        iProxyProvider = aProxyProvider;
    }

    public void setStatus(String aStatus)
    {
        iStatusLabel.setText(aStatus);
    }

    public void setStatusVisible(boolean aVisible)
    {
        iStatusLabel.setVisible(aVisible);
    }

    public void setServerName(String aServerName)
    {
        iServerNameLabel.setText(Loc.translate("s.sb.SERVER", aServerName)); //$NON-NLS-1$
    }

    public void setUserInfo(BG_TUserInfo aUserInfo)
    {
        // aUserInfo must not be null: the label shows its user id and the tooltip shows its
        // toString2 text.
        iUserNameLabel.setText(Loc.translate("s.sb.USER", aUserInfo.GetUserId())); //$NON-NLS-1$
        iUserNameLabel.setToolTipText(aUserInfo.toString2());
    }

    public void dispose()
    {
        uninstallTodoListener();
    }

    private void build()
    {
        iStatusLabel = new JLabel();
        iStatusLabel.setBorder(LABEL_BORDER);

        iServerNameLabel = new JLabel();
        iServerNameLabel.setBorder(LABEL_BORDER);

        iUserNameLabel = new JLabel();
        iUserNameLabel.setBorder(LABEL_BORDER);

        iTodoLabel = new JLabel(TODO_ICON);
        iTodoLabel.setBorder(LABEL_BORDER);
        iTodoLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        iTodoLabel.addMouseListener(new TodoMouseHandler());

        // On macOS, one shared BG_TEmphasizedLabelUI is installed on all four labels.
        if (BG_TSystem.MAC_OS_X)
        {
            BG_TEmphasizedLabelUI ui = new BG_TEmphasizedLabelUI();
            iStatusLabel.setUI(ui);
            iServerNameLabel.setUI(ui);
            iUserNameLabel.setUI(ui);
            iTodoLabel.setUI(ui);
        }

        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.LINE_AXIS));
        statusPanel.setOpaque(false);
        statusPanel.add(iStatusLabel);

        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.LINE_AXIS));
        infoPanel.setOpaque(false);
        infoPanel.add(iServerNameLabel);
        infoPanel.add(iUserNameLabel);
        infoPanel.add(iTodoLabel);

        // BEFORE_LINE_BEGINS and AFTER_LINE_ENDS follow component orientation, so in a
        // left-to-right layout the status sits at the left and the info at the right.
        this.add(statusPanel, BorderLayout.BEFORE_LINE_BEGINS);
        this.add(infoPanel, BorderLayout.AFTER_LINE_ENDS);

    }

    private void installTodoListener()
    {
        // A failed registration is printed and ignored; the bar still shows, but the to-do count
        // is not updated.
        try
        {
            TDV_TMiscChecker todoChecker = TDV_TMiscChecker.getInstance();
            todoChecker.addTodoUpdateListener(UserInfo.Who().toString2(), null, null, iTodoUpdateHandler);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void uninstallTodoListener()
    {
        // Unlike install, this has no try/catch, so any exception here propagates to the caller of
        // dispose.
        TDV_TMiscChecker todoChecker = TDV_TMiscChecker.getInstance();
        todoChecker.removeTodoUpdateListener(UserInfo.Who().toString2(), null, null, iTodoUpdateHandler);
    }

    static
    {
        // macOS and the Windows 7 look get plain 5-pixel side padding; other looks add a lowered
        // etched frame around the same padding.
        if (BG_TSystem.MAC_OS_X)
        {
            LABEL_BORDER = new EmptyBorder(0, 5, 0, 5);
        }
        else if (BG_TSystem.useWindows7LookAndFeel())
        {
            LABEL_BORDER = new EmptyBorder(0, 5, 0, 5);
        }
        else
        {
            LABEL_BORDER = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                    BorderFactory.createEmptyBorder(0, 5, 0, 5));
        }
    }

    private class TodoMouseHandler extends MouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent aE)
        {
            TD_TPilotPlugin.showShuttleToDoList(iProxyProvider);
        }
    }

    private class TodoUpdateHandler implements TDV_ITodoUpdateListener
    {
        /**
         * Shows the count as the label text with a singular or plural tooltip, then revalidates
         * and repaints the whole bar, because longer text can change the layout. E.g. a count of 3
         * shows "3" with the multiple-to-dos text built from 3.
         */
        @Override
        public void SetTodoCount(int aCount)
        {
            String countStr = Integer.toString(aCount);
            iTodoLabel.setText(countStr);

            String tooltipText = getTodoToolTipText(aCount);
            iTodoLabel.setToolTipText(tooltipText);

            SH_TStatusBar.this.revalidate();
            SH_TStatusBar.this.repaint();
        }

        private String getTodoToolTipText(int aCount)
        {
            String s;
            // Only a count of exactly 1 uses the singular text; 0 and every larger count use the
            // plural text with the number.
            if (aCount == 1)
            {
                s = Loc.translate("todolist.status.onetodo");
            }
            else
            {
                s = Loc.translate("todolist.status.multipletodos", Integer.valueOf(aCount));
            }
            return s;
        }
    }
}
