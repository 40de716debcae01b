/*
 * A value holder with no setters. All four values are given to the constructor, which keeps the
 * paragraphs list itself rather than a copy, so later changes to that list show through
 * getParagraphs().
 */
package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;

/**
 * One terms-of-service section from GetGeneralContent: id, title, subtitle and its paragraphs.
 */
public class GeneralContent {

    private String id;
    private String title;
    private String subtitle;
    private ArrayList<Paragraph> paragraphs;

    public GeneralContent(String id, String title, String subtitle, ArrayList<Paragraph> paragraphs) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.paragraphs = paragraphs;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ArrayList<Paragraph> getParagraphs() {
        return paragraphs;
    }
}
