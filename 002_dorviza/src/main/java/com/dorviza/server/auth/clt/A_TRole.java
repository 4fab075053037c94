/*
 * Holds one role record (id, name, creation date) and records in a bit set which fields the
 * setters changed. getColsToUpd turns a changed name into a column-to-value map for an update, and
 * ClearDirtyFlags resets the bits afterwards. Name-length limits come from a class-wide table that
 * SetLengths swaps for all roles at once. BG_Pack and BG_UnPack send every field plus the dirty
 * flags in the same fixed order.
 */
package com.dorviza.server.auth.clt;

import java.util.Date;
import java.util.Hashtable;

/**
 * A_TRole holds information about a AE Role.
 */
public final class A_TRole
  implements Cloneable, com.barco.bg.core.server.bgtypes.BG_IPackable, com.barco.bg.core.server.bgtypes.BG_IHumanReadable
{
  private static final Short sVersion1;
  /**
   * Indexed like the role column-name array; entries of zero or below disable the check.
   */
  private static int[] sLengths;
  private static final int sFId = 1;
  private static final int sFName = 2;
  private static final int sFCreated = 4;  
  private int iDirtyFlags;
  private String iId;
  private String iName;
  private Date iCreated;

  
  @Override
  public boolean equals(Object o){
    // Compares ids only; a null id, a null argument or a non-role argument gives false.
    if(this.iId != null && o != null && o instanceof A_TRole) {
     return this.iId.equals(((A_TRole) o).getId());
    }
    return false;
  }

  @Override
  public int hashCode(){
    return (this.iId == null) ? 0 : this.iId.hashCode();
  }
  
  @Override
  public A_TRole clone()
  {
    try {
      // Shallow copy, so the Date is shared with the original.
      return (A_TRole) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("A_TRole should be cloneable", e);
    }
  }


  public java.lang.String getId()
  {
    return this.iId;
  }
  
  public java.util.Date getCreated() {
	  return this.iCreated;
  }

  public java.lang.String getName()
  {
    return this.iName;
  }

  
  public void setId(java.lang.String pId)
  {
    this.iId = pId;
    this.iDirtyFlags |= sFId;
  }
  
  public void setCreated(Date pCreated) 
  {
	  // Treats two nulls as equal and otherwise compares dates by value, so repeating the same
	  // date leaves the flag unchanged.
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
    // With sLengths[1] = 30, a 31-character name throws; with the default -1, no length is
    // checked.
    if ((pName != null) && (pName.length() > sLengths[1]) && (0 < sLengths[1])) {
      throw new IllegalArgumentException("Name too long: " + pName.length());
    }
    this.iName = pName;
    this.iDirtyFlags |= sFName;
  }
  
  

  /**
   * Replaces the shared array for every role; it needs at least two entries, since setName reads
   * index 1.
   */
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
   * Only the name can appear; null is returned instead of an empty map when the name is not dirty.
   */
  public java.util.Hashtable<String, Object> getColsToUpd()
  {
    Hashtable<String,Object> result = new Hashtable<String,Object>(5);
    if (IsDirty(sFName)) {
      result.put(A_IIF.sAERolesCols[1], this.iName);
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
    // BG_UnPack relies on this exact order: version, id, flags, name, date.
    pout.WriteObject(sVersion1);
    pout.WriteObject(this.iId);
    pout.PushBG_TInt32(this.iDirtyFlags);
    pout.WriteObject(this.iName);
    pout.WriteObject(this.iCreated);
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
  }

  @Override
  public void BG_ReadFrom(java.io.StreamTokenizer pin)
    throws java.io.IOException, com.barco.bg.core.server.bgtypes.BG_EHRSyntaxError
  {
  }

  static
  {
    // Default limit of -1 for each role column.
    sVersion1 = Integer.valueOf(1).shortValue();
    sLengths = new int[A_IIF.sAERolesCols.length];

    for (int i = 0; i < sLengths.length; i++)
      sLengths[i] = -1;
  }
}
