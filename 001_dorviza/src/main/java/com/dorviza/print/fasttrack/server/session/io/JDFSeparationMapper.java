/*
 * Turns a JDF colorant control, optional screening parameters and a color pool into ink
 * descriptions, then creates ink, plate and separation entities for every sheet side of an
 * imposition. The constructor fills the shared tables: colorMap by color name, plateNames in
 * colorant order, plateMap from each alias replacement name to its separation names, and inks
 * keyed by separation name. createJobInks and mapSeparations only read these tables, so the
 * constructor must have run first. mapSeparations reads an ink entry for each colorant-order name
 * and for each name listed in plateMap.
 */
package com.dorviza.print.fasttrack.server.session.io;

import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.InkUtil;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateUtil;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.SeparationUtil;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.services.SequenceGeneratorService;
import com.dorviza.print.fasttrack.server.session.warehouse.FlatInfo;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.cip4.jdflib.datatypes.JDFCMYKColor;
import org.cip4.jdflib.datatypes.JDFRGBColor;
import org.cip4.jdflib.resource.process.JDFColor;
import org.cip4.jdflib.resource.process.JDFColorPool;
import org.cip4.jdflib.resource.process.JDFColorantAlias;
import org.cip4.jdflib.resource.process.JDFColorantControl;
import org.cip4.jdflib.resource.process.JDFScreenSelector;
import org.cip4.jdflib.resource.process.JDFSeparationSpec;
import org.cip4.jdflib.resource.process.prepress.JDFScreeningParams;
import org.jboss.logging.Logger;

public class JDFSeparationMapper
{
    private static Logger logger = Logger.getLogger(JDFSeparationMapper.class.getName());
	/**
	 * Color pool entries keyed by name; a later color with the same name replaces an earlier one.
	 */
	Hashtable<String, JDFColor> colorMap = new Hashtable<String, JDFColor>();
	/**
	 * Separation names in colorant order, duplicates kept; this order becomes the plate order on
	 * each sheet side.
	 */
	Vector<String> plateNames = new Vector<String>();
	/**
	 * Raw table from an alias replacement colorant name to a Vector of separation name strings; a
	 * repeated replacement name keeps only the last alias's list.
	 */
	Hashtable plateMap = new Hashtable();
	/**
	 * Keyed by separation name, so a later put replaces an earlier ink: default inks are written
	 * first, then alias inks, then screen selector inks.
	 */
	Hashtable<String, UnifiedInk> inks = new Hashtable<String, UnifiedInk>();
	/**
	 * Passed as the owning job to every entity this class creates.
	 */
	String jobId;

	public JDFSeparationMapper(String jobId, JDFColorantControl cc, JDFScreeningParams sc, JDFColorPool cp) throws CreateException, NamingException, RemoveException
	{
	    this.jobId = jobId;
		// The double cast views the untyped collection as JDFColor elements without checking them.
		for (JDFColor curColor : (Collection<JDFColor>) (Collection) cp.getAllColor())
		{
		    colorMap.put(curColor.getName(), curColor);
		}
		
		Collection colorantOrder = cc.getColorantOrder().getAllSeparationSpec();
		Iterator iter = colorantOrder.iterator();
		Collection colorantAliases = cc.getAllColorantAlias();
		while(iter.hasNext())
		{
			JDFSeparationSpec separationSpec = (JDFSeparationSpec)iter.next();
			String sSepName = separationSpec.getName();
			plateNames.add(separationSpec.getName());
			// Default inks with zero angle and lineature are made when there are no screening
			// parameters; alias entries replace them. These are the only inks not normalized.
			if(sc == null)
			{			    
				// color2RGB reads the color's name, so every separation name reaching this call
				// needs a matching entry in the color pool.
				UnifiedInk ink = new UnifiedInk(sSepName, null, null, 0, 0, null, color2RGB(colorMap.get(sSepName)));
				inks.put(sSepName, ink);
			}
		}
		
		// Aliases are read whether or not screening parameters exist.
		if(colorantAliases != null)
		{
		    iter = colorantAliases.iterator();
			while(iter.hasNext())
			{
			    JDFColorantAlias jdfColorantAlias = (JDFColorantAlias)iter.next();
				String sPlateName = jdfColorantAlias.getReplacementColorantName();
				Vector sepNames = new Vector();
				Iterator iter2 = jdfColorantAlias.getAllSeparationSpec().iterator();
				while(iter2.hasNext())
				{
				    JDFSeparationSpec separationSpec = (JDFSeparationSpec)iter2.next();
					String sSepName = separationSpec.getName();
					sepNames.add(sSepName);
									    
					UnifiedInk ink = new UnifiedInk(sSepName, null, null, 0, 0, null, color2RGB(colorMap.get(sSepName)));
					ink.normalize();
					inks.put(sSepName, ink);
				}
				// mapSeparations uses this entry only if the replacement name also appears in
				// plateNames.
				plateMap.put(sPlateName, sepNames);
			}
		}
		// Selectors run last, so one naming an alias separation replaces that alias ink with one
		// carrying the selector's frequency and angle.
		if(sc != null)
		{
		    Iterator iter2 = sc.getAllScreenSelector().iterator();
			while(iter2.hasNext())
			{
				JDFScreenSelector jdfScreenSelector = (JDFScreenSelector)iter2.next();
			    UnifiedInk ink = new UnifiedInk(jdfScreenSelector.getSeparation(), null, null, 
			    		jdfScreenSelector.getFrequency(), jdfScreenSelector.getAngle(), null, color2RGB(colorMap.get(jdfScreenSelector.getSeparation())));
				ink.normalize();
				inks.put(jdfScreenSelector.getSeparation(), ink);
			}
		}
	}
	
