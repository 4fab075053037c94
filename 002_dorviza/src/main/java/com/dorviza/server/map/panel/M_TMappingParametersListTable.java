package com.dorviza.server.map.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_TCompoundComparator;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TMatcher;
import com.barco.bg.core.server.ui.general.BG_TStringComparator;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TTextComparator;
import com.barco.bg.core.server.ui.general.BG_TTextTableRenderer;
import com.barco.bg.core.server.ui.general.focusrenderers.BG_TFocusColor;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.xml.BG_TVelocityTextPaneAdapter;
import com.barco.bg.core.server.ui.pilot2.plugins.smartnames.PL_TSNProxy;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * List table of mapping parameters. Each row holds one parameter Hashtable, and every column
 * renders that same object through its own formatter.
 */
public class M_TMappingParametersListTable extends TGC_TListTable {
	
	private final Window iParent;
	// Models and data
	private M_TMapperTaskOptionsModel iModel;
	private SN_TModel iTemplateModel;
	private PL_TSNProxy iSNProxy;
	private BG_TVelocityTextPaneAdapter iVelocityAdapter;
	private M_IMappingDefinitionEditor iMappingDefinitionEditor;
	private boolean iDuplicatingParameter;

	// Table dimensions
	private static final int PREFERRED_TABLE_WIDTH = 300;
	private static final int PREFERRED_NUMBER_OF_ROWS = 10;

	// Columns
	private static final int INSERT_BUTTON_COLUMN = 0;
	private static final int NAME_COLUMN = 1;
	private static final int INPUT_FILE_COLUMN = 2;
	private static final int INPUT_FILE_TYPE_COLUMN = 3;
	private static final int COLUMN_COUNT = 4;

	// Color for the Velocity names
	private static final Color VELOCITY_COLOR = new Color(9, 147, 201);

