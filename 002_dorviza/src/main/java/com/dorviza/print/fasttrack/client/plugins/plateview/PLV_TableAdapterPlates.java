/*
 * Builds the rows of a Swing table of plates from the job model. createCache walks impositions
 * (those of type 1 first, then the rest), then their print groups, sheets and sheet sides in
 * sorted order. It adds one row per real plate and one per separation that has no plate. Each row
 * is an Object[] holding the value object at index 0, a hint Hashtable at index 1, and column
 * values from iDataColumnOffset on. recalculateHints then sets border and "Empty" hints on each
 * row by comparing it with the row before. One thumbnail cache keyed by sheet side is shared
 * across a build, and iNrOfPlates counts the rows made for the description text.
 */
package com.dorviza.print.fasttrack.client.plugins.plateview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_ClientMaster;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Convert;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Convert.PlateStatusIcon;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_DynamicValue;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_LazyLabel;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Renderer;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Table;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter;
import com.dorviza.print.fasttrack.server.entity.Flat;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.PaperDef;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateDef;
import com.dorviza.print.fasttrack.server.entity.PlateValueObject;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.PrintGroupValueObject;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.SeparationValueObject;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSideValueObject;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.entity.SheetValueObject;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.FlatThumbnail;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.lib.CommonLib;
import com.dorviza.print.fasttrack.server.lib.PlateLib;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * This class is a "adapter" between the plates and its model used by a bg table.
 */
public class PLV_TableAdapterPlates extends BV_TableAdapter
{
	/**
	 * Column indices; each row stores column c at index c + iDataColumnOffset, and the arrays
	 * passed in the constructor follow this same order of twelve entries.
	 */
	public static final int COLUMN_IMPOSITION	= 0;
	public static final int COLUMN_VARIANT		= 1;
	public static final int COLUMN_SHEET		= 2;
	public static final int COLUMN_SIDE        = 3;
	public static final int COLUMN_TEMPLATE	= 4;
	public static final int COLUMN_PLATE_SIZE	= 5;
	public static final int COLUMN_PAPER_SIZE	= 6;
	public static final int COLUMN_PLATE_ID	= 7;
	public static final int COLUMN_SEPARATION	= 8;
	public static final int COLUMN_ORDERED     = 9;
	public static final int COLUMN_STATUS		= 10;
	public static final int COLUMN_BOOK		= 11;

	/**
	 * Filters applied in processSheetSide; when false, rows for plates or separations the job
	 * model reports as not visible are left out of the next build.
	 */
	private boolean iShowHiddenSeps   = true;
	private boolean iShowHiddenPlates = true;

	/**
	 * Reset at the start of createCache and incremented by every updatePlate and updateSeparation
	 * call, so it counts separation-only rows as well as real plates.
	 */
	private int iNrOfPlates = 0;

	/**
	 * Columns compared with the previous row in recalculateHint; only when all seven are equal is
	 * the row treated as a repeat whose cells may be left blank.
	 */
	private static final int []REPEATING_COLUMNS = new int[] {COLUMN_IMPOSITION, COLUMN_BOOK,
		COLUMN_SHEET, COLUMN_SIDE, COLUMN_TEMPLATE, COLUMN_PLATE_SIZE, COLUMN_PAPER_SIZE};

	/**
	 * Derives the template name from the file part of the plate definition URL with its protocol
	 * removed; iSheet must not be null, since it is dereferenced. For example, "a.tpl" with a
	 * second sheet whose template is "b.tpl" gives "a.tpl (b.tpl)". When neither sheet has a plate
	 * definition URL, the result is an empty string.
	 */
	public static String getTemplate(Sheet iSheet, Sheet iJdfSheet)
	{
		String fileUrl = iSheet.getThePlateDef() == null ? null : iSheet.getThePlateDef().getUrl();
		String templateName = "";
		if (fileUrl != null)
		{
			String fileName;
			// If the URL cannot be parsed, the raw URL string is used so a name is still shown.
			try { fileName = new BG_TURL(fileUrl).FilePart(); } catch (Exception e) { fileName = fileUrl; }
			templateName = PLV_PropertiesPanel.removeProtocol(fileName);
		}

		if (iJdfSheet != null)
		{
			String jdfFileUrl = iJdfSheet.getThePlateDef() == null ? null : iJdfSheet.getThePlateDef().getUrl();
			String jdfTemplateName = "";
			if (jdfFileUrl != null)
			{
				String jdfFileName;
				try { jdfFileName = new BG_TURL(jdfFileUrl).FilePart(); } catch (Exception e) { jdfFileName = jdfFileUrl; }
				jdfTemplateName = PLV_PropertiesPanel.removeProtocol(jdfFileName);
			}
			// The second name is appended only when it is non-empty and differs, so identical
			// templates show once.
			if (jdfTemplateName.length() > 0 && !templateName.equals(jdfTemplateName))
			{
				templateName += " (" + jdfTemplateName + ")";
			}
		}

		return templateName;
	}

	/**
	 * Either sheet may be null; when both have a plate definition, the four-number form is used
	 * with the second sheet's width and height first. When only one has a definition, its two
	 * numbers are used. When neither has one, the result is null and the cell is blank.
	 */
	public static String getPlateSize(Sheet iSheet, Sheet iJdfSheet, boolean iShortForm)
	{
		PlateDef plateDef    = iSheet    == null ? null : iSheet.getThePlateDef();
		PlateDef plateDefJdf = iJdfSheet == null ? null : iJdfSheet.getThePlateDef();

		if (plateDefJdf != null && plateDef != null)
		{
			return BV_Convert.getNumberString(plateDefJdf.getWidth(), plateDefJdf.getHeight(), plateDef.getWidth(), plateDef.getHeight(), iShortForm);
		}
		else if (plateDef != null)
		{
			return BV_Convert.getNumberString(plateDef.getWidth(), plateDef.getHeight(), iShortForm);
		}
		else if (plateDefJdf != null)
		{
			return BV_Convert.getNumberString(plateDefJdf.getWidth(), plateDefJdf.getHeight(), iShortForm);
		}
		return null;
	}
	/**
	 * Same selection rules as getPlateSize, applied to the paper definitions instead of the plate
	 * definitions.
	 */
	public static String getPaperSize(Sheet iSheet, Sheet iJdfSheet, boolean iShortForm)
	{
		PaperDef paperDef    = iSheet    == null ? null : iSheet.getThePaperDef();
		PaperDef paperDefJdf = iJdfSheet == null ? null : iJdfSheet.getThePaperDef();

		if (paperDefJdf != null && paperDef != null)
		{
			return BV_Convert.getNumberString(paperDefJdf.getWidth(), paperDefJdf.getHeight(), paperDef.getWidth(), paperDef.getHeight(), iShortForm);
		}
		else if (paperDef != null)
		{
			return BV_Convert.getNumberString(paperDef.getWidth(), paperDef.getHeight(), iShortForm);
		}
		else if (paperDefJdf != null)
		{
			return BV_Convert.getNumberString(paperDefJdf.getWidth(), paperDefJdf.getHeight(), iShortForm);
		}
		return null;
	}

