/*
 * Looks up the journal of an issue. getSolrQuery matches worktype and issueid, only journal-id is
 * requested, and getJournalId parses the response with a SolrDigester that hands each document to
 * processDoc. workType and issueId must both be set before getJournalId is called.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import org.sylavik.phoenix.toc.model.IssueId;
import org.sylavik.phoenix.toc.model.JournalDoi;
import org.sylavik.phoenix.toc.model.JournalId;
import org.sylavik.phoenix.toc.model.WorkType;
import org.xml.sax.SAXException;

public class SolrJournalIdByIssueIdQuery extends AbstractSolrSearchQuery 
    implements JournalIdByIssueIdQuery, SolrDocProcessor
{
    private IssueId issueId;
    private JournalId journalId = null;
    private WorkType workType;

    @Override
    protected String getFieldList()
    {
        return "journal-id";
    }

    @Override
    public IssueId getIssueId()
    {
        return issueId;
    }

    @Override
    public void setIssueId(IssueId issueId)
    {
        this.issueId = issueId;
    }

    @Override
    protected String getSolrQuery()
    {
        return String.format("worktype:%s AND issueid:%s", workType.getValue(), issueId
            .getDoi().getId());
    }

    @Override
    public JournalId getJournalId() throws IOException, SAXException
    {
        // Cleared first so that when nothing matches, null comes back instead of an earlier call's
        // result.
        journalId = null;
        SolrDigester digester = new SolrDigester(this);
        digester.parse(openStream());
        return journalId;
    }

    @Override
    public void processDoc(SolrDoc doc) throws XMLStreamException
    {
        // Every matching document overwrites journalId, so with several matches the last one
        // parsed wins.
        journalId = new JournalId(new JournalDoi(doc.getFields().get(
            "journal-id").getValue()));
    }

    @Override
    public WorkType getWorkType()
    {
        return workType;
    }

    @Override
    public void setWorkType(WorkType workType)
    {
        this.workType = workType;
    }
}
