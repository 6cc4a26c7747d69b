package org.sylavik.phoenix.toc.model.literatum.dsindex.mgmt;

import java.io.IOException;

/**
 * SolrException indicates that an HTTP post of data was not 
 * succesful.  The error message from the server
 * is contained in the exception
 *
 */
public class SolrException extends IOException {

	/**
	 * Extends IOException, so it passes through close() and the other methods that declare
	 * IOException.
	 */
	public SolrException(String message) {
		super(message);
	}

}
