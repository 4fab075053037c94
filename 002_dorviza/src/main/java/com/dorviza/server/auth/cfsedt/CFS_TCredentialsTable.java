/*
 * Shows stored credentials in a Swing table that loads rows page by page from the authentication
 * server, sorted by the selected column header and filtered by a predicate. The constructor builds
 * a column for each of the five model columns but shows only Name and Created at first; the rest
 * can be added through the column selector, its header popup menu or its dialog. CredentialsModel
 * asks ScrollDataProvider for pages of up to 100 credentials. Each page request turns the selected
 * header and sort order into a signed database column code, and turns mPredicate into a filter
 * set. HeaderSelectionHandler reloads the table whenever the sort header or sort order changes.
 * Each cell's value is the whole credential, and DefaultRenderer picks the field to show from the
 * model column.
 */
package com.dorviza.server.auth.cfsedt;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.filter.sql.SQL_TQueryBuilder;
import com.barco.bg.core.server.gen.db.DB_TFilterSet;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_IColumnSelector;
import com.barco.bg.core.server.ui.general.BG_TColumnSelectionDialog;
import com.barco.bg.core.server.ui.general.BG_TColumnSelectionPopupMenu;
import com.barco.bg.core.server.ui.general.BG_TDateFormats;
import com.barco.bg.core.server.ui.general.BG_TDefaultColumnSelector;
import com.barco.bg.core.server.ui.general.BG_TTable;
import com.barco.bg.core.server.ui.general.BG_TTableCopyTextTransferHandler;
import com.barco.bg.core.server.ui.general.focusrenderers.BG_TDefaultTableCellRenderer;
import com.barco.bg.core.server.ui.general.pagination.BG_IScrollDataProvider;
import com.barco.bg.core.server.ui.general.pagination.BG_TScrollPage;
import com.barco.bg.core.server.ui.general.pagination.BG_TScrollTableModel;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.server.auth.clt.A_TCredential;
import com.dorviza.server.auth.clt.A_TProxy;

