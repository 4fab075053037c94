package com.dorviza.print.fasttrack.client.JobModel;

import com.barco.bg.core.server.ui.general.BG_TStringComparator;
import com.dorviza.print.fasttrack.client.JobModel.Thumbnails.ThumbnailListener;
import com.dorviza.print.fasttrack.client.JobModel.Thumbnails.ThumbnailProxy;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.IncomingFileValueObject;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageValueObject;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.ProductUsage;
import com.dorviza.print.fasttrack.server.entity.ProductUsageValueObject;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.SeparationValueObject;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.session.warehouse.JobManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.JobManagerServiceUtil;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

import javax.ejb.FinderException;
import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.TopicConnection;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Master job model that forwards locks, message listeners, message resets, thumbnail listeners and
 * element lookups to one JM_Client per linked product, keyed by product id.
 */
public class JM_ClientMaster extends JM_Client {

	/**
	 * Job Model for the Master Job containing all Product Jobs. As such, this
	 * model is a composite of multiple Job Models, accessible through the map
	 * iProductJobs.
	 * 
	 * Iteration over the elements of the Master Job Model is done by a combined
	 * set of elements in the maps belonging to the product job's Job Models.
	 */
	private Hashtable<String, JM_Client> iProductJobs; // map <ProductId, JobModel>

	/**
	 * Not bounded: decCounter returns negative values if it is called more often than incCounter.
	 */
	private int iFrameCounter; // keeps track of presence of frame for particular job

	public JM_ClientMaster(String iJobId) {
		super(iJobId);
		iProductJobs = new Hashtable<String, JM_Client>();
		iFrameCounter = 0;
	}

	@Override
	protected LinkedList<ValueObject> loadJob() throws Exception {
		JobManagerService service = JobManagerServiceUtil.getHome().create();
		LinkedList<ValueObject> loadedPages = new LinkedList<ValueObject>();

		synchronized(loadedPages) {
			loadedPages.addAll(service.loadJob(iJobId));
		}

		return loadedPages;
	}

	/**
	 * Initialize the Job Model with Product Job models.
	 */
	@Override
	public void initJob(InitialContext initialContext, TopicConnection connection, Hashtable<String, Collection<JM_ElementInCreation>> init)
			throws Exception {
		// The master is initialized first, so its ProductUsage elements are loaded before the loop
		// below reads them.
		super.initJob(initialContext, connection, init);

		// Create new model for each child job.
		Hashtable<String, JM_Client> newProductJobs = new Hashtable<String, JM_Client>();
		try {
			// This read lock also reaches every product model already in iProductJobs. The new
			// models are added only after unlockRead, so the same set of models is unlocked as was
			// locked.
			lockRead();
			for(ProductUsage pu : getProductUsageElements()) {
				// The cast goes through Object because ProductUsage is not statically a
				// ProductUsageValueObject. An element of another class throws ClassCastException
				// here.
				String productId = ((ProductUsageValueObject) (Object) pu).getProductFk();
				// A usage without a product key gets no product model.
				if(productId == null) continue;
				JM_Client productModel = new JM_Client(productId);
				productModel.initJob(initialContext, connection, init);

				newProductJobs.put(productId, productModel);
			}
		} finally {
			unlockRead();
		}
		
		// Keep the new models.
		iProductJobs.putAll(newProductJobs);
	}

	@Override
	public void releaseJob() throws JMSException {
		// Release and clear product job models.
		for(JM_Client productModel : iProductJobs.values()) {
			try {
				// A failing product model does not stop the others from being released. Its
				// exception is dropped.
				productModel.releaseJob();
			} catch(Exception e) {
				// Ignore exceptions while closing the job.
			}
		}
		// Cleared before the master is released, so later forwarding reaches no released product
		// model.
		iProductJobs.clear();

		super.releaseJob();
	}
	
	@Override
	public boolean resetMessages(InitialContext initialContext, TopicConnection connection) throws JMSException, NamingException {
		boolean success = super.resetMessages(initialContext, connection);

		// Reset messages of the product job models.
		for(JM_Client productModel : iProductJobs.values()) {
			// The non-short-circuit &= still resets every product model after a failure. The
			// result is true only if the master and all products succeeded.
			success &= productModel.resetMessages(initialContext, connection);
		}

		return success;
	}

