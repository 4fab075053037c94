package com.dorviza.print.fasttrack.server.session.retriever;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.BookUtil;
import com.dorviza.print.fasttrack.server.entity.CachedStatus;
import com.dorviza.print.fasttrack.server.entity.CachedStatusUtil;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageAssignmentUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlotUtil;
import com.dorviza.print.fasttrack.server.entity.PageUtil;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.entity.ReaderSpread;
import com.dorviza.print.fasttrack.server.entity.ReaderSpreadUtil;
import com.dorviza.print.fasttrack.server.entity.StatusEntity;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.PagelistLib;
import com.dorviza.print.fasttrack.server.session.warehouse.PagelistManager;

import java.util.BitSet;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Stateless read side of the page list model. Nearly every public method looks entities up by ID
 * and hands any failure, including a missing ID, to FastTrackException.rollbackAndCreateException
 * together with the session context. Callers therefore get a FastTrackException, never a null, for
 * an unknown ID. The exceptions are getImpositionFile and checkImposition, which return a value
 * instead.
 */
public class PagelistStatusRetrieverServiceBean implements SessionBean
{
    /**
     * A logger.
     */
    protected Logger logger = Logger.getLogger(PagelistStatusRetrieverService.class.getName());

    /**
     * Bean's session context.
     */
    protected SessionContext iSessionContext = null;


    /*********************************************************
     **                    HELPER METHODS                    *
     *********************************************************/

    private Collection getPageSlots(Collection pageSlotIDs) throws NamingException, FinderException
    {
	// Retrieve all page slots
	Collection pageSlots = new LinkedList();
	for ( Iterator it = pageSlotIDs.iterator(); it.hasNext(); )
	{
	    pageSlots.add(PageSlotUtil.getLocalHome().findByPrimaryKey((String) it.next()));
	}
	return pageSlots;
    }


    /**********************************************************
     **                    PUBLIC METHODS                     *
     **********************************************************/

    /**
     * Returns the list of imposition IDs within a given job.
     * 
     * @param jid a job ID
     * @return a collection of String IDs
     */
    public Collection getImpositions(String jid) throws FastTrackException
    {
	try
	{
	    Collection imps = new LinkedList();
	    for ( Iterator it = ImpositionUtil.getLocalHome().findByJid(jid).iterator(); it.hasNext(); )
	    {
		imps.add(((Imposition) it.next()).getId());
	    }
	    return imps;
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve impositions.", ex, getSessionContext());
	}	
    }

    /**
     * Returns the list of IDs of impositions using a given Proof Object (PO)
     * within a given job.
     * 
     * @param jid a job ID
     * @param pid the PO ID to search for
     * @return a collection of String IDs
     */
    public Collection getImpositionsByPid(String jid, String pid) throws FastTrackException
    {
	try
	{
	    Collection imps = new Vector();
	    for ( Iterator it = ImpositionUtil.getLocalHome().findByJidPid(jid, pid).iterator(); it.hasNext(); )
	    {
		imps.add(((Imposition) it.next()).getId());
	    }
	    return imps;
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve impositions.", ex, getSessionContext());
	}	
    }

    /**
     * Returns a suggestion for the name of a new imposition within a given job.
     * @param jobId a job ID
     * @return a String
     */
    public String suggestNewImpositionName(String jobId) throws FastTrackException
    {
	try
	{
	    return PagelistLib.suggestNewImpositionName(new ServerContext(jobId));
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to suggest a new imposition name.", ex, getSessionContext());
	}
    }

    /**
     * Returns a suggestion for the name of a new layer within a given imposition.
     * @param jobId a job ID
     * @param impositionId an imposition ID
     * @return a String
     */
    public String suggestNewLayerName(String jobId, String impositionId) throws FastTrackException
    {
	try
	{			
	    return PagelistLib.suggestNewLayerName(new ServerContext(jobId), ImpositionUtil.getLocalHome().findByPrimaryKey(impositionId));
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to suggest a new layer name.", ex, getSessionContext());
	}
    }

    /**
     * Returns a suggestion for the name of a new book within a given job.
     * @param jobId a job ID
     * @return a String
     */
    public String suggestNewBookName(String jobId) throws FastTrackException
    {
	try
	{
	    return PagelistLib.suggestNewBookName(new ServerContext(jobId));
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to suggest a new book name.", ex, getSessionContext());
	}
    }

    /**
     * Returns ID of an imposition resolved by a given file URL within a
     * given job.
     * 
     * @param jobId a job ID
     * @param url a file URL to an imposition
     * @return an imposition ID 
     */
    public String getImpositionForUrl(String jobId, String url) throws FastTrackException
    {
        try
        {
            Imposition imposition = PagelistLib.getImpositionForUrl(new ServerContext(jobId), url);
            if (imposition == null) return null;
            return imposition.getId();
        }
        catch (Exception ex)
        {
            throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve impositions for " + url + ".", ex, getSessionContext());
        }        
    }

    /**
     * Returns name of a given imposition.
     * @param jobId a job ID
     * @param impositionId an imposition ID
     * @return a String
     */
    public String getImpositionName(String jobId, String impositionId) throws FastTrackException
    {
	try
	{
	    return ImpositionUtil.getLocalHome().findByPrimaryKey(impositionId).getImpositionName();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve imposition name.", ex, getSessionContext());
	}	
    }

    /**
     * Returns advanced mode flag from a given imposition
     * @param jobId a job ID
     * @param impositionId an imposition ID
     * @return an integer
     */
    public int getImpositionMode(String jobId, String impositionId) throws FastTrackException
    {
	try
	{
	    return ImpositionUtil.getLocalHome().findByPrimaryKey(impositionId).getMode();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve imposition mode.", ex, getSessionContext());
	}
    }

    /**
     * Returns type of a given imposition.
     * @param jobId a job ID
     * @param impositionId an imposition ID
     * @return an integer
     */
    public int getImpositionType(String jobId, String impositionId) throws FastTrackException
    {
	try
	{
	    return ImpositionUtil.getLocalHome().findByPrimaryKey(impositionId).getType();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve imposition type.", ex, getSessionContext());
	}	
    }

    /**
     * Returns a URL of an imposition template (if set) of a given imposition.
     * @param jobId a job ID
     * @param impositionId an imposition ID
     * @return a URL or null if no template is assigned
     */
    public BG_TURL getImpositionTemplate(String jobId, String impositionId) throws FastTrackException
    {
	try
	{
	    Imposition imposition = ImpositionUtil.getLocalHome().findByPrimaryKey(impositionId);
	    // Null when the imposition has no template URL.
	    return imposition.getTemplateUrl() == null ? null : new BG_TURL(imposition.getTemplateUrl());
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve imposition type.", ex, getSessionContext());
	}	
    }

    /**
     * Returns the file URL of the imposition. Returns null if there is no 
     * imposition file
     * @param jobId a job ID
     * @param impositionId an imposition ID
     * @return a URL
     */
    public BG_TURL getImpositionFile(String jobId, String impositionId)         
    {
	// Never throws. Any failure, including a missing imposition or file proxy, is logged at debug
	// level and yields null, with no rollback.
	try
	{
	    Imposition imp = ImpositionUtil.getLocalHome().findByPrimaryKey(impositionId);
	    // Only proxies of file type "IMP" are resolved. Any other type gives null.
	    if (!"IMP".equals(imp.getTheFileProxy().getFileType())) return null;
	    return PagelistLib.getImpositionFile(new ServerContext(jobId), imp);
	}
	catch (Exception ex)
	{
	    logger.debug("Unable to retrieve imposition file.");
	}
        return null;
    }

    /**
     * Returns a list of books within a given imposition.
     * 
     * @param jobId a job ID
     * @param impositionId an imposition ID
     * @return a collection of a String IDs
     */
    public Collection getBooks(String jobId, String impositionId) throws FastTrackException 
    {
	try
	{
	    Collection books = new LinkedList();
	    for ( Iterator it = ImpositionUtil.getLocalHome().findByPrimaryKey(impositionId).getTheBook().iterator(); it.hasNext(); )
	    {
		books.add(((Book) it.next()).getId());
	    }
	    return books;
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve books.", ex, getSessionContext());
	}	
    }

    /**
     * Returns whether a given job has any book.
     * 
     * @param jobId a job ID
     * @return true if a given job contains any book
     */
    public boolean hasBook(String jobId) throws FastTrackException
    {
	try
	{
	    return PagelistLib.hasBook(new ServerContext(jobId));
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to check existance of a book.", ex, getSessionContext());
	}	
    }

