/*
 * Draws an output pin of a workflow graph node and manages the feedback panel tied to it. With no
 * feedback the pin shows a small painted dot (ChannelWidget) that grows and shows a fading name
 * label on hover. Once setFeedback receives a feedback object, the dot is swapped for a badge, and
 * the scene's existing feedback widget is styled and linked to the pin by a half-transparent
 * connection line. Hover, close, pin and popup-menu listeners then show, hide or keep that panel.
 * setLayers must run before any method that touches the interaction or feedback layer, including
 * setModel with a non-null feedback.
 */
package com.dorviza.wf.editor2.widget;

import com.barco.bg.core.server.ui.general.BG_TColor;
import com.dorviza.wf.editor2.animator.WFE_TForegroundFader;
import com.dorviza.wf.editor2.animator.WFE_TScaler;
import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.model.WFE_IElement;
import com.dorviza.wf.editor2.model.WFE_TChannel;
import com.dorviza.wf.editor2.model.WFE_TFeedback;
import com.dorviza.wf.editor2.model.WFE_TOutputChannel;
import com.dorviza.wf.editor2.widget.general.WFE_IGraphicsWidget;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.model.ObjectScene;
import org.netbeans.api.visual.model.ObjectSceneEvent;
import org.netbeans.api.visual.model.ObjectSceneEventType;
import org.netbeans.api.visual.model.ObjectSceneListener;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

public class WFE_TOutputChannelWidget extends WFE_IPinWidget {
	
	/* Dot */
	private static final Dimension GRAPHICS_SIZE = new Dimension(10, 10);
	/**
	 * Dot colors for each channel type; the light and dark shades feed the gradient paints below.
	 */
	private static final Color GRAPHICS_COLOR_DARK = new Color(0x707B0B);
	private static final Color GRAPHICS_COLOR_LIGHT = new Color(0xB6C812);
	private static final Color GRAPHICS_COLOR_ERROR = new Color(0xE90000);
	/**
	 * Every dot paint uses the same geometry derived from GRAPHICS_SIZE and differs only in its
	 * two colors, so changing GRAPHICS_SIZE reshapes all of them together.
	 */
	private static final Paint GRAPHICS_DOT = new WFE_TRoundGradientPaint(GRAPHICS_SIZE.width / 2f, GRAPHICS_SIZE.height / 2f, GRAPHICS_COLOR_LIGHT, new Point2D.Double(0, GRAPHICS_SIZE.width / 2f), GRAPHICS_COLOR_DARK);
	/**
	 * Taken from the current look and feel's table selection color, so selected pins match
	 * selected table rows; the light shade is this color moved halfway to white.
	 */
	private static final Color SELECTED_GRAPHICS_COLOR_DARK = UIManager.getColor("Table.selectionBackground");
	private static final Color SELECTED_GRAPHICS_COLOR_LIGHT = createLighterColor(SELECTED_GRAPHICS_COLOR_DARK, 0.5f);
	private static final Paint SELECTED_GRAPHICS_DOT = new WFE_TRoundGradientPaint(GRAPHICS_SIZE.width / 2f, GRAPHICS_SIZE.height / 2f, SELECTED_GRAPHICS_COLOR_LIGHT, new Point2D.Double(0, GRAPHICS_SIZE.width / 2f), SELECTED_GRAPHICS_COLOR_DARK);
	/**
	 * Disabled shades are desaturated first and then lightened by 0.75, which makes disabled pins
	 * look washed out next to enabled ones.
	 */
	private static final Color DISABLED_GRAPHICS_COLOR_DARK = BG_TColor.createLighterColor(BG_TColor.createDesaturatedColor(GRAPHICS_COLOR_DARK), .75f);
	private static final Color DISABLED_GRAPHICS_COLOR_LIGHT = BG_TColor.createLighterColor(BG_TColor.createDesaturatedColor(GRAPHICS_COLOR_LIGHT), .75f);
	private static final Color DISABLED_GRAPHICS_COLOR_ERROR = BG_TColor.createLighterColor(BG_TColor.createDesaturatedColor(GRAPHICS_COLOR_ERROR), .75f);
	private static final Paint DISABLED_GRAPHICS_DOT = new WFE_TRoundGradientPaint(GRAPHICS_SIZE.width / 2f, GRAPHICS_SIZE.height / 2f, DISABLED_GRAPHICS_COLOR_LIGHT, new Point2D.Double(0, GRAPHICS_SIZE.width / 2f), DISABLED_GRAPHICS_COLOR_DARK);
	
