/*
 * Builds an XML picture of a print job from its stored entities using dom4j. It starts from the
 * job's incoming files, impositions, proof sets, task histories, logs, loose ripped plates,
 * parameters, plate barcodes and creep definitions, and each export method recurses into the
 * children of its entity. Most methods pass through exportElementIfNeeded, which writes an entity
 * in full the first time it is met and only a refId stub after that, so shared objects such as
 * inks or file proxies appear once. The id tables, the id counter and the job URL are instance
 * state that exportJob(String, Element) resets for each job, so ids are unique only within one Job
 * element and two exports must not run at the same time on one bean. The public methods either
 * return the document or write it to a file, and wrap any failure in FastTrackException.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.BarCode;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.CollateDefinition;
import com.dorviza.print.fasttrack.server.entity.Comment;
import com.dorviza.print.fasttrack.server.entity.CreepDefinition;
import com.dorviza.print.fasttrack.server.entity.CreepDefinitionUtil;
import com.dorviza.print.fasttrack.server.entity.ExposedPlate;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.Flat;
import com.dorviza.print.fasttrack.server.entity.HistoryElement;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.IncomingFileUtil;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.JobLog;
import com.dorviza.print.fasttrack.server.entity.JobLogUtil;
import com.dorviza.print.fasttrack.server.entity.JobParameter;
import com.dorviza.print.fasttrack.server.entity.JobParameterUtil;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PaperDef;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateBarCode;
import com.dorviza.print.fasttrack.server.entity.PlateBarCodeUtil;
import com.dorviza.print.fasttrack.server.entity.PlateDef;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.ProofSetUtil;
import com.dorviza.print.fasttrack.server.entity.ReaderSpread;
import com.dorviza.print.fasttrack.server.entity.RippedPlate;
import com.dorviza.print.fasttrack.server.entity.RippedPlateUtil;
import com.dorviza.print.fasttrack.server.entity.Section;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetMark;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.entity.Signature;
import com.dorviza.print.fasttrack.server.entity.TaskComment;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.entity.TaskHistoryUtil;
import com.dorviza.print.fasttrack.server.entity.TransformMatrix;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.jboss.logging.Logger;

/**
 * Session bean that does the export. Its private helpers all work on the shared fields below, so
 * they only give correct output when reached through one of the exportJob variants, which prepare
 * that state first.
 */
public class JobExportServiceBean implements SessionBean {

    /**
     * The logger is named after the JobExportService type rather than this bean, so log output is
     * filed under that name.
     */
    protected Logger logger = Logger.getLogger(JobExportService.class.getName());
    private ConfigurationServiceMBean iConfiguration = null;
    /**
     * The pattern pads barcode numbers with leading zeros to at least six digits. For example, 42
     * becomes "000042" and 1234567 stays "1234567". Longer numbers are never cut down.
     */
    private DecimalFormat sPlateBarcodeNumberFormat = new DecimalFormat("000000");
    private static final String CURRENT_XML_VERSION = "7.0.0";

    /**
     * Next numeric id to hand out. One counter serves every element name, so two entities of
     * different types never get the same id within one job. exportJob sets it back to 0.
     */
    private int iRefCounter = 0;
    /**
     * Two-level table: element name (for example "Ink") maps to a table from entity id to the XML
     * id already written for it. An entry here means a full element with an "id" attribute is
     * already in the tree.
     */
    private Hashtable iExportedElements = new Hashtable();
    /**
     * Same shape as iExportedElements, but it holds ids that were handed out for references before
     * their element was written. exportElementIfNeeded moves an entry from here to
     * iExportedElements when the element is finally written.
     */
    private Hashtable iLeasedElements = new Hashtable();

    /**
     * Looks up the XML id of an entity that has already been written in full. It returns null when
     * the entity has not been written yet, or when nothing of that type has been written. Leases
     * are ignored here, so callers that use it drop references that point forward.
     */
    private String getRefId(String aName, String aId) {

        Hashtable zElements = (Hashtable)iExportedElements.get(aName);
        if(zElements == null) {
            return null;
        }
        return (String)zElements.get(aId);
    }

    /**
     * Returns an id a reference can use now, even if the target comes later in the walk. It checks
     * the written elements first, then existing leases for the same entity, so repeated forward
     * references share one id. Only when both miss does it take a new id from the counter and
     * record it as a lease. Example: with the counter at 5, a forward reference to separation S2
     * leases "5" and moves the counter to 6. A second reference to S2 gets "5" again.
     */
    private String getRefIdLeaseIfNeeded(String aName, String aId) {

        String zRefId = getRefId(aName, aId);
        if(zRefId != null) {
            return zRefId;
        }

        Hashtable zElements = (Hashtable)iLeasedElements.get(aName);
        if(zElements == null) {
            zElements = new Hashtable();
            iLeasedElements.put(aName, zElements);
        }

        zRefId = (String)zElements.get(aId);
        if(zRefId != null) {
            return zRefId;
        }

        // Post-increment hands out the current value and moves the counter on, so the lease never
        // clashes with ids given to other elements.
        zRefId = String.valueOf(iRefCounter++);
        zElements.put(aId, zRefId);
        return zRefId;
    }

    /**
     * Central step for deduplication. The first time an (element name, entity id) pair is seen, it
     * adds a full child element with an "id" attribute and returns it, and the caller then fills
     * in attributes and children. On any later call it adds an empty element holding only "refId"
     * and returns null. Every export method checks for null and stops at once, which also ends
     * recursion through shared or cyclic links.
     */
    private Element exportElementIfNeeded(Element aParent, String aName, String aId) {

        Hashtable zElements = (Hashtable)iExportedElements.get(aName);
        if(zElements == null) {
            zElements = new Hashtable();
            iExportedElements.put(aName, zElements);
        }

        String zId = (String)zElements.get(aId);
        // Already written: leave a stub that points back at the first copy instead of writing the
        // entity again.
        if(zId != null) {
            Element eElement = aParent.addElement(aName);
            eElement.addAttribute("refId", zId);
            return null;
        }

        // If a forward reference earlier reserved an id for this entity, the element takes that id
        // so the reference written earlier now resolves. The lease is removed because the entity
        // now counts as written. Example: S2 was leased "5", so S2 is written with id="5" even if
        // the counter has moved on to 9.
        Hashtable zLeases = (Hashtable)iLeasedElements.get(aName);
        if(zLeases != null) {
            zId = (String)zLeases.get(aId);
            if(zId != null) {
                zLeases.remove(aId);
            }
        }
        // Neither written nor leased: a new id comes from the shared counter.
        if(zId == null) {
            zId = String.valueOf(iRefCounter++);
        }

        // The entity is recorded before its attributes and children are written. A child that
        // links back to this entity therefore gets a refId stub instead of recursing without end.
        zElements.put(aId, zId);
        Element eElement = aParent.addElement(aName);
        eElement.addAttribute("id", zId);
        return eElement;
    }

    /**
     * Job folder URL, looked up at the start of each exportJob. It is null when the lookup failed,
     * and then URLs are written unchanged.
     */
    private BG_TURL iJobUrl = null;

    /**
     * Turns URLs inside the job folder into paths relative to that folder. A null URL gives null.
     * A URL equal to the job URL gives the empty string. A URL that begins with the job URL loses
     * that prefix plus one more character, taken as the separator: with job URL "root/job",
     * "root/job/plates/p1" becomes "plates/p1". Any other URL is returned as is.
     */
    private String fixUrl(String aUrl) {

        if(aUrl == null) {
            return null;
        }
        if(iJobUrl == null) {
            return aUrl;
        }
        // Checked before the prefix case: for an exact match, substring(length+1) would go past
        // the end of the string and throw.
        if(aUrl.equals(iJobUrl.toString())) {
            return "";
        }
        if(aUrl.startsWith(iJobUrl.toString())) {
            return aUrl.substring(iJobUrl.toString().length()+1);
        }
        return aUrl;
    }

    /**
     * Writes a file reference. The path is made relative to the job folder, and timestamps are
     * written as epoch milliseconds from Date.getTime. The three boolean flags are always written.
     * The optional fields appear only when they are not null.
     */
    private void exportFileProxy(Element aParent, FileProxy aProxy) {

        Element eProxy = exportElementIfNeeded(aParent, "FileProxy", aProxy.getId());
        if(eProxy == null) {
            return;
        }
        if(aProxy.getUrl() != null) {
            // This repeats the prefix step of fixUrl without its exact-match check, so a URL equal
            // to the job URL is not turned into the empty string here.
            if(iJobUrl != null && aProxy.getUrl().startsWith(iJobUrl.toString())) {
                eProxy.addAttribute("url", aProxy.getUrl().substring(iJobUrl.toString().length()+1));
            } else {
                eProxy.addAttribute("url", aProxy.getUrl());
            }
        }
        if(aProxy.getSmartId() != null) {
            eProxy.addAttribute("smartId", aProxy.getSmartId());
        }
        if(aProxy.getTimeStamp() != null) {
            eProxy.addAttribute("timeStamp", String.valueOf(aProxy.getTimeStamp().getTime()));
        }
        eProxy.addAttribute("available", String.valueOf(aProxy.getAvailable()));
        eProxy.addAttribute("timeStampValid", String.valueOf(aProxy.getTimeStampValid()));
        eProxy.addAttribute("smartIdValid", String.valueOf(aProxy.getSmartIdValid()));
        if(aProxy.getFileType() != null) {
            eProxy.addAttribute("fileType", aProxy.getFileType());
        }
        if(aProxy.getLastCheck() != null) {
            eProxy.addAttribute("lastCheck", String.valueOf(aProxy.getLastCheck().getTime()));
        }
        if (aProxy.getUpToDate() != null) {
            eProxy.addAttribute("upToDate", aProxy.getUpToDate().toString());
        }
    }

