/*
 * Shows a floating panel in the graph scene that lists every output of every visible token in a
 * feedback record. It lets the user select those outputs and pins the panel in place when it is
 * pressed. The scene widget wraps a ComponentWidget that hosts a Swing FeedbackPanel, and each
 * outer setter is forwarded twice: widget, then component widget, then panel. The panel keeps its
 * list in step with the feedback through a token listener and with the scene through a scene
 * listener. Two flags stop the list selection and the scene selection from echoing back and forth.
 * Pinning moves the inner panel left by one channel width and moves the outer widget right by the
 * same amount, so the panel stays where it is on screen.
 */
package com.dorviza.wf.editor2.widget;

import com.barco.bg.core.server.ui.general.BG_TEmphasizedLabelUI;
import com.barco.bg.core.server.ui.general.BG_TRepainter;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.focusrenderers.BG_TFocusColor;
import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.loc.WFE_TLoc;
import com.dorviza.wf.editor2.model.WFE_IOutput;
import com.dorviza.wf.editor2.model.WFE_TFeedback;
import com.dorviza.wf.editor2.model.WFE_TOutput;
import com.dorviza.wf.editor2.model.WFE_TToken;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.CellRendererPane;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.api.visual.action.ActionFactory;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.widget.ComponentWidget;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

/**
 * Scene widget that owns a single FeedbackComponentWidget child and reports pin-state changes to
 * its own PropertyChangeSupport listeners.
 */
public class WFE_TFeedbackWidget extends WFE_IElementWidget {

	/**
	 * Created in the constructor and never replaced, so every forwarding method can use it without
	 * a null check.
	 */
	private FeedbackComponentWidget mFeedbackWidget;

	// -- Constants --------------------------------------------------------------------------------

	public static final String PROPNAME_PINNED = "pinned";

	/**
	 * Child offset used while pinned: no room is left to the left of the panel.
	 */
	private static final Insets PINNED_INSETS = new Insets( 0, 0, 0, 0 );

	/**
	 * Child offset used while unpinned: the panel starts one channel-widget width to the right,
	 * leaving a strip at the left that isHitAt treats specially.
	 */
	private static final Insets LOOSE_INSETS = new Insets( 0, WFE_IWidgetConstants.SIZE_CHANNEL_WIDGET.width, 0, 0 );

	// -- Property change support ------------------------------------------------------------------

	private PropertyChangeSupport mPropertyChangeSupport = new PropertyChangeSupport( this );

	// -- Construction -----------------------------------------------------------------------------

	public WFE_TFeedbackWidget( Scene aScene ) {
		// The panel starts unpinned, so it is placed at the loose offset to match its hidden close
		// button.
		super( aScene );

		mFeedbackWidget = new FeedbackComponentWidget( aScene );
		mFeedbackWidget.setPreferredLocation( new Point( LOOSE_INSETS.left, LOOSE_INSETS.top ) );
		addChild( mFeedbackWidget );

		// Added before the move action, so a press first raises and pins the widget and only then
		// starts a drag.
		getActions().addAction( new MousePressedHandler() );
		getActions().addAction( ActionFactory.createMoveAction() );
	}

	// -- Public properties ------------------------------------------------------------------------

	public void setTitle( String aTitle ) {
		mFeedbackWidget.setTitle( aTitle );
	}

	/**
	 * Revalidates the outer widget after the panel rebuilds its list, so the scene picks up the
	 * panel's new preferred size.
	 */
	public void setFeedback( WFE_TFeedback aFeedback ) {
		mFeedbackWidget.setFeedback( aFeedback );
		revalidate();
	}

	/**
	 * Takes layers but does nothing with them.
	 */
	public void setLayers( LayerWidget[] aLayers ) {
	}

	/**
	 * Returns early when the state is unchanged, so listeners get an event only on a real change.
	 */
	public void setPinned( boolean aPinned ) {
		if (isPinned() == aPinned) return;

		mFeedbackWidget.setPinned( aPinned );

		// Adjust the widget's location to the pinned state

		Point currentLocation = mFeedbackWidget.getPreferredLocation();
		// Only the x offset differs between the two states; y is LOOSE_INSETS.top in both
		// branches.
		Point targetLocation;
		if (aPinned)
			targetLocation = new Point( PINNED_INSETS.left, LOOSE_INSETS.top );
		else
			targetLocation = new Point( LOOSE_INSETS.left, LOOSE_INSETS.top );

		// The outer widget is moved by the opposite of the child's shift. With channel width W,
		// pinning moves the child from (W,0) to (0,0) and the outer widget by (+W,0), so the
		// panel's scene position stays the same.
		if ( !targetLocation.equals( currentLocation )) {
			Point preferredLocation = getPreferredLocation();
			// A widget with no preferred location yet is left alone and only the child moves.
			if (preferredLocation != null) {
				preferredLocation.translate( currentLocation.x - targetLocation.x,
											 currentLocation.y - targetLocation.y );
				setPreferredLocation( preferredLocation );
			}
		}
		// Set after the outer widget has been moved, because currentLocation was read from the
		// child before this call.
		mFeedbackWidget.setPreferredLocation( targetLocation );

		// Force an update of the scrollbar
		
		((WFE_IGraphPinScene)getScene()).updateScrollbars();

		// Old and new values always differ here, so PropertyChangeSupport never drops this event
		// as a no-op.
		firePropertyChange( PROPNAME_PINNED, !aPinned, aPinned );
	}

