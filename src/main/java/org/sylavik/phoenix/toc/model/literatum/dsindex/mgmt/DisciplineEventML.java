/*
 * Moves the journal-index documents of a set of journals onto one discipline id and title.
 * executeUpdate queries the journal index once per journal id, and the digester passes each
 * returned document to processDoc. processDoc skips documents that already carry this discipline
 * pair, then asks disciplineAlreadyExists whether a matching document is already stored. Otherwise
 * it rewrites the discipline fields and adds the document, first deleting the old one when its
 * discipline id is "-1" or equals this one. Failures inside the try block are logged rather than
 * thrown, so the remaining documents and journals are still processed.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex.mgmt;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.JDOMException;
import org.sylavik.phoenix.toc.model.JournalDoi;
import org.sylavik.phoenix.toc.model.JournalId;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrDigester;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrDoc;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrDocProcessor;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrFacetQuery;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrQuery;

public class DisciplineEventML extends IndexUpdateSupport implements SolrDocProcessor
{
    private String disciplineId;
    private String disciplineTitle;
    private List<JournalId> journalIds = new LinkedList<JournalId>();

    /**
     * Wraps the raw DOI in a JournalId; a duplicate is kept and queried twice.
     */
    public void addJournalId(String doi)
    {
        journalIds.add(new JournalId(new JournalDoi(doi)));
    }

    /**
     * setId and getId are aliases for the discipline id.
     */
    public void setId(String id)
    {
        setDisciplineId(id);
    }
    
    public String getId()
    {
        return getDisciplineId();
    }
    
    public String getDisciplineId()
    {
        return disciplineId;
    }

    public void setDisciplineId(String disciplineId)
    {
        this.disciplineId = disciplineId;
    }

    public String getDisciplineTitle()
    {
        return disciplineTitle;
    }

    public void setDisciplineTitle(String disciplineTitle)
    {
        this.disciplineTitle = disciplineTitle;
    }

    public List<JournalId> getJournalIds()
    {
        return journalIds;
    }

    public void setJournalIds(List<JournalId> journalIds)
    {
        this.journalIds = journalIds;
    }

    /**
     * Sends one request per journal id, each through its own digester, as a digester empties its
     * stack after a parse, so processDoc runs for each document returned. An empty list does nothing.
     */
    @Override
    public void executeUpdate() throws Exception
    {
        for (JournalId journalId : journalIds)
        {
            SolrQuery query = getJournalIdxSolrQuery("journal-id:" + journalId.getId()); 
            new SolrDigester(this).parse(query.openStream());
        }
        
    }

    @Override
    public void processDoc(SolrDoc doc)
    {
        SolrClient client = getJournalIdxSolrClient();
        // disciplineId and disciplineTitle must be set or this throws NullPointerException. A
        // document is skipped here only when both id and title already match.
        if (getDisciplineId().equals(doc.getValue("discipline-id"))
                && getDisciplineTitle().equals(doc.getValue("discipline-title")))
        {
            return;
        }
        else
        {
            try
            {
                if (disciplineAlreadyExists(doc))
                {
                    return;
                }
                // For any other discipline id, the stored document is not deleted before the add.
                if ("-1".equals(doc.getValue("discipline-id")) || getDisciplineId().equals(doc.getValue("discipline-id")))
                {
                    client.deleteByQuery(doc.asQueryString());
                }
                // The fetched document is changed in place and added again, with a commit after
                // every document.
                doc.getField("discipline-id").setValue(getDisciplineId());
                doc.getField("discipline-title").setValue(getDisciplineTitle());
                client.add(doc);
                client.commit();
            }
            catch (Exception e)
            {
                Logger.getRootLogger().fatal("processDoc caught something", e);
            }
        }
    }

    private Boolean disciplineAlreadyExists(SolrDoc doc) throws IOException, JDOMException
    {
        SolrFacetQuery facetQuery = getJournalIdxSolrFacetQuery();
        facetQuery.getFacetFields().add("discipline-id");
        facetQuery.setQuery(String.format(
            "journal-id:\"%s\" AND discipline-id:\"%s\" AND discipline-title:\"%s\"",
            doc.getValue("journal-id"), getDisciplineId(), getDisciplineTitle()));
        facetQuery.executeQuery();
        // getFacetCounts returns 0 for an absent value, so no match gives false; a facet count of
        // 2 for this id gives true.
        Integer count = facetQuery.getFacetCounts("discipline-id").get(getDisciplineId());
        return count != null && count > 0;
    }

}
