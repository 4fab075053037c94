/*
 * Manages whole print jobs in the database as one stateless session bean. It loads every entity
 * row of a job as value objects and deletes a job, first by a vendor stored procedure and
 * otherwise manager by manager through entity beans. It also resynchronizes imposition files,
 * purges data of jobs and workflows the servers no longer know, rewrites file proxy URLs when a
 * container moves, delegates backup and restore, and copies job parameters between jobs.
 * getAllJobIds feeds removeInvalidJobs and moveContainer; moveContainer calls handleJobRelocation
 * per job; updateImpFiles builds on getTicketsForUpdateImpFiles; removeJob goes through
 * removeJobdo, removeJobUsingStoredProcedure and getDBConnection. The shared state is the
 * configuration service set in ejbCreate and the session context used to request rollback on
 * failure.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TAnyNull;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.BookUtil;
import com.dorviza.print.fasttrack.server.entity.BookValueObject;
import com.dorviza.print.fasttrack.server.entity.CachedStatus;
import com.dorviza.print.fasttrack.server.entity.CachedStatusUtil;
import com.dorviza.print.fasttrack.server.entity.CachedStatusValueObject;
import com.dorviza.print.fasttrack.server.entity.Comment;
import com.dorviza.print.fasttrack.server.entity.CommentUtil;
import com.dorviza.print.fasttrack.server.entity.CommentValueObject;
import com.dorviza.print.fasttrack.server.entity.ExposedPlate;
import com.dorviza.print.fasttrack.server.entity.ExposedPlateUtil;
import com.dorviza.print.fasttrack.server.entity.ExposedPlateValueObject;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxyUtil;
import com.dorviza.print.fasttrack.server.entity.FileProxyValueObject;
import com.dorviza.print.fasttrack.server.entity.Flat;
import com.dorviza.print.fasttrack.server.entity.FlatUtil;
import com.dorviza.print.fasttrack.server.entity.FlatValueObject;
import com.dorviza.print.fasttrack.server.entity.HistoryElement;
import com.dorviza.print.fasttrack.server.entity.HistoryElementUtil;
import com.dorviza.print.fasttrack.server.entity.HistoryElementValueObject;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerValueObject;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionValueObject;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.IncomingFileUtil;
import com.dorviza.print.fasttrack.server.entity.IncomingFileValueObject;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.InkUtil;
import com.dorviza.print.fasttrack.server.entity.InkValueObject;
import com.dorviza.print.fasttrack.server.entity.JobLog;
import com.dorviza.print.fasttrack.server.entity.JobLogUtil;
import com.dorviza.print.fasttrack.server.entity.JobLogValueObject;
import com.dorviza.print.fasttrack.server.entity.JobParameter;
import com.dorviza.print.fasttrack.server.entity.JobParameterUtil;
import com.dorviza.print.fasttrack.server.entity.JobParameterValueObject;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.LayerUtil;
import com.dorviza.print.fasttrack.server.entity.LayerValueObject;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.NormalizedFileUtil;
import com.dorviza.print.fasttrack.server.entity.NormalizedFileValueObject;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageAssignmentUtil;
import com.dorviza.print.fasttrack.server.entity.PageAssignmentValueObject;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerValueObject;
import com.dorviza.print.fasttrack.server.entity.PageSlotUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlotValueObject;
import com.dorviza.print.fasttrack.server.entity.PageUtil;
import com.dorviza.print.fasttrack.server.entity.PageValueObject;
import com.dorviza.print.fasttrack.server.entity.PaperDef;
import com.dorviza.print.fasttrack.server.entity.PaperDefUtil;
import com.dorviza.print.fasttrack.server.entity.PaperDefValueObject;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateBarCode;
import com.dorviza.print.fasttrack.server.entity.PlateBarCodeUtil;
import com.dorviza.print.fasttrack.server.entity.PlateBarCodeValueObject;
import com.dorviza.print.fasttrack.server.entity.PlateDef;
import com.dorviza.print.fasttrack.server.entity.PlateDefUtil;
import com.dorviza.print.fasttrack.server.entity.PlateDefValueObject;
import com.dorviza.print.fasttrack.server.entity.PlateUtil;
import com.dorviza.print.fasttrack.server.entity.PlateValueObject;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.PrintGroupUtil;
import com.dorviza.print.fasttrack.server.entity.PrintGroupValueObject;
import com.dorviza.print.fasttrack.server.entity.Product;
import com.dorviza.print.fasttrack.server.entity.ProductPart;
import com.dorviza.print.fasttrack.server.entity.ProductUsage;
import com.dorviza.print.fasttrack.server.entity.ProductUsageUtil;
import com.dorviza.print.fasttrack.server.entity.ProductUsageValueObject;
import com.dorviza.print.fasttrack.server.entity.ProductUtil;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofFileSetUtil;
import com.dorviza.print.fasttrack.server.entity.ProofFileSetValueObject;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.entity.ProofPageUtil;
import com.dorviza.print.fasttrack.server.entity.ProofPageValueObject;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.ProofSetUtil;
import com.dorviza.print.fasttrack.server.entity.ProofSetValueObject;
import com.dorviza.print.fasttrack.server.entity.ReaderSpread;
import com.dorviza.print.fasttrack.server.entity.ReaderSpreadUtil;
import com.dorviza.print.fasttrack.server.entity.ReaderSpreadValueObject;
import com.dorviza.print.fasttrack.server.entity.RippedPlate;
import com.dorviza.print.fasttrack.server.entity.RippedPlateUtil;
import com.dorviza.print.fasttrack.server.entity.RippedPlateValueObject;
import com.dorviza.print.fasttrack.server.entity.Section;
import com.dorviza.print.fasttrack.server.entity.SectionUtil;
import com.dorviza.print.fasttrack.server.entity.SectionValueObject;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.SeparationUtil;
import com.dorviza.print.fasttrack.server.entity.SeparationValueObject;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetMark;
import com.dorviza.print.fasttrack.server.entity.SheetMarkUtil;
import com.dorviza.print.fasttrack.server.entity.SheetMarkValueObject;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSideUtil;
import com.dorviza.print.fasttrack.server.entity.SheetSideValueObject;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.entity.SheetSlotUtil;
import com.dorviza.print.fasttrack.server.entity.SheetSlotValueObject;
import com.dorviza.print.fasttrack.server.entity.SheetUtil;
import com.dorviza.print.fasttrack.server.entity.SheetValueObject;
import com.dorviza.print.fasttrack.server.entity.Signature;
import com.dorviza.print.fasttrack.server.entity.SignatureUtil;
import com.dorviza.print.fasttrack.server.entity.SignatureValueObject;
import com.dorviza.print.fasttrack.server.entity.TaskComment;
import com.dorviza.print.fasttrack.server.entity.TaskCommentUtil;
import com.dorviza.print.fasttrack.server.entity.TaskCommentValueObject;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.entity.TaskHistoryUtil;
import com.dorviza.print.fasttrack.server.entity.TaskHistoryValueObject;
import com.dorviza.print.fasttrack.server.entity.TransformMatrix;
import com.dorviza.print.fasttrack.server.entity.TransformMatrixUtil;
import com.dorviza.print.fasttrack.server.entity.TransformMatrixValueObject;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.jboss.CMR;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;
import com.dorviza.print.fasttrack.server.services.FileAvailabilityPollerService;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverService;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.jboss.logging.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * No per-job state is kept between calls. Most business methods turn any failure into a
 * FastTrackException from FastTrackException.rollbackAndCreateException with this bean's session
 * context. The job parameter helpers, whenTemplApplied and getDataSourceProperties only log their
 * errors and never throw to the caller.
 */
