/*
 * Writes an issue's status into its issue-index document. setDoi must come first, because it
 * derives the IssueId that executeUpdate queries by; the status setters then pick the status name.
 * executeUpdate fetches the issue's documents by issueid, and the digester passes each one to
 * processDoc. processDoc adds an issue-status field and commits when the status differs from the
 * stored one.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex.mgmt;

import org.sylavik.phoenix.toc.model.IssueDoi;
import org.sylavik.phoenix.toc.model.IssueId;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrDigester;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrDoc;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrDocProcessor;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrQuery;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrString;

public class IssueStatusEventML extends IndexUpdateSupport implements IssueStatusUpdate, SolrDocProcessor
{
    private IssueId issueId;
    
    /**
     * Stays null until some setter receives true. A later false never clears it; only another true
     * overwrites it.
     */
    private String issueStatus = null;
    
    private String doi;
    
    /**
     * The Boolean flags only echo the setters; the update itself reads only issueStatus.
     */
    private Boolean embargo = false;
    
    private Boolean staging = false;
    
    private Boolean suppressed = false;
    
    private Boolean live = false;
    
    private SolrDoc doc = null;
    
    @Override
    public String getDoi()
    {
        return doi;
    }

    @Override
    public void setDoi(String doi)
    {
        this.doi = doi;
        // Without this call issueId stays null and executeUpdate throws NullPointerException.
        this.issueId = new IssueId(new IssueDoi(doi));
    }

    @Override
    public IssueId getIssueId()
    {
        return issueId;
    }

    @Override
    public Boolean getEmbargo()
    {
        return embargo;
    }

    /**
     * Each setter records its own status name only when its value is true, so the last setter
     * called with true decides issueStatus. setEmbargo(false) records nothing.
     */
    @Override
    public void setEmbargo(Boolean embargo)
    {
        if (Boolean.TRUE.equals(embargo)) this.issueStatus = "embargo";
        this.embargo = embargo;
    }

    @Override
    public Boolean getStaging()
    {
        return staging;
    }

    @Override
    public void setStaging(Boolean staging)
    {
        if (Boolean.TRUE.equals(staging)) this.issueStatus = "staging";
        this.staging = staging;
    }

    @Override
    public Boolean getSuppressed()
    {
        return suppressed;
    }

    @Override
    public void setSuppressed(Boolean suppressed)
    {
        if (Boolean.TRUE.equals(suppressed)) this.issueStatus = "suppressed";    
        this.suppressed = suppressed;
    }

    @Override
    public Boolean getLive()
    {
        return live;
    }

    @Override
    public void setLive(Boolean live)
    {
       if (Boolean.TRUE.equals(live)) this.issueStatus = "live";
        this.live = live;
    }

    public String getIssueStatus()
    {
        return issueStatus;
    }

    @Override
    public void executeUpdate() throws Exception
    {
        SolrQuery query = getIssueIdxSolrQuery("issueid:" + issueId.getId());
        SolrDigester digester = new SolrDigester(this);
        // Every document returned for this issue id goes through processDoc, so each one is
        // updated.
        digester.parse(query.openStream());
    }


    @Override
    public void processDoc(SolrDoc doc) throws Exception
    {
        SolrClient client = getIssueIdxSolrClient();
        // With no status set to true nothing is written. An unchanged status causes no write.
        if (getIssueStatus() != null && !getIssueStatus().equals(doc.getValue("issue-status")))
        {
            // The document read from the index is sent back with the new status field added to it,
            // and a commit follows every document written.
            doc.addField(new SolrString("issue-status", this.issueStatus));
            client.add(doc, false);
            client.commit();
        }
    }
    
}
