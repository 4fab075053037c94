package com.dorviza.print.fasttrack.client.plugins.baseview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_ISortTableModel;
import com.barco.bg.core.server.ui.general.BG_TSorter;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_ClientMaster;
import com.dorviza.print.fasttrack.client.JobModel.JM_ElementInCreation;
import com.dorviza.print.fasttrack.client.JobModel.JM_FeedbackListener;
import com.dorviza.print.fasttrack.client.JobModel.JM_JobLoadingInProgress;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_SyncListener;
import com.dorviza.print.fasttrack.client.JobModel.Thumbnails.ThumbnailListener;
import com.dorviza.print.fasttrack.client.task.TaskLauncherClient;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Thumbnail;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class BV_TableAdapter extends BG_ISortTableModel implements JM_FeedbackListener, JM_SyncListener, ListSelectionListener, ThumbnailListener, BV_ThumbsModel
{
    protected abstract class BV_Comparator implements Comparator
    {
        private boolean iForceAscent = false;
        public BV_Comparator() {
            this(false);
        }
        public BV_Comparator(boolean forceAscent) {
            iForceAscent = forceAscent;
        }
        public boolean isSortedAscent()
        {
            return (iForceAscent || BV_TableAdapter.this.getSortedAscent());
        }
        public abstract int compareObjs(ValueObject pId1, ValueObject pId2);
        public abstract ValueObject getComparableObject(Object pValueObject);
        @Override
        public int compare(Object pRow1, Object pRow2)
        {
            // Column 0 of every row holds the row's key object: a ValueObject, an element still in
            // creation, or a placeholder.
            Object obj1 = ((Object[])pRow1)[0];
            Object obj2 = ((Object[])pRow2)[0];
            // Elements still in creation sort after all other rows when ascending and before them
            // when descending. Among themselves they are ordered only by hash code.
            if (obj1 instanceof JM_ElementInCreation && obj2 instanceof JM_ElementInCreation) {
                return isSortedAscent() ?
                        obj1.hashCode() - obj2.hashCode() : obj2.hashCode() - obj1.hashCode();
            } else if (obj1 instanceof JM_ElementInCreation) {
                return isSortedAscent() ? 1 : -1;
            } else if (obj2 instanceof JM_ElementInCreation) {
                return isSortedAscent() ? -1 : 1;
            } else if (obj1.equals(obj2)) {
                return 0;
            }

            ValueObject result1 = getComparableObject(obj1);
            ValueObject result2 = getComparableObject(obj2);
            // Rows whose comparable objects differ are ordered by the subclass; everything below
            // only breaks ties.
            if (!result1.equals(result2))
            {
                return compareObjs(result1, result2);
            } else if (obj1 == result1 && obj2 != result2) {
                return -1;
            } else if (obj1 != result1 && obj2 == result2) {
                return 1;
            } else if (obj1 instanceof Layer && obj2 instanceof Layer) { // deterministic tie breaker for layers that might have identical names
                return JM_ClientMaster.sLayerByName.compare( (Layer) obj1, (Layer) obj2 );
            } else if (obj1 instanceof Book && obj2 instanceof Book) { // same tie breaker for books
                return JM_ClientMaster.sBookByName.compare( (Book) obj1, (Book) obj2 );
            } else {
                // in the dict, they should all be different objects,
                // so we need to differentiate by hash code
                return Integer.compare(obj1.hashCode(), obj2.hashCode());
            }
        }
    }
    public interface UpdateTarget
    {
        /**
         * pPreviousValue is null when a new row is built (createElements) and is the cached row
         * otherwise (updateElements). The returned row is used only on creation.
         */
        public Object[] update(JM_Client pJobModel, Object[] pPreviousValue, ValueObject pModelObject) throws Exception;
    }
    public final static Color sBaseView_LineBetweenRowsColor = new Color(228, 228, 228);
    public static final String sActionCmdKey = "ActionColumn_";

    private Class<?> [] iColumnClass                   = null;
    private String []   iColumnNames                   = null;
    private int []      iColumnSizes                   = null;
    private int []      iColumnAlignment               = null;
    private boolean []  iColumnSortAllowed             = null;
    private boolean []  iColumnResizable               = null;
    private boolean []  iColumnSelectable              = null;
    private boolean []  iColumnVisible                 = null;
    private boolean []  iColumnCanHide                 = null;
    private String []   iColumnToolTip                 = null;
    protected int       iDataColumnOffset;

    /**
     * Aliases the superclass row vector, so the superclass sorter reads the same rows. fireChange
     * therefore refills this vector with clear/addAll instead of assigning a new one, which would
     * break the alias.
     */
    protected Vector<Object[]> iRowsCache         = iTableData;
    protected Hashtable<Object, Integer> iRowsIdx = null;

    private JM_Client  iJobModel   = null;
    private int        iVersion    = -1;
    private boolean    iHasHints   = false;
    private boolean    iHasThumbs  = false;
    private int                      iThumbsOffset   = -1;
    private LinkedList<BV_ThumbsModelListener> iThumbListeners = new LinkedList<BV_ThumbsModelListener>();
    private boolean                  iBufferThumbnails = false;
    private LinkedList<Thumbnail>    iBufferedThumbnails = new LinkedList<Thumbnail>();

    private BV_AdapterWorker  iWorker        = null;

    protected Hashtable<Object, BV_Table>      iParentTables    = new Hashtable<Object, BV_Table>();
    /**
     * @see #setParentValueObj(ValueObject, Class)
     */
    protected Hashtable<Object, ValueObject> iParentValueObjs = new Hashtable<Object, ValueObject>();

     protected JLabel iDescription = null;

     private String mDescription = null;
     /*
      * array of types (full-chain entity types like Job, JobGroup, Sheet..). For helping to filter changes/creates/updates and for determining which element is impacted
      */
     protected String [] iFilterType = JM_Client.cElementTypes;

     //shallow copy of the table, only the set stored under pKey is cloned as well
    protected static Hashtable makeShallowCopyDeepOnElement(Hashtable pTable, String pKey)
    {
        // Only the set stored under pKey is cloned, so ids added to it leave the original table
        // untouched. All other entries stay shared with pTable, and that entry must be a HashSet
        // or null.
        Hashtable result = (Hashtable) pTable.clone();
         HashSet iter = (HashSet) result.get(pKey);
         if (iter != null) {
             result.put(pKey, iter.clone());
         }
         return result;
     }

    // ---- functions for getting rows in the cache from changes ----
    /**
     * Updates the cached rows of the changed elements of the given type.
     */
    protected static void updateElements(JM_Client pJobModel, Hashtable pCreated, Hashtable pInvalid, Hashtable pClosure, String pObjectType, ValueObject.Matcher pMatcher,
            BV_TableAdapter.UpdateTarget pUpdateFunc,
            Vector iRowsCacheCp, Hashtable iRowsIdxCp, boolean pSync) throws Exception
    {
        // update
        if (pClosure.get( pObjectType ) != null) {
            JM_Log.debug( pObjectType + " found in the closure" );
            Collection changedObjs = (Collection) pClosure.get( pObjectType );
            Collection createdObjs = (Collection) pCreated.get( pObjectType );
            Collection invalidObjs = (Collection) pInvalid.get( pObjectType );

             for (Iterator iter = changedObjs.iterator(); iter.hasNext(); )
             {
                 // Thread.interrupted clears the flag and the method throws, so a worker that was
                 // told to stop abandons the pass without leaving the flag set.
                 if (Thread.interrupted()) {throw new InterruptedException(); }
                 String objId = (String) iter.next();
                 // Created and invalid ids are skipped here because they are handled by the create
                 // and remove passes.
                 if (createdObjs != null && createdObjs.contains( objId )) {continue;}
                 if (invalidObjs != null && invalidObjs.contains( objId )) {continue;}

                 ValueObject vo = pJobModel.getElement( objId, pObjectType );
                 boolean match = pMatcher == null || pMatcher.match( vo );

                 int rowIdx = getRowForId(objId, iRowsIdxCp);
                 if (rowIdx < 0) {
                     if (!match) {continue;}
                     // Outside sync, a changed element that matches but has no cached row means
                     // the cache is out of step, so the update is abandoned.
                     if (!pSync)
                     {
                         JM_Log.debug( "couldn't find element " + objId + " in the cache, giving up" );
                         throw new Exception("Inconsistent" );
                     }
                     else
                     {
                         // in case of sync, the element is recorded as created
                         if (createdObjs == null) {
                             createdObjs = new HashSet();
                             pCreated.put( pObjectType, createdObjs );
                         }
                         createdObjs.add( objId );
                     }
                 } else if (!match) {
                     if (!pSync)
                     {
                         JM_Log.debug( "found not valid element " + objId + " in the cache, giving up" );
                         throw new Exception("Inconsistent" );
                     }
                     else
                     {
                         // in case of sync, the element is recorded as invalid
                         if (invalidObjs == null) {
                             invalidObjs = new HashSet();
                             pInvalid.put( pObjectType, invalidObjs );
                         }
                         invalidObjs.add( objId );
                     }
                 }
                 else
                 {
                     // The return value is ignored here, so UpdateTarget.update must change the
                     // previous row in place when one is passed.
                     pUpdateFunc.update(pJobModel, getCacheRow(rowIdx, iRowsCacheCp), vo);
                 }
             }

         }
     }
    /**
     * Removes the rows of the removed elements of the given type, highest row index first.
     */
    protected static void removeElements(JM_Client pJobModel,
            Hashtable pRemoved, String pObjectType,
            Comparator pComparator,
            Vector iRowsCacheCp, Hashtable iRowsIdxCp
            ) throws InterruptedException
    {
        // remove
        if (pRemoved.get(pObjectType) != null) {
            JM_Log.debug( pObjectType + "(s) removed" );
            Collection removedObjs = (Collection) pRemoved.get(pObjectType);
            Vector rowsToRemove = new Vector(removedObjs.size());
            for (Iterator iter = removedObjs.iterator(); iter.hasNext(); ) {
                Object object = iter.next();
                int rowIdx = getRowForId(object, iRowsIdxCp);
                if (rowIdx < 0) {continue; }
                rowsToRemove.add(rowIdx);
                if (Thread.interrupted()) { throw new InterruptedException(); }
            }
            // Indexes are removed highest first so each removal leaves the lower indexes still
            // pending valid. Example: rows 2 and 5 go; removing 5 first keeps 2 correct, while
            // removing 2 first would shift 5 to 4.
            Collections.sort(rowsToRemove, new Comparator<Integer> () {
                @Override
                public int compare(Integer pArg0, Integer pArg1) {
                    return (pArg1 - pArg0);
                }
            });
            for (Iterator iter = rowsToRemove.iterator(); iter.hasNext(); ) {
                iRowsCacheCp.removeElementAt( ((Integer)iter.next()).intValue() );
                if (Thread.interrupted()) { throw new InterruptedException(); }
            }
        }
    }
    /**
     * IMPORTANT: assumes iRowsCacheCp is already sorted
     */
    @SuppressWarnings("unchecked")
    protected static void createElements(JM_Client pJobModel,
            Hashtable pCreated, String pObjectType,
            ValueObject.Matcher pMatcher,
            Comparator pComparator,
            Vector iRowsCacheCp,
            BV_TableAdapter.UpdateTarget pUpdateFunc) throws Exception
    {
        // create
        if (pCreated.get( pObjectType ) != null) {
            JM_Log.debug( pObjectType + "(s) created" );
            for (Iterator iter = ((Collection) pCreated.get( pObjectType )).iterator(); iter.hasNext(); )
            {
                if (Thread.interrupted() ) {throw new InterruptedException(); }
                String objId = (String) iter.next();
                ValueObject newObj = pJobModel.getElement( objId, pObjectType );
                boolean match = pMatcher == null || pMatcher.match( newObj );
                if (!match) {continue;}

                Object[] obj = pUpdateFunc.update(pJobModel, null, newObj);
                // The binary search is only meaningful when the rows are already sorted by
                // pComparator. An absent row returns -(insertion point)-1.
                int pos = Collections.binarySearch( iRowsCacheCp, obj, pComparator );
                // A non-negative result means an equal row is already cached, so the incremental
                // change cannot be applied.
                if (pos >= 0)
                {
                    JM_Log.debug( "element " + objId + " already in the cache, giving up" );
                    throw new Exception("Inconsistent" );
                }
                // Turns the search result back into the insertion point. Example: pos = -4 inserts
                // at index 3, keeping the rows sorted.
                iRowsCacheCp.insertElementAt(obj, -(1+pos));
            }
        }
    }

    protected static Object[] getCacheRow(int pRow, Vector pRowsCache) {
        // An out-of-range row gives null instead of throwing.
        return pRow < 0 || pRow >= pRowsCache.size() ? null : (Object[]) pRowsCache.get(pRow);
    }

    /**
     * Gets the row number containing the object for the given pId.
     *
     * @param pId Key, as present in the Object[] of a row stored in iRowsCache[].
     *
     * @return Position of the object, or (-1) if not found.
     */
    public static int getRowForId(Object pId, Hashtable<Object, Integer> pRowsIdx)
    {
        Integer i = pRowsIdx.get(pId);
        return (i != null) ? i.intValue() : -1;
    }

    public BV_TableAdapter(BV_Table [] pTables, JLabel pDescription,
            boolean pHasThumbs, boolean pHasHints, boolean pWithWorker) {
        super();
        addIndexes();

        iRowsIdx = new Hashtable<Object, Integer>();
        iHasThumbs = pHasThumbs;
        iHasHints = pHasHints;
        if (iHasThumbs) {
            // Row layout is [key, hints?, thumb?, data...]. The thumb therefore sits at 2 when
            // hints are present and at 1 otherwise.
            iThumbsOffset = (iHasHints ? 2 : 1);
        }
        // column offset is where the actual data start, actually, the column index to
        // where we start the sort
        iDataColumnOffset	= 0;
        iDataColumnOffset += 1; //for the modelObject
        if (iHasThumbs) {
            iDataColumnOffset += 1; //thumb is stored explicitly as a column
        }
        if (iHasHints) {
            iDataColumnOffset += 1; //for the hints
        }

        if (pWithWorker) {
            iWorker         = new BV_AdapterWorker(this);
            iWorker.start();
        }

        iDescription	= pDescription;

        for (int i=0; i<pTables.length; i++) {
            BV_Table table = pTables[i];
            iParentTables.put(table.getSelectionModel(), table);
            table.getSelectionModel().addListSelectionListener(this);
        }
    }

    public BV_TableAdapter(BV_Table [] pTables, JLabel pDescription,
            boolean pHasThumbs, boolean pHasHints) {
        this(pTables, pDescription, pHasThumbs, pHasHints, true);
    }

    public BV_TableAdapter(BV_Table pTable, JLabel pDescription, boolean pHasThumbs)
    {
        this(new BV_Table[] { pTable }, pDescription, pHasThumbs, false, true);
    }

    public BV_TableAdapter(JLabel pDescription, boolean pHasThumbs)
    {
        this(new BV_Table[0], pDescription, pHasThumbs, false, true);
    }

    public BV_TableAdapter(BV_Table [] pTables, JLabel pDescription)
    {
        this(pTables, pDescription, false, false, true);
    }

    public BV_TableAdapter()
    {
        this(new BV_Table[0], null, false, false, true);
    }

    public BV_TableAdapter(boolean pWithWorker) {
        this(new BV_Table[0], null, false, false, pWithWorker);
    }

    public BV_TableAdapter(BV_Table pTable, JLabel pDescription) {
        this(new BV_Table[] { pTable }, pDescription, false, false, true /*with worker*/);
    }

    public BV_TableAdapter(JLabel pDescription) {
        this(new BV_Table[0], pDescription, false, false, true /*with worker*/);
    }

    public BV_AdapterWorker getWorker() {
        return iWorker;
    }

    public JM_Client getJobModel(){
        return iJobModel;
    }

    /**
     * Sets the job model and resyncs the worker. A new job model clears the parent objects
     * and always resyncs; otherwise the worker is resynced only when first is true.
     */
    public void setJobModel(JM_Client pJob, boolean first) {
        // Replacing the job model drops parents that belong to the old one and always resyncs.
        if (iJobModel != pJob) {
            iParentValueObjs.clear();
            iJobModel = pJob;
            // A new job model starts again at version -1, so incremental updates are rejected
            // until a full rebuild sets the model's version.
            iVersion  = -1;
            first = true;
        }
        if (first) {
            getWorker().resync();
        }
    }

    public void setDescription(String pDescription) {
        // The label is optional, but the property change is fired either way.
        if (iDescription != null) {
            iDescription.setText(pDescription);
        }
        String old = mDescription;
        mDescription = pDescription;
        firePropertyChange("description", old, pDescription);
    }

    /**
     * @return the element types this table reacts to
     */
    public String[] filterType()
    {
        return iFilterType;
    }

    // ---- functions for handling display hints ----
     /**
      * Returns the hints for the provided row.
      *
      * @param pRow row index in the view
      *
      * @return Hashtable with the hints of the row, an empty one when there are no hints
      */
    public Hashtable getDisplayHints(int pRow)
    {
        // Hints are always at column 1. pRow is a view row, mapped to its cache row through the
        // indexes.
        if (!iHasHints) {
            return new Hashtable();
        } else if (getIndexes().length <= pRow) {
            return new Hashtable();
        }
        return (Hashtable) getCacheRow(getIndexes()[pRow])[1];
    }

    /**
     * @param pCol index of the column of the model
     * @return alignment of the column
     */
    public int getColumnAlignment(int pCol){
        return iColumnAlignment[pCol];
    }

    /**
     * @return the number of columns in the table represented by this adapter
     */
    @Override
    public int getColumnCount() {
        // The column setters must be called before the table queries the model.
        return iColumnNames.length;
    }

    /**
     * @param pCol column number
     * @return class of data objects stored in the column n.
     */
    @Override
    public Class<?> getColumnClass(int pCol) {
        return iColumnClass[pCol];
    }

    @Override
    public String getColumnName(int pColumn) {
        return iColumnNames[pColumn];
    }

    public String getColumnToolTip(int pColumn) {
        return iColumnToolTip[pColumn];
    }

    /**
     * @param pColumn column number
     * @return the default width of the column in term of pixel
     */
    public int getColumnSize(int pColumn) {
        return iColumnSizes[pColumn];
    }

    /**
     * @param pColumnIndex
     * @return true if sorting is allowed for this column
     */
    public boolean sortingAllowed(int pColumnIndex) {
        return iColumnSortAllowed[pColumnIndex];
    }

    /**
     * @param pColumn column number
     * @return true if the column is resizable
     */
    public boolean isResizable(int pColumn)  {
        return iColumnResizable[pColumn];
    }

    /**
     * @param pColumn column number
     * @return true if the column is selectable
     */
    public boolean isSelectable(int pColumn)  {
        return iColumnSelectable[pColumn];
    }

    /**
     * @param pColumn column index
     * @return true if the column is visible originally
     */
    public boolean isColumnVisible(int pColumn){
        return iColumnVisible[pColumn];
    }

    /**
     * @return true if the column is allowed to be hidden/removed by the user using the table
     * column model
     */
    public boolean isColumnCanHide(int pColumn){
        // Without a configuration, every column may be hidden.
        if (iColumnCanHide == null)
        {
            return true;
        }
        return iColumnCanHide[pColumn];
    }

    public void setColumnCanHide(boolean[] pCanHide){
        iColumnCanHide = pCanHide;
    }

    // ---- functions for handling parent ----
    public ValueObject getParentValueObj(Class<?> pClientTableClass)
    {
        // An absent entry or an element that fails the check both yield null, through the caught
        // exception.
        ValueObject vo = iParentValueObjs.get(pClientTableClass);
        try {
            ((JM_Client)vo.getModel()).checkElementWithException(vo, false);
            return vo;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Non-blocking
     */
    public void setParentValueObj(ValueObject pParentObject, Class<?> pClientTableClass) {
        try {
            // The non-blocking path never waits, so the interrupt is not expected here.
            setParentValueObj(pParentObject, pClientTableClass, false);
        } catch (InterruptedException e) {
             JM_Log.error("Supposedly unreachable code reached.", e);
        }
    }

    /**
     * Sets the parent value object for the given table class and resyncs the worker when it changed.
     * When pBlocking is true, waits for the resync to finish.
     */
    public void setParentValueObj(ValueObject pParentValueObject, Class<?> pParentValueObjClass, boolean pBlocking) throws InterruptedException {
        ValueObject actualParent = iParentValueObjs.get(pParentValueObjClass);
        // The worker resyncs only when the parent really changes, by identity and equals. A null
        // parent removes the entry.
        if (pParentValueObject != actualParent &&
                (actualParent == null || !actualParent.equals(pParentValueObject))) {
            JM_Log.debug(this.getClass().getSimpleName() + " setting parent (" + pParentValueObjClass.getSimpleName() + ") to " + pParentValueObject);
            if (pParentValueObject != null) {
                iParentValueObjs.put(pParentValueObjClass, pParentValueObject);
            } else {
                iParentValueObjs.remove(pParentValueObjClass);
            }
            if (pBlocking) {
                getWorker().resyncAndWait();
            } else {
                getWorker().resync();
            }
        } else {
           // unchanged parent: a blocking call still waits for a resync
           if (pBlocking) {
                getWorker().resyncAndWait();
           }
        }
    }


    // ---- communication with the job model ----
    public void onSync(JM_Client pClient, Hashtable pCreated, Hashtable pUpdated, Hashtable pRemoved, Hashtable pClosure, int pVersion)
    {
        // the job model's change sets are applied in order by the worker thread
        if (iWorker != null && pClient == iJobModel)
            iWorker.enqueue(pCreated, pUpdated, pRemoved, pClosure, pVersion);
    }

    public void onFeedback()
    {
        // feedback changes the busy state shown in the rows
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (getRowCount() > 0)
                    fireTableRowsUpdated(0, getRowCount() - 1);
            }
        });
    }

	/**
	 * Use this function to update from the cache.
	 * @param pCreated
	 * @param pUpdated
	 * @param pRemoved
	 * @param pClosure
	 * @param pVersion
	 * @throws InterruptedException
	 * @throws Exception
	 */
	public void updateCache(Hashtable pCreated, Hashtable pUpdated, Hashtable pRemoved, Hashtable pClosure, int pVersion) throws InterruptedException, Exception
	{
	 	JM_Client fastTrack = getJobModel();
	    if (fastTrack == null)
	    {
	        throw new Exception( "no job on updateCache" );
	    }
	    // Versions must arrive in sequence. Example: with iVersion 7, version 8 is applied, 7 or
	    // lower is ignored as already applied, and 9 throws.
	    if (iVersion>=pVersion) {return;}
	    if (iVersion!=pVersion-1)
	    {
	        throw new Exception("Inconsistent version: iVersion = "+iVersion+" pVersion = "+pVersion);
	    }

	    // we need to verify if these changes are applicable to the current table
	    String[] elementTypes = filterType();
	    boolean changed 		= false;
	    for ( int i = 0; i < elementTypes.length && !changed; i++) {
	        if (pClosure.get( elementTypes[i]) != null)
	        {
	            changed = true;
	        }
	    }
	    // No change touches a type this table shows, so only the version advances and the rows are
	    // left as they are.
	    if (!changed)
	    {
	        JM_Log.debug(this.getClass().getSimpleName() + " No matching element types");
	        iVersion = pVersion;
	        return;
	    }

	    try
	    {
	        // Thumbnails arriving during the rebuild are buffered and replayed afterwards. The
	        // finally block resets the flag even when the rebuild fails.
	        iBufferThumbnails  = true;
	        fastTrack.lockRead();

	        Vector preparedTableData = createCache( fastTrack, pCreated, pUpdated, pRemoved, pClosure );

	        // delegating
	        fireChange(preparedTableData, pClosure);
	        // The version advances only after the new rows are in place; on an exception it stays
	        // put.
	        iVersion = pVersion;
            bufferedThumbnails();
	    } catch (Exception e)
	    {
	        throw e;
	    } finally
	    {
	        iBufferThumbnails = false;
	        fastTrack.unlockRead();
	    }
	}

    public void recreateCache() throws InterruptedException
    {
        JM_Client fastTrack = getJobModel();
        try
        {
            iBufferThumbnails  = true;
            Vector tableData;
            if (fastTrack != null)
            {
                fastTrack.lockRead();
                tableData = createCache(fastTrack);
            }
            else
            {
                // Without a job model the table shows a single placeholder row with either an
                // initialisation error or a wait message.
                tableData = new Vector();
                String txt;
                if (!TaskLauncherClient.isServicing() && TaskLauncherClient.wasInitAttempted()) {
                    txt = "FT.Error.Init";
                } else {
                    txt = "BaseView.TableWait.Info";
                }
                if ( !iHasThumbs)
                {
                    // This follows the row layout: with hints, column 1 holds the hints table and
                    // the message goes to column 2; without hints the message is in column 1.
                    tableData.add(new Object[] {
                    	new JM_JobLoadingInProgress(),
                    	iHasHints ? new Hashtable() : Loc.translate(txt ),
                    	iHasHints ? Loc.translate(txt ) : null,
                        null, null, null, null, null, null, null, null, null, null, null, null, null
                    });
                }
                else
                {
                    // The thumbnail placeholder row has an empty-string key and a loading thumb at
                    // the thumb position.
                    Object[] emptyRow = new Object[iThumbsOffset+1];
                    emptyRow[0] = "";
                    emptyRow[iThumbsOffset] = new BV_ThumbJobLoading(Loc.translate(txt));
                    tableData.add(emptyRow);
                }
            }

            fireChange(tableData, null);
            if (fastTrack != null) {
                // The full rebuild takes the model's current version, so later incremental updates
                // continue from it.
                iVersion = fastTrack.getVersion();

            }
            bufferedThumbnails();
        } finally {
            iBufferThumbnails = false;
            if (fastTrack != null) {
                fastTrack.unlockRead();
            }
        }
    }

    /**
     * Builds the complete table data for the given job model; must be overridden when using the worker.
     * @param pClient
     * @return the rows of the table
     */
    protected Vector<Object[]> createCache(JM_Client pClient) throws InterruptedException {
        // Full rebuilds go through this method, so an adapter using the worker must override it.
        throw new RuntimeException("Using worker and createCache(JM_Client) not overriden");
    }

    /**
     * Builds the table data from the given changes; unsupported unless overridden.
     */
    protected Vector<Object[]> createCache(JM_Client pFastTrack, Hashtable pCreated, Hashtable pUpdated, Hashtable pRemoved, Hashtable pClosure) throws Exception {
        // Incremental building is unsupported unless a subclass overrides this.
        throw new BV_AdapterWorker.UnsupportedException();
    }

	/**
	 * !!! Always call in synchronized context !!!
	 * delegates to the rebuildIdx() function below
	 */
	protected void rebuildIdx() {
		rebuildIdx(iRowsCache, iRowsIdx, iHasThumbs ? iThumbsOffset : -1);
	}

	/**
     * Rebuilds the row index from the row cache.
     * !!! Always call in synchronized context !!!
     */
    protected void rebuildIdx(Vector pRowsCache, Hashtable<Object, Integer> pRowsIdx, int pThumbsOffset) {
        // at this point the data buffer is already changed, and we rebuild the rows index
        pRowsIdx.clear();
        Object row[];
        Integer rowIdx;
        for (int i=0; i<pRowsCache.size(); i++) {
            row	    = (Object[])pRowsCache.get(i);
            rowIdx  = i;
            // Each row is indexed under several keys: the key object, its id when it is a
            // ValueObject, and the thumb with its primary key. getRowForId thus accepts either an
            // id or the object, and a repeated key keeps the last row.
            pRowsIdx.put(row[0], rowIdx);
            if (row[0] instanceof ValueObject) {
                pRowsIdx.put(((ValueObject)row[0]).getId(), rowIdx);
            }
            if (pThumbsOffset != -1) {
                pRowsIdx.put(row[pThumbsOffset], rowIdx);
                pRowsIdx.put(((BV_Thumb)row[pThumbsOffset]).getPrimaryKey(), rowIdx);
            }
        }
    }

    // ---    Sorter ----
    @Override
    public void sortByColumn()
    {
        if (sortingAllowed(getSortedColumn()))
        {
            // Listeners are told when sorting starts and ends; the indexes and hints change
            // together under the lock.
            firePropertyChange("SORTING", null, true);
            synchronized(this)
            {
                resortIndexes();
                // the hints must be recalculate if the sort changes
                recalculateHints();
            }
            fireTableDataChanged();
            firePropertyChange("SORTING", null, false);
        }
    }

    public int[] getInvertedIndexes(){
		int indexes[] 		= getIndexes();
		int invertedIndexes[] = new int[indexes.length];
		for (int i = 0; i < indexes.length; i++)
		{
			// Assumes the indexes are a permutation of the row numbers and maps each cache row to
			// its view position. Example: indexes {2,0,1} give {1,2,0}.
			invertedIndexes[indexes[i]] = i;
		}
        return invertedIndexes;
	}
	/**
     * Replaces the cached rows with the prepared table data (created in createCache)
     * and notifies the listeners.
     */
    public void fireChange(Vector<Object[]> pPreparedTableData, Hashtable pChanges) {
        int compIndexes[]	= null;
        int order[] 		= new int[pPreparedTableData.size()];
        int invertedIdx[] 	= getInvertedIndexes();
        // builds the mapping of (state + changes) -> compIndexes
        Object[] row;
        Integer rowidx;
        // For each old view row, holds its new view row, or -1 when the row is gone.
        int mappedRows[] 	= new int[iRowsCache.size()];
        Hashtable newCache	= new Hashtable();

        // save new mapping of elements
        for (int i = 0; i < pPreparedTableData.size(); i++) {
            row = pPreparedTableData.get(i);
            newCache.put(row[0], i );
        }
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        // resorting based on new elements
        compIndexes = resortIndexes(order, pPreparedTableData);

        if (compIndexes == null)
        {
            compIndexes = new int[pPreparedTableData.size()];
            Vector tmp = new Vector();
            for (int i = 0; i < compIndexes.length; i++) {
                // Without a computed order, rows start in their previous view order with new rows
                // last (MAX_VALUE), and are then sorted on the selected column.
                rowidx = iRowsIdx.get(pPreparedTableData.get(i)[0]);
                if (rowidx != null)
                {
                    int a[] = new int[2];
                    a[0] = i;
                    a[1] = invertedIdx[rowidx.intValue()];
                    tmp.add(a);
                }
                else
                {
                    int a[] = new int[2];
                    a[0] = i;
                    a[1] = Integer.MAX_VALUE;
                    tmp.add(a);
                }
            }
            Collections.sort(tmp, new Comparator() {
                public int compare(Object pArg0, Object pArg1) {
                    int a[] = (int[])pArg0;
                    int b[] = (int[])pArg1;
                    // Both values are non-negative, so the subtraction cannot overflow.
                    return a[1]-b[1];
                }
            });
            for (int i = 0; i < compIndexes.length; i++) {
                compIndexes[i] = ((int[])tmp.get(i))[0];
            }
            // The sorted column is shifted by iDataColumnOffset because bgsort reads raw row
            // slots.
            bgsort(pPreparedTableData, compIndexes, getSortedColumn()+iDataColumnOffset, getSortedAscent());
        }

        for (int i = 0; i < mappedRows.length; i++) {
            mappedRows[i] = -1;
        }

        for (int i = 0; i < pPreparedTableData.size(); i++) {
            rowidx = iRowsIdx.get(pPreparedTableData.get(compIndexes[i])[0]);
            if (rowidx != null)
            {
                mappedRows[invertedIdx[rowidx.intValue()]] = i;
            }
        }

        int[] rowsToRemove=null, rowsToAdd=null, rowsToUpdate=null;
        if (iHasThumbs)
        {
            Vector iRowsToRemove = new Vector();
            Vector iRowsToAdd = new Vector();
            // remove
            for (int i=iRowsCache.size()-1; i>-1; i--) {
                if (newCache.get(iRowsCache.get(i)[0]) == null) {
                    iRowsToRemove.add(i);
                }
            }
            // create + update
            for (int i=0; i<pPreparedTableData.size(); i++) {
                Integer rowidx2 = iRowsIdx.get(pPreparedTableData.get(i)[0]);
                if (rowidx2 == null) {
                    iRowsToAdd.add(i);
                } else {
                    Object[]    datarow    = pPreparedTableData.get(i);
                    // An existing thumb object is carried into the new row so it stays the same
                    // instance across rebuilds.
                    BV_Thumb    thumb    = (BV_Thumb)iRowsCache.get(rowidx2.intValue())[iThumbsOffset];
                    if (thumb instanceof BV_ThumbJobLoading)
                    {
                        ((BV_ThumbJobLoading)thumb).setMessage(((BV_ThumbJobLoading)datarow[iThumbsOffset]).getMessage());
                        thumb.updateThumb();
                    }
                    else if (!(thumb.getPrimaryKey() instanceof ValueObject)) {
                        BV_Thumb newThumb = (BV_Thumb)datarow[iThumbsOffset];
                        thumb.setPrimaryKey(newThumb.getPrimaryKey(), newThumb.getJobModel());
                    } else if (pChanges == null || (!pChanges.isEmpty() && ((Collection) pChanges.get("*")).contains(datarow[0]))) {
                        // put as invalid
                        thumb.updateThumb();
                    }
                    datarow[iThumbsOffset] = thumb;
                }
            }
            rowsToRemove = new int[iRowsToRemove.size()];
            for (int i=0; i<rowsToRemove.length; i++) {
                rowsToRemove[i] = (Integer)iRowsToRemove.get(i);
            }
            rowsToAdd = new int[iRowsToAdd.size()];
            for (int i=0; i<rowsToAdd.length; i++) {
                rowsToAdd[i] = (Integer)iRowsToAdd.get(i);
            }
            // no updated thumbs are reported here
            rowsToUpdate = new int[0];
        }

        // The rows, indexes and row index are swapped together under the same lock as the
        // synchronized getters, so readers never see them out of step.
        synchronized (this) {
            iRowsCache.clear();
            iRowsCache.addAll(pPreparedTableData);
            setIndexes(compIndexes);
            rebuildIdx();
        }
        fireTableChanged(new BV_TableModelEvent(this, mappedRows));
        if (iHasThumbs && (rowsToRemove.length > 0 ||
                           rowsToAdd.length > 0 ||
                           rowsToUpdate.length > 0)) {
            fireThumbsChanged(new BV_ThumbsModelEvent(rowsToRemove, rowsToAdd, rowsToUpdate));
        }
    }
    public synchronized Object[] getCacheRow(int pRow)
    {
        return getCacheRow(pRow, iRowsCache);
    }

    /**
     * @return ValueObject or null (if not yet in a JobModel.)
     */
    public ValueObject getModelObject(int pRow)
    {
        // pRow is a cache row, not a view row. Elements still in creation have no model object
        // yet.
        if (pRow < 0) {
            return null;
        }

        Object pRowObj = iRowsCache.get(pRow)[0];
        if (pRowObj instanceof JM_ElementInCreation) {
            return null;
        } else {
            return (ValueObject)pRowObj;
        }
    }

    @Override
    public synchronized int getRowCount() {
        return iRowsCache.size();
    }


    public void setColumnAlignment(int[] pColumnAlignment) {
        iColumnAlignment = pColumnAlignment;
    }

    public void setColumnClass(Class<?>[] pColumnClass) {
        iColumnClass = pColumnClass;
    }

    public void setColumnNames(String[] pColumnNames) {
        iColumnNames = pColumnNames;
    }

    public void setColumnResizable(boolean[] pColumnResizable) {
        iColumnResizable = pColumnResizable;
    }

    public void setColumnSelectable(boolean[] pColumnSelectable) {
        iColumnSelectable = pColumnSelectable;
    }

    public void setColumnSizes(int[] pColumnSizes) {
        iColumnSizes = pColumnSizes;
    }

    public void setColumnSortAllowed(boolean[] pColumnSortAllowed) {
        iColumnSortAllowed = pColumnSortAllowed;
    }

    public void setColumnToolTip(String[] pColumnToolTip) {
        iColumnToolTip = pColumnToolTip;
    }

    public void setColumnVisible(boolean[] pColumnVisible) {
        iColumnVisible = pColumnVisible;
    }

    /**
     * Gets the row index of the row containing the object specified through the provided pId.
     *
     * @param pId Key, as present in the Object[] of a row stored in iRowsCache[].
     *
     * @return -1 if th object is not present in the cache, otherwise the row index of the object.
     */
    public synchronized int getRowForId(Object pId)
    {
        return getRowForId(pId, iRowsIdx);
    }

    /**
     * Returns the maximum status of the model object in the given cache row.
     */
    public MultipleStatus getToolTipStatus(int pSelectedRow)
    {
        // pSelectedRow is a cache row whose key must be a ValueObject.
        ValueObject vo = (ValueObject) getCacheRow(pSelectedRow)[0];
        return getJobModel().getMaxStatus(vo.getId());
    }

     public int getStatusColIdx(int pColumn) { return -1; }

	 /**
      * This function flattens the list of selected rows (indexes in the view) into an array of ID
      * based on the content of the iRowsCache array.
      */
     public synchronized Vector saveSelected(int[] pRows)
     {
         if (pRows==null) {return null;}
         JM_Client fastTrack = getJobModel();
         if (fastTrack==null) {return null;}
         try
         {
             fastTrack.lockRead();
             Vector result = new Vector(pRows.length);
             for (int i = 0; i < pRows.length; i++) {
                 // Selected view rows are converted to cache rows before reading their ids. Any
                 // failure is logged and yields null.
                 result.addElement( getModelObject(getIndexes()[pRows[i]]).getId() );
             }
             return result;
         } catch (Exception e)
         {
             JM_Log.error(e.getMessage(), e);
             return null;
         }
         finally
         {
             fastTrack.unlockRead();
         }
     }

     /**
      * This function transforms a vector of IDs into a set of selected rows by accessing the
      * correspondences stored in the iRowsCache array.
      *
      * @param pObjIdentifiers
      * @param pTable
      */
     public void setSelected(Vector pObjIdentifiers, JTable pTable)
     {
         if (pObjIdentifiers == null) { return; }
         JM_Client fastTrack = getJobModel();
         if (fastTrack==null) {return;}
         try
         {
             fastTrack.lockRead();
             HashSet hashedSelection = new HashSet(pObjIdentifiers);
             // Forces column 0 into the selection so whole rows can be selected.
             pTable.setColumnSelectionInterval(0,0);
             for (int i = 0; i < getRowCount(); i++) {
                 // View row i maps to its cache row, so the selection follows the current sort.
                 if (hashedSelection.contains( getModelObject( getIndexes()[i]).getId() ) ) {
                     pTable.getSelectionModel().addSelectionInterval(i, i);
                 }
             }
         } catch (Exception e)
         {
             JM_Log.error(e.getMessage(), e);
         } finally
         {
             fastTrack.unlockRead();
         }
     }

     public synchronized Object getRealValueAt(int pRow, int pIdx) {
         if (getWorker() == null) {
             throw new RuntimeException("Not using worker and getRealValueAt not overriden.");
         }
         if (pRow < 0 || pIdx < 0) {
             return null;
         }
         try {
             // pIdx is a data column, shifted past the key, hints and thumb slots. Dynamic values
             // are resolved at read time, and an index past the row end yields null.
             Object result = iRowsCache.get(pRow)[pIdx+iDataColumnOffset];
             if (result instanceof BV_DynamicValue) {
                 return result = ((BV_DynamicValue)result).get();
             }
             return result;
         } catch (ArrayIndexOutOfBoundsException e) {
             JM_Log.debug(e.getMessage(), e);
             return null;
         }
     }


    // ---- methods from interface BV_ThumbsModel ----
     @Override
     public synchronized int getThumbCount() {
         if (!iHasThumbs) {
             throw new ArrayIndexOutOfBoundsException("not serving thumbnails");
         }
         return iRowsCache.size();
     }

     @Override
     public synchronized BV_Thumb getThumbAt(int pIdx)
     {
         if (!iHasThumbs) {
             throw new ArrayIndexOutOfBoundsException("not serving thumbnails");
         }
         return (BV_Thumb)iRowsCache.get(pIdx)[iThumbsOffset];
     }

     @Override
     public synchronized int getIndexOfThumb(BV_Thumb pThumb)
     {
         if (!iHasThumbs) {
             throw new ArrayIndexOutOfBoundsException("not serving thumbnails");
         }
         if (pThumb == null) {
             return -1;
         }
         for (int i=0; i<iRowsCache.size(); i++) {
             // Linear scan by equals; getIndexByPrimaryKey uses the row index instead.
             if (pThumb.equals(iRowsCache.get(i)[iThumbsOffset])) {
                 return i;
             }
         }
         return -1;
     }

     @Override
     public synchronized int getIndexByPrimaryKey(Object pKey)
    {
         if (!iHasThumbs) {
             throw new ArrayIndexOutOfBoundsException("not serving thumbnails");
         }
         // Looks up the shared row index, which also holds ids and key objects.
         Integer result = iRowsIdx.get(pKey);
         return result != null ? result.intValue() : -1;
    }

    @Override
    public void addListener(BV_ThumbsModelListener pListener) {
        synchronized(iThumbListeners) {
            iThumbListeners.add(pListener);
        }
    }

    @Override
    public void removeListener(BV_ThumbsModelListener pListener) {
        synchronized(iThumbListeners) {
            iThumbListeners.remove(pListener);
        }
    }

    // ---- methods from the ThumbnailListener interface ----
    @Override
    public void thumbnailArrived(Thumbnail pThumbnail) {
        if (iBufferThumbnails) {
            iBufferedThumbnails.add(pThumbnail);
            return;
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        BV_Table currentTable = iParentTables.get(e.getSource());

        JM_Client fastTrack;
        ValueObject selectedChildVO;
        // Only a single selected row becomes the parent; no selection or several rows clears it.
        if (currentTable.getSelectedRowCount() != 1)
        {
            selectedChildVO = null;
        }
        else
        {
            fastTrack = getJobModel();
            if (fastTrack == null)
            {
                JM_Log.debug("JobModel is not set for this = " + this);
                return;
            }
            try
            {
                fastTrack.lockRead();

                BV_TableAdapter tableModel = (BV_TableAdapter)currentTable.getModel();
                // The selected view row is mapped to its cache row before the model object is
                // read.
                selectedChildVO = tableModel.getModelObject(tableModel.getIndexes()[currentTable.getSelectedRow()]);
            } catch (Exception e1)
            {
                selectedChildVO = null;
                JM_Log.error(e1.getMessage(), e1);
            } finally
            {
                fastTrack.unlockRead();
            }
        }
        // Parents are keyed by the class of the table the selection came from.
        setParentValueObj(selectedChildVO, currentTable.getClass());
    }

    /**
     * @return true when the rows are shown in their natural (cache) order
     */
    protected boolean isNaturalOrdering() {
        // Natural order applies when columns are not configured, nothing is sorted, sorting is not
        // allowed, or column 0 is sorted ascending.
        return (
                iColumnVisible == null ||
                getSortedColumn() == -1 ||
                !sortingAllowed(getSortedColumn()) ||
                (getSortedAscent() && getSortedColumn() == 0)
                );
    }

    /**
     * Useful if your table shows hints which can change when the sorting changes.
     */
    protected void recalculateHints() {
        // NO HINT IN THIS TABLE AT THE MOMENT
    }

    protected void resortIndexes() {
        int[] compIndexes = resortIndexes(getIndexes(), iRowsCache);
        if (compIndexes == null)
        {
            // No shortcut order exists, so the superclass sorter sorts on the shared row vector.
            new BG_TSorter(this).sort(getSortedColumn(), getSortedAscent());
        }
        else
        {
            setIndexes(compIndexes);
        }
    }

    /**
     * RETURN :
     * the natural order, or its reverse when sorting descending on the first column;
     * null when another column is sorted, in which case the caller has to sort itself.
     */
    protected int[] resortIndexes(int pOldIndex[], Vector<Object[]> pRowsCache)
    {
        int result[] 	 = new int[pOldIndex.length];
        // The cache order counts as the ascending order of column 0. Descending on column 0 just
        // reverses it, for example 4 rows give {3,2,1,0}. Any other column returns null and the
        // caller sorts.
        if (isNaturalOrdering()) {
            for (int i=0; i<result.length; i++) {
                result[i] = i;
            }
        } else if (getSortedColumn() == 0) {
            for (int i=0; i<result.length; i++) {
                result[i] = result.length-i-1;
            }
        } else {
            return null;
        }
        return result;
    }

    /**
     * The flag is cleared first so replayed thumbnails are not buffered again.
     */
    private void bufferedThumbnails() {
        iBufferThumbnails = false;
        for (Iterator<Thumbnail> iter = iBufferedThumbnails.iterator(); iter.hasNext(); ) {
            thumbnailArrived(iter.next());
        }
        iBufferedThumbnails.clear();
    }

    private void fireThumbsChanged(BV_ThumbsModelEvent pEvent) {
        synchronized(iThumbListeners) {
            for (BV_ThumbsModelListener lst : iThumbListeners) {
                lst.thumbsChanged(pEvent);
            }
        }
    }

    /**
     * Sorting function based on row buffers.
     */
    private static void bgsort(final Vector<Object[]> pData, final int [] pIndexes, final int pColumn, final boolean pAscending){
        // A throwaway model wraps the rows so BG_TSorter can order pIndexes over raw row slots
        // without the data offset.
        BG_ISortTableModel m = new  BG_ISortTableModel() {{
            iTableData = pData;
            setIndexes(pIndexes);
        }

        public Object getRealValueAt(int pRow, int pColumn) {
            try {
                // Rows too short for the column give null instead of failing the sort.
                return ((Object[])iTableData.get(pRow))[pColumn];
            } catch (Exception e) {
                return null;
            }
        }

        public Vector saveSelected(int[] pRows) {
            return null;
        }

        public void setSelected(Vector pObjIdentifiers, JTable pTable) {
        }

        public boolean sortingAllowed(int pColumn) {
            return true;
        }

        @Override
        public int getColumnCount() {
            // Reports just enough columns for pColumn to be a valid index.
            return pColumn + 1; //one column extra !
        }};
        new BG_TSorter(m).sort(pColumn, pAscending);
    }
}
