package com.valleto.classes.valleto.model;

/**
 * One page of the introduction slides: title, subtitle and a drawable resource id.
 */
public class SplashModel {
    private String title;
    private String subTitle;
    private int imageResoure;

    public SplashModel(String title, String subTitle, int imageResoure) {
        this.title = title;
        this.subTitle = subTitle;
        this.imageResoure = imageResoure;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getImageResoure() {
        return imageResoure;
    }
}
