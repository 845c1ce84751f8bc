/*
 * Plain holder for one cover entry: id, title, image link and duration, all package-private
 * fields.
 */
package com.norvivel.earnshot;

public class CoverModel {
    String id, title, link;
    int duration;

    public CoverModel(String id, String title, String link, int duration) {
        this.id = id;
        this.title = title;
        this.link = link;
        this.duration = duration;
    }
}
