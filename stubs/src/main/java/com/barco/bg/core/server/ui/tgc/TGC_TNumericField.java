// Stand-in for the task widgets' numeric field (TGC_TNumericField): a whole number option of the given class (Integer, BG_TUInt32), written back when the text is a number.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TGC_TNumericField extends JTextField
{
	private final TGF_IOptions iModel;
	private final String iOption;
	private final Class iValueClass;
	private Integer iMin;
	private String iDisplayName;
	private boolean iUpdating;

	public TGC_TNumericField(TGF_IOptions pModel, String pOption, int pColumns, Class pValueClass)
	{
		super(pColumns);
		iModel = pModel;
		iOption = pOption;
		iValueClass = pValueClass;
		getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				store();
			}

			public void removeUpdate(DocumentEvent e)
			{
				store();
			}

			public void changedUpdate(DocumentEvent e)
			{
			}
		});
	}

	public String getOptionName()
	{
		return iOption;
	}

	public void setMin(int pMin)
	{
		iMin = Integer.valueOf(pMin);
	}

	public void setDisplayName(String pName)
	{
		iDisplayName = pName;
	}

	public void update()
	{
		Object lValue = iModel.getOption(iOption);
		String lText = lValue == null ? "" : lValue.toString();
		if (!lText.equals(getText()))
		{
			iUpdating = true;
			try
			{
				setText(lText);
			}
			finally
			{
				iUpdating = false;
			}
		}
	}

	private void store()
	{
		if (iUpdating)
			return;
		long lNumber;
		try
		{
			lNumber = Long.parseLong(getText().trim());
		}
		catch (NumberFormatException e)
		{
			return;
		}
		if (iMin != null && lNumber < iMin.intValue() || iMax != null && lNumber > iMax.intValue())
			return;
		Object lValue = iValueClass == BG_TUInt32.class ? (Object) new BG_TUInt32(lNumber) : (Object) Integer.valueOf((int) lNumber);
		iModel.setOption(iOption, lValue);
	}

	private Integer iMax;

	/** The largest value the field takes: a larger one is not stored, as one below the minimum. */
	public void setMax(int pMax)
	{
		iMax = Integer.valueOf(pMax);
	}
}
