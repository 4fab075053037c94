/*
 * Builds a two-tab options editor. One tab holds plate geometry and the other sheet geometry, and
 * each text field, position selector and combo box is bound by key to the options model.
 * Construction is deferred: the first update call runs initialize, which sets up the shared
 * template name model and distance format before it creates the tab panels that read them. That
 * first update and every later one push model values into each widget through the tab panels' own
 * update methods. Both tabs put their parameter rows in one shared group, and the static block
 * registers the database for the ft_task keys.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TPositionSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class ChangeLayout_TOptionsPanel extends TGF_TAbstractOptionsPanel
{
    /**
     * Set by the first update, so initialize builds the widgets only once even though update runs
     * on every refresh.
     */
    private boolean mInitialized = false;

    /**
     * Built from the model's template names in initialize and handed to every template text field
     * and to the backing-up combo.
     */
    private SN_TModel mTemplateModel;
    /**
     * Converts between millimetres and the user's preferred distance unit, and is shared by every
     * distance field on both tabs.
     */
    private SN_TUnitFormat mDistanceFormat;

    /**
     * Null until the first update; update calls into these right after initialize returns.
     */
    private PlateTabPanel mPlateTabPanel;
    private SheetTabPanel mSheetTabPanel;

    public ChangeLayout_TOptionsPanel()
    {
        super(new ChangeLayout_TOptionsModel());
    }

    /**
     * Builds the panel on the first call, then refreshes both tabs from the model. The flag is set
     * only after initialize returns, so if initialize throws, the flag stays false and the next
     * call builds again.
     */
    public void update()
    {
        if(!mInitialized)
        {
            initialize();
            mInitialized = true;
        }

        mPlateTabPanel.update();
        mSheetTabPanel.update();
    }

    public boolean isPackable()
    {
        return true;
    }

    private void initialize()
    {
        setOpaque(false);

        // Must be assigned, together with the distance format below, before the tab panels are
        // built, because their constructors read both outer fields; building the panels first
        // would give them null.
        mTemplateModel = new SN_TModel(getModel().getTemplateNames());

        // The preference value is used both as the target unit and as the suffix of the
        // translation key, so a value cm would look up tgc.units.cm.
        String unitType = (String)PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "DIST_UNIT");
        mDistanceFormat = new SN_TUnitFormat("mm", unitType, Loc.translate("tgc.units." + unitType));

        // One group is shared by both tabs, so rows from the plate and sheet tabs belong to the
        // same group.
        TGC_TParameterGroup group = new TGC_TParameterGroup(true);

        mPlateTabPanel = new PlateTabPanel(group);
        mSheetTabPanel = new SheetTabPanel(group);

        BG_TTabbedPane tabbedPane = new BG_TTabbedPane();
        tabbedPane.addTab(Loc.translate("ft_task.title.PLATE"), mPlateTabPanel);
        tabbedPane.addTab(Loc.translate("ft_task.title.SHEET"), mSheetTabPanel);

        setLayout(new BorderLayout());
        add(tabbedPane);
    }

    /**
     * Plate tab with the plate width and height, the sheet's position on the plate, and the
     * horizontal and vertical sheet offsets.
     */
    private class PlateTabPanel extends JPanel
    {
        private TGC_TFormattedTemplateTextField mPlateWidth;
        private TGC_TFormattedTemplateTextField mPlateHeight;

        private TGC_TFormattedTemplateTextField mVerticalSheetOffset;
        private TGC_TFormattedTemplateTextField mHorizontalSheetOffset;
        private TGC_TPositionSelector mSheetPosition;

        public PlateTabPanel(TGC_TParameterGroup group)
        {
            setOpaque(false);

            // Each distance field is bound to its model key, shares the template model and the
            // distance format, and gets a translated display name.
            mPlateWidth = new TGC_TFormattedTemplateTextField(getModel(), "PLATE_WIDTH", mTemplateModel, 10);
            mPlateWidth.setFormat(mDistanceFormat);
            mPlateWidth.setDisplayName(Loc.translate("ft_task.publishable.PLATE_WIDTH"));

            mPlateHeight = new TGC_TFormattedTemplateTextField(getModel(), "PLATE_HEIGHT", mTemplateModel, 10);
            mPlateHeight.setFormat(mDistanceFormat);
            mPlateHeight.setDisplayName(Loc.translate("ft_task.publishable.PLATE_HEIGHT"));

            mHorizontalSheetOffset = new TGC_TFormattedTemplateTextField(getModel(), "HORIZONTAL_SHEET_OFFSET", mTemplateModel, 10);
            mHorizontalSheetOffset.setFormat(mDistanceFormat);
            mHorizontalSheetOffset.setDisplayName(Loc.translate("ft_task.publishable.HORIZONTAL_SHEET_OFFSET"));

            mVerticalSheetOffset = new TGC_TFormattedTemplateTextField(getModel(), "VERTICAL_SHEET_OFFSET", mTemplateModel, 10);
            mVerticalSheetOffset.setFormat(mDistanceFormat);
            mVerticalSheetOffset.setDisplayName(Loc.translate("ft_task.publishable.VERTICAL_SHEET_OFFSET"));

            mSheetPosition = new TGC_TPositionSelector(getModel(), "SHEET_POSITION");

            // Falls back to a private group when given null; initialize always passes its shared
            // group, so this file never reaches the fallback.
            TGC_TParameterGroup clientGroup = group;
            if(clientGroup == null)
            {
                clientGroup = new TGC_TParameterGroup(true);
            }

            // Only the width row carries the size label text; the height row passes null and shows
            // just its icon, and the offset pair below follows the same pattern.
            TGC_TParameterContainer paramPlateWidth = createParameterContainer(clientGroup, mPlateWidth, Loc.translate("ft_task.label.PLATE_SIZE"), new BG_TImageIcon("size-horizontal"), true);
            TGC_TParameterContainer paramPlateHeight = createParameterContainer(clientGroup, mPlateHeight, null, new BG_TImageIcon("size-vertical"), true);

            TGC_TParameterContainer paramHorizontalSheetOffset = createParameterContainer(clientGroup, mHorizontalSheetOffset, Loc.translate("ft_task.label.SHEET_OFFSET"), new BG_TImageIcon("offset-horizontal"), true);
            TGC_TParameterContainer paramVerticalSheetOffset = createParameterContainer(clientGroup, mVerticalSheetOffset, null,  new BG_TImageIcon("offset-vertical-to-top"), true);

            // The position selector is wrapped in a titled container with no title so that the
            // wrapper can carry its own border.
            BG_TTitledContainer positionSelector = new BG_TTitledContainer(null, mSheetPosition);

            // Spacing depends on the platform. Off macOS, the selector gets 3 pixels below it. On
            // macOS, the whole row instead gets 3 pixels above and below, placed outside the row's
            // existing border so that border is kept.
            if(!BG_TSystem.MAC_OS_X)
            {
                positionSelector.setBorder(new EmptyBorder(0, 0, 3, 0));
            }

            // Built directly rather than through createParameterContainer, so this row has no
            // icon, and it passes false where the distance rows pass true.
            TGC_TParameterContainer paramSheetPosition = new TGC_TParameterContainer(clientGroup, positionSelector, Loc.translate("ft_task.label.SHEET_POSITION_ON_PLATE"), false);
            if(BG_TSystem.MAC_OS_X)
            {
                paramSheetPosition.setBorder(new CompoundBorder(new EmptyBorder(3, 0, 3, 0), paramSheetPosition.getBorder()));
            }

            setBorder(BG_TBorderFactory.createDefaultTabBorder());

            // Rows stack top to bottom in add order, so the position row appears before the offset
            // rows even though it is created after them.
            setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
            add(paramPlateWidth);
            add(paramPlateHeight);
            add(TGC_TParameterSeparator.createGradientSeparator());
            add(paramSheetPosition);
            add(paramHorizontalSheetOffset);
            add(paramVerticalSheetOffset);

            // Runs only after all of this tab's rows are added. Because the group is shared, it
            // runs once per tab, and the second time both tabs' rows are already in the group.
            clientGroup.invalidate();
        }

        /**
         * Pushes current model values into the five plate widgets; the outer update calls it on
         * every refresh.
         */
        public void update()
        {
            mPlateHeight.update();
            mPlateWidth.update();

            mVerticalSheetOffset.update();
            mHorizontalSheetOffset.update();
            mSheetPosition.update();
        }
    }

    /**
     * Sheet tab with the sheet size, the blank's position and offsets on the sheet, the gripper
     * margin and the backing-up mode.
     */
    private class SheetTabPanel extends JPanel
    {
        private TGC_TFormattedTemplateTextField mSheetWidth;
        private TGC_TFormattedTemplateTextField mSheetHeight;

        private TGC_TFormattedTemplateTextField mVerticalBlankOffset;
        private TGC_TFormattedTemplateTextField mHorizontalBlankOffset;
        private TGC_TPositionSelector mBlankPosition;
        private TGC_TSmartCombo mBackingUp;
        private TGC_TFormattedTemplateTextField mGripperMargin;

        public SheetTabPanel(TGC_TParameterGroup group)
        {
            setOpaque(false);

            mSheetWidth = new TGC_TFormattedTemplateTextField(getModel(), "SHEET_WIDTH", mTemplateModel, 10);
            mSheetWidth.setFormat(mDistanceFormat);
            mSheetWidth.setDisplayName(Loc.translate("ft_task.publishable.SHEET_WIDTH"));

            mSheetHeight = new TGC_TFormattedTemplateTextField(getModel(), "SHEET_HEIGHT", mTemplateModel, 10);
            mSheetHeight.setFormat(mDistanceFormat);
            mSheetHeight.setDisplayName(Loc.translate("ft_task.publishable.SHEET_HEIGHT"));

            mHorizontalBlankOffset = new TGC_TFormattedTemplateTextField(getModel(), "HORIZONTAL_BLANK_OFFSET", mTemplateModel, 10);
            mHorizontalBlankOffset.setFormat(mDistanceFormat);
            mHorizontalBlankOffset.setDisplayName(Loc.translate("ft_task.publishable.HORIZONTAL_BLANK_OFFSET"));

            mVerticalBlankOffset = new TGC_TFormattedTemplateTextField(getModel(), "VERTICAL_BLANK_OFFSET", mTemplateModel, 10);
            mVerticalBlankOffset.setFormat(mDistanceFormat);
            mVerticalBlankOffset.setDisplayName(Loc.translate("ft_task.publishable.VERTICAL_BLANK_OFFSET"));

            mBlankPosition = new TGC_TPositionSelector(getModel(), "BLANK_POSITION");

            // Bound to model key GRIPPER_SIZE, while its display name and row label use
            // GRIPPER_MARGIN keys.
            mGripperMargin = new TGC_TFormattedTemplateTextField(getModel(), "GRIPPER_SIZE", mTemplateModel, 10);
            mGripperMargin.setFormat(mDistanceFormat);
            mGripperMargin.setDisplayName(Loc.translate("ft_task.publishable.GRIPPER_MARGIN"));

            // values and labels are parallel arrays: labels[i] is the text shown for values[i], so
            // picking the fourth entry stores WORK_AND_TUMBLE. Reordering one array without the
            // other would pair the wrong text with a stored value.
            String values[] =
            {
                "TURN", "TUMBLE", "WORK_AND_TURN", "WORK_AND_TUMBLE", "SIMPLEX",
            };

            String labels[] =
            {
                Loc.translate("ft_task.TURN"),
                Loc.translate("ft_task.TUMBLE"),
                Loc.translate("ft_task.WORK_AND_TURN"),
                Loc.translate("ft_task.WORK_AND_TUMBLE"),
                Loc.translate("ft_task.SIMPLEX")
            };

            // The values are copied into a Vector for the combo, and the template model's GetTName
            // result is passed as the last argument.
            mBackingUp = new TGC_TSmartCombo(getModel(), "BACKING_UP", new Vector<String>(Arrays.asList(values)), labels, mTemplateModel.GetTName());
            mBackingUp.setEditable(false);
            // A limit of 10 rows is more than the five options, so the list can show all of them
            // without scrolling.
            mBackingUp.setMaximumRowCount(10);
            mBackingUp.setDisplayName(Loc.translate("ft_task.publishable.BACKING_UP"));

            TGC_TParameterGroup clientGroup = group;
            if(clientGroup == null)
            {
                clientGroup = new TGC_TParameterGroup(true);
            }

            TGC_TParameterContainer paramSheetWidth = createParameterContainer(clientGroup, mSheetWidth, Loc.translate("ft_task.label.SHEET_SIZE"), new BG_TImageIcon("size-horizontal"), true);
            TGC_TParameterContainer paramSheetHeight = createParameterContainer(clientGroup, mSheetHeight, null, new BG_TImageIcon("size-vertical"), true);

            TGC_TParameterContainer paramHorizontalBlankOffset = createParameterContainer(clientGroup, mHorizontalBlankOffset, Loc.translate("ft_task.label.BLANK_OFFSET"), new BG_TImageIcon("offset-horizontal"), true);
            TGC_TParameterContainer paramVerticalBlankOffset = createParameterContainer(clientGroup, mVerticalBlankOffset, null,  new BG_TImageIcon("offset-vertical-to-top"), true);

            BG_TTitledContainer positionSelector = new BG_TTitledContainer(null, mBlankPosition);
            if(!BG_TSystem.MAC_OS_X)
            {
                positionSelector.setBorder(new EmptyBorder(0, 0, 3, 0));
            }

            // Uses the same macOS spacing rule as the plate tab's sheet position row.
            TGC_TParameterContainer paramBlankPosition = new TGC_TParameterContainer(clientGroup, positionSelector, Loc.translate("ft_task.label.BLANK_POSITION_ON_SHEET"), false);
            if(BG_TSystem.MAC_OS_X)
            {
                paramBlankPosition.setBorder(new CompoundBorder(new EmptyBorder(3, 0, 3, 0), paramBlankPosition.getBorder()));
            }

            setBorder(BG_TBorderFactory.createDefaultTabBorder());

            setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
            add(paramSheetWidth);
            add(paramSheetHeight);
            add(TGC_TParameterSeparator.createGradientSeparator());

            add(paramBlankPosition);
            add(paramHorizontalBlankOffset);
            add(paramVerticalBlankOffset);

            // A second separator sets off the gripper margin and backing-up rows, which are built
            // without an icon; the backing-up row uses the constructor that has no field flag.
            add(TGC_TParameterSeparator.createGradientSeparator());
            add(new TGC_TParameterContainer(clientGroup, mGripperMargin, Loc.translate("ft_task.label.GRIPPER_MARGIN"), true));
            add(new TGC_TParameterContainer(clientGroup, mBackingUp, Loc.translate("ft_task.label.BACKING_UP")));

            clientGroup.invalidate();
        }

        /**
         * Refreshes all seven sheet widgets from the model.
         */
        public void update()
        {
            mSheetHeight.update();
            mSheetWidth.update();

            mVerticalBlankOffset.update();
            mHorizontalBlankOffset.update();
            mBlankPosition.update();
            mGripperMargin.update();
            mBackingUp.update();
        }
    }

    /**
     * Wraps a component in a parameter row, puts the icon on the row's label and places the label
     * text to the left of the icon. Every size and offset row on both tabs is made here.
     */
    private static TGC_TParameterContainer createParameterContainer(TGC_TParameterGroup group, Component component, String description, Icon icon, boolean field)
    {
        TGC_TParameterContainer container = new TGC_TParameterContainer(group, component, description, field);
        container.getLabel().setIcon(icon);
        container.getLabel().setHorizontalTextPosition(SwingConstants.LEFT);

        return container;
    }

    /**
     * Registers the fasttrack_task localization database when the class loads, before any instance
     * translates its ft_task keys.
     */
    static
    {
        Loc.addDatabase("fasttrack_task");
    }
}
