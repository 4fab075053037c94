package com.dorviza.server.auth.clt;

import com.barco.bg.core.server.bgtypes.BG_EHRSyntaxError;
import com.barco.bg.core.server.bgtypes.BG_IHumanReadable;
import com.barco.bg.core.server.bgtypes.BG_IInputStream;
import com.barco.bg.core.server.bgtypes.BG_IOutputStream;
import com.barco.bg.core.server.bgtypes.BG_IPackable;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.Date;
import java.util.Hashtable;
import java.util.Objects;

/**
 * A_TUser abstracts a tuple in the AEUsers table.
 */
public final class A_TUser implements Cloneable, BG_IPackable, BG_IHumanReadable {

  /**
   * This class' BG_Pack version number
   */
  private static final Short sVersion1 = (short) 1;
  private static final Short sVersion2 = (short) 2;
  private static final Short sVersion3 = (short) 3;
  private static final Short sVersion4 = (short) 4;


  /**
   * length's of the fields (1:1 correspondence to the A_IIF.sAEUsersCols array of fields)<br>
   * Value of -1 is to be used for unlimited field size (i.e. for numeric columns).
   */
  private static int[] sLengths = new int[A_IIF.sAEUsersCols.length];

  static {
    // Every column starts as unlimited (-1) until SetLengths replaces the array.
    for (int i = 0; i < sLengths.length; i++)
      sLengths[i] = -1;
    // By Default, set all to Unlimited value.
  }

  /**
   * Initialize the length's of the A_TUser fields.<br>
   * <b>Optional</b>.  If not used, unknown buffer lengths, UnLimited is assumes.
   */
  public static void SetLengths(final int[] pLengths) {
    // The array is kept by reference and indexed up to 18 by the setters. A shorter array makes
    // those setters throw ArrayIndexOutOfBoundsException, and a null array makes them throw
    // NullPointerException.
    sLengths = pLengths;
  }

  /**
   * Each flag is a distinct power of two so it can be OR-ed into and tested in iDirtyFlags
   * independently.
   */
  private static final int sFId = 1;
  private static final int sFTyp = 2;
  private static final int sFName = 4;
  private static final int sFEMail = 8;
  private static final int sFDisplayName = 16;
  private static final int sFDescription = 32;
  private static final int sFLanguage = 64;
  private static final int sFSysAdm = 128;
  private static final int sFTyp2 = 256;

  /**
   * Only setters that OR in one of the sF* flags cause a column to be written back. setCreated,
   * setLastLogon, setAdmin and the refresh-token setters leave these flags untouched.
   */
  private int iDirtyFlags = 0;
  private String iId, iTyp, iName, iDisplayName;
  private Date iCreated, iLastLogon;
  private String iEMail, iDescription, iAdmin, iLanguage, iSysAdm, iTyp2, iRfrTokenSrc;
  private Date iRfrTokenTim;

  /**
   * Identity is the id alone: two users with the same id are equal whatever their other fields
   * hold. A user whose id is null is never equal to anything, not even itself.
   */
  public boolean equals(final Object o) {
    boolean r = false;
    if(iId != null && o!=null && o instanceof A_TUser)
      r = iId.equals(((A_TUser)o).getId());
    return r;
  }

  /**
   * Hash code derived from the id alone, consistent with equals.
   */
  public int hashCode() {
    return Objects.hashCode(iId);
  }

  /**
   * Object.clone copies field references, so the clone shares the same Date instances with this
   * user.
   */
  public A_TUser clone() {
    try {
      return (A_TUser)super.clone();
    } catch(CloneNotSupportedException e) {
      throw new RuntimeException("A_TUser should be cloneable", e);
    }
  }

  /**
   * Get user's AEUsers key.
   * @return the user's AEuser id.
   */
  public String getId() {
    return iId;
  }

  /**
   * Get user's creation date.
   * @return the user's creation date.
   */
  public Date getCreated() {
    return iCreated;
  }


  /**
   * Get user's last logon date.
   * @return the user's last logon date.
   */
  public Date getLastLogon() {
    return iLastLogon;
  }

