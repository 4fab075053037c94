package com.dorviza.print.fasttrack.server.servlets.pressready;

import com.barco.bg.core.server.bgtypes.BG_EException;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.logonsrv.Logon_TProxy;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;
import com.dorviza.print.fasttrack.server.session.retriever.PlateStatusRetrieverServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.PlateManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.PlateManagerServiceUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * This class is an utility which defines a set of methods to simplify the
 * creation of JSPs that view and review Exposure requests
 */
public class PressReadyHelper {
	static public String sPlateIDFieldName="PlateIDField";
	static public String sCommentsFieldName="CommentsField";
	static public String sGoodButton="good";
	static public String sBadButton="bad";
	static public String sGoodNewButton="goodx";
	static public String sBadNewButton="badx";
	static public String sLoginButton="login";
	static public String sLogoffButton="logoff";
	static public String sUserNameFieldName="Username";
	static public String sPasswordFieldName="Password";

	static public String sScopePlateIDSessionName = "ScopePlateID";
	static public String sReviewedPlateSessionName="ReviewedPlate";
	static public String sPlatesSessionName="Plates";
	static public String sUserSessionName="User";
	static public String sLoginTimeSessionName="LoginTime";

	/**
	 * This class stores a plate and its status.
	 */
	static public final class ScopePlate implements Serializable {
		private String iPlateID;
		private String iRippedPlateID;
		private String iExposedPlateID;
		private int iStatus;
		private String iComments;
		private Date iDate;
		private String iUserID;

		private ScopePlate(){}
		private ScopePlate(String aPlateID, String aRippedPlateID, String aExposedPlateID) {
			iPlateID=aPlateID;
			iRippedPlateID=aRippedPlateID;
			iExposedPlateID=aExposedPlateID;
		}
		public String getPlateID(){
			return iPlateID;
		}
		public String getRippedPlateID(){
			return iRippedPlateID;
		}
		public String getExposedPlateID(){
			return iExposedPlateID;
		}
		public int getStatus(){
			return iStatus;
		}
		public String getStatusStr() {
			String retVal="Unknown";
			if (iStatus==21)
				retVal="Approved";
			else if (iStatus==34)
				retVal="Rejected";
			return retVal;
		}
		private void setStatus(int aStatus) {
			iStatus=aStatus;
		}
		public String getComments() {
			return iComments;
		}
		private void setComments(String aComments) {
			iComments=aComments;
		}
		public Date getDate() {
			return iDate;
		}
		public String getDateStr() {
			if (iDate!=null)
				return DateFormat.getDateTimeInstance().format(iDate);
			else
				return "N/A";
		}
		private void setDate(Date aDate) {
			iDate=aDate;
		}
		public String getUserID() {
			return iUserID;
		}
		private void setUserID(String aUserID) {
			iUserID=aUserID;
		}
	}

	/**
	 * This class stores the info which uniquely identifies a plate in the composing
	 * system.
	 */
	static public final class ScopePlateID implements Serializable {
		private String jid;
		private String pid;
		private String tid;

		private ScopePlateID() {}
		private ScopePlateID(String JID, String PID, String TID) {
			jid=JID;
			pid=PID;
			tid=TID;
		}
		public String getJID(){
			return jid;
		}
		public String getPID(){
			return pid;
		}
		public String getTID(){
			return tid;
		}
	}

	/**
	 * This class is thrown when the login fails.
	 */
 	static public final class LoginException extends Exception {
 		private LoginException(String message) {
 			super(message);
 		}
  }

	/**
	 * Exception for an invalid scope plate.
	 */
	static public final class ParseException extends Exception {
	}

	/**This is a class of Utilities. All methods are static.
	 * We protect the constructor in order to prevent instantiation.*/
	private PressReadyHelper(){}

	static private Logger sLogger = Logger.getLogger(PressReadyHelper.class.getName());

	static private String sGoodIntPattern = sGoodButton+"\\d*";
	static private String sBadIntPattern = sBadButton+"\\d*";
	static private String sGoodNewPattern = sGoodNewButton;
	static private String sBadNewPattern = sBadNewButton;


	/**
	 * Escapes quotes in input string aString.
	 * Mostly useful for input values in the browser, which are double quoted.
	 * @param aString the String to be processed
	 */
  static public String escapeSpecialChars(String aString) {
  	String retVal=null;
  	if (aString!=null) {
	  	retVal=aString.replaceAll("\"", "&quot;");
  	}
  	return retVal;
  }
  
