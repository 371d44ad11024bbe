package com.ixmeno.tipspro.app.storage;

/**
 * One paragraph of an Article: type "1" plain text in content_text, type "2" base64 HTML (the
 * standings or the lineups) in content_web.
 */
public class Paragraph {

    public String type;

    public String content_text;

    public String content_web;

    // "1" shows the paragraph
    private String active;

    public String getActive() {
        return active;
    }
}
