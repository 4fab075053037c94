package com.dorviza.utl.http;

/**
 * Interface the HttpPoster uses to obtain security tokens
 */
public interface H_ITokenProvider {

    /**
     * retrieve a valid access token
     * @param pResourceId name or url of the resource that is going to be addressed
     * @return token to be used in the header:{token[0], value[1]} to be returned
     */
    public String[] lookupToken(String pResourceId);

}
