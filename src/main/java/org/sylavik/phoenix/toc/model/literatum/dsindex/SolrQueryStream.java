/*
 * Anything that can open the response of a Solr request as a stream for parsing.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLStreamException;

import org.xml.sax.SAXException;

public interface SolrQueryStream 
{
	public InputStream openStream() throws IOException, SAXException, XMLStreamException;
}