public class JobManagerServiceBean implements SessionBean {

    /**
     * The logger category is the name of the JobManagerService class, not this bean class, so log
     * settings keyed on that name control this bean's output.
     */
    protected Logger logger = Logger.getLogger(JobManagerService.class.getName());

    /**
     * Set only in ejbCreate from ConfigurationService.getService(). getDBConnection,
     * removeInvalidJobs, moveContainer and the two-argument restoreJob all read it, so they rely
     * on the container having run ejbCreate before any business method.
     */
    private ConfigurationServiceMBean iConfiguration = null;

    /**
     * Stored by setSessionContext and handed to every rollbackAndCreateException call through
     * getSessionContext.
     */
    protected SessionContext iSessionContext = null;


    // implementation of interface

    /**
     * @ejb.interface-method
     * @ejb.permission role-name="*"
     */
    public Collection loadJob(String jid) throws FastTrackException {
        // Builds one flat list of value objects for the job. For each entity type it runs that
        // type's finder by jid and wraps every entity found in the matching value object,
        // appending in the fixed order of the blocks below. Callers therefore get all CachedStatus
        // objects first and all ProductUsage objects last. A job with no rows gives an empty list,
        // not null. Any failure other than converting a single HistoryElement aborts the whole
        // load and is rethrown with the jid.
        try {
            // notify the file availability poller
            FileAvailabilityPollerService.getService().usageStarted(jid);

            // get the data
            LinkedList valueObjects, result = new LinkedList();
            Collection col;
            // valueObjects and result name the same list, so every add below lands in the
            // collection that is returned.
            valueObjects = result;
            // col is reused for each finder's result; each loop reads it fully before the next
            // finder replaces it.
            col = CachedStatusUtil.getLocalHome().findByJid(jid);
            Iterator cachedStatusIt = col.iterator();
            while (cachedStatusIt.hasNext()) {
                CachedStatus cachedStatus = (CachedStatus) cachedStatusIt.next();
                valueObjects.add(new CachedStatusValueObject(cachedStatus));
            }
            col = PageUtil.getLocalHome().findByJid(jid);
            Iterator pageIt = col.iterator();
            while (pageIt.hasNext()) {
                Page page = (Page) pageIt.next();
                valueObjects.add(new PageValueObject(page));
            }
            col = IncomingFileUtil.getLocalHome().findByJid(jid);
            Iterator incomingFileIt = col.iterator();
            while (incomingFileIt.hasNext()) {
                IncomingFile incomingFile = (IncomingFile) incomingFileIt.next();
                valueObjects.add(new IncomingFileValueObject(incomingFile));
            }
            col = NormalizedFileUtil.getLocalHome().findByJid(jid);
            Iterator normalizedFileIt = col.iterator();
            while (normalizedFileIt.hasNext()) {
                NormalizedFile normalizedFile = (NormalizedFile) normalizedFileIt.next();
                valueObjects.add(new NormalizedFileValueObject(normalizedFile));
            }
            col = FileProxyUtil.getLocalHome().findByJid(jid);
            Iterator fileProxyIt = col.iterator();
            while (fileProxyIt.hasNext()) {
                FileProxy fileProxy = (FileProxy) fileProxyIt.next();
                valueObjects.add(new FileProxyValueObject(fileProxy));
            }
            col = PageAssignmentUtil.getLocalHome().findByJid(jid);
            Iterator it4 = col.iterator();
            while (it4.hasNext()) {
                PageAssignment pageAssignment = (PageAssignment) it4.next();
                valueObjects.add(new PageAssignmentValueObject(pageAssignment));
            }
            col = ImpositionUtil.getLocalHome().findByJid(jid);
            Iterator it7 = col.iterator();
            while (it7.hasNext()) {
                Imposition imposition = (Imposition) it7.next();
                valueObjects.add(new ImpositionValueObject(imposition));
            }
            col = BookUtil.getLocalHome().findByJid(jid);
            Iterator it8 = col.iterator();
            while (it8.hasNext()) {
                Book book = (Book) it8.next();
                valueObjects.add(new BookValueObject(book));
            }
            col = LayerUtil.getLocalHome().findByJid(jid);
            Iterator it9 = col.iterator();
            while (it9.hasNext()) {
                Layer layer = (Layer) it9.next();
                valueObjects.add(new LayerValueObject(layer));
            }
            col = PageSlotUtil.getLocalHome().findByJid(jid);
            Iterator it10 = col.iterator();
            while (it10.hasNext()) {
                PageSlot pageSlot = (PageSlot) it10.next();
                valueObjects.add(new PageSlotValueObject(pageSlot));
            }
            col = PageSlotLayerUtil.getLocalHome().findByJid(jid);
            Iterator it11 = col.iterator();
            while (it11.hasNext()) {
                PageSlotLayer pageSlotLayer = (PageSlotLayer) it11.next();
                valueObjects.add(new PageSlotLayerValueObject(pageSlotLayer));
            }
            col = ImpositionLayerUtil.getLocalHome().findByJid(jid);
            Iterator it12 = col.iterator();
            while (it12.hasNext()) {
                ImpositionLayer impositionLayer = (ImpositionLayer) it12.next();
                valueObjects.add(new ImpositionLayerValueObject(impositionLayer));
            }
            col = ReaderSpreadUtil.getLocalHome().findByJid(jid);
            Iterator it13 = col.iterator();
            while (it13.hasNext()) {
                ReaderSpread readerSpread = (ReaderSpread) it13.next();
                valueObjects.add(new ReaderSpreadValueObject(readerSpread));
            }
            col = ExposedPlateUtil.getLocalHome().findByJid(jid);
            Iterator it14 = col.iterator();
            while (it14.hasNext()) {
                ExposedPlate exposedPlate = (ExposedPlate) it14.next();
                valueObjects.add(new ExposedPlateValueObject(exposedPlate));
            }
            col = PlateUtil.getLocalHome().findByJid(jid);
            Iterator it15 = col.iterator();
            while (it15.hasNext()) {
                Plate plate = (Plate) it15.next();
                valueObjects.add(new PlateValueObject(plate));
            }
            col = PlateBarCodeUtil.getLocalHome().findByJid(jid);
            Iterator it16 = col.iterator();
            while (it16.hasNext()) {
                PlateBarCode plateBarCode = (PlateBarCode) it16.next();
                valueObjects.add(new PlateBarCodeValueObject(plateBarCode));
            }
            col = PlateDefUtil.getLocalHome().findByJid(jid);
            Iterator it17 = col.iterator();
            while (it17.hasNext()) {
                PlateDef plateDef = (PlateDef) it17.next();
                valueObjects.add(new PlateDefValueObject(plateDef));
            }
            col = RippedPlateUtil.getLocalHome().findByJid(jid);
            Iterator it18 = col.iterator();
            while (it18.hasNext()) {
                RippedPlate rippedPlate = (RippedPlate) it18.next();
                valueObjects.add(new RippedPlateValueObject(rippedPlate));
            }
            col = SheetUtil.getLocalHome().findByJid(jid);
            Iterator it19 = col.iterator();
            while (it19.hasNext()) {
                Sheet sheet = (Sheet) it19.next();
                valueObjects.add(new SheetValueObject(sheet));
            }
            col = SheetMarkUtil.getLocalHome().findByJid(jid);
            Iterator it20 = col.iterator();
            while (it20.hasNext()) {
                SheetMark sheetMark = (SheetMark) it20.next();
                valueObjects.add(new SheetMarkValueObject(sheetMark));
            }
            col = SheetSideUtil.getLocalHome().findByJid(jid);
            Iterator it21 = col.iterator();
            while (it21.hasNext()) {
                SheetSide sheetSide = (SheetSide) it21.next();
                valueObjects.add(new SheetSideValueObject(sheetSide));
            }
            col = SheetSlotUtil.getLocalHome().findByJid(jid);
            Iterator it22 = col.iterator();
            while (it22.hasNext()) {
            	SheetSlot sheetSlot = (SheetSlot) it22.next();
                valueObjects.add(new SheetSlotValueObject(sheetSlot));
            }
            col = ProofFileSetUtil.getLocalHome().findByJid(jid);
            Iterator it23 = col.iterator();
            while (it23.hasNext()) {
                ProofFileSet proofFileSet = (ProofFileSet) it23.next();
                valueObjects.add(new ProofFileSetValueObject(proofFileSet));
            }
            col = ProofPageUtil.getLocalHome().findByJid(jid);
            Iterator it24 = col.iterator();
            while (it24.hasNext()) {
                ProofPage proofPage = (ProofPage) it24.next();
                valueObjects.add(new ProofPageValueObject(proofPage));
            }
            col = ProofSetUtil.getLocalHome().findByJid(jid);
            Iterator it25 = col.iterator();
            while (it25.hasNext()) {
                ProofSet proofSet = (ProofSet) it25.next();
                valueObjects.add(new ProofSetValueObject(proofSet));
            }
            // scan history before tasks
            col = HistoryElementUtil.getLocalHome().findByJid(jid);
            Iterator scanHistory = col.iterator();
            while (scanHistory.hasNext()) {
                HistoryElement element = (HistoryElement) scanHistory.next();
                // A failure in the HistoryElementValueObject constructor is logged and only that
                // element is dropped while the loop goes on. No other entity type has this guard,
                // so a conversion error there aborts the whole load.
                try {
                    valueObjects.add(new HistoryElementValueObject(element));
                } catch (Exception e) {
                    logger.warn("HistoryElement not found");
                    logger.warn(e.getMessage(), e);
                }
            }

            // tasks
            col = TaskCommentUtil.getLocalHome().findByJid(jid);
            Iterator taskComments = col.iterator();
            while (taskComments.hasNext()) {
                TaskComment taskComment = (TaskComment) taskComments.next();
                valueObjects.add(new TaskCommentValueObject(taskComment));
            }

            // other stuff
            col = TaskHistoryUtil.getLocalHome().findByJid(jid);
            Iterator taskHistoryEnum = col.iterator();
            while (taskHistoryEnum.hasNext()) {
                TaskHistory taskHistory = (TaskHistory) taskHistoryEnum.next();
                valueObjects.add(new TaskHistoryValueObject(taskHistory));
            }

            col = CommentUtil.getLocalHome().findByJid(jid);
            Iterator commentEnum = col.iterator();
            while (commentEnum.hasNext()) {
                Comment comment = (Comment) commentEnum.next();
                valueObjects.add(new CommentValueObject(comment));
            }

            col = FlatUtil.getLocalHome().findByJid(jid);
            Iterator flatEnum = col.iterator();
            while (flatEnum.hasNext()) {
                Flat flat = (Flat) flatEnum.next();
                valueObjects.add(new FlatValueObject(flat));
            }

            col = InkUtil.getLocalHome().findByJid(jid);
            Iterator inkEnum = col.iterator();
            while (inkEnum.hasNext()) {
                Ink ink = (Ink) inkEnum.next();
                valueObjects.add(new InkValueObject(ink));
            }

            col = JobLogUtil.getLocalHome().findByJid(jid);
            Iterator jobLogEnum = col.iterator();
            while (jobLogEnum.hasNext()) {
                JobLog jobLog = (JobLog) jobLogEnum.next();
                valueObjects.add(new JobLogValueObject(jobLog));
            }

            // Job parameters use the finder findByJobId, unlike every other type here, which uses
            // findByJid.
            col = JobParameterUtil.getLocalHome().findByJobId(jid);
            Iterator jobParamEnum = col.iterator();
            while (jobParamEnum.hasNext()) {
                JobParameter jobParam = (JobParameter) jobParamEnum.next();
                valueObjects.add(new JobParameterValueObject(jobParam));
            }

            col = PaperDefUtil.getLocalHome().findByJid(jid);
            Iterator paperDefEnum = col.iterator();
            while (paperDefEnum.hasNext()) {
                PaperDef pageDef = (PaperDef) paperDefEnum.next();
                valueObjects.add(new PaperDefValueObject(pageDef));
            }

            col = PrintGroupUtil.getLocalHome().findByJid(jid);
            Iterator printGroupEnum = col.iterator();
            while (printGroupEnum.hasNext()) {
                PrintGroup printGroup = (PrintGroup) printGroupEnum.next();
                valueObjects.add(new PrintGroupValueObject(printGroup));
            }

            col = SectionUtil.getLocalHome().findByJid(jid);
            Iterator sectionEnum = col.iterator();
            while (sectionEnum.hasNext()) {
                Section section = (Section) sectionEnum.next();
                valueObjects.add(new SectionValueObject(section));
            }

            col = SeparationUtil.getLocalHome().findByJid(jid);
            Iterator separationEnum = col.iterator();
            while (separationEnum.hasNext()) {
                Separation separation = (Separation) separationEnum.next();
                valueObjects.add(new SeparationValueObject(separation));
            }

            col = SignatureUtil.getLocalHome().findByJid(jid);
            Iterator signatureEnum = col.iterator();
            while (signatureEnum.hasNext()) {
                Signature signature = (Signature) signatureEnum.next();
                valueObjects.add(new SignatureValueObject(signature));
            }

            col = TransformMatrixUtil.getLocalHome().findByJid(jid);
            Iterator transformMatrixEnum = col.iterator();
            while (transformMatrixEnum.hasNext()) {
                TransformMatrix transformMatrix = (TransformMatrix) transformMatrixEnum.next();
                valueObjects.add(new TransformMatrixValueObject(transformMatrix));
            }

            col = ProductUsageUtil.getLocalHome().findByJid(jid);
            Iterator productSetEnum = col.iterator();
            while (productSetEnum.hasNext()) {
                ProductUsage productUsage = (ProductUsage) productSetEnum.next();
                valueObjects.add(new ProductUsageValueObject(productUsage));
            }
            // return
            return (result);
        } catch (Exception ex) {
            // The jid is passed so the exception names the job, and the session context lets the
            // factory mark the transaction for rollback.
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to load job", ex, getSessionContext());
        }
    }