	@Override
	public void setMsgListener(MessageListener newListener) throws JMSException {
		super.setMsgListener(newListener);

		// Set messageListener of the product job models.
		for(JM_Client productModel : iProductJobs.values()) {
			// Every product model gets the same listener, so messages for product jobs reach the
			// same handler as those for the master.
			productModel.setMsgListener(newListener);
		}
	}

	// ###### Frame Counter ######

	public int incCounter() {
		return ++iFrameCounter;
	}

	public int decCounter() {
		return --iFrameCounter;
	}

	public int getCounter() {
		return iFrameCounter;
	}

	// ###### Job/Document Read/Write Locking ######

	/**
	 * Set read lock. Add read locks to all product job models.
	 */
	@Override
	public void lockRead() {
		// The master is locked before its products, in map iteration order. The unlock methods
		// release them in the same order.
		super.lockRead();

		// Only the product models present at this moment are locked. processProduct copies the
		// held locks to models it adds and drops them from models it removes, which keeps each
		// model's lock and unlock calls balanced.
		for(JM_Client productModel : iProductJobs.values()) {
			productModel.lockRead();
		}
	}

	/**
	 * Set write lock. Add write locks to all product job models.
	 */
	@Override
	public void lockWrite() {
		super.lockWrite();

		for(JM_Client productModel : iProductJobs.values()) {
			productModel.lockWrite();
		}
	}

	/**
	 * Remove read lock.
	 */
	@Override
	public void unlockRead() {
		super.unlockRead();

		for(JM_Client productModel : iProductJobs.values()) {
			productModel.unlockRead();
		}
	}

	/**
	 * Remove write lock.
	 */
	@Override
	public void unlockWrite() {
		super.unlockWrite();

		for(JM_Client productModel : iProductJobs.values()) {
			productModel.unlockWrite();
		}
	}

	/******************************************************
	 * 
	 * Seek job elements (used for processing JM messages).
	 * 
	 * From message receiver point of view, the master and
	 * slave job models don't exist: the maps of resp. the
	 * master and product job models are combined into one
	 * virtual job model.
	 * 
	 ******************************************************/

	@Override
	public boolean isInProductJob(ValueObject io) {
		// The element's model job id is compared against product ids. This is true only for
		// elements owned by a product model, never for the master's own elements.
		String jobId = io.getModel().getJobId();
		return iProductJobs.containsKey(jobId);
	}

	/**
	 * Returns the collection of product ids (for which there is a slave job
	 * model).
	 */
	public Collection<String> getProductIds() {
		// A copy, so callers can iterate while products are added or removed.
		return new Vector<String>(iProductJobs.keySet());
	}

	/**
	 * Returns the product job model given a product id. Returns null for
	 * an invalid product id.
	 */
	public JM_Client getProductJobModel(String productId) {
		return iProductJobs.get(productId);
	}

	/**
	 * From message receiver point of view, the master and slave job models don't
	 * exist: the maps of resp. the master and product job models are combined
	 * into one virtual job model.
	 */
	@Override
	public String getElementType(String elemId) {
		// The master's type cache is tried first. Products are then searched in map order and the
		// first non-null type wins. The result is null if no model knows the id.
		String elementType = iTypeCache.get(elemId);

		// Search all product job models.
		if(elementType == null) {
			for(JM_Client productModel : iProductJobs.values()) {
				elementType = productModel.getElementType(elemId);
				if(elementType != null) break;
			}
		}

		return elementType;
	}

	/**
	 * From message receiver point of view, the master and slave job models don't
	 * exist: the maps of resp. the master and product job models are combined
	 * into one virtual job model.
	 */
	@Override
	public ValueObject getElement(String elementType, String iElementid)
			throws FinderException {
		ValueObject retElement = null;
		try {
			// A FinderException from the master starts the product search. The first product model
			// that returns without throwing supplies the result.
			retElement = super.getElement(elementType, iElementid);
		} catch(FinderException e) {
			// not in master job model
			// try all product job models
			for(JM_Client productModel : iProductJobs.values()) {
				try {
					retElement = productModel.getElement(elementType, iElementid);
					break;
				} catch(FinderException e1) {
					// not in this product job model
					// continue with next product job model
				}
			}
		}
		// This also covers a null result without an exception. The message names the type and the
		// id.
		if(retElement == null) {
			throw new FinderException(elementType + " (" + iElementid + ")");
		}
		return retElement;
	}

