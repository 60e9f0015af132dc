package com.nordaza.code.model.entity;

/**
 * What is handed to ShareHelper for one share: the title, text and image shown, the link opened,
 * and the site it is credited to.
 */
public class ShareEntity {
    /**
     * This class is not a BaseModel, so it is not Serializable. It cannot go into an extra as it
     * stands.
     */
    public String title = "";
    public String text = "";
    public String imageUrl = "";
    public String url = "";
    public String titleUrl = "";
    public String site = "";
    public String siteUrl = "";
    public String venueName = "";
}
