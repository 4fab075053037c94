package com.dorviza.print.fasttrack.server.session.retriever;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.ExposedPlate;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.RippedPlate;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.SingleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Status;

import java.util.Collection;
import java.util.Set;
import java.util.Vector;

import javax.ejb.EJBLocalObject;

/**
 * This interface is used to obtain plate status info.
 */
public interface PlateStatusRetrieverServiceLocal extends EJBLocalObject {
    
    /**
     * <p>Return the print groups specified by the layer indicated by <tt>impositionRef</tt>.
     * Contains all the sheets under the imposition.
     * All print groups are by default all collapsed  </p>
     * 
     * @return A <tt>Collection</tt> of <tt>PrintGroup</tt>, or an empty <tt>Collection</tt> 
     * if there are no sheets available.
     */
    public Collection getPrintGroups(String jobId, String impositionRef) throws FastTrackException;    

    /**
     * <p>Return the imposition of a specified printgroup
     * @return the impsotion id
     * </p>
     */
   public String getImpositionOfPrintGroup(String jobId , String printGroupRef) throws FastTrackException;    

    /**
     * <p>Return the sheets of an imposition under a specified PrintGroup
     * @param jobId : The job reference
     * @param printGroupRef : The Print Group to consider
     * @return A <tt>Collection</tt> of <tt>Sheet</tt>, or an empty <tt>Collection</tt> 
     * if there are no sheets available.
     * </p>
     */
    public Collection getSheets(String jobId , String printGroupRef) throws FastTrackException ;    

    /**
     * <p>Return the sheets of an imposition under a specified PrintGroup in a specified Signature
     * @param jobId : The job reference
     * @param signatureName : The signature diwthin a printgroup to consider
     *@return A <tt>Collection</tt> of <tt>Sheet</tt>, or an empty <tt>Collection</tt> 
     * if there are no sheets available.
     * </p>
     */
    public Collection getSheets(String jobId , String printGroupRef,String signatureName) throws FastTrackException ;    

    /**
     * <p>Return the signatures og a specifiedimposition
     */
    public Collection getSignatures(String jobId , String impositionRef) throws FastTrackException ;
    /**
     * <p>Return the sections og a specified papersection
     */
    public Collection getSections(String jobId , String impositionRef) throws FastTrackException ;
    
    /**
     * <p>Return the Print Group for a specified Sheet.</p><br>
     * @param jobId
     * @param sheetRef
     * @return The print group reference
     */    
    public String getPrintGroupOfSheet(String jobId , String sheetRef) throws FastTrackException ;    
    
    /**
     * <p>Return the sheet sides of a sheet.</p>
     * 
     * @param sheetRef
     * @return A <tt>Collection</tt> of <tt>SheetSide</tt>, or an empty <tt>Collection</tt> 
     * if there are no sheet sides available.
     */
    public Collection getSheetSides(String jobId , String sheetRef) throws FastTrackException;

    /**
     * <p>Obtain the sheetReference for a specific sheetside.</p>
     * 
     * @param jobId
     * @param sheetSideRef
     * @return the sheetReference 
     */
    public String getSheetOfSheetSide(String jobId, String sheetSideRef) throws FastTrackException;

    /**
     * <p>Return the flats of a SheetSide.
     */
    public Collection getFlatsOfSheetSide(String jobId , String sheetSideRef) throws FastTrackException;

    /**
     * <p>Return the sheetside to which a flat belongs
     */
    public String getSheetSideOfFlat(String jobId , String flatRef) throws FastTrackException;

    /**
     * <p>Return the InName of a Flat which is indicated by sheetSideRef and position.</p>
     * 
     */
	public String getFlat(String jobId , String sheetSideRef,String flatName) throws FastTrackException;

    /**
     * <p>Return the InName of a Flat which is indicated by sheetSideRef, layer index and 
     * position.</p>
     */
	public String getFlat(String jobId , String sheetSideRef,int layer,String flatName) throws FastTrackException;

    /**
     * <p>Return the JdfVersion of the part to which the reference belongs.</p>
     * 
     * @param jobId
     * @param resourceName
     * @return A String representing the JdfVersion, or an empty String if 
     * the resource or job part could not be found.
     */
    public String getJdfPartVersion(String jobId, String resourceName) throws FastTrackException;