	/**
	 * Reduces separations and up to two plates to one label. Page flags are ANDed over every
	 * separation that has a flat thumbnail, and the plate status is the worse of the two plates'
	 * cached statuses. Only the highest-priority non-zero status chooses the text. The level
	 * passed to the label is 0 normally, 3 for warnings and 4 for errors.
	 */
	public static PLV_StatusLabel getStatusLabel(JM_Client iJobModel, Collection<Separation> iSeparations, Plate iPlate, Plate iJdfPlate, Hashtable<SheetSide, Hashtable<String, FlatThumbnail>> iFlatThumbnailCache)
	{
		boolean	pageComplete	= false;
		boolean	pageDelivered	= false;
		boolean	pageReady		= false;

		int nrPages	    = 0;
		int nrEmptyPages = 0;
		int nrReadyPages = 0;

		try
		{
			// With no separations all three flags stay false, so the delivery and page approval
			// statuses stay 0.
			if (iSeparations != null && iSeparations.size() > 0)
			{
				// first check the flats
				pageComplete	= true;
				// The flags start true so the &= below can only clear them; a separation without a
				// thumbnail leaves them unchanged. If no separation has a thumbnail, complete and
				// delivered stay true, and the delivery status becomes successful with nrPages 0.
				pageDelivered	= true;
				pageReady		= true;
				Hashtable<String, Boolean> delivered = new Hashtable<String, Boolean>();
				Hashtable<String, Boolean> deliveredInk = new Hashtable<String, Boolean>();
				for (Separation separation : iSeparations)
				{
					SheetSide      sheetSide      = separation.getTheSheetSide();
					ImpositionLayer impositionLayer = separation.getTheImpositionLayer();

					// Thumbnails are fetched at most once per sheet side for the lifetime of the
					// cache map; createCache shares one map across all rows of a build.
					Hashtable cache = iFlatThumbnailCache.get(sheetSide);
					if (cache == null && !iFlatThumbnailCache.containsKey(sheetSide))
					{
						cache = PlateLib.getFlatThumbnails(iJobModel, sheetSide);
						iFlatThumbnailCache.put(sheetSide, cache);
					}

					// The per-side thumbnail table is keyed by imposition layer id.
					FlatThumbnail thumbnail = (FlatThumbnail)cache.get(impositionLayer.getId());
					if (thumbnail != null)
					{
						nrPages		+= thumbnail.getNrPages();
						nrEmptyPages += thumbnail.getNrEmptyPages();
						nrReadyPages += thumbnail.getNrReadyPages();

						pageComplete	&= PlateLib.isSeparationComplete(iJobModel, separation);
						pageReady		&= PlateLib.isSeparationReady(iJobModel, separation);

						String  layerName = impositionLayer.getLayerName();
						UnifiedInk ink = new UnifiedInk(separation.getTheInk());
						String  inkName = ink.getName();
						boolean	isDelivered = PlateLib.isSeparationDelivered(iJobModel, separation);
						// A layer counts as delivered only if every separation on it is delivered
						// (AND). An ink counts if any of its separations is delivered (OR). For
						// example, two separations on layer L1 with ink Cyan, one delivered, give
						// L1 false and Cyan true, so pageDelivered ends false.
						if (layerName != null)
						{
							Boolean  newDelivered;
							if (delivered.containsKey(layerName))
							{
								newDelivered = delivered.get(layerName).booleanValue() && isDelivered;
							}
							else
							{
								newDelivered = isDelivered;
							}
							delivered.put(layerName, newDelivered);
						}
						if (inkName != null)
						{
							Boolean  newDelivered;
							if (deliveredInk.containsKey(inkName))
							{
								newDelivered = deliveredInk.get(inkName).booleanValue() || isDelivered;
							}
							else
							{
								newDelivered = isDelivered;
							}
							deliveredInk.put(inkName, newDelivered);
						}
					}
				}
				// Every layer and every ink must be delivered for the page to count as delivered.
				for (Iterator<Boolean> iter = delivered.values().iterator(); iter.hasNext(); )
				{
					pageDelivered &= iter.next().booleanValue();
				}
				for (Iterator<Boolean> iter = deliveredInk.values().iterator(); iter.hasNext(); )
				{
					pageDelivered &= iter.next().booleanValue();
				}
			}
		}
		catch (Exception e)
		{
			// On an exception the flags and counters keep whatever values they had reached, and
			// the label is still built from them.
			JM_Log.error(e.getMessage(), e);
		}

		// 0 means "no status"; the priority chain below tests each value for > 0.
		int pageDeliveredStatus = 0;
		int pageApprovedStatus  = 0;
		int plateRippedStatus   = 0;
		int plateApprovedStatus = 0;

		// Complete and delivered gives success, then approval success if all separations are
		// ready, or running if at least one page is ready. Delivered alone gives running, and
		// complete alone gives error.
		if (pageComplete && pageDelivered)
		{
			pageDeliveredStatus = PlateStatusIcon.PLATE_STATUS_SUCCESSFULL;
			if (pageReady)
			{
				pageApprovedStatus = PlateStatusIcon.PLATE_STATUS_SUCCESSFULL;
			}
			else if (nrReadyPages > 0)
			{
				pageApprovedStatus = PlateStatusIcon.PLATE_STATUS_RUNNING;// at least one approved
			}
		}
		else if (pageDelivered)
		{
			pageDeliveredStatus = PlateStatusIcon.PLATE_STATUS_RUNNING;
		}
		else if (pageComplete)
		{
			pageDeliveredStatus = PlateStatusIcon.PLATE_STATUS_ERROR;
		}

		if (iPlate != null)
		{
			// The cached status is read through the job model; no fresh status is requested here.
			Status plateStatus = CommonLib.getCachedStatus(iJobModel, iPlate);
			// A missing cached status is replaced by a STATUS_WAITING_FOR_RETRIEVAL one, so the switches
			// below always have an object to read.
			if (plateStatus == null) plateStatus = new MultipleStatus(FastTrackConstants.STATUS_WAITING_FOR_RETRIEVAL);

			if (iJdfPlate != null)
			{
				MultipleStatus plateStatus2 = CommonLib.getCachedStatus(iJobModel, iJdfPlate);
				if (plateStatus2 == null) plateStatus2 = new MultipleStatus(FastTrackConstants.STATUS_WAITING_FOR_RETRIEVAL);

				// When both plates exist, the worse of the two statuses drives the rip and
				// approval icons.
				plateStatus = BV_Convert.getWorstStatus(plateStatus, plateStatus2);
			}

			// convert the plate status into a simple Status (index 0: rip status, index 1: approval status)
			switch (plateStatus.getStatus(Status.TYPE_NORMAL).getStatus())
			{
			// Status values not listed in these switches leave the rip or approval status at 0.
			case FastTrackConstants.STATUS_RIP_OK: plateRippedStatus = PlateStatusIcon.PLATE_STATUS_SUCCESSFULL; break;  // OK
			case FastTrackConstants.STATUS_RIP_WARNING: plateRippedStatus = PlateStatusIcon.PLATE_STATUS_WARNING; break;  // Warning
			case FastTrackConstants.STATUS_RIP_ERROR: plateRippedStatus = PlateStatusIcon.PLATE_STATUS_ERROR; break;  // ERROR
			case FastTrackConstants.STATUS_RIP_RUNNING: plateRippedStatus = PlateStatusIcon.PLATE_STATUS_RUNNING; break;  // BUSY
			}

			switch (plateStatus.getStatus(Status.TYPE_APPROVAL).getStatus())
			{
			case FastTrackConstants.STATUS_APPROVAL_OK: plateApprovedStatus = PlateStatusIcon.PLATE_STATUS_SUCCESSFULL; break;  // OK
			case FastTrackConstants.STATUS_APPROVAL_WARNING: plateApprovedStatus = PlateStatusIcon.PLATE_STATUS_WARNING; break;  // Warning
			case FastTrackConstants.STATUS_APPROVAL_ERROR: plateApprovedStatus = PlateStatusIcon.PLATE_STATUS_ERROR; break;  // ERROR
			}
		}

		// Now display only one of the statuses based on priority (plate approved is most important, then rip status and finally delivery status)
		String text = null;
		// Read by addStatusColorHint: 3 colours the status text orange and 4 colours it red.
		int statusLevel = 0;
		// Approval outranks rip, which outranks page approval, which outranks page delivery. For
		// example, a plate approval warning hides a rip error in the text, though the icon still
		// reflects all four statuses.
		if (plateApprovedStatus > 0)
		{
			switch (plateApprovedStatus)
			{
			case PlateStatusIcon.PLATE_STATUS_SUCCESSFULL: text = Loc.translate("PlateView.PlatesTable.Status.Plate.Approved.OK");           break;
			case PlateStatusIcon.PLATE_STATUS_WARNING: text = Loc.translate("PlateView.PlatesTable.Status.Plate.Approved.Warning"); statusLevel = 3; break;
			case PlateStatusIcon.PLATE_STATUS_ERROR: text = Loc.translate("PlateView.PlatesTable.Status.Plate.Approved.Error");   statusLevel = 4; break;
			}
		}
		else if (plateRippedStatus > 0)
		{
			switch (plateRippedStatus)
			{
			case PlateStatusIcon.PLATE_STATUS_SUCCESSFULL: text = Loc.translate("PlateView.PlatesTable.Status.Plate.Ripped.OK");           break;
			case PlateStatusIcon.PLATE_STATUS_RUNNING: text = Loc.translate("PlateView.PlatesTable.Status.Plate.Ripped.Running");      break;
			case PlateStatusIcon.PLATE_STATUS_WARNING: text = Loc.translate("PlateView.PlatesTable.Status.Plate.Ripped.Warning"); statusLevel = 3; break;
			case PlateStatusIcon.PLATE_STATUS_ERROR: text = Loc.translate("PlateView.PlatesTable.Status.Plate.Ripped.Error");   statusLevel = 4; break;
			}
		}
		else if (pageApprovedStatus > 0)
		{
			switch (pageApprovedStatus)
			{
			case PlateStatusIcon.PLATE_STATUS_SUCCESSFULL: text = Loc.translate("PlateView.PlatesTable.Status.Pages.Approved.OK");         break;
			case PlateStatusIcon.PLATE_STATUS_RUNNING: text = Loc.translate("PlateView.PlatesTable.Status.Pages.Approved.Running");     break;
			}
		}
		else if (pageDeliveredStatus > 0)
		{
			switch (pageDeliveredStatus)
			{
			case PlateStatusIcon.PLATE_STATUS_SUCCESSFULL: text = Loc.translate("PlateView.PlatesTable.Status.Pages.Delivered.OK", nrPages); break;
			// Shows non-empty pages out of the total; with 8 pages of which 3 are empty, the
			// arguments are 5 and 8.
			case PlateStatusIcon.PLATE_STATUS_RUNNING: text = Loc.translate("PlateView.PlatesTable.Status.Pages.Delivered.Running", nrPages - nrEmptyPages, nrPages); break;
			case PlateStatusIcon.PLATE_STATUS_ERROR: text = Loc.translate("PlateView.PlatesTable.Status.Pages.Delivered.Error"); statusLevel = 4; break;
			}
		}
		else
		{
			text = Loc.translate("PlateView.PlatesTable.Status.Waiting");
		}

		// The icon is built from all four statuses, independently of which one picked the text.
		Icon icon = BV_Convert.getPlateStatusIcon(pageDeliveredStatus, pageApprovedStatus, plateRippedStatus, plateApprovedStatus);

		return new PLV_StatusLabel(text, icon, SwingConstants.LEFT, statusLevel);
	}

