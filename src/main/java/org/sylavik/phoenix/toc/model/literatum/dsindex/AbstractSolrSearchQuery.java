/*
 * Fills the parameters of a Solr select request: subclasses give the query text and field list,
 * start is 0, and rows comes from getRows, so one response holds up to that many documents.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex;

public abstract class AbstractSolrSearchQuery extends AbstractSolrQuery implements SolrQuery {

    
    protected void addGetParams() {
        add("indent",       "on");
        add("version",      "2.2"); 
        add("q",            getSolrQuery());
        add("start",        "0"); 
        add("rows",         getRows()); 
        add("fl",           getFieldList());
        add("qt",           "standard");
        add("wt",           "standard"); 
        add("explainOther", "");
        add("hl.fl",        "");
    }
    
    abstract protected String getSolrQuery();
    abstract protected String getFieldList();

}
