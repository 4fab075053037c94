/*
 * Defines the shared numeric codes and text keys used across the print job server: status codes
 * for pages and plates, task names and results, object type names, property and relation keys,
 * message kinds, bit flags and job parameter names. The only code that runs is the static
 * initializer, which fills two 512-slot tables that map a status code to a ranking weight, one for
 * overall status and one for approval status. Every other member is a compile-time constant.
 * Status codes feed both tables directly as array indexes, so a status code must lie in 0..511
 * before it is looked up.
 */
package com.dorviza.print.fasttrack.server.interfaces;

/**
 * Holds only static members and no instance state. Every field except the two weight tables is a
 * compile-time constant, so classes that reference these fields get the value copied in when they
 * are compiled and must be recompiled if a value here changes.
 */
public class FastTrackConstants {
	/**
	 * View type codes run from -1 to 3. VIEWTYPE_UNKNOWN sits below the four real views, so a test
	 * such as viewType >= VIEWTYPE_PAGES separates the known views from the unknown one.
	 */
	public static final int VIEWTYPE_UNKNOWN = -1 ;

	public static final int VIEWTYPE_PAGES = 0 ;
	public static final int VIEWTYPE_PROOFS = 1 ;
	public static final int VIEWTYPE_SHEETS = 2 ;
	public static final int VIEWTYPE_PLATES = 3 ;
	
	/**
	 * Status codes are grouped in numeric bands: running codes 41 to 48, errors 31 to 37, warnings
	 * and OK results interleaved between 11 and 30, and special states at 0 to 2 and at 50, 51 and
	 * 100. Every code except STATUS_INITIAL_INVALID is non-negative and below 512, so each one can
	 * index the weight tables built in the static block.
	 */
	public static final int STATUS_WAITING_FOR_RETRIEVAL            = 100 ;
	public static final int STATUS_FILE_MISSING                     = 51 ;
	public static final int STATUS_PAGESLOT_EMPTY                   = 50 ;
	public static final int STATUS_PREFLIGHT_RUNNING                = 48 ;
	public static final int STATUS_NORMALIZE_RUNNING                = 47 ;
	public static final int STATUS_PROOF_RUNNING                    = 46 ;
	public static final int STATUS_APPROVAL_RUNNING                 = 45 ;
	public static final int STATUS_IMPOSE_APPROVAL_RUNNING  = 44 ;
	/**
	 * Running codes 41 to 48 are consecutive except for the gap at 49 before the empty-slot code
	 * 50. They keep the same numbers as weights in the summary table.
	 */
	public static final int STATUS_RIP_RUNNING                              = 43 ;
	public static final int STATUS_EXPOSE_RUNNING                   = 42 ;
	public static final int STATUS_TASK_RUNNING                             = 41 ;
	/**
	 * The error band stops at 37, and 38 to 40 are unused. The static block gives no weight to
	 * those values, so a status placed there would weigh 0 in both tables.
	 */
	public static final int STATUS_PREFLIGHT_ERROR                  = 37 ;
	public static final int STATUS_NORMALIZE_ERROR                  = 36 ;
	public static final int STATUS_PROOF_ERROR                              = 35 ;
	public static final int STATUS_APPROVAL_ERROR                   = 34 ;
	public static final int STATUS_RIP_ERROR                                 = 33 ;
	public static final int STATUS_EXPOSE_ERROR                             = 32 ;
	public static final int STATUS_TASK_ERROR                               = 31 ;
	/**
	 * Warning and OK codes are not ordered by severity as raw numbers. STATUS_EXPOSE_WARNING (30)
	 * is above STATUS_PREFLIGHT_WARNING (18), and STATUS_RIP_OK (27) is above STATUS_PROOF_WARNING
	 * (16). Comparing codes directly therefore gives a different order than comparing their
	 * weights in STATUS_SUMMARY_WEIGHT.
	 */
	public static final int STATUS_EXPOSE_WARNING                   = 30 ;
	public static final int STATUS_RIP_WARNING                              = 29 ;
	public static final int STATUS_EXPOSE_OK                                = 28 ;
	public static final int STATUS_RIP_OK                                   = 27 ;
	public static final int STATUS_APPROVAL_WARNING                 = 25 ;
	public static final int STATUS_TASK_WARNING                             = 24 ;
	public static final int STATUS_IMPOSEPROOF_APPROVAL_OK  = 22 ;
	public static final int STATUS_APPROVAL_OK                              = 21 ;
	public static final int STATUS_PREFLIGHT_WARNING                = 18 ;
	public static final int STATUS_NORMALIZE_WARNING                = 17 ;
	public static final int STATUS_PROOF_WARNING                    = 16 ;
	public static final int STATUS_PROOF_OK                                 = 14 ;
	public static final int STATUS_NORMALIZE_OK                             = 13 ;
	public static final int STATUS_PREFLIGHT_OK                             = 12 ;
	public static final int STATUS_TASK_OK                                  = 11 ;
	/**
	 * The lowest non-negative codes are 0 to 2. Together with -1 they sit below every stage
	 * result, and none of them names a task stage.
	 */
	public static final int STATUS_PLATE_NOT_AVAILABLE              = 2 ;
	public static final int STATUS_PAGE_BLANK                               = 1 ;
	public static final int STATUS_NO_STATUS                                = 0 ;
	/**
	 * STATUS_INITIAL_INVALID is -1, so it cannot index either weight table, and a lookup with it
	 * throws ArrayIndexOutOfBoundsException. Callers must map it to another code or skip it before
	 * indexing.
	 */
	public static final int STATUS_INITIAL_INVALID                  = -1 ;
	
	/**
	 * Lookup table from status code to summary weight, sized 512 and filled once in the static
	 * block. The index is a status code and the stored value is that code's rank, where a higher
	 * number ranks above a lower one.
	 */
	public static int[] STATUS_SUMMARY_WEIGHT = null ;
	/**
	 * Has the same shape as STATUS_SUMMARY_WEIGHT but gives non-zero weights only to
	 * approval-related codes and a few special states. Every other code weighs 0 here.
	 */
	public static int[] APPROVAL_STATUS_WEIGHT = null ;
    
