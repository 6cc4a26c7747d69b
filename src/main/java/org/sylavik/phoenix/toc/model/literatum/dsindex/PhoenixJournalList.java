package org.sylavik.phoenix.toc.model.literatum.dsindex;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import org.sylavik.phoenix.toc.model.JournalDoi;
import org.sylavik.phoenix.toc.model.JournalId;
import org.sylavik.phoenix.toc.model.WorkType;

public class PhoenixJournalList extends AbstractPhoenixListXml implements
	SolrJournalListStream {
    private String currentDisciplineId = null;
    private String currentJournalId = null;
    private SolrJournalListQuery query;

    public PhoenixJournalList(SolrJournalListQuery q) throws XMLStreamException, IOException {
	super(q);
	query = q;
    }

    
    protected void writeStartRootElement() throws XMLStreamException {
	writer.writeStartElement("journallist");
    }
    /**
     * Closes the last open discipline, if any, and the journallist root.
     */
    protected void writeEndRootElement() throws XMLStreamException {
	if (currentDisciplineId != null) {
		writer.writeEndElement();
	}
	writer.writeEndElement();
    }
    
    /**
     * adds data from solrFieldsMap (document fields), writes to xml to 'tmpFile' 
     * 
     * if the discipline ID changes, write previous closing tag,
     * and create another element with currentID. (must keep global to object)
     */
    public void processDoc(SolrDoc doc) throws XMLStreamException {
	// Docs must arrive grouped by discipline; discipline-id, discipline-title, journal-id,
	// journal-title and journal-status must be present.
	if (!doc.getFields().get("discipline-id").getValue().equals(currentDisciplineId))
	{
		if (currentDisciplineId != null) {
			writer.writeEndElement();	
		}
		currentDisciplineId = doc.getFields().get("discipline-id").getValue();
		currentJournalId = null;
		writer.writeStartElement("discipline");
		writer.writeAttribute("title",doc.getFields().get("discipline-title").getValue());
	}
	// A journal element is written once per run of equal journal-id within a discipline and
	// closed at once, so repeated docs add nothing.
	if (!doc.getFields().get("journal-id").getValue().equals(currentJournalId))
	{
		currentJournalId = doc.getFields().get("journal-id").getValue();
		writer.writeStartElement("journal");
		writer.writeAttribute("title", doc.getFields().get("journal-title").getValue());
		// issn is taken from the DOI built from journal-id.
		JournalId journalId = new JournalId(new JournalDoi(doc.getFields().get("journal-id").getValue()));
		writer.writeAttribute("issn", journalId.getDoi().getId());
		writer.writeAttribute("status", doc.getFields().get("journal-status").getValue());
		// A missing has-cil is written as "false", unlike "0" in the issue list; a missing
		// journal-code becomes the text "null".
		writer.writeAttribute("has-cil", (doc.getValue("has-cil") != null)?doc.getValue("has-cil"):"false");
		if (doc.getValue("journal-code") != null) {
			writer.writeAttribute("journal-code", doc.getValue("journal-code"));
		} else {
			writer.writeAttribute("journal-code", "null");
		}
		writer.writeEndElement();
	}

    }

	public WorkType getWorkType() {
		return query.getWorkType();
	}


	public void setWorkType(WorkType worktype) {
		query.setWorkType(worktype);
	}
}
