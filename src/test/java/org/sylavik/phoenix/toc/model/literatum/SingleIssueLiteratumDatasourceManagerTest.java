/*
 * Exercises SingleIssueLiteratumDatasourceManager over one temporary issue directory: it must
 * stream issuemap.xml and ocrs/<id>.xml, resolve page and illustration files under pages/ and
 * illustrations/, throw ModelException for missing streams and refuse the journal and issue
 * listings.
 */
package org.sylavik.phoenix.toc.model.literatum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sylavik.common.util.Directory;
import org.sylavik.phoenix.toc.model.ModelException;

public class SingleIssueLiteratumDatasourceManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File dir;
    private ILiteratumDataSourceManager manager;

    @Before
    public void issueDirectory() throws Exception {
        // The TemporaryFolder rule gives each test a fresh empty directory, so files written in
        // one test never reach another.
        dir = folder.newFolder("issue");
        manager = new SingleIssueLiteratumDatasourceManager(new Directory(dir.getPath()));
    }

    @Test
    public void servesTheIssueFiles() throws Exception {
        // FileUtils.write creates the missing ocrs parent folder itself.
        FileUtils.write(new File(dir, "issuemap.xml"), "<issuemap/>", "UTF-8");
        FileUtils.write(new File(dir, "ocrs/p001.xml"), "<ocr/>", "UTF-8");
        // The journal and issue arguments are null here, since the manager serves only the
        // directory it was built on.
        try (InputStream in = manager.getIssueMapUrl(null, null)) {
            assertEquals("<issuemap/>", IOUtils.toString(in, "UTF-8"));
        }
        try (InputStream in = manager.getOcrStream(null, null, "p001")) {
            assertEquals("<ocr/>", IOUtils.toString(in, "UTF-8"));
        }
        // Existence is checked by the OCR id alone; p002 has no file.
        assertTrue(manager.isOcrExist(null, null, "p001"));
        assertFalse(manager.isOcrExist(null, null, "p002"));
        // Page and illustration lookups just build the path: neither file exists, yet both are
        // returned.
        assertEquals(new File(dir, "pages/p1.tif"), manager.getPageFile(null, null, "p1.tif"));
        assertEquals(new File(dir, "illustrations/f1.jpg"), manager.getIllustrationFile(null, null, "f1.jpg"));
    }

    @Test
    public void missingFilesThrowModelException() {
        // Both streams are asked for on an empty directory, and each must throw ModelException.
        try {
            manager.getIssueMapUrl(null, null);
            fail("no issuemap.xml");
        } catch (ModelException expected) {
        }
        try {
            manager.getOcrStream(null, null, "p001");
            fail("no ocr file");
        } catch (ModelException expected) {
        }
    }

    @Test
    public void listingIsUnsupported() throws Exception {
        // A single-directory manager has no journal or issue lists, so both calls must throw
        // UnsupportedOperationException.
        try {
            manager.getJournalListStream();
            fail("journal list");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            manager.getListOfIssuesStream(null);
            fail("issue list");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
