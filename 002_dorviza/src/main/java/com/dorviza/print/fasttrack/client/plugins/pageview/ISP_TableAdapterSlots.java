/*
 * Supplies the rows of the page-slot table in the page view. For the imposition layer and book
 * selected in the parent tables, each row describes one page slot layer: a drawn position icon,
 * the folio, the page source, approval and task status icons, the inks and the size. Both
 * createCache variants build their rows through updatePageSlotLayer. The full variant walks the
 * layer's slot layers in page-index order, and the incremental one applies created, updated and
 * removed elements to a copy of the current rows. Slot icons and GUI ink names are cached in hash
 * tables so later rows reuse them, and updateDescription refreshes the header text and the
 * page-assignment label each time a cache is built.
 */
package com.dorviza.print.fasttrack.client.plugins.pageview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_ClientMaster;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Convert;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Renderer;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Table;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Thumb;
import com.dorviza.print.fasttrack.server.entity.BookValueObject;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerValueObject;
import com.dorviza.print.fasttrack.server.entity.ImpositionValueObject;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerValueObject;
import com.dorviza.print.fasttrack.server.entity.PageValueObject;
import com.dorviza.print.fasttrack.server.entity.ReaderSpread;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.interfaces.Thumbnail;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.lib.CommonLib;
import com.dorviza.print.fasttrack.server.lib.PagelistLib;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Row layout is fixed: index 0 holds the slot layer that keys the row, 1 the renderer hint table,
 * 2 the thumbnail, and 3 to 9 the seven visible column values in COLUMN_* order.
 */
public class ISP_TableAdapterSlots extends BV_TableAdapter
{
	/**
	 * Visible column indexes; every per-column array in the constructor and the row values from
	 * index 3 onward follow this order.
	 */
	public static final int COLUMN_SLOT_ICON	= 0;
	public static final int COLUMN_FOLIO		= 1;
	public static final int COLUMN_SOURCE		= 2;
	public static final int COLUMN_PAGE_STATUS	= 3;
	public static final int COLUMN_TASK_STATUS	= 4;
	public static final int COLUMN_INKS			= 5;
	public static final int COLUMN_SIZE			= 6;

	public static int F_RSP = 512;

	/**
	 * Per-instance icon cache keyed by the string built in getSlotIcon; entries are never removed,
	 * so each distinct spread layout and state is drawn once.
	 */
	private Hashtable<String,Icon> iIconCache = new Hashtable<String, Icon>();

	/**
	 * Slot icon types, also used as indexes into the SLOT_ICON_*_COLOR arrays below.
	 */
	private static final int SLOT_ICON_TYPE_OTHER = 0;
	private static final int SLOT_ICON_TYPE_ASSIGNED = 1;
	private static final int SLOT_ICON_TYPE_EMPTY = 2;
	private static final int SLOT_ICON_TYPE_BLANK = 3;

	private static final int SLOT_ICON_PAGE_WIDTH = 12;		// including right bar, excluding shadow
	private static final int SLOT_ICON_PAGE_HEIGHT = 15;	// excluding bevels and shadow, including bottom bar
	private static final int SLOT_ICON_BEVEL_HEIGHT = 1;	// beveled edges around
	public static final int SLOT_ICON_ROW_HEIGHT = 19;		// includes shadow, excluding extra line

	/**
	 * Per-type colours for the icon; a null entry means that part is not drawn, so pages of type
	 * OTHER get no fill and no shadow, only light bevel lines.
	 */
	private static final Color[] SLOT_ICON_PAGE_BCKG_COLOR = { null, new Color(223, 223, 223), new Color(255, 229, 200), new Color(255, 255, 255) };
	private static final Color[] SLOT_ICON_TOP_LEFT_COLOR = { new Color(206, 206, 206), new Color(123, 123, 123), new Color(180, 127, 76), new Color(123, 123, 123) };
	private static final Color[] SLOT_ICON_BOTTOM_RIGHT_COLOR = { new Color(206, 206, 206), new Color(49, 49, 49), new Color(143, 86, 31), new Color(49, 49, 49) };
	private static final Color[] SLOT_ICON_SHADOW_COLOR = { null, new Color(206, 206, 206), new Color(214, 204, 180), new Color(206, 206, 206) };
	private static final Color SLOT_ICON_RED_LINE_COLOR = new Color(224, 63, 20);
	private static final Color SLOT_ICON_REJECTED_COLOR = new Color(235, 75, 30);
	private static final Color SLOT_ICON_MISSING_COLOR = new Color(74, 96, 214);

