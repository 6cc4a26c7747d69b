/*
 * Looks up the status flags of an issue within a journal. A miss in the in-memory LRU cache loads
 * the whole journal: its issue list XML is fetched by HTTP POST when the disk copy is missing or
 * older than a day, then parsed with a Digester rule that collects flags per issue. Each collected
 * issue goes into the cache under "issueid journaldoi". The static instance gives all getStatus
 * callers one cache and one directory.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.Rule;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.sylavik.common.util.Directory;
import org.xml.sax.Attributes;

/**
 * LiteratumShowJournalIssuesList
 *
 * looks up the status of an issue by "issueid journaldoi"; the issue list of
 * each journal is fetched over http, kept on disk for a day and held in an
 * LRU cache
 *
 * main accepts "issueid journaldoi" pairs as arguments, prints
 * "issueid journaldoi status" on standard output
 *
 * status is a space separated list that currently may contain the following:
 *     "embargo", "live", "staging"
 */
public class LiteratumShowJournalIssuesList
{

    /**
     * Access-ordered map (third argument true), so get moves an entry to the end and the least
     * recently read entry is evicted; for 7500 the table starts at 8192 buckets and, at load
     * factor 1.1, resizes only above about 9011 entries, more than it ever holds.
     */
    public class LruCache extends LinkedHashMap {

        private final int capacity;

        public LruCache(int capacity)
        {
            super(capacity+1, 1.1f, true);
            this.capacity = capacity;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry eldest)
        {
            // Called after each put; the 7501st entry makes this true and evicts the eldest,
            // keeping the size at 7500.
            return size() > capacity;
        }

    }

    private static LiteratumShowJournalIssuesList instance;
    private LruCache cache;
    private Directory dir;
    /**
     * The %s receives the journal doi as passed, with the prefix not stripped.
     */
    private String url_template = "http://issues-service.example/action/showJournalIssuesAsXml?req_doi=%s";
    
    static {
        // Built at class load with the default cache directory.
        instance = new LiteratumShowJournalIssuesList();
    }

