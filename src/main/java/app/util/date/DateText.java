/*
 * Holds one mutable string given at construction.
 */
package app.util.date;

public class DateText{
    public String text;
    
    public DateText(String text) {
        this.text = text;
    }

}
