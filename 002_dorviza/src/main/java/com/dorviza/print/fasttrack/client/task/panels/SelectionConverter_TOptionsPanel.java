/*
 * Builds a Swing options panel holding one combo box for choosing the target output type, bound to
 * the model's "TargetType" option. The panel creates its own model in the constructor and listens
 * to it. Any "TargetType" change re-runs updateOutputFormat, which stores a default when the
 * option is unset and refreshes the combo box. Localization databases are loaded once in a static
 * block so that the translated labels built during construction can be resolved.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class SelectionConverter_TOptionsPanel
        extends TGF_TAbstractOptionsPanel {

    private TGC_TComboBox iOutputSelector;
    private SelectionConverter_TOptionsModel iModel;

    static {
        // Runs once when the class loads, before any constructor, so these databases are
        // registered before createPanel translates its labels.
        Loc.addDatabase("tgc");
        Loc.addDatabase("jobreport");
        Loc.addDatabase("fasttrack_task");
    }

    public SelectionConverter_TOptionsPanel() {
        super(new SelectionConverter_TOptionsModel());
        // Keeps a typed reference to the model handed to super, so setOption resolves to the
        // model's change-firing override.
        iModel = (SelectionConverter_TOptionsModel) getModel();
        setOpaque(false);
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
        setLayout(new BorderLayout());
        // createPanel assigns iOutputSelector, which updateOutputFormat needs.
        add(BorderLayout.PAGE_START, createPanel());

        // The listener is registered only after the panel is built, because its callback touches
        // iOutputSelector.
        iModel.addPropertyChangeListener(new ModelListener());
    }

    public void update() {
        updateOutputFormat();
    }

    private JPanel createPanel() {
        // the output types that can be selected, with their translated names
        Vector<String> sKeys = new Vector<String>(6);
        Vector<String> vSNames = new Vector<String>(6);
        String sCur = null;
        sCur = "Imposition";
        sKeys.addElement(sCur);
        vSNames.addElement(Loc.translate("fasttrack.filetype." + sCur));

        sCur = "Book";
        sKeys.addElement(sCur);
        vSNames.addElement(Loc.translate("fasttrack.filetype." + sCur));

        sCur = "ImpositionLayer";
        sKeys.addElement(sCur);
        vSNames.addElement(Loc.translate("fasttrack.filetype." + sCur));

        sCur = "PageSlotLayer";
        sKeys.addElement(sCur);
        vSNames.addElement(Loc.translate("fasttrack.filetype." + sCur));

        sCur = "Page";
        sKeys.addElement(sCur);
        vSNames.addElement(Loc.translate("fasttrack.filetype." + sCur));

        sCur = "NormalizedFile";
        sKeys.addElement(sCur);
        vSNames.addElement(Loc.translate("fasttrack.filetype." + sCur));

        sCur = "Sheet";
        sKeys.addElement(sCur);
        vSNames.addElement(Loc.translate("fasttrack.filetype." + sCur));

        sCur = "SheetSide";
        sKeys.addElement(sCur);
        vSNames.addElement(Loc.translate("fasttrack.filetype." + sCur));

        sCur = "Section";
        sKeys.addElement(sCur);
        vSNames.addElement(Loc.translate("fasttrack.filetype." + sCur));

        sCur = "Plate";
        sKeys.addElement(sCur);
        vSNames.addElement(Loc.translate("fasttrack.filetype." + sCur));

        String[] sNames = new String[vSNames.size()];
        vSNames.toArray(sNames);
        // Binds the combo box to the model's "TargetType" option, using the keys as values and
        // sNames as their labels.
        iOutputSelector = new TGC_TComboBox(this.getModel(), "TargetType", sKeys, sNames);

        iOutputSelector.setDisplayName(Loc.translate("ft_task.publishable.OUTPUT_TYPE"));
        iOutputSelector.setMaximumRowCount(15);

        JPanel srcPanel;
        TGC_TParameterGroup paramGroup = new TGC_TParameterGroup();

        srcPanel = new JPanel();
        srcPanel.setOpaque(false);
        srcPanel.setLayout(new BoxLayout(srcPanel, BoxLayout.PAGE_AXIS));
        srcPanel.add(new TGC_TParameterContainer(paramGroup, iOutputSelector, Loc.translate("ft_task.label.OUTPUT_FORMAT")));

        return srcPanel;
    }

    private void updateOutputFormat() {
        Object oKey = this.getModel().getOption("TargetType");
        // An unset option falls back to "Imposition", the first key in the list.
        String targetType = "Imposition";
        if (oKey != null) {
            targetType = (String) oKey;
        }
        // With the option unset, this stores "Imposition" and fires an event. The listener then
        // calls this method again, which reads the same object back. Because setOption sees no
        // change, it fires nothing, and the recursion ends after one round.
        iModel.setOption("TargetType", targetType);
        iOutputSelector.update();
    }

    private class ModelListener
            implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // Changes to other options are ignored.
            if (e.getPropertyName().equals("TargetType")) {
                updateOutputFormat();
            }
        }
    } // end inner class ModelListener

}
