/*
 * One reading's id, name and video list, which V2SimpleBook.getBulletList walks to tag each video
 * with this reading's id and name.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.List;

public class V2SimpleBookReadingGroup {
    private int readingId;
    private String readingName;
    /**
     * Null until setVideos is called, and getBulletList iterates it directly.
     */
    private List<V2SimpleVideo> videos;

    public int getReadingId() {
        return readingId;
    }

    public String getReadingName() {
        return readingName;
    }

    public List<V2SimpleVideo> getVideos() {
        return videos;
    }

    public void setReadingId(int readingId) {
        this.readingId = readingId;
    }

    public void setReadingName(String readingName) {
        this.readingName = readingName;
    }

    public void setVideos(List<V2SimpleVideo> videos) {
        this.videos = videos;
    }
}
