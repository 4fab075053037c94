/*
 * Manages products and their links to jobs: a ProductUsage record per job–product link, product
 * creation, listing, loading and removal, and adding or removing product parts whose pages are
 * built through PageManager. Removing a part also deletes each incoming file that no page with a
 * product part still uses. Every public operation turns any failure into a FastTrackException
 * through rollbackAndCreateException, passing the session context, so the container must call
 * setSessionContext before business methods run. Products share their key with jobs: loadProduct
 * finds the product by the job id, and removeProduct removes the job with the product id.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.Product;
import com.dorviza.print.fasttrack.server.entity.ProductPart;
import com.dorviza.print.fasttrack.server.entity.ProductPartValueObject;
import com.dorviza.print.fasttrack.server.entity.ProductUsage;
import com.dorviza.print.fasttrack.server.entity.ProductUsageUtil;
import com.dorviza.print.fasttrack.server.entity.ProductUtil;
import com.dorviza.print.fasttrack.server.entity.ProductValueObject;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.ProductException;
import com.dorviza.print.fasttrack.server.jboss.CMR;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class ProductManagerServiceBean implements SessionBean {

	protected Logger logger = Logger.getLogger(ProductManagerServiceBean.class.getName());
	/**
	 * Set by the container through setSessionContext and null until then; every error path hands
	 * it to rollbackAndCreateException.
	 */
	protected SessionContext iSessionContext = null;

	/**
	 * An unknown productId fails in findByPrimaryKey, and a second link for the same job and
	 * product raises ProductLinked; both are caught below and rethrown wrapped, so callers only
	 * ever see a FastTrackException.
	 */
	public void linkProduct(String jid, String productId) throws FastTrackException{
		try {
			Product product = ProductUtil.getLocalHome().findByPrimaryKey(productId);
			if (ProductUsageUtil.getLocalHome().findByJidProductId(jid, productId).isEmpty())
			{
				ProductUsageUtil.getLocalHome().create(jid, new Date(), product);
			}
			else
			{
				throw new ProductException.ProductLinked(productId, jid);
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to link product into job", e, getSessionContext());
		}
	}

	/**
	 * Removes every usage found for the job and product pair, not just one, and fails with
	 * ProductNotLinked when there is none.
	 */
	public void unlinkProduct(String jid, String productId) throws FastTrackException{
		try {
    	Collection usages = ProductUsageUtil.getLocalHome().findByJidProductId(jid, productId);
    	if (usages.isEmpty())
    	{
    		throw new ProductException.ProductNotLinked(productId,jid);
    	}
    	else
    	{
    		Iterator iter=usages.iterator();
    		while (iter.hasNext())
    		{
    			ProductUsage pu=(ProductUsage)iter.next();
    			pu.remove();
    		}
    	}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to unlink product from job", e, getSessionContext());
		}
  }

	/**
	 * The result starts as the job's loadJob collection, then gets one ProductPartValueObject per
	 * part, and ends with the ProductValueObject itself.
	 */
	public Collection loadProduct(String jid) throws FastTrackException{
		try
		{
			Product product;
			try {
				product = ProductUtil.getLocalHome().findByPrimaryKey(jid);
			} catch (FinderException e) {
				// Turns the finder failure into ProductNotFound, which the outer catch then wraps
				// like any other error.
				throw new ProductException.ProductNotFound(jid);
			}

			Collection col = JobManagerServiceUtil.getHome().create().loadJob(jid);

			Collection pp = product.getTheProductPart();
			Iterator iter = pp.iterator();
			while (iter.hasNext())
			{
				ProductPartValueObject ppvo=new ProductPartValueObject((ProductPart)iter.next());
				col.add(ppvo);
			}
			col.add(new ProductValueObject(product));
			return col;
		}
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to load product info", e, getSessionContext());
		}
	}

  /**
   * Matching is a plain substring test, so an empty filter matches every product; a size of zero
   * or less returns an empty list.
   */
  public Collection listProducts(String jid, String filter, int from, int size) throws FastTrackException{
  	try {
	    LinkedList col=new LinkedList();
	    int i=0;
	    Iterator iter=ProductUtil.getLocalHome().findAll().iterator();
	    // i counts matches, including those before from, and the loop ends once size matches
	    // starting at from have been collected, e.g. from=10, size=20 gives at most 20 products.
	    while (iter.hasNext() && i-from<size)
	    {
	    	Product product=(Product)iter.next();
	      if (product.getName().indexOf(filter)>=0)
	      {
		      // i is post-incremented, so the match numbered i is kept once i reaches from; with
		      // from=2 the first two matches are skipped and the third is the first one added.
		      if (i++>=from)
		      {
		      	col.add(new ProductValueObject(product));
		      }
	      }
	    }
	    return col;
  	} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to list products", e, getSessionContext());
		}
  }

	/**
	 * Passes deleteAnyway as false, so a product that still has usages fails with ProductInUse.
	 */
	public void removeProduct(String productId) throws FastTrackException{
		try {
      removeProduct(productId, false);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(productId, "Unable to remove product", e, getSessionContext());
		}
  }

  public void removeProduct(String productId, boolean deleteAnyway) throws FastTrackException{
    try {
			//find product or exception
			Product product;
			try {
				product = ProductUtil.getLocalHome().findByPrimaryKey(productId);
			} catch (FinderException e) {
				throw new ProductException.ProductNotFound(productId);
			}

      Collection usages = product.getTheProductUsage();
      // Usages are deleted only when deleteAnyway is set; otherwise any existing usage stops the
      // removal before anything is changed.
      if (!usages.isEmpty()) {
        if (deleteAnyway) {
          Iterator iter = CMR.RWCopy(usages).iterator();
          while (iter.hasNext()) {
            ProductUsage pu = (ProductUsage)iter.next();
            pu.remove();
          }
        } else {
          throw new ProductException.ProductInUse(productId);
        }
      }
      // The product itself is removed through the job manager, using the product id as the job id.
      LookupMgr.getJobManagerLocal().removeJob(productId, true);
    }
    catch (Exception e) {
      throw FastTrackException.rollbackAndCreateException(productId, "Unable to remove product", e, getSessionContext());
    }
   }

	/**
	 * When several products share the name, a warning is logged and the first one the finder
	 * returns is used.
	 */
	public Product getProductLocal(String jid, String name) throws FastTrackException{
		try {
      Collection prodCol=ProductUtil.getLocalHome().findByName(name);
      if (prodCol.isEmpty())
      {
      	throw new ProductException.ProductNameNotFound(name);
      }
      else if (prodCol.size()>1)
      {
      	logger.warn("Multiple products found for name "+name);
      }
      return (Product)prodCol.iterator().next();
    } catch (Exception e) {
    	throw FastTrackException.rollbackAndCreateException(jid, "Unable to find product", e, getSessionContext());
    }
	}

	public String getProduct(String jid, String name) throws FastTrackException{
    // Any lookup failure has already been wrapped and rolled back inside getProductLocal.
    return getProductLocal(jid,name).getId();
  }

	public String addProduct(String jid, String name, String description, String data) throws FastTrackException{
		try
		{
			//first check existing name...
      Collection prodCol=ProductUtil.getLocalHome().findByName(name);
	    // Names must be unique, and the check runs before creation so a duplicate name never
	    // creates a product.
	    if (!prodCol.isEmpty())
	    {
	    	throw new ProductException.ProductNameExists(name);
	    }

	    //now create
      Product p=ProductUtil.getLocalHome().create(name, description, data);

      //create a product usage if needed
      String creatorId=jid;
      // With a null jid the product is created without any usage, so it is linked to no job.
      if (creatorId!=null)
      {
        ProductUsageUtil.getLocalHome().create(creatorId, new Date(), p);
      }
      return p.getId();
    }
    catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to add product", e, getSessionContext());
		}
  }

	/**
	 * Only part ids 1 and 2 pass the check; the pages for the part are then created from the given
	 * TURL with the two-page slot interval.
	 */
	public void addProductPart(String jid, int partId, BG_TURL turl, int twoPageSlotInterval) throws FastTrackException {
    try {
      assertValidProductPart(partId);
			PageManager.createPages(jid, turl, new Vector<>(),null, null, true,true,new FTDPageInfo(jid), partId, twoPageSlotInterval);
		}
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to add product part", e, getSessionContext());
		}
	}

  public void removeProductPart(String jid, int productPartId) throws FastTrackException {
    try {
      assertValidProductPart(productPartId);
      // The false argument makes this a pure lookup, and a null result is reported as
      // UnexistingProductPart.
      ProductPart productPart = PageManager.getOrCreateProductPart(jid,productPartId, false);
      if (productPart == null) {
        throw new ProductException.UnexistingProductPart(jid, productPartId);
      }

      // Incoming files are gathered from the part's pages before productPart.remove(), while the
      // part and its pages are still in place.
      HashSet fileSet = new HashSet();
      Iterator iterator = productPart.getThePage().iterator();
      while (iterator.hasNext()) {
        Page page = (Page)iterator.next();
        fileSet.add(page.getTheLayer().getTheIncomingFile());
      }

      productPart.remove();
      removeUnusedFiles(jid, fileSet);
    }
    catch (Exception e) {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to add product part", e, getSessionContext());
    }
  }

  /**
   * An incoming file is deleted only when none of the pages on any of its layers still has a
   * product part; the scan stops at the first such page.
   */
  private void removeUnusedFiles(String jid, Collection fileCollection) throws Exception {
    Iterator incomingFileIterator = fileCollection.iterator();
    while (incomingFileIterator.hasNext()) {
      IncomingFile incomingFile = (IncomingFile)incomingFileIterator.next();
      // check if there's at least one page on one layer that still refers to a product part
      boolean incomingFileReferenced = false;
      Iterator layerIterator = incomingFile.getTheLayer().iterator();
      while (layerIterator.hasNext() && !incomingFileReferenced) {
        Layer layer = (Layer)layerIterator.next();
        Iterator pageIterator = layer.getThePage().iterator();
        while (pageIterator.hasNext() && !incomingFileReferenced) {
          Page page = (Page)pageIterator.next();
          if (page.getTheProductPart() != null) {
            incomingFileReferenced = true;
          }
        }
      }
      if (!incomingFileReferenced) {
        LookupMgr.getFileManagerLocal().removeIncomingFileStructure(jid, incomingFile);
      }
    }
  }

  /**
   * Accepts exactly 1 and 2; any other id, such as 0 or 3, throws UnknownProductPart.
   */
  private void assertValidProductPart(int productPart) throws ProductException.UnknownProductPart {
    switch ( productPart ) {
      case 1:
      case 2:
        break;
      default: throw new ProductException.UnknownProductPart(productPart);
    }
  }

	public void ejbCreate() throws CreateException {
    // default implementation does nothing
  }

  public void ejbPostCreate() throws CreateException {
    // default implementation does nothing
  }

  public void ejbRemove() {
    // default implementation does nothing
  }

  public void ejbPassivate() {
    // default implementation does nothing
  }

  public void ejbActivate() {
    // default implementation does nothing
  }

  /**
   * Keeps the context that the error paths later use for rollback.
   */
  public void setSessionContext(SessionContext context) {
  	//store the default context
    this.iSessionContext = context;
  }

  protected SessionContext getSessionContext() {
    return this.iSessionContext;
  }
}
