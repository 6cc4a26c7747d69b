package org.sylavik.phoenix.toc.model;

/**
 * Issue identifers, currently either legacy/UUID/PII id or doi articleids
 *
 */
public class IssueId extends AbstractId<IssueDoi> {

	/**
	 * This is the legacy form. The value is lower-cased and getDoi returns null.
	 */
	public IssueId(String id) {
		super(id);
	}

	public IssueId(IssueDoi issueDoi) {
		super(issueDoi);
	}
}
