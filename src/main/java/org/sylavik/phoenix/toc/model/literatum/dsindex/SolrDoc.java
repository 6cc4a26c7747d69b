/*
 * Holds one Solr result document built by SolrDigester: str and int fields in one map, arr fields
 * in another, both keyed by name, so a later field with the same name replaces the earlier one.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 *  solr doc holding its str and arr fields
 */
public class SolrDoc {

    /**
     * Insertion order is kept, so asQueryString joins fields in the order they were added.
     */
    private Map<String,SolrString> fields      = new LinkedHashMap<String,SolrString>();
    private Map<String,SolrArray>  arrayFields = new LinkedHashMap<String, SolrArray>();
    
    public Map<String, SolrArray> getArrayFields() {
        return arrayFields;
    }

    public Map<String,SolrString> getFields() {
        return fields;
    }

    public void addArrayField(SolrArray a) {
	arrayFields.put(a.getName(), a);
    }
    
    public void addField(SolrString s) {
        fields.put(s.getName(), s);
    }
    public void addField(String name, String value) {
        addField(new SolrString(name, value));
    }

    
    public SolrString getField(String name) {
	return fields.get(name);
    }
    public SolrArray getArrayField(String name) {
	return arrayFields.get(name);
    }
    /**
     * Null when the field is absent; getValue with a default substitutes that default instead.
     */
    public String getValue(String name) {
       if (fields.get(name) == null) return null;
       return fields.get(name).getValue();
    }
    
    public String getValue(String name, String dflt) {
       if (getValue(name) != null) return getValue(name);
       return dflt;
    }
    
    /**
     * Joins each field's toString with " AND "; a doc without fields gives an empty string.
     */
    public String asQueryString() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (SolrString ss : getFields().values()) {
           if (!first) sb.append(" AND ");
           sb.append(ss.toString()); 
           if (first) first = false;
        }
        return sb.toString();
    }
}