	static {
		// Runs once when the class is initialized, before any field of the class is read. It
		// builds the summary table first and then the approval table. Both tables have 512 slots,
		// so any status code added later must stay within 0..511 to be looked up without an
		// exception.
		STATUS_SUMMARY_WEIGHT = new int[512] ;
		// A new int array is already zero-filled in Java. This loop restates the default weight of
		// 0 for every code the assignments below do not list.
		for (int ii = 0 ; ii < STATUS_SUMMARY_WEIGHT.length ; ii++) {
			STATUS_SUMMARY_WEIGHT[ii] = 0 ;
		}
		// Retrieval, missing file, empty slot, every running code and every error code get a
		// weight equal to their own code. They therefore rank highest, from 100 down to 31, and
		// the two orders agree within this group.
		STATUS_SUMMARY_WEIGHT[STATUS_WAITING_FOR_RETRIEVAL] = 100 ;
		STATUS_SUMMARY_WEIGHT[STATUS_FILE_MISSING] = 51 ;
		STATUS_SUMMARY_WEIGHT[STATUS_PAGESLOT_EMPTY] = 50 ;
		STATUS_SUMMARY_WEIGHT[STATUS_PREFLIGHT_RUNNING] = 48 ;
		STATUS_SUMMARY_WEIGHT[STATUS_NORMALIZE_RUNNING] = 47 ;
		STATUS_SUMMARY_WEIGHT[STATUS_PROOF_RUNNING] = 46 ;
		STATUS_SUMMARY_WEIGHT[STATUS_APPROVAL_RUNNING] = 45 ;
		STATUS_SUMMARY_WEIGHT[STATUS_IMPOSE_APPROVAL_RUNNING] = 44 ;
		STATUS_SUMMARY_WEIGHT[STATUS_RIP_RUNNING] = 43 ;
		STATUS_SUMMARY_WEIGHT[STATUS_EXPOSE_RUNNING] = 42 ;
		STATUS_SUMMARY_WEIGHT[STATUS_TASK_RUNNING] = 41 ;
		STATUS_SUMMARY_WEIGHT[STATUS_PREFLIGHT_ERROR] = 37 ;
		STATUS_SUMMARY_WEIGHT[STATUS_NORMALIZE_ERROR] = 36 ;
		STATUS_SUMMARY_WEIGHT[STATUS_PROOF_ERROR] = 35 ;
		STATUS_SUMMARY_WEIGHT[STATUS_APPROVAL_ERROR] = 34 ;
		STATUS_SUMMARY_WEIGHT[STATUS_RIP_ERROR] = 33 ;
		STATUS_SUMMARY_WEIGHT[STATUS_EXPOSE_ERROR] = 32 ;
		STATUS_SUMMARY_WEIGHT[STATUS_TASK_ERROR] = 31 ;
		// Warnings are remapped into 21..27 in a fixed stage order, preflight highest and task
		// lowest, regardless of their codes. For example, STATUS_RIP_WARNING has code 29 but
		// weight 23, and STATUS_PREFLIGHT_WARNING has code 18 but weight 27, so a preflight
		// warning outranks a RIP warning.
		STATUS_SUMMARY_WEIGHT[STATUS_PREFLIGHT_WARNING] = 27 ;
		STATUS_SUMMARY_WEIGHT[STATUS_NORMALIZE_WARNING] = 26 ;
		STATUS_SUMMARY_WEIGHT[STATUS_PROOF_WARNING] = 25 ;
		STATUS_SUMMARY_WEIGHT[STATUS_APPROVAL_WARNING] = 24 ;
		STATUS_SUMMARY_WEIGHT[STATUS_RIP_WARNING] = 23 ;
		STATUS_SUMMARY_WEIGHT[STATUS_EXPOSE_WARNING] = 22 ;
		STATUS_SUMMARY_WEIGHT[STATUS_TASK_WARNING] = 21 ;
		// STATUS_NO_STATUS (code 0) weighs 19. That places it above every OK result (11..18) but
		// below every warning (21..27), so in this table a missing status outweighs any success.
		STATUS_SUMMARY_WEIGHT[STATUS_NO_STATUS] = 19 ;
		// OK results sit in 11..18 in a different stage order than the warnings: task at 18, then
		// preflight, normalize, proof, approval, impose-proof approval, RIP, and expose lowest at
		// 11.
		STATUS_SUMMARY_WEIGHT[STATUS_TASK_OK] = 18 ;
		STATUS_SUMMARY_WEIGHT[STATUS_PREFLIGHT_OK] = 17 ;
		STATUS_SUMMARY_WEIGHT[STATUS_NORMALIZE_OK] = 16 ;
		STATUS_SUMMARY_WEIGHT[STATUS_PROOF_OK] = 15 ;
		STATUS_SUMMARY_WEIGHT[STATUS_APPROVAL_OK] = 14 ;
		STATUS_SUMMARY_WEIGHT[STATUS_IMPOSEPROOF_APPROVAL_OK] = 13 ;
		STATUS_SUMMARY_WEIGHT[STATUS_RIP_OK] = 12 ;
		STATUS_SUMMARY_WEIGHT[STATUS_EXPOSE_OK] = 11 ;
		// STATUS_PLATE_NOT_AVAILABLE is stored here and again on the next line, and the later
		// store wins. Its effective weight is 2, which ranks above STATUS_PAGE_BLANK at 1 and
		// below every OK weight.
		STATUS_SUMMARY_WEIGHT[STATUS_PLATE_NOT_AVAILABLE] = 3 ;
		STATUS_SUMMARY_WEIGHT[STATUS_PLATE_NOT_AVAILABLE] = 2 ;
		// STATUS_PAGE_BLANK weighs 1, the lowest non-zero weight, so a blank page only outranks
		// codes that are absent from the table.
		STATUS_SUMMARY_WEIGHT[STATUS_PAGE_BLANK] = 1 ;
		
		// Approval weights use their own scale: retrieval 100, missing file 61, empty slot 60,
		// approval running 52..53, approval results 41..44, and blank page and no status at the
		// bottom. Only these eleven codes are non-zero. Preflight, normalize, proof, RIP, expose
		// and task codes all weigh 0 here.
		APPROVAL_STATUS_WEIGHT = new int[512] ;
		for (int ii = 0 ; ii < APPROVAL_STATUS_WEIGHT.length ; ii++) {
			APPROVAL_STATUS_WEIGHT[ii] = 0 ;
		}
		// STATUS_WAITING_FOR_RETRIEVAL gets 100 in both tables, the highest weight in each.
		APPROVAL_STATUS_WEIGHT[STATUS_WAITING_FOR_RETRIEVAL] = 100 ;
		APPROVAL_STATUS_WEIGHT[STATUS_FILE_MISSING] = 61 ;
		APPROVAL_STATUS_WEIGHT[STATUS_PAGESLOT_EMPTY] = 60 ;
		// Plain approval running (53) outranks impose approval running (52). Both are above every
		// approval result, so a running approval ranks over a finished one.
		APPROVAL_STATUS_WEIGHT[STATUS_APPROVAL_RUNNING] = 53 ;
		APPROVAL_STATUS_WEIGHT[STATUS_IMPOSE_APPROVAL_RUNNING] = 52 ;
		// Error (44) outranks warning (43), which outranks both OK results. The impose-proof
		// approval OK (42) sits above plain approval OK (41).
		APPROVAL_STATUS_WEIGHT[STATUS_APPROVAL_ERROR] = 44 ;
		APPROVAL_STATUS_WEIGHT[STATUS_APPROVAL_WARNING] = 43 ;
        APPROVAL_STATUS_WEIGHT[STATUS_IMPOSEPROOF_APPROVAL_OK] = 42 ;
        APPROVAL_STATUS_WEIGHT[STATUS_APPROVAL_OK] = 41 ;
		// Here STATUS_PAGE_BLANK (2) outranks STATUS_NO_STATUS (1). The summary table has the
		// reverse order, with no status at 19 and a blank page at 1.
		APPROVAL_STATUS_WEIGHT[STATUS_PAGE_BLANK] = 2 ;
		APPROVAL_STATUS_WEIGHT[STATUS_NO_STATUS] = 1 ;	
		} 

    /**
     * Layer type codes 0..3 correspond by suffix to the LAYER_NAME_ texts below. Code 0 goes with
     * the text original rather than default.
     */
    public static final int LAYER_TYPE_DEFAULT = 0 ;
    public static final int LAYER_TYPE_MASTER = 1 ;
    public static final int LAYER_TYPE_VARIANT = 2 ;
    public static final int LAYER_TYPE_DIFFERENCE = 3 ;
    
    public static final String LAYER_NAME_DEFAULT = "original" ;
    public static final String LAYER_NAME_MASTER = "master" ;
    public static final String LAYER_NAME_VARIANT = "variant" ;
    public static final String LAYER_NAME_DIFFERENCE = "difference" ;
    
    /**
     * Approval status codes start at 1 and there is no code 0, so a zero value matches none of
     * them. Content and imposition variants alternate in pairs (2/3, 4/5, 6/7, 8/9, 10/11), with
     * content even and imposition odd. Codes 12 to 14 have no imposition counterpart.
     */
    public static final int APPROVAL_STATUS_NO_PROOF = 1 ;
    public static final int APPROVAL_STATUS_CONTENT_OK = 2 ;
    public static final int APPROVAL_STATUS_IMPOSITION_OK = 3 ;
    public static final int APPROVAL_STATUS_CONTENT_WARNING = 4 ;
    public static final int APPROVAL_STATUS_IMPOSITION_WARNING = 5 ;
    public static final int APPROVAL_STATUS_CONTENT_ERROR = 6 ;
    public static final int APPROVAL_STATUS_IMPOSITION_ERROR = 7 ;
    public static final int APPROVAL_STATUS_CONTENT_RUNNING = 8 ;
    public static final int APPROVAL_STATUS_IMPOSITION_RUNNING = 9 ;
    public static final int APPROVAL_STATUS_CONTENT_NO_APPROVAL = 10 ;
    public static final int APPROVAL_STATUS_IMPOSITION_NO_APPROVAL = 11 ;
    public static final int APPROVAL_STATUS_CONTENT_INVALID = 12 ;
    public static final int APPROVAL_STATUS_PAGESLOT_EMPTY = 13 ;
    public static final int APPROVAL_STATUS_PAGE_MISSING = 14 ;
    
