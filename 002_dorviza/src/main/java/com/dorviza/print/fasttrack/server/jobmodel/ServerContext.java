/*
 * Holds the per-job or per-workflow state that server-side processing runs against. That state
 * covers the id, lazily fetched service proxies, caches of job parameters and smart names, an
 * optional task executor and the policy for dirty separation status. Smart names resolve either
 * through the task executor or through a lazily built local resolver; getValue then turns resolved
 * text into millimetres and getPDFValue into points. Entity reads go to local entity homes, by
 * primary key or scoped to the shard id. The task is attached only by
 * createSmartNameResolver(AETaskExecutor), and from then on logging is routed into the task's
 * messages. setJobID and setWFID drop the cached parameters, smart names, flat info and job proxy
 * so nothing from the previous identity leaks through.
 */
package com.dorviza.print.fasttrack.server.jobmodel;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.elm.job.J_TJobParamWrapper;
import com.barco.bg.core.server.elm.job.J_TJobWrapper;
import com.barco.bg.core.server.elm.job.J_TProxy;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.taskwrapper.TW_TTask;
import com.barco.bg.core.server.templatenames.T_ILookupHandler;
import com.barco.bg.core.server.templatenames.T_TCFS;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.core.measure.Measure;
import com.dorviza.core.measure.MeasureParser;
import com.dorviza.core.measure.Unit;
import com.dorviza.print.fasttrack.server.entity.BarCode;
import com.dorviza.print.fasttrack.server.entity.BarCodeUtil;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.BookUtil;
import com.dorviza.print.fasttrack.server.entity.CachedStatus;
import com.dorviza.print.fasttrack.server.entity.CachedStatusUtil;
import com.dorviza.print.fasttrack.server.entity.CollateDefinition;
import com.dorviza.print.fasttrack.server.entity.CollateDefinitionUtil;
import com.dorviza.print.fasttrack.server.entity.Comment;
import com.dorviza.print.fasttrack.server.entity.CommentUtil;
import com.dorviza.print.fasttrack.server.entity.CreepDefinition;
import com.dorviza.print.fasttrack.server.entity.CreepDefinitionUtil;
import com.dorviza.print.fasttrack.server.entity.ExposedPlate;
import com.dorviza.print.fasttrack.server.entity.ExposedPlateUtil;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxyUtil;
import com.dorviza.print.fasttrack.server.entity.Flat;
import com.dorviza.print.fasttrack.server.entity.FlatUtil;
import com.dorviza.print.fasttrack.server.entity.HistoryElement;
import com.dorviza.print.fasttrack.server.entity.HistoryElementUtil;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.IncomingFileUtil;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.InkUtil;
import com.dorviza.print.fasttrack.server.entity.JobLog;
import com.dorviza.print.fasttrack.server.entity.JobLogUtil;
import com.dorviza.print.fasttrack.server.entity.JobParameter;
import com.dorviza.print.fasttrack.server.entity.JobParameterUtil;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.LayerUtil;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.NormalizedFileUtil;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageAssignmentUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlotUtil;
import com.dorviza.print.fasttrack.server.entity.PageUtil;
import com.dorviza.print.fasttrack.server.entity.PaperDef;
import com.dorviza.print.fasttrack.server.entity.PaperDefUtil;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateBarCode;
import com.dorviza.print.fasttrack.server.entity.PlateBarCodeUtil;
import com.dorviza.print.fasttrack.server.entity.PlateDef;
import com.dorviza.print.fasttrack.server.entity.PlateDefUtil;
import com.dorviza.print.fasttrack.server.entity.PlateUtil;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.PrintGroupUtil;
import com.dorviza.print.fasttrack.server.entity.Product;
import com.dorviza.print.fasttrack.server.entity.ProductPart;
import com.dorviza.print.fasttrack.server.entity.ProductPartUtil;
import com.dorviza.print.fasttrack.server.entity.ProductUsage;
import com.dorviza.print.fasttrack.server.entity.ProductUsageUtil;
import com.dorviza.print.fasttrack.server.entity.ProductUtil;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofFileSetUtil;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.entity.ProofPageUtil;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.ProofSetUtil;
import com.dorviza.print.fasttrack.server.entity.ReaderSpread;
import com.dorviza.print.fasttrack.server.entity.ReaderSpreadUtil;
import com.dorviza.print.fasttrack.server.entity.RippedPlate;
import com.dorviza.print.fasttrack.server.entity.RippedPlateUtil;
import com.dorviza.print.fasttrack.server.entity.Section;
import com.dorviza.print.fasttrack.server.entity.SectionUtil;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.SeparationUtil;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetMark;
import com.dorviza.print.fasttrack.server.entity.SheetMarkUtil;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSideUtil;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.entity.SheetSlotUtil;
import com.dorviza.print.fasttrack.server.entity.SheetUtil;
import com.dorviza.print.fasttrack.server.entity.Signature;
import com.dorviza.print.fasttrack.server.entity.SignatureUtil;
import com.dorviza.print.fasttrack.server.entity.TaskComment;
import com.dorviza.print.fasttrack.server.entity.TaskCommentUtil;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.entity.TaskHistoryUtil;
import com.dorviza.print.fasttrack.server.entity.ThumbnailCache;
import com.dorviza.print.fasttrack.server.entity.ThumbnailCacheUtil;
import com.dorviza.print.fasttrack.server.entity.TransformMatrix;
import com.dorviza.print.fasttrack.server.entity.TransformMatrixUtil;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackRuntimeException;
import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.lib.JobParameterLib;
import com.dorviza.print.fasttrack.server.lib.PlateSet;
import com.dorviza.print.fasttrack.server.services.AETaskExecutor;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.session.warehouse.FlatInfo;
import com.dorviza.print.fasttrack.server.session.warehouse.PlateManager;
import com.dorviza.print.fasttrack.server.session.warehouse.UseCaseManager;
import com.dorviza.print.fasttrack.server.session.warehouse.UseCaseManagerServiceUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.apache.log4j.Level;
import org.jboss.logging.Logger;

@SuppressWarnings({ "deprecation", "unchecked" })
public class ServerContext extends FastTrackContext {

	// Shared by all instances for this class's own messages; the log overloads receive their own
	// Logger argument, which shadows this field inside them.
	protected static Logger logger = Logger.getLogger(ServerContext.class.getName());

