package org.sylavik.phoenix.toc.model;

/**
 * Unchecked error that DoiId throws when an id lacks its separators.
 */
public class InvalidDoiIdException extends IllegalArgumentException {

	public InvalidDoiIdException(String message) {
		super(message);
	}
}
