/*
 * Builds and refreshes the row cache behind a Swing table of incoming files, where each file gets
 * a row and a file with more than one layer also gets one row per layer. The one-argument
 * createCache builds everything from the job model, and the other createCache applies created,
 * updated, removed and closure id sets to a copy of the current cache, doing files first and then
 * layers. Rows are filled by updateIncomingFile and updateLayer, either directly or through the
 * two updater inner classes. Those builders record each layer's assignment status in
 * iAssignStatuses, and AssignStatusComparator reads it back, so rows must be built before that
 * column can be sorted.
 */
package com.dorviza.print.fasttrack.client.plugins.pageview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_ClientMaster;
import com.dorviza.print.fasttrack.client.JobModel.JM_ElementInCreation;
import com.dorviza.print.fasttrack.client.JobModel.JM_FileInCreation;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Convert;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_MainPanel;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Renderer;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Table;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter;
import com.dorviza.print.fasttrack.client.task.operations.FT_FileUtils;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.IncomingFileValueObject;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.LayerValueObject;
import com.dorviza.print.fasttrack.server.entity.PageValueObject;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.lib.PageLib;

import java.awt.Dimension;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class IFP_TableAdapterFiles extends BV_TableAdapter
{
	/**
	 * The values are ordered by severity, and AssignStatusComparator compares them with
	 * subtraction, so the numbers must stay ascending from OK to NON_MULTI.
	 */
	public static final int ASSIGN_STATUS_EMPTY=-1;//no assignment info
	public static final int ASSIGN_STATUS_OK=0;//everything assigned
	public static final int ASSIGN_STATUS_NONE=1;//some pages not assigned
	public static final int ASSIGN_STATUS_MULTI=2;//some assigned multiple times
	public static final int ASSIGN_STATUS_NON_MULTI=3;//some pages not assigned and some assigned multiple times
	
	/**
	 * Column indexes are relative to the visible columns; row arrays store them shifted by
	 * iDataColumnOffset.
	 */
	public static final int COLUMN_NAME=0;
	public static final int COLUMN_NR_PAGES=COLUMN_NAME+1;
	public static final int COLUMN_ASSIGN_STATUS=COLUMN_NR_PAGES+1;
	public static final int COLUMN_PAGE_STATUS=COLUMN_ASSIGN_STATUS+1;
	public static final int COLUMN_TASK_STATUS=COLUMN_PAGE_STATUS+1;
	
	/**
	 * Maps a layer id to its last computed ASSIGN_STATUS_ value; filled by updateIncomingFile and
	 * updateLayer and read by AssignStatusComparator.
	 */
	private Hashtable<String, Integer> iAssignStatuses=new Hashtable<String, Integer>();
	
	public IFP_TableAdapterFiles(JLabel aTableLoadLabel)
	{
		super(new BV_Table[0],aTableLoadLabel,false,true);
		// Only Layer and IncomingFile elements are of interest to this table.
		iFilterType=new String[]{"Layer","IncomingFile"};
		setColumnClass(new Class<?>[]{JLabel.class,Integer.class,Icon.class,Icon.class,Icon.class});
		setColumnNames(new String[]{
				Loc.translate("PageView.IncomingFiles.Table.Column.Name"),
				Loc.translate("PageView.IncomingFiles.Table.Column.Pages"),
				Loc.translate("PageView.IncomingFiles.Table.Column.Assign.Status"),
				Loc.translate("PageView.IncomingFiles.Table.Column.Status.Page"),
				Loc.translate("PageView.IncomingFiles.Table.Column.Status.Task")});
		setColumnToolTip(new String[]{
				Loc.translate("PageView.IncomingFiles.Table.ToolTip.Name"),
				Loc.translate("PageView.IncomingFiles.Table.ToolTip.Pages"),
				Loc.translate("PageView.IncomingFiles.Table.ToolTip.Assign.Status"),
				Loc.translate("PageView.IncomingFiles.Table.ToolTip.Status.Page"),
				Loc.translate("PageView.IncomingFiles.Table.ToolTip.Status.Task")});
		// The three icon columns are sized to the widths of their icons; the name column takes
		// most of the width.
		setColumnSizes(new int[]{500,50,getAssignStatusIconSize().width,BV_Convert.getHStatusIconSize().width,BV_Convert.getHStatusIconSize().width});
		setColumnAlignment(new int[]{SwingConstants.LEFT,SwingConstants.RIGHT,SwingConstants.CENTER,SwingConstants.CENTER,SwingConstants.CENTER});
		setColumnSortAllowed(new boolean[]{true,true,true,true,true});
		setColumnResizable(new boolean[]{true,true,true,true,true});
		setColumnSelectable(new boolean[]{true,true,true,true,true});
		setColumnVisible(new boolean[]{true,true,true,true,true});
		// The name column is the only one the user cannot hide.
		setColumnCanHide(new boolean[]{false,true,true,true,true});
	}
	
	/**
	 * Builds a bracketed type suffix for a layer name from its normalized types, and the server
	 * mode is passed in as aResultType. With several types, they are sorted and joined, and
	 * "PDFSC" is shown as "PDF": types {"PDFSC","GRS"} give "(GRS,PDF)". With exactly one type,
	 * result type 0 gives an empty string; otherwise "(PDF)" or "(GRS)" is returned when the
	 * single type passes the mode check below. For example, mode 2 with the single type "TIFF"
	 * gives "(GRS)". With no types, the result is empty.
	 */
	public String getNormalizedTypeTag(Layer aElement, int aResultType)
	{
		String theExpandedCaseString="";
		Collection aNormalizedTypes = PageLib.getNormalizedTypes(getJobModel(),aElement);
		if(aNormalizedTypes.size()>1)
		{
			theExpandedCaseString+="(";
			Vector aNormalizedTypesVector = new Vector(aNormalizedTypes);
			Collections.sort(aNormalizedTypesVector);
			for (int i = 0; i < aNormalizedTypesVector.size(); i++) {
				String aNormalizedType = (String) aNormalizedTypesVector.get(i);
				if(aNormalizedType.equals("PDFSC")){
					//this is sort of hard coding, but it shouldn't be done here any way
					aNormalizedType="PDF";
				}
				theExpandedCaseString+=(i>0?",":"")+aNormalizedType;
			}
			theExpandedCaseString+=")";
		}
		else if(!aNormalizedTypes.isEmpty())
		{
			String aNormalizedType = (String) aNormalizedTypes.iterator().next();
			//result type 0: any, 1: PDF, 2: GRS
			if(aResultType==0)
			{
				//do nothing
			}
			else if ((aResultType == 1 && !aNormalizedType.equals("GRS"))|| 
					(aResultType == 2 && !aNormalizedType.startsWith("PDF")))				
			{
				theExpandedCaseString=aResultType==1?"(PDF)":"(GRS)";
			}
		}
		return theExpandedCaseString;
	}
	
	/**
	 * A file row has no status of its own, so the status of its first layer is used; the layer
	 * collection is read under the model's read lock and must hold at least one layer.
	 */
	@Override
	public MultipleStatus getToolTipStatus(int aIdx)
	{
		Object aObj=getCacheRow(aIdx)[0];
		JM_Client mJobModel=getJobModel();
		if(aObj instanceof IncomingFile)
		{
			try
			{
				mJobModel.lockRead();
				aObj=((IncomingFile)aObj).getTheLayer().iterator().next();
			}
			finally
			{
				mJobModel.unlockRead();
			}
		}
		return mJobModel.getMaxStatus(((ValueObject)aObj).getId());
	}

	/**
	 * Pairs a data column with the status column shown in its tooltip: the page count column uses
	 * page status, the name column uses task status, and every other column has no pairing (-1).
	 */
	@Override
	public int getStatusColIdx(int aColumn)
	{
		if(aColumn==COLUMN_NR_PAGES)
			return COLUMN_PAGE_STATUS;
		else if(aColumn==COLUMN_NAME)
			return COLUMN_TASK_STATUS;
		return -1;
	}

	/**
	 * The incremental path starts from a copy of the current rows. It first finds files that are
	 * down to one layer and still show a layer row, and queues those layers for removal. It then
	 * runs update, remove and create passes for IncomingFile and then for Layer. A thread
	 * interrupt during the closure scan aborts the update with InterruptedException.
	 */
	@Override
	protected Vector<Object[]> createCache(JM_Client aJobModel, Hashtable aCreated, Hashtable aUpdated, Hashtable aRemoved, Hashtable aClosure) throws Exception
	{
		JM_Log.debug("Cache is being updated.");
		//clone previous
		Vector<Object[]> theNewCache = new Vector<Object[]>(iRowsCache);
		Hashtable theNewIndx = new Hashtable();
		
		int theWoForm = BV_MainPanel.getServerMode(aJobModel);
		
		//create element updaters and sorters
		FileNameComparator theComparator = new FileNameComparator(true);
		// Decides whether a layer gets its own row: only when its file holds more than one layer.
		// For file layers [A], layer A gives false; for [A,B], A gives true through hasNext and B
		// gives true because it is not the first layer.
		ValueObject.Matcher theCollectapsibleMatcher = new ValueObject.Matcher()
		{
			@Override
			public boolean match(Object aVo)
			{
				//the vo is already a layer that should be an element
				//it has to be one of multiple layers in a file to be a element without a collector
				LayerValueObject aLayer = (LayerValueObject)aVo;
				Iterator theLayersIt = aLayer.getTheIncomingFile_().getTheLayer_().iterator();
				Object aFirstLayer=theLayersIt.next();
				return !aFirstLayer.equals(aLayer) || theLayersIt.hasNext();
			}
		};
		// Both updaters capture the same server mode, so every row in this update gets type tags
		// computed the same way.
		UpdateTarget theIfUpdater = new IncommingFileUpdater(theWoForm);
		UpdateTarget theLayerUpdater = new LayerUpdater(theWoForm);
		
		//need modifiable vovs
		Hashtable theCreated = makeShallowCopyDeepOnElement(aCreated, "Layer");
		Hashtable theRemoved = makeShallowCopyDeepOnElement(aRemoved, "Layer");

		/*
		 * Multiple layers in a collectapsible file also show as collapsed, with a file status.
		 * If a collectapsible file is being removed, all its multiple layers go with it.
		 * If one of those multiple layers is removed, it should not show as collapsed,
		 * So when a layer is removed, it's containing collectapsible file has to be updated. 
		 */
		//find collectapsible files
		if(aClosure.get("IncomingFile")!=null)
		{
			Collection<String> theUpdates = (Collection<String>)aClosure.get("IncomingFile");
			Collection<String> theRemovedLayers=(Collection<String>)theRemoved.get("Layer");
			Collection<String> theRemovedFiles=(Collection<String>)theRemoved.get("IncomingFile");
			for (Iterator iterator = theUpdates.iterator(); iterator.hasNext();)
			{
				if(Thread.interrupted())
					throw new InterruptedException();
				String theElement = (String) iterator.next();
				// Ids already in the removed IncomingFile set are skipped here.
				if(theRemovedFiles!=null && theRemovedFiles.contains(theElement))
					continue;
				
				IncomingFileValueObject aFile = aJobModel.getIncomingFileElement_(theElement);
				// A file that is now down to one layer and still has a layer row of its own gets
				// that layer id added to the removed Layer set. The Layer pass then removes the
				// row, and the file row shows the layer collapsed.
				if(aFile.getTheLayer().size()==1)
				{
					Layer theLayer = (Layer)aFile.getTheLayer().iterator().next();
					Integer aRow=getRowForId(theLayer);
					// A negative row means the layer never had a row of its own, so there is
					// nothing to remove.
					if(aRow>=0)
					{
						// The removed Layer set may not exist yet; creating it and storing it in
						// theRemoved lets the Layer remove pass below see it.
						if(theRemovedLayers==null)
						{
							theRemovedLayers=new HashSet<String>();
							theRemoved.put("Layer",theRemovedLayers);
						}
						theRemovedLayers.add(theLayer.getId());
					}
				}
			}
		}
		
		//add root elements
		//update existing
		updateElements(aJobModel, theCreated, theRemoved, aClosure, "IncomingFile", null,theIfUpdater,theNewCache,iRowsIdx,false);
		//remove obsolete
		removeElements(aJobModel, theRemoved, "IncomingFile", theComparator, theNewCache,iRowsIdx);
		//create new elements on top
		createElements(aJobModel, theCreated, "IncomingFile", null,theComparator, theNewCache,theIfUpdater);

		// The file passes may have shifted rows, so the index is rebuilt from the new cache before
		// the layer passes look rows up by id.
		rebuildIdx(theNewCache,theNewIndx,-1);
		
		//add all other elements
		//update existing
		updateElements(aJobModel, theCreated, theRemoved, aClosure, "Layer", theCollectapsibleMatcher,theLayerUpdater,theNewCache,theNewIndx,true);
		//remove obsolete
		removeElements(aJobModel, theRemoved, "Layer", theComparator, theNewCache,theNewIndx);
		//create new elements on top
		createElements(aJobModel, theCreated, "Layer", theCollectapsibleMatcher,theComparator, theNewCache,theLayerUpdater);
		
		setDescription(Loc.translate("PageView.IncomingView.IncomingFiles.Description",aJobModel.getIncomingFileCount(),aJobModel.getPageCount()));
		return theNewCache;
	}
	
	/**
	 * The full build walks files sorted by name. Each file's layers are sorted by name and passed
	 * to updateIncomingFile, and the layer rows follow directly under their file only when there
	 * are at least two layers. Any exception is logged, and the rows built up to that point are
	 * returned.
	 */
	@Override
	protected Vector<Object[]> createCache(JM_Client aJobModel)
	{
		JM_Log.debug("Cache is being created.");
		Vector<Object[]> theNewCache = new Vector<Object[]>();
		try
		{
			Collection theFiles=((JM_ClientMaster)aJobModel).getIncomingFileElements_(true,false).sort(JM_ClientMaster.sIncomingFileByName); 
			int theWoForm = BV_MainPanel.getServerMode(aJobModel);
			
			for (Iterator iterator = theFiles.iterator(); iterator.hasNext();)
			{
				IncomingFileValueObject theFile = (IncomingFileValueObject) iterator.next();
				Collection theLayers = theFile.getTheLayer_().sort(JM_ClientMaster.sLayerByName);
				theNewCache.add(updateIncomingFile((JM_Client)theFile.getModel(),null,theFile,theLayers,theWoForm));
				if(theLayers.size()>1)
				{
					for (Iterator iterator2 = theLayers.iterator(); iterator2.hasNext();)
					{
						LayerValueObject theLayer = (LayerValueObject) iterator2.next();
						theNewCache.add(updateLayer(aJobModel,null,theLayer,theWoForm));
					}
				}
			}
			//add in creations
			Collection theElements=aJobModel.getElementsInCreation();
			// The in-creation collection is locked while iterating it.
			synchronized(theElements)
			{
				for (Iterator iterator = theElements.iterator(); iterator.hasNext();)
				{
					JM_ElementInCreation theEl=(JM_ElementInCreation)iterator.next();
					//may be unfinished or unupdated
					if(theEl.getElementId()==null && theEl instanceof JM_FileInCreation)
					{
						//create dummy row
						String aCreateStatus = Loc.translate("PageView.Impositions.Table.Action.Created");
						String theName = ((JM_FileInCreation)theEl).getIncomingFileUrl().FileName()+aCreateStatus;
						// A placeholder row holds the element, an empty hint table, the name as
						// plain text, and nulls for the remaining four cells.
						Object[] theRow=new Object[]{theEl,new Hashtable(),theName,null,null,null,null};
						theNewCache.add(theRow);
					}
				}
			}
			setDescription(Loc.translate("PageView.IncomingView.IncomingFiles.Description",aJobModel.getIncomingFileCount(),aJobModel.getPageCount()));
		}
		catch (Exception e)
		{
			JM_Log.error(e.getMessage(),e);
		}
		return theNewCache;
	}
	
	//sort
	@Override
	protected int[] resortIndexes(int[] aIndexes, Vector<Object[]> aRowsCache)
	{
		//natural ordering is left to the base class
		if(isNaturalOrdering())
			return super.resortIndexes(aIndexes,aRowsCache);
		
		//rebuild array indx,vo
		int[] theSortedIndexes = new int[aIndexes.length];
		List theIndexes = new Vector<Object[]>();
		for(int i=0;i<theSortedIndexes.length;i++)
		{
			// Position i is paired with row i of the cache, so the returned array holds cache row
			// numbers.
			theIndexes.add(new Object[]{aRowsCache.get(i)[0],Integer.valueOf(i)});
		}
		//do sorting
		JM_Client mJobModel=getJobModel();
		if(mJobModel==null)
			return null;
		switch(getSortedColumn())
		{
			// Comparators read layers, pages and statuses from the model, so each sort runs under
			// the read lock, and the finally releases it even if a comparator throws.
			case COLUMN_NAME:
				try{mJobModel.lockRead();Collections.sort(theIndexes,new FileNameComparator());}finally{mJobModel.unlockRead();}
				break;
			case COLUMN_NR_PAGES:
				try{mJobModel.lockRead();Collections.sort(theIndexes,new PageNumberComparator());}finally{mJobModel.unlockRead();}
				break;
			case COLUMN_ASSIGN_STATUS:
				try{mJobModel.lockRead();Collections.sort(theIndexes,new AssignStatusComparator());}finally{mJobModel.unlockRead();}
				break;
			case COLUMN_PAGE_STATUS:
				try{mJobModel.lockRead();Collections.sort(theIndexes,new PageStatusComparator(true));}finally{mJobModel.unlockRead();}
				break;
			case COLUMN_TASK_STATUS:
				try{mJobModel.lockRead();Collections.sort(theIndexes,new PageStatusComparator(false));}finally{mJobModel.unlockRead();}
				break;
			default:
				return null;
		}
		//strip sorted array
		for(int i=0;i<theSortedIndexes.length;i++)
		{
			theSortedIndexes[i]=(Integer)((Object[])theIndexes.get(i))[1];
		}
		return theSortedIndexes;
	}
	
	/**
	 * Collects what a layer row needs into a table under the keys Status, Name, NrPages,
	 * NonAssigned and MultiAssigned. A page with no assignment counts as not assigned, and a page
	 * with more than one counts as multi-assigned. For pages with 0, 1 and 2 assignments,
	 * NonAssigned is 1 and MultiAssigned is 1.
	 */
	private Hashtable getPagesInfo(JM_Client aJobModel, LayerValueObject aLayerVo, int aWoForm)
	{
		Hashtable theInfo=new Hashtable();
		//get status
		MultipleStatus theStatus = aJobModel.getMaxStatus(aLayerVo.getId());
		theInfo.put("Status",theStatus);
		//add name
		theInfo.put("Name",getNormalizedTypeTag(aLayerVo,aWoForm));
		//get info about pages
		Collection thePages = aLayerVo.getThePage();
		int aNrNotAssignedPages=0;
		int aNrMultiAssignedPages=0;
		theInfo.put("NrPages",thePages.size());
		for (Iterator iterator = thePages.iterator(); iterator.hasNext();)
		{
			PageValueObject thePage = (PageValueObject) iterator.next();
			int aAssignments = thePage.getThePageAssignment().size();
			if(aAssignments==0)
				aNrNotAssignedPages++;
			else if(aAssignments>1)
				aNrMultiAssignedPages++;
		}
		theInfo.put("NonAssigned",aNrNotAssignedPages);
		theInfo.put("MultiAssigned",aNrMultiAssignedPages);
		return theInfo;
	}
	
	/**
	 * Combines the two counts into an ASSIGN_STATUS_ value. A null for either count gives EMPTY.
	 * NonAssigned 1 with MultiAssigned 1 gives NON_MULTI, 2 with 0 gives NONE, 0 with 3 gives
	 * MULTI, and 0 with 0 gives OK.
	 */
	private int getAssignStatus(Integer aNonAssignedNr,Integer aMultiAssignedNr)
	{
		if(aNonAssignedNr!=null && aMultiAssignedNr!=null)
		{
			if(aNonAssignedNr.intValue()>0 && aMultiAssignedNr.intValue()>0)
			{
				return ASSIGN_STATUS_NON_MULTI;
			}
			else if(aNonAssignedNr.intValue()>0 && aMultiAssignedNr.intValue()==0)
			{
				return ASSIGN_STATUS_NONE;
			}
			else if(aNonAssignedNr.intValue()==0 && aMultiAssignedNr.intValue()>0)
			{
				return ASSIGN_STATUS_MULTI;
			}
			else
				return ASSIGN_STATUS_OK;
		}
		else return ASSIGN_STATUS_EMPTY; 
	}
	
	/**
	 * This size sets the width of the assign status column in the constructor.
	 */
	private Dimension getAssignStatusIconSize()
	{
		return new Dimension(33,12);
	}
	
	/**
	 * EMPTY and any unknown value return null, which leaves the cell without an icon.
	 */
	private Icon getAssignStatusIcon(int aAssignStatus)
	{
		switch(aAssignStatus)
		{
			case ASSIGN_STATUS_OK:
				return BV_Convert.getIcon("page_assigned_1");
			case ASSIGN_STATUS_NONE:
				return BV_Convert.getIcon("page_assigned_0");
			case ASSIGN_STATUS_MULTI:
				return BV_Convert.getIcon("page_assigned_2");
			case ASSIGN_STATUS_NON_MULTI:
				return BV_Convert.getIcon("page_assigned_02");
		}
		return null;
	}
	
	/**
	 * Uses the type stored on the file proxy and falls back to deriving it from the proxy URL when
	 * none is stored. The proxy must be non-null, which updateIncomingFile ensures before calling.
	 */
	private String getFileType(IncomingFileValueObject aFileVo)throws Exception
	{
		String aFileType=aFileVo.getTheFileProxy().getFileType();
		if(aFileType==null)
		{
			aFileType=FT_FileUtils.getFileType(new BG_TURL(aFileVo.getTheFileProxy().getUrl()));
		}
		return aFileType;
	}
	
	/**
	 * Fills a file row, reusing aRow when given and creating a new array otherwise. Without a file
	 * proxy, the name and tooltip keep the placeholder text and the icon stays the PDF icon. Only
	 * a file with exactly one layer shows page count, assignment and status, taken from that
	 * layer; a file with several layers leaves those cells null, since its layer rows carry them.
	 */
	private Object[] updateIncomingFile(JM_Client aJobModel, Object[] aRow, IncomingFileValueObject aFileVo, Collection aColletable,int aWoForm) throws Exception
	{
		FileProxy theFile = aFileVo.getTheFileProxy();
		String aName="############";
		Icon aTypeInfo=BV_Convert.getTypeIcon("pdf");
		String aUrl="###########";
		
		if(theFile!=null)
		{
			aUrl=theFile.getUrl();
			BG_TURL aUrlObj=new BG_TURL(aUrl);
			aTypeInfo=BV_Convert.getTypeIcon(getFileType(aFileVo));
			aName = aUrlObj.FileName();
		}
		
		Hashtable theInfo=null;
		
		Integer aNrPages=null;
		MultipleStatus aStatus = null;
		int aAssignStatus = -1;//empty
		if(aColletable.size()==1)
		{
			//is a file that has only one layer
			LayerValueObject aLayerVo = (LayerValueObject)aColletable.iterator().next();
			theInfo = getPagesInfo(aJobModel,aLayerVo,aWoForm);
			aStatus=(MultipleStatus)theInfo.get("Status");
			aNrPages=(Integer)theInfo.get("NrPages");
			aName+=theInfo.get("Name");
			aAssignStatus=getAssignStatus((Integer)theInfo.get("NonAssigned"),(Integer)theInfo.get("MultiAssigned"));
			// The status is stored under the layer id, not the file id, because
			// AssignStatusComparator looks it up by layer.
			iAssignStatuses.put(aLayerVo.getId(),aAssignStatus);
		}
		//update column information
		aName+=aJobModel.getFeedbackString(aFileVo.getId());
		
		//create element
		JLabel theFileCol = new JLabel(aName,aTypeInfo,SwingConstants.LEFT);
		theFileCol.setToolTipText(aUrl);
		
		//set data; status level 1 is the page level, 0 the task level
		if(aRow==null)
			aRow=new Object[getColumnCount()+iDataColumnOffset];
		aRow[0]=aFileVo;
		// A file row gets an empty hint table, unlike layer rows, which carry a border hint.
		aRow[1]=new Hashtable();
		aRow[COLUMN_NAME+iDataColumnOffset]=theFileCol;
		aRow[COLUMN_NR_PAGES+iDataColumnOffset]=aNrPages;
		aRow[COLUMN_ASSIGN_STATUS+iDataColumnOffset]=getAssignStatusIcon(aAssignStatus);
		// Index 1 of the multiple status is the page (approval) level and index 0 is the task
		// (normal) level; both icons stay null when no status is known.
		aRow[COLUMN_PAGE_STATUS+iDataColumnOffset]=aStatus!=null?BV_Convert.getHStatusIcon(aStatus.getStatus(Status.TYPE_APPROVAL).getStatus()):null;
		aRow[COLUMN_TASK_STATUS+iDataColumnOffset]=aStatus!=null?BV_Convert.getHStatusIcon(aStatus.getStatus(Status.TYPE_NORMAL).getStatus()):null;
		return aRow;
	}
	
	/**
	 * Fills a layer row from getPagesInfo. The name is the layer name plus the type tag and the
	 * model's feedback text, and the assignment status is recorded for sorting.
	 */
	private Object[] updateLayer(JM_Client aJobModel, Object[] aRow, LayerValueObject aLayerVo,int aWoForm) throws Exception
	{
		//print info
		Hashtable theInfo = getPagesInfo(aJobModel, aLayerVo, aWoForm);
		MultipleStatus aStatus=(MultipleStatus)theInfo.get("Status");
		Integer aNrPages=(Integer)theInfo.get("NrPages");
		String aName=(String)theInfo.get("Name");
		aName+=aJobModel.getFeedbackString(aLayerVo.getId());
		int aAssignStatus = getAssignStatus((Integer)theInfo.get("NonAssigned"),(Integer)theInfo.get("MultiAssigned"));
		iAssignStatuses.put(aLayerVo.getId(),aAssignStatus);
		
		//update row
		if(aRow==null)
			aRow=new Object[getColumnCount()+iDataColumnOffset];
		aRow[0]=aLayerVo;
		// The border hint makes the label renderer draw layer rows differently from their file
		// rows.
		aRow[1]=BV_Renderer.addHint(null,BV_Renderer.LabelRenderer.class,"Border",BV_Renderer.sLevel1LabelBorder);
		aRow[COLUMN_NAME+iDataColumnOffset]=new JLabel(aLayerVo.getName()+aName,null,SwingConstants.LEFT);
		aRow[COLUMN_NR_PAGES+iDataColumnOffset]=aNrPages;
		aRow[COLUMN_ASSIGN_STATUS+iDataColumnOffset]=getAssignStatusIcon(aAssignStatus);
		aRow[COLUMN_PAGE_STATUS+iDataColumnOffset]=aStatus!=null?BV_Convert.getHStatusIcon(aStatus.getStatus(Status.TYPE_APPROVAL).getStatus()):null;
		aRow[COLUMN_TASK_STATUS+iDataColumnOffset]=aStatus!=null?BV_Convert.getHStatusIcon(aStatus.getStatus(Status.TYPE_NORMAL).getStatus()):null;
		return aRow;
	}
	
	/**
	 * Adapts updateIncomingFile to the UpdateTarget interface used by the update and create
	 * passes, with all of the file's layers as the collection to summarize.
	 */
	private class IncommingFileUpdater implements UpdateTarget
	{
		private int mServerMode;
		
		public IncommingFileUpdater(int aServerMode)
		{
			mServerMode=aServerMode;
		}

		@Override
		public Object[] update(JM_Client aJobModel, Object[] aRow, ValueObject aIfVo) throws Exception
		{
			IncomingFileValueObject aFileVo=(IncomingFileValueObject)aIfVo;
			return updateIncomingFile(aJobModel,aRow,aFileVo,aFileVo.getTheLayer(),mServerMode);
		}
	}
	
	/**
	 * Adapts updateLayer to the UpdateTarget interface used by the layer passes.
	 */
	private class LayerUpdater implements UpdateTarget
	{
		private int mServerMode;
		
		public LayerUpdater(int aServerMode)
		{
			mServerMode=aServerMode;
		}

		@Override
		public Object[] update(JM_Client aJobModel, Object[] aRow, ValueObject aLayerVo) throws Exception
		{
			LayerValueObject aLayerVo2=(LayerValueObject)aLayerVo;
			return updateLayer(aJobModel,aRow,aLayerVo2,mServerMode);
		}
	}
	
	/**
	 * Every comparator here compares files. A layer row is mapped to its incoming file, so layer
	 * rows sort together with their file, and the subclasses can cast both arguments to
	 * IncomingFileValueObject.
	 */
	private abstract class IFP_Comparator extends BV_Comparator
	{
		public IFP_Comparator()
		{
			super();
		}
		
		public IFP_Comparator(boolean aAsc)
		{
			super(aAsc);
		}
		
		@Override
		public ValueObject getComparableObject(Object aVo)
		{
			if(aVo instanceof IncomingFileValueObject)
				return (ValueObject)aVo;
			return (ValueObject)((LayerValueObject)aVo).getTheIncomingFile();
		}
	}
	
	private class FileNameComparator extends IFP_Comparator
	{
		public FileNameComparator()
		{
			super();
		}
		
		public FileNameComparator(boolean aAsc)
		{
			super(aAsc);
		}
		
		@Override
		public int compareObjs(ValueObject aO1, ValueObject aO2)
		{
			// The name order is negated for descending sorts.
			return (isSortedAscent()?1:-1)*JM_ClientMaster.sIncomingFileByName.compare(aO1,aO2);
		}
	}
	
	/**
	 * Compares files by the page count of their first layer, which is the count shown on
	 * single-layer file rows; each file must have at least one layer.
	 */
	private class PageNumberComparator extends IFP_Comparator
	{
		@Override
		public int compareObjs(ValueObject aO1, ValueObject aO2)
		{
			Layer aLayer1=(Layer)((IncomingFileValueObject)aO1).getTheLayer().iterator().next();
			Layer aLayer2=(Layer)((IncomingFileValueObject)aO2).getTheLayer().iterator().next();
			int aNr1=aLayer1.getThePage().size();
			int aNr2=aLayer2.getThePage().size();
			return isSortedAscent()?aNr1-aNr2:aNr2-aNr1;
		}
	}
	
	/**
	 * Ranks each file by the worst assignment status among its layers, read from iAssignStatuses.
	 * The maximum starts at 0, so a layer with EMPTY (-1) ranks the same as OK. Layers with NONE
	 * (1) and MULTI (2) give the file a rank of 2.
	 */
	private class AssignStatusComparator extends IFP_Comparator
	{
		@Override
		public int compareObjs(ValueObject aO1, ValueObject aO2)
		{
			Collection aLayers1=((IncomingFileValueObject)aO1).getTheLayer();
			Collection aLayers2=((IncomingFileValueObject)aO2).getTheLayer();
			int aAssignStatus1=0;
			int aAssignStatus2=0;
			for (Iterator iterator = aLayers1.iterator(); iterator.hasNext();)
			{
				Layer aLayer = (Layer) iterator.next();
				aAssignStatus1=Math.max(aAssignStatus1,iAssignStatuses.get(aLayer.getId()));
			}
			for (Iterator iterator = aLayers2.iterator(); iterator.hasNext();)
			{
				Layer aLayer = (Layer) iterator.next();
				aAssignStatus2=Math.max(aAssignStatus2,iAssignStatuses.get(aLayer.getId()));
			}
			//we can simply compare them since ASSIGN_STATUS_ constants contain the ordering
			return isSortedAscent()?aAssignStatus1-aAssignStatus2:aAssignStatus2-aAssignStatus1;
		}
	}
	
	/**
	 * Ranks each file by the highest model status over all its layers, starting from no status.
	 * The boolean chooses the approval level for the page status column or the normal level for
	 * the task status column.
	 */
	private class PageStatusComparator extends IFP_Comparator
	{
		private boolean iIsPageStatus=true;
		
		public PageStatusComparator(boolean aPageStatus)
		{
			super();
			iIsPageStatus=aPageStatus;
		}
		
		@Override
		public int compareObjs(ValueObject aO1, ValueObject aO2)
		{
			// Without a job model, every pair compares as equal, so the sort leaves the order
			// unchanged.
			if(getJobModel()==null)
			{
				JM_Log.error("JobModel is null!!!");
				return 0;
			}
			Collection aLayers1=((IncomingFileValueObject)aO1).getTheLayer();
			Collection aLayers2=((IncomingFileValueObject)aO2).getTheLayer();
			MultipleStatus aPageStatus1=new MultipleStatus(FastTrackConstants.STATUS_NO_STATUS);
			MultipleStatus aPageStatus2=new MultipleStatus(FastTrackConstants.STATUS_NO_STATUS);
			for (Iterator iterator = aLayers1.iterator(); iterator.hasNext();)
			{
				Layer aLayer =  (Layer) iterator.next();
				aPageStatus1=(MultipleStatus)MultipleStatus.max(aPageStatus1,getJobModel().getMaxStatus(aLayer.getId()));
			}
			for (Iterator iterator = aLayers2.iterator(); iterator.hasNext();)
			{
				Layer aLayer =  (Layer) iterator.next();
				aPageStatus2=(MultipleStatus)MultipleStatus.max(aPageStatus2,getJobModel().getMaxStatus(aLayer.getId()));
			}
			//combined status
			MultipleStatus aBothStatus=(MultipleStatus)MultipleStatus.max(aPageStatus1,aPageStatus2);
			
			//the status that we should compare (level 1: page, level 0: task)
			int aStatusNr1=0;
			int aStatusNr2=0;
			int aBothStatusNr=0;
			if(iIsPageStatus)
			{
				aStatusNr1=aPageStatus1.getStatus(Status.TYPE_APPROVAL).getStatus();
				aStatusNr2=aPageStatus2.getStatus(Status.TYPE_APPROVAL).getStatus();
				aBothStatusNr=aBothStatus.getStatus(Status.TYPE_APPROVAL).getStatus();
			}
			else
			{
				aStatusNr1=aPageStatus1.getStatus(Status.TYPE_NORMAL).getStatus();
				aStatusNr2=aPageStatus2.getStatus(Status.TYPE_NORMAL).getStatus();
				aBothStatusNr=aBothStatus.getStatus(Status.TYPE_NORMAL).getStatus();
			}
			
			//at this moment, the two have either the same status, or one is above the other
			if(aStatusNr1==aStatusNr2)
				return 0;
			//otherwise the higher status sorts last when ascending and first when descending
			else
				return isSortedAscent()?aStatusNr1-aStatusNr2:aStatusNr2-aStatusNr1;
		}
		
	}
}
