/*
 * Contract for finding the journal and issue of an article: set the article id and the expected
 * work type, then read the ids, either of which may fail with ModelException.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex;

import org.sylavik.phoenix.toc.model.ArticleId;
import org.sylavik.phoenix.toc.model.IssueId;
import org.sylavik.phoenix.toc.model.JournalId;
import org.sylavik.phoenix.toc.model.ModelException;
import org.sylavik.phoenix.toc.model.WorkType;

public interface IssueIdJournalIdByArticleIdQuery {
    void setArticleId(ArticleId articleId);
    JournalId getJournalId() throws ModelException;
    IssueId getIssueId() throws ModelException;
    /** set the work type of the query results to expect */
    void setWorkType(WorkType worktype);
    WorkType getWorkType();
}
