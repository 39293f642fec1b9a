/*
 * One page of a song listing mapped by Gson, with tones and charts split into ordinary and
 * downloaded lists, plus paging numbers. Every field has a setter, so code can build or adjust a
 * page after parsing.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class ListOfSongsResponseDTO implements Serializable {
    /**
     * Each of the four lists stays null, not empty, when its key is missing from the JSON, so
     * readers must check before iterating.
     */
    @SerializedName("ringback_tones")
    public List<RingBackToneDTO> ringBackToneDTOS;
    @SerializedName("charts")
    public List<ChartItemDTO> chartItemDTO;
    @SerializedName("downloaded_ringback_tones")
    public List<RingBackToneDTO> downloadedRingBackToneDTOS;
    @SerializedName("downloaded_charts")
    public List<ChartItemDTO> downloadedChartItemDTO;
    /**
     * The three paging ints default to 0 when their keys are absent, so a missing total reads the
     * same as an empty listing.
     */
    @SerializedName("total_item_count")
    public int totalItemCount;
    @SerializedName("offset")
    public int offset;
    @SerializedName("size")
    public int size;

    public List<RingBackToneDTO> getRingBackToneDTOS() {
        return ringBackToneDTOS;
    }

    public void setRingBackToneDTOS(List<RingBackToneDTO> ringBackToneDTOS) {
        this.ringBackToneDTOS = ringBackToneDTOS;
    }

    public List<ChartItemDTO> getChartItemDTO() {
        return chartItemDTO;
    }

    public void setChartItemDTO(List<ChartItemDTO> chartItemDTO) {
        this.chartItemDTO = chartItemDTO;
    }

    public List<RingBackToneDTO> getDownloadedRingBackToneDTOS() {
        return downloadedRingBackToneDTOS;
    }

    public void setDownloadedRingBackToneDTOS(List<RingBackToneDTO> downloadedRingBackToneDTOS) {
        this.downloadedRingBackToneDTOS = downloadedRingBackToneDTOS;
    }

    public List<ChartItemDTO> getDownloadedChartItemDTO() {
        return downloadedChartItemDTO;
    }

    public void setDownloadedChartItemDTO(List<ChartItemDTO> downloadedChartItemDTO) {
        this.downloadedChartItemDTO = downloadedChartItemDTO;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
