// Stand-in for the Pilot client's job selector (PL_TJSelector): an editable combo box over a PL_TJSelectorModel whose first entry is container mode.
package com.barco.bg.core.server.ui.pilot2.jobs;

import javax.swing.JComboBox;

public class PL_TJSelector extends JComboBox<String>
{
	private final PL_TJSelectorModel iModel;
	private String iContainerName = "-";
	private boolean iUpdating;

	public PL_TJSelector(PL_TJSelectorModel pModel, boolean pSmall)
	{
		iModel = pModel;
		setEditable(true);
		Fill();
		addActionListener(e -> {
			if (iUpdating)
				return;
			Object lItem = getSelectedItem();
			if (lItem == null || iContainerName.equals(lItem) || lItem.toString().trim().length() == 0)
				iModel.SelectContainerMode();
			else
				iModel.SelectJob(lItem.toString().trim());
		});
		iModel.addSelectionListener((pMode, pJob) -> Fill());
	}

	/** the text of the container-mode entry */
	public void setContainerName(String pName)
	{
		iContainerName = pName;
		Fill();
	}

	private void Fill()
	{
		iUpdating = true;
		removeAllItems();
		addItem(iContainerName);
		for (String lJob : iModel.GetUsedJobs())
			addItem(lJob);
		setSelectedItem(iModel.GetJob() == null ? iContainerName : iModel.GetJob());
		iUpdating = false;
	}
}