	/**
	 * Inset of the rejection cross from the page edges, and offsets of the missing-content text
	 * from the page's left edge and bottom.
	 */
	private static final int SLOT_ICON_MISSING_CROSS_BEVEL = 2;
	private static final Font SLOT_ICON_MISSING_FONT = new Font("System", Font.BOLD, 12);
	private static final int SLOT_ICON_MISSING_CROSS_X_OFF = 1;
	private static final int SLOT_ICON_MISSING_CROSS_Y_OFF = 2;

	/**
	 * Shared by all instances: maps the lookup key built in getGuiInkName to the GUI ink name
	 * returned by the CMS server.
	 */
	private static Hashtable<String,String> sInkNames = new Hashtable<String,String>();

	/**
	 * Optional label for the book's page-assignment expression; when it is null, updateDescription
	 * only sets the description.
	 */
	private JLabel iAssignDesc = null;

	/**
	 * Each per-column array set below has seven entries in COLUMN_* order; sorting is turned off
	 * for the folio column only.
	 */
	public ISP_TableAdapterSlots(BV_Table[] pTables, JLabel pSlots, JLabel pAssignDesc)
	{
		super(pTables, pSlots, true, true);
		// Element type names stored in the inherited filter field: books and page slot layers.
		iFilterType = new String[] { "Book", "PageSlotLayer" };
		iAssignDesc = pAssignDesc;

		Class<?>[] ColumnClass = new Class[] { Icon.class, String.class, String.class, Icon.class, Icon.class, String.class, String.class, };
		setColumnClass(ColumnClass);
		String[] ColumnNames = new String[] { Loc.translate("PageView.PageSlots.Table.Column.SlotIcon")+" "
			, Loc.translate("PageView.PageSlots.Table.Column.Folio")
			, Loc.translate("PageView.PageSlots.Table.Column.Source")
			, Loc.translate("PageView.PageSlots.Table.Column.Status.Page")
			, Loc.translate("PageView.PageSlots.Table.Column.Status.Task")
			, Loc.translate("PageView.PageSlots.Table.Column.Inks")
			, Loc.translate("PageView.PageSlots.Table.Column.Size") };
		setColumnNames(ColumnNames);
		String[] ColumnToolTips = new String[] { Loc.translate("PageView.PageSlots.Table.ToolTip.SlotIcon")+" "
			, Loc.translate("PageView.PageSlots.Table.ToolTip.Folio")
			, Loc.translate("PageView.PageSlots.Table.ToolTip.Source")
			, Loc.translate("PageView.PageSlots.Table.ToolTip.Status.Page")
			, Loc.translate("PageView.PageSlots.Table.ToolTip.Status.Task")
			, Loc.translate("PageView.PageSlots.Table.ToolTip.Inks")
			, Loc.translate("PageView.PageSlots.Table.ToolTip.Size") };
		setColumnToolTip(ColumnToolTips);
		int[] ColumnSize = new int[] { 40, 25, 150, 25, 25, 200, 100 };
		setColumnSizes(ColumnSize);
		int[] ColumnAlignment = new int[] { SwingConstants.CENTER, SwingConstants.RIGHT, SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.LEFT };
		setColumnAlignment(ColumnAlignment);
		boolean[] ColumnSortSettings = new boolean[] { true, false, true, true, true, true, true };
		setColumnSortAllowed(ColumnSortSettings);
		boolean[] ColumnResizeSettings = new boolean[] { true, true, true, true, true, true, true };
		setColumnResizable(ColumnResizeSettings);
		boolean[] ColumnSelectSettings = new boolean[] { true, true, true, true, true, true, true };
		setColumnSelectable(ColumnSelectSettings);
		boolean[] ColumnVisibleSettings = new boolean[] { true, true, true, true, true, true, true };
		setColumnVisible(ColumnVisibleSettings);
	}

	public void onFeedback()
	{
	}

	public void checkPreferences()
	{
		// Preference changes are handled by a full worker resync instead of updating individual
		// rows here.
		getWorker().resync();
	}

	public ImpositionLayerValueObject getParentImpositionLayer()
	{
		// Selection of the layers table, cast to an imposition layer; both createCache variants
		// return no new rows while it is null.
		return (ImpositionLayerValueObject) getParentValueObj(ISP_TableLayers.class);
	}