    /**
     * Returns a list of imposition layers within a given imposition.
     * 
     * @param jobId a job ID
     * @param impositionId an imposition ID
     * @return a collection of String IDs
     */
    public Collection getImpositionLayers(String jobId, String impositionId) throws FastTrackException
    {
	try
	{
	    Collection layers = new LinkedList();
	    for ( Iterator it = ImpositionUtil.getLocalHome().findByPrimaryKey(impositionId).getTheImpositionLayer().iterator(); it.hasNext(); )
	    {
		layers.add(((ImpositionLayer) it.next()).getId());
	    }
	    return layers;
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve layers.", ex, getSessionContext());
	}	
    }

    /**
     * Returns page assignment regular expression from a given book.
     *
     * @param jobId a job ID
     * @param bookId a book ID
     * @return a String
     */
    public String getBookPageAssignmentRegExp(String jobId, String bookId) throws FastTrackException
    {
	try
	{
	    return BookUtil.getLocalHome().findByPrimaryKey(bookId).getPageAssignmentRegExp();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page assignment expression of a book.", ex, getSessionContext());
	}	
    }

    /**
     * Returns a page assignment offset from a given book.
     *
     * @param jobId a job ID
     * @param bookId a book ID
     * @return an integer
     */
    public int getBookPageAssignmentOffset(String jobId, String bookId) throws FastTrackException  
    {
	try
	{
	    Book book = BookUtil.getLocalHome().findByPrimaryKey(bookId);
	    // A missing offset is reported as 0.
	    return book.getPageAssignmentOffset() == null ? 0 : book.getPageAssignmentOffset().intValue();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page assignment offset of a book.", ex, getSessionContext());
	}	
    }

    /**
     * Returns page assignment regular expressions from a given imposition.
     *
     * @param jobId a job ID
     * @param impositionId an imposition ID
     * @return an array of Strings
     */
    public String[] getImpositionPageAssignmentRegExp(String jobId, String impositionId) throws FastTrackException
    {
	try
	{
	    return PagelistLib.getImpositionPageAssignmentRegExp(new ServerContext(jobId), ImpositionUtil.getLocalHome().findByPrimaryKey(impositionId));
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page assignment expression of a book.", ex, getSessionContext());
	}	
    }

    /**
     * Returns page assignment offsets from a given imposition.
     *
     * @param jobId a job ID
     * @param impositionId an imposition ID
     * @return an array of integers
     */
    public int[] getImpositionPageAssignmentOffset(String jobId, String impositionId) throws FastTrackException  
    {
	try
	{
	    return PagelistLib.getImpositionPageAssignmentOffset(new ServerContext(jobId), ImpositionUtil.getLocalHome().findByPrimaryKey(impositionId));
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page assignment offset of a book.", ex, getSessionContext());
	}	
    }

    /**
     * Returns the index of a given book in an imposition.
     * @param jobId a job ID
     * @param bookId a book ID
     * @return an integer
     */
    public int getImpositionIndex(String jobId, String bookId) throws FastTrackException
    {
	try
	{
	    return BookUtil.getLocalHome().findByPrimaryKey(bookId).getImpositionIndex();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve book index.", ex, getSessionContext());
	}
    }

    /**
     * Returns an imposition which contains a given imposition layer.
     * 
     * @param jobId a job ID
     * @param impositionLayerId an imposition layer ID
     * @return an imposition ID or null if there is no imposition
     */
    public String getImpositionOfImpositionLayer(String jobId, String impositionLayerId) throws FastTrackException
    {
	try
	{
	    ImpositionLayer layer = ImpositionLayerUtil.getLocalHome().findByPrimaryKey(impositionLayerId);
	    // A layer without an imposition gives null. An unknown layer ID throws.
	    return layer.getTheImposition() == null ? null : layer.getTheImposition().getId();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve an imposition.", ex, getSessionContext());
	}
    }

    /**
     * Returns a imposition which contains a given book.
     * 
     * @param jobId a job ID
     * @param bookId a book ID
     * @return a imposition ID or null if there is no imposition
     */
    public String getImpositionOfBook(String jobId, String bookId) throws FastTrackException
    {
	try
	{
	    Book book = BookUtil.getLocalHome().findByPrimaryKey(bookId);
	    // A book without an imposition gives null. An unknown book ID throws.
	    return book.getTheImposition() == null ? null : book.getTheImposition().getId();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve an imposition.", ex, getSessionContext());
	}
    }

    /**
     * Returns a book which contains a given reader spread.
     * 
     * @param jobId a job ID
     * @param readerSpreadId a reader spread ID
     * @return a book ID or null if there is no book
     */
    public String getBookOfReaderSpread(String jobId, String readerSpreadId) throws FastTrackException
    {
	try
	{
	    ReaderSpread readerSpread = ReaderSpreadUtil.getLocalHome().findByPrimaryKey(readerSpreadId);
	    // A spread without a book gives null. An unknown spread ID throws.
	    return readerSpread.getTheBook() == null ? null : readerSpread.getTheBook().getId();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve a book.", ex, getSessionContext());
	}
    }

    /**
     * Returns a reader spread which contains a given page slot.
     * 
     * @param jobId a job ID
     * @param pageSlotId a page slot ID
     * @return a reader spread ID or null if there is no reader spread
     */
    public String getReaderSpreadOfPageSlot(String jobId, String pageSlotId) throws FastTrackException
    {
	try
	{
	    PageSlot pageSlot = PageSlotUtil.getLocalHome().findByPrimaryKey(pageSlotId);
	    // A slot without a spread gives null. An unknown slot ID throws.
	    return pageSlot.getTheReaderSpread() == null ? null : pageSlot.getTheReaderSpread().getId();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve a spread.", ex, getSessionContext());
	}
    }

    /**
     * Returns a page slot which contains a page slot layer.
     * 
     * @param jobId a job ID
     * @param pageSlotLayerId a page slot layer ID
     * @return a page slot ID or null if there is no page slot
     */
    public String getPageSlotOfPageSlotLayer(String jobId, String pageSlotLayerId) throws FastTrackException
    {
	try
	{
	    PageSlotLayer pageSlotLayer = PageSlotLayerUtil.getLocalHome().findByPrimaryKey(pageSlotLayerId);
	    // A slot layer without a slot gives null. An unknown ID throws.
	    return pageSlotLayer.getThePageSlot() == null ? null : pageSlotLayer.getThePageSlot().getId();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve a page slot.", ex, getSessionContext());
	}
    }

    /**
     * Returns name of a given imposition layer.
     * 
     * @param jobId a job ID
     * @param impositionLayerId an imposition layer ID
     * @return a String
     */
    public String getImpositionLayerName(String jobId, String impositionLayerId) throws FastTrackException
    {
	try
	{
	    return ImpositionLayerUtil.getLocalHome().findByPrimaryKey(impositionLayerId).getLayerName();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve layer name.", ex, getSessionContext());
	}
    }

    /**
     * Returns whether a given imposition layer is a master layer.
     * 
     * @param jobId a job ID
     * @param impositionLayerId an imposition layer ID
     * @return whether the given layer is a master layer
     */
    public boolean isMasterLayer(String jobId, String impositionLayerId) throws FastTrackException
    {
	try
	{
	    ImpositionLayer layer = ImpositionLayerUtil.getLocalHome().findByPrimaryKey(impositionLayerId);
	    // The master layer is the one whose index equals the layer count minus one. For example,
	    // with 3 layers the layer at index 2 is the master. This agrees with getMasterLayer only
	    // when indices run contiguously from 0.
	    return layer.getLayerIndex() + 1 == layer.getTheImposition().getTheImpositionLayer().size();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve master layer flag.", ex, getSessionContext());
	}
    }

    /**
     * Returns a master imposition layer for a given imposition.
     * 
     * @param jobId a job ID
     * @param impositionId an imposition ID
     * @return imposition layer ID
     */
    public String getMasterLayer(String jobId, String impositionId) throws FastTrackException
    {
	// Picks the layer with the highest index. On a tie the first one met is kept, because the
	// comparison is strict. An imposition without layers gives null.
	try
	{
	    Imposition imposition = ImpositionUtil.getLocalHome().findByPrimaryKey(impositionId);
	    ImpositionLayer best = null;
	    for ( Iterator it = imposition.getTheImpositionLayer().iterator(); it.hasNext(); )
	    {
		ImpositionLayer layer = (ImpositionLayer) it.next();
		if (best == null || best.getLayerIndex() < layer.getLayerIndex()) best = layer;
	    }
	    return best == null ? null : best.getId();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve an imposition master layer.", ex, getSessionContext());
	}
    }

