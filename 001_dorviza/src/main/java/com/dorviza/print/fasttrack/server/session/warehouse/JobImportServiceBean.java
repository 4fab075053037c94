package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.BarCode;
import com.dorviza.print.fasttrack.server.entity.BarCodeUtil;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.BookUtil;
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
import com.dorviza.print.fasttrack.server.entity.TransformMatrix;
import com.dorviza.print.fasttrack.server.entity.TransformMatrixUtil;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jboss.logging.Logger;

/**
 * Every import method shares the lookup tables and the job id and URL below as instance fields. An
 * import on this instance therefore works against whatever the entry point last stored in them,
 * and the entry points clear the tables at the start and at the end of each job.
 */
public class JobImportServiceBean implements SessionBean {
	/**
	 * Only compared with the version attribute of a fasttrack-job-data root; a different value
	 * logs a warning and the import still goes ahead with the same parsing code.
	 */
	private final static String CURRENT_XML_VERSION = "7.0.0";
	protected Logger logger = Logger.getLogger(JobImportService.class.getName());

	/**
	 * Set by the container through setSessionContext and handed to
	 * FastTrackException.rollbackAndCreateException whenever an import fails.
	 */
	protected SessionContext iSessionContext = null;

	/**
	 * Maps the id attribute (current format) or ID attribute (V1 format) of every element created
	 * so far to its entity. refId and _FK lookups read from it, so a reference only resolves when
	 * its target was registered earlier in the walk; otherwise the lookup yields null.
	 */
	private Hashtable iImportedElements = new Hashtable();

	/**
	 * Base against which getAttributeUrl resolves relative file references; while it is null, URL
	 * attributes are stored exactly as written.
	 */
	private BG_TURL iJobUrl = null;
	/**
	 * Passed as the job id to every create call of the current format; in the V1 methods a null
	 * value makes each row fall back to its own JID attribute.
	 */
	private String iJobId = null;

	/**
	 * Holds separations whose replacedBy target had not been imported yet. The key is the id of
	 * the missing replacement and the value is a Vector of the separations waiting for it,
	 * resolved when that replacement is imported.
	 */
	private Hashtable iSeparationsReplacedBy = new Hashtable();

	/**
	 * Accepts a null element so optional child elements such as Status or Source can be read
	 * directly; both an absent element and an absent attribute give null.
	 */
	private String getAttribute(Element xElement, String xAttributeName) {
		return xElement == null ? null : xElement.attributeValue(xAttributeName);
	}

	/**
	 * Same lookup as the two-argument form, but an absent element or attribute yields the given
	 * default instead of null.
	 */
	private String getAttribute(Element xElement, String xAttributeName, String xDefaultValue) {
		String val = xElement == null ? null : xElement.attributeValue(xAttributeName);
		return (val == null ? xDefaultValue : val);
	}

	private String getAttributeUrl(Element xElement, String xAttributeName, String xDefaultValue) throws Exception {
		String val = xElement == null ? null : xElement.attributeValue(xAttributeName);
		if (val == null) {
			if (xDefaultValue == null) {
				return null;
			} else if (iJobUrl != null && !xDefaultValue.startsWith("file://")) {
				return new BG_TURL(iJobUrl, xDefaultValue).toString();
			} else {
				return xDefaultValue;
			}
		} else if (val.startsWith("file://./") && iJobUrl != null) {
			// The prefix is cut off and the rest joined to the job URL with a slash; a value made
			// of that prefix followed by pages/p1 becomes the job URL followed by /pages/p1.
			return new BG_TURL(iJobUrl + "/" + val.substring("file://./".length())).toString();
		} else if (iJobUrl != null && !val.startsWith("file:")) {
			return new BG_TURL(iJobUrl + "/" + val).toString();
		} else {
			return val;
		}
	}

	/**
	 * Integer.parseInt throws NumberFormatException for an empty, non-numeric or out-of-range
	 * value; nothing here catches it, so it travels up to the import entry point and fails the
	 * whole import.
	 */
	private int getAttributeInt(Element xElement, String xAttributeName, int xDefaultValue) {
		String val = xElement == null ? null : xElement.attributeValue(xAttributeName);
		return (val == null ? xDefaultValue : Integer.parseInt(val));
	}

	/**
	 * Boxed variant used where the stored value may stay null, such as the page assignment offset
	 * of a book or the creep mode.
	 */
	private Integer getAttributeInteger(Element xElement, String xAttributeName, Integer xDefaultValue) {
		String val = xElement == null ? null : xElement.attributeValue(xAttributeName);
		return (val == null ? xDefaultValue : Integer.valueOf(val));
	}

	/**
	 * Parses with Double.parseDouble, so forms such as 1e3 are accepted and give 1000.0, while
	 * malformed text throws and fails the import.
	 */
	private double getAttributeDouble(Element xElement, String xAttributeName, double xDefaultValue) {
		String val = xElement == null ? null : xElement.attributeValue(xAttributeName);
		return (val == null ? xDefaultValue : Double.parseDouble(val));
	}

	private String getAttributeString(Element xElement, String xAttributeName, String xDefaultValue) {
		String val = xElement == null ? null : xElement.attributeValue(xAttributeName);
		return (val == null ? xDefaultValue : val);
	}

	/**
	 * Boxed variant that lets an absent attribute stay null, used for the proof file set sizes and
	 * the creep per page value.
	 */
	private Double getAttributeDouble(Element xElement, String xAttributeName, Double xDefaultValue) {
		String val = xElement == null ? null : xElement.attributeValue(xAttributeName);
		return (val == null ? xDefaultValue : Double.valueOf(val));
	}

	private float getAttributeFloat(Element xElement, String xAttributeName, float xDefaultValue) {
		String val = xElement == null ? null : xElement.attributeValue(xAttributeName);
		return (val == null ? xDefaultValue : Float.parseFloat(val));
	}

	/**
	 * True for the value 1 or for true in any letter case through Boolean.valueOf; every other
	 * value, including yes or 0, gives false.
	 */
	private boolean getAttributeBoolean(Element xElement, String xAttributeName, boolean xDefaultValue) {
		String val = xElement == null ? null : xElement.attributeValue(xAttributeName);
		return (val == null ? xDefaultValue : ("1".equals(val) || Boolean.valueOf(val).booleanValue()));
	}

	/**
	 * Same rule as the primitive form, but the default may be null so that an absent attribute can
	 * be stored as unknown.
	 */
	private Boolean getAttributeBoolean(Element xElement, String xAttributeName, Boolean xDefaultValue) {
		String val = xElement == null ? null : xElement.attributeValue(xAttributeName);
		return (val == null ? xDefaultValue : new Boolean(("1".equals(val) || Boolean.valueOf(val).booleanValue())));
	}

	/**
	 * The attribute holds milliseconds since the epoch as a long, so a value of 1000 gives one
	 * second after the epoch; a non-numeric value throws NumberFormatException.
	 */
	private Date getAttributeDate(Element xElement, String xAttributeName, Date xDefaultValue) {
		String val = xElement == null ? null : xElement.attributeValue(xAttributeName);
		return (val == null ? xDefaultValue : new Date(Long.parseLong(val)));
	}

