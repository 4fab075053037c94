package com.dorviza.enterprise.RepositoryCaller;

import com.dorviza.enterprise.product.part.Part;

import java.io.File;

import javax.swing.ImageIcon;

/**
 * The remote repository that holds the parts of a project. Parts and node commands go through the
 * caller that ProxyFactory hands out, so the repository can be exchanged (WebCenter is the one in
 * use).
 */
public abstract class RepositoryCaller
{
	/** The documents of the project part, one child part per document. */
	public abstract Part[] getDocuments(Part project) throws Exception;

	/** True when the document of the part is already in the repository. */
	public abstract boolean exists(Part part) throws Exception;

	/** Puts the part's file into the repository as a new document. */
	public abstract void create(Part part) throws Exception;

	/** Sends the part's changes (approval state, new version) to the repository. */
	public abstract void push(Part part) throws Exception;

	public abstract ImageIcon getThumbnail(Part part) throws Exception;

	/** Copies the part's document (or the documents of its children) into local temporary files. */
	public abstract File[] download(Part part) throws Exception;

	public abstract void openViewer(Part part) throws Exception;

	public abstract void openProject(String project) throws Exception;
}
