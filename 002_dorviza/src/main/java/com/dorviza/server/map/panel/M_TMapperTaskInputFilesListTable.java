package com.dorviza.server.map.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_TMatcher;
import com.barco.bg.core.server.ui.general.BG_TTextTableRenderer;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;

import java.awt.Window;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

/**
 * Table of the task's input files. Each row is one input file Hashtable, and every column's
 * formatter receives that whole Hashtable rather than a single field.
 */
@SuppressWarnings ( {"serial", "unchecked"} )
class M_TMapperTaskInputFilesListTable
extends TGC_TListTable
{
	private final Window						iParent;

	private M_TMapperTaskOptionsModel			iModel;
	private M_IMappingDefinitionEditor			iMappingDefinitionEditor;

	private static final int	PREFERRED_NUMBER_OF_ROWS	= 10;

	private static final int	FILE_NUMBER_COLUMN			= 0;
	private static final int	FILE_TYPE_COLUMN			= 1;
	private static final int	EXAMPLE_FILE_COLUMN			= 2;
	private static final int	COLUMN_COUNT				= 3;


	public M_TMapperTaskInputFilesListTable(Window inParent, M_TMapperTaskOptionsModel inModel, M_IMappingDefinitionEditor inMappingDefinitionEditor)
	{
		// This list name is the same string as M_TMapperTaskParameters.MAPPING_INPUT_FILES, the
		// option key under which the model keeps the input file list.
		super(inModel, "MappingInputFiles");
		iParent = inParent;
		iModel = inModel;
		iMappingDefinitionEditor = inMappingDefinitionEditor;


		setColumnCount(COLUMN_COUNT);

		getTable().selectColumnHeader(FILE_NUMBER_COLUMN);
		getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTable().setVisibleRowCount(PREFERRED_NUMBER_OF_ROWS);

		// the user can edit the data in the table
		setEditor(new InputFilesEditor());
		// new rows are inserted below the currently selected row
		setInsertPolicy(InsertPolicy.INSERT_ROWS_BELOW);

		FileNumberFormatter xFileNumberFormatter = new FileNumberFormatter();
		// set the info of the file number column
		setColumnName(FILE_NUMBER_COLUMN, Loc.translate("ecmap.inputfile.inputfile"));
		setCellRenderer(FILE_NUMBER_COLUMN, new BG_TTextTableRenderer(xFileNumberFormatter));
		getTable().getColumnModel().getColumn(FILE_NUMBER_COLUMN).setPreferredWidth(80);
		getTable().setComparator(FILE_NUMBER_COLUMN, new FileNumberComparator());
		getTable().setMatcher(FILE_NUMBER_COLUMN, new BG_TMatcher(xFileNumberFormatter));

		FileTypeFormatter xFileTypeFormatter = new FileTypeFormatter();
		// set the info of the file type column
		setColumnName(FILE_TYPE_COLUMN, Loc.translate("ecmap.inputfile.filetype"));
		setCellRenderer(FILE_TYPE_COLUMN, new BG_TTextTableRenderer(xFileTypeFormatter));
		// The file type column is capped at the preferred width already set on the file number
		// column, 80. Line 60 must therefore run before this line.
		getTable().getColumnModel().getColumn(FILE_TYPE_COLUMN).setMaxWidth(getTable().getColumnModel().getColumn(FILE_NUMBER_COLUMN).getPreferredWidth());

		ExampleFileFormatter xExampleFileFormatter = new ExampleFileFormatter();
		// set the info of the example file column
		setColumnName(EXAMPLE_FILE_COLUMN, Loc.translate("ecmap.inputfile.examplefile"));
		setCellRenderer(EXAMPLE_FILE_COLUMN, new BG_TTextTableRenderer(xExampleFileFormatter));
		getTable().getColumnModel().getColumn(EXAMPLE_FILE_COLUMN).setPreferredWidth(160);
	}

	/**
	 * Setter
	 *
	 * @param inInputFile Input file Hashtable
	 */
	public void setSelectedInputFile(Hashtable<String, Object> inInputFile)
	{
		Integer xIndex = iModel.getIndexOfInputFile(inInputFile);
		// The model index has to be turned into a view index because rows can be sorted through
		// the file number comparator. Selection is only set when the result is not negative.
		xIndex = getTable().convertToView(xIndex);
		if ( xIndex >= 0 )
		{
			getTable().getSelectionModel().setSelectionInterval(xIndex, xIndex);
		}
	}

	/**
	 * Getter
	 *
	 * @return Selected InputFile
	 */
	public Hashtable<String, Object> getSelectedInputFile()
	{
		Hashtable<String, Object> xInputFile = null;
		int xSelIdx = getTable().getSelectedRow();
		if ( xSelIdx >= 0 )
		{
			// The file number column holds the whole input file Hashtable. The result is null when
			// no row is selected.
			xInputFile = (Hashtable) getTable().getValueAt(xSelIdx, FILE_NUMBER_COLUMN);
		}
		return xInputFile;
	}

	@Override
	public void remove()
	{
		int xSelIdx = getTable().getSelectedRow();
		if ( xSelIdx == -1 )
		{
			return;
		}

		// The selected row is a view index, but getModel() is read in model order, so it is
		// converted first.
		int xRealIdx = getTable().convertToModel(xSelIdx);

		Hashtable<String, Object> xInputFile = (Hashtable) getModel().getValueAt(xRealIdx, FILE_NUMBER_COLUMN);
		Integer xFileNumber = (Integer) xInputFile.get(M_TMapperTaskParameters.MAPPING_INPUT_FILE_NUMBER);

		// The last remaining input file is never removed on this path, so at least one input file
		// stays.
		if ( getTable().getRowCount() == 1 )
		{
			Msg.err
				(iParent,
				Loc.translate("ecmap.inputfile.onlyoneleft.message", xFileNumber),
				Loc.translate("ecmap.inputfile.onlyoneleft.info"));
			return;
		}

		// If the current input file is in use, it can only be removed if the user confirms that other parameters
		// are deleted; if not, deletion is canceled.
		if ( iModel.isInputFileInUse(xFileNumber) )
		{
			// The output format builds a message key, so it must be non-null whenever the file is
			// in use.
			final String xOutputFormat = (String) iModel.getOption(M_TMapperTaskParameters.OUTPUT_FORMAT);

			// Only CANCEL_OPTION aborts; any other answer goes on with the deletion.
			if ( Msg.yesc
				(iParent,
				Loc.translate("ecmap.inputfile.deleteone.inuse.message", xFileNumber),
				Loc.translate
				("ecmap.inputfile.deleteone.inuse.info",
				Loc.translate("ecmap.outputformat." + xOutputFormat.toLowerCase()),
				xFileNumber),
				Loc.translate("applications.caption.DELETE")) == JOptionPane.CANCEL_OPTION )
			{
				return;
			}

			// Delete the repeating contents and parameters of this input file
			List<Hashtable<String, Object>> xRepeatingContentList =
				iModel.getRepeatingContentListForInputFile(xFileNumber);
			List<Hashtable<String, Object>> xMappingParameterList =
				iModel.getMappingParametersForInputFile(xFileNumber);

			iMappingDefinitionEditor.removeRepeatingContents(xRepeatingContentList);
			iMappingDefinitionEditor.removeParameters(xMappingParameterList);

			iModel.removeParameters(xMappingParameterList);
			iModel.removeRepeatingContents(xRepeatingContentList);
		}

		// The input file itself is removed only after its dependent repeating contents and
		// parameters are gone.
		super.remove();
	}

	// An inner class used for editing Hashtable 'cells' from the file number list
	private class InputFilesEditor
	implements Editor
	{
		/**
		 * Opens the dialog that allows editing of the input file.
		 *
		 * @param inParent     Parent frame
		 * @param inInputFile  Hashtable of the data set to be edited
		 * @return The input file as returned by the dialog
		 */
		public Hashtable<String, Object> editValue(Window inParent, Hashtable<String, Object> inInputFile)
		{
			// Opens the dialog, initiated with the current values.
			M_TMapperTaskInputFileEditDialog xDialog =
				new M_TMapperTaskInputFileEditDialog
				(inParent, iModel, inInputFile, iMappingDefinitionEditor);
			xDialog.setVisible(true);

			// A new or edited Hashtable is returned to the caller.
			return xDialog.getInputFile();
		}
	}

	// An inner class which formats strings from the table cells
	private class FileNumberFormatter
	implements BG_IFormatter<Hashtable<String, Object>>
	{
		public String getString(Hashtable<String, Object> inInputFile)
		{
			// Every input file needs a number; it is shown through the localized "inputfilex"
			// pattern.
			final Integer xFileNumber = (Integer) inInputFile.get(M_TMapperTaskParameters.MAPPING_INPUT_FILE_NUMBER);
			return Loc.translate("ecmap.inputfile.inputfilex", xFileNumber);
		}
	}

	// An inner class to compare input files by their file number.
	private class FileNumberComparator
	implements Comparator<Hashtable<String, Object>>
	{
		public int compare(Hashtable<String, Object> inInputFile1, Hashtable<String, Object> inInputFile2)
		{
			// Sorts ascending by file number. A missing number throws NullPointerException during
			// sorting.
			return ((Integer) inInputFile1.get(M_TMapperTaskParameters.MAPPING_INPUT_FILE_NUMBER)).compareTo
				((Integer) inInputFile2.get(M_TMapperTaskParameters.MAPPING_INPUT_FILE_NUMBER));
		}
	}

	// An inner class which formats strings from the table cells
	private class FileTypeFormatter
	implements BG_IFormatter<Hashtable<String, Object>>
	{
		public String getString(Hashtable<String, Object> inInputFile)
		{
			// The type must be non-null. It is lowercased into a key, e.g. type "Abc" looks up
			// "ecmap.inputfile.filetype.abcfile".
			final String xFileType = (String) inInputFile.get(M_TMapperTaskParameters.MAPPING_INPUT_FILE_TYPE);
			return Loc.translate("ecmap.inputfile.filetype." + xFileType.toLowerCase() + "file");
		}
	}

	// An inner class which formats strings from the table cells
	private class ExampleFileFormatter
	implements BG_IFormatter<Hashtable<String, Object>>
	{
		public String getString(Hashtable<String, Object> inInputFile)
		{
			final Integer xFileNumber = (Integer) inInputFile.get(M_TMapperTaskParameters.MAPPING_INPUT_FILE_NUMBER);
			// The example file is looked up before the number check, so a missing file number
			// throws at intValue() instead of showing "--".
			final BG_TURL xExampleFile = M_TMapperTaskUtils.getExampleFile(xFileNumber);
			// File numbers of zero or below, or files without an example, display as "--".
			if ( xFileNumber.intValue() <= 0 || xExampleFile == null )
				return "--";
			return xExampleFile.FileName();
		}
	}
}