    /**
     * Each task name here matches a stage in the STATUS_ codes, for example TASK_RIP and
     * STATUS_RIP_OK. String matching is case-sensitive, so the text is Rip, not RIP.
     */
    public static final String TASK_APPROVAL = "Approval" ;
    public static final String TASK_NORMALIZE = "Normalize" ;
    public static final String TASK_PREFLIGHT = "Preflight" ;
    public static final String TASK_PROOF = "Proof" ;
    public static final String TASK_TASK = "Task" ;
    public static final String TASK_EXPOSE = "Expose" ;
    public static final String TASK_RIP = "Rip" ;    
    
    /**
     * Task result codes 0..5 are consecutive. TASK_STATUS_OK is 0 while TASK_STATUS_NO_STATUS is
     * -1, so an unset status is distinct from success.
     */
    public static final int TASK_STATUS_OK = 0 ;
    public static final int TASK_STATUS_WARNING = 1 ;
    public static final int TASK_STATUS_CHAINFAILED = 2 ;
    public static final int TASK_STATUS_ERROR = 3 ;
    public static final int TASK_STATUS_EXCEPTION = 4 ;
    public static final int TASK_STATUS_CANCELED = 5 ;
    
    /**
     * TASK_STATUS_ASYNC (127) and TASK_STATUS_RUNNING (256) lie outside 0..5. A range test over
     * the result codes therefore excludes them.
     */
    public static final int TASK_STATUS_ASYNC = 127 ;
    public static final int TASK_STATUS_RUNNING = 256 ;
    public static final int TASK_STATUS_NO_STATUS = -1 ;
    
    /**
     * The text starts with a dot, so joining it after another name yields a dotted name in the
     * same style as the Type.Property keys below.
     */
    public static final String TASK_STAGE_EXECUTED_SUFFIX = ".FastTrack.Executed" ;

	/**
	 * Many INFO_ keys use these type texts as their prefix, for example TYPE_PAGESLOT and
	 * PageSlot.Id. The texts are case-sensitive, so mixed-case names such as BarCode and
	 * PlateBarCode must be used exactly as written.
	 */
	public static final String TYPE_FILEPROXY = "FileProxy" ;
	public static final String TYPE_INCOMINGFILE = "IncomingFile" ;
	public static final String TYPE_LAYER = "Layer" ;
	public static final String TYPE_NORMALIZEDFILE = "NormalizedFile" ;
	public static final String TYPE_PAGE = "Page" ;
	public static final String TYPE_IMPOSITION = "Imposition" ;
	public static final String TYPE_IMPOSITIONLAYER = "ImpositionLayer" ;
	public static final String TYPE_BOOK = "Book" ;
	public static final String TYPE_READERSPREAD = "ReaderSpread" ;
	public static final String TYPE_PAGESLOT = "PageSlot" ;
	public static final String TYPE_PAGESLOTLAYER = "PageSlotLayer" ;
	public static final String TYPE_PAGEASSIGNMENT = "PageAssignment" ;
	public static final String TYPE_PROOFSET = "ProofSet" ;
	public static final String TYPE_PROOFFILESET = "ProofFileSet" ;
	public static final String TYPE_PROOFPAGE = "ProofPage" ;
	public static final String TYPE_TASKHISTORY = "TaskHistory" ;
	public static final String TYPE_HISTORYELEMENT =  "HistoryElement" ;
	public static final String TYPE_TASKCOMMENT =  "TaskComment" ;
	public static final String TYPE_PRINTGROUP = "PrintGroup" ;
	public static final String TYPE_SHEET = "Sheet" ;
	public static final String TYPE_SHEETSIDE = "SheetSide" ;
	public static final String TYPE_FLAT = "Flat" ;
	public static final String TYPE_SHEETMARK = "SheetMark" ;
	public static final String TYPE_BARCODE = "BarCode" ;
	public static final String TYPE_COLLATEDEFINITION = "CollateDefinition" ;
	public static final String TYPE_PAGEMARK = "PageMark" ;
	public static final String TYPE_TRANSFORMMATRIX = "TransformMatrix" ;
	public static final String TYPE_CREEPDEFINITION = "CreepDefinition" ;
	public static final String TYPE_SEPARATION = "Separation" ;
	public static final String TYPE_RIPPEDPLATE = "RippedPlate" ;
	public static final String TYPE_EXPOSEDPLATE = "ExposedPlate" ;
	public static final String TYPE_SIGNATURE = "Signature" ;
	public static final String TYPE_SECTION = "Section" ;
	public static final String TYPE_INK = "Ink" ;
	public static final String TYPE_JOBLOG = "JobLog" ;
	public static final String TYPE_THUMBNAILCACHE = "ThumbnailCache" ;
	public static final String TYPE_PAPERDEF = "PaperDef" ;
	public static final String TYPE_PLATEDEF = "PlateDef" ;
	public static final String TYPE_PLATE = "Plate" ;
	public static final String TYPE_COMMENT = "Comment" ;
	public static final String TYPE_JOBPARAMETER = "JobParameter" ;
	public static final String TYPE_PLATEBARCODE = "PlateBarCode" ;
	public static final String TYPE_SHEETSLOT = "SheetSlot" ;
	public static final String TYPE_CACHEDSTATUS = "CachedStatus" ;
	public static final String TYPE_PRODUCT = "Product" ;
	public static final String TYPE_PRODUCTUSAGE = "ProductUsage" ;
	public static final String TYPE_PRODUCTPART = "ProductPart" ;

	/**
	 * Each relation text has the form Global.<Parent>2<Child>, joining two of the type names above
	 * with the digit 2, such as Imposition2Books or Sheet2SheetSides.
	 */
	public static final String GLOBALINFO_IMPOSITION2IMPOSITIONLAYERS = "Global.Imposition2ImpositionLayers" ;
	public static final String GLOBALINFO_IMPOSITION2BOOKS = "Global.Imposition2Books" ;
	public static final String GLOBALINFO_BOOK2PAGESLOTS = "Global.Book2PageSlots" ;
	public static final String GLOBALINFO_PAGESLOT2PAGESLOTLAYERS = "Global.PageSlot2PageSlotLayer2" ;
	public static final String GLOBALINFO_IMPOSITIONLAYER2PAGESLOTLAYERS = "Global.ImpositionLayer2PageSlotLayers" ;
	public static final String GLOBALINFO_INCOMINGFILE2LAYERS = "Global.IncomingFile2Layers" ;
	public static final String GLOBALINFO_LAYER2PAGES = "Global.Layer2Pages" ;
	public static final String GLOBALINFO_IMPOSITION2PRINTGROUPS = "Global.Imposition2PrintGroups" ;
	public static final String GLOBALINFO_PRINTGROUP2SHEETS = "Global.PrintGroup2Sheets" ;
	public static final String GLOBALINFO_SHEET2SHEETSIDES = "Global.Sheet2SheetSides" ;
	public static final String GLOBALINFO_SHEETSIDE2SEPARATIONS = "Global.SheetSide2Separations" ;
	public static final String GLOBALINFO_SHEETSIDE2PLATES = "Global.SheetSide2Plates" ;
	public static final String GLOBALINFO_FLAT2PLATES = "Global.Flat2Plates" ;
    public static final String GLOBALINFO_PROOFSET2PROOFFILESETS = "Global.ProofSet2ProofFileSets" ;
	
	/**
	 * Keys prefixed Ftd. are not tied to a single type name. The Page.-prefixed keys below repeat
	 * the same size and margin properties (VSize, HSize and four margins) under the page type.
	 */
	public static final String INFO_PAGE_INDEX = "Ftd.PageIndex" ;
	public static final String INFO_PAGE_NAME = "Ftd.PageName" ;
	public static final String INFO_TYPE = "Ftd.Type" ;
	public static final String INFO_VSIZE = "Ftd.VSize" ;
	public static final String INFO_HSIZE = "Ftd.HSize" ;
	public static final String INFO_TOPMARGIN = "Ftd.TopMargin" ;
	public static final String INFO_BOTTOMMARGIN = "Ftd.BottomMargin" ;
	public static final String INFO_LEFTMARGIN = "Ftd.LeftMargin" ;
	public static final String INFO_RIGHTMARGIN = "Ftd.RightMargin" ;

