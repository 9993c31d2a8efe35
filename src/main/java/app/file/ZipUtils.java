/*
 * Writes and reads zip archives on the file system with java.util.zip. compress drives the
 * recursive addToZip, which names entries relative to the source's parent and records empty
 * folders. zipFilesWithComment and zipFilesSafely drive the recursive writeZipEntry over a
 * collection of roots. unzip streams every entry to disk under a target directory after checking
 * that the resolved path stays inside it. listEntries and openEntry inspect an archive without
 * extracting it.
 */
package app.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    public static final String TAG = "ZipUtils";
    /**
     * 1 MiB: writeZipEntry and both collection writers use it as both the stream buffer size and
     * the read chunk. addToZip and unzip use their own smaller buffers.
     */
    public static final int BUFFER_SIZE = 1024 * 1024;

    /**
     * Reads entries in archive order and returns File objects built from entry names only. These
     * are relative paths and nothing is created on disk. The flags filter directories and files,
     * so passing both false gives an empty list.
     */
    public static List<File> listEntries(String zipFile, boolean includeFolder, boolean includeFiles) throws Exception {
        List<File> result = new ArrayList<>();
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry entry;
        while((entry = zin.getNextEntry()) != null){
            String name = entry.getName();
            if(entry.isDirectory()){
                //获取部分不需要反斜杠
                name = name.substring(0,name.length()-1);
                File folder = new File(name);
                if(includeFolder) {
                    result.add(folder);
                }
            }else{
                File file = new File(name);
                if(includeFiles) {
                    result.add(file);
                }
            }
        }
        zin.close();
        return result;
    }

    /**
     * The returned stream owns the ZipFile. Closing it closes the entry stream and then, in the
     * finally block, the archive, so the caller must close it to release the file.
     */
    public static InputStream openEntry(String zipFile, String entryName) throws Exception {
        ZipFile zf = new ZipFile(zipFile);
        InputStream in = new FilterInputStream(zf.getInputStream(zf.getEntry(entryName))) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    zf.close();
                }
            }
        };
        return in;
    }

    /**
     * Entry names are subPath, the part after srcRootDir, so the archive mirrors the tree below
     * the root. A file becomes one entry copied in 4096-byte chunks. A folder recurses into each
     * child with subPath + separator + name. A null stream makes the call a no-op.
     */
    public static void addToZip(String srcRootDir, String subPath, ZipOutputStream zos) throws Exception {
        if (zos == null) {
            return;
        }
        File file = new File(srcRootDir + subPath);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(subPath);
            FileInputStream fis = new FileInputStream(file);
            // The entry must be opened before its bytes are written and closed afterwards, so the
            // next putNextEntry starts a fresh entry.
            zos.putNextEntry(zipEntry);
            // read the content of the file and add to the ZipOutputStream
            int length;
            byte[] buffer = new byte[4096];
            while ((length = fis.read(buffer)) != -1) {
                zos.write(buffer, 0, length);
            }
            fis.close();
            zos.closeEntry();
        } else { // 文件夹
            String[] fileList = file.list(); // 文件夹下的文件名
            if (fileList.length <= 0) { // 空文件夹的处理
                // An empty folder gets a name ending in the separator, so it is stored as a
                // directory entry and survives extraction.
                zos.putNextEntry(new ZipEntry(subPath + File.separator));
                zos.closeEntry();
            }
            // 文件夹 递归
            for (String childFileName : fileList) { // 依次递归文件夹中的文件
                addToZip(srcRootDir, subPath + File.separator + childFileName, zos);
            }
        }
    }

    /**
     * 压缩文件和文件夹
     *
     * @param srcFilePath 要压缩的文件或文件夹
     * @param zipFilePath 压缩完成的Zip路径
     * @throws Exception
     */
    public static void compress(String srcFilePath, String zipFilePath)
            throws Exception {
        // Example: "/data/logs" gives root "/data/" and subPath "logs", so entries become
        // "logs/...". finish writes the central directory before the stream is closed.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath));
        File srcFile = new File(srcFilePath);
        addToZip(srcFile.getParent() + File.separator, srcFile.getName(), zos);
        zos.finish();
        zos.close();
    }

    /**
     * 压缩文件解压到指定目录
     *
     * @param zipFilePath 待解压缩的文件
     * @param savePath 解压目录
     * @throws Exception
     */
    public static void unzip(String zipFilePath, String savePath) throws Exception {
        // A missing target directory is created first. Every entry is then resolved under
        // savePath, checked and written; the first problem throws an IOException and stops
        // extraction.
        File file = new File(savePath);
        // 如果目标目录不存在，则创建
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        // This 2 KiB buffer is reused for every entry.
        byte[] buffer = new byte[1024 * 2];
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFilePath))) {
            ZipEntry zipEntry;
            String szName;

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    // 获取部分不需要反斜杠
                    szName = szName.substring(0, szName.length() - 1);
                    File file1 = new File(savePath + File.separator + szName);
                    // 条目路径不得跳出解压目录
                    if (!file1.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                        throw new IOException("illegal entry path." + szName);
                    }
                    if (!file1.exists()) {
                        if (!file1.mkdirs()) {
                            throw new IOException("failed to create directory." + file1.getAbsolutePath());
                        }
                    }
                } else {
                    File file1 = new File(savePath + File.separator + szName);
                    // 条目路径不得跳出解压目录
                    if (!file1.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                        throw new IOException("illegal entry path." + szName);
                    }
                    // An existing file is removed so that createNewFile below can succeed;
                    // otherwise it would return false and throw.
                    if(file1.exists()) {
                        file1.delete();
                    }
                    // Parent folders are created here because an archive may omit directory
                    // entries or list a file before its folder.
                    File fileParent = file1.getParentFile();
                    if (fileParent != null && !fileParent.exists()) {
                        if (!fileParent.mkdirs()) {
                            throw new IOException("failed to create directory." + fileParent.getAbsolutePath());
                        }
                    }
                    if (!file1.createNewFile()) {
                        throw new IOException("failed to create file." + file1.getAbsolutePath());
                    }

                    try (FileOutputStream out = new FileOutputStream(file1)) {
                        int len;
                        // read returns -1 at the end of the current entry, not the archive, so
                        // each loop copies exactly one entry.
                        while ((len = zipInputStream.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        out.flush();
                    }
                }
            }
        }
    }

    public static void writeZipEntry(File f, ZipOutputStream zos, String rootPath) throws IOException {
        // A blank rootPath adds no prefix, so top-level names stay bare. For root "" and folder
        // "logs" holding "a.txt", the child call gets root "logs" and writes entry "logs/a.txt".
        String entryName = rootPath + (rootPath.trim().length() == 0 ? "" : File.separator) + f.getName();
        // Folders add no entry of their own, only their files, so an empty folder leaves nothing
        // in the archive.
        if (f.isDirectory()) {
            File[] listFiles = f.listFiles();
            for (File fileC : listFiles) {
                // 递归压缩文件夹下的文件
                writeZipEntry(fileC, zos, entryName);
            }
        } else {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            // 压缩单个文件这里用到 BufferedInputStream
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(f), BUFFER_SIZE);
            zos.putNextEntry(new ZipEntry(entryName));
            while ((len = in.read(buffer)) != -1) {
                zos.write(buffer, 0, len);
            }
            in.close();
            zos.flush();
            zos.closeEntry();
        }
    }

    /**
     * Each input file or folder becomes a top-level entry. The comment is set before close because
     * it is written into the end record when the stream closes.
     */
    public static void zipFilesWithComment(Collection<File> inputFiles, File destZip, String zipComment) throws IOException {
        ZipOutputStream writer = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destZip), BUFFER_SIZE));
        for (File file : inputFiles) {
            writeZipEntry(file, writer, "");
        }
        writer.setComment(zipComment);
        writer.close();
    }

    /**
     * Same layout as zipFilesWithComment but with no comment. Any exception is printed and false
     * is returned; true comes back only after every stream has closed without error.
     */
    public static boolean zipFilesSafely(Collection<File> files, File destZip) throws IOException {
        boolean success = false;
        try {
            FileOutputStream fileOS = new FileOutputStream(destZip);
            BufferedOutputStream bufos = new BufferedOutputStream(fileOS, BUFFER_SIZE);
            ZipOutputStream outputStream = new ZipOutputStream(bufos);
            for (File file : files) {
                writeZipEntry(file, outputStream, "");
            }
            outputStream.close();
            bufos.close();
            fileOS.close();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
}
