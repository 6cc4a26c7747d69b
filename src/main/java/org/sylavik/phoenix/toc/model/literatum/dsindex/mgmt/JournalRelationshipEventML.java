/*
 * Records a relationship from one journal to another in the journal index. executeUpdate first
 * checks whether the first journal already names the second as journal-rel1-id, and stops if so.
 * Otherwise it fetches both journal documents, copies the second journal's id, title and status
 * into rel1 fields of the first, and adds and commits it. setDoi1 and setDoi2 must run first, as
 * they derive the ids the queries use.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex.mgmt;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;
import org.sylavik.phoenix.toc.model.JournalDoi;
import org.sylavik.phoenix.toc.model.JournalId;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrDigester;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrDoc;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrDocProcessor;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrQuery;
import org.xml.sax.SAXException;

public class JournalRelationshipEventML extends IndexUpdateSupport {

	private String doi1;

	private String doi2;

	private String id;

	private String setId;

	private String rel;

	private JournalId journalId1;

	private JournalId journalId2;

	/**
	 * Starts false and is only ever set to true by the existence check's callback, so once a match
	 * is seen, every later executeUpdate on this instance returns early.
	 */
	private Boolean relationshipExists = false;

	/**
	 * Hands the document found by getJournalDoc's callback back to that method; it is cleared
	 * after each read.
	 */
	private SolrDoc tmpDoc;

	public JournalRelationshipEventML() {
	}

	public JournalId getJournalId1() {
		return journalId1;
	}

	public JournalId getJournalId2() {
		return journalId2;
	}

	public String getDoi1() {
		return doi1;
	}

	public void setDoi1(String doi1) {
		this.doi1 = doi1;
		journalId1 = new JournalId(new JournalDoi(doi1));
	}

	public String getDoi2() {
		return doi2;
	}

	public void setDoi2(String doi2) {
		this.doi2 = doi2;
		journalId2 = new JournalId(new JournalDoi(doi2));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRel() {
		return rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
	}

	public String getSetId() {
		return setId;
	}

	public void setSetId(String setid) {
		this.setId = setid;
	}

	@Override
	public void executeUpdate() throws Exception {
		if (this.relationshipExists()) {
			return;
		}
		SolrDoc journal1Doc = getJournalDoc(journalId1.getId());
		SolrDoc journal2Doc = getJournalDoc(journalId2.getId());

		Logger.getRootLogger().info("#1 " + journal1Doc.asQueryString());
		Logger.getRootLogger().info("#2 " + journal2Doc.asQueryString());

		// Setting journal-id keeps the id on the document even when getJournalDoc returned an
		// empty SolrDoc because no journal matched.
		journal1Doc.addField("journal-id", journalId1.getId());
		journal1Doc.addField("journal-rel1-id", journalId2.getId());
		journal1Doc.addField("journal-rel1-title", journal2Doc.getValue("journal-title"));
		journal1Doc.addField("journal-rel1-status", journal2Doc.getValue("journal-status"));
		SolrClient client = getJournalIdxSolrClient();
		client.add(journal1Doc);
		client.commit();
	}

	private SolrDoc getJournalDoc(String id) throws IOException, SAXException, XMLStreamException {

		SolrQuery query = this.getJournalIdxSolrQuery("journal-id:" + id);
		query.setRows(1);
		SolrDigester digester = new SolrDigester(new SolrDocProcessor() {

			@Override
			public void processDoc(SolrDoc doc) throws Exception {
				tmpDoc = doc;
			}

		});
		digester.parse(query.openStream());

		// Clearing tmpDoc stops the second lookup from returning the first journal's document when
		// that lookup finds no match.
		if (tmpDoc != null) {
			SolrDoc tmp = tmpDoc;
			tmpDoc = null;
			return tmp;
		}

		return new SolrDoc();
	}

	private Boolean relationshipExists() throws IOException, SAXException, XMLStreamException {
		SolrQuery query = getJournalIdxSolrQuery(String.format("journal-id:%s AND journal-rel1-id: %s",
				journalId1.getId(), journalId2.getId()));

		// One row suffices, since any returned document proves the relationship exists.
		query.setRows(1);

		SolrDigester digester = new SolrDigester(new SolrDocProcessor() {

			@Override
			public void processDoc(SolrDoc doc) throws Exception {
				JournalRelationshipEventML.this.relationshipExists = true;
			}
		});
		digester.parse(query.openStream());

		return relationshipExists;
	}

}
