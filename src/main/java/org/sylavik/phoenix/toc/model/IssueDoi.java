/*
 * Marks a DoiId as an issue DOI; all parsing is inherited.
 */
package org.sylavik.phoenix.toc.model;

/**
 * issue doi
 *
 */
public class IssueDoi extends  DoiId {
	public IssueDoi(String id) {
		super(id);
	}
}
