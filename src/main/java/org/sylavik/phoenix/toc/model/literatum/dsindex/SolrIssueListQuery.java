/*
 * Builds the search for every issue of one journal and work type, asking for the issue-level
 * fields listed in getFieldList.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex;

import java.net.MalformedURLException;

import org.sylavik.phoenix.toc.model.JournalId;
import org.sylavik.phoenix.toc.model.WorkType;

public class SolrIssueListQuery extends AbstractSolrSearchQuery
{
    private JournalId journalId;
    private WorkType workType;

    public SolrIssueListQuery() throws MalformedURLException
    {
    }

    @Override
    protected String getSolrQuery()
    {
        // journalId and workType must be set first or this throws NullPointerException. The part
        // after the semicolon carries an ascending sort on issueorder.
        return String.format("worktype:%s AND journal-id:%s; issueorder asc", workType.getValue(), journalId.getId());
    }

    @Override
    protected String getFieldList()
    {
        // Returned as one comma-separated string of field names, some with a space after the
        // comma.
        return "issueid,issue-status, string-date, string-issue, string-volume, status, pagerange, dataset-id, "
                + "has-cil, string-series, pubdate, numeration-issue, numeration-volume, issueorder, issue-title";
    }

    public JournalId getJournalId()
    {
        return journalId;
    }

    public void setJournalId(JournalId journalId)
    {
        this.journalId = journalId;
    }

    public WorkType getWorkType()
    {
        return workType;
    }

    public void setWorkType(WorkType workType)
    {
        this.workType = workType;
    }
}
