/*
 * Runs the list queries against the live issue and journal indexes reached through
 * SolrTestSupport: the journal list grouped by discipline, a journal's issue list grouped in
 * series and chunks, and the lookups from issue to journal and from article to journal and issue.
 * Each test starts from cleared indexes holding three issues, and parses the produced XML with
 * JDOM to check element order and attributes.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.sylavik.phoenix.toc.model.literatum.dsindex.SolrTestSupport.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Before;
import org.junit.Test;
import org.sylavik.phoenix.toc.model.ArticleDoi;
import org.sylavik.phoenix.toc.model.ArticleId;
import org.sylavik.phoenix.toc.model.IssueDoi;
import org.sylavik.phoenix.toc.model.IssueId;
import org.sylavik.phoenix.toc.model.JournalDoi;
import org.sylavik.phoenix.toc.model.JournalId;
import org.sylavik.phoenix.toc.model.WorkType;

public class ListQueriesTest {

    @Before
    public void indexes() throws Exception {
        // Both indexes are emptied first, so counts never include documents from earlier tests.
        clearIndexes();
        // The first issue of journal 10.2307/j1 carries every field the issue list writes; the
        // second has only its order and series; the third belongs to another journal and must stay
        // out of j1's list.
        SolrDoc first = doc("issueid", "10.2307/i1", "journal-id", "10.2307/j1", "worktype", "mod",
                "issueorder", "1", "string-date", "Spring 2001", "string-issue", "1", "string-volume", "12",
                "issue-status", "live", "pagerange", "1-20", "dataset-id", "ds-1", "string-series", "S1",
                "numeration-issue", "1", "numeration-volume", "XII", "has-cil", "true", "issue-title", "First");
        // Array fields are added beside the single-valued ones; the issue list later joins the two
        // pubdates with ";".
        first.addArrayField(array("pubdate", "2001-01-01T00:00:00Z", "2001-02-01T00:00:00Z"));
        // The article id lets journalAndIssueOfAnArticle find this issue.
        first.addArrayField(array("article-id", "10.2307/a1"));
        // Issue order 2 is added before issue order 1, so the list's order must come from
        // issueorder and not from index order.
        add(ISSUE_PORT, doc("issueid", "10.2307/i2", "journal-id", "10.2307/j1", "worktype", "mod",
                "issueorder", "2", "string-series", "S1"), first,
                doc("issueid", "10.2307/i3", "journal-id", "10.2307/j2", "worktype", "mod", "issueorder", "1"));
    }

    /**
     * The stream is closed in finally, so even a parse failure releases what the query holds open.
     */
    private Element parse(InputStream in) throws Exception {
        try {
            return new SAXBuilder().build(in).getRootElement();
        } finally {
            in.close();
        }
    }

    @Test
    public void journalListGroupsByDisciplineAndWritesARepeatedJournalOnce() throws Exception {
        // Five documents for three journals: ja appears twice under Art, and jb once under Biology
        // and once under Chemistry.
        add(JOURNAL_PORT, journal("10.2307/jb", "2", "Biology"), journal("10.2307/ja", "1", "Art"),
                journal("10.2307/ja", "1", "Art"), journal("10.2307/jc", "1", "Art"), journal("10.2307/jb", "3", "Chemistry"));
        SolrJournalListQuery query = new SolrJournalListQuery();
        query.setHost("127.0.0.1");
        query.setPort(String.valueOf(JOURNAL_PORT));
        PhoenixJournalList list = new PhoenixJournalList(query);
        list.setWorkType(WorkType.WORK_MOD);

        // Disciplines come out ordered by discipline id: Art (1), Biology (2), Chemistry (3).
        List<Element> disciplines = parse(list.openStream()).getChildren("discipline");
        assertEquals(3, disciplines.size());
        assertEquals("Art", disciplines.get(0).getAttributeValue("title"));
        List<Element> art = disciplines.get(0).getChildren("journal");
        // Art holds ja, ja and jc; the repeated ja is written once, leaving two journal elements,
        // and the issn attribute carries the journal id.
        assertEquals(2, art.size());
        assertEquals("10.2307/ja", art.get(0).getAttributeValue("issn"));
        assertEquals("Title 10.2307/ja", art.get(0).getAttributeValue("title"));
        assertEquals("production", art.get(0).getAttributeValue("status"));
        // Without a has-cil field the journal gets "false", and without a journal-code field the
        // attribute holds the text "null".
        assertEquals("false", art.get(0).getAttributeValue("has-cil"));
        assertEquals("null", art.get(0).getAttributeValue("journal-code"));
        assertEquals("10.2307/jc", art.get(1).getAttributeValue("issn"));
        assertEquals("10.2307/jb", ((Element) disciplines.get(1).getChildren("journal").get(0)).getAttributeValue("issn"));
        // the last journal of one discipline is listed again when it opens the next
        assertEquals("10.2307/jb", ((Element) disciplines.get(2).getChildren("journal").get(0)).getAttributeValue("issn"));
    }

    private SolrDoc journal(String id, String disciplineId, String disciplineTitle) {
        return doc("worktype", "mod", "discipline-id", disciplineId, "discipline-title", disciplineTitle,
                "journal-id", id, "journal-title", "Title " + id, "journal-status", "production");
    }

    @Test
    public void issueListComesInIssueOrderUnderSeriesAndChunkAndLeavesNoTempFile() throws Exception {
        // Eleven issues of series S2 with orders 3 to 13 give one more issue than a chunk holds,
        // forcing a second chunk.
        SolrDoc[] secondSeries = new SolrDoc[11];
        for (int i = 0; i < secondSeries.length; i++) {
            secondSeries[i] = doc("issueid", "10.2307/s" + (i + 3), "journal-id", "10.2307/j1", "worktype", "mod",
                    "issueorder", String.valueOf(i + 3), "string-series", "S2");
        }
        add(ISSUE_PORT, secondSeries);
        SolrIssueListQuery query = new SolrIssueListQuery();
        query.setHost("127.0.0.1");
        query.setPort(String.valueOf(ISSUE_PORT));
        PhoenixIssueList list = new PhoenixIssueList(query);
        list.setWorkType(WorkType.WORK_MOD);
        list.setJournalId(new JournalId(new JournalDoi("10.2307/j1")));
        // The journallist temporary files in java.io.tmpdir are counted before the list is built.
        int tempFiles = listTempFiles();

        Element root = parse(list.openStream());
        // Reading the stream and closing it must delete the temporary file and leave no descriptor
        // open on it.
        assertEquals(tempFiles, listTempFiles());
        assertEquals(0, openTempFiles());
        assertEquals("10.2307/j1", root.getAttributeValue("id"));
        List<Element> seriesList = root.getChildren("series");
        assertEquals(2, seriesList.size());
        Element series = seriesList.get(0);
        assertEquals("S1", series.getAttributeValue("label"));
        // S1 holds i1 and i2 in one chunk, labelled with the id of its first issue.
        assertEquals(1, series.getChildren().size());
        Element chunk = series.getChild("chunk");
        assertEquals("10.2307/i1", chunk.getAttributeValue("label"));
        List<Element> issues = chunk.getChildren("issue");
        assertEquals(2, issues.size());
        Element first = issues.get(0);
        // Each pair is an attribute name and its expected value, taken from the fields set in
        // indexes.
        String[] expected = { "id", "10.2307/i1", "dt", "Spring 2001", "issue", "1", "volume", "12",
            "status", "live", "pagerange", "1-20", "dataset", "ds-1", "series", "S1",
            "pubdate", "2001-01-01T00:00:00Z;2001-02-01T00:00:00Z", "numeration-issue", "1",
            "numeration-volume", "XII", "issueorder", "1", "has-cil", "true" };
        // The attribute name is the assertion message, so a failure names the attribute.
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i], expected[i + 1], first.getAttributeValue(expected[i]));
        }
        // The issue title becomes the element text, not an attribute.
        assertEquals("First", first.getText());
        assertEquals("10.2307/i2", issues.get(1).getAttributeValue("id"));
        // An issue without has-cil gets "0" here, unlike the "false" of the journal list, and one
        // without a status gets no status attribute.
        assertEquals("0", issues.get(1).getAttributeValue("has-cil"));
        assertNull(issues.get(1).getAttributeValue("status"));

        // the second series opens its own chunk, and its eleventh issue a second chunk in it
        Element second = seriesList.get(1);
        assertEquals("S2", second.getAttributeValue("label"));
        List<Element> chunks = second.getChildren();
        assertEquals(2, chunks.size());
        assertEquals("10.2307/s3", chunks.get(0).getAttributeValue("label"));
        // Ten issues, s3 to s12, fill the first chunk; s13 starts the second chunk and labels it.
        assertEquals(10, chunks.get(0).getChildren("issue").size());
        assertEquals("10.2307/s13", chunks.get(1).getAttributeValue("label"));
        List<Element> last = chunks.get(1).getChildren("issue");
        assertEquals(1, last.size());
        assertEquals("10.2307/s13", last.get(0).getAttributeValue("id"));
        // Only chunk elements sit under the series, and each issue in them keeps its series
        // attribute.
        for (Element c : chunks) {
            assertEquals("chunk", c.getName());
            for (Object issue : c.getChildren()) {
                assertEquals("S2", ((Element) issue).getAttributeValue("series"));
            }
        }

        // a journal with no issues gives an empty issuelist
        list = new PhoenixIssueList(query);
        list.setJournalId(new JournalId(new JournalDoi("10.2307/j9")));
        assertEquals(0, parse(list.openStream()).getChildren().size());
    }

    private int listTempFiles() {
        // Counts names starting with "journallist" in the temporary directory, whatever process
        // made them.
        return new File(System.getProperty("java.io.tmpdir")).list((dir, name) -> name.startsWith("journallist")).length;
    }

    /** the files of this process still open on a journallist temporary file */
    private int openTempFiles() {
        int open = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // A descriptor closed while the loop runs can't be read and counts as zero.
                open += Files.readSymbolicLink(fd.toPath()).toString().contains("journallist") ? 1 : 0;
            } catch (IOException gone) {
            }
        }
        return open;
    }

    @Test
    public void journalOfAnIssue() throws Exception {
        SolrJournalIdByIssueIdQuery query = new SolrJournalIdByIssueIdQuery();
        query.setHost("127.0.0.1");
        query.setPort(String.valueOf(ISSUE_PORT));
        query.setWorkType(WorkType.WORK_MOD);
        query.setIssueId(new IssueId(new IssueDoi("10.2307/i3")));
        // i3 belongs to j2, so the answer differs from the j1 of the other issues.
        assertEquals(new JournalId(new JournalDoi("10.2307/j2")), query.getJournalId());
        // asked again for another issue, only the new issue is sent
        query.setIssueId(new IssueId(new IssueDoi("10.2307/i1")));
        assertEquals(new JournalId(new JournalDoi("10.2307/j1")), query.getJournalId());
    }

    @Test
    public void journalAndIssueOfAnArticle() throws Exception {
        SolrJournalIdIssueIdByArticleIdQuery query = new SolrJournalIdIssueIdByArticleIdQuery();
        query.setHost("127.0.0.1");
        query.setPort(String.valueOf(ISSUE_PORT));
        query.setWorkType(WorkType.WORK_MOD);
        query.setArticleId(new ArticleId(new ArticleDoi("10.2307/a1")));
        // Article a1 is listed only in i1's article-id array, so both ids come from that one
        // document.
        assertEquals("10.2307/j1", query.getJournalId().getId());
        assertEquals("10.2307/i1", query.getIssueId().getId());
    }
}
