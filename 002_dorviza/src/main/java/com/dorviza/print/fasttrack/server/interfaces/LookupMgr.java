/*
 * Hands out local EJB service interfaces through static getters that each pass a home interface
 * class to lookup and cast the result. lookup reads the home's public static JNDI_NAME by
 * reflection and checks the calling thread's Hashtable for an object stored under that name. On a
 * miss it resolves the home through the single shared InitialContext, narrowing it when the home
 * type extends java.rmi.Remote, then invokes the home's no-argument create reflectively and stores
 * what create returns. The context is built once in the static initializer and every thread locks
 * it for lookups, while the cache is per thread, so each thread makes its own create call for a
 * given name. clear empties only the calling thread's cache, so the next getter calls on that
 * thread create new objects.
 */
package com.dorviza.print.fasttrack.server.interfaces;

import com.dorviza.print.fasttrack.server.session.io.AssignJDFPagesServiceLocal;
import com.dorviza.print.fasttrack.server.session.io.AssignJDFPagesServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.io.ExportJDFImpositionServiceLocal;
import com.dorviza.print.fasttrack.server.session.io.ExportJDFImpositionServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.io.ImportJDFImpositionServiceLocal;
import com.dorviza.print.fasttrack.server.session.io.ImportJDFImpositionServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.io.PDFStreamerServiceLocal;
import com.dorviza.print.fasttrack.server.session.io.PDFStreamerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.retriever.InfoRetrieverServiceLocal;
import com.dorviza.print.fasttrack.server.session.retriever.InfoRetrieverServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.retriever.PageStatusRetrieverServiceLocal;
import com.dorviza.print.fasttrack.server.session.retriever.PageStatusRetrieverServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.retriever.PagelistStatusRetrieverServiceLocal;
import com.dorviza.print.fasttrack.server.session.retriever.PagelistStatusRetrieverServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.retriever.PlateStatusRetrieverServiceLocal;
import com.dorviza.print.fasttrack.server.session.retriever.PlateStatusRetrieverServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.retriever.ProofStatusRetrieverServiceLocal;
import com.dorviza.print.fasttrack.server.session.retriever.ProofStatusRetrieverServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.TaskHistoryManagerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.TaskHistoryManagerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.TaskLauncherServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.TaskLauncherServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.TaskRetrieverServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.TaskRetrieverServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.controller.ApprovalControllerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.controller.ApprovalControllerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.controller.AutoImposeControllerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.controller.AutoImposeControllerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.controller.DummyControllerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.controller.DummyControllerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.controller.FT2PDFControllerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.controller.FT2PDFControllerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.controller.FastTrack2JDFControllerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.controller.FastTrack2JDFControllerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.controller.FastTrack2PDFControllerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.controller.FastTrack2PDFControllerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.controller.FastVariantsControllerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.controller.FastVariantsControllerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.controller.Imp2FasttrackControllerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.controller.Imp2FasttrackControllerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.controller.ImposeProofControllerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.controller.ImposeProofControllerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.controller.JobReportControllerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.controller.JobReportControllerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.controller.NormalizeControllerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.controller.NormalizeControllerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.controller.PageProofControllerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.controller.PageProofControllerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.controller.RipControllerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.controller.RipControllerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.controller.RunList2PDFControllerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.controller.RunList2PDFControllerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.controller.SWFTControllerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.controller.SWFTControllerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.handler.Add2ProofViewHandlerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.handler.Add2ProofViewHandlerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.handler.ApprovalHandlerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.handler.ApprovalHandlerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.handler.AutoImposeHandlerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.handler.AutoImposeHandlerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.handler.DummyHandlerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.handler.DummyHandlerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.handler.FastVariantsHandlerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.handler.FastVariantsHandlerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.handler.IMP2WCRSplitterServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.handler.IMP2WCRSplitterServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.handler.ImposeProofHandlerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.handler.ImposeProofHandlerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.handler.NormalizeHandlerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.handler.NormalizeHandlerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.handler.PageProofHandlerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.handler.PageProofHandlerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.handler.PublishHandlerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.handler.PublishHandlerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.handler.RipHandlerServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.handler.RipHandlerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.task.ApplyCreepServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.task.ApplyCreepServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.task.FT2PDFServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.task.FT2PDFServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.task.FastTrack2JDFServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.task.FastTrack2JDFServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.task.FastTrack2PDFServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.task.FastTrack2PDFServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.task.task.RunList2PDFServiceLocal;
import com.dorviza.print.fasttrack.server.session.task.task.RunList2PDFServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.warehouse.AutomatizationManagerServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.AutomatizationManagerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.warehouse.EntityComparatorServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.EntityComparatorServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.warehouse.EntityConvertorServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.EntityConvertorServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.warehouse.JobExportServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.JobExportServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.warehouse.JobImportServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.JobImportServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.warehouse.JobLoggingServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.JobLoggingServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.warehouse.JobManagerServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.JobManagerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.warehouse.JobParameterManagerServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.JobParameterManagerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.warehouse.PageAssignerServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.PageAssignerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.warehouse.PageManagerServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.PageManagerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.warehouse.PagelistManagerServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.PagelistManagerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.warehouse.PlateManagerServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.PlateManagerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.warehouse.PlateMappingManagerServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.PlateMappingManagerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.warehouse.ProofManagerServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.ProofManagerServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.warehouse.SerializationToolBoxServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.SerializationToolBoxServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.warehouse.ThumbnailProxyServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.ThumbnailProxyServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.warehouse.UpdateEventPublisherServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.UpdateEventPublisherServiceLocalHome;
import com.dorviza.print.fasttrack.server.session.warehouse.UseCaseManagerServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.UseCaseManagerServiceLocalHome;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.jboss.logging.Logger;

