/*
 * The in-JVM business view of the Imp2FasttrackControllerService bean, which a caller gets from
 * Imp2FasttrackControllerServiceLocalHome.create(). It offers the same getDefault and
 * executeDefault overloads as the remote view, but without RemoteException, and objects are passed
 * by reference rather than copied. A Hashtable of parameters is therefore shared with the bean,
 * and changes made on either side are visible to the other. It also extends TaskController, so it
 * can stand in wherever that type is expected.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.interfaces.TaskController;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;

import javax.ejb.EJBLocalObject;

public interface Imp2FasttrackControllerServiceLocal extends EJBLocalObject, TaskController {
  public Set getControlledTaskNames(String pJid) throws FastTrackException;
  
  public Collection getTaskCategories(String pJid, ElementSelection pElementSelection) throws FastTrackException;
  
  public boolean canControl(String pJid, AT_TTicket pTTicket) throws FastTrackException;
  
  public Task getTask(String pJid, ElementSelection pElementSelection, TaskCategory pTaskCategory, String pTaskName) throws FastTrackException;
  
  /**
   * Like its remote counterpart, this method has no explicit public modifier and is still public,
   * as every interface method is.
   */
  String executeDefault(String pJid, BG_TURL pProductionBoardURL, BG_TUserInfo pUserInfo) throws FastTrackException;
  
  public FastTrackTicket getDefault(String pJid, BG_TURL pProductionBoardURL, BG_TUserInfo pUserInfo, Hashtable pParameters) throws FastTrackException;
  
  public String executeDefault(String pJid, BG_TURL pProductionBoardURL, BG_TUserInfo pUserInfo, Hashtable pParameters) throws FastTrackException;
  
  /**
   * Only the trailing boolean pBlocked separates this overload from the four-argument String form
   * just above it. Dropping or adding that argument silently switches the method that gets called.
   */
  public String executeDefault(String pJid, BG_TURL pProductionBoardURL, BG_TUserInfo pUserInfo, Hashtable pParameters, boolean pBlocked) throws FastTrackException;
  
  public int executeDefault(String pJid, String pServerId, BG_TURL pProductionBoardURL) throws FastTrackException;
  
  /**
   * The server-id overloads return int, not String, so code that moves between the two families
   * must also change how it handles the result.
   */
  public int executeDefault(String pJid, String pServerId, BG_TURL pProductionBoardURL, Hashtable pParameters) throws FastTrackException;
  
  public Collection createTickets(String pJid, Task pTask) throws FastTrackException;
}
