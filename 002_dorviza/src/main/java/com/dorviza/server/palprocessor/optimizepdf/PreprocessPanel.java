/*
 * Builds a settings card of seven check boxes and a page-rotation combo, each bound by option key
 * to the shared OptimizePDFModel and stacked vertically, with a separator above the rotation row.
 * Two validators registered with the parameter manager mark the expand-marks and rotate-page rows
 * when the options they depend on disagree. A listener on the model calls the manager's update on
 * every option change, and update() refreshes every control before doing the same. hasSettings()
 * reports whether any of these options differs from its off or zero state.
 */
package com.dorviza.server.palprocessor.optimizepdf;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.panel.TGC_IValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.util.Vector;

import javax.swing.BoxLayout;

public class PreprocessPanel extends ICardPanel {
    /**
     * Holds the validators keyed by container label; its update is called both from update() and
     * from the option-change handler.
     */
    private TGC_TParameterManager mParameterManager = new TGC_TParameterManager();
    private TGC_TCheckBox mRemoveUnusedSeparations;
    private TGC_TCheckBox mUnlockAllLayers;
    private TGC_TCheckBox mExpandPlacedArt;
    private TGC_TCheckBox mExpandMarks;
    private TGC_TCheckBox mExpandGrids;
    private TGC_TCheckBox mExpandBarcodes;
    private TGC_TCheckBox mExpandDimensions;
    private TGC_TSmartCombo mRotatePage;

    public PreprocessPanel(OptimizePDFModel model, SN_TModel snModel) {
        super(model, snModel);

        // Each check box reads and writes the boolean option named by its third argument;
        // hasSettings tests the same keys.
        mRemoveUnusedSeparations = new TGC_TCheckBox(model,
                Loc.translate("optimizepdf.panel.RemoveUnusedSeparations"),
                "OPTPDF_REMOVE_UNUSED_SEPARATIONS");

        mUnlockAllLayers = new TGC_TCheckBox(model,
                Loc.translate("optimizepdf.panel.UnlockAllLayers"),
                "OPTPDF_UNLOCK_ALL_LAYERS");

        mExpandPlacedArt = new TGC_TCheckBox(model,
                Loc.translate("optpdf.checkbox.EXPAND_PLACED_ART"),
                "OPTPDF_EXPAND_PLACED_ART");

        mExpandMarks = new TGC_TCheckBox(model,
                Loc.translate("optimizepdf.panel.ExpandMarks"),
                "OPTPDF_EXPAND_MARKS");

        mExpandGrids = new TGC_TCheckBox(model,
                Loc.translate("optimizepdf.panel.ExpandGrids"),
                "OPTPDF_EXPAND_GRIDS");

        mExpandBarcodes = new TGC_TCheckBox(model,
                Loc.translate("optimizepdf.panel.ExpandBarcodes"),
                "OPTPDF_EXPAND_BARCODES");

        mExpandDimensions = new TGC_TCheckBox(model,
                Loc.translate("optimizepdf.panel.ExpandDimensions"),
                "OPTPDF_EXPAND_DIMENSIONS");

        // The combo's display name is set here, while the row label shown in the panel comes from
        // the separate key passed to its container below.
        mRotatePage = createRotatePageCombo(model,
                "OPTPDF_ROTATE_PAGE",
                model.getTemplateNames());
        mRotatePage.setDisplayName(Loc.translate("optimizepdf.public.RotatePage"));

        //
        // layout panel
        //

        TGC_TParameterGroup group = new TGC_TParameterGroup(true);

        // All containers share one parameter group.
        TGC_TParameterContainer containerRemoveUnusedSeparations = new TGC_TParameterContainer(group, mRemoveUnusedSeparations);
        TGC_TParameterContainer containerUnlockAllLayers = new TGC_TParameterContainer(group, mUnlockAllLayers);
        TGC_TParameterContainer containerExpandMarks = new TGC_TParameterContainer(group, mExpandMarks);
        TGC_TParameterContainer containerExpandGrids = new TGC_TParameterContainer(group, mExpandGrids);
        TGC_TParameterContainer containerExpandPlacedArt = new TGC_TParameterContainer(group, mExpandPlacedArt);
        TGC_TParameterContainer containerExpandBarcodes = new TGC_TParameterContainer(group, mExpandBarcodes);
        TGC_TParameterContainer containerExpandDimensions = new TGC_TParameterContainer(group, mExpandDimensions);
        TGC_TParameterContainer containerRotatePage = new TGC_TParameterContainer(group, mRotatePage,
                Loc.translate("optimizepdf.panel.RotatePage"));

        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        // The order of these add calls sets the on-screen order, so placed art appears below grids
        // even though it was built earlier.
        add(containerRemoveUnusedSeparations);
        add(containerUnlockAllLayers);
        add(containerExpandMarks);
        add(containerExpandGrids);
        add(containerExpandPlacedArt);
        add(containerExpandBarcodes);
        add(containerExpandDimensions);
        add(TGC_TParameterSeparator.createGradientSeparator());
        add(containerRotatePage);

        // Each validator is keyed by its container's label, so its result and tooltip belong to
        // that row; getModel() returns the model given to super.
        mParameterManager.addValidator(containerExpandMarks.getLabel(),
                new PreprocessPanel.ExpandMarksValidator(getModel()));
        mParameterManager.addValidator(containerRotatePage.getLabel(),
                new RotatePageValidator(getModel()));

        ((OptimizePDFModel)getModel()).addOptionChangeListener(new OptionChangedHandler());
    }