	// Base URL of the job's folder, computed at most once: setTicket may set it to the parent of
	// the ticket's folder when there is no job id, otherwise getRoot fills it on first use.
	private BG_TURL root;
	// Set only when the id given to the constructor or to setJobID is taken as a job id; getJob,
	// getJobParameters and the "job" smart name depend on it.
	private String jobId;
	private String wfid;
	// Always the raw id handed to the constructor or setter, even when it was recognized as
	// neither kind; every collection getter below scopes its query by this value.
	private String shardId;

	// Each proxy stays null until its getter first succeeds; a failed fetch is logged and left
	// null, so the next call tries again.
	private CFS_TProxy cfsProxy = null;
	private FS_TProxy fsProxy = null;
	private J_TProxy jobProxy = null;
	private CMS_TProxy cmsProxy = null;

	private PlateSet plateSet = null;
	// Cache of job parameter values keyed by name, filled by getJobParameterAsString; a key mapped
	// to null records that the parameter was looked up and not found. resolveSmartName reads it
	// but never fills it.
	private HashMap iJobParams = null;
	// Local smart-name overrides written by addSmartName; resolveSmartName consults them before
	// the plate set and the job parameters.
	private HashMap iSmartNames = null;
	// When set, flat queries are answered from this object instead of the entity finders, and
	// add/remove keep it in step with separation changes.
	private FlatInfo iFlatInfo = null;
	private AT_TTicket ticket = null;
	// Non-null only after createSmartNameResolver(AETaskExecutor); its presence switches log
	// output to task messages and resolve to the task's own smart-name resolution.
	private AETaskExecutor task = null;
	// Resolver used by resolve when there is no task; it is created lazily there, or explicitly by
	// either createSmartNameResolver overload.
	private T_TName smartNameResolver = null;

	// Instance fields, so each context carries its own copy; assertLocalSmartNames compares
	// against the literals "plate" and "page" rather than these fields.
	public final String PLATE_CATEGORY = "plate";
	public final String PAGE_CATEGORY = "page";
	public final String MARK_CATEGORY = "mark";

	// Starts at 0 and, through setTaskState, can only grow.
	private Integer taskState = Integer.valueOf(0);
	private String taskMessage = null;

	// Modes for how the isSeparation* checks treat a status whose dirty bit is set: ignore it,
	// report false, or recompute first.
	public static final int IGNORE_DIRTY = 1;
	public static final int REJECT_DIRTY = 2;
	public static final int COMPUTE_DIRTY = 3;
	// Defaults to recomputing, so without setDirtyMode a dirty status is refreshed before it is
	// read.
	private int iDirtyMode = COMPUTE_DIRTY;

	@Override
	public void log(Logger logger, Level level, Throwable e) {
		// The exception's message becomes the log text; there are no arguments.
		log(logger, level, e.getMessage(), null, null, e);
	}

	@Override
	public void log(Logger logger, Level level, String message) {
		log(logger, level, message, null, null, null);
	}

	@Override
	public void log(Logger logger, Level level, String message, Throwable e) {
		log(logger, level, message, null, null, e);
	}

	@Override
	public void log(Logger logger, Level level, String message, String arg1) {
		log(logger, level, message, arg1, null, null);
	}

	@Override
	public void log(Logger logger, Level level, String message, String arg1, String arg2) {
		log(logger, level, message, arg1, arg2, null);
	}

	// Writes straight to the given logger, appending each non-null argument in parentheses:
	// "Cannot open" with arg1 "a.pdf" and arg2 null becomes "Cannot open(a.pdf)". DEBUG, INFO,
	// WARN, ERROR and FATAL map to the matching logger method; any other level, such as TRACE or
	// ALL, falls through to trace. The throwable may be null and is passed on as is.
	private void logdo(Logger logger, Level level, String message, String arg1, String arg2, Throwable e) {
		if (arg1 != null) {
			message = message + "(" + arg1 + ")";
		}
		if (arg2 != null) {
			message = message + "(" + arg2 + ")";
		}

		if (level.equals(Level.DEBUG)) {
			logger.debug(message, e);
		} else if (level.equals(Level.INFO)) {
			logger.info(message, e);
		} else if (level.equals(Level.WARN)) {
			logger.warn(message, e);
		} else if (level.equals(Level.ERROR)) {
			logger.error(message, e);
		} else if (level.equals(Level.FATAL)) {
			logger.fatal(message, e);
		} else {
			logger.trace(message, e);
		}
	}

	@Override
	public void log(Logger logger, Level level, String message, String arg1, String arg2, Throwable e) {

		// With no task attached the entry goes to the logger only. With a task it becomes a task
		// message, and the logger also sees it only when an exception is given.
		if (this.task == null) {
			logdo(logger, level, message, arg1, arg2, e);
		} else {
			String tag;
			// INFO, ERROR and WARN get their own tags; DEBUG, FATAL, TRACE and every other level
			// are all tagged REPORT.
			if (level.equals(Level.INFO)) {
				tag = "INFO";
			} else if (level.equals(Level.ERROR)) {
				tag = "ERROR";
			} else if (level.equals(Level.WARN)) {
				tag = "WARNING";
			} else {
				tag = "REPORT";
			}
			// Arguments are handed to the task separately instead of being concatenated as logdo
			// does; arg2 is forwarded only when arg1 is set, so arg1 null with arg2 set yields an
			// empty argument array.
			if (arg1 == null) {
				this.task.AddMessage(tag, message, new Object[0]);
			} else if (arg2 == null) {
				this.task.AddMessage(tag, message, new Object[] { arg1 });
			} else {
				this.task.AddMessage(tag, message, new Object[] { arg1, arg2 });
			}

			if (e != null) {
				logdo(logger, level, message, arg1, arg2, e);
			}
		}
	}

	@Override
	public Integer getTaskState() {
		return this.taskState;
	}

	@Override
	public void setTaskState(Integer taskState) {
		// Keeps the highest state reported so far: after setTaskState(2), a call with 1 leaves 2
		// in place, and a later call with 3 replaces it. A null argument throws on intValue.
		if (taskState.intValue() > this.taskState.intValue()) {
			this.taskState = taskState;
		}
	}

	public String getTaskMessage() {
		return this.taskMessage;
	}

	public void setTaskMessage(String taskMessage) {
		this.taskMessage = taskMessage;
	}