  /**
   * Gets the name of the Backstage server
   * @return the name of the back stage
   * @throws Exception if any errors occur
   */
  static public String getServerName()throws Exception {
  	return ConfigurationService.getService().getBackStageServer();
  }
  
  /**
   * Gets the plate with the exposure request just reviewed
   * @param aSession the HttpSession we use as a storage place
   */
  static public ScopePlate getReviewedPlate(HttpSession aSession) {
  	return (ScopePlate)aSession.getAttribute(sReviewedPlateSessionName);
  }

  /**
   * Executes the actions on the Review.jsps, depending on the ReviewButton clicked.
   * <UL>
   * <LI> If no review button was clicked, the session is cleaned up.
   * <LI> A good/bad button parses the ScopePlateID from the PlateBarcode.
   * <LI> A goodx/badx button reviews a new exposed plate.
   * <LI> A good/bad button with an index reviews an existing exposed plate.
   * </UL>
   * @param	aRequest the HttpServletRequest which holds all necessary info
   * @throws Exception if anything goes wrong during server communication
   */
  static public void executeReviewActions(HttpServletRequest aRequest) throws Exception {
  	String reviewButton=getReviewParameter(aRequest);
  	sLogger.debug("ReviewAction="+reviewButton);
    if (reviewButton==null) {
      // May happen any time a new type of operation is started
      // Removes all session info from previous operation 
      cleanSession(aRequest.getSession());
      return;
		}
		int exposedPlate=getExposedPlateNr(reviewButton);
  	if (exposedPlate==-2){
  		// This is the parse of ScopePlateID
	    parseScopePlateID(aRequest);
  	} else if (exposedPlate==-1){
  		// This is a new ExposedPlate
  		reviewNewExposedPlate(aRequest);
  	} else {
  		// This is a review of an existing Exposed Plate
  		reviewExposedPlate(aRequest,exposedPlate);
  	}
	}
  
  /**
   * Gets an array of ScopePlate's to be reviewed in this session.
   * @param aSession the HttpSession we use as a storage place
   */
  static public ScopePlate[] getPlates(HttpSession aSession) {
    sLogger.debug("getPlates from Session");
    return (ScopePlate[])aSession.getAttribute(sPlatesSessionName);
  }

  /**
   * Execute all actions on the Login.jsp, like Login request and
   * Logoff request
   * <UL>
   * <LI> If a Logoff request is received, execute it.
   * <LI> If a Login request is received, validate user and password and store the user in the session
   * </UL>
   * @param aRequest the HttpServletRequest which is needed to get all other info
   * @return true if either a logoff or a user login has been performed
   * @throws Exception if anything goes wrong during login process
   */
  static public boolean executeLoginActions(HttpServletRequest aRequest) throws Exception {
    HttpSession session=aRequest.getSession(true);
  	boolean retVal=false;
  	// Check Logoff request
    if (aRequest.getParameter(sLogoffButton)!=null){
    	BG_TUserInfo user=(BG_TUserInfo)session.getAttribute(sUserSessionName);
    	session.removeAttribute(sUserSessionName);
    	session.removeAttribute(sLoginTimeSessionName);
    	retVal=true;
    }
  	// Check Login request
    if (aRequest.getParameter(sLoginButton)!=null){
    	String userName=aRequest.getParameter(sUserNameFieldName);
    	String password=aRequest.getParameter(sPasswordFieldName);
    	BG_TUserInfo user = login(userName, password);
      // If login fails...
      if (user==null) throw new LoginException("User '"+userName.toLowerCase()+"' not logged in - wrong user name or password.");
    	session.setAttribute(sUserSessionName, user);
      session.setAttribute(sLoginTimeSessionName, new Date());
    	retVal=true;
    }
  	return retVal;
  }
  
  /**
	 * Gets the name of the parameter which holds the good button clicked status
	 * of an exposed plate(the same format but different value holds the index)
	 * @param aIndex the index of the exposed plate in the array
	 * @return the name of the parameter
	 */
  static public String getGoodParameterName(int aIndex){
  	return sGoodButton+aIndex;
	}