    /**
     * <p>Return the Name of a Separation.</p>
     * 
     * @param jobId
     * @param separationRef
     * @return A String representing the Name, or an empty String if 
     * the resource or job part could not be found.
     */
    public String getJdfSeparationName(String jobId, String separationRef) throws FastTrackException;

    /**
     * <p>Return the Name of a Sheet.</p>
     * 
     * @param jobId
     * @param sheetRef
     * @return A String representing the Name, or an empty String if 
     * the resource or job part could not be found.
     */
    public String getJdfSheetName(String jobId, String sheetRef) throws FastTrackException;

    /**
     * <p>Return the Name of a Signature.</p>
     * 
     * @param jobId
     * @param signatureRef
     * @return A String representing the Name, or an empty String if 
     * the resource or job part could not be found.
     */
    public String getJdfSignatureName(String jobId, String signatureRef) throws FastTrackException;

    /**
     * <p>Return the Collection of planned compressed Plates of an Imposition.</p>
     * 
     */
    public Collection getPlates(String jobId , String impositionRef) throws FastTrackException;

    /**
     * <p>Return the Separations of a <tt>SheetSide</tt>.</p>
     * 
     * @return A <tt>Collection</tt> of <tt>Separation</tt>, or an empty <tt>Collection</tt> 
     */
    public Collection getSeparationsOfSheetSide(String jobId , String printZoneRef) throws FastTrackException;

    /**
     * <p>Return the Plates of a <tt>SheetSide</tt>.</p>
     * 
     * @return A <tt>Collection</tt> of <tt>Plate</tt>, or an empty <tt>Collection</tt> 
     */
    public Collection getPlatesOfSheetSide(String jobId , String printZoneRef) throws FastTrackException;

    /**
     * <p>Return the Separations of a Job.</p>
     * 
     * @return A <tt>Collection</tt> of <tt>Separation</tt>, or an empty <tt>Collection</tt> 
     */
    public Collection getSeparations(String jobId) throws FastTrackException;

    /**
     * <p>Return the Plates of a Job.</p>
     * 
     * @return A <tt>Collection</tt> of <tt>Plate</tt>, or an empty <tt>Collection</tt> 
     */
    public Collection getPlates(String jobId) throws FastTrackException;
    
    /**
     * @param jobId : The job reference
     * @param allowEmptyResult : true if empty result is allowed
     * @return
     * @throws FastTrackException
     */
    public Collection getPlates(String jobId, boolean allowEmptyResult) throws FastTrackException;

    /**
     * @param jobId : The job reference
     * @param allowEmptyResult : true if empty result is allowed
     * @param onlyPlannedPlates : true if only plates of the variants are needed
     * 							  false if all the plates are needed.
     * @return
     * @throws FastTrackException
     */
    public Collection getPlates(String jobId, boolean allowEmptyResult, boolean onlyPlannedPlates) throws FastTrackException;

    /**
     * <p>Return the Flats of a <tt>Plate</tt>.</p>
     * 
     * @return A <tt>Collection</tt> of <tt>Flat</tt>, or an empty <tt>Collection</tt> 
     */
    public Collection getFlatsOfPlate(String jobId , String plateRef) throws FastTrackException;

    /**
     * <p>Return the SheetSide of a <tt>Separation</tt>.</p>
     * 
     * @return The SheetSide the separation belongs to.
     */
    public String getSheetSideOfSeparation(String jobId, String separationRef) throws FastTrackException;
    
    /**
     * <p>Check whether or not a separation can be hidden.</p>
     * 
     * @param jobId
     * @param separationRef
     * @return true if it is possible to set hidden=true on the separation, otherwise false.
     */
    public boolean canHideSeparation(String jobId, String separationRef) throws FastTrackException;

    /**
     * <p>Check whether or not a separation is visible.</p>
     * 
     * @param jobId
     * @param separationRef
     * @return if the separation is visible, otherwise false.
     */
    public boolean isSeparationVisible(String jobId, String separationRef) throws FastTrackException;

    /**
     * <p>Check whether or not a Separation is "ready for imaging", 
     * which means: is image normalized and not hidden.</p>
     * 
     * @param separationRef
     * @return true if the Separation is "ready for imaging" 
     */
    public boolean isSeparationReadyLocal(String jobId, Separation separationRef) throws FastTrackException;

