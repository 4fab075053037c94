/*
 * The abstract per-job context for FastTrack server code. Subclasses supply the job id, the job,
 * ticket and plate set, the service proxies and every typed entity lookup, and this class adds
 * behaviour built only on those hooks. Entity getters and finders declare the checked
 * FinderException and NamingException. Many have a final ...Ex twin that calls the abstract method
 * and rethrows either exception wrapped in FastTrackRuntimeException, so callers need no try
 * block. The only state held here is the root URL, fetched once through the job server proxy and
 * cached until setRoot replaces it. Logging, task state, smart names and value lookups have empty
 * or pass-through defaults.
 */
package com.dorviza.print.fasttrack.server.jobmodel;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.elm.job.J_TJobParamWrapper;
import com.barco.bg.core.server.elm.job.J_TJobWrapper;
import com.barco.bg.core.server.elm.job.J_TProxy;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.templatenames.T_ILookupHandler;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.BarCode;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.CachedStatus;
import com.dorviza.print.fasttrack.server.entity.CollateDefinition;
import com.dorviza.print.fasttrack.server.entity.Comment;
import com.dorviza.print.fasttrack.server.entity.CreepDefinition;
import com.dorviza.print.fasttrack.server.entity.ExposedPlate;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.Flat;
import com.dorviza.print.fasttrack.server.entity.HistoryElement;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.JobLog;
import com.dorviza.print.fasttrack.server.entity.JobParameter;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PaperDef;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateBarCode;
import com.dorviza.print.fasttrack.server.entity.PlateDef;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.Product;
import com.dorviza.print.fasttrack.server.entity.ProductPart;
import com.dorviza.print.fasttrack.server.entity.ProductUsage;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.ReaderSpread;
import com.dorviza.print.fasttrack.server.entity.RippedPlate;
import com.dorviza.print.fasttrack.server.entity.Section;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetMark;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.entity.Signature;
import com.dorviza.print.fasttrack.server.entity.TaskComment;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.entity.ThumbnailCache;
import com.dorviza.print.fasttrack.server.entity.TransformMatrix;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackRuntimeException;
import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.lib.JobParameterLib;
import com.dorviza.print.fasttrack.server.lib.PlateSet;

import java.util.Collection;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.apache.log4j.Level;
import org.jboss.logging.Logger;

/**
 * The class is abstract, so it is used only through a subclass that implements getJobId, setJobID
 * and the other abstract hooks. As a T_ILookupHandler, an instance can be handed to code that
 * resolves template names through Lookup.
 */
public abstract class FastTrackContext implements T_ILookupHandler {

	/**
	 * logging helpers
	 */
	public void log (Logger logger, Level level, Throwable e) {
	}
	
	/**
	 * Like the Throwable-only overload above, this body is empty. Nothing is written unless a
	 * subclass overrides it, and the logger and level arguments are ignored here.
	 */
	public void log (Logger logger, Level level, String s) {
	}
	
	/**
	 * The message and the Throwable are both discarded in this base version.
	 */
	public void log (Logger logger, Level level, String s, Throwable e) {
	}
	
	/**
	 * The format overloads take one or two String arguments and an optional Throwable. The base
	 * versions discard all of them, so any formatting happens only in an override.
	 */
	public void log (Logger logger, Level level, String format, String s) {
	}
	
	public void log (Logger logger, Level level, String format, String s1, String s2) {
	}

	public void log (Logger logger, Level level, String format, String s1, String s2, Throwable e) {
	}

	/**
	 * The default task state is 0 and hasTask below reports false. setTaskState further down is
	 * empty, so a state passed there is not returned here unless both methods are overridden.
	 */
	public Integer getTaskState () { return 0; }

	public boolean hasTask() { return false; }

	/**
	 * The default returns null rather than the given ticket, so a caller that uses the result must
	 * cope with null when the method is not overridden.
	 */
	public AT_TTicket handleWithPdfColor (AT_TTicket ticket) throws Exception { return null; }
	
	/**
	 * This is abstract. getRoot, getShardId and the base Lookup path all depend on the value, and
	 * a null id stops getRoot from contacting the job server.
	 */
	public abstract String getJobId ();
	
	/**
	 * Cached root URL of the job. Null means it has not been fetched yet or was cleared with
	 * setRoot(null); getRoot fills it lazily.
	 */
	private BG_TURL root = null; 
	