	public BookValueObject getParentBook()
	{
		// The impositions table selection can be a book or an imposition; an imposition yields a
		// book only when it holds exactly one, otherwise null is returned and no rows are built.
		ValueObject vo = getParentValueObj(ISP_TableImpositions.class);
		if (vo instanceof BookValueObject)
			return (BookValueObject)vo;
		if ((vo instanceof ImpositionValueObject) && ((Imposition)vo).getTheBook().size() == 1)
			return (BookValueObject) ((Imposition)vo).getTheBook().iterator().next();
		return null;
	}

	/**
	 * After the base handling, refreshes the thumbnail of every cached row whose slot layer is
	 * assigned the page the thumbnail belongs to; thumbnails of other element types are ignored.
	 */
	public void thumbnailArrived(Thumbnail pThumb)
	{
		super.thumbnailArrived(pThumb);
		JM_Client client = getJobModel();
		if (client == null)
		{
			JM_Log.debug("JobModel is not set for this = " + this);
			return;
		}
		try
		{
			// The read lock is held while page assignments and slot layers are walked; the finally
			// block releases it on every path, including the early return for non-page elements.
			client.lockRead();
			String elementID = pThumb.getElementId();
			Object element = client.getElement( elementID, client.getElementType(elementID));
			if (!(element instanceof PageValueObject))
				return;
			PageValueObject page = (PageValueObject)element;
			for (Iterator it = page.getThePageAssignment().iterator(); it.hasNext();)
			{
				PageAssignment assignment = (PageAssignment)it.next();
				for (PageSlotLayer slotlayer : (Collection<PageSlotLayer>)assignment.getThePageSlotLayer())
				{
					JM_Log.debug("thumbnail arrived for PageSlotLayer " + slotlayer.getId());
					// Slot layers without a row in this table, for example those of another book
					// or layer, give -1 and are skipped.
					int row = getIndexByPrimaryKey(slotlayer);
					if (row != -1)
						((ISP_ThumbSlot)getThumbAt(row)).updateThumb();
				}
			}
		}
		catch (Exception e)
		{
			JM_Log.error(e.getMessage(), e);
		}
		finally
		{
			client.unlockRead();
		}
	}

	public MultipleStatus getToolTipStatus(int pRow)
	{
		Object[] Cache = getCacheRow(pRow);
		// Index 2 of every cached row holds the row's thumbnail, set in updatePageSlotLayer.
		BV_Thumb thumb = (BV_Thumb)Cache[2];
		return thumb.getStatus();
	}

	public int getStatusColIdx(int pStatus)
	{
		// Value 1 maps to the page status column, which shows the approval status, and 0 to the
		// task status column, which shows the normal status; any other value has no column and
		// yields -1.
		if (pStatus == 1)
			return COLUMN_PAGE_STATUS;
		if (pStatus == 0)
			return COLUMN_TASK_STATUS;
		return -1;
	}

	public boolean isLinesVisible()
	{
		// Spread separator lines are shown only in page order: when no column is sorted (negative
		// index) or when the folio column is.
		return (getSortedColumn() < 0 || getSortedColumn() == COLUMN_FOLIO);
	}
	
	protected void recalculateHints()
	{
		// Rerun when the ordering changes, since the OuterBorder hint depends on natural ordering
		// as well as on each row's LastInReaderSpread hint.
		for (int i=0; i<iRowsCache.size(); i++)
			recalculateHint(iRowsCache.get(i));
	}

