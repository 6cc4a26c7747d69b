package org.sylavik.common.util;

import java.io.File;

/**
 * A directory of the file system, such as an issue directory or one of its folders.
 */
public class Directory extends File {

    public Directory(String path) {
        super(path);
    }

    public Directory(File parent, String child) {
        super(parent, child);
    }
}
