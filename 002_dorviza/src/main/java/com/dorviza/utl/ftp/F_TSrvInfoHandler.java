package com.dorviza.utl.ftp;

/**
 * Supplies the full description of an FTP site that an F_TSrvInfo knows only by its ID
 * ("ftp:user@host").
 */
public interface F_TSrvInfoHandler
{
    /**
     * @return the site stored under the ID, or null if none is
     */
    F_TSrvInfo RetrieveSite(String id) throws Exception;
}
