/*
 * JAXB registry extending the WADL library's object factory with a factory method for Choice.
 */
package com.dorviza.server.wcrtasks.integrate.wadl;

import javax.xml.bind.annotation.XmlRegistry;

import org.jvnet.ws.wadl.Resource;

@XmlRegistry
public class ObjectFactory extends org.jvnet.ws.wadl.ObjectFactory {
    /**
     * Only delegates, so resources come out exactly as the parent factory builds them.
     */
    @Override
    public Resource createResource() {
        return super.createResource();
    }

    public Choice createChoice() {
        return new Choice();
    }
}