    /**
     * Writes an ink. The name, type, dotshape, attribute and originalName fields appear only when
     * set. Screen angle, lineature and the r, g, b colour values are always written through
     * String.valueOf. Other export methods call this for pages, plates, separations and
     * impositions, and the first caller writes the full element.
     */
    private void exportInk(Element aParent, Ink aInk) {

        Element eInk = exportElementIfNeeded(aParent, "Ink", aInk.getId());
        if(eInk == null) {
            return;
        }

        if(aInk.getName() != null) {
            eInk.addAttribute("name", aInk.getName());
        }
        if(aInk.getType() != null) {
            eInk.addAttribute("type", aInk.getType());
        }
        if(aInk.getDotshape() != null) {
            eInk.addAttribute("dotshape", String.valueOf(aInk.getDotshape()));
        }
        if(aInk.getAttribute() != null) {
            eInk.addAttribute("attribute", String.valueOf(aInk.getAttribute()));
        }
        eInk.addAttribute("angle", String.valueOf(aInk.getAngle()));
        eInk.addAttribute("lineature", String.valueOf(aInk.getLineature()));
        eInk.addAttribute("r", String.valueOf(aInk.getR()));
        eInk.addAttribute("g", String.valueOf(aInk.getG()));
        eInk.addAttribute("b", String.valueOf(aInk.getB()));
        if(aInk.getOriginalName() != null) {
            eInk.addAttribute("originalName", aInk.getOriginalName());
        }
    }

    /**
     * Parameters with a null value are skipped completely. Because this happens before
     * exportElementIfNeeded, they get no id and leave no stub.
     */
    private void exportJobParameter(Element aParent, JobParameter aParameter) {

        if(aParameter.getValue() == null) {
            return;
        }
        Element eParameter = exportElementIfNeeded(aParent, "JobParameter", aParameter.getId());
        if(eParameter == null) {
            return;
        }
        if(aParameter.getName() != null) {
            eParameter.addAttribute("name", aParameter.getName());
        }
        // FastTrackToolBox.binary2string turns the stored bytes into the element text. If it
        // throws, the warning is logged and the export goes on, leaving the parameter element with
        // its name but no text.
        try {
            eParameter.setText(FastTrackToolBox.binary2string(aParameter.getValue()));
        } catch (Exception e) {
            logger.warn("Unable to unzip job parameter, reason: " + e.getMessage(), e);
        }
    }

    /**
     * Writes a plate barcode record: plate id as "pid", task id, and the barcode number padded
     * through sPlateBarcodeNumberFormat.
     */
    private void exportPlateBarCode(Element aParent, PlateBarCode aPlateBarCode) {

        Element ePlateBarCode = exportElementIfNeeded(aParent, "PlateBarCode", aPlateBarCode.getId());
        if(ePlateBarCode == null) {
            return;
        }

        if(aPlateBarCode.getPlateId() != null) {
            ePlateBarCode.addAttribute("pid", aPlateBarCode.getPlateId());
        }
        if(aPlateBarCode.getTaskId() != null) {
            ePlateBarCode.addAttribute("taskId", aPlateBarCode.getTaskId());
        }
        ePlateBarCode.addAttribute("barcode", sPlateBarcodeNumberFormat.format(aPlateBarCode.getBarcode()));
    }

    /**
     * Writes a normalized file with its count of used inks, its file proxy and each of its inks.
     * Proxies and inks already written elsewhere become refId stubs.
     */
    private void exportNormalizedFile(Element aParent, NormalizedFile aFile) {

        Element eFile = exportElementIfNeeded(aParent, "NormalizedFile", aFile.getId());
        if(eFile == null) {
            return;
        }
        eFile.addAttribute("usedInks", String.valueOf(aFile.getUsedInks()));
        if(aFile.getTheFileProxy() != null) {
            exportFileProxy(eFile, aFile.getTheFileProxy());
        }
        Collection zInks = aFile.getTheInk();
        for(Iterator zIterator = zInks.iterator(); zIterator.hasNext(); ) {
            Ink zInk = (Ink)zIterator.next();
            exportInk(eFile, zInk);
        }
    }

    /**
     * Writes a Status child from four loose values rather than from an entity. It does not go
     * through exportElementIfNeeded, so every call adds a new Status element with no id. The value
     * is always written. Comment, timestamp in epoch milliseconds and user appear only when not
     * null.
     */
    private void exportStatus(Element aParent, int iStatus, Date iStatusDate, String iStatusComment, String iStatusUserId) {

        Element eStatus = aParent.addElement("Status");
        eStatus.addAttribute("value", String.valueOf(iStatus));
        if(iStatusComment != null) {
            eStatus.addAttribute("comment", iStatusComment);
        }
        if(iStatusDate != null) {
            eStatus.addAttribute("timeStamp", String.valueOf(iStatusDate.getTime()));
        }
        if(iStatusUserId != null) {
            eStatus.addAttribute("user", iStatusUserId);
        }
    }

    /**
     * Writes a page with its names, indexes, status, size and margins, then its normalized file
     * and inks. Pages can be reached from layers, page assignments and proof pages. Whichever path
     * reaches a page first in the export order gets the full copy.
     */
    private void exportPage(Element aParent, Page aPage) {

        Element ePage = exportElementIfNeeded(aParent, "Page", aPage.getId());
        if(ePage == null) {
            return;
        }
        if(aPage.getPid() != null) {
            ePage.addAttribute("pid", aPage.getPid());
        }
        if(aPage.getIncomingPageName() != null) {
            ePage.addAttribute("incomingPageName", aPage.getIncomingPageName());
        }
        if(aPage.getNormalizedPageName() != null) {
            ePage.addAttribute("normalizedPageName", aPage.getNormalizedPageName());
        }
        ePage.addAttribute("incomingPageIndex", String.valueOf(aPage.getIncomingPageIndex()));
        ePage.addAttribute("normalizedPageIndex", String.valueOf(aPage.getNormalizedPageIndex()));

        // Status is a child element, so its place among the attribute calls does not change the
        // XML. It comes out before the NormalizedFile and Ink children.
        exportStatus(ePage, aPage.getStatus(), aPage.getStatusDate(), aPage.getStatusComment(), aPage.getStatusUserId());

        ePage.addAttribute("vSize", String.valueOf(aPage.getVSize()));
        ePage.addAttribute("hSize", String.valueOf(aPage.getHSize()));
        ePage.addAttribute("topMargin", String.valueOf(aPage.getTopMargin()));
        ePage.addAttribute("bottomMargin", String.valueOf(aPage.getBottomMargin()));
        ePage.addAttribute("leftMargin", String.valueOf(aPage.getLeftMargin()));
        ePage.addAttribute("rightMargin", String.valueOf(aPage.getRightMargin()));

        if(aPage.getTheNormalizedFile() != null) {
            exportNormalizedFile(ePage, aPage.getTheNormalizedFile());
        }
        Collection zInks = aPage.getTheInk();
        for(Iterator zIterator = zInks.iterator(); zIterator.hasNext(); ) {
            Ink zInk = (Ink)zIterator.next();
            exportInk(ePage, zInk);
        }
    }

    /**
     * Writes a layer of an incoming file with its numeric type, then recurses into its pages.
     * Because incoming files are exported first in exportJob, pages usually get their full element
     * here.
     */
    private void exportLayer(Element aParent, Layer aLayer) {

        Element eLayer = exportElementIfNeeded(aParent, "Layer", aLayer.getId());
        if(eLayer == null) {
            return;
        }
        if(aLayer.getPid() != null) {
            eLayer.addAttribute("pid", aLayer.getPid());
        }
        if(aLayer.getName() != null) {
            eLayer.addAttribute("name", aLayer.getName());
        }
        eLayer.addAttribute("type", String.valueOf(aLayer.getType()));
        Collection zPages = aLayer.getThePage();
        for(Iterator zIterator = zPages.iterator(); zIterator.hasNext(); ) {
            Page zPage = (Page)zIterator.next();
            exportPage(eLayer, zPage);
        }
    }

    /**
     * Writes an incoming file with its file proxy and layers. This is the first branch exportJob
     * walks, so the pages under it are written before the impositions that refer to them.
     */
    private void exportIncomingFile(Element aParent, IncomingFile aFile) {

        Element eFile = exportElementIfNeeded(aParent, "IncomingFile", aFile.getId());
        if(eFile == null) {
            return;
        }
        if(aFile.getPid() != null) {
            eFile.addAttribute("pid", aFile.getPid());
        }
        if(aFile.getTheFileProxy() != null) {
            exportFileProxy(eFile, aFile.getTheFileProxy());
        }
        Collection zLayers = aFile.getTheLayer();
        for(Iterator zIterator = zLayers.iterator(); zIterator.hasNext(); ) {
            Layer zLayer = (Layer)zIterator.next();
            exportLayer(eFile, zLayer);
        }
    }

    /**
     * Writes a page slot layer with its imposition layer and page assignment. plannedBy and
     * realizedBy link to other page slot layers by id. They are looked up with getRefId only, so
     * they appear only when the target was written earlier in the walk. Otherwise the attribute is
     * left out and no lease is made.
     */
    private void exportPageSlotLayer(Element aParent, PageSlotLayer aPageSlotLayer) {

        Element ePageSlotLayer = exportElementIfNeeded(aParent, "PageSlotLayer", aPageSlotLayer.getId());
        if(ePageSlotLayer == null) {
            return;
        }
        if(aPageSlotLayer.getPid() != null) {
            ePageSlotLayer.addAttribute("pid", aPageSlotLayer.getPid());
        }
        if(aPageSlotLayer.getTheImpositionLayer() != null) {
            exportImpositionLayer(ePageSlotLayer, aPageSlotLayer.getTheImpositionLayer());
        }
        if(aPageSlotLayer.getThePageAssignment() != null) {
            exportPageAssignment(ePageSlotLayer, aPageSlotLayer.getThePageAssignment());
        }
        if(aPageSlotLayer.getPlannedBy() != null) {
            String zId = getRefId("PageSlotLayer", aPageSlotLayer.getPlannedBy().getId());
            if(zId != null) {
                ePageSlotLayer.addAttribute("plannedBy", zId);
            }
        }
        if(aPageSlotLayer.getRealizedBy() != null) {
            String zId = getRefId("PageSlotLayer", aPageSlotLayer.getRealizedBy().getId());
            if(zId != null) {
                ePageSlotLayer.addAttribute("realizedBy", zId);
            }
        }
    }

    /**
     * Writes a page assignment: either the assigned page, or, when there is no page, a "blank"
     * flag. Never both.
     */
    private void exportPageAssignment(Element aParent, PageAssignment aPageAssignment) {

        Element ePageAssignment = exportElementIfNeeded(aParent, "PageAssignment", aPageAssignment.getId());
        if(ePageAssignment == null) {
            return;
        }
        if(aPageAssignment.getThePage() != null) {
            exportPage(ePageAssignment, aPageAssignment.getThePage());
        } else {
            ePageAssignment.addAttribute("blank", String.valueOf(aPageAssignment.getBlank()));
        }
    }

