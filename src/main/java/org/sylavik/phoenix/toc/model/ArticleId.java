package org.sylavik.phoenix.toc.model;

/**
 * Article identifers, currently either legacy/UUID/PII id or doi articleids
 *
 */
public class ArticleId extends AbstractId<ArticleDoi> {

	/**
	 * This is the legacy form. The value is lower-cased and getDoi returns null.
	 */
	public ArticleId(String id) {
		super(id);
	}

	public ArticleId(ArticleDoi articleDoi) {
		super(articleDoi);
	}
}
