/*
 * Declares how the toc model reaches a Literatum data source: issue directories and issue maps
 * looked up by DOI, journal and issue lists, and per-issue page, illustration and OCR files looked
 * up by JournalId and IssueId, which may hold a legacy id or a DOI. Each method reports access
 * failures as a checked ModelException.
 */
package org.sylavik.phoenix.toc.model.literatum;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.sylavik.common.util.Directory;
import org.sylavik.phoenix.toc.model.IssueDoi;
import org.sylavik.phoenix.toc.model.IssueId;
import org.sylavik.phoenix.toc.model.JournalDoi;
import org.sylavik.phoenix.toc.model.JournalId;
import org.sylavik.phoenix.toc.model.ModelException;

public interface ILiteratumDataSourceManager {

    /**
     * The issue-level lookups take the DOI types directly, while the file lookups below take the
     * wrapper ids.
     */
    public Directory getIssueDir(JournalDoi journalDoi, IssueDoi issueDoi) throws ModelException;
    public InputStream getIssueMapUrl(JournalDoi journalDoi, IssueDoi issueDoi) throws ModelException;
    public InputStream getJournalListStream() throws ModelException;
    public InputStream getListOfIssuesStream(JournalId journalId) throws ModelException;

    public Directory getPagesDirectory(JournalId journalId, IssueId issueId) throws ModelException;
    public File getPageFile(JournalId journalId, IssueId issueId, String pageFilePath) throws ModelException;
    public Directory getIllustrationsDirectory(JournalId journalId, IssueId issueId) throws ModelException;
    public File getIllustrationFile(JournalId journalId, IssueId issueId, String illustrationFilePath)
            throws ModelException;
    /**
     * isOcrExist lets a caller check for an OCR file before opening it with getOcrStream.
     */
    public FileInputStream getOcrStream(JournalId journalId, IssueId issueId, String fileName) throws ModelException;
    public boolean isOcrExist(JournalId journalId, IssueId issueId, String fileName) throws ModelException;

}
