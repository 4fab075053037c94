// Stand-in for the task widgets' spinner (TGC_TSpinner): a number spinner that shows its option's value and writes every change back.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TGC_TSpinner extends JSpinner
{
	private final TGF_IOptions iModel;
	private final String iOption;
	private boolean iUpdating;

	public TGC_TSpinner(TGF_IOptions pModel, String pOption)
	{
		iModel = pModel;
		iOption = pOption;
		addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent pEvent)
			{
				if (!iUpdating)
					iModel.setOption(iOption, getValue());
			}
		});
	}

	public void setModel(SpinnerModel pModel)
	{
		super.setModel(pModel);
		if (iModel != null)
			update();
	}

	/** pAlignment: a SwingConstants alignment of the number in the editor. */
	public void setHorizontalAlignment(int pAlignment)
	{
		if (getEditor() instanceof JSpinner.DefaultEditor)
			((JSpinner.DefaultEditor) getEditor()).getTextField().setHorizontalAlignment(pAlignment);
	}

	/** Shows the option's value; a value the spinner cannot take leaves it as it is. */
	public void update()
	{
		Object lValue = iModel.getOption(iOption);
		if (lValue == null)
			return;
		iUpdating = true;
		try
		{
			setValue(lValue);
		}
		catch (IllegalArgumentException e)
		{
		}
		finally
		{
			iUpdating = false;
		}
	}
}