    /**
     * @ejb.interface-method
     * @ejb.permission role-name="*"
     */
    public void removeJob(String jid) throws FastTrackException {
        // The one-argument form always passes isProduct false, so no Product or ProductPart rows
        // are removed through it. removeInvalidJobs uses this form.
        removeJob(jid, false);
    }

    /**
     * @ejb.interface-method
     * @ejb.permission role-name="*"
     */
    public void removeJob(String jid, boolean isProduct) throws FastTrackException {
        // Delegates unchanged; removeJobdo holds all the removal logic.
        removeJobdo(jid, isProduct);
    }

    /**
     * Removes all data of a job, first through the removeJob stored procedure and, if that fails, through the
     * entity beans.
     */
    public void removeJobdo(String jid, boolean isProduct) throws FastTrackException {
        // set when the job has been blocked and must be unblocked afterwards
        boolean blocked = false;
        try {
            // The debug line records both arguments, so the log shows whether product data was
            // meant to be removed too.
            logger.debug("removeJob(" + jid + ",isProduct=" + isProduct + ")");
            // try to stop status updating
            try {
                // Stopping status updates is best effort: any exception is swallowed, so a job
                // whose status polling is not running can still be removed.
                StatusRetrieverService.getService().abort(jid);
            } catch (Exception ex) {
            }

            // try to remove job using stored proc
            boolean removed = removeJobUsingStoredProcedure(jid);
            // On success the method returns here. blocked is still false, so the finally block
            // does not unblock, and none of the entity-bean steps below run.
            if (removed) {
                logger.debug("--  job removed using stored procedure removeJob");
                return;
            }

            // removed with stored proc did not succeed, continue the conventional way
            logger.error("--  unable to remove job using stored procedure removeJob -- going to remove it the conventional way (using entity beans)...");
            // Blocking happens only on the fallback path. block's result is kept, so the finally
            // block unblocks only a job that this call actually blocked, even when a later step
            // throws.
            blocked = LookupMgr.getSerializationToolBoxLocal().block(jid);

            // The fallback removes data in this order: proofs, impositions, ripped plates, plate
            // barcodes, the incoming file structure, task history, thumbnails, the job log, job
            // parameters, file proxies, then ProductUsage rows. The first step that throws skips
            // all later ones and leads to rollbackAndCreateException.
            LookupMgr.getProofManagerLocal().removeAllProofs(jid);
            LookupMgr.getPagelistManagerLocal().removeAllImpositions(jid);
            LookupMgr.getPlateManagerLocal().removeRippedPlates(jid);
            LookupMgr.getPlateManagerLocal().removeAllPlateBarCodes(jid);
            // The incoming files are read before their structure is removed, because
            // removeIncomingFileStructure takes that collection as its second argument.
            Collection incFiles = LookupMgr.getPageStatusRetrieverLocal().getIncomingFiles(jid);
            LookupMgr.getFileManagerLocal().removeIncomingFileStructure(jid, incFiles);
            LookupMgr.getTaskHistoryManagerLocal().removeHistoryForJob(jid);
            LookupMgr.getThumbnailProxyLocal().removeThumbnail(jid, null, -1);
            LookupMgr.getJobLoggingLocal().removeLog(jid);
            LookupMgr.getJobParameterManagerLocal().removeJobParameters(jid);
            LookupMgr.getFileManagerLocal().removeAllFileProxies(jid);
            // ProductUsage rows have no manager call here, so each one found by jid is removed
            // through its own remove().
            Iterator usageIt = ProductUsageUtil.getLocalHome().findByJid(jid).iterator();
            while (usageIt.hasNext()) {
                ProductUsage productUsage = (ProductUsage) usageIt.next();
                productUsage.remove();
            }
            // For products only, the Product found with the jid as primary key is removed after
            // all job data, together with its parts.
            if (isProduct) {
                Product product = ProductUtil.getLocalHome().findByPrimaryKey(jid);
                // Parts are removed while iterating the collection returned by CMR.RWCopy, not the
                // relationship collection from getTheProductPart. Removing a part changes that
                // relationship and would disturb an iterator running over it.
                Collection parts = CMR.RWCopy(product.getTheProductPart());
                Iterator partIt = parts.iterator();
                while (partIt.hasNext()) {
                    ProductPart part = (ProductPart) partIt.next();
                    part.remove();
                }
                // The product is removed only after all its parts are gone.
                product.remove();
            }
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to remove a job", e, getSessionContext());
        } finally {
            // unblock the job
            if (blocked)
                SerializationToolBoxServiceBean.unblockEx(jid);
        }

    }

