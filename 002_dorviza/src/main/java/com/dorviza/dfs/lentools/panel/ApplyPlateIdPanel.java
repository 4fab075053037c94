/*
 * Builds the options panel for a plate type and for an optional identification code on the plate.
 * The code controls are added only when either of two licence features is reported. Plate type
 * choices load asynchronously from the online CDI devices listed by the device proxy, filtered by
 * each type's plateid. A parameter manager holds lockers that tie the code controls to the
 * PLATE_TYPE, PlateIdCodeEnabled and CODE_FORMAT options; it is re-run on every option change,
 * when plate types finish loading, and on every update.
 */
package com.dorviza.dfs.lentools.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TCompoundLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.server.dev.clt.DEV_TDevice;
import com.dorviza.server.dev.clt.DEV_TProxy;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ApplyPlateIdPanel extends TGF_TAbstractOptionsPanel
{
	private static final String OPTION_PLATE_IDCODE_ENABLED = "PlateIdCodeEnabled";

	static
	{
		Loc.addDatabase("LenTools");
	}

	/**
	 * Both feature names are first passed to FlexInfos, then each is checked with FlexInfo; the
	 * code controls appear if either check is true.
	 */
	public ApplyPlateIdPanel()
	{
		super(new OptionsModel());
		Vector lVec = new Vector(Arrays.asList(new String[] { "aeplatelifecycle", "flqa" }));
		BG_TPerm.FlexInfos(lVec);
		boolean lPlateLicense = BG_TPerm.FlexInfo("aeplatelifecycle");
		boolean lFlqaLicense = BG_TPerm.FlexInfo("flqa");
		mV2PlateLicenseAvailable = lPlateLicense || lFlqaLicense;
	}

	public void update()
	{
		if (!mInitialized)
		{
			// Normalizes the insert flag before the checkbox is built. An absent value becomes
			// false, and an older 0 or 1 is rewritten to false or true, the two strings the
			// checkbox maps to its states. Any other string is left as it is.
			getModel().setOptionIfAbsent(OPTION_PLATE_IDCODE_ENABLED, "false");
			Object lOptionV1 = getModel().getOption(OPTION_PLATE_IDCODE_ENABLED);
			if (lOptionV1 != null && (lOptionV1 instanceof String))
			{
				String lPlateIdCodeInsertEnabled = (String) lOptionV1;
				if ("0".equals(lPlateIdCodeInsertEnabled))
				{
					getModel().setOption(OPTION_PLATE_IDCODE_ENABLED, "false");
				}
				if ("1".equals(lPlateIdCodeInsertEnabled))
				{
					getModel().setOption(OPTION_PLATE_IDCODE_ENABLED, "true");
				}
			}
			// Defaults the format to Barcode when absent, so CODE_FORMAT holds one of the combo's
			// values before the combo is built.
			getModel().setOptionIfAbsent("CODE_FORMAT", "Barcode");
			initialize();
			mInitialized = true;
		}

		// Refreshes all five controls, including those not added when no licence is present, then
		// re-evaluates the lockers.
		mPlateType.update();
		mCodeInsertEnabled.update();
		mCodeFormat.update();
		mCodeType.update();
		mText.update();
		mParameterManager.update();
	}

	private void initialize()
	{
		mParameterManager = new TGC_TParameterManager();
		mTemplateModel = new SN_TModel(getModel().getTemplateNames());
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

		/*
		 * Plate type
		 */

		mPlateType = new TGC_TSmartCombo(getModel(), "PLATE_TYPE", null, mTemplateModel.GetTName());
		mPlateType.setLoadingText(Loc.translate("LenTools.loading.PLATE_TYPE"));
		// When the asynchronously loaded choices arrive, the manager re-runs so that the lockers
		// keyed on PLATE_TYPE are evaluated against the loaded combo.
		mPlateType.setDataProviderAsync(new PlateTypeNameProvider(), theEvent -> mParameterManager.update());
		mPlateType.setDisplayName(Loc.translate("LenTools.publishable.PLATE_TYPE"));

		// A saved plate type that no online device reports is still accepted, and auto select is
		// turned off below, so an empty PLATE_TYPE is not filled in with a choice; the lockers
		// test PLATE_TYPE for the empty string.
		mPlateType.setUnavailableChoiceAllowed(true);
		mPlateType.setEditable(false);

		mPlateType.setPlaceholderText(Loc.translate("LenTools.placeholder.PLATE_TYPE"));
		mPlateType.setEmptyListText(Loc.translate("LenTools.emptylist.PLATE_TYPE"));
		mPlateType.setAutoSelectAllowed(false);

		/*
		 * Code insertion
		 */

		mCodeInsertEnabled = new TGC_TCheckBox(getModel(), Loc.translate("LenTools.lab.INSERT"), OPTION_PLATE_IDCODE_ENABLED);
		mCodeInsertEnabled.setDisplayName(Loc.translate("LenTools.publishable.INSERT"));
		// The checkbox stores false or true as strings, matching the values normalized in update
		// and the values the lockers test.
		mCodeInsertEnabled.setUseStringValues(new String[] { "false", "true" });

		// The model stores the untranslated strings in this vector; the translated array only
		// supplies the labels shown, matched index by index.
		Vector lFormatValues = new Vector(Arrays.asList(new String[] { "Barcode", "Text", "BarcodeAndText" }));
		String[] lFormatString = new String[] { Loc.translate("LenTools.format.Barcode"), Loc.translate("LenTools.format.Text"), Loc.translate("LenTools.format.BarcodeAndText") };
		mCodeFormat = new TGC_TSmartCombo(getModel(), "CODE_FORMAT", lFormatValues, lFormatString, mTemplateModel.GetTName());
		mCodeFormat.setDisplayName(Loc.translate("LenTools.publishable.CODE_FORMAT"));
		mCodeFormat.setEditable(false);

		Vector lCodeValues = new Vector(Arrays.asList(new String[] { "QR", "DataMatrix" }));
		String[] lCodeStrings = new String[] { Loc.translate("LenTools.code.QR"), Loc.translate("LenTools.code.DataMatrix") };
		mCodeType = new TGC_TSmartCombo(getModel(), "CODE_TYPE", lCodeValues, lCodeStrings, mTemplateModel.GetTName());
		mCodeType.setDisplayName(Loc.translate("LenTools.publishable.CODE_TYPE"));
		mCodeType.setEditable(false);

		mText = new TGC_TTemplateTextField(getModel(), "CODE_TEXT", mTemplateModel);
		mText.setDisplayName(Loc.translate("LenTools.publishable.CODE_TEXT"));
		mText.setColumns(15);

		/*
		 * Layout
		 */

		TGC_TParameterGroup lPG = new TGC_TParameterGroup();
		setLayout(new BG_TPageBoxLayout());

		TGC_TParameterContainer lPlateTypePC = new TGC_TParameterContainer(lPG, mPlateType, Loc.translate("LenTools.lab.PLATE_TYPE"), true);
		add(lPlateTypePC);
		// The plate type label gets a combo validator, which the manager runs alongside the
		// lockers.
		mParameterManager.addValidator(lPlateTypePC.getLabel(), new TGC_TComboBoxValidator(mPlateType.getCombo()));

		// Without either licence, only the plate type row is added and no lockers are registered.
		if (mV2PlateLicenseAvailable)
		{
			add(TGC_TParameterSeparator.createGradientSeparator());

			TGC_TParameterContainer lCodeInsertEnabledPC = new TGC_TParameterContainer(lPG, mCodeInsertEnabled);
			add(lCodeInsertEnabledPC);

			TGC_TParameterContainer lFormatPC = new TGC_TParameterContainer(lPG, mCodeFormat, Loc.translate("LenTools.lab.CODE_FORMAT"), true);
			add(lFormatPC);
			TGC_TParameterContainer lCodeTypePC = new TGC_TParameterContainer(lPG, mCodeType, Loc.translate("LenTools.lab.CODE_TYPE"), true);
			add(lCodeTypePC);
			TGC_TParameterContainer lCodeTextPC = new TGC_TParameterContainer(lPG, mText.getScrollPane(), Loc.translate("LenTools.lab.CODE_TEXT"), true);
			add(lCodeTextPC);

			add(TGC_TParameterSeparator.createGradientSeparator());

			/*
			 * Enabling
			 */

			TGC_TCompoundLocker lHideLocker = new TGC_TCompoundLocker(TGC_TCompoundLocker.Operator.OR,
					new TGC_ILocker[] { new TGC_TParameterLocker(getModel(), OPTION_PLATE_IDCODE_ENABLED, "false"), new TGC_TParameterLocker(getModel(), "CODE_FORMAT", "Text"),
							new TGC_TParameterLocker(getModel(), "PLATE_TYPE", "") });
			// The code type row is locked when insertion is off, the format is Text, or no plate
			// type is set, because a text-only code needs no QR or DataMatrix type. The format and
			// text rows use this second locker, which drops the Text test.
			TGC_TCompoundLocker lDisableLocker = new TGC_TCompoundLocker(TGC_TCompoundLocker.Operator.OR,
					new TGC_ILocker[] { new TGC_TParameterLocker(getModel(), OPTION_PLATE_IDCODE_ENABLED, "false"), new TGC_TParameterLocker(getModel(), "PLATE_TYPE", "") });

			// The checkbox itself stays locked until a plate type is chosen.
			mParameterManager.addLocker(mCodeInsertEnabled, new TGC_TParameterLocker(getModel(), "PLATE_TYPE", ""));

			mParameterManager.addLocker(lCodeTypePC, lHideLocker);
			mParameterManager.addLocker(lFormatPC, lDisableLocker);
			mParameterManager.addLocker(lCodeTextPC, lDisableLocker);
		}

		/*
		 * Observe options
		 */
		((OptionsModel) getModel()).addOptionChangeListener(new OptionChangeHandler());
	}

	/**
	 * Every option change re-runs the manager, so the lockers follow edits made through any
	 * control. The cast in initialize holds because the constructor always passes an OptionsModel.
	 */
	private class OptionChangeHandler implements TGF_IOptionChangeListener
	{
		public void optionChange(TGF_TOptionChangeEvent theEvent)
		{
			mParameterManager.update();
		}
	}

	/**
	 * Collects plate type names from every CDI device and caches them: later calls return the same
	 * vector. Duplicates across devices collapse in the set, and the result is sorted with the
	 * locale's collator. A failing device is skipped; if the proxy or device list fails, an empty
	 * list is returned without caching, so the next call tries again.
	 */
	private class PlateTypeNameProvider extends TGC_TSmartCombo.TAbstractDataProvider
	{
		public Vector<String> getChoices(boolean pRefresh)
		{
			if (mPlateTypeNames == null)
			{
				HashSet<String> lAllTypes = new HashSet<String>();

				PL_TProxyProvider lProxyProvider = ApplyPlateIdPanel.this.getModel().GetProxyProvider();
				try
				{
					// A failure to get the proxy or the device list goes to the outer catch. A
					// single device's failure, including a ClassCastException from an unexpected
					// plate type entry, goes to the inner catch and skips that device.
					DEV_TProxy lProxy = (DEV_TProxy) lProxyProvider.getResource(DEV_TProxy.class);
					Vector<DEV_TDevice> lDevices = lProxy.listDevices("CDI", true);
					for (DEV_TDevice lDevice : lDevices)
					{
						try
						{
							List<String> lTypes = getPlateTypeNames(lDevice, lProxy);
							lAllTypes.addAll(lTypes);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					return new Vector<String>();
				}
				mPlateTypeNames = new Vector<String>(lAllTypes);
				Collections.sort(mPlateTypeNames, Collator.getInstance());
			}
			return mPlateTypeNames;
		}

		private Vector<String> mPlateTypeNames;
	}

	/**
	 * A null device, a null property map or a missing State entry all count as offline, because
	 * the constant is the receiver of equals.
	 */
	private static boolean isDeviceOnline(DEV_TDevice theDevice)
	{
		return theDevice != null && theDevice.getPropertiesEx() != null && "ONLINE".equals(theDevice.getPropertiesEx().get("State"));
	}

	/**
	 * An offline device yields an empty list without a proxy call. Each entry is read as a
	 * Hashtable, a null NAME becomes empty, and the name is trimmed. String.matches must match the
	 * whole plateid, so the pattern needs an R followed by one or more digits somewhere: AR12X and
	 * R7 pass, while ABC, R or a null plateid are dropped, as is any type whose trimmed name is
	 * empty.
	 */
	private static List<String> getPlateTypeNames(DEV_TDevice pDevice, DEV_TProxy pProxy) throws Exception
	{
		ArrayList<String> lRV = new ArrayList<String>();

		if (isDeviceOnline(pDevice))
		{
			Vector lPlateTypes = pProxy.listPlateTypesCDI(pDevice.getId2());
			for (Object lPlateType : lPlateTypes)
			{
				Hashtable lType = (Hashtable) lPlateType;
				String lName = (String) lType.get("NAME");
				lName = lName == null ? "" : lName.trim();
				String lPlateId = (String) lType.get("plateid");
				if (!lName.isEmpty() && lPlateId != null && lPlateId.matches(".*?R[0-9]+.*?"))
				{
					lRV.add(lName);
				}
			}
		}

		return lRV;
	}

	private static class OptionsModel extends TGF_TDefaultOptionsModel
	{
		public OptionsModel()
		{
			setAllowPublicParameters(true);
		}

		/**
		 * Hands ticket creation for launch to the inherited GroupedLaunching with the same
		 * arguments.
		 */
		public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] pFiles, AT_TTicket pBaseTicket, TGFS_ITaskLaunchOptionsModel pCart)
		{
			return GroupedLaunching(pFiles, pBaseTicket, pCart);
		}
	}

	private boolean mInitialized = false;

	private TGC_TParameterManager mParameterManager;
	private SN_TModel mTemplateModel;

	private TGC_TSmartCombo mPlateType;
	private TGC_TCheckBox mCodeInsertEnabled;
	private TGC_TSmartCombo mCodeFormat;
	private TGC_TSmartCombo mCodeType;
	private TGC_TTemplateTextField mText;

	/**
	 * Set in the constructor and read only in initialize, so the set of rows does not change after
	 * the first update.
	 */
	private boolean mV2PlateLicenseAvailable = false;
}