	/**
	 * Creates one Ink entity per entry in inks, in the table's enumeration order, which is
	 * unspecified; returns an empty Vector when inks is empty.
	 */
	public Vector<Ink> createJobInks() throws CreateException, NamingException
	{
	    Vector<Ink> result = new Vector<Ink>();
	    Enumeration<UnifiedInk> e = inks.elements();
	    while(e.hasMoreElements())
	    {
	        UnifiedInk curInk = e.nextElement();
		    Ink aNewInk = InkUtil.getLocalHome().create(jobId, curInk.getName(), 
		            curInk.getType(), curInk.getAngle(), curInk.getLineature(), 
		            curInk.getDotshape(), 
		            curInk.getAttribute(), curInk.getR(), 
		            curInk.getG(), curInk.getB(), curInk.getOriginalName());
		    result.add(aNewInk);
	    }
	    return result;
	}
	
	/**
	 * Only the first imposition layer is used; the iterator's next() throws NoSuchElementException
	 * when there is none. Example: plateNames [C, S] and plateMap S to [A, B] give each sheet side
	 * 2 plates, 4 separations and 4 new Ink entities, with plate S holding 3 separations.
	 */
	public void mapSeparations(Imposition imp, FlatInfo flatInfo) throws CreateException, NamingException, RemoteException
	{
		ImpositionLayer layer = (ImpositionLayer)imp.getTheImpositionLayer().iterator().next();
		Iterator iter = imp.getThePrintGroup().iterator();
		while(iter.hasNext())
		{
	        PrintGroup printGroup = (PrintGroup)iter.next();
			Iterator iter1 = printGroup.getTheSheet().iterator();
			while(iter1.hasNext())
			{
				Sheet sheet =(Sheet)iter1.next();
				Iterator iter2 = sheet.getTheSheetSide().iterator();
				while(iter2.hasNext())
				{
				    // Created per sheet side so the inks, plates and separations of one side never
				    // mix with another's.
				    Vector<Ink> jobInks = new Vector<Ink>();
	                SheetSide sheetSide =(SheetSide)iter2.next();
					Vector<Plate> plates = new Vector<Plate>();
			        Vector<Separation> separations = new Vector<Separation>();
					Iterator iter3 = plateNames.iterator();
					while(iter3.hasNext())
					{
					    Vector<Separation> plateSeparations = new Vector<Separation>();
						String plateName = (String)iter3.next();
						UnifiedInk plateInk = inks.get(plateName);
						logger.warn("adding plate+sep" + plateInk);
						Ink aPlateInk = InkUtil.getLocalHome().create(jobId, plateInk.getName(), 
			                plateInk.getType(), plateInk.getAngle(), plateInk.getLineature(), 
			                plateInk.getDotshape(), 
			                plateInk.getAttribute(), plateInk.getR(), 
			                plateInk.getG(), plateInk.getB(), plateInk.getOriginalName());
						// Each call to the sequence service takes the job's next plate id.
						Plate aNewPlate = PlateUtil.getLocalHome().create(jobId, SequenceGeneratorService.getService().nextPlatePid(jobId), 
						        plateInk.getName(), 1, aPlateInk,
								sheetSide, null, null, null, null, null);
						
						Separation aNewSeparation = SeparationUtil.getLocalHome().create(jobId, 
						        48, 
						        true, 
						        sheetSide, 
						        layer, 
						        null, 
						        aPlateInk);           
						// flatInfo collects every separation as it is created, across all sheet
						// sides.
						flatInfo.add(aNewSeparation);
						jobInks.add(aPlateInk);
						separations.add(aNewSeparation);
						plateSeparations.add(aNewSeparation);
						if(plateMap.containsKey(plateName))
						{
						    Vector mappedSeps = (Vector)plateMap.get(plateName);							
							Iterator iter4 = mappedSeps.iterator();
							while(iter4.hasNext())
							{
								String sepName = (String)iter4.next();
								UnifiedInk sepInk = inks.get(sepName);          
								logger.warn("adding sep" + sepInk);
								Ink aSepInk = InkUtil.getLocalHome().create(jobId, sepInk.getName(), 
			                    		sepInk.getType(), sepInk.getAngle(), sepInk.getLineature(), 
			                    		sepInk.getDotshape(), 
			                    		sepInk.getAttribute(), sepInk.getR(), 
			                    		sepInk.getG(), sepInk.getB(), sepInk.getOriginalName());
							    
								Separation newSeparation = SeparationUtil.getLocalHome().create(jobId, 
								        48, 
								        true, 
								        sheetSide, 
								        layer, 
								        null, 
								        aSepInk);
								flatInfo.add(newSeparation);
								jobInks.add(aSepInk);
								separations.add(newSeparation);
								plateSeparations.add(newSeparation);
							}
						}
					    // The plate gets only its own separations; the side's list further down
					    // gets all of them.
					    aNewPlate.setTheSeparation(plateSeparations);
						plates.add(aNewPlate);
					}
					// Inks are registered per side and layer before the side's collections are
					// replaced.
					flatInfo.addInks(sheetSide, layer, jobInks);
					sheetSide.setThePlate(plates);
					sheetSide.setTheSeparation(separations);
				}
			}	
		}
	}

