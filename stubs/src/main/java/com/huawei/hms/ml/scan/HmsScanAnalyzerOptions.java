// A stand-in for the Huawei scan kit's scan options (com.huawei.hms.ml.scan.HmsScanAnalyzerOptions), not the real one.
package com.huawei.hms.ml.scan;

/** Which code types a scan decodes (a mask of HmsScan types); the stand-in has no scan view, so its type is not kept. */
public class HmsScanAnalyzerOptions {
    public final int scanTypes;

    private HmsScanAnalyzerOptions(int scanTypes) {
        this.scanTypes = scanTypes;
    }

    public static class Creator {
        private int scanTypes;

        public Creator setHmsScanTypes(int type, int... moreTypes) {
            scanTypes = type;
            for (int t : moreTypes) scanTypes |= t;
            return this;
        }

        public Creator setViewType(int viewType) {
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(scanTypes);
        }
    }
}