/**
 * LookupMgr allows easy access to ejbHomes
 * Each method looks up the ejbHome named in the method, creates it and returns the local interface.
 * Created interfaces are cached per thread.
 */
public class LookupMgr {
	
	/**
	 * Used only by the static initializer below, to report a failed context creation.
	 */
	private static final Logger logger = Logger.getLogger(LookupMgr.class.getName());
	
	/**
	 * Shared by every thread that calls a getter; lookupHome locks on it, so JNDI lookups from
	 * different threads run one at a time. It stays null if the static initializer fails to
	 * construct it.
	 */
	private static InitialContext sInitialContext;
	
	static {
		// Runs once, when the class is initialized; the no-argument InitialContext constructor
		// takes its environment from the JVM's JNDI settings, such as system properties and
		// jndi.properties.
		try {
			sInitialContext = new InitialContext();
		} catch (NamingException e) {
			// The exception is logged and not rethrown, so class initialization still completes,
			// with sInitialContext left null instead of an initializer error.
			logger.error("Failed to create the InitialContext", e);
		} 
	}
	
	
	// we look up a home and create its interface
	// once per thread and store it locally in a hashtable.
	private static ThreadLocal sLookupTable = new ThreadLocal() {
		// ThreadLocal calls this on a thread's first get, so each thread starts with its own empty
		// table. The synchronized keyword locks the single ThreadLocal instance, while Hashtable's
		// own methods are already synchronized.
		protected synchronized Object initialValue() {
			// Hashtable accepts no null keys or values, so every cached name and every created
			// object must be non-null.
			return new Hashtable();
		}
	};
	
	/**
	 * Returns the calling thread's live table, not a copy; entries a caller adds or removes here
	 * change what later lookup calls on this thread return.
	 */
	public static Hashtable lookupTable() {
		return (Hashtable)sLookupTable.get(); 
	}
	
