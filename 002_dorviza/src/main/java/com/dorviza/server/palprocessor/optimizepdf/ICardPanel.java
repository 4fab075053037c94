/*
 * Serves as the abstract base for option cards: it keeps a naming model, applies shared padding
 * and a gray opaque background, and requires update, hasSettings and getTitle from each subclass.
 * Static helpers build printing-method lists from ten standard entries followed by the custom
 * methods of the registered monitor, in raw and localized form. getCMSProxy fetches the color
 * proxy from the model's provider.
 */
package com.dorviza.server.palprocessor.optimizepdf;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.siteprefs.printingmethods.AE_TPrintingMethodsMonitor;
import com.barco.bg.core.server.ui.general.BG_TResourceContainer;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import java.awt.Color;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.border.EmptyBorder;

abstract public class ICardPanel extends TGF_TAbstractOptionsPanel
{
	private SN_TModel iSNModel;

	public ICardPanel(TGF_TAbstractOptionsModel iModel, SN_TModel iSNModel)
	{
		super(iModel);
		this.iSNModel = iSNModel;
		this.setOpaque(true);
		this.setBorder(new EmptyBorder(10, 10, 10, 10));
		this.setBackground(new Color(232, 232, 232));
	}

	/**
	 * Parallel by index to getStandardAPplusPrintingMethods() (ten entries each), though spellings
	 * differ, e.g. "Electrography" here pairs with "toner" there.
	 */
	public static String[] getStandardAPplusPrintingMethodValues()
	{
		String[] pms = {"Offset", "Gravure", "Flexo", "Letterpress", "Screen", "InkJet", "Electrography",
				"Thermal", "Electroink", "unknown"};
		return pms;
	}

	public static String[] getStandardAPplusPrintingMethods()
	{
		String[] pms = {"offset", "gravure", "flexo", "letterpress", "screen", "inkjet", "toner",
				"thermaltransfer", "electroink", "unknown"};

		return pms;
	}

	/**
	 * Standard entries come first and custom ones after, in the same order as
	 * getLocalizedPrintingMethods(), so both arrays line up index by index.
	 */
	public static String[] getPrintingMethods() throws Exception
	{
		Vector allPMs = new Vector();

		AE_TPrintingMethodsMonitor pmm = AE_TPrintingMethodsMonitor.getRegisteredInstance(BG_TResourceContainer.getInstance());
		String[] apPms = getStandardAPplusPrintingMethodValues();
		allPMs.addAll(Arrays.asList(apPms));
		allPMs.addAll(Arrays.asList(pmm.getCustomPrintingMethods()));

		return (String[])allPMs.toArray(new String[allPMs.size()]);
	}

	public static String[] getLocalizedPrintingMethods() throws Exception
	{
		Vector allPMs = new Vector();

		AE_TPrintingMethodsMonitor pmm = AE_TPrintingMethodsMonitor.getRegisteredInstance(BG_TResourceContainer.getInstance());
		String[] apPms = getStandardAPplusPrintingMethods();
		for(int i=0; i<apPms.length; i++)
		{
			// Builds keys such as "tgc.printingmethod.offset"; custom methods appended below are
			// not translated.
			String locKey = "tgc.printingmethod." + apPms[i];
			String locValue = Loc.translate(locKey);
			allPMs.add(locValue);
		}
		allPMs.addAll(Arrays.asList(pmm.getCustomPrintingMethods()));

		return (String[])allPMs.toArray(new String[allPMs.size()]);
	}

	public SN_TModel getSNModel()
	{
		return iSNModel;
	}

	abstract public void update();

	abstract public boolean hasSettings();

	abstract public String getTitle();

	/**
	 * Returns null when lookup throws, so callers must handle null or call this inside their own
	 * try block.
	 */
	public CMS_TProxy getCMSProxy()
	{
		try
		{
			return (CMS_TProxy)getModel().GetProxyProvider().getResource(CMS_TProxy.class);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	char[] mTemplateIllegalCharacterSet = { '?', '\"', '|', '\n', '\t' };
}
