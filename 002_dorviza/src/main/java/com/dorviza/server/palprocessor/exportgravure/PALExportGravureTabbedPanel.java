/*
 * Tabbed panel that shows translated tab titles from exportgravurepanel.tab. keys and keeps the
 * raw titles in insertion order. getIndex then maps a raw title to its position, -1 if absent.
 */
package com.dorviza.server.palprocessor.exportgravure;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TTabbedPanel;

import java.awt.Component;
import java.util.Vector;

public class PALExportGravureTabbedPanel extends BG_TTabbedPanel {

    private static final long serialVersionUID = 1L;
    private Vector<String> iTitles = new Vector<String>();

    public PALExportGravureTabbedPanel(int tabAlignment) {
        super(tabAlignment);
    }

    @Override
    public void addTab(final String title, final Component component) {
        super.addTab(Loc.translate("exportgravurepanel.tab." + title), component);
        iTitles.add(title);
    }

    public int getIndex(final String title) {
        return iTitles.indexOf(title);
    }
}
