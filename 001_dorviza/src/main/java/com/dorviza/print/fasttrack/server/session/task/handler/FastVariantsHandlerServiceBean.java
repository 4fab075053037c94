/*
 * Keeps a job's page model in step with fast-variants tasks run by an outside task manager, acting
 * only on task events for the job named by jid. taskStarted records a running task-history entry
 * for the pages of the normalized files behind the ticket's inputs. taskFinished walks the pages
 * of the single input's normalized file, optionally filtered by a page range. For the splitter
 * task it builds or reuses master and variant pages and then moves page assignments through
 * reassign. For any other task it builds one difference page per output. During one call, an
 * output-file cache, a set of pages to trash and a set of touched slot layers are shared by every
 * page iteration, and all three are settled only after the loop ends.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxyUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.LayerUtil;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.NormalizedFileUtil;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageAssignmentUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageUtil;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class FastVariantsHandlerServiceBean implements SessionBean 
{
	/**
	 * The logging category comes from the FastVariantsHandlerService class name, not from this
	 * bean class.
	 */
	protected Logger logger = Logger.getLogger(FastVariantsHandlerService.class.getName());;
	
	/**
	 * Stored by setSessionContext and handed to FastTrackException.rollbackAndCreateException
	 * whenever a task event fails.
	 */
	protected SessionContext iSessionContext = null;
	
	/**
	 * taskFinished compares the ticket's TaskName with this value to pick the splitter branch;
	 * every other task name takes the difference-output branch.
	 */
	private String getSplitterTicket() throws Exception
	{
		return "batchbrix.fastvariants";
	}
	
	/**
	 * Check if the given page/layer is being used by a proof.
	 * In case the page/layer is being used by an impose proof, 
	 * remove this proof and put the page/layer on the proof instead.
	 * @param layer The page/layer to check
	 * @throws Exception
	 */
	private void checkForImposeProofs(PageSlotLayer layer, Set set) throws Exception
	{
		// A null layer is ignored, so callers may pass slot layers without checking them first.
		if(layer==null)
			return;
		// Walks every proof page that references this slot layer, reaching the owning proof set
		// through its proof file set.
		Iterator prplIt = layer.getTheProofPage().iterator();
		while( prplIt.hasNext() )
		{
			ProofPage prpl = (ProofPage) prplIt.next();
			ProofSet ps = prpl.getTheProofFileSet().getTheProofSet();
			if(ps.getImpFileProxy()!=null) // Page/layer is being used in an impose proof
			{
				// Clearing the imposed proxy takes the whole proof set off imposition. The loops
				// below then turn every proof page of every file set in that set from a slot-layer
				// reference into a direct page reference.
				ps.setImpFileProxy(null);
				Iterator ffsIt = ps.getTheProofFileSet().iterator();
				while( ffsIt.hasNext() )
				{
					ProofFileSet fps = (ProofFileSet) ffsIt.next();
					Iterator prpIt = fps.getTheProofPage().iterator();
					while( prpIt.hasNext() )
					{
						ProofPage pp = (ProofPage) prpIt.next();
						if(pp.getThePageSlotLayer()!=null)
						{
							// The proof keeps the page that is assigned now. Callers run this
							// before they change the assignment, so the proof is not moved along
							// with it.
							pp.setThePage(pp.getThePageSlotLayer().getThePageAssignment().getThePage());
							pp.setThePageSlotLayer(null);
						}
					}
				}
			}
		}
	}
	
	/**
	 * For each assignment of fromPage placed on a non-background imposition layer that has a
	 * background layer, toImpLayer takes over the assignment in place. fromImpLayer gets a new
	 * assignment on the matching background slot layers, but only when every one of them is free.
	 * taskFinished passes the variant as toImpLayer and the master as fromImpLayer, and either one
	 * may be null to skip its half. Every slot layer it touches is added to updatedLayers.
	 */
	private void reassign(String jid, Page fromPage, Page toImpLayer, Page fromImpLayer, HashSet updatedLayers) throws Exception
	{
		Iterator foundAssignments = fromPage.getThePageAssignment().iterator();
		while( foundAssignments.hasNext() )
		{
			PageAssignment pas = (PageAssignment) foundAssignments.next();
			// An assignment that is not placed on any slot layer has nothing to move.
			if(pas.getThePageSlotLayer().isEmpty())
				continue;
			// The imposition layer of the first slot layer decides for the whole assignment.
			ImpositionLayer il = ((PageSlotLayer)pas.getThePageSlotLayer().iterator().next()).getTheImpositionLayer();
			// Assignments already on a background layer are left as they are, so only foreground
			// placements are split.
			if( il!=null && (!LookupMgr.getUseCaseManagerLocal().isBackgroundLayerLocal(jid, il)) )
			{
				ImpositionLayer bkgLayer = LookupMgr.getUseCaseManagerLocal().getBackgroundLayerLocal(jid, il.getTheImposition());
				// With no background layer in this imposition there is no place for the master, so
				// the assignment is not retargeted to the variant either.
				if (bkgLayer == null)
					continue;
				if(toImpLayer!=null)
				{
					Iterator plIt = pas.getThePageSlotLayer().iterator();
					while( plIt.hasNext() )
					{
						PageSlotLayer layer = (PageSlotLayer) plIt.next();
						// Impose proofs are released before the retarget, so those proofs keep
						// showing the old page.
						checkForImposeProofs(layer, updatedLayers);
					}
					// The assignment keeps its slot layers and now points at the new page, so the
					// variant takes the original page's positions.
					pas.setThePage(toImpLayer);
					updatedLayers.addAll(pas.getThePageSlotLayer()); // so they all catch the update
				}
				if(fromImpLayer!=null)
				{
					Vector layers = new Vector();
					// All or nothing: the master is placed only if every slot layer of the
					// assignment has a usable background partner.
					boolean append = true;
					Iterator plIt = pas.getThePageSlotLayer().iterator();
					while( append && plIt.hasNext() )
					{
						PageSlotLayer layer = (PageSlotLayer) plIt.next();
						PageSlotLayer newLayer = null;
						// Searches the sibling slot layers in the same page slot for the one on
						// this imposition's background layer.
						Iterator bkgPlIt = layer.getThePageSlot().getThePageSlotLayer().iterator();
						while( bkgPlIt.hasNext() )
						{
							PageSlotLayer bkgPl = (PageSlotLayer) bkgPlIt.next();
							if( bkgLayer.equals(bkgPl.getTheImpositionLayer()) )
							{
								newLayer = bkgPl;
								break;
							}
						}
						// The background partner must exist, must hold no page and must not be
						// marked blank. For example, with two slot layers where the second partner
						// already holds a page, no master assignment is made at all.
						if( (newLayer==null) || (newLayer.getThePageAssignment().getThePage()!=null) || newLayer.getThePageAssignment().getBlank() )
						{
							append = false;
							break;
						}
						layers.add(newLayer);
					}
					if(append)
					{
						Enumeration lyEnum = layers.elements();
						while(lyEnum.hasMoreElements())
						{
							PageSlotLayer layer = (PageSlotLayer) lyEnum.nextElement();
							checkForImposeProofs(layer, updatedLayers);
							// A background slot layer that is the only member of its empty
							// assignment takes that assignment with it. Otherwise it is only
							// unlinked, so the other members keep their assignment.
							if(layer.getThePageAssignment().getThePageSlotLayer().size()==1)
								layer.getThePageAssignment().remove();
							else
								layer.setThePageAssignment(null);
						}
						// One new assignment binds the master page to all collected background
						// slot layers at once.
						PageAssignment newPas = PageAssignmentUtil.getLocalHome().create(jid, false); 
						newPas.setThePage(fromImpLayer);
						newPas.setThePageSlotLayer(layers);
						updatedLayers.addAll(layers); // so they all catch the update
					}
				}
			}
		}
	}

	/**
	 * Runs once per task id: a second start event finds the existing history entry and returns at
	 * once.
	 */
	public void taskStarted(String jid, AT_TTicket uTicket) throws FastTrackException {
		try{
			TaskHistory th = LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(jid,uTicket.TaskID());
			if(th!=null)
				return;
			
			Vector inputs = uTicket.Inputs();
			
			//Add the task to affected pages for all the inputs
			if(inputs!=null&&!inputs.isEmpty()){
				// The set removes duplicate pages that are reached through several inputs or
				// proxies.
				HashSet pageIds = new HashSet();
				Enumeration inEnum = inputs.elements();
				while(inEnum.hasMoreElements()){
					BG_TURL currentURL = (BG_TURL) inEnum.nextElement();
					// One URL may match several proxies; proxies without a normalized file add no
					// pages.
					Iterator proxies = FileProxyUtil.getLocalHome().findByJidUrl(jid,currentURL.toString()).iterator();
					while(proxies.hasNext()){
						FileProxy current = (FileProxy) proxies.next();
						NormalizedFile nf = current.getTheNormalizedFile();
						if(nf==null)
							continue;
						Iterator pages = nf.getThePage().iterator();
						while(pages.hasNext()){
							Page p = (Page) pages.next();
							pageIds.add(p.getId());
						}
					}
				}
				// When no pages are found, no history entry is written at all.
				if(!pageIds.isEmpty()){
					th = LookupMgr.getTaskHistoryManagerLocal().addTaskLocal(jid,uTicket.TaskID(),"Task",FastTrackConstants.TASK_STATUS_RUNNING,uTicket.UserName());
					LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(jid,th,"Page",pageIds,false);
				}
			}
		}catch(Exception e){
			// Any failure, including a failed lookup, is wrapped together with the session context
			// so the work can be rolled back.
			throw FastTrackException.rollbackAndCreateException(jid,"Unable to handle fast variants event.",e,getSessionContext());
		}
	}

	/**
	 * Returns true on every path that does not throw, including the early exits for tickets
	 * without exactly one input or without outputs.
	 */
	public boolean taskFinished(String jid, AT_TTicket uTicket,boolean success) throws FastTrackException {
		try
		{
			//assume there is one input only
			if( uTicket.Inputs().size()!=1 )
				return true;
			
			// check the pages property (if value of pages = 1 the value of pages range is irrelevant)
			BG_TURL inputURL = (BG_TURL) uTicket.Inputs().firstElement(); 
			
		    // inputAllPages holds only when "inputpages" is an Integer equal to 1. When it is
		    // absent or holds any other value, the range filter is used.
		    Hashtable taskParams = uTicket.Parameters();
		    boolean inputAllPages =  taskParams.containsKey("inputpages") && new Integer(1).equals(taskParams.get("inputpages"));
		    
			// A null value means no filter. Otherwise entries are matched against normalized page
			// names, and their positions become the new normalized indexes.
			Vector pageNumbers = null;
			if(!inputAllPages){
				String pagelist = (String) taskParams.get("inputpagesrange");
				// A missing range is passed on as an empty string, not as null.
				if(pagelist==null)
					pagelist = "";
				pageNumbers = LookupMgr.getPageManagerLocal().pagelist2pageNumbers(jid,pagelist);
			}
				
			//Check for normalized files
			if(uTicket.Outputs()==null||uTicket.Outputs().isEmpty()){
				// With no outputs, nothing is built and the task history is left unchanged.
				return true;
			}

			// Maps an output URL to its normalized file. An output shared by many input pages is
			// therefore looked up, its proofs invalidated and its old pages trashed only once per
			// call.
			Hashtable nFiles = new Hashtable();
			// Holds the pages of output files left over from earlier runs. Pages matched again are
			// taken out and survive, and whatever remains is deleted after the loop.
			HashSet trashedPages = new HashSet();
			// Collected from every branch and handed at the end to the delivered-separations
			// update and to the plate outdating.
			HashSet updatedLayers = new HashSet(); // of pageslot layers
			// Ids of the pages recorded in the task history, both input pages and the pages built
			// from them.
			HashSet taskElements = new HashSet();

			/**
			 * Find out the incoming file of corresponding pages, if any.
			 */
			Iterator proxies = FileProxyUtil.getLocalHome().findByJidUrl(jid,inputURL.toString()).iterator();
			// Only proxies with a normalized file that has pages and an incoming file are used;
			// any other proxy is skipped with a trace message.
			while(proxies.hasNext()){
				FileProxy current = (FileProxy) proxies.next();
				// only interested if there is a normalized file for the input file.
				if(current.getTheNormalizedFile()==null){
					continue;
				}else{
					logger.trace("-- normalized file for input file "+inputURL+" found");
				}
				NormalizedFile nf = current.getTheNormalizedFile();
				boolean hasPages = !nf.getThePage().isEmpty();
				
				if( !hasPages ) // Only interested if there are pages for this normalized file
				{
					logger.trace("  -- but it has no pages");
					continue;
				}
				
				// The incoming file is reached through the layer of the first page only; the new
				// master, variant or difference layers are hung on it.
				Layer lyrin = ((Page)nf.getThePage().iterator().next()).getTheLayer();
				IncomingFile inc = (lyrin==null) ? null : lyrin.getTheIncomingFile();
				if(inc==null)
				{
					logger.trace("  -- but it has no incoming file");
					continue;
				}
								
				Iterator pages = nf.getThePage().iterator();
				while(pages.hasNext())
				{
					Page np = (Page) pages.next();							
					// skip pages not needed based on the pageslist parameter
					if ((pageNumbers != null) && (!pageNumbers.contains(np.getNormalizedPageName()))) {
						continue;
					}
					logger.trace("  -- page "+np.getNormalizedPageName()+" found");

					/**
					 * Update the corresponding normalized page and incoming page (master and blank layer).
					 */
					np.notifyUpdate();
					// The input page itself is recorded in the history as well as the pages built
					// from it.
					taskElements.add(np.getId());
					
					if(uTicket.TaskName().equals(getSplitterTicket())) // Variants splitter ?
					{
						// Stays 0, which means master only, unless the parameters below say
						// otherwise.
						int kPartSectionBitmap = 0;
						
						/*						   
						 * Resolve KeepPart at runtime:
						 * without the keeppart parameter, the ExtractMaster
						 * and ExtractVariant flags are translated 
						 * into a bitmap flag value.
						 */
						if( uTicket.Parameters().get("keeppart")==null )
						{
							Boolean extractMaster = (Boolean) uTicket.Parameters().get("ExtractMaster");
							Boolean extractVariant = (Boolean) uTicket.Parameters().get("ExtractVariant");
							// The ticked boxes map to the keeppart values: master and variant give 2,
							// master alone gives 0, variant alone gives 1, and neither gives 0.
							if(extractMaster) 
								{if(extractVariant) kPartSectionBitmap = 2; else kPartSectionBitmap = 0;}
							else if(extractVariant) 
								{kPartSectionBitmap = 1;} 
							else // none was checked on the client side, so select the master
								{kPartSectionBitmap = 0;}
						}
						else // if possible just get the keepPart param
						{
							// Read through Number so that any numeric boxed type is accepted.
							kPartSectionBitmap = ((Number) uTicket.Parameters().get("keeppart")).intValue();
						}

						// Either URL stays null when the chosen value names no output of that
						// kind.
						BG_TURL urlMaster = null;
						BG_TURL urlVariant = null;
						
						// Value 0 takes output 0 as the master. Value 1 takes output 0 as the
						// variant. Value 2 takes output 0 as the master and output 1, when
						// present, as the variant. Any other value leaves both URLs null, so no
						// master or variant page is built and reassign neither moves nor creates
						// assignments.
						switch(kPartSectionBitmap) 
						{
						case 0 : urlMaster = (BG_TURL) uTicket.Outputs().elementAt(0); break;
						case 1 : urlVariant = (BG_TURL) uTicket.Outputs().elementAt(0); break;
						case 2 : 
							urlMaster = (BG_TURL) uTicket.Outputs().elementAt(0);
							urlVariant = (uTicket.Outputs().size()<2) ? null : (BG_TURL) uTicket.Outputs().elementAt(1);
							break;
						}

						NormalizedFile thisNF;
						Page masterPage = null;
						Page variantPage = null;
						// The input page whose content is split; its names, indexes, size and
						// margins are copied onto the new pages.
						Page diffPage = np;
								
						if(urlMaster!=null) 
						{
							// An output already handled earlier in this call is reused from the
							// cache and is not trashed again.
							NormalizedFile mNF = (NormalizedFile) nFiles.get(urlMaster);
							if( mNF == null )
							{
								// Takes the first proxy for the URL that already has a normalized
								// file.
								Iterator mProxies = FileProxyUtil.getLocalHome().findByJidUrl(jid,urlMaster.toString()).iterator();
								while(mProxies.hasNext())
								{
									FileProxy cProxy = (FileProxy) mProxies.next();
									if(cProxy.getTheNormalizedFile()!=null)
									{
										mNF = cProxy.getTheNormalizedFile();
										break;
									}
								}
								if( mNF != null )
								{
									// The file exists from an earlier run: its related proofs are
									// invalidated and all its pages are queued for trashing. Pages
									// matched below are rescued from that queue.
									Iterator pgsIt = mNF.getThePage().iterator();
									while( pgsIt.hasNext() )
										LookupMgr.getPageManagerLocal().invalidateRelatedProofs(jid,(Page)pgsIt.next());
									trashedPages.addAll(mNF.getThePage());
									LookupMgr.getFileManagerLocal().reCreateProxyLocal(jid,mNF.getTheFileProxy());
								}
								else
								{
									// There is no earlier file, so a proxy is obtained for the URL
									// and a new normalized file is attached to it.
									FileProxy proxy = LookupMgr.getFileManagerLocal().getFileProxyLocal(jid,urlMaster,true);
									mNF = NormalizedFileUtil.getLocalHome().create(jid, Boolean.valueOf(false));
									mNF.setTheFileProxy(proxy);
								}
								nFiles.put(urlMaster, mNF);
							}
									
							Layer mLayer = null;
							// If the incoming file has several master layers, the last one found
							// is used; when it has none, one named "master" is created.
							Iterator lyIt = inc.getTheLayer().iterator();
							while( lyIt.hasNext() )
							{
								Layer l = (Layer) lyIt.next();
								if(l.getType()==FastTrackConstants.LAYER_TYPE_MASTER)
									mLayer = l;
							}
							if(mLayer==null)
							{
								mLayer = LayerUtil.getLocalHome().create(jid, null, "master", FastTrackConstants.LAYER_TYPE_MASTER, inc);
							}

							// Looks for a master page with the same normalized name. A match is
							// re-indexed and rescued from trash, and its placed slot layers are
							// flagged for update.
							Iterator pgsIt = mLayer.getThePage().iterator();
							while( pgsIt.hasNext() )
							{
								Page mp = (Page) pgsIt.next();
								if( diffPage.getNormalizedPageName().equals(mp.getNormalizedPageName()) )
								{
									masterPage = mp;
									// With a range filter, the index is the name's position in the
									// list, for example 0 for the first entry. Without a filter,
									// the input page's index is copied.
									masterPage.setNormalizedPageIndex( pageNumbers==null ? diffPage.getNormalizedPageIndex() : pageNumbers.indexOf(diffPage.getNormalizedPageName()));
									trashedPages.remove(masterPage);
									Iterator pasIt = mp.getThePageAssignment().iterator();
									while( pasIt.hasNext() )
									{
										PageAssignment pa = (PageAssignment) pasIt.next();
										Iterator plsIt = pa.getThePageSlotLayer().iterator();
										while( plsIt.hasNext() )
										{
											PageSlotLayer psl = (PageSlotLayer) plsIt.next();
											psl.notifyUpdate();
											updatedLayers.add(psl);
										}
									}
								}
							}
							// No earlier master page exists, so one is created in the output's
							// normalized file on the master layer from the input page's geometry.
							if( masterPage == null )
								masterPage = PageUtil.getLocalHome().create(
																jid,
																null,
																diffPage.getIncomingPageName(),
																diffPage.getNormalizedPageName(),
																diffPage.getIncomingPageIndex(),
																pageNumbers==null ? diffPage.getNormalizedPageIndex() : pageNumbers.indexOf(diffPage.getNormalizedPageName()),
																0,null,null,null,
																diffPage.getVSize(), diffPage.getHSize(),
																diffPage.getTopMargin(), diffPage.getBottomMargin(),
																diffPage.getLeftMargin(), diffPage.getRightMargin(),
																null, null, null, mNF, mLayer);
							thisNF = masterPage.getTheNormalizedFile();
							// Removes the master page's normalized file when that file now holds
							// no pages.
							if( (thisNF!=null) && (thisNF.getThePage().isEmpty()) ) // Clean up
								LookupMgr.getFileManagerLocal().removeNormalizedFileLocal(jid,thisNF);
							taskElements.add(masterPage.getId());
						}
							
						// Mirrors the master block, but uses the variant URL, variant layer type
						// and layer name "variant".
						if(urlVariant!=null) 
						{
							NormalizedFile vNF = (NormalizedFile) nFiles.get(urlVariant);
							if( vNF == null )
							{
								Iterator vProxies = FileProxyUtil.getLocalHome().findByJidUrl(jid,urlVariant.toString()).iterator();
								while(vProxies.hasNext())
								{
									FileProxy cProxy = (FileProxy) vProxies.next();
									if(cProxy.getTheNormalizedFile()!=null)
									{
										vNF = cProxy.getTheNormalizedFile();
										break;
									}
								}
								if( vNF != null )
								{
									Iterator pgsIt = vNF.getThePage().iterator();
									while( pgsIt.hasNext() )
										LookupMgr.getPageManagerLocal().invalidateRelatedProofs(jid,(Page)pgsIt.next());
									trashedPages.addAll(vNF.getThePage());
									LookupMgr.getFileManagerLocal().reCreateProxyLocal(jid,vNF.getTheFileProxy());
								}
								else
								{
									FileProxy proxy = LookupMgr.getFileManagerLocal().getFileProxyLocal(jid,urlVariant,true);
									vNF = NormalizedFileUtil.getLocalHome().create(jid, Boolean.valueOf(false));
									vNF.setTheFileProxy(proxy);
								}
								nFiles.put(urlVariant, vNF);
							}
								 
							Layer vLayer = null;
							Iterator lyIt = inc.getTheLayer().iterator();
							while( lyIt.hasNext() )
							{
								Layer l = (Layer) lyIt.next();
								if(l.getType()==FastTrackConstants.LAYER_TYPE_VARIANT)
									vLayer = l;
							}
							if(vLayer==null)
							{
								vLayer = LayerUtil.getLocalHome().create(jid, null, "variant", FastTrackConstants.LAYER_TYPE_VARIANT, inc); 
							}

							Iterator pgsIt = vLayer.getThePage().iterator();
							while( pgsIt.hasNext() )
							{
								Page mp = (Page) pgsIt.next();
								if( diffPage.getNormalizedPageName().equals(mp.getNormalizedPageName()) )
								{
									variantPage = mp;
									// Uses the same index rule as for the master page.
									variantPage.setNormalizedPageIndex( pageNumbers==null ? diffPage.getNormalizedPageIndex() : pageNumbers.indexOf(diffPage.getNormalizedPageName()));
									trashedPages.remove(variantPage);
									Iterator pasIt = mp.getThePageAssignment().iterator();
									while( pasIt.hasNext() )
									{
										PageAssignment pa = (PageAssignment) pasIt.next();
										Iterator plsIt = pa.getThePageSlotLayer().iterator();
										while( plsIt.hasNext() )
										{
											PageSlotLayer psl = (PageSlotLayer) plsIt.next();
											psl.notifyUpdate();
											updatedLayers.add(psl);
										}
									}
								}
							}
							if( variantPage == null )
								variantPage = PageUtil.getLocalHome().create(
																jid,
																null,
																diffPage.getIncomingPageName(),
																diffPage.getNormalizedPageName(),
																diffPage.getIncomingPageIndex(),
																pageNumbers==null ? diffPage.getNormalizedPageIndex() : pageNumbers.indexOf(diffPage.getNormalizedPageName()),
																0,null,null,null,
																diffPage.getVSize(), diffPage.getHSize(),
																diffPage.getTopMargin(), diffPage.getBottomMargin(),
																diffPage.getLeftMargin(), diffPage.getRightMargin(),
																null, null, null, vNF, vLayer);
							thisNF = variantPage.getTheNormalizedFile();
							if( thisNF != null && thisNF.getThePage().isEmpty() ) // Clean up
								LookupMgr.getFileManagerLocal().removeNormalizedFileLocal(jid,thisNF);
							taskElements.add(variantPage.getId());
						
						}	
						// The variant takes the original page's slots and the master moves to the
						// background slots. A null page, for example when keeppart gives one
						// output only, skips that half.
						reassign(jid, diffPage, variantPage, masterPage, updatedLayers);
					}
					else // Other tasks not splitter
					{
						// Every output of a non-splitter task becomes a difference page for this
						// input page on the incoming file's difference layer. Each page is found
						// by normalized name or created, just as the master pages are.
						Page mp1 = np;
						Page differencePage = null;
						
						Enumeration outputs = uTicket.Outputs().elements();
						while(outputs.hasMoreElements())
						{
							BG_TURL diffURL = (BG_TURL) outputs.nextElement();
								
							// Uses the same cache, proof invalidation and trashing rules as the
							// splitter outputs.
							NormalizedFile dNF = (NormalizedFile) nFiles.get(diffURL);
							if( dNF == null )
							{
								Iterator dProxies = FileProxyUtil.getLocalHome().findByJidUrl(jid,diffURL.toString()).iterator();
								while(dProxies.hasNext())
								{
									FileProxy cProxy = (FileProxy) dProxies.next();
									if(cProxy.getTheNormalizedFile()!=null)
									{
										dNF = cProxy.getTheNormalizedFile();
										break;
									}
								}
								if( dNF != null )
								{
									Iterator pgsIt = dNF.getThePage().iterator();
									while( pgsIt.hasNext() )
										LookupMgr.getPageManagerLocal().invalidateRelatedProofs(jid,(Page)pgsIt.next());
									trashedPages.addAll(dNF.getThePage());
									LookupMgr.getFileManagerLocal().reCreateProxyLocal(jid,dNF.getTheFileProxy());
								}
								else
								{
									FileProxy proxy = LookupMgr.getFileManagerLocal().getFileProxyLocal(jid,diffURL,true);
									dNF = NormalizedFileUtil.getLocalHome().create(jid, Boolean.valueOf(false));
									dNF.setTheFileProxy(proxy);
								}
								nFiles.put(diffURL, dNF);
							}
						 
							Layer dLayer = null;
							Iterator lyIt = inc.getTheLayer().iterator();
							while( lyIt.hasNext() )
							{
								Layer l = (Layer) lyIt.next();
								if(l.getType()==FastTrackConstants.LAYER_TYPE_DIFFERENCE)
									dLayer = l;
							}
							if(dLayer==null)
							{
								dLayer = LayerUtil.getLocalHome().create(jid, null, "difference", FastTrackConstants.LAYER_TYPE_DIFFERENCE, inc); 
							}

							Iterator pgsIt = dLayer.getThePage().iterator();
							while( pgsIt.hasNext() )
							{
								Page mp = (Page) pgsIt.next();
								if( mp1.getNormalizedPageName().equals(mp.getNormalizedPageName()) )
								{
									differencePage = mp;
									differencePage.setNormalizedPageIndex( pageNumbers==null ? mp1.getNormalizedPageIndex() : pageNumbers.indexOf(mp1.getNormalizedPageName()));
									trashedPages.remove(differencePage);
									Iterator pasIt = mp.getThePageAssignment().iterator();
									while( pasIt.hasNext() )
									{
										PageAssignment pa = (PageAssignment) pasIt.next();
										Iterator plsIt = pa.getThePageSlotLayer().iterator();
										while( plsIt.hasNext() )
										{
											PageSlotLayer psl = (PageSlotLayer) plsIt.next();
											psl.notifyUpdate();
											updatedLayers.add(psl);
										}
									}
								}
							}
							if( differencePage == null )
								differencePage = PageUtil.getLocalHome().create(
																jid,
																null,
																mp1.getIncomingPageName(),
																mp1.getNormalizedPageName(),
																mp1.getIncomingPageIndex(),
																pageNumbers==null ? mp1.getNormalizedPageIndex() : pageNumbers.indexOf(mp1.getNormalizedPageName()),
																0,null,null,null,
																mp1.getVSize(), mp1.getHSize(),
																mp1.getTopMargin(), mp1.getBottomMargin(),
																mp1.getLeftMargin(), mp1.getRightMargin(),
																null, null, null, dNF, dLayer);
							// Reuses dNF for the page's own normalized file, which is removed when
							// it has no pages.
							dNF = differencePage.getTheNormalizedFile();
							if( dNF!=null && dNF.getThePage().isEmpty() ) // Clean up
								LookupMgr.getFileManagerLocal().removeNormalizedFileLocal(jid,dNF);
							taskElements.add(differencePage.getId());
						}
					}
				}
			}

			// If taskStarted wrote no entry, one is created now with the ticket's final status;
			// otherwise only the status is updated. The collected page ids are then added.
			if(!taskElements.isEmpty()){
				TaskHistory th = LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(jid,uTicket.TaskID());
				if(th==null)
					th = LookupMgr.getTaskHistoryManagerLocal().addTaskLocal(jid,uTicket.TaskID(),"Task",uTicket.ExecutionStatus(),uTicket.UserName());
				else
					LookupMgr.getTaskHistoryManagerLocal().updateStatusLocal(jid,th,uTicket.ExecutionStatus());
				LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(jid,th,"Page",taskElements,true);
			}
			
			// Trash the pages and their assignments and slot/layer's that were not handled
			Iterator tpIt = trashedPages.iterator(); 
			while( tpIt.hasNext() )
			{
				Page tp = (Page) tpIt.next();
				
				// Every assignment of a page about to be removed is set to non-blank, and its slot
				// layers are flagged so the removal reaches separations and plates.
				Iterator pasIt = tp.getThePageAssignment().iterator();
				while( pasIt.hasNext() )
				{
					PageAssignment pa = (PageAssignment) pasIt.next();
					pa.setBlank(false);
					Iterator plsIt = pa.getThePageSlotLayer().iterator();
					while( plsIt.hasNext() )
					{
						PageSlotLayer psl = (PageSlotLayer) plsIt.next();
						psl.notifyUpdate();
						updatedLayers.add(psl);
					}
				}
				
				// Removed only after its assignments have been handled.
				tp.remove();
			}
			
			// Refreshes the ink table of each output normalized file used in this call, both
			// reused and newly created.
			Enumeration nfEnum = nFiles.elements();
			while(nfEnum.hasMoreElements()){
				NormalizedFile nf = (NormalizedFile)nfEnum.nextElement();
				LookupMgr.getPageManagerLocal().updateInkTableLocal(jid,nf);
			}
			
			// Separations and plate assignments are touched only when some slot layer changed.
			if( !updatedLayers.isEmpty() )
			{
				LookupMgr.getUseCaseManagerLocal().updateDeliveredSeparationsLocal(jid,updatedLayers);
				LookupMgr.getPlateManagerLocal().outdateAssignmentLocal(jid,updatedLayers);
			}
		}
		catch(Exception e)
		{
			// Any failure in the steps above ends the whole event with a rollback exception, so
			// none of the partial changes is reported as successful.
			throw FastTrackException.rollbackAndCreateException(jid,"Unable to handle fast variants event.",e,getSessionContext());
		}
		return true;
	}

	public void taskInit(String jid, AT_TTicket uTicket, TM_TProxy client) throws FastTrackException {
		//Nothing to do. Just wait for the taskFinished event.
	}

	/**
	 * Every call throws, so this handler is driven only by the taskStarted and taskFinished
	 * events.
	 */
	public AT_TTicket taskExecute(String jid, FastTrackContext theContext, AT_TTicket uTicket, TM_TProxy client) throws FastTrackException {
		throw FastTrackException.createException(jid,"Synchronous execution not supported",null);
	}

	/**
	 * Create the session bean.
	 */
	public void ejbCreate() throws CreateException {
	}
	
	public void ejbPostCreate() throws CreateException
	{
		
	}
	
	public void ejbRemove() 
	{
		
	}

	public void ejbPassivate() {
		
	}

	public void ejbActivate() {
		
	}

	/**
	 * Kept so that failing task events can reach the transaction through getSessionContext.
	 */
	public void setSessionContext(SessionContext sessionContext) {
		iSessionContext = sessionContext;
	}

	protected SessionContext getSessionContext() {
		return iSessionContext;
	}
}
