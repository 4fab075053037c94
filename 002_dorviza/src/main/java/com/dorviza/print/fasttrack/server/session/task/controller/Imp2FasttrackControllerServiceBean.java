package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class Imp2FasttrackControllerServiceBean
implements SessionBean
{
    /**
     * The logger is named after the service interface, not this bean class.
     */
    protected Logger                 logger =
                                                Logger.getLogger( Imp2FasttrackControllerService.class.getName() );
    /**
     * The configuration service
     */
    private ConfigurationServiceMBean   iConfiguration  = null;

    /**
     * The session context for this enterprise Java bean.
     */
    protected SessionContext        iSessionContext     = null;

    private String  getTicketPath()
    throws Exception
    {
        // Used both as the only controlled task name and, with "/Default" appended, as the name of
        // the default ticket to load.
        return "batchbrix.imp2ft";
    }

    /**
     * Get the conversion parameters.
     * 
     * @return a hashtable with key "ForbiddenConversions" mapped to the list of
     *         conversions that may not be used.
     */
    public Hashtable getConversionParameters()
    throws Exception
    {
        // Holds the single "ForbiddenConversions" entry.
        Hashtable lResult = new Hashtable( 2 );

        Vector lConversions = new Vector();
        lConversions.addElement( "Pagelist2Imposition" );
        lResult.put( "ForbiddenConversions", lConversions );

        return lResult;
    }

    /**
     * Return the tasks managed
     * 
     * @return a set of the controlled task names
     */
    public Set getControlledTaskNames( String trid )
    throws FastTrackException
    {
        try
        {
            HashSet lTaskNames = new HashSet();

            lTaskNames.add( getTicketPath());

            return lTaskNames;
        }
        catch ( Exception e )
        {
            throw FastTrackException.createException( trid, "Unable to retrieve Imp2FastTrack task names", e );
        }
    }

    public Collection getTaskCategories(String trid, ElementSelection selection)
    throws FastTrackException
    {
        // Returns null rather than an empty collection.
        return null;
    }

    public boolean canControl(String trid, AT_TTicket ticket)
    throws FastTrackException
    {
        // Always false: this controller never claims an existing ticket.
        return false;
    }

    public Task getTask(String trid, ElementSelection selection, TaskCategory taskCategory, String userName)
    throws FastTrackException
    {
        return null;
    }

    public String executeDefault(String jid, BG_TURL url, BG_TUserInfo user)
    throws FastTrackException
    {
        return executeDefault(jid, url, user, null);
    }

    /**
     * Execute an imp2ft task on the specified file
     * 
     * @param jid
     *            is the id of the job requesting the execution
     * @param url
     *            is the url of the file to execute the task for.
     * @return the ticket that needs to be launched
     * @exception FastTrackException
     *                is throwed when the operation was not executed successfully.
     */
    public FastTrackTicket getDefault(String jid, BG_TURL url, BG_TUserInfo user, Hashtable buildPagelistParameters)
    throws FastTrackException
    {
        try
        {
            logger.trace( "executeDefault("+url+","+user+","+buildPagelistParameters+")" );

            if ( jid == null )
            {
                // iConfiguration is set in ejbCreate; this is the only place in the bean that uses
                // it.
                Vector insideJob = iConfiguration.getJobServer().InsideJob( url, true );
                // The job id is read from index 2 of the InsideJob result, so the vector needs at
                // least three elements; a size of 2 or less means no job was found for the url.
                if ( insideJob == null || insideJob.size() <= 2 )
                {
                    logger.warn( "Unable to retrieve job id for file '" + url+"'" );
                    logger.trace( "  insideJob="+insideJob );
                    return null;
                }
                jid = (String)insideJob.elementAt( 2 );
                if ( jid == null )
                {
                    logger.warn( "Unable to retrieve job id for file '" + url+"'" );
                    logger.trace( "  insideJob="+insideJob );
                    return null;
                }
            }

            String ImposeID = LookupMgr.getPagelistStatusRetrieverLocal().getImpositionForUrl( jid, url.toString() );

            // ===
            // Override default imp2ft ticket with our own values
            // ===
            AT_TTicket lTicket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket( jid, getTicketPath()+"/Default");
            if ( lTicket == null )
            {
                logger.warn( "Unable to retrieve ticket '"+getTicketPath()+"/Default'");
                return null;
            }

            //--------------------------------------------
            //We will create a FastTrack ticket first
            FastTrackTicket fttic = new FastTrackTicket( "Task" );

            // The new ticket is built from the loaded default; its inputs, job id, parameters and
            // user are then overridden on it.
            fttic.setTicket( new AT_TTicket( lTicket, true ) );

            // Override input
            fttic.getTicket().Inputs().clear();
            fttic.getTicket().Inputs().addElement( url );

            // Override jobid
            fttic.getTicket().SetJID( jid );

            // Put parameters
            if ( buildPagelistParameters != null )
                fttic.getTicket().Parameters().putAll( buildPagelistParameters );

            if ( user != null )
                fttic.getTicket().SetUserName( user );

            // With no imposition registered for the url the ticket is still returned, just without
            // Imposition or PageSlotLayer elements.
            if (ImposeID != null)
            {
                // Expand the imposition in resources
                Vector ImposeIDs = new Vector(1);
                ImposeIDs.addElement(ImposeID);
                fttic.addElement("Imposition", ImposeID);
                // The single imposition is expanded into its PageSlotLayer entities; a null result
                // leaves only the Imposition element on the ticket.
                Vector retVal = LookupMgr.getEntityConvertorLocal().
                    convert(jid, ImposeIDs, "Imposition", "PageSlotLayer", new Hashtable());
                if (retVal != null)
                    fttic.addElements("PageSlotLayer", retVal);
            }

            return fttic;
        }
        catch ( Exception e )
        {
            // Unlike the launching overloads, this failure path passes the session context so the
            // exception helper can roll back.
            throw FastTrackException.rollbackAndCreateException(
                jid,
                "Unable to get a default imp2ft task for file " + url,
                e,
                getSessionContext() );
        }

    }

    /**
     * Execute an imp2ft task on the specified file
     * 
     * @param user
     *            is the user performing the operation.
     * @param jid
     *            is the id of the job requesting the execution
     * @param url
     *            is the url of the file to execute the task for.
     * @return null, the task is launched asynchronously
     * @exception FastTrackException
     *                is throwed when the operation was not executed successfully.
     */
    public String executeDefault(String jid, BG_TURL url, BG_TUserInfo user, Hashtable buildPagelistParameters)
    throws FastTrackException
    {
        return executeDefault(jid,url,user,buildPagelistParameters, false);
    }

    public String executeDefault(String jid, BG_TURL url, BG_TUserInfo user, Hashtable buildPagelistParameters, boolean sync)
    throws FastTrackException
    {
        try
        {
            FastTrackTicket fttic = getDefault(jid, url, user, buildPagelistParameters);

            // A null return means either the ticket was launched asynchronously or no default
            // ticket could be built; only a synchronous launch returns a value, the launcher's
            // result as a decimal string.
            if (fttic == null)
                return null;

                if (sync== false)
                    LookupMgr.getTaskLauncherLocal().launchTicketAsync( jid, fttic );
                else
                {
                    int lOk = LookupMgr.getTaskLauncherLocal().launchTicketSync( jid, fttic );
                    return (new Integer (lOk)).toString();
                }

                return null;
        }
        catch ( Exception e )
        {
            throw FastTrackException.createException( jid, "Unable to execute a default imp2ft task for file " + url, e );
        }
    }

    /**
     * Execute an imp2ft task on the specified imposition
     * 
     * @param jid
     *            is the id of the jobs.
     * @param impositionID
     *            is the id of the imposition.
     * @param renderedUrl
     *            is the url of the file to execute the task for, may be null.
     * @return an integer indicating if the operation was successfull or not
     * @exception FastTrackException
     *                is thrown when the operation was not executed successfully.
     */
    public int executeDefault(String jid, String impositionID, BG_TURL renderedUrl)
    throws FastTrackException
    {
        return executeDefault(jid,impositionID, renderedUrl, null);
    }

    /**
     * Returns a status instead of throwing: 0 launched, 1 no imposition with that id, 2 imposition
     * has no file url, 3 default ticket missing, 4 any other failure (logged to the job log), 5
     * given url differs from the imposition's file.
     */
    public int executeDefault(String jid, String impositionID, BG_TURL url, Hashtable buildPagelistParameters)
    throws FastTrackException
    {
        try
        {
            logger.trace( "executeDefault("+impositionID+","+url+","+buildPagelistParameters+")" );

            //Get the imposition for the table
            Imposition imp = null;

            try
            {
                imp = ImpositionUtil.getLocalHome().findByPrimaryKey( impositionID );
            }
            catch ( FinderException fe )
            {
                return FastTrackConstants.IMP2FT_IMPOSITION_NOT_EXISTS;
            }

            // Without a job id, the job that owns the imposition is used.
            if ( jid == null )
                jid = imp.getJid();

            // Check the output file
            // Impositions of type 1 use the given url, others use the url of their file
            if ( imp.getType() != FastTrackConstants.IMP_TYPE_PLANNING )
            {
                if ( ( imp.getTheFileProxy() == null ) || ( imp.getTheFileProxy().getUrl() == null ) )
                {
                    return FastTrackConstants.IMP2FT_NO_IMPOSITION_FILE;
                }

                BG_TURL fileUrl = new BG_TURL( imp.getTheFileProxy().getUrl() );
                if ( url != null && !url.equals( fileUrl ) )
                {
                    return FastTrackConstants.IMP2FT_URL_NOT_MATCH;
                }

                url = fileUrl;
            }


            // ===
            // Override default imp2ft ticket with our own values
            // ===
            AT_TTicket lTicket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket( jid, getTicketPath()+"/Default");
            if ( lTicket == null )
            {
                logger.warn( "Unable to retrieve ticket '"+getTicketPath()+"/Default'");
                return FastTrackConstants.IMP2FT_NO_TICKET;
            }

            //--------------------------------------------
            //We will create a FastTrack ticket first
            FastTrackTicket fttic = new FastTrackTicket( "Task" );
            fttic.setTicket( new AT_TTicket( lTicket, true ) );

            // Override input
            fttic.getTicket().Inputs().clear();
            fttic.getTicket().Inputs().addElement( url );

            // Override jobid
            fttic.getTicket().SetJID( jid );

            // Put parameters
            if ( buildPagelistParameters != null )
                fttic.getTicket().Parameters().putAll( buildPagelistParameters );

            if ( impositionID != null)
            {
                // Expand the imposition in resources
                fttic.addElement("Imposition", imp.getId());
                Vector ImposeIDs = new Vector(1);
                ImposeIDs.addElement(impositionID);
                Vector retVal = LookupMgr.getEntityConvertorLocal().
                    convert(jid, ImposeIDs, "Imposition", "PageSlotLayer", new Hashtable());
                if (retVal != null)
                    fttic.addElements("PageSlotLayer", retVal);
            }

            LookupMgr.getTaskLauncherLocal().launchTicketAsync( jid, fttic );

            return FastTrackConstants.IMP2FT_EXECUTED_SUCCESSFULLY;
        }
        catch ( Exception exception )
        {
            // Errors go to the job's own log and become status 4, so callers of this overload
            // never see a FastTrackException.
            Logger.getLogger( JobLogEvent.getLoggerName( jid ) ).error( "Unable to execute a default imp2ft on imposition with id " + impositionID, exception );
            return FastTrackConstants.IMP2FT_FAILED;
        }
    }

    /**
     * Create the tickets for the specified task
     * 
     * @param jid
     *            is the id of the job
     * @param task
     *            is the task to create the ticket for
     * @return the tickets that were created
     * @exception FastTrackException
     *                is thrown when the tickets for the specified task could not be created
     */
    public Collection createTickets(String jid, Task task)
    throws FastTrackException
    {
        try
        {
            // With no job id the result is null, not an empty collection.
            if ( jid == null )
                return null;

            BG_TURL                 url;

            Vector                  ticketlist      = new Vector();
            //--------------------------------------------
            // One ticket per input file
            for (Enumeration indexer = ((Vector) task.getInputFiles()).elements(); indexer.hasMoreElements();)
            {
                url = (BG_TURL)indexer.nextElement();
                FastTrackTicket fttic = new FastTrackTicket("Task");
                fttic.setTicket(task.createTicket());
                //We will leave only one input here
                fttic.getTicket().Inputs().clear();
                fttic.getTicket().Inputs().addElement(url);
                // Every generated ticket gets the same fixed priority of 127.
                fttic.getTicket().SetPriority(127);

                // Create a list containing the id of the imposition
                String impID = (String) task.getVariant().get(url);
                // The task variant maps each input url to its imposition id; inputs without an
                // entry get a ticket with no PageSlotLayer elements and, unlike executeDefault, no
                // Imposition element is added here either.
                if (impID != null)
                {
                    Vector ImposeIDs = new Vector(1);
                    ImposeIDs.addElement(impID);
                    Vector retVal = LookupMgr.getEntityConvertorLocal().
                         convert(jid, ImposeIDs, "Imposition", "PageSlotLayer", new Hashtable());
                     if (retVal != null)
                        fttic.addElements("PageSlotLayer", retVal);
                }
                ticketlist.addElement(fttic);
            }
            //--------------------------------------------

            return ticketlist;
        }
        catch (Exception exception)
        {
            throw FastTrackException.createException( jid, "Unable to create tickets for task " + task, exception );
        }
    }

    public void ejbCreate()
    throws CreateException
    {
        try
        {
            // --- Rebind to the services
            iConfiguration = ConfigurationService.getService();
        }
        catch ( Exception exception )
        {
            throw new CreateException( exception.getMessage() );
        }
    }

    public void ejbPostCreate()
    throws CreateException
    {}

    public void ejbRemove()
    {}

    public void ejbPassivate()
    {}

    public void ejbActivate()
    {}

    /**
     * Set the session context
     * 
     * @param sessioncontext
     *            is the session context wich has to be set.
     */
    public void setSessionContext( SessionContext sessioncontext )
    {
        iSessionContext = sessioncontext;
    }

    /**
     * @return the session context
     */
    protected SessionContext getSessionContext()
    {
        return iSessionContext;
    }
}
