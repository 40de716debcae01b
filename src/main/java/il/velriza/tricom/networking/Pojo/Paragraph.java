/*
 * A value holder with no setters, set once through its constructor; it keeps the given boldWords
 * list itself rather than a copy.
 */
package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;

/**
 * One paragraph of a terms-of-service section: title, subtitle, text and the words shown in bold.
 */
public class Paragraph {

    private String title;
    private String subtitle;
    private String content;
    /**
     * Stores only the words, with no offsets into content.
     */
    private ArrayList<String> boldWords;

    public Paragraph(String title, String subtitle, String content, ArrayList<String> boldWords) {
        this.title = title;
        this.subtitle = subtitle;
        this.content = content;
        this.boldWords = boldWords;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<String> getBoldWords() {
        return boldWords;
    }
}
