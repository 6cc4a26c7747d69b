/*
 * Marks a DoiId as an article DOI; all parsing is inherited.
 */
package org.sylavik.phoenix.toc.model;

/**
 * article doi
 *
 */
public class ArticleDoi extends  DoiId {
	public ArticleDoi(String id) {
		super(id);
	}
}
