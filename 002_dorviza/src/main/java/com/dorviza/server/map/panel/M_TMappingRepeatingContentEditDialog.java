/*
 * Runs a modal dialog that adds, inserts or edits one repeating-content entry, which is a
 * hashtable of options keyed by names such as InputFileNumber, XPathQuery, Mode, LineNumber and
 * CreateFieldParameters. The inner panel binds its widgets to that hashtable through an options
 * adapter. It shows an XML card with an XPath query or a CSV card with mode, line number and a
 * create-parameters checkbox, depending on the input file's type. On yes, pending edits are
 * committed and then validated. When an existing entry's CSV mode or its input file changes, the
 * user is asked to confirm, and then the mapping parameters tied to the entry are removed from
 * both the editor and the model. Cancel replaces the panel's hashtable with null, so callers read
 * null afterwards.
 */
package com.dorviza.server.map.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TTextFieldButtonUI;
import com.barco.bg.core.server.ui.general.BG_TTextFieldPane;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TSpinner;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextFieldContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Callers read getRepeatingContent after the dialog closes: the edited hashtable after yes, null
 * after cancel.
 */
public class M_TMappingRepeatingContentEditDialog extends M_TMappingEditDialog {
    
    /**
     * Copy of the entry as it was when the dialog opened, or null when adding. The panel edits the
     * caller's hashtable directly, so this copy is the only record of the old Mode and
     * InputFileNumber that validation compares against.
     */
    private Hashtable<String, Object> iOriginalRepeatingContent;
    /**
     * Editor whose parameters are removed together with the model's when the mode or input file
     * changes. It is also handed to the input file dialogs.
     */
    private M_IMappingDefinitionEditor iMappingDefinitionEditor;
    private RepeatingContentEditPanel iRepeatingContentEditPanel;

    /**
     * The title depends on what is passed: a non-null original means edit, otherwise above=true
     * means insert and above=false means add.
     */
    public M_TMappingRepeatingContentEditDialog(Window parent, M_TMapperTaskOptionsModel model, Hashtable<String, Object> originalRepeatingContent, SN_TModel templateModel, boolean above, M_IMappingDefinitionEditor mappingDefinitionEditor) {
        super(parent, model, templateModel);
        setHeightForWidth(true);
        // Shallow copy, enough because the stored values are Integer, String and Boolean objects
        // that are replaced, not mutated.
        if (originalRepeatingContent != null) {
            iOriginalRepeatingContent = new Hashtable<String, Object>(originalRepeatingContent);
        }
        iMappingDefinitionEditor = mappingDefinitionEditor;
        if (originalRepeatingContent != null) {
            setTitle(Loc.translate("ecmap.repeatingcontent.editrepeatingcontent"));
        } else if (above) {
            setTitle(Loc.translate("ecmap.repeatingcontent.insertrepeatingcontent"));
        } else {
            setTitle(Loc.translate("ecmap.repeatingcontent.addrepeatingcontent"));
        }
        setModal(true);
        // The panel gets the original hashtable, not the copy, so widget edits land in the
        // caller's map.
        iRepeatingContentEditPanel = new RepeatingContentEditPanel(originalRepeatingContent);
        setContent(iRepeatingContentEditPanel);
        getYesButton().setVisible(true);
        getCancelButton().setVisible(true);
        // Fills the widgets and chooses the XML or CSV card before packing, so the packed size
        // fits the card actually shown.
        iRepeatingContentEditPanel.update();
        pack();
        // The packed size becomes the minimum, so the user cannot shrink the dialog below its
        // initial layout.
        setMinimumSize(getSize());
        // A null argument centres the dialog on the screen.
        setLocationRelativeTo(null);
    }

    /**
     * Returns the panel's current map: the caller's map when editing, a newly built map when
     * adding, or null after cancel.
     */
    public Hashtable<String, Object> getRepeatingContent() {
        return iRepeatingContentEditPanel.getRepeatingContent();
    }

    @Override
    public void yes() {
        // Committing first pushes any text still being typed into the hashtable; without it
        // validation could read stale values.
        BG_TSwingUtilities.commitWindow(this);
        if (!isValidRepeatingContent()) {
            // On failed validation the dialog stays open and the user can correct the input.
            return;
        }
        super.yes();
    }

