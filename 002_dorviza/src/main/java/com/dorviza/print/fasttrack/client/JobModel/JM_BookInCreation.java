/*
 * Represents a book sent for creation but not yet received. It is recognised among incoming value
 * objects by its book name together with the name of its imposition.
 */
package com.dorviza.print.fasttrack.client.JobModel;

import com.dorviza.print.fasttrack.server.entity.BookValueObject;
import com.dorviza.print.fasttrack.server.entity.ValueObject;

public class JM_BookInCreation extends JM_ElementInCreation {
	private String iImpositionName;
	private String iBookName;

	public JM_BookInCreation(String iImpositionName, String iBookName) {
		this.iImpositionName = iImpositionName;
		this.iBookName = iBookName;
	}

	public String getBookName() {
		return iBookName;
	}

	public String getImpositionName() {
		return iImpositionName;
	}

	@Override
	public boolean matches(ValueObject io) {
		if(!(io instanceof BookValueObject)) {
			return false;
		}
		BookValueObject book = (BookValueObject)io;
		// Matching uses names only, so two books with equal names under equal imposition names
		// cannot be told apart.
		return book.getBookName().equals(getBookName()) && book.getTheImposition().getImpositionName().equals(getImpositionName());
	}

	@Override
	public boolean isAutoRemove() {
		return false;
	}

	@Override
	public String getElementType() {
		return "Book";
	}

}
