/*
 * Static helpers that record task runs as persistent history entities, reached through their local
 * homes. addTaskHistory either reuses the history already stored for a ticket's log ID or creates
 * a new one. addHistoryElement attaches element entries to that history and can skip duplicates.
 * The alreadyExecuted overloads report whether any history exists for a task name on an imposition
 * layer, optionally narrowed to one sheet side.
 */
package com.dorviza.print.fasttrack.server.session.task;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.HistoryElementUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.entity.TaskHistoryUtil;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;

import java.util.Collection;
import java.util.Date;

public class TaskHistoryManager {

    public static void addHistoryElement(String type, TaskHistory taskHistory, String size, String uid, boolean checkExistence) throws Exception {
        // The duplicate check runs only when checkExistence is true; with false, a second element
        // with the same uid is created under the same history.
        if (checkExistence && !HistoryElementUtil.getLocalHome().findByElementIdHistoryId(uid, taskHistory.getId()).isEmpty()) {
            return;
        }
        HistoryElementUtil.getLocalHome().create(type, uid, size, null, taskHistory);
    }

    public static TaskHistory addTaskHistory(String sessionID, AT_TTicket ticket, String userName) throws Exception {
        // A ticket whose task ID equals its log ID is treated as a new run and skips the lookup;
        // otherwise the history under the log ID is reused if found, and a new one is created if
        // not.
        if (!ticket.TaskID().equals(ticket.LogID())) {
            TaskHistory taskHistory = LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(sessionID, ticket.LogID());
            if (taskHistory != null) {
                return taskHistory;
            }
        }
        int executionStatus;
        // Until the task info carries a "Finished" entry, the ticket's own execution status is
        // ignored and the record is stored as running.
        if(ticket.TaskInfo().get("Finished") == null) {
            executionStatus = FastTrackConstants.TASK_STATUS_RUNNING;
        } else {
            executionStatus = ticket.ExecutionStatus();
        }
        // Two user names are stored: the caller's userName and the ticket's own user info as a
        // string.
        return TaskHistoryUtil.getLocalHome().create(sessionID, ticket.TaskID(), userName, new Date(), executionStatus, ticket.UserName().toString2());
    }

    //it is used to verify if the task was already executed on the imposition layer
    public static boolean alreadyExecuted(ImpositionLayer impositionLayer, String taskName) throws Exception {
        Collection taskHistories = TaskHistoryUtil.getLocalHome().findByTaskNameImpositionLayer(taskName, impositionLayer.getId());
        return !taskHistories.isEmpty();
    }

    public static boolean alreadyExecuted(SheetSide sheetSide, ImpositionLayer impositionLayer, String taskName) throws Exception {
        Collection taskHistories = TaskHistoryUtil.getLocalHome().findByTaskNameSheetSideImpositionLayer(taskName, sheetSide.getId(), impositionLayer.getId());
        return !taskHistories.isEmpty();
    }
}