    @Override
    public void cancel() {
        // Drops the panel's reference so getRepeatingContent reports null. Values already written
        // into the caller's map stay there.
        iRepeatingContentEditPanel.setRepeatingContent(null);
        super.cancel();
    }

    @Override
    public void pack() {
        // Packs once, invalidates the panel so its layout is recomputed at the size from that
        // pass, then packs again. With height-for-width set in the constructor, the second pass
        // can pick up a height that depends on the width.
        super.pack();
        iRepeatingContentEditPanel.invalidate();
        super.pack();
    }

    @Override
    public Dimension getPreferredSize() {
        // enforce a minimum width of 480, except on Mac OS X
        if (!BG_TSystem.MAC_OS_X) {
            // Only the width is raised. For example, a preferred size of 350x200 becomes 480x200,
            // and 600x200 is returned unchanged.
            Dimension dimension = super.getPreferredSize();
            if (dimension.width < 480) {
                dimension.width = 480;
            }
            return dimension;
        } else {
            return super.getPreferredSize();
        }
    }

    /**
     * Returns true only when an input file is set and the checks for its type pass. Confirmation
     * dialogs may stop validation, and a confirmed mode or input file change removes this entry's
     * parameters before returning.
     */
    private boolean isValidRepeatingContent() {
        Hashtable<String, Object> repeatingContent = iRepeatingContentEditPanel.getRepeatingContent();
        // validate input file
        Integer inputFileNumber = (Integer)repeatingContent.get("InputFileNumber");
        // A missing or non-positive input file number falls through to the warning in the else
        // branch.
        if (inputFileNumber != null && inputFileNumber.intValue() > 0) {
            // validate content by XML / CSV
            String inputFileType = getModel().getRepeatingContentInputFileType(repeatingContent);
            if ("XML".equals(inputFileType)) {
                // validate XPath query
                String xPathQuery = (String)repeatingContent.get("XPathQuery");
                // Only XML needs a non-empty XPath expression; focus moves to that field so the
                // user can type it at once.
                if (xPathQuery == null || xPathQuery.isEmpty()) {
                    Msg.warn(this, Loc.translate("ecmap.repeatingcontent.xpathexpression.notfilledin.message"), Loc.translate("ecmap.repeatingcontent.xpathexpression.notfilledin.info"));
                    iRepeatingContentEditPanel.getXPathQueryTextField().requestFocusInWindow();
                    return false;
                }
            } else if ("CSV".equals(inputFileType)) {
                // validate mode
                String mode = (String)repeatingContent.get("Mode");
                // The mode-change prompt applies only to existing entries. New entries have no
                // parameters yet.
                if (iOriginalRepeatingContent != null) {
                    String originalInputFileType = getModel().getRepeatingContentInputFileType(iOriginalRepeatingContent);
                    // Prompts only when the file type is unchanged and the mode differs from the
                    // original. For example, CSV EVERY_LINE changed to EVERY_FIELD prompts, but a
                    // change of file type alone does not.
                    if (originalInputFileType.equals(inputFileType) && iOriginalRepeatingContent != null && !iOriginalRepeatingContent.get("Mode").equals(mode)) {
                        // ask user for confirmation
                        if (Msg.yesc(this, Loc.translate("ecmap.repeatingcontent.changemode.message"), Loc.translate("ecmap.repeatingcontent.changemode.info")) == 2) {
                            return false;
                        }
                        // remove all parameters that belong to the repeating content
                        Integer repeatingContentNumber = (Integer)repeatingContent.get("Number");
                        List<Hashtable<String, Object>> parameters = getModel().getMappingParametersForRepeatingContent(repeatingContentNumber);
                        iMappingDefinitionEditor.removeParameters(parameters);
                        getModel().removeParameters(parameters);
                    }
                }
                // warn user that parameters for every field of this line will not be created because no example file is available
                if (iOriginalRepeatingContent == null) {
                    Boolean createParameters = (Boolean)repeatingContent.get("CreateFieldParameters");
                    if (Boolean.TRUE.equals(createParameters) && "EVERY_LINE".equals(mode)) {
                        // A null result means the input file has no example file to derive field
                        // parameters from.
                        BG_TURL exampleFile = M_TMapperTaskUtils.getExampleFile(inputFileNumber);
                        if (exampleFile == null) {
                            // Here the info text is null and the confirm button reads Continue. A
                            // result of 2 keeps the dialog open.
                            if (Msg.yesc(this, Loc.translate("ecmap.repeatingcontent.inputfile.noexamplefile.message"), null, Loc.translate("applications.caption.CONTINUE")) == 2) {
                                return false;
                            }
                        }
                    }
                }
            }
            // validate original inputfile number
            if (iOriginalRepeatingContent != null && !iOriginalRepeatingContent.get("InputFileNumber").equals(inputFileNumber)) {
                if (Msg.yesc(this, Loc.translate("ecmap.repeatingcontent.changeinputfile.message"), Loc.translate("ecmap.repeatingcontent.changeinputfile.info")) == 2) {
                    return false;
                }
                // remove all parameters that belong to the repeating content
                Integer repeatingContentNumber = (Integer)repeatingContent.get("Number");
                List<Hashtable<String, Object>> parameters = getModel().getMappingParametersForRepeatingContent(repeatingContentNumber);
                iMappingDefinitionEditor.removeParameters(parameters);
                getModel().removeParameters(parameters);
            }
            return true;
        } else {
            // No input file is selected, so the user is warned and focus moves to the read-only
            // input file field.
            Msg.warn(this, Loc.translate("ecmap.repeatingcontent.inputfile.notselected.message"), null);
            iRepeatingContentEditPanel.getInputFileTextField().requestFocusInWindow();
            return false;
        }
    }

