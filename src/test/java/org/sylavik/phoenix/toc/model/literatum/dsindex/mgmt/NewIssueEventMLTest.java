/*
 * Indexes an issue directory through NewIssueEventML.main and checks what reaches the two indexes:
 * the issue document built from issuemap.xml with its status from the Literatum service, and one
 * journal document per journal, refreshed by later issues. Indexes are cleared and the service
 * started before each test.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex.mgmt;

import static org.junit.Assert.assertEquals;
import static org.sylavik.phoenix.toc.model.literatum.dsindex.SolrTestSupport.*;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrDoc;

public class NewIssueEventMLTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        clearIndexes();
        // Starting the service also empties its status cache, so each test's statuses come from
        // the service.
        startLiteratum();
    }

    /**
     * Makes an issue directory of journal 10.2307/new-j1 and indexes it through main.
     */
    private void index(String issue, String hasCil) throws Exception {
        // A new folder per call, so two calls in one test index two separate directories.
        File dir = folder.newFolder();
        // The journal, issue and article elements give every field checked later: the journal's
        // id, title, work type, has-cil and code, the issue's fields with two pubdates, and two
        // article DOIs.
        FileUtils.write(new File(dir, "issuemap.xml"), "<issuemap>"
                + "<journal doi='10.2307/new-j1' title='New Journal' worktype='mod' has-cil='" + hasCil + "' code='NJ'/>"
                + "<issue doi='10.2307/" + issue + "' order='3' date='May 2001' issue='2' volume='7' series='S'"
                + " pagerange='5-9' dataset='ds' numeration-issue='ii' numeration-volume='vii' title='T'>"
                + "<pubdate>2001-05-01T00:00:00Z</pubdate><pubdate>2001-06-01T00:00:00Z</pubdate></issue>"
                + "<article doi='10.2307/a1'/><article doi='10.2307/a2'/></issuemap>", "UTF-8");
        // main takes the issue directory path as its only argument.
        NewIssueEventML.main(new String[] { dir.getPath() });
    }

    @Test
    public void newIssueIsIndexedWithLiteratumStatusAndItsJournalAddedOnce() throws Exception {
        index("new-i1", "false");

        List<SolrDoc> issues = select(ISSUE_PORT, "issueid:\"10.2307/new-i1\"");
        assertEquals(1, issues.size());
        SolrDoc issue = issues.get(0);
        // Pairs of field name and expected value; journal-id-title joins journal id and title with
        // one space, and issue-status "live" comes from the Literatum service.
        String[] expected = { "journal-id", "10.2307/new-j1", "journal-title", "New Journal",
            "journal-id-title", "10.2307/new-j1 New Journal", "worktype", "mod", "has-cil", "false",
            "journal-code", "NJ", "issue-status", "live", "string-date", "May 2001", "string-issue", "2",
            "string-volume", "7", "string-series", "S", "pagerange", "5-9", "dataset-id", "ds",
            "numeration-issue", "ii", "numeration-volume", "vii", "issueorder", "3", "issue-title", "T" };
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i], expected[i + 1], issue.getValue(expected[i]));
        }
        // Repeated pubdate and article elements become array fields in document order.
        assertEquals(Arrays.asList("2001-05-01T00:00:00Z", "2001-06-01T00:00:00Z"), issue.getArrayField("pubdate"));
        assertEquals(Arrays.asList("10.2307/a1", "10.2307/a2"), issue.getArrayField("article-id"));

        List<SolrDoc> journals = select(JOURNAL_PORT, "journal-id:\"10.2307/new-j1\"");
        // A new journal is added once, with status production and discipline -1 "No Discipline".
        assertEquals(1, journals.size());
        assertEquals("production", journals.get(0).getValue("journal-status"));
        assertEquals("-1", journals.get(0).getValue("discipline-id"));
        assertEquals("No Discipline", journals.get(0).getValue("discipline-title"));
    }

    @Test
    public void secondIssueRefreshesHasCilOfTheSameJournal() throws Exception {
        index("new-i1", "false");
        index("new-i2", "true");

        // The service has no status for new-i2, which is then indexed as "litm-unknown".
        assertEquals("litm-unknown", select(ISSUE_PORT, "issueid:\"10.2307/new-i2\"").get(0).getValue("issue-status"));
        List<SolrDoc> journals = select(JOURNAL_PORT, "journal-id:\"10.2307/new-j1\"");
        assertEquals(1, journals.size());
        // The second issue updates has-cil on the journal's one document instead of adding
        // another.
        assertEquals("true", journals.get(0).getValue("has-cil"));
    }

    @Test
    public void reindexingKeepsTheStatusInTheIndex() throws Exception {
        index("new-i1", "false");
        SolrDoc issue = select(ISSUE_PORT, "issueid:\"10.2307/new-i1\"").get(0);
        // The status is changed to embargo directly in the index before the directory is indexed
        // again.
        issue.addField("issue-status", "embargo");
        client(ISSUE_PORT).add(issue, false);
        client(ISSUE_PORT).commit();

        // The same directory content is indexed again, while the service still gives live for
        // new-i1.
        index("new-i1", "false");

        List<SolrDoc> issues = select(ISSUE_PORT, "issueid:\"10.2307/new-i1\"");
        assertEquals(1, issues.size());
        // The status already in the index wins over the service's live, and no second document is
        // added.
        assertEquals("embargo", issues.get(0).getValue("issue-status"));
    }
}