  /**
   * Get user's type.
   * @return the user's type, e.g. "I", "D", "W", "O" or "S".
   */
  public String getType() {
    return iTyp;
  }

  /**
   * Get user's type2.
   * @return the user's type2, "A" for an agent user.
   */
  public String getType2() {
    return iTyp2;
  }
  /**
   * Get user's display name.
   * @return the user's display name.
   */
  public String getDisplayName() {
    return iDisplayName;
  }


  /**
   * Get user's email address.
   * @return the user's email address.
   */
  public String getEMail() {
    return iEMail;
  }

  /**
   * Get user's name.
   * @return the user's name.
   */
  public String getName() {
    return iName;
  }

  public String getDescription() {
    return iDescription;
  }

  public String getLanguage() {
    // A null language is reported as "en". The stored field stays null, so it is not marked dirty
    // and is not written back.
    return (iLanguage != null)? iLanguage : "en";
  }
  /**
   * Get whether the user is an admin user.
   * @return true if the user is an admunistrative user, false if not.
   */
  public boolean isAdmin() {
    return "Y".equals(iAdmin);
  }


  /**
   * Get whether the user is a system admin user.
   * @return true if the user is a system administrative user, false if not.
   */
  public boolean isSysAdm() {
    return "Y".equals(iSysAdm);
  }

  /**
   * Get whether the user is an AD user.
   * @return true if the user is an AD user, false if not.
   */
  public boolean isADUser() {
    return "D".equals(iTyp);
  }

  /**
   * Get whether the user is an AE user.
   * @return true if the user is an AE user, false if not.
   */
  public boolean isAEUser() {
    return "I".equals(iTyp);
  }

  /**
   * Get whether the user is an Windows user.
   * @return true if the user is an Windows user, false if not.
   */
  public boolean isWinUser() {
    return "W".equals(iTyp);
  }

  /**
   * Get whether the user is an Okta user.
   * @return true if the user is an Okta user, false if not.
   */
  public boolean isOktaUser() {
    return "O".equals(iTyp);
  }

  /**
   * Get whether the user is an S2 user.
   * @return true if the user is an S2 user, false if not.
   */
  public boolean isS2User() {
    return "S".equals(iTyp);
  }

  /**
   * Get whether the user is an IDP user.
   * @return true if the user is an IDP user, false if not.
   */
  public boolean isIDPUser() {
    // The three type tests are mutually exclusive, so the XOR is true exactly when one of them
    // matches. The negation therefore returns true for any type other than "I", "W" or "D",
    // including a null type.
    return !("I".equals(iTyp) ^ "W".equals(iTyp) ^ "D".equals(iTyp));
  }

  /**
   * Get whether the user is an Agent user.
   * @return true if the user is an agent user, false if not.
   */
  public boolean isAgentUser() {
    return "A".equals(iTyp2);
  }

  /**
   * Set the user's account id.
   * @param pId user's account id.
   */
  public void setId(final String pId) {
    iId = pId;
    iDirtyFlags |= sFId;
  }

  /**
   * Set user's creation date.
   * @param pCreated User's creation date.
   */
  public void setCreated(final Date pCreated) {
    iCreated = pCreated;
  }
  /**
   * Set's the refreshTokenSrc
   * @param pSrc refreshTokenSrc
   */
  public void setRfrTokenSrc(final String pSrc) {
    iRfrTokenSrc = pSrc;
  }
  /**
   * Set's the refreshTokenTim
   * @param pTim refreshTokenTim
   */
  public void setRfrTokenTim(final Date pTim) {
    iRfrTokenTim = pTim;
  }
  /**
   * Set user's last login date.
   * @param pLastLogon User's last login date.
   */
  public void setLastLogon(final Date pLastLogon) {
    iLastLogon = pLastLogon;
  }


  /**
   * Set user's account type.
   * @param pType User's account type, e.g. "I", "D" or "W".
   */
  public void setType(final String pType) {
    // A length check applies only when the configured length is positive, so -1 (the default) or 0
    // means unlimited. Index 1 must match A_IIF.sAEUsersCols[1] used in getColsToUpd.
    if (pType != null && pType.length() > sLengths[1] && 0 < sLengths[1]) {
      throw new IllegalArgumentException("Type too long: " + pType.length());
    }
    iTyp = pType;
    iDirtyFlags |= sFTyp;
  }