    /**
     * Builds the form over one hashtable. Widgets are bound through an options adapter, the
     * XML/CSV cards sit in a card layout, and revealers show the mode-specific parts. The update
     * methods recompute the derived state whenever the input file or mode changes.
     */
    private class RepeatingContentEditPanel extends JPanel {

        /**
         * The hashtable all widgets read and write. Cancel sets this field to null, but the
         * adapter keeps its own reference to the original map.
         */
        private Hashtable<String, Object> iRepeatingContent;
        /**
         * Number of the enclosing entry, or null for a top-level entry. It decides the default
         * mode, the allowed modes, the XPath root nodes and which info texts are shown.
         */
        private Integer iParentRepeatingContentNumber;
        /**
         * The parent's mode, kept only when the parent reads a CSV file, otherwise null.
         */
        private String iParentRepeatingContentMode;
        private TGC_TParameterManager iParameterManager;
        private InputFileTextField iInputFile;
        private TGC_TTemplateTextField iXPathQuery;
        private CardLayout iRepeatingContentValueCardLayout;
        private JPanel iRepeatingContentValuePanel;
        private TGC_TComboBox iMode;
        private TGC_TSpinner iLineNumber;
        private TGC_TCheckBox iCreateFieldParameters;
        private TGC_TParameterContainer iCreateFieldParametersContainer;
        
