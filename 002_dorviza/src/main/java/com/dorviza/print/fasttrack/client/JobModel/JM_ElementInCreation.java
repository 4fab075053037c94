package com.dorviza.print.fasttrack.client.JobModel;

import com.dorviza.print.fasttrack.server.entity.ValueObject;

/**
 * Base class for a class representing an element that is sent to the server
 * but not yet received by the model and added. Subclasses need an
 * implementation for the method matches(ValueObject io) to identify such an
 * element in the incoming ValueObjects.
 *
 */
public abstract class JM_ElementInCreation {
	/**
	 * Stays null until setElementId is called.
	 */
	private String iElemId = null;

	public String getElementId() {
		return iElemId;
	}

	public void setElementId(String aElemId) {
		iElemId = aElemId;
	}

	/**
	 * Identification if the passed ValueObject match the element for which this
	 * instance is implemented for.
	 * 
	 * @param io
	 *            - candidate object.
	 * @return - true, if the candidate object is identified as the
	 *         JM_ElementInCreation the implementaion of the method represents.
	 */
	public abstract boolean matches(ValueObject io);

	/**
	 * @return true, if for this element a remove messages should be processed.
	 */
	public boolean isAutoRemove() {
		// By default remove messages are processed. JM_BookInCreation overrides this to return
		// false.
		return true;
	}

	/**
	 * @return the element type.
	 */
	public abstract String getElementType();
}
