/*
 * Indexes one issue directory. createDocument turns the directory's issue map into a Solr add
 * document through an XSLT stylesheet and replaces its issue-status with the status already known.
 * addIssueToIndex posts that document to the issue index, and addJournalToIndex creates the parent
 * journal's entry or updates its has-cil value. The stylesheet, outputter, parser and field paths
 * are static and shared by all instances, and the first constructor call sets them up. main runs
 * the same steps for each listed directory.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex.mgmt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.filter.Filter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.sylavik.common.util.Directory;
import org.sylavik.phoenix.toc.model.literatum.ILiteratumDataSourceManager;
import org.sylavik.phoenix.toc.model.literatum.SingleIssueLiteratumDatasourceManager;
import org.sylavik.phoenix.toc.model.literatum.dsindex.DeleteMeInputStream;
import org.sylavik.phoenix.toc.model.literatum.dsindex.LiteratumShowJournalIssuesList;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrDigester;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrDoc;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrDocProcessor;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrFacetQuery;
import org.sylavik.phoenix.toc.model.literatum.dsindex.SolrQuery;
import org.xml.sax.SAXException;

/**
 * Adds a new issue to the issue index.  It triggers new journal entries if they don't exist in the
 * journal index.
 *
 */
@SuppressWarnings("unused")
public class NewIssueEventML extends IndexUpdateSupport implements SolrDocProcessor {

	/**
	 * The no-argument constructor leaves this null; createDocument and getDirectory both need it
	 * set through setDirectory first.
	 */
	private Directory directory;

	/**
	 * Optional: when still null, createDocument fills it from the document's issueid field, and
	 * the status lookups query with it.
	 */
	private String issueId;

	/**
	 * Selects field elements by their name attribute. It takes the name out of a path of the form
	 * used by the static path strings, without evaluating that path as XPath.
	 */
	public class FieldOfNameFilter implements Filter {

		private String fieldName;

		public FieldOfNameFilter(String xpath) {
			// For "//field[@name='journal-id']" the two replacements leave "journal-id".
			fieldName = xpath.replace("//field[@name='", "").replace("']", "");
		}

		@Override
		public boolean matches(Object obj) {
			if (obj instanceof Element) {
				Element e = (Element) obj;
				return e.getName().equals("field") && fieldName.equals(e.getAttributeValue("name"));
			}

			return false;
		}

	}

	/**
	 * Set by processDoc to the issue-index document found by getExistingIssueStatus; it stays null
	 * when that query matches nothing.
	 */
	private SolrDoc doc = null;
	private org.jdom.Document document;

	private static Transformer transformer;
	private static XMLOutputter outputter = null;
	private static SAXBuilder saxBuilder;
	private static String journalIdXPath;
	private static String issueStatusXPath;
	private static String journalTitleXPath;
	private static String hasCilContentXPath;
	private static String journalCodeXPath;
	private static String workTypeXPath;

	public NewIssueEventML() throws TransformerConfigurationException, JDOMException {
		// All static members are assigned together in this block, so a non-null transformer means
		// the rest are ready too.
		if (transformer == null) {

			TransformerFactory transFact = TransformerFactory.newInstance();

			// A relative resource name resolves against this class's package; the absolute name is
			// tried when that lookup returns null.
			InputStream is = getClass().getResourceAsStream("solr-add-issuemap.xsl");

			if (is == null) {
				is = getClass().getResourceAsStream(
						"/org/sylavik/phoenix/toc/model/literatum/dsindex/mgmt/solr-add-issuemap.xsl");
			}

			StreamSource stream = new StreamSource(is);

			transformer = transFact.newTransformer(stream);

			Logger.getRootLogger().info("factory: " + transFact.getClass());
			Logger.getRootLogger().info("transformer: " + transformer.getClass());

			outputter = new XMLOutputter();

			saxBuilder = new SAXBuilder();

			journalIdXPath = "//field[@name='journal-id']";
			issueStatusXPath = "//field[@name='issue-status']";
			journalTitleXPath = "//field[@name='journal-title']";
			hasCilContentXPath = "//field[@name='has-cil']";
			journalCodeXPath = "//field[@name='journal-code']";
			workTypeXPath = "//field[@name='worktype']";

		}
	}

	/**
	 * Same as the no-argument constructor followed by setDirectory with the given path.
	 */
	public NewIssueEventML(String issuedirpath) throws TransformerConfigurationException, JDOMException {
		this();
		this.setDirectory(issuedirpath);
	}

