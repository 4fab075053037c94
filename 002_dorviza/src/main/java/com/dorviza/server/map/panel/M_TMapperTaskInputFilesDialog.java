/*
 * Modal dialog showing the mapper-task input files in a table built on the options model and the
 * mapping definition editor, with a small info label above it. It sizes itself and then loads the
 * rows, optionally preselecting a given file. It then reports the table's current selection
 * through getSelectedInputFile.
 */
package com.dorviza.server.map.panel;

import com.barco.bg.core.server.ui.general.BG_TOptionDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class M_TMapperTaskInputFilesDialog extends BG_TOptionDialog {
    private M_IMappingDefinitionEditor iMappingDefinitionEditor;

    private JLabel iInputFilesInfoLabel;
    private M_TMapperTaskInputFilesListTable iInputFilesListTable;

    public M_TMapperTaskInputFilesDialog(Window aOwner, M_TMapperTaskOptionsModel aMapperTaskOptionsModel,
            Hashtable<String, Object> aSelectedInputFile, M_IMappingDefinitionEditor aMappingDefinitionEditor) {
        super(aOwner);
        iMappingDefinitionEditor = aMappingDefinitionEditor;

        setModal(true);

        iInputFilesInfoLabel = new JLabel();
        iInputFilesInfoLabel.putClientProperty("JComponent.sizeVariant", "small");
        iInputFilesInfoLabel.setBorder(new EmptyBorder(3, 1, 3, 1));

        iInputFilesListTable = new M_TMapperTaskInputFilesListTable(this, aMapperTaskOptionsModel,
                iMappingDefinitionEditor);
        iInputFilesListTable.setAllowPublicParameterSupport(false);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(iInputFilesInfoLabel, BorderLayout.PAGE_START);
        panel.add(iInputFilesListTable, BorderLayout.CENTER);

        setContent(panel);

        getYesButton().setVisible(true);
        getCancelButton().setVisible(true);

        // Sizing happens before the rows are loaded; the minimum width is the preferred width plus
        // 20 pixels.
        pack();
        setMinimumSize(new Dimension(getPreferredSize().width + 20, getPreferredSize().height));
        setLocationRelativeTo(null);

        // Load InputFiles into table
        iInputFilesListTable.update();

        // Select given SelectedInputFile
        if (aSelectedInputFile != null)
            iInputFilesListTable.setSelectedInputFile(aSelectedInputFile);
    }

    /**
     * Sets the text of the label above the table; the label stays empty until this is called.
     */
    public void setInfo(String aInfo) {
        iInputFilesInfoLabel.setText(aInfo);
    }

    /**
     * Reads the table's selection at call time; cancel is not overridden here, so it reflects the
     * last selection however the dialog was closed.
     */
    public Hashtable<String, Object> getSelectedInputFile() {
        return iInputFilesListTable.getSelectedInputFile();
    }
}
