/*
 * Holds one server list row in a single class that covers three kinds of item. Only the fields for
 * the kind in use are filled through setters; the rest keep their defaults. Text fields start as
 * an empty string, and the numeric-looking ones (level, question and sub counts, cost) start as
 * the text "0". Both flags start as false.
 */
package com.bralano.exitexam.model.data;

/**
 * One row of a server list: a notification (title, message, date, image), a learning chapter
 * (title, message, video, pdf, status) or a home-screen category (title, image, levels, counts,
 * price and whether the user has unlocked it).
 */
public class NotificationItem {
    /**
     * The shared fields below apply to all three kinds of row: notification, chapter and category.
     */
    private String id = "";
    private String title = "";
    private String message = "";
    private String image = "";
    private String date = "";
    /**
     * This flag has a getter but no setter here, so it keeps its default of false.
     */
    private boolean highlighted;

    // learning chapter fields
    private String videoId = "";
    /**
     * The video id and PDF name are kept exactly as given, with no check of their form.
     */
    private String pdfFile = "";
    private String status = "";

    // category fields
    private String maxLevel = "0";
    /**
     * Counts and cost are stored as text, so any arithmetic has to parse them first; the default
     * "0" parses as zero.
     */
    private String questionCount = "0";
    private String subCount = "0";
    private String cost = "0";
    /**
     * Unlike the other category fields, the price type defaults to an empty string rather than
     * "0".
     */
    private String priceType = "";
    /**
     * Starts as false, so a category counts as locked until setUnlocked(true) is called.
     */
    private boolean unlocked;

    /**
     * A new item has every field at its default until the setters fill in the ones its kind uses.
     */
    public NotificationItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getPdfFile() {
        return pdfFile;
    }

    public void setPdfFile(String pdfFile) {
        this.pdfFile = pdfFile;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(String maxLevel) {
        this.maxLevel = maxLevel;
    }

    public String getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(String questionCount) {
        this.questionCount = questionCount;
    }

    public String getSubCount() {
        return subCount;
    }

    public void setSubCount(String subCount) {
        this.subCount = subCount;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
