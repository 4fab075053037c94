// Stand-in for the platform's document image server client (DIM_TProxy): answers a document's size and margins (from the file server) and PNG icons of raster images read with ImageIO; it has no renderer for other formats, so those get no icons.
package com.barco.bg.core.io.dim.server;

import com.barco.bg.core.server.bgtypes.BG_TDataBlock;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.fileserver.FS_TProxy;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

public class DIM_TProxy
{
  private final String iHost;

  public DIM_TProxy(String pHost)
  {
    iHost = pHost;
  }

  /**
   * Size ("HSize", "VSize" and margins, mm) of a document, and under "Icon" its icons as tables
   * (Columns, Rows, OriginalColumns, OriginalRows, Type "PNG", Data); the icon height is "Icon_VSize"
   * pixels, or the height in mm times "Icon_Resolution".
   */
  public Hashtable GetIcon(BG_TURL pFile, Hashtable pParameters) throws Exception
  {
    Hashtable<String, Object> aQuery = new Hashtable<String, Object>();
    for (String k : new String[] { "HSize", "VSize", "LeftMargin", "RightMargin", "TopMargin", "BottomMargin" })
      aQuery.put(k, "");
    Hashtable aAnswer = new FS_TProxy(iHost).Query(pFile, aQuery);
    Vector<Hashtable<String, Object>> aIcons = new Vector<Hashtable<String, Object>>();
    BufferedImage aImage = ImageIO.read(FS_TProxy.LocalFile(pFile));
    if (aImage != null)
    {
      int aRows;
      if (pParameters.get("Icon_VSize") != null)
        aRows = ((BG_TUInt32) pParameters.get("Icon_VSize")).intValue();
      else
      {
        double aFactor = pParameters.get("Icon_Resolution") == null ? 1.0 : ((Number) pParameters.get("Icon_Resolution")).doubleValue();
        aRows = (int) Math.round(aFactor * aImage.getHeight() * 25.4 / 72.0);
      }
      aRows = Math.max(1, Math.min(aRows, aImage.getHeight()));
      int aCols = Math.max(1, aImage.getWidth() * aRows / aImage.getHeight());
      BufferedImage aIcon = new BufferedImage(aCols, aRows, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = aIcon.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g.drawImage(aImage, 0, 0, aCols, aRows, null);
      g.dispose();
      ByteArrayOutputStream aPng = new ByteArrayOutputStream();
      ImageIO.write(aIcon, "png", aPng);
      Hashtable<String, Object> aEntry = new Hashtable<String, Object>();
      aEntry.put("Columns", new BG_TUInt32(aCols));
      aEntry.put("Rows", new BG_TUInt32(aRows));
      aEntry.put("OriginalColumns", new BG_TUInt32(aImage.getWidth()));
      aEntry.put("OriginalRows", new BG_TUInt32(aImage.getHeight()));
      aEntry.put("Type", "PNG");
      aEntry.put("Data", new BG_TDataBlock(aPng.toByteArray()));
      aIcons.add(aEntry);
      if (!aAnswer.containsKey("HSize"))
      {
        aAnswer.put("HSize", aImage.getWidth() * 25.4 / 72.0);
        aAnswer.put("VSize", aImage.getHeight() * 25.4 / 72.0);
      }
    }
    aAnswer.put("Icon", aIcons);
    return aAnswer;
  }

  public void CancelConnection()
  {
  }
}
