/*
 * Draws one workflow node on a graph scene: an image that is darkened while selected, a name label
 * with a rounded selection outline, info and alert labels, a parameter list, an operation queue
 * above the image, a landing zone and an indicator. setModel picks the image from the node's
 * enabled and broken state and places everything, and propertyChange keeps the pieces in step with
 * the node's property events. Only the image is a real child; the other pieces go into scene
 * layers passed to setLayers, so layoutDependentWidgets places each one in scene coordinates from
 * the node's preferred location. Feedback tokens and operations reach the queue through listeners
 * registered in setFeedback, and dispose detaches the layered pieces and those listeners.
 */
package com.dorviza.wf.editor2.widget;

import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.focusrenderers.BG_TFocusColor;
import com.dorviza.wf.editor2.action.general.WFE_TTextAreaInplaceEditorProvider;
import com.dorviza.wf.editor2.animator.WFE_IAnimator2;
import com.dorviza.wf.editor2.animator.WFE_TBouncer;
import com.dorviza.wf.editor2.animator.WFE_TScaler;
import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.loc.WFE_TLoc;
import com.dorviza.wf.editor2.model.WFE_IElement;
import com.dorviza.wf.editor2.model.WFE_IPin;
import com.dorviza.wf.editor2.model.WFE_TFeedback;
import com.dorviza.wf.editor2.model.WFE_TOperation;
import com.dorviza.wf.editor2.model.WFE_TToken;
import com.dorviza.wf.editor2.model.WFE_TWFNode;
import com.dorviza.wf.editor2.widget.general.WFE_TMultiLineLabelWidget;
import com.dorviza.wf.editor2.widget.general.WFE_TScalableImageWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.swing.UIManager;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.netbeans.api.visual.action.ActionFactory;
import org.netbeans.api.visual.action.TextFieldInplaceEditor;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.layout.Layout;
import org.netbeans.api.visual.layout.LayoutFactory;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

/**
 * Node widget whose one child is the image widget; name, info, alert, params, queue, landing zone
 * and indicator widgets are owned here but live in other layers and are repositioned by hand
 * whenever the node moves or changes size.
 */
public class WFE_TWFNodeWidget extends WFE_INodeWidget
{
    /**
     * Wrap width shared by the name, info and alert labels and by the in-place name editor, so
     * edited text wraps as the label will.
     */
    private static final int MAX_NAME_WIDTH = 100;

    /**
     * Pixels between the bottom of the image and the top of the name label.
     */
    private static final int IMAGE_NAME_VGAP = 3;

    /**
     * Channel offsets: input pins start at position.x - channelWidth + 8, so they overlap the
     * image by 8 px; output pins start 7 px inside the image's right edge, and consecutive output
     * pins overlap by 3 px.
     */
    private static final int INPUT_CHANNELS_VGAP = 0;
    private static final int INPUT_CHANNELS_HINSET = -8;
    private static final int OUTPUT_CHANNELS_VGAP = -3;
    private static final int OUTPUT_CHANNELS_HINSET = -7;

    /**
     * With actual and maximum size both 40x40, the hover target scale in notifyStateChanged works
     * out to 40/40 = 1.0 on both axes.
     */
    private static final Dimension IMAGE_ACTUAL_SIZE = new Dimension(40, 40);
    private static final Dimension IMAGE_MAX_SIZE = new Dimension(40, 40);

    /**
     * Darkened copy of mImage shown while selected; rebuilt every time mImage is replaced so a
     * selection change only has to swap the two.
     */
    private Image mSelectedImage;
    /**
     * Unselected image, picked from the node's enabled and broken flags (normal, broken,
     * gray-scale or broken gray-scale).
     */
    private Image mImage;
    /**
     * Feedback currently feeding the queue; while it is set, the handlers below are registered on
     * it and on each of its tokens, and they must be removed before it is replaced.
     */
    private WFE_TFeedback mFeedback;

    private WFE_TScalableImageWidget mImageWidget;
    private WFE_TMultiLineLabelWidget mNameWidget;
    private WFE_TMultiLineLabelWidget mInfoWidget;
    private WFE_TMultiLineLabelWidget mAlertWidget;
    private NameSelectionWidget mNameSelectionWidget;
    private QueueWidget mQueueWidget;
    private WFE_TLandingZoneWidget mLandingZoneWidget;
    private ParamsWidget mParamsWidget;
    private WFE_TIndicatorWidget mIndicatorWidget;

    /**
     * Handlers are kept as fields so the very same instances can be passed to the matching
     * remove-listener calls later.
     */
    private TokenHandler mTokenHandler = new TokenHandler();
    private TokenOperationHandler mTokenOperationHandler = new TokenOperationHandler();
    private FeedbackOperationHandler mFeedbackOperationHandler = new FeedbackOperationHandler();
    private ActiveChangeHandler mActiveChangeHandler = new ActiveChangeHandler();
    private EditUndoneRedoneHandler mEditUndoneRedoneHandler = new EditUndoneRedoneHandler();

    /**
     * Repeating bounce while the node requires attention; null whenever it is off, which is how
     * setRequiresAttention knows whether one is running.
     */
    private WFE_TBouncer mBouncer;
    /**
     * One-shot bounce played on undo and redo; created on first use and reused afterwards.
     */
    private WFE_TBouncer mUndoRedoBouncer;

    /**
     * Animates the image widget's scale when hover starts or ends.
     */
    private WFE_TScaler mScaler;

    public WFE_TWFNodeWidget(Scene scene)
    {
        super(scene);

        // The image widget draws at the actual size inside preferred bounds of the maximum size,
        // leaving room for the hover scaling.
        mImageWidget = new WFE_TScalableImageWidget(scene, IMAGE_ACTUAL_SIZE.width, IMAGE_ACTUAL_SIZE.height);
        mImageWidget.setPreferredBounds(new Rectangle(0, 0, IMAGE_MAX_SIZE.width, IMAGE_MAX_SIZE.height));
        mImageWidget.setAlignment(1);
        mNameWidget = new WFE_TMultiLineLabelWidget(scene, MAX_NAME_WIDTH);
        mInfoWidget = new WFE_TMultiLineLabelWidget(scene, MAX_NAME_WIDTH);
        mAlertWidget = new WFE_TMultiLineLabelWidget(scene, MAX_NAME_WIDTH);
        mNameSelectionWidget = new NameSelectionWidget(scene);
        mQueueWidget = new QueueWidget(scene);
        mLandingZoneWidget = new WFE_TLandingZoneWidget(scene);
        // In local coordinates the landing zone starts left of the image by channel width minus 8,
        // covering the input pin column; its width 40 - landingZoneX runs from there to the
        // image's right edge.
        int landingZoneX = -WFE_IWidgetConstants.SIZE_CHANNEL_WIDGET.width - INPUT_CHANNELS_HINSET;
        mLandingZoneWidget.setPreferredBounds(new Rectangle(landingZoneX, 0, IMAGE_MAX_SIZE.width - landingZoneX, IMAGE_MAX_SIZE.height));
        mParamsWidget = new ParamsWidget(scene);
        mIndicatorWidget = new WFE_TIndicatorWidget(scene);
        mIndicatorWidget.setVisible(false);

        // One in-place editor action serves two routes: clicking the name widget opens it
        // directly, and WFNodeRenameAction opens the same action from the keyboard on the node.
        WidgetAction action = ActionFactory.createInplaceEditorAction(new WFE_TTextAreaInplaceEditorProvider(new WFNodeNameInplaceEditor(), MAX_NAME_WIDTH));
        mNameWidget.getActions().addAction(action);
        getActions().addAction(new WFNodeRenameAction(action));

        // Only the image is added as a child; the other widgets are attached to scene layers in
        // setLayers.
        addChild(mImageWidget);
        ((WFE_IGraphPinScene) getScene()).addPropertyChangeListener("active", mActiveChangeHandler);
        // Keeps the selection outline's visibility in step with the name label, so hiding the name
        // also hides its outline.
        mNameWidget.addDependency(new Dependency() {
            public void revalidateDependency() {
                mNameSelectionWidget.setVisible(mNameWidget.isVisible());
        }});

        // The scaler drives mImageWidget's scale, read back in notifyStateChanged as the start of
        // each hover animation.
        mScaler = new WFE_TScaler(mImageWidget);
    }

