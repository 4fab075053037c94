/*
 * Holds one user-token record (id, granted-by value, tags, creation date) with dirty bits set by
 * the setters. getColsToUpd reports only changed tags as a column-to-value map, and
 * ClearDirtyFlags resets the bits. Tag length is checked against index 4 of a class-wide limit
 * table that SetLengths replaces for all tokens. BG_Pack and BG_UnPack move every field plus the
 * dirty flags in one fixed order.
 */
package com.dorviza.server.auth.clt;

import java.util.Date;
import java.util.Hashtable;

/**
 * A_TUToken holds information about a AE UserToken.
 */
public final class A_TUToken
  implements Cloneable, com.barco.bg.core.server.bgtypes.BG_IPackable, com.barco.bg.core.server.bgtypes.BG_IHumanReadable
{
  private static final Short sVersion1;
  /**
   * Per-column limits: index 4 bounds the tags, and non-positive entries mean no limit.
   */
  private static int[] sLengths;
  private static final int sFId = 1;
  private static final int sFGrantedBy = 2;
  private static final int sFCreated = 4;
  private static final int sFTags = 8;
    
  private int iDirtyFlags;
  private String iId;
  private String iGrantedBy;
  private String iTags;
  private Date iCreated;
  
  @Override
  public boolean equals(Object o){
    // Equality and hashing both use only the id, so two tokens with the same non-null id are
    // interchangeable as map keys.
    if(this.iId != null && o != null && o instanceof A_TUToken) {
     return this.iId.equals(((A_TUToken) o).getId());
    }
    return false;
  }

  @Override
  public int hashCode(){
    return this.iId == null ? 0 : this.iId.hashCode();
  }
  
  @Override
  public A_TUToken clone()
  {
    try {
      return (A_TUToken) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("A_TUToken should be cloneable", e);
    }
  }


  public java.lang.String getId()
  {
    return this.iId;
  }
  
  public java.util.Date getCreated() {
	  return this.iCreated;
  }
  
  public java.lang.String getGrantedBy() {
	  return this.iGrantedBy;
  }
 
  public java.lang.String getTags() {
	  return this.iTags;
  }

  public void setId(java.lang.String pId)
  {
    this.iId = pId;
    this.iDirtyFlags |= sFId;
  }
  
  public void setGrantedBy(java.lang.String pGrantedBy)
  {
    // Sets its bit on every call, even when the value is the same.
    this.iGrantedBy = pGrantedBy;
    this.iDirtyFlags |= sFGrantedBy;
  }
  
  public void setCreated(Date pCreated) 
  {
	  // Unlike the other setters, this leaves the dirty flags untouched.
	  iCreated = pCreated;
  }


  public void setTags(java.lang.String pTags)
  {
	    // Checked only when the limit is positive: with sLengths[4] = 100, 101 characters throw
	    // and 100 pass.
	    if ((pTags != null) && (pTags.length() > sLengths[4]) && (0 < sLengths[4])) {
	      throw new IllegalArgumentException("Tags too long: " + pTags.length());
	    }
	    this.iTags = pTags;
	    this.iDirtyFlags |= sFTags;

  }
  
  

  /**
   * The replacement array must have at least five entries, because setTags reads index 4.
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
   * Only the tags bit is checked, so a token whose only change is the granted-by value yields
   * null.
   */
  public java.util.Hashtable<String, Object> getColsToUpd()
  {
    Hashtable<String,Object> result = new Hashtable<String,Object>(5);
    if (IsDirty(sFTags)) {
      result.put(A_IIF.sAEUTokensCols[4], this.iTags); 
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
    // Kept in step with BG_UnPack, which reads the version, id, flags, granted-by value, tags and
    // date back in this order.
    pout.WriteObject(sVersion1);
    pout.WriteObject(this.iId);
    pout.PushBG_TInt32(this.iDirtyFlags);
    pout.WriteObject(this.iGrantedBy);
    pout.WriteObject(this.iTags);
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
    this.iGrantedBy = ((java.lang.String) pin.ReadObject());
    this.iTags = ((java.lang.String) pin.ReadObject());
    this.iCreated = ((java.util.Date) pin.ReadObject());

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
    hout.WriteRaw(indent); hout.WriteRaw("[ GrantedBy ] = "); hout.WriteObject(this.iGrantedBy);
    hout.WriteRaw(indent); hout.WriteRaw("[ Tags ] = "); hout.WriteObject(this.iTags);
    hout.WriteRaw(indent); hout.WriteRaw("[ Created ] = "); hout.WriteObject(this.iCreated);
  }

  @Override
  public void BG_ReadFrom(java.io.StreamTokenizer pin)
    throws java.io.IOException, com.barco.bg.core.server.bgtypes.BG_EHRSyntaxError
  {
    com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream hin = new com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream(pin);
  }

  static
  {
    // One -1 slot per token column, so no limit applies until SetLengths is called.
    sVersion1 = Integer.valueOf(1).shortValue();
    sLengths = new int[A_IIF.sAEUTokensCols.length];

    for (int i = 0; i < sLengths.length; i++)
      sLengths[i] = -1;
  }
}