    /**
     * Writes an imposition layer with its name and index. Imposition walks its layers before books
     * and print groups, so the separations, sheet slots and marks further down usually get stubs
     * for them.
     */
    private void exportImpositionLayer(Element aParent, ImpositionLayer aImpositionLayer) {

        Element eImpositionLayer = exportElementIfNeeded(aParent, "ImpositionLayer", aImpositionLayer.getId());
        if(eImpositionLayer == null) {
            return;
        }
        if(aImpositionLayer.getLayerName() != null) {
            eImpositionLayer.addAttribute("name", aImpositionLayer.getLayerName());
        }
        eImpositionLayer.addAttribute("index", String.valueOf(aImpositionLayer.getLayerIndex()));
    }

    /**
     * Writes an affine transform, the six values a, b, c, d, tx and ty, together with trim and
     * clip values. The clip paths of the matrices chained through getNext are joined into one
     * string.
     */
    private void exportTransformMatrix(Element aParent, TransformMatrix aMatrix) {

        Element eMatrix = exportElementIfNeeded(aParent, "TransformMatrix", aMatrix.getId());
        if(eMatrix == null) {
            return;
        }
        eMatrix.addAttribute("a", String.valueOf(aMatrix.getA()));
        eMatrix.addAttribute("b", String.valueOf(aMatrix.getB()));
        eMatrix.addAttribute("c", String.valueOf(aMatrix.getC()));
        eMatrix.addAttribute("d", String.valueOf(aMatrix.getD()));
        eMatrix.addAttribute("tx", String.valueOf(aMatrix.getTx()));
        eMatrix.addAttribute("ty", String.valueOf(aMatrix.getTy()));

        // Each clip path found further along the chain is put in front of what was collected so
        // far, so the last matrix in the chain comes first. Example: own matrix, then B with "p1",
        // then C with "p2" gives "p2p1". The matrix's own clip paths are not read. Matrices with
        // null paths add nothing.
        String zClipPath = "";
        String zSrcClipPath = "";
        TransformMatrix zNext = aMatrix.getNext();
        while(zNext != null) {
            if(zNext.getClipPath() != null) {
                zClipPath = zNext.getClipPath() + zClipPath;
            }
            if(zNext.getSourceClipPath() != null) {
                zSrcClipPath = zNext.getSourceClipPath() + zSrcClipPath;
            }
            zNext = zNext.getNext();
        }
        // An empty result means no matrix in the chain had a path, so the attribute is left out
        // rather than written empty.
        if(zClipPath != null && zClipPath.length() > 0) {
            eMatrix.addAttribute("clipPath", zClipPath);
        }
        if(zSrcClipPath != null && zSrcClipPath.length() > 0) {
            eMatrix.addAttribute("sourceClipPath", zSrcClipPath);
        }

        eMatrix.addAttribute("trima", String.valueOf(aMatrix.getTrima()));
        eMatrix.addAttribute("trimb", String.valueOf(aMatrix.getTrimb()));
        eMatrix.addAttribute("trimc", String.valueOf(aMatrix.getTrimc()));
        eMatrix.addAttribute("trimd", String.valueOf(aMatrix.getTrimd()));
        eMatrix.addAttribute("trimtx", String.valueOf(aMatrix.getTrimtx()));
        eMatrix.addAttribute("trimty", String.valueOf(aMatrix.getTrimty()));

        eMatrix.addAttribute("vtrim", String.valueOf(aMatrix.getVTrim()));
        eMatrix.addAttribute("htrim", String.valueOf(aMatrix.getHTrim()));
        eMatrix.addAttribute("clipl", String.valueOf(aMatrix.getClipl()));
        eMatrix.addAttribute("clipb", String.valueOf(aMatrix.getClipb()));
        eMatrix.addAttribute("clipr", String.valueOf(aMatrix.getClipr()));
        eMatrix.addAttribute("clipt", String.valueOf(aMatrix.getClipt()));
    }

    /**
     * Writes a page slot of a reader spread: its index in the spread, page index, folio parts,
     * trim, comment, child slot layers and sheet marks, and then the margin, bleed and art box
     * values. A page slot can also be reached from a sheet slot. Books are walked before print
     * groups, so the sheet slot usually holds a stub.
     */
    private void exportPageSlot(Element aParent, PageSlot aPageSlot) {

        Element ePageSlot = exportElementIfNeeded(aParent, "PageSlot", aPageSlot.getId());
        if(ePageSlot == null) {
            return;
        }
        ePageSlot.addAttribute("index", String.valueOf(aPageSlot.getSpreadIndex()));
        ePageSlot.addAttribute("pageIndex", String.valueOf(aPageSlot.getPageIndex()));

        if(aPageSlot.getFolio() != null) {
            ePageSlot.addAttribute("folio", aPageSlot.getFolio());
        }
        if(aPageSlot.getFolioPrefix() != null) {
            ePageSlot.addAttribute("folioPrefix", aPageSlot.getFolioPrefix());
        }
        if(aPageSlot.getFolioSufix() != null) {
            ePageSlot.addAttribute("folioSufix", aPageSlot.getFolioSufix());
        }

        ePageSlot.addAttribute("vTrim", String.valueOf(aPageSlot.getVTrim()));
        ePageSlot.addAttribute("hTrim", String.valueOf(aPageSlot.getHTrim()));

        if(aPageSlot.getComment() != null) {
            ePageSlot.addAttribute("comment", aPageSlot.getComment());
        }

        // Slot layers are written before marks. plannedBy and realizedBy among siblings only
        // resolve for layers earlier in this collection or written elsewhere before.
        Collection zLayers = aPageSlot.getThePageSlotLayer();
        for(Iterator zIterator = zLayers.iterator(); zIterator.hasNext(); ) {
            PageSlotLayer zPageSlotLayer = (PageSlotLayer)zIterator.next();
            exportPageSlotLayer(ePageSlot, zPageSlotLayer);
        }

        Collection zMarks = aPageSlot.getTheSheetMark();
        for(Iterator zIterator = zMarks.iterator(); zIterator.hasNext(); ) {
            SheetMark zSheetMark = (SheetMark)zIterator.next();
            exportSheetMark(ePageSlot, zSheetMark);
        }
        ePageSlot.addAttribute("marginBoxMode", String.valueOf(aPageSlot.getMarginBoxMode()));
        ePageSlot.addAttribute("topMargin", String.valueOf(aPageSlot.getTopMargin()));
        ePageSlot.addAttribute("bottomMargin", String.valueOf(aPageSlot.getBottomMargin()));
        ePageSlot.addAttribute("leftMargin", String.valueOf(aPageSlot.getLeftMargin()));
        ePageSlot.addAttribute("rightMargin", String.valueOf(aPageSlot.getRightMargin()));
        ePageSlot.addAttribute("bleedBoxMode", String.valueOf(aPageSlot.getBleedBoxMode()));
        ePageSlot.addAttribute("topBleed", String.valueOf(aPageSlot.getTopBleed()));
        ePageSlot.addAttribute("bottomBleed", String.valueOf(aPageSlot.getBottomBleed()));
        ePageSlot.addAttribute("leftBleed", String.valueOf(aPageSlot.getLeftBleed()));
        ePageSlot.addAttribute("rightBleed", String.valueOf(aPageSlot.getRightBleed()));
        ePageSlot.addAttribute("artBoxMode", String.valueOf(aPageSlot.getArtBoxMode()));
        ePageSlot.addAttribute("topArt", String.valueOf(aPageSlot.getTopArt()));
        ePageSlot.addAttribute("bottomArt", String.valueOf(aPageSlot.getBottomArt()));
        ePageSlot.addAttribute("leftArt", String.valueOf(aPageSlot.getLeftArt()));
        ePageSlot.addAttribute("rightArt", String.valueOf(aPageSlot.getRightArt()));
    }

    /**
     * Writes a reader spread with its spread number as "index" and its begin index, then each of
     * its page slots.
     */
    private void exportReaderSpread(Element aParent, ReaderSpread aReaderSpread) {

        Element eReaderSpread = exportElementIfNeeded(aParent, "ReaderSpread", aReaderSpread.getId());
        if(eReaderSpread == null) {
            return;
        }
        eReaderSpread.addAttribute("index", String.valueOf(aReaderSpread.getSpreadNumber()));
        eReaderSpread.addAttribute("beginIndex", String.valueOf(aReaderSpread.getBeginIndex()));

        Collection zSlots = aReaderSpread.getThePageSlot();
        for(Iterator zIterator = zSlots.iterator(); zIterator.hasNext(); ) {
            PageSlot zPageSlot = (PageSlot)zIterator.next();
            exportPageSlot(eReaderSpread, zPageSlot);
        }
    }

    /**
     * Writes a book. Optional name, comment, page assignment pattern and offset appear only when
     * set. Its reader spreads, and through them the page slots, follow.
     */
    private void exportBook(Element aParent, Book aBook) {

        Element eBook = exportElementIfNeeded(aParent, "Book", aBook.getId());
        if(eBook == null) {
            return;
        }
        if(aBook.getBookName() != null) {
            eBook.addAttribute("name", aBook.getBookName());
        }
        eBook.addAttribute("index", String.valueOf(aBook.getImpositionIndex()));

        if(aBook.getComment() != null) {
            eBook.addAttribute("comment", aBook.getComment());
        }

        eBook.addAttribute("vTrim", String.valueOf(aBook.getVTrim()));
        eBook.addAttribute("hTrim", String.valueOf(aBook.getHTrim()));

        if (aBook.getPageAssignmentRegExp() != null) {
            eBook.addAttribute("pageAssignmentRegExp", aBook.getPageAssignmentRegExp());
        }
        if (aBook.getPageAssignmentOffset() != null) {
            eBook.addAttribute("pageAssignmentOffset", aBook.getPageAssignmentOffset().toString());
        }

        Collection zSpreads = aBook.getTheReaderSpread();
        for(Iterator zIterator = zSpreads.iterator(); zIterator.hasNext(); ) {
            ReaderSpread zReaderSpread = (ReaderSpread)zIterator.next();
            exportReaderSpread(eBook, zReaderSpread);
        }
    }