        /**
         * The parent fields are read after iRepeatingContent is assigned and before the defaults
         * are filled, because getParentRepeatingContentNumber checks whether the map is null and
         * getDefaultMode needs the parent mode.
         */
        public RepeatingContentEditPanel(Hashtable<String, Object> repeatingContent) {
            iRepeatingContent = repeatingContent;
            iParentRepeatingContentNumber = getParentRepeatingContentNumber();
            iParentRepeatingContentMode = getParentRepeatingContentMode();
            if (iRepeatingContent == null) {
                iRepeatingContent = new Hashtable<String, Object>();
                iRepeatingContent.put("Number", getModel().getNextRepeatingContentNumber());
                iRepeatingContent.put("InputFileNumber", getDefaultInputFileNumber());
                if (iParentRepeatingContentNumber != null) {
                    iRepeatingContent.put("RepeatingContentNumber", iParentRepeatingContentNumber);
                }
                iRepeatingContent.put("XPathQuery", "");
                iRepeatingContent.put("Mode", getDefaultMode());
                iRepeatingContent.put("LineNumber", Integer.valueOf(1));
                iRepeatingContent.put("CreateFieldParameters", Boolean.TRUE);
            }
            // Every TGC widget below reads and writes its named key in this map through the
            // adapter.
            TGF_TOptionsAdapter optionsAdapter = new TGF_TOptionsAdapter(iRepeatingContent);
            TGC_TParameterGroup parameterGroup = new TGC_TParameterGroup(true);
            iInputFile = new InputFileTextField(optionsAdapter, "InputFileNumber");
            iInputFile.setColumns(20);
            // The field is read-only; the number changes only through the Select or Set up
            // buttons.
            iInputFile.setEditable(false);
            JButton selectButton = new JButton(Loc.translate("applications.caption.SELECT"));
            selectButton.setUI(new BG_TTextFieldButtonUI());
            selectButton.addActionListener(new SelectInputFileHandler());
            JButton setUpButton = new JButton(Loc.translate("applications.caption.SET_UP"));
            setUpButton.setUI(new BG_TTextFieldButtonUI());
            setUpButton.addActionListener(new SetUpInputFileHandler());
            BG_TTextFieldPane inputFilePane = new BG_TTextFieldPane(iInputFile);
            // Checks the constructor argument, not the field, so Set up is offered only when
            // adding a new entry.
            if (repeatingContent == null) {
                inputFilePane.addButton(setUpButton);
            }
            inputFilePane.addButton(selectButton);
            // create repeating content value components
            iXPathQuery = new TGC_TTemplateTextField(optionsAdapter, "XPathQuery", getTemplateModel(), false);
            iXPathQuery.setColumns(30);
            iXPathQuery.setRows(4);
            iXPathQuery.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
            iXPathQuery.installXPathEditor();
            iXPathQuery.getXPathEditor().setSelectSiblingsSelected(true);
            // For a child of an XML entry, the XPath editor takes its root nodes from the parent
            // entry.
            if (iParentRepeatingContentNumber != null) {
                Hashtable<String, Object> parentRepeatingContent = getModel().getRepeatingContent(iParentRepeatingContentNumber);
                String inputFileType = getModel().getRepeatingContentInputFileType(parentRepeatingContent);
                if ("XML".equals(inputFileType)) {
                    iXPathQuery.getXPathEditor().setRootNodesProvider(M_TMapperTaskUtils.getRepeatingContentRootNodesProvider(getModel(), iParentRepeatingContentNumber));
                }
            }
            TGC_TTemplateTextFieldContainer xPathQueryContainer = new TGC_TTemplateTextFieldContainer(iXPathQuery);
            // The choices depend on the input file and the parent's mode, and are recomputed by
            // updateRepeatingContentModes.
            iMode = new TGC_TComboBox(optionsAdapter, "Mode", getModes(), getModeNames());
            iMode.setAllowPublicParameterSupport(false);
            iLineNumber = new TGC_TSpinner(optionsAdapter, "LineNumber");
            // The spinner starts at 1 and moves in steps of 1 between 1 and 999.
            iLineNumber.setModel(new SpinnerNumberModel(1, 1, 999, 1));
            iLineNumber.setHorizontalAlignment(SwingConstants.TRAILING);
            iCreateFieldParameters = new TGC_TCheckBox(optionsAdapter, Loc.translate("ecmap.repeatingcontent.edit.createfieldparameters"), "CreateFieldParameters");
            TGC_TParameterBox modeParameterBox = new TGC_TParameterBox();
            modeParameterBox.add(iMode);
            if (!BG_TSystem.MAC_OS_X) {
                // gap between mode and line number, except on Mac OS X
                modeParameterBox.add(Box.createHorizontalStrut(5));
            }
            modeParameterBox.add(iLineNumber);
            // One info container per CSV mode; the revealers registered at the end show only the
            // one matching the current Mode.
            TGC_TParameterContainer modeEveryLineContainer = new TGC_TParameterContainer(
                    parameterGroup,
                    new BG_TInfoTextArea(Loc.translate("ecmap.repeatingcontent.csvvalue.everyline.info")),
                    null,
                    true
                    );
            TGC_TParameterContainer modeEveryFieldOfLineContainer = new TGC_TParameterContainer(
                    parameterGroup,
                    new BG_TInfoTextArea(Loc.translate("ecmap.repeatingcontent.csvvalue.everyfieldofline.info")),
                    null,
                    true
                    );
            TGC_TParameterContainer modeEveryFieldOfLineXContainer = new TGC_TParameterContainer(
                    parameterGroup,
                    new BG_TInfoTextArea(Loc.translate("ecmap.repeatingcontent.csvvalue.everyfieldoflinex.info")),
                    null,
                    true
                    );
            TGC_TParameterContainer modeEveryFieldContainer = new TGC_TParameterContainer(
                    parameterGroup,
                    new BG_TInfoTextArea(Loc.translate("ecmap.repeatingcontent.csvvalue.everyfield.info")),
                    null,
                    true
                    );
            // The checkbox container's visibility is not handled by a revealer;
            // updateCreateFieldParameters sets it from the file type and the mode.
            iCreateFieldParametersContainer = new TGC_TParameterContainer(
                    parameterGroup,
                    iCreateFieldParameters
                    );
            
            // create XML repeating content value panel
            JPanel xmlRepeatingContentValuePanel = new JPanel(new BG_TPageBoxLayout());
            xmlRepeatingContentValuePanel.setOpaque(false);
            xmlRepeatingContentValuePanel.add(new TGC_TParameterContainer(
                    parameterGroup,
                    xPathQueryContainer,
                    new JLabel(Loc.translate("ecmap.repeatingcontent.edit.xpathexpression")),
                    2
                    ));
            xmlRepeatingContentValuePanel.add(new TGC_TParameterContainer(
                    parameterGroup,
                    new BG_TInfoTextArea(Loc.translate("ecmap.repeatingcontent.xmlvalue.info")),
                    null,
                    true
                    ));
            // create CSV repeating content value panel
            JPanel csvRepeatingContentValuePanel = new JPanel(new BG_TPageBoxLayout());
            csvRepeatingContentValuePanel.setOpaque(false);
            csvRepeatingContentValuePanel.add(new TGC_TParameterContainer(
                    parameterGroup,
                    modeParameterBox,
                    Loc.translate("ecmap.repeatingcontent.edit.repeat")
                    ));
            csvRepeatingContentValuePanel.add(modeEveryLineContainer);
            csvRepeatingContentValuePanel.add(modeEveryFieldOfLineContainer);
            csvRepeatingContentValuePanel.add(modeEveryFieldOfLineXContainer);
            csvRepeatingContentValuePanel.add(modeEveryFieldContainer);
            csvRepeatingContentValuePanel.add(iCreateFieldParametersContainer);
            // create repeating content value panels
            iRepeatingContentValueCardLayout = new CardLayout();
            iRepeatingContentValuePanel = new JPanel(iRepeatingContentValueCardLayout);
            iRepeatingContentValuePanel.setOpaque(false);
            iRepeatingContentValuePanel.setBorder(new EmptyBorder(0, 0, 0, 0));
            iRepeatingContentValuePanel.add(xmlRepeatingContentValuePanel, "XML");
            iRepeatingContentValuePanel.add(csvRepeatingContentValuePanel, "CSV");

            setOpaque(false);
            setLayout(new BG_TPageBoxLayout());
            // Nested entries get an info line whose text depends on whether an existing entry was
            // passed in.
            if (iParentRepeatingContentNumber != null) {
                add(new TGC_TParameterContainer(
                        parameterGroup,
                        new BG_TInfoTextArea(getRepeatingContentInfo(repeatingContent)),
                        null,
                        true
                        ));
            }
            add(new TGC_TParameterContainer(
                    parameterGroup,
                    inputFilePane,
                    Loc.translate("ecmap.repeatingcontent.edit.inputfile"),
                    true
                    ));
            // The general input file info is shown only for top-level entries.
            if (iParentRepeatingContentNumber == null) {
                add(new TGC_TParameterContainer(
                        parameterGroup,
                        new BG_TInfoTextArea(Loc.translate("ecmap.repeatingcontent.inputfile.info")),
                        null,
                        true
                        ));
            }
            add(new TGC_TParameterSeparator());
            add(iRepeatingContentValuePanel);
            
            iParameterManager = new TGC_TParameterManager();
            // The line number spinner and the X info container both appear only for
            // EVERY_FIELD_OF_LINE_X. Each other info container appears only for its own mode
            // value.
            iParameterManager.addRevealer(iLineNumber, new TGC_TParameterRevealer(optionsAdapter, "Mode", "EVERY_FIELD_OF_LINE_X"));
            iParameterManager.addRevealer(modeEveryLineContainer, new TGC_TParameterRevealer(optionsAdapter, "Mode", "EVERY_LINE"));
            iParameterManager.addRevealer(modeEveryFieldOfLineContainer, new TGC_TParameterRevealer(optionsAdapter, "Mode", "EVERY_FIELD_OF_LINE"));
            iParameterManager.addRevealer(modeEveryFieldOfLineXContainer, new TGC_TParameterRevealer(optionsAdapter, "Mode", "EVERY_FIELD_OF_LINE_X"));
            iParameterManager.addRevealer(modeEveryFieldContainer, new TGC_TParameterRevealer(optionsAdapter, "Mode", "EVERY_FIELD"));
            // Only Mode changes are handled; other option changes need no re-layout.
            optionsAdapter.addOptionChangeListener(new OptionChangeHandler());
        }

