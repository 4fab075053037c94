package com.dorviza.print.fasttrack.client.plugins.baseview;

import com.barco.bg.core.server.ui.general.BG_TMultiLineToolTip;
import com.barco.bg.core.server.ui.pilot2.PL_TFrame;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_JobListener;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.task.SelectionSource;
import com.dorviza.print.fasttrack.client.task.TaskLauncherClient;
import com.dorviza.print.fasttrack.server.entity.ValueObject;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel with thumbnails in it with focus, key- and mouseknowledge
 */
public class BV_Thumbs
    extends JPanel
    implements SelectionSource, Scrollable
    {

    private BV_TableAdapter iModel;

    private ListSelectionModel iSelectionModel;

    /** The viewpanel to which this thumbs object belongs */
    private BV_MainPanel iViewPanel = null;

    private PL_TFrame iFrame = null;

    private BV_Table iFrameSource = null;

    private JobHandler iJobHandler;

    /** Cached y-position of each row in the current layout */
    private Vector<Integer> iRowsPosition = new Vector<Integer>();
    //==========================================================================
    // CONSTRUCTORS
    //==========================================================================
    public BV_Thumbs( BV_TableAdapter aModel ) {
	this(aModel,null);
    }
    public BV_Thumbs( BV_TableAdapter aModel, BV_Table aFrameSource ) {
        super();

        iSelectionModel = new ThumbsListSelectionModel();
        iFrameSource = aFrameSource;
        iJobHandler = new JobHandler();

        setOpaque( true );
        setFocusable( true );
        // Takes the background of a fresh JTable so the thumbs view matches the table look.
        setBackground( new JTable().getBackground() );
        setBorder( new EmptyBorder( 10, 10, 10, 10 ) );

        // construct
        setModel( aModel );

        // register listeners
        setToolTipText( "" );
        addFocusListener( new FocusHandler() );
        getSelectionModel().addListSelectionListener( new ListSelectionHandler() );
        addMouseListener( new BV_RightClickListener.ListListener() );
        addKeyListener( new KeyHandler() );
        getActionMap().put( "selectall", new SelectAllAction() );
        // The manager keeps this listener until dispose() is called. A panel dropped without
        // dispose() stays reachable and keeps reacting to job changes.
        JM_Manager.getInstance().addJobListener( iJobHandler );
    }

    //==========================================================================
    // MODEL
    //==========================================================================
    /**
     * Set a new model for the thumbs
     *
     * @param aModel
     *                The model
     */
    public void setModel(
        BV_TableAdapter aModel )
        {

        // create a new model
        iModel = aModel;

        if (iModel.getWorker() != null) {
            iModel.getWorker().resync();
        }

        // listen to changes in the model
        iModel.addListener( new ThumbsChangedHandler() );

        // add all thumbnails
        int count = iModel.getThumbCount();
        // Children are added in model order, so child index i is thumb index i. thumbSelection,
        // getThumbnail and the model-change handler rely on this alignment.
        for( int i = 0; i < count; i++ ) {
            add( iModel.getThumbAt( i ) );
        }
        }

    /**
     * @return Model
     */
    public BV_TableAdapter getModel() {
        return iModel;
    }

    /**
     * @return Selection model with all thumb selections
     */
    public ListSelectionModel getSelectionModel() {
        return iSelectionModel;
    }

    /**
     * Get the viewpanel
     */
    public BV_MainPanel getViewPanel() {
        if( iViewPanel == null )
            iViewPanel = BV_MainPanel.getViewPanel( this );
        return iViewPanel;
    }

    /**
     * Return the tooltip component for this object.
     */
    public JToolTip createToolTip() {
        BG_TMultiLineToolTip tip = new BG_TMultiLineToolTip( "\n" );
        tip.setComponent( this );
        return tip;
    }

    /**
     * Get an array with all selected indices
     */
    public int[] getSelectedIndices() {
        if( getSelectionModel().isSelectionEmpty() )
            return new int[0];

        // Only the span from min to max is scanned, and unselected gaps are skipped. For example,
        // a selection {2,5} scans 2..5 and returns [2,5].
        int lIdx1 = getSelectionModel().getMinSelectionIndex();
        int lIdx2 =  getSelectionModel().getMaxSelectionIndex();

        java.util.Vector lIndices = new java.util.Vector();
        for( int i = lIdx1; i <= lIdx2; i++ )
            if( getSelectionModel().isSelectedIndex( i ) )
                lIndices.add( Integer.valueOf(i) );

        int[] lResult = new int[lIndices.size()];
        for( int j = 0; j < lResult.length; j++ )
            lResult[j] = ((Integer)lIndices.get( j )).intValue();

        return lResult;
    }

    /**
     * @see com.dorviza.print.fasttrack.client.task.SelectionSource#getSelection()
     */
    public Object getSelection() {

        // check if we have anything selected
        if( getSelectionModel().isSelectionEmpty() )
            return null;

        // get all objects in the table for every display thumbnail
        int lIdx1 =  getSelectionModel().getMinSelectionIndex();
        int lIdx2 = getSelectionModel().getMaxSelectionIndex();

        java.util.Vector lIndices = new java.util.Vector();
        for( int i = lIdx1; i <= lIdx2; i++ )
            if( getSelectionModel().isSelectedIndex( i ) )
                lIndices.add(  Integer.valueOf( i ) );

        if (lIndices.size() == 0)
            return null;

        // get the job model
        BV_TableAdapter lModel = getModel();
        JM_Client lJobModel = lModel.getJobModel();
        // Without a job model there is nothing to resolve the keys against, so no selection is
        // reported.
        if( lJobModel == null ) 
            return null;

        // make the selection per object-type
        java.util.Hashtable lVos = new java.util.Hashtable();
        try {
            // The read lock is held while keys are read and grouped, and the finally block
            // releases it even when a thumb fails.
            lJobModel.lockRead();
            for (int i = 0; i < lIndices.size(); i++) {

                // A failing thumb is logged and skipped, and the other thumbs still contribute.
                try {
                    // get key object
                    Object lPrimaryKey = lModel.getThumbAt(((Integer) lIndices.get(i)).intValue()).getPrimaryKey();

                    // find the collection for this type or else create new
                    // collection
                    java.util.Iterator lObjects;
                    // A thumb's key is either one ValueObject or a Collection of them, and both
                    // are walked the same way. A non-ValueObject element fails the cast, so the
                    // rest of that thumb is skipped, but elements already added stay.
                    if (lPrimaryKey instanceof Collection)
                        lObjects = ((Collection) lPrimaryKey).iterator();
                    else {
                        LinkedList lSingleton = new LinkedList();
                        lSingleton.add(lPrimaryKey);
                        lObjects = lSingleton.iterator();
                    }

                    // add all elements to their entity collection
                    while (lObjects.hasNext()) {

                        // get the element type
                        ValueObject lV = (ValueObject) lObjects.next();
                        String lType = lV.getInfoElementType();

                        // add the element into the matching list
                        ValueObject.Collection lCollection = (ValueObject.Collection) lVos.get(lType);
                        if (lCollection == null) {
                            // Elements are grouped by info element type. For example, two thumbs
                            // of one type and one of another give two collections.
                            lCollection = lJobModel.createEmptyCollection(lType, new Vector());
                            lVos.put(lType, lCollection);
                        }

                        // add the element into its entity
                        lCollection.add(lV);
                    }
                } catch (Exception e) {
                    JM_Log.error(e.getMessage(), e);
                }
            }

            int lResultCount = lVos.keySet().size();

            // return the real selection
            // contains a collection of collections
            if( lResultCount > 1 ) {
                ValueObject.Collection[] lResult = new ValueObject.Collection[ lResultCount ];
                int i = 0;

                java.util.Iterator lIter = lVos.entrySet().iterator();
                while( lIter.hasNext()) {
                    java.util.Map.Entry lEntry = (java.util.Map.Entry)lIter.next();
                    lResult[ i++ ] = (ValueObject.Collection)lEntry.getValue();
                }

                return lResult;
                }

            // return a VO collection
            if( lResultCount == 1 ) {
                return ((Map.Entry) lVos.entrySet().iterator().next()).getValue();
                }

            return null;
            }
        finally {
            lJobModel.unlockRead();
            }

    }

    /**
     * Get the frame for which this thumbnail panel is shown
     */
    public PL_TFrame getFrame() {

        // The frame is cached once found; a null result is looked up again on the next call. The
        // lookup uses the frame source table when one was given.
        if( iFrame == null )
            iFrame = BV_Table.getFrame( iFrameSource == null ? this : iFrameSource );

        return iFrame;
    }

    /**
     * Get the thumbnail at a specified position
     */
    public BV_Thumb getThumbnailAt( int aX, int aY ) {

        // find the thumbnail shown at the location
        Component lChild = getComponentAt( aX, aY );
        // getComponentAt returns the panel itself over borders and gaps, so those positions give
        // null.
        if( !(lChild instanceof BV_Thumb) )
            return null;

        return (BV_Thumb)lChild;
    }

    /**
      * Get the thumbnail at a specified index
     */
    public BV_Thumb getThumbnail( int ind ) {
    	// An index outside the children gives null, logged at debug level, instead of an
    	// exception.
    	BV_Thumb bv = null;
    	try {
    		bv = (BV_Thumb)getComponent(ind);
    	} catch (Exception e) {
    		// oops, not found.
    		JM_Log.debug("Could not find thumbnail for idx" + ind);
    	}
    	return bv;
    }
    /**
     * Show all selected thumbnails
     */
    public void thumbSelection( int aIdx1, int aIdx2 ) {

        // update the selection state of each thumb in the range
        Component[] lChildren = getComponents();
        // The loop is bounded by the child count because the event range can reach past the last
        // thumb.
        for( int i = aIdx1; (i <= aIdx2) && (i < lChildren.length); i++ ) {
            BV_Thumb lThumb = (BV_Thumb)lChildren[ i ];
            lThumb.setSelected( getSelectionModel().isSelectedIndex( i ) );
        }
    }

    /**
     * Show all focussed thumbnails
     */
    public void thumbFocus( boolean aVisible ) {

        // update the focus state of each thumb
        Component[] lChildren = getComponents();
        for( int i = 0; i < lChildren.length; i++ ) {
            BV_Thumb lThumb = (BV_Thumb)lChildren[ i ];
            lThumb.setParentFocused( aVisible );
        }
    }

    /** Prepare to add rows */
    public void clearRowsPosition() {
	// Row positions are y offsets measured from the top inset, one per row. The layout refills
	// them through clearRowsPosition and addRowPosition, and Up/Down treat entry row-1 as the row
	// above.
	iRowsPosition.removeAllElements();
    }
    /** add row position */
    public void addRowPosition(int ypos) {
	iRowsPosition.add(Integer.valueOf(ypos));
    }
    /** counts the rows in this layout */
    public int getRowCount() {
	return iRowsPosition.size();
    }
    /** gives the position of a row in the current layout */
    public int getRowPosition( int row) {
	return iRowsPosition.get(row).intValue();
    }
    /** gives the row of a thumbnail */
    public int getRow( int thumbnail) {
	BV_Thumb v = getModel().getThumbAt(thumbnail);
	return getRow(v);
    }
    /** gives the row of a thumbnail */
    public int getRow( BV_Thumb v) {
	if (v == null) return -1;
	// A thumb belongs to a row only when its top, less the top inset, equals a recorded row
	// position exactly; otherwise the result is -1.
	int ypos = v.getLocation().y-this.getInsets().top;
	if (iRowsPosition.contains(ypos)) {
	    return iRowsPosition.indexOf(ypos);
	}
	return -1;
    }

    //==========================================================================
    // EVENT HANDLING
    //==========================================================================
    private class ListSelectionHandler
        implements ListSelectionListener
        {

        /**
         * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
         */
        public void valueChanged(
            ListSelectionEvent aEvent )
            {

            // check: start of new action?
            if( aEvent.getValueIsAdjusting() )
                return;

            // adjust rows which changed selection
            int lIdx1 = aEvent.getFirstIndex();
            int lIdx2 = aEvent.getLastIndex();

            // change the appearance
            thumbSelection( lIdx1, lIdx2 );

            // propagate change to other observers
            propagateSelection();
            }

        } // END OF CLASS

    /**
     * Custom paint used to display a simple line between all rows
     */
    public void paint(Graphics g) {
        // Separators are painted after the children so they are drawn over them.
        super.paint(g);
        Rectangle rect = getBounds();
        g.setColor(java.awt.Color.LIGHT_GRAY);
        // The line sits half the top inset above each row's thumbs. With a top inset of 10 and a
        // row position of 120, the thumbs start at y 130 and the line is at 125. The first row
        // gets no line.
        int toprowinsets = getInsets().top/2;
        for(int i = 1; i<getRowCount(); i++) {
            int ypos=getRowPosition(i)+toprowinsets;
            g.drawLine(2, ypos, rect.width-4, ypos);
        }
    }

    /**
     * Let our thumbnail control the tooltip.
     */
    public String getToolTipText(MouseEvent event) {
	    // The empty tooltip text set in the constructor keeps this panel registered for tooltips,
	    // and null here means tooltips were switched off. The text shown comes from the child
	    // under the mouse, using the event converted to the child's coordinates.
	    if( super.getToolTipText() == null )
            return null;

	    // check if we are on some thumbnail which is sensitive to tooltips
	    Point lPoint = event.getPoint();
	    Component lParent = this;
	    Component lChild = lParent.getComponentAt(lPoint.x, lPoint.y );
	    if (lChild != lParent && lChild instanceof JComponent) {
	        MouseEvent newEvent;
	        newEvent = SwingUtilities.convertMouseEvent(lParent, event, lChild);
	        return ((JComponent)lChild).getToolTipText(newEvent);
	    }

        return null;
    }

    /**
     * Get the preferred viewport size
     */
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /**
     * Should the viewport be tracking the height
     */
    public boolean getScrollableTracksViewportHeight() {

        // is the parent really a viewport?
        if( !(getParent() instanceof JViewport) )
            return false;

        // check if the parent is larger than our size
        // => we don't need to force to use the full height
        JViewport lPort = (JViewport)getParent();
        // The height is stretched to the viewport only when the viewport is taller than the
        // content, so short content fills the view and tall content scrolls.
        return lPort.getHeight() > getPreferredScrollableViewportSize().height;
    }

    /**
     * Should the viewport be tracking the width
     */
    public boolean getScrollableTracksViewportWidth() {
        // The width always follows the viewport, so there is no horizontal scrolling.
        return true;
        }

    /**
     * Get the unit increment when scrolling the normal way
     */
    public int getScrollableUnitIncrement(
        Rectangle      aRect,
        int            aOrientation,
        int            aDirection )
        {

        // get any child and use that size as increment
        Component lChild = getComponentCount() > 0 ? getComponent( 0 ) : null;
        // One step is the first child's preferred height plus the top inset. For example, a
        // 120-pixel thumb with a 10-pixel inset scrolls 130 pixels.
        if (lChild != null)
            return lChild.getPreferredSize().height + getInsets().top;

        return 17;
    }

    /**
     * Default blockincrement, hardcoded value ok
     */
    public int getScrollableBlockIncrement(
        Rectangle      aRect,
        int            aOrientation,
        int            aDirection )
        {

        // A block scroll moves one visible page in the given orientation.
        return aOrientation == SwingConstants.VERTICAL
            ? aRect.height
            : aRect.width;
    }

    /**
     * Make sure the thumb at this index is fully visible
     */
    public void scrollThumbToVisible( int aThumb ) {
        // The index is resolved through the model, and a null thumb is ignored.
        scrollThumbToVisible( getModel().getThumbAt( aThumb ) );
    }

    /**
     * Make sure this thumb bound is fully visible
     */
    public void scrollThumbToVisible( BV_Thumb aThumb ) {

        // check if we have enough thumb
        if( aThumb == null )
            return;

        // make sure the thumb is fully visible
        Rectangle rect = aThumb.getBounds();
        scrollRectToVisible( rect );
    }

    /**
     * Event handling: Model changed
     *
     * @see com.dorviza.print.fasttrack.client.plugins.baseview.BV_ThumbsModelListener#thumbsChanged(com.dorviza.print.fasttrack.client.plugins.baseview.BV_ThumbsModelEvent)
     */
    private class ThumbsChangedHandler
        implements BV_ThumbsModelListener
        {

        /**
         * @see com.dorviza.print.fasttrack.client.plugins.baseview.BV_ThumbsModelListener#thumbsChanged(com.dorviza.print.fasttrack.client.plugins.baseview.BV_ThumbsModelEvent)
         */
        public void thumbsChanged(
            BV_ThumbsModelEvent aEvent )
            {

            JM_Log.debug( "thumbsChanged: " +
                "removed = " + aEvent.getRemovedIdx().length +
                " inserted = " + aEvent.getInsertedIdx().length );

            // disable any selection event until all thumbs
            // are changed
            getSelectionModel().setValueIsAdjusting( true );

            // remove thumbs from the view
            int[] lRemoved = aEvent.getRemovedIdx();
            // Each removal shifts later children and selection indices down, so every index is
            // read against the state left by the previous removal.
            for( int i = 0; i < lRemoved.length; i++ ) {
                remove( lRemoved[i] );
                getSelectionModel().removeIndexInterval( lRemoved[i], lRemoved[i] );
            }

            // add thumbs to the view and select
            int[] lInserted = aEvent.getInsertedIdx();
            for( int i = 0; i < lInserted.length; i++ ) {
                // Each thumb goes in at its model index so child and thumb indices stay aligned,
                // and a matching index is inserted in the selection model.
                add( iModel.getThumbAt( lInserted[i] ), lInserted[i] );
                getSelectionModel().insertIndexInterval( lInserted[i], 1, true );
            }

            // enable selection events
            getSelectionModel().setValueIsAdjusting( false );

            // repaint
            revalidate();
            repaint();
        }

    } // END OF CLASS

    /**
     * Focus handling
     */
    private class FocusHandler
        implements FocusListener
        {

        /**
         * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
         */
        public void focusGained( FocusEvent aEvent ) {

            // visually mark the thumbnail as focussed
            thumbFocus( true );

            // propagate to observers
            propagateSelection();
        }

        /**
         * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
         */
        public void focusLost( FocusEvent aEvent ) {

            // remove the focus markup
            thumbFocus( false );
        }

    } // END OF CLASS FocusHandler

    /**
     * Listener to the job
     */
    private class JobHandler implements JM_JobListener {

        /**
         * @see com.dorviza.print.fasttrack.client.JobModel.JM_JobListener#jobChanged(com.barco.bg.core.server.ui.pilot2.PL_TFrame, com.dorviza.print.fasttrack.client.JobModel.JM_Client, com.dorviza.print.fasttrack.client.JobModel.JM_Client, boolean)
         */
        public void jobChanged(PL_TFrame aFrame, JM_Client aOldJob, JM_Client aNewJob, boolean aClose) {

            // check if we are registered to the frame
            if( !aFrame.equals( getFrame() ) )
                return;

            // get the model
            BV_TableAdapter lModel = getModel();

            // disconnect from the old client
            if( aOldJob != aNewJob && aOldJob != null ) {
                // Old listeners are detached only when the job actually changes. The model is
                // always attached to the new job.
                aOldJob.removeSyncListener( lModel );
                aOldJob.removeThumbnailListener( lModel );
                }

            // listen to changes in the job
            if( aNewJob != null ) {
                aNewJob.addSyncListener( lModel );
                aNewJob.addThumbnailListener( lModel );
                }

            // make a new connection with the local model
            lModel.setJobModel( aNewJob == null ? null : aNewJob, aClose );
        }

    } // END OF CLASS

    /**
     * Stops listening to job changes
     */
    public void dispose() {
        // Call this when the panel is discarded, because the constructor registered the job
        // listener with the manager singleton.
        JM_Manager.getInstance().removeJobListener( iJobHandler );
    }

    /**
     * Keyboard handling
     */
    private class  KeyHandler
        implements KeyListener
        {

        private int iStartSelection = -1;

        /**
         * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
         */
        public void keyPressed(
            KeyEvent aEvent )
            {

            int lCount = 0;

            switch( aEvent.getKeyCode() ) {

                // track whether we start from scratch or can reuse this information
                case KeyEvent.VK_SHIFT:
                    // Pressing Shift fixes the anchor for range selection: the current lead, or 0
                    // when there is none. Shift with an arrow then selects from this anchor to the
                    // new lead.
                    iStartSelection = getSelectionModel().getLeadSelectionIndex();
                    if( iStartSelection < 0 )
                        iStartSelection = 0;
                    aEvent.consume();
                    break;

                case KeyEvent.VK_RIGHT:
                    // move selection to the next thumb
                    lCount = getSelectionModel().getLeadSelectionIndex();
                    // Right stops at the last thumb and reselects it.
                    if( lCount < (getModel().getThumbCount() - 1) )
                        lCount++;

                    // update selection
                    processSelection( aEvent.getModifiersEx(), lCount );
                    aEvent.consume();
                    break;

                case KeyEvent.VK_LEFT:
                    // move selection to the previous thumb
                    lCount = getSelectionModel().getLeadSelectionIndex();
                    // Left stops at the first thumb.
                    if( lCount > 0 )
                        lCount--;

                    // update selection
                    processSelection( aEvent.getModifiersEx(), lCount );
                    aEvent.consume();
                    break;

                case KeyEvent.VK_HOME:
                    getSelectionModel().getLeadSelectionIndex();
                    processSelection( aEvent.getModifiersEx(), 0 );
                    aEvent.consume();
                    break;

                case KeyEvent.VK_END:
                    lCount = getSelectionModel().getLeadSelectionIndex();
                    // End targets the last thumb whatever the lead is.
                    lCount = getModel().getThumbCount() - 1;

                    // update selection
                    processSelection( aEvent.getModifiersEx(), lCount );
                    aEvent.consume();
                    break;

                case KeyEvent.VK_UP:
                    lCount = getSelectionModel().getLeadSelectionIndex();
                    if (lCount < 0)
                        processSelection( aEvent.getModifiersEx(), 0 );
                    else {
                        BV_Thumb thumb = getModel().getThumbAt(lCount);
                        int row = getRow(thumb);
                        if (row > 0) {
                            Point location = thumb.getLocation();
                            // Probes the row above at the lead thumb's x in panel coordinates. If
                            // that spot is a gap, it tries one thumb width to the right, then half
                            // a width to the left. If every probe misses, the selection stays but
                            // the key is still consumed.
                            location.y = getRowPosition(row-1) + getInsets().top;
                            BV_Thumb target = getThumbnailAt(location.x, location.y);
                            if (target == null)
                                target = getThumbnailAt(location.x + thumb.getWidth(), location.y);
                            if (target == null)
                                target = getThumbnailAt(location.x - thumb.getWidth()/2, location.y);
                            if (target != null) {
                                int idx = getModel().getIndexOfThumb(target);
                                processSelection( aEvent.getModifiersEx(), idx );
                            }
                        }
                    }
                    aEvent.consume();
                    break;
                case KeyEvent.VK_DOWN:
                    lCount = getSelectionModel().getLeadSelectionIndex();
                    if (lCount < 0)
                        processSelection( aEvent.getModifiersEx(), 0 );
                    else {
                        // use the top of the leadIdxThumbnail to
                        // find the thumb in the next row.
                        BV_Thumb thumb = getModel().getThumbAt(lCount);
                        int row = getRow(thumb);
                        // Down does nothing from the last row, and a thumb with no matching row
                        // gives -1, which is treated as row 0.
                        if (row < getRowCount()-1) {
                            Point location = thumb.getLocation();
                            // Same probing as Up, one row lower.
                            location.y = getRowPosition(row+1) + getInsets().top;
                            BV_Thumb target = getThumbnailAt(location.x, location.y);
                            if (target == null)
                                target = getThumbnailAt(location.x + thumb.getWidth(), location.y);
                            if (target == null)
                                target = getThumbnailAt(location.x - thumb.getWidth()/2, location.y);
                            if (target != null) {
                                int idx = getModel().getIndexOfThumb(target);
                                processSelection( aEvent.getModifiersEx(), idx );
                            }
                        }
                    }
                    aEvent.consume();
                    break;
            }
        }

        /**
         * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
         */
        public void keyReleased(
            KeyEvent aEvent )
            {
        }

        /**
         * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
         */
        public void keyTyped(
            KeyEvent aEvent )
            {
        }

        /**
         * Change the selection.
         *
         * Note: Assume the new selection has been determined.
         */
        private void processSelection(
            int aModifiers,
            int aSelected )
            {

            // check whether the shift is pressed to determine
            // whether we need to add the selected value { earlier .. aSelected}
            // or we need to start a new selection {aSelected .. aSelected}
            if( (aModifiers & KeyEvent.SHIFT_DOWN_MASK) > 0 ) {
                // With Shift, the range runs from the anchor recorded on the Shift press to the
                // target, and the target becomes the lead.
                getSelectionModel().setSelectionInterval( iStartSelection, aSelected );
                getSelectionModel().setLeadSelectionIndex( aSelected );
            }
            else {
                // Without Shift, only the target is selected.
                getSelectionModel().setSelectionInterval( aSelected, aSelected );
                getSelectionModel().setLeadSelectionIndex( aSelected );
            }

            // make sure the thumb is visible
            scrollThumbToVisible( aSelected );
            }
        } // END OF CLASS

    /**
     * Let's include a mapping to allow select-all
     */
    private class SelectAllAction extends AbstractAction {

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            // Selects every thumb, from 0 to count-1.
            getSelectionModel().setSelectionInterval( 0, getModel().getThumbCount()-1 );
        }

    } // END OF CLASS

    /**
     * Propagate the selection to the observers
     */
    private void propagateSelection() {

        // without a frame there is nobody to notify
        if( getFrame() == null )
            return;

        // Get me the a correctly prepared taskserver
        TaskLauncherClient lTaskServer = JM_Manager.getInstance().getTaskLauncherClient( getFrame() );
        TaskLauncherClient.SelectionObserver lObj = lTaskServer.getSelectionObserver( this );
        // Only the observer holding focus pushes its selection, so a panel without focus does not
        // overwrite the active one.
        if( !lObj.hasFocus() )
            return;

        // Update
        lTaskServer.updateSelection( lObj );
    }

} // END OF CLASS