	/**
	 * On first use this asks the job server proxy for the job named by getJobId and stores that
	 * job's URL; later calls return the cached value. When getJobId is null nothing is fetched,
	 * and the current field value, possibly null, is returned. If the server yields a null URL,
	 * the field stays null and the lookup repeats on the next call.
	 */
	public BG_TURL getRoot() throws Exception {
		if (null == root && null != getJobId()) {
			// Any exception from the proxy call propagates through the throws clause and leaves
			// root unchanged.
			root = getJobServerProxy().GetJob(getJobId()).getUrl();
		}		
		return root;
	}

	/**
	 * Replaces the cached root without any server call. Passing null clears the cache, so the next
	 * getRoot fetches again if a job id is present.
	 */
	public void setRoot(BG_TURL givenRoot) {
		root = givenRoot;
	}

	/**
	 * A static test that accepts only a non-null id of exactly 36 characters, without checking the
	 * characters themselves. For example, any 36-character string returns true, while null, an
	 * empty string or a 35-character string returns false.
	 */
	public static boolean isJob(String jobId) {
		if (null == jobId)
			return false;
		else if (jobId.length() == 36)
			return true;
		return false;
	}

	/**
	 * This is abstract. Changing the id leaves any cached root in place, because getRoot fetches
	 * only while root is null.
	 */
	public abstract void setJobID (String id);

	/**
	 * Empty by default, so names added here are not seen by resolveSmartName unless a subclass
	 * overrides both methods.
	 */
	public void addSmartName (String key, String value) {
	}

	public void setTaskState (Integer state) {
	}

	/**
	 * The default shard key is the job id itself, so it is null whenever getJobId returns null.
	 */
	public String getShardId () {
		return getJobId();
	}

	/**
	 * The default returns its input unchanged, including null. Lookup delegates to this method, so
	 * overriding it also changes the result of template lookups.
	 */
	public String resolveSmartName (String s) {
		return s;
	}

	public abstract J_TJobParamWrapper[] getJobParameters ();

	public abstract J_TJobWrapper getJob ();

	/**
	 * The proxy getters are abstract. getRoot calls getJobServerProxy whenever root is still null
	 * and a job id exists, so that proxy must be usable before the root is first read.
	 */
	public abstract CFS_TProxy getCfsProxy ();

	public abstract FS_TProxy getFsProxy ();

	public abstract J_TProxy getJobServerProxy ();

	public abstract CMS_TProxy getCmsProxy();

	/**
	 * This is the selection-aware variant. By default it ignores sel and returns s unchanged, just
	 * like the single-argument version.
	 */
	public String resolveSmartName (String s, ElementSelection sel) {
		return s;
	}

	public abstract PlateSet getPlateSet ();

	public abstract void setPlateSet (PlateSet set);

	//
	// entity operations
	//

	public abstract ValueObject getElement (String elementId, String type) throws FinderException;
	
	/**
	 * The raw Collection returned here carries no element type, so callers cast each member
	 * themselves.
	 */
	public abstract Collection getElements (String type);
	
	/**
	 * setReference, unsetReference and getReferences all name the link by fieldId. How links are
	 * stored, and what happens with duplicates, is left to the subclass.
	 */
	public abstract void setReference (String fieldId, String id1, String id2);

	public abstract void unsetReference (String fieldId, String id1, String id2);

	public abstract Collection getReferences (String fieldId, String id);
	
	/**
	 * Each typed single-entity getter takes an element id and declares FinderException and
	 * NamingException. Only some of them have an unchecked ...Ex twin further down.
	 */
	public abstract Product getProductElement (String id) throws FinderException, NamingException;
	public abstract ProductUsage getProductUsageElement (String id) throws FinderException, NamingException;
	public abstract ProductPart getProductPartElement (String id) throws FinderException, NamingException;
	
	public abstract Book getBookElement (String id) throws FinderException, NamingException;

	public abstract CachedStatus getCachedStatusElement (String id) throws FinderException, NamingException;

	public abstract Comment getCommentElement (String id) throws FinderException, NamingException;

	public abstract ExposedPlate getExposedPlateElement (String id) throws FinderException, NamingException;

	public abstract FileProxy getFileProxyElement (String id) throws FinderException, NamingException;

	public abstract Flat getFlatElement (String id) throws FinderException, NamingException;

	public abstract HistoryElement getHistoryElementElement (String id) throws FinderException, NamingException;

	public abstract Imposition getImpositionElement (String id) throws FinderException, NamingException;

	public abstract CreepDefinition getCreepDefinitionElement (String id) throws FinderException, NamingException;

