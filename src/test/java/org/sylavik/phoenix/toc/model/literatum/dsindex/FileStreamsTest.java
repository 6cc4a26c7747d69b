/*
 * Checks two file helpers: RenameOnCloseFileOutputStream, whose target appears complete only once
 * the stream is closed and which reports a failed final rename, and PhoenixJournalListXML, which
 * streams the file at the path it is given.
 */
package org.sylavik.phoenix.toc.model.literatum.dsindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sylavik.phoenix.toc.model.literatum.dsindex.mgmt.RenameOnCloseFileOutputStream;

public class FileStreamsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void renameOnCloseShowsTheTargetCompleteOnlyOnClose() throws Exception {
        File target = new File(folder.getRoot(), "issue.xml");
        OutputStream out = new RenameOnCloseFileOutputStream(target);
        out.write("<issue>".getBytes("UTF-8"));
        // Even after a flush the target must still be absent, so a reader never sees half a file.
        out.flush();
        assertFalse(target.exists());
        out.write("</issue>".getBytes("UTF-8"));
        out.close();
        assertEquals("<issue></issue>", FileUtils.readFileToString(target, "UTF-8"));
        // Close must leave no ".issue.xml" beside the target.
        assertFalse(new File(folder.getRoot(), ".issue.xml").exists());

        // a target that can't be replaced, here a directory, makes close fail
        out = new RenameOnCloseFileOutputStream(folder.newFolder("taken.xml"));
        // Closing with nothing written still attempts the rename, and a directory in the way must
        // make close throw IOException.
        try {
            out.close();
            fail("failed rename not reported");
        } catch (IOException expected) {
        }
    }

    @Test
    public void journalListXmlOpensTheFileItIsGiven() throws Exception {
        File list = folder.newFile("journalDisciplineList.xml");
        FileUtils.write(list, "<disciplines/>", "UTF-8");
        // try-with-resources closes the stream so the temporary folder can be removed afterwards.
        try (InputStream in = new PhoenixJournalListXML(list.getPath()).openStream()) {
            assertEquals("<disciplines/>", IOUtils.toString(in, "UTF-8"));
        }
    }
}
