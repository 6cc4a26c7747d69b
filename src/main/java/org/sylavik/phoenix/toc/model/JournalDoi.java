/*
 * Marks a DoiId as a journal DOI; all parsing is inherited.
 */
package org.sylavik.phoenix.toc.model;

/**
 * journal doi
 *
 */
public class JournalDoi extends  DoiId {
	public JournalDoi(String id) {
		super(id);
	}
}