    /**
     * Requires a non-null WFE_TWFNode: the cast and the node.isEnabled call fail otherwise. The
     * undo/redo listener is moved from the previous model to the new one so only the current node
     * bounces this widget.
     */
    public void setModel(WFE_IElement model)
    {
        WFE_TWFNode oldNode = (WFE_TWFNode) getModel();
        if (oldNode != null)
            oldNode.removeEditUndoneRedoneListener(mEditUndoneRedoneHandler);

        super.setModel(model);
        WFE_TWFNode node = (WFE_TWFNode) model;

        // Four-way choice: enabled picks the colour images, disabled the gray-scale ones, and
        // broken picks the broken variant of either.
        if (node.isEnabled())
            mImage = (node.isBroken() ? node.getBrokenImage() : node.getImage());
        else
            mImage = (node.isBroken() ? node.getBrokenGrayScaleImage() : node.getGrayScaleImage());
        // The widget starts showing the unselected image regardless of the current selection
        // state.
        mSelectedImage = ImageConversions.createSelectedImage(mImage);

        mImageWidget.setImage(mImage);
        mImageWidget.setToolTipText(node.getToolTipText());

        mNameWidget.setLabel(node.getName());
        // Colour depends on selection, on whether the scene is active and on the enabled flag; see
        // getNameFontColor.
        mNameWidget.setFontColor(getNameFontColor(getState().isSelected(), ((WFE_IGraphPinScene) getScene()).isActive(), node.isEnabled()));

        // A null alert message leaves the alert label's current text in place.
        if (node.getAlertMessage() != null)
            mAlertWidget.setLabel(node.getAlertMessage());
        setAlertFontColor(node.getAlertType());

        mLandingZoneWidget.setNode(node);

        mParamsWidget.setParams(node.getVisibleParams());

        // Runs after the labels and params have their new content so the measured sizes used for
        // centring are current.
        layoutDependentWidgets(node.getPreferredLocation());

        node.addEditUndoneRedoneListener(mEditUndoneRedoneHandler);
    }

    /**
     * Handles node property events after the superclass does. Events that can change a label's
     * size or the pin list (location, output channels, name, params, broken, image, alert message)
     * end with a relayout; tooltip, alert type and enabled only change appearance.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        super.propertyChange(evt);

        // The event's new value is used here rather than the model's getter, so the layout follows
        // the location carried by the event.
        if (evt.getPropertyName().equals("preferredLocation"))
            layoutDependentWidgets((Point) evt.getNewValue());
        else if (evt.getPropertyName().equals("outputChannels"))
            layoutDependentWidgets(((WFE_TWFNode) evt.getSource()).getPreferredLocation());
        else if (evt.getPropertyName().equals("name"))
        {
            // The new name is set before relayout so name, info, alert and params are re-centred
            // on the new label size.
            mNameWidget.setLabel((String) evt.getNewValue());
            layoutDependentWidgets(((WFE_TWFNode) evt.getSource()).getPreferredLocation());
        }
        else if (evt.getPropertyName().equals("requiresattention"))
            setRequiresAttention((Boolean) evt.getNewValue());
        else if (evt.getPropertyName().equals("feedback"))
            setFeedback((WFE_TFeedback) evt.getNewValue());
        else if (evt.getPropertyName().equals("visibleParams"))
        {
            // Params widget rebuilds its labels; the relayout below then re-centres it under the
            // alert label.
            mParamsWidget.setParams((String[][]) evt.getNewValue());
            layoutDependentWidgets(((WFE_TWFNode) evt.getSource()).getPreferredLocation());
        }
        else if (evt.getPropertyName().equals("broken"))
        {
            WFE_TWFNode node = (WFE_TWFNode) evt.getSource();
            // Unboxing: a null new value throws here.
            boolean isBroken = (Boolean) evt.getNewValue();
            if (node.isEnabled())
                mImage = (isBroken ? node.getBrokenImage() : node.getImage());
            else
                mImage = (isBroken ? node.getBrokenGrayScaleImage() : node.getGrayScaleImage());
            mSelectedImage = ImageConversions.createSelectedImage(mImage);
            // Shows whichever of the two fresh images matches the current selection state.
            if (getState().isSelected())
                mImageWidget.setImage(mSelectedImage);
            else
                mImageWidget.setImage(mImage);
            layoutDependentWidgets(node.getPreferredLocation());
        }
        else if (evt.getPropertyName().equals("image"))
        {
            WFE_TWFNode node = (WFE_TWFNode) evt.getSource();
            // The event's image replaces mImage directly, without the enabled or broken checks
            // used elsewhere.
            mImage = (Image) evt.getNewValue();
            mSelectedImage = ImageConversions.createSelectedImage(mImage);
            if (getState().isSelected())
                mImageWidget.setImage(mSelectedImage);
            else
                mImageWidget.setImage(mImage);
            layoutDependentWidgets(node.getPreferredLocation());
        }
        else if (evt.getPropertyName().equals("toolTipText"))
        {
            String toolTip = (String) evt.getNewValue();
            mImageWidget.setToolTipText(toolTip);
        }
        else if ("alertMessage".equals(evt.getPropertyName())) {
            String alertMessage = (String) evt.getNewValue();
            // Unlike setModel, a null message here blanks the label instead of leaving the old
            // text.
            if (alertMessage == null)
                alertMessage = "";
            mAlertWidget.setLabel(alertMessage);
            layoutDependentWidgets(((WFE_TWFNode) evt.getSource()).getPreferredLocation());
        }
        else if ("alertType".equals(evt.getPropertyName())) {
            setAlertFontColor((WFE_TWFNode.AlertType) evt.getNewValue());
        }
        else if ("enabled".equals(evt.getPropertyName())) {
            WFE_TWFNode node = (WFE_TWFNode) evt.getSource();
            boolean enabled = (Boolean) evt.getNewValue();
            if (enabled)
                mImage = (node.isBroken() ? node.getBrokenImage() : node.getImage());
            else
                mImage = (node.isBroken() ? node.getBrokenGrayScaleImage() : node.getGrayScaleImage());
            mSelectedImage = ImageConversions.createSelectedImage(mImage);
            if (getState().isSelected())
                mImageWidget.setImage(mSelectedImage);
            else
                mImageWidget.setImage(mImage);
            // Only the name colour changes; layout is unaffected because the name text is the
            // same.
            mNameWidget.setFontColor(getNameFontColor(getState().isSelected(), ((WFE_IGraphPinScene) getScene()).isActive(), enabled));
        }
        else if ("indicated".equals(evt.getPropertyName())) {
            boolean indicated = (Boolean) evt.getNewValue();
            // Indicator is shown before its animation starts and stopped before it is hidden.
            if (indicated) {
                mIndicatorWidget.setVisible(true);
                mIndicatorWidget.startAnimation();
            }
            else {
                mIndicatorWidget.stopAnimation();
                mIndicatorWidget.setVisible(false);
            }
        }
        else if ("requestAttention".equals(evt.getPropertyName())) {
            // Each event starts a fresh 300 ms pulse of the name selection outline;
            // RequestAttentionAnimator.stop restores its size and location afterwards.
            new RequestAttentionAnimator(getScene()).start(300);
        }
    }

    /**
     * Select, move and edit actions are all appended to this widget's action chain, so the order
     * of these calls sets the order in which the actions see events.
     */
    public void setSelectAction(WidgetAction action)
    {
        getActions().addAction(action);
    }

    public void setMoveAction(WidgetAction action)
    {
        getActions().addAction(action);
    }

    public void setEditAction(WidgetAction action)
    {
        getActions().addAction(action);
    }

