/*
 * Keeps feed items in one private file as a single serialized list and sorts them by date.
 * getStoredFeeds reads the whole list back and falls back to an empty list on any failure.
 * storeFeeds replaces the file with the given list, so callers load, change and store the full
 * list each time.
 */
package com.milario.prilelix;

import android.content.Context;

import com.milario.prilelix.common.PrileLixProperties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A feed item that is stored as part of a whole serialized list in a private file. Items order by
 * their date string parsed with PrileLixProperties.dateFormat. No serialVersionUID is declared,
 * so changing the fields can make an existing file unreadable, and it then loads as an empty list.
 */
class Feed implements Serializable, Comparable<Feed> {
    private String date;
    private String content;
    private String url;
    private String title;
    private String html;
    private String uuid;

    /**
     * Private app file holding the whole list; each store overwrites it.
     */
    private static final String feedsFileName = "feeds.list";

    /**
     * Any failure, including a missing file, a changed class or a wrongly typed stored object, is
     * printed and gives an empty list instead of an exception.
     */
    public static List<Feed> getStoredFeeds(Context context) {
        List<Feed> feeds = new ArrayList<Feed>();
        FileInputStream fis = null;

        try {
            fis = context.openFileInput(feedsFileName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // The cast is unchecked: it confirms only that the stored object is a List, not the
            // type of its elements.
            feeds = (List<Feed>) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return feeds;
    }

    /**
     * Failures are printed and swallowed, so a caller cannot tell whether the write happened.
     */
    public static void storeFeeds(List<Feed> feeds, Context context) {
        try {
            // MODE_PRIVATE replaces any earlier contents instead of appending to them.
            ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput(feedsFileName, Context.MODE_PRIVATE));
            oos.writeObject(feeds);
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int compareTo(Feed another) {
        // A null date or one that does not match the shared format makes the comparison return 0,
        // so such an item ties with whatever it is compared to.
        try {
            SimpleDateFormat dateFormat = PrileLixProperties.dateFormat;
            // Compares the parsed instants, so an ascending sort puts the oldest item first.
            return dateFormat.parse(getDate()).compareTo(dateFormat.parse(another.getDate()));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public String getContent() {
        return content;
    }
    public String getDate() {
        return date;
    }
    public String getHtml() {
        return html;
    }
    public String getTitle() {
        return title;
    }
    public String getUUID() {
        return uuid;
    }
    public String getUrl() {
        return url;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public void setHtml(String html) {
        this.html = html;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setUUID(String uuid) {
        this.uuid = uuid;
    }
    public void setUrl(String url) {
        this.url = url;
    }
}
