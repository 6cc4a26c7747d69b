/*
 * Serves every lookup from one fixed issue directory supplied at construction, ignoring the
 * journal and issue arguments. The issue map is the file issuemap.xml in that directory, and
 * pages, illustrations and OCR files live in its pages, illustrations and ocrs subdirectories; the
 * file getters join a caller-given name onto those subdirectories. Journal and issue lists cannot
 * be served from a single issue, so those calls throw UnsupportedOperationException.
 */
package org.sylavik.phoenix.toc.model.literatum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.sylavik.common.util.Directory;
import org.sylavik.phoenix.toc.model.IssueDoi;
import org.sylavik.phoenix.toc.model.IssueId;
import org.sylavik.phoenix.toc.model.JournalDoi;
import org.sylavik.phoenix.toc.model.JournalId;
import org.sylavik.phoenix.toc.model.ModelException;
import org.sylavik.phoenix.toc.model.WorkType;

public class SingleIssueLiteratumDatasourceManager implements ILiteratumDataSourceManager {

    /**
     * Root of the one issue this manager serves; never reassigned after construction.
     */
    private Directory issueDirectory;

    public SingleIssueLiteratumDatasourceManager(Directory issueDirectory) {
         this.issueDirectory = issueDirectory;
    }

    @Override
    public Directory getIssueDir(JournalDoi journalDoi, IssueDoi issueDoi) throws ModelException {
        return issueDirectory;
    }

    @Override
    public InputStream getIssueMapUrl(JournalDoi journalDoi, IssueDoi issueDoi) throws ModelException {
        try {
            // A missing or unopenable issuemap.xml raises FileNotFoundException, rewrapped below
            // with the absolute path.
            return new FileInputStream(new File(issueDirectory, "issuemap.xml"));
        } catch (FileNotFoundException e) {
            throw new ModelException("could not open file, " + new File(issueDirectory, "issuemap.xml").getAbsolutePath(), e);
        }
    }

    @Override
    public InputStream getJournalListStream() throws ModelException {
        throw new UnsupportedOperationException();
    }

    @Override
    public InputStream getListOfIssuesStream(JournalId journalId) throws ModelException {
        throw new UnsupportedOperationException();
    }

    @Override
    public File getPageFile(JournalId journalId, IssueId issueId, String pageId) throws ModelException {
        // pageId is used as a relative file name under pages, so "p1.tif" gives
        // <issue>/pages/p1.tif; no extension is added.
        return new File(getPagesDirectory(journalId, issueId), pageId);
    }

    @Override
    public Directory getPagesDirectory(JournalId journalId, IssueId issueId) throws ModelException {
        return new Directory(issueDirectory, "pages");
    }

    public WorkType getValue() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Directory getIllustrationsDirectory(JournalId journalId, IssueId issueId) throws ModelException {
        return new Directory(issueDirectory, "illustrations");
    }

    @Override
    public File getIllustrationFile(JournalId journalId, IssueId issueId, String illustrationId) throws ModelException {
        return new File(getIllustrationsDirectory(journalId, issueId), illustrationId);
    }

    /**
     * Not part of the interface; getOcrStream and isOcrExist both resolve OCR files through it.
     */
    public Directory getOcrDirectory(JournalId journalId, IssueId issueId) throws ModelException {
        return new Directory(issueDirectory, "ocrs");
    }

    @Override
    public FileInputStream getOcrStream(JournalId journalId, IssueId issueId, String fileName) throws ModelException {
        try {
            // The OCR name is given without extension: fileName "p1" opens <issue>/ocrs/p1.xml.
            return new FileInputStream(new File(getOcrDirectory(journalId, issueId), fileName + ".xml"));
        } catch (FileNotFoundException e) {
            // The message carries the OCR directory path, not the full file name.
            throw new ModelException("could not create stream, " + getOcrDirectory(journalId, issueId).getAbsolutePath(), e);
        }
    }

    @Override
    public boolean isOcrExist(JournalId journalId, IssueId issueId, String fileName)
            throws ModelException {
        // Appends ".xml" and joins the path through File, like getOcrStream.
        return new File(getOcrDirectory(journalId, issueId), fileName + ".xml").exists();
    }

}