	/**
	 * Per-type keys use the form Type.Property. Lookups match on the exact string, so a key must
	 * be reproduced letter for letter, including case.
	 */
	public static final String INFO_INCOMINGFILE_ID = "IncomingFile.Id" ;
	public static final String INFO_INCOMINGFILE_URL = "IncomingFile.Url" ;
	public static final String INFO_INCOMINGFILE_PID = "IncomingFile.PID" ;
	public static final String INFO_INCOMINGFILE_TYPE = "IncomingFile.Type" ;

    public static final String INFO_NORMALIZEDFILE_ID = "NormalizedFile.Id" ;
    public static final String INFO_NORMALIZEDFILE_URL = "NormalizedFile.Url" ;
	public static final String INFO_NORMALIZEDFILE_TYPE = "NormalizedFile.Type" ;

	/**
	 * Layer keys include Layer.Type. Its companion codes are the LAYER_TYPE_ values above, and
	 * Layer.Name pairs with the LAYER_NAME_ texts.
	 */
	public static final String INFO_LAYER_ID = "Layer.Id" ;
	public static final String INFO_LAYER_NAME = "Layer.Name" ;
	public static final String INFO_LAYER_PID = "Layer.PID" ;
	public static final String INFO_LAYER_TYPE = "Layer.Type" ;

	public static final String INFO_PAGE_ID = "Page.Id" ;
	public static final String INFO_PAGE_PID = "Page.PID" ;
	public static final String INFO_PAGE_INCOMINGPAGE_INDEX = "Page.IncomingPageIndex" ;
	public static final String INFO_PAGE_NORMALIZEDPAGE_INDEX = "Page.NormalizedPageIndex" ;
	public static final String INFO_PAGE_STATUS = "Page.Status" ;
	public static final String INFO_PAGE_INCOMINGPAGE_NAME = "Page.IncomingPageName" ;
	public static final String INFO_PAGE_NORMALIZEDPAGE_NAME = "Page.NormalizedPageName" ;
    public static final String INFO_PAGE_NR_ASSIGNMENTS = "Page.NrAssignments" ;
	public static final String INFO_PAGE_INKS = "Page.Inks" ;
	public static final String INFO_PAGE_VSIZE = "Page.VSize" ;
	public static final String INFO_PAGE_HSIZE = "Page.HSize" ;
	public static final String INFO_PAGE_TOPMARGIN = "Page.TopMargin" ;
	public static final String INFO_PAGE_BOTTOMMARGIN = "Page.BottomMargin" ;
	public static final String INFO_PAGE_LEFTMARGIN = "Page.LeftMargin" ;
	public static final String INFO_PAGE_RIGHTMARGIN = "Page.RightMargin" ;

	public static final String INFO_IMPOSITION_ID = "Imposition.Id" ;
	public static final String INFO_IMPOSITION_NAME = "Imposition.Name" ;
	public static final String INFO_IMPOSITION_PID = "Imposition.PID" ;
    public static final String INFO_IMPOSITION_FILE_URL = "Imposition.ImpUrl" ;
	public static final String INFO_IMPOSITION_COMMENT = "Imposition.Comment" ;
	public static final String INFO_IMPOSITION_MERGE_WITH_BACKGROUND = "Imposition.MergeWithBg" ;
    public static final String INFO_IMPOSITION_USE_CASE = "Imposition.UseCase" ;
	public static final String INFO_IMPOSITION_HAS_BACKGROUND = "Imposition.HasBackground" ;
    public static final String INFO_IMPOSITION_VARIANT_INK = "Imposition.VariantInk" ;
	public static final String INFO_IMPOSITION_TYPE = "Imposition.Type" ;
	public static final String INFO_IMPOSITION_MODE = "Imposition.Mode" ;
	public static final String INFO_IMPOSITION_TEMPLATE = "Imposition.Template" ;
	public static final String INFO_IMPOSITION_VISIBLE = "Imposition.IsVisible" ;
	public static final String INFO_IMPOSITION_UPTODATE = "Imposition.UpToDate" ;
	public static final String INFO_IMPOSITION_LOCKED = "Imposition.Locked" ;

	public static final String INFO_BOOK_ID = "Book.Id" ;
	public static final String INFO_BOOK_NAME = "Book.Name" ;
	public static final String INFO_BOOK_COMMENT = "Book.Comment" ;
	public static final String INFO_BOOK_VTRIM = "Book.VTrim" ;
	public static final String INFO_BOOK_HTRIM = "Book.HTrim" ;
	public static final String INFO_BOOK_INDEX = "Book.Index" ;
	public static final String INFO_BOOK_NRPAGES = "Book.NrPages" ;
	/**
	 * These per-book keys share the Book. prefix with the job parameter texts
	 * JOBPARAM_DEFAULT_PAGE_ASSIGNMENT and its offset. Their texts differ, so the two kinds of key
	 * never collide in a lookup.
	 */
	public static final String INFO_BOOK_PAGE_ASSIGNMENT_REGEXP = "Book.PageAssRegexp" ;
	public static final String INFO_BOOK_PAGE_ASSIGNMENT_OFFSET = "Book.PageAssOffset" ;
	public static final String INFO_BOOK_ORDERED = "Book.Ordered" ;

	public static final String INFO_IMPOSITIONLAYER_ID = "ImpositionLayer.Id" ;
	public static final String INFO_IMPOSITIONLAYER_NAME = "ImpositionLayer.Name" ;
	public static final String INFO_IMPOSITIONLAYER_INDEX = "ImpositionLayer.Index" ;
	public static final String INFO_IMPOSITIONLAYER_IS_BACKGROUND = "ImpositionLayer.IsBackground" ;
	public static final String INFO_IMPOSITIONLAYER_ORDERED = "ImpositionLayer.Ordered" ;

	public static final String INFO_READERSPREAD_ID = "ReaderSpread.Id" ;
	public static final String INFO_READERSPREAD_SPREAD_NUMBER = "ReaderSpread.SpreadNumber" ;
	public static final String INFO_READERSPREAD_BEGIN_INDEX = "ReaderSpread.BeginIndex" ;
	public static final String INFO_READERSPREAD_END_INDEX = "ReaderSpread.EndIndex" ;

	public static final String INFO_PAGESLOT_ID = "PageSlot.Id" ;
	public static final String INFO_PAGESLOT_BEGIN_INDEX = "PageSlot.BeginIndex" ;
    public static final String INFO_PAGESLOT_FOLIO = "PageSlot.Folio" ;
	public static final String INFO_PAGESLOT_FOLIO_PREFIX = "PageSlot.FolioPrefix" ;
	public static final String INFO_PAGESLOT_FOLIO_SUFIX = "PageSlot.FolioSufix" ;
	public static final String INFO_PAGESLOT_COMMENT = "PageSlot.Comment" ;
	public static final String INFO_PAGESLOT_PAGE_INDEX = "PageSlot.PageIndex" ;
	public static final String INFO_PAGESLOT_SPREAD_INDEX = "PageSlot.SpreadIndex" ;

    public static final String INFO_PAGESLOTLAYER_ID = "PageSlotLayer.Id" ;
    public static final String INFO_PAGESLOTLAYER_PID = "PageSlotLayer.PID" ;
	public static final String INFO_PAGESLOTLAYER_STATUS = "PageSlotLayer.Status" ;
	public static final String INFO_PAGESLOTLAYER_ASSIGNMENT_INDEX = "PageSlotLayer.AssignmentIndex" ;
	public static final String INFO_PAGESLOTLAYER_REALIZED_BY = "PageSlotLayer.RealizedBy" ;
	public static final String INFO_PAGESLOTLAYER_PLANNED_BY = "PageSlotLayer.PlannedBy" ;

