package com.prilatec.prilatec.object;

/**
 * A home-screen slide. kind "slideshow" opens as a slide, any other kind as a promo. is_splash
 * and image_splash come from the prefetch data and are kept as they are.
 */
public class Slideshow {

    private String image;
    private String kind;
    private String en_title;
    private String in_title;
    private String en_description;
    private String in_description;
    private String is_splash;
    private String image_splash;

    public Slideshow(String image, String kind, String en_title, String in_title, String en_description, String in_description, String is_splash, String image_splash) {
        this.image = image;
        this.kind = kind;
        this.en_title = en_title;
        this.in_title = in_title;
        this.en_description = en_description;
        this.in_description = in_description;
        this.is_splash = is_splash;
        this.image_splash = image_splash;
    }

    public String getImage() {
        return image;
    }

    public String getKind() {
        return kind;
    }

    public String getEnTitle() {
        return en_title;
    }

    public String getInTitle() {
        return in_title;
    }

    public String getEnDescription() {
        return en_description;
    }

    public String getInDescription() {
        return in_description;
    }
}
