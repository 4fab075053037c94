/*
 * Lets the user drag the target end of one edge and move the targets of a group of edges that end
 * on the same pin. isTargetReconnectable builds the group in mEdges, with the dragged edge at
 * index 0, and records the matching sources in mSources. reconnectingStarted records the old
 * target. Each isReplacementWidget call refills mNewTargets in the same order. reconnect then
 * retargets or removes each edge and posts one compound undo edit. The decorator reads these lists
 * by index, so they must stay aligned.
 */
package com.dorviza.wf.editor2.action;

import com.dorviza.wf.editor2.anchor.WFE_TFanAnchor;
import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.loc.WFE_TLoc;
import com.dorviza.wf.editor2.model.WFE_IEdge;
import com.dorviza.wf.editor2.model.WFE_INode;
import com.dorviza.wf.editor2.model.WFE_IPin;
import com.dorviza.wf.editor2.model.WFE_TOutputChannel;
import com.dorviza.wf.editor2.widget.WFE_IEdgeWidget;
import com.dorviza.wf.editor2.widget.WFE_IPinWidget;
import com.dorviza.wf.editor2.widget.WFE_TLandingZoneWidget;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

import org.netbeans.api.visual.action.ConnectorState;
import org.netbeans.api.visual.action.ReconnectProvider;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

public class WFE_TEdgeMultiReconnectProvider implements ReconnectProvider
{
    private WFE_IGraphPinScene mScene;
    /**
     * The edges moved together, with the dragged edge first; mSources and mNewTargets hold one
     * entry per edge at the same index. All three are null until the first isTargetReconnectable
     * call.
     */
    private ArrayList<WFE_IEdge> mEdges = null;
    private ArrayList<WFE_IPin> mSources = null;
    private ArrayList<WFE_IPin> mNewTargets = null;
    /**
     * Target pin of the dragged edge when the drag began; every edge collected in mEdges ends on
     * this pin.
     */
    private WFE_IPin mOldTarget = null;

    public WFE_TEdgeMultiReconnectProvider(WFE_IGraphPinScene pScene)
    {
        super();
        mScene = pScene;
    }
    
    /*
     * @see org.netbeans.api.visual.action.ReconnectProvider#hasCustomReplacementWidgetResolver(org.netbeans.api.visual.widget.Scene)
     */
    public boolean hasCustomReplacementWidgetResolver(Scene pScene)
    {
        // Returning false leaves the search for the widget under the pointer to the library, so
        // resolveReplacementWidget is not consulted.
        return false;
    }

    /*
     * @see org.netbeans.api.visual.action.ReconnectProvider#isReplacementWidget(org.netbeans.api.visual.widget.ConnectionWidget, org.netbeans.api.visual.widget.Widget, boolean)
     */
    public ConnectorState isReplacementWidget(ConnectionWidget pWidget, Widget pNewWidget, boolean pIsSource)
    {
        Object aNewTarget = null;
        // A landing zone stands for its node. It counts as the old target only when that node owns
        // the old target pin; otherwise the per-source checks below decide using the landing zone
        // widget itself.
        if (pNewWidget instanceof WFE_TLandingZoneWidget)
        {
            WFE_INode aNode = ((WFE_TLandingZoneWidget)pNewWidget).getNode();
            if (mScene.getNodePinsEx(aNode).contains(mOldTarget))
            {
                aNewTarget = mOldTarget;
            }
        }
        else
        {
            aNewTarget = mScene.findObject(pNewWidget);
        }
        
        // Rebuilt on every call, so the list reflects the latest widget under the pointer.
        mNewTargets = new ArrayList<WFE_IPin>(mEdges.size());

        // Dropping back on the old pin accepts and keeps every edge where it is; reconnect then
        // finds no changed target and posts no edit.
        if (aNewTarget != null && aNewTarget == mOldTarget)
        {
            for (int i = 0; i < mEdges.size(); i++)
            {
                mNewTargets.add(mOldTarget);
            }
            return ConnectorState.ACCEPT;
        }
        
        // Each source is checked on its own with a pin connect provider, and whatever target it
        // resolves, possibly null, is stored at that source's index.
        WFE_TPinConnectProvider aConnectProvider = new WFE_TPinConnectProvider(mScene);
        HashSet<ConnectorState> aStates = new HashSet<ConnectorState>();
        Iterator<WFE_IPin> it = mSources.iterator();
        while (it.hasNext())
        {
            WFE_IPin aSource = it.next();
            Widget aSourceWidget = mScene.findWidget(aSource);
            aConnectProvider.setSource(aSource);
            aStates.add(aConnectProvider.isTargetWidget(aSourceWidget, pNewWidget));
            mNewTargets.add(aConnectProvider.getTarget());
        }
        
        // One accepting source is enough: three sources with states REJECT, ACCEPT and REJECT give
        // ACCEPT. The per-source targets stay as resolved, and reconnect deletes an edge whose
        // entry is null.
        if (aStates.contains(ConnectorState.ACCEPT))
            return ConnectorState.ACCEPT;
        else
            return ConnectorState.REJECT;
    }

