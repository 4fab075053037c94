/*
 * A Swing options panel for a PDF resize task. It owns an OptionsModel and builds its controls
 * only on the first update() call. Each control is bound to one option key. The controls are
 * grouped into titled sections, and each section or row is registered with a
 * TGC_TParameterManager. The manager holds revealer and locker conditions built from the current
 * values of other keys. When the model's setOption runs, it fires an "option" property change.
 * OptionChangedHandler turns that into a manager update and a resize request. Rows of the advanced
 * web growth table are edited in a modal dialog, which returns a Hashtable, or null if it was
 * cancelled.
 */
package com.dorviza.server.prepareforoutput.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ticket.AT_TUnitType;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_TDefaultFormatter;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_IRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.BorderLayout;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Fields are declared at the end of the class. All controls except the parameter manager stay null
 * until update() first runs initialize(), so nothing may touch them before that.
 */
public class ResizePDFForOutputPanel extends TGF_TAbstractOptionsPanel {
   static {
    // Runs once when the class loads, before any constructor. Every Loc.translate call below can
    // therefore look up its "resizepdfforoutput" keys in this database.
    Loc.addDatabase("resizepdfforoutput");
}

    /**
     * Only the model is created here. No control exists yet, because initialize() is deferred to
     * the first update().
     */
    public ResizePDFForOutputPanel() {
        super(new OptionsModel());
    }

    /**
     * Refreshes every control and then the parameter manager. The manager goes last, so its
     * revealer and locker conditions see the values just refreshed into the controls.
     */
    public void update() {
        // The flag makes initialize() run exactly once. A second run would build new controls,
        // register a second "option" listener and add every revealer and locker to the manager
        // again.
        if(!mInitialized) {
            initialize();
            mInitialized = true;
        }

        mResizeMode.update();

        mExpectedPaperSize.update();

        mCustomPaperWidth.update();
        mCustomPaperHeight.update();
        mOrientation.update();
        mPageMargins.update();

        mPageBoxToUse.update();
        mClipOnSelectedPageBox.update();
        mCropToFit.update();

        mSetOrientation.update();
        mPositioningMode.update();
        mCenterOnPage.update();
        mMirror.update();
        mTileOverlap.update();
        mGripperSize.update();
        mScale.update();
        mHorizontalDistortion.update();
        mVerticalDistortion.update();
        mRescalePageSize.update();
        mRescalePageBoxes.update();

        mWebGrowthMode.update();
        mWebGrowthSimple.update();
        mWebGrowthComplex.update();

        // The manager is updated after all controls, so the visible and locked state matches the
        // values shown.
        mParameterManager.update();
    }

    public boolean isPackable() {
        return true;
    }