    /**
     * Expects at least eight layers; indices 1, 3, 6 and 7 are used. The outline is added to layer
     * 3 before the name so the name paints on top of it.
     */
    public void setLayers(LayerWidget[] layers)
    {
        layers[3].addChild(mNameSelectionWidget);
        layers[3].addChild(mNameWidget);
        layers[3].addChild(mInfoWidget);
        layers[3].addChild(mAlertWidget);
        layers[3].addChild(mParamsWidget);
        layers[6].addChild(mQueueWidget);
        layers[1].addChild(mLandingZoneWidget);
        layers[7].addChild(mIndicatorWidget);
    }

    /**
     * Pins are not children here; their positions are set by layoutChannels.
     */
    public void addPinWidget(WFE_IPinWidget pinWidget)
    {
    }

    /**
     * Old listeners are removed while mFeedback still points at the old feedback. The queue is
     * then rebuilt from every token's operations followed by the feedback's own operations; a null
     * feedback just empties it. Listeners are added only after the queue is filled and the scene
     * validated.
     */
    public void setFeedback(WFE_TFeedback feedback)
    {
        if (mFeedback != null)
            removeFeedbackListeners();

        mFeedback = feedback;

        if (mFeedback != null)
        {
            mQueueWidget.clearOperations();
            for (WFE_TToken t : feedback.getTokens())
                for (WFE_TOperation op : t.getOperations())
                    mQueueWidget.addOperation(op);

            for (WFE_TOperation op : feedback.getOperations())
                mQueueWidget.addOperation(op);

        }
        else
            mQueueWidget.clearOperations();

        // Validates so the queue widgets have resolved bounds before any listener event arrives.
        getScene().validate();

        if (mFeedback != null)
        {
            mFeedback.addTokenListener(mTokenHandler);
            mFeedback.addOperationListener(mFeedbackOperationHandler);
            for (WFE_TToken t : mFeedback.getTokens())
                t.addOperationListener(mTokenOperationHandler);
        }
    }

    /**
     * Detaches from mFeedback and from the tokens it holds now, so it must run before mFeedback is
     * replaced.
     */
    private void removeFeedbackListeners()
    {
        mFeedback.removeTokenListener(mTokenHandler);
        mFeedback.removeOperationListener(mFeedbackOperationHandler);
        for (WFE_TToken t : mFeedback.getTokens())
            t.removeOperationListener(mTokenOperationHandler);
    }

    public void setOperationQueueCollapsed(boolean collapsed)
    {
        mQueueWidget.setCollapsed(collapsed);
    }

    /**
     * Removes the layered widgets, stops the indicator animation and the attention bounce, and
     * detaches every listener this widget registered on the feedback, the scene and the node.
     */
    public void dispose()
    {
        mNameWidget.removeFromParent();
        mInfoWidget.removeFromParent();
        mAlertWidget.removeFromParent();
        mNameSelectionWidget.removeFromParent();
        mLandingZoneWidget.removeFromParent();
        mParamsWidget.removeFromParent();
        mIndicatorWidget.stopAnimation();
        mIndicatorWidget.removeFromParent();
        if (mFeedback != null)
            removeFeedbackListeners();
        mQueueWidget.removeFromParent();
        setRequiresAttention(false);
        ((WFE_IGraphPinScene) getScene()).removePropertyChangeListener("active", mActiveChangeHandler);
        WFE_TWFNode node = (WFE_TWFNode) getModel();
        if (node != null)
            node.removeEditUndoneRedoneListener(mEditUndoneRedoneHandler);
    }

    /**
     * Reacts only to changes of the selected and hovered flags. Selecting swaps in the darkened
     * image, colours the outline by scene activity, and brings outline, name and then this widget
     * to the front in that order so the name stays above the outline.
     */
    protected void notifyStateChanged(ObjectState oldState, ObjectState newState)
    {
        if (oldState.isSelected() != newState.isSelected())
        {
            if (newState.isSelected())
            {
                mImageWidget.setImage(mSelectedImage);
                if (((WFE_IGraphPinScene) getScene()).isActive())
                    mNameSelectionWidget.setColor(UIManager.getColor("Table.selectionBackground"));
                else
                    mNameSelectionWidget.setColor(BG_TFocusColor.getInactiveSelectionBackground());
                mNameSelectionWidget.setSelected(true);
                mNameSelectionWidget.bringToFront();
                mNameWidget.bringToFront();
                bringToFront();
            }
            else
            {
                mImageWidget.setImage(mImage);
                mNameSelectionWidget.setSelected(false);
            }

            // Recomputed for selecting and deselecting alike, from the new selection state.
            mNameWidget.setFontColor(getNameFontColor(newState.isSelected(), ((WFE_IGraphPinScene) getScene()).isActive(), getModel().isEnabled()));
        }

        if (oldState.isHovered() != newState.isHovered())
        {
            if (newState.isHovered())
            {
                // Both hover animations start from the image's current scale, so a hover that ends
                // mid-animation reverses smoothly from wherever it is.
                double targetScalingFactorX = ((double) IMAGE_MAX_SIZE.width) / IMAGE_ACTUAL_SIZE.width;
                double targetScalingFactorY = ((double) IMAGE_MAX_SIZE.height) / IMAGE_ACTUAL_SIZE.height;
                mScaler.setParams(mImageWidget.getScaleX(), mImageWidget.getScaleY(), targetScalingFactorX, targetScalingFactorY);
                mScaler.start(100);
            }
            else
            {
                mScaler.setParams(mImageWidget.getScaleX(), mImageWidget.getScaleY(), 1, 1);
                mScaler.start(100);
            }
        }
    }

    /**
     * Children are painted with the graphics translated by this widget's bounds origin; the
     * previous transform is restored afterwards so later painting is unaffected.
     */
    protected void paintChildren()
    {
        Graphics2D g2d = getGraphics();
        AffineTransform oldTransform = g2d.getTransform();
        g2d.translate(getBounds().x, getBounds().y);
        super.paintChildren();
        g2d.setTransform(oldTransform);
    }

    protected WFE_TScalableImageWidget getImageWidget() {
        return mImageWidget;
    }

    protected WFE_TMultiLineLabelWidget getNameWidget() {
        return mNameWidget;
    }

    protected WFE_TMultiLineLabelWidget getInfoWidget() {
        return mInfoWidget;
    }

