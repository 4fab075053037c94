/*
 * Builds a Swing options panel that edits four reverse-trapping parameters, each bound by its
 * string key to a default options model. The controls are not built in the constructor: the first
 * update() call builds them, and every update() call then invokes update() on each control.
 * Distance and close-gaps share one length format built from the user's distance-unit and
 * precision preferences. Trap position uses a percent format limited to 50–100, and the join style
 * is a two-choice toggle group.
 */
package com.dorviza.server.reversetrappingtask.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ticket.AT_TUnitType;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateToggleGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import javax.swing.BoxLayout;
import javax.swing.Icon;

public class PALReverseTrappingOptionsPanel extends TGF_TAbstractOptionsPanel {
    /**
     * Guards the one-time initialize(); the four control fields stay null until the first update()
     * call.
     */
    private boolean mInitialized = false;

    /**
     * Keys under which each parameter lives in the options model; the same keys are handed to the
     * controls that edit them.
     */
    public static final String DISTANCE = "RTRP_Distance";
    public static final String JOINS = "RTRP_Joins";
    public static final String TRAP_POSITION = "RTRP_Trap_Position";
    public static final String CLOSE_GAPS_SMALLER_THAN = "RTRP_Close_gaps_smaller_than";

    /**
     * Values the join-style toggle can hold; their order must match the icon, label and tooltip
     * arrays passed alongside them.
     */
    public static final String ROUND = "ROUND";
    public static final String MITERED = "MITERED";

    private TGC_TFormattedTemplateTextField mDistance;
    private TGC_TTemplateToggleGroup mJoinStyle;
    private TGC_TFormattedTemplateTextField mTrapPosition;
    private TGC_TFormattedTemplateTextField mCloseGapsSmallerThan;

    static {
        // Runs once when the class loads, so the database is registered before initialize() calls
        // Loc.translate.
        Loc.addDatabase("reversetrappingpanel");
    }

    public PALReverseTrappingOptionsPanel() {
        super(new TGF_TDefaultOptionsModel());
        // Set on the model right after construction, before any control is bound to it in
        // initialize().
        getModel().setAllowPublicParameters(true);
    }

    @Override
    public void update() {
        // Only the first call builds the controls; later calls skip straight to refreshing them.
        if (!mInitialized) {
            initialize();
            mInitialized = true;
        }
        mDistance.update();
        mJoinStyle.update();
        mTrapPosition.update();
        mCloseGapsSmallerThan.update();

    }

    @Override
    public boolean isPackable() {
        return (true);
    }

    private void initialize() {
        setOpaque(false);

        TGF_TAbstractOptionsModel model = getModel();

        SN_TModel smartNamesModel = new SN_TModel(model.getTemplateNames());
        // Both preferences are read per user, so the displayed unit and decimals follow the
        // current user's settings.
        String distanceUnit = (String) PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "DIST_UNIT");
        int precision = (Integer) PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "DIST_PREC");
        // One format instance is shared by the distance and close-gaps fields, so both show the
        // same unit and precision.
        SN_TUnitFormat lengthFormat = new SN_TUnitFormat("mm", distanceUnit, Loc.translate("tgc.units." + distanceUnit));
        // Setting minimum and maximum fraction digits to the same value fixes the decimals; with
        // precision 2, a value of 1.5 is shown as 1.50.
        lengthFormat.setMinimumFractionDigits(precision);
        lengthFormat.setMaximumFractionDigits(precision);

        mDistance = new TGC_TFormattedTemplateTextField(model, DISTANCE, smartNamesModel);
        mDistance.setColumns(30);
        mDistance.setFormat(lengthFormat);
        // The type info marks the value as a length in millimetres, matching the "mm" given to the
        // shared format.
        mDistance.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
        mDistance.setDisplayName(Loc.translate("reversetrappingtask.publishable.distance"));

        mJoinStyle = new TGC_TTemplateToggleGroup(model, JOINS, new String[]{ROUND, MITERED}, new Icon[]{
                new BG_TImageIcon("corners_rounded_icon_onLight"), new BG_TImageIcon("corners_sharp_icon_onLight")}, new String[]{
                Loc.translate("reversetrappingtask.label.joins.round"), Loc.translate("reversetrappingtask.label.joins.mitered")},
                new String[]{Loc.translate("reversetrappingtask.ttip.joins.round"),
                        Loc.translate("reversetrappingtask.ttip.joins.mitered")},
                smartNamesModel);
        mJoinStyle.setDisplayName(Loc.translate("reversetrappingtask.publishable.joins"));

        mTrapPosition = new TGC_TFormattedTemplateTextField(model, TRAP_POSITION, smartNamesModel, 5);
        SN_TUnitFormat percentFormat = new SN_TUnitFormat("percent", "percent", Loc.translate("tgc.units.percent"));
        // The percent format limits trap position to the range 50 to 100.
        percentFormat.setMinimumValue(50);
        percentFormat.setMaximumValue(100);
        mTrapPosition.setFormat(percentFormat);
        mTrapPosition.setDisplayName(Loc.translate("reversetrappingtask.publishable.trapPosition"));

        // The info pane wraps the trap-position field with an explanatory message and is added
        // later as its own row.
        BG_TInfoPane infoPane = new BG_TInfoPane(mTrapPosition, Loc.translate("reversetrappingtask.message.trapPosition"));

        mCloseGapsSmallerThan = new TGC_TFormattedTemplateTextField(model, CLOSE_GAPS_SMALLER_THAN, smartNamesModel);
        mCloseGapsSmallerThan.setColumns(30);
        mCloseGapsSmallerThan.setFormat(lengthFormat);
        mCloseGapsSmallerThan.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
        mCloseGapsSmallerThan.setDisplayName(Loc.translate("reversetrappingtask.publishable.closeGaps"));

        // A single group is shared by every container added below, so all rows belong to the same
        // parameter group.
        TGC_TParameterGroup parameterGroup = new TGC_TParameterGroup(true);

        // PAGE_AXIS stacks the rows top to bottom in the order they are added.
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

        add(new TGC_TParameterContainer(parameterGroup, mDistance, Loc.translate("reversetrappingtask.label.distance"), true));
        add(new TGC_TParameterContainer(parameterGroup, mJoinStyle, Loc.translate("reversetrappingtask.label.joins"), true));
        add(new TGC_TParameterContainer(parameterGroup, mTrapPosition, Loc.translate("reversetrappingtask.label.trapPosition"),
                true));
        // The empty label gives the info-pane row no caption of its own.
        add(new TGC_TParameterContainer(parameterGroup, infoPane, "", true));

        // The separator sets the close-gaps row apart from the three rows above it.
        add(TGC_TParameterSeparator.createGradientSeparator());

        add(new TGC_TParameterContainer(parameterGroup, mCloseGapsSmallerThan,
                Loc.translate("reversetrappingtask.label.closeGaps"), true));
    }
}
