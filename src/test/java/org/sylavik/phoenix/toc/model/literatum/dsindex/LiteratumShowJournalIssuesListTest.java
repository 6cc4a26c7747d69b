/*
 * Checks that LiteratumShowJournalIssuesList reads an issue's status from the local Literatum
 * issues service: it finds an issue by full DOI or by the id without its prefix, joins the
 * statuses of an issue listed more than once, and returns null for an unknown issue.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class LiteratumShowJournalIssuesListTest {

    @BeforeClass
    public static void literatum() throws Exception {
        // Starting the service also empties the status cache on disk, so a result cached by an
        // earlier run can't hide what the service returns.
        SolrTestSupport.startLiteratum();
    }

    @Test
    public void statusByFullDoiOrStrippedIdWithRepeatedIssuesMerged() {
        assertEquals("live", LiteratumShowJournalIssuesList.getStatus("10.2307/litm-i1", "10.2307/litm-j1"));
        // The prefix-free id "litm-i1" must resolve to the same issue as the full DOI.
        assertEquals("live", LiteratumShowJournalIssuesList.getStatus("litm-i1", "10.2307/litm-j1"));
        // The statuses of one issue's repeated entries are joined with spaces into one string.
        assertEquals("live embargo staging", LiteratumShowJournalIssuesList.getStatus("10.2307/litm-i2", "10.2307/litm-j1"));
        // An issue and journal unknown to the service give null, not an empty string.
        assertNull(LiteratumShowJournalIssuesList.getStatus("10.2307/litm-i9", "10.2307/litm-j9"));
    }
}
