/*
 * Holds the data for one news feed entry. Every value is set once in the constructor and can then
 * only be read through its getter.
 */
package com.ws.gpllive.fragments.news.childfragments.news;

public class NewsFeedItemObject {

    /**
     * There are no setters, so an item never changes after it is built.
     */
    private int layoutType;
    private String imgURL;
    private String title;
    private String date;
    private String categoryId;
    /**
     * The category name is stored next to categoryId, matching the id and name pair that each
     * NewsFragment tab is built from.
     */
    private String category;
    private String subTitle;
    private String content;

    /**
     * The arguments are matched by position. Seven of them are Strings, so passing them in the
     * wrong order still compiles but puts the values in the wrong fields.
     */
    public NewsFeedItemObject(int layoutType, String imgURL, String title, String date, String categoryId, String category, String subTitle, String content) {
        this.layoutType = layoutType;
        this.imgURL = imgURL;
        this.title = title;
        this.date = date;
        this.categoryId = categoryId;
        this.category = category;
        this.subTitle = subTitle;
        this.content = content;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public String getImgURL() {
        return imgURL;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategory() {
        return category;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getContent() {
        return content;
    }
}