        public void setRepeatingContent(Hashtable<String, Object> repeatingContent) {
            // Only replaces the reference; the widgets and the adapter stay bound to the map they
            // were built with.
            iRepeatingContent = repeatingContent;
        }
        
        public Hashtable<String, Object> getRepeatingContent() {
            return iRepeatingContent;
        }
        
        public JTextField getInputFileTextField() {
            return iInputFile;
        }
        
        public TGC_TTemplateTextField getXPathQueryTextField() {
            return iXPathQuery;
        }
        
        /**
         * The widgets reload first, then the card, mode choices and checkbox are derived, and the
         * parameter manager runs last so it reveals parts for the final Mode.
         */
        public void update() {
            iInputFile.update();
            iXPathQuery.update();
            iMode.update();
            iLineNumber.update();
            iCreateFieldParameters.update();
            updateRepeatingContentValuePanel();
            updateRepeatingContentModes();
            updateCreateFieldParameters();
            iParameterManager.update();
        }
        
        private void updateRepeatingContentValuePanel() {
            // activate repeating content value panel
            Hashtable<String, Object> inputFile = getModel().getRepeatingContentInputFile(iRepeatingContent);
            // Without a resolvable input file, no card switch happens and the layout keeps
            // whichever card it already shows.
            if (inputFile != null) {
                String fileType = (String)inputFile.get("FileType");
                iRepeatingContentValueCardLayout.show(iRepeatingContentValuePanel, fileType);
                if ("XML".equals(fileType)) {
                    // get example file
                    BG_TURL exampleFile = M_TMapperTaskUtils.getExampleFile((Integer)iRepeatingContent.get("InputFileNumber"));
                    BG_TFileInfo fileInfo = (exampleFile != null ? M_TMapperTaskUtils.getFileInfo(exampleFile) : null);
                    if (fileInfo != null) {
                        iXPathQuery.setInputs(new BG_TFileInfo[] {fileInfo});
                    } else {
                        iXPathQuery.setInputs(null);
                    }
                } else if ("CSV".equals(fileType)) {
                    // activate line number combo based on if line breaks in the input file are going to be ignored
                    Boolean ignoreLineBreaks = (Boolean)inputFile.get("IgnoreLineBreaks");
                    // A null IgnoreLineBreaks counts as false and leaves the spinner enabled.
                    iLineNumber.setEnabled((ignoreLineBreaks != null ? !ignoreLineBreaks : true));
                    if (Boolean.TRUE.equals(ignoreLineBreaks)) {
                        // reset line number because it does not have any effect when ignore line breaks is checked
                        iRepeatingContent.put("LineNumber", Integer.valueOf(1));
                        iLineNumber.update();
                    }
                }
            }
        }