    public PageSlotLayer getPageSlotLayerLocal(String jobId, String pageSlotId, String impositionLayerId) throws FastTrackException
    {
        try
        {   
            // Null IDs short-circuit to null without a query. If several layers match the pair,
            // the first one in the finder's order is returned.
            if (pageSlotId == null || impositionLayerId == null) return null;
            Collection c = PageSlotLayerUtil.getLocalHome().findByPageSlotAndImpositionLayer(pageSlotId, impositionLayerId);
            return c.isEmpty() ? null : (PageSlotLayer) c.iterator().next();
        }
        catch (Exception ex)
        {
            throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve a page slot.", ex, getSessionContext());
        }
    }

    public PageSlotLayer getPageSlotLayerLocal(String jobId, PageSlot ps, ImpositionLayer layer) throws FastTrackException
    {
        try
        {   
            // Same lookup as above, but starting from entities. A null slot or layer gives null.
            if (ps == null || layer == null) return null;
            Collection c = PageSlotLayerUtil.getLocalHome().findByPageSlotAndImpositionLayer(ps.getId(), layer.getId());
            return c.isEmpty() ? null : (PageSlotLayer) c.iterator().next();
        }
        catch (Exception ex)
        {
            throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve a page slot.", ex, getSessionContext());
        }
    }

    /** 
     * Returns a page slot layer of a given pair page slot - imposition layer.
     * 
     * @param jobId a job ID
     * @param impositionLayerId an imposition layer ID
     * @param pageSlotId a page slot ID
     * @return a page slot layer ID or null if there is no page slot layer for
     * a given pair
     */
    public String getPageSlotLayer(String jobId, String pageSlotId, String impositionLayerId) throws FastTrackException
    {
	try
	{	    
	    PageSlotLayer pageSlotLayer = getPageSlotLayerLocal(jobId, pageSlotId, impositionLayerId);
	    return pageSlotLayer == null ? null : pageSlotLayer.getId();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve a page slot.", ex, getSessionContext());
	}
    }
	
    /**
     * Returns the page slot layer on the master layer for the page slot of a
     * given page slot layer.
     * 
     * @param jobId a job ID
     * @param pageSlotLayerId a page slot layer ID
     * @return a page slot layer ID
     */
    public String getMasterSlot(String jobId, String pageSlotLayerId) throws FastTrackException
    {
	try
	{
	    // Walks slot layer, slot, spread, book and imposition. A null link along the way fails and
	    // is reported as an exception.
	    PageSlot pageSlot = PageSlotLayerUtil.getLocalHome().findByPrimaryKey(pageSlotLayerId).getThePageSlot();
	    Imposition imposition = pageSlot.getTheReaderSpread().getTheBook().getTheImposition();
	    // If the imposition has no layers, the master layer ID is null and getPageSlotLayerLocal
	    // returns null without querying.
	    return getPageSlotLayer(jobId, pageSlot.getId(), getMasterLayer(jobId, imposition.getId()));
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve a master slot.", ex, getSessionContext());
	}
    }

    /**
     * Returns index of a given imposition layer in its imposition.
     * 
     * @param jobId a job ID
     * @param impositionLayerId an imposition layer ID
     * @return an integer
     */
    public int getImpositionLayerIndex(String jobId, String impositionLayerId) throws FastTrackException
    {
	try
	{
	    return ImpositionLayerUtil.getLocalHome().findByPrimaryKey(impositionLayerId).getLayerIndex();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve pagelist layer index.", ex, getSessionContext());
	}
    }

    /**
     * Returns an imposition ID where a given PO ID is used.
     * 
     * @param jobId a job ID
     * @param pid an PO ID
     * @return an imposition ID or null if there is no imposition using a given
     * PO ID
     */
    public String getImpositionFromPid(String jobId, String pid) throws FastTrackException
    {
	try
	{
	    Collection impositions = ImpositionUtil.getLocalHome().findByJidPid(jobId, pid);
	    // Several impositions may use the same PO; only the first from the finder is returned.
	    return impositions.isEmpty() ? null : ((Imposition) impositions.iterator().next()).getId();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to locate an imposition.", ex, getSessionContext());
	}
    }

    /**
     * Returns a page slot layer ID where a given PO ID is used.
     * 
     * @param jobId a job ID
     * @param pid an PO ID
     * @return an page slot layer ID or null if there is no page slot layer using a given
     * PO ID
     */
    public String getPageSlotLayerFromPid(String jobId, String pid) throws FastTrackException
    {
	try
	{
	    Collection pageSlotLayers = PageSlotLayerUtil.getLocalHome().findByJidPid(jobId, pid);
	    // As with impositions, only the first matching slot layer is returned.
	    return pageSlotLayers.isEmpty() ? null : ((PageSlotLayer) pageSlotLayers.iterator().next()).getId();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to locate a page slot layer.", ex, getSessionContext());
	}
    }

    /**
     * Returns a list of reader spreads within a given book.
     * 
     * @param jobId a job ID.
     * @param bookId a book ID
     * @return a list of String IDs
     */
    public Collection getReaderSpreads(String jobId, String bookId) throws FastTrackException 
    {		
	try
	{
	    Book b = BookUtil.getLocalHome().findByPrimaryKey(bookId);
	    Vector v = new Vector(b.getTheReaderSpread().size());
	    for ( Iterator it = b.getTheReaderSpread().iterator(); it.hasNext(); )
	    {
		v.addElement(((ReaderSpread) it.next()).getId());
	    }
	    return v;
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve reader spreads.", ex, getSessionContext());
	}		
    }

    /**
     * Returns a spread number from a given reader spread.
     *
     * @param jobId a job ID
     * @param readerSpreadId a reader spread ID.
     * @return an integer
     */
    public int getReaderSpreadNumber(String jobId, String readerSpreadId) throws FastTrackException
    {
	try
	{
	    return ReaderSpreadUtil.getLocalHome().findByPrimaryKey(readerSpreadId).getSpreadNumber();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve reader spread info", ex, getSessionContext());
	}
    }

    /**
     * Returns the begin index of a given reader spread.
     *
     * @param jobId a job ID
     * @param readerSpreadId a reader spread ID.
     * @return an integer
     */
    public int getReaderSpreadBeginIndex(String jobId, String readerSpreadId) throws FastTrackException
    {
	try
	{
	    return ReaderSpreadUtil.getLocalHome().findByPrimaryKey(readerSpreadId).getBeginIndex();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve reader spread info", ex, getSessionContext());
	}
    }

    /**
     * Returns last index plus one of a given reader spread.
     *
     * @param jobId a job ID
     * @param readerSpreadId a reader spread ID.
     * @return an integer
     */
    public int getReaderSpreadEndIndex(String jobId, String readerSpreadId) throws FastTrackException
    {
	try
	{
	    ReaderSpread readerSpread = ReaderSpreadUtil.getLocalHome().findByPrimaryKey(readerSpreadId);
	    // The end index is exclusive. For example, begin index 4 with 2 page slots gives 6.
	    return readerSpread.getBeginIndex() + readerSpread.getThePageSlot().size();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve reader spread info", ex, getSessionContext());
	}
    }

    /**
     * Returns a list of page slots within a given spread.
     * 
     * @param jobId a job ID.
     * @param readerSpreadId a reader spread ID
     * @return a list of String IDs.
     */
    public Collection getPageSlots(String jobId, String readerSpreadId) throws FastTrackException 
    {		
	try
	{
	    ReaderSpread rs = ReaderSpreadUtil.getLocalHome().findByPrimaryKey(readerSpreadId);
	    Vector v = new Vector(rs.getThePageSlot().size());
	    for ( Iterator it = rs.getThePageSlot().iterator(); it.hasNext(); )
	    {
		v.addElement(((PageSlot) it.next()).getId());
	    }
	    return v;
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page slots.", ex, getSessionContext());
	}		
    }

