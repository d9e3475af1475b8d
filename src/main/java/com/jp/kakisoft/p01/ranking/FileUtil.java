/*
 * Copies each line of a text file into consecutive slots of the caller's array, starting at index
 * 0 and using the platform default charset. Any exception ends reading silently and leaves the
 * lines already copied in place. That includes a missing file, or a line count larger than the
 * array, which triggers an index error.
 */
package com.jp.kakisoft.p01.ranking;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class FileUtil {

    public static void read(File file, String[] dest) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file)));
            int cnt = 0;
            for (;;) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                dest[cnt++] = line;
            }
        } catch (Exception e) {

        } finally {
            // br stays null when the file could not be opened, and then there is nothing to close.
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
