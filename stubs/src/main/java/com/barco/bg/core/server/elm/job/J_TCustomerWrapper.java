// Stand-in for the platform's customer record of a job (J_TCustomerWrapper): its fields go into a smart-name template as customer_<field>.
package com.barco.bg.core.server.elm.job;

import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.templatenames.T_TName;

import java.util.LinkedHashMap;
import java.util.Map;

public class J_TCustomerWrapper implements java.io.Serializable
{
  private final LinkedHashMap<String, String> iFields = new LinkedHashMap<String, String>();

  public J_TCustomerWrapper(Map<String, String> pFields)
  {
    iFields.putAll(pFields);
  }

  public void FillTemplate(T_TName pTemplate)
  {
    BG_TTree aNames = new BG_TTree();
    for (Map.Entry<String, String> e : iFields.entrySet())
      aNames.Add("customer_" + e.getKey(), new BG_TTree(e.getValue()));
    pTemplate.Define(aNames);
  }
}
