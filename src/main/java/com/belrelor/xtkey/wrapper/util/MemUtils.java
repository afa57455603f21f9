package com.belrelor.xtkey.wrapper.util;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Memory use for the device report, from /proc/meminfo (no Context needed).
 */
public class MemUtils {
    /** Used memory in kB (MemTotal - MemAvailable), or -1 when it cannot be read. */
    public static long getTotalMemUsed() {
        long total = -1, available = -1;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\\s+");
                if (line.startsWith("MemTotal:")) {
                    total = Long.parseLong(fields[1]);
                } else if (line.startsWith("MemAvailable:")) {
                    available = Long.parseLong(fields[1]);
                }
            }
        } catch (Exception e) {
            return -1;
        }
        return total < 0 || available < 0 ? -1 : total - available;
    }
}