    /**
     * Builds the shared formats and types, creates each control bound to its model key, and lays
     * the controls out in four titled sections under a resize-mode row. It then registers the
     * option listener and the revealer and locker conditions. It must run exactly once, and only
     * from update().
     */
    private void initialize() {
        // The user's distance unit preference becomes the display unit of every distance field. If
        // the stored object is not a String, the cast throws ClassCastException. If it is null,
        // the concatenation below builds the key "tgc.units.null".
        String defaultDistanceUnit = ((String)(PL_TPreferenceModel.getInstance()).GetPreference(UserInfo.Who(), "DIST_UNIT")); //$NON-NLS-1$

        // A single template model is shared by every template text field, by the table cell
        // renderers and by the fields in ComplexWebGrowthDialog.
        mTemplateModel = new SN_TModel(getModel().getTemplateNames());

        // Shared by scale, distortion and both web growth fields. The minimum of 0 applies to all
        // of them.
        mPercentFormat = new SN_TUnitFormat("percent_one", "percent", Loc.translate("tgc.units.percent")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        mPercentFormat.setMinimumValue(0.);

        // "mm" is passed first and the preference unit second, and the label is looked up as
        // "tgc.units." plus that unit. A preference value X therefore gives the translation key
        // tgc.units.X.
        mDistanceFormat = new SN_TUnitFormat("mm", defaultDistanceUnit, Loc.translate("tgc.units." + defaultDistanceUnit)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // The Fraction type goes with the percent format and the MM type with the distance format.
        // Each text field below is given a matching format and type pair.
        mPercentType = new AT_TUnitType(AT_TUnitType.Unit.Fraction, true);
        mDistanceType = new AT_TUnitType(AT_TUnitType.Unit.MM, true);

        // The check box stores RESIZE_MODE for the whole panel, and most revealers depend on it.
        mResizeMode = new TGC_TCheckBox(
            getModel(),
            Loc.translate("resizepdfforoutput.checkbox.RESIZE_MODE"),
            "RESIZE_MODE"
        );
        // The option holds one of these two strings instead of a Boolean. resizeRevealer and
        // scaleRevealer compare RESIZE_MODE with exactly "RESIZE" and "SCALE", so renaming either
        // string here breaks them.
        mResizeMode.setUseStringValues(new String[] {
            "SCALE",
            "RESIZE"
        });

        // The codes in the Vector are what gets stored, and the translated array gives the labels.
        // The two lists must keep the same order and length: twelve each here. customPaperRevealer
        // tests the "CUSTOM" code.
        mExpectedPaperSize = new TGC_TComboBox(
            getModel(),
            "EXPECTED_PAPER_SIZE",
            new Vector<String>(Arrays.asList(new String[] {
                "A4",
                "A3",
                "A2",
                "A1",
                "A0",
                "B5",
                "B4",
                "LEGAL",
                "LETTER",
                "TABLOID",
                "EXECUTIVE",
                "CUSTOM"
            })),
            new String[] {
                Loc.translate("resizepdfforoutput.A4"),
                Loc.translate("resizepdfforoutput.A3"),
                Loc.translate("resizepdfforoutput.A2"),
                Loc.translate("resizepdfforoutput.A1"),
                Loc.translate("resizepdfforoutput.A0"),
                Loc.translate("resizepdfforoutput.B5"),
                Loc.translate("resizepdfforoutput.B4"),
                Loc.translate("resizepdfforoutput.LEGAL"),
                Loc.translate("resizepdfforoutput.LETTER"),
                Loc.translate("resizepdfforoutput.TABLOID"),
                Loc.translate("resizepdfforoutput.EXECUTIVE"),
                Loc.translate("resizepdfforoutput.CUSTOM")
            }
        );
        mExpectedPaperSize.setDisplayName(Loc.translate("resizepdfforoutput.publishable.EXPECTED_PAPER_SIZE")); //$NON-NLS-1$
        // 18 rows is more than the 12 entries, so the whole list opens without scrolling.
        mExpectedPaperSize.setMaximumRowCount(18);

        // The width field is bound to the key ending in _H, and the height field below to _V.
        mCustomPaperWidth = new TGC_TFormattedTemplateTextField(
            getModel(),
            "CUSTOM_PAPER_SIZE_H",
            mTemplateModel
        );
        mCustomPaperWidth.setDisplayName(Loc.translate("resizepdfforoutput.publishable.CUSTOM_PAPER_SIZE_H")); //$NON-NLS-1$
        mCustomPaperWidth.setColumns(25);
        mCustomPaperWidth.setFormat(mDistanceFormat);
        mCustomPaperWidth.setTypeInfo(mDistanceType);
        // An empty entry is not accepted, here and in every other text field in this panel.
        mCustomPaperWidth.setAllowEmpty(false);

        mCustomPaperHeight = new TGC_TFormattedTemplateTextField(
            getModel(),
            "CUSTOM_PAPER_SIZE_V",
            mTemplateModel
        );
        mCustomPaperHeight.setDisplayName(Loc.translate("resizepdfforoutput.publishable.CUSTOM_PAPER_SIZE_V")); //$NON-NLS-1$
        mCustomPaperHeight.setColumns(25);
        mCustomPaperHeight.setFormat(mDistanceFormat);
        mCustomPaperHeight.setTypeInfo(mDistanceType);
        mCustomPaperHeight.setAllowEmpty(false);

        // Paired with notCustomPaperRevealer later, so its condition holds exactly when the custom
        // width and height condition does not.
        mOrientation = new TGC_TComboBox(
            getModel(),
            "ORIENTATION",
            new Vector<String>(Arrays.asList(new String[] {
                "PORTRAIT",
                "LANDSCAPE"
            })),
            new String[] {
                Loc.translate("resizepdfforoutput.PORTRAIT"),
                Loc.translate("resizepdfforoutput.LANDSCAPE")
            }
        );
        mOrientation.setDisplayName(Loc.translate("resizepdfforoutput.publishable.ORIENTATION")); //$NON-NLS-1$

        // The page margins field uses the same distance format and MM type as the custom size
        // fields.
        mPageMargins = new TGC_TFormattedTemplateTextField(
            getModel(),
            "PAGE_MARGINS",
            mTemplateModel
        );
        mPageMargins.setDisplayName(Loc.translate("resizepdfforoutput.publishable.PAGE_MARGINS")); //$NON-NLS-1$
        mPageMargins.setColumns(25);
        mPageMargins.setFormat(mDistanceFormat);
        mPageMargins.setTypeInfo(mDistanceType);
        mPageMargins.setAllowEmpty(false);

        // Five page box codes with labels in the same order.
        mPageBoxToUse = new TGC_TComboBox(
            getModel(),
            "PAGE_BOX_TO_USE",
            new Vector<String>(Arrays.asList(new String[] {
                "MEDIA_BOX",
                "CROP_BOX",
                "TRIM_BOX",
                "BLEED_BOX",
                "ART_BOX"
            })),
            new String[] {
                Loc.translate("resizepdfforoutput.MEDIA_BOX"),
                Loc.translate("resizepdfforoutput.CROP_BOX"),
                Loc.translate("resizepdfforoutput.TRIM_BOX"),
                Loc.translate("resizepdfforoutput.BLEED_BOX"),
                Loc.translate("resizepdfforoutput.ART_BOX")
            }
        );
        mPageBoxToUse.setDisplayName(Loc.translate("resizepdfforoutput.publishable.PAGE_BOX_TO_USE")); //$NON-NLS-1$

        // Shares a row with mCropToFit in clipBoxAndCropToFitBox, rather than getting a container
        // of its own.
        mClipOnSelectedPageBox = new TGC_TCheckBox(
            getModel(),
            Loc.translate("resizepdfforoutput.checkbox.CLIP_ON_SELECTED_PAGEBOX"),
            "CLIP_ON_SELECTED_PAGEBOX"
        );

        // Also registered with a locker tied to the three scale-to-fit positioning modes.
        mCropToFit = new TGC_TCheckBox(
            getModel(),
            Loc.translate("resizepdfforoutput.checkbox.CROP_TO_FIT"),
            "CROP_TO_FIT"
        );

        // Unlike ORIENTATION, this list adds LEAVE_AS_IS as its first entry.
        mSetOrientation = new TGC_TComboBox(
            getModel(),
            "SET_ORIENTATION",
            new Vector<String>(Arrays.asList(new String[] {
                "LEAVE_AS_IS",
                "PORTRAIT",
                "LANDSCAPE"
            })),
            new String[] {
                Loc.translate("resizepdfforoutput.LEAVE_AS_IS"),
                Loc.translate("resizepdfforoutput.PORTRAIT"),
                Loc.translate("resizepdfforoutput.LANDSCAPE")
            }
        );
        mSetOrientation.setDisplayName(Loc.translate("resizepdfforoutput.publishable.SET_ORIENTATION"));

        // The stored POS_MODE codes feed the tile, gripper and scale-fit revealers and the crop
        // locker below. Those compare against literal strings, so a code renamed here must be
        // renamed there too.
        mPositioningMode = new TGC_TComboBox(
            getModel(),
            "POS_MODE",
            new Vector<String>(Arrays.asList(new String[] {
                "DONTFIT",
                "CENTER",
                "SCALE_FIT",
                "SCALE_FIT_UP",
                "SCALE_FIT_DISPROPORTIONAL",
                "TILE_PROP",
                "GRIPPER_TOP",
                "GRIPPER_BOTTOM"
            })),
            new String[] {
                Loc.translate("resizepdfforoutput.DONTFIT"),
                Loc.translate("resizepdfforoutput.CENTER"),
                Loc.translate("resizepdfforoutput.SCALE_FIT"),
                Loc.translate("resizepdfforoutput.SCALE_FIT_UP"),
                Loc.translate("resizepdfforoutput.SCALE_FIT_DISPROPORTIONAL"),
                Loc.translate("resizepdfforoutput.TILE_PROP"),
                Loc.translate("resizepdfforoutput.GRIPPER_TOP"),
                Loc.translate("resizepdfforoutput.GRIPPER_BOTTOM")
            }
        );
        // 10 rows cover all eight modes without scrolling.
        mPositioningMode.setMaximumRowCount(10);
        mPositioningMode.setDisplayName(Loc.translate("resizepdfforoutput.publishable.POS_MODE"));

        mCenterOnPage = new TGC_TCheckBox(
            getModel(),
            Loc.translate("resizepdfforoutput.checkbox.CENTER_ON_PAGE"),
            "CENTER_ON_PAGE"
        );

        mMirror = new TGC_TCheckBox(
            getModel(),
            Loc.translate("resizepdfforoutput.checkbox.MIRROR"),
            "MIRROR"
        );

        // Tile overlap and gripper size are distance values. Their rows are only registered under
        // conditions that include RESIZE mode.
        mTileOverlap = new TGC_TFormattedTemplateTextField(
            getModel(),
            "TILE_OVERLAP",
            mTemplateModel
        );
        mTileOverlap.setDisplayName(Loc.translate("resizepdfforoutput.publishable.TILE_OVERLAP")); //$NON-NLS-1$
        mTileOverlap.setColumns(25);
        mTileOverlap.setFormat(mDistanceFormat);
        mTileOverlap.setTypeInfo(mDistanceType);
        mTileOverlap.setAllowEmpty(false);

        mGripperSize = new TGC_TFormattedTemplateTextField(
            getModel(),
            "GRIPPER_SIZE",
            mTemplateModel
        );
        mGripperSize.setDisplayName(Loc.translate("resizepdfforoutput.publishable.GRIPPER_SIZE")); //$NON-NLS-1$
        mGripperSize.setColumns(25);
        mGripperSize.setFormat(mDistanceFormat);
        mGripperSize.setTypeInfo(mDistanceType);
        mGripperSize.setAllowEmpty(false);

        // Scale and both distortion fields are percent values, and all three rows share
        // scaleOrNotFitRevealer.
        mScale = new TGC_TFormattedTemplateTextField(
            getModel(),
            "SCALE",
            mTemplateModel
        );
        mScale.setDisplayName(Loc.translate("resizepdfforoutput.publishable.SCALE")); //$NON-NLS-1$
        mScale.setColumns(25);
        mScale.setFormat(mPercentFormat);
        mScale.setTypeInfo(mPercentType);
        mScale.setAllowEmpty(false);

        mHorizontalDistortion = new TGC_TFormattedTemplateTextField(
            getModel(),
            "DISTORTION_HORIZONTAL",
            mTemplateModel
        );
        mHorizontalDistortion.setDisplayName(Loc.translate("resizepdfforoutput.publishable.DISTORTION_HORIZONTAL")); //$NON-NLS-1$
        mHorizontalDistortion.setColumns(25);
        mHorizontalDistortion.setFormat(mPercentFormat);
        mHorizontalDistortion.setTypeInfo(mPercentType);
        mHorizontalDistortion.setAllowEmpty(false);

        mVerticalDistortion = new TGC_TFormattedTemplateTextField(
            getModel(),
            "DISTORTION_VERTICAL",
            mTemplateModel
        );
        mVerticalDistortion.setDisplayName(Loc.translate("resizepdfforoutput.publishable.DISTORTION_VERTICAL")); //$NON-NLS-1$
        mVerticalDistortion.setColumns(25);
        mVerticalDistortion.setFormat(mPercentFormat);
        mVerticalDistortion.setTypeInfo(mPercentType);
        mVerticalDistortion.setAllowEmpty(false);

        // RESCALE_PAGEBOXES below drives a locker on this option's container. Because neither
        // check box calls setUseStringValues, the locker compares against Boolean.FALSE.
        mRescalePageSize = new TGC_TCheckBox(
            getModel(),
            Loc.translate("resizepdfforoutput.checkbox.RESCALE_PAGESIZE"),
            "RESCALE_PAGESIZE"
        );

        mRescalePageBoxes = new TGC_TCheckBox(
            getModel(),
            Loc.translate("resizepdfforoutput.checkbox.RESCALE_PAGEBOXES"),
            "RESCALE_PAGEBOXES"
        );

        // The SIMPLE and COMPLEX codes each select one of the next two controls through their own
        // revealer, and NONE selects neither.
        mWebGrowthMode = new TGC_TComboBox(
            getModel(),
            "WEBGROWTH_MODE",
            new Vector<String>(Arrays.asList(new String[] {
                "NONE",
                "SIMPLE",
                "COMPLEX"
            })),
            new String[] {
                Loc.translate("resizepdfforoutput.NONE"),
                Loc.translate("resizepdfforoutput.SIMPLE"),
                Loc.translate("resizepdfforoutput.COMPLEX")
            }
        );
        mWebGrowthMode.setDisplayName(Loc.translate("resizepdfforoutput.publishable.WEBGROWTH_MODE"));

        mWebGrowthSimple = new TGC_TFormattedTemplateTextField(
            getModel(),
            "WEBGROWTH_SIMPLE",
            mTemplateModel
        );
        mWebGrowthSimple.setDisplayName(Loc.translate("resizepdfforoutput.publishable.WEBGROWTH_SIMPLE"));
        mWebGrowthSimple.setColumns(25);
        mWebGrowthSimple.setFormat(mPercentFormat);
        mWebGrowthSimple.setTypeInfo(mPercentType);
        mWebGrowthSimple.setAllowEmpty(false);

        // Each row of WEBGROWTH_ADVANCED is a Hashtable with keys WEBGROWTH_H and WEBGROWTH_V.
        // ComplexWebGrowthEditor produces and edits these rows.
        mWebGrowthComplex = new TGC_TListTable(
            getModel(),
            "WEBGROWTH_ADVANCED"
        );
        mWebGrowthComplex.setEditor(new ComplexWebGrowthEditor());
        // Two columns, one per row key. Column 0 shows WEBGROWTH_H and column 1 shows WEBGROWTH_V.
        mWebGrowthComplex.setColumnCount(2);
        mWebGrowthComplex.setColumnName(0, Loc.translate("resizepdfforoutput.header.WEBGROWTH_H"));
        mWebGrowthComplex.setColumnName(1, Loc.translate("resizepdfforoutput.header.WEBGROWTH_V"));
        // Each renderer is given the row's key through TGC_THashtableFormatterAdapter and formats
        // that entry with the shared percent format.
        mWebGrowthComplex.setCellRenderer(
            0, 
            new SN_TTextTableCellRenderer(
                mTemplateModel, 
                new TGC_THashtableFormatterAdapter(
                    "WEBGROWTH_H", 
                    (BG_IFormatter)new BG_TDefaultFormatter(mPercentFormat)
                )
            )
        );
        mWebGrowthComplex.setCellRenderer(
            1, 
            new SN_TTextTableCellRenderer(
                mTemplateModel, 
                new TGC_THashtableFormatterAdapter(
                    "WEBGROWTH_V", 
                    (BG_IFormatter)new BG_TDefaultFormatter(mPercentFormat)
                )
            )
        );
        // The three Vectors are parallel: row keys, translated column names, and a SmartText type
        // for each key. Their order must match the column indexes set above.
        mWebGrowthComplex.setTypeInfo(
            new AT_TListType (
                new Vector<String>(Arrays.asList(new String[] {
                    "WEBGROWTH_H",
                    "WEBGROWTH_V"
                })),
                new Vector<String>(Arrays.asList(new String[] {
                    Loc.translate("resizepdfforoutput.header.WEBGROWTH_H"),
                    Loc.translate("resizepdfforoutput.header.WEBGROWTH_V")
                })),
                new Vector<AT_ITypeInfo>(
                    Arrays.asList(
                        new AT_ITypeInfo[] {
                            new AT_TSimpleType(AT_TSimpleType.Type.SmartText),
                            new AT_TSimpleType(AT_TSimpleType.Type.SmartText)
                        }
                    )
                )
            )
        );
        mWebGrowthComplex.setDisplayName(Loc.translate("resizepdfforoutput.publishable.WEBGROWTH_ADVANCED"));

        // Shared by every container in the four sections. The resize-mode row alone is created
        // with a null group.
        TGC_TParameterGroup parameterGroup = new TGC_TParameterGroup(true);

        // The trailing true is passed only to containers that hold a text field, both in this
        // panel and in the dialog. Combo and check box containers use the three-argument form.
        TGC_TParameterContainer customWidthContainer = new TGC_TParameterContainer(
            parameterGroup,
            mCustomPaperWidth,
            Loc.translate("resizepdfforoutput.label.CUSTOM_PAPER_SIZE_H"),
            true
        );
        TGC_TParameterContainer customHeightContainer = new TGC_TParameterContainer(
            parameterGroup,
            mCustomPaperHeight,
            Loc.translate("resizepdfforoutput.label.CUSTOM_PAPER_SIZE_V"),
            true
        );
        // Puts the two check boxes on one row with a 50-pixel strut between them. The trailing
        // glue takes the spare width, so the boxes stay packed to the left.
        TGC_TParameterBox clipBoxAndCropToFitBox = new TGC_TParameterBox();
        clipBoxAndCropToFitBox.add(mClipOnSelectedPageBox);
        clipBoxAndCropToFitBox.add(Box.createHorizontalStrut(50));
        clipBoxAndCropToFitBox.add(mCropToFit);
        clipBoxAndCropToFitBox.add(Box.createHorizontalGlue());

        // Kept in a variable, like the other named containers, because the manager needs the
        // reference when revealers are registered later.
        TGC_TParameterContainer orientationContainer = new TGC_TParameterContainer(
            parameterGroup,
            mOrientation,
            Loc.translate("resizepdfforoutput.label.ORIENTATION")
        );

        // The empty border adds 7 pixels below the titled border, which separates this section
        // from the next one in the main column.
        JPanel pageSizePanel = new JPanel();
        pageSizePanel.setLayout(new BoxLayout(pageSizePanel, BoxLayout.PAGE_AXIS));
        pageSizePanel.setBorder(new CompoundBorder(
            new EmptyBorder(0, 0, 7, 0),
            BG_TBorderFactory.createDefaultTitledBorder(Loc.translate("resizepdfforoutput.title.PAGE_SIZE"))
        ));
        pageSizePanel.add(
            new TGC_TParameterContainer(
                parameterGroup,
                mExpectedPaperSize,
                Loc.translate("resizepdfforoutput.label.EXPECTED_PAPER_SIZE")
            )
        );
        pageSizePanel.add(customWidthContainer);
        pageSizePanel.add(customHeightContainer);
        pageSizePanel.add(orientationContainer);
        pageSizePanel.add(
            new TGC_TParameterContainer(
                parameterGroup,
                mPageMargins,
                Loc.translate("resizepdfforoutput.label.PAGE_MARGINS"),
                true
            )
        );

        TGC_TParameterContainer pageBoxContainer = new TGC_TParameterContainer(
            parameterGroup,
            mPageBoxToUse,
            Loc.translate("resizepdfforoutput.label.PAGE_BOX_TO_USE")
        );
        // Check box containers get a null label because the check box carries its own text.
        TGC_TParameterContainer clipBoxContainer = new TGC_TParameterContainer(
            parameterGroup,
            clipBoxAndCropToFitBox,
            null
        );
        TGC_TParameterContainer setOrientationContainer = new TGC_TParameterContainer(
            parameterGroup,
            mSetOrientation,
            Loc.translate("resizepdfforoutput.label.SET_ORIENTATION")
        );
        TGC_TParameterContainer positioningContainer = new TGC_TParameterContainer(
            parameterGroup,
            mPositioningMode,
            Loc.translate("resizepdfforoutput.label.POS_MODE")
        );
        TGC_TParameterContainer centerContainer = new TGC_TParameterContainer(
            parameterGroup,
            mCenterOnPage,
            null
        );
        TGC_TParameterContainer tileOverlapContainer = new TGC_TParameterContainer(
            parameterGroup,
            mTileOverlap,
            Loc.translate("resizepdfforoutput.label.TILE_OVERLAP"),
            true
        );
        TGC_TParameterContainer gripperSizeContainer = new TGC_TParameterContainer(
            parameterGroup,
            mGripperSize,
            Loc.translate("resizepdfforoutput.label.GRIPPER_SIZE"),
            true
        );
        TGC_TParameterContainer scaleContainer = new TGC_TParameterContainer(
            parameterGroup,
            mScale,
            Loc.translate("resizepdfforoutput.label.SCALE"),
            true
        );
        TGC_TParameterContainer horizontalDistortionContainer = new TGC_TParameterContainer(
            parameterGroup,
            mHorizontalDistortion,
            Loc.translate("resizepdfforoutput.label.DISTORTION_HORIZONTAL"),
            true
        );
        TGC_TParameterContainer verticalDistortionContainer = new TGC_TParameterContainer(
            parameterGroup,
            mVerticalDistortion,
            Loc.translate("resizepdfforoutput.label.DISTORTION_VERTICAL"),
            true
        );

        // The mirror row is added without a variable and is never registered with the manager.
        JPanel pageContentPanel = new JPanel();
        pageContentPanel.setLayout(new BoxLayout(pageContentPanel, BoxLayout.PAGE_AXIS));
        pageContentPanel.setBorder(BG_TBorderFactory.createDefaultTitledBorder(Loc.translate("resizepdfforoutput.title.PAGE_CONTENT")));
        pageContentPanel.add(pageBoxContainer);
        pageContentPanel.add(positioningContainer);
        pageContentPanel.add(centerContainer);
        pageContentPanel.add(
            new TGC_TParameterContainer(
                parameterGroup,
                mMirror,
                null
            )
        );
        pageContentPanel.add(tileOverlapContainer);
        pageContentPanel.add(gripperSizeContainer);
        pageContentPanel.add(scaleContainer);
        pageContentPanel.add(horizontalDistortionContainer);
        pageContentPanel.add(verticalDistortionContainer);
        pageContentPanel.add(clipBoxContainer);
        // The glue at the end takes any extra height below the clip row.
        pageContentPanel.add(Box.createGlue());

        TGC_TParameterContainer rescalePageBoxesContainer = new TGC_TParameterContainer(
            parameterGroup,
            mRescalePageBoxes,
            null
        );
        TGC_TParameterContainer rescalePageSizeContainer = new TGC_TParameterContainer(
            parameterGroup,
            mRescalePageSize,
            null
        );

        // Uses the same PAGE_SIZE title key as pageSizePanel. The two panels are registered under
        // the complementary resizeRevealer and scaleRevealer.
        JPanel pageSizeOptionsPanel = new JPanel();
        pageSizeOptionsPanel.setLayout(new BoxLayout(pageSizeOptionsPanel, BoxLayout.PAGE_AXIS));
        pageSizeOptionsPanel.setBorder(new CompoundBorder(
            new EmptyBorder(0, 0, 7, 0),
            BG_TBorderFactory.createDefaultTitledBorder(Loc.translate("resizepdfforoutput.title.PAGE_SIZE"))
        ));
        pageSizeOptionsPanel.add(setOrientationContainer);
        pageSizeOptionsPanel.add(rescalePageBoxesContainer);
        pageSizeOptionsPanel.add(rescalePageSizeContainer);
        
        TGC_TParameterContainer webGrowthSimpleContainer = new TGC_TParameterContainer(
            parameterGroup,
            mWebGrowthSimple,
            Loc.translate("resizepdfforoutput.label.WEBGROWTH_SIMPLE"),
            true
        );
        // mWebGrowthComplex goes in without a container, and the table itself is registered with
        // its revealer.
        JPanel webGrowthPanel = new JPanel();
        webGrowthPanel.setLayout(new BoxLayout(webGrowthPanel, BoxLayout.PAGE_AXIS));
        webGrowthPanel.setBorder(BG_TBorderFactory.createDefaultTitledBorder(Loc.translate("resizepdfforoutput.title.WEB_GROWTH_COMPENSATION")));
        webGrowthPanel.add(
            new TGC_TParameterContainer(
                parameterGroup,
                mWebGrowthMode,
                Loc.translate("resizepdfforoutput.label.WEBGROWTH_MODE")
            )
        );
        webGrowthPanel.add(webGrowthSimpleContainer);
        webGrowthPanel.add(mWebGrowthComplex);

        JPanel main = new JPanel();
        main.setOpaque(false);
        main.setLayout(new BoxLayout(main, BoxLayout.PAGE_AXIS));

        // The resize-mode row gets a null parameter group, unlike every other container.
        main.add(
            new TGC_TParameterContainer(
                null,
                mResizeMode,
                Loc.translate("resizepdfforoutput.label.RESIZE_MODE")
            )
        );

        main.add(pageSizePanel);
        main.add(pageSizeOptionsPanel);
        main.add(pageContentPanel);
        main.add(webGrowthPanel);

        setLayout(new BorderLayout(5, 5));
        add(main, BorderLayout.CENTER);

        // OptionsModel.setOption fires "option" on every change, so this listener runs after each
        // edit to any key.
        getModel().addPropertyChangeListener("option", new OptionChangedHandler());

        //construct the revealers and lockers

        TGC_IRevealer resizeRevealer = new TGC_TParameterRevealer(
            getModel(),
            "RESIZE_MODE",
            "RESIZE"
        );
        // RESIZE_MODE only takes the two check box strings, so scaleRevealer and resizeRevealer
        // test complementary values.
        TGC_IRevealer scaleRevealer = new TGC_TParameterRevealer(
            getModel(),
            "RESIZE_MODE",
            "SCALE"
        );
        TGC_IRevealer customPaperRevealer = new TGC_TParameterRevealer(
            getModel(),
            "EXPECTED_PAPER_SIZE",
            "CUSTOM"
        );
        // Derived from customPaperRevealer, so the orientation row and the custom size rows use
        // opposite conditions.
        TGC_IRevealer notCustomPaperRevealer = customPaperRevealer.negate();

        // Holds when POS_MODE equals either of the two listed codes.
        TGC_IRevealer tileRevealer = new TGC_TParameterRevealer(
            getModel(),
            "POS_MODE",
            "TILE"
        ).or(
            new TGC_TParameterRevealer(
                getModel(),
                "POS_MODE", 
                "TILE_PROP"
            )
        );

        // Holds when POS_MODE is none of the three scale-to-fit codes. For example, CENTER gives
        // true and SCALE_FIT_UP gives false.
        TGC_IRevealer notScaleFitRevealer = new TGC_TParameterRevealer(
            getModel(),
            "POS_MODE",
            "SCALE_FIT"
        ).or(
            new TGC_TParameterRevealer(
                getModel(),
                "POS_MODE",
                "SCALE_FIT_UP"
            )
        ).or(
            new TGC_TParameterRevealer(
                getModel(),
                "POS_MODE",
                "SCALE_FIT_DISPROPORTIONAL"
            )
        ).negate();
        
        // Holds for either gripper position.
        TGC_IRevealer gripperRevealer = new TGC_TParameterRevealer(
            getModel(),
            "POS_MODE",
            "GRIPPER_TOP"
        ).or(
            new TGC_TParameterRevealer(
                getModel(),
                "POS_MODE",
                "GRIPPER_BOTTOM"
            )
        );

        // Example: SCALE mode holds regardless of POS_MODE. RESIZE with CENTER holds through the
        // negated fit test. RESIZE with SCALE_FIT holds neither part, so the result is false.
        TGC_IRevealer scaleOrNotFitRevealer = scaleRevealer.or(notScaleFitRevealer);
        // The gripper and tile conditions also require RESIZE mode, so a POS_MODE value left over
        // from resize mode has no effect while SCALE is chosen.
        TGC_IRevealer resizeAndGripperRevealer = resizeRevealer.and(gripperRevealer);
        TGC_IRevealer resizeAndTileRevealer = resizeRevealer.and(tileRevealer);
        
        // Holds for any of the three scale-to-fit modes. It is used only for the crop-to-fit check
        // box.
        TGC_ILocker locker = new TGC_TParameterLocker(
            getModel(), "POS_MODE",
            "SCALE_FIT"
        ).or(
            new TGC_TParameterLocker(
                getModel(), 
                "POS_MODE", 
                "SCALE_FIT_UP"
            )
        ).or(
            new TGC_TParameterLocker(
                getModel(), 
                "POS_MODE", 
                "SCALE_FIT_DISPROPORTIONAL"
            )
        );

        //add them to the manager
        mParameterManager.addRevealer(pageSizePanel, resizeRevealer);
        // Registered with the same RESIZE condition as the page size section above it.
        mParameterManager.addRevealer(clipBoxContainer, resizeRevealer);
        // Exactly one of the orientation row and the pair of custom size rows meets its condition
        // at any time.
        mParameterManager.addRevealer(orientationContainer, notCustomPaperRevealer);
        mParameterManager.addRevealer(customWidthContainer, customPaperRevealer);
        mParameterManager.addRevealer(customHeightContainer, customPaperRevealer);

        // The locker is registered on the check box itself, not on a container.
        mParameterManager.addLocker(mCropToFit, locker);

        // The set-orientation row and the center row go with SCALE mode, and the positioning row
        // goes with RESIZE mode.
        mParameterManager.addRevealer(setOrientationContainer, scaleRevealer);
        mParameterManager.addRevealer(positioningContainer, resizeRevealer);
        mParameterManager.addRevealer(centerContainer, scaleRevealer);
        mParameterManager.addRevealer(tileOverlapContainer, resizeAndTileRevealer);
        mParameterManager.addRevealer(gripperSizeContainer, resizeAndGripperRevealer);
        // The scale and both distortion rows share one condition, so they always change state
        // together.
        mParameterManager.addRevealer(scaleContainer, scaleOrNotFitRevealer);
        mParameterManager.addRevealer(horizontalDistortionContainer, scaleOrNotFitRevealer);
        mParameterManager.addRevealer(verticalDistortionContainer, scaleOrNotFitRevealer);

        // The whole second page size section goes with SCALE mode, matching the set-orientation
        // row inside it.
        mParameterManager.addRevealer(pageSizeOptionsPanel, scaleRevealer);

        // The value is Boolean.FALSE rather than a string, because RESCALE_PAGEBOXES comes from a
        // plain check box.
        mParameterManager.addLocker(
            rescalePageSizeContainer, 
            new TGC_TParameterLocker(
                getModel(), 
                "RESCALE_PAGEBOXES", 
                Boolean.FALSE
            )
        );
        
        mParameterManager.addRevealer(
            webGrowthSimpleContainer,
            new TGC_TParameterRevealer(
                getModel(),
                "WEBGROWTH_MODE",
                "SIMPLE"
            )
        );
        mParameterManager.addRevealer(
            mWebGrowthComplex,
            new TGC_TParameterRevealer(
                getModel(),
                "WEBGROWTH_MODE",
                "COMPLEX"
            )
        );
    }

    /**
     * Opens the dialog for a new row, where initialValue is null, or for an existing row. It
     * returns the dialog's table, or null if the dialog was cancelled.
     */
    private class ComplexWebGrowthEditor implements TGC_TListTable.Editor {
        public Hashtable<String, Object> editValue(Window window, Hashtable<String, Object> initialValue) {
            ComplexWebGrowthDialog dialog;
            // Picks the constructor that matches the owner's type. An owner that is neither a
            // JDialog nor a JFrame makes the cast throw ClassCastException.
            if(window instanceof JDialog) {
                dialog = new ComplexWebGrowthDialog((JDialog)window, initialValue);
            } else {
                dialog = new ComplexWebGrowthDialog((JFrame)window, initialValue);   
            }

            // Because the dialog is modal, setVisible blocks until it closes. getValue is
            // therefore read only after the user has finished.
            dialog.setModal(true);
            dialog.setVisible(true);

            return dialog.getValue();
        }
    }

    /**
     * A dialog with one percent field per web growth key. It works on the table it was given, or
     * on a new one that defaults both keys.
     */
    private class ComplexWebGrowthDialog extends BG_TOptionDialog {
        public ComplexWebGrowthDialog(JDialog dialog, Hashtable<String, Object> initialValue) {
            super(dialog);
            initialize(initialValue);
        }

        public ComplexWebGrowthDialog(JFrame frame, Hashtable<String, Object> initialValue) {
            super(frame);
            initialize(initialValue);
        }

        /**
         * Clearing mValue before the base cancel makes getValue return null. The editor then
         * passes that null back to the table.
         */
        public void cancel() {
            mValue = null;
            super.cancel();
        }

        /**
         * When value is non-null, mValue refers to the caller's Hashtable itself, because no copy
         * is made here.
         */
        private void initialize(Hashtable<String, Object> value) {
            setModal(true);
            setTitle(Loc.translate("resizepdfforoutput.complexwebgrowth.TITLE"));

            mValue = value;
            if(mValue == null) {
                mValue = new Hashtable<String, Object>();
                // The defaults are strings, matching the SmartText types declared for both table
                // columns.
                mValue.put("WEBGROWTH_H", "0.0");
                mValue.put("WEBGROWTH_V", "0.0");
            }

            //the controls that are going to be used
            TGF_TOptionsAdapter adapter = new TGF_TOptionsAdapter(mValue);

            // Bound through the adapter to the WEBGROWTH_H entry of mValue, using the panel's
            // template model, percent format and Fraction type.
            mHorizontalCompensation = new TGC_TFormattedTemplateTextField(
                adapter, 
                "WEBGROWTH_H", 
                mTemplateModel
            );

            mHorizontalCompensation.setColumns(25);
            mHorizontalCompensation.setFormat(mPercentFormat);
            mHorizontalCompensation.setTypeInfo(mPercentType);
            mHorizontalCompensation.setAllowEmpty(false);

            mVerticalCompensation = new TGC_TFormattedTemplateTextField(
                adapter, 
                "WEBGROWTH_V", 
                mTemplateModel
            );

            mVerticalCompensation.setColumns(25);
            mVerticalCompensation.setFormat(mPercentFormat);
            mVerticalCompensation.setTypeInfo(mPercentType);
            mVerticalCompensation.setAllowEmpty(false);

            //layout the controls to build the dialog content
            TGC_TParameterGroup parameterGroup = new TGC_TParameterGroup(true);

            JPanel content = new JPanel(true);
            content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));
            content.add(
                new TGC_TParameterContainer(
                    parameterGroup, 
                    mHorizontalCompensation,
                    Loc.translate("resizepdfforoutput.label.WEBGROWTH_H"),
                    true
                )
            );
            content.add(
                new TGC_TParameterContainer(
                    parameterGroup, 
                    mVerticalCompensation,
                    Loc.translate("resizepdfforoutput.label.WEBGROWTH_V"),
                    true
                )
            );
            content.add(Box.createVerticalGlue());

            setContent(content);

            // Runs after both fields exist, so they show the table's starting values.
            update();

            // a new entry is being added when no value was passed in
            if(value == null) {
                getYesButton().setText(Loc.translate("applications.caption.ADD"));
            }

            // Both buttons are made visible whether the dialog is adding a row or editing one.
            getYesButton().setVisible(true);
            getCancelButton().setVisible(true);

            // The packed size also becomes the minimum size, so the dialog cannot shrink below its
            // content. A null argument centers it on the screen.
            pack();
            setMinimumSize(getSize());
            setLocationRelativeTo(null);
        }

        /**
         * Returns the edited table, or null after cancel.
         */
        private Hashtable<String, Object> getValue() {
            return mValue;
        }

        private void update() {
            mHorizontalCompensation.update();
            mVerticalCompensation.update();
        }

        private TGC_TFormattedTemplateTextField mHorizontalCompensation;
        private TGC_TFormattedTemplateTextField mVerticalCompensation;

        private Hashtable<String, Object> mValue;
    }

