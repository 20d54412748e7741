/*
 * Unpacks a zip archive, given as a file path or as an open stream, into a target directory, and
 * reports a running count of written files to an optional listener. The constructor creates the
 * target directory. getEntriesCount opens the archive at zipPath to give callers a total for
 * scaling progress. unzip streams the entries, creates their parent folders, skips any entry whose
 * canonical path leaves the target, and rethrows errors after logging. It closes the streams in
 * finally.
 */
package com.belberex.bedtime.common.core;

import com.belberex.utils.MyLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Decompress {
    private InputStream inputStream;
    /**
     * Entry names are joined to this by plain string concatenation, so it must end with a
     * separator, as the "/" added by the caller does.
     */
    private String targetDir;
    private String zipPath;

    public interface DecompressInterface {
        void unzipProgress(int i);
    }

    public Decompress(String zipPath, String targetDir) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
        // Creates the target directory itself, and mkdirs also creates any missing parents.
        _dirChecker("");
    }

    public Decompress(InputStream is, String targetDir) {
        this.inputStream = is;
        this.targetDir = targetDir;
        _dirChecker("");
    }

    private void _dirChecker(String dir) {
        File f = new File(this.targetDir + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * The count includes directory entries, while unzip counts only files. For example, 10 entries
     * with 2 folders end at a progress of 8, which the caller maps to 80 + 8*20/10 = 96.
     */
    public int getEntriesCount() {
        try {
            ZipFile zip = new ZipFile(this.zipPath);
            int count = zip.size();
            zip.close();
            return count;
        } catch (IOException e) {
            return 0;
        }
    }

    public void unzip(DecompressInterface decompressInterface) throws IOException {
        ZipInputStream zis = null;
        int progress = 0;
        BufferedInputStream buffer = null;
        try {
            try {
                if (this.zipPath != null) {
                    FileInputStream fis = new FileInputStream(this.zipPath);
                    zis = new ZipInputStream(fis);
                } else {
                    zis = new ZipInputStream(this.inputStream);
                }
                // The trailing separator stops a sibling such as /data/books2 from matching a
                // target of /data/books.
                String targetRoot = new File(this.targetDir).getCanonicalPath() + File.separator;
                while (true) {
                    ZipEntry ze = zis.getNextEntry();
                    if (ze == null) {
                        break;
                    }
                    // Backslashes become slashes, so names written with Windows separators still
                    // split into folders.
                    String fileName = ze.getName().replace("\\", "/");
                    // skip entries that would land outside the target folder
                    if (!(new File(this.targetDir + fileName).getCanonicalPath() + File.separator).startsWith(targetRoot)) {
                        continue;
                    }
                    if (fileName.contains("/")) {
                        // All of the entry's folders are created here, as most zips hold no
                        // directory entries for them.
                        _dirChecker(fileName.substring(0, fileName.lastIndexOf("/")));
                    }
                    if (ze.isDirectory()) {
                        _dirChecker(ze.getName());
                    } else {
                        // Reading returns -1 at the end of the current entry, not the end of the
                        // archive, so the inner loop copies exactly one file.
                        buffer = new BufferedInputStream(zis);
                        MyLog.d("Decompress", "File " + this.targetDir + fileName);
                        // Progress is counted before the file is written, so the first file
                        // reports 1.
                        progress++;
                        if (decompressInterface != null) {
                            decompressInterface.unzipProgress(progress);
                        }
                        FileOutputStream fout = new FileOutputStream(new File(this.targetDir + fileName));
                        byte[] bytesIn = new byte[1024];
                        while (true) {
                            int read = buffer.read(bytesIn, 0, 1024);
                            if (read < 0) {
                                break;
                            }
                            fout.write(bytesIn, 0, read);
                        }
                        fout.close();
                    }
                }
            } catch (Exception e) {
                // Errors are logged and handed on, so the caller knows the unpack is incomplete.
                MyLog.d("Decompress", "unzip", e);
                throw e;
            }
        } finally {
            try {
                if (buffer != null) {
                    buffer.close();
                }
                // A stream given to the constructor is closed and then cleared, so the first unzip
                // call uses it up.
                if (this.inputStream != null) {
                    this.inputStream.close();
                }
                if (zis != null) {
                    zis.close();
                }
                this.inputStream = null;
            } catch (Exception e2) {
                MyLog.d("Decompress", "unzip", e2);
            }
        }
    }
}