	/**
	 * From message receiver point of view, the master and slave job models don't
	 * exist: the maps of resp. the master and product job models are combined
	 * into one virtual job model.
	 */
	@Override
	public Collection<String> getElements(String entity) {
		return getElements(entity, true, true);
	}

	/**
	 * Returns the elements of a certain entry type in the right combination of
	 * master and product job models.
	 * 
	 * @param includeMaster
	 *            - Include the elements of the master job model.
	 * @param includeProducts
	 *            - Include the elements of the slave (product) job models.
	 */
	public Collection<String> getElements(String entity, boolean includeMaster, boolean includeProducts) {
		// A HashSet merges the ids from all models, so an id present in several models appears
		// once and no order is kept.
		Set<String> elements = new HashSet<String>();

		if(includeMaster) {
			elements.addAll(super.getElements(entity));
		}

		if(includeProducts) {
			for(JM_Client productModel : iProductJobs.values()) {
				elements.addAll(productModel.getElements(entity));
			}
		}

		return elements;
	}

	@Override
	public boolean isElementInModel(ValueObject iDocElement) {
		// Identity comparison: true when the element's own model is this master.
		boolean figureOut = ((JM_Client)iDocElement.getModel()== this);

		if(!figureOut) {
			for(JM_Client productModel : iProductJobs.values()) {
				if(productModel.isElementInModel(iDocElement)) {
					figureOut = true;
					break;
				}
			}
		}
		return figureOut;
	}

	// ###### Document Elements ######

	public Collection getPageElements(boolean master, boolean products) {
		return new PageValueObject.Collection(getElements("Page", master, products), this);
	}
	public PageValueObject.Collection getPageElements_(boolean master, boolean products) {
		// This cast always succeeds because getPageElements creates a PageValueObject.Collection.
		return (PageValueObject.Collection) getPageElements(master, products);
	}
	
	public Collection getIncomingFileElements(boolean master, boolean products) {
		return new IncomingFileValueObject.Collection(getElements("IncomingFile", master, products), this);
	}
	public IncomingFileValueObject.Collection getIncomingFileElements_(boolean master, boolean products) {
		return (IncomingFileValueObject.Collection) getIncomingFileElements(master, products);
	}

	// ###### Other Stuff ######

	@Override
	public void processProduct(ProductUsageValueObject pu, boolean isLinked) throws Exception {
		String productKey = pu.getProductFk();
		// A known product that is unlinked is released and removed, and an unknown product is
		// created. A known product that is linked again is left unchanged, and so is an unknown
		// one that is unlinked.
		if(iProductJobs.containsKey(productKey)) {
			// We already know the product.
			if(!isLinked) {
				// We need to remove this product. Remove the product job model.
				JM_Client productModel = iProductJobs.get(productKey);
				// Drops the locks the master forwarded to this model before it is released.
				if(hasWriteLock()) productModel.unlockWrite();
				if(hasReadLock()) productModel.unlockRead();
				productModel.releaseJob();
				iProductJobs.remove(productKey);	
			}
		} else if(isLinked) {
			// We need to add a new product.
			JM_Client productModel = new JM_Client(productKey);
			// Empty map: the new product model starts with no elements in creation.
			productModel.initJob(iInitContext, iTopicConnection, new Hashtable<String, Collection<JM_ElementInCreation>>());
			// The listener and thumbnail listeners are copied from the master, so the new model
			// receives the same notifications as the existing ones.
			productModel.setMsgListener(iUpdateMsgListener);
			
			// Thumbnail stuff
			for(ThumbnailListener tl : iThumbnailProxy.getThumbnailListeners()) {
				productModel.addThumbnailListener(tl);
			}

			// The new model takes the locks the master currently holds, so the master's later
			// unlockWrite or unlockRead stays balanced for it.
			if(hasWriteLock()) productModel.lockWrite();
			if(hasReadLock()) productModel.lockRead();

			iProductJobs.put(productKey, productModel);
		}
	}

