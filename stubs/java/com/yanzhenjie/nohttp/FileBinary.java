/*
 * Stand-in for NoHttp's FileBinary (library served by no registry): a file sent as a part of a
 * request under its own name.
 */
package com.yanzhenjie.nohttp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileBinary extends BasicBinary {

    private final File file;

    public FileBinary(File file) {
        super(file.getName());
        this.file = file;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    protected InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }
}
