/*
 * Journal list stream that is told which work type to list.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex;

import org.sylavik.phoenix.toc.model.WorkType;

public interface SolrJournalListStream extends SolrQueryStream
{
    WorkType getWorkType();

    void setWorkType(WorkType worktype);

}
