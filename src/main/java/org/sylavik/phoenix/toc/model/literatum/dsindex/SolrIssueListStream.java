/*
 * Issue list stream that is told which journal and work type to list.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex;

import org.sylavik.phoenix.toc.model.JournalId;
import org.sylavik.phoenix.toc.model.WorkType;

public interface SolrIssueListStream extends SolrQueryStream
{
    void setJournalId(JournalId journalId);

    void setWorkType(WorkType worktype);

    WorkType getWorkType();

}
