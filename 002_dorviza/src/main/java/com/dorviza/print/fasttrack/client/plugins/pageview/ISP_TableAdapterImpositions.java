package com.dorviza.print.fasttrack.client.plugins.pageview;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.print.fasttrack.client.JobModel.JM_BookInCreation;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_ClientMaster;
import com.dorviza.print.fasttrack.client.JobModel.JM_ElementInCreation;
import com.dorviza.print.fasttrack.client.JobModel.JM_ImpositionInCreation;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Convert;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_MainPanel;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Renderer;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Table;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.BookValueObject;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionValueObject;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.lib.PagelistLib;

import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * This class is specially used as the table adapter for pageview's imposition table
 */
public class ISP_TableAdapterImpositions extends BV_TableAdapter {
    /**
     * Column index for the sheetlay's name
     */
    public static final int COLUMN_NAME = 0;
    /**
     * Column index for the imposition's ordered icon
     */
    public static final int COLUMN_ORDERED = 1;
    /**
     * Column index for the imposition's files status
     */
    public static final int COLUMN_PAGE_STATUS = 2;
    /**
     * Column index for the imposition's tasks' statuses
     */
    public static final int COLUMN_TASK_STATUS = 3;

    /**
     * Constructor. It calls the super one and sets up the columns.
     */
    public ISP_TableAdapterImpositions() {
        // No parent tables are passed, unlike the layers adapter, which is built from its parent
        // table and reads its selection.
        super(new BV_Table[0], null, false, true);
        // Both book rows and imposition rows appear in this table, so both entity types are
        // listed.
        iFilterType = new String[]{"Book", "Imposition"};

        // Every column array below must have four entries, in the order of the COLUMN_ constants.
        setColumnClass(new Class[]{JLabel.class, Icon.class, Icon.class, Icon.class});
        setColumnNames(new String[]{Loc.translate("PageView.Impositions.Table.Column.Name"), Loc.translate("PageView.Impositions.Table.Column.Ordered"), Loc.translate("PageView.Impositions.Table.Column.Status.Page"), Loc.translate("PageView.Impositions.Table.Column.Status.Task")});
        setColumnToolTip(new String[]{Loc.translate("PageView.Impositions.Table.ToolTip.Name"), Loc.translate("PageView.Impositions.Table.ToolTip.Ordered"), Loc.translate("PageView.Impositions.Table.ToolTip.Status.Page"), Loc.translate("PageView.Impositions.Table.ToolTip.Status.Task")});
        setColumnSizes(new int[]{500, 25, 25, 25});
        setColumnAlignment(new int[]{SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER});
        setColumnSortAllowed(new boolean[]{true, true, true, true});
        setColumnResizable(new boolean[]{true, true, true, true});
        setColumnSelectable(new boolean[]{true, true, true, true});
        // The ordered column starts hidden but can be shown; the name column is the only one that
        // can never be hidden.
        setColumnVisible(new boolean[]{true, false, true, true});
        setColumnCanHide(new boolean[]{false, true, true, true});
    }

    /**
     * Get the imposition type tag for the given element.
     *
     * @param iElement           The imposition element.
     * @param iServerMode        The server mode (BV_MainPanel.getServerMode).
     */
    public String getImpositionTypeTag(Imposition iElement, int iServerMode) {
        // Callers pass the server mode, so the tag only appears when the imposition's mode differs
        // from it. For example, mode 1 under server mode 2 gives "(GRS)", mode 1 under server mode
        // 1 gives "", and any other mode always gives "".
        String sTag = "";

        // Mode 1 is GRS, mode 2 is PDF
        if (iElement.getMode() == FastTrackConstants.IMP_MODE_GRS && iServerMode != 1) {
            sTag = "(GRS)";
        } else if (iElement.getMode() == FastTrackConstants.IMP_MODE_PDF && iServerMode != 2) {
            sTag = "(PDF)";
        }
        return sTag;
    }

