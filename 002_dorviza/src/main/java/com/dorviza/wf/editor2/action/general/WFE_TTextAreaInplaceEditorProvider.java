/*
 * Provides an in-place multi-line text editor for a scene widget: a word-wrapping JTextArea inside
 * a scroll pane with no scroll bars, sized from a fixed maximum text width. The framework calls
 * createEditorComponent, then notifyOpened, then notifyClosing, and iTextArea carries the current
 * area between those calls until closing clears it. notifyOpened hides the widget and loads its
 * text. It also installs listeners that commit on Enter or focus loss, cancel on Escape and resize
 * the editor as the text changes, and it starts a fresh undo history. notifyClosing removes those
 * listeners, shows the widget again and writes the text back only on commit.
 */
package com.dorviza.wf.editor2.action.general;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.EnumSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.netbeans.api.visual.action.InplaceEditorProvider;
import org.netbeans.api.visual.action.TextFieldInplaceEditor;
import org.netbeans.api.visual.widget.Widget;

public class WFE_TTextAreaInplaceEditorProvider implements InplaceEditorProvider<JScrollPane> {

	/**
	 * Created once per provider and shared by every editing session; notifyOpened empties the
	 * history and refreshes both actions.
	 */
	private UndoAction iUndoAction;
	private RedoAction iRedoAction;
	private UndoManager iUndoManager;
	/**
	 * Text width in pixels past which the area wraps; it also fixes the editor's initial width.
	 */
	private int iMaxWidth;

	
	private TextFieldInplaceEditor iEditor;
	private JTextArea iTextArea;

	private KeyListener iKeyListener;
	private FocusListener iFocusListener;
	private DocumentListener iDocumentListener;

	
	public WFE_TTextAreaInplaceEditorProvider(TextFieldInplaceEditor editor, int maxWidth) {
		iEditor = editor;
		iMaxWidth = maxWidth;
		iUndoManager = new UndoManager();
		iUndoAction = new UndoAction();
		iRedoAction = new RedoAction();
	}

	@Override
	public JScrollPane createEditorComponent( EditorController controller, Widget widget) {
		// When the editor reports the widget as not enabled, null is returned and no editor
		// component is built.
		if (iEditor.isEnabled (widget)) {
			iTextArea = new JTextArea("");
			iTextArea.setLineWrap(true);
			iTextArea.setWrapStyleWord(true);
			iTextArea.setFont(widget.getFont());
			iTextArea.getActionMap().put("undo", iUndoAction);
			iTextArea.getActionMap().put("redo", iRedoAction);

			JScrollPane editor = new JScrollPane(iTextArea);
			editor.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			editor.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			java.awt.Insets iPI = iTextArea.getInsets();
			java.awt.Insets iSPI = editor.getInsets();
			// Example: maxWidth 200, text area insets 2 and 2, scroll pane insets 1 and 1 give a
			// width of 206; the height keeps the pane's own preferred height.
			int width = iMaxWidth + iPI.left + iPI.right + iSPI.left + iSPI.right;
			int height = editor.getPreferredSize().height;
			editor.setPreferredSize (new Dimension(width, height));

			return editor;
		} else {
			return null;
		}
	}

	@Override
	public EnumSet<ExpansionDirection> getExpansionDirections( EditorController controller, Widget widget, JScrollPane editor) {
		return EnumSet.of (ExpansionDirection.LEFT, ExpansionDirection.RIGHT, ExpansionDirection.BOTTOM);
	}

	@Override
	public Rectangle getInitialEditorComponentBounds (EditorController controller, Widget widget, JScrollPane editor, Rectangle viewBounds) {
		return null; // default
	}

	@Override
	public void notifyClosing (final EditorController controller, Widget widget, JScrollPane editor, boolean commit) {

		// The listeners are removed before the area is dropped, so later key, focus or text events
		// from it no longer reach the controller.
		iTextArea.getDocument().removeDocumentListener(iDocumentListener);
		iTextArea.removeFocusListener(iFocusListener);
		iTextArea.removeKeyListener(iKeyListener);

		widget.setVisible(true);

		if (commit) {
			iEditor.setText(widget, iTextArea.getText());
			// Revalidating the scene makes it lay the widget out again with its new text.
			widget.getScene().validate();
		}
		// A resize task that is still queued checks this null and does nothing once the session
		// has ended.
		iTextArea = null;
	}