    /**
     * Each option change re-evaluates every condition and then asks for a resize, because revealed
     * sections change the panel's height.
     */
    private class OptionChangedHandler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {
            mParameterManager.update();
            requestResize();
        }
    }

    /**
     * Static, so it has no access to the panel's fields. The panel learns of changes only through
     * the "option" event.
     */
    private static class OptionsModel extends TGF_TDefaultOptionsModel { 	
        public OptionsModel() {
            setAllowPublicParameters(true);
        }

        /**
         * Delegates ticket creation for the selected files entirely to GroupedLaunching.
         */
        public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] files, AT_TTicket profile, TGFS_ITaskLaunchOptionsModel options) {
            return GroupedLaunching(files, profile, options);
        }

        /**
         * Stores the value through the base model first, then fires "option" with a null old value
         * and the key as the new value. OptionChangedHandler does not read either value.
         */
        public Object setOption(String key, Object value) {
            Object oldValue = super.setOption(key, value);
            firePropertyChange("option", null, key);

            return oldValue;
        }
    }

    /**
     * Created when the field initializes, so update() can call it even before initialize() has
     * run.
     */
    private TGC_TParameterManager mParameterManager = new TGC_TParameterManager();

    private boolean mInitialized = false;

    /**
     * The formats, types and template model are also read by ComplexWebGrowthDialog, so they must
     * exist before a table row can be edited.
     */
    private SN_TUnitFormat mDistanceFormat;
    private SN_TUnitFormat mPercentFormat;
    private AT_TUnitType mDistanceType;
    private AT_TUnitType mPercentType;

    private SN_TModel mTemplateModel;

    private TGC_TCheckBox mResizeMode;

    private TGC_TComboBox mExpectedPaperSize;
    private TGC_TFormattedTemplateTextField mCustomPaperWidth;
    private TGC_TFormattedTemplateTextField mCustomPaperHeight;
    private TGC_TComboBox mOrientation;
    private TGC_TFormattedTemplateTextField mPageMargins;

    private TGC_TComboBox mPageBoxToUse;
    private TGC_TCheckBox mClipOnSelectedPageBox;
    private TGC_TCheckBox mCropToFit;

    private TGC_TComboBox mSetOrientation;
    private TGC_TComboBox mPositioningMode;
    private TGC_TCheckBox mCenterOnPage;
    private TGC_TCheckBox mMirror;
    private TGC_TFormattedTemplateTextField mTileOverlap;
    private TGC_TFormattedTemplateTextField mGripperSize;
    private TGC_TFormattedTemplateTextField mScale;
    private TGC_TFormattedTemplateTextField mHorizontalDistortion;
    private TGC_TFormattedTemplateTextField mVerticalDistortion;
    private TGC_TCheckBox mRescalePageSize;
    private TGC_TCheckBox mRescalePageBoxes;

    private TGC_TComboBox mWebGrowthMode;
    private TGC_TFormattedTemplateTextField mWebGrowthSimple;
    private TGC_TListTable mWebGrowthComplex;
}