    public LiteratumShowJournalIssuesList()
    {
        this("/tmp/litmShowJournalIssues.cache");
    }
    public LiteratumShowJournalIssuesList(String cachedir)
    {
        cache = new LruCache(7500);
        dir = new Directory(cachedir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
    
    
    public String getStatusImpl(String issueId, String journalDoi)
    {
        // Issue ids are cached with "10.2307/" stripped, so a full issue doi is stripped too.
        String key = key(stripPrefix(issueId), journalDoi);
        // containsKey leaves access order unchanged; only the get below moves the entry. If the
        // issue is still absent after loading, get returns null.
        if (!cache.containsKey(key)) {
            addJournalToCache(journalDoi);
        }
        Logger.getAnonymousLogger().log(Level.WARNING,"cache size is: " + cache.size());
        return (String)cache.get(key);
    }

    private void addJournalToCache(String journalDoi)
    {
        // The file is named after the stripped doi, e.g. "10.2307/abc" gives abc in the cache
        // directory.
        File journalFile = new File(dir, stripPrefix(journalDoi));
        try {
            // Names resolving outside the cache directory, such as ones with "..", stop loading
            // before any file or network access.
            if (!isInsideCacheDir(journalFile)) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // A disk copy is reused for 24 hours after its last write, otherwise refetched.
        if (!journalFile.exists() || journalFile.lastModified() < twentyFourHoursAgo()) {

            HttpClient client = new HttpClient();
            // The litm.issues.url system property, when present, replaces the url template.
            PostMethod post = new PostMethod(String.format(System.getProperty("litm.issues.url", url_template),journalDoi));
            byte [] b;
            try {
                b = executePost(client, post);
                // A non-200 reply gives an empty array; loading then stops before parsing, so an
                // existing older copy is not read on this call and nothing is cached.
                if (b.length <= 0) {
                    return;
                }

                // Overwriting resets lastModified and starts a new 24-hour window.
                FileOutputStream os = new FileOutputStream(journalFile);
                os.write(b);
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

        }
        Digester digester = new Digester();
        Accruer acc = new Accruer();
        // The pattern matches only issue elements directly under an issues root.
        digester.addRule("issues/issue", acc);
        try {
            // do not resolve external entities of the fetched document
            digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
            digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The cache is filled only after a complete parse, so a failure midway caches none of
            // the issues seen.
            digester.parse(journalFile);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Iterator<String> iterator = acc.statuses.keySet().iterator();
        while (iterator.hasNext()) {
            String issueid = iterator.next();
            String status = acc.statuses.get(issueid);
            // Keys use the stripped issue id and the unstripped journal doi, the same form
            // getStatusImpl builds.
            cache.put(key(issueid, journalDoi), status);
        }
    }
    /**
     * Each issue element needs doi, embargo, live and staging attributes; getValue returns null
     * for an absent one and the call on it throws, ending the parse.
     */
    private class Accruer extends Rule {

        public Map<String, String> statuses = new HashMap<String, String>();
        @Override
        public void begin(String namespace, String name, Attributes attributes)
                throws Exception {
            String id = stripPrefix(attributes.getValue("doi"));
            // Flags equal to "yes" are appended in fixed order with a leading space; embargo=yes,
            // live=no, staging=yes gives " embargo staging", trimmed to "embargo staging".
            StringBuilder v = new StringBuilder();

            if (attributes.getValue("embargo").equals("yes")) {
                v.append(" embargo");
            }
            if (attributes.getValue("live").equals("yes")) {
                v.append(" live");
            }
            if (attributes.getValue("staging").equals("yes")) {
                v.append(" staging");
            }

            // A repeated doi puts the new flags before the earlier string: live first, then
            // embargo, gives "embargo live".
            if (statuses.containsKey(id)) { // merge with statuses already seen for this issue
                v.append(" ").append(statuses.get(id));
            }
            Logger.getAnonymousLogger().log(Level.WARNING,"got: " + id + " " + v.toString().trim());
            statuses.put(id,v.toString().trim());
        }
        
    }

    private boolean isInsideCacheDir(File f) throws IOException
    {
        // Resolving "." and adding a trailing separator makes a sibling such as "cache2" fail the
        // prefix test for "cache".
        String base = new File(dir, ".").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return f.getCanonicalPath().startsWith(base);
    }

    private long twentyFourHoursAgo()
    {
        // 1000*60*60*24 is 86,400,000 ms, which fits in int before widening.
        return System.currentTimeMillis() - 1000 * 60 * 60 * 24;
    }

    private String stripPrefix(String s)
    {
        // Removes every occurrence, not only a leading one.
        return s.replace("10.2307/", "");
    }
    private String key(String issueId, String journalDoi)
    {
        // E.g. issue "x" in journal "j" gives "x j".
        return issueId + " " + journalDoi;
    }
    
    public static String getStatus(String issueId, String journalDoi){
        return instance.getStatusImpl(issueId,journalDoi);
    }
    
    public static void main(String [] argv) {
        // Arguments are read in pairs; each output line is issue id, journal doi and status
        // separated by tabs, with "null" for an unknown status.
        for (int i = 0; i < argv.length; i += 2) {
            System.out.println(argv[i] + "\t" + argv[i+1] + "\t" + getStatus(argv[i],argv[i+1]));
        }
    }
    
    private byte[] executePost(HttpClient client, PostMethod post)
            throws Exception
    {
        byte[] responseText = null;
        int result;
        try
        {
            // The body is read before the finally block releases the connection, which happens
            // whether the call succeeds or throws.
            result = client.executeMethod(post);
            if (result == 200) {
                responseText = post.getResponseBody();
            } else {
                responseText = new byte[0];
            }
        }
        finally
        {
            post.releaseConnection();
        }

        return responseText;
    }
}
