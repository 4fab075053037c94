// Stand-in for the platform's PDF file info server (BGM "PDFFileInfoServer"): answers GetAllInks from the PDF itself, each ink with the processing step of every layer (optional content group) its page content paints it in.
package standin.services;

import com.barco.bg.core.lotus.Workflow.Imaging.task.PM_IServer;
import com.barco.bg.core.lotus.Workflow.Imaging.task.PM_TProxy;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.ui.tgc.TGC_TLayerUtilities;
import com.lowagie.text.pdf.PRTokeniser;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfContentParser;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class SV_TPDFFileInfoServer extends SV_TService
{
	private static final List<String> sProcessInks = Arrays.asList("Cyan", "Magenta", "Yellow", "Black");

	public SV_TPDFFileInfoServer()
	{
		super("PDFFileInfoServer");
	}

	/**
	 * The document's inks (as the file info server names them, "OriginalName") in parallel lists, one entry per ink
	 * and layer it is painted in: "Ink.Names", "ProcStepsGroup" and "ProcStepsType" (the layer's processing step;
	 * both "" for painting outside any layer) and "PrintingLayer" (whether the layer prints).
	 */
	@SuppressWarnings("unchecked")
	public Hashtable<String, Object> GetAllInks(BG_TURL pURL) throws Exception
	{
		Object lInks = PM_TProxy.getPMProxy("localhost").Query(pURL, PM_IServer.sAllRequiredFileInfo).get("Inks");
		if (!(lInks instanceof Vector))
			throw new Exception(pURL + " is not a PDF document");
		Map<String, Set<PdfDictionary>> lLayers = new LinkedHashMap<String, Set<PdfDictionary>>();
		Vector<String> lNames = new Vector<String>(), lGroups = new Vector<String>(), lTypes = new Vector<String>();
		Vector<Boolean> lPrinting = new Vector<Boolean>();
		PdfReader lReader = new PdfReader(FS_TProxy.LocalFile(pURL).getAbsolutePath());
		try
		{
			for (int p = 1; p <= lReader.getNumberOfPages(); p++)
				ReadPage(lReader.getPageContent(p), lReader.getPageN(p).getAsDict(PdfName.RESOURCES), lLayers);
			for (Hashtable<String, Object> lInk : (Vector<Hashtable<String, Object>>) lInks)
			{
				String lName = (String) lInk.get("OriginalName");
				Set<PdfDictionary> lInkLayers = lLayers.containsKey(lName) ? lLayers.get(lName) : Collections.singleton((PdfDictionary) null);
				for (PdfDictionary lLayer : lInkLayers)
				{
					String[] lStep = lLayer == null ? new String[] { "", "" } : Step(lLayer.getAsString(PdfName.NAME).toUnicodeString());
					lNames.add(lName);
					lGroups.add(lStep[0]);
					lTypes.add(lStep[1]);
					lPrinting.add(lLayer == null || Prints(lReader, lLayer));
				}
			}
		}
		finally
		{
			lReader.close();
		}
		Hashtable<String, Object> lAnswer = new Hashtable<String, Object>();
		lAnswer.put("Ink.Names", lNames);
		lAnswer.put("ProcStepsGroup", lGroups);
		lAnswer.put("ProcStepsType", lTypes);
		lAnswer.put("PrintingLayer", lPrinting);
		return lAnswer;
	}

	/** Records for each ink a page's content paints with (k/K: the process inks; cs/CS: the space's colourants) the innermost layer it is painted in (null: none). */
	@SuppressWarnings("unchecked")
	private static void ReadPage(byte[] pContent, PdfDictionary pResources, Map<String, Set<PdfDictionary>> pLayers) throws Exception
	{
		PdfDictionary lSpaces = pResources == null ? null : pResources.getAsDict(PdfName.COLORSPACE);
		PdfDictionary lProperties = pResources == null ? null : pResources.getAsDict(PdfName.PROPERTIES);
		List<PdfDictionary> lMarks = new ArrayList<PdfDictionary>();
		List<List<String>[]> lSaved = new ArrayList<List<String>[]>();
		List<String>[] lColours = new List[] { Collections.emptyList(), Collections.emptyList() }; // fill, stroke
		PdfContentParser lParser = new PdfContentParser(new PRTokeniser(pContent));
		ArrayList<PdfObject> lOperands = new ArrayList<PdfObject>();
		while (lParser.parse(lOperands).size() > 0)
		{
			String lOperator = lOperands.get(lOperands.size() - 1).toString();
			int lStroke = Character.isUpperCase(lOperator.charAt(0)) ? 1 : 0;
			if (lOperator.equals("BMC"))
				lMarks.add(null);
			else if (lOperator.equals("BDC"))
			{
				PdfObject lLayer = PdfName.OC.equals(lOperands.get(0)) ? lOperands.get(1) : null;
				if (lLayer instanceof PdfName)
					lLayer = lProperties == null ? null : lProperties.get((PdfName) lLayer);
				lLayer = PdfReader.getPdfObject(lLayer);
				lMarks.add(lLayer instanceof PdfDictionary ? (PdfDictionary) lLayer : null);
			}
			else if (lOperator.equals("EMC") && !lMarks.isEmpty())
				lMarks.remove(lMarks.size() - 1);
			else if (lOperator.equals("q"))
				lSaved.add(lColours.clone());
			else if (lOperator.equals("Q") && !lSaved.isEmpty())
				lColours = lSaved.remove(lSaved.size() - 1);
			else if (lOperator.equalsIgnoreCase("k"))
				lColours[lStroke] = sProcessInks;
			else if (lOperator.equalsIgnoreCase("g") || lOperator.equalsIgnoreCase("rg"))
				lColours[lStroke] = Collections.emptyList();
			else if (lOperator.equalsIgnoreCase("cs") && lOperands.get(0) instanceof PdfName)
				lColours[lStroke] = PdfName.DEVICECMYK.equals(lOperands.get(0)) ? sProcessInks
					: FS_TProxy.Colourants(lSpaces == null ? null : PdfReader.getPdfObject(lSpaces.get((PdfName) lOperands.get(0))));
			else if (lOperator.matches("f\\*?|F|[bB]\\*?|Tj|TJ|'|\""))
				Paint(lColours[0], lMarks, pLayers);
			if (lOperator.matches("[sSbB]\\*?"))
				Paint(lColours[1], lMarks, pLayers);
		}
	}

	private static void Paint(List<String> pInks, List<PdfDictionary> pMarks, Map<String, Set<PdfDictionary>> pLayers)
	{
		PdfDictionary lLayer = null;
		for (PdfDictionary lMark : pMarks)
			lLayer = lMark != null ? lMark : lLayer;
		for (String lInk : pInks)
		{
			if (!pLayers.containsKey(lInk))
				pLayers.put(lInk, new LinkedHashSet<PdfDictionary>());
			pLayers.get(lInk).add(lLayer);
		}
	}

	/** A layer named after a processing step of the platform is that step of its group; any other layer is a group of its own. */
	private static String[] Step(String pLayer)
	{
		Hashtable<String, String[]> lTypes = TGC_TLayerUtilities.getProcessingStepTypes();
		for (String lGroup : lTypes.keySet())
			for (String lType : lTypes.get(lGroup))
				if (lType.equalsIgnoreCase(pLayer))
					return new String[] { lGroup, lType };
		return new String[] { pLayer, "" };
	}

	/** A layer prints as its print usage says, else when it is on by default. */
	private static boolean Prints(PdfReader pReader, PdfDictionary pLayer)
	{
		PdfDictionary lUsage = pLayer.getAsDict(PdfName.USAGE);
		PdfDictionary lPrint = lUsage == null ? null : lUsage.getAsDict(PdfName.PRINT);
		if (lPrint != null && lPrint.getAsName(PdfName.PRINTSTATE) != null)
			return PdfName.ON.equals(lPrint.getAsName(PdfName.PRINTSTATE));
		PdfDictionary lProperties = pReader.getCatalog().getAsDict(PdfName.OCPROPERTIES);
		PdfDictionary lDefault = lProperties == null ? null : lProperties.getAsDict(PdfName.D);
		PdfArray lOff = lDefault == null ? null : lDefault.getAsArray(PdfName.OFF);
		for (int i = 0; lOff != null && i < lOff.size(); i++)
			if (PdfReader.getPdfObject(lOff.getPdfObject(i)) == pLayer)
				return false;
		return true;
	}
}