	/* Badge */
	private static final Color FEEDBACK_OK_COLOR_DARK = new Color(0x707B0B);
	private static final Color FEEDBACK_OK_COLOR_LIGHT = new Color(0xACBD3D);
	private static final Color FEEDBACK_ERROR_COLOR_DARK = new Color(0xAC2A1D);
	private static final Color FEEDBACK_ERROR_COLOR_LIGHT = new Color(0xF62F1A);
	private static final Color FEEDBACK_WARNING_COLOR_DARK = new Color(0xD76A00);
	private static final Color FEEDBACK_WARNING_COLOR_LIGHT = new Color(0xFF9C15);
	private static final Color DISABLED_FEEDBACK_WARNING_COLOR_LIGHT = BG_TColor.createLighterColor(BG_TColor.createDesaturatedColor(FEEDBACK_WARNING_COLOR_LIGHT), .75f);
	
	/* Animations */
	private static final double BADGE_SCALE_MIN = 1.0;
	/**
	 * Badge grows to 115% while its feedback panel is shown by hover and returns to 100% when
	 * hover leaves the panel.
	 */
	private static final double BADGE_SCALE_MAX = 1.15;
	private static final long BADGE_SCALE_TIME = 100;
	private static final double GRAPHICS_SCALE_MIN = 1.0;
	/**
	 * Dot grows to 140% on hover, but only when there is no feedback and the scene's privileges
	 * allow structure changes.
	 */
	private static final double GRAPHICS_SCALE_MAX = 1.4;
	private static final int GRAPHICS_SCALE_TIME = 100;
	/**
	 * Label fades from fully transparent to opaque each time it is shown.
	 */
	private static final int LABEL_ALPHA_MIN = 0;
	private static final int LABEL_ALPHA_MAX = 255;
	private static final int LABEL_ALPHA_TIME = 250;
	
	// Widgets
	private LabelWidget iLabelWidget;
	/**
	 * Line from this pin to the feedback panel; it exists only while feedback is set and is
	 * visible only while the panel is pinned.
	 */
	private ConnectionWidget iFeedbackConnectionWidget;
	private WFE_TFeedbackWidget iFeedbackWidget;
	private ChannelWidget iChannelWidget;
	private WFE_TFeedbackBadgeWidget iBadgeWidget;
	
	// Layers
	private LayerWidget iInteractionLayer;
	private LayerWidget iFeedbackLayer;
	
	// Data
	private WFE_TFeedback iFeedback;
	
	// Animators
	private WFE_TForegroundFader iForegroundFader;
	private WFE_TScaler iChannelScaler;
	private WFE_TScaler iBadgeScaler;
	
	// Listeners
	private ObjectSceneListener iFeedbackHoverHandler = new FeedbackHoverHandler();
	private ActionListener iFeedbackWidgetClosedHandler = new FeedbackWidgetClosedHandler();
	private PropertyChangeListener iFeedbackWidgetPinnedHandler = new FeedbackWidgetPinnedHandler();
	private PopupMenuListener iFeedbackPopupMenuClosedHandler = new FeedbackPopupMenuClosedHandler();
	
	/**
	 * Only the dot is a child at first; the label is added to the interaction layer on hover, and
	 * the badge replaces the dot while feedback exists.
	 */
	public WFE_TOutputChannelWidget(Scene scene) {
		super(scene);
		setPreferredBounds(new Rectangle(WFE_IWidgetConstants.SIZE_CHANNEL_WIDGET));
		
		iLabelWidget = new LabelWidget(scene);
		iLabelWidget.setUseGlyphVector(true);
		// Label font is two points smaller than the scene's default font.
		iLabelWidget.setFont(getScene().getDefaultFont().deriveFont(getScene().getDefaultFont().getSize2D() - 2));
		
		iChannelWidget = new ChannelWidget(scene);
		iChannelWidget.setPreferredBounds(new Rectangle(WFE_IWidgetConstants.SIZE_CHANNEL_WIDGET));
		iChannelWidget.setAlignment(1);
		
		iBadgeWidget = new WFE_TFeedbackBadgeWidget(scene);
		iBadgeWidget.setPreferredBounds(new Rectangle(WFE_IWidgetConstants.SIZE_CHANNEL_WIDGET));
		iBadgeWidget.setAlignment(1);
		
		// Each animator drives exactly one widget, so the label fade and the two scale animations
		// run independently.
		iForegroundFader = new WFE_TForegroundFader(iLabelWidget);
		iChannelScaler = new WFE_TScaler(iChannelWidget);
		iBadgeScaler = new WFE_TScaler(iBadgeWidget);
		
		addChild(iChannelWidget);
		getActions().addAction(new SlowMotionAction());
	}

