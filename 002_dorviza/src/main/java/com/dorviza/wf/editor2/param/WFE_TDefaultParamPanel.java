package com.dorviza.wf.editor2.param;

/**
 * This is a default implementation of a parameter input panel. If you add a new step to the application,
 * you have to add a panel in the package {@link com.dorviza.wf.editor2.param} that asks the user to enter
 * the parameters for a {@link com.dorviza.wf.editor2.model.WFE_TWFNode} of your new step type. If the semantics
 * of your step type don't require the user to input parameters, you can use this class.
 */
public class WFE_TDefaultParamPanel extends WFE_TAbstractParamPanel
{
	@Override
	public boolean notifyOK()
	{
		// There is nothing to transfer, so OK and Cancel always close the dialog.
		return true;
	}

	@Override
	public boolean notifyCancel()
	{
		return true;
	}

	@Override
	public void dispose()
	{

	}
}