    /**
     * Returns true only when the database product name matches one of the two names below and the
     * call raised nothing. An unrecognized database, a failed lookup or connection, a failed call
     * or a failed close all return false, which makes removeJobdo fall back to entity beans.
     * Exceptions are logged as warnings and never leave this method.
     */
    private boolean removeJobUsingStoredProcedure(String jid) {
        try {
            Connection con = getDBConnection();
            try {
                DatabaseMetaData metaData = con.getMetaData();
                String databaseName = metaData.getDatabaseProductName();
                // The product name from the JDBC metadata selects the call syntax. One branch is a
                // T-SQL exec with the jid written into an N-prefixed Unicode literal; the other is
                // an anonymous PL/SQL block with the jid bound as parameter 1.
                if ("Microsoft SQL Server".equals(databaseName)) {
                    // quotes in the job id are doubled to keep it a single string literal
                    executeStatement(con, "exec dbo.removeJob N'" + String.valueOf(jid).replace("'", "''") + "'");
                    return true;
                } else if ("Oracle".equals(databaseName)) {
                    // The jid travels in the parameter array and is bound by
                    // executeCallableStatement, so no quoting is applied on this branch.
                    executeCallableStatement(con, "begin removeJob(:1); end;", new Object[] { jid });
                    return true;
                } else {
                    logger.warn("Database not recognized, unable to execute stored procedure");
                    return false;
                }
            } finally {
                // The connection is closed in finally whether or not the procedure ran. If close
                // throws after a successful call, that exception replaces the return value, and
                // the outer handler then returns false.
                con.close();
            }
        } catch (Exception e) {
            logger.warn("Unable to remove job using stored procedure", e);
            return false;
        }
    }