	/**
	 * Gets the name of the parameter which holds the bad button clicked status
	 * of an exposed plate(the same format but different value holds the index)
	 * @param aIndex the index of the exposed plate in the array
	 * @return the name of the parameter
	 */
	static public String getBadParameterName(int aIndex){
		return sBadButton+aIndex;
	}

  /**
   * This method cleanes up all session objects, 
   * so the next session retrieved will be empty.
   * @param aSession the session to be cleaned up
   */
	static public void cleanSession(HttpSession aSession) {
    aSession.removeAttribute(sScopePlateIDSessionName);
    aSession.removeAttribute(sPlatesSessionName);
    aSession.removeAttribute(sReviewedPlateSessionName);
	}
  
	/**
	 * Gets the rippedplate info.
	 * @throws Exception if anything goes wrong with connection to backstage server
	 * @return the collection of ripped plate infos
	 */
	static private Collection getRippedPlateInfos(ScopePlateID aPID) throws Exception {
  	return PlateStatusRetrieverServiceUtil.getHome().create()
  			.getRippedPlateInfosFromPid(aPID.getJID(), aPID.getPID(), aPID.getTID(),false);
	}

	/**
	 * Transforms the plate barcode string to a ScopePlateID
	 * @param aBarCodeStr the barcode string
	 * @return The ScopePlateID it represents or null if none
	 * @throws Exception	when connection to backstageserver fails
	 */
	static private ScopePlateID parsePlateIDString(String aBarCodeStr) throws Exception {
		Vector v = PlateManagerServiceUtil.getHome().create().getPlateForBarCode(aBarCodeStr);
		if (v!=null && !v.isEmpty()) {
			return new ScopePlateID((String)v.get(0), (String)v.get(1), (String)v.get(2));
		} else {
			return null;
		}
	}

	/**
	 * Finds the Plates that need to be reviewed for that PlateID.
	 * Only 1 ripped plate may match the PlateID. One plate is returned for
	 * each exposure request of that ripped plate, or a single plate without
	 * exposed plate if there is no exposure request yet.
	 * @return the plates that need to be reviewed.
	 * @throws Exception if more than 1 ripped plate is found or anything goes wrong during review process
	 */
	static private Vector findPlates(ScopePlateID aScopePlateID) throws Exception {
		Vector retVal=new Vector();
		Collection retrievedPlates=getRippedPlateInfos(aScopePlateID);
		if (retrievedPlates.isEmpty())
			return retVal;
		if (retrievedPlates.size()>1)	{
			String msg=retrievedPlates.size()+" RippedPlates found with JID="+aScopePlateID.getJID()+
				" PID="+aScopePlateID.getPID()+" TID="+aScopePlateID.getTID()+".\nThis is invalid!!!";
			sLogger.error(msg);
			throw new Exception(msg);
		}
		Hashtable retrievedPlate;
		String rippedPlateID;
		String plateID;
		for (Iterator it = retrievedPlates.iterator(); it.hasNext();) {
			retrievedPlate=(Hashtable)it.next();
			plateID=(String)retrievedPlate.get("RippedPlate.PlateId");
			rippedPlateID=(String)retrievedPlate.get("RippedPlate.Id");
			sLogger.debug("Getting info of plate "+rippedPlateID);
			Vector v = (Vector)retrievedPlate.get("RippedPlate.ExposedPlates");
			if (v==null || v.isEmpty()) {
				// There is no exposure request yet
				retVal.addElement(new ScopePlate(plateID, rippedPlateID, null));
			} else {
				Status exposedPlateStatus;
				String exposedPlateID;
				Hashtable exposedPlates;
				ScopePlate plateToAdd;
				// There are some exposure requests
				for(int i=0; i<v.size(); i++) {
					exposedPlates=(Hashtable)v.elementAt(i);
					exposedPlateID=(String)exposedPlates.get("ExposedPlate.Id");
					plateToAdd=new ScopePlate(plateID, rippedPlateID, exposedPlateID);
					// The status may be null
					exposedPlateStatus=(Status)exposedPlates.get("ExposedPlate.Status");
					if (exposedPlateStatus!=null) {
						plateToAdd.setStatus(exposedPlateStatus.getStatus());
						plateToAdd.setComments(exposedPlateStatus.getComment());
						plateToAdd.setDate(exposedPlateStatus.getDate());
					}
					plateToAdd.setUserID((String)exposedPlates.get("ExposedPlate.Uid"));
					retVal.addElement(plateToAdd);
				}
			}
		}
		return retVal;
	}

