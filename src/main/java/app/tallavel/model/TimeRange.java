/*
 * Plain mutable pair of long start and end values.
 */
package app.tallavel.model;

public class TimeRange {
    public long start;
    public long end;

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