	public static final String INFO_PAGEASSIGNMENT_ID = "PageAssignment.Id" ;
	public static final String INFO_PAGEASSIGNMENT_IS_BLANK = "PageAssignment.IsBlank" ;
	public static final String INFO_PAGEASSIGNMENT_IS_EMPTY = "PageAssignment.IsEmpty" ;
	/**
	 * PageAssignment.Page.Id contains two dots, unlike most keys. Splitting it at the first dot
	 * gives PageAssignment and Page.Id, and splitting it at the last dot gives PageAssignment.Page
	 * and Id.
	 */
	public static final String INFO_PAGEASSIGNMENT_PAGE_ID = "PageAssignment.Page.Id" ;
	public static final String INFO_PAGEASSIGNMENT_NORMALIZEDFILE_URL = "PageAssignment.NormalizedFileUrl" ;
	public static final String INFO_PAGEASSIGNMENT_NORMALIZEDFILE_PAGE_INDEX = "PageAssignment.NormalizedFilePageIndex" ;
	public static final String INFO_PAGEASSIGNMENT_INCOMINGFILE_URL = "PageAssignment.IncomingFileUrl" ;
	public static final String INFO_PAGEASSIGNMENT_INCOMINGFILE_PAGE_NAME = "PageAssignment.IncomingFilePageName" ;
	public static final String INFO_PAGEASSIGNMENT_NR_SLOTS = "PageAssignment.NrSlots" ;

	public static final String INFO_PROOFSET_ID = "ProofSet.Id" ;
	public static final String INFO_PROOFSET_NAME = "ProofSet.Name" ;
    public static final String INFO_PROOFSET_PID = "ProofSet.PID" ;
    public static final String INFO_PROOFSET_IMP_URL = "ProofSet.ImpURL" ;
    public static final String INFO_PROOFSET_IMP_SMART_ID = "ProofSet.ImpSmartId" ;
    public static final String INFO_PROOFSET_LASTMODIFIED = "ProofSet.LastModified" ;
	public static final String INFO_PROOFSET_TYPE = "ProofSet.Type" ;
    
    public static final String INFO_PROOFFILESET_ID = "ProofFileSet.Id" ;
    public static final String INFO_PROOFFILESET_PID = "ProofFileSet.PID" ;
    public static final String INFO_PROOFFILESET_PAGEINDEXINPROOFFILE = "ProofFileSet.PageIndexInProofFile" ;
    public static final String INFO_PROOFFILESET_PAGEINDEXINTHUMBFILE = "ProofFileSet.PageIndexInThumbFile" ;
    public static final String INFO_PROOFFILESET_DESCRIPTION_URL = "ProofFileSet.DescriptionUrl" ;
    public static final String INFO_PROOFFILESET_THUMBNAIL_URL = "ProofFileSet.ThumbNailUrl" ;
    public static final String INFO_PROOFFILESET_URL = "ProofFileSet.Url" ;
	public static final String INFO_PROOFFILESET_STATUS = "ProofFileSet.Status" ;
    public static final String INFO_PROOFFILESET_NR_PAGES = "ProofFileSet.NrPages" ;
    public static final String INFO_PROOFFILESET_FOLIOS = "ProofFileSet.Folios" ;
    public static final String INFO_PROOFFILESET_VSIZE = "ProofFileSet.VSize" ;
    public static final String INFO_PROOFFILESET_HSIZE = "ProofFileSet.HSize" ;    

    public static final String INFO_PROOFPAGE_ID = "ProofPage.Id" ;
    public static final String INFO_PROOFPAGE_PID = "ProofPage.PID" ;
    public static final String INFO_PROOFPAGE_SMART_ID = "ProofPage.SmartId" ;
    public static final String INFO_PROOFPAGE_STATUS = "ProofPage.Status" ;
    public static final String INFO_PROOFPAGE_VERTICAL_CENTER = "ProofPage.VCenter" ;
    public static final String INFO_PROOFPAGE_HORIZONTAL_CENTER = "ProofPage.HCenter" ;

	/**
	 * Print group keys mix singular and plural property names. For example, the sections key text
	 * is PrintGroup.Section, not PrintGroup.Sections, so the constant must be used rather than a
	 * text built from its name.
	 */
	public static final String INFO_PRINTGROUP_ID = "PrintGroup.Id" ;
    public static final String INFO_PRINTGROUP_INDEX = "PrintGroup.Index" ;
    public static final String INFO_PRINTGROUP_NAME = "PrintGroup.Name" ;
	public static final String INFO_PRINTGROUP_WORK_METHOD = "PrintGroup.WorkMethod" ;
	public static final String INFO_PRINTGROUP_DESCRIPTION = "PrintGroup.Description" ;
	public static final String INFO_PRINTGROUP_SIGNATURES = "PrintGroup.Signatures" ;
	public static final String INFO_PRINTGROUP_SECTIONS = "PrintGroup.Section" ;
	public static final String INFO_PRINTGROUP_COMMENTS = "PrintGroup.Comments" ;

	public static final String INFO_SIGNATURE_ID = "Signature.Id" ;
    public static final String INFO_SIGNATURE_PID = "Signature.PID" ;
    public static final String INFO_SIGNATURE_NAME = "Signature.Name" ;
	public static final String INFO_SIGNATURE_URL = "Signature.Url" ;

	public static final String INFO_SECTION_ID = "Section." ;
    public static final String INFO_SECTION_PID = "Section.PID" ;
    public static final String INFO_SECTION_NUMBER = "Section.Number" ;
	public static final String INFO_SECTION_SID = "Section.Sid" ;
	
	public static final String INFO_SHEET_ID = "Sheet.Id" ;
    public static final String INFO_SHEET_INDEX = "Sheet.Index" ;
    public static final String INFO_SHEET_NAME = "Sheet.Name" ;
    public static final String INFO_SHEET_JDF_SHEET_NAME = "Sheet.JdfSheetName" ;
    public static final String INFO_SHEET_JDF_SIGNATURE_NAME = "Sheet.JdfSignatureName" ;
    public static final String INFO_SHEET_WEB = "Sheet.Web" ;
 
	public static final String INFO_PLATEDEF_ID = "PlateDef.Id" ;
    public static final String INFO_PLATEDEF_URL = "PlateDef.Url" ;
    public static final String INFO_PLATEDEF_NAME = "PlateDef.Name" ;
    public static final String INFO_PLATEDEF_PID = "PlateDef.PID" ;
	public static final String INFO_PLATEDEF_WIDTH = "PlateDef.Width" ;
	public static final String INFO_PLATEDEF_HEIGHT = "PlateDef.Height" ;

    public static final String INFO_PAPERDEF_ID = "PaperDef.Id" ;
    public static final String INFO_PAPERDEF_PID = "PaperDef.PID" ;
	public static final String INFO_PAPERDEF_NAME = "PaperDef.Name" ;
	public static final String INFO_PAPERDEF_WIDTH = "PaperDef.Width" ;
	public static final String INFO_PAPERDEF_HEIGHT = "PaperDef.height" ;
	
	public static final String INFO_SHEETSIDE_ID = "SheetSide.Id" ;
	public static final String INFO_SHEETSIDE_SIDE = "SheetSide.Side" ;

	public static final String INFO_SHEETSIDE_LAYERTHUMBNAILS = "SheetSide.LayerThumbnails" ;

    public static final String INFO_SEPARATION_ID = "Separation.Id" ;
	public static final String INFO_SEPARATION_IS_DELIVERED = "Separation.IsDelivered" ;
    public static final String INFO_SEPARATION_IS_READY = "Separation.IsReady" ;
    public static final String INFO_SEPARATION_IS_COMPLETE = "Separation.IsComplete" ;
    public static final String INFO_SEPARATION_IS_NORMALIZED = "Separation.IsNormalized" ;
    public static final String INFO_SEPARATION_PLATE_IDS = "Separation.PlateIds" ;
    public static final String INFO_SEPARATION_REPLACED_BY_SEPARATION_ID = "Separation.ReplacedBySeparationId" ;
	public static final String INFO_SEPARATION_IS_VISIBLE = "Separation.IsVisible" ;
	public static final String INFO_SEPARATION_INK = "Separation.Ink" ;

