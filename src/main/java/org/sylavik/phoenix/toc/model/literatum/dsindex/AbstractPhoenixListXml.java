package org.sylavik.phoenix.toc.model.literatum.dsindex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.SAXException;

public abstract class AbstractPhoenixListXml implements SolrQueryStream, SolrDocProcessor {
    
    private XMLOutputFactory factory;
    protected XMLStreamWriter writer;
    private File tmpFile;
    private SolrQueryStream query;
    
    /**
     * constructor, sets "query" to querystream
     * @param q
     */
    public AbstractPhoenixListXml(SolrQueryStream q) {
	query = q;
	factory = XMLOutputFactory.newInstance();
	
    }
    
    
    /**
     * queries, parses xml, returns file stream containing xml doc
     * 
     * @return the stream from field "tmpFile"
     */
    @Override
    public InputStream openStream() throws IOException, SAXException, XMLStreamException {
	// The whole document goes to a temporary file first, so the stream is returned only after the
	// solr response has been fully parsed.
	tmpFile = File.createTempFile("journallist","foo");
	// Closing the writer leaves the file stream open, so the stream is closed here, also on errors.
	FileOutputStream out = new FileOutputStream(tmpFile);
	try {
	    writer = factory.createXMLStreamWriter(out,"UTF-8");
	    // The digester calls processDoc on this object once per solr doc, between the root start and
	    // end written around the parse.
	    SolrDigester digester = new SolrDigester(this); //sets main digester for reading solr xml
	    writer.writeStartDocument("UTF-8","1.0");
	    writeStartRootElement(); //children specific
	    digester.parse(query.openStream());
	    writeEndRootElement(); //children specific
	    writer.writeEndDocument();
	    writer.flush();
	    writer.close();
	} finally {
	    out.close();
	}
	return new DeleteMeInputStream(tmpFile);
    }
	
    /**
     * Called before and after the parse; the end hook must close whatever processDoc left open.
     */
    abstract protected void writeStartRootElement() throws XMLStreamException;
    abstract protected void writeEndRootElement() throws XMLStreamException;

    @Override
    public abstract void processDoc(SolrDoc doc) throws XMLStreamException;

}
