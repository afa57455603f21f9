package com.belrelor.xtkey.wrapper.util;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * CPU load for the device report: busy share of all CPU time since boot, from /proc/stat.
 */
public class CpuUtils {
    /** Percent busy, or "-1" when /proc/stat cannot be read (Android 8+). */
    public static String getCpuUsage() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            String[] fields = reader.readLine().trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
            long idle = Long.parseLong(fields[4]);
            return total > 0 ? ((total - idle) * 100 / total) + "%" : "-1";
        } catch (Exception e) {
            return "-1";
        }
    }
}
