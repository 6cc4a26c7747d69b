/*
 * Finds the issue and journal of an article with a single request. The query matches worktype and
 * article-id and asks for journal-id and issueid, and processDoc fills both ids from each returned
 * document. getIssueId and getJournalId share that request through execute, so whichever is called
 * first runs it and the other reuses the stored ids.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import org.sylavik.phoenix.toc.model.ArticleId;
import org.sylavik.phoenix.toc.model.IssueDoi;
import org.sylavik.phoenix.toc.model.IssueId;
import org.sylavik.phoenix.toc.model.JournalDoi;
import org.sylavik.phoenix.toc.model.JournalId;
import org.sylavik.phoenix.toc.model.ModelException;
import org.sylavik.phoenix.toc.model.WorkType;
import org.xml.sax.SAXException;

public class SolrJournalIdIssueIdByArticleIdQuery extends AbstractSolrSearchQuery implements
        IssueIdJournalIdByArticleIdQuery, SolrDocProcessor 
{
    private ArticleId articleId;
    private Boolean executed = false;
    private IssueId issueId;
    private JournalId journalId;

    private WorkType workType;

    /**
     * Runs at most once per instance; setting a new articleId or workType afterwards does not run
     * the request again.
     */
    private void execute() throws ModelException
    {
        if (executed)
        {
            return;
        }
        SolrDigester digester = new SolrDigester(this);
        try
        {
            digester.parse(openStream());
        }
        catch (IOException e)
        {
            throw new ModelException("could not retrieve issueid and journalid by articleId: "
                    + articleId, e);
        }
        catch (SAXException e)
        {
            throw new ModelException("could not retrieve issueid and journalid by articleId: "
                    + articleId, e);
        }
        finally
        {
            // Set in finally, so a failed request is not retried. The first call throws
            // ModelException, and later calls return whatever ids are stored, or null if there are
            // none.
            executed = true;
        }
    }

    @Override
    protected String getFieldList()
    {
        return "journal-id, issueid";
    }


    @Override
    protected String getSolrQuery()
    {
        return String.format("worktype:%s AND article-id:%s", workType.getValue(), articleId
                .getDoi().getId());
    }

    @Override
    public IssueId getIssueId() throws ModelException
    {
        execute();
        return issueId;
    }

    @Override
    public JournalId getJournalId() throws ModelException
    {
        execute();
        return journalId;
    }

    @Override
    public void processDoc(SolrDoc doc) throws XMLStreamException
    {
        // Both fields must be present in each document; with several matches the last document's
        // ids are kept.
        journalId = new JournalId(new JournalDoi(doc.getFields().get(
                "journal-id").getValue()));
        issueId = new IssueId(new IssueDoi(doc.getFields().get(
                "issueid").getValue()));
    }

    @Override
    public void setArticleId(ArticleId articleId)
    {
        this.articleId = articleId;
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