    /*
     * @see org.netbeans.api.visual.action.ReconnectProvider#isSourceReconnectable(org.netbeans.api.visual.widget.ConnectionWidget)
     */
    public boolean isSourceReconnectable(ConnectionWidget pWidget)
    {
        // Only the target end of an edge can be dragged.
        return false;
    }

    /*
     * @see org.netbeans.api.visual.action.ReconnectProvider#isTargetReconnectable(org.netbeans.api.visual.widget.ConnectionWidget)
     */
    public boolean isTargetReconnectable(ConnectionWidget pWidget)
    {
        WFE_IEdgeWidget aWidget = (WFE_IEdgeWidget)pWidget;
        WFE_IEdge anEdge = aWidget.getModel();
        WFE_IPin aPin = mScene.getEdgeTarget(anEdge);
        
        Collection<WFE_IEdge> aPinEdges;
        
        // In selectedSourceNodes mode, when the dragged edge's source node is selected, the group
        // is limited to edges into this pin whose source node is also selected; otherwise the
        // dragged edge moves alone.
        if ("selectedSourceNodes".equals(aPin.getClientProperty("edgeReconnectMode")))
        {
            Set<?> aSet = mScene.getSelectedObjects();
            WFE_IPin aSource = mScene.getEdgeSource(anEdge);
            WFE_INode aNode = mScene.getPinNode(aSource);
            if (aSet.contains(aNode))
            {
                Collection<WFE_IEdge> aFanEdges = mScene.findPinEdges(aPin, false, true);
                aPinEdges = new ArrayList<WFE_IEdge>(aFanEdges.size());
                Iterator<WFE_IEdge> it = aFanEdges.iterator();
                while (it.hasNext())
                {
                    WFE_IEdge anEdge2 = it.next();
                    WFE_IPin aSource2 = mScene.getEdgeSource(anEdge2);
                    WFE_INode aNode2 = mScene.getPinNode(aSource2);
                    if (aSet.contains(aNode2))
                    {
                        aPinEdges.add(anEdge2);
                    }
                }
            }
            else
            {
                aPinEdges = Collections.singleton(anEdge);
            }
        }
        else
        {
            // Without that mode, every edge the scene finds on the target pin moves together.
            aPinEdges = mScene.findPinEdges(aPin, false, true);
        }

        // An edgeReconnectGroup property keeps only edges whose source is an output channel with
        // that ID; e.g. with group "ok", edges from channel "error" and from pins that are not
        // channels are dropped.
        String aGroup = (String) aPin.getClientProperty("edgeReconnectGroup");
        if (aGroup != null)
        {
            ArrayList<WFE_IEdge> anEdges = new ArrayList<WFE_IEdge>(aPinEdges.size());
            Iterator<WFE_IEdge> it = aPinEdges.iterator();
            while (it.hasNext())
            {
                WFE_IEdge anEdge2 = it.next();
                WFE_IPin aPin2 = mScene.getEdgeSource(anEdge2);
                if (aPin2 instanceof WFE_TOutputChannel)
                {
                    WFE_TOutputChannel aChannel = (WFE_TOutputChannel) aPin2;
                    if (aChannel.getID().equals(aGroup))
                    {
                        anEdges.add(anEdge2);
                    }
                }
            }
            aPinEdges = anEdges;
        }
        
        // Copies the collection into a new list, so the removals below do not touch the scene's
        // collection or the singleton.
        mEdges = new ArrayList<WFE_IEdge>(aPinEdges);
        
        // The dragged edge is removed and re-added at index 0, so it stays in the group even if
        // the filters dropped it, and it appears only once.
        mEdges.remove(anEdge);
        mEdges.add(0, anEdge);
        
        // Sources are captured now, so undo can restore an edge that reconnect later removes.
        mSources = new ArrayList<WFE_IPin>(mEdges.size());
        Iterator<WFE_IEdge> it = mEdges.iterator();
        while (it.hasNext())
        {
            WFE_IEdge anEdge2 = it.next();
            WFE_IPin aPin2 = mScene.getEdgeSource(anEdge2);
            mSources.add(aPin2);
        }
        
        // Always true: the target end of any edge can start a drag.
        return true;
    }

