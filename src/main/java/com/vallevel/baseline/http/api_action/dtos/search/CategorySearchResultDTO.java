package com.vallevel.baseline.http.api_action.dtos.search;

import b.f.d.w.c_2;

/**
 * Holds one result block per category; album, artist or song each stays null unless set, so check
 * each before use.
 */
public class CategorySearchResultDTO {

  @c_2("album")
  public CategoricalSearchItemDTO album;

  @c_2("artist")
  public CategoricalSearchItemDTO artist;

  @c_2("song")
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