	// Constructor
	public M_TMappingParametersListTable(Window aParent, M_TMapperTaskOptionsModel aModel, SN_TModel aTemplateModel, PL_TSNProxy aProxy,
	                              BG_TVelocityTextPaneAdapter aVelocityAdapter, M_IMappingDefinitionEditor aMappingDefinitionEditor) {

		super(aModel, "MappingParameters");

		iParent = aParent;
		iModel = aModel;
		iTemplateModel = aTemplateModel;
		iSNProxy = aProxy;
		iVelocityAdapter = aVelocityAdapter;
		iMappingDefinitionEditor = aMappingDefinitionEditor;

		// Set number of columns
		setColumnCount(COLUMN_COUNT);

		// Enable drag and drop
		getTable().setDragEnabled(true);
		getTable().selectColumnHeader(NAME_COLUMN);
		getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		getTable().setVisibleRowCount(PREFERRED_NUMBER_OF_ROWS);

		// Set editor to edit the parameters
		setEditor(new MappingParametersEditor());
		setInsertPolicy(TGC_TListTable.InsertPolicy.INSERT_ROWS_BELOW);

		// Set transfer handler
		getTable().setTransferHandler(new MappingParameterTransferHandler());

		// Insert button column
		MappingParameterInsertButtonColumn insertParameterButtonColumn = new MappingParameterInsertButtonColumn();
		setColumnName(INSERT_BUTTON_COLUMN, null);
		setCellRenderer(INSERT_BUTTON_COLUMN, insertParameterButtonColumn);
		getTable().getColumnModel().getColumn(INSERT_BUTTON_COLUMN).setCellEditor(insertParameterButtonColumn);
		// Fixed at 27 pixels so the button column never resizes with the table.
		getTable().getColumnModel().getColumn(INSERT_BUTTON_COLUMN).setPreferredWidth(27);
		getTable().getColumnModel().getColumn(INSERT_BUTTON_COLUMN).setMaxWidth(27);
		getTable().getColumnModel().getColumn(INSERT_BUTTON_COLUMN).setMinWidth(27);

		// Parameter name
		MappingParameterNameFormatter aNameFormatter = new MappingParameterNameFormatter();
		setColumnName(NAME_COLUMN, Loc.translate("ecmap.parameter.name"));
		setCellRenderer(NAME_COLUMN, new MappingParameterNameRenderer(aNameFormatter));
		getTable().getColumnModel().getColumn(NAME_COLUMN).setPreferredWidth(120);
		getTable().setComparator(NAME_COLUMN, new BG_TTextComparator(aNameFormatter, BG_TStringComparator.NATURAL_ORDER));
		getTable().setMatcher(NAME_COLUMN, new BG_TMatcher(aNameFormatter));

		// Input file
		MappingParameterInputFileFormatter anInputFileFormatter = new MappingParameterInputFileFormatter();
		setColumnName(INPUT_FILE_COLUMN, Loc.translate("ecmap.parameter.inputfile"));
		setCellRenderer(INPUT_FILE_COLUMN, new BG_TTextTableRenderer(anInputFileFormatter));
		getTable().getColumnModel().getColumn(INPUT_FILE_COLUMN).setPreferredWidth(80);
		getTable().setComparator(INPUT_FILE_COLUMN, new BG_TCompoundComparator(new BG_TTextComparator(anInputFileFormatter, BG_TStringComparator.NATURAL_ORDER),
				new BG_TTextComparator(aNameFormatter, BG_TStringComparator.NATURAL_ORDER)));

		// Input file type
		MappingParameterInputFileTypeFormatter anInputFileTypeFormatter = new MappingParameterInputFileTypeFormatter();
		setColumnName(INPUT_FILE_TYPE_COLUMN, Loc.translate("ecmap.parameter.inputfiletype"));
		setCellRenderer(INPUT_FILE_TYPE_COLUMN, new BG_TTextTableRenderer(anInputFileTypeFormatter));
		int inputFileTypeWidth = getTable().getColumnModel().getColumn(INPUT_FILE_TYPE_COLUMN).getPreferredWidth();
		getTable().getColumnModel().getColumn(INPUT_FILE_TYPE_COLUMN).setMaxWidth(inputFileTypeWidth);
		getTable().setComparator(INPUT_FILE_TYPE_COLUMN, new BG_TTextComparator(anInputFileTypeFormatter));

		// The viewport is sized for ten rows, for example 10 × 20 px row height = 200 px.
		getTable().setPreferredScrollableViewportSize(new Dimension(PREFERRED_TABLE_WIDTH, PREFERRED_NUMBER_OF_ROWS * getTable().getRowHeight()));
	}

	/**
	 * Read when the next edit dialog is opened.
	 */
	public void setDuplicatingParameter(boolean aDuplicatingParameter) {
		iDuplicatingParameter = aDuplicatingParameter;
	}

	@Override
	public void remove() {

		// Selected rows are view indices and are converted to model rows below, so sorting does
		// not pick the wrong parameters.
		int[] selectedRows = getTable().getSelectedRows();
		if (selectedRows.length == 0) {
			return;
		}

		// Get parameters currently being deleted
		Vector<Hashtable<String, Object>> parametersToRemove = new Vector<Hashtable<String, Object>>();
		for (int row : selectedRows) {
			row = getTable().convertToModel(row);
			Hashtable<String, Object> parameter = (Hashtable<String, Object>) getModel().getValueAt(row, 0);
			parametersToRemove.add(parameter);
		}

		// Perform in use check
		for (Hashtable<String, Object> parameter : parametersToRemove) {

			// Uses the same variable form that drag and drop inserts, so the in-use check matches
			// the references written into the text.
			String variableName = M_TMappingParameterUtils.getVelocityVariableName(iModel, parameter);
			if (iVelocityAdapter.isVariableInUse(variableName)) {
				int answer;
				String parameterName = (String) parameter.get("DisplayName");
				// With one row selected the message names that parameter. Otherwise a generic
				// message covers the whole selection.
				if (selectedRows.length == 1) {
					answer = Msg.yesc(iParent,
							Loc.translate("ecmap.parameter.deleteone.inuse.message", parameterName),
							Loc.translate("applications.info.ACTION_CANNOT_BE_UNDONE"),
							Loc.translate("applications.caption.DELETE"));
				} else {
					answer = Msg.yesc(iParent,
							Loc.translate("ecmap.parameter.deletemultiple.inuse.message"),
							Loc.translate("applications.info.ACTION_CANNOT_BE_UNDONE"),
							Loc.translate("applications.caption.DELETE"));
				}

				// Answer 2 aborts the whole removal with nothing changed.
				if (answer == 2) {
					return;
				}
				// A single confirmation covers every selected parameter, so checking stops at the
				// first one in use.
				break;
			}
		}

		// Perform the remove here, so this can be undone together with the other commands

		iMappingDefinitionEditor.removeParameters(parametersToRemove);

		// The editor's removal happens before the rows are dropped from the table.
		super.remove();
	}

