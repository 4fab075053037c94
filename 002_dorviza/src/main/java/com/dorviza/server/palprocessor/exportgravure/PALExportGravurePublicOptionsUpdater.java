/*
 * Rewrites the ink-selection option from the UI's form into the form the engine reads. A Vector of
 * ink groups becomes a predicate over INK_NAME, stored under "EGR_InkSelectionCriteria", with the
 * selection mode set to "Manually". A string "*" becomes "All". Values of any other type, and any
 * other string, are left unchanged.
 */
package com.dorviza.server.palprocessor.exportgravure;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.core.predicate.BG_TComparisonPredicate;
import com.dorviza.core.predicate.BG_TCompoundPredicate;
import com.dorviza.core.predicate.BG_TStringRule;

import java.util.Hashtable;
import java.util.Vector;

public class PALExportGravurePublicOptionsUpdater 
{
	private static String GUIINK = "GUIInkName";
	private static String BOOK = "InkBook";
	private static String SELECTED = "Selected";
	private static String INK_NAME = "INK_NAME";
	private static String ManualInkselection = "Manually";
	private static String AllInksSelected = "All";
	
    /**
     * adapted here for the UI the different data needed by the engine
     * 
     */
    public static void updateOptions(Hashtable<String, Object> inputOptions, CMS_TProxy cms, Vector<Hashtable<String,Object>> inkList)
    {
    	// Replacing this key with a string below means a second call on the same table takes the
    	// string branch and changes nothing.
    	Object obj = inputOptions.get("EGR_InkSelection");
    	if (obj instanceof Vector)
    	{
    		Vector value = (Vector)obj;

    		Vector<BG_TCompoundPredicate> andPredicates = new Vector<BG_TCompoundPredicate>();
    		
    		for (int i=0;i<value.size();i++)
    		{
    			Object obj1 = value.get(i);
    			if (obj1 instanceof Vector)
    			{
    				Vector vInk = (Vector)obj1;
    				for (int j=0;j<vInk.size();j++)
    				{
    					Object obj2 = vInk.get(j);
    					if (obj2 instanceof Hashtable)
    					{
    						Hashtable hRecord = (Hashtable)obj2; 
    						// Only records whose Selected is the Integer 1 count; a missing entry
    						// or any other number skips the record.
    						Integer selected = (Integer)hRecord.get(SELECTED);
    						if (selected!=null && selected.intValue()==1)
    						{
    							String guiInkName = (String)hRecord.get(GUIINK);
    							String book = (String)hRecord.get(BOOK);
    							try
    							{
    								// Turns the stored book name into its display name; on failure
    								// the raw name is kept.
    								book = cms.BGNameToGUINameOfBook(book);
    							}
    							catch (Exception ignore)
    							{}
    							// process inks are matched by their full names
    							if (book.equalsIgnoreCase("process"))
    							{
    								// Within the process book, single-letter names become full
    								// names, so "C" matches as "Cyan"; names from other books pass
    								// through unchanged.
    								if (guiInkName.equalsIgnoreCase("C"))
    									guiInkName = "Cyan";
    								else if(guiInkName.equalsIgnoreCase("M"))
    									guiInkName = "Magenta";
    								else if(guiInkName.equalsIgnoreCase("Y"))
    									guiInkName = "Yellow";
    								else if (guiInkName.equalsIgnoreCase("K"))
    									guiInkName = "Black";
    							}
    							// The name is wrapped in double quotes inside the rule text, so
    							// Cyan is matched as "Cyan".
    							BG_TComparisonPredicate comparison = new BG_TComparisonPredicate(INK_NAME, new BG_TStringRule(BG_TStringRule.Operator.IS, "\""+guiInkName+"\""));
    							
    							BG_TComparisonPredicate comparisons[] = new BG_TComparisonPredicate[1];
    							comparisons[0] = comparison;
    							// Each selected ink gets its own single-term AND group, and these
    							// groups are later joined by OR.
    							BG_TCompoundPredicate andPredicate = new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND, comparisons);
    							
        						andPredicates.add(andPredicate);
    						}
    					}
    					
    				}
    			}
    		}
    		
    		BG_TCompoundPredicate sel;
			// With no selected ink, the criterion becomes AND(AND(INK_NAME EMPTY)).
			if (andPredicates.size()==0)
			{
	    		BG_TCompoundPredicate andPredicate[] = new BG_TCompoundPredicate[1]; 
	    		for (int i = 0; i<andPredicate.length; i++) {
					
	    			BG_TComparisonPredicate comparisons[] = new BG_TComparisonPredicate[1];
					comparisons[0] = new BG_TComparisonPredicate(INK_NAME, new BG_TStringRule(BG_TStringRule.Operator.EMPTY, ""));
					andPredicate[i] = new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND,comparisons);
				}
				
				sel = new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND,andPredicate);
			}
			else
			{
				BG_TCompoundPredicate andPredicates2[] = andPredicates.toArray(new BG_TCompoundPredicate[andPredicates.size()]);
				BG_TCompoundPredicate orPredicate = new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.OR,andPredicates2);
				// For example, Cyan and Red selected give AND(OR(AND(INK_NAME IS "Cyan"),
				// AND(INK_NAME IS "Red"))).
				sel = new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND,new BG_IPredicate[]{orPredicate});
			}     		
    		
			// Marks the selection as manual so the engine uses the criteria stored on the next
			// line.
			inputOptions.put("EGR_InkSelection", ManualInkselection);
			inputOptions.put("EGR_InkSelectionCriteria", sel);
    	}
    	else if (obj instanceof String)
    	{
    		String value = (String)obj;
    		if (value.equals("*"))
    			inputOptions.put("EGR_InkSelection", AllInksSelected);
    	}
    }
    	
}