	@Override
	public AT_TTicket getTicket() {
		return this.ticket;
	}

	public TW_TTask getTask() {
		return this.task;
	}

	@Override
	public boolean hasTask() {
		return this.task != null;
	}

	@Override
	public AT_TTicket handleWithPdfColor(AT_TTicket ticket) throws Exception {
		// With no task attached the ticket is returned untouched, with no color handling applied.
		if (this.task == null) {
			return ticket;
		}
		return this.task.handleWithPdfColor(ticket);
	}

	@Override
	public void setTicket(AT_TTicket ticket) {
		this.ticket = ticket;
		// Only a context without a job id derives anything from the ticket, and only when the
		// ticket carries a WF_Folder parameter. The ticket itself is stored first, so it is kept
		// even if the derivation fails.
		if ((this.jobId == null) && (ticket.Parameters().containsKey("WF_Folder"))) {
			try {
				String folderUrl = (String) ticket.Parameters().get("WF_Folder");
				if (folderUrl.startsWith("file")) {
					// File URLs have spaces escaped as %20 before parsing, and root becomes the
					// parent of that folder; for non-file URLs root is left unset.
					folderUrl = folderUrl.replace(" ", "%20");
					this.root = new BG_TURL(folderUrl).Parent();
				}
				// Recorded for every WF_Folder value, file or not, after any escaping; failures
				// here or in URL parsing are logged and otherwise ignored.
				addSmartName("ewf.ourl.url", folderUrl);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public PlateSet getPlateSet() {
		return this.plateSet;
	}

	@Override
	public void setPlateSet(PlateSet plateSet) {
		this.plateSet = plateSet;
	}

	@Override
	public BG_TURL getRoot() throws Exception {
		// Computed once and reused. Without a job id, the folder URL comes from the folder smart
		// name with spaces escaped; with a job id, it is the URL the job server reports for the
		// job. If setTicket already filled root, neither path runs.
		if (this.root == null) {
			if (this.jobId == null) {
				String folderUrl = resolve("<<ewf.ourl.folderurl/>>").replace(" ", "%20");
				this.root = new BG_TURL(folderUrl);
			} else {
				this.root = getJobServerProxy().GetJob(getJobId()).getUrl();
			}
		}
		return this.root;
	}

	@Override
	public BG_TURL prepareOutputDirectory() throws Exception {
		// Returns null when no task is attached, so callers must handle a missing directory.
		if (this.task == null) {
			return null;
		}
		return this.task.PrepareOutputDirectory();
	}

	// Looks only at the ticket's first input and compares its upper-cased extension, dot included,
	// against the accepted list: an input ending in ".pdf" matches ".PDF" and its FilePart is
	// returned. Any other extension gives null. A ticket with no inputs makes next() throw.
	private String outputNameFromInputName() {
		BG_TURL turl = (BG_TURL) this.ticket.Inputs().iterator().next();
		String extension = turl.Extension().toUpperCase();
		if (Arrays.asList(new String[] { ".JDF", ".IMPOSITION", ".RUNLIST", ".PAGESLOT", ".PAGE", ".PDF", ".LAYER",
				".PLATE" }).contains(extension)) {
			return turl.FilePart();
		}
		return null;
	}

	@Override
	public String outputName() throws Exception {
		// Without both a ticket and a task the literal "noname" is returned, without consulting
		// the resolver.
		if ((this.ticket == null) || (this.task == null)) {
			return "noname";
		}
		String taskOutputName = (String) this.ticket.TaskInfo().get("OutputName");
		// An OutputName entry in the ticket's task info takes precedence; only when it is missing
		// or empty is the first input's name tried.
		if ((taskOutputName == null) || (taskOutputName.isEmpty())) {
			taskOutputName = outputNameFromInputName();
		}
		String name;
		// The ticket or input name only decides the branch. If it is absent, or the task's own
		// OutputName is empty, a name is derived; otherwise the task's OutputName is returned.
		if ((taskOutputName == null) || (taskOutputName.isEmpty()) || (this.task.OutputName() == null)
				|| (this.task.OutputName().isEmpty())) {
			// Tried in order: the imposition name from the plate set, then the resolver's value
			// for the job smart name, then "noname" run through the resolver; each step runs only
			// when the previous one gave null.
			name = resolveSmartName("<<tname_plate_impositionname/>>");
			if (name == null) {
				name = this.smartNameResolver.Resolve("<<job/>>");
			}
			if (name == null) {
				name = this.smartNameResolver.Resolve("noname");
			}
		} else {
			name = this.task.OutputName();
		}
		return name;
	}

	@Override
	public J_TJobWrapper getJob() {
		// No job id means no job; a failed lookup is logged and also yields null.
		if (this.jobId == null) {
			return null;
		}
		J_TProxy jobServerProxy = getJobServerProxy();
		J_TJobWrapper wrapper = null;
		try {
			wrapper = jobServerProxy.GetJobByIDOrName(this.jobId);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return wrapper;
	}

	@Override
	public J_TJobParamWrapper[] getJobParameters() {
		J_TProxy jobServerProxy = getJobServerProxy();
		J_TJobParamWrapper[] wrappers = null;
		if (this.jobId == null) {
			wrappers = new J_TJobParamWrapper[0];
		} else {
			try {
				wrappers = jobServerProxy.GetJobParameters(this.jobId);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		return wrappers;
	}

	// The id is classified by length alone: 36 characters sets jobId, 53 sets wfid, anything else
	// is logged and sets neither. shardId takes the raw value in every case, including null, so
	// entity queries still run against an unrecognized id.
	public ServerContext(String jobId) {
		if (jobId != null) {
			if (jobId.length() == 36) {
				this.jobId = jobId;
			} else if (jobId.length() == 53) {
				this.wfid = jobId;
			} else {
				logger.warn("Id for context was not recognized as Job or Workflow id:" + jobId + " length: "
						+ jobId.length());
			}
		}
		this.shardId = jobId;
	}

	@Override
	public void setJobID(String jobId) {
		// Switching to a job clears the workflow id, the job proxy and every cache that was filled
		// for the previous id. The root, ticket, task, plate set and resolver are kept.
		this.jobId = jobId;
		this.wfid = null;
		this.shardId = jobId;
		this.jobProxy = null;
		this.iJobParams = null;
		this.iSmartNames = null;
		this.iFlatInfo = null;
	}

	public void setWFID(String wfid) {
		// Mirror of setJobID: clearing the job id makes getJob return null and getJobParameters
		// return an empty array from then on.
		this.jobId = null;
		this.wfid = wfid;
		this.shardId = wfid;
		this.jobProxy = null;
		this.iJobParams = null;
		this.iSmartNames = null;
		this.iFlatInfo = null;
	}

	@Override
	public String getJobId() {
		return this.jobId;
	}

	public String getwfid() {
		return this.wfid;
	}

	@Override
	public String getShardId() {
		return this.shardId;
	}

	@Override
	public void addSmartName(String key, String value) {
		// The map is created on first use and a later call with the same key overwrites the value.
		// A null value is stored as well, and resolveSmartName then returns null for that key
		// without trying the plate set or job parameters.
		logger.debug("Setting smartname ***" + key + "*** to ***" + value + "***.");
		if (this.iSmartNames == null) {
			this.iSmartNames = new HashMap();
		}
		this.iSmartNames.put(key, value);
	}

	// For each key whose category is "plate" or "page", compared case-insensitively, the key is
	// redefined with the name and table settings, which the trace message describes as making it
	// local. Keys of other categories, "mark" included, are left alone. A failure on one key is
	// logged at info and the loop continues with the next.
	private void assertLocalSmartNames(T_TName name) {
		String[] keys = name.GetAllKeys();
		for (int i = 0; i < keys.length; i++) {
			String key = "";
			try {
				key = keys[i];
				String category = name.GetCategory(key);
				if ((category != null)
						&& ((category.equalsIgnoreCase("plate")) || (category.equalsIgnoreCase("page")))) {
					name.Define(key, T_TName.sName, T_TName.sTable);
					logger.trace("Making smartname local: " + key);
				}
			} catch (Exception e) {
				logger.info("Failed to make smartname local: " + key);
			}
		}
	}

	// Order matters. The task is stored first, so logging switches to task messages. The resolver
	// is taken from the task, and template names from the config server are added when its proxy
	// is available. Plate and page names are then made local before the lookup handler is
	// installed.
	public void createSmartNameResolver(AETaskExecutor task) throws Exception {
		this.task = task;

		this.smartNameResolver = this.task.GetTName();

		CFS_TProxy cfsProxy = getCfsProxy();
		if (cfsProxy != null) {
			String treeName = cfsProxy.GetServerTreeName().toLowerCase();
			String applyMarks = "applymarks";
			T_TCFS.FillTempl(this.smartNameResolver, cfsProxy, treeName, "TaskTemplateNames", applyMarks, null);
			T_TCFS.FillTempl(this.smartNameResolver, cfsProxy, treeName, "TaskUserTemplateNames", applyMarks, null);
		}
		assertLocalSmartNames(this.smartNameResolver);

		T_ILookupHandler userLookupHandler = this.smartNameResolver.getUserLookupHandler();
		// If the task's handler is already a chain, this context replaces it outright instead of
		// nesting another chain. Otherwise the existing handler is asked first and this context
		// answers only keys it returns null for.
		if ((userLookupHandler instanceof ChainedLookupHandler)) {
			this.smartNameResolver.SetUserLookupHandler(this);
		} else {
			ChainedLookupHandler handler = new ChainedLookupHandler(userLookupHandler, this);

			this.smartNameResolver.SetUserLookupHandler(handler);
		}
		// Called for its effect only; the returned input context is not kept.
		this.task.GetTaskInputContext(0);
	}

	// Builds a standalone resolver for use without a task. It fills the base templates (null
	// section) as well as the two task template sections, and installs this context as the only
	// user lookup handler. resolve calls this lazily when no task is attached.
	@Override
	public void createSmartNameResolver() throws Exception {
		this.smartNameResolver = new T_TName();
		this.smartNameResolver.SetKeepProxies(true);

		CFS_TProxy cfsProxy = getCfsProxy();
		if (cfsProxy != null) {
			String treeName = cfsProxy.GetServerTreeName().toLowerCase();
			T_TCFS.FillTempl(this.smartNameResolver, cfsProxy, treeName, null, null, null);
			String applyMarks = "applymarks";
			T_TCFS.FillTempl(this.smartNameResolver, cfsProxy, treeName, "TaskTemplateNames", applyMarks, null);
			T_TCFS.FillTempl(this.smartNameResolver, cfsProxy, treeName, "TaskUserTemplateNames", applyMarks, null);
		}
		assertLocalSmartNames(this.smartNameResolver);
		this.smartNameResolver.SetUserLookupHandler(this);
	}

	@Override
	public double getValue(String name) throws TaskError {
		// A missing or empty name, or one that resolves to empty text, gives 0.0.
		return getValue(0.0D, name);
	}

	@Override
	public float getPDFValue(String name) throws TaskError {
		try {
			// Converts the millimetre value to PDF points at 72 per inch, dividing by 25.4 mm per
			// inch: 25.4 gives 72 and 10 gives about 28.35. A unitless value from getValue is
			// scaled the same way, as if it were millimetres.
			return (float) (getValue(0.0D, name) * 72.0D / 25.4D);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new TaskError("Failed to resolve:" + name);
		}
	}

	// Returns the given default when the name is null or empty, or when it resolves to null or
	// empty text. Otherwise the text is parsed as a measure: a unitless result is returned as
	// parsed, and one with a unit is converted to millimetres, so one inch becomes 25.4.
	@Override
	public double getValue(double value, String name) throws TaskError {
		logger.debug("Resolving :" + name);
		String original = name;
		if ((name == null) || (name.isEmpty())) {
			return value;
		}
		try {
			String resolved = resolve(name);
			if ((resolved == null) || (resolved.isEmpty())) {
				return value;
			}
			Measure measure = MeasureParser.getInstance(Unit.getMillimeterUnit()).parse(resolved);
			if (measure.getUnit().isScalar()) {
				value = measure.getValue();
			} else {
				if (measure.canConvert(Unit.getMillimeterUnit())) {
					value = measure.convert(Unit.getMillimeterUnit()).getValue();
				} else {
					// Replaced at once by the catch below, so callers only ever see the "Failed to
					// resolve" message with the original name.
					throw new TaskError("Could not convert distance to mm");
				}
			}
		} catch (Exception e) {
			logger.error("Failed to resolve:" + original);
			throw new TaskError("Failed to resolve:" + original);
		}
		return value;
	}

	@Override
	public String resolve(String name, String defaultValue) {
		// The default is used only for a null or empty name; a non-empty name returns whatever the
		// resolver produces, even null or empty.
		if ((name == null) || (name.equals(""))) {
			return defaultValue;
		}
		String resolved;

		// Without a task, the local resolver is built on first need and any failure to build it
		// surfaces as an unchecked exception. With a task, resolution always goes through the
		// task, even if a local resolver exists.
		if (this.task == null) {
			if (this.smartNameResolver == null) {
				try {
					createSmartNameResolver();
				} catch (Exception e) {
					throw new RuntimeException("Failed to create SmartNameResolver", e);
				}
			}
			resolved = this.smartNameResolver.Resolve(name);
		} else {
			resolved = this.task.ResolveSmartNames(name);
		}
		logger.debug("FastTrack Resolved :" + name + ">>>" + resolved);
		return resolved;
	}

	@Override
	public String resolve(String name) {
		// Empty text is the default for an empty name.
		return resolve(name, "");
	}

	@Override
	public String resolveSmartName(String smartName) {
		String value = null;
		// Strips the "<<" and "/>>" markers, then the single-bracket "<" and "/>" forms. For
		// example "<<tname_plate_impositionname/>>" becomes "tname_plate_impositionname", and a
		// bare key passes through unchanged.
		String key = smartName.replace("<<", "").replace("/>>", "").replace("<", "").replace("/>", "");
		// Sources are tried in a fixed order: "job" always asks the job server for the job's name
		// (using jobId even when it is null), then local overrides, then the plate set for the
		// three prefixed kinds, then the cached job parameters. If no source matches, the result
		// is null.
		if (key.equals("job")) {
			try {
				value = getJobServerProxy().GetJob(this.jobId).getName();
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		} else if ((this.iSmartNames != null) && (this.iSmartNames.containsKey(key))) {
			value = (String) this.iSmartNames.get(key);
		} else if ((this.plateSet != null) && (key.startsWith("tname_plate_"))) {
			try {
				value = this.plateSet.resolveSmartName(this, key.replaceFirst("tname_plate_", ""));
			} catch (Exception e) {
				logger.error("Could not resolve smartName " + key);
				logger.error(e.getMessage(), e);
			}
		} else if ((this.plateSet != null) && (key.startsWith("tname_page_"))) {
			try {
				value = this.plateSet.resolveSmartName(this, key.replaceFirst("tname_page_", ""));
			} catch (Exception e) {
				logger.error("Could not resolve smartName " + key);
				logger.error(e.getMessage(), e);
			}
		} else if ((this.plateSet != null) && (key.startsWith("tname_mark_"))) {
			try {
				value = this.plateSet.resolveSmartName(this, key.replaceFirst("tname_mark_", ""));
			} catch (Exception e) {
				logger.error("Could not resolve smartName " + key);
				logger.error(e.getMessage(), e);
			}
		} else if ((this.iJobParams != null) && (this.iJobParams.containsKey(key))) {
			value = (String) this.iJobParams.get(key);
		}
		logger.debug("resolved smartname ***" + smartName + "*** to ***" + value + "***.");
		return value;
	}

	// Any int is accepted; a value matching none of the three constants leaves dirty bits
	// unchecked, as IGNORE_DIRTY does.
	public void setDirtyMode(int iDirtyMode) {
		this.iDirtyMode = iDirtyMode;
	}

	@Override
	public CFS_TProxy getCfsProxy() {
		// Fetched from the configuration service on first use; when it is null, both
		// createSmartNameResolver overloads skip filling the template names.
		if (this.cfsProxy == null) {
			try {
				this.cfsProxy = ConfigurationService.getService().getConfigServer();
			} catch (Exception e) {
				logger.error("Unable to init CFS proxy", e);
			}
		}
		return this.cfsProxy;
	}

	@Override
	public FS_TProxy getFsProxy() {
		if (this.fsProxy == null) {
			try {
				this.fsProxy = ConfigurationService.getService().getFileServer();
			} catch (Exception e) {
				logger.error("Unable to init FS proxy", e);
			}
		}
		return this.fsProxy;
	}

	@Override
	public J_TProxy getJobServerProxy() {
		// A failure is logged without its exception and leaves the proxy null, so callers such as
		// getJob and getRoot then fail on the null proxy.
		if (this.jobProxy == null) {
			try {
				this.jobProxy = ConfigurationService.getService().getJobServer();
			} catch (Exception e) {
				logger.error("Unable to init job server proxy");
			}
		}
		return this.jobProxy;
	}

	@Override
	public CMS_TProxy getCmsProxy() {
		if (this.cmsProxy == null) {
			try {
				this.cmsProxy = ConfigurationService.getService().getCMSServer();
			} catch (Exception e) {
				logger.error("Unable to init job server proxy");
			}
		}
		return this.cmsProxy;
	}

	@Override
	public String getJobParameterAsString(String name) {
		if (this.iJobParams == null) {
			this.iJobParams = new HashMap();
		}
		String value = (String) this.iJobParams.get(name);
		if ((value == null) && (!this.iJobParams.containsKey(name))) {
			value = JobParameterLib.getJobParameterAsString(this, name);
			this.iJobParams.put(name, value);
		}
		return value;
	}

	// Uses the flat info when present; otherwise a use-case manager session is created for each
	// call and queried with the side's own jid. Unchecked exceptions pass through as they are,
	// while checked ones are wrapped, so the method declares none.
	public Collection getInksOfFlat(SheetSide side, ImpositionLayer layer) {
		try {
			if (this.iFlatInfo != null) {
				return this.iFlatInfo.getInks(side, layer);
			}
			return UseCaseManagerServiceUtil.getLocalHome().create().retrieveFlatInksLocal(side.getJid(), side, layer);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	// Same shape as getInksOfFlat, but the database path is a separation finder keyed by the side
	// and layer ids.
	public Collection getSeparationsOfFlat(SheetSide side, ImpositionLayer layer) {
		try {
			if (this.iFlatInfo != null) {
				return this.iFlatInfo.getSeparations(side, layer);
			}
			return SeparationUtil.getLocalHome().findBySheetSideIdImpositionLayerId(side.getId(), layer.getId());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	@Override
	public Collection getPageSlotLayersOfFlat(SheetSide side, ImpositionLayer layer) {
		try {
			if (this.iFlatInfo != null) {
				return this.iFlatInfo.getPageSlotLayers(side, layer);
			}
			return PageSlotLayerUtil.getLocalHome().findBySheetSideIdImpositionLayerId(side.getId(), layer.getId());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new FastTrackRuntimeException(e);
		}
	}

	// Passing null sends the three flat queries back to the database. setJobID and setWFID also
	// clear it.
	public void setFlatInfo(FlatInfo iFlatInfo) {
		this.iFlatInfo = iFlatInfo;
	}

	// The three reference methods keep no state; getReferences returns null rather than an empty
	// collection, so callers must check for it.
	@Override
	public void setReference(String type, String id, String refId) {
	}

	@Override
	public void unsetReference(String type, String id, String refId) {
	}

	@Override
	public Collection getReferences(String type, String id) {
		return null;
	}

	// The generic lookups by type string throw on every call; entities are fetched through the
	// typed getters that follow.
	@Override
	public ValueObject getElement(String type, String id) {
		throw new RuntimeException("not implemented");
	}

	@Override
	public Collection getElements(String type) {
		throw new RuntimeException("not implemented");
	}

	// Each typed getter is a primary-key lookup on that entity's local home. An unknown id raises
	// FinderException, and a failure to look up the home raises NamingException; neither is caught
	// here.
	@Override
	public Product getProductElement(String id) throws FinderException, NamingException {
		return ProductUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public ProductUsage getProductUsageElement(String id) throws FinderException, NamingException {
		return ProductUsageUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public ProductPart getProductPartElement(String id) throws FinderException, NamingException {
		return ProductPartUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public Book getBookElement(String id) throws FinderException, NamingException {
		return BookUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public CachedStatus getCachedStatusElement(String id) throws FinderException, NamingException {
		return CachedStatusUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public Comment getCommentElement(String id) throws FinderException, NamingException {
		return CommentUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public ExposedPlate getExposedPlateElement(String id) throws FinderException, NamingException {
		return ExposedPlateUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public FileProxy getFileProxyElement(String id) throws FinderException, NamingException {
		return FileProxyUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public Flat getFlatElement(String id) throws FinderException, NamingException {
		return FlatUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public HistoryElement getHistoryElementElement(String id) throws FinderException, NamingException {
		return HistoryElementUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public Imposition getImpositionElement(String id) throws FinderException, NamingException {
		return ImpositionUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public ImpositionLayer getImpositionLayerElement(String id) throws FinderException, NamingException {
		return ImpositionLayerUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public IncomingFile getIncomingFileElement(String id) throws FinderException, NamingException {
		return IncomingFileUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public Ink getInkElement(String id) throws FinderException, NamingException {
		return InkUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public JobLog getJobLogElement(String id) throws FinderException, NamingException {
		return JobLogUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public JobParameter getJobParameterElement(String id) throws FinderException, NamingException {
		return JobParameterUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public Layer getLayerElement(String id) throws FinderException, NamingException {
		return LayerUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public NormalizedFile getNormalizedFileElement(String id) throws FinderException, NamingException {
		return NormalizedFileUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public PageAssignment getPageAssignmentElement(String id) throws FinderException, NamingException {
		return PageAssignmentUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public Page getPageElement(String id) throws FinderException, NamingException {
		return PageUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public PageSlot getPageSlotElement(String id) throws FinderException, NamingException {
		return PageSlotUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public PageSlotLayer getPageSlotLayerElement(String id) throws FinderException, NamingException {
		return PageSlotLayerUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public PaperDef getPaperDefElement(String id) throws FinderException, NamingException {
		return PaperDefUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public PlateBarCode getPlateBarCodeElement(String id) throws FinderException, NamingException {
		return PlateBarCodeUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public Plate getPlateElement(String id) throws FinderException, NamingException {
		return PlateUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public PlateDef getPlateDefElement(String id) throws FinderException, NamingException {
		return PlateDefUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public PrintGroup getPrintGroupElement(String id) throws FinderException, NamingException {
		return PrintGroupUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public ProofFileSet getProofFileSetElement(String id) throws FinderException, NamingException {
		return ProofFileSetUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public ProofPage getProofPageElement(String id) throws FinderException, NamingException {
		return ProofPageUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public ProofSet getProofSetElement(String id) throws FinderException, NamingException {
		return ProofSetUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public ReaderSpread getReaderSpreadElement(String id) throws FinderException, NamingException {
		return ReaderSpreadUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public RippedPlate getRippedPlateElement(String id) throws FinderException, NamingException {
		return RippedPlateUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public Section getSectionElement(String id) throws FinderException, NamingException {
		return SectionUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public Separation getSeparationElement(String id) throws FinderException, NamingException {
		return SeparationUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public Sheet getSheetElement(String id) throws FinderException, NamingException {
		return SheetUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public SheetMark getSheetMarkElement(String id) throws FinderException, NamingException {
		return SheetMarkUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public SheetSide getSheetSideElement(String id) throws FinderException, NamingException {
		return SheetSideUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public SheetSlot getSheetSlotElement(String id) throws FinderException, NamingException {
		return SheetSlotUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public Signature getSignatureElement(String id) throws FinderException, NamingException {
		return SignatureUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public TaskComment getTaskCommentElement(String id) throws FinderException, NamingException {
		return TaskCommentUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public TaskHistory getTaskHistoryElement(String id) throws FinderException, NamingException {
		return TaskHistoryUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public ThumbnailCache getThumbnailCacheElement(String id) throws FinderException, NamingException {
		return ThumbnailCacheUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public TransformMatrix getTransformMatrixElement(String id) throws FinderException, NamingException {
		return TransformMatrixUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public CreepDefinition getCreepDefinitionElement(String id) throws FinderException, NamingException {
		return CreepDefinitionUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public BarCode getBarCodeElement(String id) throws FinderException, NamingException {
		return BarCodeUtil.getLocalHome().findByPrimaryKey(id);
	}

	@Override
	public CollateDefinition getCollateDefinitionElement(String id) throws FinderException, NamingException {
		return CollateDefinitionUtil.getLocalHome().findByPrimaryKey(id);
	}

	// Each collection getter returns that entity's rows whose jid equals the shard id. This may be
	// a job id, a workflow id, or an unrecognized raw id, whatever the constructor or last setter
	// received.
	@Override
	public Collection getBookElements() throws FinderException, NamingException {
		return BookUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getCachedStatusElements() throws FinderException, NamingException {
		return CachedStatusUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getCommentElements() throws FinderException, NamingException {
		return CommentUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getExposedPlateElements() throws FinderException, NamingException {
		return ExposedPlateUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getFileProxyElements() throws FinderException, NamingException {
		return FileProxyUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getFlatElements() throws FinderException, NamingException {
		return FlatUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getHistoryElementElements() throws FinderException, NamingException {
		return HistoryElementUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getImpositionElements() throws FinderException, NamingException {
		return ImpositionUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getImpositionLayerElements() throws FinderException, NamingException {
		return ImpositionLayerUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getIncomingFileElements() throws FinderException, NamingException {
		return IncomingFileUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getInkElements() throws FinderException, NamingException {
		return InkUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getJobLogElements() throws FinderException, NamingException {
		return JobLogUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getJobParameterElements() throws FinderException, NamingException {
		// Unlike its neighbours, job parameters are queried through a job-id finder, still passing
		// the shard id.
		return JobParameterUtil.getLocalHome().findByJobId(getShardId());
	}

	@Override
	public Collection getLayerElements() throws FinderException, NamingException {
		return LayerUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getNormalizedFileElements() throws FinderException, NamingException {
		return NormalizedFileUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getPageAssignmentElements() throws FinderException, NamingException {
		return PageAssignmentUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getPageElements() throws FinderException, NamingException {
		return PageUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getPageSlotElements() throws FinderException, NamingException {
		return PageSlotUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getPageSlotLayerElements() throws FinderException, NamingException {
		return PageSlotLayerUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getPaperDefElements() throws FinderException, NamingException {
		return PaperDefUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getPlateBarCodeElements() throws FinderException, NamingException {
		return PlateBarCodeUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getPlateElements() throws FinderException, NamingException {
		return PlateUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getPlateDefElements() throws FinderException, NamingException {
		return PlateDefUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getPrintGroupElements() throws FinderException, NamingException {
		return PrintGroupUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getProofFileSetElements() throws FinderException, NamingException {
		return ProofFileSetUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getProofPageElements() throws FinderException, NamingException {
		return ProofPageUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getProofSetElements() throws FinderException, NamingException {
		return ProofSetUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getReaderSpreadElements() throws FinderException, NamingException {
		return ReaderSpreadUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getRippedPlateElements() throws FinderException, NamingException {
		return RippedPlateUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getSectionElements() throws FinderException, NamingException {
		return SectionUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getSeparationElements() throws FinderException, NamingException {
		return SeparationUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getSheetElements() throws FinderException, NamingException {
		return SheetUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getSheetMarkElements() throws FinderException, NamingException {
		return SheetMarkUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getSheetSideElements() throws FinderException, NamingException {
		return SheetSideUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getSheetSlotElements() throws FinderException, NamingException {
		return SheetSlotUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getSignatureElements() throws FinderException, NamingException {
		return SignatureUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getTaskCommentElements() throws FinderException, NamingException {
		return TaskCommentUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getTaskHistoryElements() throws FinderException, NamingException {
		return TaskHistoryUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getThumbnailCacheElements() throws FinderException, NamingException {
		return ThumbnailCacheUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getTransformMatrixElements() throws FinderException, NamingException {
		return TransformMatrixUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getCreepDefinitionElements() throws FinderException, NamingException {
		return CreepDefinitionUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getCollateDefinitionElements() throws FinderException, NamingException {
		return CollateDefinitionUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection getBarCodeElements() throws FinderException, NamingException {
		return BarCodeUtil.getLocalHome().findByJid(getShardId());
	}

	@Override
	public Collection findJobParameterByJidName(String jid, String name) throws FinderException, NamingException {
		// A null jid widens the query to parameters of that name across all jobs instead of one
		// job.
		if (jid != null) {
			return JobParameterUtil.getLocalHome().findByJidName(jid, name);
		}
		return JobParameterUtil.getLocalHome().findByName(name);
	}

	@Override
	public Collection findPageSlotLayerBySheetSideIdImpositionLayerId(String sheetSideId, String impositionLayerId)
			throws NamingException, FinderException {
		return PageSlotLayerUtil.getLocalHome().findBySheetSideIdImpositionLayerId(sheetSideId, impositionLayerId);
	}

	@Override
	public Collection findLastCommentTask(String taskId) throws NamingException, FinderException {
		return TaskCommentUtil.getLocalHome().findLastCommentTask(taskId);
	}

	@Override
	public Collection findLastCommentElement(String elementId) throws NamingException, FinderException {
		return TaskCommentUtil.getLocalHome().findLastCommentElement(elementId);
	}

	@Override
	public Collection findHistoryElementByElementIdTaskName(String elementId, String taskName) throws NamingException,
			FinderException {
		return HistoryElementUtil.getLocalHome().findByElementIdTaskName(elementId, taskName);
	}

	@Override
	public Collection findFileProxyByJidUrl(String jid, String url) throws NamingException, FinderException {
		// As with job parameters, a null jid searches file proxies by URL without restricting them
		// to one job.
		if (jid == null) {
			return FileProxyUtil.getLocalHome().findByUrl(url);
		}
		return FileProxyUtil.getLocalHome().findByJidUrl(jid, url);
	}

	@Override
	public Collection findRippedPlateByJidPid(String jid, String pid) throws NamingException, FinderException {
		return RippedPlateUtil.getLocalHome().findByJidPid(jid, pid);
	}

	@Override
	public Collection findRippedPlateByJidPidTaskId(String jid, String pid, String taskId) throws NamingException,
			FinderException {
		return RippedPlateUtil.getLocalHome().findByJidPidTaskId(jid, pid, taskId);
	}

	@Override
	public Collection findPlateByJidPid(String jid, String pid) throws NamingException, FinderException {
		return PlateUtil.getLocalHome().findByJidPid(jid, pid);
	}

	@Override
	public Collection findSeparationByPageSlotLayerId(String pageSlotLayerId) throws NamingException, FinderException {
		return SeparationUtil.getLocalHome().findByPageSlotLayerId(pageSlotLayerId);
	}

	@Override
	public Collection findPageSlotLayerBySeparationId(String separationId) throws NamingException, FinderException {
		return PageSlotLayerUtil.getLocalHome().findBySeparationId(separationId);
	}

	@Override
	public Collection findImpositionByImpositionName(String jid, String impositionName) throws NamingException,
			FinderException {
		return ImpositionUtil.getLocalHome().findByImpositionName(jid, impositionName);
	}

	@Override
	public Collection findPageSlotByJidBookId(String jid, String bookId) throws NamingException, FinderException {
		// Uses the finder named for all slots of the book; findPageSlotByJidBookIdNoSort below
		// uses the finder named for unsorted results.
		return PageSlotUtil.getLocalHome().findAllByJidBookId(jid, bookId);
	}

	@Override
	public Collection findPageSlotByJidBookIdNoSort(String jid, String bookId) throws NamingException, FinderException {
		return PageSlotUtil.getLocalHome().findByJidBookIdNoSort(jid, bookId);
	}

	@Override
	public Collection findPlateBarCodeByJidPlateIdTaskId(String jid, String plateId, String taskId)
			throws NamingException, FinderException {
		return PlateBarCodeUtil.getLocalHome().findByJidPlateIdTaskId(jid, plateId, taskId);
	}

	@Override
	public boolean isSeparationDelivered(Separation separation) {
		// The delivered flag is checked only after the delivered-dirty bit is handled.
		// REJECT_DIRTY reports false without recomputing. COMPUTE_DIRTY recomputes delivered
		// status for the separation's sheet side and imposition layer and then reads the status
		// again. IGNORE_DIRTY reads the bit as stored.
		if ((separation.getStatus() & FastTrackConstants.DELIVERED_STATUS_DIRTY) != 0) {
			if (this.iDirtyMode == REJECT_DIRTY) {
				return false;
			}
			if (this.iDirtyMode == COMPUTE_DIRTY) {
				UseCaseManager.updateSeparationsDeliveredStatus(this, separation.getTheSheetSide(),
						separation.getTheImpositionLayer());
			} else if (this.iDirtyMode == IGNORE_DIRTY) {
			}
		}
		return (separation.getStatus() & FastTrackConstants.SEPARATION_STATUS_DELIVERED) != 0;
	}

	@Override
	public boolean isSeparationReady(Separation separation) {
		// Same pattern as isSeparationDelivered, but keyed on the ready-dirty bit and recomputed
		// by the plate manager, which takes the layer before the side.
		if ((separation.getStatus() & FastTrackConstants.READY_STATUS_DIRTY) != 0) {
			if (this.iDirtyMode == REJECT_DIRTY) {
				return false;
			}
			if (this.iDirtyMode == COMPUTE_DIRTY) {
				PlateManager.updateSeparationReadyStatus(this, separation.getTheImpositionLayer(),
						separation.getTheSheetSide());
			} else if (this.iDirtyMode == IGNORE_DIRTY) {
			}
		}
		return (separation.getStatus() & FastTrackConstants.SEPARATION_STATUS_READY) != 0;
	}

	@Override
	public boolean isSeparationComplete(Separation separation) {
		// Completion shares the ready-dirty bit and the same recomputation as readiness; only the
		// flag read at the end differs.
		if ((separation.getStatus() & FastTrackConstants.READY_STATUS_DIRTY) != 0) {
			if (this.iDirtyMode == REJECT_DIRTY) {
				return false;
			}
			if (this.iDirtyMode == COMPUTE_DIRTY) {
				PlateManager.updateSeparationReadyStatus(this, separation.getTheImpositionLayer(),
						separation.getTheSheetSide());
			} else if (this.iDirtyMode == IGNORE_DIRTY) {
			}
		}
		return (separation.getStatus() & FastTrackConstants.SEPARATION_STATUS_COMPLETE) != 0;
	}

	@Override
	public boolean isSeparationNormalized(Separation separation) {
		// Normalization likewise shares the ready-dirty bit and recomputation, then reads its own
		// flag.
		if ((separation.getStatus() & FastTrackConstants.READY_STATUS_DIRTY) != 0) {
			if (this.iDirtyMode == REJECT_DIRTY) {
				return false;
			}
			if (this.iDirtyMode == COMPUTE_DIRTY) {
				PlateManager.updateSeparationReadyStatus(this, separation.getTheImpositionLayer(),
						separation.getTheSheetSide());
			} else if (this.iDirtyMode == IGNORE_DIRTY) {
			}
		}
		return (separation.getStatus() & FastTrackConstants.SEPARATION_STATUS_NORMALIZED) != 0;
	}

	// Keeps the flat info in step when a separation is removed; without flat info nothing happens,
	// and the database is not touched here.
	public void remove(Separation separation) {
		if (this.iFlatInfo != null) {
			this.iFlatInfo.remove(separation);
		}
	}

	// Counterpart of remove, adding the separation to the flat info when one is set.
	public void add(Separation separation) {
		if (this.iFlatInfo != null) {
			this.iFlatInfo.add(separation);
		}
	}

	@Override
	public String url2local(BG_TURL turl) throws Exception {
		// Converts the URL to a local path through the native types proxy.
		return BGTypesNativeProxy.url2local(turl);
	}

	// Asks the first handler, and falls back to the second when the first yields nothing.
	private static class ChainedLookupHandler implements T_ILookupHandler {
		private final T_ILookupHandler iLookupHandler1;
		private final T_ILookupHandler iLookupHandler2;

		public ChainedLookupHandler(T_ILookupHandler iLookupHandler1, T_ILookupHandler iLookupHandler2) {
			this.iLookupHandler1 = iLookupHandler1;
			this.iLookupHandler2 = iLookupHandler2;
		}

		@Override
		public Object Lookup(String key, T_TName name) throws Exception {
			// Either handler may be null and is then skipped. Any non-null value from the first,
			// even empty text, stops the search, and an exception from the first propagates
			// without the second being asked.
			Object value = null;
			if (this.iLookupHandler1 != null) {
				value = this.iLookupHandler1.Lookup(key, name);
			}
			if ((this.iLookupHandler2 != null) && (value == null)) {
				value = this.iLookupHandler2.Lookup(key, name);
			}
			return value;
		}
	}
}
