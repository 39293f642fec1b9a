package app.prefs;

public class Constants {

    /**
     * Items asked for in the first page of a chart. App config replaces it with the store's
     * maximum items per chart.
     */
    public static int defaultSize = 32;
}
