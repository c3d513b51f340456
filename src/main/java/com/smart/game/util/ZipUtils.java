/*
 * Packs a file or directory tree into a zip archive, and unpacks a zip stream into a folder. zip
 * opens the output and hands each top-level item to the recursive zipFileOrDirectory, which builds
 * entry names from an accumulated path prefix. The public UnZipFolder wraps the stream and
 * delegates to the private overload, which checks and writes each entry. I/O errors are printed
 * rather than thrown, and unzipping reports them as false.
 */
package com.smart.game.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    private final static int BUFF_SIZE = 4096;

    public static void zip(String src, String dest) {
        ZipOutputStream out = null;
        try {
            File outFile = new File(dest);
            File fileOrDirectory = new File(src);
            out = new ZipOutputStream(new FileOutputStream(outFile));
            if (fileOrDirectory.isFile()) {
                // A single file becomes one entry named after the file, with no directory prefix.
                zipFileOrDirectory(out, fileOrDirectory, "");
            } else {
                File[] entries = fileOrDirectory.listFiles();
                if (entries == null) {
                    throw new FileNotFoundException(src);
                }
                // A directory's children go to the archive root, without the directory's own name.
                // For src "out" holding "a.txt" and "sub/b.txt", the entries are "a.txt" and
                // "sub/b.txt".
                for (int i = 0; i < entries.length; i++) {
                    zipFileOrDirectory(out, entries[i], "");
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private static void zipFileOrDirectory(ZipOutputStream out, File fileOrDirectory, String curPath) {
        FileInputStream in = null;
        ZipEntry entry = null;
        try {
            if (!fileOrDirectory.isDirectory()) {
                byte[] buffer = new byte[BUFF_SIZE];
                int bytes_read;
                in = new FileInputStream(fileOrDirectory);
                entry = new ZipEntry(curPath + fileOrDirectory.getName());
                out.putNextEntry(entry);
                // Copies in 4096-byte chunks until read returns -1; closeEntry then finishes this
                // entry before the caller's loop adds the next one.
                while ((bytes_read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytes_read);
                }
                out.closeEntry();
            } else {
                // Directory entries are never written, so empty subdirectories are absent from the
                // archive. Each child's prefix gets this directory's name and a slash.
                File[] entries = fileOrDirectory.listFiles();
                if (entries == null) {
                    throw new FileNotFoundException(fileOrDirectory.getPath());
                }
                for (int i = 0; i < entries.length; i++)
                    zipFileOrDirectory(out, entries[i], curPath + fileOrDirectory.getName() + "/");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 解压zip文件
     */
    private static boolean UnZipFolder(ZipInputStream inZip, String destFolderPath) {
        try {
            ZipEntry zipEntry;
            String szName;
            String canonicalDest = new File(destFolderPath).getCanonicalPath();

            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                String outPathString = destFolderPath + File.separator + szName;

                // reject entries that would resolve outside the destination folder
                String canonicalOut = new File(outPathString).getCanonicalPath();
                // Example: with destination "/data/out", an entry "../x" resolves to "/data/x",
                // which is neither the destination nor under "/data/out/". Extraction stops with
                // false, and entries already written stay on disk.
                if (!canonicalOut.equals(canonicalDest)
                        && !canonicalOut.startsWith(canonicalDest + File.separator)) {
                    return false;
                }

                if (zipEntry.isDirectory()) {
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(outPathString);
                    // mkdirs returns false for a folder that already exists, so the isDirectory
                    // check keeps repeated or pre-existing directory entries from failing.
                    boolean isSuccess = folder.mkdirs() || folder.isDirectory();

                    if (!isSuccess) {
                        return false;
                    }
                } else {
                    boolean isSuccess = FileUtils.writeStreamToFile(inZip, outPathString);
                    if (!isSuccess) {
                        return false;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // Runs on success and on every failure path. Closing the ZipInputStream also
                // closes the caller's InputStream before UnZipFolder returns.
                inZip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static boolean UnZipFolder(InputStream inputStream, String destFolderPath) {
        ZipInputStream inZip = new ZipInputStream(inputStream);
        return UnZipFolder(inZip, destFolderPath);
    }
}
