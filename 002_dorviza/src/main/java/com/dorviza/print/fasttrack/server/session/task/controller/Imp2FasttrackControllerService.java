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

/**
 * Remote view. Every method declares RemoteException, as the EJB remote contract requires.
 */
public interface Imp2FasttrackControllerService extends EJBObject {
  public Set getControlledTaskNames(String pSubProcessId) throws FastTrackException, RemoteException;
  
  public Collection getTaskCategories(String pSubProcessId, ElementSelection pElementSelection) throws FastTrackException, RemoteException;
  
  public boolean canControl(String pSubProcessId, AT_TTicket pTTicket) throws FastTrackException, RemoteException;
  
  public Task getTask(String pSubProcessId, ElementSelection pElementSelection, TaskCategory pTaskCategory, String pTaskName) throws FastTrackException, RemoteException;
  
  /**
   * It is declared without public, but interface methods are implicitly public, so it is exported
   * like the rest.
   */
  String executeDefault(String pTaskName, BG_TURL pProductionBoardURL, BG_TUserInfo pUserInfo) throws FastTrackException, RemoteException;
  
  public FastTrackTicket getDefault(String pTaskName, BG_TURL pProductionBoardURL, BG_TUserInfo pUserInfo, Hashtable pParameters) throws FastTrackException, RemoteException;
  
  public String executeDefault(String pTaskName, BG_TURL pProductionBoardURL, BG_TUserInfo pUserInfo, Hashtable pParameters) throws FastTrackException, RemoteException;
  
  public String executeDefault(String pTaskName, BG_TURL pProductionBoardURL, BG_TUserInfo pUserInfo, Hashtable pParameters, boolean pBlocked) throws FastTrackException, RemoteException;
  
  /**
   * Watch for null arguments. executeDefault(name, null, null) matches both this overload and the
   * (String, BG_TURL, BG_TUserInfo) one, so it will not compile; cast the null.
   */
  public int executeDefault(String pTaskName, String pServerId, BG_TURL pProductionBoardURL) throws FastTrackException, RemoteException;
  
  public int executeDefault(String pTaskName, String pServerId, BG_TURL pProductionBoardURL, Hashtable pParameters) throws FastTrackException, RemoteException;
  
  public Collection createTickets(String pSubProcessId, Task pTask) throws FastTrackException, RemoteException;
}