	protected Vector<Object[]> createCache(JM_Client pClient, Hashtable pCreated, Hashtable pUpdated, Hashtable pRemoved, Hashtable pClosure) throws Exception
	{
		JM_Log.debug("Cache is being updated.");
		// Works on a copy of the current rows so the existing cache stays untouched until the
		// returned vector replaces it.
		final Vector<Object[]> vec = new Vector<Object[]>(iRowsCache);
		final ImpositionLayerValueObject layer = getParentImpositionLayer();
		final BookValueObject book = getParentBook();

		// The header is refreshed before the early return, so it is cleared when no book is
		// selected.
		updateDescription(book);

		if (layer == null || book == null)
			return vec;

		// Only slot layers on the selected imposition layer whose slot belongs to a reader spread
		// of the selected book become rows.
		ValueObject.Matcher matcher = new ValueObject.Matcher()
		{
			public boolean match(Object pValueObject)
			{
				PageSlotLayerValueObject slotLayer = (PageSlotLayerValueObject)pValueObject;
				return slotLayer.getTheImpositionLayer().equals(layer) && slotLayer.getThePageSlot().getTheReaderSpread().getTheBook().equals(book);
			}
		};

		// Orders rows by their slot layer at index 0 with the page-index comparator, the same
		// order the full createCache produces.
		Comparator<Object[]> comparator = new Comparator<Object[]>()
		{
			public int compare(Object[] pOne, Object[] pTwo)
			{
				PageSlotLayer one = (PageSlotLayer)pOne[0];
				PageSlotLayer two = (PageSlotLayer)pTwo[0];
				return JM_ClientMaster.sPageSlotLayerByPageIndex.compare(one, two);
			}
		};

		UpdateTarget updater = new UpdateTarget()
		{
			public Object[] update(JM_Client pClient, Object[] pRow, ValueObject pObject) throws Exception
			{
				return updatePageSlotLayer(pClient, pRow, (PageSlotLayerValueObject)pObject);
			}
		};

		// Updated rows are rebuilt first, removed ones are dropped next, and new matching ones are
		// inserted last in comparator order; every row passes through updatePageSlotLayer.
		updateElements(pClient, pCreated, pRemoved, pClosure, "PageSlotLayer", matcher, updater, vec, iRowsIdx, false);
		removeElements(pClient, pRemoved, "PageSlotLayer", comparator, vec, iRowsIdx);
		createElements(pClient, pCreated, "PageSlotLayer", matcher, comparator, vec, updater);

		return vec;
	}

	protected Vector<Object[]> createCache(JM_Client pClient) throws InterruptedException
	{
		JM_Log.debug("Cache is being created.");
		Vector<Object[]> vec = new Vector<Object[]>();
		ImpositionLayerValueObject layer = getParentImpositionLayer();
		BookValueObject book = getParentBook();

		updateDescription(book);

		if (layer == null || book == null)
			return vec;
		// Slot layers are sorted by page index so rows come out in reading order; those on a
		// spread of another book are skipped.
		for (Iterator it = ((PageSlotLayerValueObject.Collection)((ImpositionLayer)layer).getThePageSlotLayer()).sort(JM_ClientMaster.sPageSlotLayerByPageIndex).iterator(); it.hasNext();)
		{
			PageSlotLayerValueObject slotlayer = (PageSlotLayerValueObject)it.next(); 
			if (!slotlayer.getThePageSlot().getTheReaderSpread().getTheBook().equals(book))
				continue;
			// A slot layer realized by another one is replaced by that one, so the row shows the
			// realizing slot layer.
			if (slotlayer.getRealizedBy() != null)
				slotlayer = slotlayer.getRealizedBy_();
			try
			{
				// A failure on one slot layer is logged and that row is left out, so the rest of
				// the table still builds.
				vec.add(updatePageSlotLayer(pClient, null, slotlayer));
			}
			catch (Exception e)
			{
				JM_Log.error(e.getMessage(), e);
			}
			// Checked after each row so a cancelled rebuild stops promptly; Thread.interrupted
			// also clears the interrupt flag.
			if (Thread.interrupted())
				throw new InterruptedException();
		}

		return vec;
	}

	/**
	 * The cache key is the type and the name joined by a space, or the name alone when the type is
	 * null.
	 */
	private String getGuiInkName(String pName, String pType)
	{
		String nameToSearch = "";
		if (pType != null)
			nameToSearch += pType + " ";
		nameToSearch += pName;

		String result = sInkNames.get(nameToSearch);
		if (result == null)
		{
			try
			{
				// If the server call throws, or returns null (Hashtable rejects null values with a
				// NullPointerException), nothing is cached and null is returned, so the lookup is
				// retried on the next call.
				result = Finder.getCMSServer().TIDB_BGNameToGUINameOfInk(pType,pName);
				sInkNames.put(nameToSearch, result);
			}
			catch (Exception e)
			{
				// not found -> problem on analyse
			}
		}
		return result;
	}

