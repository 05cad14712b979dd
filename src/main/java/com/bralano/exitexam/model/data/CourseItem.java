/*
 * Holds one exam's details as plain text values. Each field is filled by its own setter and read
 * back by its getter.
 */
package com.bralano.exitexam.model.data;

/**
 * One exam of the paid exams list that PaymentInfoFragment shows.
 */
public class CourseItem {
    /**
     * Every field starts as an empty string, so a getter returns null only if a setter was given
     * null.
     */
    private String id = "";
    private String title = "";
    private String subcategory = "";
    private String categoryId = "";
    private String duration = "";
    private String categoryName = "";
    /**
     * The status is kept as the raw text it was set to; no value is checked or converted here.
     */
    private String status = "";

    /**
     * The no-argument constructor leaves every field empty; values are expected to arrive through
     * the setters.
     */
    public CourseItem() {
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

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
