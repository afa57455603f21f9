package com.example.sjdcert.ofdrw.sign.signContainer;

/**
 * PDF 中的一段文字(关键字查找结果)
 */
public class MatchItem {

    private final String content;

    public MatchItem(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