    /**
     * Places every dependent widget from the node's top-left position: input pins left of the
     * image, name, info, alert and params stacked and centred below it, queue above, output pins
     * and indicator to the right. Labels that would overlap the output pins are pulled left, and
     * the outline shape is rebuilt from the name's lines.
     */
    protected void layoutDependentWidgets(Point position)
    {
        WFE_TWFNode node = (WFE_TWFNode) getModel();

        // Example: channel width 16 gives input pins at position.x - 16 + 8 = position.x - 8.
        int inputChannels_x = position.x - WFE_IWidgetConstants.SIZE_CHANNEL_WIDGET.width - INPUT_CHANNELS_HINSET;
        int inputChannels_y = position.y;

        layoutChannels(node.getInputChannels(), new Point(inputChannels_x, inputChannels_y), INPUT_CHANNELS_VGAP);

        Rectangle imageRect = mImageWidget.getPreferredBounds();
        Rectangle nameRect = mNameWidget.getPreferredBounds();
        // Centres each label on the image's vertical axis. Example: position (100, 50), image 40
        // wide, name 60 wide gives x = 100 + 20 - 30 = 90 and y = 50 + 40 + 3 = 93.
        int nameWidget_x = (position.x+imageRect.width/2) - nameRect.width / 2;
        int nameWidget_y = position.y + imageRect.height + IMAGE_NAME_VGAP;
        mNameWidget.setPreferredLocation(new Point(nameWidget_x, nameWidget_y));
        mNameWidget.setLayout(LayoutFactory.createVerticalFlowLayout(LayoutFactory.SerialAlignment.CENTER, 0));

        Rectangle infoRect = mInfoWidget.getPreferredBounds();
        int infoWidget_x = (position.x+imageRect.width/2) - infoRect.width / 2;
        // Info sits one pixel below the name's measured height, and alert one pixel below info.
        int infoWidget_y = nameWidget_y + nameRect.height + 1;
        mInfoWidget.setPreferredLocation(new Point(infoWidget_x, infoWidget_y));
        mInfoWidget.setLayout(LayoutFactory.createVerticalFlowLayout(LayoutFactory.SerialAlignment.CENTER, 0));

        Rectangle alertRect = mAlertWidget.getPreferredBounds();
        int alertWidget_x = (position.x+imageRect.width/2) - alertRect.width / 2;
        int alertWidget_y = infoWidget_y + infoRect.height + 1;
        mAlertWidget.setPreferredLocation(new Point(alertWidget_x, alertWidget_y));
        mAlertWidget.setLayout(LayoutFactory.createVerticalFlowLayout(LayoutFactory.SerialAlignment.CENTER, 0));

        // The params width is only trusted once all its labels have resolved bounds; otherwise
        // width 0 is used and the widget's left edge lands on the image centre.
        boolean childrenBoundsSet = true;
        int paramsWidgetWidth = 0;
        for (Widget child: mParamsWidget.getChildren())
            if (child.getBounds() == null)
            {
                childrenBoundsSet = false;
                break;
            }
        if (childrenBoundsSet)
            paramsWidgetWidth = mParamsWidget.getPreferredBounds().width;
        int paramsWidget_x = (position.x+imageRect.width/2) - paramsWidgetWidth / 2;
        int paramsWidget_y = alertWidget_y + alertRect.height + 1;
        mParamsWidget.setPreferredLocation(new Point(paramsWidget_x, paramsWidget_y));

        layoutQueueWidget(position);

        // Example: position.x 100 and image width 40 give output pins at x = 133.
        int outputChannels_x = position.x + imageRect.width + OUTPUT_CHANNELS_HINSET;
        int outputChannels_y = position.y;
        Collection<? extends WFE_IPin> outputs = node.getOutputChannels();
        Rectangle outputRect = layoutChannels(outputs, new Point(outputChannels_x, outputChannels_y), OUTPUT_CHANNELS_VGAP);

        // Indicator is placed 15 px left of the output column's right edge and centred vertically
        // on the image.
        int indicatorWidget_x = outputChannels_x + WFE_IWidgetConstants.SIZE_CHANNEL_WIDGET.width - 15;
        int indicatorWidget_y = position.y + imageRect.height/2 - mIndicatorWidget.getPreferredBounds().height/2;
        mIndicatorWidget.setPreferredLocation(new Point(indicatorWidget_x, indicatorWidget_y));

        // adjust name widget position if it overlaps the right port widget
        Rectangle nameRectPlaced = new Rectangle(new Point(mNameWidget.getPreferredLocation()), new Dimension(nameRect.getSize()));
        // Pulls the name left so its right edge lines up with the image's right edge. Example:
        // position.x 100, image 40, name 80 gives moved_x = 100 - (80 - 40) = 60, right edge 140;
        // right alignment keeps the lines flush with that edge.
        if (outputRect != null  &&  outputRect.intersects(nameRectPlaced))
        {
            int moved_x = position.x - (nameRect.width - imageRect.width);
            int moved_y = position.y + imageRect.height + IMAGE_NAME_VGAP;
            mNameWidget.setPreferredLocation(new Point(moved_x, moved_y));
            mNameWidget.setLayout(LayoutFactory.createVerticalFlowLayout(LayoutFactory.SerialAlignment.RIGHT_BOTTOM, 0));
        }
        // adjust info widget position if it overlaps the right port widget
        Rectangle infoRectPlaced = new Rectangle(new Point(mInfoWidget.getPreferredLocation()), new Dimension(infoRect.getSize()));
        if (outputRect != null  &&  outputRect.intersects(infoRectPlaced))
        {
            int moved_x = position.x - (infoRect.width - imageRect.width);
            // Info keeps the same y as before and only moves left, with its lines right-aligned.
            int moved_y = position.y + imageRect.height + IMAGE_NAME_VGAP + nameRect.height + 1;
            mInfoWidget.setPreferredLocation(new Point(moved_x, moved_y));
            mInfoWidget.setLayout(LayoutFactory.createVerticalFlowLayout(LayoutFactory.SerialAlignment.RIGHT_BOTTOM, 0));
        }
        // adjust alert widget position if it overlaps the right port widget
        Rectangle alertRectPlaced = new Rectangle(new Point(mAlertWidget.getPreferredLocation()), new Dimension(alertRect.getSize()));
        if (outputRect != null  &&  outputRect.intersects(alertRectPlaced))
        {
            int moved_x = position.x - (alertRect.width - imageRect.width);
            // Alert keeps its y and is shifted left the same way.
            int moved_y = mAlertWidget.getPreferredLocation().y;
            mAlertWidget.setPreferredLocation(new Point(moved_x, moved_y));
            mAlertWidget.setLayout(LayoutFactory.createVerticalFlowLayout(LayoutFactory.SerialAlignment.RIGHT_BOTTOM, 0));
        }

        // build the selection outline from the name's individual lines
        int hinset = 0;
        // hinset is half the first line's height, added on both sides so the rounded ends fit
        // outside the text. Example: line height 14 gives hinset 7 and an outline 14 px wider than
        // the name.
        if (mNameWidget.getChildren().iterator().hasNext())
            hinset = mNameWidget.getChildren().iterator().next().getPreferredBounds().height/2;
        Point namePosition = mNameWidget.getPreferredLocation();
        namePosition.x -= hinset;
        Dimension size = mNameWidget.getPreferredBounds().getSize();
        size.width += 2*hinset;
        mNameSelectionWidget.setPreferredLocation(namePosition);
        mNameSelectionWidget.setPreferredSize(size);
        int lineTop = 0;
        List<Rectangle> lineRects = new ArrayList<Rectangle>();
        for (Widget lineWidget: mNameWidget.getChildren())
        {
            Rectangle lineRect = lineWidget.getPreferredBounds();
            lineRect.width += 2*hinset;
            // Validates inside the loop so each line widget's location is resolved before it is
            // read.
            getScene().validate();
            // Only the line's x is kept (moved 1 px left); y is replaced by a running top so the
            // line rectangles stack from 0 without gaps.
            Point linePos = lineWidget.getLocation();
            linePos.x -= 1;
            linePos.y = lineTop;
            lineTop += lineRect.height;
            lineRects.add(new Rectangle(linePos, lineRect.getSize()));
        }
        // The outline is built in the name widget's local coordinates; ShapeFactory widens the
        // rectangles in lineRects in place.
        mNameSelectionWidget.setShape(ShapeFactory.createOutline(lineRects));

        // The landing zone's own preferred bounds carry the offset that reaches under the input
        // pins.
        mLandingZoneWidget.setPreferredLocation(position);
    }

    /**
     * Gives every pin a location but only visible pins advance the column, so an invisible pin
     * shares the next visible pin's spot. Returns the union of the visible pins' rectangles, or
     * null if none is visible. Example: two visible pins of height H with vgap -3 span 2H - 3.
     */
    private Rectangle layoutChannels(Collection<? extends WFE_IPin> pins, Point leftTop, int vgap)
    {
        Rectangle bounds = null;
        Point location = new Point(leftTop);
        for (WFE_IPin pin: pins)
        {
            pin.setPreferredLocation(new Point(location));
            if (pin.isVisible())
            {
                Rectangle rect = new Rectangle(new Point(location), WFE_IWidgetConstants.SIZE_CHANNEL_WIDGET);
                if (bounds == null)
                    bounds = rect;
                else
                    bounds.add(rect);
                location.y += WFE_IWidgetConstants.SIZE_CHANNEL_WIDGET.height + vgap;
            }
        }
        return bounds;
    }