  /**
   * Set user's account type2.
   * @param pType2 User's account type2. "A": Agent user
   */
  public void setType2(final String pType2) {
    if (pType2 != null && pType2.length() > sLengths[18] && 0 < sLengths[18]) {
      throw new IllegalArgumentException("Type2 too long: " + pType2.length());
    }
    iTyp2 = pType2;
    iDirtyFlags |= sFTyp2;
  }

  /**
   * Set user's account name.
   * @param pName User's account name.
   */

  public void setName(final String pName) {
    if(pName != null && pName.length() > sLengths[2] && 0 < sLengths[2])
      throw new IllegalArgumentException("Name too long: " + pName.length());
    iName = pName;
    iDirtyFlags |= sFName;
  }
  /**
   * Set user's display name.
   * @param pName User's display name.
   */

  public void setDisplayName(final String pName) {
    if(pName != null && pName.length() > sLengths[9] && 0 < sLengths[9])
      throw new IllegalArgumentException("DisplayName too long: " + pName.length());
    // The flag is set only on a real change, so assigning the current value again does not
    // schedule an update. setId, setType, setType2 and setName mark dirty unconditionally.
    if (!Objects.equals(iDisplayName, pName)) {
      iDisplayName = pName;
      iDirtyFlags |= sFDisplayName;
    }
  }

  /**
   * Set user's email address.
   * @param pEMail User's email address.
   */
  public void setEMail(final String pEMail) {
    if (pEMail != null && pEMail.length() > sLengths[5] && 0 < sLengths[5]) {
      throw new IllegalArgumentException("EMail too long: " + pEMail.length());
    }
    if (!Objects.equals(iEMail, pEMail)) {
      iEMail = pEMail;
      iDirtyFlags |= sFEMail;
    }
  }

  public void setDescription(final String pDescription) {
    if (pDescription != null && pDescription.length() > sLengths[14] && 0 < sLengths[14]) {
      throw new IllegalArgumentException("Description too long: " + pDescription.length());
    }
    if (!Objects.equals(iDescription, pDescription)) {
      iDescription = pDescription;
      iDirtyFlags |= sFDescription;
    }
  }


  public void setLanguage(final String pLanguage) {
    if (pLanguage != null && pLanguage.length() > sLengths[15] && 0 < sLengths[15]) {
      throw new IllegalArgumentException("Language-code too long: " + pLanguage.length());
    }
    if (!Objects.equals(iLanguage, pLanguage)) {
      iLanguage = pLanguage;
      iDirtyFlags |= sFLanguage;
    }
  }
  /**
   * Set whether the user is an admin user or not.
   * @param pAdmin whether the user is an admin user (true) or not (false).
   */
  public void setAdmin(final boolean pAdmin) {
    iAdmin = pAdmin ? "Y" : "N";
  }
  /**
   * Set whether the user is a system admin user or not.
   * @param pSysAdm whether the user is a system admin user (true) or not (false).
   */
  public void setSysAdm(final boolean pSysAdm) {
    // isSysAdm() treats a null value as false. setSysAdm(false) on a null value therefore leaves
    // it null and does not mark it dirty.
    if (isSysAdm() != pSysAdm) {
      iSysAdm = (pSysAdm) ? "Y" : "N";
      iDirtyFlags |= sFSysAdm;
    }
  }


  private boolean IsDirty(final int pFlag) {
    return (iDirtyFlags & pFlag) != 0;
  }

  /**
   * Reset's the dirty flags back to 0 after the user entry has been succesfully written back to the database.
   */
  public void ClearDirtyFlags() {
    iDirtyFlags = 0;
  }

