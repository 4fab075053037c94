/*
 * Modal dialog for adding a mapper-task input file or editing an existing one. The file is held as
 * a Hashtable of options keyed "FileNumber", "FileType", "TextEncoding", "FieldSeparator",
 * "QuoteCharacter", "IgnoreLineBreaks" and "IgnoreFirstLine". The inner panel binds its widgets to
 * that table through an options adapter and locks the CSV-only options unless "FileType" is "CSV".
 * On confirmation the dialog checks the file number against the options model. When an in-use file
 * changes type, it asks the user and then removes dependent parameters and repeating contents from
 * both the mapping definition editor and the model.
 */
package com.dorviza.server.map.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ui.GenChooser.ResourceFilter;
import com.barco.bg.core.server.ui.GenChooser.ResourceFilter_Ext;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.general.BG_TBG_TURL;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TSpinner;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterUnlocker;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;
import com.dorviza.server.map.panel.ui.M_TFieldSeparatorCombobox;
import com.dorviza.server.map.panel.ui.M_TQuoteCharacterCombobox;
import com.dorviza.server.map.panel.ui.M_TTextEncodingCombobox;

import java.awt.Dimension;
import java.awt.Window;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class M_TMapperTaskInputFileEditDialog extends BG_TOptionDialog {
    /**
     * Options model used to look up existing input files, whether a file is in use, its
     * dependents, and the next file number for a new file.
     */
    private M_TMapperTaskOptionsModel iModel;
    /**
     * Snapshot of the edited table taken at construction, or null when adding; it keeps the file
     * number and type as they were on opening so validation can tell whether either changed.
     */
    private Hashtable<String, Object> iOriginalInputFile;
    /**
     * Result of the dialog; it stays null until yes() accepts a valid input file, so a cancelled
     * dialog yields null from getInputFile.
     */
    private Hashtable<String, Object> iInputFile;

    /**
     * Receives removals of dependents during validation, when an in-use input file changes type.
     */
    private M_IMappingDefinitionEditor iMappingDefinitionEditor;

    private InputFileEditPanel iInputFileEditPanel;

    public M_TMapperTaskInputFileEditDialog(Window aOwner, M_TMapperTaskOptionsModel aMapperTaskOptionsModel,
            Hashtable<String, Object> aInputFile, M_IMappingDefinitionEditor aMappingDefinitionEditor) {
        super(aOwner);
        setHeightForWidth(true);

        iModel = aMapperTaskOptionsModel;
        if (aInputFile != null) {
            // Shallow copy, because the panel edits aInputFile itself; without it the comparison
            // values in isValidInputFile would follow the edits.
            iOriginalInputFile = new Hashtable<>(aInputFile);
        }
        iMappingDefinitionEditor = aMappingDefinitionEditor;

        // Setup dialog
        if (aInputFile != null) {
            setTitle(Loc.translate("ecmap.inputfile.setupinputfilex", (Integer) aInputFile.get("FileNumber")));
        } else {
            setTitle(Loc.translate("ecmap.inputfile.addinputfile"));
        }
        setModal(true);

        // A null argument makes the panel build a default table for a new file.
        iInputFileEditPanel = new InputFileEditPanel(aInputFile);
        setContent(iInputFileEditPanel);

        getYesButton().setVisible(true);
        getCancelButton().setVisible(true);

        // Size is fixed before update() loads values into the widgets; the minimum width is the
        // preferred width plus 20, e.g. 400 gives 420.
        pack();
        setMinimumSize(new Dimension(getPreferredSize().width + 20, getPreferredSize().height));
        setLocationRelativeTo(null);
        iInputFileEditPanel.update();
    }

    public Hashtable<String, Object> getInputFile() {
        return iInputFile;
    }

    public void yes() {
        // Commit pending edits of the window's components
        BG_TSwingUtilities.commitWindow(this);

        // Check if input file is valid
        if (!isValidInputFile()) {
            // Returning without calling super.yes() keeps the dialog open so the user can correct
            // the number or keep the old type.
            return;
        }

        // A copy is stored, so the caller's result is not affected when cancel() later clears the
        // panel's reference.
        iInputFile = new Hashtable<>(iInputFileEditPanel.getInputFile());
        // The example file is kept per file number outside the input-file table, and it is looked
        // up again by number when a dialog is next opened.
        M_TMapperTaskUtils.setExampleFile((Integer) iInputFile.get("FileNumber"),
                iInputFileEditPanel.getSelectedExampleFile());
        super.yes();
    }

    /**
     * Only the panel's table reference is cleared; the dialog's result is left as is, so it stays
     * null unless yes() succeeded.
     */
    public void cancel() {
        iInputFileEditPanel.setInputFile(null);
        super.cancel();
    }

    /**
     * The first pass sizes the window, invalidating the content panel forces its layout to be
     * recomputed, and the second pass picks up the resulting size; height-for-width layout is
     * enabled in the constructor.
     */
    public void pack() {
        super.pack();
        iInputFileEditPanel.invalidate();
        super.pack();
    }

    public Dimension getPreferredSize() {

        // Do not limit size on Mac OS
        if (!BG_TSystem.MAC_OS_X) {
            // Width is raised to a 400-pixel floor, e.g. a computed 320x250 becomes 400x250; the
            // height is left as computed.
            Dimension size = super.getPreferredSize();
            if (size.width < 400) {
                size.width = 400;
            }
            return size;
        }
        return super.getPreferredSize();
    }

    /**
     * Has side effects: a true result after a confirmed type change means dependents were already
     * removed from the editor and the model.
     */
    private boolean isValidInputFile() {
        Hashtable inputFile = iInputFileEditPanel.getInputFile();
        // Validate if FileNumber isn't used yet
        Integer fileNumber = (Integer) inputFile.get("FileNumber");
        // Passes when editing and the number equals the original, or when the model has no file
        // with that number. E.g. editing file 3 and keeping 3 passes although file 3 exists, while
        // adding a file as 3 fails if it exists.
        if ((iOriginalInputFile != null && iOriginalInputFile.get("FileNumber").equals(fileNumber))
                || iModel.getInputFile(fileNumber) == null) {
            // Validate if changing the input FileType is not conflicting with the output format
            String inputFileType = (String) inputFile.get("FileType");
            // A new file (null original) skips this check, and a type change on a file that is not
            // in use passes without asking.
            if (iOriginalInputFile != null && !iOriginalInputFile.get("FileType").equals(inputFileType)) {
                if (iModel.isInputFileInUse(fileNumber)) {
                    String outputFormat = (String) iModel.getOption("OutputFormat");
                    // A result of 2 is taken as declining; the dialog stays open and nothing is
                    // removed.
                    if (Msg.yesc(this,
                            Loc.translate("ecmap.inputfile.changefiletype.inuse.message", fileNumber,
                                    Loc.translate("ecmap.inputfile.filetype." + inputFileType.toLowerCase())),
                            Loc.translate("ecmap.inputfile.changefiletype.inuse.info",
                                    Loc.translate("ecmap.outputformat." + outputFormat.toLowerCase()),
                                    fileNumber)) == 2) {
                        return false;
                    }

                    // Delete repeating content that depends on this input file
                    List repeatingContentList = iModel.getRepeatingContentListForInputFile(fileNumber);

                    // Delete parameters that depend on this input file
                    List parameterList = iModel.getMappingParametersForInputFile(fileNumber);

                    // The same two lists go first to the mapping definition editor, then to the
                    // options model.
                    iMappingDefinitionEditor.removeRepeatingContents(repeatingContentList);
                    iMappingDefinitionEditor.removeParameters(parameterList);
                    iModel.removeParameters(parameterList);
                    iModel.removeRepeatingContents(repeatingContentList);
                }
            }

            return true;
        } else {
            // On a number clash, an error is shown and false keeps the dialog open.
            Msg.err(this, Loc.translate("ecmap.inputfile.alreadydefined.message", fileNumber),
                    Loc.translate("ecmap.inputfile.alreadydefined.info"));
            return false;
        }
    }

    // ====================== InputFileEditPanel =====================

    private class InputFileEditPanel extends javax.swing.JPanel {
        /**
         * This filter is offered in the example-file chooser only while the type is "XML".
         */
        private final ResourceFilter iXMLFileFilter = new ResourceFilter_Ext("xml",
                Loc.translate("ecmap.inputfile.filetype.xmlfiles"));
        private TGC_TParameterManager iParameterManager;
        /**
         * The table the widgets edit; it is replaced by defaults when null, and the dialog's
         * cancel sets it back to null.
         */
        private Hashtable<String, Object> iInputFile;
        private TGC_TSpinner iFileNumber;
        private TGC_TComboBox iFileType;
        private M_TTextEncodingCombobox iTextEncoding;
        private M_TFieldSeparatorCombobox iFieldSeparator;
        private M_TQuoteCharacterCombobox iQuoteCharacter;
        private TGC_TCheckBox iIgnoreLineBreaks;
        private TGC_TCheckBox iFirstLineContainsFieldNames;
        private ExampleFileTextField iExampleFile;

        public InputFileEditPanel(Hashtable<String, Object> inputFile) {
            iInputFile = inputFile;
            // Defaults for a new file are the model's next number, a type derived from the example
            // stored for that number, an empty encoding and quote character, a comma separator and
            // both flags off.
            if (iInputFile == null) {
                iInputFile = new Hashtable<>();
                iInputFile.put("FileNumber", M_TMapperTaskInputFileEditDialog.this.iModel.getNextInputFileNumber());
                iInputFile.put("FileType", getDefaultFileType(
                        M_TMapperTaskInputFileEditDialog.this.iModel.getNextInputFileNumber()));
                iInputFile.put("TextEncoding", "");
                iInputFile.put("FieldSeparator", ",");
                iInputFile.put("QuoteCharacter", "");
                iInputFile.put("IgnoreLineBreaks", Boolean.FALSE);
                iInputFile.put("IgnoreFirstLine", Boolean.FALSE);
            }
            // Bound widgets read and write this table through the adapter, so the table holds the
            // current edit state.
            TGF_TOptionsAdapter optionsAdapter = new TGF_TOptionsAdapter(iInputFile);
            TGC_TParameterGroup parameterGroup = new TGC_TParameterGroup(true);

            iFileNumber = new TGC_TSpinner(optionsAdapter, "FileNumber");
            // The spinner accepts 1 to 99 in steps of 1; the bound value is loaded later by
            // update().
            iFileNumber.setModel(new SpinnerNumberModel(1, 1, 99, 1));
            iFileNumber.setHorizontalAlignment(11);
            iFileType = new TGC_TComboBox(optionsAdapter, "FileType", getFileTypes(), getFileTypeNames());
            iTextEncoding = new M_TTextEncodingCombobox(optionsAdapter, "TextEncoding");
            iFieldSeparator = new M_TFieldSeparatorCombobox(optionsAdapter, "FieldSeparator");
            iQuoteCharacter = new M_TQuoteCharacterCombobox(optionsAdapter, "QuoteCharacter");
            iIgnoreLineBreaks = new TGC_TCheckBox(optionsAdapter,
                    Loc.translate("ecmap.inputfile.edit.ignorelinebreaks"), "IgnoreLineBreaks");
            iFirstLineContainsFieldNames = new TGC_TCheckBox(optionsAdapter,
                    Loc.translate("ecmap.inputfile.edit.ignorefirstline"), "IgnoreFirstLine");
            iExampleFile = new ExampleFileTextField();
            iExampleFile.setColumns(20);

            BG_TInfoTextArea ignoreHeaderLineInfo = new BG_TInfoTextArea(
                    Loc.translate("ecmap.inputfile.ignorefirstline.info"));

            TGC_TParameterContainer containerFileNumber = new TGC_TParameterContainer(parameterGroup, iFileNumber,
                    Loc.translate("ecmap.inputfile.edit.filenumber"));
            TGC_TParameterContainer containerFileType = new TGC_TParameterContainer(parameterGroup, iFileType,
                    Loc.translate("ecmap.inputfile.edit.filetype"));
            TGC_TParameterContainer containerTextEncoding = new TGC_TParameterContainer(parameterGroup, iTextEncoding,
                    Loc.translate("ecmap.inputfile.edit.textencoding"), true);
            TGC_TParameterContainer containerFieldSeparator = new TGC_TParameterContainer(parameterGroup, iFieldSeparator,
                    Loc.translate("ecmap.inputfile.edit.fieldseparator"), true);
            TGC_TParameterContainer containerQuoteCharacter = new TGC_TParameterContainer(parameterGroup, iQuoteCharacter,
                    Loc.translate("ecmap.inputfile.edit.quotecharacter"), true);
            TGC_TParameterContainer containerIgnoreLineBreaks = new TGC_TParameterContainer(parameterGroup, iIgnoreLineBreaks);
            TGC_TParameterContainer containerFirstLineContainsFieldNames = new TGC_TParameterContainer(parameterGroup, iFirstLineContainsFieldNames);
            TGC_TParameterContainer containerIgnoreHeaderLineInfo = new TGC_TParameterContainer(parameterGroup,
                    ignoreHeaderLineInfo, null, true);
            TGC_TParameterContainer containerExampleFile = new TGC_TParameterContainer(parameterGroup, iExampleFile,
                    Loc.translate("ecmap.inputfile.edit.examplefile"), true);
            TGC_TParameterContainer containerExampleFileInfo = new TGC_TParameterContainer(parameterGroup,
                    new BG_TInfoTextArea(Loc.translate("ecmap.inputfile.examplefile.info")), null, true);
            // This tests the argument, not iInputFile, so the number is locked only for edits,
            // keeping it equal to the original that validation compares against.
            if (inputFile != null) {
                containerFileNumber.setEnabled(false);
            }

            setOpaque(false);
            setLayout(new BG_TPageBoxLayout());

            add(containerFileNumber);
            add(containerFileType);
            add(new TGC_TParameterSeparator());
            add(containerTextEncoding);
            add(containerFieldSeparator);
            add(containerQuoteCharacter);
            add(containerIgnoreLineBreaks);
            add(containerFirstLineContainsFieldNames);
            add(containerIgnoreHeaderLineInfo);
            add(new TGC_TParameterSeparator());
            add(containerExampleFile);
            add(containerExampleFileInfo);

            iFileNumber.addChangeListener(new FileNumberChangeHandler());
            iIgnoreLineBreaks.addChangeListener(new IgnoreLineBreaksChangeHandler());

            // Setup parameter manager
            iParameterManager = new TGC_TParameterManager();
            // Each CSV-only container is unlocked only while the adapter's "FileType" equals
            // "CSV", so "XML" locks encoding, separator, quote, both flags and the header-line
            // info.
            iParameterManager.addLocker(containerTextEncoding, new TGC_TParameterUnlocker(optionsAdapter, "FileType",
                    "CSV"));
            iParameterManager.addLocker(containerFieldSeparator, new TGC_TParameterUnlocker(optionsAdapter, "FileType",
                    "CSV"));
            iParameterManager.addLocker(containerQuoteCharacter, new TGC_TParameterUnlocker(optionsAdapter, "FileType",
                    "CSV"));
            iParameterManager.addLocker(containerIgnoreLineBreaks, new TGC_TParameterUnlocker(optionsAdapter, "FileType",
                    "CSV"));
            iParameterManager.addLocker(containerFirstLineContainsFieldNames, new TGC_TParameterUnlocker(optionsAdapter, "FileType",
                    "CSV"));
            iParameterManager.addLocker(containerIgnoreHeaderLineInfo, new TGC_TParameterUnlocker(optionsAdapter, "FileType",
                    "CSV"));

            // A "FileType" switch refreshes the locks and the example-file filter through this
            // listener.
            optionsAdapter.addOptionChangeListener(new OptionChangeHandler());
        }

        public void setInputFile(Hashtable<String, Object> inputFile) {
            iInputFile = inputFile;
        }

        public Hashtable<String, Object> getInputFile() {
            return iInputFile;
        }

        /**
         * Returns the field's URL, or null if reading it throws; the exception is only printed.
         */
        public BG_TURL getSelectedExampleFile() {
            BG_TURL url = null;
            try {
                url = iExampleFile.GetBG_TURL();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return url;
        }

        /**
         * Loads every widget from the table first, because the lock state and the filter computed
         * afterwards depend on the loaded "FileType".
         */
        public void update() {
            iFileNumber.update();
            iFileType.update();
            iTextEncoding.update();
            iFieldSeparator.update();
            iQuoteCharacter.update();
            iIgnoreLineBreaks.update();
            iFirstLineContainsFieldNames.update();
            iExampleFile.update();
            iParameterManager.update();
            updateExampleFileFilter();
        }

        /**
         * Falls back to "XML" when no example is stored for the number or its file info is
         * unavailable; any other type reported gives "CSV", e.g. a stored example reported as
         * "CSV" yields "CSV".
         */
        private String getDefaultFileType(Integer inputFileNumber) {
            BG_TURL exampleFile = M_TMapperTaskUtils.getExampleFile(inputFileNumber);
            if (exampleFile == null) {
                return "XML";
            }
            BG_TFileInfo fileInfo = M_TMapperTaskUtils.getFileInfo(exampleFile);
            if (fileInfo == null) {
                return "XML";
            }
            return "XML".equals(fileInfo.GetFileType()) ? "XML" : "CSV";
        }

        /**
         * The order XML, CSV must line up with getFileTypeNames, which is built from this same
         * list.
         */
        private Vector<String> getFileTypes() {
            Vector fileTypes = new Vector();
            fileTypes.add("XML");
            fileTypes.add("CSV");
            return fileTypes;
        }

        private String[] getFileTypeNames() {
            Vector fileTypes = getFileTypes();
            String[] fileTypeNames = new String[fileTypes.size()];
            for (int i = 0; i < fileTypes.size(); i++) {
                // The key is built from the lower-cased type plus "file", e.g. "XML" gives
                // "ecmap.inputfile.filetype.xmlfile".
                fileTypeNames[i] = Loc.translate(
                        "ecmap.inputfile.filetype." + ((String) fileTypes.get(i)).toLowerCase() + "file");
            }
            return fileTypeNames;
        }

        private void updateExampleFileFilter() {
            // For XML the XML filter is added and selected; otherwise it is removed and the
            // chooser's accept-all filter is selected, so any file can be picked.
            if ("XML".equals((String) iInputFile.get("FileType"))) {
                iExampleFile.AddFilter(iXMLFileFilter);
                iExampleFile.setSelectedFilter(iXMLFileFilter);
            } else {
                iExampleFile.RemoveFilter(iXMLFileFilter);
                iExampleFile.setSelectedFilter(iExampleFile.GetGenChooser().getAcceptAllFileFilter());
            }
        }

        // ----------------------- ChangeHandler ------------------

        private class FileNumberChangeHandler implements ChangeListener {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Shows the example stored for the spinner's current value, so the field follows
                // the number as it changes.
                Integer inputFileNumber = (Integer) iFileNumber.getValue();
                iExampleFile.update(inputFileNumber);
            }
        }

        private class IgnoreLineBreaksChangeHandler implements ChangeListener {
            @Override
            public void stateChanged(ChangeEvent e) {
                Boolean ignoreLineBreaks = iIgnoreLineBreaks.isSelected();
                // Ignoring line breaks disables the first-line option and writes false into the
                // table, which update() then shows. Clearing it only re-enables the checkbox and
                // does not restore the earlier value.
                iFirstLineContainsFieldNames.setEnabled(!ignoreLineBreaks);
                if (ignoreLineBreaks) {
                    iInputFile.put("IgnoreFirstLine", Boolean.FALSE);
                    iFirstLineContainsFieldNames.update();
                }
            }
        }

        // ----------------------- OptionChangeHandler ------------------

        private class OptionChangeHandler implements TGF_IOptionChangeListener {
            public void optionChange(TGF_TOptionChangeEvent e) {
                // Only "FileType" changes need handling, since the locks and the filter depend on
                // nothing else.
                if ("FileType".equals(e.getOptionName())) {
                    iParameterManager.update();
                    updateExampleFileFilter();
                }
            }
        }

        // ---------------------- ExampleFileTextField ---------------------- 

        private class ExampleFileTextField extends BG_TBG_TURL {
            public ExampleFileTextField() {
                super(false);
            }

            public void update() {
                // Uses the number held in the table.
                update((Integer) iInputFile.get("FileNumber"));
            }

            public void update(Integer aInputFileNumber) {
                BG_TURL url = M_TMapperTaskUtils.getExampleFile(aInputFileNumber);
                iExampleFile.update(url, null);
            }
        }
    }
}
