package com.dorviza.wf.editor2.widget;

import com.dorviza.wf.editor2.loc.WFE_TLoc;
import com.dorviza.wf.editor2.model.WFE_TOperation;
import com.dorviza.wf.editor2.model.WFE_TOutput;
import com.dorviza.wf.editor2.model.WFE_TStatus;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.netbeans.api.visual.layout.LayoutFactory;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.ImageWidget;
import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

/**
 * Operation node. A state image with a progress bar is its only child. The phase and outputs
 * labels live on the operations layer, so they are positioned by hand relative to this widget.
 */
public class WFE_TOperationWidget extends WFE_IElementWidget
{
	// state image is a child of this widget, phase and outputs labels live on the operations layer
	private ImageProgressWidget mStateWidget;
	private LabelWidget mPhaseWidget;
	private LabelWidget mOutputsWidget;

	/**
	 * Darkened "selected" variants are built on first use and then shared by all operation
	 * widgets.
	 */
	private static Image SELECTED_OPERATION_IMAGE;
	private static Image SELECTED_OPERATION_ON_HOLD_IMAGE;
	private static Image SELECTED_OPERATION_ON_HOLD_UNTIL_IMAGE;

    // the operation this widget is associated with
	private WFE_TOperation mOperation;
    // property change handler
    private PropertyChangeHandler mPropertyChangeHandler = new PropertyChangeHandler();
    // the layer the phase and outputs labels are added to
    private LayerWidget mOperationsLayer;

    /**
     * Lays the label out before showing it so it appears at the current position. Does nothing
     * when the visibility already matches.
     */
    public void setPhaseVisible(boolean visible)
    {
        // we do nothing if we aren't actually changing anything
        if (mPhaseWidget.isVisible() == visible)
            return;
        // do the layout if we become visible, set the visibility
        if (visible) {
            layoutPhase();
            mPhaseWidget.setVisible(true);
        } else {
            mPhaseWidget.setVisible(false);
        }
    }

	public WFE_TOperationWidget(Scene aScene)
	{
		super(aScene);

		setLayout(LayoutFactory.createHorizontalFlowLayout(LayoutFactory.SerialAlignment.JUSTIFY, 3));

		// setup operation image widget
		mStateWidget = new ImageProgressWidget(aScene);
		mStateWidget.setImage(WFE_TLoc.getImageProvider().getOperationImage());

        mPhaseWidget = new LabelWidget(aScene);
        mPhaseWidget.setOpaque(true);
        // Translucent white backing (alpha 164) keeps label text readable over connections.
        mPhaseWidget.setBackground(new Color(255, 255, 255, 164));
        mPhaseWidget.setForeground(new Color(87, 134, 190));       // equals progress bar color
        // Both labels start hidden. Outputs appear on selection or hover, and phase appears
        // through setPhaseVisible.
        mPhaseWidget.setVisible(false);

		mOutputsWidget = new LabelWidget(aScene);
        mOutputsWidget.setOpaque(true);
        mOutputsWidget.setBackground(new Color(255, 255, 255, 164));
        mOutputsWidget.setForeground(Color.GRAY);
		mOutputsWidget.setVisible(false);

		// add states widgets
		addChild(mStateWidget);

        // set proper font size
        Font font = aScene.getFont();
        mPhaseWidget.setFont(font.deriveFont(10.0f));
        mOutputsWidget.setFont(font.deriveFont(10.0f));

		// The labels sit on another layer and do not follow this widget, so visible ones are
		// re-laid out whenever this widget is revalidated.
		addDependency(new DependencyHandler());
	}

	/**
	 * The listener moves from the old operation to the new one, so only the current operation
	 * refreshes this widget.
	 */
	public void setOperation(WFE_TOperation operation)
	{
        // remove myself as observer if we had an operation before
        if(mOperation != null)
            mOperation.removePropertyChangeListener(mPropertyChangeHandler);
        // get the operation
		mOperation = operation;
        // become observer of the operation
        if(mOperation != null)
            mOperation.addPropertyChangeListener(mPropertyChangeHandler);
        // make me reflect current operation states
		update();
	}

