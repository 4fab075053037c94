/*
 * Builds the options panel for a CIP3 export on top of a new ExportCIP3Model. Three non-editable
 * combos (print side, compression, antialiasing) and one formatted text field (resolution) are
 * each bound to one model option key. The widgets are created lazily on the first update call, and
 * every update then refreshes all four from the model. Each combo takes a list of stored values
 * and an array of localized display strings in the same order.
 */
package com.dorviza.server.palprocessor.exportcip3;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_TUnitType;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.dorviza.server.tasktools.Formatters;

import java.util.Vector;

public class ExportCIP3Panel extends TGF_TAbstractOptionsPanel {

    /**
     * Guards createPanel so the widgets and containers are built and added only once. The four
     * widget fields stay null until the first update.
     */
    private boolean mInitialized = false;

    private TGC_TSmartCombo mPrintSide;
    private TGC_TSmartCombo mCompression;
    private TGC_TFormattedTemplateTextField mResolution;
    private TGC_TSmartCombo mAntialiasing;

    public ExportCIP3Panel() {
        super(new ExportCIP3Model());
    }

    public void update() {
        if (!mInitialized) {
            createPanel();
            mInitialized = true;
        }
        // Runs on every call, including the first, so the widgets created a moment earlier are
        // loaded with the model's current values.
        mPrintSide.update();
        mCompression.update();
        mResolution.update();
        mAntialiasing.update();
    }

    public boolean isPackable() {
        return true;
    }

    private void createPanel() {
        // The model comes from the constructor. Its template names are passed to each combo and
        // wrapped in the smart-name model used by the resolution field.
        final TGF_TAbstractOptionsModel model = getModel();
        final T_TName templateNames = model.getTemplateNames();
        SN_TModel lSNModel = new SN_TModel(templateNames);
        mPrintSide = createPrintSideCombo(model, ExportCIP3Model.OPTION_PRINTSIDE, templateNames);
        mPrintSide.setDisplayName(Msg.getString("ExportCIP3.public.PrintSide"));
        mCompression = createCompressionCombo(model, ExportCIP3Model.OPTION_COMPRESSION, templateNames);
        mCompression.setDisplayName(Msg.getString("ExportCIP3.public.Compression"));
        mResolution = new TGC_TFormattedTemplateTextField(model, ExportCIP3Model.OPTION_RESOLUTION, lSNModel);
        // The resolution is typed as a PPI unit. Its format is built from a 10 to 10000 range,
        // which covers the model's default of 72.0.
        mResolution.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.PPI, true));
        mResolution.setFormat(Formatters.createResolutionFormat(10.0, 10000.0));
        mResolution.setDisplayName(Msg.getString("ExportCIP3.public.Resolution"));
        mAntialiasing = createAntialiasingCombo(model, ExportCIP3Model.OPTION_ANTIALIASING, templateNames);
        mAntialiasing.setDisplayName(Msg.getString("ExportCIP3.public.Antialiasing"));

        // All four containers share one parameter group. Only the resolution container passes the
        // extra trailing true flag.
        final TGC_TParameterGroup pg = new TGC_TParameterGroup(true);
        final TGC_TParameterContainer cPrintSide = new TGC_TParameterContainer(pg, mPrintSide, Msg.getString("ExportCIP3.panel.PrintSide"));
        final TGC_TParameterContainer cCompression = new TGC_TParameterContainer(pg, mCompression, Msg.getString("ExportCIP3.panel.Compression"));
        final TGC_TParameterContainer cResolution = new TGC_TParameterContainer(pg, mResolution, Msg.getString("ExportCIP3.panel.Resolution"), true);
        final TGC_TParameterContainer cAntialiasing = new TGC_TParameterContainer(pg, mAntialiasing, Msg.getString("ExportCIP3.panel.Antialiasing"));

        // The rows stack under a page box layout. The gradient separator is added after the
        // print-side row only, so it divides print side from the other three settings.
        setOpaque(false);
        setLayout(new BG_TPageBoxLayout());
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

        add(cPrintSide);
        add(TGC_TParameterSeparator.createGradientSeparator());
        add(cCompression);
        add(cResolution);
        add(cAntialiasing);
    }

    private static TGC_TSmartCombo createPrintSideCombo(final TGF_IOptions options, final String optionName, final T_TName templateNames) {
        // Entry i of vs and entry i of ds describe the same choice, so both must be changed
        // together. For example, "alternate" at index 2 pairs with PrintSide.Alternate.
        final Vector vs = new Vector(3);
        vs.add(ExportCIP3Model.PRINTSIDE_FRONT);
        vs.add(ExportCIP3Model.PRINTSIDE_BACK);
        vs.add(ExportCIP3Model.PRINTSIDE_ALTERNATE);
        final String[] ds = new String[]{
                Msg.getString("ExportCIP3.panel.PrintSide.Front"),
                Msg.getString("ExportCIP3.panel.PrintSide.Back"),
                Msg.getString("ExportCIP3.panel.PrintSide.Alternate")
        };
        final TGC_TSmartCombo combo = new TGC_TSmartCombo(options, optionName, vs, ds, templateNames);
        // Editing is turned off so the user picks one of the listed values instead of typing one.
        combo.setEditable(false);
        return combo;
    }

    private static TGC_TSmartCombo createCompressionCombo(final TGF_IOptions options, final String optionName, final T_TName templateNames) {
        final Vector vs = new Vector(3);
        vs.add(ExportCIP3Model.COMPRESSION_NONE);
        vs.add(ExportCIP3Model.COMPRESSION_JPEG);
        vs.add(ExportCIP3Model.COMPRESSION_RLE);
        final String[] ds = new String[]{
                Msg.getString("ExportCIP3.panel.Compression.None"),
                Msg.getString("ExportCIP3.panel.Compression.JPEG"),
                Msg.getString("ExportCIP3.panel.Compression.RLE")
        };
        final TGC_TSmartCombo combo = new TGC_TSmartCombo(options, optionName, vs, ds, templateNames);
        combo.setEditable(false);
        return combo;
    }

    private static TGC_TSmartCombo createAntialiasingCombo(final TGF_IOptions options, final String optionName, final T_TName templateNames) {
        // The stored values are the strings none, 2, 3 and 4. The model's default "2" must match
        // one of them exactly.
        final Vector vs = new Vector(4);
        vs.add(ExportCIP3Model.ANTIALIASING_NONE);
        vs.add(ExportCIP3Model.ANTIALIASING_2);
        vs.add(ExportCIP3Model.ANTIALIASING_3);
        vs.add(ExportCIP3Model.ANTIALIASING_4);
        final String[] ds = new String[]{
                Msg.getString("ExportCIP3.panel.Antialiasing.None"),
                Msg.getString("ExportCIP3.panel.Antialiasing.2pixels"),
                Msg.getString("ExportCIP3.panel.Antialiasing.3pixels"),
                Msg.getString("ExportCIP3.panel.Antialiasing.4pixels")};
        final TGC_TSmartCombo combo = new TGC_TSmartCombo(options, optionName, vs, ds, templateNames);
        combo.setEditable(false);
        return combo;
    }

}
