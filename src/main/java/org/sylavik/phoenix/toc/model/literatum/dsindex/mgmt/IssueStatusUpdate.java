/*
 * Contract for an update that targets one issue, by DOI or issue id, and applies live, staging,
 * embargo and suppressed flags when executeUpdate runs.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex.mgmt;

import org.sylavik.phoenix.toc.model.IssueId;

/**
 * Changes an issue's status: doi for processing, set live/staging/embargo/suppressed attributes
 *
 */
public interface IssueStatusUpdate {

	public abstract String getDoi();

	public abstract void setDoi(String doi);

	/**
	 * Only a getter is declared for the issue id; implementations supply its value.
	 */
	public IssueId getIssueId();

	public abstract Boolean getEmbargo();

	public abstract void setEmbargo(Boolean embargo);

	public abstract Boolean getStaging();

	public abstract void setStaging(Boolean staging);

	public abstract Boolean getSuppressed();

	public abstract void setSuppressed(Boolean suppressed);

	public abstract void executeUpdate() throws Exception;

	public abstract Boolean getLive();

	public abstract void setLive(Boolean live);

}
