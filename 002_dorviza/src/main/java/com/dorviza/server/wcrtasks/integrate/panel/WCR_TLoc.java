package com.dorviza.server.wcrtasks.integrate.panel;

import java.util.List;
import java.util.Locale;

import javax.xml.namespace.QName;

import org.jvnet.ws.wadl.Doc;

/**
 * Picks the texts of a WADL element for one locale: of its doc elements the one whose xml:lang is the locale's
 * language, else the one without a language, else the first.
 */
public class WCR_TLoc {

    private final Locale mLocale;

    public WCR_TLoc(Locale locale) {
        mLocale = locale == null ? Locale.getDefault() : locale;
    }

    public Locale getLocale() {
        return mLocale;
    }

    private Doc pick(List<Doc> docs) {
        if (docs == null || docs.isEmpty())
            return null;
        Doc neutral = null;
        for (Doc doc : docs) {
            String lang = doc.getLang();
            if (lang == null || lang.isEmpty()) {
                if (neutral == null)
                    neutral = doc;
            } else if (new Locale(lang.replace('-', '_').split("_")[0]).getLanguage().equals(mLocale.getLanguage())) {
                return doc;
            }
        }
        return neutral != null ? neutral : docs.get(0);
    }

    /** The doc's title attribute. */
    public String getTitle(List<Doc> docs) {
        Doc doc = pick(docs);
        return doc == null ? null : doc.getTitle();
    }

    /** The doc's second, longer title (its title2 attribute), null when it has none. */
    public String getTitle2(List<Doc> docs) {
        Doc doc = pick(docs);
        return doc == null ? null : doc.getOtherAttributes().get(new QName("title2"));
    }

    /** The doc's text. */
    public String getDescription(List<Doc> docs) {
        Doc doc = pick(docs);
        if (doc == null)
            return null;
        StringBuilder text = new StringBuilder();
        for (Object part : doc.getContent())
            if (part instanceof String)
                text.append(part);
            else if (part instanceof org.w3c.dom.Node)
                text.append(((org.w3c.dom.Node)part).getTextContent());
        return text.toString().trim();
    }
}