    /**
     * Returns a list of page slots within a given book.
     * 
     * @param jobId a job ID.
     * @param bookId a book ID
     * @return a list of String IDs.
     */
    public Collection getPageSlotsOfBook(String jobId, String bookId) throws FastTrackException
    {
	try
	{
	    Book book = BookUtil.getLocalHome().findByPrimaryKey(bookId);
	    Vector v = new Vector();
	    // IDs come spread by spread, each spread's slots in their collection order.
	    for ( Iterator it = book.getTheReaderSpread().iterator(); it.hasNext(); )
	    {
		PageSlot pageSlot;
		for ( Iterator pit = ((ReaderSpread) it.next()).getThePageSlot().iterator(); pit.hasNext(); )
		{
		    pageSlot = (PageSlot) pit.next();
		    v.addElement(pageSlot.getId());
		}
	    }
	    return v;
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page slots.", ex, getSessionContext());
	}
    }

    /**
     * Returns a list of page slot layers within a given spread and having
     * given layer.
     * 
     * @param jobId a job ID.
     * @param readerSpreadId a reader spread ID
     * @param impositionLayerId an imposition layer ID
     * @return a list of String IDs.
     */
    public Collection getPageSlotLayers(String jobId, String readerSpreadId, String impositionLayerId) throws FastTrackException 
    {		
	try
	{
	    ReaderSpread rs = ReaderSpreadUtil.getLocalHome().findByPrimaryKey(readerSpreadId);
	    Vector v = new Vector(rs.getThePageSlot().size());
	    // Slots with no layer for the given imposition layer are skipped. The result can therefore
	    // be shorter than the spread's slot count.
	    for ( Iterator it = rs.getThePageSlot().iterator(); it.hasNext(); )
	    {
                PageSlotLayer psl = getPageSlotLayerLocal(jobId, ((PageSlot) it.next()).getId(), impositionLayerId);
                if (psl != null) v.addElement(psl.getId());
	    }
	    return v;
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page slots.", ex, getSessionContext());
	}		
    }

    /**
     * Returns a folio from a given page slot.
     *
     * @param jobId a job ID
     * @param pageSlotId a page slot ID.
     * @return a String
     */
    public String getPageSlotFolio(String jobId, String pageSlotId) throws FastTrackException
    {
	// Builds prefix + folio + suffix, with a null prefix or suffix treated as empty. Without a
	// stored folio, the 1-based page index is used instead. For example, prefix "A", page index 4
	// and no suffix give "A5".
	try
	{
	    PageSlot pageSlot = PageSlotUtil.getLocalHome().findByPrimaryKey(pageSlotId);
	    if (pageSlot.getFolio() != null)
	    {
	        return (pageSlot.getFolioPrefix() == null ? "" : pageSlot.getFolioPrefix()) 
	        + pageSlot.getFolio()	                
	        + (pageSlot.getFolioSufix() == null ? "" : pageSlot.getFolioSufix());
	    }	    	    
	    return (pageSlot.getFolioPrefix() == null ? "" : pageSlot.getFolioPrefix()) 
	    + String.valueOf(1 + pageSlot.getPageIndex())	                
	    + (pageSlot.getFolioSufix() == null ? "" : pageSlot.getFolioSufix());
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page slot folio.", ex, getSessionContext());
	}
    }

    /**
     * Returns a folio pre fix from a given page slot.
     *
     * @param jobId a job ID
     * @param pageSlotId a page slot ID.
     * @return a String
     */
    public String getPageSlotFolioPrefix(String jobId, String pageSlotId) throws FastTrackException 
    {
	try
	{
	    return PageSlotUtil.getLocalHome().findByPrimaryKey(pageSlotId).getFolioPrefix();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page slot folio.", ex, getSessionContext());
	}
    }

    /**
     * Returns a folio pre fix from a given list of page slots.
     *
     * @param jobId a job ID
     * @param pageSlotIDs a list of page slot IDs.
     * @return a String
     */
    public String getPageSlotFolioPrefix(String jobId, Collection pageSlotIDs) throws FastTrackException 
    {
	try
	{
	    // The IDs are resolved to entities first, so one unknown ID fails the whole request.
	    return PagelistLib.getPageSlotFolioPrefix(new ServerContext(jobId), getPageSlots(pageSlotIDs));
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page slot folio.", ex, getSessionContext());
	}
    }	

    /**
     * Returns whether all the given slots have the same folio prefix.
     *
     * @param jobId a job ID
     * @param pageSlotIDs a list of page slot IDs.
     * @return a boolean
     */
    public boolean hasSameFolioPrefix(String jobId, Collection pageSlotIDs) throws FastTrackException
    {
	try
	{
	    // Unlike the prefix getter, the raw IDs are passed on unresolved.
	    return PagelistLib.hasSameFolioPrefix(new ServerContext(jobId), pageSlotIDs);
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page slot folio.", ex, getSessionContext());
	}	
    }

    /**
     * Returns a folio sufix from a given page slot.
     *
     * @param jobId a job ID
     * @param pageSlotId a page slot ID.
     * @return a String
     */
    public String getPageSlotFolioSufix(String jobId, String pageSlotId) throws FastTrackException 
    {
	try
	{
	    return PageSlotUtil.getLocalHome().findByPrimaryKey(pageSlotId).getFolioSufix();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page slot folio.", ex, getSessionContext());
	}
    }	

    /**
     * Returns a folio sufix from a given list of page slots.
     *
     * @param jobId a job ID
     * @param pageSlotIDs a list of page slot IDs.
     * @return a String
     */
    public String getPageSlotFolioSufix(String jobId, Collection pageSlotIDs) throws FastTrackException 
    {
	try
	{
	    return PagelistLib.getPageSlotFolioSufix(new ServerContext(jobId), getPageSlots(pageSlotIDs));
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page slot folio.", ex, getSessionContext());
	}
    }	

    /**
     * Returns whether all the given slots have the same folio sufix.
     *
     * @param jobId a job ID
     * @param pageSlotIDs a list of page slot IDs.
     * @return a boolean
     */
    public boolean hasSameFolioSufix(String jobId, Collection pageSlotIDs) throws FastTrackException
    {
	try
	{
	    // The raw IDs are passed on unresolved, as in hasSameFolioPrefix.
	    return PagelistLib.hasSameFolioSufix(new ServerContext(jobId), pageSlotIDs);
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page slot folio.", ex, getSessionContext());
	}	
    }

    /**
     * Returns a folio ranges from a given list of page slots.
     *
     * @param jobId a job ID
     * @param pageSlotIDs a list of page slot IDs.
     * @return a String
     */
    public String getFolioRanges(String jobId, Collection pageSlotIDs) throws FastTrackException
    {
	try
	{
	    // The IDs are resolved first, so one unknown ID fails the whole request.
	    return PagelistLib.getFolioRanges(new ServerContext(jobId), getPageSlots(pageSlotIDs));
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page slot folios.", ex, getSessionContext());
	}
    }

    /**
     * Calculates and returns worst status on a given restricted page slot layer.
     * 
     * @param jobId a job ID
     * @param pageSlotLayer a page slot layer
     * @param tdates timestamps placeholder
     * @return a status
     */
    public Status getPageSlotLayerSimpleStatusLocal(String jobId, PageSlotLayer pageSlotLayer, Date[] tdates) throws FastTrackException
    {
	// The worst of the task-history status of the layer and the status of the proof file set
	// behind each proof page. With no proof pages, only the task-history status is returned.
	// tdates is passed unchanged to the proof status retriever.
	try
	{
	    Status status = LookupMgr.getTaskHistoryManagerLocal().computeStatusOnPageSlotLayer(jobId, pageSlotLayer.getId(), null);
	    for ( Iterator it = pageSlotLayer.getTheProofPage().iterator(); it.hasNext(); )
	    {
		ProofPage proofPage = (ProofPage) it.next();
		status = MultipleStatus.maxx(status, LookupMgr.getProofStatusRetrieverLocal().getProofFileSetStatusLocal(jobId, proofPage.getTheProofFileSet(), tdates));
	    }
	    return status;
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page slot status.", ex, getSessionContext());
	}
    }