	// ###### Thumbnail Stuff ######

	@Override
	public ThumbnailProxy getThumbnailProxy(String jobId) {
		// Objects.equals also handles a null jobId. Any other id is looked up as a product id.
		if(Objects.equals(jobId, iJobId)) {
			return getThumbnailProxy();
		} else {
			JM_Client productModel = iProductJobs.get(jobId);
			return (productModel != null) ? productModel.getThumbnailProxy() : null;
		}
	}

	@Override
	public void clearThumbnailCache(Collection figures) {
		// Clear thumbnail cache as normal.
		super.clearThumbnailCache(figures);

		// Clear cached thumbnails of product job model.
		for(JM_Client productModel : iProductJobs.values()) {
			productModel.clearThumbnailCache(figures);
		}
	}

	/**
	 * Synchronized, so concurrent add and remove calls are applied to the master and its products
	 * one at a time.
	 */
	@Override
	synchronized public void addThumbnailListener(ThumbnailListener listener) {
		// Add thumbnail listener to this job model.
		super.addThumbnailListener(listener);

		// Add thumbnail listener to the product job models.
		for(JM_Client productModel : iProductJobs.values()) {
			productModel.addThumbnailListener(listener);
		}
	}
	
	@Override
	synchronized public void removeThumbnailListener(ThumbnailListener listener) {
		// Remove thumbnail listener from this job model.
		super.removeThumbnailListener(listener);

		// Remove thumbnail listener from the product job models.
		for(JM_Client productModel : iProductJobs.values()) {
			productModel.removeThumbnailListener(listener);
		}
	}

	// ###### Sorting ######

	/**
	 * Compare Imposition objects by name.
	 */
	public static final Comparator<Imposition> sImpositionByName = new ImpositionByName();
	private static class ImpositionByName implements Comparator<Imposition> {
        @Override
		public int compare(Imposition impo1, Imposition impo2) {
			return impo1.getImpositionName().compareTo(impo2.getImpositionName());
		}
	}

	/**
	 * Compare Imposition objects by name -- using the Book name for Impositions
	 * without a file proxy.
	 */
	public static final  Comparator<Imposition> sImpositionByNameEx = new ImpositionByNameEx();
	/**
	 * Impositions without a file proxy sort first. If one has books, its sort key is the name of
	 * the first Book returned by getTheBook's iterator. When either name is null the two compare
	 * equal.
	 */
	private static class ImpositionByNameEx implements Comparator<Imposition> {
        @Override
		public int compare(Imposition impo1, Imposition impo2) {
			// Impositions with a file proxy are ordered at the end of the list.
			if (impo1.getTheFileProxy() != null && (impo2.getTheFileProxy() == null)) {
				// Example: an imposition with a proxy against one without gives 1, so the
				// proxy-less one comes first.
				return 1;
			} else if ((impo1.getTheFileProxy() == null) && (impo2.getTheFileProxy() != null)) {
				return -1;
			}
			//
			// Determine names to be compared;
			// for Impositions without a file proxy, use the name of the first Book.
			//
			String name1 = ((impo1.getTheFileProxy() == null) && !impo1.getTheBook()
					.isEmpty()) ? ((Book) impo1.getTheBook().iterator().next())
					.getBookName() : impo1.getImpositionName();
			String name2 = ((impo2.getTheFileProxy() == null) && !impo2.getTheBook()
					.isEmpty()) ? ((Book) impo2.getTheBook().iterator().next())
					.getBookName() : impo2.getImpositionName();
			if (name1 != null && name2 != null)
				return name1.compareTo(name2);
			else
				return 0;
		}
	}

	/**
	 * Compare Book objects by name.
	 */
	public static final Comparator<Book> sBookByName =  new BookByName();
	private static class BookByName implements Comparator<Book> {
        @Override
        public int compare(Book impo1, Book impo2) {
            return impo1.getBookName().compareTo(impo2.getBookName());
        }
	}

