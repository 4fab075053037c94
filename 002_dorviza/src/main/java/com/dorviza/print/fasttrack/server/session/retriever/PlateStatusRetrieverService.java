package com.dorviza.print.fasttrack.server.session.retriever;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

/**
 * Remote EJB view of the plate status retriever. Every method can fail with
 * java.rmi.RemoteException as well as FastTrackException, so callers handle both. Not-found is
 * signalled by null: getPlateFromPid, getRippedPlateFromPidTaskId, getRippedPlateFile,
 * getPlatePreview, getExposedPlates and getExposedPlatesOfPlate can return null.
 */
public interface PlateStatusRetrieverService extends javax.ejb.EJBObject {

	/**
	 * @return Collection of printgroup ids
	 */
	public java.util.Collection getPrintGroups(java.lang.String jobId, java.lang.String impositionId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * Results come back as java.util.Hashtable, which holds no null keys or values. Optional
	 * entries in this and the other info tables are left out rather than set to null.
	 */
	public java.util.Hashtable getPrintGroupInfo(java.lang.String jobId, java.lang.String printGroupId,
			boolean withDetails) throws FastTrackException, java.rmi.RemoteException;

	public java.lang.String getImpositionOfPrintGroup(java.lang.String jobId, java.lang.String printgroupId)
			throws FastTrackException, java.rmi.RemoteException;

	public java.util.Collection getSheets(java.lang.String jobId, java.lang.String impositionId)
			throws FastTrackException, java.rmi.RemoteException;

	public java.util.Collection getSheets(java.lang.String jobId, java.lang.String impositionId,
			java.lang.String pgId) throws FastTrackException, java.rmi.RemoteException;

	public java.util.Hashtable getSignatureInfo(java.lang.String jobId, java.lang.String signatureId)
			throws FastTrackException, java.rmi.RemoteException;

	public java.util.Collection getSignatures(java.lang.String jobId, java.lang.String impositionId)
			throws FastTrackException, java.rmi.RemoteException;

	public java.util.Hashtable getSectionInfo(java.lang.String jobId, java.lang.String sectionId)
			throws FastTrackException, java.rmi.RemoteException;

	public java.util.Collection getSections(java.lang.String jobId, java.lang.String impositionId)
			throws FastTrackException, java.rmi.RemoteException;

	public java.lang.String getPrintGroupOfSheet(java.lang.String jobId, java.lang.String sheetId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * Like getPrintGroupInfo, withDetails controls how much is put into the returned table.
	 */
	public java.util.Hashtable getSheetInfo(java.lang.String jobId, java.lang.String sheetId,
			boolean withDetails) throws FastTrackException, java.rmi.RemoteException;

	public java.util.Collection getSheetSides(java.lang.String jobId, java.lang.String sheetId)
			throws FastTrackException, java.rmi.RemoteException;

	public java.lang.String getSheetOfSheetSide(java.lang.String jobId, java.lang.String sheetSideId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * The finished flag also appears on getFlatInfo, getSeparationInfo and getPlateInfo. Pass the
	 * same value across these calls when their results are combined.
	 */
	public java.util.Hashtable getSheetSideInfo(java.lang.String jobId, java.lang.String sheetSideId,
			boolean withDetails, boolean finished) throws FastTrackException,
			java.rmi.RemoteException;

	/**
	 * Returns the flats on one sheet side. getSheetSideOfFlat maps a flat back to its side.
	 */
	public java.util.Collection getFlatsOfSheetSide(java.lang.String jobId, java.lang.String sheetSideId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * 
	 * @param jobId
	 * @param flatId
	 * @return ID of sheet side containing flat with flatID.
	 */
	public java.lang.String getSheetSideOfFlat(java.lang.String jobId, java.lang.String flatId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * getFlat(jobId, sheetSideId, flatName) gets the (first) flat on the given sheet side for this flat name Note:
	 * this function use 0-based indexing
	 * 
	 * @param jobId
	 * @param sheetSideId
	 * @param flatName
	 * @return flatId
	 */
	public java.lang.String getFlat(java.lang.String jobId, java.lang.String sheetSideId, java.lang.String flatName)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * getFlat(jobId, sheetSideId, index, flatName) gets the nth flat on the given sheet side for this flat name. Note:
	 * this function uses 1-based indexing to be in sync with the OtfTool
	 * 
	 * @param jobId
	 * @param sheetSideId
	 * @param index
	 *            : 1-based indexing
	 * @param flatName
	 * @return flatId
	 */
	public java.lang.String getFlat(java.lang.String jobId, java.lang.String sheetSideId, int index,
			java.lang.String flatName) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return the thumbnails of the plate file for the given flat spit in Composite,
	 *         Rubylith and SpotPlate<br>
	 *         <b>WARNING</b>
	 *         the plate file is the file for the corresponding flat
	 * @param jobId
	 * @param flatId
	 * @return a Hashtable instance of the Composite, Rubylith and SpotPlate thumbnails
	 *         both BG_TURL and graphId
	 */
	public java.util.Hashtable getFlatThumbnails(java.lang.String jobId, java.lang.String flatId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return a Hashtable with:
	 *         FLAT_INFO_FLAT_ID = id of flat
	 *         FLAT_INFO_PAGE_ID = id of page this flat belongs too (pagelist only)
	 *         FLAT_INFO_SIGNATURE_ID = id of signature this flat belongs too (graph plan only)
	 *         FLAT_INFO_SHEETSIDE_ID = id of side this flat belongs too
	 *         FLAT_INFO_URL = url of the file used for this flat
	 *         FLAT_INFO_FILEW = width of this flat in points
	 *         FLAT_INFO_FILEH = height of this flat in points
	 *         FLAT_INFO_FLAT_HEX_COLOR_HTML_STYLE = optional color
	 *         FLAT_INFO_JDF_NAME = job relative name of this flat (graph plan only) ID.REL{i}
	 *         FLAT_INFO_JDF_PREFIX = job relative prefix of the name of this flat (graph plan only) ID
	 *         FLAT_INFO_JDF_SUFFIX = job relative suffix of the name of this flat (graph plan only) REL{i}
	 *         FLAT_INFO_JDF_INDEX = index of this flat on the side this flat belongs too (graph plan only)
	 *         starting from 1 numbering left to right, top to bottom regarding the orientaion
	 *         FLAT_INFO_JOB_INDEX = index of the page this flat belongs too (pagelist only) important: this does not
	 *         refer to the index of the slot (a slot is below)
	 *         FLAT_INFO_JOB_PAGE_INFO = issue relative page info of the page this flat belongs too
	 *         (graph plan only)
	 *         FLAT_INFO_PS_ID = the scan id of the page slot
	 *         FLAT_INFO_PS_SCAN_INDEX = the scan number of the pageslot
	 *         FLAT_INFO_PS_JDF_INDEX = the surface number of the pageslot
	 *         FLAT_INFO_FS_LEFT = the left offset of the flat localized in the surface
	 *         FLAT_INFO_FS_BOTTOM = the bottom offset of the flat localized on the surface
	 *         FLAT_INFO_FS_WIDTH = the width of the flat localized on the surface
	 *         FLAT_INFO_FS_HEIGHT = the height of the flat localized on the surface
	 *         FLAT_INFO_FS_RULE_BOTTOM = the rule bottom offset of the file for the pageslot
	 *         FLAT_INFO_FS_RULE_LEFT = the rule bottom left of the file for the pageslot
	 *         FLAT_INFO_FS_RULE_WIDTH = the rule width of the file for the pageslot
	 *         FLAT_INFO_FS_RULE_HEIGHT = the rule height of the file for the pageslot
	 *         FLAT_INFO_SIGNATURE_SIDE = the signature side of this flat on the signature (graph plan only)
	 *         FLAT_INFO_SIGNATURE_LEFT = the left offset of the flat localized in the signature (graph plan only)
	 *         FLAT_INFO_SIGNATURE_BOTTOM = the bottom offset of the flat localized on the signature (graph plan only)
	 *         FLAT_INFO_SIGNATURE_WIDTH = the width of the flat localized on the signature (graph plan only)
	 *         FLAT_INFO_SIGNATURE_HEIGHT = the height of the flat localized on the signature (graph plan only)
	 *         FLAT_INFO_RULE_BOTTOM = the rule bottom offset of the flat (graph plan only)
	 *         FLAT_INFO_RULE_LEFT = the rule bottom left of the flat (graph plan only)
	 *         FLAT_INFO_RULE_WIDTH = the rule width of the flat (graph plan only)
	 *         FLAT_INFO_RULE_HEIGHT = the rule height of the flat (graph plan only)
	 *         FLAT_INFO_PAGE_SIDE = the page side of this flat on the page (pagelist only)
	 *         Is either "front", "back" or null if the page is a singleton
	 *         Note that for backward compatiblity a null value refers to "front"
	 *         FLAT_INFO_PAGE_LEFT = the left offset of the flat localized in the page (pagelist only)
	 *         FLAT_INFO_PAGE_BOTTOM = the bottom offset of the flat localized on the page (pagelist only)
	 *         FLAT_INFO_PAGE_WIDTH = the width of the flat localized on the page (pagelist only)
	 *         FLAT_INFO_PAGE_HEIGHT = the height of the flat localized on the page (pagelist only)
	 */
	public java.util.Hashtable getFlatInfo(java.lang.String jobId, java.lang.String flatId,
			boolean withDetails, boolean finished, boolean withAllContainingPlates)
			throws FastTrackException, java.rmi.RemoteException;

	public java.lang.String getJdfPartVersion(java.lang.String jobId, java.lang.String id)
			throws FastTrackException, java.rmi.RemoteException;

	public java.lang.String getJdfSeparationName(java.lang.String jobId, java.lang.String separationId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * getJdfSignatureName below documents a fixed digit format for its result. The shown comments
	 * give no format for the sheet name.
	 */
	public java.lang.String getJdfSheetName(java.lang.String jobId, java.lang.String sheetId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @param signatureId
	 *            Id of the signature from which the SignatureName is returned.
	 * @return SignatureName in Format 2004060512345678 (YYYYMMDDHHMMSSSS)
	 */
	public java.lang.String getJdfSignatureName(java.lang.String jobId, java.lang.String signatureId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return Collection of plate ids
	 */
	public java.util.Collection getPlates(java.lang.String jobId, java.lang.String impositionId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return Collection of separation ids
	 */
	public java.util.Collection getSeparationsOfSheetSide(java.lang.String jobId, java.lang.String sheetSideId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return Collection of plate ids
	 */
	public java.util.Collection getPlatesOfSheetSide(java.lang.String jobId, java.lang.String sheetSideId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return Collection of Separation ids
	 */
	public java.util.Collection getSeparations(java.lang.String jobId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return Collection of plate ids
	 */
	public java.util.Collection getPlates(java.lang.String jobId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return Collection of plate ids
	 */
	public java.util.Collection getPlates(java.lang.String jobId, boolean finished)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return Collection of plate ids
	 */
	public java.util.Collection getPlates(java.lang.String jobId, boolean finished,
			boolean normalizedOnly) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return Collection of flat (ids) object attached to a plate
	 */
	public java.util.Collection getFlatsOfPlate(java.lang.String jobId, java.lang.String plateId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * Inverse of getSeparationsOfSheetSide for a single separation.
	 */
	public java.lang.String getSheetSideOfSeparation(java.lang.String jobId, java.lang.String separationId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return true, iff the get back button is availble for the given sep id
	 * @param jobId
	 * @param separationId
	 * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException,
	 *             RemoteException
	 */
	public boolean canHideSeparation(java.lang.String jobId, java.lang.String separationId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @param separationId
	 * @return false, iff (this.image_send_to_plate = Config.SEPARATION_DONT_SEND_TO_PLATE)
	 */
	public boolean isSeparationVisible(java.lang.String jobId, java.lang.String separationId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * Ready, complete and delivered are queried separately. A caller that needs more than one
	 * state makes one call per state.
	 */
	public boolean isSeparationReady(java.lang.String jobId, java.lang.String separationId)
			throws FastTrackException, java.rmi.RemoteException;

	public boolean isSeparationComplete(java.lang.String jobId, java.lang.String separationId)
			throws FastTrackException, java.rmi.RemoteException;

	public boolean isSeparationDelivered(java.lang.String jobId, java.lang.String separationId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @param separationId
	 * @return true, iff this.image_normalize not equal Config.PLATE_NORMALIZE_NO
	 */
	public boolean isSeparationNormalized(java.lang.String jobId, java.lang.String separationId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * The withStats, withAlterID and finished flags recur on whichSeparationsCanReplaceSeparation.
	 * Results fetched with different flag values are not comparable entry for entry.
	 */
	public java.util.Hashtable getSeparationInfo(java.lang.String jobId, java.lang.String separationId,
			boolean withStats, boolean withAlterID, boolean finished)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return Collection of separations ids
	 */
	public java.util.Collection getSeparationsOfImposition(java.lang.String jobId, java.lang.String impositionId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return Collection of plate ids (layer relative)
	 */
	public java.util.Collection getPlatesOfSeparation(java.lang.String jobId, java.lang.String separationId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return Collection of plate ids
	 */
	public java.util.Collection getPlatesOfImposition(java.lang.String jobId, java.lang.String impositionId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return Collection of plate flats ids (layer relative)
	 */
	public java.util.Collection getFlatsOfImposition(java.lang.String jobId, java.lang.String impositionId)
			throws FastTrackException, java.rmi.RemoteException;

	public java.lang.String getSeparationReplacedBy(java.lang.String jobId, java.lang.String separationId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return Vector of Plate filenames
	 */
	public java.util.Vector getPlateFiles(java.lang.String jobId, java.lang.String plateId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return filename of given plate, might be null if not ripped yet
	 */
	public com.barco.bg.core.server.bgtypes.BG_TURL getRippedPlateFile(java.lang.String jobId,
			java.lang.String plateId) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return Collection of BG_TURL objects
	 */
	public java.util.Collection getRippedPlateFile(java.lang.String jobId, java.util.Collection plateIds)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * Page index inside the file returned by getRippedPlateFile(jobId, plateId). Read both for the
	 * same plateId, since the index is meaningless without that file.
	 */
	public int getRippedPlatePageIndex(java.lang.String jobId, java.lang.String plateId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return Hashtable with:
	 *         PLATE_INFO_PRINTGROUP_NAME_KEY = name of the printgroup the contained plates belong too
	 *         PLATE_INFO_PRINTGROUP_TYPE_KEY = type of the print group
	 *         PLATE_INFO_PRODUCTIONCENTER_NAME_KEY = name of the production center this print group is assigned too
	 *         PLATE_INFO_DEVICE_NAME_KEY = name fo the device this print group is assigned too
	 *         PLATE_INFO_PLATES_KEY = true if task and template supports multiple plates
	 *         PLATE_INFO_SEPARATIONS_KEY = true iff if image.separate_to_fit is enabled
	 *         PLATE_INFO_PREFLIGHT_KEY (int) = is one of the preflight constants
	 *         PLATE_INFO_PLATE_PLAN_KEY = TURL to the plat spec document
	 *         PLATE_INFO_FILE_JDF_INDEX_KEY (int) = the signatures side index of the plate file
	 *         PLATE_INFO_FLAT_WIDTH_KEY (double) = the the width of the flat
	 *         PLATE_INFO_FLAT_HEIGHT_KEY (double) = the the height of the flat
	 *         PLATE_INFO_FILE_WIDTH_KEY (double) = the the width of the file on the flat
	 *         PLATE_INFO_FILE_HEIGHT_KEY (double) = the the height of the file on the flat
	 *         PLATE_INFO_FLAT_NAME_KEY = the flat name regarding the plate spec (LocalPlateName)
	 *         PLATE_INFO_JDF_SEPARATION_NAME_KEY = the separationLabel of the separation of this flat
	 *         PLATE_INFO_FLAT_ROTATION_KEY (int) = the rotation of the flat
	 *         PLATE_INFO_RIPPED_FILE_PREFIX_KEY = the ripped file prefix
	 *         PLATE_INFO_RIPPED_FILE_SUFFIX_KEY = the ripped file suffix
	 *         PLATE_INFO_ELEMENT_INDEX_KEY (int) = the index of the LocalPlate element inside the document
	 *         PLATE_INFO_IS_ON_FILE_KEY (boolean) = true if this plate contains a file
	 *         PLATE_INFO_ALTERNATIVE_PRINTGROUP_ID_KEY = id of a print group with alternative names and form
	 *         PLATE_INFO_CONTROLLED_EXPOSURE_ACTION_KEY = value of
	 *         "separation.controlled.exposure.action" if this value exists for the device.
	 *         PLATE_INFO_IMPOSITION_URL_KEY = the URL of the imposition instance
	 */
	public java.util.Hashtable getPlateInfo(java.lang.String jobId, java.lang.String plateId,
			boolean finished, boolean withAlterID, boolean needsTag, boolean onlyPlatePreviewProcessHashSet)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @param plateId
	 * @return PDF file URL or null, if there is no preview service process set or it has not been finished yet
	 */
	public com.barco.bg.core.server.bgtypes.BG_TURL getPlatePreview(java.lang.String jobId,
			java.lang.String plateId) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @param plateId
	 * @return the number of the page used in the preview PDF file or 0, if there is no preview service process set or
	 *         it has not been finished yet
	 */
	public int getPlatePreviewPageIndex(java.lang.String jobId, java.lang.String plateId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @param plateId
	 * @return the pid of the preservice service process set or null, if there is no preview service process set or it
	 *         has not been started yet
	 */
	public java.lang.String getPlatePreviewPid(java.lang.String jobId, java.lang.String plateId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return true iff a preview service process is set for this pid (regardless whether it is finished or was it
	 *         successful or not)
	 * @param plateId
	 * @throws FastTrackException
	 * @throws java.rmi.RemoteException
	 */
	public boolean hasPlatePreview(java.lang.String jobId, java.lang.String plateId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * Returns an int rather than a boolean. Its values are defined by the implementation, not
	 * here.
	 */
	public int getPlatePreviewChanged(java.lang.String jobId, java.lang.String plateId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return true iff a preview service process is set for this pid AND it is finished AND it was successful
	 * @param plateId
	 * @throws FastTrackException
	 * @throws java.rmi.RemoteException
	 */
	public boolean isPlatePreviewValid(java.lang.String jobId, java.lang.String plateId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return true if the preview was created in the past 12 hours
	 */
	public boolean canCreatePlatePreview(java.lang.String jobId, java.lang.String plateId, boolean considerTime)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * Job-wide variant of the getRippedPlates overload that takes an impositionId.
	 */
	public java.util.Collection getRippedPlates(java.lang.String jobId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return Collection of plate ids
	 */
	public java.util.Collection getRippedPlates(java.lang.String jobId, java.lang.String impositionId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * Yes/no form of getRippedPlates(jobId, impositionId) for one imposition.
	 */
	public boolean hasRippedPlates(java.lang.String jobId, java.lang.String impositionId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return Hashtable with:
	 *         RIPPED_PLATE_INFO_PRINTGROUP_NAME_KEY = name of the printgroup the contained plates belong too
	 *         RIPPED_PLATE_INFO_PRINTGROUP_TYPE_KEY = type of the print group
	 *         RIPPED_PLATE_INFO_PRODUCTIONCENTER_NAME_KEY = name of the production center this print group is assigned
	 *         too
	 *         RIPPED_PLATE_INFO_DEVICE_NAME_KEY = name fo the device this print group is assigned too
	 *         RIPPED_PLATE_INFO_JDF_SEPARATION_NAME_KEY = the separationLabel of the separation
	 *         RIPPED_PLATE_INFO_JDF_RELATIVE_PLATE_NAME_KEY = the relative name of the ripped plate within this job
	 *         RIPPED_PLATE_INFO_IS_ON_FILE_KEY (boolean) = true if this plate contains a file
	 *         RIPPED_PLATE_INFO_EXPOSED_PLATES_KEY = Collection of RED instances associated with this plate
	 */
	public java.util.Hashtable getRippedPlateInfo(java.lang.String jobId, java.lang.String plateId,
			boolean withDetails) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @param jobId
	 * @param rpPid
	 *            the pid of the task
	 * @param fileName
	 *            the filename of the ripped file (including the rel. file path
	 *            in the WorkingDir)
	 * @return a Collection of Hashtable instances containing the info for each
	 *         ripped plate associated with the given pid - see
	 *         com.dorviza.print.fasttrack.server.interfaces.
	 *         RIPPED_PLATE_INFO_XXX_KEY keys
	 */
	public java.util.Collection getRippedPlateInfosFromPid(java.lang.String jobId, java.lang.String rpPid,
			java.lang.String fileName, boolean finished)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * Takes the same rpPid and fileName pair as getRippedPlateInfosFromPid. The fileName is the
	 * ripped file name, including its path relative to the WorkingDir.
	 */
	public java.lang.String getLastExposedPlateFromPid(java.lang.String jobId, java.lang.String rpPid,
			java.lang.String fileName) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * Returns a SingleStatus, whereas the getProperStatus methods below return Status.
	 */
	public com.dorviza.print.fasttrack.server.interfaces.SingleStatus getExposedPlateApprovalStatus(
			java.lang.String jobId, java.lang.String redId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return Collection of separations ids
	 */
	public java.util.Collection getSeparationsOfPlate(java.lang.String jobId, java.lang.String plateId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * Inverse of getPlannedPlateOfRealizedPlate. The two map one plate between its planned and
	 * realized ids.
	 */
	public java.lang.String getRealizedPlateOfPlannedPlate(java.lang.String jobId,
			java.lang.String plannedPlateId) throws FastTrackException, java.rmi.RemoteException;

	public java.lang.String getPlannedPlateOfRealizedPlate(java.lang.String jobId,
			java.lang.String realizedPlateId) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * Generic form taking any id. The two methods below take the id of an exposed or a ripped
	 * plate.
	 */
	public com.dorviza.print.fasttrack.server.interfaces.Status getProperStatus(java.lang.String jobId,
			java.lang.String id) throws FastTrackException, java.rmi.RemoteException;

	public com.dorviza.print.fasttrack.server.interfaces.Status getProperStatusOfExposedPlate(
			java.lang.String jobId, java.lang.String id)
			throws FastTrackException, java.rmi.RemoteException;

	public com.dorviza.print.fasttrack.server.interfaces.Status getProperStatusOfRippedPlate(
			java.lang.String jobId, java.lang.String id)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return the plate id if exists or null if no plate
	 *         was found
	 */
	public java.lang.String getPlateFromPid(java.lang.String jobId, java.lang.String pid)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return RippedPlate IDs associated with the task pid
	 */
	public java.util.Collection getRippedPlateTaskIdsFromPid(java.lang.String jobId, java.lang.String pid)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return the ripped plate id if exists (the RipTask object identified by
	 *         the "pid" and "taskId" DB keys) or null
	 *         if no ripped plate was found (if no taskId passed, the first
	 *         RipTask found is returned)
	 */
	public java.lang.String getRippedPlateFromPidTaskId(java.lang.String jobId, java.lang.String pid,
			java.lang.String taskId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return Collection of RedIds or can be null, if there are no Red
	 *         associated with the provided ripped plate
	 */
	public java.util.Collection getExposedPlates(java.lang.String jobId, java.lang.String rippedPlateId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return Collection of RedIds or can be null, if there are no Red
	 *         associated with the provided plate
	 */
	public java.util.Collection getExposedPlatesOfPlate(java.lang.String jobId, java.lang.String plateId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return a Collection of ExposedPlate ids
	 */
	public java.util.Collection getExposedPlatesFromPid(java.lang.String jobId, java.lang.String exposureTaskPid)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * Narrows getExposedPlatesFromPid to one exposureTaskId of the same task pid.
	 */
	public java.util.Collection getExposedPlatesFromPidTaskId(java.lang.String jobId,
			java.lang.String exposureTaskPid, java.lang.String exposureTaskId)
			throws FastTrackException, java.rmi.RemoteException;

	public boolean canSeparationJoinPlate(java.lang.String jobId, java.lang.String separationId,
			java.lang.String plateId) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * Collection form of canSeparationJoinPlate, asked for a whole set of separations against one
	 * plate.
	 */
	public boolean canSeparationsJoinPlate(java.lang.String jobId, java.util.Collection separationIds,
			java.lang.String plateId) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * The two which-methods answer the join question from either side: separations for a given
	 * plate, or plates for a given separation.
	 */
	public java.util.Collection whichSeparationsCanJoinPlate(java.lang.String jobId,
			java.lang.String plateId) throws FastTrackException, java.rmi.RemoteException;

	public java.util.Collection whichPlatesCanContainSeparation(java.lang.String jobId,
			java.lang.String separationId) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return true iff there is one more Separation to replace the with
	 *         separationId provided
	 */
	public boolean isThereASeparationThatCanReplaceSeparation(java.lang.String jobId,
			java.lang.String separationId) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * Returns the candidates themselves, where isThereASeparationThatCanReplaceSeparation only
	 * says whether one exists.
	 */
	public java.util.Collection whichSeparationsCanReplaceSeparation(java.lang.String jobId,
			java.lang.String separationId, boolean withStats,
			boolean withAlterID, boolean finished) throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return true iff the get back button is availble for the given plate id
	 * @param jobId
	 * @param plateId
	 * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException,
	 *             RemoteException
	 */
	public boolean canRemovePlate(java.lang.String jobId, java.lang.String plateId,
			boolean checkFilesStatus, boolean checkBidirectOperation)
			throws FastTrackException, java.rmi.RemoteException;

	public boolean canAddSeparationToPlate(java.lang.String jobId, java.lang.String plateId)
			throws FastTrackException, java.rmi.RemoteException;

	public boolean canRemoveSeparationOfPlate(java.lang.String jobId, java.lang.String separationId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * The separations argument is compared with plateId. The contract of
	 * isPlate2SeparationsMappingValid refers to the failures this check reports.
	 */
	public java.util.Collection getMissingSeparationsForPlate(java.lang.String jobId,
			java.lang.String plateId, java.util.Collection separations)
			throws FastTrackException, java.rmi.RemoteException;

	public java.util.Collection getExcessSeparationsForPlate(java.lang.String jobId,
			java.lang.String plateId, java.util.Collection separations)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return true iff the passed set of plate IDs is valid regarding the
	 *         failures of the getMissingSeparationsForPlate and
	 *         getNotContainedSeparationsInPlate methods
	 */
	public boolean isPlate2SeparationsMappingValid(java.lang.String jobId,
			java.lang.String plateId, java.util.Collection separations)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return true iff the printgroup doesn't plan any even tiles for this
	 *         plateId
	 */
	public boolean isUnplannedPlate(java.lang.String jobId, java.lang.String plateId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return true iff the printgroup doesn't plan any even tiles for this
	 *         plateId, but the slot either contains non-desisted pageslotlayers
	 *         or normalized files
	 */
	public boolean isUnplannedNotMappedPlate(java.lang.String jobId, java.lang.String plateId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return true iff the printgroup doesn't plan any even tiles for this
	 *         plateId, but the slot either contains non-desisted pageslotlayers
	 *         or normalized files
	 */
	public boolean isUnplannedMappedPlate(java.lang.String jobId, java.lang.String plateId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return true iff the printgroup plans some even tiles for this plateId
	 */
	public boolean isPlannedPlate(java.lang.String jobId, java.lang.String plateId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return true iff the printgroup plans some even tiles for this plateId
	 *         but the slot either contains non-desisted pageslotlayers
	 *         or normalized files
	 */
	public boolean isPlannedNotMappedPlate(java.lang.String jobId, java.lang.String plateId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return true iff the printgroup plans some even tiles for this plateId
	 *         and the slot either contains non-desisted pageslotlayers
	 *         or normalized files
	 */
	public boolean isPlannedMappedPlate(java.lang.String jobId, java.lang.String plateId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return true iff the printgroup plans some even tiles for this plateId
	 *         and the slot either contains non-desisted pageslotlayers
	 *         or normalized files
	 */
	public boolean isMappedPlate(java.lang.String jobId, java.lang.String plateId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return true iff the printgroup plans some even tiles for this plateId
	 *         but the slot either contains non-desisted pageslotlayers
	 *         or normalized files
	 */
	public boolean isNotMappedPlate(java.lang.String jobId, java.lang.String plateId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return the number of plates in this job that are planned but not mapped
	 */
	public int countPlannedNotMappedPlates(java.lang.String jobId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return the number of plates in this job that are not planned but not
	 *         mapped
	 */
	public int countUnplannedNotMappedPlates(java.lang.String jobId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return the number of plates in this job that are planned
	 */
	public int countPlannedPlates(java.lang.String jobId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return the number of plates in this job that are not planned
	 */
	public int countUnplannedPlates(java.lang.String jobId)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return the subset (probably empty) of realized imposition Ids
	 */
	public java.util.Collection getRealizedImpositions(java.lang.String jobId, java.util.Collection impositionIds)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return the subset (probably empty) of "planning" imposition Ids
	 */
	public java.util.Collection getPlanningImpositions(java.lang.String jobId, java.util.Collection impositionIds)
			throws FastTrackException, java.rmi.RemoteException;

	/**
	 * @return a Set of the JDF separation names in the current job
	 */
	public java.util.Set getJdfSeparationNames(java.lang.String jobId)
			throws FastTrackException, java.rmi.RemoteException;
}
