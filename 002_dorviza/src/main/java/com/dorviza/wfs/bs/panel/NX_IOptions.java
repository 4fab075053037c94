/*
 * Declares the option access, workflow parameter fetch and change notification that the options
 * model adds on top of the shared options interface.
 */
package com.dorviza.wfs.bs.panel;

import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.net.URI;

import org.w3c.dom.Document;

public interface NX_IOptions extends TGF_IOptions {

	public Object setOption(String name, Object value);
	public Object getOption(String name);
	public Document getWFParameters(URI aWorkflow, boolean fileAttached) throws Exception;
	public void firePropertyChange(String prop, Object old, Object value);
}
