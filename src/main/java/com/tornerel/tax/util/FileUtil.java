/*
 * Small helpers that write a UTF-8 string to a file, creating the directory first, and read a
 * whole file back as UTF-8.
 */
package com.tornerel.tax.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {
    public static void writeToFile(String content, File dir, String name, boolean append) throws IOException {
        if (!dir.exists()) {
            // The mkdirs result is ignored; if the directory is still missing, the stream
            // constructor throws FileNotFoundException.
            dir.mkdirs();
        }
        // With append false, an existing file is truncated first.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name), append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * 读出整个文件, 失败时返回 null
     */
    public static String readFile(File file) {
        try {
            // Loads the whole file into memory; Files needs API level 26 on Android.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