	/**
	 * Builds or refreshes one row for a slot layer; pRow is null for a new row, otherwise an
	 * existing row that is updated in place and returned.
	 */
	private Object[] updatePageSlotLayer(JM_Client pClient, Object[] pRow, PageSlotLayerValueObject pSlotLayer) throws Exception
	{
		MultipleStatus cachedStatus = CommonLib.getCachedStatus(pClient, pSlotLayer);
		// A missing cached status is replaced by a STATUS_WAITING_FOR_RETRIEVAL one, so the getStatus
		// calls below never see null.
		if (cachedStatus == null)
			cachedStatus = new MultipleStatus(FastTrackConstants.STATUS_WAITING_FOR_RETRIEVAL);
		PageSlot slot = pSlotLayer.getThePageSlot();
		ReaderSpread spread = slot.getTheReaderSpread();
		// Page indexes span the whole reader spread: base is its first index and end is one past
		// its last. Example: a spread beginning at 4 with two slots gives base 4 and end 6, and
		// the slot with spread index 1 gets page index 5.
		int basePageIndex = spread.getBeginIndex();
		int endPageIndex = basePageIndex+spread.getThePageSlot().size();
		
		int pageIndex = basePageIndex+slot.getSpreadIndex();
		
		int type = 0;
		
		// Icon type comes from the assignment: a page makes it assigned, otherwise the blank flag
		// chooses blank over empty.
		PageAssignment assignment = pSlotLayer.getThePageAssignment();
		Page page = assignment.getThePage();
		if (page != null)
			type = SLOT_ICON_TYPE_ASSIGNED;
		else if (assignment.getBlank())
			type = SLOT_ICON_TYPE_BLANK;
		else
			type = SLOT_ICON_TYPE_EMPTY;
				
		boolean isMissingContent = false;
		boolean isRejected = false;
		
		if (type == SLOT_ICON_TYPE_ASSIGNED)
		{
			// An assigned page whose file is missing is drawn as a blank page with the
			// missing-content marker; an approval error marks it rejected, and the rejection cross
			// wins over the marker when both hold.
			if (cachedStatus.getStatus() == FastTrackConstants.STATUS_FILE_MISSING)
			{
				isMissingContent = true;
				type = SLOT_ICON_TYPE_BLANK;
			}
			if (cachedStatus.getStatus(Status.TYPE_APPROVAL).getStatus() == FastTrackConstants.STATUS_APPROVAL_ERROR)
			{
				isRejected = true;
			}
		}

		Icon icon = getSlotIcon(basePageIndex, endPageIndex, pageIndex, type, isMissingContent, isRejected);

		String folio = slot.getFolio();
		String source;

		// Source text is a localized Blank or Empty label when there is no page, otherwise the
		// incoming file's name followed by the incoming page name in parentheses when one exists.
		if (page == null)
			if (assignment.getBlank())
				source = Loc.translate("PageView.PageSlots.Table.Cell.Blank");
			else
				source = Loc.translate("PageView.PageSlots.Table.Cell.Empty");
		else
		{
			String name = page.getIncomingPageName();

			BG_TURL fileName = null;
			try
			{
				fileName = new BG_TURL(page.getTheLayer().getTheIncomingFile().getTheFileProxy().getUrl());
				source = fileName.FileName() + (name == null ? "" : " ("+name+")");
			}
			catch(Exception e)
			{
				JM_Log.error(e.getMessage(), e);
				// On failure the text falls back to the string form of fileName, which is still
				// null if the URL object could not be built.
				source = fileName + (name == null ? "" : " ("+name+")");
			}
		}

		String sInks = "";
		String sSize = "";
		// Inks and size are filled only for pages that have a normalized file; any error leaves
		// both columns empty.
		if (page != null && page.getTheNormalizedFile() != null) try
		{
			Vector inks = new Vector(page.getTheInk());
			// The page's own inks take precedence; the normalized file's inks are used only when
			// the page lists none.
			if (inks.isEmpty())
				inks = new Vector(page.getTheNormalizedFile().getTheInk());
			// Wrapped as UnifiedInk so they sort by that class's natural order before being joined
			// with commas under their GUI names.
			for (int i=0; i<inks.size(); i++)
				inks.set(i, new UnifiedInk((Ink)inks.get(i)));
			Collections.sort(inks);
			StringBuffer Sbuf = new StringBuffer();
			for (UnifiedInk ink : (Vector<UnifiedInk>)inks) {
				String iname = getGuiInkName(ink.getName(), ink.getType());
				if (Sbuf.length() > 0)
					Sbuf.append(", ");
				Sbuf.append(iname);
			}
			sInks = Sbuf.toString();
			double vsize = page.getVSize();
			double hsize = page.getHSize();
			// A negative dimension leaves the size column empty; otherwise the size is formatted
			// horizontal first, then vertical.
			if ((vsize >= 0) && (hsize >= 0))
				sSize = BV_Convert.getNumberString(hsize, vsize, true);
			else
				sSize = "";

		}
		catch (Exception e)
		{
			JM_Log.error(e.getMessage(), e);
			sInks = "";
			sSize = "";
		}

		if (pRow == null)
			pRow = new Object[getColumnCount()+iDataColumnOffset];
		pRow[0] = pSlotLayer;
		BV_Thumb thumb = (BV_Thumb)pRow[2];
		// The thumbnail is created once per row and kept across updates; only its content is
		// refreshed below.
		if (thumb == null)
		{
			thumb = new ISP_ThumbSlot(pSlotLayer, pClient);
			pRow[2] = thumb;
		}

		// The last slot of its spread (end equals page index plus one, e.g. page 5 with end 6)
		// carries the LastInReaderSpread hint, which recalculateHint turns into a separator
		// border.
		if (endPageIndex == pageIndex+1)
			pRow[1] = BV_Renderer.addHint((Hashtable)pRow[1], null, "LastInReaderSpread", Boolean.TRUE);
		else
			pRow[1] = BV_Renderer.removeHint((Hashtable)pRow[1], null, "LastInReaderSpread");
		recalculateHint(pRow);
		
		thumb.updateThumb();

		pRow[3] = icon;
		pRow[4] = folio;
		pRow[5] = source;
		// The page status column shows the approval status and the task status column the normal
		// status, each as an icon.
		pRow[6] = cachedStatus != null ? BV_Convert.getHStatusIcon(cachedStatus.getStatus(Status.TYPE_APPROVAL).getStatus()) : null;
		pRow[7] = cachedStatus != null ? BV_Convert.getHStatusIcon(cachedStatus.getStatus(Status.TYPE_NORMAL).getStatus()) : null;
		pRow[8] = sInks;
		pRow[9] = sSize;

		return pRow;
	}

