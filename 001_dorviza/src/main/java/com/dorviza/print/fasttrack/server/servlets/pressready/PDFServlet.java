/*
 * Answers GET requests with a flattened PDF of a selection within a job. The request URI loses its
 * servlet prefix and ".pdf" suffix, and Uri parses the rest into a job id and an ElementSelection.
 * The PDF streamer from LookupMgr then writes straight into the response stream. Any failure
 * becomes an HTTP 500 response.
 */
package com.dorviza.print.fasttrack.server.servlets.pressready;

import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.lib.Uri;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PDFServlet extends HttpServlet{
	  
    private static final long serialVersionUID = 1936378722615937262L;
    
    
    
    public void doGet(HttpServletRequest pRequest, HttpServletResponse pResponse)
            throws IOException, ServletException{
        
        String xrequest = pRequest.getRequestURI();   
        try
        {
            
            // The content type is set before streaming, because headers cannot change once output
            // has been sent.
            pResponse.setContentType("application/pdf");
            // replace removes every occurrence, not just a suffix:
            // "/ctx/PressReady/PDFServlet/abc.pdf" becomes "/ctx/abc".
            String request = xrequest.replace("PressReady/PDFServlet/", "").replace(".pdf", "");
            Uri uri = new Uri (request);
            ElementSelection elem = uri.Convert2Selection();
            LookupMgr.getPDFStreamerLocal().streamFlat(uri.getJobId(),elem, pResponse.getOutputStream());
            
        }
        catch (TaskError e)
        {
            // Each parameter present is appended in parentheses, for example "msg(p1)(p2)".
            String es = e.getMessage();
            if (e.hasParameter())
            {
                es = es +"("+ e.getParameter()+")";
            }
            if (e.hasParameter2())
            {
                es = es +"("+ e.getParameter2()+")";
            }
            
            // sendError throws IllegalStateException once the response is committed, for example
            // after streaming has begun.
            pResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,es);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            pResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,e.getMessage());
        }
    }
    
}