  /**
   * Get a table of all fields of this class that need updating in the database.
   * If none of the class's field has been modified, this method returns null.
   * @return a table of all fields of this class that need updating in the database.
   */
  public Hashtable<String,Object> getColsToUpd() {
    // this method is strongly dependant on the value of static class field
    // sAEUsersCols. It assumes that no positional changes occurred to this
    // array.
    //
    // see javadoc for method getColsToUpd.
    Hashtable<String,Object> r = new Hashtable<String,Object>(5);
    // Column indices here must stay aligned with A_IIF.sAEUsersCols and with the sLengths indices
    // used by the setters. The sFId flag is never turned into a column.
    if (IsDirty(sFTyp) && iTyp != null)
      r.put(A_IIF.sAEUsersCols[1], iTyp);
    if (IsDirty(sFTyp2) && iTyp2 != null)
      r.put(A_IIF.sAEUsersCols[18], iTyp2);
    if (IsDirty(sFName) && iName != null)
      r.put(A_IIF.sAEUsersCols[2], iName);
    if (IsDirty(sFDisplayName) && iDisplayName != null)
      r.put(A_IIF.sAEUsersCols[9], iDisplayName);
    // Hashtable rejects null values, so a field cleared to null is left out even when its dirty
    // flag is set.
    if (IsDirty(sFEMail) && iEMail != null)
      r.put(A_IIF.sAEUsersCols[5], iEMail);
    if (IsDirty(sFDescription) && iDescription != null)
      r.put(A_IIF.sAEUsersCols[14], iDescription);
    if (IsDirty(sFLanguage) && iLanguage != null)
      r.put(A_IIF.sAEUsersCols[15], iLanguage);
    if (IsDirty(sFSysAdm))
      r.put(A_IIF.sAEUsersCols[17], iSysAdm);
    // Callers get null rather than an empty table when nothing is dirty and must check for it.
    if (r.size() <= 0)
      r = null;
    return r;
  }

  /**
   * {@inheritDoc}
   */
  public final void BG_Pack(final BG_IOutputStream pOutputStream) throws IOException {
    // The version goes first so BG_UnPack can tell which trailing fields follow. Any new field
    // must be appended at the end with a new version constant, never inserted.
    pOutputStream.WriteObject(sVersion4);
    pOutputStream.WriteObject(iId);
    pOutputStream.PushBG_TInt32(iDirtyFlags);
    pOutputStream.WriteObject(iTyp);
    pOutputStream.WriteObject(iName);
    pOutputStream.WriteObject(iCreated);
    pOutputStream.WriteObject(iEMail);
    pOutputStream.WriteObject(iAdmin);
    pOutputStream.WriteObject(iDisplayName);
    pOutputStream.WriteObject(iLastLogon);
    pOutputStream.WriteObject(iDescription);
    pOutputStream.WriteObject(iLanguage);
    pOutputStream.WriteObject(iSysAdm);
    pOutputStream.WriteObject(iTyp2);
    pOutputStream.WriteObject(iRfrTokenSrc);
    pOutputStream.WriteObject(iRfrTokenTim);
  }


  /**
   * {@inheritDoc}
   */
  public final void BG_UnPack(final BG_IInputStream pInputStream) throws IOException {
    // Fields must be read in the same order BG_Pack writes them. The leading version decides how
    // many trailing fields the stream holds.
    short version = ((Number) pInputStream.ReadObject()).shortValue();
    iId = (String) pInputStream.ReadObject();
    // The dirty flags travel with the object, so an unpacked copy still reports the same pending
    // updates from getColsToUpd.
    iDirtyFlags = pInputStream.PullBG_TInt32();
    iTyp = (String) pInputStream.ReadObject();
    iName = (String) pInputStream.ReadObject();
    iCreated = (Date) pInputStream.ReadObject();
    iEMail = (String) pInputStream.ReadObject();
    iAdmin = (String) pInputStream.ReadObject();
    iDisplayName = (String) pInputStream.ReadObject();
    iLastLogon = (Date) pInputStream.ReadObject();
    iDescription = (String) pInputStream.ReadObject();
    iLanguage = (String) pInputStream.ReadObject();

    // Streams older than version 2, 3 or 4 stop before these fields. The matching members then
    // keep whatever value this instance already had; they are not reset to null.
    if(sVersion2 <= version)
      iSysAdm = (String) pInputStream.ReadObject();

    if(sVersion3 <= version)
      iTyp2 = (String) pInputStream.ReadObject();

    if(sVersion4 <= version) {
      iRfrTokenSrc = (String) pInputStream.ReadObject();
      iRfrTokenTim = (Date) pInputStream.ReadObject();
    }
  }

