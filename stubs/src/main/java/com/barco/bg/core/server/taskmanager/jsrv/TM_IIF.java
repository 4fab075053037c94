// Stand-in for the platform's task manager interface constants (TM_IIF): the columns of the WIPTasks table and the execution status texts.
package com.barco.bg.core.server.taskmanager.jsrv;

public interface TM_IIF
{
  String[] sWIPCols = {
    "TaskID", "ParentID", "Type", "Level", "TaskName", "WFName", "UserName", "FileName", "ExecutionNode", "Created",
    "Queued", "Started", "Finished", "ExecStatus", "Progress", "Stage", "Annotation", "Hold", "Handler", "Priority",
    "JID", "SWFTID", "DeviceName", "SourceType", "JobName", "OutputName", "LogID", "WFStatus", "TicketName" };

  String sTESOK = "OK";
  String sTESWarning = "Warning";
  String sTESError = "Error";
  String sTESCanceled = "Canceled";
}