	/**
	 * Requires at least seven layers. Index 6 is taken as the operations layer.
	 */
	@Override
	public void setLayers(LayerWidget[] layers)
	{
        // we are interested in operations layer
        mOperationsLayer = layers[6];
        // we add additional widgets to the operations layer
		mOperationsLayer.addChild(mOutputsWidget);
        mOperationsLayer.addChild(mPhaseWidget);
	}

	/**
	 * A selection change calls update() because the status image depends on selection. While the
	 * widget is hovered, outputs stay visible after deselection. Hover changes are ignored while
	 * selected, so a selected widget keeps its outputs shown.
	 */
	@Override
	protected void notifyStateChanged(ObjectState previousState, ObjectState state)
	{
		// selected state handling
		if (previousState.isSelected() != state.isSelected())
		{
            // if we are newly selected then we bring outputs and phase to front
			if (state.isSelected())
            {
				// Raises this widget's labels above the other labels on the shared layer.
				mOutputsWidget.bringToFront();
                mPhaseWidget.bringToFront();
            }
			// update displayed values
            update();
            // if we are not hovered over we make outputs visible/invisible according to selection
            if(!state.isHovered())
    			setOutputsVisible(state.isSelected());
		}

		// hover state handling only if are not selected
		if (previousState.isHovered() != state.isHovered() && !state.isSelected())
        {
			// make outputs visible if we are hovered over
            setOutputsVisible(state.isHovered());
        }
	}

    /**
     * The labels are not children of this widget, so removing it leaves them on their layer unless
     * they are removed here.
     */
    @Override
    protected void notifyRemoved()
    {
        // if operation has already been removed from parent then the helper widgets need to be removed from their layers
        if(getParentWidget() == null)
        {
            mOutputsWidget.removeFromParent();
            mPhaseWidget.removeFromParent();
        }
        // call super implementation
        super.notifyRemoved();
    }

	/**
	 * Expects a non-null operation. Refreshes the phase, progress, image, outputs label and
	 * tooltip.
	 */
	private void update()
	{
        // update phase text
        String phase = mOperation.getStatus().getPhase();
        if(phase == null)
            phase = "";
        mPhaseWidget.setLabel(phase);
        // update operation state
		int progress = mOperation.getStatus().getProgress();
		// The bar shows only while running. Progress -1 hides it.
		if (mOperation.getStatus().getState().equals(WFE_TStatus.State.RUNNING))
			mStateWidget.setProgress(progress);
        else
			mStateWidget.setProgress(-1);
		mStateWidget.setImage(getStatusImage());
		// update outputs list
		ArrayList<WFE_TOutput> outs = mOperation.getOutputs();
		// Outputs label examples: one output gives "A", two give "A, B", three or more give "A,
		// ..., Z" with the first and last names. With no outputs the label text is left unchanged.
		if (outs.size() == 1)
			mOutputsWidget.setLabel(outs.get(0).getName());
		else if (outs.size() == 2)
			mOutputsWidget.setLabel(outs.get(0).getName() + ", " + outs.get(1).getName());
		else if (outs.size() > 2)
			mOutputsWidget.setLabel(outs.get(0).getName() + ", ..., " + outs.get(outs.size() - 1).getName());
		// The tooltip lists at most 20 names. For example, 25 outputs give 20 names plus a
		// translated line for the 5 that are not shown.
		if (outs.size() > 2)
		{
			StringBuilder builder = new StringBuilder();
			builder.append("<html>");
			final int maxShown = 20;
			builder.append(outs.get(0).getName());
			for (int index=1; index < outs.size() && index < maxShown; index++)
			{
				builder.append("<BR>");
				builder.append(outs.get(index).getName());
			}
			if (outs.size() > maxShown)
			{
				builder.append("<BR>");
				builder.append(WFE_TLoc.translate("wfeditor.tooltip.xmore", outs.size() - maxShown));
			}
			builder.append("</html>");
			mStateWidget.setToolTipText(builder.toString());
		}
		else
			mStateWidget.setToolTipText(null);
		// here we revalidate for sure
		revalidate();
        // validate the scene so that dependencies get laid out with the new widget size
        getScene().validate();
	}