    /**
     * <p>Check whether or not a Separation is "complete ", 
     * which means: is visible and image normalized or previously delivered.</p>
     * 
     * @param separationRef
     * @return true if the Separation is "complete" 
     */
    public boolean isSeparationComplete(String jobId, String separationRef) throws FastTrackException;
    /**
     * <p>Check whether or not a Separation is "complete ", 
     * which means: is visible and image normalized or previously delivered.</p>
     * 
     * @param separationRef
     * @return true if the Separation is "complete" 
     */
    public boolean isSeparationCompleteLocal(String jobId, Separation separationRef) throws FastTrackException;

    /**
     * <p>Check whether or not a Separation is delivered.</p>
     * 
     * @param separationRef
     * @return true if the separation was delivered and if it hasn't been modified since then 
     */
    public boolean isSeparationDeliveredLocal(String jobId, Separation separationRef) throws FastTrackException;

    /**
     * <p>Check whether or not a Separation is normalized or, again, 
     * was delivered.</p>
     * 
     * @param separationRef
     * @return true if the Separation is normalized or was delivered 
     */
    public boolean isSeparationNormalized(String jobId, String separationRef) throws FastTrackException;

    /**
     * <p>Check whether or not a Separation is normalized or, again, 
     * was delivered.</p>
     * 
     * @param separationRef
     * @return true if the Separation is normalized or was delivered 
     */
    public boolean isSeparationNormalizedLocal(String jobId, Separation separationRef) throws FastTrackException;

    /**
     * <p>Return the Separations of an Imposition.</p>
     * 
     * @param jobId the JobId to which the imposition belongs
     * @param impositionRef the Imposition
     * @return the Collection of Separations of the Imposition
     */
    public Collection getSeparationsOfImposition(String jobId, String impositionRef) throws FastTrackException;
    
    /**
     * <p>Return the Plates list corresponding to the Separation.</p>
     * 
     * @param jobId the JobId to which the separtion belongs
     * @param separationRef the Separation
     * @return the Collection of Plates list corresponding to the Separation
     */
    public Collection getPlatesOfSeparation(String jobId, String separationRef) throws FastTrackException;

    /**
     * <p>Return the Plates list corresponding to the variant</p>
     * 
     * @param impositionRef the variant
     * @return the Collection of Plates list 
     */
    public Collection getPlatesOfImposition(String jobId, String impositionRef) throws FastTrackException;

    /**
     * <p>Return the Flats list corresponding to the variant</p>
     * 
     * @param impositionRef the variant
     * @return the Collection of Flats list 
     */
    public Collection getFlatsOfImposition(String jobId, String impositionRef) throws FastTrackException;

    
    /**
     * <p>Return the Separation Reference replaced by the given Separation.</p>
     * 
     * @param separationRef
     * @return the Separation replaced by the given Separation, a NOT found Separation if no Separation found for the replacement. The separation is decided in the imposition definition.
     */
    public String getSeparationReplacedBy(String jobId, String separationRef) throws FastTrackException;

    
    /**
     * <p>Returns the file references of a <tt>Plate</tt>.</p>
     * 
     * @return A <tt>Vector</tt> containing the Files of the <tt>Plate</tt>.
     */
    public Vector getPlateFilesLocal(String jobId, Plate plateRef) throws FastTrackException;
    /**
     * Reference form of getPlateFilesLocal: the plate is given as a string reference instead of a
     * Plate entity.
     */
    public Vector getPlateFiles(String jobId, String plateRef) throws FastTrackException;

    
    /**
     * <p>Returns the file reference of a <tt>RippedPlate</tt>.</p>
     * 
     * @return The file reference of the <tt>RippedPlate</tt>.
     */
    public BG_TURL getRippedPlateFileLocal(String jobId, RippedPlate plateRef) throws FastTrackException;
    /**
     * Reference form of getRippedPlateFileLocal: the ripped plate is given as a string reference
     * instead of a RippedPlate entity.
     */
    public BG_TURL getRippedPlateFile(String jobId, String plateRef) throws FastTrackException;
    /**
     * Batch form: takes a Collection of ripped plate references and returns a Collection, not a
     * single BG_TURL.
     */
    public Collection getRippedPlateFile(String jobId, Collection plateRefs) throws FastTrackException;
    /**
     * Page index of the ripped plate, returned as an int apart from the file reference given by
     * getRippedPlateFile.
     */
    public int getRippedPlatePageIndex(String jobId, String plateRef) throws FastTrackException;

