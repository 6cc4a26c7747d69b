package org.sylavik.phoenix.toc.model.literatum.dsindex.mgmt;

import java.io.IOException;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import org.jdom.JDOMException;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrDigester;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrDoc;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrDocProcessor;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrFacetQuery;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrQuery;
import org.xml.sax.SAXException;

/**
 * Derives a journal's status ("live" if live issues exist, otherwise the first listed issue status) and updates the index.
 *
 *
 */
public class JournalStatusEventML extends IssueStatusEventML implements SolrDocProcessor {

    // issue document found while deriving the journal status
    protected SolrDoc doc;

    private String journalStatus = null;

    private String journalDoi = null;

    @Override
    public void executeUpdate() throws Exception {

        // Order matters: deriving sets journalDoi and journalStatus, and both are read by
        // updateJournalStatus and processDoc.
        deriveJournalStatus();
        updateJournalStatus();

    }

    // examine all issues in index for a parent journal; "live" if any issues are live
    private void deriveJournalStatus() throws IOException, SAXException, XMLStreamException, JDOMException {
        // The issue is looked up by id only to read its journal-id. The issue must already be
        // indexed, because doc is only assigned when a match is found.
        SolrQuery query = getIssueIdxSolrQuery("issueid:" + getIssueId().getId());
        query.setRows(1);
        SolrDigester digester = new SolrDigester(new SolrDocProcessor() {

            @Override
            public void processDoc(SolrDoc result) throws Exception {
                doc = result;
            }
        });

        digester.parse(query.openStream());
        journalDoi = doc.getValue("journal-id");

        SolrFacetQuery facetQuery = getIssueIdxSolrFacetQuery();
        facetQuery.setQuery("journal-id:" + journalDoi);
        // Facet counts on issue-status across all of the journal's issues give per-status totals.
        // For example, live=3 and staging=2 give "live".
        facetQuery.getFacetFields().add("issue-status");
        facetQuery.executeQuery();

        // make a map for issue status
        Map<String, Integer> statusSummary = facetQuery.getFacetCounts("issue-status");
        // if there are any live issues, that is the journal status
        if (statusSummary.get("live") > 0) {
            journalStatus = "live";
        }
        // otherwise take the first status on the list
        else {
            // "First" is the first key of the returned map, so which status is chosen depends on
            // that map's iteration order.
            journalStatus = statusSummary.keySet().iterator().next();
        }

    }

    protected void updateJournalStatus() throws Exception {
        SolrQuery query = getJournalIdxSolrQuery("journal-id: " + journalDoi);
        SolrDigester digester = new SolrDigester(this);
        digester.parse(query.openStream());
    }

    @Override
    public void processDoc(SolrDoc doc) throws Exception {

        // Documents that already hold the derived status are skipped, which avoids a delete,
        // re-add and commit.
        if (journalStatus.equals(doc.getValue("journal-status"))) {
            return;
        }
        SolrClient client = getJournalIdxSolrClient();
        client.deleteByQuery(doc.asQueryString());
        doc.getField("journal-status").setValue(journalStatus);
        client.add(doc);
        client.commit();

    }

    public String getJournalStatus() {
        return journalStatus;
    }

}