  /**
   * This method write out the content of this entry in a human readable format. Note that the
   * written information should by all means be protected for security purposes.
   * @param pOut The PrintWriter to write the human readable content to.
   * @throws IOException
   */
  public void BG_WriteTo(final PrintWriter pOut) throws IOException {
    BG_THumanReadableOutputStream out = new BG_THumanReadableOutputStream(pOut);
    String indent = out.IndentString();
    // The version shown is always sVersion4, the format BG_Pack writes, not the version this
    // instance was unpacked from.
    out.WriteRawln("");
    out.WriteRaw(indent); out.WriteRaw("[ Version ] = "); out.WriteObject(sVersion4);
    out.WriteRaw(indent); out.WriteRaw("[ Id ] = "); out.WriteObject(iId);
    out.WriteRaw(indent); out.WriteRaw("[ DirtyFlags ] = "); out.WriteObject(iDirtyFlags);
    out.WriteRaw(indent); out.WriteRaw("[ Type ] = "); out.WriteObject(iTyp);
    out.WriteRaw(indent); out.WriteRaw("[ Name ] = "); out.WriteObject(iName);
    out.WriteRaw(indent); out.WriteRaw("[ Created ] = "); out.WriteObject(iCreated);
    out.WriteRaw(indent); out.WriteRaw("[ EMail ] = ");  out.WriteObject(iEMail);
    out.WriteRaw(indent); out.WriteRaw("[ Admin ] = ");  out.WriteObject(iAdmin);
    out.WriteRaw(indent); out.WriteRaw("[ DisplayName ] = ");  out.WriteObject(iDisplayName);
    out.WriteRaw(indent); out.WriteRaw("[ LastLogon ] = ");  out.WriteObject(iLastLogon);
    out.WriteRaw(indent); out.WriteRaw("[ Description ] = ");  out.WriteObject(iDescription);
    out.WriteRaw(indent); out.WriteRaw("[ Language ] = ");  out.WriteObject(iLanguage);
    out.WriteRaw(indent); out.WriteRaw("[ SysAdm ] = ");  out.WriteObject(iSysAdm);
    out.WriteRaw(indent); out.WriteRaw("[ Type2 ] = ");  out.WriteObject(iTyp2);
    out.WriteRaw(indent); out.WriteRaw("[ RefreshTokenSrc ] = ");  out.WriteObject(iRfrTokenSrc);
    out.WriteRaw(indent); out.WriteRaw("[ RefreshTokenTim ] = ");  out.WriteObject(iRfrTokenTim);
  }


  /**
   * <b>Not implemented</b>.
   * To fill an A_TUser instance with information from an input stream.
   * @param pIn The stream to read the information from (should be the same as used by BG_WriteTo).
   * @throws IOException
   */
  public void BG_ReadFrom(final StreamTokenizer pIn) throws IOException, BG_EHRSyntaxError {
  }

  /**
   * get the user's fully qualified user name, this name is build from the user's account
   * type and user name (&quot;&lt;account-type&gt;::&lt;account-name&gt;&quot;).
   *
   * @return The user's name.
   */
  public String FQUN() {
    return FQUN(iTyp, iName);
  }

  /**
   * Creates a fully qualified user name based on the pTyp and pName arguments.
   * The result of this method will be:<br>
   * a) when pTyp is &quot;W&quot;, the result is pName<br>
   * b) when pTyp is not &quot;W&quot; the method returns pTyp + &quot;::&quot; + pName
   *
   * @param pTyp The account type.
   * @param pName The account name.
   * @return The created fully qualified user name.
   */
  public static String FQUN(final String pTyp, final String pName) {
    // For example, FQUN("D", "x") gives "D::x" and FQUN("W", "x") gives "x". A null type gives
    // "null::x" through string concatenation.
    return ("W".equals(pTyp)) ? pName : (pTyp + "::" + pName);
  }

}