	/**
	 * Compare Book objects by Imposition Index.
	 */
	public static final Comparator<Book> sBookByImpositionIndex =  new BookByImpositionIndex();
	/**
	 * Ascending imposition index. For example, indexes 2 and 5 give -3, so index 2 comes first.
	 */
	private static class BookByImpositionIndex implements Comparator<Book> {
        @Override
        public int compare(Book impo1, Book impo2) {
            return impo1.getImpositionIndex() - impo2.getImpositionIndex();
        }
	}
	
	/**
	 * Compares IncomingFile objects by name.
	 */
	public static final Comparator sIncomingFileByName = new IncomingFileByName();
	/**
	 * The ordering uses JM_Client.urlToFileName of each URL, compared in natural order, rather
	 * than the full URL string.
	 */
	private static class IncomingFileByName implements Comparator {
        @Override
		public int compare(Object obj1, Object obj2) {
			try {
				// Compare the file names of the URLs (Natural Order).
				String str1 = ((IncomingFile) obj1).getTheFileProxy().getUrl();
				String str2 = ((IncomingFile) obj2).getTheFileProxy().getUrl();
				return BG_TStringComparator.NATURAL_ORDER.compare(JM_Client.urlToFileName(str1), JM_Client.urlToFileName(str2));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return 0;
		}
	}

	public static final Comparator<ImpositionLayer> sImpositionLayerByIndex = new ImpositionLayerByIndex();
	/**
	 * Ascending layer index.
	 */
	private static class ImpositionLayerByIndex implements Comparator<ImpositionLayer> {
        @Override
		public int compare(ImpositionLayer obj1, ImpositionLayer obj2) {
			return (obj1).getLayerIndex() - (obj2).getLayerIndex();
		}
	}

	public static final Comparator<PageSlotLayer> sPageSlotLayerByPageIndex = new PageSlotLayerByPageIndex();
	/**
	 * Ascending page index of each layer's page slot.
	 */
	private static class PageSlotLayerByPageIndex implements Comparator<PageSlotLayer> {
        @Override
		public int compare(PageSlotLayer obj1, PageSlotLayer obj2) {
			return obj1.getThePageSlot().getPageIndex() - obj2.getThePageSlot().getPageIndex();
		}
	}

	
	/**
	 * Compare ProofSet objects by date.
	 */
	public static final Comparator<ProofSet> sProofSetByDate = new ProofSetByDate();
	/**
	 * Ascending last-modified value: the oldest proof set comes first.
	 */
	private static class ProofSetByDate implements Comparator<ProofSet> {
        @Override
		public int compare(ProofSet ps1, ProofSet ps2) {
			return ps1.getLastModified().compareTo(ps2.getLastModified());
		}
	}

	/**
	 * Compare ProofSet objects by name.
	 */
	public static final Comparator<ProofSet> sProofSetByProofName = new ProofSetByProofName();
	private static class ProofSetByProofName implements Comparator<ProofSet> {
        @Override
		public int compare(ProofSet ps1, ProofSet ps2) {
			return ps1.getProofName().compareTo(ps2.getProofName());
		}
	}

	/**
	 * Compare ProofFileSet objects by name.
	 */
	public static final Comparator<ProofFileSet> sProofFileSetByProofName = new ProofFileSetByProofName();
	private static class ProofFileSetByProofName implements Comparator<ProofFileSet> {
        @Override
		public int compare(ProofFileSet pfs1, ProofFileSet pfs2) {
			// First compare using the URL strings.
			int cmp = pfs1.getTheFileProxy().getUrl().compareTo( pfs2.getTheFileProxy().getUrl());
			if (cmp == 0){
				// When URL's are equal, we must compare the PageIndexInProofFile.
				cmp = pfs1.getPageIndexInProofFile() - pfs2.getPageIndexInProofFile();					
			}	
			return cmp;
		}
	}

