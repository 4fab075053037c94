/*
 * Wraps an options model so a position selector can store an anchor: a string written is turned
 * from a five-letter position code into an anchor name, and an anchor name read is turned back
 * into a code. Non-string values pass through unchanged in both directions, and every other call
 * is forwarded as-is.
 */
package com.dorviza.server.stepandrepeatcadtask.panel;

import com.barco.bg.core.server.ui.tgf.TGFS_TPublicParametersModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

class PositionAdapterModel
   implements
      TGF_IOptions
{
   private TGF_IOptions mModel;

   PositionAdapterModel(TGF_IOptions model)
   {
      mModel = model;
   }

   public Object setOption(String option, Object value)
   {
      if(value instanceof String)
         value = toModel((String)value);
      return mModel.setOption(option, value);
   }

   public Object getOption(String option)
   {
      Object value = mModel.getOption(option);
      // instanceof is false for null, so a missing option comes back as null and fromModel never
      // receives null.
      if(value instanceof String)
         value = fromModel((String)value);
      return value;
   }

   public TGFS_TPublicParametersModel getPublicParametersModel()
   {
      return mModel.getPublicParametersModel();
   }

   /**
    * Reads only five-character codes, and only their last two letters decide the result; for
    * example "tl2br" yields "BottomRight". Anything else, including an unmatched pair, is logged
    * and stored as "Center".
    */
   private String toModel(String positionCode)
   {
      if(positionCode.length() == 5)
      {
         switch (positionCode.substring(3, 5))
         {
            case "tl":
               return "TopLeft";
            case "tm":
               return "Top";
            case "tr":
               return "TopRight";
            case "ml":
               return "Left";
            case "mm":
               return "Center";
            case "mr":
               return "Right";
            case "bl":
               return "BottomLeft";
            case "bm":
               return "Bottom";
            case "br":
               return "BottomRight";
         }
      }

      System.out.println("Unknown position code: \'" + positionCode + "\' -> Center");
      return "Center";
   }

   /**
    * Builds a code with the same two letters on both sides, so "Left" becomes "ml2ml", which
    * toModel maps back to "Left". Unknown names are logged and read as "mm2mm".
    */
   private String fromModel(String anchor)
   {
      switch (anchor)
      {
         case "TopLeft":
            return "tl2tl";
         case "Top":
            return "tm2tm";
         case "TopRight":
            return "tr2tr";
         case "Left":
            return "ml2ml";
         case "Center":
            return "mm2mm";
         case "Right":
            return "mr2mr";
         case "BottomLeft":
            return "bl2bl";
         case "Bottom":
            return "bm2bm";
         case "BottomRight":
            return "br2br";
      }

      System.out.println("Unknown anchor: \'" + anchor + "\' -> mm2mm");
      return "mm2mm";
   }
}