	public static final String INFO_PLATE_ID = "Plate.Id" ;
    public static final String INFO_PLATE_VISIBLE = "Plate.Visible" ;
	public static final String INFO_PLATE_PID = "Plate.PID" ;
    public static final String INFO_PLATE_JDF_SEPARATION_NAME = "Plate.JdfSeparationName" ;
	public static final String INFO_PLATE_JDF_PART_VERSIONS = "Plate.JdfPartVersions" ;
	public static final String INFO_PLATE_NR_PLANNED_COPIES = "Plate.NrPlannedCopies" ;	
	public static final String INFO_PLATE_PLANNED_BY_PLATE_ID = "Plate.PlannedByPlateId" ;
	public static final String INFO_PLATE_REALIZED_BY_PLATE_ID = "Plate.RealizedByPlateId" ;
	public static final String INFO_PLATE_SEPARATION_IDS = "Plate.SeparationIds" ;
	public static final String INFO_PLATE_URL = "Plate.Url" ;
	public static final String INFO_PLATE_PAGE_INDEX = "Plate.PageIndex" ;
	public static final String INFO_PLATE_OUTDATED = "Plate.Outdated" ;
    public static final String INFO_PLATE_STATUS = "Plate.Status" ;
	public static final String INFO_PLATE_RIPPED_PLATES = "Plate.RippedPlates" ;
	public static final String INFO_PLATE_PREVIEW_URL = "Plate.PreviewUrl" ;
	public static final String INFO_PLATE_PREVIEW_PAGE_INDEX = "Plate.PreviewPageIndex" ;
	public static final String INFO_PLATE_PREVIEW_CHANGED = "Plate.PreviewChanged" ;
	public static final String INFO_PLATE_PREVIEW_PID = "Plate.PreviewPID" ;
	public static final String INFO_PLATE_INK = "Plate.Ink" ;

	public static final String INFO_RIPPEDPLATE_ID = "RippedPlate.Id" ;
    public static final String INFO_RIPPEDPLATE_PLATE_ID = "RippedPlate.PlateId" ;
    public static final String INFO_RIPPEDPLATE_PID = "RippedPlate.PID" ;
    public static final String INFO_RIPPEDPLATE_TASK_ID = "RippedPlate.TaskId" ;
	public static final String INFO_RIPPEDPLATE_CREATED = "RippedPlate.Created" ;
	public static final String INFO_RIPPEDPLATE_OUTDATED = "RippedPlate.Outdated" ;
	public static final String INFO_RIPPEDPLATE_PAGE_INDEX = "RippedPlate.PageIndex" ;
	public static final String INFO_RIPPEDPLATE_URL = "RippedPlate.Url" ;
	public static final String INFO_RIPPEDPLATE_EXPOSED_PLATES = "RippedPlate.ExposedPlates" ;
	public static final String INFO_RIPPEDPLATE_BARCODE = "RippedPlate.Barcode" ;

	public static final String INFO_EXPOSEDPLATE_ID = "ExposedPlate.Id" ;
	public static final String INFO_EXPOSEDPLATE_USER_ID = "ExposedPlate.Uid" ;
	/**
	 * The exposed-plate approval key's text is ExposedPlate.Status, and the user key is
	 * ExposedPlate.Uid. Neither text spells out its constant's name, so look them up only through
	 * the constants.
	 */
	public static final String INFO_EXPOSEDPLATE_APPROVAL_STATUS = "ExposedPlate.Status" ;

    public static final String INFO_FLAT_ID = "Flat.Id" ;
    public static final String INFO_FLAT_PLATE_IDS = "Flat.PlateIds" ;
    public static final String INFO_FLAT_JDF_PART_VERSION = "Flat.JdfPartVersion" ;

    /**
     * This text uses slash separators rather than the dots used by the INFO_ and GLOBALINFO_ keys.
     */
    public static final String CFS_TASK_CONTROLLERS = "FastTrack/Tasks/Controllers" ;
    
    public static final String CFS_CORRECTION_PROPERTY = "Correction" ;
    
    public static final String TASKCOMMENT_TASKHISTORY_ID = "TaskHistoryId" ;
    public static final String TASKCOMMENT_TEXT = "Text" ;
    public static final String TASKCOMMENT_TIMESTAMP = "TimeStamp" ;
    public static final String TASKCOMMENT_USER_ID = "UserId" ;
    public static final String TASKCOMMENT_VPOS = "VPos" ;
    public static final String TASKCOMMENT_HPOS = "HPos" ;
    
    /**
     * Message kind texts are upper case, while the MSG_ action texts below are capitalised words.
     * MSG_DELETE carries the text Remove, so a receiver matching on Delete would not see it.
     */
    public static final String INFO_MESSAGE = "INFO" ;
    public static final String UPDATE_MESSAGE = "UPDATE" ;
    public static final String PRODUCT_MESSAGE = "PRODUCT" ;
    public static final String SDB_MESSAGE = "SDB" ;
    
    public static final String MSG_CREATE = "Create" ;
    public static final String MSG_UPDATE = "Update" ;
    public static final String MSG_DELETE = "Remove" ;
    
    /**
     * Automation codes 0..5 are consecutive and NUMBER_OF_AUTOMATIONS is 6, one past the highest.
     * An array of that size indexed by these codes therefore has exactly one slot per automation.
     */
    public static final int AUTO_FILE_DELIVERED = 0 ;
    public static final int AUTO_PAGE_DELIVERED = 1 ;
    public static final int AUTO_SEPARATION_INCOMPLETE = 2 ;
    public static final int AUTO_SEPARATION_COMPLETE = 3 ;
    public static final int AUTO_SEPARATION_UNREADY = 4 ;
    public static final int AUTO_SEPARATION_READY = 5 ;

    public static final int NUMBER_OF_AUTOMATIONS = 6 ;

    /**
     * SDB_TYPE_STARTED is 0, so an int field left at its Java default reads as started.
     */
    public static final int SDB_TYPE_STARTED = 0 ;
    public static final int SDB_TYPE_OK = 1 ;
    public static final int SDB_TYPE_WARNING = 2 ;
    public static final int SDB_TYPE_ERROR = 3 ;
    
    /**
     * Action, source and condition codes each start at 0 and form separate groups with overlapping
     * values. For example, CERULE_ACTION_WARNING and CERULE_CONDITION_ERROR are both 1, so only
     * the field a value came from tells them apart.
     */
    public static final int CERULE_ACTION_NO_ACTION = 0 ;
    public static final int CERULE_ACTION_WARNING = 1 ;
    public static final int CERULE_ACTION_ERROR = 2 ;
    
    public static final int CERULE_SOURCE_CONTENTPROOF = 0 ;
    public static final int CERULE_SOURCE_IMPOSITIONPROOF = 1 ;
    
    public static final int CERULE_CONDITION_WARNING = 0 ;
    public static final int CERULE_CONDITION_ERROR = 1 ;
    public static final int CERULE_CONDITION_MISSING = 2 ;
    
    /**
     * These texts name the action, source and condition groups above plus an approval status. They
     * are plain words with no dot, unlike the INFO_ keys.
     */
    public static final String CERULE_CONFIG_KEY = "ControlledExposureRules" ;
    public static final String CERULE_KEYS_ACTION = "Action" ;
    public static final String CERULE_KEYS_SOURCE = "Source" ;
    public static final String CERULE_KEYS_CONDITION = "Condition" ;
    public static final String CERULE_KEYS_APPROVAL_STATUS = "ApprovalStatus" ;

    /**
     * PROOFTYPE_UNKNOWN is 0, so a zeroed field reads as unknown. Content and impose proofs are 1
     * and 2, which is the CERULE_SOURCE_ order (0 and 1) shifted up by one.
     */
    public static final int PROOFTYPE_UNKNOWN = 0 ;
    public static final int PROOFTYPE_CONTENT_PROOF = 1 ;
    public static final int PROOFTYPE_IMPOSE_PROOF = 2 ;
    
    
    
