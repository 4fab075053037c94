/*
 * Offers two actions on the selected file URLs. The info action opens a file-info dialog for each
 * URL, and the summary menu action opens one summary dialog covering all of them. Both use this
 * object as listener and are told apart by action command, while selectionChanged sets their
 * enabled state from the URL count.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_EException;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.fileinfo.FI_TDialog;
import com.barco.bg.core.server.ui.fileinfo.def.FI_TData;
import com.barco.bg.core.server.ui.fileinfo.summary.FI_TSumData;
import com.barco.bg.core.server.ui.general.BG_TAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JMenuItem;

public class FT_ShowInfoOperation extends FT_FileOperation implements ActionListener {

    // Member Fields

    private BG_TAction iInfoAction = null;

    // Construction
    private static final String sActionCodeSumary = "summary";
    /**
     * Command values that actionPerformedImpl compares against to choose between the two dialogs.
     */
    private static final String sActionCodeInfo = "info";

    public FT_ShowInfoOperation(FT_Selection selection) {
        super(selection);
    }

    public FT_MenuAction getAction() {
        if (iAction == null) {
            iAction = new FT_MenuAction(Loc.translate("ft_task.summary"), sActionCodeSumary, this);
        }
        return iAction;
    }

    /**
     * Created once, added to the toolbar, and disabled until selectionChanged enables it.
     */
    public BG_TAction getActionInfo() {
        if (iInfoAction == null) {
            iInfoAction = new BG_TAction(Loc.translate("ft_task.info"), "f_info", this);
            iInfoAction.setAdd2Toolbar(true);
            iInfoAction.setActionCommand(sActionCodeInfo);
            iInfoAction.setEnabled(false);
            iInfoAction.putValue(javax.swing.Action.SHORT_DESCRIPTION, Loc.translate("ft_task.tooltip.info"));

        }
        return iInfoAction;
    }

    /**
     * Builds the popup item from the toolbar action but drops its icon.
     */
    public JMenuItem getPopupMenuItem() {
        JMenuItem item = new JMenuItem(getActionInfo());
        item.setIcon(null);
        return item;
    }

    // Callbacks

    public void selectionChanged(boolean multiLineSelection) {
        Collection selectedUrls = getSelectedUrls();
        // Info needs at least one URL and summary needs at least two. For example, a single URL
        // enables info but not summary.
        getActionInfo().setEnabled(selectedUrls != null && !selectedUrls.isEmpty());
        getAction().setEnabled(selectedUrls != null && selectedUrls.size() > 1);
    }

    /**
     * Reports only the info action's state, not the summary action's.
     */
    public boolean isEnabled() {
        return getActionInfo().isEnabled();
    }

    public void actionPerformedImpl(ActionEvent e) throws Exception {

        Collection selectedUrls = getSelectedUrls();
        // The selection is read again when the action fires; a null or empty selection does
        // nothing.
        if (selectedUrls == null || selectedUrls.isEmpty())
            return;


        if (sActionCodeInfo.equals(e.getActionCommand())) {
            for (Iterator i = selectedUrls.iterator(); i.hasNext();) {
                BG_TURL url = null;
                try {
                    url = (BG_TURL) i.next();
                    FI_TDialog.ShowInfo(
                            getFrame(),
                            new FI_TData(url, Finder.getFileServer(), Finder.getCMSServer()), true);
                } catch (BG_EException ex) {
                    // A missing file shows an error and the loop moves on to the next URL. Any
                    // other BG_EException propagates and skips the remaining dialogs.
                    if ("BG_ECouldNotGetFileInfo".equals(ex.GetSubClassName()))
                        msgError(null, Loc.translate("FT.Error.FileNotFound", url.toString2()));
                    else
                        throw ex;
                }
            }
        }
        if (sActionCodeSumary.equals(e.getActionCommand())) {
            // Builds a typed array of the URLs, since the summary data takes an array rather than
            // a collection.
            BG_TURL[] urlsSummary = new BG_TURL[selectedUrls.size()];
            selectedUrls.toArray(urlsSummary);
            FI_TDialog.ShowInfo(
                    getFrame(),
                    new FI_TSumData(urlsSummary, Finder.getFileServer()),
                    true);


        }
    }
}