        private void updateRepeatingContentModes() {
            // update modes
            iMode.SetChoices(getModes(), getModeNames());
            iMode.update();
        }

        /**
         * The checkbox uses a plural label for EVERY_LINE and a singular one for other modes. For
         * other file types its visibility is left as it was.
         */
        private void updateCreateFieldParameters() {
            String inputFileType = getModel().getRepeatingContentInputFileType(iRepeatingContent);
            String mode = (String)iRepeatingContent.get("Mode");
            // change create field parameters label based on repeating content mode
            if ("EVERY_LINE".equals(mode)) {
                iCreateFieldParameters.setText(Loc.translate("ecmap.repeatingcontent.edit.createfieldparameters"));
            } else {
                iCreateFieldParameters.setText(Loc.translate("ecmap.repeatingcontent.edit.createfieldparameter"));
            }
            // hide/show create field parameters based on input file type and repeating content mode
            if ("XML".equals(inputFileType)) {
                // hide create field parameters for XML
                iCreateFieldParametersContainer.setVisible(false);
            } else if ("CSV".equals(inputFileType)) {
                if (iOriginalRepeatingContent == null) {
                    // for new repeating content with CSV input file, always show create field parameters
                    iCreateFieldParametersContainer.setVisible(true);
                } else {
                    // compare the original and current type and mode
                    String originalInputFileType = getModel().getRepeatingContentInputFileType(iOriginalRepeatingContent);
                    Object originalMode = iOriginalRepeatingContent.get("Mode");
                    // When editing, the checkbox appears only if the type or the mode differs from
                    // the original. For example, a CSV entry changed from EVERY_LINE to
                    // EVERY_FIELD shows it again.
                    if (originalInputFileType.equals(inputFileType) && originalMode.equals(mode)) {
                        // comparison matches ... hide create field parameters
                        iCreateFieldParametersContainer.setVisible(false);
                    } else {
                        // type or mode has changed ... make create field parameters visible
                        iCreateFieldParametersContainer.setVisible(true);
                    }
                }
            }
        }
        
