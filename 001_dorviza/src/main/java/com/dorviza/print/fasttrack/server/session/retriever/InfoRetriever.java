/*
 * Resolves a smart name for one element URL. It builds a server context from the job or, without a
 * job, from the workflow, turns the URL into an element selection, loads the plates and the first
 * page-slot layer of that selection into a PlateSet, and lets the PlateSet resolve the name with
 * its prefix removed.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;
import com.dorviza.print.fasttrack.server.lib.PlateSet;
import com.dorviza.print.fasttrack.server.lib.Uri;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class InfoRetriever
{
    
    public static String resolveSmartName(String url, String smarttName, String jobId, String workFlowId) throws RemoteException, Exception
    {
        ServerContext context = new ServerContext(jobId);
        // A null job ID needs a workflow ID, which is then set on the context; with both null the
        // call throws.
        if (jobId == null)
        {
            if (workFlowId == null) throw new FastTrackException("No Job or Worflow context found");
            context.setWFID(workFlowId);
        }
        PlateSet plateSet = new PlateSet();
        Collection elementCollection;
        Vector urls = new Vector();
        // A URL that contains "file" is parsed as a URL as it stands, and any other string is
        // first converted from a local path.
        BG_TURL localUri = url.contains("file") ? new BG_TURL(url) : BG_TURL.LocalToBG_TURL(url);
        urls.add(localUri);
        ElementSelection elementSelection = Uri.ConvertURLs2Selection(context, urls);
        Hashtable resolved = new Hashtable();
        // The same resolved table is passed to both lookups.
        Set plates = EntityConvertorLib.loadEntitiesLocal(context, "Plate", elementSelection.getElementsOfType(context, "Plate", resolved));
        plateSet.setPlates(plates);
        elementCollection = EntityConvertorLib.loadEntitiesLocal(context, "PageSlotLayer", elementSelection.getElementsOfType(context, "PageSlotLayer", resolved));
        // Only the first page-slot layer found is used; with none, the PlateSet gets no layer.
        if (!elementCollection.isEmpty())
            plateSet.setPageSlotLayer((PageSlotLayer)elementCollection.iterator().next());
        
        // Both prefixes are removed, e.g. "tname_page_Number" becomes "Number".
        String name = smarttName.replace("tname_plate_", "");
        name = name.replace("tname_page_", "");
        plateSet.setSelection(elementSelection);
        return plateSet.resolveSmartName(context, name);
    }
    
}
