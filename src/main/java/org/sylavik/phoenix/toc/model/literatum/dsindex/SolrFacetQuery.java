/*
 * Builds a Solr faceting request from a main query, facet fields and facet queries, and reads the
 * per-value counts back from the XML response. addGetParams turns the fields into request
 * parameters; executeQuery fetches the response through openStream and keeps it as a parsed JDOM
 * document; getFacetCounts then searches that document with GetFacetsCountFilter. executeQuery has
 * to run before getFacetCounts, because document stays null until then. Changing parameters
 * afterwards leaves the stored document as it is until executeQuery runs again.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.DefaultedMap;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.filter.Filter;
import org.jdom.input.SAXBuilder;

public class SolrFacetQuery extends AbstractSolrQuery
{
    /**
     * Accepts only int elements whose parent is an lst named after the facet and whose grandparent
     * is the lst named facet_fields. For example, with facetName discipline-id, an int named 7
     * inside lst discipline-id inside lst facet_fields matches, while the same int under
     * facet_queries does not.
     */
    public class GetFacetsCountFilter implements Filter
    {
        String facetName;

        public GetFacetsCountFilter(String name)
        {
            this.facetName = name;
        }

        public boolean matches(Object obj)
        {
            if (obj instanceof Element)
            {
                Element e = (Element) obj;
                return e.getName().equals("int")
                        && e.getParentElement().getName().equals("lst")
                        && facetName.equals(e.getParentElement().getAttributeValue("name"))
                        && e.getParentElement().getParentElement().getName().equals("lst")
                        && "facet_fields".equals(e.getParentElement().getParentElement().getAttributeValue("name"));
            }
            return false;
        }
    }

    private List<String> facetFields = new LinkedList<String>();

    private List<String> facetQueries = new LinkedList<String>();

    private String query;

    private Integer facetLimit = 100;

    /**
     * Null leaves facet.sort out of the request; rows works the same way.
     */
    private Boolean facetSort = null;

    private Integer rows = null;

    private Document document;

    @Override
    protected void addGetParams()
    {
        add("q", query);
        add("facet", "true");
        add("facet.limit", facetLimit);
        if (facetSort != null)
        {
            add("facet.sort", facetSort);
        }
        if (rows != null)
        {
            add("rows", rows.toString());
        }
        for (String field : facetFields)
        {
            add("facet.field", field);
        }
        // This loop variable shadows the query field, so here it is each facet query, not the q
        // value.
        for (String query : facetQueries)
        {
            add("facet.query", query);
        }
    }

    public void executeQuery() throws IOException, JDOMException
    {
        document = new SAXBuilder().build(openStream());
    }

    public Map<String, Integer> getFacetCounts(String name) throws JDOMException
    {
        @SuppressWarnings("unchecked")
        Iterator<Element> itr = (Iterator<Element>) document.getDescendants(new GetFacetsCountFilter(name));
        List<Element> elements = new ArrayList<Element>();
        while (itr.hasNext())
        {
            elements.add(itr.next());
        }
        Map<String, Integer> result = new LinkedHashMap<String, Integer>();
        for (Element e : elements)
        {
            // Each int's name attribute is the facet value and its text is the count. A repeated
            // name keeps the last count, and non-numeric text throws NumberFormatException.
            result.put(e.getAttributeValue("name"), new Integer(e.getText()));
        }
        // Names not in the response read as 0 rather than null.
        return DefaultedMap.decorate(result, 0);
    }

    public Integer getFacetLimit()
    {
        return facetLimit;
    }

    public void setFacetLimit(Integer facetLimit)
    {
        this.facetLimit = facetLimit;
    }

    public String getQuery()
    {
        return query;
    }

    public void setQuery(String queryString)
    {
        this.query = queryString;
    }

    @Override
    public Integer getRows()
    {
        return rows;
    }

    @Override
    public void setRows(Integer rows)
    {
        this.rows = rows;
    }

    /**
     * The live list is returned, so callers add facet fields by changing it directly.
     */
    public List<String> getFacetFields()
    {
        return facetFields;
    }

    public List<String> getFacetQueries()
    {
        return facetQueries;
    }

    public void setFacetSort(Boolean b)
    {
        this.facetSort = b;
    }
}