	/** Returns appropriate image (correct operation image according to the operation state) for the current status. */
	private Image getStatusImage()
	{
		// The result depends on selection, which is why a selection change must call update().
		Image operationImage;
		if (mOperation.getStatus().getState().equals(WFE_TStatus.State.ON_HOLD))
		{
			if (getState().isSelected())
            {
                if(SELECTED_OPERATION_ON_HOLD_IMAGE == null)
                    SELECTED_OPERATION_ON_HOLD_IMAGE = ImageConversions.createSelectedImage(WFE_TLoc.getImageProvider().getOperationOnHoldImage());
                operationImage = SELECTED_OPERATION_ON_HOLD_IMAGE;
            }
            else
				operationImage = WFE_TLoc.getImageProvider().getOperationOnHoldImage();
		}
		else if (mOperation.getStatus().getState().equals(WFE_TStatus.State.ON_HOLD_UNTIL))
		{
			if (getState().isSelected())
            {
                if(SELECTED_OPERATION_ON_HOLD_UNTIL_IMAGE == null)
                    SELECTED_OPERATION_ON_HOLD_UNTIL_IMAGE = ImageConversions.createSelectedImage(WFE_TLoc.getImageProvider().getOperationOnHoldUntilImage());
                operationImage = SELECTED_OPERATION_ON_HOLD_UNTIL_IMAGE;
            }
            else
				operationImage = WFE_TLoc.getImageProvider().getOperationOnHoldUntilImage();
		}
		else
		{
			if (getState().isSelected())
            {
                if (SELECTED_OPERATION_IMAGE == null)
                    SELECTED_OPERATION_IMAGE = ImageConversions.createSelectedImage(WFE_TLoc.getImageProvider().getOperationImage());
                operationImage = SELECTED_OPERATION_IMAGE;
            }
            else
				operationImage = WFE_TLoc.getImageProvider().getOperationImage();
		}
		return operationImage;
	}

	/** Shows/Hides outputs label displayed near operation widget. */
	private void setOutputsVisible(boolean visible)
	{
        // do nothing if we are not changing anything
        if(mOutputsWidget.isVisible() == visible)
            return;
        // do layout prior showing it
        if (visible)
        {
            layoutOutputs();
            mOutputsWidget.setVisible(true);
        }
        else
            mOutputsWidget.setVisible(false);
	}

    /** Positions Outputs widget on proper place according to current operation position. */
	private void layoutOutputs()
	{
        // skip layout if current location is unknown
        if (getParentWidget() == null  ||  getParentWidget().getPreferredLocation() == null /* this means the widget is not shown */)
            return;
		// getLocation is relative to the parent, so the parent's preferred location is added to
		// place the label in the parent's frame.
		Point location = getLocation();
		location.translate(getParentWidget().getPreferredLocation().x, getParentWidget().getPreferredLocation().y);
		Point opposite = new Point(location);
		// place the outputs label to the left of the operation
		opposite.x -= mOutputsWidget.getPreferredBounds().width + 5;
		// shift the label down by its own height
		opposite.y += mOutputsWidget.getPreferredBounds().height;
		// The label's right edge ends 5 px left of the operation. For example, a 60 px wide label
		// starts 65 px to the left.
		mOutputsWidget.setPreferredLocation(opposite);
	}

    /** Places phase widget next to this widget if possible.  */
    private void layoutPhase()
    {
        // skip layout if current location is unknown
        if (getParentWidget() == null  ||  getParentWidget().getPreferredLocation() == null  ||  getBounds() == null /* this means the widget is not shown */)
            return;
        Point location = getLocation();
		location.translate(getParentWidget().getPreferredLocation().x, getParentWidget().getPreferredLocation().y);
		Point opposite = new Point(location);
        // layout the phase widget to the right of this widget
        opposite.x += getBounds().width;
        opposite.y += mPhaseWidget.getPreferredBounds().height;
		mPhaseWidget.setPreferredLocation(opposite);
    }