    /**
     * Looks up the DataSource whose JNDI name comes from the configuration property DataSource,
     * defaulting to java:MSSQLDS, and returns a new connection from it. The naming context is
     * closed in finally, but the connection is returned open. Callers must close it, as
     * removeJobUsingStoredProcedure and getAllJobIds do in their finally blocks.
     */
    private Connection getDBConnection() throws Exception {
        InitialContext ic = new InitialContext();
        try {
            String dbJndi = iConfiguration.getPropertyJndi("DataSource", "java:MSSQLDS");
            DataSource ds = (DataSource) ic.lookup(dbJndi);
            return ds.getConnection();
        } finally {
            ic.close();
        }
    }

    /**
     * Runs one SQL text with no parameters and ignores any result. The statement is closed even if
     * execute throws, and the SQLException then propagates to the caller.
     */
    private void executeStatement(Connection con, String stmt) throws SQLException {
        Statement s = con.createStatement();
        try {
            s.execute(stmt);
        } finally {
            s.close();
        }
    }

    /**
     * Prepares the call text and binds parameters by position. JDBC parameter indexes start at 1,
     * so params[0] fills placeholder 1. Only String elements are bound; elements of any other type
     * are passed over.
     */
    private void executeCallableStatement(Connection con, String stmtText, Object[] params) throws SQLException {
        CallableStatement s = con.prepareCall(stmtText);
        try {
            for (int i = 0; i < params.length; i++) {
                if (params[i] instanceof String) {
                    s.setString(i + 1, (String) params[i]);
                }
            }
            // Nothing is read back from the call, so only an exception signals failure to the
            // caller.
            s.execute();
        } finally {
            s.close();
        }
    }

    /**
     * @ejb.interface-method
     * @ejb.permission role-name="*"
     */
    public void checkDataSource(String jid) throws FastTrackException {
    }