    /**
     * <p>Returns the preview file reference of a <tt>Plate</tt>.</p>
     * 
     * @return The preview file reference of the <tt>Plate</tt>.
     */
    public BG_TURL getPlatePreviewLocal(String jobId, Plate plateRef) throws FastTrackException;
    /**
     * Reference form of getPlatePreviewLocal.
     */
    public BG_TURL getPlatePreview(String jobId, String plateRef) throws FastTrackException;
    /**
     * Page index of the plate preview; this form takes the Plate entity, getPlatePreviewPageIndex
     * takes the string reference.
     */
    public int getPlatePreviewPageIndexLocal(String jobId, Plate plateRef) throws FastTrackException;
    public int getPlatePreviewPageIndex(String jobId, String plateRef) throws FastTrackException;
    /**
     * Preview pid as a String; this form takes the Plate entity, getPlatePreviewPid takes the
     * string reference.
     */
    public String getPlatePreviewPidLocal(String jobId, Plate plate) throws FastTrackException;
    public String getPlatePreviewPid(String jobId, String plateRef) throws FastTrackException;

    /**
     * <p>Returns if a <tt>Plate</tt>has a preview available.</p>
     * 
     * @return boolean
     */
    public boolean hasPlatePreview(String jobId, String plateRef) throws FastTrackException;
    
	/**
	 * <p>Returns if the preview can be ripped</p>
	 * @return
	 * @throws FastTrackException
	 */
	public boolean canRipPlatePreviewLocal(String jobId, Plate plate) throws FastTrackException;
	
	/**
	 * <p>Get how many times the preview has been ripped same pid / new pid => same ppd </p>
	 * @param jobId
	 * @param plateRef
	 * @return
	 * @throws FastTrackException
	 */
	public int getPlatePreviewChanged(String jobId, String plateRef) throws FastTrackException;	    

	/**
	 * <p>Say if the plate ppd is the latest available (to know if we need to re-rip it) </p>
	 * @param jobId
	 * @param plateRef
	 * @return
	 * @throws FastTrackException
	 */
	public boolean isPlatePreviewValid(String jobId, String plateRef) throws FastTrackException;
    
    /**
     * <p>Return the ripped plates of a job.</p>
     * 
     * @return A <tt>Collection</tt> of <tt>strings</tt>, or empty if no plates are found
     */
    public Collection getRippedPlates(String jobId) throws FastTrackException;
    /**
     * Same lookup as getRippedPlates(jobId), narrowed by plateName.
     */
    public Collection getRippedPlates(String jobId, String plateName) throws FastTrackException;

    /**
     * <p>Check whether there are ripped plates for an exposed plate
     * </p>
     * 
     * @param jobId
     * @param pid, the pid of the exposed plate
     * @return true if the exposed plate has ripped plate, false otherwise.
     */
	public boolean hasRippedPlates(String jobId, String pid) throws FastTrackException;
    
    /**
     * Returns a Collection, so callers must handle zero or several entries for one pid and
     * taskName.
     */
    public Collection getRippedPlateInfosFromPid(String jobId, String pid, String taskName, boolean newest) throws FastTrackException;
    /**
     * Returns the last exposed plate as a String reference; getLastExposedPlateLocal instead
     * starts from a RippedPlate entity and returns an ExposedPlate.
     */
    public String getLastExposedPlateFromPid(String jobId, String pid, String taskName) throws FastTrackException;
    
    /**
     * Returns a SingleStatus, not the Status type returned by getProperStatusOfRippedPlate and
     * getPlateStatusLocal.
     */
    public SingleStatus getExposedPlateApprovalStatus(String jobId, String pid) throws FastTrackException;

    /**
     * <p>Return the Separations of a Plate.</p>
     * 
     * @return A <tt>Collection</tt> of <tt>Separation</tt>, or an empty <tt>Collection</tt> 
     */
    public Collection getSeparationsOfPlate(String jobId , String printZoneRef) throws FastTrackException;

    /**
     * <p>Retrieve the realized plate of a planned plate</p>
     * @param jobId - the jobId of the plate
     * @param plateName - the name of the planned plate for which to find the realized reference
     * @return The referenced Plate
     */
    public String getRealizedPlateOfPlannedPlate(String jobId, String plateName) throws FastTrackException; 

    /**
     * <p>Retrieve the planned plate of a realized plate</p>
     * @param jobId - the jobId of the plate
     * @param plateName - the name of the realized plate for which to find the planned reference
     * @return The referenced Plate
     */
    public String getPlannedPlateOfRealizedPlate(String jobId, String plateName) throws FastTrackException; 

