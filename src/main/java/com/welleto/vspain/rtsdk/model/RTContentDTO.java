/*
 * Carries one content item's metadata, playback range, media and artwork locations and download
 * state, as public fields with matching accessors. Implementing Serializable lets the whole object
 * go into an Intent extra or an object stream. No method checks or links the fields, so callers
 * must keep them consistent.
 */
package com.welleto.vspain.rtsdk.model;

import java.io.Serializable;

/**
 * This is data transfer class(DTO). This serves as data holder object.
 */
public class RTContentDTO implements Serializable{

    /**
     * Static, so it is not part of the serialized form.
     */
    public final static String TAG = RTContentDTO.class.getSimpleName();
    /**
     * Defaults to 0 until setId is called.
     */
    public int id;
    public String contentName;
    public String contentId;
    public String artistName;
    public String genreName;
    public String genreId;
    /**
     * Exposed through getContentTpe and setContentTpe with the same spelling.
     */
    public String contentTpe;
    public String artworkPath;
    /**
     * startTime and endTime are plain ints that default to 0; nothing here enforces that start
     * comes before end.
     */
    public int startTime;
    public int endTime;
    public String ringToneMediaPath;
    /**
     * The initializer matches the Java default. The field is read through isDownloaded() and
     * written through setDownloaded().
     */
    public boolean isDownloaded = false;
    /**
     * Free-form text kept apart from isDownloaded; no code here keeps the two in step.
     */
    public String downloadStatus;
    public String vrbtStreamingURL;
    public String albumName;
    public String downloadURL;
    /**
     * Separate from artworkPath and ringToneMediaPath; setting one pair leaves the other
     * unchanged.
     */
    public String downloadedArtworkPath;
    public String downloadedContentPath;
    public String mediaType;

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String rtURL) {
        this.downloadURL = rtURL;
    }

    public int getId() {
        return id;
    }

    public String getContentName() {
        return contentName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getGenreName() {
        return genreName;
    }

    public String getContentTpe() {
        return contentTpe;
    }

    public String getArtworkPath() {
        return artworkPath;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getRingToneMediaPath() {
        return ringToneMediaPath;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getGenreId() {
        return genreId;
    }

    public void setGenreId(String genreId) {
        this.genreId = genreId;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setGenreName(String genreName) {
        this.genreName = genreName;
    }

    public void setContentTpe(String contentTpe) {
        this.contentTpe = contentTpe;
    }

    public void setArtworkPath(String artworkPath) {
        this.artworkPath = artworkPath;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setRingToneMediaPath(String ringToneMediaPath) {
        this.ringToneMediaPath = ringToneMediaPath;
    }

    /**
     * The method shares the field's name, which Java allows; inside this class the bare name
     * isDownloaded without parentheses resolves to the field.
     */
    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public String getVrbtStreamingURL() {
        return vrbtStreamingURL;
    }

    public void setVrbtStreamingURL(String vrbtStreamingURL) {
        this.vrbtStreamingURL = vrbtStreamingURL;
    }

    public String getDownloadedArtworkPath() {
        return downloadedArtworkPath;
    }

    public void setDownloadedArtworkPath(String downloadedArtworkPath) {
        this.downloadedArtworkPath = downloadedArtworkPath;
    }

    public String getDownloadedContentPath() {
        return downloadedContentPath;
    }

    public void setDownloadedContentPath(String downloadedContentPath) {
        this.downloadedContentPath = downloadedContentPath;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }
}
