package com.dorviza.server.auth.clt;

/**
 * Column names of the auth server's tables. The position of a name is its column number: the
 * A_T* classes index their field lengths and getColsToUpd keys with it, and the filters built by
 * A_TProxy and the credentials editor use the same numbers.
 */
public interface A_IIF {

   /**
    * AEUsers: 1 type, 2 name, 4 password, 5 e-mail, 7 upper-cased principal (name@DOMAIN),
    * 9 display name, 10 upper-cased system id, 14 description, 15 language, 17 system admin,
    * 18 type2.
    */
   String[] sAEUsersCols = {
      "Id", "Type", "Name", "Created", "Password", "EMail", "Admin", "PrincipalUC",
      "LastLogon", "DisplayName", "SysIdUC", "RfrTokenSrc", "RfrTokenTim", "NameUC",
      "Description", "Language", "DisplayNameUC", "SysAdm", "Type2"
   };

   /** AEGroups: 1 name, 3 admin ("Y"/"N"). */
   String[] sAEGroupsCols = { "Id", "Name", "Created", "Admin", "NameUC" };

   /** AERoles: 1 name. */
   String[] sAERolesCols = { "Id", "Name", "Created", "NameUC" };

   /** AEUTokens: 1 granted by, 4 tags. */
   String[] sAEUTokensCols = { "Id", "GrantedBy", "Created", "Token", "Tags" };

   /** AECredentials: 1 name, 2 user name, 3 description, 6 and 7 the upper-cased name and user name searched on. */
   String[] sAECredentialsCols = {
      "Id", "Name", "UserName", "Description", "Created", "ResetPwLast", "NameUC", "UserNameUC", "Password"
   };

   /** AEMiscDataId: 0 entity id, 1 entity type ("G" or "R"), 2 value, 3 tag id. */
   String[] sAEMiscDataIdCols = { "EntityId", "EntityType", "Value", "TagId" };

}