	@Override
	public void notifyOpened (final EditorController controller, Widget widget, final JScrollPane editor) {

		iKeyListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				// The key char is compared with VK_ENTER and VK_ESCAPE, whose int values equal the
				// newline and escape characters; consuming the event stops the text area from also
				// acting on the key.
				switch( event.getKeyChar() ) {
				case KeyEvent.VK_ENTER:
					event.consume ();
					controller.closeEditor(true);
					break;
				case KeyEvent.VK_ESCAPE:
					event.consume ();
					controller.closeEditor(false);
					break;
				}
			}
		};

		iFocusListener = new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				// Any exception from closing on focus loss is printed rather than thrown out of
				// the focus event.
				try {
					controller.closeEditor(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		iDocumentListener = new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent event) {
				update();
			}

			@Override
			public void removeUpdate(DocumentEvent event) {
				update();
			}

			@Override
			public void changedUpdate(DocumentEvent event) {
				update();
			}

			private void update() {
				// Resizing is deferred until the document event has been dispatched; it then
				// re-measures the text from scratch.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
					if (iTextArea == null) {
						return;
					}
					// Dropping the fixed preferred size set at creation and measuring as one
					// unwrapped row gives the full single-line width of the text.
					editor.setPreferredSize(null);
					iTextArea.setRows(1);
					iTextArea.setLineWrap(false);
					iTextArea.setWrapStyleWord(false);         
					// adjust size
					if (iTextArea.getPreferredSize().width > iMaxWidth) {
						iTextArea.setRows(0);
						iTextArea.setLineWrap(true);
						iTextArea.setWrapStyleWord(true);
					}

					// The controller re-lays out the editor within the expansion directions left,
					// right and bottom.
					controller.notifyEditorComponentBoundsChanged();
					editor.revalidate();
					editor.repaint();
					}
				});
			}
		};

		iTextArea.addKeyListener(iKeyListener);
		iTextArea.addFocusListener(iFocusListener);
		iTextArea.getDocument().addDocumentListener(iDocumentListener);

		// reset the undo history for the new editing session
		iUndoManager.discardAllEdits();
		iUndoAction.update();
		iRedoAction.update();

		// The widget is hidden so the editor takes its place on screen.
		widget.setVisible(false);
		iTextArea.setText(iEditor.getText (widget));
		// The undo listener is attached after setText, so loading the initial text is not an
		// undoable edit.
		iTextArea.getDocument().addUndoableEditListener(new UndoableEditHandler());

		// Focus and selection are deferred until the editor is shown, so typing replaces the whole
		// loaded text.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				iTextArea.requestFocus ();
				iTextArea.selectAll ();
			}
		});
	}

	private class UndoableEditHandler implements UndoableEditListener {
		
	@Override
		public void undoableEditHappened(UndoableEditEvent e) {
			// Both actions are refreshed because UndoManager drops any redoable edits when a new
			// edit is added.
			iUndoManager.addEdit(e.getEdit());
			iUndoAction.update();
			iRedoAction.update();
		}
	}

	private class UndoAction extends AbstractAction {
		public UndoAction() {
			super(UIManager.getString("AbstractUndoableEdit.undoText"));
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// A failed undo is only printed; the labels and enabled states are still refreshed
			// from the manager.
			try {
				iUndoManager.undo();
			} catch (CannotUndoException ex) {
				ex.printStackTrace();
			}
			update();
			iRedoAction.update();
		}

		/**
		 * While something can be undone, the label is the manager's undo presentation name;
		 * otherwise it falls back to the look-and-feel's default undo text and the action is
		 * disabled.
		 */
		public void update() {
			if (iUndoManager.canUndo()) {
				setEnabled(true);
				putValue(Action.NAME, iUndoManager.getUndoPresentationName());
			} else {
				setEnabled(false);
				putValue(Action.NAME, UIManager.getString("AbstractUndoableEdit.undoText"));
			}
		}
	}

	private class RedoAction extends AbstractAction {
		public RedoAction() {
			super(UIManager.getString("AbstractUndoableEdit.redoText"));
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				iUndoManager.redo();
			} catch (CannotRedoException ex) {
				ex.printStackTrace();
			}
			update();
			iUndoAction.update();
		}

		/**
		 * Mirrors UndoAction.update for redo, using the manager's redo state and the default redo
		 * text.
		 */
		protected void update() {
			if (iUndoManager.canRedo()) {
				setEnabled(true);
				putValue(Action.NAME, iUndoManager.getRedoPresentationName());
			} else {
				setEnabled(false);
				putValue(Action.NAME, UIManager.getString("AbstractUndoableEdit.redoText"));
			}
		}
	}
}