    /**
     * Writes paper size, offsets and gripper for a sheet. Sheets that share a paper definition get
     * a refId stub after the first.
     */
    private void exportPaperDef(Element aParent, PaperDef aPaperDef) {

        Element ePaperDef = exportElementIfNeeded(aParent, "PaperDef", aPaperDef.getId());
        if(ePaperDef == null) {
            return;
        }
        if(aPaperDef.getPid() != null) {
            ePaperDef.addAttribute("pid", aPaperDef.getPid());
        }
        ePaperDef.addAttribute("width", String.valueOf(aPaperDef.getWidth()));
        ePaperDef.addAttribute("height", String.valueOf(aPaperDef.getHeight()));
        ePaperDef.addAttribute("tx", String.valueOf(aPaperDef.getPapertx()));
        ePaperDef.addAttribute("ty", String.valueOf(aPaperDef.getPaperty()));
        ePaperDef.addAttribute("gripper", String.valueOf(aPaperDef.getGripper()));
    }

    /**
     * Writes plate size and a URL made relative to the job folder through fixUrl.
     */
    private void exportPlateDef(Element aParent, PlateDef aPlateDef) {

        Element ePlateDef = exportElementIfNeeded(aParent, "PlateDef", aPlateDef.getId());
        if(ePlateDef == null) {
            return;
        }
        if(aPlateDef.getUrl() != null) {
            // fixUrl can return the empty string here when the plate definition URL is the job
            // folder itself.
            ePlateDef.addAttribute("url", fixUrl(aPlateDef.getUrl()));
        }
        if(aPlateDef.getPid() != null) {
            ePlateDef.addAttribute("pid", aPlateDef.getPid());
        }

        ePlateDef.addAttribute("width", String.valueOf(aPlateDef.getWidth()));
        ePlateDef.addAttribute("height", String.valueOf(aPlateDef.getHeight()));
    }

    /**
     * Writes a signature with a relative URL and pid. Signatures have no children.
     */
    private void exportSignature(Element aParent, Signature aSignature) {

        Element eSignature = exportElementIfNeeded(aParent, "Signature", aSignature.getId());
        if(eSignature == null) {
            return;
        }
        if(aSignature.getUrl() != null) {
            eSignature.addAttribute("url", fixUrl(aSignature.getUrl()));
        }
        if(aSignature.getPid() != null) {
            eSignature.addAttribute("pid", aSignature.getPid());
        }
    }

    /**
     * Writes a section with its number, ids and page range, then its sheet marks. Sections can be
     * reached from print groups and from sheet slots. Print groups list sections before sheets, so
     * sheet slots usually get stubs.
     */
    private void exportSection(Element aParent, Section aSection) {

        Element eSection = exportElementIfNeeded(aParent, "Section", aSection.getId());
        if(eSection == null) {
            return;
        }
        eSection.addAttribute("sectionNumber", String.valueOf(aSection.getSectionNumber()));
        if(aSection.getPid() != null) {
            eSection.addAttribute("pid", aSection.getPid());
        }
        if(aSection.getSectionId() != null) {
            eSection.addAttribute("sectionId", aSection.getSectionId());
        }
        eSection.addAttribute("firstPage", String.valueOf(aSection.getFirstPage()));
        eSection.addAttribute("lastPage", String.valueOf(aSection.getLastPage()));

        Collection zMarks = aSection.getTheSheetMark();
        for(Iterator zIterator = zMarks.iterator(); zIterator.hasNext(); ) {
            SheetMark zSheetMark = (SheetMark)zIterator.next();
            exportSheetMark(eSection, zSheetMark);
        }
    }

    /**
     * Writes a sheet mark. Its numeric fields pass through String.valueOf, and its layout fields
     * are passed as the strings the entity returns. Then come the optional file proxy, transform,
     * imposition layer, collate definition and barcode. Marks can hang off page slots, sections,
     * sheet sides and the imposition itself, and the first of these met in the walk gets the full
     * element.
     */
    private void exportSheetMark(Element aParent, SheetMark aSheetMark) {

        Element eSheetMark = exportElementIfNeeded(aParent, "SheetMark", aSheetMark.getId());
        if(eSheetMark == null) {
            return;
        }

        eSheetMark.addAttribute("index", String.valueOf(aSheetMark.getMarkIndex()));
        eSheetMark.addAttribute("pageIndex", String.valueOf(aSheetMark.getPageIndex()));
        eSheetMark.addAttribute("objectIndex", String.valueOf(aSheetMark.getObjectIndex()));
        eSheetMark.addAttribute("type", aSheetMark.getType());
        eSheetMark.addAttribute("bitField", String.valueOf(aSheetMark.getBitField()));
        eSheetMark.addAttribute("offset", String.valueOf(aSheetMark.getOffset()));
        eSheetMark.addAttribute("weight", String.valueOf(aSheetMark.getWeight()));
        eSheetMark.addAttribute("length", String.valueOf(aSheetMark.getLength()));
        eSheetMark.addAttribute("foreGroundColor", aSheetMark.getForeGroundColor());
        eSheetMark.addAttribute("backGroundColor", aSheetMark.getBackGroundColor());
        eSheetMark.addAttribute("content", aSheetMark.getContent());
        eSheetMark.addAttribute("offsetV", aSheetMark.getOffsetV());
        eSheetMark.addAttribute("offsetH", aSheetMark.getOffsetH());
        eSheetMark.addAttribute("anchor", aSheetMark.getAnchor());
        eSheetMark.addAttribute("orientation", aSheetMark.getOrientation());
        eSheetMark.addAttribute("referenceRectangle", aSheetMark.getReferenceRectangle());
        eSheetMark.addAttribute("fontSize", aSheetMark.getFontSize());
        eSheetMark.addAttribute("insetLeft", aSheetMark.getInsetLeft());
        eSheetMark.addAttribute("insetBottom", aSheetMark.getInsetBottom());
        eSheetMark.addAttribute("insetRight", aSheetMark.getInsetRight());
        eSheetMark.addAttribute("insetTop", aSheetMark.getInsetTop());
        eSheetMark.addAttribute("vSize", aSheetMark.getVSize());
        eSheetMark.addAttribute("hSize", aSheetMark.getHSize());
        eSheetMark.addAttribute("vSizeMode", aSheetMark.getVSizeMode());
        eSheetMark.addAttribute("hSizeMode", aSheetMark.getHSizeMode());
        eSheetMark.addAttribute("horizontalAlignment", aSheetMark.getHorizontalAlignment());
        eSheetMark.addAttribute("clipOn", aSheetMark.getClipOn());
        eSheetMark.addAttribute("part", aSheetMark.getPart());
        eSheetMark.addAttribute("foreGroundIntensity", aSheetMark.getForeGroundIntensity());
        eSheetMark.addAttribute("backGroundIntensity", aSheetMark.getBackGroundIntensity());
        eSheetMark.addAttribute("textOrientation", aSheetMark.getTextOrientation());

        // Each linked object gets a child element only when the link is set. Shared objects go
        // through deduplication, so a transform used by several marks is written once.
        if(aSheetMark.getTheFileProxy() != null) {
            exportFileProxy(eSheetMark, aSheetMark.getTheFileProxy());
        }
        if(aSheetMark.getTheTransformMatrix() != null) {
            exportTransformMatrix(eSheetMark, aSheetMark.getTheTransformMatrix());
        }
        if(aSheetMark.getTheImpositionLayer() != null) {
            exportImpositionLayer(eSheetMark, aSheetMark.getTheImpositionLayer());
        }
        if(aSheetMark.getTheCollateDefinition() != null) {
            exportCollateDefinition(eSheetMark, aSheetMark.getTheCollateDefinition());
        }
        if(aSheetMark.getTheBarCode() != null) {
            exportBarcode(eSheetMark, aSheetMark.getTheBarCode());
        }
    }

    /**
     * Writes the collate settings of a mark: step, direction, start and stop margins, and pattern,
     * all as String.valueOf output.
     */
    private void exportCollateDefinition(Element aParent, CollateDefinition aCollateDefinition) {

        Element eDefinition = exportElementIfNeeded(aParent, "CollateDefinition", aCollateDefinition.getId());
        if(eDefinition == null) {
            return;
        }

        eDefinition.addAttribute("step", String.valueOf(aCollateDefinition.getStep()));
        eDefinition.addAttribute("direction", String.valueOf(aCollateDefinition.getDirection()));
        eDefinition.addAttribute("startMargin", String.valueOf(aCollateDefinition.getStartMargin()));
        eDefinition.addAttribute("stopMargin", String.valueOf(aCollateDefinition.getStopMargin()));
        eDefinition.addAttribute("pattern", String.valueOf(aCollateDefinition.getPattern()));
    }

    /**
     * Writes the barcode settings of a mark. Each value goes through String.valueOf, so a null
     * object value would appear as the text "null" rather than being left out.
     */
    private void exportBarcode(Element aParent, BarCode aBarcode) {

        Element eBarcode = exportElementIfNeeded(aParent, "BarCode", aBarcode.getId());
        if(eBarcode == null) {
            return;
        }

        eBarcode.addAttribute("typeOfBarcode", String.valueOf(aBarcode.getTypeOfBarcode()));
        eBarcode.addAttribute("content2", String.valueOf(aBarcode.getContent2()));
        eBarcode.addAttribute("barWidthReduction", String.valueOf(aBarcode.getBarWidthReduction()));
        eBarcode.addAttribute("ratio", String.valueOf(aBarcode.getRatio()));
        eBarcode.addAttribute("narrowBar", String.valueOf(aBarcode.getNarrowBar()));
        eBarcode.addAttribute("lightMarginIndicator", String.valueOf(aBarcode.getLightMarginIndicator()));
        eBarcode.addAttribute("magnification", String.valueOf(aBarcode.getMagnification()));
    }

    /**
     * Writes one exposure record of a ripped plate: its status, and, when set, the comment,
     * timestamp in epoch milliseconds and user id.
     */
    private void exportExposedPlate(Element aParent, ExposedPlate aExposedPlate) {

        Element eExposedPlate = exportElementIfNeeded(aParent, "ExposedPlate", aExposedPlate.getId());
        if(eExposedPlate == null) {
            return;
        }
        eExposedPlate.addAttribute("status", String.valueOf(aExposedPlate.getStatus()));
        if(aExposedPlate.getComment() != null) {
            eExposedPlate.addAttribute("comment", aExposedPlate.getComment());
        }
        if(aExposedPlate.getDate() != null) {
            eExposedPlate.addAttribute("timeStamp", String.valueOf(aExposedPlate.getDate().getTime()));
        }
        if(aExposedPlate.getUserId() != null) {
            eExposedPlate.addAttribute("userId", String.valueOf(aExposedPlate.getUserId()));
        }
    }

