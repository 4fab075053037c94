/*
 * A Swing dialog for setting up an imposition: the user enters a name, picks a template in a
 * template chooser, and reviews per-book trim sizes, book and layer names, page assignment rules
 * and a variant use case. TemplateInfo holds the book, page, trim and layer data for one template
 * URL, taken from a supplied Hashtable or from a file server query. The dialog keeps two of them:
 * iTemplate for the template picked in the chooser and iImpFile for the template passed in.
 * TemplatePanel rebuilds its grid from a TemplateInfo on each update and reuses its per-index
 * fields, so user edits survive unless a reset is asked for. The trims checkbox keeps the panel's
 * editable state opposite to its own, and the getters return edited field values while the panel
 * is enabled and the template's own values otherwise.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TAnyNull;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.GenChooser.FileResource;
import com.barco.bg.core.server.ui.GenChooser.IResource;
import com.barco.bg.core.server.ui.general.BG_TNumericTextField;
import com.barco.bg.print.impose.tgc.IMP_TTemplateChooser;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FT_NewImpositionDialog extends FT_Dialog {
    /**
     * Shared by every trim field and by isEqual, so trims are shown and compared with exactly
     * three decimals.
     */
    private static final DecimalFormat DOUBLE_FORMAT;
    private JTextField iImpositionNameField;
    private IMP_TTemplateChooser iTemplateChooser;
    /**
     * Info for the template currently picked in the chooser; the chooser listener reloads it on
     * each selection, and most getters read book, layer and page counts from it.
     */
    private TemplateInfo iTemplate;
    private JCheckBox iUseTemplateTrimsCheck;
    private JScrollPane scroll;
    private TemplatePanel iTemplatePanel;
    /**
     * The template URL given at construction; isTemplateChanged compares the current choice
     * against it, and the name field starts editable only when it is null.
     */
    private BG_TURL iDefaultTemplate;
    private FT_UseCaseSelectionPanel iUseCaseSelectionPanel;
    /**
     * Fallback trims, used when the panel is editable and the template reports no positive size
     * for a book; they pass through convertUnits before being shown.
     */
    private double iDefaultVTrim;
    private double iDefaultHTrim;
    /**
     * Per-book defaults indexed by book number; a book index past the end of the array, or a null
     * array, falls back to the single iDefaultPageAssignmentRegExp or
     * iDefaultPageAssignmentOffset.
     */
    private String[] iDefaultAutoAssignmentRegExps;
    private int[] iDefaultAutoAssignmentOffsets;
    /**
     * -1 means no default; only a value of 0 or more is pushed into the use case panel, together
     * with the variant ink.
     */
    private int iDefaultUseCase;
    private UnifiedInk iDefaultVariantInk;
    /**
     * Info for the template argument, built from the templateInfo table; it is shown first when
     * its URL is set and is the baseline for the book, layer and page checks in isTemplateChanged.
     */
    private TemplateInfo iImpFile;
    private String iDefaultPageAssignmentRegExp;
    private int iDefaultPageAssignmentOffset;
    
    static {
        // Three decimal places, e.g. 12.5 is shown as "12.500".
        DOUBLE_FORMAT = new DecimalFormat("0.000");
        try {
            // Registers the localization database that the template chooser texts come from; a
            // failure is only logged, so the class still loads and the dialog still opens.
            Loc.addDatabase("imptgc");
        }
        catch (Exception e) {
            JM_Log.error(e.getMessage(), e);
        }
    }
    
    /**
     * Every field is first reset to its empty value and then overwritten from the arguments. The
     * order of the later steps matters: both TemplateInfo objects are loaded before the chooser
     * mode is set, and the panel's background and enabled state are set before the final update
     * picks which template the panel shows.
     */
    public FT_NewImpositionDialog(final Frame iOwner, final String iJobTicket, final String iTitle, final String[] iButtonLabels, final String name, final BG_TURL iDefaultTemplate, final boolean trims, final double iDefaultVTrim, final double iDefaultHTrim, final String[] iDefaultAutoAssignmentRegExps, final int[] iDefaultAutoAssignmentOffsets, final int iDefaultUseCase, final UnifiedInk iDefaultVariantInk, final BG_TURL template, final Hashtable templateInfo) {
        super(iOwner, iTitle, iButtonLabels);
        this.iImpositionNameField = null;
        this.iTemplateChooser = null;
        this.iTemplate = new TemplateInfo();
        this.iUseTemplateTrimsCheck = null;
        this.scroll = null;
        this.iTemplatePanel = new TemplatePanel();
        this.iDefaultTemplate = null;
        this.iUseCaseSelectionPanel = null;
        this.iDefaultVTrim = 0.0;
        this.iDefaultHTrim = 0.0;
        this.iDefaultAutoAssignmentRegExps = null;
        this.iDefaultAutoAssignmentOffsets = null;
        this.iDefaultUseCase = -1;
        this.iDefaultVariantInk = null;
        this.iImpFile = new TemplateInfo();
        this.iDefaultPageAssignmentRegExp = null;
        this.iDefaultPageAssignmentOffset = 0;
        this.iDefaultVTrim = iDefaultVTrim;
        this.iDefaultHTrim = iDefaultHTrim;
        this.iDefaultAutoAssignmentRegExps = iDefaultAutoAssignmentRegExps;
        this.iDefaultAutoAssignmentOffsets = iDefaultAutoAssignmentOffsets;
        this.iDefaultUseCase = iDefaultUseCase;
        this.iDefaultVariantInk = iDefaultVariantInk;
        this.iDefaultTemplate = iDefaultTemplate;
        // With a null templateInfo this queries the file server for the URL; with a null URL the
        // info stays empty with zero books and layers.
        this.iImpFile.update(template, templateInfo);
        final JPanel content = new JPanel(new GridBagLayout());
        content.add(new JLabel(Loc.translate("ft_dialogs.imposition.impname")), getLeftConstraint());
        this.iImpositionNameField = new JTextField(name);
        this.iImpositionNameField.setColumns(15);
        // Selecting the preset name lets the first keystroke replace it.
        this.iImpositionNameField.selectAll();
        content.add(this.iImpositionNameField, getRightFillConstraint());
        content.add(new JLabel(Loc.translate("ft_dialogs.imposition.template")), getLeftConstraint());
        // Loads the default template's info from the file server, so the panel and the counts
        // below reflect it before the user picks anything.
        this.iTemplate.update(iDefaultTemplate);
        this.iTemplateChooser = new IMP_TTemplateChooser();
        if (this.iImpFile.getUrl() != null) {
            // getMode returns 1 only when the imp file's Mode is a String other than "PDF"; e.g.
            // Mode "PDF" gives 2 and the chooser mode "PDF", while a missing Mode also gives 2.
            this.iTemplateChooser.setMode((this.iImpFile.getMode() != 1) ? "PDF" : "GRS320");
        }
        else {
            try {
                // Without an imp file, the chooser mode comes from the job's scope mode; if the
                // job lookup throws, the exception is swallowed and the chooser keeps whatever
                // mode it had.
                this.iTemplateChooser.setMode(this.getJobMode(iJobTicket));
            }
            catch (Exception ex) {}
        }
        // Fixes the chooser width at 400 pixels but keeps its own preferred height.
        this.iTemplateChooser.setPreferredSize(new Dimension(400, this.iTemplateChooser.getPreferredSize().height));
        if (iDefaultTemplate != null) {
            this.iTemplateChooser.setTemplate(new FileResource(iDefaultTemplate));
        }
        // On each chooser action the selection is reloaded into iTemplate, the panel is rebuilt
        // with reset, and the name field, trims checkbox and first button are brought in line with
        // whether a template is now chosen.
        this.iTemplateChooser.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final IResource template = FT_NewImpositionDialog.this.iTemplateChooser.getTemplate();
                // The chosen resource is cast to FileResource to get its URL; a cleared choice
                // makes iTemplate empty with zero books and layers.
                FT_NewImpositionDialog.this.iTemplate.update((template == null) ? null : ((FileResource)template).getURL());
                // The panel is rebuilt from the new template before the checkbox is touched, so
                // the next step acts on the fresh fields.
                FT_NewImpositionDialog.this.templateUrlUpdated();
                FT_NewImpositionDialog.this.iImpositionNameField.setEnabled(true);
                // Selecting the checkbox fires its change listener, which disables the template
                // panel if it was editable and puts the template's own names and trims back into
                // the fields.
                FT_NewImpositionDialog.this.iUseTemplateTrimsCheck.setSelected(true);
                // The checkbox can be cleared only for a chosen template with at most one book; a
                // template with several books always uses its own trims.
                FT_NewImpositionDialog.this.iUseTemplateTrimsCheck.setEnabled(template != null && FT_NewImpositionDialog.this.iTemplate.getNrBooks() <= 1);
                // The first dialog button is enabled exactly when a template is chosen; the
                // isEnabled checks avoid setting a state that is already in place.
                if (template != null && !FT_NewImpositionDialog.this.iButtons[0].isEnabled()) {
                    FT_NewImpositionDialog.this.iButtons[0].setEnabled(true);
                }
                if (template == null && FT_NewImpositionDialog.this.iButtons[0].isEnabled()) {
                    FT_NewImpositionDialog.this.iButtons[0].setEnabled(false);
                }
            }
        });
        content.add(this.iTemplateChooser, getRightFillConstraint());
        content.add(new FT_Separator(), this.getSeparatorConstraint());
        (this.iUseTemplateTrimsCheck = new JCheckBox(Loc.translate("ft_dialogs.imposition.usetrims"), trims)).addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                // The panel's editable state is kept as the inverse of the checkbox. Example:
                // checkbox selected and panel enabled are equal, so the panel is set to disabled;
                // checkbox selected and panel disabled already differ, so nothing is done. The
                // early return also skips change events that do not alter the selection.
                if (FT_NewImpositionDialog.this.iTemplatePanel.isEnabled() != FT_NewImpositionDialog.this.iUseTemplateTrimsCheck.isSelected()) {
                    return;
                }
                FT_NewImpositionDialog.this.iTemplatePanel.setEnabled(!FT_NewImpositionDialog.this.iUseTemplateTrimsCheck.isSelected());
            }
        });
        final GridBagConstraints ct = getRightConstraint();
        // Left inset of 6 aligns the checkbox with the controls above it.
        ct.insets = new Insets(0, 6, 3, 3);
        content.add(this.iUseTemplateTrimsCheck, ct);
        this.iTemplatePanel.setBorder(new EmptyBorder(0, 12, 0, 0));
        (this.scroll = new JScrollPane(this.iTemplatePanel)).setPreferredSize(new Dimension(450, 350));
        content.add(this.scroll, this.getInnerPanelConstraint());
        content.add(new FT_Separator(Loc.translate("FT.JobSetup.Imposition.Variant.Title")), this.getSeparatorConstraint());
        content.add(this.iUseCaseSelectionPanel = new FT_UseCaseSelectionPanel(iOwner, iJobTicket), this.getInnerPanelConstraint());
        // Whenever the use case selection changes, its background flag is passed on so the last
        // layer label is retitled as a background layer or a plain layer.
        this.iUseCaseSelectionPanel.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                FT_NewImpositionDialog.this.iTemplatePanel.setBackground(FT_NewImpositionDialog.this.iUseCaseSelectionPanel.hasBackground());
            }
        });
        // A default use case is applied, and the selection panel enabled, only for values of 0 or
        // more.
        if (this.iDefaultUseCase >= 0) {
            this.iUseCaseSelectionPanel.setUseCase(this.iDefaultUseCase);
            this.iUseCaseSelectionPanel.setVariantInk(this.iDefaultVariantInk);
            this.iUseCaseSelectionPanel.setEnabled(true);
        }
        // The background flag is set before any update, so the first build of the panel already
        // labels the last layer correctly.
        this.iTemplatePanel.setBackground(this.iUseCaseSelectionPanel.hasBackground());
        // With trims true this disables the panel; since nothing has been shown yet, the last
        // shown info differs from iTemplate and the panel is built from iTemplate with reset. With
        // trims false the panel is already enabled and the call does nothing.
        this.iTemplatePanel.setEnabled(!trims);
        // With no template, or one with more than one book, template trims are forced on and the
        // checkbox is locked.
        if (this.iTemplate.getUrl() == null || this.iTemplate.getNrBooks() > 1) {
            this.iUseTemplateTrimsCheck.setSelected(true);
            this.iUseTemplateTrimsCheck.setEnabled(false);
        }
        // With no template the first button starts disabled and the panel is not rebuilt here.
        if (this.iTemplate.getUrl() == null) {
            this.iButtons[0].setEnabled(false);
        }
        else if (this.iImpFile.getUrl() != null) {
            // When an imp file is present, the panel shows its info rather than iTemplate's;
            // later, switching the panel's enabled state compares against this shown info, finds
            // iTemplate differs, and rebuilds from iTemplate.
            this.iTemplatePanel.update(this.iImpFile, true);
        }
        else {
            this.iTemplatePanel.update(true);
        }
        // The name is editable only when no default template was given; the chooser listener
        // enables it after any selection.
        this.iImpositionNameField.setEnabled(this.iDefaultTemplate == null);
        this.setContent(content);
    }
    
    /**
     * Asks the job server for the job with this ticket and returns its scope mode; any exception
     * goes to the caller, which in the constructor ignores it.
     */
    private String getJobMode(final String jobTicket) throws Exception {
        return Finder.getJobServer().GetJob(jobTicket).getScopeMode();
    }
    
    /**
     * The per-book page assignment panels are created once per book index and then reused, so a
     * value set here only reaches book indexes whose panels have not been created yet; books of
     * the template shown during construction already have theirs.
     */
    public void setDefaultPageAssignmentRegExp(final String str) {
        this.iDefaultPageAssignmentRegExp = str;
    }
    
    /**
     * Same rule as the regular expression default: it applies only to book indexes whose panels
     * are created after this call.
     */
    public void setDefaultPageAssignmentOffset(final int value) {
        this.iDefaultPageAssignmentOffset = value;
    }
    
    /**
     * Rebuilds the panel from iTemplate with reset, so the fields take the template's names and
     * trims again.
     */
    public void templateUrlUpdated() {
        this.iTemplatePanel.update(true);
    }
    
    public String getImpositionName() {
        return this.iImpositionNameField.getText();
    }
    
    public BG_TURL getTemplateUrl() {
        return this.iTemplate.getUrl();
    }
    
    /**
     * The book index counts from 0; while the panel is editable the value is read from the field
     * and passed through convertUnitsBack, otherwise the template's stored size is returned as is.
     */
    public double getVTrim(final int bookIdx) {
        return this.iTemplatePanel.getVTrim(bookIdx);
    }
    
    public double getHTrim(final int bookIdx) {
        return this.iTemplatePanel.getHTrim(bookIdx);
    }
    
    /**
     * True when the template's own trims are used; areTrimsChanged returns the inverse.
     */
    public boolean getUseTemplateTrimSizes() {
        return this.iUseTemplateTrimsCheck.isSelected();
    }
    
    /**
     * Counts come from the template picked in the chooser, not from the panel, so they do not
     * depend on how many fields the panel holds.
     */
    public int getNumberOfBooks() {
        return this.iTemplate.getNrBooks();
    }
    
    public int getNumberOfLayers() {
        return this.iTemplate.getNrLayers();
    }
    
    public int getNumberOfPages(final int idx) {
        return this.iTemplate.getNrPages(idx);
    }
    
    public String getBookName(final int idx) {
        return this.iTemplatePanel.getBookName(idx);
    }
    
    public String getLayerName(final int idx) {
        return this.iTemplatePanel.getLayerName(idx);
    }
    
    public String getPageAssignmentRE(final int idx) {
        return this.iTemplatePanel.getAutoPageAssignmentRegExp(idx);
    }
    
    public int getPageAssignmentOffset(final int idx) {
        return this.iTemplatePanel.getAutoPageAssignmentOffset(idx);
    }
    
    public int getUseCase() {
        return this.iUseCaseSelectionPanel.getUseCase();
    }
    
    /**
     * Returns true at the first difference found: a different template URL than the default, then
     * a different number of books or layers than the imp file, then a differing page count in any
     * book. Each reason is logged at debug level with a 1-based book number.
     */
    public boolean isTemplateChanged() {
        // The URLs are compared through FastTrackToolBox.sameObject rather than directly.
        if (!FastTrackToolBox.sameObject(this.iTemplate.getUrl(), this.iDefaultTemplate)) {
            JM_Log.debug("template has changed (" + this.iTemplate.getUrl() + " vs. " + this.iDefaultTemplate + ")");
            return true;
        }
        if (this.iTemplate.getNrBooks() != this.iImpFile.getNrBooks()) {
            JM_Log.debug("options changed (different number of books)");
            return true;
        }
        if (this.iTemplate.getNrLayers() != this.iImpFile.getNrLayers()) {
            JM_Log.debug("options changed (different number of layers)");
            return true;
        }
        // Only books of the current template are walked; a book index the imp file lacks counts as
        // 0 pages there, so it reads as a change unless the template also has 0 pages.
        for (int i = 0; i < this.iTemplate.getNrBooks(); ++i) {
            if (this.iTemplate.getNrPages(i) != this.iImpFile.getNrPages(i)) {
                JM_Log.debug("options changed (different number of pages in " + (i + 1) + ". book)");
                return true;
            }
        }
        return false;
    }
    
    /**
     * Two values count as equal when they give the same three-decimal text; e.g. 2.0 and 2.0004
     * both format as "2.000" and are equal, while 2.0 and 2.001 are not.
     */
    public boolean isEqual(final double iValue1, final double iValue2) {
        return FT_NewImpositionDialog.DOUBLE_FORMAT.format(iValue1).equals(FT_NewImpositionDialog.DOUBLE_FORMAT.format(iValue2));
    }
    
    /**
     * Trims count as changed whenever template trims are not in use, without comparing any values.
     */
    public boolean areTrimsChanged() {
        return !this.getUseTemplateTrimSizes();
    }
    
    public UnifiedInk getVariantInk() {
        return this.iUseCaseSelectionPanel.getVariantInk();
    }
    
    /**
     * Builds a two-column grid of labels and fields for the layers and books of a TemplateInfo.
     * Field vectors only grow: each index gets its field once and keeps it across rebuilds, so
     * text typed by the user stays unless a rebuild is done with reset.
     */
    public class TemplatePanel extends JPanel
    {
        private Vector<JTextField> iLayerNames;
        private Vector<JTextField> iBookNames;
        /**
         * One field per book index, holding trims in display units; BG_TNumericTextField limits
         * them to the range set when each field is created.
         */
        private Vector<BG_TNumericTextField> iVTrims;
        private Vector<BG_TNumericTextField> iHTrims;
        /**
         * One page assignment panel per book index; it also supplies the page offset field placed
         * in the row below it.
         */
        private Vector<FT_PageAssignmentPanel> iRegExpPanels;
        /**
         * The fields switched on and off with the panel, rebuilt on each update; the page
         * assignment panels are not in it, so they keep their own enabled state.
         */
        private Vector<JTextField> iTemplateComponents;
        private boolean iHasBg;
        /**
         * Label of the last layer row, kept so setBackground can retitle it without a full
         * rebuild.
         */
        private JLabel iLastLayerLabel;
        /**
         * The panel's own editable flag; isEnabled and setEnabled use it in place of the Swing
         * state, which stays untouched.
         */
        private boolean iIsEnabled;
        /**
         * The TemplateInfo shown by the last update; setEnabled compares against it to decide
         * between refreshing field values and a full rebuild.
         */
        private TemplateInfo iLastInfo;
        
        public TemplatePanel() {
            this.iLayerNames = new Vector<JTextField>();
            this.iBookNames = new Vector<JTextField>();
            this.iVTrims = new Vector<BG_TNumericTextField>();
            this.iHTrims = new Vector<BG_TNumericTextField>();
            this.iRegExpPanels = new Vector<FT_PageAssignmentPanel>();
            this.iTemplateComponents = new Vector<JTextField>();
            this.iHasBg = false;
            this.iLastLayerLabel = null;
            this.iIsEnabled = true;
            this.iLastInfo = null;
            this.setLayout(new GridBagLayout());
        }
        
        /**
         * Stores the flag for later builds and, when the dialog's current template has more than
         * one layer, retitles the remembered last layer label at once; a single layer keeps its
         * single-layer label.
         */
        public void setBackground(final boolean hasBg) {
            this.iHasBg = hasBg;
            if (FT_NewImpositionDialog.this.iTemplate.getNrLayers() > 1 && this.iLastLayerLabel != null) {
                this.iLastLayerLabel.setText(this.iHasBg ? Loc.translate("ft_dialogs.imposition.layername.background", String.valueOf(FT_NewImpositionDialog.this.iTemplate.getNrLayers())) : Loc.translate("ft_dialogs.imposition.layername.multilayer", String.valueOf(FT_NewImpositionDialog.this.iTemplate.getNrLayers())));
            }
        }
        
        /**
         * Shows the dialog's current template.
         */
        public void update(final boolean reset) {
            this.update(FT_NewImpositionDialog.this.iTemplate, reset);
        }
        
        /**
         * Removes every child and lays the grid out again from the given info: layer rows first,
         * then per book a spacer, name, page count, horizontal and vertical trims, page assignment
         * and page offset. With reset true the fields take the template's values; with false they
         * keep their current text. The dialog is packed afterwards to fit the new rows.
         */
        public void update(final TemplateInfo iTemplate, final boolean reset) {
            this.removeAll();
            this.iLastInfo = iTemplate;
            this.iTemplateComponents.clear();
            if (iTemplate.getNrLayers() > 0) {
                // Creates fields only for layer indexes that have none yet; e.g. with 2 fields and
                // a 3-layer template one field is added for index 2.
                for (int i = this.iLayerNames.size(); i < iTemplate.getNrLayers(); ++i) {
                    final JTextField tf = new JTextField(iTemplate.getLayerName(i));
                    tf.setColumns(15);
                    this.iLayerNames.add(tf);
                }
                for (int i = 0; i < iTemplate.getNrLayers(); ++i) {
                    JLabel label = null;
                    // A single layer gets the single-layer label; with the background flag set,
                    // the last of several layers gets the background label; every other layer gets
                    // the multilayer label, all numbered from 1.
                    if (iTemplate.getNrLayers() == 1) {
                        label = new JLabel(Loc.translate("ft_dialogs.imposition.layername.singlelayer", String.valueOf(i + 1)));
                    }
                    else if (this.iHasBg && i + 1 == iTemplate.getNrLayers()) {
                        label = new JLabel(Loc.translate("ft_dialogs.imposition.layername.background", String.valueOf(i + 1)));
                    }
                    else {
                        label = new JLabel(Loc.translate("ft_dialogs.imposition.layername.multilayer", String.valueOf(i + 1)));
                    }
                    if (i + 1 == iTemplate.getNrLayers()) {
                        this.iLastLayerLabel = label;
                    }
                    this.add(label, FT_Dialog.getLeftConstraint());
                    final JTextField layerField = this.iLayerNames.elementAt(i);
                    this.iTemplateComponents.add(layerField);
                    // Without reset the field keeps its text, which keeps user edits when only the
                    // layout changes.
                    if (reset) {
                        layerField.setText(iTemplate.getLayerName(i));
                    }
                    this.add(layerField, FT_Dialog.getRightConstraint());
                }
            }
            if (iTemplate.getNrBooks() > 0) {
                // Creates name, trim and page assignment controls only for book indexes that have
                // none yet; new trim fields start with the template's sizes through convertUnits.
                for (int j = this.iBookNames.size(); j < iTemplate.getNrBooks(); ++j) {
                    final JTextField newBookField = new JTextField(iTemplate.getBookName(j));
                    newBookField.setColumns(15);
                    this.iBookNames.add(newBookField);
                    final BG_TNumericTextField newVTrimField = new BG_TNumericTextField(FT_NewImpositionDialog.DOUBLE_FORMAT);
                    newVTrimField.setValue(FT_NewImpositionDialog.this.convertUnits(iTemplate.getVSize(j)));
                    newVTrimField.setColumns(5);
                    // Trims are limited to the range 0 to 10000 in display units.
                    newVTrimField.setMin(0);
                    newVTrimField.setMax(10000);
                    this.iVTrims.add(newVTrimField);
                    final BG_TNumericTextField newHTrimField = new BG_TNumericTextField(FT_NewImpositionDialog.DOUBLE_FORMAT);
                    newHTrimField.setColumns(5);
                    newHTrimField.setValue(FT_NewImpositionDialog.this.convertUnits(iTemplate.getHSize(j)));
                    newHTrimField.setMin(0);
                    newHTrimField.setMax(10000);
                    this.iHTrims.add(newHTrimField);
                    String expr = null;
                    // e.g. with a default array of length 2, book index 2 takes
                    // iDefaultPageAssignmentRegExp instead of an array entry.
                    if (FT_NewImpositionDialog.this.iDefaultAutoAssignmentRegExps != null && FT_NewImpositionDialog.this.iDefaultAutoAssignmentRegExps.length > j) {
                        expr = FT_NewImpositionDialog.this.iDefaultAutoAssignmentRegExps[j];
                    }
                    else {
                        expr = FT_NewImpositionDialog.this.iDefaultPageAssignmentRegExp;
                    }
                    int offset = 0;
                    if (FT_NewImpositionDialog.this.iDefaultAutoAssignmentOffsets != null && FT_NewImpositionDialog.this.iDefaultAutoAssignmentOffsets.length > j) {
                        offset = FT_NewImpositionDialog.this.iDefaultAutoAssignmentOffsets[j];
                    }
                    else {
                        offset = FT_NewImpositionDialog.this.iDefaultPageAssignmentOffset;
                    }
                    // The page assignment panel is created only here, so its expression and offset
                    // are fixed when the book index first appears.
                    this.iRegExpPanels.add(new FT_PageAssignmentPanel(expr, offset));
                }
                for (int i = 0; i < iTemplate.getNrBooks(); ++i) {
                    // A 100 by 3 empty panel adds a small vertical gap above each book's rows.
                    final JPanel empty = new JPanel();
                    empty.setPreferredSize(new Dimension(100, 3));
                    this.add(empty, FT_Dialog.getRightConstraint());
                    JLabel bookLabel = null;
                    if (iTemplate.getNrBooks() == 1) {
                        bookLabel = new JLabel(Loc.translate("ft_dialogs.imposition.bookname.singlebook", String.valueOf(i + 1)));
                    }
                    else {
                        bookLabel = new JLabel(Loc.translate("ft_dialogs.imposition.bookname.multibook", String.valueOf(i + 1)));
                    }
                    this.add(bookLabel, FT_Dialog.getLeftConstraint());
                    final JTextField bookField = this.iBookNames.elementAt(i);
                    this.iTemplateComponents.add(bookField);
                    if (reset) {
                        bookField.setText(iTemplate.getBookName(i));
                    }
                    this.add(bookField, FT_Dialog.getRightConstraint());
                    final JLabel npLabel = new JLabel(Loc.translate("ft_dialogs.imposition.nrpages"));
                    npLabel.setBorder(new EmptyBorder(0, 30, 0, 0));
                    this.add(npLabel, FT_Dialog.getLeftConstraint());
                    // The page count is shown as a label and cannot be edited.
                    this.add(new JLabel(Loc.translate("ft_dialogs.imposition.nrpages.singlebook", String.valueOf(iTemplate.getNrPages(i)))), FT_Dialog.getRightConstraint());
                    final JLabel htLabel = new JLabel(Loc.translate("ft_dialogs.book.htrim"));
                    htLabel.setBorder(new EmptyBorder(0, 30, 0, 0));
                    this.add(htLabel, FT_Dialog.getLeftConstraint());
                    final BG_TNumericTextField hTrimField = this.iHTrims.elementAt(i);
                    this.iTemplateComponents.add(hTrimField);
                    if (reset) {
                        // A size of 0 or less means the template gives no trim: an editable panel
                        // shows the default trim, a disabled one shows the localized unknown text
                        // instead of a number.
                        if (iTemplate.getHSize(i) <= 0.0) {
                            if (this.isEnabled()) {
                                hTrimField.setValue(FT_NewImpositionDialog.this.convertUnits(FT_NewImpositionDialog.this.iDefaultHTrim));
                            }
                            else {
                                hTrimField.setText(Loc.translate("ft_dialogs.imposition.nrpages.unknown"));
                            }
                        }
                        else {
                            hTrimField.setValue(FT_NewImpositionDialog.this.convertUnits(iTemplate.getHSize(i)));
                        }
                    }
                    final JPanel htPanel = new JPanel(new BorderLayout(5, 0));
                    htPanel.add(hTrimField, "Center");
                    htPanel.add(new JLabel(FT_NewImpositionDialog.this.getUnitLocName()), "East");
                    this.add(htPanel, FT_Dialog.getRightConstraint());
                    final JLabel vtLabel = new JLabel(Loc.translate("ft_dialogs.book.vtrim"));
                    vtLabel.setBorder(new EmptyBorder(0, 30, 0, 0));
                    this.add(vtLabel, FT_Dialog.getLeftConstraint());
                    final BG_TNumericTextField vTrimField = this.iVTrims.elementAt(i);
                    this.iTemplateComponents.add(vTrimField);
                    if (reset) {
                        // Same rule as the horizontal trim, with the default vertical trim.
                        if (iTemplate.getVSize(i) <= 0.0) {
                            if (this.isEnabled()) {
                                vTrimField.setValue(FT_NewImpositionDialog.this.convertUnits(FT_NewImpositionDialog.this.iDefaultVTrim));
                            }
                            else {
                                vTrimField.setText(Loc.translate("ft_dialogs.imposition.nrpages.unknown"));
                            }
                        }
                        else {
                            vTrimField.setValue(FT_NewImpositionDialog.this.convertUnits(iTemplate.getVSize(i)));
                        }
                    }
                    final JPanel vtPanel = new JPanel(new BorderLayout(5, 0));
                    vtPanel.add(vTrimField, "Center");
                    vtPanel.add(new JLabel(FT_NewImpositionDialog.this.getUnitLocName()), "East");
                    this.add(vtPanel, FT_Dialog.getRightConstraint());
                    final JLabel paLabel = new JLabel(Loc.translate("ft_dialogs.imposition.pageassign"));
                    paLabel.setBorder(new EmptyBorder(0, 30, 0, 0));
                    this.add(paLabel, FT_Dialog.getLeftConstraint());
                    final FT_PageAssignmentPanel pa = this.iRegExpPanels.elementAt(i);
                    this.add(pa, FT_Dialog.getRightFillConstraint());
                    final JLabel pgoffLabel = new JLabel(Loc.translate("ft_dialogs.imposition.pageoffset"));
                    pgoffLabel.setBorder(new EmptyBorder(0, 30, 0, 0));
                    this.add(pgoffLabel, FT_Dialog.getLeftConstraint());
                    // The offset field comes from the page assignment panel, so both values are
                    // read back through that panel.
                    this.add(pa.getPageOffsetTextField(), FT_Dialog.getRightConstraint());
                }
            }
            // Applies the panel's own flag to every tracked field, since the fields may have been
            // created or reused while the flag had another value.
            for (final JTextField tc : this.iTemplateComponents) {
                tc.setEnabled(this.isEnabled());
            }
            FT_NewImpositionDialog.this.pack();
        }
        
        @Override
        public boolean isEnabled() {
            return this.iIsEnabled;
        }
        
        @Override
        public void setEnabled(final boolean aFlag) {
            this.setEnabled(FT_NewImpositionDialog.this.iTemplate, aFlag);
        }
        
        public void setEnabled(final TemplateInfo iTemplate, final boolean aFlag) {
            // Does nothing when the flag is unchanged, so repeated calls do not reset field
            // values.
            if (this.iIsEnabled == aFlag) {
                return;
            }
            this.iIsEnabled = aFlag;
            // When the template is the one already shown, the fields are only refreshed; otherwise
            // the panel is rebuilt from it with reset.
            if (iTemplate == null || iTemplate.equals(this.iLastInfo)) {
                // On disabling, the fields show the template's own names and trims, with the
                // localized unknown text where a trim is 0 or less, because the getters then
                // return the template's values.
                if (!aFlag) {
                    for (int i = 0; i < iTemplate.getNrLayers(); ++i) {
                        this.iLayerNames.elementAt(i).setText(iTemplate.getLayerName(i));
                    }
                    for (int i = 0; i < iTemplate.getNrBooks(); ++i) {
                        this.iBookNames.elementAt(i).setText(iTemplate.getBookName(i));
                        final BG_TNumericTextField hTrimField = this.iHTrims.elementAt(i);
                        if (iTemplate.getHSize(i) <= 0.0) {
                            hTrimField.setText(Loc.translate("ft_dialogs.imposition.nrpages.unknown"));
                        }
                        else {
                            hTrimField.setValue(FT_NewImpositionDialog.this.convertUnits(iTemplate.getHSize(i)));
                        }
                        final BG_TNumericTextField vTrimField = this.iVTrims.elementAt(i);
                        if (iTemplate.getVSize(i) <= 0.0) {
                            vTrimField.setText(Loc.translate("ft_dialogs.imposition.nrpages.unknown"));
                        }
                        else {
                            vTrimField.setValue(FT_NewImpositionDialog.this.convertUnits(iTemplate.getVSize(i)));
                        }
                    }
                }
                else {
                    // On enabling, only books whose template trim is 0 or less get the default
                    // trims; other fields keep their values and names are left as they are.
                    for (int i = 0; i < iTemplate.getNrBooks(); ++i) {
                        if (iTemplate.getHSize(i) <= 0.0) {
                            this.iHTrims.elementAt(i).setValue(FT_NewImpositionDialog.this.convertUnits(FT_NewImpositionDialog.this.iDefaultHTrim));
                        }
                        if (iTemplate.getVSize(i) <= 0.0) {
                            this.iVTrims.elementAt(i).setValue(FT_NewImpositionDialog.this.convertUnits(FT_NewImpositionDialog.this.iDefaultVTrim));
                        }
                    }
                }
                for (final JTextField tc : this.iTemplateComponents) {
                    tc.setEnabled(this.isEnabled());
                }
            }
            else {
                // The panel still shows other info, e.g. the imp file's, so it is rebuilt from the
                // given template with its values.
                this.update(iTemplate, true);
            }
        }
        
        public String getLayerName(final int idx) {
            // Editable panel returns the typed text; a disabled one returns the template's name,
            // which may be the localized default name when the template has none.
            if (this.isEnabled()) {
                return this.iLayerNames.elementAt(idx).getText();
            }
            return FT_NewImpositionDialog.this.iTemplate.getLayerName(idx);
        }
        
        public String getAutoPageAssignmentRegExp(final int idx) {
            return this.iRegExpPanels.elementAt(idx).getAssignmentRegExp();
        }
        
        public int getAutoPageAssignmentOffset(final int idx) {
            return this.iRegExpPanels.elementAt(idx).getAssignmentOffset();
        }
        
        public String getBookName(final int idx) {
            if (this.isEnabled()) {
                return this.iBookNames.elementAt(idx).getText();
            }
            return FT_NewImpositionDialog.this.iTemplate.getBookName(idx);
        }
        
        public double getVTrim(final int idx) {
            if (this.isEnabled()) {
                // The field value is read as a Number and passed through convertUnitsBack; while
                // disabled the template's size is returned without conversion.
                return FT_NewImpositionDialog.this.convertUnitsBack(((Number)this.iVTrims.elementAt(idx).getValue()).doubleValue());
            }
            return FT_NewImpositionDialog.this.iTemplate.getVSize(idx);
        }
        
        public double getHTrim(final int idx) {
            if (this.isEnabled()) {
                return FT_NewImpositionDialog.this.convertUnitsBack(((Number)this.iHTrims.elementAt(idx).getValue()).doubleValue());
            }
            return FT_NewImpositionDialog.this.iTemplate.getHSize(idx);
        }
    }
    
    /**
     * Holds the books, pages per book, trims and layer names of one template URL. Each update
     * replaces the URL and reloads every value; getters past the loaded range return 0 or a
     * localized numbered default name.
     */
    public static class TemplateInfo
    {
        private BG_TURL iUrl;
        private int iNrBooks;
        private int iNrLayers;
        private String[] iBookNames;
        private String[] iLayerNames;
        private int[] iNrPages;
        private double[] iVSize;
        private double[] iHSize;
        /**
         * Raw Mode value from the file info; getMode maps it to a number.
         */
        private Object iMode;
        
        public TemplateInfo() {
            this.iUrl = null;
            this.iNrBooks = 0;
            this.iNrLayers = 0;
            this.iBookNames = null;
            this.iLayerNames = null;
            this.iNrPages = null;
            this.iVSize = null;
            this.iHSize = null;
            this.iMode = null;
        }
        
        /**
         * Clears all values, then fills them from the given table or, when it is null, from a file
         * server query on the URL. A null URL leaves zero books and layers. A book list under
         * PagesInfo is preferred; the Pages list is the fallback and yields only page counts. Any
         * exception is logged and leaves zero books and layers.
         */
        private void askInfo(final Hashtable fInfo) {
            this.iLayerNames = null;
            this.iBookNames = null;
            this.iHSize = null;
            this.iVSize = null;
            this.iNrPages = null;
            this.iNrLayers = 0;
            this.iNrBooks = 0;
            if (this.iUrl == null) {
                return;
            }
            try {
                Object pages = null;
                Hashtable fileInfo = null;
                if (fInfo == null) {
                    final Hashtable criteria = new Hashtable();
                    // The query asks for these four keys, using BG_TAnyNull.sInstance as the value
                    // for each.
                    criteria.put("PagesInfo", BG_TAnyNull.sInstance);
                    criteria.put("Pages", BG_TAnyNull.sInstance);
                    criteria.put("Layers", BG_TAnyNull.sInstance);
                    criteria.put("Mode", BG_TAnyNull.sInstance);
                    fileInfo = Finder.getFileServer().Query(this.iUrl, criteria);
                    JM_Log.debug("FTD: " + FastTrackToolBox.toString(fileInfo));
                }
                else {
                    fileInfo = fInfo;
                }
                pages = fileInfo.get("Pages");
                final Object pagesInfo = fileInfo.get("PagesInfo");
                final Object layers = fileInfo.get("Layers");
                this.iMode = fileInfo.get("Mode");
                // An empty PagesInfo list is treated like a missing one, so the Pages fallback is
                // tried.
                if (pagesInfo != null && !((Vector)pagesInfo).isEmpty()) {
                    final Vector bookList = (Vector)pagesInfo;
                    this.iNrBooks = bookList.size();
                    this.iBookNames = new String[this.iNrBooks];
                    this.iNrPages = new int[this.iNrBooks];
                    this.iVSize = new double[this.iNrBooks];
                    this.iHSize = new double[this.iNrBooks];
                    for (int i = 0; i < this.iNrBooks; ++i) {
                        final Hashtable info = (Hashtable)bookList.elementAt(i);
                        // Each book entry must hold numeric NPages, VPage and HPage values and a
                        // Name string; a missing or wrongly typed one throws and is handled by the
                        // catch below.
                        this.iNrPages[i] = ((Number)info.get("NPages")).intValue();
                        this.iVSize[i] = ((Number)info.get("VPage")).doubleValue();
                        this.iHSize[i] = ((Number)info.get("HPage")).doubleValue();
                        this.iBookNames[i] = (String)info.get("Name");
                    }
                }
                else if (pages != null) {
                    // With only the Pages list, each entry's size is taken as that book's page
                    // count; names and sizes stay null, so their getters return defaults and 0.
                    final Vector vBooks = (Vector)pages;
                    this.iNrBooks = vBooks.size();
                    this.iNrPages = new int[this.iNrBooks];
                    for (int i = 0; i < this.iNrBooks; ++i) {
                        this.iNrPages[i] = ((Vector)vBooks.elementAt(i)).size();
                    }
                }
                else {
                    this.iNrBooks = 0;
                }
                if (layers != null) {
                    final Vector vLayers = (Vector)layers;
                    // the first two layer entries are skipped
                    this.iNrLayers = Math.max(0, vLayers.size() - 2);
                    this.iLayerNames = new String[this.iNrLayers];
                    for (int i = 0; i < this.iNrLayers; ++i) {
                        final Hashtable layerInfo = (Hashtable)vLayers.elementAt(i + 2);
                        this.iLayerNames[i] = (String)layerInfo.get("Name");
                    }
                }
                else {
                    this.iNrLayers = 0;
                }
            }
            catch (Exception e) {
                JM_Log.error(e.getMessage(), e);
                // Counts are reset after a failure, so callers see an empty template; arrays
                // filled before the failure are not cleared.
                this.iNrLayers = 0;
                this.iNrBooks = 0;
            }
        }
        
        public int getNrBooks() {
            return this.iNrBooks;
        }
        
        public int getNrLayers() {
            return this.iNrLayers;
        }
        
        public int getNrPages(final int idx) {
            // Out of range or missing page data gives 0.
            return (this.iNrPages != null && this.iNrPages.length > idx) ? this.iNrPages[idx] : 0;
        }
        
        public double getVSize(final int idx) {
            return (this.iVSize != null && this.iVSize.length > idx) ? this.iVSize[idx] : 0.0;
        }
        
        public double getHSize(final int idx) {
            return (this.iHSize != null && this.iHSize.length > idx) ? this.iHSize[idx] : 0.0;
        }
        
        public String getBookName(final int idx) {
            // Without a name for this index, the localized default book name is numbered from 1.
            return (this.iBookNames != null && this.iBookNames.length > idx) ? this.iBookNames[idx] : Loc.translate("ft_dialogs.imposition.book.defaultname", String.valueOf(idx + 1));
        }
        
        public String getLayerName(final int idx) {
            return (this.iLayerNames != null && this.iLayerNames.length > idx) ? this.iLayerNames[idx] : Loc.translate("ft_dialogs.imposition.layer.defaultname", String.valueOf(idx + 1));
        }
        
        public BG_TURL getUrl() {
            return this.iUrl;
        }
        
        /**
         * A String Mode of "PDF" gives 2 and any other String gives 1; a missing or non-String
         * Mode gives 2.
         */
        public int getMode() {
            if (this.iMode != null && this.iMode instanceof String) {
                if ("PDF".equals(this.iMode)) {
                    return 2;
                }
                return 1;
            }
            else {
                return 2;
            }
        }
        
        /**
         * Reloads by querying the file server for the new URL, then logs each book's loaded values
         * and each layer name at debug level.
         */
        public void update(final BG_TURL url) {
            this.iUrl = url;
            this.askInfo(null);
            JM_Log.debug("Number of books:" + this.iNrBooks);
            for (int i = 0; i < this.iNrBooks; ++i) {
                JM_Log.debug("  " + (i + 1) + ". Book:");
                if (this.iBookNames != null) {
                    JM_Log.debug("    Book Name: " + this.iBookNames[i]);
                }
                if (this.iNrPages != null) {
                    JM_Log.debug("    Number of Pages: " + this.iNrPages[i]);
                }
                if (this.iVSize != null) {
                    JM_Log.debug("    VTrim: " + this.iVSize[i]);
                }
                if (this.iHSize != null) {
                    JM_Log.debug("    HTrim: " + this.iHSize[i]);
                }
            }
            JM_Log.debug("Number of layers:" + this.iNrLayers);
            for (int i = 0; i < this.iNrLayers; ++i) {
                JM_Log.debug("  " + (i + 1) + ". Layer:" + ((this.iLayerNames == null) ? "?" : this.iLayerNames[i]));
            }
        }
        
        /**
         * Same as the URL-only update, but the given table is used instead of a server query; a
         * null table still queries the server.
         */
        public void update(final BG_TURL url, final Hashtable fInfo) {
            this.iUrl = url;
            JM_Log.debug("Update with info: " + FastTrackToolBox.toString(fInfo));
            this.askInfo(fInfo);
            JM_Log.debug("Number of books:" + this.iNrBooks);
            for (int i = 0; i < this.iNrBooks; ++i) {
                JM_Log.debug("  " + (i + 1) + ". Book:");
                if (this.iBookNames != null) {
                    JM_Log.debug("    Book Name: " + this.iBookNames[i]);
                }
                if (this.iNrPages != null) {
                    JM_Log.debug("    Number of Pages: " + this.iNrPages[i]);
                }
                if (this.iVSize != null) {
                    JM_Log.debug("    VTrim: " + this.iVSize[i]);
                }
                if (this.iHSize != null) {
                    JM_Log.debug("    HTrim: " + this.iHSize[i]);
                }
            }
            JM_Log.debug("Number of layers:" + this.iNrLayers);
            for (int i = 0; i < this.iNrLayers; ++i) {
                JM_Log.debug("  " + (i + 1) + ". Layer:" + ((this.iLayerNames == null) ? "?" : this.iLayerNames[i]));
            }
        }
    }
}
