// Stand-in for the options framework's numeric field with a unit (TGC_NumericUnitEditField): the unit sets a value can be shown in, by unit name.
package com.barco.bg.core.server.ui.tgc;

public class TGC_NumericUnitEditField extends javax.swing.JTextField
{
	public static final String[] UNITSET_DIMENSION = { "mm", "cm", "in", "pt" };
	public static final String[] UNITSET_RESOLUTION = { "ppi", "ppcm" };
	public static final String[] UNITSET_RULING = { "lpi", "lpcm" };
	public static final String[] UNITSET_RELATIVE = { "%" };

	private final com.barco.bg.core.server.ui.tgf.TGF_IOptions iModel;
	private final String iOption;
	private final String iUnitOption;
	private final String[] iUnits;
	private Double iMin;
	private Double iMax;
	private boolean iUpdating;

	/** pUnitOption: the option naming the unit to show (null: the first of pUnits). */
	public TGC_NumericUnitEditField(com.barco.bg.core.server.ui.tgf.TGF_IOptions pModel, String pOption, String pUnitOption, String[] pUnits)
	{
		super(8);
		iModel = pModel;
		iOption = pOption;
		iUnitOption = pUnitOption;
		iUnits = pUnits;
		getDocument().addDocumentListener(new javax.swing.event.DocumentListener()
		{
			public void insertUpdate(javax.swing.event.DocumentEvent e)
			{
				store();
			}

			public void removeUpdate(javax.swing.event.DocumentEvent e)
			{
				store();
			}

			public void changedUpdate(javax.swing.event.DocumentEvent e)
			{
			}
		});
	}

	private String getUnit()
	{
		Object lUnit = iUnitOption == null ? null : iModel.getOption(iUnitOption);
		return lUnit instanceof String ? (String) lUnit : iUnits[0];
	}

	public void setMin(double pMin)
	{
		iMin = pMin;
	}

	public void setMax(double pMax)
	{
		iMax = pMax;
	}

	public void setDisplayName(String pName)
	{
		setName(pName);
	}

	/** Writes the typed number (with an optional unit of the set) in the stored unit; text that is no number leaves the option as it is. */
	private void store()
	{
		if (iUpdating)
			return;
		Double lValue = com.barco.bg.core.server.ui.tgc.format.TGC_NumericUnitEditFieldFormatter.parse(getText(), iUnits, getUnit());
		if (lValue == null || (iMin != null && lValue < iMin) || (iMax != null && lValue > iMax))
			return;
		Object lOld = iModel.getOption(iOption);
		iModel.setOption(iOption, lOld instanceof Integer ? (Object) Integer.valueOf((int) Math.round(lValue)) : (Object) lValue);
	}

	public void update()
	{
		iUpdating = true;
		try
		{
			setText(new com.barco.bg.core.server.ui.tgc.format.TGC_NumericUnitEditFieldFormatter(iUnits, getUnit()).getString(iModel.getOption(iOption)));
		}
		finally
		{
			iUpdating = false;
		}
	}
}