	/**
	 * Every column array below has twelve entries in COLUMN_* order. The variant and separation
	 * cells are JLabels, the ordered cell is an Icon, and the status cell is a PLV_StatusLabel.
	 * Visible by default are imposition, sheet, side, paper size, separation and status.
	 */
	public PLV_TableAdapterPlates(JLabel iLabel)
	{
		super(new BV_Table[0], iLabel, false, true);

		setColumnClass(new Class[] {String.class, JLabel.class , String.class, String.class, String.class, String.class, String.class, String.class, JLabel.class, Icon.class, PLV_StatusLabel.class, String.class});
		setColumnNames(new String[] { Loc.translate("PlateView.Plates.Table.Column.Imposition"), Loc.translate("PlateView.Plates.Table.Column.Variant"), Loc.translate("PlateView.Plates.Table.Column.Sheet"), Loc.translate("PlateView.Plates.Table.Column.Side"), Loc.translate("PlateView.Plates.Table.Column.Template"), Loc.translate("PlateView.Plates.Table.Column.PlateSize"), Loc.translate("PlateView.Plates.Table.Column.PaperSize"), Loc.translate("PlateView.Plates.Table.Column.PlateId"), Loc.translate("PlateView.Plates.Table.Column.Separation"), Loc.translate("PlateView.Plates.Table.Column.Ordered"), Loc.translate("PlateView.Plates.Table.Column.Status"), Loc.translate("PlateView.Plates.Table.Column.Book")});
		setColumnToolTip(new String[] { Loc.translate("PlateView.Plates.Table.ToolTip.Imposition"), Loc.translate("PlateView.Plates.Table.ToolTip.Variant"), Loc.translate("PlateView.Plates.Table.ToolTip.Sheet"), Loc.translate("PlateView.Plates.Table.ToolTip.Side"), Loc.translate("PlateView.Plates.Table.ToolTip.Template"), Loc.translate("PlateView.Plates.Table.ToolTip.PlateSize"), Loc.translate("PlateView.Plates.Table.ToolTip.PaperSize"), Loc.translate("PlateView.Plates.Table.ToolTip.PlateId"), Loc.translate("PlateView.Plates.Table.ToolTip.Separation"), Loc.translate("PlateView.Plates.Table.ToolTip.Ordered"), Loc.translate("PlateView.Plates.Table.ToolTip.Status"), Loc.translate("PlateView.Plates.Table.ToolTip.Book")});
		// Initial widths in the same column order; status is the widest at 200.
		setColumnSizes(new int[]  { 80,  80,  80, 50,  80,  80,  80,  80,  100, 80,  200, 80});
		setColumnAlignment(new int[] { SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.LEFT});
		setColumnSortAllowed(new boolean[] { true, true, true, true, true, true, true, true, true, true, true, true });
		setColumnResizable  (new boolean[] { true,  true, true,  true,  true,  true,  true,  true,  true, true,  true, true});
		setColumnSelectable (new boolean[] { true,  true, true,  true,  true,  true,  true,  true,  true, true,  true, true});
		setColumnVisible    (new boolean[] { true, false, true,  true, false, false,  true,  false, true, false,  true, false});
	}