    /*
     * @see org.netbeans.api.visual.action.ReconnectProvider#reconnect(org.netbeans.api.visual.widget.ConnectionWidget, org.netbeans.api.visual.widget.Widget, boolean)
     */
    public void reconnect(ConnectionWidget pWidget, Widget pNewWidget, boolean pIsSource)
    {
        // Only edges whose target actually changes get a ReconnectEdit; the compound edit is
        // closed before the scene is changed.
        MultiReconnectEdit anEdit = new MultiReconnectEdit();
        
        for (int i = 0; i < mEdges.size(); i++)
        {
            if (mOldTarget != mNewTargets.get(i))
            {
                anEdit.addEdit(new ReconnectEdit(mEdges.get(i), mSources.get(i), mOldTarget, mNewTargets.get(i)));
            }
        }
        
        anEdit.end();
        
        // A null new target deletes the edge; any other target replaces the old one, which may
        // mean setting the same pin again.
        for (int i = 0; i < mEdges.size(); i++)
        {
            if (mNewTargets.get(i) == null)
            {
                mScene.removeEdge(mEdges.get(i));
            }
            else
            {
                mScene.setEdgeTarget(mEdges.get(i), mNewTargets.get(i));
            }
        }
        
        // The undo event is fired only if at least one edge changed; the lastEdit override in
        // MultiReconnectEdit is what makes that method callable from this class.
        if (anEdit.lastEdit() != null)
        {
            UndoableEditEvent e = new UndoableEditEvent(mScene, anEdit);
            mScene.fireUndoableEditEvent(e);
        }
    }

    /*
     * @see org.netbeans.api.visual.action.ReconnectProvider#reconnectingFinished(org.netbeans.api.visual.widget.ConnectionWidget, boolean)
     */
    public void reconnectingFinished(ConnectionWidget pWidget, boolean pIsSource)
    {
        // Called before reconnect, also when the drag is cancelled: every edge gets back the style
        // of its old target and the others their anchor on it, as the decorator gives them there.
        // An edge that reconnect then moves gets its new anchor from the scene.
        WFE_IPinWidget aPinWidget = (WFE_IPinWidget) mScene.findWidget(mOldTarget);
        for (int i = 0; i < mEdges.size(); i++)
        {
            WFE_IEdgeWidget aWidget = (WFE_IEdgeWidget) mScene.findWidget(mEdges.get(i));
            // The old target's transitionsHidden flag sets the visibility of every edge in the
            // group.
            if ("1".equals(mOldTarget.getClientProperty("transitionsHidden")))
                aWidget.setStyle(WFE_IEdgeWidget.Style.HIDDEN);
            else
                aWidget.setStyle(WFE_IEdgeWidget.Style.NORMAL);
            if (i > 0)
                aWidget.setTargetAnchor(new WFE_TFanAnchor(aPinWidget, mScene));
        }
    }

    /*
     * @see org.netbeans.api.visual.action.ReconnectProvider#reconnectingStarted(org.netbeans.api.visual.widget.ConnectionWidget, boolean)
     */
    public void reconnectingStarted(ConnectionWidget pWidget, boolean pIsSource)
    {
        WFE_IEdgeWidget aWidget = (WFE_IEdgeWidget) pWidget;
        WFE_IEdge anEdge = aWidget.getModel();
        // Recorded at drag start, because isReplacementWidget, reconnect and reconnectingFinished
        // all compare against it.
        mOldTarget = mScene.getEdgeTarget(anEdge);
    }

