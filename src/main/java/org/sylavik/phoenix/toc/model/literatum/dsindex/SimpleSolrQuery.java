package org.sylavik.phoenix.toc.model.literatum.dsindex;

/**
 * Searches with a plain query string and asks for every stored field, so a document read through
 * it can be added back whole.
 */
public class SimpleSolrQuery extends AbstractSolrSearchQuery {

    private String query;

    public SimpleSolrQuery(String query) {
        this.query = query;
    }

    @Override
    protected String getSolrQuery() {
        return query;
    }

    @Override
    protected String getFieldList() {
        return "*";
    }
}