	public void setFeedbackPopupMenu( JPopupMenu aMenu ) {
		mFeedbackWidget.setFeedbackPopupMenu( aMenu );
	}

	public void setFeedbackAction( Action aAction ) {
		mFeedbackWidget.setDefaultAction( aAction );
	}

	public void setFillColor( Color aColor ) {
		mFeedbackWidget.setFillColor( aColor );
	}

	public void setStrokeColor( Color aColor ) {
		mFeedbackWidget.setStrokeColor( aColor );
	}

	/**
	 * The pin state is stored in the panel, as the visibility of its close button.
	 */
	public boolean isPinned() {
		return mFeedbackWidget.isPinned();
	}

	/**
	 * Returns a fresh set of the outputs selected in the list, taken from the panel.
	 */
	public Set<WFE_IOutput> getSelectedPacketItems() {
		return mFeedbackWidget.getSelectedPacketItems();
	}

	public JPopupMenu getFeedbackPopupMenu() {
		return mFeedbackWidget.getFeedbackPopupMenu();
	}

	public void addCloseButtonActionListener( ActionListener aActionListener ) {
		mFeedbackWidget.addCloseButtonActionListener( aActionListener );
	}

	public void removeCloseButtonActionListener( ActionListener aActionListener ) {
		mFeedbackWidget.removeCloseButtonActionListener( aActionListener );
	}

	// -- Property change support ------------------------------------------------------------------

	public void addPropertyChangeListener( PropertyChangeListener aListener ) {
		mPropertyChangeSupport.addPropertyChangeListener( aListener );
	}

	public void removePropertyChangeListener( PropertyChangeListener aListener ) {
		mPropertyChangeSupport.removePropertyChangeListener( aListener );
	}

	// -- User interaction -------------------------------------------------------------------------

	public boolean isHitAt( Point localLocation ) {
		// Inside the left strip of channel width, only a band from y = 2 to 2 + channel height
		// counts as a hit; points above or below it in that strip fall through to whatever lies
		// behind.
		if (localLocation.x < WFE_IWidgetConstants.SIZE_CHANNEL_WIDGET.width && 
			(localLocation.y < 2 || localLocation.y > 2 + WFE_IWidgetConstants.SIZE_CHANNEL_WIDGET.height)) {
			return false;
		}
		return super.isHitAt( localLocation );
	}

	// -- Widget overrides -------------------------------------------------------------------------

	@Override
	public void propertyChange( PropertyChangeEvent aEvent ) {
		super.propertyChange( aEvent );
		// Only a "visible" change to false takes the widget out of its parent; becoming visible
		// again does not add it back.
		if (aEvent.getPropertyName().equals( "visible" ) && ((Boolean)aEvent.getNewValue()).equals( false )) {
			// When hidden, also remove the feedback from the view
			removeFromParent();
		}
	}

	/**
	 * This runs both when the widget itself is removed and on other removal notifications; the
	 * parent check limits the cleanup to a real detach from the scene.
	 */
	@Override
	protected void notifyRemoved() {
		// When disconnected from the scene, unpin and clear the packet selection
		if (getParentWidget() == null) {
			// Unpinning here still moves the child back and fires PROPNAME_PINNED, so listeners
			// see a detached widget as unpinned.
			setPinned( false );
			// clearSelection suppresses the list listener, so the scene is told of the now-empty
			// selection explicitly on the next line.
			if ( !mFeedbackWidget.getSelectedPacketItems().isEmpty() ) {
				mFeedbackWidget.clearSelection();
				((WFE_IGraphPinScene)getScene()).setSelectedOutputs( getSelectedPacketItems() );
			}
		}
		
		// Called last so the cleanup above runs while the scene is still reachable through
		// getScene.
		super.notifyRemoved();
	}

	// -- Notification -----------------------------------------------------------------------------

	protected void firePropertyChange( String aPropertyName, Object aOldValue, Object aNewValue ) {
		// Events carry this widget as their source, because the support object was built with
		// this.
		mPropertyChangeSupport.firePropertyChange( aPropertyName, aOldValue, aNewValue );
	}

	// -- Inner classes ----------------------------------------------------------------------------

	private static class FeedbackComponentWidget extends ComponentWidget {

		/**
		 * The panel is built first so it can be passed to super; the back-reference is set right
		 * after, and update() skips its revalidation until then.
		 */
		public FeedbackComponentWidget( Scene aScene ) {
			super( aScene, new FeedbackPanel( aScene ));
			((FeedbackPanel)getComponent()).setFeedbackWidget( this );
		}

		public void setTitle( String aTitle ) {
			((FeedbackPanel)getComponent()).setTitle( aTitle );
		}

		public void setFeedback( WFE_TFeedback aFeedback ) {
			((FeedbackPanel)getComponent()).setFeedback( aFeedback );
		}

		/**
		 * The panel's size can change with the close button's visibility, so this widget
		 * revalidates.
		 */
		public void setPinned( boolean aPinned ) {
			((FeedbackPanel)getComponent()).setPinned( aPinned );
			revalidate();
		}