	public String getIssueId() {
		return issueId;
	}

	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}

	@Override
	public void executeUpdate() throws Exception {
		// Any exception is logged, not rethrown, so a failing directory does not stop main from
		// moving on to the next one.
		try {

			Logger.getRootLogger().info("start executeUpdate() for " + getDirectory());

			// createDocument must come first, since both index steps read the parsed document it
			// builds.
			createDocument();
			addIssueToIndex();
			addJournalToIndex();

			Logger.getRootLogger().info("end executeUpdate() for " + getDirectory());
		} catch (Exception e) {
			Logger.getRootLogger().fatal("Exception caught while processing executeUpdate() for " + getDirectory(), e);
			if (e.getCause() != null) {
				Logger.getRootLogger().info(
						"Exception caught while processing executeUpdate() for " + getDirectory(), e.getCause());
			}
		}

	}

	/**
	 * A missing journal gets a new entry with status production and the placeholder discipline.
	 * For an existing journal, every matching document whose has-cil differs from this issue's is
	 * deleted and re-added, with one commit after all are processed.
	 */
	private void addJournalToIndex() throws Exception {
		if (!journalAlreadySet()) {

			SolrDoc doc = new SolrDoc();
			doc.addField("worktype", getWorkType());
			doc.addField("discipline-id", "-1");
			doc.addField("discipline-title", "No Discipline");
			doc.addField("journal-title", getJournalTitle());
			doc.addField("journal-status", "production");
			doc.addField("journal-id", getJournalDoi());
			doc.addField("has-cil", getHasCil());
			doc.addField("journal-code", getJournalCode());

			SolrClient client = getJournalIdxSolrClient();

			client.add(doc);
			client.commit();
		} else {
			SolrClient client = getJournalIdxSolrClient();
			SolrQuery query = getJournalIdxSolrQuery("journal-id:" + getJournalDoi());

			SolrDocProcessor processor = new SolrDocProcessor() {

				@Override
				public void processDoc(SolrDoc doc) throws Exception {
					if (!getHasCil().equals(doc.getValue("has-cil"))) {
						client.deleteByQuery(doc.asQueryString());
						doc.addField("has-cil", getHasCil());
						client.add(doc);
					}
				}
			};

			new SolrDigester(processor).parse(query.openStream());

			client.commit();
		}

		Logger.getRootLogger().info("journal added to index");
	}

	/**
	 * Any failure, such as the document having no journal-code field, yields "Not Available"
	 * instead of an exception.
	 */
	private String getJournalCode() {
		try {
			return getFieldOfName(journalCodeXPath);
		} catch (Exception e) {
			return "Not Available";
		}
	}

	private String getHasCil() throws Exception {
		return getFieldOfName(hasCilContentXPath);
	}

	/**
	 * Facets the journal index on journal-id within the matching worktype; a count of 1 or more
	 * for this issue's journal DOI means an entry exists.
	 */
	private Boolean journalAlreadySet() throws Exception {
		String journalDoi = getJournalDoi();
		SolrFacetQuery query = getJournalIdxSolrFacetQuery();
		query.setQuery("worktype:" + getWorkType() + " AND journal-id:" + journalDoi);

		query.getFacetFields().add("journal-id");
		query.executeQuery();
		return query.getFacetCounts("journal-id").get(journalDoi) > 0;
	}

	/**
	 * Returns the first matching field in document order; Iterator.next throws when no field
	 * matches.
	 */
	private Element getField(String path) throws Exception {
		Iterator<?> i = document.getDescendants(new FieldOfNameFilter(path));
		return (Element) i.next();
	}

	@SuppressWarnings("unchecked")
	private String getFieldOfName(String path) throws Exception {
		return getField(path).getText();
	}

	private String getWorkType() throws Exception {
		return getFieldOfName(workTypeXPath);
	}

	private String getJournalDoi() throws Exception {
		return getFieldOfName(journalIdXPath);
	}

	@SuppressWarnings("unchecked")
	private String getJournalTitle() throws Exception {
		return getFieldOfName(journalTitleXPath);
	}

	private void addIssueToIndex() throws IOException {
		SolrClient client = getIssueIdxSolrClient();
		// The whole parsed document is written to the update stream, and the stream is closed
		// before any commit.
		OutputStream output = client.update();
		outputter.output(document, output);
		output.close();

		// The alwaysCommit property defaults to true; any other value leaves the add uncommitted.
		if (System.getProperty("alwaysCommit", "true").equalsIgnoreCase("true")) {
			Logger.getRootLogger().info("adding issue to index for commit");
			client.commit();
			Logger.getRootLogger().info("issue commited");
		} else {

			Logger.getRootLogger().info("issue added to index (no commit)");
		}
	}

	@SuppressWarnings("unchecked")
	private void createDocument() throws Exception {

		// The stylesheet output goes to a temporary file first and is parsed from there into the
		// JDOM document.
		File tmpFile = File.createTempFile("issue-update", ".xml");

		ILiteratumDataSourceManager dataSourceManager = new SingleIssueLiteratumDatasourceManager(directory);

		FileOutputStream out = new FileOutputStream(tmpFile);
		transformer.transform(new StreamSource(dataSourceManager.getIssueMapUrl(null, null)), new StreamResult(
				out));
		out.close();

		document = saxBuilder.build(new DeleteMeInputStream(tmpFile));

		// Without an issue id set, the issue is the one the issue map describes.
		if (issueId == null) {
			issueId = getFieldOfName("//field[@name='issueid']");
		}

		// Replacing the transformed status keeps an issue's indexed status when the issue is
		// re-added.
		Element e = getField(issueStatusXPath);

		e.setText(getExistingIssueStatus());

		Logger.getRootLogger().info("Document parsed and ready");

	}

	/**
	 * The indexed issue's issue-status wins, with the Literatum status or else "litm-unknown"
	 * as the fallback, also when the issue is not indexed at all.
	 */
	private String getExistingIssueStatus() throws IOException, SAXException, XMLStreamException {

		String status = "litm-unknown";
		String litmIssueStatus = null;

		// A failed Literatum lookup is only printed, leaving the status to fall back to the index
		// or litm-unknown.
		try {
			litmIssueStatus = LiteratumShowJournalIssuesList.getStatus(this.issueId, getJournalDoi());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both status lookups use issueId, which the caller or createDocument has set.
		SolrQuery query = this.getIssueIdxSolrQuery(String.format("issueid:%s", issueId));
		// This instance is the processor, so processDoc stores the found document in doc.
		SolrDigester digester = new SolrDigester(this);
		digester.parse(query.openStream());
		if (litmIssueStatus != null) {
			status = litmIssueStatus;
		}
		// For a Literatum status of live and an indexed issue-status of staging, the result is
		// staging; with neither, it is litm-unknown.
		if (doc != null) {
			status = doc.getValue("issue-status", status);
		}
		return status;

	}

	public String getDirectory() {
		return directory.getPath();
	}

	public void setDirectory(String issueDirectoryPath) {
		directory = new Directory(issueDirectoryPath);
	}

	@Override
	public void processDoc(SolrDoc doc) throws Exception {
		this.doc = doc;
	}

	/**
	 * Takes an issue directory, or a file listing one directory path per line, then optional
	 * journal-index and issue-index hosts; any other argument count exits with -1.
	 */
	public static void main(String[] argv) throws Exception {

		List<File> inputDirs = new ArrayList<File>();

		String journalHost = null;
		String issueHost = null;
		if (1 <= argv.length & argv.length <= 3) {
			String inputDirOrList = argv[0];
			File f = new File(inputDirOrList);

			if (f.isDirectory()) {
				inputDirs.add(f);
			} else {
				for (Object o : FileUtils.readLines(f, "UTF-8")) {
					inputDirs.add(new File(o.toString()));
				}
			}
			if (argv.length > 1)
				if (argv[1] != null) {
					journalHost = argv[1];
				}
			if (argv.length > 2)
				if (argv[2] != null) {
					issueHost = argv[2];
				}

		} else {
			System.exit(-1);
		}

		for (File dir : inputDirs) {
			Logger.getRootLogger().info("starting on " + dir.toString());
			// A fresh instance is built per directory, sharing the static stylesheet set up by the
			// first one.
			NewIssueEventML newissue = new NewIssueEventML(dir.getAbsolutePath());
			if (journalHost != null)
				newissue.setJournalIdxHost(argv[1]);
			if (issueHost != null)
				newissue.setIssueIdxHost(argv[2]);
			newissue.executeUpdate();
		}
	}

}
