/*
 * A plate table that disallows column selection and removes the gaps between cells. It picks
 * renderers by cell class: plain JLabel cells and PLV_StatusLabel cells. Both renderer classes add
 * nothing to BV_Renderer.LabelRenderer, so the two kinds of cell are drawn the same way.
 */
package com.dorviza.print.fasttrack.client.plugins.plateview;

import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Renderer;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Table;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.table.TableModel;

public class PLV_TablePlates extends BV_Table {

    public PLV_TablePlates(TableModel dm) {
        super(dm);

        setColumnSelectionAllowed(false);
        setIntercellSpacing(new Dimension(0, 0));

        // Each class key only matches cells whose column class is exactly that type, so
        // PLV_StatusLabel cells need their own entry.
        setDefaultRenderer(JLabel.class, new PlatesLabelRenderer());
        setDefaultRenderer(PLV_StatusLabel.class, new PlatesStatusRenderer());

    }

    //////////////////////// INNER CLASSES ////////////////

    public static class PlatesLabelRenderer extends BV_Renderer.LabelRenderer {
    }

    public static class PlatesStatusRenderer extends BV_Renderer.LabelRenderer {
    }
}