		public void setFeedbackPopupMenu( JPopupMenu aMenu ) {
			((FeedbackPanel)getComponent()).setFeedbackPopupMenu( aMenu );
		}

		public void setDefaultAction( Action aAction ) {
			((FeedbackPanel)getComponent()).setDefaultAction( aAction );
		}

		public void setFillColor( Color aColor ) {
			((FeedbackPanel)getComponent()).setFillColor( aColor );
		}

		public void setStrokeColor( Color aColor ) {
			((FeedbackPanel)getComponent()).setStrokeColor( aColor );
		}

		/**
		 * Every accessor casts getComponent() to FeedbackPanel, which holds because the
		 * constructor always supplies one.
		 */
		public boolean isPinned() {
			return ((FeedbackPanel)getComponent()).isPinned();
		}

		public void clearSelection() {
			((FeedbackPanel)getComponent()).clearSelection();
		}

		/**
		 * Delegates to the panel, which builds a new set on each call.
		 */
		public Set<WFE_IOutput> getSelectedPacketItems() {
			return ((FeedbackPanel)getComponent()).getSelectedOutputs();
		}

		public JPopupMenu getFeedbackPopupMenu() {
			return ((FeedbackPanel)getComponent()).getFeedbackPopupMenu();
		}

		public void addCloseButtonActionListener( ActionListener aActionListener ) {
			((FeedbackPanel)getComponent()).addCloseButtonActionListener( aActionListener );
		}

		public void removeCloseButtonActionListener( ActionListener aActionListener ) {
			((FeedbackPanel)getComponent()).removeCloseButtonActionListener( aActionListener );
		}
		
		
		
	}

	/**
	 * Runs on every mouse press on the outer widget, whether it is pinned or not.
	 */
	private class MousePressedHandler extends WidgetAction.Adapter {
		public WidgetAction.State mousePressed( Widget aWidget, WidgetAction.WidgetMouseEvent aEvent ) {

			// Bring the feedback widget to the front
			bringToFront();

			// Bring the feedback component to the front as well to be painted before all other components

			Component component = mFeedbackWidget.getComponent();
			// The ComponentWidget places the panel in a Swing container; index 0 in Swing's
			// z-order is topmost, so the panel stays above sibling components there.
			Container parent = component.getParent();
			// Without this the panel could be drawn under other embedded components even though
			// its widget is at the front of the scene.
			parent.setComponentZOrder( component, 0 );
			component.repaint();

			// Pin the feedback widget

			setPinned( true );
			// Returns the adapter's default result, so later actions such as the move action can
			// still handle the press.
			return super.mousePressed( aWidget, aEvent );
		}
	}

	/**
	 * Swing panel drawn as a translucent rounded window with a drop shadow, a title bar with a
	 * close button, and a scrolling list of outputs.
	 */
	private static class FeedbackPanel extends JPanel {

		/**
		 * Width in pixels of the drawn shadow; it also drives the panel insets and the frame
		 * geometry in paint.
		 */
		private static int SHADOW_WIDTH = 3;

		private static final Image CLOSE_BUTTON = WFE_TLoc.getImageProvider().getCloseFeedbackImage();

		/**
		 * Default fill colour, restored when setFillColor gets null.
		 */
		private static final Color FILL_COLOR = new Color( 193, 193, 193 );

		/**
		 * Default stroke colour, restored when setStrokeColor gets null.
		 */
		private static final Color STROKE_COLOR = new Color( 150, 150, 150 );

		// -- Attributes ---------------------------------------------------------------------------

		private TokenHandler mTokenHandler;
		private JPanel mTitlePanel;
		private JLabel mTitle;
		private JButton mCloseButton;
		private OutputList mOutputsList;
		private WFE_TFeedback mFeedback;
		private Scene mScene;
		private Widget mFeedbackWidget;
		private Action mDefaultAction;
		/**
		 * Set while the panel changes its own list selection, so ListSelectionHandler does not
		 * push that change to the scene.
		 */
		private boolean mProgramaticSelectionChange = false;
		/**
		 * Set while a user selection is pushed to the scene, so the scene's selection callback
		 * does not clear the list it came from.
		 */
		private boolean mUserSelectionChange = false;
		private Color mFillColor = FILL_COLOR;
		private Color mStrokeColor = STROKE_COLOR;

		// -- Listeners ----------------------------------------------------------------------------

		private TokenSceneHandler mTokenSceneHandler = new TokenSceneHandler();

		// -- Construction -------------------------------------------------------------------------