    /**
     * Anchors the queue's bottom edge at the node's top edge, 4 px right of the image's left edge,
     * so its height grows upward.
     */
    private void layoutQueueWidget(Point position)
    {
        Rectangle queueBounds = mQueueWidget.getPreferredBounds();
        int queueWidget_x = position.x + 4;
        int queueWidget_y = position.y - queueBounds.height;
        mQueueWidget.setPreferredLocation(new Point(queueWidget_x, queueWidget_y));
    }

    /**
     * A true value starts a repeating bouncer only when none is running, so repeated events do not
     * stack; false stops it and drops it so the next true starts a new one.
     */
    private void setRequiresAttention(boolean on)
    {
        if (on)
        {
            if (mBouncer == null)
            {
                mBouncer = new WFE_TBouncer(this);
                mBouncer.setRepeats(true);
                mBouncer.setMaximumBounceHeight(26 * 1);
                mBouncer.start(750);
            }
        }
        else if (mBouncer != null)
        {
            mBouncer.stop();
            mBouncer = null;
        }
    }

    /** Info, warning and error alerts each have their own colour; no type leaves the previous one. */
    private void setAlertFontColor(WFE_TWFNode.AlertType alertType)
    {
        if (alertType == WFE_TWFNode.AlertType.INFO)
            mAlertWidget.setFontColor(new Color(67, 117, 150));
        else if (alertType == WFE_TWFNode.AlertType.WARNING)
            mAlertWidget.setFontColor(new Color(215, 106, 0));
        else if (alertType == WFE_TWFNode.AlertType.ERROR)
            mAlertWidget.setFontColor(Color.RED);
    }

    /**
     * Selection wins over the enabled flag: a selected disabled node uses the selection
     * foreground, not gray.
     */
    private static Color getNameFontColor(boolean selected, boolean active, boolean enabled)
    {
        if (selected)
        {
            if (active)
                return UIManager.getColor("Table.selectionForeground");
            else
                return BG_TFocusColor.getInactiveSelectionForeground();
        }
        else
        {
            if (enabled)
                return UIManager.getColor("Table.foreground");
            else
                return Color.GRAY;
        }
    }

//------------------------------------------------------------------------------------------------

    private class TokenHandler implements WFE_TFeedback.TokenListener
    {
        public void tokensAdded(WFE_TToken[] tokens)
        {
            for (WFE_TToken t: tokens)
                for (WFE_TOperation op: t.getOperations())
                    mQueueWidget.addOperation(op);
            // Validates once after the whole batch instead of after each operation.
            getScene().validate();
            for (WFE_TToken t: tokens)
                t.addOperationListener(mTokenOperationHandler);
        }

        public void tokensRemoved(WFE_TToken[] tokens)
        {
            for (WFE_TToken t: tokens)
                for (WFE_TOperation op: t.getOperations())
                    mQueueWidget.removeOperation(op);
            getScene().validate();
            for (WFE_TToken t: tokens)
                t.removeOperationListener(mTokenOperationHandler);
        }
    }

    /**
     * Mirrors operations added to or removed from a token after its listener was attached.
     */
    private class TokenOperationHandler implements WFE_TToken.OperationListener
    {
        public void operationAdded(WFE_TOperation op)
        {
            mQueueWidget.addOperation(op);
            getScene().validate();
        }

        public void operationRemoved(WFE_TOperation op)
        {
            mQueueWidget.removeOperation(op);
            getScene().validate();
        }
    }

    /**
     * Mirrors operations added to or removed from the feedback itself, outside any token.
     */
    private class FeedbackOperationHandler implements WFE_TFeedback.OperationListener
    {
        public void operationAdded(WFE_TFeedback.OperationEvent evt)
        {
            mQueueWidget.addOperation(evt.getOperation());
            getScene().validate();
        }

        public void operationRemoved(WFE_TFeedback.OperationEvent evt)
        {
            mQueueWidget.removeOperation(evt.getOperation());
            getScene().validate();
        }
    }

//------------------------------------------------------------------------------------------------

    private class ActiveChangeHandler implements PropertyChangeListener
    {
        /**
         * The outline colour is only updated while selected, but the name colour is always
         * recomputed, using the event's new active value rather than querying the scene.
         */
        public void propertyChange(PropertyChangeEvent evt)
        {
            if (getState().isSelected())
            {
                if ((Boolean) evt.getNewValue())
                    mNameSelectionWidget.setColor(UIManager.getColor("Table.selectionBackground"));
                else
                    mNameSelectionWidget.setColor(BG_TFocusColor.getInactiveSelectionBackground());
            }
            mNameWidget.setFontColor(getNameFontColor(getState().isSelected(), (Boolean) evt.getNewValue(), getModel().isEnabled()));
        }
    }

//------------------------------------------------------------------------------------------------

    // opens the in-place name editor on F2 (Enter on Mac OS X)
    private class WFNodeRenameAction extends WidgetAction.Adapter
    {
        /**
         * The shared in-place editor action, whose controller opens the editor on the name widget.
         */
        private WidgetAction mInplaceEditorAction;

        public WFNodeRenameAction(WidgetAction inplaceEditorAction)
        {
            mInplaceEditorAction = inplaceEditorAction;
        }

        /**
         * Returns a locked state on this action so following events go to the open editor;
         * REJECTED passes the key on when it is not the trigger key or the editor does not open.
         */
        public State keyPressed(Widget widget, WidgetKeyEvent event)
        {
            boolean triggerRenameAction = false;
            if (BG_TSystem.MAC_OS_X) {
                if (event.getKeyChar() == '\n')
                    triggerRenameAction = true;
            }
            else {
                if (event.getKeyCode() == KeyEvent.VK_F2)
                    triggerRenameAction = true;
            }
            if (triggerRenameAction  &&  ActionFactory.getInplaceEditorController(mInplaceEditorAction).openEditor(mNameWidget))
                return State.createLocked(WFE_TWFNodeWidget.this, mInplaceEditorAction);
            else
                return State.REJECTED;
        }
    }

//------------------------------------------------------------------------------------------------

    private class WFNodeNameInplaceEditor implements TextFieldInplaceEditor
    {
        /**
         * The editor starts from the model's name, not the label text.
         */
        public String getText(Widget widget) {
            return ((WFE_TWFNode) getModel()).getName();
        }

        /**
         * Renaming is always allowed.
         */
        public boolean isEnabled(Widget widget) {
            return true;
        }

        /**
         * Ignores null, blank after trimming and unchanged names. The old name is read before
         * setName so the undo edit records it; the edit is fired only after the model has been
         * changed.
         */
        public void setText(Widget widget, String text) {
            if (text == null)
                return;
            text = text.trim();
            if (text.length() <= 0)
                return; // don't allow empty names
            String node_name = ((WFE_TWFNode) getModel()).getName();
            if (text.equals(node_name))
                return; // name has not changed
            ((WFE_TWFNode) getModel()).setName(text);
            RenameEdit edit = new RenameEdit(node_name, text);
            UndoableEditEvent event = new UndoableEditEvent(getScene(), edit);
            ((WFE_IGraphPinScene) getScene()).fireUndoableEditEvent(event);
        }

        /**
         * Undo and redo just reapply the stored name through the model.
         */
        private class RenameEdit extends AbstractUndoableEdit
        {
            private String mOldName;
            private String mNewName;

            public RenameEdit(String oldName, String newName) {
                mOldName = oldName;
                mNewName = newName;
            }

            public String getPresentationName() {
                // Localised label for the edit, looked up by key.
                return WFE_TLoc.translate("wfedit.action.renameNode");
            }

            public void undo() throws CannotUndoException {
                // super.undo throws CannotUndoException when the edit cannot be undone, so the
                // name is only changed when the undo is valid; redo works the same way.
                super.undo();
                ((WFE_TWFNode) getModel()).setName(mOldName);
            }

            public void redo() throws CannotRedoException {
                super.redo();
                ((WFE_TWFNode) getModel()).setName(mNewName);
            }
        }
    }

//------------------------------------------------------------------------------------------------