	/**
	 * Compare ProofPage objects by their position (top to bottom).
	 */
	public static final Comparator<ProofPage> sProofPageByPosition = new ProofPageByPosition();
	private static class ProofPageByPosition implements Comparator<ProofPage> {
        @Override
		public int compare(ProofPage pp1, ProofPage pp2) {
			// sort by vertical center (first!)
			int cmp = Double.valueOf(pp1.getVerticalCenter()).compareTo(Double.valueOf(pp2.getVerticalCenter()));
			if(cmp != 0) return cmp;

			// sort by horizontal center (second!)
			cmp = Double.valueOf(pp1.getHorizontalCenter()).compareTo(Double.valueOf(pp2.getHorizontalCenter()));
			if(cmp != 0) return cmp;
			
			PageSlotLayer psl1 = pp1.getThePageSlotLayer();
			PageSlotLayer psl2 = pp2.getThePageSlotLayer();
			// If either page has no slot layer, they compare equal and keep their relative order
			// in a stable sort.
			if(psl1 == null || psl2 == null) {
				return 0;
			}

			// sort by index (third)
			return Integer.valueOf(psl1.getThePageSlot().getPageIndex()).compareTo(Integer.valueOf(psl2.getThePageSlot().getPageIndex()));
		}
	}

	/**
	 * Compare Page objects by index.
	 */
	public static final Comparator<Page> sPageByIndex = new PageByIndex();
	private static class PageByIndex implements Comparator<Page> {
        @Override
		public int compare(Page page1, Page page2) {
			return page1.getIncomingPageIndex() - page2.getIncomingPageIndex();
		}
	}

	/**
	 * Compare Page objects by name.
	 */
	public static final Comparator<Page> sPageByName = new PageByName();
	private static class PageByName implements Comparator<Page> {
        @Override
		public int compare(Page page1, Page page2) {
			int cmp = 0;
			
			// A page's layer must be non-null. Its incoming file may be null.
			Layer l1 = page1.getTheLayer();
			Layer l2 = page2.getTheLayer();
			IncomingFile inf1 = l1.getTheIncomingFile();
			IncomingFile inf2 = l2.getTheIncomingFile();

			//
			// First compare names;
			// if names are equal, compare page index!
			//
			if(inf1 != null && inf2 != null) {
				cmp = inf1.getTheFileProxy().getUrl().compareTo( inf2.getTheFileProxy().getUrl());
			}
			if (cmp == 0)
				cmp = page1.getIncomingPageIndex() - page2.getIncomingPageIndex();
			return cmp;
		}
	}

	/**
	 * Compare Layer objects by name.
	 */
	public static final Comparator<Layer> sLayerByName = new LayerByName();
	private static class LayerByName implements Comparator<Layer> {
        @Override
		public int compare(Layer layer1, Layer layer2) {
		    return layer1.getName().compareTo(layer2.getName());
		}
	}
	
	/**
	 * A comparator that compares Plates by their ink.
	 * 
	 * In case there are plates with the same inks, plates are 
	 * compared by their Separations.
	 */
	public static final Comparator<Plate> sPlateBySeparationName = new PlateBySeparationName();
	/**
	 * Plates are ordered by ink first. For equal inks, the plate whose separations use fewer
	 * distinct imposition layers comes first. After that, layer indexes are compared pairwise in
	 * layer order, and a plate equal on both counts returns 0.
	 */
	private static class PlateBySeparationName implements Comparator<Plate> {
        @Override
        public int compare(Plate plate1, Plate plate2) {
            int cmp = new UnifiedInk(plate1.getTheInk()).compareTo( new UnifiedInk(plate2.getTheInk()));
            if (cmp == 0) {
            	SeparationValueObject.Collection seps1 = (SeparationValueObject.Collection) plate1.getTheSeparation();
            	SeparationValueObject.Collection seps2 = (SeparationValueObject.Collection) plate2.getTheSeparation();
            	// sort collections by imposition layer order.
            	Collection ssep1s = seps1.sort( sSeparationByImpositionLayer);
            	Collection ssep2s = seps2.sort(sSeparationByImpositionLayer);

            	// LinkedHashSet drops repeated layers but keeps the sorted order. For example,
            	// separations on layers 1, 1 and 3 give [1, 3].
            	LinkedHashSet ils1 = new LinkedHashSet ();
            	LinkedHashSet ils2 = new LinkedHashSet ();
            	Iterator ssep1sIterator = ssep1s.iterator();
            	while (ssep1sIterator.hasNext()) {
            		Separation sep =  (Separation) ssep1sIterator.next();
            		ils1.add(sep.getTheImpositionLayer());
            	}
            	Iterator ssep2sIterator = ssep2s.iterator();
            	while (ssep2sIterator.hasNext()) {
            		Separation sep =  (Separation) ssep2sIterator.next();
            		ils2.add(sep.getTheImpositionLayer());
            	}
            	if (ils1.size() != ils2.size()) {
            		// For example, 2 distinct layers against 3 gives -1.
            		return (ils1.size() < ils2.size()) ? -1:1;
            	} else {
            		Iterator ils2Iterator = ils2.iterator();
                	for (Iterator iterator = ils1.iterator(); iterator.hasNext();) {
    					ImpositionLayer il1 = (ImpositionLayer) iterator.next();
						// Safe to advance without hasNext because both sets have the same size
						// here.
						ImpositionLayer il2 = (ImpositionLayer) ils2Iterator.next();
						int idx1 = il1.getLayerIndex();
						int idx2 = il2.getLayerIndex();
						if (idx1 != idx2) {
		            		return (idx1 < idx2) ? -1:1;
		            	}
    				}
            	}
            }
            return cmp;
        }
	}
	
