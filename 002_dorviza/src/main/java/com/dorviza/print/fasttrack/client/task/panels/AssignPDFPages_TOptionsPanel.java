/*
 * Builds the options form for assigning PDF pages, made of controls bound to option keys of an
 * AssignPDFPages_TOptionsModel and stacked top to bottom. The controls are created on the first
 * update call. After that, each update refreshes every control from the model and then lets the
 * parameter manager reapply its rules. Those rules show only the folio or the index field
 * according to the page slot mode, and lock the reassignment rule while reassignment is not
 * allowed. An option change listener reruns the rules whenever the model changes.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TMeasureFormat;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TRadioGroup2;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.core.measure.Unit;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JRadioButton;

public class AssignPDFPages_TOptionsPanel extends TGF_TAbstractOptionsPanel {

    static {
        // Done in a static block, so it happens when the class loads and before initialize
        // translates any label.
        Loc.addDatabase("fasttrack_task");
    }

    /**
     * Guards the one-time build in update; the controls below stay null until then.
     */
    private boolean mInitialized = false;

    /**
     * Holds the revealer and locker rules added in initialize; its update reapplies them.
     */
    private TGC_TParameterManager mParameterManager = new TGC_TParameterManager();

    /**
     * Template names from the model, shared by all template fields and by the rule combo.
     */
    private SN_TModel mTemplateModel;
    private TGC_TTemplateTextField mImposition;

    private TGC_TTemplateTextField mRunList;

    private TGC_TTemplateTextField mLayer;

    private TGC_TRadioGroup2 mPageSlotMode;

    private TGC_TTemplateTextField mPageSlotFolio;
    private TGC_TFormattedTemplateTextField mPageSlotIndex;
    private TGC_TCheckBox mPageReassignmentAllowed; // visible, locks the rule when false

    private TGC_TSmartCombo mPageReassigmentRule;

    public AssignPDFPages_TOptionsPanel() {
        // No controls are built here; initialize runs on the first update.
        super(new AssignPDFPages_TOptionsModel());

    }

    public void update() {
        if (!mInitialized) {
            initialize();
            mInitialized = true;
        }

        // Controls are refreshed first and the manager last, so revealers and lockers work on
        // current values.
        mImposition.update();
        mRunList.update();
        mLayer.update();

        mPageSlotMode.update();
        mPageSlotFolio.update();
        mPageSlotIndex.update();
        mPageReassignmentAllowed.update();
        mPageReassigmentRule.update();

        mParameterManager.update();
    }

    private void initialize() {
        setOpaque(false);

        this.setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

        mTemplateModel = new SN_TModel(getModel().getTemplateNames());

        SN_TMeasureFormat format = new SN_TMeasureFormat(new Unit(), new Unit());
        // Integer-only parsing for the page slot index; setAllowEmpty below lets that field stay
        // blank and show its placeholder.
        format.setParseIntegerOnly(true);

        // TemplateTextFields for smart names
        // IMPOSITION
        mImposition = new TGC_TTemplateTextField(getModel(), "IMPOSITION", mTemplateModel);
        // Each template field is bound to its option key and the shared template names, with a
        // translated placeholder shown while it is empty.
        mImposition.setColumns(10);
        mImposition.setPlaceholderText(Loc.translate("applications.placeholder.AUTO"));

        // RUNLIST
        mRunList = new TGC_TTemplateTextField(getModel(), "RUNLIST", mTemplateModel);
        mRunList.setColumns(10);
        mRunList.setPlaceholderText(Loc.translate("applications.placeholder.AUTO"));

        // LAYER
        mLayer = new TGC_TTemplateTextField(getModel(), "LAYER", mTemplateModel);
        mLayer.setColumns(10);
        mLayer.setPlaceholderText(Loc.translate("applications.placeholder.AUTO"));

        // PAGE SLOT MODE
        Object values[] = { "FOLIO", "INDEX" };
        // Values are stored in the model and messages are the labels; the two arrays pair up by
        // position, and the revealers below match on these same values.
        String messages[] = { Loc.translate("ft_task.assignpdfpages.radiobutton.folioname"), Loc.translate("ft_task.assignpdfpages.radiobutton.index") };

        mPageSlotMode = new TGC_TRadioGroup2(getModel(), "PAGE_SLOT_MODE", values, messages);

        // PAGE SLOT FOLIO
        mPageSlotFolio = new TGC_TTemplateTextField(getModel(), "PAGE_SLOT_FOLIO", mTemplateModel);
        mPageSlotFolio.setColumns(10);
        mPageSlotFolio.setPlaceholderText(Loc.translate("applications.placeholder.AUTO"));

        // PAGE SLOT INDEX
        mPageSlotIndex = new TGC_TFormattedTemplateTextField(getModel(), "PAGE_SLOT_INDEX", mTemplateModel, 10);
        mPageSlotIndex.setFormat(format);
        mPageSlotIndex.setAllowEmpty(true);
        mPageSlotIndex.setPlaceholderText(Loc.translate("applications.placeholder.AUTO"));

        // option + list, other rule is disabled if false
        mPageReassignmentAllowed = new TGC_TCheckBox(getModel(), Loc.translate("ft_task.assignpdfpages.checkbox.allowpagereassignment"), "PAGE_REASSIGNMENT_ALLOWED");
        // The checkbox stores "0" or "1" as strings; the locker below tests for "0", so the two
        // must stay in step.
        mPageReassignmentAllowed.setUseStringValues(new String[] { "0", "1" });

        // PAGE reassigment rule: 5 values
        Vector values_rule = new Vector(Arrays.asList(new String[] { "ALWAYS", "NOT_APPROVED", "REJECTED_OR_WARNING", "REJECTED", "NEVER" }));
        // Rule values pair by position with these messages, so adding or reordering one needs the
        // same change in the other.
        String messages_rule[] = { Loc.translate("ft_task.reassignment.always"), Loc.translate("ft_task.reassignment.notapproved"), Loc.translate("ft_task.reassignment.rejectedorwarning"), Loc.translate("ft_task.reassignment.rejected"),
        Loc.translate("ft_task.reassignment.never") };

        mPageReassigmentRule = new TGC_TSmartCombo(getModel(), "PAGE_REASSIGNMENT_RULE", values_rule, messages_rule, mTemplateModel.GetTName());
        // Not editable, so only the listed rules can be picked; ten rows show all five without
        // scrolling.
        mPageReassigmentRule.setEditable(false);
        mPageReassigmentRule.setMaximumRowCount(10);

        // Layout:
        // PlageSlot
        // Imposition
        // Runlist
        // Layer
        // ---------------
        // Checkbox: allow page reassigment
        // disable following if not checked
        // Reassignment rule

        // group for PageSlot Mode:
        TGC_TParameterBox box_mode = new TGC_TParameterBox();
        // Collects the mode's radio buttons into one box so they sit in a single container with
        // the page slot label.
        JRadioButton[] buttons = mPageSlotMode.GetRadioButtons();
        for (JRadioButton button : buttons) {
            box_mode.add(button);
        }

        // Every container in the panel is built with this one group.
        TGC_TParameterGroup groupe = new TGC_TParameterGroup(true);

        // PAGE SLOT FOLIO, PAGE SLOT INDEX (revealed by page slot mode):
        TGC_TParameterContainer folio_container = new TGC_TParameterContainer(groupe, mPageSlotFolio.GetScrollPane(), null, true);

        TGC_TParameterContainer index_container = new TGC_TParameterContainer(groupe, mPageSlotIndex, null, true);

        // PAGE reassignment rule :
        TGC_TParameterContainer reass_rule_container = new TGC_TParameterContainer(groupe, mPageReassigmentRule, Loc.translate("ft_task.assignpdfpages.label.reassign"));

        // BUILD the layout
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        add(new TGC_TParameterContainer(groupe, box_mode, Loc.translate("ft_task.assignpdfpages.label.pageslot")));
        add(folio_container);
        add(index_container);
        add(TGC_TParameterSeparator.createGradientSeparator());
        add(new TGC_TParameterContainer(groupe, mImposition.GetScrollPane(), Loc.translate("ft_task.assignpdfpages.label.imposition"), true));
        add(new TGC_TParameterContainer(groupe, mRunList.GetScrollPane(), Loc.translate("ft_task.assignpdfpages.label.runlist"), true));
        add(new TGC_TParameterContainer(groupe, mLayer.GetScrollPane(), Loc.translate("ft_task.assignpdfpages.label.layer"), true));

        add(TGC_TParameterSeparator.createGradientSeparator());
        add(new TGC_TParameterContainer(groupe, mPageReassignmentAllowed));
        add(reass_rule_container);

        // The folio container shows only when PAGE_SLOT_MODE is FOLIO, and the index container
        // only when it is INDEX, so exactly one of them shows for either mode.
        mParameterManager.addRevealer(folio_container, new TGC_TParameterRevealer(getModel(), "PAGE_SLOT_MODE", "FOLIO"));
        mParameterManager.addRevealer(index_container, new TGC_TParameterRevealer(getModel(), "PAGE_SLOT_MODE", "INDEX"));

        // Lock the rule when page reassignment is not allowed
        mParameterManager.addLocker(reass_rule_container, new TGC_TParameterLocker(getModel(), "PAGE_REASSIGNMENT_ALLOWED", "0"));

        ((TGF_TDefaultOptionsModel) getModel()).addOptionChangeListener(new OptionChangedHandler());

    }

    private class OptionChangedHandler implements TGF_IOptionChangeListener {
        public void optionChange(TGF_TOptionChangeEvent anEvent) {
            // Reapplies only the rules; the controls themselves are not refreshed here.
            mParameterManager.update();

        }
    }

}