	/**
	 * Gets the name of the review button parameter. This method
	 * will return null if there is no good/bad/goodx/badx
	 * button in the form parameters.
	 * If several match, the last one found is returned.
	 * @param aRequest the HTTPRequest which holds the info
	 * @return the name of the review parameter or
	 * null if no exposedplate is to be reviewed
	 */
	static private String getReviewParameter(HttpServletRequest aRequest) {
		String retVal=null;
  	for (Enumeration e=aRequest.getParameterNames();e.hasMoreElements();) {
  		String aButton=(String)e.nextElement();
  		if(aButton.matches(sGoodIntPattern))
				retVal=aButton;
			else if(aButton.matches(sBadIntPattern))
				retVal=aButton;
			else if(aButton.equals(sGoodNewPattern))
				retVal=aButton;
			else if(aButton.equals(sBadNewPattern))
				retVal=aButton;
  	}
		return retVal;
	}

	/**
	 * Gets the new status according to the button clicked.
	 * @param aReviewParameter the name of the review button parameter
	 * @return the status (21 approved, 34 rejected)
	 */
	static private int getReviewStatus(String aReviewParameter) {
		int retVal=34;
		if (aReviewParameter.startsWith(PressReadyHelper.sGoodButton))
			retVal=21;
		return retVal;
	}

	/**
	 * Gets the index of the exposurerequest which has to be reviewed.
	 * The function returns -2 if it is a new scopeplate and
	 * -1 if a new exposure request is to be created.
	 * @param aReviewParameterName the name of the parameter to be parsed
	 * @return the index of exposedplate to be reviewed
	 */
	static private int getExposedPlateNr(String aReviewParameterName) {

		if (aReviewParameterName.equals(PressReadyHelper.sGoodButton)){
			/* This is the parsing of ScopePlateID */
			return -2;
		} else if (aReviewParameterName.equals(PressReadyHelper.sBadButton)){
			/* This is the parsing of ScopePlateID */
			return -2;
		} else if (aReviewParameterName.equals(PressReadyHelper.sGoodNewButton)){
			/* Creating a new exposure request => exposed plate = -1 */
			return -1;
		} else if (aReviewParameterName.equals(PressReadyHelper.sBadNewButton)){
			/* Creating a new exposure request => exposed plate = -1 */
			return -1;
		} else {
			/* Reviewing an existing exposure request */
			String index;
			if (aReviewParameterName.startsWith(PressReadyHelper.sGoodButton))
				index=aReviewParameterName.substring(sGoodButton.length());
			else
				index=aReviewParameterName.substring(sBadButton.length());
			return Integer.decode(index).intValue();
		}
	}

	/**
	 * Gets the ScopePlateID for the plateBarcode
	 * This function parses the plate barcode and stores
	 * the ScopePlateID and the plates found in the session.
	 * @param	aRequest the http request used for parsing
	 * @throws Exception if anything goes wrong during review process
	 */
	static private void parseScopePlateID(HttpServletRequest aRequest) throws Exception{
		String scopePlateIDStr=aRequest.getParameter(sPlateIDFieldName);

		ScopePlateID v = parsePlateIDString(scopePlateIDStr);
		HttpSession session=aRequest.getSession(true);

		if (v==null) {
			// No ScopePlateID found for this barcode
			// create new one and initialise it (it is used as flag afterwards)
			sLogger.error("No PlateBarcode found with code:"+scopePlateIDStr);
			session.setAttribute(sScopePlateIDSessionName, new ScopePlateID(null,null,null));
			return;
		}
		session.setAttribute(sScopePlateIDSessionName, v);
		sLogger.debug(scopePlateIDStr+" is successfully translated into ScopePlateID:");
		sLogger.debug("JID="+v.getJID());
		sLogger.debug("PID="+v.getPID());
		sLogger.debug("TID="+v.getTID());
		// Getting the platelist.
		Vector plateList=findPlates(v);
		if (plateList.size()<=0) {
			// No Ripped Plate found for this ScopePlateID 
			sLogger.error("No Ripped Plate found with JID:"+v.getJID()+" PID:"+v.getPID()+" and TID:"+v.getTID());
			return;
		} else if (plateList.size()==1) {
			// Maybe not reviewed before, check if it is reviewed or not.
			sLogger.debug("One RippedPlate found with JID:"+v.getJID()+" PID:"+v.getPID()+" and TID:"+v.getTID());
			ScopePlate plateRef=(ScopePlate)plateList.elementAt(0);
			if (plateRef.getExposedPlateID()==null) {
				sLogger.debug("Creating one ExposedPlate for RippedPlate with JID:"+v.getJID()+" PID:"+v.getPID()
				+" and TID:"+v.getTID());
				plateRef=createAndReviewExposedPlate(aRequest, v, plateRef);
				plateList.setElementAt(plateRef,0);
				// This is a new objet so the old must be replaced and the status read
				session.setAttribute(sReviewedPlateSessionName, plateRef);
			}
		}
		// Copying the unique plates back
		ScopePlate[] plates=new ScopePlate[plateList.size()];
		session.setAttribute(sPlatesSessionName, (ScopePlate[])plateList.toArray(plates));
	}