	/**
	 * Returns {r, g, b} in the range 0 to 1. Process color names are matched case-insensitively to
	 * fixed values, e.g. "magenta" upper-cases to MAGENTA and gives (0.84, 0, 0.46). Other colors
	 * use the library's CMYK-to-RGB conversion; with no CMYK or no RGB result all three stay 0.
	 * The color must not be null.
	 */
	private double[] color2RGB(JDFColor color) 
	{						
		double[] result = new double[3];
		double r = 0;
		double g = 0;
		double b = 0;
		
		String cur = color.getName().toUpperCase();
		if(cur.equals("Y") || cur.equals("YELLOW"))
		{
			r = 1.0;
			g = 0.92;
			b = 0.0;
		}
		else if(cur.equals("M") || cur.equals("MAGENTA"))
		{
			r = 0.84;
			g = 0.0;
			b = 0.46;
		}
		else if(cur.equals("C") || cur.equals("CYAN"))
		{
			r = 0.0;
			g = 0.61;
			b = 0.82;
		}
		else if(cur.equals("K") || cur.equals("BLACK"))
		{
			r = 0.20;
			g = 0.18;
			b = 0.19;
		}
		else
		{
			// Reached for any name outside the four process colors, such as spot colors.
			JDFCMYKColor cmyk = color.getCMYK();
			if(cmyk != null)
			{								
				JDFRGBColor rgb = cmyk.getRGB();
				if(rgb != null)
				{
					r = rgb.getR();
					g = rgb.getG();
					b = rgb.getB();
				}
			}
		}		
		result[0] = r;
		result[1] = g;
		result[2] = b;
		return result;
	}
}
