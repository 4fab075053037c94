/*
 * Holds the option table for a step-and-repeat task and keeps it consistent with the current
 * inputs. update() fills in missing grid and distortion defaults, moves legacy Scale.X/Scale.Y
 * values onto the distortion options, and rebuilds the "Grids" list when the inputs change: one
 * grid per XML input, or one grid per group of related PDF files. Option reads and writes go
 * through per-name handlers, and unregistered names fall back to the option table itself. A
 * formula name table defines global smart names plus one set per grid, and it grows or shrinks
 * with the number of grids.
 */
package com.dorviza.server.stepandrepeattask.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TAnyNull;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.templatenames.T_ENoSuchKeyException;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.dorviza.server.dynamicmarkstask.panel.DynamicMarksPanel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class StepAndRepeatTaskModel extends TGF_TAbstractOptionsModel {
	
	/**
	 * Per-option-name overrides; any name without an entry is served by defaultHandler.
	 */
	Hashtable<String, IOptions> iOptionHandlers = new Hashtable<String, IOptions>();
	DefaultHandler defaultHandler = new DefaultHandler();
	
	/**
	 * "Grids" must already be present as a BG_TList or a Vector of Hashtables. A BG_TList is
	 * replaced by its Vector form so later code can cast and edit it in place.
	 */
	public void update() {
		Hashtable options = getOptions();
		
		Object gridsOption = options.get("Grids");
		if (gridsOption instanceof BG_TList) {
			options.put("Grids", ((BG_TList) gridsOption).toVector());
		}
		Vector grids = (Vector) options.get("Grids");
		
		for (Object item : grids) {
			Hashtable grid = (Hashtable) item;
			if (!grid.containsKey("OuterBleed"))
				grid.put("OuterBleed", "all");
			if (!grid.containsKey("Rollover"))
				grid.put("Rollover", "None");
			if (!grid.containsKey("ClipOverlaps"))
				grid.put("ClipOverlaps", "false");
			if (!grid.containsKey("OverlapDistance"))
				grid.put("OverlapDistance", "2.0");
		}

		// Legacy tickets carry Scale.X/Scale.Y; when both exist they become the distortion values
		// and are applied immediately. The keys are removed either way, so a ticket is only
		// migrated once.
		if (options.containsKey("Scale.X") && options.containsKey("Scale.Y")) {
			options.put("DistortionHorizontal", options.get("Scale.X"));
			options.put("DistortionVertical", options.get("Scale.Y"));
			options.put("ApplyDistortion", "immediately");
		}
		
		options.remove("Scale.X");
		options.remove("Scale.Y");
		
		if (!options.containsKey("DistortionHorizontal"))
			options.put("DistortionHorizontal", "100.0");
		if (!options.containsKey("DistortionVertical"))
			options.put("DistortionVertical", "100.0");
		if (!options.containsKey("ApplyDistortion"))
			options.put("ApplyDistortion", "later");
		if (!options.containsKey("UseMoreWorkers"))
			options.put("UseMoreWorkers", "false");
		if (!options.containsKey("WorkerCount"))
			options.put("WorkerCount", "auto");
		
		BG_TFileInfo[] inputs = getInputs();
		// A persisted ticket always recomputes its grids. Otherwise, grids are recomputed only
		// when the input URLs differ from the previous call.
		if (isPersistedTicket() || checkInputsChanged(inputs)) {
			if (isInputXml(inputs))
				updateGridsFromInputXml(inputs);
			else
				updateGridsFromInputPdf(inputs);
		}
		
		DynamicMarksPanel.convertTicketParameters(this);
		// Uses the local grids Vector, so the formula names follow that list's size after any
		// resizing.
		updateFormulaTNames(grids.size());
	}
		
	public String getTaskName() {
		return TaskName();
	}

	/**
	 * Passing a null handler unregisters the name. Either way the previously registered handler,
	 * or null, is returned.
	 */
	public IOptions registerHandler(String aName, IOptions aHandler) {
		if (aHandler != null)
			return iOptionHandlers.put(aName, aHandler);
		else
			return iOptionHandlers.remove(aName);
	}

	private IOptions getHandler(String aName) {
		IOptions handler = iOptionHandlers.get(aName);
		return (handler != null) ? handler : defaultHandler;
	}
	 
	@Override
	public Object setOption(String aName, Object aValue) {
		// The old value comes from the handler, so listeners see the old and new values for that
		// handler's storage.
		Object oldValue = getHandler(aName).setValue(aName, aValue);
		this.firePropertyChange(aName, oldValue, aValue);
		return oldValue;
	}
	
	@Override
	public Object getOption(String aName) {
		return getHandler(aName).getValue(aName);
	}

	public boolean getAllowPublicParameters() {
		return true;
	}
	
	public boolean OKToLaunch() throws Exception {
		return true;
	}

	/**
	 * Sets grouped launching on the launch model and returns null.
	 */
	public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] infos, AT_TTicket ticket, TGFS_ITaskLaunchOptionsModel model) {
		model.SetLaunchOption("forceGroupedLaunching", true);
		return null;
	}
	
	private class DefaultHandler implements IOptions {
		@Override
		public Object setValue(String aName, Object aValue) {
			Object oldValue = null;
			Hashtable options = getOptions();
			if (options != null) {
				// A null value deletes the key instead of storing null, because a Hashtable
				// rejects null values.
				if (aValue == null) oldValue = options.remove(aName); 
				else oldValue = options.put(aName, aValue);
			}
			return oldValue;
		}

		@Override
		public Object getValue(String aName) {
			Hashtable options = getOptions();
			if (options != null) {
				return options.get(aName);
			}
			return null;
		}	 
	}
	
	/**
	 * Numbers the grids from 1 in list order, then rewrites each AnchorName through an old-to-new
	 * name map. Both passes are needed so that an anchor can point to a grid further down the
	 * list. Example: grids "A","B" with B anchored to "A" become "... Grid 1","... Grid 2", and
	 * B's anchor becomes "... Grid 1". The page boxes map to themselves. A missing anchor or one
	 * that names no grid becomes "$trimbox$", and smart-name anchors are left untouched.
	 */
	public static void renameGrids(Vector<Map<String, Object>> grids) {
		int index = 0;
		Hashtable oldNames = new Hashtable<String, String>();
		for (Map<String, Object> grid : grids) {
			index++;
			String newName = "PowerLayout Grid " + index;
			String oldName = (String) grid.get("Name");
			if (oldName != null) {
				oldNames.put(oldName, newName);
			}
			grid.put("Name", newName);
		}
		
		oldNames.put("$mediabox$", "$mediabox$");
		oldNames.put("$trimbox$", "$trimbox$");

		for (Map<String, Object> grid : grids) {
			String anchorName = (String) grid.get("AnchorName");
			if (anchorName == null) {
				anchorName = "$trimbox$";
			}
			if (OptionsModelAccessor.isSmartName(anchorName)) continue;

			String newAnchor = (String) oldNames.get(anchorName);
			if (newAnchor == null) {
				newAnchor = "$trimbox$";
			}
			grid.put("AnchorName", newAnchor);
		}
	}
	
	/**
	 * Compares URLs position by position and records the inputs on every call. The first call has
	 * nothing to compare with, so it reports no change.
	 */
	private boolean checkInputsChanged(BG_TFileInfo[] inputs) {
		boolean changed = false;
		if (iLastInputs != null) {
			if (iLastInputs.length != inputs.length) {
				changed = true;
			} else {
				for (int i=0; i<iLastInputs.length; i++) {
					changed =! iLastInputs[i].GetURL().equals(inputs[i].GetURL());
					if (changed) break;
				}
			}
		}
		iLastInputs = inputs;
		return changed;
	}
	
	private BG_TFileInfo[] iLastInputs;
	
	/**
	 * True if any input, not necessarily all of them, has an .xml extension.
	 */
	protected boolean isInputXml(BG_TFileInfo[] inputs) {
		for (BG_TFileInfo fileInfo : inputs) {
			if (".xml".equalsIgnoreCase(fileInfo.GetURL().Extension())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * One grid per input file. Default grids are appended, or surplus grids dropped from the end,
	 * before renaming.
	 */
	private void updateGridsFromInputXml(BG_TFileInfo[] inputs) {
		if (inputs.length > 0) {
			Vector grids = (Vector) getOption("Grids");
			while (grids.size() < inputs.length) {
				grids.add(GridSelectorPanel.getDefaultGridParameters(true, true));
			}
			if (grids.size() > inputs.length) {
				grids.setSize(inputs.length);
			}
			renameGrids(grids);
			updateFormulaTNames(grids.size());
		} 
	}

	/**
	 * One grid per file group, matched in order. Each grid's cell size is read from the group's
	 * lowest-keyed file, which is the "background" file (key 0) when there is one. A failed size
	 * query is printed and the remaining groups are still processed.
	 */
	public void updateGridsFromInputPdf(BG_TFileInfo[] inputs) {
		if (inputs.length > 0) {
			Vector grids = (Vector) getOption("Grids");

			List<Map<Integer, BG_TURL>> groups = splitFilesToGroups(inputs);
			while (grids.size() < groups.size()) {
				grids.add(GridSelectorPanel.getDefaultGridParameters(true, true));
			}
			if (grids.size() > groups.size()) {
				grids.setSize(groups.size());
			}
			renameGrids(grids);
			updateFormulaTNames(grids.size());
			
			Iterator<Map> iterator = grids.iterator();
			for (Map<Integer, BG_TURL> group: groups) {
				Map<String, Object> grid = iterator.next();

				Map.Entry<Integer, BG_TURL> firstFile = group.entrySet().iterator().next();
				BG_TURL turl = firstFile.getValue();
				try {
					updateCellSize(grid, turl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Asks the file server for the file's horizontal and vertical size and stores them as strings.
	 * A cell size already set to a smart name is kept, so a formula is not overwritten by a fixed
	 * number.
	 */
	private void updateCellSize(Map<String, Object> grid, BG_TURL turl) throws Exception {
		FS_TProxy proxy = this.GetProxyProvider().GetFileServerProxy();
		Hashtable query = new Hashtable();
		query.put("VSize", BG_TAnyNull.sInstance);
		query.put("HSize", BG_TAnyNull.sInstance);
		Hashtable result = proxy.Query(turl, query);
		double hSize = (Double) result.get("HSize");
		double vSize = (Double) result.get("VSize");
		if (!OptionsModelAccessor.isSmartName(grid.get("CellSizeX"))) {
			grid.put("CellSizeX", String.valueOf(hSize));
		}
		if (!OptionsModelAccessor.isSmartName(grid.get("CellSizeY"))) {
			grid.put("CellSizeY", String.valueOf(vSize));
		}
	}

	// Consecutive files in the same folder named "<name>-<number>" or "<name>-background" form one group;
	// every other file forms a group of its own.
	private List<Map<Integer, BG_TURL>> splitFilesToGroups(BG_TFileInfo[] inputs) {
		List<Map<Integer, BG_TURL>> groups = new ArrayList<Map<Integer, BG_TURL>>();
		Map<Integer, BG_TURL> group = new TreeMap<Integer, BG_TURL>();
		String lastPath = "";
		String lastName = "";
		for (BG_TFileInfo fileInfo : inputs) {
			BG_TURL turl = fileInfo.GetURL();
			String pathName = turl.PathName();
			String fileName = turl.FilePart();
			boolean isPart = false;
			// Parts are keyed by their number. Two files with the same number in one group keep
			// only the later one.
			int digits = 0;
			String name = "";
			int index = fileName.lastIndexOf('-');
			if (index > 0 && index < fileName.length()) {
				name = fileName.substring(0, index);
				String number = fileName.substring(index + 1);
				try {
					if ("background".equals(number)) {
						isPart = true;
						digits = 0;
					} else {
						digits = Integer.parseInt(number);
						// The number must be positive and written with more than five characters.
						// For example, a file part "card-000003" is part 3 of "card", while
						// "card-12" stands alone.
						isPart = digits > 0 && number.length() > 5;
					}
				} catch (NumberFormatException e) {
				}
			}
			boolean isSameGroup = lastPath.equals(pathName) && isPart && lastName.equals(name);
			if (isSameGroup) {
				group.put(digits, turl);
			} else {
				if (!group.isEmpty()) {
					groups.add(group);
					group = new TreeMap<Integer, BG_TURL>();
				}
				if (isPart) {
					lastName = name;
					lastPath = pathName;
					group.put(digits, turl);
				} else {
					// Clearing the last name and path makes sure a later part file starts a new
					// group rather than joining the files before this one.
					lastPath = "";
					lastName = "";
					group.put(0, turl);
					groups.add(group);
					group = new TreeMap<Integer, BG_TURL>();
				}
			}
		}
		if (!group.isEmpty()) {
			groups.add(group);
		}
		return groups;
	}
	
	/**
	 * Defined once, under the "StepAndRepeat" category.
	 */
	final String snrGlobalSmartNames[] = {
		"HPLATE", "VPLATE", "HSHEET",   "VSHEET", 
		"HSHEETOFFSET", "VSHEETOFFSET", "NROFGRIDS",
		"SHEETTOP", "SHEETLEFT", "SHEETBOTTOM", "SHEETRIGHT",
		"HSHEETFIT", "VSHEETFIT"
	};
	
	/**
	 * Defined once per grid with the grid number appended, for example HCELL2 for grid 2.
	 */
	final String snrGridSmartNames[] = {
		"HLABEL", "VLABEL", "HCELL", "VCELL", "ANGLE",   
		"HSIZE", "VSIZE", "HCOUNT", "VCOUNT", "HGAP",
		"VGAP", "HSTEP", "VSTEP", "BLEED",
		"HGRIDOFFSET", "VGRIDOFFSET", "HGRIDSIZE", "VGRIDSIZE",
		"GRIDTOP", "GRIDLEFT", "GRIDBOTTOM", "GRIDRIGHT"
	};
	
    private static void addGlobalSmartNames(T_TName tname, String names[]) {
    	final String category = "StepAndRepeat";
		for (String item : names) {
			tname.Define(item, T_TName.sName, T_TName.sTable);
			try {
				tname.SetCategory(item, category);
				tname.SetLocalization(item, "StepAndRepeatTask.formula." + item + ".name");
				tname.SetDescription(item, "StepAndRepeatTask.formula." + item + ".description");
			} catch (T_ENoSuchKeyException e) {
				e.printStackTrace();
			}
		}
    }

    /**
     * The display name is translated with the grid number as its argument. Lookup failures are
     * printed and the remaining names are still defined.
     */
    private static void addGridSmartNames(T_TName tname, int grid, String names[]) {
    	final String category = "StepAndRepeatGrid" + grid;
		for (String item : names) {
			String gridItem = item + grid;
			tname.Define(gridItem, T_TName.sName, T_TName.sTable);
			try {
				tname.SetCategory(gridItem, category);
				tname.SetLocalised(gridItem, Loc.translate("StepAndRepeatTask.formula." + item + ".name", String.valueOf(grid)));
				tname.SetDescription(gridItem, "StepAndRepeatTask.formula." + item + ".description");
			} catch (T_ENoSuchKeyException e) {
				e.printStackTrace();
			}
		}
    }

    private static void removeGridSmartNames(T_TName tname, int grid, String names[]) {
		for (String item : names) {
			item += grid;
			tname.UnDefine(item);
		}
    }

    private T_TName iFormulaTNames;
    private SN_TModel iFormulaSNModel;
    private int iFormulaGrids;

    /**
     * Built lazily from the template names plus the global and grid-1 names, so iFormulaGrids
     * starts at 1.
     */
    public T_TName getFormulaTNames() {
    	if (iFormulaTNames == null) {
    		iFormulaTNames = new T_TName();
    		iFormulaTNames.ImportKeys(this.getTemplateNames());
    		addGlobalSmartNames(iFormulaTNames, snrGlobalSmartNames);
    		addGridSmartNames(iFormulaTNames, 1, snrGridSmartNames);
    		iFormulaGrids = 1;
    	}
    	return iFormulaTNames;
    }

    public SN_TModel getFormulaSNModel() {
    	if (iFormulaSNModel == null) {
    		iFormulaSNModel = new SN_TModel(getFormulaTNames());
    	}
    	return iFormulaSNModel;
    }

    /**
     * Adds the names for grids above the current count and removes them for grids beyond the new
     * count. Example: going from 3 to 1 undefines the grid 2 and grid 3 names, and 0 also removes
     * grid 1. An existing smart-name model is pointed at the updated table.
     */
    public void updateFormulaTNames(int numberOfGrids) {
    	T_TName tname = getFormulaTNames();
    	for (int i = iFormulaGrids + 1; i <= numberOfGrids; i++) {
    		addGridSmartNames(tname, i, snrGridSmartNames);
    	}
    	for (int i = numberOfGrids + 1; i <= iFormulaGrids; i++) {
    		removeGridSmartNames(tname, i, snrGridSmartNames);
    	}
    	iFormulaGrids = numberOfGrids;
    	
    	if (iFormulaSNModel != null) {
    		iFormulaSNModel.SetTName(tname);
    	}
    }
}