	/**
	 * Resolves a JNDI name to a home object. Only the lookup itself runs under the lock; narrowing
	 * happens after the lock is released.
	 */
	private static Object lookupHome(String namingService, Class homeInterface) throws NamingException {
		Object home = null;
		// All threads share sInitialContext, so this lock lets only one thread at a time use it.
		synchronized (sInitialContext) {
			home = sInitialContext.lookup(namingService);
		}
		// A null homeInterface skips narrowing and returns the raw lookup result.
		if(homeInterface != null) {
			// Narrowing through PortableRemoteObject applies only to home types that extend
			// java.rmi.Remote; any other home is returned exactly as JNDI produced it.
			if (Remote.class.isAssignableFrom(homeInterface)) {
				// narrow throws ClassCastException when the object cannot be converted to
				// homeInterface.
				home = PortableRemoteObject.narrow(home, homeInterface);
			}
		}
		return home;
	}
	
	/**
	 * Returns the object made by the home's create method, cached in the calling thread's table
	 * under the home's JNDI_NAME. Example: the first call on a thread for a home whose JNDI_NAME
	 * is N misses the table, looks N up, calls create and stores the result under N. A second call
	 * on that thread returns the stored object without touching JNDI or create, while a different
	 * thread repeats the whole sequence once for itself.
	 */
	public static Object lookup(Class homeClass) throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		// getField finds only public fields, including ones inherited from superinterfaces; a home
		// without a public JNDI_NAME makes this throw NoSuchFieldException.
		Field jndiFld = homeClass.getField("JNDI_NAME");
		// get(null) reads a static field. The cast throws ClassCastException if JNDI_NAME is not a
		// String, and a null name makes the Hashtable get below throw NullPointerException.
		String namingService = (String)jndiFld.get(null);
		// The key is the JNDI name string, not the class, so two home classes carrying the same
		// JNDI_NAME value share one cached entry.
		Object obj = lookupTable().get(namingService);
		if(obj == null) {
			// Only the created object is cached, not the home, so every later miss for this name
			// repeats the JNDI lookup and narrowing.
			obj = lookupHome(namingService, homeClass);
			// create is found on the runtime class of the home object rather than on homeClass. It
			// must be public and take no arguments, otherwise NoSuchMethodException is thrown.
			Method createMethod = obj.getClass().getMethod("create");
			// Any exception thrown by create itself, such as CreateException, reaches the caller
			// wrapped in InvocationTargetException. The table is not touched in that case, so the
			// next call starts over from the lookup.
			obj = createMethod.invoke(obj);
			// The put happens only after create returns, so a failed lookup or create leaves no
			// entry; a null return from create would make this put throw NullPointerException.
			lookupTable().put(namingService, obj);
		}
		return obj;
	}
	
	/**
	 * Empties only the calling thread's table; other threads keep their entries. A thread-local
	 * value lives as long as its thread, so a thread reused from a pool keeps its entries across
	 * tasks until this is called.
	 */
	public static void clear() {
		lookupTable().clear();
	}
	
	/**
	 * The getters pass their home class to lookup and cast the result; a create result of another
	 * type fails at the cast with ClassCastException, which is not among the declared exceptions.
	 */
	public static AutomatizationManagerServiceLocal getAutomatizationManagerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (AutomatizationManagerServiceLocal)lookup(AutomatizationManagerServiceLocalHome.class);
	}
	
	/**
	 * The first call on a thread goes to JNDI under the shared context lock; later calls on the
	 * same thread only read the Hashtable.
	 */
	public static EntityComparatorServiceLocal getEntityComparatorLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (EntityComparatorServiceLocal)lookup(EntityComparatorServiceLocalHome.class);
	}
	
	/**
	 * Throws NoSuchFieldException if EntityConvertorServiceLocalHome has no public static
	 * JNDI_NAME field.
	 */
	public static EntityConvertorServiceLocal getEntityConvertorLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (EntityConvertorServiceLocal)lookup(EntityConvertorServiceLocalHome.class);
	}
	
	/**
	 * A NamingException here means the home's JNDI_NAME could not be resolved by the initial
	 * context.
	 */
	public static FileManagerServiceLocal getFileManagerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (FileManagerServiceLocal)lookup(FileManagerServiceLocalHome.class);
	}
	
	/**
	 * Returns the same instance for every call on this thread until clear runs or the entry is
	 * removed through lookupTable.
	 */
	public static JobExportServiceLocal getJobExportLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (JobExportServiceLocal)lookup(JobExportServiceLocalHome.class);
	}
	
	/**
	 * If create fails, nothing is cached, so calling again retries both the lookup and the create.
	 */
	public static JobImportServiceLocal getJobImportLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (JobImportServiceLocal)lookup(JobImportServiceLocalHome.class);
	}
	
	/**
	 * A caller that needs the CreateException raised by create must unwrap
	 * InvocationTargetException with getCause, since the reflective call wraps it.
	 */
	public static JobLoggingServiceLocal getJobLoggingLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (JobLoggingServiceLocal)lookup(JobLoggingServiceLocalHome.class);
	}
	
	/**
	 * Throws NoSuchMethodException when the looked-up home has no public no-argument create
	 * method.
	 */
	public static JobManagerServiceLocal getJobManagerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (JobManagerServiceLocal)lookup(JobManagerServiceLocalHome.class);
	}
	
	/**
	 * Of the eight declared exceptions, SecurityException and IllegalArgumentException are
	 * unchecked; callers must catch or declare the other six.
	 */
	public static JobParameterManagerServiceLocal getJobParameterManagerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (JobParameterManagerServiceLocal)lookup(JobParameterManagerServiceLocalHome.class);
	}
	
	/**
	 * Each thread that calls this makes its own create call and stores the result in its own
	 * table.
	 */
	public static PageAssignerServiceLocal getPageAssignerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (PageAssignerServiceLocal)lookup(PageAssignerServiceLocalHome.class);
	}
	
	/**
	 * Reads PageManagerServiceLocalHome's JNDI_NAME by reflection on every call, even when the
	 * created object is already cached, because the name is the cache key.
	 */
	public static PageManagerServiceLocal getPageManagerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (PageManagerServiceLocal)lookup(PageManagerServiceLocalHome.class);
	}
	
	/**
	 * When PagelistManagerServiceLocalHome does not extend java.rmi.Remote, narrowing is skipped
	 * and create is called on the raw JNDI object.
	 */
	public static PagelistManagerServiceLocal getPagelistManagerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (PagelistManagerServiceLocal)lookup(PagelistManagerServiceLocalHome.class);
	}
	
	/**
	 * An entry a caller put into lookupTable under this home's JNDI name is returned here in place
	 * of a created object and then cast.
	 */
	public static PlateManagerServiceLocal getPlateManagerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (PlateManagerServiceLocal)lookup(PlateManagerServiceLocalHome.class);
	}
	
	/**
	 * Its entry is independent of getPlateManagerLocal's, since it passes a different home class,
	 * unless both homes expose the same JNDI_NAME value.
	 */
	public static PlateMappingManagerServiceLocal getPlateMappingManagerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (PlateMappingManagerServiceLocal)lookup(PlateMappingManagerServiceLocalHome.class);
	}
	
	/**
	 * A first call holds the shared context lock only during the JNDI lookup; create runs outside
	 * the lock, so other threads can resolve homes meanwhile.
	 */
	public static ProofManagerServiceLocal getProofManagerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (ProofManagerServiceLocal)lookup(ProofManagerServiceLocalHome.class);
	}
	
	/**
	 * On a thread that never calls clear, the created object stays referenced from that thread's
	 * table for the thread's lifetime.
	 */
	public static ThumbnailProxyServiceLocal getThumbnailProxyLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (ThumbnailProxyServiceLocal)lookup(ThumbnailProxyServiceLocalHome.class);
	}
	
	/**
	 * Removing this home's JNDI name from lookupTable makes only this getter's next call on the
	 * thread create anew, leaving other cached entries alone.
	 */
	public static UpdateEventPublisherServiceLocal getUpdateEventPublisherLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (UpdateEventPublisherServiceLocal)lookup(UpdateEventPublisherServiceLocalHome.class);
	}
	
	public static UseCaseManagerServiceLocal getUseCaseManagerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (UseCaseManagerServiceLocal)lookup(UseCaseManagerServiceLocalHome.class);
	}

	/**
	 * The status getters follow the same path as the others; only the home class passed decides
	 * the JNDI name, the narrowing and the create target.
	 */
	public static PageStatusRetrieverServiceLocal getPageStatusRetrieverLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (PageStatusRetrieverServiceLocal)lookup(PageStatusRetrieverServiceLocalHome.class);
	}
	
	public static PagelistStatusRetrieverServiceLocal getPagelistStatusRetrieverLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (PagelistStatusRetrieverServiceLocal)lookup(PagelistStatusRetrieverServiceLocalHome.class);
	}
	
	public static PlateStatusRetrieverServiceLocal getPlateStatusRetrieverLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (PlateStatusRetrieverServiceLocal)lookup(PlateStatusRetrieverServiceLocalHome.class);
	}
	
	public static ProofStatusRetrieverServiceLocal getProofStatusRetrieverLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (ProofStatusRetrieverServiceLocal)lookup(ProofStatusRetrieverServiceLocalHome.class);
	}
	
	/**
	 * IllegalAccessException arises if JNDI_NAME or the home's create method cannot be accessed
	 * reflectively from this class.
	 */
	public static TaskHistoryManagerServiceLocal getTaskHistoryManagerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (TaskHistoryManagerServiceLocal)lookup(TaskHistoryManagerServiceLocalHome.class);
	}
	
	public static TaskLauncherServiceLocal getTaskLauncherLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (TaskLauncherServiceLocal)lookup(TaskLauncherServiceLocalHome.class);
	}
	
	public static TaskRetrieverServiceLocal getTaskRetrieverLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (TaskRetrieverServiceLocal)lookup(TaskRetrieverServiceLocalHome.class);
	}	
	
	/**
	 * Homes from different packages all go through the same lookup; no getter adds handling
	 * specific to its type beyond the cast.
	 */
	public static AssignJDFPagesServiceLocal getAssignJDFPagesLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (AssignJDFPagesServiceLocal)lookup(AssignJDFPagesServiceLocalHome.class);
	}	
	
	public static ExportJDFImpositionServiceLocal getExportJDFImpositionLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (ExportJDFImpositionServiceLocal)lookup(ExportJDFImpositionServiceLocalHome.class);
	}	
	
	public static ImportJDFImpositionServiceLocal getImportJDFImpositionLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (ImportJDFImpositionServiceLocal)lookup(ImportJDFImpositionServiceLocalHome.class);
	}	
	
	/**
	 * A first call can throw after the JNDI lookup succeeded, if create fails; the looked-up home
	 * is then discarded, as only created objects are cached.
	 */
	public static ApprovalControllerServiceLocal getApprovalControllerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (ApprovalControllerServiceLocal)lookup(ApprovalControllerServiceLocalHome.class);
	}	

	public static AutoImposeControllerServiceLocal getAutoImposeControllerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (AutoImposeControllerServiceLocal)lookup(AutoImposeControllerServiceLocalHome.class);
	}
	
	/**
	 * DummyControllerServiceLocalHome gets no special treatment: it must expose JNDI_NAME and a
	 * public no-argument create like any other home.
	 */
	public static DummyControllerServiceLocal getDummyControllerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (DummyControllerServiceLocal)lookup(DummyControllerServiceLocalHome.class);
	}
	
	public static FastVariantsControllerServiceLocal getFastVariantsControllerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (FastVariantsControllerServiceLocal)lookup(FastVariantsControllerServiceLocalHome.class);
	}
	
	public static Imp2FasttrackControllerServiceLocal getImp2FasttrackControllerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (Imp2FasttrackControllerServiceLocal)lookup(Imp2FasttrackControllerServiceLocalHome.class);
	}

	public static ImposeProofControllerServiceLocal getImposeProofControllerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (ImposeProofControllerServiceLocal)lookup(ImposeProofControllerServiceLocalHome.class);
	}
	
	public static NormalizeControllerServiceLocal getNormalizeControllerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (NormalizeControllerServiceLocal)lookup(NormalizeControllerServiceLocalHome.class);
	}
	
	/**
	 * Declares the same eight exceptions as the other getters, only in a different order, so
	 * callers handle it the same way.
	 */
	public static SWFTControllerServiceLocal getSWFTControllerLocal() throws SecurityException, IllegalArgumentException, NoSuchFieldException, CreateException, NamingException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

		return (SWFTControllerServiceLocal)lookup(SWFTControllerServiceLocalHome.class);
	}
	
	/**
	 * Like getSWFTControllerLocal, lists the usual exceptions in a reordered throws clause with no
	 * change in behavior.
	 */
	public static JobReportControllerServiceLocal getJobReportControllerLocal() throws SecurityException, IllegalArgumentException, NoSuchFieldException, CreateException, NamingException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

		return (JobReportControllerServiceLocal)lookup(JobReportControllerServiceLocalHome.class);
	}
	
	public static FastTrack2JDFControllerServiceLocal getFastTrack2JDFControllerLocal() throws SecurityException, IllegalArgumentException, NoSuchFieldException, CreateException, NamingException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

		return (FastTrack2JDFControllerServiceLocal)lookup(FastTrack2JDFControllerServiceLocalHome.class);
	}
	
	public static PageProofControllerServiceLocal getPageProofControllerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (PageProofControllerServiceLocal)lookup(PageProofControllerServiceLocalHome.class);
	}
	
	public static RipControllerServiceLocal getRipControllerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (RipControllerServiceLocal)lookup(RipControllerServiceLocalHome.class);
	}
	
	public static Add2ProofViewHandlerServiceLocal getAdd2ProofViewHandlerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (Add2ProofViewHandlerServiceLocal)lookup(Add2ProofViewHandlerServiceLocalHome.class);
	}
	
	public static ApprovalHandlerServiceLocal getApprovalHandlerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (ApprovalHandlerServiceLocal)lookup(ApprovalHandlerServiceLocalHome.class);
	}
	
	public static AutoImposeHandlerServiceLocal getAutoImposeHandlerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (AutoImposeHandlerServiceLocal)lookup(AutoImposeHandlerServiceLocalHome.class);
	}

	public static FastVariantsHandlerServiceLocal getFastVariantsHandlerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (FastVariantsHandlerServiceLocal)lookup(FastVariantsHandlerServiceLocalHome.class);
	}

	/**
	 * SecurityException can come from getField or getMethod when a security manager denies
	 * reflective access.
	 */
	public static ImposeProofHandlerServiceLocal getImposeProofHandlerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (ImposeProofHandlerServiceLocal)lookup(ImposeProofHandlerServiceLocalHome.class);
	}

	public static NormalizeHandlerServiceLocal getNormalizeHandlerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (NormalizeHandlerServiceLocal)lookup(NormalizeHandlerServiceLocalHome.class);
	}

	public static PageProofHandlerServiceLocal getPageProofHandlerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (PageProofHandlerServiceLocal)lookup(PageProofHandlerServiceLocalHome.class);
	}

	public static RipHandlerServiceLocal getRipHandlerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (RipHandlerServiceLocal)lookup(RipHandlerServiceLocalHome.class);
	}

	public static DummyHandlerServiceLocal getDummyHandlerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (DummyHandlerServiceLocal)lookup(DummyHandlerServiceLocalHome.class);
	}

	/**
	 * The returned interface is shared by all later callers on this thread; callers on other
	 * threads get the result of their own create.
	 */
	public static SerializationToolBoxServiceLocal getSerializationToolBoxLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (SerializationToolBoxServiceLocal)lookup(SerializationToolBoxServiceLocalHome.class);
	}


	/**
	 * A call made before clear on this thread and one made after it return different objects,
	 * because clear forces a new create.
	 */
	public static IMP2WCRSplitterServiceLocal getIMP2WCRSplitterLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (IMP2WCRSplitterServiceLocal)lookup(IMP2WCRSplitterServiceLocalHome.class);
	}
	
	public static PublishHandlerServiceLocal getPublishHandlerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (PublishHandlerServiceLocal)lookup(PublishHandlerServiceLocalHome.class);
	}	
	
	public static FT2PDFServiceLocal getFT2PDFLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (FT2PDFServiceLocal)lookup(FT2PDFServiceLocalHome.class);
	}
	
	public static FT2PDFControllerServiceLocal getFT2PDFControllerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (FT2PDFControllerServiceLocal)lookup(FT2PDFControllerServiceLocalHome.class);
	}

	/**
	 * Passes the same home class as getFastTrack2PDFServiceLocal, so on one thread both getters
	 * return the same cached object.
	 */
	public static FastTrack2PDFServiceLocal getFastTrack2PDFLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (FastTrack2PDFServiceLocal)lookup(FastTrack2PDFServiceLocalHome.class);
	}
	
	public static RunList2PDFServiceLocal getRunList2PDFLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (RunList2PDFServiceLocal)lookup(RunList2PDFServiceLocalHome.class);
	}
	
	public static FastTrack2PDFControllerServiceLocal getFastTrack2PDFControllerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (FastTrack2PDFControllerServiceLocal)lookup(FastTrack2PDFControllerServiceLocalHome.class);
	}
	
	public static RunList2PDFControllerServiceLocal getRunList2PDFControllerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (RunList2PDFControllerServiceLocal)lookup(RunList2PDFControllerServiceLocalHome.class);
	}
	
	/**
	 * create is invoked reflectively on the home's runtime class, so this cast is the first check
	 * that the result implements PDFStreamerServiceLocal.
	 */
	public static PDFStreamerServiceLocal getPDFStreamerLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (PDFStreamerServiceLocal)lookup(PDFStreamerServiceLocalHome.class);
	}
	
	/**
	 * Nothing is created for ApplyCreepServiceLocalHome until the first call of this getter on a
	 * thread.
	 */
	public static ApplyCreepServiceLocal getApplyCreepServiceLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (ApplyCreepServiceLocal)lookup(ApplyCreepServiceLocalHome.class);
	}
	
	public static FastTrack2JDFServiceLocal getFastTrack2JDFServiceLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (FastTrack2JDFServiceLocal)lookup(FastTrack2JDFServiceLocalHome.class);
	}
	
	/**
	 * Shares its cache entry with getFastTrack2PDFLocal, since both pass
	 * FastTrack2PDFServiceLocalHome; the first of the two called on a thread does the create.
	 */
	public static FastTrack2PDFServiceLocal getFastTrack2PDFServiceLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (FastTrack2PDFServiceLocal)lookup(FastTrack2PDFServiceLocalHome.class);
	}
	
	/**
	 * Uses no state beyond the calling thread's table and the shared context, so calling it after
	 * clear looks the home up and creates a new instance.
	 */
	public static InfoRetrieverServiceLocal getInfoRetrieverLocal() throws NoSuchFieldException, SecurityException, CreateException, NamingException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (InfoRetrieverServiceLocal)lookup(InfoRetrieverServiceLocalHome.class);
	}
	
}