    private class EditUndoneRedoneHandler implements WFE_TWFNode.EditUndoneRedoneListener
    {
        /**
         * Undoing or redoing an edit on this node selects it alone and gives one 150 ms bounce.
         */
        public void editUndone() {
            selectWFNode((WFE_TWFNode) getModel());
            if (mUndoRedoBouncer == null) {
                mUndoRedoBouncer = new WFE_TBouncer(WFE_TWFNodeWidget.this);
                mUndoRedoBouncer.setRepeats(false);
                mUndoRedoBouncer.setMaximumBounceHeight(10);
            }
            mUndoRedoBouncer.start(150);
        }

        public void editRedone() {
            selectWFNode((WFE_TWFNode) getModel());
            if (mUndoRedoBouncer == null) {
                mUndoRedoBouncer = new WFE_TBouncer(WFE_TWFNodeWidget.this);
                mUndoRedoBouncer.setRepeats(false);
                mUndoRedoBouncer.setMaximumBounceHeight(10);
            }
            mUndoRedoBouncer.start(150);
        }

        /**
         * Replaces the scene's whole selection with this node's model.
         */
        private void selectWFNode(WFE_TWFNode node) {
            Set<Object> selection = new HashSet<Object>();
            selection.add(node);
            ((WFE_IGraphPinScene) getScene()).setSelectedObjects(selection);
        }
    }

//------------------------------------------------------------------------------------------------

    private class QueueWidget extends Widget
    {
        /**
         * Collapsed shows the default QueueLayout (3 visible, 3 px steps) and hides each
         * operation's phase; expanded stacks every operation at its full height.
         */
        private boolean mCollapsed = false;
        /**
         * Maps each operation to its widget so collapsing can reach every widget and removal can
         * drop the entry.
         */
        private Hashtable<WFE_TOperation, WFE_TOperationWidget> mOperationWidgets =
                new Hashtable<WFE_TOperation, WFE_TOperationWidget>();

        public QueueWidget(Scene scene)
        {
            super(scene);
            QueueLayout layout = new QueueLayout();
            // Step -1 makes QueueLayout advance by each child's height; an unlimited visible count
            // shows every child.
            layout.setStep(-1);
            layout.setVisibleQueueCount(Integer.MAX_VALUE);
            setLayout(layout);
        }

        /**
         * No-op when the state is unchanged. The layout is swapped, every widget's phase
         * visibility is toggled, and after validation the queue is re-anchored because its height
         * changed and its bottom must stay on the node.
         */
        public void setCollapsed(boolean collapsed)
        {
            if (collapsed == mCollapsed)
                return;
            mCollapsed = collapsed;
            if (mCollapsed)
                setLayout(new QueueLayout());
            else
            {
                QueueLayout layout = new QueueLayout();
                layout.setStep(-1);
                layout.setVisibleQueueCount(Integer.MAX_VALUE);
                setLayout(layout);
            }
            for (WFE_TOperationWidget opWidget: mOperationWidgets.values())
                opWidget.setPhaseVisible(!mCollapsed);
            revalidate();
            getScene().validate();
            layoutQueueWidget(getModel().getPreferredLocation());
        }

        public void addOperation(WFE_TOperation operation)
        {
            WFE_IGraphPinScene scene = (WFE_IGraphPinScene) getScene();
            // The scene creates the widget for the operation; it is inserted at index 0, so the
            // newest operation is the first child.
            WFE_TOperationWidget opWidget = (WFE_TOperationWidget) scene.addOperation(operation);
            opWidget.setOperation(operation);
            opWidget.setPhaseVisible(!mCollapsed);
            mOperationWidgets.put(operation, opWidget);
            addChild(0, opWidget);
            opWidget.revalidate();
            getScene().validate();
            // Re-anchored after validation because the new child changes the queue's height.
            layoutQueueWidget(getModel().getPreferredLocation());
        }

        public void removeOperation(WFE_TOperation operation)
        {
            // The scene removes the operation's widget, then the map entry is dropped and the
            // queue re-anchored.
            WFE_IGraphPinScene scene = (WFE_IGraphPinScene) getScene();
            scene.removeOperation(operation);
            mOperationWidgets.remove(operation);
            revalidate();
            getScene().validate();
            layoutQueueWidget(getModel().getPreferredLocation());
        }

        /**
         * Removes the child widgets directly rather than through the scene, then empties the map;
         * an empty map returns at once.
         */
        public void clearOperations()
        {
            if (mOperationWidgets.isEmpty())
                return;
            for (WFE_TOperationWidget opWidget: mOperationWidgets.values())
                removeChild(opWidget);
            mOperationWidgets.clear();
            revalidate();
            getScene().validate();
       }
    }

//------------------------------------------------------------------------------------------------

    private class ParamsWidget extends Widget
    {
        /**
         * Vertical list of labels, left-aligned with a 1 px gap, at least 5x5.
         */
        public ParamsWidget(Scene scene) {
            super(scene);
            setMinimumSize(new Dimension(5, 5));
            Layout layout = LayoutFactory.createVerticalFlowLayout(LayoutFactory.SerialAlignment.LEFT_TOP, 1);
            setLayout(layout);
        }

        /**
         * A null array keeps the current labels. Otherwise the labels are rebuilt, one per row, as
         * "name: value" from the row's first two entries, so each row needs at least two. Example:
         * {{"a", "1"}} gives the single label "a: 1".
         */
        public void setParams(String[][] params) {
            if (params == null)
                return;
            removeChildren();
            for (int i = 0; i < params.length; i++) {
                LabelWidget w = new LabelWidget(getScene());
                w.setOpaque(true);
                w.setBackground(new Color(255, 255, 255, 164));
                w.setForeground(new Color(87, 134, 190));
                // Each label uses the scene font at 10 points on a translucent white background.
                Font f = getScene().getFont();
                w.setFont(f.deriveFont(10.0F));
                w.setLabel(params[i][0] + ": " + params[i][1]);
                addChild(w);
            }
            revalidate();
            getScene().validate();
        }
    }

//------------------------------------------------------------------------------------------------

    private class NameSelectionWidget extends Widget
    {
        private boolean mSelected;
        private Shape mShape;
        private Color mColor;
        /**
         * Paint scale; RequestAttentionAnimator changes it and stop resets it to 1.
         */
        private double mScale = 1;

        public NameSelectionWidget(Scene scene) {
            super(scene);
        }

        /**
         * Repaints only when the flag actually changes.
         */
        public void setSelected(boolean selected) {
            if (mSelected == selected)
                return;
            mSelected = selected;
            repaint();
        }

        public boolean isSelected() {
            return mSelected;
        }

        /**
         * Repaints the parent layer rather than this widget.
         */
        public void setColor(Color color) {
            mColor = color;
            if (getParentWidget() != null)
                getParentWidget().repaint();
        }

        /**
         * Revalidates as well as repainting because the shape defines what is drawn.
         */
        public void setShape(Shape shape) {
            mShape = shape;
            if (getParentWidget() != null)
                getParentWidget().repaint();
            revalidate();
        }

        public void setScale(double scale) {
            mScale = scale;
        }

        /**
         * Paints on a copy of the scene graphics that is disposed in finally, so the scale and
         * colour do not leak into later painting. The shape always gets a translucent white fill,
         * and the selection colour is filled over it only while selected.
         */
        protected void paintWidget() {
            if (mShape != null) {
                Graphics2D g2d = (Graphics2D) getScene().getGraphics().create();
                try {
                    // At scale 1 no transform is applied; otherwise the shape is scaled and moved
                    // 1 px.
                    if (mScale != 1) {
                        g2d.scale(mScale, mScale);
                        g2d.translate(1, 1);
                    }
                    Color bg = new Color(255, 255, 255, 164);
                    g2d.setColor(bg);
                    g2d.fill(mShape);
                    if (isSelected()) {
                        g2d.setColor(mColor);
                        g2d.fill(mShape);
                    }
                }
                finally {
                    g2d.dispose();
                }
            }
            super.paintWidget();
        }
    }

//------------------------------------------------------------------------------------------------