    /**
     * @see BV_TableAdapter#getStatusColIdx(int)
     */
    @Override
    public int getStatusColIdx(int iSortCol) {
        // Sorting by the ordered column maps to the page status column, sorting by name maps to
        // the task status column, and any other column has none (-1).
        if (iSortCol == COLUMN_ORDERED) {
            return COLUMN_PAGE_STATUS;
        } else if (iSortCol == COLUMN_NAME) {
            return COLUMN_TASK_STATUS;
        } else {
            return -1;
        }
    }

    /**
     * @see BV_TableAdapter#createCache(com.dorviza.print.fasttrack.client.JobModel.JM_Client)
     */
    @Override
    protected Vector<Object[]> createCache(JM_Client iJobModel) {
        JM_Log.debug("Cache has being created.");
        Vector<Object[]> vResult = new Vector<Object[]>();

        try {
            // Row order is imposition by name, then each imposition's books by index.
            // recalculateHints relies on book rows directly following their imposition row.
            Collection<ImpositionValueObject> cImpositionsResult = iJobModel.getImpositionElements_().sort(JM_ClientMaster.sImpositionByNameEx);
            int iMode = BV_MainPanel.getServerMode(iJobModel);

            for (ImpositionValueObject impositionValueObj : cImpositionsResult) {
                // If the job ticket don't allow the visibility of the
                // imposition continue with the next one
                if (!PagelistLib.isImpositionVisible(iJobModel, impositionValueObj)) {
                    continue;
                }

                // Calculate the sorted list of books inside
                // and add all of them to the table
                Collection<BookValueObject> cBooks = impositionValueObj.getTheBook_().sort(JM_ClientMaster.sBookByImpositionIndex);

                // Is this pdf or grs base imposition?
                if (impositionValueObj.getTheFileProxy() == null) {
                    // Add all book on the top level
                    for (BookValueObject bookValueObj : cBooks) {
                        vResult.add(updateBook(iJobModel, null, bookValueObj, iMode));
                    }
                } else {
                    // Add imposition on the top level
                    vResult.add(updateImposition(iJobModel, null, impositionValueObj, iMode));

                    // Add all child books
                    for (BookValueObject bookValueObj : cBooks) {
                        vResult.add(updateBook(iJobModel, null, bookValueObj, iMode));
                    }
                }
            }

            // Add on top-level all elements that are being created
            Collection cCreation = iJobModel.getElementsInCreation();
            // The loop holds the collection's monitor, so writers that lock the same object cannot
            // change it while it is iterated.
            synchronized (cCreation) {
                for (Object object : cCreation) {
                    JM_ElementInCreation elementInCreation = (JM_ElementInCreation) object;
                    // Ignore defined JM_ElementInCreation
                    if (elementInCreation.getElementId() != null) {
                        continue;
                    }

                    // Depending on the element creation type, set properties
                    if (elementInCreation instanceof JM_BookInCreation) {
                        JM_BookInCreation bic = (JM_BookInCreation) elementInCreation;
                        String sBookName = bic.getBookName() + Loc.translate("PageView.Impositions.Table.Action.Created");
                        // The placeholder row is built by hand with six entries. The empty hint
                        // table lets recalculateHints add borders to it like any other row, and a
                        // plain String stands where other rows hold a JLabel.
                        vResult.add(new Object[]{bic, new Hashtable(), sBookName, null, null, null});
                    } else if (elementInCreation instanceof JM_ImpositionInCreation) {
                        JM_ImpositionInCreation iic = (JM_ImpositionInCreation) elementInCreation;
                        String sImpositionName = iic.getImpositionName() + Loc.translate("PageView.Impositions.Table.Action.Created");
                        vResult.add(new Object[]{iic, new Hashtable(), sImpositionName, null, null, null});
                    }
                }
            }

            // Recalculate the hints
            recalculateHints(vResult);
        } catch (Exception e) {
            // Any failure yields null rather than a partly built cache.
            JM_Log.error(e.getMessage(), e);
            return null;
        }

        return vResult;
    }

    /**
     * @see BV_TableAdapter#recalculateHints()
     */
    @Override
    protected void recalculateHints() {
        recalculateHints(iRowsCache);
    }

