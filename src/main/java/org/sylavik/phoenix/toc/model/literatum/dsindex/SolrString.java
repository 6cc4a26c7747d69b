package org.sylavik.phoenix.toc.model.literatum.dsindex;

/**
 * One named value of a SolrDoc, read from a str or int element of a solr response.
 */
public class SolrString {

    private String name;
    private String value;

    /**
     * SolrDigester creates it empty, then sets the name from the attribute and the value from the
     * body text.
     */
    public SolrString() {
    }

    public SolrString(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The field's query clause, name:"value", which matches exactly this value.
     */
    @Override
    public String toString() {
        return name + ":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
