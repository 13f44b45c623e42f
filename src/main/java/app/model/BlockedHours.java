package app.model;

/**
 * A named daily time range, its start and end written "HHMM" (blocked hours, quiet hours).
 */
public class BlockedHours {
    public String name;
    public String start;
    public String end;

    public BlockedHours(String name, String start, String end) {
        this.name = name;
        this.start = start;
        this.end = end;
    }
}
