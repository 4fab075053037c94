/*
 * Local-only service that hands out Comparators for a named entity type.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.util.Comparator;
import java.util.Hashtable;

import javax.ejb.EJBLocalObject;

/**
 * Comparison service for comparing entities
 */
public interface EntityComparatorServiceLocal extends EJBLocalObject 
{
	/**
	 * sortKey and ascending choose the ordering; optionalInfo is a raw Hashtable of extra
	 * parameters.
	 */
	Comparator getComparatorLocal(String entityName, String sortKey, boolean ascending, Hashtable optionalInfo);
}
