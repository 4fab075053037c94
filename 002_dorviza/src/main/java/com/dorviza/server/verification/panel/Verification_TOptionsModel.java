/*
 * Holds the verification settings in the inherited options ticket, adds defaults when update()
 * runs, and converts stored values whose type differs from the default's type. It also fetches
 * printing-condition and curve-strategy lists from remote proxies for the panel's providers.
 * Launching is allowed only when a license check passes. setOption fires a property change only
 * for keys flagged through setFireEvent, and only while events are enabled.
 */
package com.dorviza.server.verification.panel;

import com.barco.bg.core.dgc.server.DGC_TBGMProxy;
import com.barco.bg.core.lotus.Servers.PrintingConditionsServer.javaproxy.PrintingCondition;
import com.barco.bg.core.lotus.Servers.PrintingConditionsServer.javaproxy.PrintingConditionsServer_TProxy;
import com.barco.bg.core.lotus.Workflow.ImagingFromAE.Utils.ImagingAccessLogonServer;
import com.barco.bg.core.server.bgtypes.BG_TAnyNull;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TUInt16;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TUInt8;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * The model carries the data needed to launch a Verification job
 * 
 */
public class Verification_TOptionsModel extends TGF_TDefaultOptionsModel
{
  //Member Variables
  private Hashtable<String, Object> iFireEvent = null;
  private boolean iFireEventEnabled = true;
  /**
   * Joined with the prefix "ic" to form the name passed to checkLicense.
   */
  private static String sPCLic = "printingcondition";

  //Constructor
  public Verification_TOptionsModel()
  {
    //Allow context templates
    setAllowPublicParameters(true);

    //Options Hashtable
    try
    {
      // Maps an option name to a Boolean that says whether setOption should fire a property change
      // for it.
      iFireEvent = new Hashtable<String, Object>(15);
    }
    catch (Exception e)
    {
      System.out.println("verification: an error occurred while initialising");
      e.printStackTrace();
    }
  }

  /**
   * Returns true no matter what was passed to setAllowPublicParameters.
   */
  public boolean getAllowPublicParameters()
  {
    return true;
  }

  //Pre-check before launching task
  public boolean OKToLaunch() throws java.lang.Exception
  {
    // The same license check that getFinishedPrintingConditions relies on.
    return isPrintingConditionLicenseAvailable();
  }