        /**
         * While iRepeatingContent is still null, that is for a new entry, the parent is the
         * repeating content currently selected; otherwise it is the entry's stored parent link.
         */
        private Integer getParentRepeatingContentNumber() {
            if (iRepeatingContent == null) {
                return M_TMapperTaskUtils.getSelectedRepeatingContentNumber();
            }
            return (Integer)iRepeatingContent.get("RepeatingContentNumber");
        }
        
        /**
         * Returns null when the model finds no parent entry or when the parent does not read a CSV
         * file.
         */
        private String getParentRepeatingContentMode() {
            Integer parentRepeatingContentNumber = getParentRepeatingContentNumber();
            Hashtable<String, Object> parentRepeatingContent = getModel().getRepeatingContent(parentRepeatingContentNumber);
            if (parentRepeatingContent == null) {
                return null;
            }
            String parentInputFileType = getModel().getRepeatingContentInputFileType(parentRepeatingContent);
            if (!"CSV".equals(parentInputFileType)) {
                return null;
            }
            return (String)parentRepeatingContent.get("Mode");
        }
        
        /**
         * The text depends on whether an existing entry was passed to the constructor.
         */
        private String getRepeatingContentInfo(Hashtable<String, Object> repeatingContent) {
            if (repeatingContent != null) {
                return Loc.translate("ecmap.repeatingcontent.repeatingcontent.inuse.info");
            } else {
                return Loc.translate("ecmap.repeatingcontent.repeatingcontent.info");
            }
        }
        
        /**
         * For example, a parent mode of EVERY_LINE gives EVERY_FIELD_OF_LINE; a null or any other
         * parent mode gives EVERY_LINE.
         */
        private String getDefaultMode() {
            // create a new repeating content with every field of line mode in case the parent repeating content mode is every line
            if ("EVERY_LINE".equals(iParentRepeatingContentMode)) {
                return "EVERY_FIELD_OF_LINE";
            }
            return "EVERY_LINE";
        }

        /**
         * By default it returns three modes, which excludes EVERY_FIELD_OF_LINE. For a CSV file,
         * ignore-line-breaks is checked first and allows only EVERY_FIELD; otherwise an EVERY_LINE
         * parent allows only EVERY_FIELD_OF_LINE. A missing or non-CSV input file keeps the
         * default three.
         */
        private Vector<String> getModes() {
            Vector< String > modes = new Vector< String >();
            modes.add("EVERY_LINE");
            modes.add("EVERY_FIELD_OF_LINE_X");
            modes.add("EVERY_FIELD");
            Hashtable<String, Object> inputFile = getModel().getRepeatingContentInputFile(iRepeatingContent);
            if (inputFile == null) {
                return modes;
            }
            String inputFileType = (String)inputFile.get("FileType");
            if (!"CSV".equals(inputFileType)) {
                return modes;
            }
            // ignore line breaks only allows mode every field
            Boolean ignoreLineBreaks = (Boolean)inputFile.get("IgnoreLineBreaks");
            if (Boolean.TRUE.equals(ignoreLineBreaks)) {
                Vector< String > modesWithIgnoreLineBreaks = new Vector< String >();
                modesWithIgnoreLineBreaks.add("EVERY_FIELD");
                return modesWithIgnoreLineBreaks;
            }
            // limit the modes in case the parent repeating content mode is every line
            if ("EVERY_LINE".equals(iParentRepeatingContentMode)) {
                Vector< String > modesWithParentRepeatingContentFieldOfLine = new Vector< String >();
                modesWithParentRepeatingContentFieldOfLine.add("EVERY_FIELD_OF_LINE");
                return modesWithParentRepeatingContentFieldOfLine;
            }
            return modes;
        }