    /**
     * @see BV_TableAdapter#resortIndexes(int[], java.util.Vector<Object[]>)
     */
    @Override
    protected int[] resortIndexes(int[] iaIndexes, Vector<Object[]> iRows) {
        //Sort only if it is necessary
        if (isNaturalOrdering()) {
            return super.resortIndexes(iaIndexes, iRows);
        } else {
            //Prepare temp results
            int[] iaResult = new int[iaIndexes.length];
            // Each entry pairs a row's element with its original index, so the sorted order can be
            // mapped back. Only the length of iaIndexes is used, so it must not exceed
            // iRows.size().
            List<Object[]> lRows = new Vector<Object[]>();
            for (int iIdx = 0; iIdx < iaResult.length; iIdx++) {
                lRows.add(new Object[]{iRows.get(iIdx)[COLUMN_NAME], iIdx});
            }

            // Without a job model nothing is sorted and null is returned.
            JM_Client jm = getJobModel();

            if (jm == null) {
                return null;
            }

            //Sort according the type
            switch (getSortedColumn()) {
                case COLUMN_NAME: {
                    try {
                        // The read lock is held for the whole sort because the comparators read
                        // books and statuses from the model.
                        jm.lockRead();
                        Collections.sort(lRows, new ImpositionNameComparator());
                    } finally {
                        jm.unlockRead();
                    }
                    break;
                }
                case COLUMN_ORDERED: {
                    try {
                        jm.lockRead();
                        Collections.sort(lRows, new BookOrderedComparator());
                    } finally {
                        jm.unlockRead();
                    }
                    break;
                }
                case COLUMN_PAGE_STATUS: {
                    try {
                        jm.lockRead();
                        Collections.sort(lRows, new StatusComparator(true));
                    } finally {
                        jm.unlockRead();
                    }
                    break;
                }
                case COLUMN_TASK_STATUS: {
                    try {
                        jm.lockRead();
                        Collections.sort(lRows, new StatusComparator(false));
                    } finally {
                        jm.unlockRead();
                    }
                    break;
                }
                default: {
                    // An unknown sorted column gives null, as with a missing job model.
                    return null;
                }
            }

            //Move sorted indexes to original array
            for (int iIdx = 0; iIdx < iaResult.length; iIdx++) {
                // For example, if the sorted pairs carry original indexes 2, 0, 1, the result is
                // {2, 0, 1}, so original row 2 is shown first.
                iaResult[iIdx] = (Integer) lRows.get(iIdx)[1];
            }

            return iaResult;
        }
    }

    /**
     * Update the given imposition.
     *
     * @param jobModel   The root job model.
     * @param row        The table row.
     * @param imposition The imposition.
     * @param mode       The current application's mode.
     */
    private Object[] updateImposition(JM_Client jobModel, Object row[], ImpositionValueObject imposition, int mode) {
        // Obtain the icon for the file
        Icon icon;
        // Only file type "IMP" gets the imp icon; every other type, null included, gets the jdf
        // icon.
        String fileType = imposition.getTheFileProxy_().getFileType();
        if ("IMP".equals(fileType)) {
            icon = BV_Convert.getTypeIcon("imp");
        } else {
            icon = BV_Convert.getTypeIcon("jdf");
        }

        // Calculate the label name
        String sImpositionName = imposition.getImpositionName();
        sImpositionName += getImpositionTypeTag(imposition, mode);

        // Calculate the tooltip
        String tip = sImpositionName + jobModel.getFeedbackString(imposition.getId());

        // Calculate the lock icon
        Icon opLock = null;
        if (imposition.getLocked()) {
            opLock = BV_Convert.getIcon("layer_locked");
        }

        // Calc row
        if (row == null) {
            // A new row is sized for the columns plus the data offset. A row that is passed in is
            // reused, and the slots not written below keep their old values.
            row = new Object[getColumnCount() + iDataColumnOffset];
        }
        // Add the assigned element of view
        row[COLUMN_NAME] = imposition;
        // Imposition rows start with an empty hint table and so get no level-1 indentation border.
        row[COLUMN_ORDERED] = new Hashtable();
        row[COLUMN_NAME + iDataColumnOffset] = new JLabel(tip, icon, SwingConstants.LEFT);
        row[COLUMN_ORDERED + iDataColumnOffset] = null;
        // The lock icon goes into the page status column, and the task status slot is never
        // written here.
        row[COLUMN_PAGE_STATUS + iDataColumnOffset] = opLock;
        return row;
    }

