/*
 * Holds connection settings for two Solr indexes, an issue index and a journal index, and builds
 * clients, plain queries and facet queries for either one. The host and port getters prefer the
 * system properties solr.issue.host, solr.issue.port, solr.journal.host and solr.journal.port over
 * the fields. They read these on every call, so a set property wins even after a setter runs. Path
 * and protocol come only from the fields. Each factory call returns a new object, so subclasses
 * get a fresh client or query for each use.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex.mgmt;

import org.sylavik.phoenix.toc.model.literatum.dsindex.SimpleSolrQuery;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrFacetQuery;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrQuery;

public abstract class IndexUpdateSupport implements IndexUpdate
{

    /**
     * The defaults point both indexes at the local host, with the journal index on port 8984 and
     * the issue index on 8983.
     */
    private String journalIdxHost = "127.0.0.1";
    private Integer journalIdxPort = 8984;
    private String journalIdxPath = "solr";
    private String journalIdxProtocol = "http";
    private String issueIdxHost = "127.0.0.1";
    private String issueIdxPath = "solr";
    private String issueIdxProtocol = "http";
    private Integer issueIdxPort = 8983;
    
    
    public String getIssueIdxHost()
    {
        if (null != System.getProperty("solr.issue.host"))
        {
            return System.getProperty("solr.issue.host");
        }
        return issueIdxHost;
    }
    
    public void setIssueIdxHost(String issueIdxHost)
    {
        this.issueIdxHost = issueIdxHost;
    }
    
    public String getIssueIdxPath()
    {
        return issueIdxPath;
    }
    
    public void setIssueIdxPath(String issueIdxPath)
    {
        this.issueIdxPath = issueIdxPath;
    }
    
    public Integer getIssueIdxPort()
    {
        if (null != System.getProperty("solr.issue.port"))
        {
            // A non-numeric property makes Integer.valueOf throw NumberFormatException.
            return Integer.valueOf(System.getProperty("solr.issue.port"));
        }
        return issueIdxPort;
    }
    
    public void setIssueIdxPort(Integer issueIdxPort)
    {
        this.issueIdxPort = issueIdxPort;
    }
    
    public String getIssueIdxProtocol()
    {
        return this.issueIdxProtocol;
    }
    
    public void setIssueIdxProtocol(String protocol)
    {
        this.issueIdxProtocol = protocol;
    }
    
    protected SolrClient getIssueIdxSolrClient()
    {
       
        // Builds a new client on every call, taking protocol, host, port and path from the
        // getters.
        return new SolrClient(getIssueIdxProtocol(), getIssueIdxHost(), getIssueIdxPort(),
            getIssueIdxPath());
    }
    
    protected SolrClient getJournalIdxSolrClient()
    {
        return new SolrClient(getJournalIdxProtocol(), getJournalIdxHost(),
            getJournalIdxPort(), getJournalIdxPath());
    }
   
    protected SolrQuery getIssueIdxSolrQuery(String queryStr)
    {
        // Only host and port are copied onto the query; the path and protocol fields are not
        // passed here.
        SolrQuery query = new SimpleSolrQuery(queryStr); 
        query.setHost(getIssueIdxHost());
        // The port is turned into text because SolrQuery.setPort takes a String.
        query.setPort(getIssueIdxPort().toString());
        return query;
   }
    
    protected SolrQuery getJournalIdxSolrQuery(String queryStr)
    {
        SolrQuery query = new SimpleSolrQuery(queryStr); 
        query.setHost(getJournalIdxHost());
        query.setPort(getJournalIdxPort().toString());
        return query;    
    }
    
    protected SolrFacetQuery getIssueIdxSolrFacetQuery()
    {
        SolrFacetQuery facetQuery = new SolrFacetQuery();
        facetQuery.setHost(getIssueIdxHost());
        facetQuery.setPort(getIssueIdxPort());
        facetQuery.setPath(getIssueIdxPath());
        // A facet.limit of -1 asks Solr for every facet value, with no cap on how many are
        // returned.
        facetQuery.setFacetLimit(-1);
        facetQuery.setRows(-1);
        facetQuery.setFacetSort(true);
        
        return facetQuery;
    }
    
    protected SolrFacetQuery getJournalIdxSolrFacetQuery()
    {
        // Unlike the issue-index version, no facet sort is set here, so facet.sort stays out of
        // the request.
        SolrFacetQuery facetQuery = new SolrFacetQuery();
        
        facetQuery.setHost(getJournalIdxHost());
        facetQuery.setPort(getJournalIdxPort());
        facetQuery.setPath(getJournalIdxPath());
        facetQuery.setRows(-1);
        facetQuery.setFacetLimit(-1);
        
        return facetQuery;
    }
    
    public String getJournalIdxHost()
    {
        if (null != System.getProperty("solr.journal.host"))
        {
            return System.getProperty("solr.journal.host");
        }
        return journalIdxHost;
    }

    public void setJournalIdxHost(String host)
    {
        this.journalIdxHost = host;
    }

    public String getJournalIdxPath()
    {
        return journalIdxPath;
    }

    public void setJournalIdxPath(String path)
    {
        this.journalIdxPath = path;
    }

    public Integer getJournalIdxPort()
    {
        if (null != System.getProperty("solr.journal.port"))
        {
            return Integer.valueOf(System.getProperty("solr.journal.port"));
        }
        return journalIdxPort;
    }

    public void setJournalIdxPort(Integer port)
    {
        this.journalIdxPort = port;
    }

    public String getJournalIdxProtocol()
    {
        return this.journalIdxProtocol;
    }

    public void setJournalIdxProtocol(String protocol)
    {
        this.journalIdxProtocol = protocol;
    }
  
    
}
