package com.dorviza.print.fasttrack.server.interfaces;

import com.barco.bg.core.server.bgtypes.BG_TURL;

/**
 * Methods for converting DatabaseLib path/names to BG url's
 */
public interface BGTypesInterface {

    /**
     * Converts a DatabaseLib path-/file- or servername to a full URL.
     * For high res as well as lowres files.
     *
     * @param aString Relative path- or filename or servername, or an absolute path/filename or URL.
     * @return Full URL, containing protocol and servername if applicable.
     */
    public abstract BG_TURL local2url(String aString) throws Exception;

    /**
     * Converts a full url to a path-/file- or servername.
     * For high res as well as lowres files.
     *
     * @param aString URL to convert, containing protocol.
     * @return Path, filename or servername.
     */
    public abstract String url2local(String aString) throws Exception;

    /**
     * Same conversion as url2local(String), with the isDavzilla flag passed through as given.
     */
    public abstract String url2local(String aString, boolean isDavzilla) throws Exception;


    /**
     * Converts a full URL to a path-/file- or servername.
     * For high res as well as lowres files.
     *
     * @param aURL BG-URL to convert.
     * @return Path, filename or servername.
     */
    public abstract String url2local(BG_TURL aURL) throws Exception;

    /**
     * Same conversion as url2local(BG_TURL), with the isDavzilla flag passed through as given.
     */
    public abstract String url2local(BG_TURL aURL, boolean isDavzilla) throws Exception;

}