    /**
     * <p>Retrieve the status of the RippedPlate pid which is the last one in the prepress workflow.
     * For example, if a RippedPlate was created, has been sent to a preflight workflow and finally has been processed in the preflightplate, the status of this RippedPlate is SUCCESSFUL only when a CopyTask was successful after this RPlate was preflighted. 
     * This is the only way to know if the plate was really transmitted to a device.
     * @param jobId - the jobId of the plate
     * @param jdfRippedPlateId - the pid of the ripped plate to search.
     * @return The status of the pid
     */
    public Status getProperStatusOfRippedPlate(String jobId, String jdfRippedPlateId) throws FastTrackException;

    /**
     * <p>Retrieve the status of a plate (CompressedPlate, planned or not)</p>
     * @param jobId - the jobId of the plate
     * @param plate - the plate for which to find the status
     * @return The status of the plate
     */
    public Status getPlateStatusLocal (String jobId, Plate plate) throws FastTrackException; 
    public String getPlateFromPid(String jobId, String pid) throws FastTrackException;
    /**
     * The task ids come back as a Collection; a task id paired with the same pid is what
     * getRippedPlateFromPidTaskId and getExposedPlatesFromPidTaskId expect.
     */
    public Collection getRippedPlateTaskIdsFromPid(String jobId, String pid) throws FastTrackException;
    public String getRippedPlateFromPidTaskId(String jobId, String pid, String taskId) throws FastTrackException;
	/**
	 * getExposedPlates takes a ripped plate id, getExposedPlatesOfPlate a plate id and
	 * getExposedPlatesFromPid a pid.
	 */
	public Collection getExposedPlates(String jobId, String rippedPlateId) throws FastTrackException;
	public Collection getExposedPlatesOfPlate(String jobId, String plateId) throws FastTrackException;
	public Collection getExposedPlatesFromPid(String jobId, String pid) throws FastTrackException;
	/**
	 * Takes the pid and task id pair as returned by getRippedPlateTaskIdsFromPid.
	 */
	public Collection getExposedPlatesFromPidTaskId(String jobId, String pid, String taskId) throws FastTrackException;
	
    /**
     * <p>Return if a Separation can join Plate according to the Imposition and ColorSeparationConvention.
	 * The plateRef Object does not evolve 
     * </p>
     * @return true if the source Separation can join the target Plate
     */
	public boolean canSeparationJoinPlateLocal(String jobId, Separation separationRef, Plate plateRef) throws FastTrackException;

	
    /**
     * <p>Return if a Separation in the given list can join Plate, according to the Imposition and ColorSeparationConvention.
	 * The plateRef Object does not evolve 
     * </p>
     * @param jobId, separations, plate
     * @return true if the source Separation can join the target Plate
     */
	public boolean canSeparationsJoinPlateLocal(String jobId, Collection separationsRef, Plate plateRef) throws FastTrackException; 

	 /**
     * <p>Return Separation names allowed to replace the given predef List
     *
     * @param separationRef - the Separation to replace
     * @param onlyActives, true if is variant should be selected.
     *         - if set to true only the separations which belongs to a imposition layer that is active are returned
     *         - if set to false all the speparaiotns are returned
     * @return A <tt>Vector</tt> of Separation names, or an empty <tt>Vector</tt> 
     * @throws FastTrackException
     */
	public Vector whichSeparationsCanReplaceSeparationLocal(String jobId, Separation separationRef, boolean theFirstOnly, boolean onlyActives, boolean replacePagesInVariantOnly) throws FastTrackException;
	
    /**
     * Yes/no form of whichSeparationsCanReplaceSeparationLocal: it reports whether a replacement
     * exists without building the Vector of names.
     */
    public boolean isThereASeparationThatCanReplaceSeparationLocal(String jobId, Separation separationRef) throws FastTrackException;


    /**
     * <p>Return Separation names able to join Plate
     *
     * @param plateRef
     * @return A <tt>Vector</tt> of Separation names, or an empty <tt>Vector</tt> 
     * @throws FastTrackException
     */
	public Vector whichSeparationsCanJoinPlateLocal(String jobId, Plate plateRef) throws FastTrackException;

	
	/**
     * <p>Return if there are Separation names able to join this Plate
     */
    public boolean isThereASeparationThatCanJoinPlateLocal(String jobId, Plate plateRef) throws FastTrackException;

	
	 /**
     * <p>Return Plates where this Separation can be placed
     */
	public Vector whichPlatesCanContainSeparationLocal(String jobId, Separation separationRef) throws FastTrackException;

	
	