    /**
     * Update the given book.
     *
     * @param iJobModel The root job model.
     * @param iRow      The table row.
     * @param iBook     The book.
     * @param iMode     The current application's mode.
     */
    private Object[] updateBook(JM_Client iJobModel, Object[] iRow, BookValueObject iBook, int iMode) {
        // Check if this is the parent imposition
        ImpositionValueObject parentImposition = iBook.getTheImposition_();
        // Books of an imposition without a file proxy are top-level rows, so they take the type
        // tag. Books of an imposition with a file proxy get the level-1 border instead, which
        // marks them as its children.
        boolean bNoPreviewParent = parentImposition.getTheFileProxy() == null;

        // Icon
        Icon iconIM = BV_Convert.getIcon("book");

        // Name
        String sBookName = iBook.getBookName();

        // Ordered icon
        Icon iIconOrdered = BV_Convert.getApprovedIcon(PagelistLib.isBookOrdered(iJobModel, iBook));

        // Task Status. Get the global status
        MultipleStatus statusMulti = iJobModel.getMaxStatus(iBook.getId());

        // Calculate hints
        Hashtable hHints = null;
        if (bNoPreviewParent) {
            sBookName += getImpositionTypeTag(parentImposition, iMode);
            hHints = new Hashtable();
        } else {
            hHints = BV_Renderer.addHint(hHints, BV_Renderer.LabelRenderer.class, "Border", BV_Renderer.sLevel1LabelBorder);
        }

        // Calc the tooltip
        String sToolTip = sBookName + iJobModel.getFeedbackString(iBook.getId());

        // Calc row
        if (iRow == null) {
            iRow = new Object[getColumnCount() + iDataColumnOffset];
        }

        // Add the assigned element of view; status type 1 is the page status, 0 the task status
        iRow[COLUMN_NAME] = iBook;
        iRow[COLUMN_ORDERED] = hHints;
        iRow[COLUMN_NAME + iDataColumnOffset] = new JLabel(sToolTip, iconIM, SwingConstants.LEFT);
        iRow[COLUMN_ORDERED + iDataColumnOffset] = iIconOrdered;
        // A null MultipleStatus leaves both status columns without an icon.
        iRow[COLUMN_PAGE_STATUS + iDataColumnOffset] = statusMulti != null ? BV_Convert.getHStatusIcon(statusMulti.getStatus(Status.TYPE_APPROVAL).getStatus()) : null;
        iRow[COLUMN_TASK_STATUS + iDataColumnOffset] = statusMulti != null ? BV_Convert.getHStatusIcon(statusMulti.getStatus(Status.TYPE_NORMAL).getStatus()) : null;
        return iRow;
    }