	/**
	 * A change to either status or outputs refreshes the whole display.
	 */
	private class PropertyChangeHandler implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			if (evt.getPropertyName() == "status")
			{
				update();
			}
			else if (evt.getPropertyName() == "outputs")
			{
				update();
			}
		}
	}

	private class DependencyHandler implements Widget.Dependency
	{
		public void revalidateDependency()
		{
			if (mPhaseWidget.isVisible())
	            layoutPhase();
            if (mOutputsWidget.isVisible())
				layoutOutputs();
		}
	}

    /** Draws image with horizontal progress bar representing progress of running operation. */
    private static class ImageProgressWidget extends ImageWidget
    {
        /**
         * The progress bar is drawn inside these image insets.
         */
        private final Insets IMAGE_INSETS = WFE_TLoc.getImageProvider().getOperationImageInsets();
        private final int PROGRESS_BAR_HEIGHT = 3;

        // operation progress, ignored if < 0
        private int mProgress = -1;

        public ImageProgressWidget(Scene scene)
        {
            super(scene);
        }

        /**
         * Repaints only on a change. Any negative value hides the bar.
         */
        public void setProgress(int progress)
        {
            if (progress == mProgress)
                return;
            mProgress = progress;
            repaint();
        }

        @Override
        protected void paintWidget()
        {
            // draw the basic image
            super.paintWidget();
            // draw graphics
            Graphics2D gr = getScene().getGraphics();
            // draw operation states, now only progress
            if (mProgress >= 0)
            {
                // draw the progress bar background
                gr.setColor(new Color(191, 191, 191));
                // The track sits 2 px inside the left and right insets and 2 px above the bottom
                // inset. Its width is the bounds width minus both insets minus 4. For example,
                // width 40 with insets of 4 gives a 28 px track.
                gr.fillRect(IMAGE_INSETS.left+2, getBounds().height-IMAGE_INSETS.bottom-2-PROGRESS_BAR_HEIGHT, getBounds().width-2 -IMAGE_INSETS.left -IMAGE_INSETS.right -2, PROGRESS_BAR_HEIGHT);
                // draw the progress bar
                int progress = (getBounds().width-2 -IMAGE_INSETS.left -IMAGE_INSETS.right -2) * mProgress / 100;
                // Progress is a percentage of the track width. Multiplying before dividing keeps
                // integer precision, e.g. 28 * 50 / 100 = 14 px.
                gr.setColor(new Color(87, 134, 190));
                gr.fillRect(IMAGE_INSETS.left+2, getBounds().height-IMAGE_INSETS.bottom-2-PROGRESS_BAR_HEIGHT, progress, PROGRESS_BAR_HEIGHT);
            }
        }
    }

    private static class ImageConversions
    {
        /** Creates "selected" image from given normal image. */
        public static Image createSelectedImage(Image normal)
        {
            // create buffered image
            BufferedImage selected = new BufferedImage(normal.getWidth(null), normal.getHeight(null), BufferedImage.TYPE_INT_ARGB);
            // paint the normal image
            selected.getGraphics().drawImage(normal, 0, 0, null);
            // do the actual transformation using image raster
            WritableRaster raster = selected.getRaster();
            // Reused as the output buffer for every getPixel call.
            int[] pixel = new int[raster.getNumBands()];
            int width = selected.getWidth();
            int height = selected.getHeight();
            // Halves each colour channel to darken the image. The 0xfefefe mask clears each
            // channel's low bit so the shift does not carry into the neighbouring channel. For
            // example, 255 becomes 127. Alpha in band 3 is kept.
            for (int y=0; y < height; y++)
                for (int x=0; x < width; x++)
                {
                    // get current pixel
                    pixel = raster.getPixel(x, y, pixel);
                    // this value is combined out of RED, GREEN and BLUE bands
                    int val = (((pixel[2] << 16)  |  (pixel[1] << 8)  |  pixel[0]) & 0xfefefe) >> 1;
                    // do the actual color tranformation
                    pixel[2] = val >> 16;
                    pixel[1] = (val >> 8) & 0xff;
                    pixel[0] = val & 0xff;
                    // pixel[3] is the ALPHA which we just keep
                    // set the pixel in raster to new color
                    raster.setPixel(x, y, pixel);
                }
            return selected;
        }
    }
}
