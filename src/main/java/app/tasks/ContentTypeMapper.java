package app.tasks;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.EMode;

/**
 * The content type path segment for a tone: stations as rbtstation (the form the store expects),
 * shuffle lists, charts and songs as themselves, and every other tone as ringback.
 */
public class ContentTypeMapper {

    public static EMode getContentType(RingBackToneDTO dto) {
        String type = dto != null ? dto.getType() : null;
        if (type == null) {
            return EMode.RINGBACK;
        }
        if (EMode.RINGBACK_STATION.value().equalsIgnoreCase(type) || EMode.RBTSTATION.value().equalsIgnoreCase(type)) {
            return EMode.RBTSTATION;
        }
        if (EMode.SHUFFLE_LIST.value().equalsIgnoreCase(type)) {
            return EMode.SHUFFLE_LIST;
        }
        if (EMode.CHART.value().equalsIgnoreCase(type)) {
            return EMode.CHART;
        }
        if (EMode.SONG.value().equalsIgnoreCase(type)) {
            return EMode.SONG;
        }
        return EMode.RINGBACK;
    }
}
