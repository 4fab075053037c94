// Stand-in for the task widgets' ink table model (TGC_InkTableModel): the inks of the job's input files, found by the plug-ins for their file types; each row is { ink name, J_TInkWrapper }.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.elm.job.J_TInkWrapper;
import com.barco.bg.core.server.fileserver.FS_TProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class TGC_InkTableModel extends AbstractTableModel
{
	private static final String[] sProcessInks = { "C", "M", "Y", "K" };

	private final TGC_IInkSelection iSelection;
	private final String iOption;
	private final List<TGC_TInkFilePlugIn> iPlugIns = new ArrayList<TGC_TInkFilePlugIn>();
	private final Vector<Object[]> iInks = new Vector<Object[]>();

	public TGC_InkTableModel(TGC_IInkSelection pSelection, String pOption, boolean pShowProcess, boolean pShowSpot, boolean pEditable, boolean pMultiple)
	{
		iSelection = pSelection;
		iOption = pOption;
	}

	public void addPlugin(Object pPlugIn)
	{
		iPlugIns.add((TGC_TInkFilePlugIn) pPlugIn);
	}

	/** Reads the inks of the files; a file no plug-in takes adds none. */
	public void calculateJobInks(BG_TFileInfo[] pInputs) throws Exception
	{
		List<String> lNames = new ArrayList<String>();
		if (pInputs != null)
		{
			for (BG_TFileInfo lInput : pInputs)
			{
				File lFile = FS_TProxy.LocalFile(lInput.GetURL());
				for (TGC_TInkFilePlugIn lPlugIn : iPlugIns)
				{
					if (lPlugIn.accepts(lFile))
					{
						lPlugIn.addInks(lFile, lNames);
						break;
					}
				}
			}
		}
		iInks.clear();
		for (String lName : lNames)
		{
			boolean lProcess = false;
			for (String lProcessInk : sProcessInks)
				lProcess |= lProcessInk.equals(lName);
			iInks.add(new Object[] { lName, new J_TInkWrapper(lName, lProcess ? "process" : "", lName, lProcess ? "process" : "spot", "", 0, 0, "") });
		}
		fireTableDataChanged();
	}

	public Vector<Object[]> getInks()
	{
		return iInks;
	}

	public int getRowCount()
	{
		return iInks.size();
	}

	public int getColumnCount()
	{
		return 1;
	}

	public Object getValueAt(int pRow, int pColumn)
	{
		return iInks.get(pRow)[0];
	}
}
