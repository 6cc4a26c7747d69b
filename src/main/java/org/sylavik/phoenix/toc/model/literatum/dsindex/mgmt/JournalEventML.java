/*
 * Renames a journal in the journal index. setDoi derives the journal id and setTitle gives the new
 * title. executeUpdate queries the journal index for that id and hands every matching document to
 * processDoc, which rewrites it. setDoi must run before executeUpdate, since the query reads the
 * derived id.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex.mgmt;

import java.io.IOException;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;

import org.sylavik.phoenix.toc.model.JournalDoi;
import org.sylavik.phoenix.toc.model.JournalId;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrDigester;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrDoc;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrDocProcessor;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrQuery;

/**
 * Facilitates processing of journal-level EventML notifications.  Currently this is limited to only
 * the "journal title changed" event.
 *
 */
public class JournalEventML extends IndexUpdateSupport implements SolrDocProcessor {

	private JournalId journalId;

	private String doi;

	private String title;

	public JournalEventML() {
	}

	public String getDoi() {
		return doi;
	}

	public void setDoi(String doi) {
		this.doi = doi;
		// The id is rebuilt on each setDoi call, so it always matches the current doi.
		journalId = new JournalId(new JournalDoi(doi));
	}

	public JournalId getJournalId() {
		return journalId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void executeUpdate() throws Exception {

		SolrQuery query = getJournalIdxSolrQuery("journal-id: " + journalId.getId());
		SolrDigester digester = new SolrDigester(this);
		digester.parse(query.openStream());

	}

	@Override
	public void processDoc(SolrDoc doc) throws XMLStreamException, FactoryConfigurationError, IOException {
		// Each matching document is deleted by its own query string, given the new journal-title
		// and re-added, with a commit per document.
		SolrClient client = getJournalIdxSolrClient();
		client.deleteByQuery(doc.asQueryString());
		doc.getField("journal-title").setValue(getTitle());
		client.add(doc);
		client.commit();
	}

}
