package com.example.sjdcert.ofdrw.sign.signContainer;

import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 收集当前页的文字块，以及含完整关键字的文字块；setPage 开始新的一页。
 */
public class CustomRenderListener implements RenderListener {

    private String keyWord;
    private final List<MatchItem> matchItems = new ArrayList<MatchItem>();
    private final List<MatchItem> allItems = new ArrayList<MatchItem>();

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    /**
     * 开始新的一页：清空上一页收集的文字块
     */
    public void setPage(int page) {
        matchItems.clear();
        allItems.clear();
    }

    public List<MatchItem> getMatchItems() {
        return matchItems;
    }

    public List<MatchItem> getAllItems() {
        return allItems;
    }

    @Override
    public void renderText(TextRenderInfo renderInfo) {
        String text = renderInfo.getText();
        if (text == null || text.isEmpty()) {
            return;
        }
        MatchItem item = new MatchItem(text);
        allItems.add(item);
        if (keyWord != null && text.contains(keyWord)) {
            matchItems.add(item);
        }
    }

    @Override
    public void beginTextBlock() {
    }

    @Override
    public void endTextBlock() {
    }

    @Override
    public void renderImage(ImageRenderInfo renderInfo) {
    }
}