        /**
         * Builds the label keys in the same order as getModes by dropping underscores and
         * lowercasing. For example, EVERY_FIELD_OF_LINE_X gives
         * ecmap.repeatingcontent.mode.everyfieldoflinex.
         */
        private String[] getModeNames() {
            Vector< String > modes = getModes();
            String[] modeNames = new String[modes.size()];
            for (int i = 0; i < modes.size(); i++) {
                modeNames[i] = Loc.translate("ecmap.repeatingcontent.mode." + modes.get(i).replace("_", "").toLowerCase());
            }
            return modeNames;
        }

        /**
         * Opens the input file list with the current file preselected, and applies a newly chosen
         * file to the entry.
         */
        private class SelectInputFileHandler implements ActionListener {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // get selected input file
                Integer selectedInputFileNumber = (Integer)iRepeatingContent.get("InputFileNumber");
                Hashtable<String, Object> selectedInputFile = getModel().getInputFile(selectedInputFileNumber);
                // show input files dialog to select an input file
                M_TMapperTaskInputFilesDialog inputFilesDialog = new M_TMapperTaskInputFilesDialog(M_TMappingRepeatingContentEditDialog.this, getModel(), selectedInputFile, iMappingDefinitionEditor);
                inputFilesDialog.setTitle(Loc.translate("ecmap.inputfiles.selectinputfile"));
                inputFilesDialog.setInfo(Loc.translate("ecmap.inputfiles.selectinputfile.editrepeatingcontent.info"));
                inputFilesDialog.setVisible(true);
                // Only a YES answer with a non-null selection changes the entry; any other outcome
                // leaves it untouched.
                if (inputFilesDialog.getOption().equals(BG_TOptionPane.Option.YES)) {
                    Hashtable<String, Object> inputFile = inputFilesDialog.getSelectedInputFile();
                    if (inputFile == null) {
                        return;
                    }
                    Integer inputFileNumber = (Integer)inputFile.get("FileNumber");
                    // remember selected input file number
                    M_TMapperTaskUtils.setSelectedInputFileNumber(inputFileNumber);
                    // update selected input file name
                    iRepeatingContent.put("InputFileNumber", inputFileNumber);
                    iInputFile.update();
                    // Re-runs the steps after a file change so the card, the mode choices and the
                    // checkbox follow the new file's type and settings.
                    updateRepeatingContentValuePanel();
                    updateRepeatingContentModes();
                    updateCreateFieldParameters();
                }
            }
        }

        /**
         * Opens the settings of the current input file; reachable only for new entries, since its
         * button is added only then.
         */
        private class SetUpInputFileHandler implements ActionListener {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // get selected input file
                Integer selectedInputFileNumber = (Integer)iRepeatingContent.get("InputFileNumber");
                Hashtable<String, Object> selectedInputFile = getModel().getInputFile(selectedInputFileNumber);
                // show input file set up dialog to change the selected input file settings
                M_TMapperTaskInputFileEditDialog inputFileEditDialog = new M_TMapperTaskInputFileEditDialog(M_TMappingRepeatingContentEditDialog.this, getModel(), selectedInputFile, iMappingDefinitionEditor);
                inputFileEditDialog.setVisible(true);
                if (inputFileEditDialog.getOption().equals(BG_TOptionPane.Option.YES)) {
                    // After YES the file's settings, such as FileType or IgnoreLineBreaks, may
                    // differ, so the name, card, modes and checkbox are refreshed.
                    iInputFile.update();
                    updateRepeatingContentValuePanel();
                    updateRepeatingContentModes();
                    updateCreateFieldParameters();
                }
            }
        }

        private class OptionChangeHandler implements TGF_IOptionChangeListener {
            @Override
            public void optionChange(TGF_TOptionChangeEvent event) {
                // A mode change alters the checkbox label and visibility, and the parameter
                // manager re-reveals the mode-specific parts.
                if ("Mode".equals(event.getOptionName())) {
                    updateCreateFieldParameters();
                    iParameterManager.update();
                }
            }
        }
    }
}