  public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] fileArray,
                                      AT_TTicket ticketToBeLaunched,
                                      TGFS_ITaskLaunchOptionsModel model)
  {
    return GroupedLaunching(fileArray, ticketToBeLaunched, model);
  }

  public void launch()
  {
  }

  /**
   * Update model on a new input file
   */
  public void update()
  {
    try
    {
      //Get Options
      if (this.getOptions() == null)
      {
        // Without a ticket, no defaults are registered, so options stay absent until the panel
        // fills them.
        System.out.println("verification_TOptionsModel: an error occurred while loading ticket");
        return;
      }
      else
      {
        //Disable updatable image for GUI
        setFireEventsEnabled(false);

        //Register Options with Default Values
        registerOption(Verification_IOptionNames.sPrintingCondition, "");
        // Existing values are kept, or converted if their type differs, and only missing keys get
        // these defaults.
        registerOption(Verification_IOptionNames.sUsePrintingCondition,
                       "TRUE");
        registerOption(Verification_IOptionNames.sCurveStrategy , "");

        //Enable GUI updatable image
        setFireEventsEnabled(true);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  //Toggles property change event
  @Override
  public Object setOption(String option, Object value)
  {
    // Check Argument
    if (option == null)
    {
      return null;
    }

    // Save state of fire event
    Object o = iFireEvent.get(option);
    Boolean b = (Boolean) o;
    // A key never passed to setFireEvent has no flag and never fires. For example, after
    // setFireEvent("CurveStrategy", true), a call to setOption("CurveStrategy", "x") while events
    // are enabled fires a change from the previous value to "x".
    boolean isPropertyJustSet = (b == null) ? false :
        (isFireEventsEnabled() && b.booleanValue());

    // Do set
    Object prev = super.setOption(option, value);

    // Fire event
    if (isPropertyJustSet)
    {
      // Fired after super.setOption, so listeners see the new value in the model.
      firePropertyChange(option, prev, value);
    }
    return prev;
  }

  /**
   * Set Fire Event Enabled
   *
   * @param b boolean
   */
  public void setFireEventsEnabled(boolean b)
  {
    iFireEventEnabled = b;
  }

  /**
   * Gets the list of the printing conditions
   * @return list of pc names
   * @throws Exception 
   */
  public Vector<String> getFinishedPrintingConditions() throws Exception
  {
    // Stays empty when the license is missing or the server call fails, and setDefaultValues
    // depends on that empty case to make get(0) throw.
    Vector<String> pcList = new Vector<String>();
    if (isPrintingConditionLicenseAvailable())
    {
      try
      {
        PrintingConditionsServer_TProxy curvesServer =
            PrintingConditionsServer_TProxy.getPrintingConditionsServerProxy(
                GetHost());
        Vector<PrintingCondition> pcOptionsList =
            (Vector<PrintingCondition>) (Vector) curvesServer.getPrintingConditions();
        for (PrintingCondition SingleRow : pcOptionsList)
        {
          pcList.add(SingleRow.getName());
        }
      }
      catch (Exception e)
      {
      }
    }
    return pcList;
  }

  public String[] getCurveStrategies()
  {
    String[] curveList = null;
    try
    {
      DGC_TBGMProxy bgm = DGC_TBGMProxy.GetDGCProxy(GetHost());
      curveList = bgm.List((short) 5, true, false);
    }
    catch (Exception e)
    {
    }
    // Returns null if the proxy lookup or the call fails.
    return curveList;
  }

  ///////////////
  //Utils PC   //
  ///////////////

  private static boolean isPrintingConditionLicenseAvailable()
  {
    boolean result = false;
    ImagingAccessLogonServer iLic = new ImagingAccessLogonServer(Finder.getLogonServer());
    result = iLic.checkLicense("ic" + sPCLic);
    return result;
  }

  private boolean isFireEventsEnabled()
  {
    return iFireEventEnabled;
  }

  public void setFireEvent(String key, boolean fire)
  {
    // Stored as a Boolean because setOption casts the flag back to Boolean.
    Boolean b = fire ? Boolean.TRUE : Boolean.FALSE;
    iFireEvent.put(key, b);
  }

  private void registerOption(String sOption, Object oDefault)
  {
    if (sOption == null)
    {
      return;
    }
    // The options ticket itself, which setDefaultOption edits directly without going through
    // setOption.
    Hashtable ticket = getOptions();
    if (ticket == null)
    {
      return;
    }
    setDefaultOption(ticket, sOption, oDefault);
  }

  private Object setDefaultOption(Hashtable<String, Object> ticket,
                                  String option,
                                  Object oDefault)
  {
    if ( (option == null) || (oDefault == null))
    {
      return null;
    }
    if (ticket == null)
    {
      return null;
    }
    Object o;
    // A stored value that is already an instance of the default's class is kept. Otherwise it is
    // converted and replaced, and put returns the old value. For example, a stored Boolean true
    // with default "TRUE" becomes "true", which enableComponents accepts because it ignores case.
    if (ticket.containsKey(option)) //If the option is already present
    {
      o = ticket.get(option);
      Class oDefaultType = oDefault.getClass();

      if (!oDefaultType.isInstance(o))
      {
        return ticket.put(option, convertOptionType(o, oDefaultType, option));
      }
      else
      {
        return ticket.get(option);
      }
    }
    else //Not in ticket, add default
    {
      // When the key is absent the default is added, and put returns null.
      return ticket.put(option, oDefault);
    }
  }

  private Object convertOptionType(Object o, Class toType, String key)
  {

    // General unwrapping to number
    Object n;
    // Booleans become 1 or 0 and the BG_TAnyNull instance becomes 0, so they can reach the numeric
    // targets below.
    if (o instanceof Boolean)
    {
      Boolean bObject = (Boolean) o;
      n = Integer.valueOf(bObject.booleanValue() ? 1 : 0);
    }
    else if (o.equals(BG_TAnyNull.sInstance))
    {
      n = Integer.valueOf(0);
    }
    else
    {
      n = o;
    }

    //Convert to String
    if (toType == String.class)
    {
      // Uses the original value, not the unwrapped one, so Boolean false becomes "false" rather
      // than "0".
      return new String(o.toString());
    }

    // Convert to number type if applicable
    if (n instanceof Number)
    {
      Number from = (Number) n;

      if (toType == Integer.class)
      {
        return Integer.valueOf(from.intValue());
      }
      else if (toType == Short.class)
      {
        return Short.valueOf(from.shortValue());
      }
      else if (toType == Byte.class)
      {
        return Byte.valueOf(from.byteValue());
      }
      else if (toType == Double.class)
      {
        return Double.valueOf(from.doubleValue());
      }
      else if (toType == Float.class)
      {
        return Float.valueOf(from.floatValue());
      }
      else if (toType == BG_TUInt32.class)
      {
        return new BG_TUInt32(from.longValue());
      }
      else if (toType == BG_TUInt16.class)
      {
        return new BG_TUInt16(from.intValue());
      }
      else if (toType == BG_TUInt8.class)
      {
        return new BG_TUInt8(from.intValue());
      }
      else if (toType == Boolean.class)
      {
        // Any nonzero number becomes true. For example, 2 gives true and 0 gives false.
        return (from.intValue() != 0) ? true : false;
      }
    }
    // A target type not handled above, or a value that is not a number, is returned unchanged.
    return o; // Fall back
  }

}
