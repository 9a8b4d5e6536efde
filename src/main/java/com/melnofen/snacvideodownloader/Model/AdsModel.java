/*
 * Holds the text, image and folder values of one ad, split into online and offline variants, all
 * set at once through the eleven-argument constructor. Most fields are package-private, so code in
 * this package can read them directly; only id is private. Every value except id is a String,
 * including file_size.
 */
package com.melnofen.snacvideodownloader.Model;

public class AdsModel {
    private int id;
    String offline_banner;
    String online_banner;
    String file_size;
    String online_text;
    String offline_app_icon;
    String offline_text;
    String offline_folder_name;
    public String getFile_title() {
        return file_title;
    }

    public void setFile_title(String file_title) {
        this.file_title = file_title;
    }

    public String getOnline_banner() {
        return online_banner;
    }

    /**
     * Returns online_banner_app_Icon, which differs from online_app_Icon and has no setter, so
     * only the constructor sets it.
     */
    public String getOnline_banner_app_icon() {
        return online_banner_app_Icon;
    }

    public void setOnline_banner(String online_banner) {
        this.online_banner = online_banner;
    }

    public String getOnline_text() {
        return online_text;
    }

    public void setOnline_text(String online_text) {
        this.online_text = online_text;
    }

    public String getOffline_banner() {
        return offline_banner;
    }

    public void setOffline_banner(String offline_banner) {
        this.offline_banner = offline_banner;
    }

    public String getOffline_app_icon() {
        return offline_app_icon;
    }

    public void setOffline_app_icon(String offline_app_icon) {
        this.offline_app_icon = offline_app_icon;
    }

    public String getOffline_text() {
        return offline_text;
    }

    public void setOffline_text(String offline_text) {
        this.offline_text = offline_text;
    }

    public String getOffline_folder_name() {
        return offline_folder_name;
    }

    public void setOffline_folder_name(String offline_folder_name) {
        this.offline_folder_name = offline_folder_name;
    }

    /**
     * These fields are declared after the methods that use them; Java allows this, since field
     * order does not affect member access.
     */
    String file_title;
    String online_app_Icon;
    String online_banner_app_Icon;

    /**
     * Parameters follow this order, not the field order: file_title is second, file_size fourth,
     * and the last argument fills online_banner_app_Icon. Since ten are Strings, a swapped
     * argument still compiles and lands in the wrong field.
     */
    public AdsModel(int id, String file_title, String online_app_Icon, String file_size, String online_banner, String online_text, String offline_banner, String offline_app_icon, String offline_text, String offline_folder_name, String online_Banner_app_Icon) {
        this.id = id;
        this.file_title = file_title;
        this.online_app_Icon = online_app_Icon;
        this.file_size = file_size;
        this.online_banner = online_banner;
        this.online_text = online_text;
        this.offline_banner = offline_banner;
        this.offline_app_icon = offline_app_icon;
        this.offline_text = offline_text;
        this.offline_folder_name = offline_folder_name;
        this.online_banner_app_Icon = online_Banner_app_Icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOnline_app_Icon() {
        return online_app_Icon;
    }

    public void setOnline_app_Icon(String online_app_Icon) {
        this.online_app_Icon = online_app_Icon;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }


}
