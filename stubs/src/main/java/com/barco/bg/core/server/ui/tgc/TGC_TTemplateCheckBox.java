// Stand-in for the task widgets' template check box (TGC_TTemplateCheckBox): a check box whose option is kept as the text "true" or "false" (so a smart name may stand in its place).
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class TGC_TTemplateCheckBox extends JCheckBox
{
	private final TGF_IOptions iModel;
	private final String iOption;
	private String iDisplayName;

	public TGC_TTemplateCheckBox(TGF_IOptions pModel, String pOption, String pLabel, SN_TModel pTemplateModel)
	{
		super(pLabel);
		iModel = pModel;
		iOption = pOption;
		iDisplayName = pLabel;
		addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				iModel.setOption(iOption, isSelected() ? "true" : "false");
			}
		});
	}

	/** The width of the box in front of the text. */
	public int getIconWidth()
	{
		javax.swing.Icon lIcon = javax.swing.UIManager.getIcon("CheckBox.icon");
		return lIcon == null ? 0 : lIcon.getIconWidth();
	}

	public void setDisplayName(String pName)
	{
		iDisplayName = pName;
	}

	public String getOptionName()
	{
		return iOption;
	}

	public void update()
	{
		Object lValue = iModel.getOption(iOption);
		setSelected(lValue != null && ("true".equalsIgnoreCase(lValue.toString()) || "1".equals(lValue.toString())));
	}
}