	// -----------------------------------------------------------
	//  WRAPPER METHODS TO MANAGE THE STATIC IDENTIFIERS INSTEAD 
	//  OF THE OBJECTS
	// -----------------------------------------------------------

	
    /**
     * <p>Return if a Separation can join Plate according to the Imposition and ColorSeparationConvention.
	 * The plateRef Object does not evolve 
     * </p>
     * 
     * @return true if the source Separation can join the target Plate
     * 
     * @throws FastTrackException
     */
	public boolean canSeparationJoinPlate(String jobId, String separationRef, String plateRef) throws FastTrackException;  

    /**
     * <p>Return if a list of separations can join Plate according to the Imposition and ColorSeparationConvention.
	 * The plateRef Object does not evolve 
     * </p>
     * 
     * @return true if the source Separation can join the target Plate
     * 
     * @throws FastTrackException
     */
	public boolean canSeparationsJoinPlate(String jobId, Collection separationsRef, String plateRef) throws FastTrackException;  
	

    /**
     * <p>Return Separation names able to join Plate
     *
     * @param plateRef
     * @return A <tt>Vector</tt> of Separation names, or an empty <tt>Vector</tt> 
     * @throws FastTrackException
     */
	public Collection whichSeparationsCanJoinPlate(String jobId, String plateRef) throws FastTrackException;  

	 /**
     * <p>Return Plates where this Separation can be placed
     */
	public Collection whichPlatesCanContainSeparation(String jobId, String separationRef) throws FastTrackException;

	
    /**
     * Reference forms of the replacement queries; separationRef is the string identifier in place
     * of the Separation entity.
     */
    public boolean isThereASeparationThatCanReplaceSeparation (String jobId , String separationRef) throws FastTrackException;
    /**
     * Flags are in the same order as in whichSeparationsCanReplaceSeparationLocal, where the last
     * one is named replacePagesInVariantOnly. Returns a Collection, not a Vector.
     */
    public Collection whichSeparationsCanReplaceSeparation (String jobId , String separationRef, boolean theFirstOnly , boolean onlyActives, boolean replacePageOnly ) throws FastTrackException;

	 /**
     * <p>Return if the whole Plate can be removed From the Imposition, that is to say
	 * it can be removed from the whole palytes list or only from the strippingSection selected
     * </p>
     *
     * @param plateRef
     * @return The full removeal from the variant if boolean is true, otherwise remove from the stripping section
     * @throws FastTrackException
     */
	public boolean canRemovePlateLocal(String jobId, Plate plateRef, boolean onlyActives, boolean onlyNotFound) throws FastTrackException;  
	/**
	 * Reference form of canRemovePlateLocal with the same onlyActives and onlyNotFound flags.
	 */
	public boolean canRemovePlate(String jobId, String plateRef, boolean onlyActives, boolean onlyNotFound) throws FastTrackException; 

	
	
	 /** 
     * <p>Return true if there are some separations not involved yet in any plates within this strippingSection 
     * except if it is an unplanned plate
     *
     * @param plateRef
     * @throws FastTrackException
     */
	public boolean canAddSeparationToPlate(String jobId, String plateRef) throws FastTrackException;  

	
	
