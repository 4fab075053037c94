// Stand-in for the task widgets' ink panel (TGC_InkPanel): a table of the job's inks (read from the inputs by the ink plug-ins) with one row per ink kept in its option as a Vector of Hashtables keyed "INK".
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class TGC_InkPanel extends JPanel
{
	private final TGF_IOptions iModel;
	private final String iOption;
	private final String iBookOption;
	private final Vector<Object> iPlugIns = new Vector<Object>();
	private final Vector<Hashtable<String, Object>> iRows = new Vector<Hashtable<String, Object>>();
	private final DefaultTableModel iTableModel = new DefaultTableModel(new Object[] { "Ink" }, 0)
	{
		public boolean isCellEditable(int pRow, int pColumn)
		{
			return iInkEditable;
		}

		public void setValueAt(Object pValue, int pRow, int pColumn)
		{
			super.setValueAt(pValue, pRow, pColumn);
			iRows.get(pRow).put("INK", pValue);
		}
	};
	private boolean iInkEditable;
	private boolean iInkBookEditable;
	private boolean iPrintingMethodVisible = true;
	private boolean iAllowPublicParameterSupport = true;
	private boolean iAllowEmptyDefaults;
	private int iMaxNrInks = Integer.MAX_VALUE;

	/** pBookOption: the option holding the preferred ink book (may be null); the flags choose which inks and columns show. */
	public TGC_InkPanel(TGF_IOptions pModel, String pOption, String pBookOption, Object pTemplateModel, boolean pAutoInks, boolean pCustomInks,
			boolean pFlag3, boolean pFlag4, boolean pFlag5, boolean pNEPAnalyze)
	{
		super(new BorderLayout());
		iModel = pModel;
		iOption = pOption;
		iBookOption = pBookOption;
		add(new JScrollPane(new JTable(iTableModel)), BorderLayout.CENTER);
	}

	public void addPlugin(Object pPlugIn)
	{
		iPlugIns.add(pPlugIn);
	}

	public void setInkEditable(boolean pEditable)
	{
		iInkEditable = pEditable;
	}

	public void setInkBookEditable(boolean pEditable)
	{
		iInkBookEditable = pEditable;
	}

	public void setPrintingMethodVisible(boolean pVisible)
	{
		iPrintingMethodVisible = pVisible;
	}

	public void setAllowPublicParameterSupport(boolean pAllow)
	{
		iAllowPublicParameterSupport = pAllow;
	}

	public void setMaxNrInks(int pMax)
	{
		iMaxNrInks = pMax;
	}

	public void allowEmptyDefaults(boolean pAllow)
	{
		iAllowEmptyDefaults = pAllow;
	}

	/** Shows the rows of the option. */
	public void update()
	{
		iRows.clear();
		Object lValue = iModel.getOption(iOption);
		if (lValue instanceof Vector)
		{
			for (Object lRow : (Vector) lValue)
			{
				if (lRow instanceof Hashtable)
					iRows.add(new Hashtable<String, Object>((Hashtable<String, Object>) lRow));
			}
		}
		iTableModel.setRowCount(0);
		for (Hashtable<String, Object> lRow : iRows)
			iTableModel.addRow(new Object[] { lRow.get("INK") });
	}

	/** Shows the rows of the option plus a row for each ink of the inputs not yet listed, up to the maximum number of inks. */
	public void update(final BG_TFileInfo[] pInputs)
	{
		update();
		TGC_InkTableModel lInks = new TGC_InkTableModel(new TGC_IInkSelection()
		{
			public BG_TFileInfo[] getChainInputs()
			{
				return pInputs;
			}
		}, iOption, true, true, iInkEditable, true);
		for (Object lPlugIn : iPlugIns)
			lInks.addPlugin(lPlugIn);
		try
		{
			lInks.calculateJobInks(pInputs);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		for (Object[] lInk : lInks.getInks())
		{
			boolean lListed = false;
			for (Hashtable<String, Object> lRow : iRows)
				lListed |= lInk[0].equals(lRow.get("INK"));
			if (!lListed && iRows.size() < iMaxNrInks)
			{
				Hashtable<String, Object> lRow = new Hashtable<String, Object>();
				lRow.put("INK", lInk[0]);
				iRows.add(lRow);
				iTableModel.addRow(new Object[] { lInk[0] });
			}
		}
	}

	/** Writes the rows back to the option; pPublic: whether only public parameters are saved (no difference here). */
	public void save(boolean pPublic)
	{
		Vector<Hashtable<String, Object>> lRows = new Vector<Hashtable<String, Object>>();
		for (Hashtable<String, Object> lRow : iRows)
			lRows.add(new Hashtable<String, Object>(lRow));
		iModel.setOption(iOption, lRows);
	}
}
