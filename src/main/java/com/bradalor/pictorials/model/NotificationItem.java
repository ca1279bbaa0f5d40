/*
 * Plain Gson-mapped holder for the article, pictorial and notify_at values of a notification, each
 * kept as a string.
 */
package com.bradalor.pictorials.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationItem {
    @Expose
    @SerializedName("article")
    private String article;
    @Expose
    @SerializedName("pictorial")
    private String pictorial;
    /**
     * Stored as the raw JSON string; nothing in this class parses it as a time.
     */
    @Expose
    @SerializedName("notify_at")
    private String notifyAt;

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getPictorial() {
        return pictorial;
    }

    public void setPictorial(String pictorial) {
        this.pictorial = pictorial;
    }

    public String getNotifyAt() {
        return notifyAt;
    }

    public void setNotifyAt(String notifyAt) {
        this.notifyAt = notifyAt;
    }
}
