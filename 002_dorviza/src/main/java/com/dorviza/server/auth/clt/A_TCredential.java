/*
 * Holds one credential record (id, name, user name, description, creation date and last
 * password-reset date) and tracks which editable fields changed. A caller fills it through the
 * setters, asks getColsToUpd for a map of only the changed columns and their values, and then
 * calls ClearDirtyFlags. Length checks use a class-wide table of per-column limits, and SetLengths
 * replaces that table for every instance at once. BG_Pack and BG_UnPack move the whole object,
 * dirty flags included, through the binary stream in one fixed order, and BG_WriteTo prints it as
 * labelled values.
 */
package com.dorviza.server.auth.clt;

import java.util.Date;
import java.util.Hashtable;
import java.util.Objects;

/**
 * A_TCredential holds information about a AE Credential.
 */
public final class A_TCredential
  implements Cloneable, com.barco.bg.core.server.bgtypes.BG_IPackable, com.barco.bg.core.server.bgtypes.BG_IHumanReadable
{
  /**
   * Written first on every pack so the reader can tell the layout; the value is 1.
   */
  private static final Short sVersion1;
  /**
   * Maximum length per column, indexed like the credential column-name array; a non-positive entry
   * means no limit, which is what the static initializer sets for each slot.
   */
  private static int[] sLengths;
  /**
   * Bit masks OR-ed into iDirtyFlags by the setters, one bit per field; for example, a name change
   * plus a description change give 2 | 8 = 10.
   */
  private static final int sFId = 1;
  private static final int sFName = 2;
  private static final int sFUserName = 4;
  private static final int sFDescription = 8;
  private int iDirtyFlags;
  private String iId;
  private String iName;
  private String iUserName;
  private String iDescription;
  private Date iCreated;
  private Date iResetPwLast;

  /**
   * Identity is the id alone: a null id never equals anything, not even the same object, and a
   * null or non-credential argument gives false.
   */
  @Override
  public boolean equals(Object o){
    if(this.iId != null && o instanceof A_TCredential){
     return this.iId.equals(((A_TCredential) o).getId());
    }
    return false;
  }

  @Override
  public int hashCode(){
    // Matches equals by hashing only the id, giving 0 for a null id.
    return Objects.hashCode(this.iId);
  }
  
  @Override
  public A_TCredential clone()
  {
    try {
      // Shallow copy: the Date fields are shared with the original, and the dirty flags are copied
      // as well.
      return (A_TCredential) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("A_TCredential should be cloneable", e);
    }
  }


  public java.lang.String getId()
  {
    return this.iId;
  }

  public java.lang.String getName()
  {
    return this.iName;
  }

  public java.lang.String getUserName()
  {
    return this.iUserName;
  }
  
  public java.util.Date getCreated() {
	  return iCreated;
  }
  
  public java.util.Date getResetPwLast() {
	  return iResetPwLast;
  }

  public java.lang.String getDescription()
  {
    return this.iDescription;
  }

  public void setId(java.lang.String pId)
  {
    this.iId = pId;
    this.iDirtyFlags |= sFId;
  }
  
  public void setCreated(Date pCreated)
  {
    iCreated = pCreated;
  }
  
  public void setResetPwLast(Date pResetPwLast)
  {
    iResetPwLast = pResetPwLast;
  }

  public void setName(java.lang.String pName)
  {
    // Rejects only when a positive limit is set: with limit 40, a 41-character name throws and a
    // 40-character name passes; with -1 anything passes. The flag is set even when the name is
    // unchanged.
    if ((pName != null) && (pName.length() > sLengths[1]) && (0 < sLengths[1])) {
      throw new IllegalArgumentException("Name too long: " + pName.length());
    }
    this.iName = pName;
    this.iDirtyFlags |= sFName;
  }

  public void setUserName(java.lang.String pUserName)
  {
    if ((pUserName != null) && (pUserName.length() > sLengths[2]) && (0 < sLengths[2])) {
      throw new IllegalArgumentException("UserName too long: " + pUserName.length());
    }
    // Marks dirty only on a real change, so setting the same user name again adds nothing to
    // getColsToUpd.
    if (!Objects.equals(iUserName,pUserName)) {
    	this.iUserName = pUserName;
    	this.iDirtyFlags |= sFUserName;
    }
  }

  public void setDescription(java.lang.String pDescription)
  {
    if ((pDescription != null) && (pDescription.length() > sLengths[3]) && (0 < sLengths[3])) {
      throw new IllegalArgumentException("Description too long: " + pDescription.length());
    }
    
    if (!Objects.equals(iDescription,pDescription)) {
    	this.iDescription = pDescription;
    	this.iDirtyFlags |= sFDescription;
    }
  }

  public static void SetLengths(int[] plengths) {
    sLengths = plengths;
  }

  /**
   * True if any bit of the mask is set in the current flags.
   */
  private boolean IsDirty(int pmask) {
    return (this.iDirtyFlags & pmask) != 0;
  }

  
  public void ClearDirtyFlags() {
    this.iDirtyFlags = 0;
  }

  /**
   * Builds the update map from the dirty bits for name, user name and description only; id,
   * creation date and reset date are never included. Returns null rather than an empty map when
   * nothing qualifies.
   */
  public java.util.Hashtable<String, Object> getColsToUpd()
  {
    Hashtable result = new Hashtable(5);
    if (IsDirty(sFName)) {
      result.put(A_IIF.sAECredentialsCols[1], this.iName);
    }
    if (IsDirty(sFUserName)) {
      result.put(A_IIF.sAECredentialsCols[2], this.iUserName);
    }
    // Hashtable rejects null values, so a description cleared to null is left out of the map.
    if ((IsDirty(sFDescription)) && (this.iDescription != null)) {
      result.put(A_IIF.sAECredentialsCols[3], this.iDescription);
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
    // Field order here must match BG_UnPack exactly, because the reader takes values back by
    // position.
    pout.WriteObject(sVersion1);
    pout.WriteObject(this.iId);
    pout.PushBG_TInt32(this.iDirtyFlags);
    pout.WriteObject(this.iName);
    pout.WriteObject(this.iUserName);
    pout.WriteObject(this.iDescription);
    pout.WriteObject(this.iCreated);
    pout.WriteObject(this.iResetPwLast);
  }

  @Override
  public final void BG_UnPack(com.barco.bg.core.server.bgtypes.BG_IInputStream pin)
    throws java.io.IOException
  {
    // Reading the version consumes it from the stream so the fields that follow line up.
    java.lang.Number version = (java.lang.Number) pin.ReadObject();
    short s = version.shortValue();
    this.iId = ((java.lang.String) pin.ReadObject());
    this.iDirtyFlags = pin.PullBG_TInt32();
    this.iName = ((java.lang.String) pin.ReadObject());
    this.iUserName = ((java.lang.String) pin.ReadObject());
    this.iDescription = ((java.lang.String) pin.ReadObject());
    this.iCreated = ((java.util.Date) pin.ReadObject()); 
    this.iResetPwLast = ((java.util.Date) pin.ReadObject()); 
  }

  @Override
  public void BG_WriteTo(java.io.PrintWriter pout)
    throws java.io.IOException
  {
    // Writes each field behind its label, each indented by the stream's indent string, in the same
    // order as the binary pack.
    com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream hout = new com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream(pout);
    java.lang.String indent = hout.IndentString();
    hout.WriteRawln("");

    hout.WriteRaw(indent); hout.WriteRaw("[ Version ] = "); hout.WriteObject(sVersion1);
    hout.WriteRaw(indent); hout.WriteRaw("[ Id ] = "); hout.WriteObject(this.iId);
    hout.WriteRaw(indent); hout.WriteRaw("[ DirtyFlags ] = "); hout.WriteObject(this.iDirtyFlags);
    hout.WriteRaw(indent); hout.WriteRaw("[ Name ] = "); hout.WriteObject(this.iName);
    hout.WriteRaw(indent); hout.WriteRaw("[ UserName ] = "); hout.WriteObject(this.iUserName);
    hout.WriteRaw(indent); hout.WriteRaw("[ Description ] = "); hout.WriteObject(this.iDescription);
    hout.WriteRaw(indent); hout.WriteRaw("[ Created ] = "); hout.WriteObject(this.iCreated);
    hout.WriteRaw(indent); hout.WriteRaw("[ ResetPwLast ] = "); hout.WriteObject(this.iResetPwLast);
  }

  @Override
  public void BG_ReadFrom(java.io.StreamTokenizer pin)
    throws java.io.IOException, com.barco.bg.core.server.bgtypes.BG_EHRSyntaxError
  {
    com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream hin = new com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream(pin);
  }

  static
  {
    // Default limits: one -1 slot per credential column, so no length check applies until
    // SetLengths provides positive values.
    sVersion1 = Integer.valueOf(1).shortValue();
    sLengths = new int[A_IIF.sAECredentialsCols.length];

    for (int i = 0; i < sLengths.length; i++)
      sLengths[i] = -1;
  }
}
