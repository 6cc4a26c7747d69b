/*
 * Forwards one issue status change to both an issue-status update and a journal-status update.
 * Setters go to both objects, while getters read only the issue event. executeUpdate runs the
 * issue update before the journal one, so if the issue update throws, the journal update never
 * runs.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex.mgmt;

import org.sylavik.phoenix.toc.model.IssueId;

public class IssueStatusMLDelegate implements IssueStatusUpdate
{

    private IssueStatusEventML issueEvent;
    private JournalStatusEventML journalEvent;
    
    /**
     * Neither argument is checked for null; a null argument fails at the first method that uses
     * it.
     */
    public IssueStatusMLDelegate(IssueStatusEventML issueEvent, JournalStatusEventML journalEvent)
    {
        this.issueEvent = issueEvent;
        this.journalEvent =journalEvent;
        
    }
    
    @Override
    public void executeUpdate() throws Exception
    {
        issueEvent.executeUpdate();
        journalEvent.executeUpdate();
    }

    @Override
    public String getDoi()
    {
        return issueEvent.getDoi();
    }

    @Override
    public Boolean getEmbargo()
    {
        return issueEvent.getEmbargo();
    }

    @Override
    public IssueId getIssueId()
    {
        return issueEvent.getIssueId();
    }

    @Override
    public Boolean getLive()
    {
        return issueEvent.getLive();
    }

    @Override
    public Boolean getStaging()
    {
        return issueEvent.getStaging();
    }

    @Override
    public Boolean getSuppressed()
    {
        return issueEvent.getSuppressed();
    }

    @Override
    public void setDoi(String doi)
    {
        // Each setter passes the same value to both events in the same order, issue event first.
        issueEvent.setDoi(doi);
        journalEvent.setDoi(doi);
    }

    @Override
    public void setEmbargo(Boolean embargo)
    {
       issueEvent.setEmbargo(embargo); 
       journalEvent.setEmbargo(embargo);
    }

    @Override
    public void setLive(Boolean live)
    {
        issueEvent.setLive(live);
        journalEvent.setLive(live);
    }

    @Override
    public void setStaging(Boolean staging)
    {
        issueEvent.setStaging(staging);
        journalEvent.setStaging(staging);
    }

    @Override
    public void setSuppressed(Boolean suppressed)
    {
        issueEvent.setSuppressed(suppressed);
        journalEvent.setSuppressed(suppressed);
    }

}
