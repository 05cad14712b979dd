package com.bralano.exitexam.model.data;

/**
 * One home-screen slide, read by Gson from the server's slider.json list.
 */
public class SliderItem {
    private String title;
    private String image;

    public SliderItem() {
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
