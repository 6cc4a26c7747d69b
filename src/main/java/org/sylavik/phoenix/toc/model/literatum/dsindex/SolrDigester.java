package org.sylavik.phoenix.toc.model.literatum.dsindex;

import org.apache.commons.digester.Digester;

/**
 * Main digester, utilized by helper classes.
 * accepts "solrDocProcessor", which processes solr object after it is built by
 * digester
 */
public class SolrDigester extends Digester {

    public SolrDigester(SolrDocProcessor p) {
	try {
	    // do not resolve external entities of the solr response
	    setFeature("http://xml.org/sax/features/external-general-entities", false);
	    setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	} catch (Exception e) {
	    // parser does not support these features; keep its defaults
	}
	addObjectCreate("*/doc", SolrDoc.class);
	addObjectCreate("*/doc/str", SolrString.class);
	addSetProperties("*/doc/str");
	addCallMethod("*/doc/str", "setValue", 0);
	addSetNext("*/doc/str", "addField", SolrString.class.getName());

	// int values are stored as SolrString too, so they are read through getFields like str.
	addObjectCreate("*/doc/int", SolrString.class);
	addSetProperties("*/doc/int");
	addCallMethod("*/doc/int", "setValue", 0);
	addSetNext("*/doc/int", "addField", SolrString.class.getName());

	addObjectCreate("*/doc/arr", SolrArray.class);
	addSetProperties("*/doc/arr");
	addCallMethod("*/doc/arr/str", "add", 0);
	addSetNext("*/doc/arr", "addArrayField", SolrArray.class.getName());

	// Dates join str values in one SolrArray; this second SetNext calls addArrayField again, and
	// the put by name stores the same array.
	addCallMethod("*/doc/arr/date", "add", 0);
	addSetNext("*/doc/arr", "addArrayField", SolrArray.class.getName());

	// processDoc fires at the end of each doc, once all its fields have been added.
	addSetNext("*/doc", "processDoc", SolrDoc.class.getName());

	push(p);
    }

}
