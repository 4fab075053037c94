// Stand-in for the task widgets' setting file selector (TGC_TCustomSettingFileSelector): a combo of the setting files in a data share folder, bound to one option (the file name without extension).
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.util.Vector;

public class TGC_TCustomSettingFileSelector extends TGC_TSmartCombo
{
	private final TGF_IOptions iModel;
	private final String iOption;
	private final TGC_TCustomSettingFileDataProvider iProvider;
	private final Vector<String> iExtraValues;
	private boolean iShowMessage;

	public TGC_TCustomSettingFileSelector(TGF_IOptions pModel, String pOption, String pShare, String pSubFolder, String pExtension)
	{
		this(pModel, pOption, pShare, pSubFolder, pExtension, new Vector<String>());
	}

	/** pExtraValues: values offered before the files (such as "none"). */
	public TGC_TCustomSettingFileSelector(TGF_IOptions pModel, String pOption, String pShare, String pSubFolder, String pExtension, Vector<String> pExtraValues)
	{
		super(pModel, pOption, new Vector(), null, null);
		iModel = pModel;
		iOption = pOption;
		iExtraValues = pExtraValues;
		iProvider = new TGC_TCustomSettingFileDataProvider(pShare, pSubFolder, pExtension, null);
		setUnavailableChoiceAllowed(true);
		// No file is chosen until the user picks one.
		setAutoSelectAllowed(false);
		refresh();
		setFileTransferHandler(new TGC_TCustomSettingFileTransferHandler(iProvider));
	}

	/** Lists the folder again. */
	public void refresh()
	{
		Vector lChoices = new Vector(iExtraValues);
		lChoices.addAll(iProvider.getChoices(true));
		getCombo().SetChoices(lChoices, null);
	}

	/** Whether the missing-file message (a red outline) may show. */
	public void showMessage(boolean pShow)
	{
		iShowMessage = pShow;
		Object lValue = iModel.getOption(iOption);
		boolean lMissing = pShow && lValue != null && lValue.toString().length() > 0 && !((Vector) getCombo().GetChoices()[0]).contains(lValue);
		setBorder(lMissing ? javax.swing.BorderFactory.createLineBorder(java.awt.Color.RED) : null);
	}

	public BG_TURL getFolderURL()
	{
		return iProvider.getFolderURL();
	}

	/** The URL of the chosen setting file; null when none is chosen. */
	public BG_TURL getURL()
	{
		Object lValue = iModel.getOption(iOption);
		return lValue == null || iExtraValues.contains(lValue) ? null : iProvider.getURL(lValue.toString());
	}
}