    /**
     * Returns status of a given page slot layer.
     * 
     * @param jobId a job ID
     * @param pageSlotLayer a page slot layer
     * @return a status
     */
    public Status getPageSlotLayerStatusLocal(String jobId, PageSlotLayer pageSlotLayer) throws FastTrackException
    {
        // Computes the full status of a slot layer and writes it into the cache of every slot
        // layer that shares its page assignment. A layer realized by another is evaluated entirely
        // through the realizing layer. That layer's assignment and planned-by layer are used from
        // here on. The layer must have a page assignment; a null one fails at getThePage and is
        // reported as an exception.
        try
        {
            // The substitution must happen first, because every later read, including the page
            // assignment, comes from the substituted layer.
            if (pageSlotLayer.getRealizedBy()!=null) pageSlotLayer = pageSlotLayer.getRealizedBy(); 
	    Status status = getPageSlotLayerSimpleStatusLocal(jobId, pageSlotLayer, null);

	    PageAssignment pageAssignment = pageSlotLayer.getThePageAssignment();
            if (pageSlotLayer.getPlannedBy()!= null)
            {
                status = MultipleStatus.maxx(status, getPageSlotLayerSimpleStatusLocal(jobId, pageSlotLayer.getPlannedBy(), null));
            }
	    Page page = pageAssignment.getThePage();
	    // With no page, the placeholder status depends on the blank flag. A blank assignment
	    // contributes MultipleStatus(1, 21); otherwise it contributes MultipleStatus(50).
	    if (page == null)
	    {
		if (pageAssignment.getBlank())
		{
		    status = MultipleStatus.max(status, new MultipleStatus(FastTrackConstants.STATUS_PAGE_BLANK, FastTrackConstants.STATUS_APPROVAL_OK));
		}
		else // nor page, neither blank status
		{
		    status = MultipleStatus.max(status, new MultipleStatus(FastTrackConstants.STATUS_PAGESLOT_EMPTY));
		}
	    }
	    else
	    {
		Status stat = LookupMgr.getPageStatusRetrieverLocal().getPageSimpleStatusLocal(jobId, page, null);
		((MultipleStatus) stat).setIsImposition(false);
		status = MultipleStatus.maxx(status, stat);
	    }
	    // The same status is cached on all slot layers of the assignment, not just the one asked
	    // for. A push happens only when the execution flag changed, and it carries the approval
	    // flag.
	    for ( Iterator it = pageAssignment.getThePageSlotLayer().iterator(); it.hasNext(); )
	    {
		PageSlotLayer psl = (PageSlotLayer) it.next();
		boolean[] changed = setCachedStatus(jobId, psl, status);
		if (changed[0]) LookupMgr.getPagelistManagerLocal().pushCacheStatusLocal(jobId, psl, changed[1]);
	    }
	    return status;
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page slot status.", ex, getSessionContext());
	}
    }

    /**
     * Mirrors a computed status into the two cached slots of a status entity, approval and task.
     * It returns { executionStatusChanged, approvalStatusChanged }. A null status clears both
     * slots, and each flag is raised only for a slot that actually held a value. A MultipleStatus
     * feeds both slots, component 1 to approval and component 0 to task. A plain status goes to
     * approval when Status.isApproval holds. It goes to task when it is not an approval or is both
     * normal and approval, so such a status updates both slots.
     */
    protected static boolean[] setCachedStatus(String jobId, StatusEntity statusEntity, Status status) throws Exception
    {
	boolean executionStatusChanged = false;
	boolean approvalStatusChanged = false;
	if (status == null)
	{
	    if (statusEntity.getTaskStatus() != null)
	    {
		executionStatusChanged = true;
		statusEntity.setTaskStatus(null);
	    }
	    if (statusEntity.getApprovalStatus() != null)
	    {
		approvalStatusChanged = true;
		statusEntity.setApprovalStatus(null);
	    }
	}
	else
	{
	    // Any write to the approval slot also raises executionStatusChanged. Callers push on the
	    // first flag, so an approval change is always pushed.
	    if (status instanceof MultipleStatus || Status.isApproval(status.getStatus()))
	    {
		Status approval = status instanceof MultipleStatus ? status.getStatus(Status.TYPE_APPROVAL) : status;
		CachedStatus cachedStatus = statusEntity.getApprovalStatus();
		if (cachedStatus != null)
		{
		    // The cached row is rewritten only when it is invalid or its status, date or task ID
		    // differs. A different comment or user ID alone leaves it untouched.
		    if (!cachedStatus.getValid() || 
			    cachedStatus.getStatus() != approval.getStatus() ||
			    MultipleStatus.compareDates(cachedStatus.getDate(), approval.getDate()) != 0 ||
			    !FastTrackToolBox.sameObject(cachedStatus.getTaskId(), approval.getTaskId()))
		    {
			cachedStatus.setTaskId(approval.getTaskId());
			cachedStatus.setComment(approval.getComment());
			cachedStatus.setDate(approval.getDate());
			// This is compared before setStatus overwrites the value. A change of date or task ID
			// alone therefore raises only the execution flag.
			if (cachedStatus.getStatus() != approval.getStatus())
			{
			    approvalStatusChanged = true;
			}
			cachedStatus.setStatus(approval.getStatus());
			cachedStatus.setValid(true);
			cachedStatus.setUserId(approval.getUserId());
			executionStatusChanged = true;
		    }
		}
		else
		{
		    // A newly created approval row counts as a change of both kinds. A newly created task
		    // row, further down, raises only the execution flag.
		    statusEntity.setApprovalStatus(CachedStatusUtil.getLocalHome().create(
			    jobId, 
			    approval.getStatus(), 
			    approval.getDate(), 
			    approval.getComment(), 
			    approval.getTaskId(),
			    true,
			    approval.getUserId()
			    ));
		    approvalStatusChanged = true;
		    executionStatusChanged = true;
		}
	    }
	    if (status instanceof MultipleStatus || !Status.isApproval(status.getStatus()) || Status.isBothNormalAndApproval(status.getStatus()))
	    {
		// This reassigns the parameter to component 0. It must stay after the approval branch,
		// which still needs component 1 of the original MultipleStatus.
		status = status instanceof MultipleStatus ? status.getStatus(Status.TYPE_NORMAL) : status;
		CachedStatus cachedStatus = statusEntity.getTaskStatus();
		if (cachedStatus != null)
		{
		    if (!cachedStatus.getValid() || 
			    cachedStatus.getStatus() != status.getStatus() ||
			    MultipleStatus.compareDates(cachedStatus.getDate(), status.getDate()) != 0 ||
			    !FastTrackToolBox.sameObject(cachedStatus.getTaskId(), status.getTaskId()))
		    {
			cachedStatus.setTaskId(status.getTaskId());
			cachedStatus.setComment(status.getComment());
			cachedStatus.setDate(status.getDate());
			cachedStatus.setStatus(status.getStatus());
			cachedStatus.setValid(true);
			cachedStatus.setUserId(status.getUserId());
			executionStatusChanged = true;
		    }
		}
		else
		{
		    statusEntity.setTaskStatus(CachedStatusUtil.getLocalHome().create(
			    jobId, 
			    status.getStatus(), 
			    status.getDate(), 
			    status.getComment(), 
			    status.getTaskId(),
			    true,
			    status.getUserId()
			    ));
		    executionStatusChanged = true;
		}
	    }
	}
	return new boolean[] { executionStatusChanged, approvalStatusChanged };
    }	

    /**
     * Returns index of a given page slot.
     *
     * @param jobId a job ID.
     * @param pageSlotId a page slot ID
     * @return an integer
     */
    public int getPageSlotIndex(String jobId, String pageSlotId) throws FastTrackException  
    {
  	try
	{
	// This is the page index stored on the slot, which getPageSlotFolio shows 1-based.
	return PageSlotUtil.getLocalHome().findByPrimaryKey(pageSlotId).getPageIndex();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page slot index failed", ex, getSessionContext());
	}
    }
	