import java.awt.Component;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class CFS_TCredentialsTable extends BG_TTable
{
	/**
	 * These constants are model column indexes. They also serve as column identifiers and selector
	 * slots, and convertColumnIndexToDatabase maps them to sort codes.
	 */
	public static final int COLUMN_NAME				= 0;
	public static final int COLUMN_USER_NAME		= 1;
	public static final int COLUMN_DESCRIPTION		= 2;
	public static final int COLUMN_CREATED			= 3;
	public static final int COLUMN_PASSWORD_MODIFIED= 4;
	
	/**
	 * Sets the model's column count, which sizes the selector's column array, so it must match the
	 * number of constants above.
	 */
	private static final int COLUMN_COUNT 			= 5;

    /**
     * Stays null until setPredicate is called. It is read on every page fetch, so a new predicate
     * takes effect at the next refresh.
     */
    private BG_IPredicate mPredicate;
	private ColumnSelector mColumnSelector;
	private CredentialsModel mModel;

	public CFS_TCredentialsTable()
	{
		putClientProperty("paintInactiveSelectionBackground", true);

		getTableHeader().setReorderingAllowed(true);

		mModel = new CredentialsModel();
		
		// Must be off before setModel, or JTable would create its own columns for all five model
		// columns in place of the hand-built ones below.
		setAutoCreateColumnsFromModel(false);
		setModel(mModel);

	    // Copying exports each cell value's credential name, which relies on every cell value
	    // being an A_TCredential.
	    setTransferHandler(new BG_TTableCopyTextTransferHandler(value -> ((A_TCredential)value).getName()));
	    
		// Only showable columns get a slot filled below; any other slot stays null.
		TableColumn[] tableColumns = new TableColumn[mModel.getColumnCount()];

		mColumnSelector = new ColumnSelector(this, tableColumns);
		
		DefaultRenderer defaultRenderer = new DefaultRenderer();

		for (short columnNumber = 0; columnNumber < mModel.getColumnCount(); columnNumber++) 
		{
			if (mColumnSelector.isColumnShowable(columnNumber)) 
			{
				TableColumn tableColumn = new TableColumn(columnNumber, 100, defaultRenderer, null);
				// The identifier is the boxed short column number, not an Integer.
				tableColumn.setIdentifier(columnNumber);
	
				switch (columnNumber)
				{
					case COLUMN_NAME:
					case COLUMN_USER_NAME:
					case COLUMN_DESCRIPTION:
						tableColumn.setCellRenderer(defaultRenderer);
						tableColumn.setPreferredWidth(200);
						break;

					case COLUMN_CREATED:
					case COLUMN_PASSWORD_MODIFIED:
						tableColumn.setCellRenderer(defaultRenderer);
						tableColumn.setPreferredWidth(50);
						break;
				}
	
				mColumnSelector.setTableColumn(columnNumber, tableColumn);
			}
		}
		// Only Name and Created are visible at start; the other columns stay in the selector until
		// the user turns them on.
		addColumn(mColumnSelector.getTableColumn(COLUMN_NAME));
		addColumn(mColumnSelector.getTableColumn(COLUMN_CREATED));

		BG_TColumnSelectionPopupMenu columnSelectionPopupMenu = new BG_TColumnSelectionPopupMenu(mColumnSelector);
		BG_TColumnSelectionPopupMenu.setTableHeaderPopupMenu(getTableHeader(), columnSelectionPopupMenu);

	    // Name is the initial sort column.
	    selectColumnHeader(COLUMN_NAME);

		// Added after the initial header selection, so that selection does not reach this handler.
		addPropertyChangeListener(new HeaderSelectionHandler());
	}

    public void setPredicate(BG_IPredicate predicate) {
        this.mPredicate = predicate;
    }
    
    /**
     * Passes the row index straight to the model's cache and returns null when no element is
     * cached for that row.
     */
    public A_TCredential getCredentialAt(int rowNormal)
	{
		A_TCredential credential = (A_TCredential) mModel.getCachedElementAt(rowNormal);
		if (null == credential)
			return null;
		return credential;
	}
	
	/**
	 * Selected rows whose credentials are not cached are skipped, so the list can be shorter than
	 * the selection.
	 */
	public List<A_TCredential> getSelectedCredentials()
	{
		int[] selectedRows = getSelectedRows();
		List<A_TCredential> selectedCredentials = new ArrayList<>(selectedRows.length);
		for (int rowNormal : selectedRows)
		{
			A_TCredential credential = getCredentialAt(rowNormal);
			if (null != credential)
				selectedCredentials .add(credential);
		}
		
		return selectedCredentials;
	}
	
	public BG_IColumnSelector getColumnSelector()
	{
		return mColumnSelector;
	}

    public void showColumnSelectionDialog()
	{
		Window dialogOwner = BGUtilities.WindowForComponent(this);
		BG_TColumnSelectionDialog columnSelectionDialog = new BG_TColumnSelectionDialog(dialogOwner, mColumnSelector);
		columnSelectionDialog.ShowDialog();
	}
    
    /**
     * Clears the selection first because the selected row indexes would point into data that is
     * about to be reloaded.
     */
    public void refresh()
	{
		clearSelection();
		((BG_TScrollTableModel<?>) getModel()).refresh();
	}
	
	public void dispose()
	{
		mModel.dispose();
	}

	// Maps a table column to the database column used for ordering
	private static int convertColumnIndexToDatabase(int column)
	{
		// The returned codes are database sort columns; for example, Created maps to 4. Any other
		// column gives -1.
		switch (column)
		{
			case COLUMN_USER_NAME:
				return 7;
			case COLUMN_DESCRIPTION:
				return 3;
			case COLUMN_CREATED:
				return 4;
			case COLUMN_PASSWORD_MODIFIED:
				return 5;
			case COLUMN_NAME:
				return 6;
		}
		return -1;
	}
	
	private class ColumnSelector extends BG_TDefaultColumnSelector
	{
		public ColumnSelector(JTable table, TableColumn[] tableColumns)
		{
			super(table, tableColumns);
			// Keeps Name always visible; it is also the column shown first and sorted on at start.
			setColumnHidable(COLUMN_NAME, false); // Columns Name should never be hidden
		}
	}

	private class CredentialsModel extends BG_TScrollTableModel<A_TCredential>
	{
		public CredentialsModel()
		{
			// Each page request asks the server for at most 100 credentials.
			setMaximumFetchSize(100);
			setScrollDataProvider(new ScrollDataProvider());
			setColumnCount(COLUMN_COUNT);
		}

		public String getColumnName(int column)
		{
			switch (column)
			{
				case COLUMN_NAME:
					return Loc.translate("cfscredentials.column.name");
				case COLUMN_USER_NAME:
					return Loc.translate("cfscredentials.column.username");
				case COLUMN_DESCRIPTION:
					return Loc.translate("cfscredentials.column.description");
				case COLUMN_CREATED:
					return Loc.translate("cfscredentials.column.created");
				case COLUMN_PASSWORD_MODIFIED:
					return Loc.translate("cfscredentials.column.passwordmodified");
			}
			// Unknown column indexes get an empty header.
			return "";
		}

		public void dispose()
		{
		}
	}
	
	private class DefaultRenderer extends BG_TDefaultTableCellRenderer
	{
		private DateFormat mDateFormat;

		public DefaultRenderer()
		{
			mDateFormat = BG_TDateFormats.getTableInstance();
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// The view column is converted to a model column, so the field chosen still matches
			// after columns are reordered.
			return super.getTableCellRendererComponent(
					table, 
					getColumnValue(table, value, isSelected, hasFocus, row, convertColumnIndexToModel(column)), 
					isSelected, 
					hasFocus, 
					row, 
					column);
		}

		private Object getColumnValue(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// A null value skips field selection and is returned as null.
			if (null != value)
			{
				A_TCredential credential = (A_TCredential) value;
				if (column == COLUMN_NAME)
					value = credential.getName();
				else if (column == COLUMN_USER_NAME)
					value = credential.getUserName();
				else if (column == COLUMN_DESCRIPTION)
					value = credential.getDescription();
				else if (column == COLUMN_CREATED)
					value = credential.getCreated();
				else if (column == COLUMN_PASSWORD_MODIFIED)
					value = credential.getResetPwLast();
			}

			// Created and password-modified dates are formatted with the shared table date format;
			// other values pass through unchanged.
			if (value instanceof Date)
				value = mDateFormat.format((Date) value);
			
			return value;
		}
	}
	
	private class ScrollDataProvider implements BG_IScrollDataProvider<A_TCredential>
	{
		private SQL_TQueryBuilder mQueryBuilder;

		public ScrollDataProvider()
		{
			mQueryBuilder = CFS_TCredentialsFilter.getQueryBuilder();
		}

		public BG_TScrollPage<A_TCredential> getPage(int firstResult, int maxResults)
		{
			// Any failure, including one from the server call, is rethrown unchecked.
			try {
				A_TProxy proxy = UserInfo.getAuthenticateServer();
				// With no authentication server, an empty page with a total of 0 is returned.
				if (proxy == null)
					return new BG_TScrollPage<>(0, firstResult, new ArrayList<>());
				DB_TFilterSet filterSet = getFilterSet();
				short[] orderBy = getOrderBy();
				List<A_TCredential> aspects = new ArrayList<>();
				// The server gets a one-based range; for example, firstResult 200 and maxResults
				// 100 pass 201 and 300. The returned total becomes the page's total row count.
				int total = proxy.listCredentials(aspects, filterSet, orderBy, firstResult + 1, firstResult + maxResults);
				return new BG_TScrollPage<>(total, firstResult, aspects);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		private short[] getOrderBy()
		{
			int selectedColumnHeader = getSelectedColumnHeader();
			SortOrder sortOrder = getSortOrder(selectedColumnHeader);
			// The database code's sign carries the direction. For example, Description sorted
			// descending gives 3, which becomes -3.
			boolean isAscending = sortOrder.equals(SortOrder.ASCENDING);
			int column = convertColumnIndexToDatabase(selectedColumnHeader);
			short[] orderBy = new short[] { (short) column };
			if (!isAscending)
				orderBy[0] = (short) -orderBy[0];
			return orderBy;
		}

		private DB_TFilterSet getFilterSet()
		{
			// Builds the filter from the current mPredicate on each fetch.
			return mQueryBuilder.createFilterSet(mPredicate);
		}
	}
	
	private class HeaderSelectionHandler implements PropertyChangeListener
	{
		public HeaderSelectionHandler()
		{
		}

		public void propertyChange(PropertyChangeEvent evt)
		{
			// Only changes to the sort header or the sort order trigger a reload; all other
			// property changes are ignored.
			if (evt.getPropertyName().equals("selectedColumnHeader") || evt.getPropertyName().equals("sortOrder"))
			{
				// Any open cell editor is closed before the rows under it are reloaded.
				if (isEditing())
					getCellEditor().stopCellEditing();
				refresh();
			}
		}
	}
}
