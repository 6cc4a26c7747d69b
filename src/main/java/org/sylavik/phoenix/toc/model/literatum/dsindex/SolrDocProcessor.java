package org.sylavik.phoenix.toc.model.literatum.dsindex;

/**
 * receives each solr doc built by SolrDigester
 */
public interface SolrDocProcessor {
    /**
     * Called once per completed doc, in response order; an exception thrown here ends the parse.
     */
    public void processDoc(SolrDoc d) throws Exception;
}