	@Override
	public void setLayers(LayerWidget[] layers) {
		// Takes two layers from fixed slots of the array, so the array needs at least nine entries
		// or this throws ArrayIndexOutOfBoundsException.
		iInteractionLayer = layers[8];
		iFeedbackLayer = layers[7];
	}

	@Override
	public void setModel(WFE_IElement element) {
		super.setModel(element);
		// The cast requires the element to be a WFE_TOutputChannel; any other element throws
		// ClassCastException.
		WFE_TOutputChannel model = (WFE_TOutputChannel)element;
		iLabelWidget.setLabel(model.getName());
		iChannelWidget.setType(model.getType());
		iChannelWidget.setPaintDisabled(!model.isEnabled());
		iBadgeWidget.setType(model.getType());
		// Called last so the feedback setup can read the name, type, popup menu and action from
		// the model that super.setModel has just stored.
		setFeedback(model.getFeedback());
	}

	/**
	 * The same feedback object twice is a no-op, since the check compares references. Otherwise
	 * the old feedback's listeners, badge, connection and panel are torn down before the new one
	 * is wired up.
	 */
	public void setFeedback(WFE_TFeedback feedback) {
		if (iFeedback == feedback) {
			return;
		}
		
		// Teardown runs in reverse of setup; setFeedbackVisible must be called before
		// iFeedbackWidget is cleared because it removes that widget from the feedback layer.
		if (iFeedback != null) {
			((ObjectScene)getScene()).removeObjectSceneListener(iFeedbackHoverHandler, ObjectSceneEventType.OBJECT_HOVER_CHANGED);
			iFeedbackWidget.removeCloseButtonActionListener(iFeedbackWidgetClosedHandler);
			iFeedbackWidget.removePropertyChangeListener(iFeedbackWidgetPinnedHandler);
			if (iFeedbackWidget.getFeedbackPopupMenu() != null) {
				iFeedbackWidget.getFeedbackPopupMenu().removePopupMenuListener(iFeedbackPopupMenuClosedHandler);
			}
			removeChild(iBadgeWidget);
			addChild(iChannelWidget);		
			iInteractionLayer.removeChild(iFeedbackConnectionWidget);
			// Clearing the anchors detaches the old connection from this pin and from the old
			// panel.
			iFeedbackConnectionWidget.setSourceAnchor(null);
			iFeedbackConnectionWidget.setTargetAnchor(null);
			setFeedbackVisible(false);
			iFeedbackConnectionWidget = null;
			iFeedbackWidget = null;
		}
		iFeedback = feedback;
		
		// The badge gets the new value even when it is null, and the scene is validated so the
		// child swap done above takes effect before any new setup.
		iBadgeWidget.setFeedback(iFeedback);
		getScene().validate();
		
		if (iFeedback != null) {
			WFE_TOutputChannel outputChannel = (WFE_TOutputChannel)getModel();
			addChild(iBadgeWidget);
			removeChild(iChannelWidget);
			Color fillColor;
			// Fill and stroke colors both follow the channel type, e.g. a WARNING channel gets the
			// light orange fill with the dark orange stroke.
			if (outputChannel.getType() == WFE_TChannel.Type.OK) {
				fillColor = FEEDBACK_OK_COLOR_LIGHT;
			} else if (outputChannel.getType() == WFE_TChannel.Type.WARNING) {
				fillColor = FEEDBACK_WARNING_COLOR_LIGHT;
			} else if (outputChannel.getType() == WFE_TChannel.Type.ERROR) {
				fillColor = FEEDBACK_ERROR_COLOR_LIGHT;
			} else {
				fillColor = null;
			}
			Color strokeColor;
			if (outputChannel.getType() == WFE_TChannel.Type.OK) {
				strokeColor = FEEDBACK_OK_COLOR_DARK;
			} else if (outputChannel.getType() == WFE_TChannel.Type.WARNING) {
				strokeColor = FEEDBACK_WARNING_COLOR_DARK;
			} else if (outputChannel.getType() == WFE_TChannel.Type.ERROR) {
				strokeColor = FEEDBACK_ERROR_COLOR_DARK;
			} else {
				strokeColor = null;
			}
			ObjectScene objectScene = (ObjectScene) getScene();
			// The feedback object must already be registered in the ObjectScene; findWidget
			// returns null otherwise and the calls below fail.
			iFeedbackWidget = (WFE_TFeedbackWidget) objectScene.findWidget(iFeedback);
			iFeedbackWidget.setTitle(outputChannel.getName());
			iFeedbackWidget.setStrokeColor(strokeColor);
			iFeedbackWidget.setFillColor(fillColor);
			iFeedbackWidget.setFeedbackPopupMenu(outputChannel.getFeedbackPopupMenu());
			iFeedbackWidget.setFeedbackAction(outputChannel.getFeedbackAction());
			// An unpinned panel stays hidden until the pin is hovered; a pinned one keeps whatever
			// visibility it already has.
			if (!iFeedbackWidget.isPinned()) {
				setFeedbackVisible(false);
			}
			
			iFeedbackWidget.setFeedback(iFeedback);
			iFeedbackConnectionWidget = new ConnectionWidget(getScene());
			iFeedbackConnectionWidget.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
			// The line reuses the fill color at alpha 128, i.e. about half transparent.
			iFeedbackConnectionWidget.setForeground(new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), 128));
			iFeedbackConnectionWidget.setSourceAnchor(new WFE_TRectangularAnchor(this, 0));
			iFeedbackConnectionWidget.setTargetAnchor(new WFE_TRectangularAnchor(iFeedbackWidget, 0));
			iInteractionLayer.addChild(iFeedbackConnectionWidget);
			// The connection shows only for a pinned panel; FeedbackWidgetPinnedHandler toggles it
			// when the pinned state changes later.
			if (!iFeedbackWidget.isPinned()) {
				iFeedbackConnectionWidget.setVisible(false);
			}
			((ObjectScene)getScene()).addObjectSceneListener(iFeedbackHoverHandler, ObjectSceneEventType.OBJECT_HOVER_CHANGED);
			iFeedbackWidget.addCloseButtonActionListener(iFeedbackWidgetClosedHandler);
			iFeedbackWidget.addPropertyChangeListener(iFeedbackWidgetPinnedHandler);
			// A channel may have no feedback menu (only a feedback action, or neither).
			if (iFeedbackWidget.getFeedbackPopupMenu() != null) {
				iFeedbackWidget.getFeedbackPopupMenu().addPopupMenuListener(iFeedbackPopupMenuClosedHandler);
			}
		}
	}
	
	/**
	 * Showing places the panel at the pin's scene position raised by 2 pixels and adds it to the
	 * feedback layer; hiding just removes it. Layer membership is the only visibility state, which
	 * isFeedbackVisisble reads back.
	 */
	public void setFeedbackVisible(boolean visible) {
		if (visible) {
			Point location = getParentWidget().convertLocalToScene(getLocation());
			location.y -= 2;
			iFeedbackWidget.setPreferredLocation(location);
			iFeedbackLayer.addChild(iFeedbackWidget);
		} else {
			iFeedbackLayer.removeChild(iFeedbackWidget);
		}
		getScene().validate();
	}
	
	public boolean isFeedbackVisisble() {
		// True only while the current feedback widget is a child of the feedback layer.
		return iFeedbackLayer.getChildren().contains(iFeedbackWidget);
	}
	
	@Override
	public void setLabelVisible(boolean visible) {
		if (visible) {
			// The label sits right of the pin: x is moved by the preferred width minus 4 and y
			// down by 4, e.g. a pin at scene (100, 50) with width 12 puts the label at (108, 54).
			Point location = getParentWidget().convertLocalToScene(getLocation());
			location.x += getPreferredBounds().width - 4;
			location.y += 4;
			iInteractionLayer.removeChild(iLabelWidget); // Make sure the labelwidget is on top
			iInteractionLayer.addChild(iLabelWidget);
			iLabelWidget.setPreferredLocation(location);
			// Each showing restarts the fade from transparent, so repeated hovers replay the
			// fade-in.
			iForegroundFader.setParams(LABEL_ALPHA_MIN, LABEL_ALPHA_MAX);
			iForegroundFader.start(LABEL_ALPHA_TIME);
		} else {
			iInteractionLayer.removeChild(iLabelWidget);
		}
	}

	/**
	 * Hover and connect actions are appended to this widget's action chain; only the connect
	 * action can be removed again.
	 */
	@Override
	public void setHoverAction(WidgetAction action) {
		getActions().addAction(action);
	}

	@Override
	public void setConnectAction(WidgetAction action) {
		getActions().addAction(action);
	}
	
	@Override
	public void removeConnectAction(WidgetAction action) {
		getActions().removeAction(action);
	}

	@Override
	public void setFeedbackPopupMenu(JPopupMenu menu) {
		// The menu reaches the current feedback panel only when one exists, and is always passed
		// on to the superclass.
		if (iFeedbackWidget != null) {
			iFeedbackWidget.setFeedbackPopupMenu(menu);
		}
		super.setFeedbackPopupMenu(menu);
	}
	
	@Override
	public void setFeedbackAction(Action action) {
		if (iFeedbackWidget != null) {
			iFeedbackWidget.setFeedbackAction(action);
		}
		super.setFeedbackAction(action);
	}

	@Override
	protected void notifyStateChanged(ObjectState oldState, ObjectState state) {
		// Only a change in hover state is handled here, so repeated events with the same hover
		// flag do nothing.
		if (oldState.isHovered() != state.isHovered()) {
			if (state.isHovered()) {
				if (iFeedback == null && ((WFE_IGraphPinScene)getScene()).getPrivileges().areWorkflowStructureChangesAllowed()) {
					// Scaling starts from the dot's current scale, so a hover that reverses
					// mid-animation continues from where the dot is instead of jumping.
					iChannelScaler.setParams(iChannelWidget.getScaleX(), iChannelWidget.getScaleY(), GRAPHICS_SCALE_MAX, GRAPHICS_SCALE_MAX);
					iChannelScaler.start(GRAPHICS_SCALE_TIME);
				}
				
				if (iFeedback == null) {
					setLabelVisible(true);
				}
				
				// For an unpinned panel, hover is moved onto the panel's scene object so
				// FeedbackHoverHandler can later hide it when the pointer leaves the panel.
				if (iFeedback != null && iFeedbackWidget != null && !iFeedbackWidget.isPinned()) {
					setFeedbackVisible(true);
					ObjectScene objectScene = (ObjectScene) getScene();
					objectScene.setHoveredObject(objectScene.findObject(iFeedbackWidget));
					
					iBadgeScaler.setParams(iBadgeWidget.getScaleX(), iBadgeWidget.getScaleY(), BADGE_SCALE_MAX, BADGE_SCALE_MAX);
					iBadgeScaler.start(BADGE_SCALE_TIME);
				}
			} else {
				// Leaving always removes the label, even when none was shown because feedback
				// exists.
				setLabelVisible(false);
				
				if (iFeedback == null && ((WFE_IGraphPinScene)getScene()).getPrivileges().areWorkflowStructureChangesAllowed()) {
					iChannelScaler.setParams(iChannelWidget.getScaleX(), iChannelWidget.getScaleY(), GRAPHICS_SCALE_MIN, GRAPHICS_SCALE_MIN);
					iChannelScaler.start(GRAPHICS_SCALE_TIME);
				}
			}
		}
		
		// Selection is forwarded to the dot, which then paints with the selection paint.
		if (oldState.isSelected() != state.isSelected()) {
			iChannelWidget.setSelected(state.isSelected());
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The superclass sees every event first; only the three names below are acted on here.
		super.propertyChange(event);
		if (event.getPropertyName().equals("feedback")) {
			setFeedback((WFE_TFeedback)event.getNewValue());
		} else if (event.getPropertyName().equals("feedbackpopupmenu")) {
			setFeedbackPopupMenu((JPopupMenu)event.getNewValue());
		} else if ("enabled".equals(event.getPropertyName())) {
			// The new value must be a Boolean; the dot is painted disabled when it is false.
			iChannelWidget.setPaintDisabled(! (Boolean) event.getNewValue());
		}
	}
	
	/**
	 * Private widget helper thing
	 */
	private static class ChannelWidget extends WFE_IGraphicsWidget {
		
		private WFE_TChannel.Type iType;
		private boolean iSelected;
		private boolean iPaintDisabled;
		private GlyphVector iCachedGlyphVector;
		
		public ChannelWidget(Scene scene) {
			super(scene, GRAPHICS_SIZE.width, GRAPHICS_SIZE.height);
			iType = WFE_TChannel.Type.OK;
			iSelected = false;
			iPaintDisabled = false;
		}
		
		public void setType(WFE_TChannel.Type type) {
			iType = type;
			revalidate();
		}
		
		public void setSelected(boolean selected) {
			iSelected = selected;
			revalidate();
		}
		
		public void setPaintDisabled(boolean paintDisabled) {
			iPaintDisabled = paintDisabled;
			revalidate();
		}
		
		@Override
		protected void drawGraphics(Graphics2D g) {
			Paint oldPaint = g.getPaint();
			// In all three branches selection wins over disabled, so a selected disabled pin uses
			// the selection paint.
			if (iType.equals(WFE_TChannel.Type.ERROR)) {
				g.setPaint(iSelected ? SELECTED_GRAPHICS_DOT :
						   iPaintDisabled ? DISABLED_GRAPHICS_COLOR_ERROR : GRAPHICS_COLOR_ERROR);
				g.fillOval(0, 0, GRAPHICS_SIZE.width, GRAPHICS_SIZE.height);
				g.setPaint(Color.WHITE);
				// The white cross is drawn about the dot's centre: moved to (5, 5), shrunk to 80%,
				// then an 8-by-2 rounded bar is filled at +45 and again at -45 degrees.
				g.translate(GRAPHICS_SIZE.width / 2.0, GRAPHICS_SIZE.height / 2.0);
				g.scale(0.8, 0.8);
				g.rotate(Math.PI / 4);
				g.fillRoundRect(-4, -1, 8, 2, 2, 2);
				g.rotate(-Math.PI / 2);
				g.fillRoundRect(-4, -1, 8, 2, 2, 2);
			} else if (iType.equals(WFE_TChannel.Type.WARNING)) {
				g.setPaint(iSelected ? SELECTED_GRAPHICS_DOT :
						   iPaintDisabled ? DISABLED_FEEDBACK_WARNING_COLOR_LIGHT : FEEDBACK_WARNING_COLOR_LIGHT);
				g.fillOval(0, 0, GRAPHICS_SIZE.width, GRAPHICS_SIZE.height);
				Rectangle2D bounds = g.getFontMetrics().getStringBounds("!", g);
				// The glyph vector is built once, on first paint, from the font current at that
				// time, using an identity transform so its outline is in the widget's own units.
				if (iCachedGlyphVector == null) {
					iCachedGlyphVector = g.getFont().createGlyphVector(
						new FontRenderContext(
							new AffineTransform(),
							g.getFontRenderContext().isAntiAliased(),
							g.getFontRenderContext().usesFractionalMetrics()),
						"!");
				}
				g.setPaint(Color.WHITE);
				// The mark is centred horizontally by its string bounds and its baseline is set at
				// height minus 1, i.e. 9 for the 10-pixel dot.
				g.fill(iCachedGlyphVector.getOutline((float) (GRAPHICS_SIZE.width - bounds.getWidth()) / 2.0f, (float) (GRAPHICS_SIZE.height - 1)));
			} else {
				g.setPaint(iSelected ? SELECTED_GRAPHICS_DOT :
						   iPaintDisabled ? DISABLED_GRAPHICS_DOT : GRAPHICS_DOT);
				g.fillOval(0, 0, GRAPHICS_SIZE.width, GRAPHICS_SIZE.height);
			}
			// Only the paint is restored; the translate, scale and rotate calls in the error
			// branch change the transform of the Graphics2D passed in.
			g.setPaint(oldPaint);
		}
	}
	
	private class FeedbackHoverHandler implements ObjectSceneListener {
		@Override
		public void objectAdded(ObjectSceneEvent event, Object addedObject) { }
		public void objectRemoved(ObjectSceneEvent event, Object removedObject) { }
		public void objectStateChanged(ObjectSceneEvent event, Object changedObject, ObjectState previousState, ObjectState newState) { }
		public void selectionChanged(ObjectSceneEvent event, Set<Object> previousSelection, Set<Object> newSelection) { }
		public void highlightingChanged(ObjectSceneEvent event, Set<Object> previousHighlighting, Set<Object> newHighlighting) { }
		public void focusChanged(ObjectSceneEvent event, Object previousFocusedObject, Object newFocusedObject) { }

		/**
		 * Acts only when hover leaves the current feedback panel. The panel stays if it is pinned,
		 * or if its menu is showing while packet items are selected; the badge shrinks back in
		 * every case.
		 */
		public void hoverChanged(ObjectSceneEvent event, Object previousHoveredObject, Object newHoveredObject) {
			if (iFeedbackWidget != null && previousHoveredObject == ((ObjectScene)getScene()).findObject(iFeedbackWidget)) {
				if (!iFeedbackWidget.isPinned() && (iFeedbackWidget.getFeedbackPopupMenu() == null || !iFeedbackWidget.getFeedbackPopupMenu().isVisible() || iFeedbackWidget.getSelectedPacketItems().isEmpty())) {
					setFeedbackVisible(false);
				}
				iBadgeScaler.setParams(iBadgeWidget.getScaleX(), iBadgeWidget.getScaleY(), BADGE_SCALE_MIN, BADGE_SCALE_MIN);
				iBadgeScaler.start(BADGE_SCALE_TIME);
			}
		}
	}
	
	private class FeedbackWidgetClosedHandler implements ActionListener {
		
		@Override
		public void actionPerformed(ActionEvent event) {
			// Closing unpins first so hover no longer keeps the panel, then hides it and repaints
			// the scene.
			iFeedbackWidget.setPinned(false);
			setFeedbackVisible(false);
			getScene().validate();
			getScene().repaint();
		}
	}
	
	private class FeedbackWidgetPinnedHandler implements PropertyChangeListener {
		
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// The connection shows exactly when the new pinned value is TRUE; the null check
			// covers events that arrive after setFeedback has cleared the connection.
			if (event.getPropertyName().equals("pinned") && iFeedbackConnectionWidget != null) {
				iFeedbackConnectionWidget.setVisible(event.getNewValue().equals(Boolean.TRUE));
			}
		}
	}
	
	private class FeedbackPopupMenuClosedHandler implements PopupMenuListener {
		
		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent event) { }
		
		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
			// The panel is hidden only if the pointer is not on the feedback object when the menu
			// closes or is cancelled.
			if (((WFE_IGraphPinScene)getScene()).getHoveredObject() != iFeedback) {
				hideFeedbackWidget();
			}
		}
		
		@Override
		public void popupMenuCanceled(PopupMenuEvent event) {
			if (((WFE_IGraphPinScene)getScene()).getHoveredObject() != iFeedback) {
				hideFeedbackWidget();
			}
		}
		
		private void hideFeedbackWidget() {
			// Conditions are checked when the hide is scheduled, and the hide runs later on the
			// Swing event thread, after the popup has finished closing.
			if (iFeedbackWidget != null && !iFeedbackWidget.isPinned() && isFeedbackVisisble()) {
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						setFeedbackVisible(false);
						getScene().validate();
						getScene().repaint();
					}
				});
			}
		}
	}
	
	private class SlowMotionAction extends WidgetAction.Adapter {
		
		@Override
		public WidgetAction.State mouseMoved(Widget widget, WidgetAction.WidgetMouseEvent event) {
			if (event.isShiftDown()) {
			}
			return super.mouseMoved(widget, event);
		}
	}

	/** 
	 * Creates a lighter shade of the specified color, using the specified percentage.
	 * 
	 * @param  color	the color from which to make a lighter shade.
	 * @param  percent  the percentage lighter (between 0 and 1)
	 * @return 			the specified color, extended by the indicated percentage.
	 */
	private static Color createLighterColor(Color color, float percent) {
		// Each channel moves linearly toward 255 by percent, e.g. red 0 with 0.5 gives
		// round(127.5) = 128; 0 keeps the color and 1 gives white. A percent outside 0 to 1 can
		// give values the Color constructor rejects with IllegalArgumentException.
		int red = Math.round((1 - percent) * color.getRed() + percent * 255);
		int green = Math.round((1 - percent) * color.getGreen() + percent * 255);
		int blue = Math.round((1 - percent) * color.getBlue() + percent * 255);
		return new Color(red, green, blue);
	}
}
