package com.ixmeno.tipspro.app.storage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One match of a tips list, read by Gson from the server's JSON (the fields keep the JSON names).
 * A Tip with a null title is the "no games" placeholder the lists insert themselves.
 */
public class Tip {

    // home - away
    public String title;

    // "dd-MM-yyyy HH:mm"
    public String time;

    // numeric text (seconds), used to sort by time
    public String timestamp;

    // start of the match's day in epoch ms (local time), set by fillData
    public long timestamp_day;

    public String newLeague;

    public String prediction;

    // "?" until the match has a result
    public String score;

    // e.g. "1.85", or "push 1.85"
    public String odd;

    // "1" win, "0" fail, "2" push, anything else unknown
    public String win;

    // number of filled stars as text, null hides the stars
    public String star;

    // estimated percent, 0 means not yet computed
    public int percent;

    // an int as text, higher first when sorting by trust
    public String trust;

    // 1..8, 91..94 select the icon
    public int sport;

    // 0..8: sport when it is 1..8, otherwise 0 (other), set by fillData
    public int sportType;

    // locked chest game
    public boolean obfuscated;

    // first tip of its day
    public boolean showDate;

    // "1" and "3" show the rate panels in the lists
    private String rate = "0";

    public Tip() {
    }

    public Tip(String title, String time, String newLeague, String prediction, String score,
               String odd, String star, String win, boolean obfuscated) {
        this.title = title;
        this.time = time;
        this.newLeague = newLeague;
        this.prediction = prediction;
        this.score = score;
        this.odd = odd;
        this.star = star;
        this.win = win;
        this.obfuscated = obfuscated;
    }

    /**
     * Derives timestamp_day and sportType (and timestamp when the server left it out) from what
     * the server sent. Safe to call more than once.
     */
    public void fillData() {
        try {
            // a date alone parses to the local midnight that starts it
            timestamp_day = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(time.split(" ")[0]).getTime();
        } catch (Exception e) {
        }

        if (timestamp == null) {
            try {
                Date date = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).parse(time);
                timestamp = String.valueOf(date.getTime() / 1000);
            } catch (Exception e) {
                timestamp = String.valueOf(timestamp_day / 1000);
            }
        }

        sportType = (sport >= 1 && sport <= 8) ? sport : 0;
    }

    /**
     * The sorts parse trust as an int: a missing or non-numeric trust is taken from the stars,
     * or 0.
     */
    public void setTrustArtificial() {
        try {
            trust = String.valueOf(Integer.parseInt(trust.trim()));
        } catch (Exception e) {
            try {
                trust = String.valueOf(Integer.parseInt(star.trim()));
            } catch (Exception e2) {
                trust = "0";
            }
        }
    }

    public String getRate() {
        return rate == null ? "0" : rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    /**
     * The odd as a number, without a "push" marker; 0 when it does not parse.
     */
    public float getOdd() {
        try {
            return Float.parseFloat(odd.toLowerCase().replace("push", "").trim());
        } catch (Exception e) {
            return 0f;
        }
    }
}
