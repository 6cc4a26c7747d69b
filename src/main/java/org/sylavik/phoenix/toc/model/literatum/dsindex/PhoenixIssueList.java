/*
 * Turns Solr issue documents for one journal into an issuelist XML document. The base class opens
 * the root, feeds each parsed doc to processDoc, then closes the root. processDoc groups
 * consecutive docs with equal string-series into series elements and each run of ten issues within
 * a series into chunk elements, so docs must arrive ordered by series for a series to appear only
 * once. Journal id and work type are kept on the query, which the base class also runs.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import org.sylavik.phoenix.toc.model.JournalId;
import org.sylavik.phoenix.toc.model.WorkType;

public class PhoenixIssueList extends AbstractPhoenixListXml implements SolrIssueListStream {

    /**
     * Issues written so far in the open series; reset to 0 when a new series starts.
     */
    private Integer chunked = 0;
    /**
     * Set first in processDoc, because the attribute helpers read it.
     */
    protected SolrDoc currentSolrDoc;
    private Long startTime;
    private SolrIssueListQuery query;
    /**
     * Null until the first doc, so writeEndRootElement also uses it to tell whether a series and a
     * chunk are open.
     */
    private String currentSeries = null;
    public PhoenixIssueList(SolrIssueListQuery q) throws IOException {
	super(q);
	query = q;
    }
    
    /**
     * process solr document
     * adds data (from Solrdoc passed by Digester), writing xml with xmlstreamer to tmp file for responce by openStream
     *
     * issues are grouped into series elements and into chunks of ten issues
     */
    public void processDoc(SolrDoc doc) throws XMLStreamException {
	currentSolrDoc = doc;
	// A doc without a series gets "No Series", so grouping and the series attribute treat it like
	// any other series.
	if (doc.getValue("string-series") == null) {
		doc.addField("string-series", "No Series");
	}
	if (currentSeries == null || !currentSeries.equals(doc.getValue("string-series")))
	{
		if (currentSeries != null) {
			// close the open chunk and the series; chunks count afresh in the new series
			writer.writeEndElement();	
			writer.writeEndElement();
			chunked = 0;
		}
		currentSeries = doc.getValue("string-series");
		writer.writeStartElement("series");
		writeAttribute("label", "string-series");
	}
	// chunked counts issues within the series; a chunk opens at 0, 10, 20, ...,
	// labeled with its first issue id.
	if ((this.chunked % 10) == 0) {
		// Twelve issues in one series give a chunk labeled with issue 1, closed at count 10 when a
		// chunk labeled with issue 11 opens.
		if (this.chunked > 0) {
			writer.writeEndElement();
		}
		writer.writeStartElement("chunk");
		// Reads issueid directly, so every doc must carry it as a single-valued field.
		writer.writeAttribute("label", doc.getFields().get("issueid").getValue());
	}
	chunked++;
	writer.writeStartElement("issue");
	writeAttribute("id",        "issueid");
	writeAttribute("dt",        "string-date");
	writeAttribute("issue",     "string-issue");
	writeAttribute("volume",    "string-volume");
	writeAttribute("status",    "issue-status");
	writeAttribute("pagerange", "pagerange");
	writeAttribute("dataset",   "dataset-id");
	writeAttribute("series",   "string-series");
	writeMultiValuedAttribute("pubdate",   "pubdate");
	writeAttribute("numeration-issue",   "numeration-issue");
	writeAttribute("numeration-volume", "numeration-volume");
    writeAttribute("issueorder",    "issueorder");
	// A missing has-cil is written as "0".
	writer.writeAttribute("has-cil", (doc.getValue("has-cil") != null)?doc.getValue("has-cil"):"0");
	if (null != doc.getValue("issue-title")) {
	    // The title is written as CDATA after all attributes, since attributes cannot follow
	    // content.
	    writer.writeCData(doc.getValue("issue-title"));
	}
	writer.writeEndElement();
    }
    
    /**
     * A single-valued field wins, otherwise the first array value is used; with neither, no
     * attribute is written.
     */
    protected void writeAttribute(String name, String solrName) throws XMLStreamException {
	if (currentSolrDoc.getFields().get(solrName) != null) {
	    writer.writeAttribute(name, currentSolrDoc.getFields().get(solrName).getValue());
	} else if (currentSolrDoc.getArrayField(solrName) != null) {
	    writer.writeAttribute(name, currentSolrDoc.getArrayField(solrName).getFirst());
	}
    }
    /**
     * Reads only array fields and joins all values with ";", e.g. two dates give "d1;d2".
     */
    protected void writeMultiValuedAttribute(String name, String solrName) throws XMLStreamException {
	if (currentSolrDoc.getArrayField(solrName) != null) {
	    writer.writeAttribute(name, join(currentSolrDoc.getArrayField(solrName).toArray(), ";"));
	}
    }
    private String join(Object [] array, String sep) {
	StringBuilder sb = new StringBuilder();
	boolean first = true;
	for (Object ss : array) {
	   if (!first) sb.append(sep);
	   sb.append(ss.toString()); 
	   if (first) first = false;
	}
	return sb.toString();
    }

    /**close elements after series -> chunk -> issue; with no issue only the root is open*/
    protected void writeEndRootElement() throws XMLStreamException {
	// A set currentSeries means a chunk is open too, because opening a series always leaves
	// chunked at 0 and opens a chunk in the same call.
	if (currentSeries != null) {
		writer.writeEndElement();
		writer.writeEndElement();
	}
	writer.writeEndElement();
    }

    protected void writeStartRootElement() throws XMLStreamException {
	this.startTime = System.currentTimeMillis();
	writer.writeStartElement("issuelist");
	// The query's journal id must be set before openStream, since it is read here.
	writer.writeAttribute("id",getJournalId().getId());
    }

	/**
	 * Delegates to the query, so changing the journal id or work type changes the next request.
	 */
	public JournalId getJournalId() {
		return query.getJournalId();
	}

	public void setJournalId(JournalId journalId) {
		query.setJournalId(journalId);
	}

    public WorkType getWorkType() {
		return query.getWorkType();
	}

	public void setWorkType(WorkType workType) {
		query.setWorkType(workType);
	}
}
