/*
 * Gives tests one way to reach the two local Solr indexes, the issue index on 8983 and the journal
 * index on 8984: a client per port, clearing, building and adding documents, and reading them back
 * through SimpleSolrQuery and SolrDigester. It also starts the Literatum issues service from
 * stubs/ as a child process at most once per JVM and points litm.issues.url at it.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.sylavik.phoenix.toc.model.literatum.dsindex.mgmt.SolrClient;

/**
 * Test helper: the two running indexes (solr/start.sh), documents for them, and the Literatum
 * stand-in of stubs/.
 */
public class SolrTestSupport {

    /**
     * Ports of the already running indexes; clients and queries reach them on 127.0.0.1.
     */
    public static final int ISSUE_PORT = 8983;
    public static final int JOURNAL_PORT = 8984;

    /**
     * Kept across calls so startLiteratum starts the service once; the synchronized method guards
     * it.
     */
    private static Process literatum;

    /**
     * A new client per call; nothing is pooled or kept between calls.
     */
    public static SolrClient client(int port) {
        return new SolrClient("http", "127.0.0.1", port, "solr");
    }

    /**
     * Deletes every document of both indexes and commits each, so the next search sees them empty.
     */
    public static void clearIndexes() throws Exception {
        for (int port : new int[] { ISSUE_PORT, JOURNAL_PORT }) {
            client(port).deleteByQuery("*:*");
            client(port).commit();
        }
    }

    /**
     * Takes names and values in pairs; an odd count makes the last name read past the array, e.g.
     * doc("a", "1", "b") asks for index 3 of 3 and throws.
     */
    public static SolrDoc doc(String... nameValues) {
        SolrDoc doc = new SolrDoc();
        for (int i = 0; i < nameValues.length; i += 2) {
            doc.addField(nameValues[i], nameValues[i + 1]);
        }
        return doc;
    }

    public static SolrArray array(String name, String... values) {
        SolrArray array = new SolrArray();
        array.setName(name);
        array.addAll(Arrays.asList(values));
        return array;
    }

    /**
     * One commit after all adds, so the documents become searchable together.
     */
    public static void add(int port, SolrDoc... docs) throws Exception {
        SolrClient client = client(port);
        for (SolrDoc doc : docs) {
            client.add(doc);
        }
        client.commit();
    }

    /**
     * The query string goes to Solr unchanged, so callers can append a sort such as ";
     * discipline-id asc", as IndexEventsTest does.
     */
    public static List<SolrDoc> select(int port, String q) throws Exception {
        SimpleSolrQuery query = new SimpleSolrQuery(q);
        query.setHost("127.0.0.1");
        query.setPort(String.valueOf(port));
        final List<SolrDoc> docs = new ArrayList<SolrDoc>();
        // The digester hands each parsed document to processDoc, which collects them in response
        // order.
        new SolrDigester(new SolrDocProcessor() {
            public void processDoc(SolrDoc d) {
                docs.add(d);
            }
        }).parse(query.openStream());
        return docs;
    }

    /**
     * Starts the stand-in once, over src/test/resources/litm-issues.txt, points litm.issues.url
     * at it and empties the status cache that an earlier run left.
     */
    public static synchronized void startLiteratum() throws Exception {
        // The cache is emptied on every call, before the started check, so each caller begins
        // without cached statuses even when the service already runs.
        File cache = new File("/tmp/litmShowJournalIssues.cache");
        if (cache.isDirectory()) {
            FileUtils.cleanDirectory(cache);
        }
        if (literatum != null) {
            return;
        }
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed at once so the
        // child process can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The test JVM's own java launcher runs the stub source file directly, with the port and
        // the data file as arguments; stderr is merged into stdout.
        literatum = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/LiteratumIssuesService.java", String.valueOf(port), "src/test/resources/litm-issues.txt")
                .redirectErrorStream(true).start();
        // Destroys the child when the JVM exits, as no test stops it.
        Runtime.getRuntime().addShutdownHook(new Thread(literatum::destroy));
        // Blocks until the child prints its first line, taken as the sign that it is listening.
        new BufferedReader(new InputStreamReader(literatum.getInputStream())).readLine();
        // %s is replaced with the DOI being asked for.
        System.setProperty("litm.issues.url",
                "http://127.0.0.1:" + port + "/action/showJournalIssuesAsXml?req_doi=%s");
    }
}
