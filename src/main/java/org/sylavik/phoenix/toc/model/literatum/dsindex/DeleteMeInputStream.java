package org.sylavik.phoenix.toc.model.literatum.dsindex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Reads the file given to the constructor and deletes it on close; it must exist, else
 * FileInputStream throws FileNotFoundException.
 */
public class DeleteMeInputStream extends FilterInputStream {
    
    private File file;
    public DeleteMeInputStream(File f) throws MalformedURLException, IOException {
	super(new FileInputStream(f));
	this.file = f;
    }
    
    public void close() throws IOException {
	super.close();
	file.delete();
    }
}