	/**
	 * A Separation comparator for sorting; first by ink, then by imposition 
	 * layer index in case of equal inks.
	 */
	public static final Comparator<Separation> sSeparationByName = new SeparationByName();
	private static class SeparationByName implements Comparator<Separation> {
        @Override
        public int compare(Separation sep1, Separation sep2) {
    	    int cmp = new UnifiedInk(sep1.getTheInk()).compareTo(new UnifiedInk(sep2.getTheInk()));
    		if (cmp==0){
    			// If inks are equal, sort by imposition layer index.
    			ImpositionLayer il1 = sep1.getTheImpositionLayer();
    			ImpositionLayer il2 = sep2.getTheImpositionLayer();
    			int idx1 = il1.getLayerIndex();
    			int idx2 = il2.getLayerIndex();
    			return (idx1 < idx2) ? -1 : ((idx1 == idx2) ? 0 : 1);
    		}
    		return cmp;        		
        }
	}
	
	/**
	 * A Separation comparator for sorting separations by their ImpositionLayer Index.
	 */
	public static final Comparator<Separation> sSeparationByImpositionLayer = new SeparationByImpositionLayer();
	private static class SeparationByImpositionLayer implements Comparator<Separation> {
        @Override
        public int compare(Separation sep1, Separation sep2) {
            ImpositionLayer il1 = sep1.getTheImpositionLayer();
            ImpositionLayer il2 = sep2.getTheImpositionLayer();
            int idx1 = il1.getLayerIndex();
            int idx2 = il2.getLayerIndex();
            // Ascending layer index, with the layer name breaking ties.
            if (idx1 != idx2) {
                return (idx1 < idx2) ? -1:1;
            }
            return il1.getLayerName().compareTo(il2.getLayerName());
        }
	}

	/**
	 * Compare PrintGroup objects by index.
	 */
	public static final Comparator<PrintGroup> sPrintGroupByIndex = new PrintGroupByIndex();
	private static class PrintGroupByIndex implements Comparator<PrintGroup> {
        @Override
		public int compare(PrintGroup pg1, PrintGroup pg2) {
			return pg1.getPrintGroupIndex() - pg2.getPrintGroupIndex();
		}
	}

	/**
	 * Compare Sheet objects by index.
	 */
	public static final Comparator<Sheet> sSheetByIndex = new SheetByIndex();
	private static class SheetByIndex implements Comparator<Sheet> {
        @Override
		public int compare(Sheet sheet1, Sheet sheet2) {
			return sheet1.getSheetIndex() - sheet2.getSheetIndex();
		}
	}

	/**
	 * Compare SheetSide objects by Side Index (descending).
	 */
	public static final Comparator<SheetSide> sSheetSideBySide = new SheetSideBySide();
	private static class SheetSideBySide implements Comparator<SheetSide> {
        @Override
		public int compare(SheetSide side1, SheetSide side2) {
			// Reversed subtraction gives a descending order. For example, sides 1 and 2 give 2 - 1
			// = 1, so side 2 comes first.
			return side2.getSide() - side1.getSide();
		}
	}
}
