package com.example.sjdcert.ofdrw.sign.signContainer;

import com.itextpdf.text.pdf.PdfIndirectReference;

/**
 * 可指定对象号与代号的间接引用("number generation R")；iText 的三参数构造器不公开。
 */
public class PdfIndirectReference1 extends PdfIndirectReference {

    public PdfIndirectReference1(int type, int number, int generation) {
        super(type, number);
        this.generation = generation;
    }
}
