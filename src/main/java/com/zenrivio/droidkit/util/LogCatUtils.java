/*
 * Reads the device log by running the logcat command and collecting its output line by line.
 */
package com.zenrivio.droidkit.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LogCatUtils {

    /**
     * The recent lines of the device log; empty when the log cannot be read.
     */
    public static List<String> getLogcat() {
        List<String> lines = new ArrayList<>();
        try {
            // -d dumps the buffer and exits instead of following it, and -t 500 limits the dump to
            // the last 500 lines.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "500"});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
        } catch (Exception e) {
            // Any failure is printed, and the lines read so far are still returned.
            e.printStackTrace();
        }
        return lines;
    }
}