    private static class QueueLayout implements Layout
    {
        /**
         * Defaults give the collapsed look: three visible children, each 3 px below the last.
         */
        private int mVisibleQueueCount = 3;
        private double mStep = 3.0;

        public QueueLayout() {
        }

        public void setStep(double step) {
            mStep = step;
        }

        public void setVisibleQueueCount(int count) {
            mVisibleQueueCount = count;
        }

        /**
         * Numbers children from count-1 for the first down to 0 for the last; only numbers below
         * the visible count are shown. Example: five children with count 3 hide the first two and
         * show the last three at x shifts 4, 2 and 0 px. Visible children all get the widest
         * visible width; hidden ones get zero size at the current y.
         */
        public void layout(Widget widget)
        {
            Collection<Widget> children = widget.getChildren();
            // Width is taken from the children visible when the pass starts.
            int maxChildWidth = 0;
            for (Widget child: children)
            {
                if (! child.isVisible())
                    continue;
                int childWidth = child.getPreferredBounds().width;
                if (childWidth > maxChildWidth)
                    maxChildWidth = childWidth;
            }
            double y = 0;
            int x_pos = 0;
            int totalWidgetCount = children.size();
            int visibleChildrenWidth = maxChildWidth;
            int queueWidgetNr = totalWidgetCount - 1;
            for (Widget child: children)
            {
                Rectangle originalBounds = child.getPreferredBounds();
                int pos_x = originalBounds.x;
                int pos_y = originalBounds.y;
                int childHeight = originalBounds.height;
                if (queueWidgetNr < mVisibleQueueCount)
                {
                    int x_step = 2 * queueWidgetNr;
                    if (mVisibleQueueCount > 3)
                        x_step = 0; // if more than 3 are shown then don't shift!
                    // Subtracting the preferred bounds origin puts each child's top-left corner at
                    // (x_step, y) in the queue.
                    x_pos = -pos_x + x_step;
                    child.setVisible(true);
                    child.resolveBounds(new Point(x_pos, (int) y-pos_y), new Rectangle(pos_x, pos_y, visibleChildrenWidth, childHeight));
                    // A non-negative step overlaps children by a fixed offset; a negative step
                    // stacks them by their own height.
                    if (mStep >= 0)
                        y += mStep;
                    else
                        y += childHeight;
                }
                else
                {
                    child.setVisible(false);
                    x_pos = -pos_x;
                    child.resolveBounds(new Point(x_pos, (int) y-pos_y), new Rectangle(pos_x, pos_y, 0, 0));
                }
                queueWidgetNr--;
            }
        }

        /**
         * All placement happens in layout, so there is nothing to justify.
         */
        public boolean requiresJustification(Widget widget) {
            return false;
        }

        public void justify(Widget widget) {
        }
    }

//------------------------------------------------------------------------------------------------

    private class RequestAttentionAnimator extends WFE_IAnimator2
    {
        /**
         * Outline size and location when the pulse starts; stop restores them.
         */
        private Point mNameSelectionWidgetOriginalLocation;
        private Dimension mNameSelectionWidgetOriginalDimension;
        private Dimension mNameSelectionWidgetMaximumDimension;

        /**
         * Maximum size is the original scaled by getScaleFactor. Example: outline 60x20 at zoom 1
         * gives factor (20 + 10) / 20 = 1.5 and a 90x30 maximum.
         */
        public RequestAttentionAnimator(Scene scene) {
            super(scene);
            mNameSelectionWidgetOriginalLocation = mNameSelectionWidget.getPreferredLocation();
            mNameSelectionWidgetOriginalDimension = mNameSelectionWidget.getPreferredSize();
            double scalingFactor = getScaleFactor(mNameSelectionWidgetOriginalDimension, scene.getZoomFactor());
            int width = (int) (scalingFactor * mNameSelectionWidgetOriginalDimension.width);
            int height = (int) (scalingFactor * mNameSelectionWidgetOriginalDimension.height);
            mNameSelectionWidgetMaximumDimension = new Dimension(width, height);
        }

        /**
         * Restores the outline's original size, location and scale, then validates and repaints
         * the scene.
         */
        public synchronized void stop() {
            super.stop();
            mNameSelectionWidget.setPreferredSize(mNameSelectionWidgetOriginalDimension);
            mNameSelectionWidget.setPreferredLocation(mNameSelectionWidgetOriginalLocation);
            mNameSelectionWidget.setScale(1);
            WFE_TWFNodeWidget.this.getScene().validate();
            WFE_TWFNodeWidget.this.getScene().repaint();
        }

        /**
         * sin(pi * progress) rises from 0 to 1 and back, so the outline grows and shrinks back
         * once. Size changes are rounded down to even numbers so halving them centres exactly.
         * Example: 60 wide, maximum 90, progress 0.5 gives width 90 at x - 15 and scale 1.5.
         */
        protected void tick() {
            double sin = Math.sin(Math.PI * getProgress());
            int baseWidth = mNameSelectionWidgetOriginalDimension.width;
            int baseHeight = mNameSelectionWidgetOriginalDimension.height;
            double sizeRatio = (mNameSelectionWidgetMaximumDimension.width - baseWidth) * sin;
            int widthDiff = ((int) sizeRatio) / 2 * 2;
            int heightDiff = ((int) ((mNameSelectionWidgetMaximumDimension.height - baseHeight) * sin)) / 2 * 2;
            int curWidth = baseWidth + widthDiff;
            int curHeight = baseHeight + heightDiff;
            int pX = mNameSelectionWidgetOriginalLocation.x - (curWidth - baseWidth) / 2;
            int pY = mNameSelectionWidgetOriginalLocation.y - (curHeight - baseHeight) / 2;
            mNameSelectionWidget.setScale((baseWidth + sizeRatio) / baseWidth);
            // The extra 3 px of size and the 1 px shift give the scaled, translated painting some
            // margin.
            mNameSelectionWidget.setPreferredSize(new Dimension(curWidth + 3, curHeight + 3));
            mNameSelectionWidget.setPreferredLocation(new Point(pX - 1, pY - 1));
            WFE_TWFNodeWidget.this.getScene().validate();
        }

        /**
         * Adds 10 / zoom to the height, so the outline grows by about 10 screen pixels at any
         * zoom. Example: height 20 at zoom 2 gives (20 + 5) / 20 = 1.25.
         */
        private double getScaleFactor(Dimension oldSize, double sceneZoomFactor) {
            return (oldSize.height + 10 / sceneZoomFactor) / oldSize.height;
        }
    }

//------------------------------------------------------------------------------------------------

    private static class ImageConversions
    {
        /**
         * Copies the image into an ARGB buffer, whose raster bands are red, green, blue and alpha,
         * and halves the three colour bands of every pixel. The image must already be loaded,
         * because getWidth(null) and getHeight(null) give its size.
         */
        public static Image createSelectedImage(Image normalImage)
        {
            BufferedImage bufferedImage = new BufferedImage(normalImage.getWidth(null), normalImage.getHeight(null), BufferedImage.TYPE_INT_ARGB);
            bufferedImage.getGraphics().drawImage(normalImage, 0, 0, null);
            WritableRaster raster = bufferedImage.getRaster();
            int[] pixel = new int[raster.getNumBands()];
            int pixel_int;
            int width = bufferedImage.getWidth();
            int height = bufferedImage.getHeight();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixel = raster.getPixel(x, y, pixel);
                    // halve the three colour bands, alpha stays untouched
                    pixel_int = (pixel[2] << 16) | (pixel[1] << 8) | pixel[0];
                    // Clearing the lowest bit of each byte stops the right shift from moving a bit
                    // into the next band. Example: 201 becomes 200, then 100.
                    pixel_int &= 0xFEFEFE;
                    pixel_int >>= 1;
                    pixel[2] = (pixel_int >> 16);
                    pixel[1] = (pixel_int >> 8) & 0xFF;
                    pixel[0] = (pixel_int) & 0xFF;
                    raster.setPixel(x, y, pixel);
                }
            }
            bufferedImage.getGraphics().dispose();
            return bufferedImage;
        }
    }