    /**
     * Writes a ripped plate with task id, pid, creation time, the "changed" bit field and page
     * index, then its file proxy and exposure records. exportJob also calls this at the top level
     * for ripped plates that have no plate.
     */
    private void exportRippedPlate(Element aParent, RippedPlate aRippedPlate) {

        Element eRippedPlate = exportElementIfNeeded(aParent, "RippedPlate", aRippedPlate.getId());
        if(eRippedPlate == null) {
            return;
        }

        if(aRippedPlate.getTaskId() != null) {
            eRippedPlate.addAttribute("taskId", aRippedPlate.getTaskId());
        }
        if(aRippedPlate.getPid() != null) {
            eRippedPlate.addAttribute("pid", aRippedPlate.getPid());
        }
        if(aRippedPlate.getCreated() != null) {
            eRippedPlate.addAttribute("timeStamp", String.valueOf(aRippedPlate.getCreated().getTime()));
        }
        eRippedPlate.addAttribute("changed", String.valueOf(aRippedPlate.getChanged()));
        eRippedPlate.addAttribute("pageIndex", String.valueOf(aRippedPlate.getPageIndex()));

        if(aRippedPlate.getTheFileProxy() != null) {
            exportFileProxy(eRippedPlate, aRippedPlate.getTheFileProxy());
        }

        Collection zExposedPlates = aRippedPlate.getTheExposedPlate();
        for(Iterator zIterator = zExposedPlates.iterator(); zIterator.hasNext(); ) {
            ExposedPlate zExposedPlate = (ExposedPlate)zIterator.next();
            exportExposedPlate(eRippedPlate, zExposedPlate);
        }
    }

    /**
     * Writes a plate with its ink, ripped plates and optional preview, then plannedBy and
     * realizedBy links to other plates. The links use getRefId, so a link appears only when the
     * target plate was written before this point. Plates can be reached from sheet sides,
     * separations and flats, and the first path in that order writes them in full.
     */
    private void exportPlate(Element aParent, Plate aPlate) {

        Element ePlate = exportElementIfNeeded(aParent, "Plate", aPlate.getId());
        if(ePlate == null) {
            return;
        }
        if(aPlate.getPid() != null) {
            ePlate.addAttribute("pid", aPlate.getPid());
        }
        if(aPlate.getJdfSeparationName() != null) {
            ePlate.addAttribute("jdfSeparationName", String.valueOf(aPlate.getJdfSeparationName()));
        }
        ePlate.addAttribute("nrPlannedCopies", String.valueOf(aPlate.getNrPlannedCopies()));

        Ink zInk = aPlate.getTheInk();
        if(zInk != null) {
            exportInk(ePlate, zInk);
        }
        Collection zRippedPlates = aPlate.getTheRippedPlate();
        for(Iterator zIterator = zRippedPlates.iterator(); zIterator.hasNext(); ) {
            RippedPlate zRippedPlate = (RippedPlate)zIterator.next();
            exportRippedPlate(ePlate, zRippedPlate);
        }
        // The preview is wrapped in its own Preview element so a reader can tell it apart from the
        // plate's list of ripped plates. If the preview is also in that list, the wrapper holds
        // only a refId stub.
        RippedPlate zPreview = aPlate.getPreview();
        if(zPreview != null) {
            Element ePreview = ePlate.addElement("Preview");
            exportRippedPlate(ePreview, zPreview);
        }

        // The target must already be in iExportedElements under "Plate". A plate planned by one
        // that comes later in the walk gets no attribute.
        if(aPlate.getPlannedBy() != null) {
            String zId = getRefId("Plate", aPlate.getPlannedBy().getId());
            if(zId != null) {
                ePlate.addAttribute("plannedBy", zId);
            }
        }
        if(aPlate.getRealizedBy() != null) {
            String zId = getRefId("Plate", aPlate.getRealizedBy().getId());
            if(zId != null) {
                ePlate.addAttribute("realizedBy", zId);
            }
        }
    }

    /**
     * Writes a separation with its status, visibility, ink, replacement link, imposition layer and
     * plates. When aAtomic is true and the separation is already written, nothing is added at all,
     * not even a refId stub. Leases do not count as written here.
     */
    private void exportSeparation(Element aParent, Separation aSeparation, boolean aAtomic) {

        // getRefId checks only the written table. A separation that was only leased through an
        // earlier replacedBy link is therefore still written in full, and it takes the leased id.
        if(aAtomic) {
            String zId = getRefId("Separation", aSeparation.getId());
            if(zId != null) {
                return;
            }
        }
        Element eSeparation = exportElementIfNeeded(aParent, "Separation", aSeparation.getId());
        if(eSeparation == null) {
            return;
        }
        eSeparation.addAttribute("status", String.valueOf(aSeparation.getStatus()));
        eSeparation.addAttribute("visible", String.valueOf(aSeparation.getVisible()));

        Ink zInk = aSeparation.getTheInk();
        if(zInk != null) {
            exportInk(eSeparation, zInk);
        }

        // Unlike the plate and slot layer links, replacedBy uses a lease. The attribute is always
        // written, even when the replacing separation comes later, for example a later sheet side,
        // and that separation then takes the reserved id.
        if(aSeparation.getReplacedBy() != null) {
            String zId = getRefIdLeaseIfNeeded("Separation", aSeparation.getReplacedBy().getId());
            eSeparation.addAttribute("replacedBy", zId);
        }

        ImpositionLayer zImpositionLayer = aSeparation.getTheImpositionLayer();
        if(zImpositionLayer != null) {
            exportImpositionLayer(eSeparation, zImpositionLayer);
        }

        Collection zPlates = aSeparation.getThePlate();
        for(Iterator zIterator = zPlates.iterator(); zIterator.hasNext(); ) {
            Plate zPlate = (Plate)zIterator.next();
            exportPlate(eSeparation, zPlate);
        }
    }

    /**
     * Writes a flat with its part version, imposition layer and plates. Plates already written
     * under the sheet side or a separation become stubs here.
     */
    private void exportFlat(Element aParent, Flat aFlat) {

        Element eFlat = exportElementIfNeeded(aParent, "Flat", aFlat.getId());
        if(eFlat == null) {
            return;
        }
        if(aFlat.getJdfPartVersion() != null) {
            eFlat.addAttribute("jdfPartVersion", aFlat.getJdfPartVersion());
        }

        ImpositionLayer zImpositionLayer = aFlat.getTheImpositionLayer();
        if(zImpositionLayer != null) {
            exportImpositionLayer(eFlat, zImpositionLayer);
        }

        Collection zPlates = aFlat.getThePlate();
        for(Iterator zIterator = zPlates.iterator(); zIterator.hasNext(); ) {
            Plate zPlate = (Plate)zIterator.next();
            exportPlate(eFlat, zPlate);
        }
    }

    /**
     * Writes a sheet slot with its object index and creep, then its page slot, transform, section
     * and imposition layer. Most of these were written earlier in the walk, through books, print
     * groups and imposition layers, so they usually end up as refId stubs pointing to those
     * copies.
     */
    private void exportSheetSlot(Element aParent, SheetSlot aSheetSlot) {

        Element eSheetSlot = exportElementIfNeeded(aParent, "SheetSlot", aSheetSlot.getId());
        if(eSheetSlot == null) {
            return;
        }
        eSheetSlot.addAttribute("objectIndex", String.valueOf(aSheetSlot.getObjectIndex()));
        eSheetSlot.addAttribute("creep", String.valueOf(aSheetSlot.getCreep()));

        PageSlot zPageSlot = aSheetSlot.getThePageSlot();
        if(zPageSlot != null) {
            exportPageSlot(eSheetSlot, zPageSlot);
        }
        TransformMatrix zTransformMatrix = aSheetSlot.getTheTransformMatrix();
        if(zTransformMatrix != null) {
            exportTransformMatrix(eSheetSlot, zTransformMatrix);
        }
        Section zSection = aSheetSlot.getTheSection();
        if(zSection != null) {
            exportSection(eSheetSlot, zSection);
        }

        ImpositionLayer zImpositionLayer = aSheetSlot.getTheImpositionLayer();
        if(zImpositionLayer != null) {
            exportImpositionLayer(eSheetSlot, zImpositionLayer);
        }
    }

    /**
     * Writes one side of a sheet: its side value, then its marks, slots, plates, separations and
     * flats, in that order. Plates come before separations and flats, so plates listed on the side
     * are written here and repeat as stubs further down.
     */
    private void exportSheetSide(Element aParent, SheetSide aSheetSide) {

        Element eSheetSide = exportElementIfNeeded(aParent, "SheetSide", aSheetSide.getId());
        if(eSheetSide == null) {
            return;
        }
        eSheetSide.addAttribute("side", String.valueOf(aSheetSide.getSide()));

        Collection zMarks = aSheetSide.getTheSheetMark();
        for(Iterator zIterator = zMarks.iterator(); zIterator.hasNext(); ) {
            SheetMark zSheetMark = (SheetMark)zIterator.next();
            exportSheetMark(eSheetSide, zSheetMark);
        }
        Collection zSlots = aSheetSide.getTheSheetSlot();
        for(Iterator zIterator = zSlots.iterator(); zIterator.hasNext(); ) {
            SheetSlot zSheetSlot = (SheetSlot)zIterator.next();
            exportSheetSlot(eSheetSide, zSheetSlot);
        }
        Collection zPlates = aSheetSide.getThePlate();
        for(Iterator zIterator = zPlates.iterator(); zIterator.hasNext(); ) {
            Plate zPlate = (Plate)zIterator.next();
            exportPlate(eSheetSide, zPlate);
        }
        // Separations are exported as atomic, so a separation already written elsewhere is left
        // out of this side entirely instead of getting a stub.
        Collection zSeparations = aSheetSide.getTheSeparation();
        for(Iterator zIterator = zSeparations.iterator(); zIterator.hasNext(); ) {
            Separation zSeparation = (Separation)zIterator.next();
            exportSeparation(eSheetSide, zSeparation, true);
        }
        Collection zFlats = aSheetSide.getTheFlat();
        for(Iterator zIterator = zFlats.iterator(); zIterator.hasNext(); ) {
            Flat zFlat = (Flat)zIterator.next();
            exportFlat(eSheetSide, zFlat);
        }
    }