    /**
     * Returns the begin index of the slot's reader spread plus the slot's
     * index within that spread.
     */
    public int getBeginIndex(String jobId, String pageSlotId) throws FastTrackException
    {
  	try
	{
	PageSlot ps = PageSlotUtil.getLocalHome().findByPrimaryKey(pageSlotId);
	// Absolute position of the slot. For example, spread begin index 4 and spread index 1 give 5.
	return ps.getTheReaderSpread().getBeginIndex() + ps.getSpreadIndex();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "getBeginIndex failed", ex, getSessionContext());
	}
    }

    /**
     * Returns a page assignment ID from a given page slot layer.
     *
     * @param jobId a job ID
     * @param pageSlotLayerId a page slot layer id.
     * @return a String
     */
    public String getPageAssignment(String jobId, String pageSlotLayerId) throws FastTrackException
    {
	try
	{
	    PageAssignment pageAssignment = getPageAssignmentObj(jobId, pageSlotLayerId);
	    return pageAssignment == null ? null : pageAssignment.getId();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page assignment ID.", ex, getSessionContext());
	}
    }

    /**
     * Special getter to share the code between other methods.
     */
    private PageAssignment getPageAssignmentObj(String jobId, String pageSlotLayerId) throws FastTrackException
    {
	// Shared lookup behind getPageAssignment and getPageBitInfo. The realizing layer's assignment
	// takes precedence over the layer's own, and the result may be null.
	try
	{
	    PageSlotLayer pageSlotLayer = PageSlotLayerUtil.getLocalHome().findByPrimaryKey(pageSlotLayerId);
	    if (pageSlotLayer == null) return null;
	    PageAssignment pageAssignment = pageSlotLayer.getThePageAssignment();
	    if (pageSlotLayer.getRealizedBy() != null)
	    {
		pageAssignment = pageSlotLayer.getRealizedBy().getThePageAssignment();
	    }
	    return pageAssignment;
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page assignment.", ex, getSessionContext());
	}
    }

    /**
     * Returns a list of page assignments from a given page.
     *
     * @param jobId a job ID.
     * @param pageId a page ID
     * @return a list of String IDs
     */
    public Collection getPageAssignments(String jobId, String pageId) throws FastTrackException
    {
	try
	{
	    Page page = PageUtil.getLocalHome().findByPrimaryKey(pageId);
	    Vector v = new Vector();
	    for ( Iterator it = page.getThePageAssignment().iterator(); it.hasNext(); )
	    {
		v.addElement(((PageAssignment) it.next()).getId());
	    }
	    return v;
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page assignments.", ex, getSessionContext());
	}
    }

    /**
     * Returns a list of assigned page slot layers from a given page assignment.
     * 
     * @param jobId a job ID
     * @param pageAssignmentId a page assignment ID
     * @return a list of String IDs
     */
    public Collection getAssignedPageSlotLayers(String jobId, String pageAssignmentId) throws FastTrackException
    {
	try
	{
	    PageAssignment pageAssignment = PageAssignmentUtil.getLocalHome().findByPrimaryKey(pageAssignmentId);
	    Vector v = new Vector();
	    for ( Iterator it = pageAssignment.getThePageSlotLayer().iterator(); it.hasNext(); )
	    {
		v.addElement(((PageSlotLayer) it.next()).getId());
	    }
	    return v;
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve assigned page slots.", ex, getSessionContext());
	}
    }

    /**
     * Returns an ID of an assigned page from a given page assignment.
     *
     * @param jobId a job ID
     * @param pageAssignmentId a page assignment ID
     * @return a page ID
     */
    public String getAssignedPage(String jobId, String pageAssignmentId) throws FastTrackException
    {
	try
	{
	    PageAssignment pageAssignment = PageAssignmentUtil.getLocalHome().findByPrimaryKey(pageAssignmentId);
	    // Null when the assignment has no page.
	    return pageAssignment == null ? null : (pageAssignment.getThePage() == null ? null : pageAssignment.getThePage().getId());
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve assigne page.", ex, getSessionContext());
	}
    }

    /**
     * Returns an ID of the normalized file of an assigned page from a given
     * page assignment.
     *
     * @param jobId a job ID
     * @param pageAssignmentId a page assignment ID
     * @return a normalized file ID
     */
    public String getAssignedNormalizedFile(String jobId, String pageAssignmentId) throws FastTrackException
    {
	try
	{
	    PageAssignment pageAssignment = PageAssignmentUtil.getLocalHome().findByPrimaryKey(pageAssignmentId);
	    // A null at any step, the assignment, its page or the normalized file, yields a null
	    // result.
	    Page page = pageAssignment == null ? null : (pageAssignment.getThePage() == null ? null : pageAssignment.getThePage());
	    if (page == null) return null;
	    return page.getTheNormalizedFile() == null ? null :  page.getTheNormalizedFile().getId();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve assigne page.", ex, getSessionContext());
	}
    }

    /**
     * Returns the normalized page index from a given page assignment.
     *
     * @param jobId a job ID
     * @param pageAssignmentId a page assignment ID
     * @return a page index
     */
    public int getAssignedNormalizedPageIndex(String jobId, String pageAssignmentId) throws FastTrackException
    {
	try
	{
	    PageAssignment pageAssignment = PageAssignmentUtil.getLocalHome().findByPrimaryKey(pageAssignmentId);
	    Page page = pageAssignment == null ? null : (pageAssignment.getThePage() == null ? null : pageAssignment.getThePage());
	    // -1 signals an assignment without a page.
	    if (page == null) return -1;
	    return page.getNormalizedPageIndex();
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve assigne page.", ex, getSessionContext());
	}
    }

    /**
     * Returns whether an assignent a blank flag is set.
     * 
     * @param jobId a job ID
     * @param pageAssignmentId a page assignment ID
     * @return whether an assignment refer to a blank flag
     */
    public boolean isPageAssignmentBlank(String jobId, String pageAssignmentId) throws FastTrackException
    {
	try
	{
	    PageAssignment pageAssignment = PageAssignmentUtil.getLocalHome().findByPrimaryKey(pageAssignmentId);
	    // A null assignment is reported as not blank.
	    return pageAssignment == null ? false : pageAssignment.getBlank();
	}
	catch (Exception ex)
	{
	    getSessionContext().getRollbackOnly();
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page assignment.", ex, getSessionContext());
	}
    }

    /**
     * Returns information on page status from a given page slot layer.
     *
     * @param jobId a job ID
     * @param pageSlotLayerId a page slot layer id.
     * @return a bit set: bit 0 is the assigned flag, bit 1 the blank flag
     */
    public BitSet getPageBitInfo(String jobId, String pageSlotLayerId) throws FastTrackException
    {
	try
	{
	    BitSet bitSet = new BitSet();
	    PageAssignment pageAssignment = getPageAssignmentObj(jobId, pageSlotLayerId);
	    // assign some page bits
	    boolean assigned = (pageAssignment == null ? null : (pageAssignment.getThePage() == null ? null : pageAssignment.getThePage().getId())) != null;
	    logger.trace("getPageBitInfo(jobId = " + jobId + ",pageSlotLayerId = " + pageSlotLayerId + "): isAssigned = " + assigned);
	    bitSet.set(0,assigned); 
	    // A missing assignment leaves both bits clear.
	    boolean blank = pageAssignment == null ? false : pageAssignment.getBlank();
	    logger.trace("getPageBitInfo(jobId = " + jobId + ",pageSlotLayerId = " + pageSlotLayerId + "): isBlank = " + blank);
	    bitSet.set(1,blank);
	    return bitSet;
	} 
	catch (Exception ex)
	{
	    getSessionContext().getRollbackOnly();
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve page bit info.", ex, getSessionContext());
	}
    }
        
    /**
     * Each mapped status yields an odd code when the proof set is an imposition and an even one
     * otherwise. For example, 25 gives 5 or 4. Invalid content short-circuits to 12 before the
     * imposition lookup.
     */
    private int pageSlot2ProofPage2approvalStatus(String jobId, ProofPage proofPage) throws Exception
    {
	if (!LookupMgr.getProofStatusRetrieverLocal().isContentValidLocal(jobId, proofPage)) return FastTrackConstants.APPROVAL_STATUS_CONTENT_INVALID;
	boolean imposition = LookupMgr.getProofStatusRetrieverLocal().isImpositionLocal(jobId, proofPage.getTheProofFileSet().getTheProofSet());

	// A proof file set status of 0 means none is stored. An empty MultipleStatus is used then, and
	// its date goes to the task-history query.
	Status proofStatus = proofPage.getTheProofFileSet().getStatus() != FastTrackConstants.STATUS_NO_STATUS ?
		new MultipleStatus(proofPage.getTheProofFileSet().getStatus(), 
			proofPage.getTheProofFileSet().getStatusDate(), 
			proofPage.getTheProofFileSet().getStatusComment(), 
			proofPage.getTheProofFileSet().getStatusUserId()
			) : new MultipleStatus();
	Status status = MultipleStatus.max(
		proofStatus, 
		new MultipleStatus(LookupMgr.getTaskHistoryManagerLocal().getWorstExecutionStatus(jobId, "Approval", proofPage.getTheProofFileSet().getId(), proofStatus.getDate())));
	switch (status.getStatus())
	{
	case FastTrackConstants.STATUS_APPROVAL_OK:
	case FastTrackConstants.STATUS_IMPOSEPROOF_APPROVAL_OK:
	    return imposition ? FastTrackConstants.APPROVAL_STATUS_IMPOSITION_OK : FastTrackConstants.APPROVAL_STATUS_CONTENT_OK;
	case FastTrackConstants.STATUS_APPROVAL_WARNING:
	    return imposition ? FastTrackConstants.APPROVAL_STATUS_IMPOSITION_WARNING : FastTrackConstants.APPROVAL_STATUS_CONTENT_WARNING;
	case FastTrackConstants.STATUS_APPROVAL_ERROR:
	    return imposition ? FastTrackConstants.APPROVAL_STATUS_IMPOSITION_ERROR : FastTrackConstants.APPROVAL_STATUS_CONTENT_ERROR;
	case FastTrackConstants.STATUS_IMPOSE_APPROVAL_RUNNING:
	case FastTrackConstants.STATUS_APPROVAL_RUNNING:
	    return imposition ? FastTrackConstants.APPROVAL_STATUS_IMPOSITION_RUNNING : FastTrackConstants.APPROVAL_STATUS_CONTENT_RUNNING;
	default:
	    return imposition ? FastTrackConstants.APPROVAL_STATUS_IMPOSITION_NO_APPROVAL : FastTrackConstants.APPROVAL_STATUS_CONTENT_NO_APPROVAL;
	}
    }

    /**
     * Unlike the slot-layer variant, this always returns even codes. Invalid content gives 12 and
     * unlisted values give 10.
     */
    private int page2ProofPage2approvalStatus(String jobId, ProofPage proofPage) throws Exception 
    {
	if (!LookupMgr.getProofStatusRetrieverLocal().isContentValidLocal(jobId, proofPage)) return FastTrackConstants.APPROVAL_STATUS_CONTENT_INVALID;

	Status proofStatus = proofPage.getTheProofFileSet().getStatus() != FastTrackConstants.STATUS_NO_STATUS ?
		new MultipleStatus(proofPage.getTheProofFileSet().getStatus(), 
			proofPage.getTheProofFileSet().getStatusDate(), 
			proofPage.getTheProofFileSet().getStatusComment(), 
			proofPage.getTheProofFileSet().getStatusUserId()
			) : new MultipleStatus();
	Status status = MultipleStatus.max(
		proofStatus, 
		new MultipleStatus(LookupMgr.getTaskHistoryManagerLocal().getWorstExecutionStatus(jobId, "Approval", proofPage.getTheProofFileSet().getId(), proofStatus.getDate())));
	switch (status.getStatus())
	{
	case FastTrackConstants.STATUS_APPROVAL_OK:
	    return FastTrackConstants.APPROVAL_STATUS_CONTENT_OK;
	case FastTrackConstants.STATUS_APPROVAL_WARNING:
	    return FastTrackConstants.APPROVAL_STATUS_CONTENT_WARNING;
	case FastTrackConstants.STATUS_APPROVAL_ERROR:
	    return FastTrackConstants.APPROVAL_STATUS_CONTENT_ERROR;
	case FastTrackConstants.STATUS_APPROVAL_RUNNING:
	    return FastTrackConstants.APPROVAL_STATUS_CONTENT_RUNNING;
	default:
	    return FastTrackConstants.APPROVAL_STATUS_CONTENT_NO_APPROVAL;
	}
    }

    /**
     * Page-level approval code. 14 is returned early when the normalized file is unavailable. A
     * stored page status of 0 is replaced by an empty MultipleStatus before taking the worst with
     * the task history. Unlisted values give 1.
     */
    private int page2approvalStatus(String jobId, Page page) throws Exception
    {
	if (page.getTheNormalizedFile() != null && !page.getTheNormalizedFile().getTheFileProxy().getAvailable()) return FastTrackConstants.APPROVAL_STATUS_PAGE_MISSING;
	Status pageStatus = page.getStatus() != FastTrackConstants.STATUS_NO_STATUS ?
		new MultipleStatus(page.getStatus(), page.getStatusDate(), page.getStatusComment(), page.getStatusUserId()) : new MultipleStatus();
	Status status = MultipleStatus.max(
		pageStatus,
		new MultipleStatus(LookupMgr.getTaskHistoryManagerLocal().getWorstExecutionStatus(jobId, "Approval", page.getId(), pageStatus.getDate())));
	// Component 1 is switched on here. The proof-page variants switch on the combined status
	// itself.
	status = status.getStatus(Status.TYPE_APPROVAL);
	switch (status.getStatus())
	{
	case FastTrackConstants.STATUS_APPROVAL_OK:
	    return FastTrackConstants.APPROVAL_STATUS_CONTENT_OK;
	case FastTrackConstants.STATUS_APPROVAL_WARNING:
	    return FastTrackConstants.APPROVAL_STATUS_CONTENT_WARNING;
	case FastTrackConstants.STATUS_APPROVAL_ERROR:
	    return FastTrackConstants.APPROVAL_STATUS_CONTENT_ERROR;
	case FastTrackConstants.STATUS_APPROVAL_RUNNING:
	    return FastTrackConstants.APPROVAL_STATUS_CONTENT_RUNNING;
	default:
	    return FastTrackConstants.APPROVAL_STATUS_NO_PROOF;
	}
    }

    /**
     * Early returns come first. 14 means the page has a normalized file whose proxy is not
     * available. A page-less assignment gives 2 when blank and 13 otherwise. With no assignment at
     * all, only the task history of the slot layer is considered.
     */
    private int pageSlot2approvalStatus(String jobId, PageSlotLayer slot) throws Exception
    {
	PageAssignment assignment = slot.getThePageAssignment();
	if (slot.getRealizedBy() != null) assignment = slot.getRealizedBy().getThePageAssignment();
	Page page = assignment == null ? null : assignment.getThePage();
	if (page != null && page.getTheNormalizedFile() != null && !page.getTheNormalizedFile().getTheFileProxy().getAvailable()) return FastTrackConstants.APPROVAL_STATUS_PAGE_MISSING; 
	if (assignment != null && assignment.getThePage() == null) return assignment.getBlank() ? FastTrackConstants.APPROVAL_STATUS_CONTENT_OK : FastTrackConstants.APPROVAL_STATUS_PAGESLOT_EMPTY;
	Status status = new MultipleStatus(LookupMgr.getTaskHistoryManagerLocal().getWorstExecutionStatus(jobId, "Approval", slot.getId(), null));
	// imposedDate is never assigned after this, so both date arguments below receive null for it.
	Date imposedDate = null;

	if (page != null)
	{
	    Status pageStatus = (page.getStatus() != FastTrackConstants.STATUS_NO_STATUS && (MultipleStatus.compareDates(imposedDate, page.getStatusDate()) < 0)) ? 
		    new MultipleStatus(page.getStatus(), page.getStatusDate(), page.getStatusComment(), page.getStatusUserId()) : 
		    	new MultipleStatus();
	    status = MultipleStatus.max(
		    status,
		    MultipleStatus.max(
			    pageStatus,
			    new MultipleStatus(LookupMgr.getTaskHistoryManagerLocal().getWorstExecutionStatus(jobId, "Approval", page.getId(), MultipleStatus.max(imposedDate, pageStatus.getDate())))
			    ));
	    
	}
	// Only component 1 of the combined status is mapped. Unlisted values give 1, the lowest code.
	switch (status.getStatus(Status.TYPE_APPROVAL).getStatus())
	{
	case FastTrackConstants.STATUS_APPROVAL_OK:
	    return FastTrackConstants.APPROVAL_STATUS_CONTENT_OK;
	case FastTrackConstants.STATUS_IMPOSEPROOF_APPROVAL_OK:
	    return FastTrackConstants.APPROVAL_STATUS_IMPOSITION_OK;
	case FastTrackConstants.STATUS_APPROVAL_WARNING:
	    return FastTrackConstants.APPROVAL_STATUS_CONTENT_WARNING;
	case FastTrackConstants.STATUS_APPROVAL_ERROR:
	    return FastTrackConstants.APPROVAL_STATUS_CONTENT_ERROR;
	case FastTrackConstants.STATUS_APPROVAL_RUNNING:
	    return FastTrackConstants.APPROVAL_STATUS_CONTENT_RUNNING;
	default:
	    return FastTrackConstants.APPROVAL_STATUS_NO_PROOF;
	}
    }

    /**
     * Returns approval status of a restricted page slot layer.
     * @param jobId a job ID
     * @param pageSlotLayerId a page slot layer ID 
     * @return an approval status code
     */
    public int checkApproval(String jobId, String pageSlotLayerId) throws FastTrackException
    {
	// Combines the approval codes of the slot layer, its page, the page's proof pages and the slot
	// layer's own proof pages. The helpers return small integers, and the highest one wins via
	// Math.max. For example, slot 2, page 4 and one proof page whose content is invalid (12) give
	// 12. Reordering or renumbering the codes changes which condition dominates.
	try
	{
	    PageSlotLayer psl = PageSlotLayerUtil.getLocalHome().findByPrimaryKey(pageSlotLayerId);
	    // A null job ID is taken from the slot layer. This must precede the helper calls, which
	    // all use jobId.
	    if (jobId == null) jobId = psl.getJid();
	    PageAssignment assignment = psl.getThePageAssignment();
	    // Same realized-by rule as getPageAssignmentObj: the realizing layer's assignment replaces
	    // this layer's own.
	    if (psl.getRealizedBy() != null) assignment = psl.getRealizedBy().getThePageAssignment();
	    Page page = assignment == null ? null : assignment.getThePage();
	    int result = pageSlot2approvalStatus(jobId, psl);	    
	    if (page != null)
	    {
	    	result = Math.max(result, page2approvalStatus(jobId, page));
		for ( Iterator j = page.getTheProofPage().iterator(); j.hasNext(); )
		{
		    result = Math.max(result, page2ProofPage2approvalStatus(jobId, (ProofPage) j.next()));
		}		
	    }
	    // The slot layer's own proof pages use the variant that tells imposition proof sets apart.
	    // The page's proof pages do not.
	    for ( Iterator j = psl.getTheProofPage().iterator(); j.hasNext(); )
	    {
		result = Math.max(result, pageSlot2ProofPage2approvalStatus(jobId, (ProofPage) j.next()));
	    }
	    return result;
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to check approval for slot " + pageSlotLayerId  + ".", ex, getSessionContext());
	}
    }

	
    /**
     * Returns an action to be taken after plate approval for exposure controlled
     * slot layers, depending on the plate ready mode of the job.
     * 
     * @param jobId a job ID
     * @param pageSlotLayerId a page slot layer ID
     * @return an integer constant
     */
    public Integer getControlledExposureAction(String jobId, String pageSlotLayerId) throws FastTrackException
    {
	try
	{
	    PageSlotLayer slotLayer = PageSlotLayerUtil.getLocalHome().findByPrimaryKey(pageSlotLayerId);
	    // The ready mode is read for the slot layer's own job. The jobId argument is used only for
	    // error reporting.
	    int readyMode = LookupMgr.getPlateManagerLocal().getPlateReadyMode(slotLayer.getJid());
	    // Ready mode 0 maps to 1 and every other mode maps to 0.
	    if (readyMode == FastTrackConstants.PLATE_READY_ALL_APPROVED)
	    {
	    	return new Integer(1);
	    }
	    return new Integer(0);
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "getControlledExposureAction failed", ex, getSessionContext());
	}
    }
	
    /**
     * Returns status on imposition validity.
     * 
     * @param jobId a job ID
     * @param impositionId an imposition ID
     * @param templateUrl an imposition template URL
     * @return a validity code of the imposition file
     */
    public int checkImposition(String jobId, String impositionId, BG_TURL templateUrl) throws FastTrackException
    {
	// Validity codes, in the order they are checked:
	try
	{
	    Imposition imposition = ImpositionUtil.getLocalHome().findByPrimaryKey(impositionId);
	    if (imposition.getTheFileProxy() == null) return FastTrackConstants.CHECK_IMPOSITION_INVALID_NO_IMP_FILE_ASSIGNED;
	    if (imposition.getTheFileProxy().getUrl() == null) return FastTrackConstants.CHECK_IMPOSITION_INVALID_NO_IMP_FILE_ASSIGNED;

	    // The comparison uses the stored URL and happens before any refresh, so a mismatch never
	    // triggers updateIfNeededLocal.
	    if (templateUrl == null || !templateUrl.equals(new BG_TURL(imposition.getTheFileProxy().getUrl()))) return FastTrackConstants.CHECK_IMPOSITION_INVALID_IMP_FILE_NOT_MATCH;
		
	    // This must run before the smart ID and up-to-date checks, which read proxy state that the
	    // refresh may change.
	    LookupMgr.getFileManagerLocal().updateIfNeededLocal(jobId, imposition.getTheFileProxy());
		
	    if (imposition.getTheFileProxy().getSmartId() == null) return FastTrackConstants.CHECK_IMPOSITION_INVALID_IMP_FILE;
	    if (!imposition.getTheFileProxy().getSmartIdValid()) return FastTrackConstants.CHECK_IMPOSITION_INVALID_SMART_ID_NOT_MATCH;
	    // A null up-to-date flag counts as not up to date.
	    if (!Boolean.TRUE.equals(imposition.getTheFileProxy().getUpToDate())) return FastTrackConstants.CHECK_IMPOSITION_VALID;
	    return FastTrackConstants.CHECK_IMPOSITION_VALID_UPTODATE;
	}
	catch (FinderException finder)
	{
	    // this is called when no such imposition exist in the database
	    return FastTrackConstants.CHECK_IMPOSITION_INVALID_IMPOSITION_NOT_EXISTS;
	}
	catch (Exception ex)
	{
	    // Failures here are logged to the job log and the bean log and mapped to 6. They are not
	    // rethrown, so the caller's transaction is not rolled back by this method.
	    Logger.getLogger(JobLogEvent.getLoggerName(jobId)).error("Unable to check validity of an imposition.", ex);
	    logger.error("Unable to check validity of an imposition: " + templateUrl.FileName());
	    logger.error(ex.getMessage(),ex);
	    return FastTrackConstants.CHECK_IMPOSITION_INVALID;
	}
    }	

    /**
     * Returns whether a given imposition layer is the only one in its imposition.
     * @param jobId the job ID
     * @param impositionLayerId an imposition layer ID 
     * @return true if a given imposition layer is the  only one in the associated
     * imposition. Returns false otherwise
     */
    public boolean isTheOnlyOneLayer(String jobId, String impositionLayerId) throws FastTrackException
    {
	try
	{
	    // True only for exactly one layer, and false for an empty imposition.
	    return ImpositionLayerUtil.getLocalHome().findByPrimaryKey(impositionLayerId).getTheImposition().getTheImpositionLayer().size() == 1;
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to check whether the given layer is the last one.", ex, getSessionContext());
	}
    }

    public boolean isPageSlotLayerReadyLocal(String jobId, PageSlotLayer pageSlotLayerLocal, int side) throws FastTrackException {
        try
        {
            // Delegates to PagelistManager; side is passed unchanged.
            return PagelistManager.isPageSlotLayerReady(new ServerContext(jobId), pageSlotLayerLocal, side); 
        }
        catch (Exception ex)
        {
            throw FastTrackException.rollbackAndCreateException(jobId, "Unable to compute page slot ready info.", ex, getSessionContext());
        }
    }

    /**
     * Returns information about a given imposition.
     * 
     * @param jobId a job ID
     * @param impositionId an imposition ID
     * @return a hashtable storing information on imposition or template 
     */
    public Hashtable getTemplateInfo(String jobId, String impositionId) throws FastTrackException
    {
	try
	{
	    return PagelistLib.getTemplateInfo(new ServerContext(jobId), ImpositionUtil.getLocalHome().findByPrimaryKey(impositionId));
	}
	catch (Exception ex)
	{
	    throw FastTrackException.rollbackAndCreateException(jobId, "Unable to retrieve imposition info.", ex, getSessionContext());
	}
    }	

    public void ejbCreate() throws CreateException 
    {
    }

    public void ejbPostCreate() throws CreateException 
    {
    }

    public void ejbRemove() 
    {
    }

    public void ejbPassivate() 
    {
    }

    public void ejbActivate() 
    {
    }

    /**
     * Sets the <code>SessionContext</code>.
     */		
    public void setSessionContext(SessionContext context)
    {
	// Kept for the error paths, which pass it to rollbackAndCreateException.
	iSessionContext = context;
    }

    /**
     * Returns the session's context.
     */
    protected SessionContext getSessionContext()
    {
	return iSessionContext;
    }	
}