	 /**
     * <p>Return true if there are some separations involved yet in the plate within this strippingSection 
     * OR if it is an unplanned plate 

     *
     * @param plateRef
     * @throws FastTrackException
     */
	public boolean canRemoveSeparationOfPlate(String jobId, String plateRef) throws FastTrackException;  

	
	/**
     * <p>Return if the selectedPlate includes one or several of the SourceSeparations so 
	 * means if the plate is fill bygconverting the sourceList into another list which could exactly
	 * fill the plate. it manages the single and multiplex case.
     *
     * @param sourcePlateRef
     * @throws FastTrackException
     */
    public Vector getTheSamePlatesLocal(String jobId, Plate sourcePlateRef, boolean includeSourcePlate) throws FastTrackException;

    
	/**
     * <p>Return if a seaprtion in the targetPlateList can replace the srcSeparation
	 * 
     *
     * @param targetPlate
     * @throws FastTrackException
     */
	public Separation getTheSameSeparationLocal(String jobId, Plate srcPLate, Separation srcSeparationRef, Plate targetPlate) throws FastTrackException;

    
	/**
     * <p>Return if the targetSeparationRef can replace the srcSeparationRef.</p>
	 * <pre>
	 * if (src.name == replacement.name)
	 * 	return true
	 * <p>Does not include Jdf level of validation.</p>
	 * <p>Does not include coherence with plate. Check if there a plate which has a slot available.</p>
	 * <p>Does not check in the strippingEnvelop if a slot is available.</p>
	 * <p>Does not check if one slot is not found or not referenced which would be needed in order to replace the stripping identifier or if the targetSeparation would not be referenced up to now</p>
     * @throws FastTrackException
     * @return the targetSeparation replacing only if they match
     */
	public Separation getTheSameSeparationLocal(String jobId, Separation srcSeparationRef, Separation targetSeparation) throws FastTrackException;

    
	 /**
     * <p>Return if the seaprations in the collection can be the same than the sourceSeparation.
	Collection currently is Separation instances.
     * @throws FastTrackException
     */
	public Vector getTheSameSeparationsLocal(String jobId, Separation srcSeparationRef, boolean includeSrcSeparation) throws FastTrackException;

	
	// ----- PLATE MAPPING EVALUATION ------
	
	
	
    /**
     * <p>Return a List with Separation Names that are missing on the selectedPlate according to supplied selectedSeparationsList if no separation is missing return an empty List
     * Does not take stripping into account
     * 
     * @param plate
     * @param selectedSeparations
     *	Collection of Separation instances
     * @return A Collection of Missing Separations for the Selected Plate 
     * @throws FastTrackException
     */
    public Collection getMissingSeparationsForPlateLocal(String jobId, Plate plate, Collection selectedSeparations) throws FastTrackException;
    
	/**
	 * Takes the same arguments as getMissingSeparationsForPlateLocal; the two calls compare a
	 * plate against the same selected separation list.
	 */
	public Collection getExcessSeparationsForPlateLocal(String jobId, Plate selectedPlateRef, Collection selectedSeparationsList) throws FastTrackException;

    /**
     * <p>Return if the the plate can be mapped with the given JDFSeparations (in the Collection)</p>
     * 
     * @param plate
     * @param separations
     * @return if the plate can be mapped
     * @throws FastTrackException
     */
    public boolean isPlate2SeparationsMappingValidLocal(String jobId, Plate plate , Collection separations) throws FastTrackException;

    // ----- TRANSIENT GETTERS ------
    
    public Collection getMissingSeparationsForPlate(String jobId, String selectedPlateRef, Collection selectedSeparationsList) throws FastTrackException;
    	    
	/**
	 * Reference form of getExcessSeparationsForPlateLocal.
	 */
	public Collection getExcessSeparationsForPlate(String jobId, String selectedPlateRef, Collection selectedSeparationsList) throws FastTrackException;
    
    /**
     * Reference form of isPlate2SeparationsMappingValidLocal; despite its name, plate is a String
     * reference here.
     */
    public boolean isPlate2SeparationsMappingValid(String jobId, String plate , Collection separations) throws FastTrackException;
    
    /**
     * <p>Return the layer which contains the Plate, is could not be found return a null object</p>
     * @param plate
     * @return The Layer withitn an imposition which contains the Plate
     * @throws FastTrackException
     */
    public ImpositionLayer getVariantLayerLocal(String jobId, Plate plate) throws FastTrackException;  	

   /**
     * <p>Tells if there is at least on separation which has the background flag scheme id. 
     * in that case the variant has a background 
     * @return boolean 
     */
     public boolean hasBackgroundLocal(String jobId, Plate sourcePlateRef) throws FastTrackException;

    
    /**
     * Queries the platereferences to check if a plate is unplanned.
     * @param jobId
     * @param plateRef
     * @return
     * @throws FastTrackException
     */
    public boolean isUnplannedPlate(String jobId, String plateRef) throws FastTrackException;
    /**
     * Checks an unplanned plate further by mapping state; isUnplannedMappedPlate below is the
     * mapped case.
     */
    public boolean isUnplannedNotMappedPlate(String jobId, String plateRef) throws FastTrackException;
    public boolean isUnplannedMappedPlate(String jobId, String plateRef) throws FastTrackException;

