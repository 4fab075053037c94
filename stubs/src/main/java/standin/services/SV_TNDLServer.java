// Stand-in for the platform's PDF engine service (BGM "NDLServer"): knows the action lists of its data file (ndl-actionlists.txt), lists this machine's fonts and reads the boxes of a PDF's first page.
package standin.services;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class SV_TNDLServer extends SV_TService
{
	/** The properties (Version, Description, ActionListParameters) of each action list by its path. */
	private final Map<String, Hashtable<String, Object>> iActionLists;

	@SuppressWarnings("unchecked")
	public SV_TNDLServer() throws Exception
	{
		super("NDLServer");
		iActionLists = (Map<String, Hashtable<String, Object>>) Data("ndl-actionlists.txt");
	}

	public synchronized Boolean PALExists(String pPath)
	{
		return iActionLists.containsKey(pPath);
	}

	public synchronized Hashtable<String, Object> GetPALProperties(String pPath) throws Exception
	{
		Hashtable<String, Object> lProps = iActionLists.get(pPath);
		if (lProps == null)
			throw new Exception("No action list " + pPath);
		return new Hashtable<String, Object>(lProps);
	}

	/** Each font family of this machine with the names of its fonts. */
	public Map<String, Vector<String>> GetAllFonts()
	{
		Map<String, Vector<String>> lFonts = new TreeMap<String, Vector<String>>();
		for (Font f : GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts())
			lFonts.computeIfAbsent(f.getFamily(), k -> new Vector<String>()).add(f.getFontName());
		return lFonts;
	}

	private static Hashtable<String, Double> Box(Rectangle pBox)
	{
		Hashtable<String, Double> lBox = new Hashtable<String, Double>();
		lBox.put("Bounds.L", (double) pBox.getLeft());
		lBox.put("Bounds.B", (double) pBox.getBottom());
		lBox.put("Bounds.R", (double) pBox.getRight());
		lBox.put("Bounds.T", (double) pBox.getTop());
		return lBox;
	}

	/** The media box and, where the page sets one, the trim box of the first page of a PDF on this machine, and its step-and-repeat grids ("SNR"). */
	public Hashtable<String, Object> SheetIteratorInfoExt(BG_TURL pURL) throws Exception
	{
		PdfReader lReader = new PdfReader(new File(pURL.LocalName()).getAbsolutePath());
		try {
			Hashtable<String, Object> lInfo = new Hashtable<String, Object>();
			lInfo.put("MediaBox", Box(lReader.getPageSize(1)));
			if (lReader.getPageN(1).get(com.lowagie.text.pdf.PdfName.TRIMBOX) != null)
				lInfo.put("TrimBox", Box(lReader.getBoxSize(1, "trim")));
			lInfo.put("PageCount", lReader.getNumberOfPages());
			// a plain PDF holds no step-and-repeat grids
			lInfo.put("SNR", new Vector<Hashtable<String, Object>>());
			return lInfo;
		} finally {
			lReader.close();
		}
	}
}
