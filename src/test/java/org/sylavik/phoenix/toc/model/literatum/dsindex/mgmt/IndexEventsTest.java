/*
 * Runs the index update events against the live issue and journal indexes and reads the results
 * back with select: issue status changes, the journal status derived from its issues, journal
 * title, relationship and discipline changes, the rebuild of mod journals from the issue index,
 * and how a refused update is reported. Both indexes are cleared before each test.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex.mgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.sylavik.phoenix.toc.model.literatum.dsindex.SolrTestSupport.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrDoc;

public class IndexEventsTest {

    @Before
    public void setUp() throws Exception {
        clearIndexes();
    }

    private SolrDoc issue(String id, String journalId, String status) {
        return doc("issueid", id, "journal-id", journalId, "worktype", "mod", "issue-status", status);
    }

    private SolrDoc journal(String id, String title, String status, String disciplineId, String disciplineTitle) {
        return doc("worktype", "mod", "discipline-id", disciplineId, "discipline-title", disciplineTitle,
                "journal-id", id, "journal-title", title, "journal-status", status);
    }

    /**
     * Fails unless exactly one document has the id, so an update that adds instead of replacing is
     * caught.
     */
    private SolrDoc onlyIssue(String id) throws Exception {
        List<SolrDoc> docs = select(ISSUE_PORT, "issueid:\"" + id + "\"");
        assertEquals(1, docs.size());
        return docs.get(0);
    }

    @Test
    public void issueStatusReplacesTheIssueKeepingItsFields() throws Exception {
        // Besides status and journal, the issue carries an order and a two-valued array, all of
        // which the status update must carry into the replacement document.
        SolrDoc doc = issue("10.2307/i1", "10.2307/j1", "staging");
        doc.addField("issueorder", "4");
        doc.addArrayField(array("pubdate", "2001-01-01T00:00:00Z", "2001-02-01T00:00:00Z"));
        add(ISSUE_PORT, doc);
        IssueStatusEventML event = new IssueStatusEventML();
        event.setDoi("10.2307/i1");
        event.setLive(true);
        // a status turned off is not recorded
        event.setStaging(false);
        // Only live is set true, so the stored status becomes exactly "live".
        event.executeUpdate();

        SolrDoc issue = onlyIssue("10.2307/i1");
        assertEquals("live", issue.getValue("issue-status"));
        assertEquals("10.2307/j1", issue.getValue("journal-id"));
        assertEquals("4", issue.getValue("issueorder"));
        // The array values keep their order through the replacement.
        assertEquals(Arrays.asList("2001-01-01T00:00:00Z", "2001-02-01T00:00:00Z"), issue.getArrayField("pubdate"));
    }

    @Test
    public void unchangedIssueStatusWritesNothing() throws Exception {
        add(ISSUE_PORT, issue("10.2307/i1", "10.2307/j1", "live"));
        // The test passes only if, with the status already live, the event finishes without
        // calling this client.
        IssueStatusEventML event = new IssueStatusEventML() {
            @Override
            protected SolrClient getIssueIdxSolrClient() {
                // nothing listens here, so any write would throw
                return new SolrClient("http", "127.0.0.1", 1, "solr");
            }
        };
        event.setDoi("10.2307/i1");
        event.setLive(true);
        event.executeUpdate();
    }

    private void delegate(String doi, boolean live) throws Exception {
        // The delegate gets a new issue event and a new journal event; live sets the live flag,
        // and any other call sets embargo.
        IssueStatusUpdate update = new IssueStatusMLDelegate(new IssueStatusEventML(), new JournalStatusEventML());
        update.setDoi(doi);
        if (live) {
            update.setLive(true);
        } else {
            update.setEmbargo(true);
        }
        update.executeUpdate();
    }

    @Test
    public void journalStatusIsLiveWhenAnyIssueIsLive() throws Exception {
        // Both issues of j1 start as staging, and the journal as production.
        add(ISSUE_PORT, issue("10.2307/i1", "10.2307/j1", "staging"), issue("10.2307/i2", "10.2307/j1", "staging"));
        add(JOURNAL_PORT, journal("10.2307/j1", "One", "production", "-1", "No Discipline"));
        delegate("10.2307/i1", true);

        assertEquals("live", onlyIssue("10.2307/i1").getValue("issue-status"));
        List<SolrDoc> journals = select(JOURNAL_PORT, "journal-id:\"10.2307/j1\"");
        assertEquals(1, journals.size());
        // One live issue is enough to make the journal live, whatever the others hold.
        assertEquals("live", journals.get(0).getValue("journal-status"));
    }

    @Test
    public void journalStatusIsTheCommonestWhenNoIssueIsLive() throws Exception {
        // With i1 set to embargo, j1's issues hold embargo once and staging twice, so staging, the
        // commonest, replaces the journal's live.
        add(ISSUE_PORT, issue("10.2307/i1", "10.2307/j1", "staging"), issue("10.2307/i2", "10.2307/j1", "staging"),
                issue("10.2307/i3", "10.2307/j1", "staging"));
        add(JOURNAL_PORT, journal("10.2307/j1", "One", "live", "-1", "No Discipline"));
        delegate("10.2307/i1", false);

        assertEquals("embargo", onlyIssue("10.2307/i1").getValue("issue-status"));
        assertEquals("staging", select(JOURNAL_PORT, "journal-id:\"10.2307/j1\"").get(0).getValue("journal-status"));
    }

    @Test
    public void journalTitleChangesOnAllItsDocuments() throws Exception {
        // j1 has two documents, one per discipline, and a title with quotes that a query value
        // must escape; j2 must be left alone.
        add(JOURNAL_PORT, journal("10.2307/j1", "Old \"One\"", "live", "1", "Art"), journal("10.2307/j1", "Old \"One\"", "live", "2", "Law"),
                journal("10.2307/j2", "Other", "live", "1", "Art"));
        JournalEventML event = new JournalEventML();
        event.setDoi("10.2307/j1");
        event.setTitle("New");
        event.executeUpdate();

        List<SolrDoc> journals = select(JOURNAL_PORT, "journal-id:\"10.2307/j1\"");
        // The title change reaches both documents of j1 and adds none.
        assertEquals(2, journals.size());
        for (SolrDoc journal : journals) {
            assertEquals("New", journal.getValue("journal-title"));
        }
        assertEquals("Other", select(JOURNAL_PORT, "journal-id:\"10.2307/j2\"").get(0).getValue("journal-title"));
    }

    @Test
    public void relationshipIsWrittenOnceOnJournalOne() throws Exception {
        add(JOURNAL_PORT, journal("10.2307/j1", "One", "production", "-1", "No Discipline"),
                journal("10.2307/j2", "Two", "live", "-1", "No Discipline"));
        // Running the same event twice must not add a second related document.
        for (int i = 0; i < 2; i++) {
            JournalRelationshipEventML event = new JournalRelationshipEventML();
            event.setDoi1("10.2307/j1");
            event.setDoi2("10.2307/j2");
            event.executeUpdate();
        }

        List<SolrDoc> related = select(JOURNAL_PORT, "journal-id:\"10.2307/j1\" AND journal-rel1-id:\"10.2307/j2\"");
        assertEquals(1, related.size());
        // The rel1 fields copy journal two's title and status, while the document keeps journal
        // one's own title.
        assertEquals("Two", related.get(0).getValue("journal-rel1-title"));
        assertEquals("live", related.get(0).getValue("journal-rel1-status"));
        assertEquals("One", related.get(0).getValue("journal-title"));
    }

    @Test
    public void disciplineReplacesNoDisciplineAddsBesideAnotherAndLeavesItsOwn() throws Exception {
        add(JOURNAL_PORT, journal("10.2307/j1", "One", "live", "-1", "No Discipline"),
                journal("10.2307/j2", "Two", "live", "3", "Art"), journal("10.2307/j3", "Three", "live", "5", "History"));
        DisciplineEventML event = new DisciplineEventML();
        event.setId("5");
        event.setDisciplineTitle("History");
        event.addJournalId("10.2307/j1");
        event.addJournalId("10.2307/j2");
        event.addJournalId("10.2307/j3");
        event.executeUpdate();

        // The -1 document is replaced, a journal in another discipline gets a second document
        // beside it, and a journal already in discipline 5 keeps one.
        assertEquals(Arrays.asList("5"), disciplines("10.2307/j1"));
        assertEquals(Arrays.asList("3", "5"), disciplines("10.2307/j2"));
        assertEquals(Arrays.asList("5"), disciplines("10.2307/j3"));
    }

    private List<String> disciplines(String journalId) throws Exception {
        List<String> ids = new java.util.ArrayList<String>();
        // The sort suffix keeps the ids ascending so the lists compare exactly.
        for (SolrDoc doc : select(JOURNAL_PORT, "journal-id:\"" + journalId + "\"; discipline-id asc")) {
            ids.add(doc.getValue("discipline-id"));
        }
        return ids;
    }

    @Test
    public void loadPhoenixJournalsRebuildsModJournalsFromTheIssueIndex() throws Exception {
        // Each issue's journal-id-title holds the journal id, a space and the title; two mod
        // issues share j1, and the retro issue's journal j3 must not be rebuilt.
        add(ISSUE_PORT, doc("issueid", "10.2307/i1", "worktype", "mod", "journal-id-title", "10.2307/j1 Journal One"),
                doc("issueid", "10.2307/i2", "worktype", "mod", "journal-id-title", "10.2307/j1 Journal One"),
                doc("issueid", "10.2307/i3", "worktype", "mod", "journal-id-title", "10.2307/j2 Journal Two"),
                doc("issueid", "10.2307/k1", "worktype", "retro", "journal-id-title", "10.2307/j3 Journal Three"));
        // An existing mod journal named by no issue must be gone after the rebuild.
        add(JOURNAL_PORT, journal("10.2307/old", "Old", "live", "1", "Art"));
        // The index hosts are given as system properties and cleared in finally, so later tests
        // see no leftover values.
        System.setProperty("solr.journal.host", "127.0.0.1");
        System.setProperty("solr.issue.host", "127.0.0.1");
        try {
            LoadPhoenixJournals.main();
        } finally {
            System.clearProperty("solr.journal.host");
            System.clearProperty("solr.issue.host");
        }

        // Only two mod journals remain: j1 once despite two issues, and j2; the old one is
        // dropped.
        List<SolrDoc> journals = select(JOURNAL_PORT, "worktype:mod; journal-id asc");
        assertEquals(2, journals.size());
        assertEquals("10.2307/j1", journals.get(0).getValue("journal-id"));
        assertEquals("Journal One", journals.get(0).getValue("journal-title"));
        // A rebuilt journal gets discipline -1 "No Discipline" and status "No Status".
        assertEquals("-1", journals.get(0).getValue("discipline-id"));
        assertEquals("No Discipline", journals.get(0).getValue("discipline-title"));
        assertEquals("No Status", journals.get(0).getValue("journal-status"));
        assertEquals("10.2307/j2", journals.get(1).getValue("journal-id"));
        assertEquals(0, select(JOURNAL_PORT, "journal-id:\"10.2307/j3\"").size());
    }

    @Test
    public void refusedUpdateThrowsSolrExceptionWithSolrsMessage() throws Exception {
        try {
            // The journal schema has no field x, so Solr refuses the add; the exception must carry
            // Solr's own message.
            client(JOURNAL_PORT).add(doc("journal-id", "10.2307/j1", "x", "y"));
            fail("unknown field accepted");
        } catch (SolrException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("unknown field 'x'"));
        }
    }
}