    @Override
    public String getTitle()
    {
        return Loc.translate("optimizepdf.panel.PreprocessPanel");
    }

    /**
     * Every control refreshes from the model first, and the parameter manager runs last.
     */
    public void update()
    {
        mRemoveUnusedSeparations.update();
        mUnlockAllLayers.update();
        mExpandPlacedArt.update();
        mExpandMarks.update();
        mExpandGrids.update();
        mExpandBarcodes.update();
        mExpandDimensions.update();
        mRotatePage.update();

        mParameterManager.update();
    }

    /**
     * Returns at the first option found set. A boolean counts only if it equals Boolean.TRUE, so a
     * missing or null option counts as off. For rotation, anything other than the string "0"
     * counts as a setting: "90" returns true, and so does a missing option.
     */
    @Override
    public boolean hasSettings()
    {
        // Quick return
        if (Boolean.TRUE.equals(getModel().getOption("OPTPDF_REMOVE_UNUSED_SEPARATIONS"))) return true;
        if (Boolean.TRUE.equals(getModel().getOption("OPTPDF_UNLOCK_ALL_LAYERS"))) return true;
        if (Boolean.TRUE.equals(getModel().getOption("OPTPDF_EXPAND_PLACED_ART"))) return true;
        if (Boolean.TRUE.equals(getModel().getOption("OPTPDF_EXPAND_MARKS"))) return true;
        if (Boolean.TRUE.equals(getModel().getOption("OPTPDF_EXPAND_BARCODES"))) return true;
        if (Boolean.TRUE.equals(getModel().getOption("OPTPDF_EXPAND_DIMENSIONS"))) return true;
        if (Boolean.TRUE.equals(getModel().getOption("OPTPDF_EXPAND_GRIDS"))) return true;
        if (!("0".equals(getModel().getOption("OPTPDF_ROTATE_PAGE")))) return true;

        return false;
    }

    /**
     * Pairs the values "0", "90", "180" and "270" by index with their translated labels, so
     * labels[1] is shown for the stored value "90".
     */
    private TGC_TSmartCombo createRotatePageCombo(OptimizePDFModel model, String optionName, T_TName templateNames)
    {
        Vector values = new Vector(4);
        values.add("0");
        values.add("90");
        values.add("180");
        values.add("270");

        String[] labels = new String[4];
        labels[0] = Loc.translate("optimizepdf.panel.RotatePage.0");
        labels[1] = Loc.translate("optimizepdf.panel.RotatePage.90");
        labels[2] = Loc.translate("optimizepdf.panel.RotatePage.180");
        labels[3] = Loc.translate("optimizepdf.panel.RotatePage.270");

        TGC_TSmartCombo combo = new TGC_TSmartCombo(model,
                optionName,
                values, labels,
                templateNames);

        // Turns editing off, so the combo is not used for free text.
        combo.setEditable(false);

        return combo;
    }

    /**
     * Registered in the constructor; it ignores which option changed and re-runs the parameter
     * manager on every event.
     */
    private class OptionChangedHandler implements TGF_IOptionChangeListener
    {
        public void optionChange(TGF_TOptionChangeEvent event)
        {
            mParameterManager.update();
        }
    }

    /**
     * Valid when expand placed art is exactly Boolean.FALSE; otherwise, including when that option
     * is missing, expand marks must be TRUE. Example: placed art TRUE and marks FALSE gives false,
     * so the warning tooltip applies.
     */
    public class ExpandMarksValidator implements TGC_IValidator {

        private TGF_TAbstractOptionsModel mModel;

        public ExpandMarksValidator(TGF_TAbstractOptionsModel model)
        {
            mModel = model;
        }

        public boolean isValid() {
            if (Boolean.FALSE.equals(mModel.getOption("OPTPDF_EXPAND_PLACED_ART"))) return true;

            return Boolean.TRUE.equals(mModel.getOption("OPTPDF_EXPAND_MARKS"));
        }

        public String getToolTipText() {
            return Loc.translate("optimizepdf.panel.ExpandMarksWarning");
        }
    }

    /**
     * Reads rotation through the panel's getModel() and marks and grids through mModel; the
     * constructor passes getModel(), so they are the same object. Rotation "0" is always valid.
     * Any other value needs both marks and grids TRUE: for example, "180" with marks TRUE and
     * grids FALSE is invalid.
     */
    public class RotatePageValidator implements TGC_IValidator {

        private TGF_TAbstractOptionsModel mModel;

        public RotatePageValidator(TGF_TAbstractOptionsModel model)
        {
            mModel = model;
        }

        public boolean isValid() {
            Object rotatePage = getModel().getOption("OPTPDF_ROTATE_PAGE");
            if ("0".equals(rotatePage)) return true;

            if (!Boolean.TRUE.equals(mModel.getOption("OPTPDF_EXPAND_MARKS"))) return false;

            return Boolean.TRUE.equals(mModel.getOption("OPTPDF_EXPAND_GRIDS"));
        }

        public String getToolTipText() {
            return Loc.translate("optimizepdf.panel.RotatePageWarning");
        }
    }
}
