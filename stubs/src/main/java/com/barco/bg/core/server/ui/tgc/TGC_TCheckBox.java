// Stand-in for the task widgets' check box (TGC_TCheckBox): shows a Boolean option of its model (or one of two strings, or the number 0 or 1) and writes it back when clicked.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class TGC_TCheckBox extends JCheckBox
{
	/** The strings "false" and "true", for options kept as text. */
	public static final String[] sFalseTrue = new String[] { "false", "true" };

	private final TGF_IOptions iModel;
	private final String iOption;
	private final boolean iInverted;
	private final boolean iIntegerValues;
	private String[] iStringValues;
	private String iDisplayName;
	private boolean iAllowPublicParameterSupport = true;

	public TGC_TCheckBox(TGF_IOptions pModel, String pLabel, String pOption)
	{
		this(pModel, pLabel, pOption, false, false);
	}

	/** pInverted: the box is ticked while the option is false. */
	public TGC_TCheckBox(TGF_IOptions pModel, String pLabel, String pOption, boolean pInverted)
	{
		this(pModel, pLabel, pOption, pInverted, false);
	}

	/** pIntegerValues: the option is kept as the number 0 or 1 instead of a Boolean. */
	public TGC_TCheckBox(TGF_IOptions pModel, String pLabel, String pOption, boolean pInverted, boolean pIntegerValues)
	{
		super(pLabel);
		iModel = pModel;
		iOption = pOption;
		iInverted = pInverted;
		iIntegerValues = pIntegerValues;
		iDisplayName = pLabel;
		addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				store();
			}
		});
	}

	/** Keeps the option as pValues[0] (off) or pValues[1] (on) instead of a Boolean. */
	public void setUseStringValues(String[] pValues)
	{
		iStringValues = pValues;
	}

	public String getOptionName()
	{
		return iOption;
	}

	public void setDisplayName(String pName)
	{
		iDisplayName = pName;
	}

	public String getDisplayName()
	{
		return iDisplayName;
	}

	public void setAllowPublicParameterSupport(boolean pAllow)
	{
		iAllowPublicParameterSupport = pAllow;
	}

	public boolean getAllowPublicParameterSupport()
	{
		return iAllowPublicParameterSupport;
	}

	public Insets getInsetableMarginInsets()
	{
		return getInsets();
	}

	/** Shows the option's value; an absent option is written as the unticked box says. */
	public void update()
	{
		Object lValue = iModel.getOption(iOption);
		boolean lOn;
		if (lValue == null)
		{
			setSelected(false);
			store();
			return;
		}
		else if (iStringValues != null)
			lOn = iStringValues[1].equals(lValue.toString());
		else if (lValue instanceof Boolean)
			lOn = ((Boolean) lValue).booleanValue();
		else
			lOn = Boolean.parseBoolean(lValue.toString()) || "1".equals(lValue.toString());
		setSelected(lOn != iInverted);
	}

	private void store()
	{
		boolean lOn = isSelected() != iInverted;
		iModel.setOption(iOption, iStringValues != null ? (Object) iStringValues[lOn ? 1 : 0] : iIntegerValues ? (Object) new BG_TUInt32(lOn ? 1 : 0) : Boolean.valueOf(lOn));
	}
}