    /**
     * Queries the platereferences to check if a plate is planned.
     * @param jobId
     * @param plateRef
     * @return
     * @throws FastTrackException
     */
    public boolean isPlannedPlate(String jobId, String plateRef) throws FastTrackException;
    /**
     * Checks a planned plate further by mapping state; isPlannedMappedPlate below is the mapped
     * case.
     */
    public boolean isPlannedNotMappedPlate(String jobId, String plateRef) throws FastTrackException;
    public boolean isPlannedMappedPlate(String jobId, String plateRef) throws FastTrackException;

    /**
     * Mapping checks that do not split planned and unplanned plates.
     */
    public boolean isMappedPlate(String jobId, String plateRef) throws FastTrackException;
    public boolean isNotMappedPlate(String jobId, String plateRef) throws FastTrackException;
    
    /**
     * Queries the platereferences to count the number of 
     * not mapped planned plates.
     * @param jobId
     * @return
     * @throws FastTrackException
     */  
    public int countPlannedNotMappedPlates (String jobId) throws FastTrackException;
    /**
     * Job-level counts returned as int; they cover the same categories as the per-plate is*Plate
     * checks above.
     */
    public int countUnplannedNotMappedPlates (String jobId) throws FastTrackException;
    public int countPlannedPlates (String jobId) throws FastTrackException;
    public int countUnplannedPlates (String jobId) throws FastTrackException;

    /**
     * <p>Return only the Imposition with layer where there is At Least One Plate</P
     * <p>it means that it returns a InstalledImpositionLayer (if no impositionControl has been made yet) instance 
     * were some plates are realized and at least one realizedPlate is "realizedPlate.jdfPartIdPlanned==jdfPartId""
     * It returns realized InstalledImpositionLayer if applies
     * <p>if the variantLayer has no Separation which are referenced to a plate which is not realized 
     * it means that all the variant has been realized and as soon as a variant is returned within the collection it means it is realized
     
     * @return Collection<Imposition>
     */
    public Collection getRealizedImpositions(String jobId, Collection impositions) throws FastTrackException;

    /**
     * <p>Return only the Imposition with layer where there is At Least One Plate</P
     */
    public Collection getPlanningImpositions(String jobId, Collection impositions) throws FastTrackException;

    /**
     * <p>Return a HashSet of the JDFSeparations names available from the predef for a job.</P
     */
    public Set getJdfSeparationNames (String jobId) throws FastTrackException;

    /**
       Return true if all the plates for an Imposition  are plannedPlate.exposurePlate() normalized with image.isNormalized (JDF level)
     */
    public boolean isImpositionReadyLocal(String jobId, Imposition imposition) throws FastTrackException;
    
    /**
     * @return if all the plate from a variant have been planned.plateplanned ready
     */
    public boolean isVariantReadyLocal(String jobId, ImpositionLayer variantLayer) throws FastTrackException;
        
    /**
     * @return Boolean true if all the separation are complete and normalized, or delivered
     */
    public boolean isPlateDeliveredLocal(String jobId, Plate comprossed) throws FastTrackException;
    
    /**
     * @return Boolean true if all the separation are complete and normalized, or delivered
     */
    public boolean isImpositionCompleteLocal(String jobId, Imposition selectedImposition) throws FastTrackException;
    
    
    /**
     * <p>Plate delivered or completed </p>
     * @return
     */
    public boolean isPlateCompleteAndNormalizedLocal(String jobId, Plate comprossed) throws FastTrackException;
     
    
    /**
     * @return boolean, return the separations that are in status normalized and not hidden
     * <p>Plate is ready to be exposed if all the separation are in status normalized</p>
     * if no separation --> not ready !
     * if one separation not ready --> not ready !
     * @return
     */
    public boolean isPlateReadyLocal(String jobId, Plate comprossed) throws FastTrackException;
    
    /**
     * Starts from a RippedPlate entity and returns an ExposedPlate entity, whereas
     * getLastExposedPlateFromPid works from a pid and returns a String.
     */
    public ExposedPlate getLastExposedPlateLocal(String jobId, RippedPlate ripped) throws FastTrackException;
    /**
     * Together with getLastExposedPlateLocal this goes from a compressed plate to its last ripped
     * plate and then to that plate's last exposed plate.
     */
    public RippedPlate getLastRippedPlateLocal(String jobId, Plate compressedPlate) throws FastTrackException;
  

}
