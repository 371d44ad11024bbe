package com.ixmeno.tipspro.app.storage;

import java.util.ArrayList;

/**
 * One match analysis of getData's `analysis`, read by Gson (the fields keep the JSON names).
 */
public class Article {

    // "dd-MM-yyyy HH:mm"
    public String time;

    public String team_1;
    public String team_2;

    // team images (urls)
    public String image_1;
    public String image_2;

    // "2-1", or the text "null" before the match
    public String score;

    // "1" lists the article only in debug builds
    public String debug = "0";

    public ArrayList<Paragraph> paragraphs = new ArrayList<>();
}