	/**
	 * Reads the older textual timestamps. The first ten characters are the date, the character at
	 * index ten is replaced by a space whatever it is, and the rest is the time, parsed first with
	 * milliseconds and then without. When both attempts fail, including a value shorter than
	 * eleven characters whose substring call throws, it logs a warning and returns null rather
	 * than the default.
	 */
	private Date getAttributeDateV1(Element xElement, String xAttributeName, Date xDefaultValue) {
		String val = xElement == null ? null : xElement.attributeValue(xAttributeName);
		if (val == null) {
			return xDefaultValue;
		} else {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(val.substring(0, 10) + " "
						+ val.substring(11));
			} catch (Exception e) {
				try {
					return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(val.substring(0, 10) + " "
							+ val.substring(11));
				} catch (Exception e1) {
					logger.warn("Unable to parse date " + val + ", reason:" + e1.getMessage());
					return null;
				}
			}
		}
	}

	/**
	 * Follows the pattern used by the current-format importers. A missing element gives null, an
	 * element with refId returns the entity registered under that id (null if it is not known
	 * yet), and any other element creates a new entity, imports its children and is registered
	 * under its own id.
	 */
	private IncomingFile importIncomingFile(Element xIncomingFileElement) throws Exception {
		if (xIncomingFileElement == null) {
			return null;
		}

		String lRefId = xIncomingFileElement.attributeValue("refId");
		if (lRefId != null) {
			return (IncomingFile) iImportedElements.get(lRefId);
		}

		IncomingFile lReturnValue = IncomingFileUtil.getLocalHome().create(iJobId,
				xIncomingFileElement.attributeValue("pid"));

		// The file proxy child may itself be a refId to a proxy imported earlier in the document,
		// in which case both files share one proxy entity.
		lReturnValue.setTheFileProxy(importFileProxy(xIncomingFileElement.element("FileProxy")));

		// Layers receive this file as their parent at creation, and each layer then imports its
		// own pages.
		for (Iterator i = xIncomingFileElement.elementIterator("Layer"); i.hasNext();) {
			importLayer(lReturnValue, (Element) i.next());
		}

		// Registration happens only after all children are imported, so a child that referred back
		// to this file by refId would receive null. An element without an id makes Hashtable.put
		// throw NullPointerException, which fails the import.
		iImportedElements.put(xIncomingFileElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private FileProxy importFileProxy(Element xFileProxyElement) throws Exception {
		if (xFileProxyElement == null) {
			return null;
		}

		String lRefId = xFileProxyElement.attributeValue("refId");
		if (lRefId != null) {
			return (FileProxy) iImportedElements.get(lRefId);
		}

		// Boolean flags default to false when absent, except upToDate, which uses the boxed
		// overload and stays null; url is resolved against the job URL.
		FileProxy lReturnValue = FileProxyUtil.getLocalHome().create(iJobId,
				getAttributeUrl(xFileProxyElement, "url", null),
				getAttributeDate(xFileProxyElement, "timeStamp", null),
				getAttribute(xFileProxyElement, "smartId", null),
				getAttributeBoolean(xFileProxyElement, "available", false),
				getAttributeBoolean(xFileProxyElement, "timeStampValid", false),
				getAttributeBoolean(xFileProxyElement, "smartIdValid", false),
				getAttributeDate(xFileProxyElement, "lastCheck", null),
				getAttribute(xFileProxyElement, "fileType", null),
				getAttributeBoolean(xFileProxyElement, "upToDate", (Boolean) null));

		// The new proxy goes through the file manager's updateFileProxyLocal before it is
		// registered, and any exception from that call aborts the whole import.
		LookupMgr.getFileManagerLocal().updateFileProxyLocal(iJobId, lReturnValue);

		iImportedElements.put(xFileProxyElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private Layer importLayer(IncomingFile xIncomingFile, Element xLayerElement) throws Exception {
		if (xLayerElement == null) {
			return null;
		}

		String lRefId = xLayerElement.attributeValue("refId");
		if (lRefId != null) {
			return (Layer) iImportedElements.get(lRefId);
		}

		// When the layer has no name attribute, the default is numbered after the layers the
		// parent file already has; with two existing layers it is Layer3.
		Layer lReturnValue = LayerUtil.getLocalHome().create(
				iJobId,
				getAttribute(xLayerElement, "pid", null),
				getAttribute(xLayerElement, "name", "Layer" + (xIncomingFile.getTheLayer().size() + 1)),
				getAttributeInt(xLayerElement, "type", 0), xIncomingFile);

		for (Iterator i = xLayerElement.elementIterator("Page"); i.hasNext();) {
			importPage(lReturnValue, (Element) i.next());
		}

		iImportedElements.put(xLayerElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	/**
	 * Unlike the other importers, a failure while creating the parameter is caught and logged, and
	 * the method returns null. The rest of the job still imports, but the element is not
	 * registered, so later refIds to it resolve to null.
	 */
	private JobParameter importJobParameter(Element xJobParameterElement) throws Exception {
		if (xJobParameterElement == null) {
			return null;
		}

		String lRefId = xJobParameterElement.attributeValue("refId");
		if (lRefId != null) {
			return (JobParameter) iImportedElements.get(lRefId);
		}

		JobParameter lReturnValue = null;

		try {
			// The element's text content, not an attribute, is converted by
			// FastTrackToolBox.string2binary into the stored parameter value.
			lReturnValue = JobParameterUtil.getLocalHome().create(iJobId,
					getAttribute(xJobParameterElement, "name", null),
					FastTrackToolBox.string2binary(xJobParameterElement.getText()));

			iImportedElements.put(xJobParameterElement.attributeValue("id"), lReturnValue);

		} catch (Exception e) {
			logger.warn("could not import jobparameter " + lRefId);

		}

		return lReturnValue;
	}

	private PlateBarCode importPlateBarCode(Element xPlateBarCodeElement) throws Exception {
		if (xPlateBarCodeElement == null) {
			return null;
		}

		String lRefId = xPlateBarCodeElement.attributeValue("refId");
		if (lRefId != null) {
			return (PlateBarCode) iImportedElements.get(lRefId);
		}

		// A missing barcode attribute is stored as 0, and pid and taskId stay null when absent.
		PlateBarCode lReturnValue = PlateBarCodeUtil.getLocalHome().create(iJobId,
				getAttribute(xPlateBarCodeElement, "pid", null),
				getAttribute(xPlateBarCodeElement, "taskId", null),
				getAttributeInt(xPlateBarCodeElement, "barcode", 0));

		iImportedElements.put(xPlateBarCodeElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private Page importPage(Layer xLayer, Element xPageElement) throws Exception {
		if (xPageElement == null) {
			return null;
		}

		String lRefId = xPageElement.attributeValue("refId");
		if (lRefId != null) {
			return (Page) iImportedElements.get(lRefId);
		}

		// Reads status value, comment, timestamp and user from an optional Status child; without
		// it, the status is 0 and the other three are null. Sizes and margins default to 0. The
		// normalized file is imported inline before the page exists, because the create call needs
		// it, and xLayer is null when the page comes from a page assignment.
		Page lReturnValue = PageUtil.getLocalHome().create(iJobId, getAttribute(xPageElement, "pid"),
				getAttribute(xPageElement, "incomingPageName"),
				getAttribute(xPageElement, "normalizedPageName"),
				getAttributeInt(xPageElement, "incomingPageIndex", 0),
				getAttributeInt(xPageElement, "normalizedPageIndex", 0),
				getAttributeInt(xPageElement.element("Status"), "value", 0),
				getAttribute(xPageElement.element("Status"), "comment", null),
				getAttributeDate(xPageElement.element("Status"), "timeStamp", null),
				getAttribute(xPageElement.element("Status"), "user", null),
				getAttributeDouble(xPageElement, "vSize", 0), getAttributeDouble(xPageElement, "hSize", 0),
				getAttributeDouble(xPageElement, "topMargin", 0),
				getAttributeDouble(xPageElement, "bottomMargin", 0),
				getAttributeDouble(xPageElement, "leftMargin", 0),
				getAttributeDouble(xPageElement, "rightMargin", 0), null, null, null,
				importNormalizedFile(xPageElement.element("NormalizedFile")), xLayer);

		// Inks are collected in document order and set as one collection; a refId ink reuses the
		// entity already created for the normalized file or for another page, so pages can share
		// ink records.
		Vector lInks = new Vector();
		for (Iterator i = xPageElement.elementIterator("Ink"); i.hasNext();) {
			lInks.addElement(importInk((Element) i.next()));
		}
		lReturnValue.setTheInk(lInks);

		iImportedElements.put(xPageElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private Ink importInk(Element xInkElement) throws Exception {
		if (xInkElement == null) {
			return null;
		}

		String lRefId = xInkElement.attributeValue("refId");
		if (lRefId != null) {
			return (Ink) iImportedElements.get(lRefId);
		}

		// Numeric ink values that are absent are stored as -1, and attribute defaults to
		// Transparent; the other string properties stay null.
		Ink lReturnValue = InkUtil.getLocalHome().create(iJobId, getAttribute(xInkElement, "name", null),
				getAttribute(xInkElement, "type", null), getAttributeDouble(xInkElement, "angle", -1),
				getAttributeDouble(xInkElement, "lineature", -1), getAttribute(xInkElement, "dotshape", null),
				getAttribute(xInkElement, "attribute", "Transparent"),
				getAttributeDouble(xInkElement, "r", -1), getAttributeDouble(xInkElement, "g", -1),
				getAttributeDouble(xInkElement, "b", -1), getAttribute(xInkElement, "originalName", null));

		iImportedElements.put(xInkElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private NormalizedFile importNormalizedFile(Element xNormalizedFileElement) throws Exception {
		if (xNormalizedFileElement == null) {
			return null;
		}

		String lRefId = xNormalizedFileElement.attributeValue("refId");
		if (lRefId != null) {
			return (NormalizedFile) iImportedElements.get(lRefId);
		}

		// The usedInks flag is read as a primitive and boxed, so an absent attribute is stored as
		// false rather than null.
		NormalizedFile lReturnValue = NormalizedFileUtil.getLocalHome().create(iJobId,
				Boolean.valueOf(getAttributeBoolean(xNormalizedFileElement, "usedInks", false)));

		lReturnValue.setTheFileProxy(importFileProxy(xNormalizedFileElement.element("FileProxy")));

		Vector lInks = new Vector();
		for (Iterator i = xNormalizedFileElement.elementIterator("Ink"); i.hasNext();) {
			lInks.addElement(importInk((Element) i.next()));
		}
		lReturnValue.setTheInk(lInks);

		iImportedElements.put(xNormalizedFileElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private Imposition importImposition(Element xImpositionElement) throws Exception {
		if (xImpositionElement == null) {
			return null;
		}

		String lRefId = xImpositionElement.attributeValue("refId");
		if (lRefId != null) {
			return (Imposition) iImportedElements.get(lRefId);
		}

		// Defaults when attributes are absent: useCase 1, type 0, mode 0. The template attribute
		// is resolved like every other file reference through getAttributeUrl.
		Imposition lReturnValue = ImpositionUtil.getLocalHome().create(iJobId,
				getAttribute(xImpositionElement, "pid", null),
				getAttribute(xImpositionElement, "name", null),
				getAttribute(xImpositionElement, "comment", null),
				getAttributeInt(xImpositionElement, "useCase", 1), getAttributeInt(xImpositionElement, "type", 0),
				getAttributeInt(xImpositionElement, "mode", 0),
				getAttributeUrl(xImpositionElement, "template", null), false);

		lReturnValue.setTheFileProxy(importFileProxy(xImpositionElement.element("FileProxy")));

		// The single Ink child directly under the imposition becomes the variant ink, and the inks
		// wrapped in a JobInks element form the job ink list. Without that wrapper, setJobInks is
		// not called at all.
		lReturnValue.setVariantInk(importInk(xImpositionElement.element("Ink")));
		Element lJobInkElement = xImpositionElement.element("JobInks");
		if (lJobInkElement != null) {
			Vector lJobInks = new Vector();
			for (Iterator i = lJobInkElement.elementIterator("Ink"); i.hasNext();) {
				lJobInks.addElement(importInk((Element) i.next()));
			}
			lReturnValue.setJobInks(lJobInks);
		}

		// Imposition layers are imported before books and print groups so that page slot layers,
		// sheet slots, separations, flats and sheet marks further down can refer to them by refId.
		for (Iterator i = xImpositionElement.elementIterator("ImpositionLayer"); i.hasNext();) {
			importImpositionLayer((Element) i.next()).setTheImposition(lReturnValue);
		}

		// Books come before print groups, because a sheet slot inside a print group usually refers
		// to a page slot of a book through refId.
		for (Iterator i = xImpositionElement.elementIterator("Book"); i.hasNext();) {
			importBook(lReturnValue, (Element) i.next());
		}

		for (Iterator i = xImpositionElement.elementIterator("PrintGroup"); i.hasNext();) {
			importPrintGroup(lReturnValue, (Element) i.next());
		}

		// Sheet marks attached directly to the imposition, as opposed to those nested in page
		// slots, sections or sheet sides.
		Vector lSheetMark = new Vector();
		for (Iterator i = xImpositionElement.elementIterator("SheetMark"); i.hasNext();) {
			lSheetMark.add(importSheetMark((Element) i.next()));
		}
		lReturnValue.setTheSheetMark(lSheetMark);

		iImportedElements.put(xImpositionElement.attributeValue("id"), lReturnValue);

		lReturnValue.setTheSheetMark(lSheetMark);

		return lReturnValue;
	}

	private ImpositionLayer importImpositionLayer(Element xImpositionLayerElement) throws Exception {
		if (xImpositionLayerElement == null) {
			return null;
		}

		String lRefId = xImpositionLayerElement.attributeValue("refId");
		if (lRefId != null) {
			return (ImpositionLayer) iImportedElements.get(lRefId);
		}

		// The layer index defaults to -1 when absent; the imposition is attached by the caller
		// through setTheImposition, not at creation.
		ImpositionLayer lReturnValue = ImpositionLayerUtil.getLocalHome().create(iJobId,
				getAttribute(xImpositionLayerElement, "name", null),
				getAttributeInt(xImpositionLayerElement, "index", -1));

		iImportedElements.put(xImpositionLayerElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private Book importBook(Imposition xImposition, Element xBookElement) throws Exception {
		if (xBookElement == null) {
			return null;
		}

		String lRefId = xBookElement.attributeValue("refId");
		if (lRefId != null) {
			return (Book) iImportedElements.get(lRefId);
		}

		// The trims default to 0 and the index to -1, while the page assignment pattern and offset
		// stay null when absent; the book is created already bound to its imposition.
		Book lReturnValue = BookUtil.getLocalHome().create(iJobId, getAttribute(xBookElement, "name", null),
				getAttribute(xBookElement, "comment", null),
				getAttributeDouble(xBookElement, "vTrim", 0), getAttributeDouble(xBookElement, "hTrim", 0),
				getAttributeInt(xBookElement, "index", -1),
				getAttribute(xBookElement, "pageAssignmentRegExp", null),
				getAttributeInteger(xBookElement, "pageAssignmentOffset", null), xImposition);

		for (Iterator i = xBookElement.elementIterator("ReaderSpread"); i.hasNext();) {
			importReaderSpread(lReturnValue, (Element) i.next());
		}

		iImportedElements.put(xBookElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private ReaderSpread importReaderSpread(Book xBook, Element xReaderSpreadElement) throws Exception {
		if (xReaderSpreadElement == null) {
			return null;
		}

		String lRefId = xReaderSpreadElement.attributeValue("refId");
		if (lRefId != null) {
			return (ReaderSpread) iImportedElements.get(lRefId);
		}

		// Index and beginIndex default to -1; the book is attached with setTheBook after creation
		// rather than passed to the create call.
		ReaderSpread lReturnValue = ReaderSpreadUtil.getLocalHome().create(iJobId,
				getAttributeInt(xReaderSpreadElement, "index", -1),
				getAttributeInt(xReaderSpreadElement, "beginIndex", -1));

		lReturnValue.setTheBook(xBook);

		for (Iterator i = xReaderSpreadElement.elementIterator("PageSlot"); i.hasNext();) {
			importPageSlot(lReturnValue, (Element) i.next());
		}

		iImportedElements.put(xReaderSpreadElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private PageSlot importPageSlot(ReaderSpread xReaderSpread, Element xPageSlotElement) throws Exception {
		if (xPageSlotElement == null) {
			return null;
		}

		String lRefId = xPageSlotElement.attributeValue("refId");
		if (lRefId != null) {
			return (PageSlot) iImportedElements.get(lRefId);
		}

		// Margins, bleeds, art boxes and trims default to 0 and the box modes to 0. The folio
		// prefix and suffix default to empty strings, the suffix being read from the attribute
		// folioSufix. xReaderSpread is null when the slot is defined inside a sheet slot instead
		// of a book.
		PageSlot lReturnValue = PageSlotUtil.getLocalHome().create(iJobId,
				getAttribute(xPageSlotElement, "comment", null),
				getAttributeInt(xPageSlotElement, "index", -1), getAttribute(xPageSlotElement, "folio", null),
				getAttributeInt(xPageSlotElement, "pageIndex", -1),
				getAttributeDouble(xPageSlotElement, "vTrim", 0), getAttributeDouble(xPageSlotElement, "hTrim", 0),
				getAttribute(xPageSlotElement, "folioPrefix", ""),
				getAttribute(xPageSlotElement, "folioSufix", ""),
				getAttributeDouble(xPageSlotElement, "topMargin", 0),
				getAttributeDouble(xPageSlotElement, "bottomMargin", 0),
				getAttributeDouble(xPageSlotElement, "leftMargin", 0),
				getAttributeDouble(xPageSlotElement, "rightMargin", 0),
				getAttributeDouble(xPageSlotElement, "topBleed", 0),
				getAttributeDouble(xPageSlotElement, "bottomBleed", 0),
				getAttributeDouble(xPageSlotElement, "leftBleed", 0),
				getAttributeDouble(xPageSlotElement, "rightBleed", 0),
				getAttributeDouble(xPageSlotElement, "topArt", 0),
				getAttributeDouble(xPageSlotElement, "bottomArt", 0),
				getAttributeDouble(xPageSlotElement, "leftArt", 0),
				getAttributeDouble(xPageSlotElement, "rightArt", 0),
				getAttributeInt(xPageSlotElement, "marginBoxMode", 0),
				getAttributeInt(xPageSlotElement, "bleedBoxMode", 0),
				getAttributeInt(xPageSlotElement, "artBoxMode", 0), xReaderSpread);

		// Page slot layers are created after the slot because their create call takes the slot as
		// parent.
		for (Iterator i = xPageSlotElement.elementIterator("PageSlotLayer"); i.hasNext();) {
			importPageSlotLayer(lReturnValue, (Element) i.next());
		}

		Vector lSheetMark = new Vector();
		for (Iterator i = xPageSlotElement.elementIterator("SheetMark"); i.hasNext();) {
			lSheetMark.add(importSheetMark((Element) i.next()));
		}
		lReturnValue.setTheSheetMark(lSheetMark);

		iImportedElements.put(xPageSlotElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	/**
	 * Each stored matrix record holds at most 255 characters of each clip path, so a longer path
	 * is split into a chain of records. A recursive call first creates the record for the leading
	 * 255 characters, and the remainder is then handled by a call whose result points to that
	 * record through next.
	 */
	private TransformMatrix createMatrix(Element xMatrixElement, String lSourceClipPath, String lClipPath,
			TransformMatrix xNext) throws CreateException, NamingException {
		// create the matrix in the backend, bottom-up
		if ((lClipPath != null && lClipPath.length() > 255) || (lSourceClipPath != null && lSourceClipPath.length() > 255)) {
			// Only the path that is too long is split. With a 300-character clip path and a
			// 100-character source path, the inner record gets the first 255 clip characters and a
			// null source path, and the returned record gets the last 45 clip characters and the
			// whole source path.
			String lNewClipPath = null;
			String lNewSourceClipPath = null;
			if (lClipPath != null && lClipPath.length() > 255) {
				lNewClipPath = lClipPath.substring(0, 255);
				lClipPath = lClipPath.substring(255);
			}
			if (lSourceClipPath != null && lSourceClipPath.length() > 255) {
				lNewSourceClipPath = lSourceClipPath.substring(0, 255);
				lSourceClipPath = lSourceClipPath.substring(255);
			}
			// Worked trace for a 600-character clip path: the record for characters 0 to 254 is
			// created first and points to xNext, the record for characters 255 to 509 points to
			// it, and the returned record holds characters 510 to 599. The chain therefore runs
			// from the last chunk back to the first.
			return createMatrix(xMatrixElement, lSourceClipPath, lClipPath, createMatrix(xMatrixElement, lNewSourceClipPath, lNewClipPath, xNext));
		}
		// Every record in a split chain repeats the same matrix, trim and clip box numbers; only
		// the path text differs between the links.
		TransformMatrix lReturnValue = TransformMatrixUtil.getLocalHome().create(iJobId,
				getAttributeDouble(xMatrixElement, "a", 0), getAttributeDouble(xMatrixElement, "b", 0),
				getAttributeDouble(xMatrixElement, "c", 0), getAttributeDouble(xMatrixElement, "d", 0),
				getAttributeDouble(xMatrixElement, "tx", 0), getAttributeDouble(xMatrixElement, "ty", 0),
				lSourceClipPath,
				lClipPath,
				getAttributeDouble(xMatrixElement, "trima", 0), getAttributeDouble(xMatrixElement, "trimb", 0),
				getAttributeDouble(xMatrixElement, "trimc", 0), getAttributeDouble(xMatrixElement, "trimd", 0),
				getAttributeDouble(xMatrixElement, "trimtx", 0), getAttributeDouble(xMatrixElement, "trimty", 0),
				getAttributeDouble(xMatrixElement, "vtrim", 0), getAttributeDouble(xMatrixElement, "htrim", 0),
				getAttributeDouble(xMatrixElement, "clipl", 0), getAttributeDouble(xMatrixElement, "clipb", 0),
				getAttributeDouble(xMatrixElement, "clipr", 0), getAttributeDouble(xMatrixElement, "clipt", 0));
		
		lReturnValue.setNext(xNext);
		return lReturnValue;
	}
	
	private TransformMatrix importTransformMatrix(Element xTransformMatrixElement) throws Exception {
		if (xTransformMatrixElement == null) {
			return null;
		}

		String lRefId = xTransformMatrixElement.attributeValue("refId");
		if (lRefId != null) {
			return (TransformMatrix) iImportedElements.get(lRefId);
		}

		// create the matrix in the backend, bottom-up
		String lSourceClipPath = getAttribute(xTransformMatrixElement, "sourceClipPath");
		String lClipPath = getAttribute(xTransformMatrixElement, "clipPath");
		// The first chunk ends the chain with a null next, and the record registered under the
		// element's id is the head of the chain, which holds the final chunk of each path.
		TransformMatrix lReturnValue = createMatrix(xTransformMatrixElement, lSourceClipPath, lClipPath, null);
		iImportedElements.put(xTransformMatrixElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private CollateDefinition importCollateDefinition(Element xCollateDefinitionElement) throws Exception {
		if (xCollateDefinitionElement == null) {
			return null;
		}

		String lRefId = xCollateDefinitionElement.attributeValue("refId");
		if (lRefId != null) {
			return (CollateDefinition) iImportedElements.get(lRefId);
		}

		// All collate settings are kept as raw strings, and any absent attribute is stored as
		// null.
		CollateDefinition lReturnValue = CollateDefinitionUtil.getLocalHome().create(iJobId,
				getAttribute(xCollateDefinitionElement, "step"),
				getAttribute(xCollateDefinitionElement, "direction"),
				getAttribute(xCollateDefinitionElement, "startMargin"),
				getAttribute(xCollateDefinitionElement, "stopMargin"),
				getAttribute(xCollateDefinitionElement, "pattern"));

		iImportedElements.put(xCollateDefinitionElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private BarCode importBarcode(Element xBarCodeElement) throws Exception {
		if (xBarCodeElement == null) {
			return null;
		}

		String lRefId = xBarCodeElement.attributeValue("refId");
		if (lRefId != null) {
			return (BarCode) iImportedElements.get(lRefId);
		}

		// All barcode settings are kept as raw strings without parsing, and any absent attribute
		// is stored as null.
		BarCode lReturnValue = BarCodeUtil.getLocalHome().create(iJobId,
				getAttribute(xBarCodeElement, "typeOfBarcode"), getAttribute(xBarCodeElement, "content2"),
				getAttribute(xBarCodeElement, "barWidthReduction"), getAttribute(xBarCodeElement, "ratio"),
				getAttribute(xBarCodeElement, "narrowBar"),
				getAttribute(xBarCodeElement, "lightMarginIndicator"),
				getAttribute(xBarCodeElement, "magnification"));

		iImportedElements.put(xBarCodeElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private PageSlotLayer importPageSlotLayer(PageSlot xPageSlot, Element xPageSlotLayerElement) throws Exception {
		if (xPageSlotLayerElement == null) {
			return null;
		}

		String lRefId = xPageSlotLayerElement.attributeValue("refId");
		if (lRefId != null) {
			return (PageSlotLayer) iImportedElements.get(lRefId);
		}

		// plannedBy and realizedBy name other page slot layers and resolve only when those were
		// registered earlier. Unlike separations, there is no deferred fix-up, so a forward
		// reference leaves the link null.
		PageSlotLayer lPlannedBy = null;
		String lPlannedByRefId = getAttribute(xPageSlotLayerElement, "plannedBy");
		if (lPlannedByRefId != null) {
			lPlannedBy = (PageSlotLayer) iImportedElements.get(lPlannedByRefId);
		}

		PageSlotLayer lRealizedBy = null;
		String lRealizedByRefId = getAttribute(xPageSlotLayerElement, "realizedBy");
		if (lRealizedByRefId != null) {
			lRealizedBy = (PageSlotLayer) iImportedElements.get(lRealizedByRefId);
		}

		// The page assignment and the imposition layer are imported inline before the create call
		// that needs them. Two separate CachedStatus records are created for each layer, each
		// starting with value 0, a false flag and null fields.
		PageSlotLayer lReturnValue = PageSlotLayerUtil.getLocalHome().create(iJobId,
				getAttribute(xPageSlotLayerElement, "pid", null),
				importPageAssignment(xPageSlotLayerElement.element("PageAssignment")), xPageSlot,
				importImpositionLayer(xPageSlotLayerElement.element("ImpositionLayer")),
				CachedStatusUtil.getLocalHome().create(iJobId, 0, null, null, null, false, null),
				CachedStatusUtil.getLocalHome().create(iJobId, 0, null, null, null, false, null),
				lRealizedBy, lPlannedBy);

		iImportedElements.put(xPageSlotLayerElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private PageAssignment importPageAssignment(Element xPageAssignmentElement) throws Exception {
		if (xPageAssignmentElement == null) {
			return null;
		}

		String lRefId = xPageAssignmentElement.attributeValue("refId");
		if (lRefId != null) {
			return (PageAssignment) iImportedElements.get(lRefId);
		}

		PageAssignment lReturnValue = PageAssignmentUtil.getLocalHome().create(iJobId,
				getAttributeBoolean(xPageAssignmentElement, "blank", false));

		// The page is imported with no layer, so a page defined only inside a page assignment has
		// no layer; more often the Page child is a refId to a page from an incoming file.
		lReturnValue.setThePage(importPage(null, xPageAssignmentElement.element("Page")));

		iImportedElements.put(xPageAssignmentElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private PrintGroup importPrintGroup(Imposition xImposition, Element xPrintGroupElement) throws Exception {
		if (xPrintGroupElement == null) {
			return null;
		}

		String lRefId = xPrintGroupElement.attributeValue("refId");
		if (lRefId != null) {
			return (PrintGroup) iImportedElements.get(lRefId);
		}

		// The index defaults to -1 and workMethod to 0; the group is created already bound to its
		// imposition.
		PrintGroup lReturnValue = PrintGroupUtil.getLocalHome().create(iJobId,
				getAttributeInt(xPrintGroupElement, "index", -1),
				getAttribute(xPrintGroupElement, "name", null),
				getAttributeInt(xPrintGroupElement, "workMethod", 0),
				getAttribute(xPrintGroupElement, "comment", null), xImposition);

		// Comments, sections and signatures are gathered into vectors in document order and set as
		// whole collections, while sheets attach themselves to the group through setThePrintGroup
		// in importSheet.
		Vector lComments = new Vector();
		for (Iterator i = xPrintGroupElement.elementIterator("Comment"); i.hasNext();) {
			lComments.addElement(importComment((Element) i.next()));
		}
		lReturnValue.setTheComment(lComments);

		Vector lSections = new Vector();
		for (Iterator i = xPrintGroupElement.elementIterator("Section"); i.hasNext();) {
			lSections.addElement(importSection((Element) i.next()));
		}
		lReturnValue.setTheSection(lSections);

		Vector lSignatures = new Vector();
		for (Iterator i = xPrintGroupElement.elementIterator("Signature"); i.hasNext();) {
			lSignatures.addElement(importSignature((Element) i.next()));
		}
		lReturnValue.setTheSignature(lSignatures);

		for (Iterator i = xPrintGroupElement.elementIterator("Sheet"); i.hasNext();) {
			importSheet(lReturnValue, (Element) i.next());
		}

		iImportedElements.put(xPrintGroupElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private Comment importComment(Element xCommentElement) throws Exception {
		if (xCommentElement == null) {
			return null;
		}

		String lRefId = xCommentElement.attributeValue("refId");
		if (lRefId != null) {
			return (Comment) iImportedElements.get(lRefId);
		}

		Comment lReturnValue = CommentUtil.getLocalHome().create(iJobId,
				getAttributeInt(xCommentElement, "index", 0), getAttribute(xCommentElement, "text", null));

		iImportedElements.put(xCommentElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private PaperDef importPaperDef(Element xPaperDefElement, Sheet xSheet) throws Exception {
		if (xPaperDefElement == null) {
			return null;
		}

		String lRefId = xPaperDefElement.attributeValue("refId");
		if (lRefId != null) {
			return (PaperDef) iImportedElements.get(lRefId);
		}

		// The sheet passed in is attached at creation; sizes, offsets and gripper default to 0.
		PaperDef lReturnValue = PaperDefUtil.getLocalHome().create(iJobId,
				getAttribute(xPaperDefElement, "pid", null), getAttributeDouble(xPaperDefElement, "width", 0),
				getAttributeDouble(xPaperDefElement, "height", 0),
				getAttributeDouble(xPaperDefElement, "tx", 0), getAttributeDouble(xPaperDefElement, "ty", 0),
				getAttributeDouble(xPaperDefElement, "gripper", 0), xSheet);

		iImportedElements.put(xPaperDefElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private PlateDef importPlateDef(Element xPlateDefElement, Sheet xSheet) throws Exception {
		if (xPlateDefElement == null) {
			return null;
		}

		String lRefId = xPlateDefElement.attributeValue("refId");
		if (lRefId != null) {
			return (PlateDef) iImportedElements.get(lRefId);
		}

		// The plate definition url is resolved through getAttributeUrl; sizes default to 0.
		PlateDef lReturnValue = PlateDefUtil.getLocalHome().create(iJobId,
				getAttribute(xPlateDefElement, "pid", null), getAttributeUrl(xPlateDefElement, "url", null),
				getAttributeDouble(xPlateDefElement, "width", 0),
				getAttributeDouble(xPlateDefElement, "height", 0), xSheet);

		iImportedElements.put(xPlateDefElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private Section importSection(Element xSectionElement) throws Exception {
		if (xSectionElement == null) {
			return null;
		}

		String lRefId = xSectionElement.attributeValue("refId");
		if (lRefId != null) {
			return (Section) iImportedElements.get(lRefId);
		}

		// The section number defaults to -1, and the first and last page default to 0.
		Section lReturnValue = SectionUtil.getLocalHome().create(iJobId, getAttribute(xSectionElement, "pid", null),
				getAttributeInt(xSectionElement, "sectionNumber", -1),
				getAttribute(xSectionElement, "sectionId", null),
				getAttributeInt(xSectionElement, "firstPage", 0), getAttributeInt(xSectionElement, "lastPage", 0));

		Vector lSheetMark = new Vector();
		for (Iterator i = xSectionElement.elementIterator("SheetMark"); i.hasNext();) {
			lSheetMark.add(importSheetMark((Element) i.next()));
		}
		lReturnValue.setTheSheetMark(lSheetMark);

		iImportedElements.put(xSectionElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private Signature importSignature(Element xSignatureElement) throws Exception {
		if (xSignatureElement == null) {
			return null;
		}

		String lRefId = xSignatureElement.attributeValue("refId");
		if (lRefId != null) {
			return (Signature) iImportedElements.get(lRefId);
		}

		// A signature holds only its pid and a resolved url; absent attributes stay null.
		Signature lReturnValue = SignatureUtil.getLocalHome().create(iJobId,
				getAttribute(xSignatureElement, "pid", null),
				getAttributeUrl(xSignatureElement, "url", null));

		iImportedElements.put(xSignatureElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private Sheet importSheet(PrintGroup xPrintGroup, Element xSheetElement) throws Exception {
		if (xSheetElement == null) {
			return null;
		}

		String lRefId = xSheetElement.attributeValue("refId");
		if (lRefId != null) {
			return (Sheet) iImportedElements.get(lRefId);
		}

		// The sheet is created before its paper and plate definitions because those create calls
		// take the sheet as parent.
		Sheet lReturnValue = SheetUtil.getLocalHome().create(iJobId, getAttributeInt(xSheetElement, "index", -1),
				getAttribute(xSheetElement, "name", null),
				getAttribute(xSheetElement, "jdfSheetName", null),
				getAttribute(xSheetElement, "jdfSignatureName", null),
				getAttributeInt(xSheetElement, "web", 0));

		lReturnValue.setThePrintGroup(xPrintGroup);
		lReturnValue.setThePaperDef(importPaperDef(xSheetElement.element("PaperDef"), lReturnValue));
		lReturnValue.setThePlateDef(importPlateDef(xSheetElement.element("PlateDef"), lReturnValue));

		// Each sheet side attaches itself to this sheet inside importSheetSide.
		for (Iterator i = xSheetElement.elementIterator("SheetSide"); i.hasNext();) {
			importSheetSide(lReturnValue, (Element) i.next());
		}

		iImportedElements.put(xSheetElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private SheetSlot importSheetSlot(SheetSide xSheetSide, Element xSheetSlotElement) throws Exception {
		if (xSheetSlotElement == null) {
			return null;
		}

		String lRefId = xSheetSlotElement.attributeValue("refId");
		if (lRefId != null) {
			return (SheetSlot) iImportedElements.get(lRefId);
		}

		// The page slot and the transform matrix are imported before the sheet slot because its
		// create call takes both. The page slot is usually a refId to a slot already created under
		// a book.
		PageSlot lPageSlot = importPageSlot(null, xSheetSlotElement.element("PageSlot"));
		TransformMatrix lMatrix = importTransformMatrix(xSheetSlotElement.element("TransformMatrix"));

		// The slot index is read from the capitalized attribute ObjectIndex; the second index is
		// passed as 0 and two further references as null.
		SheetSlot lReturnValue = SheetSlotUtil.getLocalHome().create(iJobId,
				getAttributeInt(xSheetSlotElement, "ObjectIndex", 0), 0, xSheetSide, lMatrix, null, null,
				lPageSlot);

		lReturnValue.setTheImpositionLayer(importImpositionLayer(xSheetSlotElement
				.element("ImpositionLayer")));

		iImportedElements.put(xSheetSlotElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private SheetSide importSheetSide(Sheet xSheet, Element xSheetSideElement) throws Exception {
		if (xSheetSideElement == null) {
			return null;
		}

		String lRefId = xSheetSideElement.attributeValue("refId");
		if (lRefId != null) {
			return (SheetSide) iImportedElements.get(lRefId);
		}

		// The side number defaults to -1 when absent.
		SheetSide lReturnValue = SheetSideUtil.getLocalHome().create(iJobId,
				getAttributeInt(xSheetSideElement, "side", -1));

		lReturnValue.setTheSheet(xSheet);

		Vector lSheetMark = new Vector();
		for (Iterator i = xSheetSideElement.elementIterator("SheetMark"); i.hasNext();) {
			lSheetMark.add(importSheetMark((Element) i.next()));
		}
		lReturnValue.setTheSheetMark(lSheetMark);

		// Sheet slots come before plates, and plates before separations and flats.
		for (Iterator i = xSheetSideElement.elementIterator("SheetSlot"); i.hasNext();) {
			importSheetSlot(lReturnValue, (Element) i.next());
		}

		// Plates defined directly under the side are imported before separations and flats, so the
		// Plate children of those can be refIds to them.
		for (Iterator i = xSheetSideElement.elementIterator("Plate"); i.hasNext();) {
			importPlate(lReturnValue, (Element) i.next());
		}

		for (Iterator i = xSheetSideElement.elementIterator("Separation"); i.hasNext();) {
			importSeparation(lReturnValue, (Element) i.next());
		}

		for (Iterator i = xSheetSideElement.elementIterator("Flat"); i.hasNext();) {
			importFlat(lReturnValue, (Element) i.next());
		}

		iImportedElements.put(xSheetSideElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private SheetMark importSheetMark(Element xSheetMarkElement) throws Exception {
		if (xSheetMarkElement == null) {
			return null;
		}

		String lRefId = xSheetMarkElement.attributeValue("refId");
		if (lRefId != null) {
			return (SheetMark) iImportedElements.get(lRefId);
		}

		// The type defaults to JDF, and the page, object and bit field values default to -1. Most
		// layout attributes, from colours to insets and alignment, are stored as unparsed strings
		// that stay null when absent.
		SheetMark lReturnValue = SheetMarkUtil.getLocalHome().create(iJobId,
				getAttributeInt(xSheetMarkElement, "index", 0),
				getAttributeInt(xSheetMarkElement, "pageIndex", -1),
				getAttributeInt(xSheetMarkElement, "objectIndex", -1),
				getAttributeString(xSheetMarkElement, "type", "JDF"),
				getAttributeInt(xSheetMarkElement, "bitField", -1),
				getAttributeDouble(xSheetMarkElement, "offset", 0),
				getAttributeDouble(xSheetMarkElement, "weight", 0),
				getAttributeDouble(xSheetMarkElement, "length", 0),
				getAttribute(xSheetMarkElement, "foreGroundColor"),
				getAttribute(xSheetMarkElement, "backGroundColor"),
				getAttribute(xSheetMarkElement, "content"), getAttribute(xSheetMarkElement, "offsetV"),
				getAttribute(xSheetMarkElement, "offsetH"), getAttribute(xSheetMarkElement, "anchor"),
				getAttribute(xSheetMarkElement, "orientation"),
				getAttribute(xSheetMarkElement, "referenceRectangle"),
				getAttribute(xSheetMarkElement, "fontSize"), getAttribute(xSheetMarkElement, "insetLeft"),
				getAttribute(xSheetMarkElement, "insetBottom"), getAttribute(xSheetMarkElement, "insetRight"),
				getAttribute(xSheetMarkElement, "insetTop"), getAttribute(xSheetMarkElement, "vSize"),
				getAttribute(xSheetMarkElement, "hSize"), getAttribute(xSheetMarkElement, "vSizeMode"),
				getAttribute(xSheetMarkElement, "hSizeMode"),
				getAttribute(xSheetMarkElement, "horizontalAlignment"),
				getAttribute(xSheetMarkElement, "clipOn"), getAttribute(xSheetMarkElement, "part"),
				getAttribute(xSheetMarkElement, "foreGroundIntensity"),
				getAttribute(xSheetMarkElement, "backGroundIntensity"),
				getAttribute(xSheetMarkElement, "textOrientation"));

		// The file proxy, matrix, collate definition, barcode and imposition layer are each
		// imported or resolved from a refId and attached after the mark exists.
		lReturnValue.setTheFileProxy(importFileProxy(xSheetMarkElement.element("FileProxy")));

		lReturnValue.setTheTransformMatrix(importTransformMatrix(xSheetMarkElement
				.element("TransformMatrix")));

		lReturnValue.setTheCollateDefinition(importCollateDefinition(xSheetMarkElement
				.element("CollateDefinition")));

		lReturnValue.setTheBarCode(importBarcode(xSheetMarkElement.element("BarCode")));

		lReturnValue.setTheImpositionLayer(importImpositionLayer(xSheetMarkElement
				.element("ImpositionLayer")));

		iImportedElements.put(xSheetMarkElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private Flat importFlat(SheetSide xSheetSide, Element xFlatElement) throws Exception {
		if (xFlatElement == null) {
			return null;
		}

		String lRefId = xFlatElement.attributeValue("refId");
		if (lRefId != null) {
			return (Flat) iImportedElements.get(lRefId);
		}

		// The imposition layer is resolved inline because the flat's create call needs it.
		Flat lReturnValue = FlatUtil.getLocalHome().create(iJobId,
				getAttribute(xFlatElement, "jdfPartVersion", null), xSheetSide,
				importImpositionLayer(xFlatElement.element("ImpositionLayer")));

		Vector lPlate = new Vector();
		for (Iterator i = xFlatElement.elementIterator("Plate"); i.hasNext();) {
			// Plates inside a flat are created on the same sheet side as the flat, or resolved by
			// refId to plates imported directly under the side.
			lPlate.addElement(importPlate(xSheetSide, (Element) i.next()));
		}
		lReturnValue.setThePlate(lPlate);

		iImportedElements.put(xFlatElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private Separation importSeparation(SheetSide xSheetSide, Element xSeparationElement) throws Exception {
		if (xSeparationElement == null) {
			return null;
		}

		String lRefId = xSeparationElement.attributeValue("refId");
		if (lRefId != null) {
			return (Separation) iImportedElements.get(lRefId);
		}

		// The status defaults to 48 and visible to true when the attributes are absent.
		Separation lReturnValue = SeparationUtil.getLocalHome().create(iJobId,
				getAttributeInt(xSeparationElement, "status", 48),
				getAttributeBoolean(xSeparationElement, "visible", true));

		lReturnValue.setTheSheetSide(xSheetSide);
		lReturnValue.setTheInk(importInk(xSeparationElement.element("Ink")));

		Vector lPlate = new Vector();
		for (Iterator i = xSeparationElement.elementIterator("Plate"); i.hasNext();) {
			lPlate.addElement(importPlate(xSheetSide, (Element) i.next()));
		}
		lReturnValue.setThePlate(lPlate);

		lReturnValue.setTheImpositionLayer(importImpositionLayer(xSeparationElement
				.element("ImpositionLayer")));

		// Completes forward references: every separation that named this id in replacedBy before
		// this one existed now gets its replacement, and the pending entry is dropped.
		if (iSeparationsReplacedBy.containsKey(xSeparationElement.attributeValue("id"))) {
			Enumeration lEnum = ((Vector) iSeparationsReplacedBy.get(xSeparationElement.attributeValue("id")))
					.elements();
			while (lEnum.hasMoreElements()) {
				((Separation) lEnum.nextElement()).setReplacedBy(lReturnValue);
			}
			iSeparationsReplacedBy.remove(xSeparationElement.attributeValue("id"));
		}

		// A target already imported is linked at once. Otherwise this separation is queued under
		// the target id. If separation A names B and B appears later, A waits under B's id until
		// B's import reaches the block above.
		String lReplacedBy = getAttribute(xSeparationElement, "replacedBy");
		if (lReplacedBy != null) {
			Separation lSep = (Separation) iImportedElements.get(lReplacedBy);
			if (lSep != null) {
				lReturnValue.setReplacedBy(lSep);
			} else {
				Vector lV = (Vector) iSeparationsReplacedBy.get(lReplacedBy);
				if (lV == null) {
					lV = new Vector();
					iSeparationsReplacedBy.put(lReplacedBy, lV);
				}
				lV.addElement(lReturnValue);
			}
		}

		iImportedElements.put(xSeparationElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private ExposedPlate importExposedPlate(RippedPlate xRippedPlate, Element xExposedPlateElement) throws Exception {
		if (xExposedPlateElement == null) {
			return null;
		}

		String lRefId = xExposedPlateElement.attributeValue("refId");
		if (lRefId != null) {
			return (ExposedPlate) iImportedElements.get(lRefId);
		}

		// The status defaults to 0, and the comment, timestamp and user stay null when absent.
		ExposedPlate lReturnValue = ExposedPlateUtil.getLocalHome().create(iJobId,
				getAttributeInt(xExposedPlateElement, "status", 0),
				getAttribute(xExposedPlateElement, "comment", null),
				getAttributeDate(xExposedPlateElement, "timeStamp", null),
				getAttribute(xExposedPlateElement, "userId", null));

		lReturnValue.setTheRippedPlate(xRippedPlate);

		iImportedElements.put(xExposedPlateElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private RippedPlate importRippedPlate(Plate xPlate, Element xRippedPlateElement) throws Exception {
		if (xRippedPlateElement == null) {
			return null;
		}

		String lRefId = xRippedPlateElement.attributeValue("refId");
		if (lRefId != null) {
			return (RippedPlate) iImportedElements.get(lRefId);
		}

		// changed and pageIndex default to 0, and the timestamp is read as milliseconds.
		RippedPlate lReturnValue = RippedPlateUtil.getLocalHome().create(iJobId,
				getAttribute(xRippedPlateElement, "pid", null),
				getAttribute(xRippedPlateElement, "taskId", null),
				getAttributeDate(xRippedPlateElement, "timeStamp", null),
				getAttributeInt(xRippedPlateElement, "changed", 0),
				getAttributeInt(xRippedPlateElement, "pageIndex", 0));

		// xPlate is null for ripped plates listed at the job root and for a plate preview.
		lReturnValue.setThePlate(xPlate);

		lReturnValue.setTheFileProxy(importFileProxy(xRippedPlateElement.element("FileProxy")));

		// Exposed plates attach themselves to this ripped plate inside importExposedPlate.
		for (Iterator i = xRippedPlateElement.elementIterator("ExposedPlate"); i.hasNext();) {
			importExposedPlate(lReturnValue, (Element) i.next());
		}

		iImportedElements.put(xRippedPlateElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private Plate importPlate(SheetSide xSheetSide, Element xPlateElement) throws Exception {
		if (xPlateElement == null) {
			return null;
		}

		String lRefId = xPlateElement.attributeValue("refId");
		if (lRefId != null) {
			return (Plate) iImportedElements.get(lRefId);
		}

		// The ink is imported inline because the create call takes it; the five trailing
		// references are passed as null.
		Plate lReturnValue = PlateUtil.getLocalHome().create(iJobId, getAttribute(xPlateElement, "pid", null),
				getAttribute(xPlateElement, "jdfSeparationName", null),
				getAttributeInt(xPlateElement, "nrPlannedCopies", 0),
				importInk(xPlateElement.element("Ink")), xSheetSide, null, null, null, null, null);

		for (Iterator i = xPlateElement.elementIterator("RippedPlate"); i.hasNext();) {
			importRippedPlate(lReturnValue, (Element) i.next());
		}

		// A Preview child wraps one ripped plate, which is imported without a plate and stored as
		// this plate's preview.
		if (xPlateElement.element("Preview") != null) {
			lReturnValue.setPreview(importRippedPlate(null, xPlateElement.element("Preview").element("RippedPlate")));
		}

		// plannedBy and realizedBy name other plates and resolve only when those were imported
		// earlier in the document; a plate not yet seen gives a null link.
		String lPlannedBy = getAttribute(xPlateElement, "plannedBy");
		String lRealizedBy = getAttribute(xPlateElement, "realizedBy");

		if (lPlannedBy != null) {
			lReturnValue.setPlannedBy((Plate) iImportedElements.get(lPlannedBy));
		}

		if (lRealizedBy != null) {
			lReturnValue.setRealizedBy((Plate) iImportedElements.get(lRealizedBy));
		}

		iImportedElements.put(xPlateElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private ProofSet importProofSet(Element xProofSetElement) throws Exception {
		if (xProofSetElement == null) {
			return null;
		}

		String lRefId = xProofSetElement.attributeValue("refId");
		if (lRefId != null) {
			return (ProofSet) iImportedElements.get(lRefId);
		}

		// lastModified falls back to the time of the import when absent.
		ProofSet lReturnValue = ProofSetUtil.getLocalHome().create(iJobId,
				getAttribute(xProofSetElement, "pid", null),
				getAttribute(xProofSetElement, "batchId", null),
				getAttribute(xProofSetElement, "name", null),
				getAttribute(xProofSetElement, "impSmartId", null),
				getAttributeDate(xProofSetElement, "lastModified", new Date()));

		// Proof file sets attach themselves to this proof set; the implementation file proxy is
		// imported afterwards.
		for (Iterator i = xProofSetElement.elementIterator("ProofFileSet"); i.hasNext();) {
			importProofFileSet(lReturnValue, (Element) i.next());
		}

		lReturnValue.setImpFileProxy(importFileProxy(xProofSetElement.element("FileProxy")));

		iImportedElements.put(xProofSetElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private ProofFileSet importProofFileSet(ProofSet xProofSet, Element xProofFileSetElement) throws Exception {
		if (xProofFileSetElement == null) {
			return null;
		}

		String lRefId = xProofFileSetElement.attributeValue("refId");
		if (lRefId != null) {
			return (ProofFileSet) iImportedElements.get(lRefId);
		}

		// The thumbnail page index comes from the ThumbnailProxy child, and the status comes from
		// an optional Status child. The sizes stay null when absent, and nrPages defaults to -1.
		ProofFileSet lReturnValue = ProofFileSetUtil.getLocalHome().create(iJobId,
				getAttribute(xProofFileSetElement, "pid", null),
				getAttributeInt(xProofFileSetElement, "pageIndex", -1),
				getAttributeInt(xProofFileSetElement.element("ThumbnailProxy"), "pageIndex", -1),
				getAttributeInt(xProofFileSetElement.element("Status"), "value", 0),
				getAttribute(xProofFileSetElement.element("Status"), "comment", null),
				getAttributeDate(xProofFileSetElement.element("Status"), "timeStamp", null),
				getAttribute(xProofFileSetElement.element("Status"), "user", null),
				getAttributeDouble(xProofFileSetElement, "vSize", null),
				getAttributeDouble(xProofFileSetElement, "hSize", null),
				getAttributeInteger(xProofFileSetElement, "nrPages", new Integer(-1)));

		lReturnValue.setTheProofSet(xProofSet);

		lReturnValue.setTheFileProxy(importFileProxy(xProofFileSetElement.element("FileProxy")));

		// The thumbnail and description proxies are each wrapped in their own element, and only
		// the FileProxy inside the wrapper is imported.
		if (xProofFileSetElement.element("ThumbnailProxy") != null) {
			lReturnValue.setThumbNailProxy(importFileProxy(xProofFileSetElement.element("ThumbnailProxy")
					.element("FileProxy")));
		}

		if (xProofFileSetElement.element("DescriptionProxy") != null) {
			lReturnValue.setDescriptionProxy(importFileProxy(xProofFileSetElement.element("DescriptionProxy")
					.element("FileProxy")));
		}

		for (Iterator i = xProofFileSetElement.elementIterator("ProofPage"); i.hasNext();) {
			importProofPage(lReturnValue, (Element) i.next());
		}

		iImportedElements.put(xProofFileSetElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private ProofPage importProofPage(ProofFileSet xProofFileSet, Element xProofPageElement) throws Exception {
		if (xProofPageElement == null) {
			return null;
		}

		String lRefId = xProofPageElement.attributeValue("refId");
		if (lRefId != null) {
			return (ProofPage) iImportedElements.get(lRefId);
		}

		ProofPage lReturnValue = ProofPageUtil.getLocalHome().create(iJobId,
				getAttribute(xProofPageElement, "pid", null),
				getAttribute(xProofPageElement, "smartId", null),
				getAttributeDouble(xProofPageElement, "vCenter", 0),
				getAttributeDouble(xProofPageElement, "hCenter", 0));

		lReturnValue.setTheProofFileSet(xProofFileSet);
		// The page slot layer and the page are imported without a parent, so they are normally
		// refIds to entities created while importing the impositions and incoming files earlier in
		// the job.
		lReturnValue.setThePageSlotLayer(importPageSlotLayer(null, xProofPageElement.element("PageSlotLayer")));
		lReturnValue.setThePage(importPage(null, xProofPageElement.element("Page")));

		iImportedElements.put(xProofPageElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private TaskHistory importTaskHistory(Element xTaskHistoryElement) throws Exception {
		if (xTaskHistoryElement == null) {
			return null;
		}

		String lRefId = xTaskHistoryElement.attributeValue("refId");
		if (lRefId != null) {
			return (TaskHistory) iImportedElements.get(lRefId);
		}

		// The status defaults to 0, and the task id, name, timestamp and user stay null when
		// absent.
		TaskHistory lReturnValue = TaskHistoryUtil.getLocalHome().create(iJobId,
				getAttribute(xTaskHistoryElement, "taskId", null),
				getAttribute(xTaskHistoryElement, "taskName", null),
				getAttributeDate(xTaskHistoryElement, "timeStamp", null),
				getAttributeInt(xTaskHistoryElement, "status", 0),
				getAttribute(xTaskHistoryElement, "user", null));

		Vector lTaskComments = new Vector();
		for (Iterator i = xTaskHistoryElement.elementIterator("TaskComment"); i.hasNext();) {
			lTaskComments.addElement(importTaskComment((Element) i.next()));
		}
		lReturnValue.setTheTaskComment(lTaskComments);

		// Every child element is passed on, including the TaskComment elements handled just above;
		// importHistoryElement skips any child without a known refId.
		for (Iterator i = xTaskHistoryElement.elementIterator(); i.hasNext();) {
			importHistoryElement(lReturnValue, (Element) i.next());
		}

		iImportedElements.put(xTaskHistoryElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private CreepDefinition importCreepDefinition(Element xCreepDefinitionElement) throws Exception {
		if (xCreepDefinitionElement == null) {
			return null;
		}

		String lRefId = xCreepDefinitionElement.attributeValue("refId");
		if (lRefId != null) {
			return (CreepDefinition) iImportedElements.get(lRefId);
		}

		// All creep values use the boxed overloads, so any absent attribute is stored as null
		// rather than as a number.
		CreepDefinition lReturnValue = CreepDefinitionUtil.getLocalHome().create(iJobId,
				getAttribute(xCreepDefinitionElement, "elementId", null),
				getAttribute(xCreepDefinitionElement, "elementType", null),
				getAttributeInteger(xCreepDefinitionElement, "creepMode", null),
				getAttributeDouble(xCreepDefinitionElement, "creepPerPage", null),
				getAttributeBoolean(xCreepDefinitionElement, "creepPerSheet", null));

		iImportedElements.put(xCreepDefinitionElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	private TaskComment importTaskComment(Element xTaskCommentElement) throws Exception {
		if (xTaskCommentElement == null) {
			return null;
		}

		String lRefId = xTaskCommentElement.attributeValue("refId");
		if (lRefId != null) {
			return (TaskComment) iImportedElements.get(lRefId);
		}

		// The comment text is the element's text content, and the positions default to 0.
		TaskComment lReturnValue = TaskCommentUtil.getLocalHome().create(iJobId,
				getAttribute(xTaskCommentElement, "userId", null), xTaskCommentElement.getText(),
				getAttributeDate(xTaskCommentElement, "timeStamp", null),
				getAttributeFloat(xTaskCommentElement, "vPos", 0),
				getAttributeFloat(xTaskCommentElement, "hPos", 0));

		iImportedElements.put(xTaskCommentElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	/**
	 * Returns the primary key of a registered entity as a String, or null when the reference is
	 * null or unknown; the null check comes first because Hashtable.get(null) throws
	 * NullPointerException.
	 */
	private String getIdFromRefId(String xRefId) {
		if (xRefId == null) {
			return null;
		}

		EJBLocalObject lElement = (EJBLocalObject) iImportedElements.get(xRefId);
		if (lElement == null) {
			return null;
		} else {
			return (String) lElement.getPrimaryKey();
		}
	}

	/**
	 * Names the entity type of a registered element with an instanceof chain in which the first
	 * match wins. Types left out of the chain, such as RippedPlate or BarCode, yield null, so
	 * importHistoryElementV1 drops history entries that point to them.
	 */
	private String getTypeFromRefId(String xRefId) {
		if (xRefId == null) {
			return null;
		}

		java.lang.Object lElement = iImportedElements.get(xRefId);
		if (lElement == null) {
			return null;
		} else {
			if (lElement instanceof FileProxy) {
				return "FileProxy";
			} else if (lElement instanceof IncomingFile) {
				return "IncomingFile";
			} else if (lElement instanceof Layer) {
				return "Layer";
			} else if (lElement instanceof NormalizedFile) {
				return "NormalizedFile";
			} else if (lElement instanceof Page) {
				return "Page";
			} else if (lElement instanceof Ink) {
				return "Ink";
			} else if (lElement instanceof Imposition) {
				return "Imposition";
			} else if (lElement instanceof Book) {
				return "Book";
			} else if (lElement instanceof ImpositionLayer) {
				return "ImpositionLayer";
			} else if (lElement instanceof ReaderSpread) {
				return "ReaderSpread";
			} else if (lElement instanceof PageSlot) {
				return "PageSlot";
			} else if (lElement instanceof PageSlotLayer) {
				return "PageSlotLayer";
			} else if (lElement instanceof PageAssignment) {
				return "PageAssignment";
			} else if (lElement instanceof PrintGroup) {
				return "PrintGroup";
			} else if (lElement instanceof PaperDef) {
				return "PaperDef";
			} else if (lElement instanceof PlateDef) {
				return "PlateDef";
			} else if (lElement instanceof Section) {
				return "Section";
			} else if (lElement instanceof Signature) {
				return "Signature";
			} else if (lElement instanceof Sheet) {
				return "Sheet";
			} else if (lElement instanceof SheetSide) {
				return "SheetSide";
			} else if (lElement instanceof SheetMark) {
				return "SheetMark";
			} else if (lElement instanceof TransformMatrix) {
				return "TransformMatrix";
			} else if (lElement instanceof Flat) {
				return "Flat";
			} else if (lElement instanceof Separation) {
				return "Separation";
			} else if (lElement instanceof Plate) {
				return "Plate";
			} else if (lElement instanceof ProofSet) {
				return "ProofSet";
			} else if (lElement instanceof ProofFileSet) {
				return "ProofFileSet";
			} else if (lElement instanceof ProofPage) {
				return "ProofPage";
			} else if (lElement instanceof TaskHistory) {
				return "TaskHistory";
			} else if (lElement instanceof HistoryElement) {
				return "HistoryElement";
			} else if (lElement instanceof TaskComment) {
				return "TaskComment";
			} else if (lElement instanceof JobLog) {
				return "JobLog";
			} else if (lElement instanceof ThumbnailCache) {
				return "ThumbnailCache";
			} else {
				return null;
			}
		}
	}

	/**
	 * A history entry is a reference to an already imported element. Its tag name is stored as the
	 * element type, and the refId target's primary key is stored as the element id.
	 */
	private HistoryElement importHistoryElement(TaskHistory xTaskHistory, Element xHistoryElementElement)
			throws Exception {
		String lElementId = getIdFromRefId(xHistoryElementElement.attributeValue("refId"));
		String lElementType = xHistoryElementElement.getName();

		// Children without a resolvable refId, such as TaskComment elements or references to
		// elements not yet imported, produce no history entry.
		if (lElementId == null || lElementType == null) {
			return null;
		}

		// The status stays null when absent; the entry is not registered in iImportedElements, so
		// nothing can refer to it later.
		HistoryElement lReturnValue = HistoryElementUtil.getLocalHome().create(iJobId, lElementId, lElementType,
				getAttributeInteger(xHistoryElementElement, "status", null), xTaskHistory);

		Vector lTaskComments = new Vector();
		for (Iterator i = xHistoryElementElement.elementIterator("TaskComment"); i.hasNext();) {
			lTaskComments.addElement(importTaskComment((Element) i.next()));
		}
		lReturnValue.setTheTaskComment(lTaskComments);

		return lReturnValue;
	}

	/**
	 * Compresses text lines into a deflate stream, each line ended by println's line separator and
	 * encoded with the platform default charset. Returns null for a null or empty vector, and it
	 * also returns null after logging when writing fails.
	 */
	public byte[] pack(Vector xLines) {
		try {
			if (xLines == null || xLines.isEmpty()) {
				return null;
			}

			ByteArrayOutputStream lTempStream = new ByteArrayOutputStream(1024);

			DeflaterOutputStream lTempOut = new DeflaterOutputStream(lTempStream);
			PrintWriter lOutputWriter = new PrintWriter(new OutputStreamWriter(lTempOut));

			Enumeration lEnum = xLines.elements();
			while (lEnum.hasMoreElements()) {
				lOutputWriter.println((String) lEnum.nextElement());
			}
			lOutputWriter.flush();
			// Closing the writer closes the DeflaterOutputStream, which writes the final
			// compressed block; reading the byte array before that would give incomplete data.
			lOutputWriter.close();

			return lTempStream.toByteArray();
		} catch (Exception e) {
			logger.error(e);
		}

		return null;
	}

	private JobLog importJobLog(Element xJobLogElement) throws Exception {
		if (xJobLogElement == null) {
			return null;
		}

		String lRefId = xJobLogElement.attributeValue("refId");
		if (lRefId != null) {
			return (JobLog) iImportedElements.get(lRefId);
		}

		// Source class, method and line come from an optional Source child, and the line defaults
		// to 0 when it is absent.
		JobLog lReturnValue = JobLogUtil.getLocalHome().create(iJobId,
				getAttribute(xJobLogElement, "level", null),
				getAttributeDate(xJobLogElement, "timeStamp", null),
				getAttribute(xJobLogElement, "text", null),
				getAttribute(xJobLogElement.element("Source"), "class", null),
				getAttribute(xJobLogElement.element("Source"), "method", null),
				getAttributeInt(xJobLogElement.element("Source"), "line", 0), null);

		Vector lLines = new Vector();

		// The text of each TraceLog child is one line; the lines are packed into a single
		// compressed value, and a log without TraceLog children keeps no trace at all.
		for (Iterator i = xJobLogElement.elementIterator("TraceLog"); i.hasNext();) {
			lLines.addElement(((Element) i.next()).getText());
		}

		if (!lLines.isEmpty()) {
			lReturnValue.setTraceLog(pack(lLines));
		}

		iImportedElements.put(xJobLogElement.attributeValue("id"), lReturnValue);

		return lReturnValue;
	}

	/**
	 * Entry point for an already parsed Job element; any failure is rethrown through
	 * FastTrackException.rollbackAndCreateException with the session context.
	 */
	public void importJob(String xJobId, BG_TURL xJobUrl, Element xRootElement) throws FastTrackException {
		try {
			importJobdo(xJobId, xJobUrl, xRootElement);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(xJobId, "Unable to import a job", e,
					getSessionContext());
		}
	}

	/**
	 * Imports one Job element of the current format into the entity store, keeping its state in
	 * the bean fields for the duration of the call.
	 */
	private void importJobdo(String xJobId, BG_TURL xJobUrl, Element xRootElement) throws FastTrackException {
		try {
			// A missing Job element only logs an error and returns, so the caller receives no
			// exception.
			if (xRootElement == null) {
				logger.error("No job data present in the given XML file.");
				return;
			}

			this.iJobUrl = xJobUrl;
			this.iJobId = xJobId;

			// An explicit job id wins; otherwise the jid attribute of the Job element supplies it,
			// which is how importAllJobs gives each job its own id.
			if (this.iJobId == null) {
				this.iJobId = xRootElement.attributeValue("jid");
			}

			// remove the job first
			LookupMgr.getJobManagerLocal().removeJobdo(this.iJobId, false);

			// Without a caller URL, the url attribute of the Job element becomes the base for
			// relative file references.
			if (this.iJobUrl == null) {
				this.iJobUrl = xRootElement.attributeValue("url") == null ? null : new BG_TURL(xRootElement
						.attributeValue("url"));
			}

			// When neither the caller nor the jid attribute supplies an id, the method logs and
			// returns without creating any entity.
			if (this.iJobId == null) {
				logger.error("Job id not specified.");
				return;
			}

			logger.debug("Going to import a job (id=" + this.iJobId + ", url=" + this.iJobUrl + ")");

			Vector lImps = new Vector();

			// Clearing here discards anything a previous import on this instance left behind, for
			// example one that failed before the final clear.
			iImportedElements.clear();
			iSeparationsReplacedBy.clear();

			// Incoming files come first so that pages, inks and file proxies exist before
			// impositions, proof sets and task histories refer to them by refId.
			for (Iterator i = xRootElement.elementIterator("IncomingFile"); i.hasNext();) {
				importIncomingFile((Element) i.next());
			}

			for (Iterator i = xRootElement.elementIterator("Imposition"); i.hasNext();) {
				lImps.addElement(importImposition((Element) i.next()));
			}

			for (Iterator i = xRootElement.elementIterator("ProofSet"); i.hasNext();) {
				importProofSet((Element) i.next());
			}

			// Task histories follow the impositions and proof sets because their history entries
			// refer to those elements.
			for (Iterator i = xRootElement.elementIterator("TaskHistory"); i.hasNext();) {
				importTaskHistory((Element) i.next());
			}

			for (Iterator i = xRootElement.elementIterator("CreepDefinition"); i.hasNext();) {
				importCreepDefinition((Element) i.next());
			}

			for (Iterator i = xRootElement.elementIterator("JobLog"); i.hasNext();) {
				importJobLog((Element) i.next());
			}

			// Ripped plates at the job root belong to no plate.
			for (Iterator i = xRootElement.elementIterator("RippedPlate"); i.hasNext();) {
				importRippedPlate(null, (Element) i.next());
			}

			for (Iterator i = xRootElement.elementIterator("JobParameter"); i.hasNext();) {
				importJobParameter((Element) i.next());
			}

			for (Iterator i = xRootElement.elementIterator("PlateBarCode"); i.hasNext();) {
				importPlateBarCode((Element) i.next());
			}

			// Each imposition is handed to the pagelist manager only after every element of the
			// job exists.
			Enumeration lEnum = lImps.elements();
			while (lEnum.hasMoreElements()) {
				LookupMgr.getPagelistManagerLocal().updateImpFileWithFidLocal(iJobId, (Imposition) lEnum.nextElement());
			}

			// Clearing again drops the references to the created entities once the job is
			// complete.
			iImportedElements.clear();
			iSeparationsReplacedBy.clear();

		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(xJobId, "Unable to import a job, reason: "
					+ e.getMessage(), e, getSessionContext());
		}
	}

	// Temp tables for the import of job data from FastTrack 1.x (V1)
	Hashtable iPagelistLayer2Book = new Hashtable();
	/**
	 * V1 only: maps the ID of a ReaderSpread row to the imposition layer of its pagelist layer,
	 * alongside iPagelistLayer2Book, which maps a PagelistLayer row ID to its book.
	 */
	Hashtable iReaderSpread2Layer = new Hashtable();

	// Import an old job in XML format
	public void importJobV1(String xJobId, BG_TURL xJobUrl, Element xRootElement) throws FastTrackException {
		// Walks the flat rows type by type, then adjusts slot spread indexes and refreshes file
		// proxies and page sizes before handing the impositions to the pagelist manager.
		try {
			if (xRootElement == null) {
				logger.error("No job data present in the given XML file.");
				return;
			}

			// A null job id, as passed by importAllJobs, makes every row use its own JID attribute
			// (JOB_ID for task histories).
			this.iJobUrl = xJobUrl;
			this.iJobId = xJobId;

			logger.debug("Going to import (v1) a job (id=" + this.iJobId + ", url=" + this.iJobUrl + ")");

			Vector lImps = new Vector();

			iImportedElements.clear();
			iPagelistLayer2Book.clear();
			iReaderSpread2Layer.clear();

			// Time to insert the stuff
			for (Iterator i = xRootElement.elementIterator("FileProxy"); i.hasNext();) {
				// The loop order matters because each _FK attribute is looked up in
				// iImportedElements: file proxies precede files, files precede layers and pages,
				// and pages precede page assignments.
				importFileProxyV1((Element) i.next());
			}

			// The tag is matched exactly as IncommingFile.
			for (Iterator i = xRootElement.elementIterator("IncommingFile"); i.hasNext();) {
				importIncomingFileV1((Element) i.next());
			}

			for (Iterator i = xRootElement.elementIterator("Layer"); i.hasNext();) {
				importLayerV1((Element) i.next());
			}

			for (Iterator i = xRootElement.elementIterator("NormalizedFile"); i.hasNext();) {
				importNormalizedFileV1((Element) i.next());
			}

			for (Iterator i = xRootElement.elementIterator("Page"); i.hasNext();) {
				importPageV1((Element) i.next());
			}

			for (Iterator i = xRootElement.elementIterator("PageAssignment"); i.hasNext();) {
				importPageAssignmentV1((Element) i.next());
			}

			// Impositions are read after page assignments and before pagelists, because books,
			// layers and page slots resolve the imposition through these rows.
			for (Iterator i = xRootElement.elementIterator("Imposition"); i.hasNext();) {
				lImps.addElement(importImpositionV1((Element) i.next()));
			}

			for (Iterator i = xRootElement.elementIterator("Pagelist"); i.hasNext();) {
				importPageListV1((Element) i.next());
			}

			// Pagelist layers need their pagelist book, reader spreads need a pagelist layer, and
			// page slots need a reader spread, which is why the three loops run in this order.
			for (Iterator i = xRootElement.elementIterator("PagelistLayer"); i.hasNext();) {
				importPagelistLayerV1((Element) i.next());
			}

			for (Iterator i = xRootElement.elementIterator("ReaderSpread"); i.hasNext();) {
				importReaderSpreadV1((Element) i.next());
			}

			for (Iterator i = xRootElement.elementIterator("PageSlot"); i.hasNext();) {
				importPageSlotV1((Element) i.next());
			}

			for (Iterator i = xRootElement.elementIterator("ProofSet"); i.hasNext();) {
				importProofSetV1((Element) i.next());
			}

			for (Iterator i = xRootElement.elementIterator("ProofFileSet"); i.hasNext();) {
				importProofFileSetV1((Element) i.next());
			}

			for (Iterator i = xRootElement.elementIterator("ProofPage"); i.hasNext();) {
				importProofPageV1((Element) i.next());
			}

			for (Iterator i = xRootElement.elementIterator("TaskHistory"); i.hasNext();) {
				importTaskHistoryV1((Element) i.next());
			}

			for (Iterator i = xRootElement.elementIterator("TaskComment"); i.hasNext();) {
				importTaskCommentV1((Element) i.next());
			}

			// History elements come after task comments so that a history entry may point to a
			// comment row as well as to any earlier row.
			for (Iterator i = xRootElement.elementIterator("HistoryElement"); i.hasNext();) {
				importHistoryElementV1((Element) i.next());
			}

			for (Iterator i = xRootElement.elementIterator("JobLog"); i.hasNext();) {
				importJobLogV1((Element) i.next());
			}

			// Correct spreadindex
			Collection lSlots = null;
			// Without a job id (the importAllJobs case) the slots are taken from the reader
			// spreads created by this import.
			if (iJobId == null) {
				// One ReaderSpread can be registered under several row IDs because
				// importReaderSpreadV1 reuses spreads. Keying the slots by primary key lets each
				// slot be adjusted exactly once.
				Hashtable lSlotTable = new Hashtable();
				for (Iterator i = iImportedElements.values().iterator(); i.hasNext();) {
					Object lElement = i.next();
					if (lElement instanceof ReaderSpread) {
						for (Iterator j = ((ReaderSpread) lElement).getThePageSlot().iterator(); j.hasNext();) {
							PageSlot lTempSlot = (PageSlot) j.next();
							lSlotTable.put(lTempSlot.getPrimaryKey(), lTempSlot);
						}
					}
				}
				lSlots = lSlotTable.values();
			} else {
				// With a job id, every stored page slot of that job is adjusted, not only those
				// created by this call.
				lSlots = PageSlotUtil.getLocalHome().findByJid(iJobId);
			}

			PageSlot lSlot;
			for (Iterator i = lSlots.iterator(); i.hasNext();) {
				lSlot = (PageSlot) i.next();
				// Slots that belong to no reader spread keep their index unchanged.
				if (lSlot.getTheReaderSpread() == null) {
					continue;
				}
				// Makes each index relative to the spread: slots created with begin indexes 5, 3
				// and 7 leave the spread's begin index at 3 and end with indexes 2, 0 and 4.
				lSlot.setSpreadIndex(lSlot.getSpreadIndex() - lSlot.getTheReaderSpread().getBeginIndex());
			}

			// Reinit all files (to check if there are new versions)
			Collection lProxies = null;
			if (iJobId == null) {
				// Without a job id, this pass goes over every file proxy in the store.
				lProxies = FileProxyUtil.getLocalHome().findAll();
			} else {
				lProxies = FileProxyUtil.getLocalHome().findByJid(iJobId);
			}

			FileProxy lProxy;
			Page lPage;
			Hashtable lProps;
			for (Iterator i = lProxies.iterator(); i.hasNext();) {
				lProxy = (FileProxy) i.next();
				// Every proxy is refreshed through the file manager before its availability is
				// read in the test below.
				LookupMgr.getFileManagerLocal().updateFileProxyLocal(lProxy.getJid(), lProxy);
				// Only available proxies that back a normalized file get their ink table and page
				// sizes refreshed.
				if (lProxy.getAvailable() && lProxy.getTheNormalizedFile() != null) {
					LookupMgr.getPageManagerLocal().updateInkTableLocal(lProxy.getJid(), lProxy.getTheNormalizedFile());

					lProps = null;
					// A failure to read the page info is swallowed, so the pages keep the zero
					// sizes given by importPageV1.
					try {
						lProps = LookupMgr.getPageManagerLocal().getFtdPageInfo(lProxy.getJid(),
								new BG_TURL(lProxy.getUrl()));
					} catch (Exception e) {
						// Just do nothing
					}
					// Both size keys must be present; their values are cast to Double, and every
					// page of the normalized file receives the same vertical and horizontal size.
					if (lProps != null && lProps.containsKey("Ftd.VSize") && lProps.containsKey("Ftd.HSize")) {
						double lVSize = ((Double) lProps.get("Ftd.VSize")).doubleValue();
						double lHSize = ((Double) lProps.get("Ftd.HSize")).doubleValue();
						for (Iterator j = lProxy.getTheNormalizedFile().getThePage().iterator(); j.hasNext();) {
							lPage = (Page) j.next();
							lPage.setVSize(lVSize);
							lPage.setHSize(lHSize);
						}
					}
				}
			}

			Enumeration lEnum = lImps.elements();
			while (lEnum.hasMoreElements()) {
				LookupMgr.getPagelistManagerLocal().updateImpFileWithFidLocal(iJobId, (Imposition) lEnum.nextElement());
			}

			// Clearing the V1 tables drops the references to the created entities once the import
			// is complete.
			iImportedElements.clear();
			iPagelistLayer2Book.clear();
			iReaderSpread2Layer.clear();

		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(xJobId, "Unable to import a job, reason: "
					+ e.getMessage(), e, getSessionContext());
		}
	}

	/**
	 * Reads a job file from the server location and dispatches on its root element: root selects
	 * the V1 importer, and fasttrack-job-data selects the current one.
	 */
	public void importJob(String xJobId, BG_TURL xJobUrl, BG_TURL xServerUrl) throws FastTrackException {
		try {
			SAXReader lReader = new SAXReader();
			// The file is decoded as UTF-8, and the two features stop the parser from loading
			// external entities referenced by the document.
			lReader.setEncoding("UTF-8");
			lReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			lReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// BGTypesNativeProxy.url2local turns the server URL into a local path for
			// java.io.File.
			org.dom4j.Document lRootDoc = lReader.read(new File(BGTypesNativeProxy.url2local(xServerUrl)));
			Element lRootElement = lRootDoc.getRootElement();

			logger.debug("Root element: " + lRootElement.getName());
			if ("root".equals(lRootElement.getName())) {
				logger.info("Given XML file is FastTrack v1.0 job description file.");
				importJobV1(xJobId, xJobUrl, lRootElement);
			} else if ("fasttrack-job-data".equals(lRootElement.getName())) {
				// A root without a version attribute is treated as version 3.0.0, which differs
				// from the current version and therefore triggers the warning.
				String lVersion = lRootElement.attributeValue("version", "3.0.0");
				if (!CURRENT_XML_VERSION.equals(lVersion)) {
					logger.warn("Unsupported version " + lVersion + " -- some problems might occur during import");
				}

				logger.debug("FastTrack job data format version: " + lVersion);
				// Only the first Job child is imported; if there is none, element returns null and
				// importJobdo just logs an error.
				importJob(xJobId, xJobUrl, lRootElement.element("Job"));
			} else {
				// An unrecognised root element is logged, and nothing is imported or thrown.
				logger.error("Given XML file is not valid FastTrack job description file.");
			}

		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(xJobId, "Unable to import a job, reason: "
					+ e.getMessage(), e, getSessionContext());
		}
	}

	/**
	 * Imports every job in one file without a caller-supplied id or URL; V1 rows take the id from
	 * each row, and current-format jobs take it from each Job element.
	 */
	public void importAllJobs(BG_TURL xServerUrl) throws FastTrackException {
		try {
			// No encoding is set here, so the parser relies on the document's own declaration;
			// external entities are disabled as in importJob.
			SAXReader lReader = new SAXReader();
			lReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			lReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			org.dom4j.Document lRootDoc = lReader.read(new File(BGTypesNativeProxy.url2local(xServerUrl)));
			Element lRootElement = lRootDoc.getRootElement();

			if ("root".equals(lRootElement.getName())) {
				logger.info("Given XML file is FastTrack v1.0 job description file.");
				importJobV1(null, null, lRootElement);
			} else if ("fasttrack-job-data".equals(lRootElement.getName())) {
				String lVersion = lRootElement.attributeValue("version", "3.0.0");

				if (!CURRENT_XML_VERSION.equals(lVersion)) {
					logger.warn("Unsupported version " + lVersion + " -- some problems might occur during import");
				}

				logger.debug("FastTrack job data format version: " + lVersion);
				for (Iterator i = lRootElement.elementIterator("Job"); i.hasNext();) {
					// Each call resets the job id and URL from that Job element, and the first
					// failure ends the loop through the exception thrown by importJobdo.
					importJobdo(null, null, (Element) i.next());
				}
			} else {
				logger.error("Given XML file is not valid FastTrack job description file.");
			}

		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(null, "Unable to import all jobs, reason: "
					+ e.getMessage(), e, getSessionContext());
		}
	}

	// Util method to get an element from its old "id" (actually the refID)
	private Object getElementV1(String xRefId) {
		// Resolves an _FK value. The null check is needed because Hashtable.get(null) throws
		// NullPointerException, and an absent or unknown key yields null, leaving that link empty.
		if (xRefId == null) {
			return null;
		}

		return iImportedElements.get(xRefId);
	}

	private void importFileProxyV1(Element xFileProxyElement) throws Exception {
		// Maps the old row onto the current proxy fields: the timestamp uses the textual V1
		// format, AVAILABLE fills both the available and timestamp-valid flags, and the smart id
		// stays null with its valid flag false.
		FileProxy lProxy = FileProxyUtil.getLocalHome().create(
				iJobId == null ? getAttribute(xFileProxyElement, "JID", null) : iJobId,
				getAttributeUrl(xFileProxyElement, "URL", null),
				getAttributeDateV1(xFileProxyElement, "TIME_STAMP", null),
				null, 
				getAttributeBoolean(xFileProxyElement, "AVAILABLE", false),
				getAttributeBoolean(xFileProxyElement, "AVAILABLE", false),
				false,
				null,
				null,
				null
		);

		// The file manager's reCreateProxyLocal receives iJobId as it stands, which is null when
		// called from importAllJobs.
		LookupMgr.getFileManagerLocal().reCreateProxyLocal(iJobId, lProxy);

		iImportedElements.put(xFileProxyElement.attributeValue("ID"), lProxy);
	}

	private void importIncomingFileV1(Element xIncomingFileElement) throws Exception {
		IncomingFile lFile = IncomingFileUtil.getLocalHome().create(
				iJobId == null ? getAttribute(xIncomingFileElement, "JID", null) : iJobId,
				getAttribute(xIncomingFileElement, "PID", null));

		lFile.setTheFileProxy((FileProxy) getElementV1(xIncomingFileElement
				.attributeValue("THE_FILE_PROXY_FK")));

		iImportedElements.put(xIncomingFileElement.attributeValue("ID"), lFile);
	}

	private void importLayerV1(Element xLayerElement) throws Exception {
		// The parent file is resolved by its row ID; an unknown key creates the layer without a
		// file.
		IncomingFile lFile = (IncomingFile) getElementV1(xLayerElement
				.attributeValue("THE_INCOMMING_FILE_FK"));

		Layer lLayer = LayerUtil.getLocalHome().create(
				iJobId == null ? getAttribute(xLayerElement, "JID", null) : iJobId,
				getAttribute(xLayerElement, "PID", null), getAttribute(xLayerElement, "NAME", null),
				getAttributeInt(xLayerElement, "TYPE", 0), lFile);

		iImportedElements.put(xLayerElement.attributeValue("ID"), lLayer);
	}

	private void importNormalizedFileV1(Element xNormalizedFileElement) throws Exception {
		// Old normalized files carry no ink flag, so usedInks is stored as true.
		NormalizedFile lFile = NormalizedFileUtil.getLocalHome().create(
				iJobId == null ? getAttribute(xNormalizedFileElement, "JID", null) : iJobId, Boolean.valueOf(true));

		lFile.setTheFileProxy((FileProxy) getElementV1(xNormalizedFileElement
				.attributeValue("THE_FILE_PROXY_FK")));

		iImportedElements.put(xNormalizedFileElement.attributeValue("ID"), lFile);
	}

	private void importPageV1(Element xPageElement) throws Exception {
		NormalizedFile lFile = (NormalizedFile) getElementV1(xPageElement
				.attributeValue("THE_NORMALIZED_FILE_FK"));

		Layer lLayer = (Layer) getElementV1(xPageElement.attributeValue("THE_LAYER_FK"));

		// Old pages have no sizes or margins, so these are created as 0 and later set from the
		// page info in the proxy pass of importJobV1; the status date uses the textual V1 format.
		Page lPage = PageUtil.getLocalHome().create(
				iJobId == null ? getAttribute(xPageElement, "JID", null) : iJobId,
				getAttribute(xPageElement, "PID", null),
				getAttribute(xPageElement, "INCOMMING_PAGE_NAME", null),
				getAttribute(xPageElement, "NORMALIZED_PAGE_NAME", null),
				getAttributeInt(xPageElement, "INCOMMING_PAGE_INDEX", 0),
				getAttributeInt(xPageElement, "NORMALIZED_PAGE_INDEX", 0),
				getAttributeInt(xPageElement, "STATUS", 0),
				getAttribute(xPageElement, "STATUS_COMMENT", null),
				getAttributeDateV1(xPageElement, "STATUS_DATE", null), null, 0, 0, 0, 0, 0, 0, null, null, null,
				lFile, lLayer);

		iImportedElements.put(xPageElement.attributeValue("ID"), lPage);
	}

	private Imposition importImpositionV1(Element xImpositionElement) throws Exception {
		// The use case comes from the use case manager, and type and mode are fixed at 2 and 1; no
		// template is stored.
		Imposition lReturnValue = ImpositionUtil.getLocalHome().create(
				iJobId == null ? getAttribute(xImpositionElement, "JID", null) : iJobId,
				getAttribute(xImpositionElement, "PID", null),
				getAttribute(xImpositionElement, "IMPOSITION_NAME", null),
				getAttribute(xImpositionElement, "COMMENT", null),
				LookupMgr.getUseCaseManagerLocal().getUseCase(iJobId), 2, 1, null, false);

		// Use case defaults are applied to the new imposition before its file proxy and sheet
		// marks are attached.
		LookupMgr.getUseCaseManagerLocal().applyUseCaseDefaultLocal(iJobId, lReturnValue);

		lReturnValue.setTheFileProxy((FileProxy) getElementV1(xImpositionElement
				.attributeValue("THE_FILE_PROXY_FK")));

		Vector lSheetMark = new Vector();
		// Nested SheetMark elements go through the current-format importer, so they use its
		// camelCase attributes and its id and refId scheme.
		for (Iterator i = xImpositionElement.elementIterator("SheetMark"); i.hasNext();) {
			lSheetMark.add(importSheetMark((Element) i.next()));
		}
		lReturnValue.setTheSheetMark(lSheetMark);

		iImportedElements.put(xImpositionElement.attributeValue("ID"), lReturnValue);

		return lReturnValue;
	}

	private void importPageListV1(Element xPageListElement) throws Exception {
		Imposition lImposition = (Imposition) getElementV1(xPageListElement
				.attributeValue("THE_IMPOSITION_FK"));

		// An old pagelist becomes a book in the referenced imposition, with no page assignment
		// pattern or offset.
		Book lPageList = BookUtil.getLocalHome().create(
				iJobId == null ? getAttribute(xPageListElement, "JID", null) : iJobId,
				getAttribute(xPageListElement, "BOOK_NAME", null),
				getAttribute(xPageListElement, "COMMENT", null),
				getAttributeDouble(xPageListElement, "V_TRIM", 0),
				getAttributeDouble(xPageListElement, "H_TRIM", 0),
				getAttributeInt(xPageListElement, "IMPOSITION_INDEX", -1), null, null, lImposition);

		iImportedElements.put(xPageListElement.attributeValue("ID"), lPageList);
	}

	private void importPagelistLayerV1(Element xPagelistLayerElement) throws Exception {
		// The book must come from an earlier Pagelist row, because the matching layer is looked up
		// in that book's imposition.
		Book lPageList = (Book) getElementV1(xPagelistLayerElement
				.attributeValue("THE_PAGELIST_FK"));

		if (lPageList == null) {
			return;
		}

		int lIndex = getAttributeInt(xPagelistLayerElement, "PAGELIST_INDEX", 0);

		ImpositionLayer lLayer = null;
		// Reuses the first imposition layer whose index equals PAGELIST_INDEX, so several
		// pagelists of one imposition can share a layer.
		for (Iterator i = lPageList.getTheImposition().getTheImpositionLayer().iterator(); i.hasNext();) {
			ImpositionLayer lTempLayer = (ImpositionLayer) i.next();
			if (lTempLayer.getLayerIndex() == lIndex) {
				lLayer = lTempLayer;
				break;
			}
		}

		if (lLayer == null) {
			// This may happen, we should create it
			lLayer = ImpositionLayerUtil.getLocalHome().create(
					iJobId == null ? getAttribute(xPagelistLayerElement, "JID", null) : iJobId,
					getAttribute(xPagelistLayerElement, "LAYER_NAME", null),
					getAttributeInt(xPagelistLayerElement, "PAGELIST_INDEX", 0), lPageList.getTheImposition());
		}

		// The same row ID is stored in both tables, so later ReaderSpread rows can resolve the
		// layer and the book from one _FK value.
		iPagelistLayer2Book.put(xPagelistLayerElement.attributeValue("ID"), lPageList);
		iImportedElements.put(xPagelistLayerElement.attributeValue("ID"), lLayer);
	}

	private void importReaderSpreadV1(Element xReaderSpreadElement) throws Exception {
		ImpositionLayer lLayer = null;
		lLayer = (ImpositionLayer) getElementV1(xReaderSpreadElement
				.attributeValue("THE_PAGELIST_LAYER_FK"));

		if (lLayer == null) {
			return;
		}

		// Both the layer and the book must be known for the row; otherwise the spread is skipped
		// and the page slots that refer to it are skipped in turn.
		Book lPageList = (Book) iPagelistLayer2Book.get(xReaderSpreadElement
				.attributeValue("THE_PAGELIST_LAYER_FK"));

		if (lPageList == null) {
			return;
		}

		int lSpreadNumber = getAttributeInt(xReaderSpreadElement, "SPREAD_NUMBER", 0);
		ReaderSpread lSpread = null;

		// Reuses an existing spread of the book with the same spread number, so rows coming from
		// different layers merge into one spread.
		for (Iterator i = lPageList.getTheReaderSpread().iterator(); i.hasNext();) {
			ReaderSpread lTempSpread = (ReaderSpread) i.next();
			if (lTempSpread.getSpreadNumber() == lSpreadNumber) {
				lSpread = lTempSpread;
				break;
			}
		}

		// A new spread starts with begin index 0, which importPageSlotV1 overwrites when the
		// spread's first slot is created.
		if (lSpread == null) {
			lSpread = ReaderSpreadUtil.getLocalHome().create(
					iJobId == null ? getAttribute(xReaderSpreadElement, "JID", null) : iJobId,
					getAttributeInt(xReaderSpreadElement, "SPREAD_NUMBER", 0), 0);

			lSpread.setTheBook(lPageList);
		}

		iImportedElements.put(xReaderSpreadElement.attributeValue("ID"), lSpread);
		// Remembers which layer the row came from, because the page slot rows carry only the
		// spread's _FK value.
		iReaderSpread2Layer.put(xReaderSpreadElement.attributeValue("ID"), lLayer);
	}

	private void importPageSlotV1(Element xPageSlotElement) throws Exception {
		ReaderSpread lSpread = null;
		lSpread = (ReaderSpread) getElementV1(xPageSlotElement.attributeValue("THE_READER_SPREAD_FK"));

		if (lSpread == null) {
			return;
		}

		// The layer is taken from the row's reader spread rather than from the page slot row
		// itself.
		ImpositionLayer lLayer = (ImpositionLayer) iReaderSpread2Layer.get(xPageSlotElement
				.attributeValue("THE_READER_SPREAD_FK"));

		if (lLayer == null) {
			return;
		}

		int lPageIndex = getAttributeInt(xPageSlotElement, "PAGE_NUMBER", 0);

		PageSlot lSlot = null;
		// Slots are shared across layers: the first slot in this spread with the same page number
		// is reused.
		for (Iterator i = lSpread.getThePageSlot().iterator(); i.hasNext();) {
			PageSlot lTempSlot = (PageSlot) i.next();
			if (lTempSlot.getPageIndex() == lPageIndex) {
				lSlot = lTempSlot;
				break;
			}
		}

		if (lSlot == null) {
			// Measured before the create call, which attaches the new slot to this spread.
			boolean lFirstSlot = lSpread.getThePageSlot().isEmpty();
			// BEGIN_INDEX becomes the slot's spread index and PAGE_NUMBER its page index; all
			// margin, bleed, art and trim values start at 0.
			lSlot = PageSlotUtil.getLocalHome().create(
					iJobId == null ? getAttribute(xPageSlotElement, "JID", null) : iJobId,
					getAttribute(xPageSlotElement, "COMMENT", null),
					getAttributeInt(xPageSlotElement, "BEGIN_INDEX", 0),
					getAttribute(xPageSlotElement, "FOLIO", null),
					getAttributeInt(xPageSlotElement, "PAGE_NUMBER", 0), 0, 0, null, null, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 0, lSpread);

			// Sets the spread's begin index from its first slot and lowers it when a new slot
			// starts before it. The fix-up pass in
			// importJobV1 subtracts this begin index from each slot's spread index.
			if (lFirstSlot || lSpread.getBeginIndex() > lSlot.getSpreadIndex()) {
				lSpread.setBeginIndex(lSlot.getSpreadIndex());
			}
		}

		// Resolved once, because both the page slot layer and its two status records need the same
		// id.
		String lJobId = iJobId == null ? getAttribute(xPageSlotElement, "JID", null) : iJobId;
		// Each row yields its own page slot layer even when the slot is reused. The row ID is
		// registered to this layer, so a THE_PAGE_SLOT_FK in a proof page resolves to a page slot
		// layer, not to a slot.
		PageSlotLayer lPageSlotLayer = PageSlotLayerUtil.getLocalHome().create(
				lJobId,
				getAttribute(xPageSlotElement, "PID", null),
				(PageAssignment) getElementV1(xPageSlotElement.attributeValue("THE_PAGE_ASSIGNMENT_FK")),
				lSlot,
				lLayer,
				CachedStatusUtil.getLocalHome().create(lJobId, 0, null, null, null, false, null),
				CachedStatusUtil.getLocalHome().create(lJobId, 0, null, null, null, false, null), null, null);

		iImportedElements.put(xPageSlotElement.attributeValue("ID"), lPageSlotLayer);
	}

	private void importPageAssignmentV1(Element xPageAssignmentElement) throws Exception {
		PageAssignment lAssignment = PageAssignmentUtil.getLocalHome().create(
				iJobId == null ? getAttribute(xPageAssignmentElement, "JID", null) : iJobId,
				getAttributeBoolean(xPageAssignmentElement, "BLANK", false));

		// The page comes from a Page row read earlier; a missing key leaves the assignment without
		// a page.
		lAssignment.setThePage((Page) getElementV1(xPageAssignmentElement.attributeValue("THE_PAGE_FK")));

		iImportedElements.put(xPageAssignmentElement.attributeValue("ID"), lAssignment);
	}

	private void importProofSetV1(Element xProofSetElement) throws Exception {
		// Old proof sets carry no modification time, so the time of import is stored.
		ProofSet lProofSet = ProofSetUtil.getLocalHome().create(
				iJobId == null ? getAttribute(xProofSetElement, "JID", null) : iJobId,
				getAttribute(xProofSetElement, "PID", null),
				getAttribute(xProofSetElement, "BATCH_ID", null),
				getAttribute(xProofSetElement, "PROOF_NAME", null),
				getAttribute(xProofSetElement, "IMP_SMART_ID", null), new Date());

		lProofSet.setImpFileProxy((FileProxy) getElementV1(xProofSetElement
				.attributeValue("IMP_FILE_PROXY_FK")));

		iImportedElements.put(xProofSetElement.attributeValue("ID"), lProofSet);
	}

	private void importProofFileSetV1(Element xProofFileSetElement) throws Exception {
		// PAGE_INDEX_IN_PROOF_FILE fills both page index fields, the status date uses the textual
		// V1 format, the sizes stay null, and nrPages defaults to 0 here instead of the current
		// format's -1.
		ProofFileSet lProofFileSet = ProofFileSetUtil.getLocalHome().create(
				iJobId == null ? getAttribute(xProofFileSetElement, "JID", null)
						: iJobId,
				getAttribute(xProofFileSetElement, "PID", null),
				getAttributeInt(xProofFileSetElement, "PAGE_INDEX_IN_PROOF_FILE", 0),
				getAttributeInt(xProofFileSetElement, "PAGE_INDEX_IN_PROOF_FILE", 0),
				getAttributeInt(xProofFileSetElement, "STATUS", 0),
				getAttribute(xProofFileSetElement, "STATUS_COMMENT", null),
				getAttributeDateV1(xProofFileSetElement, "STATUS_DATE", null), null, null, null,
				getAttributeInteger(xProofFileSetElement, "nrPages", new Integer(0)));

		lProofFileSet.setTheProofSet((ProofSet) getElementV1(xProofFileSetElement
				.attributeValue("THE_PROOF_SET_FK")));

		lProofFileSet.setTheFileProxy((FileProxy) getElementV1(xProofFileSetElement
				.attributeValue("THE_FILE_PROXY_FK")));
		lProofFileSet.setThumbNailProxy((FileProxy) getElementV1(xProofFileSetElement
				.attributeValue("THUMB_NAIL_PROXY_FK")));
		lProofFileSet.setDescriptionProxy((FileProxy) getElementV1(xProofFileSetElement
				.attributeValue("DESCRIPTION_PROXY_FK")));

		iImportedElements.put(xProofFileSetElement.attributeValue("ID"), lProofFileSet);
	}

	private void importProofPageV1(Element xProofPageElement) throws Exception {
		ProofPage lProofPage = ProofPageUtil.getLocalHome().create(
				iJobId == null ? getAttribute(xProofPageElement, "JID", null) : iJobId,
				getAttribute(xProofPageElement, "PID", null),
				getAttribute(xProofPageElement, "SMART_ID", null),
				getAttributeDouble(xProofPageElement, "VERTICAL_CENTER", 0),
				getAttributeDouble(xProofPageElement, "HORIZONTAL_CENTER", 0));

		lProofPage.setTheProofFileSet((ProofFileSet) getElementV1(xProofPageElement
				.attributeValue("THE_PROOF_FILE_SET_FK")));
		lProofPage.setThePage((Page) getElementV1(xProofPageElement.attributeValue("THE_PAGE_FK")));
		lProofPage.setThePageSlotLayer((PageSlotLayer) getElementV1(xProofPageElement
				.attributeValue("THE_PAGE_SLOT_FK")));

		iImportedElements.put(xProofPageElement.attributeValue("ID"), lProofPage);
	}

	private void importTaskHistoryV1(Element xTaskHistoryElement) throws Exception {
		// The fallback id is read from JOB_ID rather than JID, and no user is stored.
		TaskHistory lTaskHistory = TaskHistoryUtil.getLocalHome().create(
				iJobId == null ? getAttribute(xTaskHistoryElement, "JOB_ID", null) : iJobId,
				getAttribute(xTaskHistoryElement, "TASK_ID", null),
				getAttribute(xTaskHistoryElement, "TASK_NAME", null),
				getAttributeDateV1(xTaskHistoryElement, "TIME_STAMP", null),
				getAttributeInt(xTaskHistoryElement, "STATUS", 0), null);

		iImportedElements.put(xTaskHistoryElement.attributeValue("ID"), lTaskHistory);
	}

	private void importHistoryElementV1(Element xHistoryElementElement) throws Exception {
		// ELEMENT_ID holds the row ID of any earlier row; both its primary key and its type name
		// must resolve, or the entry is dropped.
		String lElementId = getIdFromRefId(getAttribute(xHistoryElementElement, "ELEMENT_ID", null));
		String lElementType = getTypeFromRefId(getAttribute(xHistoryElementElement, "ELEMENT_ID", null));

		if (lElementId == null || lElementType == null) {
			return;
		}

		// The new entry is linked to its task history through THE_TASK_HISTORY_FK and is not
		// registered for later lookups.
		HistoryElementUtil.getLocalHome().create(
				iJobId == null ? getAttribute(xHistoryElementElement, "JID", null) : iJobId,
				lElementId, lElementType, null, // No status info available in 1.x
				(TaskHistory) getElementV1(xHistoryElementElement.attributeValue("THE_TASK_HISTORY_FK")));
	}

	private void importTaskCommentV1(Element xTaskCommentElement) throws Exception {
		// Comments whose task history row is unknown are skipped entirely.
		TaskHistory lTaskHistory = (TaskHistory) getElementV1(xTaskCommentElement
				.attributeValue("THE_TASK_HISTORY_FK"));

		if (lTaskHistory == null) {
			return;
		}

		// The comment text is read from the attribute TEST, and the timestamp uses the textual V1
		// format.
		TaskComment lTaskComment = TaskCommentUtil.getLocalHome().create(
				iJobId == null ? getAttribute(xTaskCommentElement, "JID", null) : iJobId,
				getAttribute(xTaskCommentElement, "USER_ID", null),
				getAttribute(xTaskCommentElement, "TEST", null),
				getAttributeDateV1(xTaskCommentElement, "TIME_STAMP", null),
				getAttributeFloat(xTaskCommentElement, "V_POS", 0),
				getAttributeFloat(xTaskCommentElement, "H_POS", 0));

		// Update the task history
		Vector lCommentsVec = new Vector(lTaskHistory.getTheTaskComment());
		// The history's current comments are copied into a new Vector with the new one appended,
		// and the whole collection is set again.
		lCommentsVec.addElement(lTaskComment);
		lTaskHistory.setTheTaskComment(lCommentsVec);

		iImportedElements.put(xTaskCommentElement.attributeValue("ID"), lTaskComment);
	}

	private void importJobLogV1(Element xJobLogElement) throws Exception {
		// Old log rows carry no trace lines, so the trace stays null.
		JobLog lJobLog = JobLogUtil.getLocalHome().create(
				iJobId == null ? getAttribute(xJobLogElement, "JID", null) 
						: iJobId,
				getAttribute(xJobLogElement, "LEVEL", null),
				getAttributeDateV1(xJobLogElement, "TIME_STAMP", null),
				getAttribute(xJobLogElement, "TEXT", null),
				getAttribute(xJobLogElement, "SOURCE_CLASS", null),
				getAttribute(xJobLogElement, "SOURCE_METHOD", null),
				getAttributeInt(xJobLogElement, "SOURCE_LINE", 0), null);

		iImportedElements.put(xJobLogElement.attributeValue("ID"), lJobLog);
	}

	/** jboss specific stuff **/
	public void ejbCreate() throws CreateException {
	}

	/**
	 * The lifecycle callbacks do nothing; all import state lives in the fields and is cleared by
	 * the import methods themselves.
	 */
	public void ejbPostCreate() throws CreateException {
	}

	public void ejbRemove() {
	}

	public void ejbPassivate() {
	}

	public void ejbActivate() {
	}

	/**
	 * The stored context is the one each entry point passes to
	 * FastTrackException.rollbackAndCreateException when an import fails.
	 */
	public void setSessionContext(SessionContext sessionContext) {
		iSessionContext = sessionContext;
	}

	protected SessionContext getSessionContext() {
		return iSessionContext;
	}
}
