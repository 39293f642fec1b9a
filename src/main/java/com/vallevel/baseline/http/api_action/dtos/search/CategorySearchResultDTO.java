/*
 * Groups search results by category: Gson fills album, artist and song from the matching JSON
 * keys, each with its own page of items and counts. A category missing from the JSON leaves its
 * field null.
 */
package com.vallevel.baseline.http.api_action.dtos.search;

import com.google.gson.annotations.SerializedName;

public class CategorySearchResultDTO {

  @SerializedName("album")
  public CategoricalSearchItemDTO album;

  @SerializedName("artist")
  public CategoricalSearchItemDTO artist;

  @SerializedName("song")
  public CategoricalSearchItemDTO song;

  public CategoricalSearchItemDTO getAlbum() {
    return album;
  }

  public CategoricalSearchItemDTO getArtist() {
    return artist;
  }

  public CategoricalSearchItemDTO getSong() {
    return song;
  }

  public void setAlbum(CategoricalSearchItemDTO album) {
    this.album = album;
  }

  public void setArtist(CategoricalSearchItemDTO artist) {
    this.artist = artist;
  }

  public void setSong(CategoricalSearchItemDTO song) {
    this.song = song;
  }
}
