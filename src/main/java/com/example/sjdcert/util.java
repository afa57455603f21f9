/*
 * Helpers for PDF seal signing and for preparing images on Android. signDeferred puts externally
 * produced signature bytes into a signature field that is already reserved in a PDF, using iText's
 * MakeSignature. The two TBS_Sign builders wrap a document hash, a seal read from disk and the
 * current time into the v4 to-be-signed structure. getKeyWordsByPath finds where a keyword occurs
 * in a PDF and returns a MatchItem. The slicing methods decode an image, cut it into full-height
 * vertical strips and return them as iText Image objects, and getResizedBitmap scales a bitmap to
 * an exact size.
 */
package com.example.sjdcert;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import org.ofdrw.gm.ses.v1.SES_Header;
import org.ofdrw.gm.ses.v4.SESeal;
import org.ofdrw.gm.ses.v4.TBS_Sign;
import com.example.sjdcert.ofdrw.sign.signContainer.CustomRenderListener;
import com.example.sjdcert.ofdrw.sign.signContainer.MatchItem;
import com.example.sjdcert.ofdrw.sign.signContainer.MyExternalSignatureContainer;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.security.MakeSignature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.bouncycastle.asn1.ASN1GeneralizedTime;

public class util {
    /**
     * Writes bytesSign into the signature field fieldName, which must already be reserved in
     * bytesPdf. Returns the resulting PDF bytes.
     */
    public static byte[] signDeferred(byte[] bytesPdf, byte[] bytesSign, String fieldName) throws IOException, DocumentException, GeneralSecurityException {
        PdfReader pdfReader = new PdfReader(bytesPdf);
        ByteArrayOutputStream fout = new ByteArrayOutputStream();
        // The field's placeholder is filled with whatever MyExternalSignatureContainer produces
        // from bytesSign; the output stream then holds the whole signed PDF.
        MakeSignature.signDeferred(pdfReader, fieldName, fout, new MyExternalSignatureContainer(bytesSign));
        return fout.toByteArray();
    }
    /**
     * Builds the to-be-signed data: version V4, the seal parsed from the file at sealPath, the
     * current time, the supplied hash and the fixed property info "Signature.xml". Any failure,
     * such as an unreadable file or a seal that cannot be parsed, is printed and rethrown
     * unchecked.
     */
    public static TBS_Sign getPdfHash(Path sealPath,byte[] pdfHash) {
        try {
            return new TBS_Sign()
                    .setVersion(SES_Header.V4)
                    .setEseal(SESeal.getInstance(Files.readAllBytes(sealPath)))
                    .setTimeInfo(new ASN1GeneralizedTime(new Date(), Locale.CHINA))
                    .setDataHash(pdfHash)
                    .setPropertyInfo("Signature.xml");
        } catch (Exception e) {
        e.printStackTrace();
        throw new RuntimeException(e);
    }
    }
    /**
     * Same as getPdfHash except that the caller chooses the property info instead of
     * "Signature.xml".
     */
    public static TBS_Sign getPdfHashByOriginalText(Path sealPath,byte[] pdfHash,String propertyInfo) {
        try {
            return new TBS_Sign()
                    .setVersion(SES_Header.V4)
                    .setEseal(SESeal.getInstance(Files.readAllBytes(sealPath)))
                    .setTimeInfo(new ASN1GeneralizedTime(new Date(), Locale.CHINA))
                    .setDataHash(pdfHash)
                    .setPropertyInfo(propertyInfo);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when the file cannot be opened as a PDF; otherwise it searches, then closes the
     * reader, whatever the result.
     */
    public static MatchItem getKeyWordsByPath(String path, String keyword) {
        PdfReader pdfReader = null;
        try {
            pdfReader = new PdfReader(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        MatchItem matchItem = getKeyWords(pdfReader, keyword);
        pdfReader.close();
        return matchItem;
    }

    /**
     * Scans pages 1 to the page count in order and returns the first hit. The listener's exact
     * matches are tried first. If there are none, the page's text items are joined in order and
     * the item at which the joined text first contains the keyword is returned, so a keyword split
     * across items is still found. With items "Sig" and "nature" and the keyword "Signature", for
     * example, the "nature" item is returned. Returns null when nothing matches or an IOException
     * occurs.
     */
    private static MatchItem getKeyWords(PdfReader reader, String keyword) {
        try {
            int pages = reader.getNumberOfPages();
            PdfReaderContentParser parser = new PdfReaderContentParser(reader);
            CustomRenderListener customRenderListener = new CustomRenderListener();
            customRenderListener.setKeyWord(keyword);
            for (int i = 1; i <= pages; i++) {
                // The same listener is reused, so it has to be told the current page before each
                // page is parsed.
                customRenderListener.setPage(i);
                parser.processContent(i, customRenderListener);
                List<MatchItem> matchItems = customRenderListener.getMatchItems();
                if (matchItems != null && matchItems.size() > 0) {
                    return matchItems.get(0);
                }
                List<MatchItem> allItems = customRenderListener.getAllItems();
                StringBuilder stringBuilder = new StringBuilder();
                for (MatchItem allItem : allItems) {
                    stringBuilder.append(allItem.getContent());
                    if (stringBuilder.indexOf(keyword) != -1) {
                        return allItem;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Decodes the image without downsampling and cuts it into parts strips of width width/parts,
     * with the last strip also taking the remainder. For width 103 and 4 parts, the strips start
     * at 0, 25 and 50 with width 25, and the last starts at 75 with width 28. Zero parts throws
     * ArithmeticException, and bytes that cannot be decoded leave bitmap null.
     */
    public static Image[] slicingImages(byte[] imageBytes, int parts) throws IOException, BadElementException {
        Image[] img=new Image[parts];
        ByteArrayOutputStream stream=new ByteArrayOutputStream();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        //将其拆分
        int heights = bitmap.getHeight(); // 取高
        int widths = bitmap.getWidth(); // 取宽
        int sliceWidth = widths / parts;
        for (int i = 0; i < parts; i++) {
            Bitmap slice;
            if (i == parts - 1) {
                slice = Bitmap.createBitmap(bitmap, i * sliceWidth, 0,
                        widths - i * sliceWidth, heights);
            } else {
                slice = Bitmap.createBitmap(bitmap, i * sliceWidth, 0,
                        sliceWidth, heights);
            }
            // Each strip is also saved as a PNG whose name is its index written twice, for example
            // index 3 becomes "33.png" and index 12 becomes "1212.png".
            File file = new File("/storage/emulated/0/"+i+i+".png");
            FileOutputStream fos = new FileOutputStream(file);

            // 第二个参数是压缩比率
            slice.compress(Bitmap.CompressFormat.PNG, 100, stream);
            slice.compress(Bitmap.CompressFormat.PNG,100,fos);
            fos.flush(); // 清空
            fos.close(); // 关闭
            img[i]=Image.getInstance(stream.toByteArray());

            stream.flush();
            // The stream is reused for every strip, so it must be emptied before the next one, or
            // each Image would also contain the earlier strips' bytes.
            stream.reset();
        }
        return img;
    }
    /**
     * Up to 50 parts, it works like slicingImages but saves no files. Above 50, the width is
     * always cut into 50 strips. Each full group of 50 repeats strips 0 to 49. The leftover parts
     * take strips 0 onward, and the last leftover stretches to the right edge. For 120 parts,
     * img[0..49] and img[50..99] are the same 50 strips, img[100..118] are strips 0 to 18, and
     * img[119] runs from 19 strip-widths to the right edge.
     */
    public static Image[] slicingImagesInGroupsOf50(byte[] imageBytes, int parts) throws IOException, BadElementException {
        Image[] img=new Image[parts];
        ByteArrayOutputStream stream=new ByteArrayOutputStream();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        //将其拆分
        int heights = bitmap.getHeight(); // 取高
        int widths = bitmap.getWidth(); // 取宽

        int groupSliceWidth = widths / 50;
        int fullGroups = parts/50;
        int groupedParts = fullGroups * 50;
        // For 120 parts this gives fullGroups 2, groupedParts 100 and remainingParts 20; for
        // exactly 100, remainingParts is 0 and the leftover loop does nothing.
        int remainingParts = parts-groupedParts;
        Bitmap slice;
        // Exactly 50 parts takes the else branch, which divides by parts and gives the same strip
        // width.
        if(parts>50){
              // 每组50片，填充下标 0 到 groupedParts-1
              for(int j=0;j<fullGroups;j++){
                  for(int i = 0; i < 50; i++){
                      // Strip 49 runs to the right edge so that the pixels left over by the
                      // integer division widths/50 are not lost.
                      if (i == 49) {
                          slice = Bitmap.createBitmap(bitmap, i * groupSliceWidth, 0,
                                  widths - i * groupSliceWidth, heights);
                      } else {
                          slice = Bitmap.createBitmap(bitmap, i * groupSliceWidth, 0,
                                  groupSliceWidth, heights);
                      }

                      // 第二个参数是压缩比率
                      slice.compress(Bitmap.CompressFormat.PNG, 100, stream);
                      img[i+(50*j)]=Image.getInstance(stream.toByteArray());

                      stream.flush();
                      stream.reset();

                  }
              }
              for(int i=0;i<remainingParts;i++){
                  stream=new ByteArrayOutputStream();
                  if (i == remainingParts-1) {
                      slice = Bitmap.createBitmap(bitmap, i * groupSliceWidth, 0,
                              widths - i * groupSliceWidth, heights);
                  } else {
                      slice = Bitmap.createBitmap(bitmap, i * groupSliceWidth, 0,
                              groupSliceWidth, heights);
                  }

                  // 第二个参数是压缩比率
                  slice.compress(Bitmap.CompressFormat.PNG, 100, stream);
                  img[i+groupedParts]=Image.getInstance(stream.toByteArray());

                  stream.flush();
                  stream.reset();
              }

        }else{
            int sliceWidth = widths / parts;
            for (int i = 0; i < parts; i++) {
                stream=new ByteArrayOutputStream();
                if (i == parts - 1) {
                    slice = Bitmap.createBitmap(bitmap, i * sliceWidth, 0,
                            widths - i * sliceWidth, heights);
                } else {
                    slice = Bitmap.createBitmap(bitmap, i * sliceWidth, 0,
                            sliceWidth, heights);
                }

                // 第二个参数是压缩比率
                slice.compress(Bitmap.CompressFormat.PNG, 100, stream);
                img[i]=Image.getInstance(stream.toByteArray());

                stream.flush();
                stream.reset();
            }
        }
        return img;
    }

    /**
     * Scales width and height independently, so the aspect ratio changes unless the two targets
     * are proportional. Note that the height argument comes first. For a 200x100 bitmap with
     * newOuterHeight 50 and newOuterWidth 100, both factors are 0.5.
     */
    public static Bitmap getResizedBitmap(Bitmap imgBitmap, int newOuterHeight, int newOuterWidth) {
        int imgWidth = imgBitmap.getWidth();
        int imgHeight = imgBitmap.getHeight();
//Scale factors from the current size to the requested size
        Matrix matrix = new Matrix();
        matrix.postScale((float) newOuterWidth / (float) imgWidth, (float) newOuterHeight / (float) imgHeight);
//create a bitmap with using these above values
        imgBitmap = Bitmap.createBitmap(imgBitmap, 0, 0, imgWidth, imgHeight, matrix, false);
        return imgBitmap;
    }
}
