/*
 * Holds one group record (id, name, creation date, admin marker) with per-field dirty bits so that
 * only changed columns get written back. The setters set the bits, getColsToUpd turns the name and
 * admin bits into a map of columns and values, and ClearDirtyFlags resets them. The admin marker
 * is kept as the string "Y" or "N". BG_Pack and BG_UnPack carry all fields, including the dirty
 * flags, in one fixed order.
 */
package com.dorviza.server.auth.clt;

import java.util.Date;
import java.util.Hashtable;

/**
 * A_TGroup holds information about a AE Group.
 */
public final class A_TGroup
  implements Cloneable, com.barco.bg.core.server.bgtypes.BG_IPackable, com.barco.bg.core.server.bgtypes.BG_IHumanReadable
{
  private static final Short sVersion1;
  /**
   * Per-column length limits, shared by all groups; a non-positive entry means unlimited.
   */
  private static int[] sLengths;
  private static final int sFId = 1;
  private static final int sFName = 2;
  private static final int sFCreated = 4;
  private static final int sFAdmin = 8;
  private int iDirtyFlags;
  private String iId;
  private String iName;
  private Date iCreated;
  /**
   * Holds "Y", "N" or null; only "Y" counts as admin.
   */
  private String iAdmin;
  
  @Override
  public boolean equals(Object o){
    // Equal only when this id is non-null and matches the other id, so a group with a null id
    // equals nothing.
    if(this.iId != null && o != null && o instanceof A_TGroup){
     return this.iId.equals(((A_TGroup) o).getId());
    }
    return false;
  }

  @Override
  public int hashCode(){
    return (this.iId == null) ? 0 : this.iId.hashCode();
  }
  
  @Override
  public A_TGroup clone()
  {
    try {
      return (A_TGroup) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("A_TGroup should be cloneable", e);
    }
  }


  public java.lang.String getId()
  {
    return this.iId;
  }
  
  public java.util.Date getCreated() {
	  return iCreated;
  }

  public java.lang.String getName()
  {
    return this.iName;
  }

  public boolean isAdmin() {
	  // Null-safe: an unset marker reads as false.
	  return "Y".equals(iAdmin);
  }
  
  public void setId(java.lang.String pId)
  {
    this.iId = pId;
    this.iDirtyFlags |= sFId;
  }

  public void setCreated(Date pCreated) 
  {
	  // Null-aware comparison: two nulls or two equal dates count as unchanged. The flag is set
	  // only when the date really differs, for example going from null to a date or from one date
	  // to another.
	  boolean isEqual = false;
	  if (pCreated != null) {
		  isEqual = pCreated.equals(iCreated);
	  }
	  else if (iCreated == null) {
		  isEqual = true; // both are equal null
	  }
	  if (!isEqual) {
		  iCreated = pCreated;
		  iDirtyFlags |= sFCreated;
	  }
  }
  
  public void setName(java.lang.String pName)
  {
    // A positive limit at index 1 caps the name length, while -1 leaves it unchecked. Unlike
    // setAdmin, this always marks the name dirty.
    if ((pName != null) && (pName.length() > sLengths[1]) && (0 < sLengths[1])) {
      throw new IllegalArgumentException("Name too long: " + pName.length());
    }
    this.iName = pName;
    this.iDirtyFlags |= sFName;
  }
  
  public void setAdmin(boolean pAdmin) {
	  // On a fresh group with a null marker, setAdmin(false) returns here and leaves the marker
	  // null and clean, while setAdmin(true) stores "Y" and sets the admin bit.
	  if (pAdmin == this.isAdmin()) {
		  // nothing to do
		  return;
	  }
	  
	  this.iAdmin = (pAdmin)?"Y":"N";
	  this.iDirtyFlags |= sFAdmin;
  }

  public static void SetLengths(int[] plengths) {
    sLengths = plengths;
  }

  private boolean IsDirty(int pmask) {
    return (this.iDirtyFlags & pmask) != 0;
  }

  
  public void ClearDirtyFlags() {
    this.iDirtyFlags = 0;
  }

  /**
   * Only name and admin are emitted, with the admin value rebuilt from isAdmin as "Y" or "N";
   * returns null when neither is dirty.
   */
  public java.util.Hashtable<String, Object> getColsToUpd()
  {
    Hashtable result = new Hashtable(5);
    if (IsDirty(sFName)) {
      result.put(A_IIF.sAEGroupsCols[1], this.iName);
    }
    if (IsDirty(sFAdmin)) {
    result.put(A_IIF.sAEGroupsCols[3], (isAdmin())?"Y":"N");
    }
    if (result.size() <= 0) {
      result = null;
    }
    return result;
  }

  @Override
  public final void BG_Pack(com.barco.bg.core.server.bgtypes.BG_IOutputStream pout)
    throws java.io.IOException
  {
    // Order must match BG_UnPack field for field.
    pout.WriteObject(sVersion1);
    pout.WriteObject(this.iId);
    pout.PushBG_TInt32(this.iDirtyFlags);
    pout.WriteObject(this.iName);
    pout.WriteObject(this.iCreated);
    pout.WriteObject(this.iAdmin);
  }

  @Override
  public final void BG_UnPack(com.barco.bg.core.server.bgtypes.BG_IInputStream pin)
    throws java.io.IOException
  {
    java.lang.Number version = (java.lang.Number) pin.ReadObject();
    short s = version.shortValue();
    this.iId = ((java.lang.String) pin.ReadObject());
    this.iDirtyFlags = pin.PullBG_TInt32();
    this.iName = ((java.lang.String) pin.ReadObject());
    this.iCreated = (java.util.Date) pin.ReadObject();
    this.iAdmin = (java.lang.String) pin.ReadObject();
  }

  @Override
  public void BG_WriteTo(java.io.PrintWriter pout)
    throws java.io.IOException
  {
    com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream hout = new com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream(pout);
    java.lang.String indent = hout.IndentString();
    hout.WriteRawln("");

    hout.WriteRaw(indent); hout.WriteRaw("[ Version ] = "); hout.WriteObject(sVersion1);
    hout.WriteRaw(indent); hout.WriteRaw("[ Id ] = "); hout.WriteObject(this.iId);
    hout.WriteRaw(indent); hout.WriteRaw("[ DirtyFlags ] = "); hout.WriteObject(this.iDirtyFlags);
    hout.WriteRaw(indent); hout.WriteRaw("[ Name ] = "); hout.WriteObject(this.iName);
    hout.WriteRaw(indent); hout.WriteRaw("[ Created ] = "); hout.WriteObject(this.iCreated);
    hout.WriteRaw(indent); hout.WriteRaw("[ Admin ] = "); hout.WriteObject(this.iAdmin);
  }

  @Override
  public void BG_ReadFrom(java.io.StreamTokenizer pin)
    throws java.io.IOException, com.barco.bg.core.server.bgtypes.BG_EHRSyntaxError
  {
  }

  static
  {
    // Start with no limits: one -1 per group column.
    sVersion1 = Integer.valueOf(1).shortValue();
    sLengths = new int[A_IIF.sAEGroupsCols.length];

    for (int i = 0; i < sLengths.length; i++)
      sLengths[i] = -1;
  }
}
