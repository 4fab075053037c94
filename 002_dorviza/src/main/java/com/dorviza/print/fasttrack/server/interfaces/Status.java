/*
 * Defines the abstract contract for a status value, which is either a leaf or a combination of
 * per-type statuses, plus static helpers that classify integer status codes. Two status types
 * exist, normal (0) and approval (1), and getStatusTypeName maps each to a name key, with any
 * other value mapping to the unknown key. isApproval, isBothNormalAndApproval and isReady decide
 * from a code alone which type it belongs to and whether it counts as ready. NO_STATUS is one
 * shared instance, a MultipleStatus built with 0.
 */
package com.dorviza.print.fasttrack.server.interfaces;

import java.util.Date;

public abstract class Status {
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_APPROVAL = 1;
	public static final  String TYPENAME_NORMAL = "ft.statustype.normal";//NOI18N
	public static final  String TYPENAME_APPROVAL = "ft.statustype.approval";//NOI18N
	public static final  String TYPENAME_UNKNOWN = "ft.statustype.unknown";//NOI18N
	/**
	 * Counts the TYPE_ constants 0 and 1 and is what getNumberOfStatusTypes returns, so a new type
	 * needs a new constant, a name case and this count raised together.
	 */
	public static final int NR_TYPES = 2;
	
	public static final Status NO_STATUS = new MultipleStatus(0);
	
	
	public abstract int getStatus();
	/**
	 * @return the comment
	 */
	public abstract String getComment();
	
	/**
	 * @return the task id
	 */
	public abstract String getTaskId();
	
	
	/**
	 * @return the date
	 */
	public abstract Date getDate();
	/**
	 * @return the userId
	 */
	public abstract String getUserId();
	
	public abstract Status getStatus(int type);
	
	public abstract Status combine(Status status);
	
	public abstract boolean isLeaf();
	
	public abstract int getStatusType();
	
	public abstract boolean hasStatusOfType(int type);
	
	public abstract int[] getStatusTypes();
	
	public static String getStatusTypeName(int type) {
		switch(type) {
		case TYPE_NORMAL:
			return TYPENAME_NORMAL;//NOI18N
		case TYPE_APPROVAL:
			return TYPENAME_APPROVAL;//NOI18N
		default:
			return TYPENAME_UNKNOWN;//NOI18N
		}
	}
	
	public static int getNumberOfStatusTypes(){
		return NR_TYPES;
	}

	public static boolean isApproval(int status) {
		switch(status) {
		case FastTrackConstants.STATUS_APPROVAL_OK : return true;
		case FastTrackConstants.STATUS_IMPOSEPROOF_APPROVAL_OK : return true;
		case FastTrackConstants.STATUS_APPROVAL_WARNING : return true;
		case FastTrackConstants.STATUS_APPROVAL_ERROR : return true;
		case FastTrackConstants.STATUS_IMPOSE_APPROVAL_RUNNING : return true;
		case FastTrackConstants.STATUS_APPROVAL_RUNNING : return true;
		case FastTrackConstants.STATUS_PAGESLOT_EMPTY : return true;
		case FastTrackConstants.STATUS_FILE_MISSING : return true; 
		case FastTrackConstants.STATUS_WAITING_FOR_RETRIEVAL : return true;
		}
		return false;
	}

	/**
	 * The three codes accepted here are also accepted by isApproval, so a code that is true here
	 * is always true there as well.
	 */
	public static boolean isBothNormalAndApproval(int status) {
		switch(status) {
		case FastTrackConstants.STATUS_IMPOSE_APPROVAL_RUNNING : return true;
		case FastTrackConstants.STATUS_APPROVAL_RUNNING : return true;
		case FastTrackConstants.STATUS_WAITING_FOR_RETRIEVAL : return true;
		}
		return false;
	}
	
	/**
	 * For the approval type a code is ready unless it is an approval error, an empty page slot or
	 * a missing file, so STATUS_APPROVAL_RUNNING gives true. For the normal type only the two
	 * approval-ok codes and the warning code are ready. Any other type gives false.
	 */
	public static boolean isReady(int status, int statusType) {
		switch(statusType) {
		case TYPE_APPROVAL:
			switch(status) {
			case FastTrackConstants.STATUS_APPROVAL_ERROR: return false;
			case FastTrackConstants.STATUS_PAGESLOT_EMPTY: return false;
			case FastTrackConstants.STATUS_FILE_MISSING: return false;
			}
			return true;
		case TYPE_NORMAL: 
			switch(status) {
			case FastTrackConstants.STATUS_APPROVAL_OK: return true;
			case FastTrackConstants.STATUS_IMPOSEPROOF_APPROVAL_OK: return true;
			case FastTrackConstants.STATUS_APPROVAL_WARNING: return true;
			}			
			return false;
		default: return false;
		}
	}
	
	public abstract Object toBG();
}