    /**
     * Recalculate the hints.
     *
     * @param iRows Cache rows.
     */
    private void recalculateHints(Vector<Object[]> iRows) {
        // Each row's hint table sits in COLUMN_ORDERED. A separator is added to the previous row's
        // table when the current row is examined, so it is drawn below that row. These additions
        // reach the previous row only through the table it holds, because hLastHint is replaced at
        // the end of every pass.
        Hashtable<String, Object> hLastHint = null;
        boolean bIsFirstLine = false;
        boolean bControl = false;
        for (int iRow = 0; iRow < iRows.size(); iRow++) {
            // Get row
            Object[] oaRow = iRows.get(iRow);

            // Update the last hint so that it has additional delimiter (at the end the last hint is empty border)
            if (hLastHint != null) {
                // Every row followed by another row first gets the empty separator; the cases
                // below may then add the line separator.
                hLastHint = BV_Renderer.addHint(hLastHint, null, "OuterBorder", BV_Renderer.sEmptyBetweenBorder);
            }

            // If not sorted by name then always add line between Imp and Books
            if (isNaturalOrdering()) {
                // In natural order only one line is drawn, above the first imposition row. For
                // example, with rows book, book, imposition, book, the line falls between rows 1
                // and 2.
                if (oaRow[COLUMN_NAME] instanceof Imposition && !bControl) {
                    if (hLastHint != null) {
                        hLastHint = BV_Renderer.addHint(hLastHint, null, "OuterBorder", BV_Renderer.sLineBetweenBorder);
                    }
                    bControl = true;
                }
            } else {
                // Imposition sorting has not impact on the order of books
                if (getSortedColumn() != COLUMN_NAME) {
                    // Sorting of book can change position of books from next imposition
                    if (hLastHint != null && ((oaRow[COLUMN_NAME] instanceof Imposition) || !bControl)) {
                        // A line goes above every imposition row, and after every row until the
                        // first imposition is seen. For example, with book, book, imposition,
                        // book, imposition, lines follow rows 0, 1 and 3.
                        hLastHint = BV_Renderer.addHint(hLastHint, null, "OuterBorder", BV_Renderer.sLineBetweenBorder);
                    }
                    if (oaRow[COLUMN_NAME] instanceof Imposition) {
                        bControl = true;
                    }
                } else {
                    // Find first imposition and set book under it as first
                    if (oaRow[COLUMN_NAME] instanceof Imposition) {
                        // When sorted by name, no line is drawn if row 0 is an imposition.
                        // Otherwise one line goes above the second imposition row, and only once.
                        // For example, book, imposition, book, imposition gives a line between
                        // rows 2 and 3.
                        if (iRow == 0) {
                            bIsFirstLine = true;
                        }
                        if (!bControl) {
                            bControl = true;
                        } else {
                            if (!bIsFirstLine) {
                                hLastHint = BV_Renderer.addHint(hLastHint, null, "OuterBorder",
                                        BV_Renderer.sLineBetweenBorder);
                                bIsFirstLine = true;
                            }
                        }
                    }

                }
            }
            // Get row hint
            hLastHint = (Hashtable<String, Object>) oaRow[COLUMN_ORDERED];
        }

        // Set the last hint
        if (hLastHint != null) {
            // The last row gets a line unless the table is sorted by name. This also applies in
            // natural ordering, because only the sorted column is checked.
            if (getSortedColumn() != COLUMN_NAME) {
                hLastHint = BV_Renderer.addHint(hLastHint, null, "OuterBorder", BV_Renderer.sLineBetweenBorder);
            } else {
                hLastHint = BV_Renderer.addHint(hLastHint, null, "OuterBorder", BV_Renderer.sEmptyBetweenBorder);
            }
        }
    }

    /**
     * Comparator class used when sorting the table's rows.
     */
    private abstract class ISP_Comparator extends BV_Comparator {
        /**
         * @see BV_Comparator#getComparableObject(java.lang.Object)
         */
        @Override
        public ValueObject getComparableObject(Object iObj) {
            // Book rows are compared through their imposition, so books sort together with their
            // parent. Any element that is not an imposition must be a BookValueObject.
            if (iObj instanceof ImpositionValueObject) {
                return (ValueObject) iObj;
            }
            return (ValueObject) ((BookValueObject) iObj).getTheImposition();
        }

    }

    /**
     * Comparator "singleton" used to determine the order of two sheetlays by its name.
     */
    private class ImpositionNameComparator extends ISP_Comparator {
        /**
         * @see com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter.BV_Comparator#compareObjs(ValueObject, ValueObject)
         */
        @Override
        public int compareObjs(ValueObject obj1, ValueObject obj2) {
            int iCompareResult = JM_ClientMaster.sImpositionByNameEx.compare((Imposition) obj1, (Imposition) obj2);
            // Imposition's sort.
            return iCompareResult * (isSortedAscent() ? 1 : -1);
        }
    }

