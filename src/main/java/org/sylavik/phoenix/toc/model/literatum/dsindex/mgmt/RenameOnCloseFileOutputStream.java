package org.sylavik.phoenix.toc.model.literatum.dsindex.mgmt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Like FileOutputStream except writes to a temporary file and upon close moves to the file's final destination.
 * 
 * 
 */
public class RenameOnCloseFileOutputStream extends FileOutputStream {

	private File tmpFile;

	private File targetFile;

	public RenameOnCloseFileOutputStream(File targetFile) throws FileNotFoundException {
		// The temporary file is a dot-prefixed sibling, so "issue.xml" is written as ".issue.xml"
		// in the same directory.
		this(new File(targetFile.getParentFile(), "." + targetFile.getName()), targetFile);
	}

	public RenameOnCloseFileOutputStream(File tmpFile, File targetFile) throws FileNotFoundException {
		super(tmpFile);
		this.tmpFile = tmpFile;
		this.targetFile = targetFile;
	}

	@Override
	public void close() throws IOException {
		super.close();
		// The rename happens only after closing, so the target name appears once the contents are
		// complete. A failed rename throws, leaving the contents in the temporary file.
		if (!tmpFile.renameTo(targetFile)) {
			throw new IOException("could not rename " + tmpFile + " to " + targetFile);
		}
	}

}