    /**
     * Writes a sheet with its index, names, web flag, paper and plate definitions, and then each
     * side.
     */
    private void exportSheet(Element aParent, Sheet aSheet) {

        Element eSheet = exportElementIfNeeded(aParent, "Sheet", aSheet.getId());
        if(eSheet == null) {
            return;
        }
        eSheet.addAttribute("index", String.valueOf(aSheet.getSheetIndex()));
        if(aSheet.getSheetName() != null) {
            eSheet.addAttribute("name", aSheet.getSheetName());
        }
        if(aSheet.getJdfSheetName() != null) {
            eSheet.addAttribute("jdfSheetName", aSheet.getJdfSheetName());
        }
        if(aSheet.getJdfSignatureName() != null) {
            eSheet.addAttribute("jdfSignatureName", aSheet.getJdfSignatureName());
        }
        eSheet.addAttribute("web", String.valueOf(aSheet.getWeb()));

        PaperDef zPaperDef = aSheet.getThePaperDef();
        if(zPaperDef != null) {
            exportPaperDef(eSheet, zPaperDef);
        }
        PlateDef zPlateDef = aSheet.getThePlateDef();
        if(zPlateDef != null) {
            exportPlateDef(eSheet, zPlateDef);
        }

        Collection zSides = aSheet.getTheSheetSide();
        for(Iterator zIterator = zSides.iterator(); zIterator.hasNext(); ) {
            SheetSide zSheetSide = (SheetSide)zIterator.next();
            exportSheetSide(eSheet, zSheetSide);
        }
    }

    /**
     * Writes a print group comment with its index and optional text.
     */
    private void exportComment(Element aParent, Comment aComment) {

        Element eComment = exportElementIfNeeded(aParent, "Comment", aComment.getId());
        if(eComment == null) {
            return;
        }
        eComment.addAttribute("index", String.valueOf(aComment.getIdx()));
        if(aComment.getText() != null) {
            eComment.addAttribute("text", aComment.getText());
        }
    }

    /**
     * Writes a print group with its name, index, work method and description, then its sections,
     * signatures, sheets and comments. Sections come before sheets, so sheet slots that point to a
     * section usually hold stubs.
     */
    private void exportPrintGroup(Element aParent, PrintGroup aPrintGroup) {

        Element ePrintGroup = exportElementIfNeeded(aParent, "PrintGroup", aPrintGroup.getId());
        if(ePrintGroup == null) {
            return;
        }
        if(aPrintGroup.getName() != null) {
            ePrintGroup.addAttribute("name", aPrintGroup.getName());
        }
        ePrintGroup.addAttribute("index", String.valueOf(aPrintGroup.getPrintGroupIndex()));
        ePrintGroup.addAttribute("workMethod", String.valueOf(aPrintGroup.getWorkMethod()));
        if(aPrintGroup.getDescription() != null) {
            // The description is written under the attribute name "comment".
            ePrintGroup.addAttribute("comment", aPrintGroup.getDescription());
        }

        Collection zSections = aPrintGroup.getTheSection();
        for(Iterator zIterator = zSections.iterator(); zIterator.hasNext(); ) {
            Section zSection = (Section)zIterator.next();
            exportSection(ePrintGroup, zSection);
        }
        Collection zSignatures = aPrintGroup.getTheSignature();
        for(Iterator zIterator = zSignatures.iterator(); zIterator.hasNext(); ) {
            Signature zSignature = (Signature)zIterator.next();
            exportSignature(ePrintGroup, zSignature);
        }
        Collection zSheets = aPrintGroup.getTheSheet();
        for(Iterator zIterator = zSheets.iterator(); zIterator.hasNext(); ) {
            Sheet zSheet = (Sheet)zIterator.next();
            exportSheet(ePrintGroup, zSheet);
        }
        Collection zComments = aPrintGroup.getTheComment();
        for(Iterator zIterator = zComments.iterator(); zIterator.hasNext(); ) {
            Comment zComment = (Comment)zIterator.next();
            exportComment(ePrintGroup, zComment);
        }
    }

    /**
     * Writes an imposition, the largest branch of the export. The order of its children matters
     * for deduplication: file proxy, imposition layers, variant ink, job inks, books, print
     * groups, then imposition-level marks. Full elements go to whichever place comes first in that
     * order.
     */
    private void exportImposition(Element aParent, Imposition aImposition) {

        Element eImposition = exportElementIfNeeded(aParent, "Imposition", aImposition.getId());
        if(eImposition == null) {
            return;
        }

        if(aImposition.getImpositionName() != null) {
            eImposition.addAttribute("name", aImposition.getImpositionName());
        }
        if(aImposition.getPid() != null) {
            eImposition.addAttribute("pid", aImposition.getPid());
        }
        if(aImposition.getComment() != null) {
            eImposition.addAttribute("comment", aImposition.getComment());
        }
        eImposition.addAttribute("useCase", String.valueOf(aImposition.getUseCase()));
        eImposition.addAttribute("mode", String.valueOf(aImposition.getMode()));
        eImposition.addAttribute("type", String.valueOf(aImposition.getType()));
        if(aImposition.getTemplateUrl() != null) {
            eImposition.addAttribute("template", fixUrl(aImposition.getTemplateUrl()));
        }

        if(aImposition.getTheFileProxy() != null) {
            exportFileProxy(eImposition, aImposition.getTheFileProxy());
        }

        Collection zImpositionLayers = aImposition.getTheImpositionLayer();
        for(Iterator zIterator = zImpositionLayers.iterator(); zIterator.hasNext(); ) {
            ImpositionLayer zImpositionLayer = (ImpositionLayer)zIterator.next();
            exportImpositionLayer(eImposition, zImpositionLayer);
        }
        Ink zVariantInk = aImposition.getVariantInk();
        if(zVariantInk != null) {
            exportInk(eImposition, zVariantInk);
        }
        // The JobInks wrapper is added only when there is at least one ink, so an empty list
        // leaves no empty element. Inks already written, for example as the variant ink, appear
        // inside it as stubs.
        Collection zJobInks = aImposition.getJobInks();
        if(!zJobInks.isEmpty()) {
            Element eJobInks = eImposition.addElement("JobInks");
            for(Iterator zIterator = zJobInks.iterator(); zIterator.hasNext(); ) {
                Ink zJobInk = (Ink)zIterator.next();
                exportInk(eJobInks, zJobInk);
            }
        }

        Collection zBooks = aImposition.getTheBook();
        for(Iterator zIterator = zBooks.iterator(); zIterator.hasNext(); ) {
            Book zBook = (Book)zIterator.next();
            exportBook(eImposition, zBook);
        }
        Collection zPrintGroups = aImposition.getThePrintGroup();
        for(Iterator zIterator = zPrintGroups.iterator(); zIterator.hasNext(); ) {
            PrintGroup zPrintGroup = (PrintGroup)zIterator.next();
            exportPrintGroup(eImposition, zPrintGroup);
        }
        Collection zMarks = aImposition.getTheSheetMark();
        for(Iterator zIterator = zMarks.iterator(); zIterator.hasNext(); ) {
            SheetMark zSheetMark = (SheetMark)zIterator.next();
            exportSheetMark(eImposition, zSheetMark);
        }
    }

    /**
     * Writes a proof page with pid, smart id and its vertical and horizontal centre, then the page
     * and page slot layer it shows. Proof sets are exported after impositions, so these are
     * usually stubs.
     */
    private void exportProofPage(Element aParent, ProofPage aProofPage) {

        Element eProofPage = exportElementIfNeeded(aParent, "ProofPage", aProofPage.getId());
        if(eProofPage == null) {
            return;
        }
        if(aProofPage.getPid() != null) {
            eProofPage.addAttribute("pid", aProofPage.getPid());
        }
        if(aProofPage.getSmartId() != null) {
            eProofPage.addAttribute("smartId", aProofPage.getSmartId());
        }
        eProofPage.addAttribute("vCenter", String.valueOf(aProofPage.getVerticalCenter()));
        eProofPage.addAttribute("hCenter", String.valueOf(aProofPage.getHorizontalCenter()));

        Page zPage = aProofPage.getThePage();
        if(zPage != null) {
            exportPage(eProofPage, zPage);
        }
        PageSlotLayer zPageSlotLayer = aProofPage.getThePageSlotLayer();
        if(zPageSlotLayer != null) {
            exportPageSlotLayer(eProofPage, zPageSlotLayer);
        }
    }

    /**
     * Writes a proof file set with its page index, optional sizes and status, then its main,
     * thumbnail and description file proxies and its proof pages.
     */
    private void exportProofFileSet(Element aParent, ProofFileSet aProofFileSet) {

        Element eProofFileSet = exportElementIfNeeded(aParent, "ProofFileSet", aProofFileSet.getId());
        if(eProofFileSet == null) {
            return;
        }
        if(aProofFileSet.getPid() != null) {
            eProofFileSet.addAttribute("pid", aProofFileSet.getPid());
        }
        eProofFileSet.addAttribute("pageIndex", String.valueOf(aProofFileSet.getPageIndexInProofFile()));
        if(aProofFileSet.getVSize() != null) {
            eProofFileSet.addAttribute("vSize", aProofFileSet.getVSize().toString());
        }
        if(aProofFileSet.getHSize() != null) {
            eProofFileSet.addAttribute("hSize", aProofFileSet.getHSize().toString());
        }

        exportStatus(eProofFileSet, aProofFileSet.getStatus(), aProofFileSet.getStatusDate(),
            aProofFileSet.getStatusComment(), aProofFileSet.getStatusUserId());

        FileProxy zFileProxy = aProofFileSet.getTheFileProxy();
        if(zFileProxy != null) {
            exportFileProxy(eProofFileSet, zFileProxy);
        }

        // The thumbnail and description proxies are wrapped in named elements so the three proxies
        // can be told apart. The thumbnail wrapper also carries the page index inside the
        // thumbnail file. A wrapper is added even when the proxy inside is only a refId stub.
        FileProxy zThumbnailProxy = aProofFileSet.getThumbNailProxy();
        if(zThumbnailProxy != null) {
            Element eThumbnailProxy = eProofFileSet.addElement("ThumbnailProxy");
            eThumbnailProxy.addAttribute("pageIndex", String.valueOf(aProofFileSet.getPageIndexInThumbnailFile()));
            exportFileProxy(eThumbnailProxy, zThumbnailProxy);
        }

        FileProxy zDescriptionProxy = aProofFileSet.getDescriptionProxy();
        if(zDescriptionProxy != null) {
            Element eDescriptionProxy = eProofFileSet.addElement("DescriptionProxy");
            exportFileProxy(eDescriptionProxy, zDescriptionProxy);
        }

        Collection zProofPages = aProofFileSet.getTheProofPage();
        for(Iterator zIterator = zProofPages.iterator(); zIterator.hasNext(); ) {
            ProofPage zProofPage = (ProofPage)zIterator.next();
            exportProofPage(eProofFileSet, zProofPage);
        }
    }

