/*
 * Keeps the separations of each sheet side in step with the planned inks, the job inks and the
 * imposition's use case. The entry points either take an imposition, setting its use case and
 * variant ink and then rebuilding its job inks before walking print group, sheet and side, or take
 * a set of sheet sides and layers. Both paths end in the per-flat, per-layer update. That update
 * matches existing separations against the planned and job inks and sets their status. Before
 * delivery it also removes separations no longer needed whose plates were never ripped, and
 * creates separations for inks left unmatched, reusing or creating plates. A ServerContext carries
 * the job id and flat info through one run, and planning impositions are skipped.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.InkUtil;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.SeparationUtil;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackRuntimeException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.jboss.CMR;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.UseCaseLib;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

import org.jboss.logging.Logger;

public class UseCaseManager
{
	private static Logger logger = Logger.getLogger(UseCaseManager.class.getName());
	
	/**
	 * Resolves the sheet sides of the imposition through the entity convertor and runs the update
	 * for every side against every layer of the imposition. delivered is unboxed, so a null value
	 * throws once any side is found.
	 */
	public static void updateDeliveredSeparations(String jid,  
                                                 Imposition imposition,
                                                 FlatInfo flatInfo, 
                                                 Boolean delivered) 
		throws Exception
	{
        Collection col = LookupMgr.getEntityConvertorLocal().convertLocal(jid, imposition, 
        		Imposition.class.getSimpleName(), SheetSide.class.getSimpleName(), null);
		if (col == null || col.isEmpty())
			return;

		updateDeliveredSeparations(jid, col, imposition.getTheImpositionLayer(), 
				             flatInfo, delivered.booleanValue());
	}

	
	/**
	 * One ServerContext serves the whole run, so all sides and layers share the same job id and
	 * flat info. The update runs for each side crossed with each layer, so two sides and three
	 * layers give six calls.
	 */
	public static void updateDeliveredSeparations(String jid, 
			Collection col, Collection impositionLayers, FlatInfo flatInfo,
			boolean delivered) throws Exception
	{
		ServerContext sctx = new ServerContext(jid);
		sctx.setFlatInfo(flatInfo);
		Iterator  it = col.iterator();
		while (it.hasNext())
		{
        	SheetSide sheetSide = (SheetSide)it.next();
        	Iterator it2 = impositionLayers.iterator();
           	while (it2.hasNext())
        	{
        		ImpositionLayer impositionLayer = 
                    (ImpositionLayer)it2.next();
            	updateDeliveredSeparations(
            			sctx, sheetSide,impositionLayer, delivered);
        	}
		}
	}
	
	/** Applies the flags of sep onto commonFlags;
	 * <br> if commonFlags has bit 0x20 set and the status of sep has not, the bit is reset
	 * in the common flags.
	 * <br>In that case the error bits (0xe) of the status of sep are also
	 * applied to the common flags.
	 */
	private static int getCommonFlags(int commonFlags, Separation sep)
	{
		int status = sep.getStatus();
		{
			// For example, commonFlags 0x20 and status 0x06 give (0x20 ^ 0x20) | 0x06 = 0x06,
			// while a status of 0x27 leaves 0x20 unchanged.
			if ((commonFlags & 0x20) != 0 && (status & 0x20) == 0) 
			{
				// if the separation is reusable entirely, reset the bit of commonStatus 
				// and add the errors to the flag, so the realization can match with any errors
				commonFlags = (commonFlags ^ 0x20) | (status & 0xe);
			}
		}
		return commonFlags;
	}
	
	/**
	 * Runs the update without the deliver-time steps, so nothing is removed or created. Runtime
	 * exceptions pass through and checked ones are wrapped in FastTrackRuntimeException, so
	 * callers need no throws clause.
	 */
	public static void updateSeparationsDeliveredStatus(ServerContext sctx,
			SheetSide flat, ImpositionLayer layer)
	{
		try 
		{
			updateDeliveredSeparations(sctx, flat, layer, false);
		}
		catch (RuntimeException e)
		{
			throw(e); 
		}
		catch (Exception e) 
		{
		    throw new FastTrackRuntimeException(e);
		}
	}

	/**
	 * Each existing separation gets the common flags plus bit 1 when its ink is planned. With
	 * onBeforeDeliver, separations whose ink is neither planned nor a job ink may be removed, and
	 * each job or planned ink left unmatched gets a new separation.
	 */
	static public void updateDeliveredSeparations(ServerContext sctx,
            SheetSide flat, ImpositionLayer layer, boolean onBeforeDeliver)
            throws Exception
    {
		Collection<UnifiedInk> plannedInks = sctx.getInksOfFlat(flat, layer);	// plannedInks
		Collection<Separation> separations = sctx.getSeparationsOfFlat(flat, layer);
		
		HashSet<UnifiedInk> jobInks = getJobInks(layer.getTheImposition());
		// An imposition with no job inks counts as new, and only then are plates created for
		// separations that find no plate to reuse.
		boolean isNewIMP = jobInks.isEmpty();

		// get common status of existing realization separations and then modify it
		int commonFlags  = 0x20;
		// Starts from the reusable bit 0x20 and folds in only the first separation's status. With
		// no separations the value stays 0x20.
		for(Separation sep : separations) {
			commonFlags    = getCommonFlags(commonFlags, sep);        	
        	break; // only the first separation is taken            	
		}
		
		// If the bit survived, PlateManager recomputes the flags from the plates before delivery,
		// replacing the 0x20 default.
		if (onBeforeDeliver && (commonFlags & 0x20) != 0)
		{
			commonFlags  = PlateManager.computeStatus(sctx, flat, layer, null);
		}		
		
		// Iterates a copy because separations may be removed inside the loop.
		for(Separation sep : new LinkedList<Separation>(separations))
		{
            Ink ink = sep.getTheInk();
            if (ink == null) // no ink - nothing to do
            	continue;

            // A negative red value marks an ink with no colour yet. It takes the RGB of the equal
            // planned ink when that ink has a preview, and so does each matching plate ink that
            // also lacks colour. Each changed entity is then notified.
            if (ink.getR() < 0 && plannedInks.contains(new UnifiedInk(ink)))
            {
            	// copy RGB values
				UnifiedInk ui = new UnifiedInk(ink);
				// contains only tests equality, so the planned instance itself is looked up to
				// read its preview values.
				for(UnifiedInk plannedInk : plannedInks)
				{
					if (plannedInk.equals(ui))
					{ui = plannedInk; break;}
				}

				if (ui.hasPreview())
				{
					ink.setR(ui.getR());
					ink.setG(ui.getG());
					ink.setB(ui.getB());

					for(Plate plate : (Collection<Plate>) sep.getThePlate())
					{
						Ink plateInk = plate.getTheInk();
						if (plateInk != null && ui.equals(plateInk) && plateInk.getR() < 0)
						{plateInk.setR(ui.getR()); plateInk.setG(ui.getG()); plateInk.setB(ui.getB()); plate.notifyUpdate();}
					}
					sep.notifyUpdate();
				}
            }

            UnifiedInk ui = new UnifiedInk(ink);
    		// Removing the ink both tells whether it is planned and leaves in plannedInks only the
    		// planned inks that no existing separation matched.
    		boolean isPlanned = plannedInks.remove(ui);
    		logger.debug("removed " + ui + " " + isPlanned);

    		// The conditions run in order, and removing the ink from jobInks also marks it as
    		// matched. removeUnrippedPlates runs only when the ink is neither a job ink nor
    		// planned. It deletes each unripped plate as it goes, so some plates may be gone even
    		// when it returns false and the separation is kept.
    		if (onBeforeDeliver && ! jobInks.remove(new UnifiedInk(ink))  
    				            && ! isPlanned
    		    && removeUnrippedPlates(sctx.getJobId(), CMR.RWCopy(sep.getThePlate())))
    		{
                	sctx.remove(sep);
                	
                	// remove the ink of the separation as well
					sep.getTheInk().remove();
					sep.remove();
    		}
    		else
    		{
    			// For example, commonFlags 0x06 with a planned ink gives status 0x07, and an
    			// unplanned ink gives 0x06.
    			PlateManager.setSeparationStatus(sctx, sep, commonFlags | (isPlanned ? 1 : 0));
    		}
        }

        // remained inks are new ones to be added to the flat,
        // check if the plate exists and existing can be reused
		if (onBeforeDeliver)
		{
			// create new inks in IMP
			jobInks.addAll(plannedInks);
			// jobInks now holds the job inks no separation used plus the planned inks none
			// matched; an ink in both appears once. plannedInks is unchanged here, so contains
			// still marks which new separations are planned.
			for(UnifiedInk ui : jobInks)
            // Create a new Separation with the appropriate Ink, Flat, Layer
			// and Flags.
            {
              Separation sep = SeparationUtil.getLocalHome().create(
                   sctx.getJobId(),
                   commonFlags | (plannedInks.contains(ui) ? 1 : 0),
                   true, flat, layer, null,
                   InkUtil.getLocalHome().create(sctx.getJobId(),
                     ui.getName(), 
                     ui.getType(), 
                     ui.getAngle(), 
                     ui.getLineature(),
                     ui.getDotshape(), 
                     ui.getAttribute(), 
                     ui.getR(), 
                     ui.getG(), 
                     ui.getB(),
                     ui.getOriginalName()));
              
              sctx.add(sep);
              
              PlateManager.setSeparationStatus(sctx, sep, 
            		  commonFlags | (plannedInks.contains(ui) ? 1 : 0));
              
              // The use-case hiding set here is undone below if matching plates are found.
              if (hiddenByUseCase(sctx, sep)) 
              {
                sep.setVisible(false);
              }

              // Collects plates of the flat that carry some separation with this ink and some
              // separation on this layer. The two need not be the same separation.
              Vector<Plate> plates = new Vector<Plate>();
              Iterator  itPlate = flat.getThePlate().iterator();
              while(itPlate.hasNext())
              {
                  Plate plate = (Plate)itPlate.next();
                  boolean inkFound = false;
                  boolean layerFound = false;
                  Iterator itSep = plate.getTheSeparation().iterator();
                  while(itSep.hasNext())
                  {
                      Separation s = (Separation)itSep.next();
                      if (ui.equals(new UnifiedInk(s.getTheInk())))
                      {
                          inkFound = true;
                      }

                      if (layer.equals(s.getTheImpositionLayer()))
                      {
                          layerFound = true;
                      }
                  }

                  if (layerFound && inkFound)
                  {
                      plates.add(plate);
                  }
              }

              // Reusing plates makes the separation visible and clears any replacement, whatever
              // the use case decided above.
              if (!plates.isEmpty())
              {
                  sep.setVisible(true);
                  sep.setReplacedBy(null);
                  sep.setThePlate(plates);
                  continue;
              }

              // Otherwise a plate is created only for a new imposition; for an existing one the
              // separation stays without a plate.
              if (isNewIMP) // plates are only created for a new IMP
            	  LookupMgr.getPlateManagerLocal().createPlateOfSeparation(
            			  sctx.getJobId(), sep.getId());
            }
        }
    }

	/**
	 * Wraps each of the imposition's job inks as a UnifiedInk, and inks equal as UnifiedInk
	 * collapse into one entry.
	 */
	static HashSet<UnifiedInk> getJobInks(Imposition jobIMP)
	{
		HashSet<UnifiedInk> addInks = new HashSet<UnifiedInk>();
		Iterator  it = jobIMP.getJobInks().iterator();
		while(it.hasNext())
    	    addInks.add(new UnifiedInk((Ink)it.next()));
		return addInks;
	}
	
    /**
     * Decides from the imposition's use case whether a new separation starts hidden. Use cases
     * other than 2, 3 and 4 hide nothing.
     */
    static boolean hiddenByUseCase(ServerContext sctx, Separation separation) 
    {
        ImpositionLayer impLayer = separation.getTheImpositionLayer();
        Imposition imposition = impLayer.getTheImposition();
        switch( imposition.getUseCase()) 
        {
          case 2 :
          {
            // In use case 2 the last layer is never hidden; with three layers, index 2 gives 2+1
            // == 3. On other layers only the variant ink stays visible, and all are hidden when no
            // variant ink is set.
            if (impLayer.getLayerIndex()+1 == imposition.getTheImpositionLayer().size())
                return false;
            UnifiedInk variantInk = UseCaseLib.getVariantInk(sctx, imposition);
            return variantInk == null || !variantInk.equals(separation.getTheInk());
          }
          case 3 :

          case 4 :

          	// Use cases 3 and 4 share this branch. A separation stays visible if it lies on the
          	// background layer or carries the variant ink, and is hidden otherwise, including when
          	// neither is defined.
          	boolean isBackground = false;
          	{
          		ImpositionLayer backgroundLayer = UseCaseLib.getBackgroundLayer(sctx, imposition);
          		isBackground = backgroundLayer != null &&
          		     backgroundLayer.equals(separation.getTheImpositionLayer());
          	}

  	        boolean isVariant = false;
  	        {
      	        UnifiedInk variantInk = UseCaseLib.getVariantInk(sctx, imposition);
        	    isVariant = variantInk != null && variantInk.equals(separation.getTheInk());
  	        }
          	return !(isBackground || isVariant);
        }
        return false;
    }

    public static void applyUseCase(ServerContext sctx,
                                    SheetSide flat,
                                    int useCase,
                                    UnifiedInk variantInk) throws Exception
    {
        // retrieve the imposition, no preimposition
        Imposition imposition = 
          flat.getTheSheet().getThePrintGroup().getTheImposition();
        // Planning impositions are left alone. Otherwise every layer is updated with deliver-time
        // steps first, and only then are the plates updated through the use case manager bean with
        // the job inks.
        if (imposition.getType() == FastTrackConstants.IMP_TYPE_PLANNING)
        {
            return;
        }

        
        // update the separations
        Iterator itIl = imposition.getTheImpositionLayer().iterator();
        while (itIl.hasNext()) 
        {
            ImpositionLayer layer = (ImpositionLayer)itIl.next();
            updateDeliveredSeparations(sctx, flat, layer, true);
        }

        // update the plates
        LookupMgr.getUseCaseManagerLocal().updatePlatesLocal(sctx.getJobId(),
                                                    flat, 
                                                    useCase,
                                                    variantInk,
                                                    UseCaseLib.getJobInks(sctx, imposition));
    }


    /**
     * Deletes each plate that neither it nor its planning plate has ripped, together with the
     * plate's ink, and redoes the planning-versus-realization mapping for the planning plate.
     * Returns true only if every plate was deleted; an empty collection gives true.
     */
    public static boolean removeUnrippedPlates(String jid, Collection plateIds) throws Exception 
    {
		boolean reuse = true;
	    Iterator it = plateIds.iterator();
	    while(it.hasNext())
	    {
	        Plate plate = (Plate)it.next();
	        if (plate.getTheRippedPlate().isEmpty() &&
	        	(plate.getPlannedBy() == null || plate.getPlannedBy().getTheRippedPlate().isEmpty()))
	        {
        		// The planning plate is read before the plate is removed, because the mapping call
        		// needs it afterwards.
        		Plate plannedVsRealized = plate.getPlannedBy();
	            if (plate.getTheInk() != null) {plate.getTheInk().remove();}
	            plate.remove();
	            if (plannedVsRealized != null)
					LookupMgr.getPlateMappingManagerLocal().
					  doPlanningVsRealizationPlateMappingLocal(jid, plannedVsRealized);
	        }
	        else {reuse = false;}
	        
	    }
	    return reuse;
	}
    
    public static void applyUseCase(String jobId, Imposition imposition, int useCase, UnifiedInk ink)
    	throws Exception
    {
    	// The use case is stored first and the variant ink is created or overwritten field by
    	// field. A null ink only logs a warning, and the imposition is still rebuilt.
    	imposition.setUseCase(useCase);
    	if (ink == null)
    	{
    		logger.warn("null variant ink cannot be assigned" );
    	}
    	else
    	if (imposition.getVariantInk() == null)
    	{
    		imposition.setVariantInk(InkUtil.getLocalHome().create(jobId,
  		      ink.getName(), ink.getType(), ink.getAngle(), ink.getLineature(),
  		      ink.getDotshape(), ink.getAttribute(),
  		      ink.getR(), ink.getG(), ink.getB(), ink.getOriginalName()));
    	}
    	else
    	{
    		Ink inkEntity = imposition.getVariantInk();
    		inkEntity.setName(ink.getName());
    		inkEntity.setType(ink.getType());
    		inkEntity.setLineature(ink.getLineature());
    		inkEntity.setAngle(ink.getAngle());
    		inkEntity.setDotshape(ink.getDotshape());
    		inkEntity.setAttribute(ink.getAttribute());
    		inkEntity.setR(ink.getR());
    		inkEntity.setG(ink.getG());
    		inkEntity.setB(ink.getB());
    	}
        reapplyUseCase(jobId, imposition);
    }

    /**
     * Applies the same use case and variant ink to every imposition found for the job.
     */
    public static void applyOnExistingImps(String jid, int useCase, UnifiedInk ink) throws Exception
    {
    	Collection imps = ImpositionUtil.getLocalHome().findByJid(jid);
    	for(Iterator it = imps.iterator(); it.hasNext(); )
    	{
    		Imposition imp = (Imposition)it.next();
    		applyUseCase(jid, imp, useCase, ink);
    	}
    }
    
    private static void reapplyUseCase(String jid, Imposition imposition) throws Exception
    {
    	// Use case, variant ink and job inks are read back through UseCaseLib rather than taken as
    	// arguments. The stored job inks are replaced with new Ink entities before any side is
    	// updated, because the per-flat update reads them to decide which separations to keep,
    	// create or give plates.
    	if (imposition.getType() == FastTrackConstants.IMP_TYPE_PLANNING)
    	{
    		return;
    	}
    		
        ServerContext sctx = new ServerContext(jid);
        int useCase = UseCaseLib.getUseCase(sctx, imposition);
        UnifiedInk ink = UseCaseLib.getVariantInk(sctx, imposition);
        Set jobInks = UseCaseLib.retrieveJobInks(sctx);
        
    	CMR.clear(imposition.getJobInks());
    	// not saved jobinks
    	Vector jobinksVector = new Vector();
    	for(Iterator itJobInks = jobInks.iterator(); itJobInks.hasNext(); )
    	{
    		UnifiedInk i = (UnifiedInk)itJobInks.next();
    		Ink inkEntity = InkUtil.getLocalHome().create(jid, i.getName(), i.getType(), i.getAngle(),
    				i.getLineature(), i.getDotshape(), i.getAttribute(), i.getR(), i.getG(), i.getB(),
                    i.getOriginalName(), null, imposition);
    		jobinksVector.addElement(inkEntity); 
    	} 
    	// Flat info for the whole imposition is set once, so every side updated below shares it.
    	sctx.setFlatInfo(new FlatInfo(jid, imposition));
	    Iterator  itPg = imposition.getThePrintGroup().iterator();
	    while(itPg.hasNext())
	    {
		    PrintGroup printGroup = (PrintGroup)itPg.next();
		    Iterator itSheet = printGroup.getTheSheet().iterator();
		    while(itSheet.hasNext())
		    {
		    	Sheet sheet = (Sheet)itSheet.next();
		    	Iterator itSide =  sheet.getTheSheetSide().iterator();
		    	while(itSide.hasNext())
		    	{
		        	SheetSide sheetSide = (SheetSide)itSide.next();
		        	applyUseCase(sctx, sheetSide, useCase, ink);
		    	}
		    }
	    }
    }
}
