// A stand-in for the Huawei scan kit's scan launcher (com.huawei.hms.hmsscankit.ScanUtil), not the real one.
// The camera is a device: it "sees" the image file named by the system property hms.scan.image, which is
// decoded with zxing for the asked code types only. The scan's activity result goes to the host Activity's
// results (UTSAndroid.dispatchActivityResult) on the main looper:
//   a code found        -> RESULT_OK, SCAN_RESULT = HmsScan, SCAN_RESULT_CODE = 0;
//   no code of the types -> RESULT_CANCELED, no data (as when the user backs out);
//   image unreadable     -> RESULT_OK, SCAN_RESULT_CODE = 2.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import io.dcloud.uts.UTSAndroid;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class ScanUtil {
    public static final String CAMERA_IMAGE = "hms.scan.image";

    private static final Object[][] FORMATS = {
            {HmsScan.QRCODE_SCAN_TYPE, BarcodeFormat.QR_CODE}, {HmsScan.AZTEC_SCAN_TYPE, BarcodeFormat.AZTEC},
            {HmsScan.CODABAR_SCAN_TYPE, BarcodeFormat.CODABAR}, {HmsScan.CODE39_SCAN_TYPE, BarcodeFormat.CODE_39},
            {HmsScan.CODE93_SCAN_TYPE, BarcodeFormat.CODE_93}, {HmsScan.CODE128_SCAN_TYPE, BarcodeFormat.CODE_128},
            {HmsScan.DATAMATRIX_SCAN_TYPE, BarcodeFormat.DATA_MATRIX}, {HmsScan.EAN8_SCAN_TYPE, BarcodeFormat.EAN_8},
            {HmsScan.EAN13_SCAN_TYPE, BarcodeFormat.EAN_13}, {HmsScan.ITF14_SCAN_TYPE, BarcodeFormat.ITF},
            {HmsScan.UPCCODE_A_SCAN_TYPE, BarcodeFormat.UPC_A}, {HmsScan.UPCCODE_E_SCAN_TYPE, BarcodeFormat.UPC_E},
            {HmsScan.PDF417_SCAN_TYPE, BarcodeFormat.PDF_417}};

    public static void startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        int resultCode = Activity.RESULT_OK;
        Intent data = new Intent();
        String image = System.getProperty(CAMERA_IMAGE);
        try {
            BufferedImage picture = image == null ? null : ImageIO.read(new File(image));
            if (picture == null) throw new IOException("unreadable image: " + image);
            HmsScan scan = decode(picture, options.scanTypes);
            data.putExtra("SCAN_RESULT", scan).putExtra("SCAN_RESULT_CODE", 0);
        } catch (IOException e) {
            data.putExtra("SCAN_RESULT_CODE", 2);
        } catch (ReaderException e) {
            resultCode = Activity.RESULT_CANCELED;
            data = null;
        }
        int code = resultCode;
        Intent result = data;
        new Handler(Looper.getMainLooper()).post(() -> UTSAndroid.dispatchActivityResult(requestCode, code, result));
    }

    private static HmsScan decode(BufferedImage picture, int scanTypes) throws ReaderException {
        List<BarcodeFormat> formats = new ArrayList<>();
        for (Object[] f : FORMATS) if ((scanTypes & (Integer) f[0]) != 0) formats.add((BarcodeFormat) f[1]);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        int w = picture.getWidth(), h = picture.getHeight();
        int[] pixels = picture.getRGB(0, 0, w, h, null, 0, w);
        Result r = new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
        for (Object[] f : FORMATS) if (f[1] == r.getBarcodeFormat()) return new HmsScan(r.getText(), (Integer) f[0]);
        throw new IllegalStateException(r.getBarcodeFormat().toString());
    }
}