    /**
     * Writes the creep settings that belong to another exported element. The element type and id
     * name that element. Nothing is written if either is null, or if that element was not written
     * in full earlier. exportJob calls this last so that getRefId can find its targets.
     */
    private void exportCreepDefinition(Element aParent, CreepDefinition aCreepDefinition) {

        if(aCreepDefinition.getElementType() == null
            || aCreepDefinition.getElementId() == null) {
            return;
        }
        String zId = getRefId(aCreepDefinition.getElementType(), aCreepDefinition.getElementId());
        if(zId == null) {
            return;
        }

        // The child element takes the target's type name and refId, so it looks like a stub with
        // creep attributes added. It never has an "id" of its own.
        Element eDefinition = aParent.addElement(aCreepDefinition.getElementType());
        eDefinition.addAttribute("refId", zId);
        eDefinition.addAttribute("creepMode", String.valueOf(aCreepDefinition.getCreepMode()));
        eDefinition.addAttribute("creepPerPage", String.valueOf(aCreepDefinition.getCreepPerPage()));
        eDefinition.addAttribute("creepPerSheet", String.valueOf(aCreepDefinition.getCreepPerSheet()));
    }

    /**
     * Writes a proof set with its name, pid, batch id, imposition smart id and last-modified time,
     * then the imposition file proxy and each proof file set.
     */
    private void exportProofSet(Element aParent, ProofSet aProofSet) {

        Element eProofSet = exportElementIfNeeded(aParent, "ProofSet", aProofSet.getId());
        if(eProofSet == null) {
            return;
        }
        if(aProofSet.getProofName() != null) {
            eProofSet.addAttribute("name", aProofSet.getProofName());
        }
        if(aProofSet.getPid() != null) {
            eProofSet.addAttribute("pid", aProofSet.getPid());
        }
        if(aProofSet.getBatchId() != null) {
            eProofSet.addAttribute("batchId", aProofSet.getBatchId());
        }
        if(aProofSet.getImpSmartId() != null) {
            eProofSet.addAttribute("impSmartId", aProofSet.getImpSmartId());
        }
        if(aProofSet.getLastModified() != null) {
            eProofSet.addAttribute("lastModified", String.valueOf(aProofSet.getLastModified().getTime()));
        }

        FileProxy zFileProxy = aProofSet.getImpFileProxy();
        if(zFileProxy != null) {
            exportFileProxy(eProofSet, zFileProxy);
        }

        Collection zFileSets = aProofSet.getTheProofFileSet();
        for(Iterator zIterator = zFileSets.iterator(); zIterator.hasNext(); ) {
            ProofFileSet zProofFileSet = (ProofFileSet)zIterator.next();
            exportProofFileSet(eProofSet, zProofFileSet);
        }
    }

    /**
     * Writes a user comment on a task with its author, time and position.
     */
    private void exportTaskComment(Element aParent, TaskComment aTaskComment) {

        Element eTaskComment = exportElementIfNeeded(aParent, "TaskComment", aTaskComment.getId());
        if(eTaskComment == null) {
            return;
        }
        if(aTaskComment.getUserId() != null) {
            eTaskComment.addAttribute("userId", aTaskComment.getUserId());
        }
        if(aTaskComment.getTimeStamp() != null) {
            eTaskComment.addAttribute("timeStamp", String.valueOf(aTaskComment.getTimeStamp().getTime()));
        }
        eTaskComment.addAttribute("vPos", String.valueOf(aTaskComment.getVPos()));
        eTaskComment.addAttribute("hPos", String.valueOf(aTaskComment.getHPos()));
        // The text goes into the element body rather than an attribute. When XML is read back,
        // line breaks inside attribute values are turned into spaces, while element text keeps
        // them.
        if(aTaskComment.getText() != null) {
            eTaskComment.setText(aTaskComment.getText());
        }
    }

    /**
     * Writes the status of one earlier-exported entity within a task history, as a stub of that
     * entity's type with refId, an optional status and its comments. It writes nothing when the
     * type or id is null, or when the entity has not been written yet. exportJob walks task
     * histories after files, impositions and proof sets, so the usual targets already exist.
     */
    private void exportHistoryElement(Element aParent, HistoryElement historyElement) {

        if(historyElement.getElementType() == null || historyElement.getElementId() == null) {
            return;
        }
        String zRefId = getRefId(historyElement.getElementType(), historyElement.getElementId());
        if(zRefId == null) {
            return;
        }
        Element eHistoryElement = aParent.addElement(historyElement.getElementType());
        eHistoryElement.addAttribute("refId", zRefId);
        if(historyElement.getStatus() != null) {
            eHistoryElement.addAttribute("status", historyElement.getStatus().toString());
        }
        Collection zComments = historyElement.getTheTaskComment();
        for(Iterator zIterator = zComments.iterator(); zIterator.hasNext(); ) {
            TaskComment zTaskComment = (TaskComment)zIterator.next();
            exportTaskComment(eHistoryElement, zTaskComment);
        }
    }

    /**
     * Writes a task history with task id, name, time, status and user, then its own comments and
     * the history elements it touched.
     */
    private void exportTaskHistory(Element aParent, TaskHistory aTaskHistory) {

        Element eTaskHistory = exportElementIfNeeded(aParent, "TaskHistory", aTaskHistory.getId());
        if(eTaskHistory == null) {
            return;
        }
        if(aTaskHistory.getTaskId() != null) {
            eTaskHistory.addAttribute("taskId", aTaskHistory.getTaskId());
        }
        if(aTaskHistory.getTaskName() != null) {
            eTaskHistory.addAttribute("taskName", aTaskHistory.getTaskName());
        }
        if(aTaskHistory.getTimeStamp() != null) {
            eTaskHistory.addAttribute("timeStamp", String.valueOf(aTaskHistory.getTimeStamp().getTime()));
        }
        eTaskHistory.addAttribute("status", String.valueOf(aTaskHistory.getStatus()));
        if(aTaskHistory.getUserId() != null) {
            eTaskHistory.addAttribute("user", aTaskHistory.getUserId());
        }

        Collection zComments = aTaskHistory.getTheTaskComment();
        for(Iterator zIterator = zComments.iterator(); zIterator.hasNext(); ) {
            TaskComment zTaskComment = (TaskComment)zIterator.next();
            exportTaskComment(eTaskHistory, zTaskComment);
        }
        // History elements come after the task comments. Each one resolves only against entities
        // written in full before it.
        Collection zHistoryElements = aTaskHistory.getTheHistoryElement();
        for(Iterator zIterator = zHistoryElements.iterator(); zIterator.hasNext(); ) {
            HistoryElement zHistoryElement = (HistoryElement)zIterator.next();
            exportHistoryElement(eTaskHistory, zHistoryElement);
        }
    }

    /**
     * Inflates zlib-compressed bytes through InflaterInputStream and splits the result into lines.
     * It returns null for null input or when any step throws, and the error is logged. Empty input
     * that still inflates gives an empty Vector.
     */
    public Vector unpack(byte[] iBinary) {
        try {
            if(iBinary == null) {
                return null;
            }
            // InputStreamReader is built without a charset, so the bytes are decoded with the
            // platform default charset.
            BufferedReader zReader = new BufferedReader(new InputStreamReader(
                new InflaterInputStream(new ByteArrayInputStream(iBinary))));
            Vector zLines = new Vector(50);
            String zLine = null;

            while((zLine = zReader.readLine()) != null) {
                zLines.addElement(zLine);
            }
            zReader.close();
            return zLines;
        } catch (Exception e) {
            logger.error(e);
        }
        return null;
    }

    /**
     * Writes a job log entry with level, time, a Source child holding the class, method and line
     * that logged it, the message text, and one TraceLog element per line of the unpacked trace.
     */
    private void exportJobLog(Element aParent, JobLog aJobLog) {

        Element eJobLog = exportElementIfNeeded(aParent, "JobLog", aJobLog.getId());
        if(eJobLog == null) {
            return;
        }
        if(aJobLog.getLevel() != null) {
            eJobLog.addAttribute("level", aJobLog.getLevel());
        }
        if(aJobLog.getTimeStamp() != null) {
            eJobLog.addAttribute("timeStamp", String.valueOf(aJobLog.getTimeStamp().getTime()));
        }
        // The Source element is always added, and its line attribute is always written even when
        // class and method are missing.
        Element eSource = eJobLog.addElement("Source");
        if(aJobLog.getSourceClass() != null) {
            eSource.addAttribute("class", aJobLog.getSourceClass());
        }
        if(aJobLog.getSourceMethod() != null) {
            eSource.addAttribute("method", aJobLog.getSourceMethod());
        }
        eSource.addAttribute("line", String.valueOf(aJobLog.getSourceLine()));
        if(aJobLog.getText() != null) {
            eJobLog.addAttribute("text", aJobLog.getText());
        }
        // If the trace bytes cannot be unpacked, unpack returns null and the entry is written
        // without TraceLog children rather than failing the export.
        if(aJobLog.getTraceLog() != null) {
            Vector zTraceLog = unpack(aJobLog.getTraceLog());
            if(zTraceLog != null) {
                Enumeration zEnum = zTraceLog.elements();
                while(zEnum.hasMoreElements()) {
                    Element eLine = eJobLog.addElement("TraceLog");
                    eLine.setText((String)zEnum.nextElement());
                }
            }
        }
    }