	/**
	 * Creates a new exposed plate on the server and returns
	 * a new identical ScopePlate objet, except for a different
	 * exposedPlateID and a new REVIEW status.
	 * @param aScopePlateID the composing system specific id
	 * @param aScopePlate the ScopePlate to create an exposure request for
	 * @return a new ScopePlate objet which records the exposure
	 * @throws Exception if the plate is not found or the server communication fails
	 */
	static private ScopePlate createAndReviewExposedPlate(HttpServletRequest aRequest, ScopePlateID aScopePlateID,
																										ScopePlate aScopePlate) throws Exception {
		ScopePlate retVal;
		// Creating 1 exposedplate linked to the rippedplate
		PlateManagerService plateManager=PlateManagerServiceUtil.getHome().create();
		// if already an exposedplate is created, just review it as if it was a new one.
		String comments=aRequest.getParameter(sCommentsFieldName);
		BG_TUserInfo user=(BG_TUserInfo)aRequest.getSession(true).getAttribute(sUserSessionName);
		String userID="";
		if (user!=null) userID=user.GetUserId();
		int reviewStatus=getReviewStatus(getReviewParameter(aRequest));
		if (!plateManager.updateStatus(aScopePlateID.getJID(), aScopePlate.getRippedPlateID(),
							reviewStatus, comments, userID, true)) {
			throw new Exception("Plate not found :"+aScopePlate.getRippedPlateID());
		}
		// Getting newly retrieved info and
		// setting correct exposedplateID for the ScopePlate
		Vector v = (Vector)PlateStatusRetrieverServiceUtil.getHome().create().getRippedPlateInfo(aScopePlateID.getJID(),
																aScopePlate.getRippedPlateID(), false).get("RippedPlate.ExposedPlates");
		String exposedPlateID=(String)((Hashtable)v.elementAt(v.size()-1)).get("ExposedPlate.Id");
		retVal=new ScopePlate(aScopePlate.getPlateID(), aScopePlate.getRippedPlateID(), exposedPlateID);
		setPlateStatus(retVal, (Hashtable)v.elementAt(v.size()-1));
		return retVal;
	}

	/**
	 * Copies the status, comments, date and user of an exposed plate info into the ScopePlate.
	 * @param aPlate the ScopePlate to update
	 * @param aExposedPlate the exposed plate info
	 */
	static private void setPlateStatus(ScopePlate aPlate, Hashtable aExposedPlate) {
		// The status may be null
		Status exposedPlateStatus=(Status)aExposedPlate.get("ExposedPlate.Status");
		if (exposedPlateStatus!=null) {
			aPlate.setStatus(exposedPlateStatus.getStatus());
			aPlate.setComments(exposedPlateStatus.getComment());
			aPlate.setDate(exposedPlateStatus.getDate());
		}
		aPlate.setUserID((String)aExposedPlate.get("ExposedPlate.Uid"));
	}

