// Stand-in for the platform's config-editor plug-in contract (CFS_IPlugIn): a node of the config editor's tree with its panel, consolidation and tree editing.
package com.barco.bg.core.server.ui.cfsedt;

import javax.swing.Icon;
import javax.swing.JPanel;

public interface CFS_IPlugIn
{
    /** Who may open the plug-in's page. */
    enum AccessLevel { USER, ADMIN }

    /** Licence feature the page needs, or null. */
    String GetLicense();

    default Icon GetIcon()
    {
        return null;
    }

    default AccessLevel GetAccessLevel()
    {
        return AccessLevel.USER;
    }

    JPanel GetConfigPanel();

    /** Fills the panel from the stored settings. */
    void RecallConfigPanel(JPanel pPanel);

    /** Stores the panel's settings; returns an error text, or null when stored. */
    String Consolidate() throws Exception;

    CFS_IPlugIn CreateChild() throws Exception;

    Object CopyTo() throws Exception;

    boolean PasteFrom(Object pCopy) throws Exception;

    boolean RemoveFromParent() throws Exception;

    boolean Rename(String pNewName) throws Exception;
}