	public void addInsertParameterRequestedListener(InsertParameterRequestedListener aListener) {
		listenerList.add(InsertParameterRequestedListener.class, aListener);
	}

	public void removeInsertParameterRequestedListener(InsertParameterRequestedListener aListener) {
		listenerList.remove(InsertParameterRequestedListener.class, aListener);
	}

	/**
	 * Fires the insert parameter requested event
	 * @param aParameter
	 */
	private void fireInsertParameterRequested(Hashtable<String, Object> aParameter) {

		Object[] listeners = listenerList.getListenerList();
		// The listener list stores class and listener pairs, so the loop steps by two from the
		// end. The most recently added listener is notified first, and each one gets its own
		// event.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == InsertParameterRequestedListener.class) {
				((InsertParameterRequestedListener) listeners[i + 1]).insertParameterRequested(new InsertParameterRequestedEvent(this, aParameter));
			}
		}
	}

	/**
	 * A listener interface for when a variable needs to be inserted into the text area 
	 */
	interface InsertParameterRequestedListener extends EventListener {
		/**
		 * Method executing when a variable needs to be inserted
		 * @param aEvent
		 */
		public void insertParameterRequested(InsertParameterRequestedEvent aEvent);
	}

	/**
	 * An event to pass the request of inserting a variable
	 */
	class InsertParameterRequestedEvent extends EventObject {

		// The parameter that is being inserted
		private Hashtable<String, Object> iParameter;

		/**
		 * Creates a new event
		 * @param aSource
		 * @param aParameter
		 */
		InsertParameterRequestedEvent(Object aSource, Hashtable<String, Object> aParameter) {
			super(aSource);
			iParameter = aParameter;
		}

		/**
		 * @return The Parameter being inserted
		 */
		public Hashtable<String, Object> getParameter() {
			return iParameter;
		}
	}

	/**
	 * Editor for mapping parameters
	 */
	private class MappingParametersEditor implements TGC_TListTable.Editor {

		//@edt-noformat
		public Hashtable<String, Object> editValue(Window window, Hashtable<String, Object> hashtable) {
		//@edt-format
			// Commit any pending edits in the given window
			BG_TSwingUtilities.commitWindow(window);

			// Check if the parameter is in use to give a warning
			boolean inUse = false;
			// A null hashtable means a new parameter is being added, so there is nothing in use to
			// check.
			if (hashtable != null) {
				String variable = M_TMappingParameterUtils.getVelocityVariableName(iModel, hashtable);
				inUse = iVelocityAdapter.isVariableInUse(variable);
			}

			// Copy the parameter for the dialog to modify
			Hashtable<String, Object> oldParameter = null;
			if (hashtable != null) {
				// The dialog edits a copy, so the row is unchanged if the dialog is cancelled.
				oldParameter = new Hashtable<String, Object>(hashtable);
			}

			// Show the mapping parameter edit dialog
			M_TMappingParameterEditDialog aDialog = new M_TMappingParameterEditDialog(window,
					iModel,
					oldParameter,
					iTemplateModel,
					iSNProxy,
					false,
					iDuplicatingParameter,
					inUse,
					iMappingDefinitionEditor);
			aDialog.setVisible(true);

			// Check result
			Hashtable<String, Object> parameter = aDialog.getParameter();
			if (parameter != null) {
				// Only a parameter that is in use is handed to replaceParameter, along with the
				// original row object.
				if (inUse) {
					// Replace the old parameter
					iMappingDefinitionEditor.replaceParameter(hashtable, parameter);
				}
			}
			// Null when the dialog returns no parameter.
			return parameter;
		}
	}

	/**
	 * Special insert button column to show a button that can be used to insert the parameter
	 */
	private class MappingParameterInsertButtonColumn extends DefaultCellEditor implements TableCellRenderer {

		// The parameter for this row
		private Hashtable<String, Object> iParameter;

		// The button panel
		private JPanel iInsertParameterButtonCell;

		// The button
		private JButton iInsertParameterButton = new JButton();

		/**
		 * Creates a new mapping parameter insert button column
		 */
		public MappingParameterInsertButtonColumn() {
			// DefaultCellEditor needs a component. The check box is never shown, because
			// getTableCellEditorComponent returns the button panel.
			super(new JCheckBox());

			iInsertParameterButton.setOpaque(false);
			iInsertParameterButton.setContentAreaFilled(false);
			iInsertParameterButton.setBorderPainted(false);
			iInsertParameterButton.setIcon(BG_TImageIcon.LoadImageFor("insert_parameter_button_grey"));
			iInsertParameterButton.setFocusable(false);
			iInsertParameterButton.setHideActionText(true);

			iInsertParameterButton.addActionListener(new InsertParameterActionHandler());

			// Create a button panel that is used to draw the insert button
			iInsertParameterButtonCell = new JPanel(new BorderLayout());
			// One button and one panel serve every row, so each render must set the icon and
			// background again.
			iInsertParameterButtonCell.add(iInsertParameterButton, BorderLayout.CENTER);
		}

		//@edt-noformat
		@Override
		public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int col) {
		//@edt-format
			return getInsertParameterButtonCell(table, object, isSelected);
		}

		//@edt-noformat
		@Override
		public Component getTableCellEditorComponent(JTable table, Object object, boolean isSelected, int row, int col) {
		//@edt-format
			// Store the object being edited
			iParameter = (Hashtable<String, Object>) object;
			return getInsertParameterButtonCell(table, object, isSelected);
		}

		/**
		 * Determines whether the requested event of editing is being done on a valid cell
		 * @param eventObject The event that is asking to edit
		 * @return True if editing is allowed
		 */
		@Override
		public boolean isCellEditable(EventObject eventObject) {

			if (eventObject instanceof MouseEvent) {
				MouseEvent mouseEvent = (MouseEvent) eventObject;

				// Get what row and column is being requested
				int col = getTable().getColumnModel().getColumnIndexAtX(mouseEvent.getX());
				// Assumes every row has the same height. The row and column are view indices.
				int row = mouseEvent.getY() / getTable().getRowHeight();

				// Check bounds
				if (row < getTable().getRowCount() && row >= 0 && col < getTable().getColumnCount() && col >= 0) {

					// Obtain the object for the requested cell
					Hashtable<String, Object> parameter = (Hashtable<String, Object>) getTable().getValueAt(row, col);
					if (parameter != null) {

						// Check if this parameter is allowed
						if (!M_TMappingParameterUtils.isAllowed((String) parameter.get("DisplayName"))) {
							return false;
						}

						// Check if this does not belong to the repeating content of another tab
						Integer selectedRepeatingContentNumber = M_TMapperTaskUtils.getSelectedRepeatingContentNumber();
						Integer repeatingContentNumber = (Integer) parameter.get("RepeatingContentNumber");

						// Clickable only when the parameter belongs to the selected repeating
						// content or to none. This matches the pink and grey icons, while the
						// disabled icon rows are not clickable.
						if ((repeatingContentNumber != null && repeatingContentNumber.equals(selectedRepeatingContentNumber)) || repeatingContentNumber == null) {

							// Only a single left click starts editing, which fires the insert
							// through the button.
							if (mouseEvent.getClickCount() == 1 && mouseEvent.getButton() == MouseEvent.BUTTON1) {
								return true;
							}
						}
					}
				}
			}

			return false;
		}

		//@edt-noformat
		@Override
		public boolean shouldSelectCell(EventObject eventObject) {		//@edt-format
			// Clicking the button does not change the row selection.
			return false;
		}

		//@edt-noformat
		@Override
		public Object getCellEditorValue() {		//@edt-format
			return iParameter;
		}

		/**
		 * Get the panel containing the insert button, with an icon showing whether the parameter can be inserted
		 * @param table The table being rendered
		 * @param object The object to get the value from
		 * @param isSelected Whether the row is selected or not
		 * @return A panel containing the insert button
		 */
		private Component getInsertParameterButtonCell(JTable table, Object object, boolean isSelected) {
			// Get the parameter belonging to this row
			Hashtable<String, Object> parameter = (Hashtable<String, Object>) object;

			// Check if this cell needs to be enabled
			if (parameter != null) {

				// Check if this parameter is allowed. If not, mark it as disabled
				if (!M_TMappingParameterUtils.isAllowed((String) parameter.get("DisplayName"))) {
					// Every branch sets an icon, because the shared button keeps the icon of the
					// previous row otherwise.
					iInsertParameterButton.setIcon(BG_TImageIcon.LoadImageFor("insert_parameter_button_disabled"));
				} else {
					// Parameters of a repeating content can only be inserted when that repeating content is selected
					Integer selectedRepeatingContentNumber = M_TMapperTaskUtils.getSelectedRepeatingContentNumber();
					Integer repeatingContentNumber = (Integer) parameter.get("RepeatingContentNumber");

					if (repeatingContentNumber != null) {
						if (repeatingContentNumber.equals(selectedRepeatingContentNumber)) {
							iInsertParameterButton.setIcon(BG_TImageIcon.LoadImageFor("insert_parameter_button_pink"));
						} else {
							iInsertParameterButton.setIcon(BG_TImageIcon.LoadImageFor("insert_parameter_button_disabled"));
						}
					} else {
						iInsertParameterButton.setIcon(BG_TImageIcon.LoadImageFor("insert_parameter_button_grey"));
					}
				}
			} else {
				// This cell does not contain a parameter
				iInsertParameterButton.setIcon(BG_TImageIcon.LoadImageFor("insert_parameter_button_disabled"));
			}

			if (isSelected) {
				Boolean paintInactiveSelectionBackground = (Boolean) table.getClientProperty("paintInactiveSelectionBackground");
				// Uses the inactive selection colour only when the table asks for it and does not
				// have focus.
				if (paintInactiveSelectionBackground != null && paintInactiveSelectionBackground && !BG_TFocusColor.isActive(table)) {
					iInsertParameterButtonCell.setBackground(BG_TFocusColor.getInactiveSelectionBackground());
				} else {
					iInsertParameterButtonCell.setBackground(table.getSelectionBackground());
				}
			} else {
				iInsertParameterButtonCell.setBackground(table.getBackground());
			}

			return iInsertParameterButtonCell;
		}

		/**
		 *  Insert parameter action handler
		 */
		private class InsertParameterActionHandler implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent aEvent) {
				// Deselect the cell
				stopCellEditing();
				// Request the insert of the parameter
				fireInsertParameterRequested(iParameter);
			}
		}
	}

	/**
	 * Renderer of the parameter name
	 */
	private class MappingParameterNameRenderer extends BG_TTextTableRenderer<Hashtable<String, Object>> {

		// Notice when an illegal character is used
		private final String INVALID_NAME_TOOLTIP = Loc.translate("ecmap.parameter.name.illegalcharacters.tooltip");

		/**
		 * Creates a new mapping parameter name renderer
		 * @param aFormatter
		 */
		public MappingParameterNameRenderer(MappingParameterNameFormatter aFormatter) {
			super(aFormatter);
		}

		//@edt-noformat
		@Override
		public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int col) {

		//@edt-format	
			super.getTableCellRendererComponent(table, object, isSelected, hasFocus, row, col);
			Insets borderInsets = getBorder().getBorderInsets(this);
			if (BG_TSystem.MAC_OS_X) {
				// The border insets differ per platform so the name lines up with the other
				// columns.
				setBorder(new EmptyBorder(3, borderInsets.left - 1, borderInsets.bottom, borderInsets.right));
			} else {
				setBorder(new EmptyBorder(0, borderInsets.left - 2, 1, borderInsets.right));
			}

			// Monospace
			setFont(new Font(BG_TSwingUtilities.getMonospacedFontName(), Font.PLAIN, UIManager.getFont("TextField.font").getSize()));
			setForeground(isSelected && BG_TFocusColor.isActive(table)
								? UIManager.getColor("Table.selectionForeground")
								: VELOCITY_COLOR);

			String text = getText();
			setText("[" + text + "]");
			setHorizontalTextPosition(JLabel.LEFT);

			// The check uses the text before the brackets were added.
			if (!M_TMappingParameterUtils.isAllowed(text)) {
				setIcon(BG_TImageIcon.LoadImageFor("rule-warning-list"));
				setToolTipText(INVALID_NAME_TOOLTIP);
			} else {
				setIcon(null);
				setToolTipText(null);
			}

			return this;
		}
	}

	/**
	 * Formatter for the display name of a mapping parameter
	 */
	private class MappingParameterNameFormatter implements BG_IFormatter<Hashtable<String, Object>> {
		//@edt-noformat
		@Override
		public String getString(Hashtable<String, Object> hashtable) {
		//@edt-format
			return (String) hashtable.get("DisplayName");
		}
	}

	/**
	 * Formatter for the input file of a mapping parameter. The input file number is put in front
	 */
	private class MappingParameterInputFileFormatter implements BG_IFormatter<Hashtable<String, Object>> {
		//@edt-noformat
		@Override
		public String getString(Hashtable<String, Object> hashtable) {
		//@edt-format
			Integer inputFileNumber = (Integer) hashtable.get("InputFileNumber");
			// InputFileNumber must be set, since it is unboxed below.
			BG_TURL file = M_TMapperTaskUtils.getExampleFile(inputFileNumber);
			// For number 2 with a file, this gives the translated "input file 2" text, then " - ",
			// then the file name. Without a file it gives only the translated text, and zero or
			// less gives "--".
			if (inputFileNumber > 0 && file != null) {
				return Loc.translate("ecmap.parameter.inputfilex", inputFileNumber) + " - " + file.FileName();
			} else if (inputFileNumber > 0) {
				return Loc.translate("ecmap.parameter.inputfilex", inputFileNumber);
			} else {
				return "--";
			}
		}
	}

	/**
	 * Formatter for the input file type of a mapping parameter
	 */
	private class MappingParameterInputFileTypeFormatter implements BG_IFormatter<Hashtable<String, Object>> {
		//@edt-noformat
		@Override
		public String getString(Hashtable<String, Object> hashtable) {
		//@edt-format
			Hashtable<String, Object> inputFile = iModel.getInputFile(hashtable);
			if (inputFile != null) {
				// For example, FileType "XML" looks up "ecmap.inputfile.filetype.xmlfile". A null
				// result leaves the cell empty.
				return Loc.translate("ecmap.inputfile.filetype." + ((String) inputFile.get("FileType")).toLowerCase() + "file");
			} else {
				return null;
			}
		}
	}

	/**
	 * Drag and drop transfer handler which exports the Velocity references of the selected parameters
	 */
	private class MappingParameterTransferHandler extends TransferHandler {

		//@edt-noformat
		@Override
		public int getSourceActions(JComponent c) {
		//@edt-format
			return TransferHandler.COPY;
		}

		//@edt-noformat
		@Override
		public Icon getVisualRepresentation(Transferable t) {
		//@edt-format
			return null;
		}

		//@edt-noformat
		@Override
		protected Transferable createTransferable(JComponent c) {
		//@edt-format
			// Store the mapped velocity variable name in a String
			var table = getTable();

			int[] rows = table.getSelectedRows();

			String velocity = "";

			// References are joined with no separator, for example "${line1.field2}${field1}". An
			// empty selection exports an empty string.
			for (int row : rows) {
				row = table.convertToModel(row);
				Hashtable<String, Object> parameter = (Hashtable<String, Object>) getModel().getValueAt(row, 0);
				String variable = M_TMappingParameterUtils.getVelocityVariableName(iModel, parameter);
				velocity = velocity + "${" + variable + "}";
			}

			return new StringSelection(velocity);
		}
	}
}
