/*
 * Lists every journal of one work type from the index, with its discipline and journal fields.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex;

import org.sylavik.phoenix.toc.model.WorkType;

public class SolrJournalListQuery extends AbstractSolrSearchQuery implements SolrJournalListStream
{
    private WorkType workType;

    @Override
    public WorkType getWorkType()
    {
        return workType;
    }

    @Override
    public void setWorkType(WorkType worktype)
    {
        this.workType = worktype;
    }

    @Override
    protected String getSolrQuery()
    {
        // workType must be set first. The part after the semicolon sorts by worktype, then
        // discipline-id, then journal-id, all ascending.
        return String.format("worktype:%s; worktype asc, discipline-id asc, journal-id asc",
            workType.getValue());
    }

    @Override
    protected String getFieldList()
    {
        return "discipline-id, discipline-title, journal-id, journal-status, "
                + "journal-title, worktype, has-cil, journal-code";
    }
}
