/*
 * Contract for finding the journal of an issue: set the issue id and work type, then call
 * getJournalId, which may fail with IOException or SAXException.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex;

import java.io.IOException;

import org.sylavik.phoenix.toc.model.IssueId;
import org.sylavik.phoenix.toc.model.JournalId;
import org.sylavik.phoenix.toc.model.WorkType;
import org.xml.sax.SAXException;

public interface JournalIdByIssueIdQuery {
    IssueId getIssueId();
    void setIssueId(IssueId issueId);
    JournalId getJournalId() throws IOException, SAXException;
    /** set the work type of the query results to expect */
    void setWorkType(WorkType worktype);
    WorkType getWorkType();
}
