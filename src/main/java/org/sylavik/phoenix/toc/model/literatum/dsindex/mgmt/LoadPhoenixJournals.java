/*
 * Rebuilds the journal index's mod entries from the issue index. main deletes every journal
 * document with worktype mod, then facets the issue index on journal-id-title for mod issues. For
 * each facet value it posts one new journal document with placeholder discipline and status. A
 * single commit and optimize follow once all facet values are parsed. Hosts come from the
 * solr.journal.host and solr.issue.host system properties.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex.mgmt;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

public class LoadPhoenixJournals {

	/**
	 * Each call builds a new client; the journal index uses port 8984, while the issue query below
	 * goes to 8983.
	 */
	public static SolrClient getSolrClient() {
		return new SolrClient("http", System.getProperty("solr.journal.host", "solr-dev.example"), 8984, "solr");
	}

	public static void main(String... args) throws Exception {

		final XMLOutputFactory factory = XMLOutputFactory.newInstance();

		deleteDisciplines(factory);

		Digester digester = new Digester();

		digester.addRule("response/lst/lst/lst/int", new Rule() {

			private XMLStreamWriter writer;

			@Override
			public void begin(String namespace, String name, Attributes att) throws IOException, XMLStreamException {
				// The first attribute of each facet int holds the journal-id-title value, an id
				// and a title split at the first space. For "J1 Some Title" the id is "J1" and the
				// title "Some Title"; a value with no space makes substring throw.
				String journalString = att.getValue(0);
				// Every journal gets its own update stream, closed once its add document is
				// written.
				OutputStream stream = getSolrClient().update();
				writer = factory.createXMLStreamWriter(stream);

				writer.writeStartDocument("UTF-8", "1.0");
				writer.writeStartElement("add");
				writer.writeAttribute("allowDups", "true");
				writer.writeStartElement("doc");

				writeField("worktype", "mod");
				writeField("discipline-id", "-1");
				writeField("discipline-title", "No Discipline");

				writeField("journal-id", journalString.substring(0, journalString.indexOf(" ")));
				writeField("journal-title", journalString.substring(journalString.indexOf(" ") + 1));

				writeField("journal-status", "No Status");

				writer.writeEndElement();
				writer.writeEndElement();
				writer.writeEndDocument();
				writer.flush();
				writer.close();

				stream.close();
			}

			private void writeField(String name, String value) throws XMLStreamException {
				writer.writeStartElement("field");
				writer.writeAttribute("name", name);
				writer.writeCharacters(value);
				writer.writeEndElement();
			}
		});

		// rows=0 returns facets only, facet.limit=-1 lifts the limit, and facet.mincount=1 keeps
		// only journals that have mod issues.
		String solrUrl = "http://" + System.getProperty("solr.issue.host", "solr-dev.example")
				+ ":8983/solr/select?q=worktype:mod&rows=0&facet=true&facet.limit=-1&facet.mincount=1&facet.field=journal-id-title";
		digester.parse(new URL(solrUrl).openStream());
		getSolrClient().commit();
		getSolrClient().optmize();

	}

	private static void deleteDisciplines(XMLOutputFactory factory) throws IOException, XMLStreamException {

		// No commit is sent here; the commit at the end of main follows both this delete and the
		// adds.
		OutputStream deleteStream = getSolrClient().update();
		XMLStreamWriter writer = factory.createXMLStreamWriter(deleteStream);
		writer.writeStartDocument("UTF-8", "1.0");
		writer.writeStartElement("delete");
		writer.writeStartElement("query");
		writer.writeCharacters("worktype:\"mod\"");
		writer.writeEndElement();
		writer.writeEndElement();
		writer.flush();
		writer.close();
		deleteStream.close();
	}

}
