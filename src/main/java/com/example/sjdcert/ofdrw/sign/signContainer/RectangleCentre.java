/*
 * Holds the page and centre point of a keyword, and turns that centre into an iText rectangle of a
 * given width and height for placing a seal image around the keyword.
 */
package com.example.sjdcert.ofdrw.sign.signContainer;

import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;

public class RectangleCentre {

    // 关键字所在页
    private int page;

    // 关键字中心x
    private float centreX;

    // 关键字中心y
    private float centreY;

    public RectangleCentre() {
    }

    public RectangleCentre(int page) {
        this.page = page;
    }

    /**
     * The copy keeps only the page. Its centreX and centreY start at 0 until they are set.
     */
    public RectangleCentre copy() {
        return new RectangleCentre(page);
    }

    @Override
    public String toString() {
        return "RectangleText [page=" + page + ", centreX=" + centreX + ", centreY=" + centreY + "]";
    }

    /**
     * The half sizes use int division before widening, so an odd size loses one unit. For example,
     * width 101 gives halfW 50 and a rectangle 100 wide.
     */
    public Rectangle getRectangle(Image seal, int width, int height) {

        // 半宽、半高按整数除法计算
        float halfW = width / 2;
        float halfH = height / 2;

        System.out.println(centreX);
        System.out.println(centreY);
        return new Rectangle(centreX - halfW, centreY - halfH, centreX + halfW, centreY + halfH);	//以中心点为准new一个矩形对象
    }

    public float getCentreX() {
        return centreX;
    }


    public float getCentreY() {
        return centreY;
    }

    public int getPage() {
        return page;
    }

    public void setCentreX(float centreX) {
        this.centreX = centreX;
    }


    public void setCentreY(float centreY) {
        this.centreY = centreY;
    }



    public void setPage(int page) {
        this.page = page;
    }



}
