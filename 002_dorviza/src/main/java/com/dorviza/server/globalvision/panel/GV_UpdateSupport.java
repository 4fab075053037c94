/*
 * Adds or removes the "Annotations" entry in a ticket's output context definitions. Adding places
 * it right after the first entry, and removing drops every occurrence. The ticket is written only
 * when its list actually changes, and an empty list is left alone.
 */
package com.dorviza.server.globalvision.panel;

import com.barco.bg.core.server.ticket.AT_TTicket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GV_UpdateSupport
{
	public static void UpdateOutputContextDefs( AT_TTicket theTicket, boolean theAddAnnotations )
	{
		// add or remove annotations context-definition
		String[] myOutputContextDefs = theTicket.GetOutputContextDefinitions();
		// With no definitions there is no first entry to insert after, so nothing is added or
		// removed.
		if( myOutputContextDefs.length > 0 )
		{
			if( theAddAnnotations )
			{
				// add annotations context definition
				if( !Arrays.asList(myOutputContextDefs).contains("Annotations") )
				{
					//add after first entry
					List myNewOutputContextDefs = new ArrayList();
					myNewOutputContextDefs.add(myOutputContextDefs[0]);
					myNewOutputContextDefs.add("Annotations");
					// Example: ["A","B","C"] becomes ["A","Annotations","B","C"].
					for( int i=1; i<myOutputContextDefs.length; i++ )
					{
						myNewOutputContextDefs.add(myOutputContextDefs[i]);
					}

					String[] myNewContextDefs = new String[myNewOutputContextDefs.size()];
					myNewOutputContextDefs.toArray(myNewContextDefs);
					theTicket.SetOutputContextDefinitions(myNewContextDefs);
				}
			}
			else
			{
				if( Arrays.asList(myOutputContextDefs).contains("Annotations") )
				{
					List myNewOutputContextDefs = new ArrayList();
					for( int i=0; i<myOutputContextDefs.length; i++ )
					{
						// Filters out every "Annotations" entry, not just the first.
						if( !myOutputContextDefs[i].equals("Annotations") )
						{
							myNewOutputContextDefs.add(myOutputContextDefs[i]);
						}
					}

					String[] myNewContextDefs = new String[myNewOutputContextDefs.size()];
					myNewOutputContextDefs.toArray(myNewContextDefs);
					// The ticket gets a new array; the original array is not modified.
					theTicket.SetOutputContextDefinitions(myNewContextDefs);
				}
			}
		}
	}
}
