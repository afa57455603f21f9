// A stand-in for the Huawei scan kit's scan options (com.huawei.hms.ml.scan.HmsScanAnalyzerOptions), not the real one.
package com.huawei.hms.ml.scan;

/** Which code types a scan decodes (a mask of HmsScan types) and the scan view's type. */
public class HmsScanAnalyzerOptions {
    public final int scanTypes;
    public final int viewType;

    private HmsScanAnalyzerOptions(int scanTypes, int viewType) {
        this.scanTypes = scanTypes;
        this.viewType = viewType;
    }

    public static class Creator {
        private int scanTypes;
        private int viewType;

        public Creator setHmsScanTypes(int type, int... moreTypes) {
            scanTypes = type;
            for (int t : moreTypes) scanTypes |= t;
            return this;
        }

        public Creator setViewType(int viewType) {
            this.viewType = viewType;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(scanTypes, viewType);
        }
    }
}
