/*
 * Opens a journal-discipline XML file at the path given to the constructor, which always replaces
 * the field's default.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class PhoenixJournalListXML {
	
	private String sourcePath = "/phoenix/toc-editor/phoenix-root/repository/mod/journalDisciplineList.xml";
	
	public PhoenixJournalListXML(String sourcePath) {
		this.sourcePath = sourcePath;		
	}
	
	/**
	 * Each call opens a new stream for the caller to close.
	 */
	public InputStream openStream() throws FileNotFoundException {
		return new FileInputStream(this.sourcePath);
	}
}
