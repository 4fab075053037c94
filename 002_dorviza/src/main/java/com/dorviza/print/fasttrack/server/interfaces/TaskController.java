package com.dorviza.print.fasttrack.server.interfaces;

import com.barco.bg.core.server.ticket.AT_TTicket;

import java.util.Collection;
import java.util.Set;

/**
 * A handler for one family of tasks. Every call carries the client's session id, and failures are
 * reported through FastTrackException. The client first gets the allowed task names, then walks
 * the nested categories from the top level, where parent is null. It then asks for the Task of the
 * chosen category and finally hands that Task to createTickets. canControl answers false when this
 * controller cannot take the ticket over.
 */
public interface TaskController {

	/**
	 * get the user definable categories this task controller
	 * offers. The categories are nested, so a taskcontroller is responsible
	 * for returning the correct categories.
	 * @param sessionId the sesson id the client uses to access the server.
	 * @param parent the parent category. If this is null, the top level categories need to be returned.
	 */
	public Collection getTaskCategories(String sessionId,ElementSelection parent) throws FastTrackException;
	
	/**
	 * get the Task that is linked to the given category.
	 * @param sessionId the sesson id the client uses to access the server.
	 * @param parent the parent element
	 * @param aCategory the category the user had chosen. This can be null. when it is null, no task is needed and the parent itself is the only input.
	 * @param aTaskConfig specifies the configuration of the task.
	 */
	public Task getTask(String sessionId,ElementSelection parent,TaskCategory aCategory,String aTaskConfig) throws FastTrackException;
	
	
	/**
	 * This method is called when the client connects to the server.
	 * A server that controls multiple task types can disable certain task types here.
	 * @return a set containing the names of the tasks the client is allowed to use.
	 * @throws FastTrackException
	 */
	public Set getControlledTaskNames(String sessionId) throws FastTrackException;
	
	/**
	 * This method is called when the client wants to execute the given task.
	 * @param sessionId the sesson id the client uses to access the server.
	 * @param aTask the task to execute, including the tickets on which the operation needs to executed.
	 */
	public Collection createTickets(String sessionId,Task aTask) throws FastTrackException;
	
	/**
	 * This method is called when the server manager wants to move tickets from one production process to the other.
	 * The method can check here whether the ticket in question can be controlled by this task controller.
	 *
	 * @param aTicket the ticket that needs to be taken under control
	 * @return true if the task controller can accept the task, false otherwise.
	 */
	public boolean canControl(String sessionId,AT_TTicket aTicket) throws FastTrackException;
}
