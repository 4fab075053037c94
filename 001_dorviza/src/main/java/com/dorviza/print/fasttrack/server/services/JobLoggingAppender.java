/*
 * A log4j appender that copies events carrying a job ID into the job logging session bean,
 * wrapping each as a JobLogEvent.
 */
package com.dorviza.print.fasttrack.server.services;

import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;
import com.dorviza.print.fasttrack.server.session.warehouse.JobLoggingServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.JobLoggingServiceUtil;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class JobLoggingAppender extends AppenderSkeleton
{

	///////////////////////////// Private fields/////////////////////////////////

	private JobLoggingServiceLocal iJobLogging = null;


	///////////////////////////// Constructor ////////////////////////////////


	public JobLoggingAppender() throws Exception
	{

		// The session bean is created once here; if the lookup fails the constructor throws and
		// the appender is never built.
		iJobLogging = JobLoggingServiceUtil.getLocalHome().create();
	}


	/**
	 * This method is invoked by the logging system.
	 * Events that carry a job id are added to the JobLoggingService.
	 */
	protected void append(LoggingEvent aEvent)
	{

		try
		{

			if (iJobLogging == null)
			{
				return;
			}

			String lJobID = JobLogEvent.getJobId(aEvent);

			// Events whose job ID is null or empty are dropped.
			if (lJobID != null && lJobID.length() > 0)
			{
				JobLogEvent lEvent = new JobLogEvent(aEvent);

				iJobLogging.addLogEvent(lJobID, lEvent);
			}
		} catch (Throwable t)
		{
			// Any failure is printed to standard error and swallowed, so appending never throws
			// into the caller.
			System.err.println(t.getMessage());
		}
	}


	///////////////////////////// Other methods implementation /////////////////

	public void close()
	{
	}


	public boolean requiresLayout()
	{
		return false;
	}
}