    /**
     * @ejb.interface-method
     * @ejb.permission role-name="*"
     */
    public Hashtable getTicketsForUpdateImpFiles(String jid) throws FastTrackException {
        // Maps each imposition file of the job to either a ticket or an error code. Impositions
        // whose file lookup returns null are left out entirely. For the rest, checkImposition
        // decides the value. A result of 0 stores the default autoimpose ticket. Any other result
        // is stored negated as an Integer; for example, a check result of 8 becomes -8.
        // updateImpFiles consumes this table.
        try {
            Hashtable result = new Hashtable();
            logger.debug("getTicketsForUpdateImpFiles(" + jid + ")");
            // The pagelist status retriever is fetched from LookupMgr anew for each call rather
            // than held in a local variable.
            Collection impositions = LookupMgr.getPagelistStatusRetrieverLocal().getImpositions(jid);
            for (Iterator it = impositions.iterator(); it.hasNext();) {
                String impName = (String) it.next();
                BG_TURL bgTurl = LookupMgr.getPagelistStatusRetrieverLocal().getImpositionFile(jid, impName);
                if (bgTurl == null)
                    continue;
                // The BG_TURL just found is passed back to the check, so the check runs against
                // the same file that becomes the key.
                int upToDate = LookupMgr.getPagelistStatusRetrieverLocal().checkImposition(jid, impName, bgTurl);
                if (upToDate == 0) {
                    // up to date
                    Object ticket = LookupMgr.getAutoImposeControllerLocal().getDefault(jid, impName, bgTurl, true, false);
                    result.put(bgTurl, ticket);
                } else {
                    // Error
                    result.put(bgTurl, new Integer(-upToDate));
                }
            }
            return result;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve autoimpose tickets, reason: "
                    + e.getMessage(), e, getSessionContext());
        }
    }

    /**
     * @ejb.interface-method
     * @ejb.permission role-name="*"
     */
    public Hashtable updateImpFiles(String jid) throws FastTrackException {
        // Calls getTicketsForUpdateImpFiles as a plain Java method of this bean, then turns each
        // entry into a status Integer keyed by the same BG_TURL. Integer entries are check
        // failures and are carried over without launching anything. Ticket entries are launched
        // synchronously, and the launch result is mapped to status 5, 6 or 7.
        try {
            logger.debug("updateImpFiles(" + jid + ")");
            Hashtable autoImpositionTickets = getTicketsForUpdateImpFiles(jid);
            Hashtable updateStatuses = new Hashtable();
            for (Iterator it = autoImpositionTickets.entrySet().iterator(); it.hasNext();) {
                Map.Entry mapEntry = (Map.Entry) it.next();
                BG_TURL bgTurl = (BG_TURL) mapEntry.getKey();
                if (mapEntry.getValue() instanceof Integer) {
                    // error status -8 is reported as status 5
                    if(((Integer)mapEntry.getValue()).intValue() == -8)
                        updateStatuses.put(bgTurl, new Integer(5));
                    else
                        updateStatuses.put(bgTurl, mapEntry.getValue());
                    // The log shows the original value, so an entry of -8 is logged as -8 even
                    // though 5 was stored.
                    logger.debug("Imposition " + bgTurl.FileName() + " synchronized with status " + mapEntry.getValue()
                            + ".");
                } else if (mapEntry.getValue() instanceof FastTrackTicket) {
                    FastTrackTicket fastTrackTicket = (FastTrackTicket) mapEntry.getValue();
                    // Setting IMP2FT to Boolean.FALSE changes the ticket's parameter table in
                    // place before the launch; the ticket is not used again afterwards.
                    fastTrackTicket.getTicket().Parameters().put("IMP2FT", Boolean.FALSE);
                    int result = LookupMgr.getTaskLauncherLocal().launchTicketSync(jid, fastTrackTicket);
                    int status;
                    // The launch result maps as follows: 0 gives status 5, 1 gives 6, and anything
                    // else (for example 2 or -1) gives 7.
                    if (result == 0)
                        status = 5;
                    else if (result == 1)
                        status = 6;
                    else
                        status = 7;
                    // Only statuses 5 and 6 mark the imposition up to date through the pagelist
                    // manager. A launch that ends in 7 leaves that flag untouched, and the status
                    // is still reported.
                    if (status == 6 || status == 5)
                        LookupMgr.getPagelistManagerLocal().setImpositionUpToDate(jid, bgTurl, true);
                    updateStatuses.put(bgTurl, new Integer(status));
                    logger.debug("Imposition " + bgTurl.FileName() + " synchronized with status " + status + ".");
                }
            }
            return updateStatuses;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to update impositions, reason: "
                    + e.getMessage(), e, getSessionContext());
        }
    }


    /**
     * @ejb.interface-method
     * @ejb.permission role-name="*"
     */
    public void removeInvalidJobs() throws FastTrackException {
        // Walks every id from getAllJobIds and removes the data of ids the job server or task
        // manager no longer knows, through removeJob, which is the non-product path. Ids for which
        // ServerContext.isJob is true are checked with the job server's GetJob; all others are
        // treated as workflows. getAllJobIds returns a HashSet, so the iteration order is not
        // defined. For ids met in the order A (missing), B (present), C (missing), C is removed
        // and A is kept.
        try {
            Set jobIds = getAllJobIds();
            if (jobIds == null || jobIds.isEmpty())
                return;
            // bFirst becomes true at the first job the job server still returns, and it stays true
            // for the rest of the loop.
            boolean bFirst = false;
            for (Iterator it = jobIds.iterator(); it.hasNext();) {
                String jid = (String) it.next();
                if (ServerContext.isJob(jid)) {
                    if (iConfiguration.getJobServer().GetJob(jid) == null) {
                        // missing jobs are only removed once an existing job has been found
                        if (bFirst) {
                            logger.info("Removing job data for job: " + jid);
                            removeJob(jid);
                        }
                    } else {
                        bFirst = true;
                    }
                } else {
                    // check for workflows
                    if (iConfiguration.getTaskManager().GetInfoOfWF(jid, "1").getClass().getName().equals(
                            BG_TAnyNull.class.getName())) {
                        logger.info("Removing Workflow data for workflow: " + jid);
                        removeJob(jid);
                    }
                }
            }
        } catch (Exception e) {
            // The jid is null here because the failure is not tied to one job; the first failing
            // id aborts the remaining ones.
            throw FastTrackException.rollbackAndCreateException(null, "Unable to remove invalid jobs, reason: "
                    + e.getMessage(), e, getSessionContext());
        }
    }
    
    /**
     * @ejb.interface-method
     * @ejb.permission role-name="*"
     */
    public void moveContainer(BG_TURL oldContainer, BG_TURL newContainer) throws FastTrackException {
        // For every id from getAllJobIds that the job server still returns, rewrites that job's
        // file proxy URLs from oldContainer to newContainer. Ids the job server no longer knows
        // are skipped. The first failure aborts the loop for all remaining jobs and is rethrown
        // without a jid.
        try {
            Set jobIds = getAllJobIds();
            if (jobIds == null || jobIds.isEmpty())
                return;
            for (Iterator it = jobIds.iterator(); it.hasNext();) {
                String jid = (String) it.next();
                if (iConfiguration.getJobServer().GetJob(jid) != null) {
                    // handleJobRelocation is reached through the bean's local interface from
                    // LookupMgr, not as a direct method call, so each call passes through the EJB
                    // container.
                    LookupMgr.getJobManagerLocal().handleJobRelocation(jid, oldContainer, newContainer);
                }
            }
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(null, "Unable to relocate container, reason: "
                    + e.getMessage(), e, getSessionContext());
        }
    }
    

    /**
     * @ejb.interface-method
     * @ejb.permission role-name="*"
     */
    public Set getAllJobIds() throws FastTrackException {
        // Reads the fileproxy table directly over JDBC for distinct jid values. Any jid that is
        // also the id of a product row is left out, so product data is never reported as a job. A
        // job with no file proxy rows is not listed. The result may be empty but is never null;
        // failures are rethrown.
        try {
            HashSet ret = new HashSet();
            // get all job ids from the database
            Connection con = getDBConnection();
            try {
                Statement s = con.createStatement();
                try {
                    // The correlated subquery matches the product id against fileproxy's jid
                    // column.
                    ResultSet rs = s
                            .executeQuery("select distinct jid from fileproxy where not exists (select id from product p where p.id = jid)");
                    while (rs.next()) {
                        ret.add(rs.getString(1));
                    }
                    // The ResultSet is closed explicitly only after a complete read. On an
                    // exception, closing the Statement in finally also closes its current
                    // ResultSet under JDBC rules.
                    rs.close();
                } finally {
                    s.close();
                }
            } finally {
                con.close();
            }
            return ret;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(null, "Unable to retrieve job ids.", e, getSessionContext());
        }
    }
    
    
    /**
     * @ejb.interface-method
     * @ejb.permission role-name="*"
     */
    public void backupJob(String jid, BG_TURL container) throws FastTrackException {
        // Delegates the export of the job into the given container to the JobExport service; any
        // failure is rethrown with the jid and its message.
        try {
            LookupMgr.getJobExportLocal().exportJob(jid, container);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to backup a job, reason: "
                    + e.getMessage(), e, getSessionContext());
        }
    }
    
    
    /**
     * @ejb.interface-method
     * @ejb.permission role-name="*"
     */
    public void restoreJob(String jid, BG_TURL oldContainer, BG_TURL newContainer) throws FastTrackException {
        try {
            // Delegates the import to the JobImport service, passing the jid and both containers
            // unchanged; any failure is rethrown with the jid and its message.
            LookupMgr.getJobImportLocal().importJob(jid, oldContainer, newContainer);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to restore a job, reason: "
                    + e.getMessage(), e, getSessionContext());
        }
    }
    
    /**
     * @ejb.interface-method
     * @ejb.permission role-name="*"
     */
    public void restoreJob(String jid, BG_TURL oldContainer) throws FastTrackException {
        Object curr = null;
        try {
            // The job server's current URL for the job becomes the first container argument, and
            // the caller's oldContainer becomes the second, which is newContainer in the
            // three-argument form. If GetJob returns null, the resulting NullPointerException is
            // caught and rethrown like any other failure.
            restoreJob(jid, iConfiguration.getJobServer().GetJob(jid).getUrl(), oldContainer);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to restore a job, reason: "
                    + e.getMessage(), e, getSessionContext());
        }
    }
    
    
    
    
    /**
     * @ejb.interface-method
     * @ejb.permission role-name="*"
     */
    public void handleJobRelocation(String jid, BG_TURL oldContainer, BG_TURL newContainer) throws FastTrackException {
        // updates all file proxies referenced to the old container to reference the new container
        try {
            // change containers
            Collection fileProxies = FileProxyUtil.getLocalHome().findByJid(jid);
            // Only proxies whose URL holds the old container's string form directly followed by
            // '/' are changed. Everything from that '/' onward is appended to the new container's
            // string form. Example: old "/data/jobs", new "/archive/jobs", URL
            // "/data/jobs/J1/p1.pdf". startOld is 0, and startNext is 10, which equals 0 + 10, so
            // the URL becomes "/archive/jobs/J1/p1.pdf". Proxies with a null URL are skipped.
            for (Iterator it = fileProxies.iterator(); it.hasNext();) {
                FileProxy fileProxy = (FileProxy) it.next();
                String url = fileProxy.getUrl();
                if (url != null) {
                    // lastIndexOf takes the last occurrence, and any text before it is dropped.
                    // With URL "/x/data/jobs/J1" and old "/data/jobs", the new URL is the new
                    // container followed by "/J1".
                    int startOld = url.lastIndexOf(oldContainer.toString());
                    // indexOf finds the next '/' anywhere after the match, which is why the
                    // following check compares positions. For URL "/data/jobs2/J1" with old
                    // "/data/jobs", startNext is 11, not 10, so the URL is left alone. A URL that
                    // ends exactly at the container has no following '/' and is also left alone.
                    int startNext = startOld < 0 ? -1 : url.indexOf('/', startOld + oldContainer.toString().length());
                    // check that a path separator follows directly after the old container
                    if (!(startOld < 0 || startNext < 0 || startNext != (startOld + oldContainer.toString().length())))
                    {
                        String relativePath = url.substring(startOld + oldContainer.toString().length());
                        String newUrl = newContainer.toString() + relativePath;
                        // The trace line shows the URL before and after, one line per relocated
                        // file.
                        logger.trace("Relocating file " + url + " to " + newUrl);
                        fileProxy.setUrl(newUrl);
                    }
                }
            }
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to handle job relocation, reason: "
                    + e.getMessage(), e, getSessionContext());
        }

    }
    
    
    
    /**
     * @ejb.interface-method
     * @ejb.permission role-name="*"
     */
    public Hashtable getDataSourceProperties() throws FastTrackException {
        // Reads the config properties of the JCA connection factory named MSSQLDS from the first
        // MBean server found, regardless of the DataSource JNDI name that getDBConnection uses.
        // Each config-property element adds its name attribute's text as key and its own text as
        // value. Any failure is logged, including no MBean server being found, where get(0)
        // throws. An empty Hashtable is then returned instead of an exception, and no rollback is
        // requested.
        try {
            Element data;
            // findMBeanServer(null) lists every MBean server registered in this JVM; only the
            // first one is queried.
            MBeanServer server = MBeanServerFactory.findMBeanServer(null).get(0);
            ObjectName objectName = new ObjectName("jboss.jca:name=MSSQLDS,service=ManagedConnectionFactory");
            data = (Element) server.getAttribute(objectName, "ManagedConnectionFactoryProperties");

            Hashtable result = new Hashtable();
            NodeList properties = data.getElementsByTagName("config-property");
            for (int i = 0; i < properties.getLength(); i++) {
                // getTextContent is invoked through reflection
                Node node = properties.item(i);
                Node attr = node.getAttributes().getNamedItem("name");
                // The method is looked up on each node's runtime class, so the attribute node and
                // the element node may resolve to different implementations.
                Method method = attr.getClass().getMethod("getTextContent", new Class[] {});
                String name = (String) method.invoke(attr, new Object[] {});
                method = node.getClass().getMethod("getTextContent", new Class[] {});
                String value = (String) method.invoke(node, new Object[] {});
                // Entries whose name or value is null are skipped; new String gives each key and
                // value its own String instance.
                if (name != null && value != null) {
                    result.put(new String(name), new String(value));
                }
            }
            return result;
        } catch (Exception e) {
            logger.error("Unable to retrie data source properties, reason: " + e.getMessage(), e);
        }
        return new Hashtable();
    }
    
    
    /**
     * Copies a template's job parameters onto the job. The templateId is passed to
     * getJobParameters as a job id, and the same service instance is then reused by
     * applyJobParamsLocal. LastPlatePid and PlateBarCodeCounter are not copied. A null parameter
     * table applies nothing. Errors are only logged, so the caller never sees a failure.
     */
    public void whenTemplApplied(String jid, String templateId) {
        try {
        	JobParameterManagerServiceLocal service = JobParameterManagerServiceUtil.getLocalHome().create();
    		Hashtable params = service.getJobParameters(templateId);
        	applyJobParamsLocal(jid, params, service);
        } catch (Exception e) {
        	logger.error("Can't handle TemplApplied event for " + jid, e);
        }
    }

    /**
     * Returns the job's parameters without LastPlatePid and PlateBarCodeCounter, the same two
     * names that applyJobParamsLocal skips. This lets a stored table be applied later without
     * carrying those two counters across. Returns null if the service returns null or if any step
     * fails; a failure is logged.
     */
    public Hashtable getJobParamsToStore(String jid) {
    	Hashtable params = null;
    	try {
	    	params = JobParameterManagerServiceUtil.getLocalHome()
	    		.create().getJobParameters(jid);
	    	
	        if (params != null && !params.isEmpty()) 
	            for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
	                String name = (String) ((Map.Entry) it.next()).getKey();
	                // Removing through the iterator keeps the Hashtable's fail-fast iterator
	                // valid. It deletes the entries from the table returned by getJobParameters
	                // itself, which is the table handed back.
	                if (name.equals("LastPlatePid") || name.equals("PlateBarCodeCounter"))
	                    it.remove();
	            }

    	} catch (Exception e) {
    		logger.error("Can't get job parameters of the job " + jid, e);
    	}
    	return params;
    }
    
    
    /**
     * Passing null makes applyJobParamsLocal create its own JobParameterManagerService local
     * instance.
     */
    public void applyJobParams(String jid, Hashtable props) {
        applyJobParamsLocal(jid, props, null);
    }

    /**
     * Sets each entry of props on the job through setJobParameter, one call per parameter,
     * skipping LastPlatePid and PlateBarCodeCounter. Keys and values are cast to String; a
     * non-String entry throws ClassCastException. That exception is logged like any other and
     * stops the loop. Parameters set before it stay set, and because Hashtable order is undefined,
     * which ones those are is undefined too. A null or empty props changes nothing.
     */
    public void applyJobParamsLocal(String jid, Hashtable props, JobParameterManagerServiceLocal service) {
        // apply new job parameters
    	try {
    		if (service == null)
    			service = JobParameterManagerServiceUtil.getLocalHome().create();
    		if (props != null && !props.isEmpty()) 
    			for (Iterator it = props.entrySet().iterator(); it.hasNext();) {
    				Map.Entry entry= (Map.Entry) it.next();
    				String paramName = (String) entry.getKey();
    				String paramValue = (String) entry.getValue();
    				// except these
    				if (paramName.equals("LastPlatePid") || paramName.equals("PlateBarCodeCounter"))
    					continue;
    				service.setJobParameter(jid, paramName, paramValue);
    			}

    	} catch (Exception e) {
    		logger.error("Can't apply job parameters to the job " + jid, e);
    	}
    }
    
    
    
    
    // ejb implementation
    public void ejbCreate() throws CreateException {
        // Runs once per bean instance before any business method. A failure to obtain the
        // configuration service becomes a CreateException carrying only the message, so the
        // instance is not created and iConfiguration is never left null in a live bean.
        try {
            iConfiguration = ConfigurationService.getService();
        } catch (Exception ex) {
            throw new CreateException(ex.getMessage());
        }
    }

    /**
     * The remaining lifecycle callbacks do nothing; iConfiguration and the session context keep
     * the values set in ejbCreate and setSessionContext.
     */
    public void ejbPostCreate() throws CreateException {
    }

    public void ejbRemove() {
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void setSessionContext(SessionContext sc) {
        // The container supplies the context before ejbCreate; it is kept for rollback requests,
        // not read anywhere else.
        iSessionContext = sc;
    }

    protected SessionContext getSessionContext() {
        // Every rollbackAndCreateException call in this bean gets its context from here.
        return (iSessionContext);
    }
}
