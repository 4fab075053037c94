/*
 * rows are built lazily: the first next() or getFieldValue collects the page slot layers of each
 * imposition's layers, keeps only the impositions named through setImpositions, sorts them and
 * caches the list. next() and moveFirst() move a cursor over that cache, and each field is worked
 * out from the current row on demand, with the job parameters for any other name.
 */
package com.dorviza.jobreport.datasource;

import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

import org.apache.log4j.Logger;

/**
 * the rows of a job report: one row per page slot layer of the given
 * impositions, in the order of {@link PageComparator}.
 * Fields: JobID, JobName, ImpositionName, BookName, LayerName, LayerIndex,
 * SpreadNumber, PageIndex, Folio, SheetName, SheetIndex, PageName (the
 * assigned page, empty when none), Blank, MisFits (see {@link Match}); any
 * other field is read from the job parameters.
 */
public class JobReportDataSource implements JRRewindableDataSource {

    protected static Logger logger = Logger.getLogger(
            JobReportDataSource.class.getName());

    private FastTrackContext iContext;
    private Collection iImpositions;
    private Hashtable iJobParams;
    /**
     * null keeps every imposition
     */
    private String[] iImpositionNames = null;
    /**
     * null until getRows builds it; setImpositions sets it back to null
     */
    private List iRows = null;
    /**
     * -1 is before the first row, so next() must be called before getFieldValue, which would
     * otherwise ask the list for index -1
     */
    private int iIndex = -1;

    public JobReportDataSource(FastTrackContext pContext, Collection pImpositions, Hashtable pJobParams) {
        iContext = pContext;
        iImpositions = pImpositions;
        iJobParams = pJobParams;
    }

    /**
     * keeps only the rows of the impositions with these names
     */
    public void setImpositions(String[] pImpositionNames) {
        iImpositionNames = pImpositionNames;
        // dropping the rows and rewinding makes the next call rebuild them with the new filter,
        // from the first row
        iRows = null;
        iIndex = -1;
    }

    private List getRows() {
        if (iRows == null) {
            List names = iImpositionNames == null ? null : Arrays.asList(iImpositionNames);
            iRows = new ArrayList();
            for (Iterator i = iImpositions.iterator(); i.hasNext();) {
                Imposition imp = (Imposition) i.next();
                // names are compared exactly with equals
                if (names != null && !names.contains(imp.getImpositionName()))
                    continue;
                for (Iterator l = imp.getTheImpositionLayer().iterator(); l.hasNext();)
                    iRows.addAll(((ImpositionLayer) l.next()).getThePageSlotLayer());
            }
            // the comparator is given every imposition, also those the filter left out
            Collections.sort(iRows, new PageComparator(iImpositions));
            logger.info(iRows.size() + " rows for job " + iContext.getJobId());
        }
        return iRows;
    }

    public boolean next() throws JRException {
        // getRows is called on every step but builds only once; with no rows the first call
        // already gives false
        if (iIndex + 1 >= getRows().size())
            return false;
        // with 3 rows the cursor goes -1, 0, 1, 2 and the fourth call gives false
        iIndex++;
        return true;
    }

    public void moveFirst() throws JRException {
        // the cached rows stay, so a second pass sees the same rows in the same order
        iIndex = -1;
    }

    public Object getFieldValue(JRField pField) throws JRException {
        Object value = getFieldValue((PageSlotLayer) getRows().get(iIndex), pField.getName());
        // a field declared as String gets the text of the value, so LayerIndex 2 becomes "2"; null
        // stays null
        if (value != null && pField.getValueClass() == String.class)
            return value.toString();
        return value;
    }

    public Object getFieldValue(PageSlotLayer pRow, String pName) {
        PageSlot slot = pRow.getThePageSlot();
        ImpositionLayer layer = pRow.getTheImpositionLayer();
        if (pName.equals("JobID"))
            return iContext.getJobId();
        if (pName.equals("JobName"))
            return iContext.getJob() == null ? null : iContext.getJob().getName();
        if (pName.equals("ImpositionName"))
            return layer.getTheImposition().getImpositionName();
        if (pName.equals("BookName")) {
            Book book = slot.getTheReaderSpread().getTheBook();
            return book == null ? null : book.getBookName();
        }
        if (pName.equals("LayerName"))
            return layer.getLayerName();
        if (pName.equals("LayerIndex"))
            return Integer.valueOf(layer.getLayerIndex());
        if (pName.equals("SpreadNumber"))
            return Integer.valueOf(slot.getTheReaderSpread().getSpreadNumber());
        if (pName.equals("PageIndex"))
            return Integer.valueOf(slot.getPageIndex());
        if (pName.equals("Folio"))
            return slot.getFolio();
        // both names share one sheet lookup; a slot with no placed sheet gives null for either
        if (pName.equals("SheetName") || pName.equals("SheetIndex")) {
            Sheet sheet = getSheet(slot);
            if (sheet == null)
                return null;
            return pName.equals("SheetName") ? (Object) sheet.getSheetName() : Integer.valueOf(sheet.getSheetIndex());
        }
        // reached only by PageName, Blank, MisFits and any name not matched above
        Match match = new Match(pRow);
        // an empty or blank slot has no page in Match and gives the empty string, not null
        if (pName.equals("PageName"))
            return match.getPage() == null ? "" : match.getPage().getIncomingPageName();
        // false for a slot with no assignment, true only for an assignment marked blank
        if (pName.equals("Blank"))
            return Boolean.valueOf(pRow.getThePageAssignment() != null && pRow.getThePageAssignment().getBlank());
        // 0, 1 or 2: one for each of width and height that misses the slot trim by more than the
        // tolerance
        if (pName.equals("MisFits"))
            return Integer.valueOf(match.nMisFits());
        // null for a name that is no job parameter
        return iJobParams.get(pName);
    }

    /** the sheet of the slot's first placement, the lowest sheet index first */
    private Sheet getSheet(PageSlot pSlot) {
        List sheets = new ArrayList();
        for (Iterator i = pSlot.getTheSheetSlot().iterator(); i.hasNext();) {
            SheetSlot sheetSlot = (SheetSlot) i.next();
            if (sheetSlot.getTheSheetSide() != null && sheetSlot.getTheSheetSide().getTheSheet() != null)
                sheets.add(sheetSlot.getTheSheetSide().getTheSheet());
        }
        if (sheets.isEmpty())
            return null;
        Collections.sort(sheets, SheetComparator.getInstance());
        return (Sheet) sheets.get(0);
    }
}