	/**
	 * Sets the OuterBorder hint, replacing any earlier value: a line border for the last slot of a
	 * spread in natural ordering, an empty border otherwise.
	 */
	private void recalculateHint(Object[] pRow)
	{
		if (isNaturalOrdering() && BV_Renderer.getHint((Hashtable)pRow[1], null, "LastInReaderSpread", null) != null)
			pRow[1] = BV_Renderer.addHint((Hashtable)pRow[1], null, "OuterBorder", BV_Renderer.sLineBetweenBorder);
		else
			pRow[1] = BV_Renderer.addHint((Hashtable)pRow[1], null, "OuterBorder", BV_Renderer.sEmptyBetweenBorder);
	}
	
	/**
	 * Label changes are queued on the Swing event thread with invokeLater, while setDescription is
	 * called directly.
	 */
	private void updateDescription(BookValueObject pBook)
	{
		if (pBook == null)
		{
			setDescription("");
			if (iAssignDesc != null)
			{
				SwingUtilities.invokeLater(new Runnable(){ public void run() {
					iAssignDesc.setText("");
					iAssignDesc.setToolTipText("");
				}});
			}
			return;
		}

		// A non-empty page-assignment expression is shown after the heading, with the full
		// expression as tooltip; otherwise a localized disabled text is shown with no tooltip.
		String regExp = pBook.getPageAssignmentRegExp();
		final String head = Loc.translate("PageView.ImpositionView.Layers.Details.PageAssign");
		if (iAssignDesc != null) 
		{
			if (regExp != null && !regExp.equals(""))
			{
				final String expression = regExp; 
				SwingUtilities.invokeLater(new Runnable(){ public void run() {
					iAssignDesc.setText(head + expression);
					iAssignDesc.setToolTipText(expression);
				}});
			}
			else
			{
				SwingUtilities.invokeLater(new Runnable(){ public void run() {
					iAssignDesc.setText(head + Loc.translate("PageView.ImpositionView.Layers.Details.PA.Disable"));
					iAssignDesc.setToolTipText("");
				}});
			}
		}

		String name = pBook.getBookName();
		// The description lists book name, page count and trim size; on Mac OS X the parts are
		// joined with commas and the trim box label is left out.
		String pages = PagelistLib.getPageCount(pBook.getModel(), pBook)+ " " + Loc.translate("PageView.ImpositionView.Layers.Details.PL.Pages");
		String trimBox = Loc.translate("PageView.ImpositionView.Layers.Details.TrimBoxSize");
		String trimSize = BV_Convert.getNumberString(pBook.getHTrim(), pBook.getVTrim(), true);
		if (BG_TSystem.MAC_OS_X)
			setDescription(name+", "+pages+", "+trimSize);
		else
			setDescription(name+" - "+pages+" - "+trimBox+" "+trimSize);
	}

