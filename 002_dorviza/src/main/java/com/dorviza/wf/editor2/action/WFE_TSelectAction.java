package com.dorviza.wf.editor2.action;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.widget.Widget;

/**
 * Selects on a left click (Ctrl or Shift inverts the selection). With trapRightClick, a right click
 * selects too, but keeps a selection that already holds the clicked element, so that the pop-up
 * menu acts on the whole selection.
 */
public class WFE_TSelectAction extends WidgetAction.Adapter
{
    private WFE_TSelectProvider iProvider;
    private boolean iTrapRightClick;

    public WFE_TSelectAction( WFE_TSelectProvider aProvider, boolean aTrapRightClick )
    {
        iProvider = aProvider;
        iTrapRightClick = aTrapRightClick;
    }

    @Override
    public State mousePressed( Widget aWidget, WidgetMouseEvent aEvent )
    {
        boolean invert = ( aEvent.getModifiersEx() & ( InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK | InputEvent.META_DOWN_MASK ) ) != 0;
        if ( aEvent.getButton() == MouseEvent.BUTTON1 )
        {
            if ( !iProvider.isSelectionAllowed( aWidget, aEvent.getPoint(), invert ) )
                return State.REJECTED;
            iProvider.select( aWidget, aEvent.getPoint(), invert );
            // Other actions of the widget (move, rename, ...) still get the press.
            return State.CHAIN_ONLY;
        }
        if ( iTrapRightClick && aEvent.getButton() == MouseEvent.BUTTON3 )
        {
            if ( iProvider.isSelectionAllowed( aWidget, aEvent.getPoint(), false ) )
                iProvider.select( aWidget, aEvent.getPoint(), false );
            return State.CHAIN_ONLY;
        }
        return State.REJECTED;
    }
}