//------------------------------------------------------------------------------------------------

    private static class ShapeFactory
    {
        /**
         * Traces one closed path around stacked line rectangles with rounded corners, down the
         * right side, along the bottom and back up the left. Returns null for an empty list. The
         * rectangles are normalised in place first, which changes the caller's objects.
         */
        public static Shape createOutline(List<Rectangle> rects)
        {
            // -1 means the corners are rounded with half the line height
            int fixedRoundingSize = -1;
            // Mac OS X releases other than the listed ones use a fixed 3 px corner radius.
            if (BG_TSystem.MAC_OS_X  &&  !(BG_TSystem.TIGER || BG_TSystem.LEOPARD || BG_TSystem.SNOW_LEOPARD || BG_TSystem.LION || BG_TSystem.MOUNTAIN_LION || BG_TSystem.MAVERICKS))
                fixedRoundingSize = 3;

            GeneralPath polygon = null;
            if (! rects.isEmpty())
            {
                polygon = new GeneralPath();
                normalizeRectangles(rects);
                ListIterator<Rectangle> it = rects.listIterator();
                Rectangle prev;
                Rectangle current = it.next();
                float roundingSize;
                // Example: a 14 px line gives a 7 px radius, so the top and bottom quarter curves
                // meet halfway down the line.
                if (fixedRoundingSize == -1)
                    roundingSize = current.height / 2.0f;
                else
                    roundingSize = fixedRoundingSize;

                // right side, top to bottom
                float x = current.x + current.width;
                float y = current.y;
                polygon.moveTo(x - roundingSize, y);
                polygon.quadTo(x, y, x, y + roundingSize);
                // With a fixed radius the two corner curves do not meet, so a straight segment
                // joins them.
                if (fixedRoundingSize >= 0)
                    polygon.lineTo(x, y + current.height - roundingSize);
                while (it.hasNext()) {
                    prev = current;
                    current = it.next();
                    float prevBottom = prev.y + prev.height;
                    // The previous line's right edge sticks out by at least a radius: the path
                    // turns inward along the previous line's bottom edge.
                    if (prev.x + prev.width >= current.x + current.width + roundingSize) {
                        polygon.quadTo(x, prevBottom, x - roundingSize, prevBottom);
                        polygon.lineTo(current.x + current.width + roundingSize, prevBottom);
                        x = current.x + current.width;
                        polygon.quadTo(x, prevBottom, x, current.y + roundingSize);
                        if (fixedRoundingSize >= 0)
                            polygon.lineTo(x, current.y + current.height - roundingSize);
                    }
                    else if (current.x + current.width >= prev.x + prev.width + roundingSize) {
                        polygon.quadTo(x, prevBottom, x + roundingSize, prevBottom);
                        polygon.lineTo(current.x + current.width - roundingSize, prevBottom);
                        x = current.x + current.width;
                        polygon.quadTo(x, prevBottom, x, current.y + roundingSize);
                        if (fixedRoundingSize >= 0)
                            polygon.lineTo(x, current.y + current.height - roundingSize);
                    }
                    else {
                        if (fixedRoundingSize >= 0)
                            polygon.lineTo(x, current.y + current.height - roundingSize);
                        else
                            polygon.lineTo(x, current.y + roundingSize);
                    }
                }

                // bottom edge, right to left
                x = current.x + current.width;
                // Bottom edge of the last line, curving into its bottom-left corner.
                y = current.y + current.height;
                polygon.quadTo(x, y, x - roundingSize, y);
                polygon.lineTo(current.x + roundingSize, y);
                x = current.x;
                polygon.quadTo(x, y, x, current.y + current.height - roundingSize);
                if (fixedRoundingSize >= 0)
                    polygon.lineTo(x, current.y + roundingSize);

                // left side, bottom to top
                it = rects.listIterator(rects.size());
                current = it.previous();
                while (it.hasPrevious())
                {
                    prev = current;
                    current = it.previous();
                    // The lower line starts at least a radius further left: step inward along its
                    // top edge.
                    if (prev.x <= current.x - roundingSize) {
                        polygon.quadTo(x, prev.y, x + roundingSize, prev.y);
                        polygon.lineTo(current.x - roundingSize, prev.y);
                        x = current.x;
                        polygon.quadTo(x, prev.y, x, current.y + current.height - roundingSize);
                        if (fixedRoundingSize >= 0)
                            polygon.lineTo(x, current.y + roundingSize);
                    }
                    else if (current.x <= prev.x - roundingSize) {
                        // The upper line starts at least a radius further left: step outward along
                        // the lower line's top edge.
                        polygon.quadTo(prev.x, prev.y, prev.x - roundingSize, prev.y);
                        polygon.lineTo(current.x + roundingSize, prev.y);
                        x = current.x;
                        polygon.quadTo(x, prev.y, x, current.y + current.height - roundingSize);
                        if (fixedRoundingSize >= 0)
                            polygon.lineTo(x, current.y + roundingSize);
                    }
                    else {
                        if (fixedRoundingSize >= 0)
                            polygon.lineTo(x, current.y + roundingSize);
                        else
                            polygon.lineTo(x, current.y + current.height - roundingSize);
                    }
                }
                // Curves into the first line's top-left corner; closePath then draws the top edge
                // back to the start point one radius left of the top-right corner.
                polygon.quadTo(current.x, current.y, current.x + roundingSize, current.y);
                polygon.closePath();
            }
            return polygon;
        }

        /**
         * Fewer than two rectangles stay as they are. Otherwise inner rectangles are forced to the
         * full span from the leftmost x to the rightmost edge, and the top and bottom rectangles
         * are stretched only toward sides they nearly reach. Example: spans 10..50, 0..60 and
         * 20..40 make the middle one 0..60.
         */
        private static void normalizeRectangles(List<Rectangle> rects)
        {
            if (rects.size() < 2)
                return;
            int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
            for (Rectangle rect: rects)
            {
                minX = Math.min(minX, rect.x);
                maxX = Math.max(maxX, rect.x + rect.width);
            }

            // enlarge the two outermost rectangles (top and bottom)
            enlargeRectangle(rects.get(0), minX, maxX);
            enlargeRectangle(rects.get(rects.size() -1), minX, maxX);

            // assign the final width to all rectangles between the outermost
            int width = maxX - minX;
            for (int i = 1; i < rects.size()-1; i++)
            {
                Rectangle rect = rects.get(i);
                rect.x =  minX;
                rect.width = width;
            }
        }

        private static void enlargeRectangle(Rectangle rect, int minX, int maxX)
        {
            // a side counts as aligned if it is within one line height of the outer bound
            int roundingSize = rect.height;
            boolean alignRight = (rect.x + rect.width >= maxX - roundingSize);
            boolean alignLeft = (rect.x <= minX + roundingSize);

            // Both sides aligned or neither: no near-centre check; both aligned still stretches to
            // full width below, neither leaves the rectangle unchanged.
            boolean skipResize = (alignLeft == alignRight);

            // if only one side is aligned, a nearly centred rect is stretched to both sides
            if (! skipResize  &&  Math.abs((rect.x - minX) - (maxX - (rect.x + rect.width))) < 2)
                alignLeft = alignRight = true;

            if (alignLeft && alignRight) {
                rect.x = minX;
                rect.width = maxX - minX;
            }
            else if (alignLeft) {
                int width = rect.width + (rect.x - minX);
                rect.x = minX;
                rect.width = width;
            }
            else if (alignRight) {
                // Keeps rect.x and extends the right edge to maxX.
                int width = maxX - rect.x;
                rect.x = maxX - width;
                rect.width = width;
            }
        }
    }
}
