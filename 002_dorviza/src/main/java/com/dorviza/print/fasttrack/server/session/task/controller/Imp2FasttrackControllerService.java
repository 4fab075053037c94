/*
 * The remote business view of the Imp2FasttrackControllerService bean, which a client gets from
 * its home's create(). Besides the task lookup and createTickets methods it shares with the other
 * controller views, it adds getDefault and five executeDefault overloads. Every call is serialized
 * over RMI, so each method may throw RemoteException. Any Hashtable of parameters must hold only
 * serializable keys and values, or the call fails when it is marshalled.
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

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;

import javax.ejb.EJBObject;

public interface Imp2FasttrackControllerService extends EJBObject {
  public Set getControlledTaskNames(String pJid) throws FastTrackException, RemoteException;
  
  public Collection getTaskCategories(String pJid, ElementSelection pElementSelection) throws FastTrackException, RemoteException;
  
  public boolean canControl(String pJid, AT_TTicket pTTicket) throws FastTrackException, RemoteException;
  
  public Task getTask(String pJid, ElementSelection pElementSelection, TaskCategory pTaskCategory, String pTaskName) throws FastTrackException, RemoteException;
  
  /**
   * This method omits the public modifier, but interface methods are implicitly public, so it is
   * as visible as its siblings.
   */
  String executeDefault(String pJid, BG_TURL pProductionBoardURL, BG_TUserInfo pUserInfo) throws FastTrackException, RemoteException;
  
  public FastTrackTicket getDefault(String pJid, BG_TURL pProductionBoardURL, BG_TUserInfo pUserInfo, Hashtable pParameters) throws FastTrackException, RemoteException;
  
  public String executeDefault(String pJid, BG_TURL pProductionBoardURL, BG_TUserInfo pUserInfo, Hashtable pParameters) throws FastTrackException, RemoteException;
  
  public String executeDefault(String pJid, BG_TURL pProductionBoardURL, BG_TUserInfo pUserInfo, Hashtable pParameters, boolean pBlocked) throws FastTrackException, RemoteException;
  
  /**
   * The overloads that take a server id return int, while the user-info overloads return String.
   * Which overload runs is chosen at compile time from the number and static types of the
   * arguments. A null passed for the Hashtable therefore still selects the four-argument form
   * whose other argument types match.
   */
  public int executeDefault(String pJid, String pServerId, BG_TURL pProductionBoardURL) throws FastTrackException, RemoteException;
  
  public int executeDefault(String pJid, String pServerId, BG_TURL pProductionBoardURL, Hashtable pParameters) throws FastTrackException, RemoteException;
  
  public Collection createTickets(String pJid, Task pTask) throws FastTrackException, RemoteException;
}