	/**
	 * Check if an inkName and inkType match the name from a pantone
	 */
	public boolean isMatchInks(String name, String inkName, String inkType)
	{
		if (inkName == null || inkType == null || name == null)
		{
			// no match possible, there are no names
			return false;
		}
		if (inkName.equalsIgnoreCase(name))
		{
			return true;
		}
		if ((inkName + " " + inkType).equalsIgnoreCase(name))
		{
			return true;
		}
		if ((inkType + " " + inkName).equalsIgnoreCase(name))
		{
			return true;
		}
		// no match found yet
		if (inkName.equalsIgnoreCase(name))
		{
			return true;
		}

		// This prefix test on inkType is case-sensitive, unlike the other comparisons.
		if (inkType.startsWith("pms1000"))
		{
			// e.g. name = PANTONE 2350-1CVC 2350C
			// e.g. inkName = 2350-1CVC
			if (name.toUpperCase().startsWith("PANTONE " + inkName.toUpperCase() + " "))
			{
				return true;
			}
		}

		return false;
	}

	public boolean isShowHiddenSeps()
	{
		return iShowHiddenSeps;
	}
	/**
	 * Returns early when the value is unchanged, so no resync is triggered for a no-op call.
	 */
	public void setShowHiddenSeps(boolean iShowHiddenSeps)
	{
		if (this.iShowHiddenSeps == iShowHiddenSeps) return;
		this.iShowHiddenSeps = iShowHiddenSeps;
		// reset the plates
		getWorker().resync();
	}
	public boolean isShowHiddenPlates()
	{
		return iShowHiddenPlates;
	}
	public void setShowHiddenPlates(boolean iShowHiddenPlates)
	{
		if (this.iShowHiddenPlates == iShowHiddenPlates) return;
		this.iShowHiddenPlates = iShowHiddenPlates;
		// reset the plates
		getWorker().resync();
	}
	/**
	 * Row count of the most recent build, including separation-only rows.
	 */
	public int getNrPlates()
	{
		return iNrOfPlates;
	}
	/**
	 * Recomputes the hints of the rows currently held in iRowsCache.
	 */
	protected void recalculateHints()
	{
		recalculateHints(iRowsCache);
	}
	/**
	 * Each row is compared with the one before it; the first row gets a null predecessor.
	 */
	protected void recalculateHints(Vector<Object[]> iCache)
	{
		Object []lastRow = null;
		for (int i = 0; i < iCache.size(); i++)
		{
			Object []row = iCache.get(i);
			recalculateHint(row, lastRow);
			lastRow = row;
		}
	}
	/**
	 * Create the cache.
	 */
	protected synchronized Vector<Object[]> createCache(JM_Client iJobModel)
	{
		iNrOfPlates = 0;
		try
		{
			// First create a cache with the imposition. Split up the imposition in to correctly ordered imposition (plate imposition as first), then other imposition
			Collection sortedImpositions = iJobModel.getImpositionElements_().sort(JM_ClientMaster.sImpositionByNameEx);
			Vector<Imposition> impoPlates = new Vector<Imposition>(sortedImpositions.size());
			Vector<Imposition> impoOutput = new Vector<Imposition>(sortedImpositions.size());
			for (Imposition imposition : (Collection<Imposition>)sortedImpositions)
			{
				// Type 1 marks a plate imposition; every other type goes to the second group.
				if (imposition.getType() == 1) // plate imposition
				{
					impoPlates.add(imposition);
				}
				else
				{
					impoOutput.add(imposition);
				}
			}

			// One map for the whole build, so each sheet side's thumbnails are fetched once even
			// when many rows share the side.
			Hashtable<SheetSide, Hashtable<String, FlatThumbnail>> flatThumbnailCache = new Hashtable<SheetSide, Hashtable<String, FlatThumbnail>>();

			// Create a new cache
			Vector<Object[]> newRowsCache = new Vector<Object[]>(sortedImpositions.size());

			// First add the plates in the plate imposition to the beginning of the cache
			for (Imposition imposition : impoPlates)
			{
				processImposition(newRowsCache, imposition, null, flatThumbnailCache);
			}
			for (Imposition imposition : impoOutput)
			{
				processImposition(newRowsCache, imposition, null, flatThumbnailCache);
			}

			// Hints are computed on the new vector directly, because iRowsCache still holds the
			// previous rows at this point.
			recalculateHints(newRowsCache);

			// update and display the description of the panel
			updateDescription();

			return newRowsCache;
		}
		catch (Exception e)
		{
			JM_Log.error(e.getMessage(), e);
		}
		return null;
	}
	/**
	 * Scans every row comparing ids with the value object at index 0. It prevents a plate or
	 * separation reached twice, for example through the JDF imposition recursion, from getting a
	 * second row. The cost is linear per check.
	 */
	private boolean isObjectInCache(Vector<Object[]> iCache, ValueObject iValueObject)
	{
		String id = iValueObject.getId();
		for (Iterator<Object[]> iter = iCache.iterator(); iter.hasNext(); )
		{
			Object []row = iter.next();
			ValueObject valueObject = (ValueObject)row[0];
			if (id.equals(valueObject.getId()))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * A differing second name is appended in parentheses, e.g. "A" and "B" give "A (B)"; equal
	 * names show once.
	 */
	private String getImpositionName(Imposition iImposition, Imposition iJdfImposition)
	{
		String impositionName = iImposition.getImpositionName();
		if (iJdfImposition != null)
		{
			String jdfImpositionName = iJdfImposition.getImpositionName();
			if (!impositionName.equals(jdfImpositionName))
			{
				impositionName += " (" + jdfImpositionName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return impositionName;
	}
	private BV_DynamicValue getVariantLabel(String iPlateId, Separation iSeparation, Vector<String> iPartNames)
	{
		Collection<Separation> separationList = new Vector<Separation>();
		separationList.add(iSeparation);
		return getVariantLabel(iPlateId, separationList, iPartNames);
	}
	/**
	 * Returns null for an empty collection. Otherwise the label text joins the distinct layer
	 * names with "; ", then adds the joined part names in parentheses when they differ. For
	 * example, layers Front and Back with part v1 give "Front; Back (v1)". The icon is built from
	 * inks that have a preview.
	 */
	private BV_DynamicValue getVariantLabel(String iPlateId, Collection<Separation> iColSeparations, Vector<String> iPartNames)
	{
		if (iColSeparations == null || iColSeparations.size() == 0) return null;

		// LinkedHashSet keeps the first-seen order and drops repeats, so two separations on one
		// layer contribute its name once.
		LinkedHashSet<String> layers = new LinkedHashSet<String>();
		LinkedHashSet<UnifiedInk> inks = new LinkedHashSet<UnifiedInk>();
		for (Separation separation : iColSeparations)
		{
			String   layer = separation.getTheImpositionLayer().getLayerName();
			Ink ink = separation.getTheInk();
			if (ink != null)
			{
				UnifiedInk unInk = new UnifiedInk(ink);
				if (unInk.hasPreview())
				{
					inks.add(unInk);
				}
			}

			// add the name of the layer
			layers.add(layer);
		}

		String name = ""; //$NON-NLS-1$
		for (Iterator<String> iter = layers.iterator(); iter.hasNext(); )
		{
			if (name.length() > 0) name += "; "; //$NON-NLS-1$
			name += iter.next();
		}

		String partNames = ""; //$NON-NLS-1$
		if (iPartNames != null)
		{
			for (String name1 : iPartNames)
			{
				if (partNames.length() > 0) partNames += "; "; //$NON-NLS-1$
				partNames += name1;
			}
		}

		// only add the partVersions to the name if they differ from it.
		if (!name.equals(partNames) && partNames.length() > 0)
		{
			if (name.length() > 0)
			{
				name += " (" + partNames + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			else
			{
				// the partVersions are the name
				name = partNames;
			}
		}

		return new BV_LazyLabel(name, BV_Convert.getPreviewIcon(inks), SwingConstants.LEFT);
	}
	/**
	 * The second sheet's name falls back to its JDF sheet name. "S1" and "A" give "S1 (A)", while
	 * equal names give "S1". A null first name gives just the second sheet's name.
	 */
	private String getSheetName(Sheet iSheet, Sheet iJdfSheet)
	{
		String sheetName = iSheet.getSheetName();
		if (iJdfSheet != null)
		{
			String jdfSheetName;
			if (iJdfSheet.getSheetName() != null) jdfSheetName = iJdfSheet.getSheetName();
			else                        jdfSheetName = iJdfSheet.getJdfSheetName();
			if (sheetName != null && !sheetName.equals(jdfSheetName))
			{
				if (jdfSheetName != null) sheetName += " (" +  jdfSheetName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			else sheetName = jdfSheetName;
		}
		return sheetName;
	}
	/**
	 * Collects the distinct book names of all slots on the side. A HashSet is used, so the order
	 * of the "; "-joined names is not fixed.
	 */
	private String getBookNames(SheetSide iSheetSide)
	{
		HashSet<String> books = new HashSet<String>();
		for (Iterator iter = iSheetSide.getTheSheetSlot().iterator(); iter.hasNext(); )
		{
			SheetSlot slot = (SheetSlot)iter.next();
			books.add(slot.getThePageSlot().getTheReaderSpread().getTheBook().getBookName());
		}
		String names = ""; //$NON-NLS-1$
		for (Iterator iter = books.iterator(); iter.hasNext(); )
		{
			if (names.length() > 0) names += "; "; //$NON-NLS-1$
			names += (String)iter.next();
		}
		return names;
	}
	/**
	 * The side number indexes the display strings in sSheetSideStr; a differing second side is
	 * appended in parentheses.
	 */
	private String getSheetSide(SheetSide iSheetSide, SheetSide iJdfSheetSide)
	{
		String sheetSide = PLV_PropertiesPanel.sSheetSideStr[iSheetSide.getSide()];
		if (iJdfSheetSide != null)
		{
			String jdfSheetSide = PLV_PropertiesPanel.sSheetSideStr[iJdfSheetSide.getSide()];

			if (!sheetSide.equals(jdfSheetSide))
			{
				sheetSide += " (" + jdfSheetSide + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return sheetSide;
	}
	private String getPlateSize(Sheet iSheet, Sheet iJdfSheet)
	{
		return getPlateSize(iSheet, iJdfSheet, false);
	}
	private String getPaperSize(Sheet iSheet, Sheet iJdfSheet)
	{
		return getPaperSize(iSheet, iJdfSheet, false);
	}
	/**
	 * Starts from the ink name. When the plate carries a JDF separation name, that name is
	 * appended in parentheses unless isMatchInks finds it equivalent. This happens only if the ink
	 * name is non-empty, the plate has no planned copies, or a second plate is given. Otherwise
	 * the JDF name replaces the ink name.
	 */
	private BV_DynamicValue getSeparation(Plate iPlate, Plate iJdfPlate)
	{
		UnifiedInk ink = new UnifiedInk(iPlate.getTheInk());
		String	jdfInkName		= iPlate.getJdfSeparationName();
		int		jdfNrPlates		= iPlate.getNrPlannedCopies();

		String name = PLV_PropertiesPanel.getInkName(ink);
		if (jdfInkName != null)
		{
			if ((name != null && name.length() > 0)
				|| jdfNrPlates <= 0
				|| iJdfPlate != null)
			{
				if (!isMatchInks(jdfInkName, ink.getName(), ink.getType()))
				{
					name += " (" + jdfInkName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			else
			{
				name = jdfInkName;
			}
		}
		return new BV_LazyLabel(name, PLV_PropertiesPanel.getInkIcon(ink), SwingConstants.LEFT);
	}
	private BV_DynamicValue getSeparation(Separation iSeparation)
	{
		UnifiedInk ink = new UnifiedInk(iSeparation.getTheInk());
		return new BV_LazyLabel(PLV_PropertiesPanel.getInkName(ink), PLV_PropertiesPanel.getInkIcon(ink), SwingConstants.LEFT);
	}
	/**
	 * The ordered mark is set when the plate has at least one planned copy.
	 */
	private Icon getOrdered(Plate iPlate)
	{
		return BV_Convert.getApprovedIcon(iPlate.getNrPlannedCopies() > 0);
	}
	/**
	 * Separation-only rows have no plate, so they are always shown as not ordered.
	 */
	private Icon getOrdered(Separation iSeparation)
	{
		return BV_Convert.getApprovedIcon(false);
	}
	/**
	 * Uses the separations of the first plate; the second plate only joins the worst-status
	 * comparison.
	 */
	private PLV_StatusLabel getStatus(Plate iPlate, Plate iJdfPlate, Hashtable<SheetSide, Hashtable<String, FlatThumbnail>> iFlatThumbnailCache)
	{
		return getStatusLabel(getJobModel(), iPlate.getTheSeparation(), iPlate, iJdfPlate, iFlatThumbnailCache);
	}
	/**
	 * Wraps the single separation in a collection; with no plates, only page delivery and approval
	 * can set the text.
	 */
	private PLV_StatusLabel getStatus(Separation iSeparation, Hashtable<SheetSide, Hashtable<String, FlatThumbnail>> iFlatThumbnailCache)
	{
		Collection<Separation> separations = new Vector<Separation>();
		separations.add(iSeparation);
		return getStatusLabel(getJobModel(), separations, null, null, iFlatThumbnailCache);
	}
	/**
	 * Levels 3 and 4 add an orange or red foreground for the status renderer; any other level adds
	 * no colour hint.
	 */
	private void addStatusColorHint(Hashtable<String, Object> ioHints, PLV_StatusLabel iStatus)
	{
		switch (iStatus.getStatus())
		{
		case 3:
			BV_Renderer.addHint(ioHints, PLV_TablePlates.PlatesStatusRenderer.class, "FgColor", new Color(0xF3, 0x7C, 0x26));
			break;
		case 4:
			BV_Renderer.addHint(ioHints, PLV_TablePlates.PlatesStatusRenderer.class, "FgColor", Color.RED);
			break;
		}
	}
	/**
	 * Processes print groups by index, then sheets by index, then sides by side number, so rows
	 * follow the physical order. The filter side is passed down unchanged.
	 */
	private void processImposition(Vector<Object[]> ioCache, Imposition iImposition, SheetSide iFilterSheetSide,
		Hashtable<SheetSide, Hashtable<String, FlatThumbnail>> iFlatThumbnailCache)
	{
		Collection sortedPrintGroups = (Collection)((PrintGroupValueObject.Collection)iImposition.getThePrintGroup()).sort(JM_ClientMaster.sPrintGroupByIndex);
		for (PrintGroup printGroup : (Collection<PrintGroup>)sortedPrintGroups)
		{
			Collection sortedSheets = (Collection)((SheetValueObject.Collection)printGroup.getTheSheet()).sort(JM_ClientMaster.sSheetByIndex);
			for (Sheet sheet : (Collection<Sheet>)sortedSheets)
			{
				Collection sortedSides = (Collection)((SheetSideValueObject.Collection)sheet.getTheSheetSide()).sort(JM_ClientMaster.sSheetSideBySide);
				for (SheetSide sheetSide : (Collection<SheetSide>)sortedSides)
				{
					processSheetSide(ioCache, sheetSide, iFilterSheetSide, iFlatThumbnailCache);
				}
			}
		}
	}
	/**
	 * With a filter, only a side whose sheet name equals the filter sheet's name (or its JDF sheet
	 * name when unnamed) and whose side number matches is processed. This limits the JDF recursion
	 * to the matching side of the other imposition.
	 */
	private void processSheetSide(Vector<Object[]> ioCache, SheetSide iSheetSide, SheetSide iFilterSheetSide,
		Hashtable<SheetSide, Hashtable<String, FlatThumbnail>> iFlatThumbnailCache)
	{
		if (iFilterSheetSide != null)
		{
			Sheet sheet = iFilterSheetSide.getTheSheet();
			String name;
			if (sheet.getSheetName() != null) name = sheet.getSheetName();
			else                              name = sheet.getJdfSheetName();
			if (!name.equals(iSheetSide.getTheSheet().getSheetName())) // Differs from selected sheet
			{
				// skip this sheetseparation
				return;
			}
			if (iSheetSide.getSide() != iFilterSheetSide.getSide())
			{
				// skip this sheetseparation
				return;
			}
		}
		// Without a job model no rows are added for this side.
		JM_Client jobModel = getJobModel();
		if (jobModel == null)
		{
			JM_Log.debug("JobModel is not set for this = " + this);
			return;
		}

		// A set, so an imposition reached through several plates is recursed into only once per
		// side.
		HashSet<Imposition> jdfPlateImpositions = new HashSet<Imposition>();

		// add the real plates
		Collection sortedPlates = (Collection)((PlateValueObject.Collection)iSheetSide.getThePlate()).sort(JM_ClientMaster.sPlateBySeparationName);
		for (Plate plate : (Collection<Plate>)sortedPlates)
		{
			// skip plates in JDF.
			if (plate.getPlannedBy() != null) continue;
			// skip hidden plates
			if (!iShowHiddenPlates && !jobModel.isPlateVisible(plate)) continue;
			// Rows already added, for example through the recursion below, are not added again.
			if (isObjectInCache(ioCache, (ValueObject)plate)) continue;

			// A plate realized by another plate pulls in that plate's imposition. It is processed
			// after this loop with the current side as filter, so its matching rows follow this
			// side's plates.
			Plate jdfPlate = plate.getRealizedBy();
			if (jdfPlate != null)
			{
				Imposition jdfImposition = jdfPlate.getTheSheetSide().getTheSheet().getThePrintGroup().getTheImposition();
				jdfPlateImpositions.add(jdfImposition);
			}
			ioCache.add(updatePlate(jobModel, null, plate, iFlatThumbnailCache));
		}
		// Create also plates which are for JDF plates
		for (Imposition imposition : jdfPlateImpositions)
		{
			processImposition(ioCache, imposition, iSheetSide, iFlatThumbnailCache);
		}

		// add the virtual plates
		Collection sortedSeparations = (Collection)((SeparationValueObject.Collection)iSheetSide.getTheSeparation()).sort(JM_ClientMaster.sSeparationByName);
		for (Separation separation : (Collection<Separation>)sortedSeparations)
		{
			// Separation rows are added only for separations without any plate; separations with
			// plates are covered by the plate rows.
			if (separation.getThePlate().size() > 0) continue;
			// skip hidden separations
			if (!iShowHiddenSeps && !separation.getVisible()) continue;
			if (isObjectInCache(ioCache, (ValueObject)separation)) continue;
			ioCache.add(updateSeparation(jobModel, null, separation, iFlatThumbnailCache));
		}
	}
	/**
	 * Builds or refills a row for a plate. When the plate is realized by another plate, that
	 * plate's side, sheet, imposition, separations, flats and id are used. Otherwise the plate
	 * plays both roles, so the name helpers find equal values and add no suffix. A new row is
	 * allocated only when ioRow is null, and the counter is incremented either way.
	 */
	private Object []updatePlate(JM_Client iJobModel, Object []ioRow, Plate iPlate, Hashtable<SheetSide, Hashtable<String, FlatThumbnail>> iFlatThumbnailCache)
	{
		SheetSide theSheetSide = iPlate.getTheSheetSide();
		Sheet  theSheet = theSheetSide.getTheSheet();
		Imposition theImposition = theSheet.getThePrintGroup().getTheImposition();

		// Check if the plate is plate or jdf plate
		Plate jdfPlate = iPlate.getRealizedBy();

		// And create the names for those also.
		SheetSide theJdfSheetSide;
		Sheet  theJdfSheet;
		Imposition theJdfImposition;

		if (jdfPlate != null)
		{
			theJdfSheetSide = jdfPlate.getTheSheetSide();
			theJdfSheet = theJdfSheetSide.getTheSheet();
			theJdfImposition = theJdfSheet.getThePrintGroup().getTheImposition();
		}
		else // Use the normal sheetSide, sheet and imposition for the
		     // "jdf" sheetside, sheet and imposition.
		{
			theJdfSheetSide = theSheetSide;
			theJdfSheet = theSheet;
			theJdfImposition = theImposition;
		}

		Collection theSeparationList;
		Collection theFlatList;
		String id;
		if (jdfPlate != null)
		{
			theSeparationList = jdfPlate.getTheSeparation();
			theFlatList		  = jdfPlate.getTheFlat();
			id				  = jdfPlate.getId();
		}
		else
		{
			jdfPlate = iPlate;
			theSeparationList = iPlate.getTheSeparation();
			theFlatList		  = iPlate.getTheFlat();
			id				  = iPlate.getId();
		}

		// Sorting by imposition layer fixes the order of the layer names in the variant label.
		SeparationValueObject.Collection sortedSeparations = ((SeparationValueObject.Collection)theSeparationList).sort(JM_ClientMaster.sSeparationByImpositionLayer);
		Vector<String> partVersions = new Vector<String>();
		for (Flat flat : (Collection<Flat>)theFlatList)
		{
			if (flat.getJdfPartVersion() != null) partVersions.addElement(flat.getJdfPartVersion());
		}
		// Sort the part versions.
		Collections.sort(partVersions);

		BV_DynamicValue variantLabel = getVariantLabel(id, sortedSeparations, partVersions);
		PLV_StatusLabel status = getStatus(jdfPlate, iPlate, iFlatThumbnailCache);
		if (ioRow == null) ioRow = new Object[getColumnCount() + iDataColumnOffset];
		iNrOfPlates++;

		Hashtable<String, Object> hints = new Hashtable<String, Object>();
		addStatusColorHint(hints, status);

		// Fill in the row
		ioRow[     0                     ] = iPlate;
		ioRow[     1                     ] = hints;
		ioRow[0 + iDataColumnOffset] = getImpositionName  (theImposition, theJdfImposition);
		ioRow[1 + iDataColumnOffset] = variantLabel;
		ioRow[2 + iDataColumnOffset] = getSheetName       (theJdfSheet, theSheet);
		ioRow[3 + iDataColumnOffset] = getSheetSide       (theJdfSheetSide, theSheetSide);
		ioRow[4 + iDataColumnOffset] = getTemplate        (theJdfSheet, theSheet);
		ioRow[5 + iDataColumnOffset] = getPlateSize       (theJdfSheet, theSheet );
		ioRow[6 + iDataColumnOffset] = getPaperSize       (theJdfSheet, theSheet );
		ioRow[7 + iDataColumnOffset] = iPlate.getPid();
		ioRow[8 + iDataColumnOffset] = getSeparation      (jdfPlate, iPlate);
		ioRow[9 + iDataColumnOffset] = getOrdered         (iPlate);
		ioRow[10 + iDataColumnOffset] = status;
		ioRow[11 + iDataColumnOffset] = getBookNames       (theJdfSheetSide);

		return ioRow;
	}
	/**
	 * Fills the same layout as updatePlate for a separation without a plate. The plate id cell is
	 * null and each name helper gets no second value, so no parenthesised suffix appears.
	 */
	private Object []updateSeparation(JM_Client iJobModel, Object []ioRow, Separation iSeparation, Hashtable<SheetSide, Hashtable<String, FlatThumbnail>> iFlatThumbnailCache)
	{
		SheetSide theSheetSide = iSeparation.getTheSheetSide();
		Sheet  theSheet = theSheetSide.getTheSheet();
		Imposition theImposition = theSheet.getThePrintGroup().getTheImposition();

		BV_DynamicValue variantLabel = getVariantLabel(iSeparation.getId(), iSeparation, null);
		PLV_StatusLabel status = getStatus(iSeparation, iFlatThumbnailCache);
		if (ioRow == null) ioRow = new Object[getColumnCount() + iDataColumnOffset];
		iNrOfPlates++;

		Hashtable<String, Object> hints = new Hashtable<String, Object>();
		// A hidden separation gets a foreground brightened by 150 from the table's focus-cell
		// colour. The status colour hint is added after it.
		if (!iSeparation.getVisible())
		{
			BV_Renderer.addHint(hints, null, "FgColor", BV_Convert.getBrighterColor(UIManager.getColor("Table.focusCellForeground"), 150));
		}
		addStatusColorHint(hints, status);

		// Fill in the row
		ioRow[     0                     ] = iSeparation;
		ioRow[     1                     ] = hints;
		ioRow[0 + iDataColumnOffset] = getImpositionName   (theImposition, null);
		ioRow[1 + iDataColumnOffset] = variantLabel;
		ioRow[2 + iDataColumnOffset] = getSheetName(theSheet, null);
		ioRow[3 + iDataColumnOffset] = getSheetSide(theSheetSide, null);
		ioRow[4 + iDataColumnOffset] = getTemplate  (theSheet,          null);
		ioRow[5 + iDataColumnOffset] = getPlateSize (theSheet,  null);
		ioRow[6 + iDataColumnOffset] = getPaperSize (theSheet, null );
		ioRow[7 + iDataColumnOffset] = null;
		ioRow[8 + iDataColumnOffset] = getSeparation(iSeparation);
		ioRow[9 + iDataColumnOffset] = getOrdered   (iSeparation);
		ioRow[10 + iDataColumnOffset] = status;
		ioRow[11 + iDataColumnOffset] = getBookNames  (theSheetSide);

		return ioRow;
	}

	/**
	 * Reads the three counters under the job model's read lock and releases it in finally, even
	 * when a getter throws. The text starts with the total from getNrPlates and appends each
	 * non-zero count after "; ". On failure the error is logged and the previous description
	 * stays.
	 */
	private void updateDescription()
	{
		try
		{
			JM_Client jobModel = getJobModel();
			if (jobModel == null)
			{
				JM_Log.debug("JobModel is not set for this = " + this);
				return;
			}

			jobModel.lockRead();

			int nrOrderedPlates;
			int nrApprovedPlates;
			int nrRejectedPlates;

			try
			{
				nrOrderedPlates  = jobModel.getNrPlatesOrdered();
				nrApprovedPlates = jobModel.getNrPlatesApproved();
				nrRejectedPlates = jobModel.getNrPlatesRejected();
			}
			catch (Exception e)
			{
				throw e;
			}
			finally
			{
				jobModel.unlockRead();
			}

			String desc = Loc.translate("PlateView.Plates.Description.Total", getNrPlates());
			if (nrOrderedPlates >  0) desc += "; " + Loc.translate("PlateView.Plates.Description.Ordered", nrOrderedPlates);
			if (nrApprovedPlates > 0) desc += "; " + Loc.translate("PlateView.Plates.Description.Approved", nrApprovedPlates);
			if (nrRejectedPlates > 0) desc += "; " + Loc.translate("PlateView.Plates.Description.Rejected", nrRejectedPlates);

			// update the description
			setDescription(desc);
		}
		catch (Exception e)
		{
			JM_Log.error(e.getMessage(), e);
		}
	}
	/**
	 * In natural ordering, a row counts as a repeat when a previous row exists and all
	 * REPEATING_COLUMNS match. The border goes on the previous row: thick for a new imposition,
	 * thin for a new sheet or side, empty for a repeat. For example, rows A/S1, A/S1, A/S2 give
	 * the first an empty border, the second a thin one, and the second an Empty hint.
	 */
	private void recalculateHint(Object []ioRow, Object []iLastRow)
	{
		// Add (separation) lines between the imposition and/or sheet.
		boolean sameAs = false;

		if (isNaturalOrdering())
		{
			sameAs = iLastRow != null;
			for (int i = 0; sameAs && i < REPEATING_COLUMNS.length; i++)
			{
				if (!FastTrackToolBox.sameObject(iLastRow[REPEATING_COLUMNS[i] + iDataColumnOffset], ioRow[REPEATING_COLUMNS[i] + iDataColumnOffset]))
				{
					sameAs = false;
				}
			}

			if (iLastRow != null)
			{
				Hashtable<String, Object> hints = (Hashtable<String, Object>)iLastRow[1];
				// Compares the imposition name strings, so different impositions with the same
				// displayed name get no thick line.
				if (!ioRow[0 + iDataColumnOffset].equals(iLastRow[0 + iDataColumnOffset])) // Different imposition: add solid thick line
				{
					iLastRow[1] = BV_Renderer.addHint(hints, null, "OuterBorder", BV_Renderer.sThickLineBetweenBorder);
				}
				else if (!sameAs) // same imposition but different sheet: add solid thin line
				{
					iLastRow[1] = BV_Renderer.addHint(hints, null, "OuterBorder", BV_Renderer.sLineBetweenBorder);
				}
				else // same imposition and similar sheet: empty border
				{
					iLastRow[1] = BV_Renderer.addHint(hints, null, "OuterBorder", BV_Renderer.sEmptyBetweenBorder);
				}
			}
			// By default no line for this row. This can be changed afterwards
			ioRow[1] = BV_Renderer.removeHint((Hashtable<String, Object>)ioRow[1], null, "OuterBorder");
		}
		else
		{
			// In any other sort order every row gets a thin line and no row is blanked, since
			// sameAs stays false.
			ioRow[1] = BV_Renderer.addHint((Hashtable<String, Object>)ioRow[1], null, "OuterBorder", BV_Renderer.sLineBetweenBorder);
		}

		// Leave the repeating columns empty when they equal those of the previous row
		if (sameAs)
		{
			// Blank cells are marked for the repeating columns only; the other columns are always
			// shown.
			ioRow[1] = BV_Renderer.addHint((Hashtable<String, Object>)ioRow[1], null, "Empty", REPEATING_COLUMNS);
		}
		else
		{
			ioRow[1] = BV_Renderer.removeHint((Hashtable<String, Object>)ioRow[1], null, "Empty");
		}
	}
}