    /**
     * Two codes mean valid: CHECK_IMPOSITION_VALID (0) and CHECK_IMPOSITION_VALID_UPTODATE (8). A
     * test against 0 alone misses the up-to-date case, and codes 1 to 7 are the invalid outcomes.
     */
    public static final int CHECK_IMPOSITION_VALID = 0 ;
    public static final int CHECK_IMPOSITION_INVALID_IMPOSITION_NOT_EXISTS = 1 ;
    public static final int CHECK_IMPOSITION_INVALID_NO_IMP_FILE_ASSIGNED = 2 ;
    public static final int CHECK_IMPOSITION_INVALID_NO_SMART_ID_ASSIGNED = 3 ;
    public static final int CHECK_IMPOSITION_INVALID_IMP_FILE_NOT_MATCH = 4 ;
    public static final int CHECK_IMPOSITION_INVALID_SMART_ID_NOT_MATCH = 5 ;
    public static final int CHECK_IMPOSITION_INVALID = 6 ;
    public static final int CHECK_IMPOSITION_INVALID_IMP_FILE = 7;
    public static final int CHECK_IMPOSITION_VALID_UPTODATE = 8;

    
    
    
    /**
     * This group and the result groups after it use 0 for success and count other outcomes upward.
     * Values overlap between groups, so IMP2FT_FAILED and AUTOIMP_NO_TICKET are both 4 and must
     * not be compared across groups.
     */
    public static final int IMP2FT_EXECUTED_SUCCESSFULLY = 0;
    public static final int IMP2FT_IMPOSITION_NOT_EXISTS = 1;
    public static final int IMP2FT_NO_IMPOSITION_FILE = 2;
    public static final int IMP2FT_NO_TICKET = 3;
    public static final int IMP2FT_FAILED = 4;     
    public static final int IMP2FT_URL_NOT_MATCH = 5;

    
    /**
     * AUTOIMP_ codes 5 to 7 report a finished sync with OK, warning or error, after the setup
     * failures 1 to 4. AUTOIMP_FAILED (8) is the highest code in the group.
     */
    public static final int AUTOIMP_EXECUTED_SUCCESSFULLY = 0 ;
    public static final int AUTOIMP_IMPOSITION_NOT_EXISTS = 1 ;
    public static final int AUTOIMP_NO_JOB_FOLDER = 2 ;
    public static final int AUTOIMP_JDF_EXPORT_FAILED = 3 ;
    public static final int AUTOIMP_NO_TICKET = 4 ;
    public static final int AUTOIMP_SYNC_FINISHED_OK = 5 ;
    public static final int AUTOIMP_SYNC_FINISHED_WARNING = 6 ;
    public static final int AUTOIMP_SYNC_FINISHED_ERROR = 7 ;
    public static final int AUTOIMP_FAILED = 8 ;

    /**
     * Normalize results use the same pattern: 0 for success and 1 to 3 for the other outcomes.
     */
    public static final int NORMALIZE_EXECUTED_SUCCESSFULLY = 0 ;
    public static final int NORMALIZE_NO_JOB = 1 ;
    public static final int NORMALIZE_NO_TICKET = 2 ;
    public static final int NORMALIZE_FAILED = 3 ;
    
    
    /**
     * SHEET_SIDE_ puts back at 1 and front at 2, while the PRODUCTPART_ codes at the end put front
     * at 1 and back at 2. A value from one group cannot be used in place of the other.
     */
    public static final int SHEET_SIDE_UNKNOWN = 0 ;
    public static final int SHEET_SIDE_BACK = 1 ;
    public static final int SHEET_SIDE_FRONT = 2 ;
    
    /**
     * Work method codes run 0..5 with 0 for unknown, so an int left at its default reads as
     * unknown.
     */
    public static final int WORK_METHOD_UNKNOWN = 0 ;
	public static final int WORK_METHOD_TURN = 1 ;
	public static final int WORK_METHOD_TUMBLE = 2 ;
	public static final int WORK_METHOD_WORKTURN = 3 ;
	public static final int WORK_METHOD_WORKTUMBLE = 4 ;
	public static final int WORK_METHOD_SIMPLEX = 5 ;

    /**
     * Separation status values are single bits (1, 2, 4, 8), so they combine with OR. For example,
     * 1 | 2 = 3 marks delivered and ready, and (status & SEPARATION_STATUS_READY) != 0 tests one
     * flag alone.
     */
    public static final int SEPARATION_STATUS_DELIVERED = 1 ;
    public static final int SEPARATION_STATUS_READY = 2 ;
    public static final int SEPARATION_STATUS_COMPLETE = 4 ;
    public static final int SEPARATION_STATUS_NORMALIZED = 8 ;

    /**
     * The two dirty flags take the next bits, 16 and 32, so they share one int with the four
     * status bits without overlapping them.
     */
    public static final int DELIVERED_STATUS_DIRTY = 16 ;
    public static final int READY_STATUS_DIRTY = 32 ;

    /**
     * The mask is 16 | 32 = 48. For status 0x13 (delivered, ready and delivered dirty), status &
     * 48 gives 0x10, which is non-zero, so a recomputation is flagged when either dirty bit is
     * set.
     */
    public static final int SEPARATION_STATUS_NEED_COMPUTATION = DELIVERED_STATUS_DIRTY | READY_STATUS_DIRTY ;

    /**
     * Plate status aliases share the general code values, so a plate status indexes the same
     * weight slots. STATUS_PLATE_RIP_OK is 27 and weighs 12 in STATUS_SUMMARY_WEIGHT and 0 in
     * APPROVAL_STATUS_WEIGHT.
     */
    public static final int STATUS_PLATE_APPROVAL_ERROR = STATUS_APPROVAL_ERROR ;
	public static final int STATUS_PLATE_APPROVAL_WARNING = STATUS_APPROVAL_WARNING ;
	public static final int STATUS_PLATE_APPROVAL_OK = STATUS_APPROVAL_OK ;
	public static final int STATUS_PLATE_EXPOSE_ERROR = STATUS_EXPOSE_ERROR ;
	public static final int STATUS_PLATE_EXPOSE_WARNING = STATUS_EXPOSE_WARNING ;
	public static final int STATUS_PLATE_EXPOSE_OK = STATUS_EXPOSE_OK ;
	public static final int STATUS_PLATE_EXPOSE_RUNNING = STATUS_EXPOSE_RUNNING ;
	public static final int STATUS_PLATE_RIP_ERROR = STATUS_RIP_ERROR ;
	public static final int STATUS_PLATE_RIP_WARNING = STATUS_RIP_WARNING ;
	public static final int STATUS_PLATE_RIP_OK = STATUS_RIP_OK ;
	public static final int STATUS_PLATE_RIP_RUNNING = STATUS_RIP_RUNNING ;
	
	/**
	 * Plate change flags are single bits and combine with OR. For example, 0x0001 | 0x0020 =
	 * 0x0021 records an imposition change and a page-content change together.
	 * PLATE_CHANGED_PREVIEW uses 0x0100, so a mask of 0x00FF covers every other flag but not the
	 * preview.
	 */
	public static final int PLATE_CHANGED_IMPOSITION = 0x0001 ;
	public static final int PLATE_CHANGED_ASSIGNMENT = 0x0002 ;
	public static final int PLATE_CHANGED_PLATEINK = 0x0004 ;
	public static final int PLATE_CHANGED_SEPARATION = 0x0008 ;
	public static final int PLATE_CHANGED_PLANNING = 0x0010 ;
	public static final int PLATE_CHANGED_PAGECONTENT = 0x0020 ;
	public static final int PLATE_CHANGED_PREVIEW    = 0x0100 ;

    /* imposition file type */
    public static final int IMP_MODE_UNKNOWN = 0x0000 ;
    /**
     * Mode and type codes use 0 for unknown and 1 or 2 for the known kinds. Each known value is a
     * single bit, so equality and bit tests give the same answer here.
     */
    public static final int IMP_MODE_GRS = 0x0001 ;
    public static final int IMP_MODE_PDF = 0x0002 ;
	
	public static final int IMP_TYPE_UNKNOWN = 0x0000 ;
	public static final int IMP_TYPE_PLANNING = 0x0001 ;
	public static final int IMP_TYPE_REALIZATION = 0x0002 ;