    /*
     * @see org.netbeans.api.visual.action.ReconnectProvider#resolveReplacementWidget(org.netbeans.api.visual.widget.Scene, java.awt.Point)
     */
    public Widget resolveReplacementWidget(Scene pScene, Point pPoint)
    {
        // Not used
        return null;
    }


    /**
     * Read-only view of the current list for the decorator; it throws NullPointerException if no
     * group has been built yet.
     */
    public List<WFE_IEdge> getEdges()
    {
        return Collections.unmodifiableList(mEdges);
    }

    public List<WFE_IPin> getNewTargets()
    {
        return Collections.unmodifiableList(mNewTargets);
    }

    /**
     * Groups the per-edge edits of one drop into a single undo step.
     */
    private class MultiReconnectEdit extends CompoundEdit
    {
        public MultiReconnectEdit()
        {
            super();
        }

        /*
         * @see javax.swing.undo.CompoundEdit#getPresentationName()
         */
        @Override
        public String getPresentationName()
        {
            // Several changed edges get the plural reconnect label; a single one falls back to
            // CompoundEdit, which uses that edit's own name.
            if (edits.size() > 1)
            {
                return WFE_TLoc.translate("wfedit.action.reconnectTransitions");
            }
            else
            {
                return super.getPresentationName();
            }
        }

        /*
         * @see javax.swing.undo.CompoundEdit#lastEdit()
         */
        @Override
        protected UndoableEdit lastEdit()
        {
            return super.lastEdit();
        }
    }
    
    /**
     * Undo record for one edge, where a null new target marks a deletion.
     */
    private class ReconnectEdit extends AbstractUndoableEdit
    {
        private WFE_IEdge mEdge;
        private WFE_IPin mSource;
        private WFE_IPin mOldTarget;
        private WFE_IPin mNewTarget;
        
        public ReconnectEdit(WFE_IEdge pEdge, WFE_IPin pSource, WFE_IPin pOldTarget, WFE_IPin pNewTarget)
        {
            super();
            mEdge = pEdge;
            mSource = pSource;
            mOldTarget = pOldTarget;
            mNewTarget = pNewTarget;
        }

        /*
         * @see javax.swing.undo.AbstractUndoableEdit#getPresentationName()
         */
        @Override
        public String getPresentationName()
        {
            if (mNewTarget == null)
            {
                return WFE_TLoc.translate("wfedit.action.deleteTransition");
            }
            else
            {
                return WFE_TLoc.translate("wfedit.action.reconnectTransition");
            }
        }

        /*
         * @see javax.swing.undo.AbstractUndoableEdit#undo()
         */
        @Override
        public void undo() throws CannotUndoException
        {
            // super.undo checks the edit's state and throws if it cannot be undone, before the
            // scene is touched.
            super.undo();
            
            if (mNewTarget == null)
            {
                // Add the edge again
                mScene.addEdge(mEdge);
                // The edge is added back bare, so its saved source and old target must both be set
                // again.
                mScene.setEdgeSource(mEdge, mSource);
                mScene.setEdgeTarget(mEdge, mOldTarget);
            }
            else
            {
                mScene.setEdgeTarget(mEdge, mOldTarget);
            }
            
            // The scene is validated so its widgets reflect the restored edge.
            mScene.validate();
        }

        /*
         * @see javax.swing.undo.AbstractUndoableEdit#redo()
         */
        @Override
        public void redo() throws CannotRedoException
        {
            // super.redo checks the edit's state first and throws if it cannot be redone.
            super.redo();
            
            if (mNewTarget == null)
            {
                // Remove the edge again
                mScene.removeEdge(mEdge);
            }
            else
            {
                // Only the target is swapped, because the source and the edge's presence did not
                // change.
                mScene.setEdgeTarget(mEdge, mNewTarget);
            }
            
            mScene.validate();
        }
    }
}