	/**
	 * Creates a new exposed plate on the server and 
	 * assigns it a new REVIEW status.
	 * @param aRequest the request which holds all necessary review actions
	 * @return a new ScopePlate objet which records the exposure
	 * @throws Exception if anything goes wrong during review process
	 */
	static private ScopePlate reviewNewExposedPlate(HttpServletRequest aRequest) throws Exception {
		// Creating 1 exposedplate linked to the rippedplate
		HttpSession session=aRequest.getSession(true);
		ScopePlateID v=(ScopePlateID)session.getAttribute(sScopePlateIDSessionName);
		ScopePlate[] plates=(ScopePlate[])session.getAttribute(sPlatesSessionName);
		// if already an exposedplate is created, just review it as if it was a new one.
		ScopePlate retVal=createAndReviewExposedPlate(aRequest, v, plates[0]);
		// Appending the new ScopePlate to the plates in the session
		ScopePlate[] newPlates=new ScopePlate[plates.length+1];
		for (int i=0; i<plates.length; i++) {
			newPlates[i]=plates[i];
		}
		newPlates[plates.length]=retVal;
		session.setAttribute(sPlatesSessionName, newPlates);
		// Keep track of which plate has been reviewed
		session.setAttribute(sReviewedPlateSessionName, retVal);
		return retVal;
	}

	/**
	 * Reviews the exposed plate at the given index and 
	 * assigns it a new REVIEW status.
	 * @param aRequest the request which holds all necessary review actions
	 * @throws Exception if anything goes wrong during review process
	 */
	static private void reviewExposedPlate(HttpServletRequest aRequest, int aPlateIndex) throws Exception {
		HttpSession session=aRequest.getSession(true);
		ScopePlateID scopePlateID=(ScopePlateID)session.getAttribute(sScopePlateIDSessionName);
		ScopePlate[] plates=(ScopePlate[])session.getAttribute(sPlatesSessionName);
		ScopePlate scopePlate=plates[aPlateIndex];
		PlateManagerService plateManager=PlateManagerServiceUtil.getHome().create();
		String comments=aRequest.getParameter(sCommentsFieldName);
		BG_TUserInfo user=(BG_TUserInfo)session.getAttribute(sUserSessionName);
		String userID="";
		if (user!=null) {
			userID=user.GetUserId();
		}
		int reviewStatus=getReviewStatus(getReviewParameter(aRequest));
		if (!plateManager.updateStatus(scopePlateID.getJID(), scopePlate.getExposedPlateID(),
							reviewStatus, comments, userID, false)) {
			throw new Exception("Plate not found :"+scopePlate.getExposedPlateID());
		}
		// Getting newly retrieved info and
		// setting correct exposedplateID for the ScopePlate
		Vector v = (Vector)PlateStatusRetrieverServiceUtil.getHome().create().getRippedPlateInfo(scopePlateID.getJID(),
				scopePlate.getRippedPlateID(), false).get("RippedPlate.ExposedPlates");
		String exposedPlateID=(String)((Hashtable)v.elementAt(aPlateIndex)).get("ExposedPlate.Id");
		ScopePlate retVal=new ScopePlate(scopePlate.getPlateID(), scopePlate.getRippedPlateID(), exposedPlateID);
		setPlateStatus(retVal, (Hashtable)v.elementAt(aPlateIndex));
		plates[aPlateIndex]=retVal;
		session.setAttribute(sReviewedPlateSessionName, retVal);
	}
	
  /**
   * Connects to the BackStage server and logs the user on.
   * @param userName  the User Name/ID
   * @param password  the User Password
   * @return the user info, or null if the login request was not successful
   */
  static private BG_TUserInfo login(String userName, String password) throws Exception {
    BG_TUserInfo retVal = null;
    ConfigurationServiceMBean confManager = ConfigurationService.getService();
    String bgServerName = confManager.getBackStageServer();
    userName = userName.trim();
    if (userName.indexOf('@')<0) {
    	userName = userName + '@' + bgServerName;
    }
    
    Logon_TProxy logonSrv = confManager.getLogonServer();
    
    // Attempt to login
    try {
      retVal = logonSrv.logon(userName, password);
    } catch (BG_EException e) {
    	// Special error handling for these exceptions
      if (e.GetSubClassName().equals("BG_EThreadPasswordRequired") 
      || e.GetSubClassName().equals("BG_EThreadIllegalUserOrPassword") 
      || e.GetSubClassName().equals("BG_ENoSuchUser") ){
        e.printStackTrace();
      } else {
        throw new Exception("Error logging on", e);
      }
    }
    return retVal;
  }
}