    /**
     * Use case codes 1 to 4 are consecutive values, not bits. UC_MERGE_FG_AND_BG_VARIANT_INK is 3,
     * which equals UC_NO_BG_LAYER | UC_FG_CONTAINS_BG_VARIANT_INK, so these codes must be compared
     * with == and not tested with a bit mask.
     */
    public static final int NUMBER_OF_USE_CASES = 3 ;
	public static final int UC_NO_BG_LAYER = 0x0001 ;
	public static final int UC_FG_CONTAINS_BG_VARIANT_INK = 0x0002 ;
	public static final int UC_MERGE_FG_AND_BG_VARIANT_INK = 0x0003 ;
	public static final int UC_SEPARATE_FG_BG_VARIANT_INK = 0x0004 ;

    /**
     * Job parameter names mix plain words and dotted texts. Most Auto. entries come in pairs, a
     * setting name and the same name with a Ticket suffix, while the three Nothing entries have no
     * ticket partner.
     */
    public static final String JOBPARAM_USECASE = "UseCase" ;
	public static final String JOBPARAM_VARIANTINK_NAME = "VariantInk.Name" ;
	public static final String JOBPARAM_VARIANTINK_TYPE = "VariantInk.Type" ;
	public static final String JOBPARAM_PLATE_READY = "Plare.Ready" ;
	public static final String JOBPARAM_DEFAULT_PAGE_ASSIGNMENT = "Book.DefaultPageAssignmentRegExp" ;
	public static final String JOBPARAM_DEFAULT_PAGE_ASSIGNMENT_OFFSET = "Book.DefaultPageAssignmentOffset" ;
	public static final String JOBPARAM_PLATE_CREATEPREVIEW_TICKET = "Plate.CreatePreviewTicket" ;
	public static final String JOBPARAM_PLATE_EXPORTPLATE_TICKET = "Plate.ExportPlateTicket" ;
	/**
	 * LastPlatePid and PlateBarCodeCounter have no dot, unlike most job parameter names here.
	 */
	public static final String JOBPARAM_PLATE_LASTPID = "LastPlatePid" ;
	public static final String JOBPARAM_PLATE_LASTBARCODE = "PlateBarCodeCounter" ;
	public static final String JOBPARAM_AUTOASSIGNMENT_MODE= "Assignment.Mode" ;
	public static final String JOBPARAM_PAGE_REPLACEMENT_MODE = "Replacement.Mode" ;
	public static final String JOBPARAM_AUTO_NORM_NOTHING = "Auto.NormNothing" ;
	public static final String JOBPARAM_AUTO_PROOF_NOTHING = "Auto.ProofNothing" ;
    public static final String JOBPARAM_AUTO_EXPOSE_NOTHING = "Auto.ExposeNothing" ;
	public static final String JOBPARAM_AUTO_PAGE_DELIVERED = "Auto.PageDelivered" ;
	public static final String JOBPARAM_AUTO_PAGE_DELIVERED_TICKET = "Auto.PageDeliveredTicket" ;
	public static final String JOBPARAM_AUTO_PLATE_DELIVERED = "Auto.PlateDelivered" ;
	public static final String JOBPARAM_AUTO_PLATE_DELIVERED_TICKET = "Auto.PlateDeliveredTicket" ;
	public static final String JOBPARAM_AUTO_PLATE_READY = "Auto.PlateReady" ;
	public static final String JOBPARAM_AUTO_PLATE_READY_TICKET = "Auto.PlateReadyTicket" ;
	public static final String JOBPARAM_AUTO_VARIANT_DELIVERED = "Auto.VariantDelivered" ;
	public static final String JOBPARAM_AUTO_VARIANT_DELIVERED_TICKET = "Auto.VariantDeliveredTicket" ;
	public static final String JOBPARAM_AUTO_VARIANT_READY = "Auto.VariantReady" ;
	public static final String JOBPARAM_AUTO_VARIANT_READY_TICKET = "Auto.VariantReadyTicket" ;
	public static final String JOBPARAM_AUTO_IMPOSITION_DELIVERED = "Auto.ImpositionDelivered" ;
	public static final String JOBPARAM_AUTO_IMPOSITION_DELIVERED_TICKET = "Auto.ImpositionDeliveredTicket" ;
	public static final String JOBPARAM_AUTO_IMPOSITION_READY = "Auto.ImpositionReady" ;
	public static final String JOBPARAM_AUTO_IMPOSITION_READY_TICKET = "Auto.ImpositionReadyTicket" ;

	/**
	 * Preview result codes run 0..7 and then jump to 10 for CREATE_PLATE_PREVIEW_FAILED, so 8 and
	 * 9 match none of them.
	 */
	public static final int CREATE_PLATE_PREVIEW_EXECUTED_SUCCESSFULLY = 0 ;
    public static final int CREATE_PLATE_PREVIEW_NO_IMP_FILE = 1 ;
    public static final int CREATE_PLATE_PREVIEW_NO_JOB = 2 ;
    public static final int CREATE_PLATE_PREVIEW_NO_TICKET = 3 ;
	public static final int CREATE_PLATE_PREVIEW_NO_CONTENT = 4 ;
	public static final int CREATE_PLATE_PREVIEW_NO_INK = 5 ;
	public static final int CREATE_PLATE_PREVIEW_NOT_READY = 6 ;
	public static final int CREATE_PLATE_PREVIEW_NOT_DELIVERED = 7 ;
	public static final int CREATE_PLATE_PREVIEW_FAILED = 10 ;
	
	/**
	 * Status record field names are plain capitalised words with no type prefix. They can
	 * therefore share texts with other groups, for example Comment with TYPE_COMMENT.
	 */
	public static final String BGSTATUS_STATUS = "Status" ;
	public static final String BGSTATUS_TYPE = "Type" ;
	public static final String BGSTATUS_DATE = "Date" ;
	public static final String BGSTATUS_COMMENT = "Comment" ;
	public static final String BGSTATUS_TASKID = "TaskId" ;
	public static final String BGSTATUS_EXECUTIONSTATUS = "ExecutionStatus" ;
	public static final String BGSTATUS_TASKNAME = "TaskName" ;

	/**
	 * Plate-ready modes run 0..1 and NR_OF_PLATE_READY (2) is one past the highest, so the count
	 * can size an array indexed by mode.
	 */
	public static final int PLATE_READY_ALL_APPROVED = 0 ;
    public static final int PLATE_READY_NOTHING_REJECTED = 1 ;
   
    public static final int NR_OF_PLATE_READY = 2 ;
	
	/**
	 * Reassignment modes run 0..3 and NR_OF_PAGE_REASSIGN (4) is one past the highest, following
	 * the same count pattern as the plate-ready modes.
	 */
	public static final int PAGE_REASSIGN_ALWAYS = 0 ;
    public static final int PAGE_REASSIGN_NON_APPROVED = 1 ;
    public static final int PAGE_REASSIGN_WARNING = 2 ;
    public static final int PAGE_REASSIGN_REJECTED= 3 ;
    
    public static final int NR_OF_PAGE_REASSIGN = 4 ;

    public static final int ASSIGNMENT_NOREPLACE = 0;
    public static final int ASSIGNMENT_REPLACE = 1;
    
    /**
     * These texts share the upper-case style of UPDATE_MESSAGE. String matching is case-sensitive,
     * so UPDATE here and Update from MSG_UPDATE are different texts.
     */
    public static final String UPDATE_MSG_STATUS = "STATUS" ;
    public static final String UPDATE_MSG_INDEX = "INDEX" ;
    public static final String UPDATE_MSG_PROPERTY = "PROPERTY" ;
    public static final String UPDATE_MSG_ASSIGNMENT = "ASSIGNMENT" ;
    public static final String UPDATE_MSG_FULL = "FULL" ;
    
    /**
     * Service and event name texts are compared as exact strings, so SystemStartup and
     * Servicing_stopped must be matched with the case and underscore as written.
     */
    public static final String FASTTRACK_SERVICE = "FastTrack" ;
    public static final String FASTTRACK_START = "SystemStartup" ;
    public static final String FASTTRACK_STOP = "Servicing_stopped" ;
    
    /**
     * PRODUCTPART_NONE is 0, so an int left at its default reads as no part.
     */
    public static final int PRODUCTPART_NONE = 0 ;
    public static final int PRODUCTPART_FRONT = 1 ;
    public static final int PRODUCTPART_BACK = 2 ;
 }