	public abstract CollateDefinition getCollateDefinitionElement (String id) throws FinderException, NamingException;

	public abstract Section getSectionElement (String id) throws FinderException, NamingException;
	
	public abstract BarCode getBarCodeElement (String id) throws FinderException, NamingException;

        /**
         * Unchecked twin of getImpositionElement. It returns the abstract getter's result
         * unchanged and rethrows a FinderException or NamingException as a new
         * FastTrackRuntimeException built from it. All later ...Ex methods follow this pattern and
         * are final, so subclasses cannot change the wrapping.
         */
        public final Imposition getImpositionElementEx(String id) {
		try {
			return getImpositionElement(id);
		} catch (FinderException e) {
			// The two catch blocks are identical, and any runtime exception thrown by the getter
			// passes through unwrapped.
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	public abstract ImpositionLayer getImpositionLayerElement (String id) throws FinderException, NamingException;

	public abstract IncomingFile getIncomingFileElement (String id) throws FinderException, NamingException;

        /**
         * Uses the same wrapping for incoming files. A null returned by the abstract getter is
         * passed on as null, not turned into an exception.
         */
        public final IncomingFile getIncomingFileElementEx(String id) {
		try {
			return getIncomingFileElement(id);
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	public abstract Ink getInkElement (String id) throws FinderException, NamingException;

	public abstract JobLog getJobLogElement (String id) throws FinderException, NamingException;

	public abstract JobParameter getJobParameterElement (String id) throws FinderException, NamingException;

	public abstract Layer getLayerElement (String id) throws FinderException, NamingException;

        /**
         * A caller of this unchecked layer lookup that needs to react to a failed find must catch
         * FastTrackRuntimeException instead of FinderException.
         */
        public final Layer getLayerElementEx(String id) {
		try {
			return getLayerElement(id);
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	public abstract NormalizedFile getNormalizedFileElement (String id) throws FinderException, NamingException;

	public abstract PageAssignment getPageAssignmentElement (String id) throws FinderException, NamingException;

	public abstract Page getPageElement (String id) throws FinderException, NamingException;

        /**
         * Unchecked page lookup, with the same two-exception wrapping as the other twins.
         */
        public final Page getPageElementEx(String id) {
		try {
			return getPageElement(id);
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	public abstract PageSlot getPageSlotElement (String id) throws FinderException, NamingException;

        public final PageSlot getPageSlotElementEx(String id) {
		try {
			return getPageSlotElement(id);
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	public abstract PageSlotLayer getPageSlotLayerElement (String id) throws FinderException, NamingException;

	/**
	 * This single page-slot-layer lookup has an unchecked twin, but getPageSlotLayerElements has
	 * none.
	 */
	public final PageSlotLayer getPageSlotLayerElementEx(String id) {
		try {
			return getPageSlotLayerElement(id);
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	public abstract PaperDef getPaperDefElement (String id) throws FinderException, NamingException;
	
	public abstract PlateBarCode getPlateBarCodeElement(String id) throws FinderException, NamingException;
	public abstract Plate getPlateElement (String id) throws FinderException, NamingException;

	public abstract PlateDef getPlateDefElement (String id) throws FinderException, NamingException;

	public abstract PrintGroup getPrintGroupElement (String id) throws FinderException, NamingException;

	public abstract ProofFileSet getProofFileSetElement (String id) throws FinderException, NamingException;
	
        public final ProofFileSet getProofFileSetElementEx(String id) {
		try {
			return getProofFileSetElement(id);
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}
	
	public abstract ProofPage getProofPageElement (String id) throws FinderException, NamingException;

	public abstract ProofSet getProofSetElement (String id) throws FinderException, NamingException;

	public abstract ReaderSpread getReaderSpreadElement (String id) throws FinderException, NamingException;

	public abstract RippedPlate getRippedPlateElement (String id) throws FinderException, NamingException;
	
        public final RippedPlate getRippedPlateElementEx(String id) {
		try {
			return getRippedPlateElement(id);
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	public abstract Separation getSeparationElement (String id) throws FinderException, NamingException;

	public final Separation getSeparationElementEx(String id) {
		try {
			return getSeparationElement(id);
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	public abstract Sheet getSheetElement (String id) throws FinderException, NamingException;

	public abstract SheetMark getSheetMarkElement (String id) throws FinderException, NamingException;

	public abstract SheetSide getSheetSideElement (String id) throws FinderException, NamingException;

	public final SheetSide getSheetSideElementEx(String id) {
		try {
			return getSheetSideElement(id);
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	public abstract SheetSlot getSheetSlotElement (String id) throws FinderException, NamingException;

	public abstract Signature getSignatureElement (String id) throws FinderException, NamingException;

	public abstract TaskComment getTaskCommentElement (String id) throws FinderException, NamingException;

	public abstract TaskHistory getTaskHistoryElement (String id) throws FinderException, NamingException;

	public abstract ThumbnailCache getThumbnailCacheElement (String id) throws FinderException, NamingException;

	public abstract TransformMatrix getTransformMatrixElement (String id) throws FinderException, NamingException;


	/**
	 * The collection getters take no id and return a raw Collection. Which elements they cover is
	 * decided entirely by the subclass.
	 */
	public abstract Collection getBookElements () throws FinderException, NamingException;

        /**
         * Unchecked collection variant. It wraps the same two checked exceptions as the
         * single-element twins.
         */
        public final Collection getBookElementsEx() {
		try {
			return getBookElements();
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	public abstract Collection getCachedStatusElements () throws FinderException, NamingException;

	public abstract Collection getCommentElements () throws FinderException, NamingException;

	public abstract Collection getExposedPlateElements () throws FinderException, NamingException;

	public abstract Collection getFileProxyElements () throws FinderException, NamingException;

	public abstract Collection getFlatElements () throws FinderException, NamingException;

	public abstract Collection getHistoryElementElements () throws FinderException, NamingException;

        public final Collection getHistoryElementElementsEx() {
		try {
			return getHistoryElementElements();
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	public abstract Collection getImpositionElements () throws FinderException, NamingException;

        public final Collection getImpositionElementsEx() {
		try {
			return getImpositionElements();
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	public abstract Collection getImpositionLayerElements () throws FinderException, NamingException;

	public abstract Collection getIncomingFileElements () throws FinderException, NamingException;

        public final Collection getIncomingFileElementsEx() {
		try {
			return getIncomingFileElements();
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	public abstract Collection getInkElements () throws FinderException, NamingException;

	public abstract Collection getJobLogElements () throws FinderException, NamingException;

	public abstract Collection getJobParameterElements () throws FinderException, NamingException;

        public final Collection getJobParameterElementsEx() {
		try {
			return getJobParameterElements();
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	public abstract Collection getLayerElements () throws FinderException, NamingException;

	public abstract Collection getNormalizedFileElements () throws FinderException, NamingException;

	public abstract Collection getPageAssignmentElements () throws FinderException, NamingException;

	public abstract Collection getPageElements () throws FinderException, NamingException;

	public abstract Collection getPageSlotElements () throws FinderException, NamingException;

	public abstract Collection getPageSlotLayerElements () throws FinderException, NamingException;

	public abstract Collection getPaperDefElements () throws FinderException, NamingException;
	
	public abstract Collection getPlateBarCodeElements () throws FinderException, NamingException;

	public abstract Collection getPlateElements () throws FinderException, NamingException;

        public final Collection getPlateElementsEx() {
		try {
			return getPlateElements();
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	public abstract Collection getPlateDefElements() throws FinderException, NamingException;

	public abstract Collection getPrintGroupElements () throws FinderException, NamingException;

	public abstract Collection getProofFileSetElements () throws FinderException, NamingException;

	public abstract Collection getProofPageElements () throws FinderException, NamingException;

	public abstract Collection getProofSetElements () throws FinderException, NamingException;

	public abstract Collection getReaderSpreadElements () throws FinderException, NamingException;

	public abstract Collection getRippedPlateElements () throws FinderException, NamingException;

	public abstract Collection getSectionElements () throws FinderException, NamingException;

	public abstract Collection getSeparationElements () throws FinderException, NamingException;

        public final Collection getSeparationElementsEx() {
		try {
			return getSeparationElements();
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	public abstract Collection getSheetElements () throws FinderException, NamingException;

	public abstract Collection getSheetMarkElements () throws FinderException, NamingException;

	public abstract Collection getSheetSideElements () throws FinderException, NamingException;

	public abstract Collection getSheetSlotElements () throws FinderException, NamingException;

	public abstract Collection getSignatureElements () throws FinderException, NamingException;

	public abstract Collection getTaskCommentElements () throws FinderException, NamingException;

	public abstract Collection getTaskHistoryElements () throws FinderException, NamingException;

	public abstract Collection getThumbnailCacheElements () throws FinderException, NamingException;

	public abstract Collection getTransformMatrixElements () throws FinderException, NamingException;

	public abstract Collection getCreepDefinitionElements () throws FinderException, NamingException;

	public abstract Collection getBarCodeElements() throws FinderException, NamingException;

	public abstract Collection getCollateDefinitionElements() throws FinderException, NamingException;

	/**
	 * Finders return a raw Collection of matches for their key fields. Here the job id is an
	 * explicit parameter and is not read from getJobId by this class.
	 */
	public abstract Collection findJobParameterByJidName (String jid, String name) throws NamingException, FinderException;

        public final Collection findJobParameterByJidNameEx(String jid, String name) {
		try {
			return findJobParameterByJidName(jid, name);
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	/**
	 * getPageSlotLayersOfFlat calls this finder through its Ex twin, passing a sheet side id and
	 * an imposition layer id.
	 */
	public abstract Collection findPageSlotLayerBySheetSideIdImpositionLayerId (String sheetSideId, String impositionLayerId) throws NamingException, FinderException;

        public final Collection findPageSlotLayerBySheetSideIdImpositionLayerIdEx(String sheetSideId, String impositionLayerId) {
		try {
			return findPageSlotLayerBySheetSideIdImpositionLayerId(sheetSideId, impositionLayerId);
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

        /**
         * The comment and history finders keep the same shape: an abstract query plus a final
         * unchecked twin.
         */
        public abstract Collection findLastCommentTask (String jid) throws NamingException, FinderException;

        public final Collection findLastCommentTaskEx(String jid) {
		try {
			return findLastCommentTask(jid);
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

        public abstract Collection findLastCommentElement (String cid) throws NamingException, FinderException;

        public final Collection findLastCommentElementEx(String cid) {
		try {
			return findLastCommentElement(cid);
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

        public abstract Collection findHistoryElementByElementIdTaskName (String elementId, String taskName) throws NamingException, FinderException;

        public final Collection findHistoryElementByElementIdTaskNameEx(String elementId, String taskName) {
		try {
			return findHistoryElementByElementIdTaskName(elementId, taskName);
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	public abstract Collection findFileProxyByJidUrl (String jid, String url) throws NamingException, FinderException;

        public final Collection findFileProxyByJidUrlEx(String jid, String url) {
		try {
			return findFileProxyByJidUrl(jid, url);
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	/**
	 * The two ripped-plate finders differ only by the extra taskId key, and each has its own
	 * unchecked twin below.
	 */
	public abstract Collection findRippedPlateByJidPid (String jid, String pid) throws NamingException, FinderException;
	public abstract Collection findRippedPlateByJidPidTaskId (String jid, String pid, String taskId) throws NamingException, FinderException;

        public final Collection findRippedPlateByJidPidEx(String jid, String pid) {
		try {
			return findRippedPlateByJidPid(jid, pid);
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

        public final Collection findRippedPlateByJidPidTaskIdEx(String jid, String pid, String taskId) {
		try {
			return findRippedPlateByJidPidTaskId(jid, pid, taskId);
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	/**
	 * findPlateByJidPid, the two separation and page-slot-layer cross finders, and
	 * findPageSlotByJidBookId have no unchecked twin. Their callers must handle the checked
	 * exceptions directly.
	 */
	public abstract Collection findPlateByJidPid (String jid, String pid) throws NamingException, FinderException;

	public abstract Collection findSeparationByPageSlotLayerId (String pslid) throws NamingException, FinderException;

	public abstract Collection findPageSlotLayerBySeparationId (String sepId) throws NamingException, FinderException;

	public abstract Collection findImpositionByImpositionName (String jid, String name) throws NamingException, FinderException;

	public final Collection findImpositionByImpositionNameEx(String jid, String name) {
		try {
			return findImpositionByImpositionName(jid, name);
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	/**
	 * Of the two page-slot finders, only the NOSORT variant has an unchecked twin.
	 */
	public abstract Collection findPageSlotByJidBookId (String jid, String bookId) throws NamingException, FinderException;
	public abstract Collection findPageSlotByJidBookIdNoSort (String jid, String bookId) throws NamingException, FinderException; //NOSORT
	
        public final Collection findPageSlotByJidBookIdNoSortEx(String jid, String bookId){
		try {
			return findPageSlotByJidBookIdNoSort(jid, bookId);
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}	
	}

	public abstract Collection findPlateBarCodeByJidPlateIdTaskId(String jid, String plateId, String taskId) throws NamingException, FinderException;
	
	public final Collection findPlateBarCodeByJidPlateIdTaskIdEx(String jid, String plateId, String taskId) {
		try {
			return findPlateBarCodeByJidPlateIdTaskId(jid, plateId, taskId);
		} catch (FinderException e) {
			throw new FastTrackRuntimeException(e);
		} catch (NamingException e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	/**
	 * Delegates to JobParameterLib with this context, so the lookup sees whatever job and entity
	 * methods the subclass provides.
	 */
	public String getJobParameterAsString(String name) {
		return JobParameterLib.getJobParameterAsString(this, name);
	}
	
	/**
	 * Calls getId on both arguments, so a null sheet side or layer throws NullPointerException
	 * before any query runs. Finder failures surface as FastTrackRuntimeException through the Ex
	 * wrapper.
	 */
	public Collection getPageSlotLayersOfFlat(SheetSide sheetSide, ImpositionLayer imposition) {
		return findPageSlotLayerBySheetSideIdImpositionLayerIdEx(sheetSide.getId(), imposition.getId());
	}

	/**
	 * Plain delegation to the entity's own flag; the context adds no check of its own.
	 */
	public boolean getValid(CachedStatus jobOrPageSlot) {
		return jobOrPageSlot.getValid();
	}
	
	// separation status bit flags: 1 delivered, 2 ready, 4 complete, 8 normalized
	public boolean isSeparationDelivered(Separation separation){
		// Each test masks one bit, so several can hold at once. For example, status 5 is delivered
		// (5 & 1 = 1) and complete (5 & 4 = 4), but neither ready (5 & 2 = 0) nor normalized (5 &
		// 8 = 0). Status 0 makes all four tests false.
		return (separation.getStatus() & 1) != 0;
	}
	
	public boolean isSeparationNormalized(Separation separation){
		// Bit 8 is tested on its own, so a normalized separation need not also report delivered,
		// ready or complete.
		return (separation.getStatus() & 8) != 0;
	}
	
	public boolean isSeparationComplete(Separation separation){
		return (separation.getStatus() & 4) != 0;
	}
	
	public boolean isSeparationReady(Separation separation){
		return (separation.getStatus() & 2) != 0;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// T_ILookupHandler
	//////////////////////////////////////////////////////////////////////////////
	
	public Object Lookup(String fieldId, T_TName smartName) throws Exception {
		// Only fieldId is passed on, and smartName is not read here. The result is whatever
		// resolveSmartName returns for the field id, which by default is the id itself.
		return resolveSmartName(fieldId);
	}

	/**
	 * An empty hook; nothing in this class calls it.
	 */
	public void createSmartNameResolver() throws Exception {
	}
	
	/**
	 * Shortcut that passes 0 as the default value to the two-argument overload.
	 */
	public double getValue(String name) throws TaskError{
		return getValue(0, name);
	}
	
	/**
	 * Takes the value from getValue(0, name), multiplies it by 72, divides by 25.4 and narrows the
	 * result to float. For example, 25.4 gives 72.0 and 10 gives about 28.35. With the base
	 * getValue, the result is 0.
	 */
	public float getPDFValue(String name) throws TaskError {
		double MMtoDPI = 72;
		double INCHtoMM = 25.4;
		return (float) (getValue(0, name) * MMtoDPI / INCHtoMM);
	}

	/**
	 * The base version returns 0 for every input. getValue(name) and getPDFValue both go through
	 * this overload, so overriding it changes all three.
	 */
	public double getValue(double defaultValue, String name) throws TaskError{
		return 0;
	}

	/**
	 * Returns an empty string for every id and ignores defaultTo. resolve(id) funnels into this
	 * overload, so one override covers both.
	 */
	public String resolve(String id, String defaultTo) {
		return "";
	}

	public String resolve(String id) {
		return resolve(id, "");
	}

	public abstract AT_TTicket getTicket ();
	
	public abstract void setTicket (AT_TTicket ticket);
	
	/**
	 * The base version returns null, so callers must handle null when the method is not
	 * overridden.
	 */
	public String url2local (BG_TURL url) throws Exception {
		return null;
	}

	/**
	 * The base version builds a BG_TURL from an empty string and makes no proxy or file-server
	 * call.
	 */
	public BG_TURL prepareOutputDirectory () throws Exception {
		return new BG_TURL("");
	}
	
	/**
	 * The base version returns an empty string.
	 */
	public String outputName () throws Exception {
		return "";
	}
}