    /**
     * Writes one job as a Job child of aParent and resets the shared state first. It walks each
     * kind of job-level entity from its finder by job id. The order is chosen so that entities are
     * written in full before the ones that refer to them back: incoming files before impositions,
     * proof sets and histories, and creep definitions last. Any failure, including in a finder, is
     * wrapped with rollbackAndCreateException using the session context.
     */
    public void exportJob(String iJid, Element aParent) throws FastTrackException {
        Element eJob;
        try {
            eJob = aParent.addElement("Job");
            eJob.addAttribute("jid", iJid);

            // Cleared before the lookup, so a failed lookup cannot leave the previous job's URL
            // active. fixUrl then returns URLs unchanged. A lookup failure is only logged and does
            // not stop the export.
            iJobUrl = null;
            try {
                iJobUrl = iConfiguration.getJobServer().GetJob(iJid).getUrl();
            } catch(Exception zException) {
                logger.error("Unable to retrieve job folder -- " + zException.getMessage(), zException);
            }
            if(iJobUrl != null) {
                eJob.addAttribute("url", iJobUrl.toString());
            }

            // Start with clean hashtables.
            //
            iRefCounter = 0;
            // Ids restart from 0 for every job. When several jobs share one document, as in
            // exportAllJobs, each Job element has its own id space and refIds must be resolved
            // within their own Job.
            iExportedElements.clear();
            iLeasedElements.clear();

            // Incoming files go first, so pages, layers and their inks are written in full under
            // them. Impositions and proofs that point to these pages then get stubs.
            Collection zFiles = IncomingFileUtil.getLocalHome().findByJid(iJid);
            for(Iterator zIterator = zFiles.iterator(); zIterator.hasNext(); ) {
                IncomingFile zFile = (IncomingFile)zIterator.next();
                exportIncomingFile(eJob, zFile);
            }

            Collection zImpositions = ImpositionUtil.getLocalHome().findByJid(iJid);
            for(Iterator zIterator = zImpositions.iterator(); zIterator.hasNext(); ) {
                Imposition zImposition = (Imposition)zIterator.next();
                exportImposition(eJob, zImposition);
            }

            Collection zProofSets = ProofSetUtil.getLocalHome().findByJid(iJid);
            for(Iterator zIterator = zProofSets.iterator(); zIterator.hasNext(); ) {
                ProofSet zProofSet = (ProofSet)zIterator.next();
                exportProofSet(eJob, zProofSet);
            }

            // Task histories come after files, impositions and proof sets, because
            // exportHistoryElement writes only references to entities already in
            // iExportedElements.
            Collection zHistories = TaskHistoryUtil.getLocalHome().findByJid(iJid);
            for(Iterator zIterator = zHistories.iterator(); zIterator.hasNext(); ) {
                TaskHistory zTaskHistory = (TaskHistory)zIterator.next();
                exportTaskHistory(eJob, zTaskHistory);
            }

            Collection zLogs = JobLogUtil.getLocalHome().findByJid(iJid);
            for(Iterator zIterator = zLogs.iterator(); zIterator.hasNext(); ) {
                JobLog zJobLog = (JobLog)zIterator.next();
                exportJobLog(eJob, zJobLog);
            }

            // Only ripped plates without a plate and without the 0x100 change flag.
            Collection zRippedPlates = RippedPlateUtil.getLocalHome().findByJid(iJid);
            // Ripped plates that belong to a plate were already written under that plate in the
            // imposition branch. This loop adds only the loose ones, and skips those whose changed
            // field has that bit set.
            for(Iterator zIterator = zRippedPlates.iterator(); zIterator.hasNext(); ) {
                RippedPlate zRippedPlate = (RippedPlate)zIterator.next();
                if(zRippedPlate.getThePlate() == null && (zRippedPlate.getChanged() & 0x100) == 0) {
                    exportRippedPlate(eJob, zRippedPlate);
                }
            }

            Collection zJobParameters = JobParameterUtil.getLocalHome().findByJobId(iJid);
            for(Iterator zIterator = zJobParameters.iterator(); zIterator.hasNext(); ) {
                JobParameter zJobParameter = (JobParameter)zIterator.next();
                exportJobParameter(eJob, zJobParameter);
            }

            Collection zPlateBarCodes = PlateBarCodeUtil.getLocalHome().findByJid(iJid);
            for(Iterator zIterator = zPlateBarCodes.iterator(); zIterator.hasNext(); ) {
                PlateBarCode zPlateBarCode = (PlateBarCode)zIterator.next();
                exportPlateBarCode(eJob, zPlateBarCode);
            }

            // Creep definitions refer to elements written above, so they come last.
            Collection zDefinitions = CreepDefinitionUtil.getLocalHome().findByJid(iJid);
            for(Iterator zIterator = zDefinitions.iterator(); zIterator.hasNext(); ) {
                CreepDefinition zCreepDefinition = (CreepDefinition)zIterator.next();
                exportCreepDefinition(eJob, zCreepDefinition);
            }

            // Cleared again after a successful export so the tables do not hold this job's ids
            // between calls. After a failure they keep their contents until the next call clears
            // them at the start.
            iExportedElements.clear();
            iLeasedElements.clear();
        } catch (Exception zException) {
            throw FastTrackException.rollbackAndCreateException (iJid, "Unable to export a job, " +
                "reason: " + zException.getMessage(), zException, getSessionContext());
        }
    }

    /**
     * Creates a new document with two XML comments, one with the creation time from Date.toString,
     * and a fasttrack-job-data root that carries CURRENT_XML_VERSION. It then fills the root
     * through exportJob(String, Element).
     */
    public Document exportJob(String iJid) throws FastTrackException {
        try {
            Document zDocument = DocumentHelper.createDocument();
            zDocument.addComment("Contoso Graphics FastTrack 3.0 Job Data");
            zDocument.addComment("Created: " + new Date());
            Element eData = zDocument.addElement("fasttrack-job-data");
            eData.addAttribute("version", CURRENT_XML_VERSION);

            exportJob(iJid, eData);
            return zDocument;
        } catch (Exception zException) {
            throw FastTrackException.rollbackAndCreateException (iJid, "Unable to export a job, " +
                "reason: " + zException.getMessage(), zException, getSessionContext());
        }
    }

    /**
     * Builds the document for one job and writes it to iFile as pretty-printed UTF-8. If needed,
     * it first creates the parent folders of the local path that BGTypesNativeProxy.url2local
     * gives.
     */
    public void exportJob(String iJid, BG_TURL iFile) throws FastTrackException {
        try {
            Document zDocument = exportJob(iJid);

            OutputFormat zFormat = OutputFormat.createPrettyPrint();
            zFormat.setEncoding("UTF-8");
            String zFile = BGTypesNativeProxy.url2local(iFile);
            logger.info("Exporting fasttrack info to: " + zFile);
            // mkdirs reports failure by returning false rather than throwing, so the catch below
            // seldom runs. The second exists check is what turns a failed create into an error.
            File zFolder = new File(zFile).getParentFile();
            if(!zFolder.exists()) {
                try {
                    logger.warn("Creating folder for archiving: " + zFile);
                    zFolder.mkdirs();
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
				}
            }
            // In case creating folder didn't work!
            //
            if(!zFolder.exists()) {
                // This exception is thrown inside the outer try, so the outer catch wraps it again
                // with rollbackAndCreateException.
                throw new FastTrackException(iJid, "Unable to export a job, could not create folder: " + zFile);
            }

            // The path is converted from the URL a second time here instead of reusing zFile. The
            // finally closes the writer, and its stream, even when writing fails.
            XMLWriter zWriter = new XMLWriter(new FileOutputStream(BGTypesNativeProxy.url2local(iFile)), zFormat);
            try {
                zWriter.write(zDocument);
            } finally {
                zWriter.close();
            }
        } catch (Exception zException) {
            throw FastTrackException.rollbackAndCreateException (iJid, "Unable to export a job, " +
                "reason: " + zException.getMessage(), zException, getSessionContext());
        }
    }

    /**
     * Exports every job known to the job manager into one document, with one Job element per id
     * under a single root. Because exportJob resets the id counter, refIds are unique only within
     * each Job element. A failure in any job aborts the whole export and is wrapped with no job
     * id.
     */
    public Document exportAllJobs() throws FastTrackException {
        try {
            Document zDocument = DocumentHelper.createDocument();
            zDocument.addComment("Contoso Graphics FastTrack 14.1 Job Data");
            zDocument.addComment("Created: " + new Date());
            Element eData = zDocument.addElement("fasttrack-job-data");
            eData.addAttribute("version", CURRENT_XML_VERSION);

            Set zAllJobs = LookupMgr.getJobManagerLocal().getAllJobIds();

            for(Iterator zIterator = zAllJobs.iterator(); zIterator.hasNext(); ) {
                String zJobId = (String)zIterator.next();
                // Null ids from the job manager's set are skipped rather than exported.
                if(zJobId != null) {
                    exportJob(zJobId, eData);
                }
            }
            return zDocument;
        } catch (Exception zException) {
            throw FastTrackException.rollbackAndCreateException (null, "Unable to export all jobs, " +
                "reason: " + zException.getMessage(), zException, getSessionContext());
        }
    }

    /**
     * Writes the all-jobs document to iFile as pretty-printed XML. Unlike the single-job version,
     * it neither sets an encoding nor creates missing parent folders, so the target folder must
     * already exist.
     */
    public void exportAllJobs(BG_TURL iFile) throws FastTrackException {
        try {
            Document zDocument = exportAllJobs();

            OutputFormat zFormat = OutputFormat.createPrettyPrint();
            XMLWriter zWriter = new XMLWriter(new FileOutputStream(BGTypesNativeProxy.url2local(iFile)), zFormat);
            try {
                zWriter.write(zDocument);
            } finally {
                zWriter.close();
            }
        } catch (Exception zException) {
            throw FastTrackException.rollbackAndCreateException (null, "Unable to export all jobs, " +
                "reason: " + zException.getMessage(), zException, getSessionContext());
        }
    }

    public JobExportServiceBean() {
        super();
    }

    /**
     * Gets the configuration service once when the bean is created. exportJob needs it to find the
     * job server and the job's folder URL. Any failure becomes a CreateException that carries only
     * the message.
     */
    public void ejbCreate()
        throws CreateException {
            try {
                iConfiguration = ConfigurationService.getService();
            } catch(Exception e) {
                throw new CreateException(e.getMessage());
            }
    }

    public void ejbPostCreate() throws CreateException {
    }

    public void ejbRemove() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    /**
     * Set by the container through setSessionContext. Every catch block passes it to
     * rollbackAndCreateException.
     */
    protected SessionContext iSessionContext = null;
    public void setSessionContext(SessionContext iCtx) {
        iSessionContext = iCtx;
    }
    protected SessionContext getSessionContext() {
        return iSessionContext;
    }
}
