package com.dorviza.wf.editor2.widget;

import com.dorviza.wf.editor2.model.WFE_IEdge;
import com.dorviza.wf.editor2.model.WFE_INode;
import com.dorviza.wf.editor2.model.WFE_IPin;
import com.dorviza.wf.editor2.model.WFE_TFeedback;
import com.dorviza.wf.editor2.model.WFE_TOperation;
import com.dorviza.wf.editor2.model.WFE_TStickyNote;

import org.netbeans.api.visual.widget.Scene;

/**
 * Supplied by the host: creates the widgets of the scene's elements. The scene sets the model on
 * each widget itself.
 */
public interface WFE_IWidgetFactory {

    public abstract WFE_INodeWidget createNodeWidget(WFE_INode node, Scene scene) throws Exception;

    /**
     * May return null for pins that are not shown (such as internal channels).
     */
    public abstract WFE_IPinWidget createPinWidget(WFE_IPin pin, Scene scene) throws Exception;

    public abstract WFE_IEdgeWidget createEdgeWidget(WFE_IEdge edge, Scene scene) throws Exception;

    public abstract WFE_TFeedbackWidget createFeedbackWidget(WFE_TFeedback feedback, Scene scene) throws Exception;

    public abstract WFE_TOperationWidget createOperationWidget(WFE_TOperation operation, Scene scene) throws Exception;

    public abstract WFE_TStickyNoteWidget createStickyNoteWidget(WFE_TStickyNote note, Scene scene) throws Exception;
}
