package org.sylavik.phoenix.toc.model.literatum.dsindex;

import java.util.LinkedList;

/**
 * A named multi-valued field of a SolrDoc, read from an arr element of a solr response.
 */
public class SolrArray extends LinkedList<String> {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
