/*
 * Same JSON shape as ListOfSongsResponseDTO, kept as its own type for purchased songs.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ListOfPurchasedSongsResponseDTO extends ListOfSongsResponseDTO implements Serializable {
}