	/**
	 * Draws a strip of small page outlines for the whole reader spread with the slot's own page
	 * styled by type, and caches the result under a key built from all inputs.
	 */
	private Icon getSlotIcon(int pBasePageIndex, int pEndPageIndex, int pPageIndex, int pType, boolean pIsMissingContent, boolean pIsRejected)
	{
		// Example key: base 4, end 6, page 5, assigned type, lines visible and no flags give
		// "b4e6c5t1l"; isLinesVisible is part of the key because it changes the image height.
		StringBuffer key = new StringBuffer("b");
		key.append(pBasePageIndex);
		key.append("e");
		key.append(pEndPageIndex);
		key.append("c");
		key.append(pPageIndex);
		key.append("t");
		key.append(pType);
		if (isLinesVisible())
			key.append("l");
		if (pIsMissingContent)
			key.append("m");
		if (pIsRejected)
			key.append("r");
		Icon result = iIconCache.get(key.toString());
		if (result != null)
			return result;
		// The strip is symmetric around page index 0, wide enough for indexes from -lineShift/2 to
		// lineShift/2 and never narrower than four pages. Example: base 4, end 6 gives lineShift
		// max(4, 2*6) = 12, xOff -6 and width 12*12+2 = 146.
		int lineShift = Math.max(4, 2*Math.max(-pBasePageIndex, pEndPageIndex));
		int xOff = -(lineShift/2);
		// Height drops by one pixel for the last slot of a spread while separator lines are
		// visible.
		BufferedImage i = new BufferedImage(lineShift*SLOT_ICON_PAGE_WIDTH+2
			, SLOT_ICON_ROW_HEIGHT+(isLinesVisible() && pPageIndex+1 == pEndPageIndex ? -1 : 0), BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g = (Graphics2D)i.getGraphics();
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// use the desktop's font rendering hints when available
		Map<?,?> map = (Map<?,?>) toolkit.getDesktopProperty("awt.font.desktophints"); 
		if (map != null)
		    g.addRenderingHints(map); 
		g.setColor(new Color(0, 0, 0, 0));
		g.fillRect(0, 0, i.getWidth(), i.getHeight());
		// Pages are drawn right to left, 11 pixels apart while 12 wide, so a page's right column
		// falls on its right neighbour's left edge. Example: with xOff -6, page 5 starts at x 121
		// and page 4 at x 110, whose right column is x 121.
		for (int j = pEndPageIndex-1; j >= pBasePageIndex; j--)
		{
			int xShift = (SLOT_ICON_PAGE_WIDTH-1)*(j-xOff);
			int slottype = SLOT_ICON_TYPE_OTHER;
			// Only the spread's last page and the slot's own page draw a right edge and a
			// full-width top line; other pages stop one pixel short, leaving the shared column to
			// the neighbour already drawn.
			boolean lastPage = j == pEndPageIndex-1;
			if (j==pPageIndex)
			{
				slottype = pType;
				lastPage = true;
			}

			if (SLOT_ICON_PAGE_BCKG_COLOR[slottype] != null)
			{
				g.setColor(SLOT_ICON_PAGE_BCKG_COLOR[slottype]);
				g.fillRect(xShift+SLOT_ICON_BEVEL_HEIGHT, SLOT_ICON_BEVEL_HEIGHT+1, SLOT_ICON_PAGE_WIDTH-2, SLOT_ICON_PAGE_HEIGHT-1);
			}

			if (SLOT_ICON_TOP_LEFT_COLOR[slottype] != null)
			{
				g.setColor(SLOT_ICON_TOP_LEFT_COLOR[slottype]);
				g.drawLine(xShift, SLOT_ICON_BEVEL_HEIGHT, xShift+SLOT_ICON_PAGE_WIDTH-(lastPage?1:2), SLOT_ICON_BEVEL_HEIGHT);
				g.drawLine(xShift, SLOT_ICON_BEVEL_HEIGHT+1, xShift, SLOT_ICON_PAGE_HEIGHT);
			}

			if (SLOT_ICON_BOTTOM_RIGHT_COLOR[slottype] != null)
			{
				g.setColor(SLOT_ICON_BOTTOM_RIGHT_COLOR[slottype]);
				if (lastPage)
					g.drawLine(xShift+SLOT_ICON_PAGE_WIDTH-SLOT_ICON_BEVEL_HEIGHT, SLOT_ICON_BEVEL_HEIGHT+1, xShift+SLOT_ICON_PAGE_WIDTH-SLOT_ICON_BEVEL_HEIGHT, SLOT_ICON_PAGE_HEIGHT);
				g.drawLine(xShift+1, SLOT_ICON_PAGE_HEIGHT, xShift+SLOT_ICON_PAGE_WIDTH-SLOT_ICON_BEVEL_HEIGHT-1, SLOT_ICON_PAGE_HEIGHT);
			}

			if (SLOT_ICON_SHADOW_COLOR[slottype] != null)
			{
				g.setColor(SLOT_ICON_SHADOW_COLOR[slottype]);
				g.drawLine(xShift+SLOT_ICON_PAGE_WIDTH, SLOT_ICON_BEVEL_HEIGHT+SLOT_ICON_BEVEL_HEIGHT, xShift+SLOT_ICON_PAGE_WIDTH, SLOT_ICON_PAGE_HEIGHT+1);
				g.drawLine(xShift+SLOT_ICON_BEVEL_HEIGHT, SLOT_ICON_PAGE_HEIGHT+1, xShift+SLOT_ICON_PAGE_WIDTH-SLOT_ICON_BEVEL_HEIGHT, SLOT_ICON_PAGE_HEIGHT+1);
			}

			// A rejected page gets a cross inset two pixels inside the page; otherwise missing
			// content gets the localized marker text.
			if (j==pPageIndex)
			{
				if (pIsRejected)
				{
					g.setColor(SLOT_ICON_REJECTED_COLOR);
					g.drawLine(xShift+SLOT_ICON_MISSING_CROSS_BEVEL, SLOT_ICON_BEVEL_HEIGHT+SLOT_ICON_MISSING_CROSS_BEVEL
						, xShift+SLOT_ICON_PAGE_WIDTH-SLOT_ICON_BEVEL_HEIGHT-SLOT_ICON_MISSING_CROSS_BEVEL
						, SLOT_ICON_PAGE_HEIGHT-SLOT_ICON_MISSING_CROSS_BEVEL);
					g.drawLine(xShift+SLOT_ICON_MISSING_CROSS_BEVEL, SLOT_ICON_PAGE_HEIGHT-SLOT_ICON_MISSING_CROSS_BEVEL
						, xShift+SLOT_ICON_PAGE_WIDTH-SLOT_ICON_BEVEL_HEIGHT-SLOT_ICON_MISSING_CROSS_BEVEL
						, SLOT_ICON_BEVEL_HEIGHT+SLOT_ICON_MISSING_CROSS_BEVEL);
				}
				else
				if (pIsMissingContent)
				{
					g.setColor(SLOT_ICON_MISSING_COLOR);
					g.setFont(SLOT_ICON_MISSING_FONT);
					String text = Loc.translate("FastTrack.Plugins.Page.MissingContent");
					g.drawString(text, xShift+SLOT_ICON_BEVEL_HEIGHT+SLOT_ICON_MISSING_CROSS_X_OFF
						, SLOT_ICON_PAGE_HEIGHT-SLOT_ICON_MISSING_CROSS_Y_OFF);
				}
			}
		}
		// The red vertical line sits at x = (lineShift/2)*11, where a page of index 0 would start;
		// with xOff -6 that is x 66.
		g.setColor(SLOT_ICON_RED_LINE_COLOR);
		g.drawLine(-xOff*(SLOT_ICON_PAGE_WIDTH-1), 0, -xOff*(SLOT_ICON_PAGE_WIDTH-1), i.getHeight()-1);
		Icon resultIcon = new ImageIcon(i);
		iIconCache.put(key.toString(), resultIcon);
		return resultIcon;
	}
}
