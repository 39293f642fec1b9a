/*
 * Converts millisecond durations to an ISO-8601-style string, a {days, hours, minutes} array or a
 * short localized label, and turns days, hours and minutes back into milliseconds. It also
 * measures a schedule's span from its date and time strings and groups ringback tones by primary
 * artist. The splitting helpers share one rule: seconds and minutes wrap at 60, hours at 24, and
 * days are whole 24-hour units with no upper bound. Instance methods are reached through the
 * shared object from getInstance; getScheduleDurationMillis is static.
 */
package app.image.circle;

import android.content.Context;
import android.text.TextUtils;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ScheduleDTO;
import com.vallevel.rbt.du.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DurationFormatter {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static DurationFormatter instance;

    public String formatDuration(long duration) {
        //3 days 22 hours 30 minutes
        //P3DT22H30M0S
        // Time Details
        long seconds = (duration / 1000) % 60;
        long minutes = (duration / (1000 * 60)) % 60;
        long hours = (duration / (1000 * 60 * 60)) % 24;
        // Days come from whole hours: 95 hours gives 3 days and, through the modulo above, 23
        // hours.
        long days = (duration / (1000 * 60 * 60)) / 24;
        String timeDetails = days + ":" + hours + ":" + minutes + ":" + seconds;
        String durationTxt = "P";
        // Seconds are left out and the string always ends in 0S, so 3 days 22 h 30 min 15 s yields
        // P3DT22H30M0S.
        durationTxt += days + "DT" + hours + "H" + minutes + "M" + "0S";
        return durationTxt;
    }

    /**
     * Each tone goes into the list for its primary artist name, keeping input order within that
     * list. A null name is kept as HashMap's null key.
     */
    public HashMap<String, List<RingBackToneDTO>> groupByPrimaryArtist(List<RingBackToneDTO> allRingbackTones) {
        HashMap<String, List<RingBackToneDTO>> groupedByArtists = new HashMap<String, List<RingBackToneDTO>>();

        for (int i = 0; i < allRingbackTones.size(); i++) {
            String key = allRingbackTones.get(i).getPrimaryArtistName();
            RingBackToneDTO value = allRingbackTones.get(i);

            if (!groupedByArtists.containsKey(key)) {
                groupedByArtists.put(key, new ArrayList<RingBackToneDTO>());
            }

            groupedByArtists.get(key).add(value);
        }

        return groupedByArtists;
    }

    /**
     * Order follows HashMap key iteration, not the order in which the tones were grouped.
     */
    public List<String> getArtistNames(HashMap<String, List<RingBackToneDTO>> groupedByArtists) {
        List<String> artists = new ArrayList<>();

        Iterator<String> it = groupedByArtists.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            artists.add(key);
        }

        return artists;
    }

    /**
     * Returns the list stored under selectedArtist, or null if no non-empty key equals it, so an
     * empty or null selectedArtist yields null.
     */
    public List<RingBackToneDTO> getSongsByArtist(HashMap<String, List<RingBackToneDTO>> groupedByArtists, String selectedArtist) {
        List<RingBackToneDTO> songList = null;

        Iterator<String> it = groupedByArtists.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();

            if (!TextUtils.isEmpty(key)) {
                if (key.equals(selectedArtist)) {
                    songList = groupedByArtists.get(selectedArtist);
                }
            }
        }

        return songList;
    }

    /**
     * Same split as formatDuration with seconds dropped, in the {days, hours, minutes} order that
     * TimePickerDialog reads: 93,780,000 ms gives {1, 2, 3}.
     */
    public int[] toDayHourMinute(long duration) {
        // Time Details
        long seconds = (duration / 1000) % 60;
        long minutes = (duration / (1000 * 60)) % 60;
        long hours = (duration / (1000 * 60 * 60)) % 24;
        long days = (duration / (1000 * 60 * 60)) / 24;
        String timeDetails = days + ":" + hours + ":" + minutes + ":" + seconds;
        return new int[]{(int) days, (int) hours, (int) minutes};
    }

    /**
     * Inverse of toDayHourMinute for whole minutes: 1 day, 2 h and 3 min give 86,400,000 +
     * 7,200,000 + 180,000 = 93,780,000. Values are not range-checked, so 25 hours is simply added.
     */
    public long toTotalMillis(long days, long hours, long minutes) {
        long totalMillis = 0l;
        totalMillis += TimeUnit.DAYS.toMillis(days);
        totalMillis += TimeUnit.HOURS.toMillis(hours);
        totalMillis += TimeUnit.MINUTES.toMillis(minutes);
        return totalMillis;
    }

    /**
     * Returns null without a context and an empty string when days, hours and minutes are all
     * zero; seconds never show.
     */
    public String formatDurationText(Context context, long duration) {
        String formattedDuration = null;

        if (context == null)
            return formattedDuration;
        long millis = duration;
        // Time Details
        long seconds = (millis / 1000) % 60;
        long minutes = (millis / (1000 * 60)) % 60;
        long hours = (millis / (1000 * 60 * 60)) % 24;
        long days = (millis / (1000 * 60 * 60)) / 24;
        String timeDetails = days + ":" + hours + ":" + minutes + ":" + seconds;

        String minutesText = context.getResources().getString(R.string.profile_tunes_edit_text_hint_minutes);
        String minuteText = context.getResources().getString(R.string.profile_tunes_edit_text_hint_minute);
        String hoursText = context.getResources().getString(R.string.profile_tunes_edit_text_hint_hours);
        String hourText = context.getResources().getString(R.string.profile_tunes_edit_text_hint_hour);
        String daysText = context.getResources().getString(R.string.profile_tunes_edit_text_hint_days);
        String dayText = context.getResources().getString(R.string.profile_tunes_edit_text_hint_day);
        // Branches go from most to fewest units. Two or more non-zero units use the compact
        // letters: 2 days 0 h 5 min skips the first two tests and gives "2D 5M". Only a lone unit
        // uses the localized word, in the singular when it is 1.
        if (days > 0 && hours > 0 && minutes > 0)
            formattedDuration = days + "D " + hours + "H " + minutes + "M";
        else if (days > 0 && hours > 0)
            formattedDuration = days + "D " + hours + "H";
        else if (days > 0 && minutes > 0)
            formattedDuration = days + "D " + minutes + "M";
        else if (hours > 0 && minutes > 0)
            formattedDuration = hours + "H " + minutes + "M";
        else if (hours > 0)
            formattedDuration = hours == 1 ? hours + " " + hourText : hours + " " + hoursText;
        else if (minutes > 0)
            formattedDuration = minutes == 1 ? minutes + minuteText : minutes + " " + minutesText;
        else if (days > 0)
            formattedDuration = days == 1 ? days + dayText : days + " " + daysText;
        else
            formattedDuration = "";

        return formattedDuration;
    }

    public static DurationFormatter getInstance() {
        if (instance == null) {
            instance = new DurationFormatter();
        }
        return instance;
    }

    /*
     * Get the duration between start and end time in milliseconds
     * */
    public static long getScheduleDurationMillis(ScheduleDTO scheduleDTO) {
        // -1 stands for a null schedule, any empty date or time string, or a parse failure. An end
        // before the start gives some other negative value.
        long durationMills = -1;

        if (scheduleDTO == null)
            return durationMills;

        String startDate = scheduleDTO.getDateRange().getStartDate();
        String endDate = scheduleDTO.getDateRange().getEndDate();
        String startTime = scheduleDTO.getTimeRange().getFromTime();
        String endTime = scheduleDTO.getTimeRange().getToTime();

        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(startTime) &&
                !TextUtils.isEmpty(endDate) && !TextUtils.isEmpty(endTime)) {
            String startDateTime = startDate + " " + startTime;
            String endDateTime = endDate + " " + endTime;

            // Each end is its date and time joined by a space, parsed as yy-MM-dd HH:mm:ss in the
            // default locale and time zone. A start at 08:00:00 and an end at 10:30:00 on the same
            // date give 9,000,000 ms.
            SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.getDefault());
            Date startDateObj;
            Date endDateObj;
            try {
                startDateObj = sdf.parse(startDateTime);
                endDateObj = sdf.parse(endDateTime);
                durationMills = endDateObj.getTime() - startDateObj.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return durationMills;
    }
}
