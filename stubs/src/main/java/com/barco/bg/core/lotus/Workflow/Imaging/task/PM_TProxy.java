// Stand-in for the imaging task's file info server client (PM_TProxy): answers a file's type and inks as the file server reads them, each ink with its printing attribute and its colour (R, G, B from 0 to 1; -1: unknown) read from the PDF's separation colour spaces with iText.
package com.barco.bg.core.lotus.Workflow.Imaging.task;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;

import java.util.Hashtable;
import java.util.Vector;

public class PM_TProxy
{
	private final FS_TProxy iFileServer;

	private PM_TProxy(String pHost)
	{
		iFileServer = new FS_TProxy(pHost);
	}

	public static PM_TProxy getPMProxy(String pHost) throws Exception
	{
		return new PM_TProxy(pHost);
	}

	/** The asked properties of the file (see PM_IServer) and its type; a PDF's inks are printed normally. */
	public Hashtable<String, Object> Query(BG_TURL pURL, String[] pProperties) throws Exception
	{
		Hashtable<String, Object> lQuery = new Hashtable<String, Object>();
		for (String lProperty : pProperties)
			lQuery.put(lProperty, "");
		lQuery.put("Type", "");
		Hashtable<String, Object> lInfo = iFileServer.Query(pURL, lQuery);
		Object lInks = lInfo.get("Inks");
		if (lInks instanceof Vector && "PDF".equals(lInfo.get("Type")))
		{
			Hashtable<String, double[]> lColours = SeparationColours(FS_TProxy.LocalFile(pURL).getAbsolutePath());
			for (Object lObject : (Vector<?>) lInks)
			{
				Hashtable<String, Object> lInk = (Hashtable<String, Object>) lObject;
				lInk.put("Attribute", "Normal");
				double[] lRGB = lColours.get(lInk.get("Color"));
				lInk.put("R", lRGB == null ? -1.0 : lRGB[0]);
				lInk.put("G", lRGB == null ? -1.0 : lRGB[1]);
				lInk.put("B", lRGB == null ? -1.0 : lRGB[2]);
			}
		}
		return lInfo;
	}

	/** The colour of each ink of the PDF: the process inks, and each separation's tint 1 in its alternate space (exponential tint functions). */
	private static Hashtable<String, double[]> SeparationColours(String pFile) throws Exception
	{
		Hashtable<String, double[]> lColours = new Hashtable<String, double[]>();
		lColours.put("Cyan", Rgb(new double[] { 1, 0, 0, 0 }));
		lColours.put("Magenta", Rgb(new double[] { 0, 1, 0, 0 }));
		lColours.put("Yellow", Rgb(new double[] { 0, 0, 1, 0 }));
		lColours.put("Black", Rgb(new double[] { 0, 0, 0, 1 }));
		PdfReader lReader = new PdfReader(pFile);
		try
		{
			for (int p = 1; p <= lReader.getNumberOfPages(); p++)
			{
				PdfDictionary lResources = lReader.getPageN(p).getAsDict(PdfName.RESOURCES);
				PdfDictionary lSpaces = lResources == null ? null : lResources.getAsDict(PdfName.COLORSPACE);
				if (lSpaces == null)
					continue;
				for (Object lKey : lSpaces.getKeys())
				{
					PdfObject lSpace = PdfReader.getPdfObject(lSpaces.get((PdfName) lKey));
					if (lSpace == null || !lSpace.isArray())
						continue;
					PdfArray a = (PdfArray) lSpace;
					if (a.size() < 4 || !PdfName.SEPARATION.equals(a.getAsName(0)) || a.getAsName(1) == null)
						continue;
					PdfObject lFunction = PdfReader.getPdfObject(a.getPdfObject(3));
					PdfObject lAlternate = PdfReader.getPdfObject(a.getPdfObject(2));
					if (!(lFunction instanceof PdfDictionary) || !(lAlternate instanceof PdfName))
						continue;
					PdfArray lC1 = ((PdfDictionary) lFunction).getAsArray(new PdfName("C1"));
					if (lC1 == null)
						continue;
					double[] lValues = new double[lC1.size()];
					for (int i = 0; i < lValues.length; i++)
						lValues[i] = ((PdfNumber) PdfReader.getPdfObject(lC1.getPdfObject(i))).doubleValue();
					double[] lRGB = lValues.length == 4 ? Rgb(lValues) : lValues.length == 3 ? lValues
						: lValues.length == 1 ? new double[] { lValues[0], lValues[0], lValues[0] } : null;
					if (lRGB != null)
						lColours.put(PdfName.decodeName(a.getAsName(1).toString()), lRGB);
				}
			}
		}
		finally
		{
			lReader.close();
		}
		return lColours;
	}

	private static double[] Rgb(double[] pCMYK)
	{
		return new double[] { (1 - pCMYK[0]) * (1 - pCMYK[3]), (1 - pCMYK[1]) * (1 - pCMYK[3]), (1 - pCMYK[2]) * (1 - pCMYK[3]) };
	}
}