    /**
     * Comparator "singleton" used to determine the order of two sheetlays by it's order status.
     */
    private class BookOrderedComparator extends ISP_Comparator {
        /**
         * @see com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter.BV_Comparator#compareObjs(ValueObject, ValueObject)
         */
        @Override
        public int compareObjs(ValueObject obj1, ValueObject obj2) {
            Collection cbook1 = ((ImpositionValueObject) obj1).getTheBook();
            Collection cbook2 = ((ImpositionValueObject) obj2).getTheBook();

            // The flags start true, so an imposition with no books counts as ordered. An
            // imposition counts as ordered only if all of its books are ordered.
            boolean orderedZero = true;
            boolean orderedOne = true;

            Iterator iterator = cbook1.iterator();
            while (iterator.hasNext()) {
                Book book = (Book) iterator.next();
                orderedZero &= PagelistLib.isBookOrdered(getJobModel(), book);
            }
            iterator = cbook2.iterator();
            while (iterator.hasNext()) {
                Book book = (Book) iterator.next();
                orderedOne &= PagelistLib.isBookOrdered(getJobModel(), book);
            }
            //Compare the ordered flags, ordered ones first when ascending
            if (orderedZero == orderedOne) {
                // Equal flags compare as 0. When ascending, fully ordered impositions come first.
                return 0;
            } else {
                if (orderedZero) {
                    return isSortedAscent() ? -1 : 1; //it's lower
                } else {
                    return isSortedAscent() ? 1 : -1; //it's greater
                }
            }
        }
    }

    /**
     * Comparator "singleton" used to determine the order of two sheetlays by it's page or task status.
     */
    private class StatusComparator extends ISP_Comparator {
        /**
         * Flag to specify if the page or the task status is used in the comparison.
         */
        private boolean iIsPageStatus;

        /**
         * Constructor.
         *
         * @param sortPageStatus specifies if the comparison must be made by the page or task status.
         */
        public StatusComparator(boolean sortPageStatus) {
            iIsPageStatus = sortPageStatus;
        }

        /**
         * @see com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter.BV_Comparator#compareObjs(ValueObject, ValueObject)
         */
        @Override
        public int compareObjs(ValueObject obj1, ValueObject obj2) {
            // Without a job model, every pair compares as equal.
            if (getJobModel() == null) {
                // This should never happen. Log an error and return the same object comparison
                JM_Log.error("JobModel is null!!!");
                return 0;
            } else {
                // Get the list of books (if book is empty nothing is calculated)
                Collection cbook1 = ((ImpositionValueObject) obj1).getTheBook();
                Collection cbook2 = ((ImpositionValueObject) obj2).getTheBook();

                // Do max object for each sheetlay and max object for both of them
                MultipleStatus statusOne = new MultipleStatus(0), statusTwo = new MultipleStatus(0), statusMax;

                // Get the maximum value. If multiple statuses for one book, get the maximum
                // status of those multiple statuses
                MultipleStatus multipleStatus;
                Iterator iterator = cbook1.iterator();
                while (iterator.hasNext()) {
                    Book book = (Book) iterator.next();
                    multipleStatus = getJobModel().getMaxStatus(book.getId());
                    statusOne = (MultipleStatus) MultipleStatus.max(statusOne, multipleStatus);
                }
                iterator = cbook2.iterator();
                while (iterator.hasNext()) {
                    Book book = (Book) iterator.next();
                    multipleStatus = getJobModel().getMaxStatus(book.getId());
                    statusTwo = (MultipleStatus) MultipleStatus.max(statusTwo, multipleStatus);
                }
                statusMax = (MultipleStatus) MultipleStatus.max(statusOne, statusTwo);

                //Get the specific status (type 1 is the page status, 0 the task status)
                int typeOne = 0, typeTwo = 0, typeMax = 0;

                if (iIsPageStatus) {
                    typeOne = statusOne.getStatus(Status.TYPE_APPROVAL).getStatus();
                    typeTwo = statusTwo.getStatus(Status.TYPE_APPROVAL).getStatus();
                    typeMax = statusMax.getStatus(Status.TYPE_APPROVAL).getStatus();
                } else {
                    typeOne = statusOne.getStatus(Status.TYPE_NORMAL).getStatus();
                    typeTwo = statusTwo.getStatus(Status.TYPE_NORMAL).getStatus();
                    typeMax = statusMax.getStatus(Status.TYPE_NORMAL).getStatus();
                }

                //If status is the same return no sort
                if (typeOne == typeTwo) {
                    return 0;
                }
                //Else compare the statuses
                else {
                    if (isSortedAscent()) {
                        return typeOne - typeTwo; //it's greater
                    } else {
                        return typeTwo - typeOne; //it's lower
                    }
                }
            }
        }
    }
}
