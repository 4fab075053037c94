/*
 * Binds a choice element of the WADL namespace through JAXB field access: its doc and param
 * children fill the two lists, and its name, default and required attributes fill the other
 * fields. The list getters create an empty list when the element had none, so they never return
 * null.
 */
package com.dorviza.server.wcrtasks.integrate.wadl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jvnet.ws.wadl.Doc;
import org.jvnet.ws.wadl.Param;

/**
 * WebCenter's extension of a WADL request representation: a group of params of which the user sets exactly one,
 * e.g. {@code <choice name="target" default="byId"><param name="byId" .../><param name="byName" .../></choice>}.
 */
@XmlRootElement(name = "choice", namespace = "http://wadl.dev.java.net/2009/02")
@XmlAccessorType(XmlAccessType.FIELD)
public class Choice {

    @XmlElement(namespace = "http://wadl.dev.java.net/2009/02")
    protected List<Doc> doc;

    @XmlElement(namespace = "http://wadl.dev.java.net/2009/02")
    protected List<Param> param;

    @XmlAttribute(name = "name")
    protected String name;

    /**
     * Named _default because default is a Java keyword; null when the attribute is absent.
     */
    @XmlAttribute(name = "default")
    protected String _default;

    /**
     * Boxed so that an absent attribute stays null; isRequired reads null as false.
     */
    @XmlAttribute(name = "required")
    protected Boolean required;

    /**
     * Returns the live list, so adding to it changes this Choice.
     */
    public List<Doc> getDoc() {
        if (doc == null) {
            doc = new ArrayList<Doc>();
        }
        return doc;
    }

    public List<Param> getParam() {
        if (param == null) {
            param = new ArrayList<Param>();
        }
        return param;
    }

    public String getName() {
        return name;
    }

    public String getDefault() {
        return _default;
    }

    public boolean isRequired() {
        return required != null && required;
    }
}