		public FeedbackPanel( Scene aScene ) {
			mScene = aScene;

			mTitle = new JLabel();
			// On Mac OS X the title uses the emphasized label UI with white text; elsewhere it
			// only gets a white foreground.
			if (BG_TSystem.MAC_OS_X) {
				// Setup OS-specific customizations
				mTitle.setUI( new BG_TEmphasizedLabelUI( Color.WHITE, Color.WHITE, new Color( 0, 0, 0, 80 )));
			} else {
				mTitle.setForeground( Color.WHITE );
			}
			mTitle.setFont( mTitle.getFont().deriveFont( Font.BOLD ));

			mCloseButton = new JButton( new ImageIcon( CLOSE_BUTTON ));
			mCloseButton.setContentAreaFilled( false );
			mCloseButton.setFocusPainted( false );
			mCloseButton.setBorder( new EmptyBorder( 0, 0, 0, 0 ));

			mTitlePanel = new JPanel();
			mTitlePanel.setOpaque( false );
			mTitlePanel.setBorder( new EmptyBorder( 0, 0, 4, 0 ));

			// Hidden at first, so a new panel reports itself as unpinned.
			mCloseButton.setVisible( false );

			mOutputsList = new OutputList();
			mOutputsList.setCellRenderer( new OutputRenderer() );

			// Title row: a 4-pixel gap, the bold title, a spacer label, glue that pushes the close
			// button to the right edge, then the button.
			mTitlePanel.setLayout( new BoxLayout( mTitlePanel, BoxLayout.LINE_AXIS ));
			mTitlePanel.add( Box.createHorizontalStrut( 4 ));
			mTitlePanel.add( mTitle );
			mTitlePanel.add( new JLabel( " " ));
			mTitlePanel.add( Box.createHorizontalGlue() );
			mTitlePanel.add( mCloseButton );

			setOpaque( false );
			JComponent scroller = new JPanel();
			scroller.setOpaque( false );
			scroller.setPreferredSize( new Dimension( 20, 1 ));
			// Only vertical scrolling is allowed; outputs too wide for the panel are cut off
			// rather than scrolled.
			JScrollPane scrollPane = new JScrollPane( mOutputsList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
			scrollPane.setBorder( new EmptyBorder( 0, 0, 0, 0 ));
			setLayout( new BorderLayout() );
			add( mTitlePanel, BorderLayout.NORTH );
			add( scrollPane, BorderLayout.CENTER );

			// User selection in the list is pushed to the scene, and double-clicks run the default
			// action.
			mOutputsList.getSelectionModel().addListSelectionListener( new ListSelectionHandler() );
			mOutputsList.addMouseListener( new DoubleClickHandler() );
		}

		// -- Public properties --------------------------------------------------------------------

		public void setFeedbackWidget( Widget aFeedbackWidget ) {
			mFeedbackWidget = aFeedbackWidget;
		}

		public void setTitle( String aTitle ) {
			mTitle.setText( aTitle );
		}

		public void setFeedback( WFE_TFeedback aFeedback ) {

			// Setting the same feedback again is a no-op, so listeners are never registered twice.
			if (aFeedback == mFeedback) return;

			// Detach from previous feedback

			if (mFeedback != null) {
				// Both listeners are removed together because they are always added together
				// below.
				mFeedback.removeTokenListener( mTokenHandler );
				((WFE_IGraphPinScene)mScene).removeTokenSceneListener( mTokenSceneHandler );
			}

			mFeedback = aFeedback;
			if (mFeedback != null) {
				// One TokenHandler is created lazily and reused for every later feedback.
				if (mTokenHandler == null)
					mTokenHandler = new TokenHandler();
				// The list is filled before the listeners are attached. With null feedback only
				// the old listeners are removed and the list keeps its rows.
				update();

				// Attach to the new feedback

				mFeedback.addTokenListener( mTokenHandler );
				((WFE_IGraphPinScene)mScene).addTokenSceneListener( mTokenSceneHandler );
			}
		}

		/**
		 * Showing the close button is the whole pin state of the panel.
		 */
		public void setPinned( boolean aPinned ) {
			mCloseButton.setVisible( aPinned );
		}

		public void setFillColor( Color aColor ) {
			// Null resets to the default colour instead of being stored. The new colour is used on
			// the next paint.
			if (aColor == null)
				mFillColor = FILL_COLOR;
			else {
				mFillColor = aColor;
			}
		}

		public void setStrokeColor( Color aColor ) {
			if (aColor == null)
				mStrokeColor = STROKE_COLOR;
			else {
				mStrokeColor = aColor;
			}
		}

		public boolean isPinned() {
			return mCloseButton.isVisible();
		}

		/**
		 * The flag is raised around the clear so the selection listener does not forward this
		 * change to the scene.
		 */
		public void clearSelection() {
			mProgramaticSelectionChange = true; 
			mOutputsList.clearSelection();
			mProgramaticSelectionChange = false;
		}

		/**
		 * Outputs are collected into a set, so if the same output were selected in two rows it
		 * would appear once.
		 */
		public Set<WFE_IOutput> getSelectedOutputs() {
			Set<WFE_IOutput> selectedPackets = new HashSet<WFE_IOutput>();
			Object[] selectedObjects = mOutputsList.getSelectedValues();
			for (Object object: selectedObjects) {
				selectedPackets.add( ((OutputModel)object).getOutput() );
			}
			return selectedPackets;
		}

		/**
		 * The menu is attached to the list, so it opens over the rows, where OutputList picks the
		 * rows it acts on.
		 */
		public void setFeedbackPopupMenu( JPopupMenu aMenu ) {
			mOutputsList.setComponentPopupMenu( aMenu );
		}

		public JPopupMenu getFeedbackPopupMenu() {
			return mOutputsList.getComponentPopupMenu();
		}

		public void setDefaultAction( Action aDefaultAction ) {
			mDefaultAction = aDefaultAction;
		}

		public void addCloseButtonActionListener( ActionListener aActionListener ) {
			mCloseButton.addActionListener( aActionListener );
		}

		public void removeCloseButtonActionListener( ActionListener aActionListener ) {
			mCloseButton.removeActionListener( aActionListener );
		}

		// -- Swing overrides ----------------------------------------------------------------------

		@Override
		public void paint( Graphics aGraphics ) {

			Graphics2D g = (Graphics2D)aGraphics;

			// Draw the shadow

			int radius = 8;
			// Shadow: four passes for i = 0..3, each inset one more pixel. Alpha is 50 / (4 - i),
			// which with integer division gives 12, 16, 25 and 50, and corner arcs 11, 10, 9 and
			// 8. The overlapping fills make the edge darker toward the inside.
			Rectangle ellipse = new Rectangle( 0, 0, getWidth() - 1, getHeight() - 1 );
			for ( int i = 0; i <= SHADOW_WIDTH; i++ ) {
				g.setColor( new Color( 0, 0, 0, 50 / (SHADOW_WIDTH + 1 - i) ));
				g.fillRoundRect( ellipse.x, ellipse.y, ellipse.width, ellipse.height,
								 radius + SHADOW_WIDTH - i, radius + SHADOW_WIDTH - i );
				ellipse.grow( -1, -1 );
			}

			// The frame leaves SHADOW_WIDTH pixels for the shadow at the left, right and bottom,
			// but none at the top.
			int x = FeedbackPanel.SHADOW_WIDTH;
			int y = 0;
			int width = getWidth() - 2 * FeedbackPanel.SHADOW_WIDTH;
			int height = getHeight() - FeedbackPanel.SHADOW_WIDTH;

			// Draw the rounded border

			int titleHeight = getInsets().top + mTitlePanel.getHeight() - y - 1;
			Color titleColor = new Color( mStrokeColor.getRed(), mStrokeColor.getGreen(),
										  mStrokeColor.getBlue(), 180 );
			// Gradient from alpha 180 to 200 over the title height. Below that point it keeps
			// alpha 200, so the whole frame, list area included, gets this stroke tint first.
			GradientPaint gradientPaint = new GradientPaint( 0, 0, titleColor,
													 0, titleHeight, new Color( mStrokeColor.getRed(), mStrokeColor.getGreen(),
																				mStrokeColor.getBlue(), 200 ));
			g.setPaint( gradientPaint );
			Shape feedbackRect = createWindowRect( x, y, width, height, radius );
			g.fill( feedbackRect );
			// Steps in one pixel on the left, top and right, and limits the height to the title
			// band, so a 1-pixel stroke-coloured edge stays visible around the title.
			x += 1;
			y += 1;
			width -= 2;
			height = titleHeight - 1;

			// Draw the title background

			g.setColor( mFillColor );
			// Fill colour first, then 140-alpha white over it, which gives the title band a light
			// version of the fill colour.
			feedbackRect = createWindowRect( x, y, width, height, radius );
			g.fill( feedbackRect );

			// Draw the background gradient

			Color color = new Color( 255, 255, 255, 140 );
			g.setColor( color );
			g.fill( createWindowRect( x, y, width, height, radius ));

			// A second, one-pixel-lower layer of fill colour with a white gradient fading from
			// alpha 90 to 0 gives the title bar its gloss.
			y += 1;
			height -= 1;
			feedbackRect = createWindowRect( x, y, width, height, radius );
			g.setColor( mFillColor );
			g.fill( feedbackRect );
			gradientPaint = new GradientPaint( 0, 0, new Color( 255, 255, 255, 90 ),
											   0, height, new Color( 255, 255, 255, 0 ));
			g.setPaint( gradientPaint );
			g.fill( feedbackRect );

			// Paint the title bar border

			g.setColor( mStrokeColor );
			// One-pixel line in the stroke colour along the bottom of the title band, where the
			// list begins.
			g.fillRect( x, y + height, width, 1 );

			// Children (title row and list) are drawn after the custom background so they appear
			// on top of it.
			super.paint( g );
		}

		@Override
		public Insets getInsets() {
			// A new Insets on each call: 4 at the top and SHADOW_WIDTH + 1 = 4 elsewhere, which
			// keeps children inside the drawn frame and clear of the shadow.
			return new Insets( 4, FeedbackPanel.SHADOW_WIDTH + 1, FeedbackPanel.SHADOW_WIDTH + 1,
							   FeedbackPanel.SHADOW_WIDTH + 1 );
		}

		// -- Helpers ------------------------------------------------------------------------------

		public Set<WFE_TToken> getHighlightedTokens() {
			// Read by OutputRenderer on every cell paint; the scene owns the set.
			return ((WFE_IGraphPinScene)mScene).getHighlightedTokens();
		}

		/**
		 * Rebuilds the whole list model; used when feedback is first set and whenever tokens are
		 * removed.
		 */
		private void update() {

			// Fill the outputs list with all outputs referenced by all visible tokens in the feedback record
			List<OutputModel> outputs = new ArrayList<OutputModel>();
			// Hidden tokens contribute no rows, and a token with several outputs gives one row per
			// output, all sharing that token.
			for (WFE_TToken token: mFeedback.getTokens()) {
				if (token.isVisible())
					for (WFE_TOutput output: token.getOutputs()) {
						outputs.add( new OutputModel( output, token ));
					}
			}

			// Store the selection in a temporary buffer, replace the current list model
			// and restore the selection into the updated list model: the rows of the
			// outputs that were selected, wherever they are now

			Set<WFE_IOutput> temporarySelection = getSelectedOutputs();
			// Setting a new model drops the old selection. Each addSelectionInterval below then
			// notifies ListSelectionHandler, which pushes the growing selection to the scene.
			OutputsListModel model = new OutputsListModel( outputs );
			mOutputsList.setModel( model );
			for (int i = 0; i < outputs.size(); i++) {
				// Rows are matched by output equality, not by index, so a selected output keeps
				// its selection even if it moved.
				if (temporarySelection.contains( outputs.get( i ).getOutput() )) mOutputsList.addSelectionInterval( i, i );
			}
			// Shows between 1 and 20 rows: 0 outputs gives 1 row, 7 gives 7, and 35 gives 20 with
			// a scroll bar.
			mOutputsList.setVisibleRowCount( Math.max( 1, Math.min( 20, outputs.size() )));

			// Propagate the new size to the parent scrollpane
			if (mFeedbackWidget != null) {
				// Revalidating the widget, validating the scene and then the Swing component lets
				// the new list height reach the widget's bounds in the same pass.
				mFeedbackWidget.revalidate();
				mScene.validate();
				((FeedbackComponentWidget)mFeedbackWidget).getComponent().validate();
			}
		}

		// -- Painting helpers ---------------------------------------------------------------------

		private static Shape createWindowRect( float aX, float aY, float aWidth, float aHeight, float aRadius ) {
			// Window outline with rounded top corners and square bottom corners. Each top corner
			// is a cubic curve whose two control points sit on the sharp corner, running from
			// radius below it to radius beside it.
			GeneralPath path = new GeneralPath();
			path.moveTo( aX, aY + aRadius );
			path.curveTo( aX, aY, aX, aY, aX + aRadius, aY );
			path.lineTo( aX + aWidth - aRadius, aY );
			path.curveTo( aX + aWidth, aY, aX + aWidth, aY, aX + aWidth, aY + aRadius );
			path.lineTo( aX + aWidth, aY + aHeight );
			path.lineTo( aX, aY + aHeight );
			path.closePath();
			return path;
		}

		// -- Inner classes ------------------------------------------------------------------------

		private class TokenHandler implements WFE_TFeedback.TokenListener {

			/**
			 * Appending keeps the current rows and their selection without rebuilding the model.
			 */
			@Override
			public void tokensAdded( WFE_TToken[] aTokensAdded ) {
				List<OutputModel> outputs = new ArrayList<OutputModel>();
				for (WFE_TToken token: aTokensAdded) {
					if (token.isVisible())
						for (WFE_TOutput output: token.getOutputs()) {
							outputs.add( new OutputModel( output, token ));
						}
				}
				// The cast holds because the list only ever gets OutputsListModel instances, from
				// its constructor and from update().
				OutputsListModel model = (OutputsListModel)mOutputsList.getModel();
				model.addOutputs( outputs );
				mOutputsList.setVisibleRowCount( Math.max( 1, Math.min( 20, model.getSize() )));
				// Called after the append so the check sees the new row count and can switch to
				// fixed cell sizes once it passes 1024.
				mOutputsList.updateFixedCellSize();

				// Propagate the new size to the parent scrollpane
				if (mFeedbackWidget != null) {
					((FeedbackComponentWidget)mFeedbackWidget).getComponent().validate();
			        ((WFE_IGraphPinScene)mScene).scheduleRevalidate( mFeedbackWidget );
				}
			}

			/**
			 * Removed rows may be anywhere in the list, so the list is rebuilt and the selection
			 * restored by output.
			 */
			@Override
			public void tokensRemoved( WFE_TToken[] aTokensRemoved ) {
				update();
			}

		}

		/**
		 * Reacts to scene-wide selection and highlighting so the list matches the rest of the
		 * editor.
		 */
		private class TokenSceneHandler implements WFE_IGraphPinScene.TokenSceneListener {

			/**
			 * Any scene selection change that did not come from this panel's own list clears the
			 * list selection.
			 */
			@Override
			public void selectionChanged( Set<WFE_IOutput> aOldSelection, Set<WFE_IOutput> aNewSelection ) {
				if (!mUserSelectionChange) clearSelection();
			}

			/**
			 * Highlighting only affects cell colours, so a repaint is enough.
			 */
			@Override
			public void highlightingChanged( Set<WFE_TToken> aOldTokens, Set<WFE_TToken> aNewTokens ) {
				repaint();
			}

		}

		/**
		 * Appendable list model that holds the list it is given, not a copy.
		 */
		private static class OutputsListModel extends AbstractListModel<OutputModel> {

			private List<OutputModel> mOutputs;

			// -- Construction ---------------------------------------------------------------------

			public OutputsListModel( List<OutputModel> aOutputs ) {
				mOutputs = aOutputs;
			}

			// -- Public methods -------------------------------------------------------------------

			public void addOutputs( List<OutputModel> aOutputs ) {
				// Nothing added, so no interval to announce
				if (aOutputs.isEmpty()) return;
				// With 5 rows and 3 added outputs, index0 is 5 and index1 is 7, the inclusive
				// range of new rows that listeners are told about.
				int index0 = mOutputs.size();
				int index1 = index0 + aOutputs.size() - 1;
				mOutputs.addAll( aOutputs );
				fireIntervalAdded( this, index0, index1 );
			}

			// -- Overrides ------------------------------------------------------------------------

			@Override
			public int getSize() {
				return mOutputs.size();
			}

			@Override
			public OutputModel getElementAt( int aIndex ) {
				return mOutputs.get( aIndex );
			}

		}

		/**
		 * Renders each row as its output's name and colours it by selection state, token
		 * highlighting, token stranding and output rejection.
		 */
		private class OutputRenderer extends DefaultListCellRenderer {

			/**
			 * White bottom line as a row separator, plus padding around the text.
			 */
			private Border mBorder = new CompoundBorder( new MatteBorder( 0, 0, 1, 0, Color.WHITE ),
														 new EmptyBorder( 2, 4, 2, 4 ));

			private Color mHighlightColor;

			private Icon mWarningIcon;

			// -- Overrides ------------------------------------------------------------------------

			@Override
			public void updateUI() {
				// Cleared on a look-and-feel change so the highlight is derived again from the new
				// selection background.
				mHighlightColor = null;
				super.updateUI();
			}

			@Override
			public Component getListCellRendererComponent( JList<?> aList, Object aValue, int aIndex,
														   boolean aIsSelected, boolean aCellHasFocus ) {
				OutputModel model = (OutputModel)aValue;
				// The super call resets text, icon, colours and enabled state on the shared label,
				// so the conditional changes below do not carry over to later rows.
				JLabel component = (JLabel)super.getListCellRendererComponent( aList, model.getOutput().getName(), aIndex, aIsSelected, aCellHasFocus );

				component.setBorder( mBorder );
				if (aIsSelected) {
					// The list sets this property true, so a selected row uses the inactive
					// colours from BG_TFocusColor when the list is not active.
					Boolean paintInactiveSelectionBackground = (Boolean)aList.getClientProperty( "paintInactiveSelectionBackground" );
					if (paintInactiveSelectionBackground != null &&
						paintInactiveSelectionBackground &&
						!BG_TFocusColor.isActive( aList )) {
						component.setForeground( BG_TFocusColor.getInactiveSelectionForeground() );
						component.setBackground( BG_TFocusColor.getInactiveSelectionBackground() );
					} else {
						component.setForeground( aList.getSelectionForeground() );
						component.setBackground( aList.getSelectionBackground() );
					}
				} else if (getHighlightedTokens().contains( model.getToken() )) {
					if (mHighlightColor == null) {
						mHighlightColor = aList.getSelectionBackground();
						mHighlightColor = new Color( mHighlightColor.getRed(), mHighlightColor.getGreen(), 
													 mHighlightColor.getBlue(), mHighlightColor.getAlpha() / 4 );
					}

					Boolean paintInactiveSelectionBackground = (Boolean)aList.getClientProperty( "paintInactiveSelectionBackground" );
					if (paintInactiveSelectionBackground != null &&
						paintInactiveSelectionBackground &&
						!BG_TFocusColor.isActive( aList )) {
						component.setForeground( BG_TFocusColor.getInactiveSelectionForeground() );
					} else {
						component.setForeground( aList.getForeground() );
					}

					component.setBackground( mHighlightColor );
				} else {
					component.setForeground( aList.getForeground() );
					component.setBackground( aList.getBackground() );
				}
				// A stranded token marks every one of its output rows with the warning icon.
				if (model.getToken().isStranded())
					component.setIcon( getWarningIcon() );
				if (model.getOutput().isRejected()) {
					// Rejected outputs are drawn disabled but can still be selected.
					component.setEnabled( false );
				}

				return component;
			}

			// -- Getters --------------------------------------------------------------------------

			private Icon getWarningIcon() {
				// Loaded on first use and cached for all later rows.
				if (mWarningIcon == null) mWarningIcon = new ImageIcon( WFE_TLoc.getImageProvider().getWarningImage() );
				return mWarningIcon;
			}

		}

		/**
		 * One list row: an output paired with the token it came from, so the renderer can check
		 * highlighting and stranding per token.
		 */
		private static class OutputModel {

			private WFE_TOutput mOutput;

			private WFE_TToken mToken;

			// -- Construction ---------------------------------------------------------------------

			public OutputModel( WFE_TOutput aOutput, WFE_TToken aToken ) {
				mOutput = aOutput;
				mToken = aToken;
			}

			// -- Getters --------------------------------------------------------------------------

			public WFE_TOutput getOutput() {
				return mOutput;
			}

			public WFE_TToken getToken() {
				return mToken;
			}

		}

		/**
		 * Forwards every user-driven selection change, including intermediate adjusting events, to
		 * the scene as the full selected set.
		 */
		private class ListSelectionHandler implements ListSelectionListener {

			@Override
			public void valueChanged( ListSelectionEvent aEvent ) {
				// Changes made through clearSelection are not forwarded.
				if (mProgramaticSelectionChange) return;
				// The flag stays raised while the scene updates, so TokenSceneHandler does not
				// clear the list selection in response.
				mUserSelectionChange = true;
				((WFE_IGraphPinScene)mScene).setSelectedOutputs( getSelectedOutputs() );
				mUserSelectionChange = false;
			}

		}

		/**
		 * Runs the default action on a left-button double-click in a non-empty list.
		 */
		private class DoubleClickHandler extends MouseAdapter {

			@Override
			public void mouseClicked( MouseEvent aEvent ) {
				// Only handle a double-click on an existing list item
				if (mDefaultAction != null && aEvent.getButton() == MouseEvent.BUTTON1 &&
					aEvent.getClickCount() == 2 && mOutputsList.locationToIndex( aEvent.getPoint() ) >= 0 ) {

					// Announce the double-click to the default action
					ActionEvent actionEvent = new ActionEvent( mOutputsList, aEvent.getID(), null, aEvent.getModifiers() );
					// The event's source is the list and its command is null; the action receives
					// the mouse event's id and modifiers.
					mDefaultAction.actionPerformed( actionEvent );
				}
				// Called in every case, so the double-click still reaches the adapter after the
				// action has run.
				super.mouseClicked( aEvent );
			}

		}

		// A JList that uses fixed cell sizes when the number of items exceeds 1024
		private static class OutputList extends JList<OutputModel> {

			/**
			 * True while fixed cell sizes are in use; lets updateFixedCellSize act only when the
			 * 1024-row threshold is crossed.
			 */
			private boolean mLargeModel = false;

			/**
			 * Starts with an empty OutputsListModel, which TokenHandler relies on when it casts
			 * the model.
			 */
			public OutputList() {
				super( new OutputsListModel( new ArrayList<OutputModel>() ));

				// Read by OutputRenderer to decide whether selected rows use inactive colours when
				// the list is not active.
				putClientProperty( "paintInactiveSelectionBackground", true);
		        BG_TRepainter.repaintComponentOnWindowFocusChanges( this );

				// The renderer's colours depend on focus, so focus changes repaint the list.
				addFocusListener( new FocusHandler() );
			}

			@Override
		    public Point getPopupLocation( MouseEvent aEvent ) {
		        // Before the popup opens, a right-click on an unselected row selects only that
		        // row, and a click with no row under it clears the selection, so the menu acts on
		        // the rows under the pointer. These changes reach the scene through
		        // ListSelectionHandler.
		        if (aEvent != null && aEvent.isPopupTrigger() && aEvent.getSource() == this) {
			        int index = this.locationToIndex( aEvent.getPoint() );
			        if (index != -1) {
				        if (!getSelectionModel().isSelectedIndex( index ))
					        getSelectionModel().setSelectionInterval( index, index );
			        }
			        else {
				        if (!getSelectionModel().isSelectionEmpty())
					        getSelectionModel().clearSelection();
			        }
		        }
		        // The location itself comes from JList, so the popup opens at its default
		        // position.
		        return super.getPopupLocation( aEvent );
		    }

			// -- Optimized list scrolling for large list models -----------------------------------

			private void updateFixedCellSize() {
				// Switches only when the row count crosses 1024: 1024 rows keeps per-row sizing,
				// 1025 turns on fixed sizes.
				boolean newLargeModel = getModel().getSize() > 1024;
				if (newLargeModel != mLargeModel) {
					mLargeModel = newLargeModel;
					if (mLargeModel) {
						// Retrieve the list' renderer pane
						CellRendererPane rendererPane = null;
						// The list's CellRendererPane is located so each measured renderer
						// component can be placed in it before its preferred size is read.
						for (Component component: getComponents()) {
							if (component instanceof CellRendererPane) rendererPane = (CellRendererPane)component;
						}
						if (rendererPane != null) {
							ListModel listModel = getModel();
							ListCellRenderer renderer = getCellRenderer();
							if (renderer != null) {
								int w = 0;
								int h = 0;
								// Fixed sizes are taken as the widest and tallest of the first
								// 1024 rows, so a wider row further down is cut to that width.
								for (int i = 0; i < 1024; ++i) { // Only consider the top 1024 items
									Object item = listModel.getElementAt( i );
									Component component = renderer.getListCellRendererComponent( this, (OutputModel)item, i, false, false );

									rendererPane.add( component );
									Dimension itemSize = component.getPreferredSize();
									w = Math.max( itemSize.width, w );
									h = Math.max( h, itemSize.height );
								}
								// Update item's list size
								setFixedCellWidth( w );
								setFixedCellHeight( h );
							}
						}
					} else {
						// -1 turns fixed sizing off again, so each row is measured by its
						// renderer.
						setFixedCellWidth( -1 );
						setFixedCellHeight( -1 );
					}
				}
			}

			// -- Accessibility --------------------------------------------------------------------

			// Repaint the selected items when focus has changed
			private class FocusHandler implements FocusListener {

				@Override
				public void focusGained( FocusEvent aEvent ) {
					repaintSelectedRows();
				}

				@Override
				public void focusLost( FocusEvent aEvent ) {
					repaintSelectedRows();
				}

				/**
				 * The whole list is repainted because selected rows change colour with focus
				 * through OutputRenderer.
				 */
				private void repaintSelectedRows() {
					OutputList.this.repaint();
				}

			}

		}

	}

}
