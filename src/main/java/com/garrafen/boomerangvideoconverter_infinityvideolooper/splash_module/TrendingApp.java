package com.garrafen.boomerangvideoconverter_infinityvideolooper.splash_module;

/**
 * One entry of the trending apps list: its name, store link and icon address.
 */
public class TrendingApp {
    String name;
    String url;
    String img;

    public TrendingApp(String name, String url, String img) {
        this.name = name;
        this.url = url;
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }
}
