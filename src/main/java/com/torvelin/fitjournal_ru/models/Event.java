package com.torvelin.fitjournal_ru.models;

/**
 * One entry of a day's log: type is "workout" or "measurement"; for a measurement the name holds
 * the measured part and the comment its value.
 */
public class Event {

    private String type;
    private String name;
    private String comment;
    private String time;

    public Event(String type, String name, String comment, String time) {
        this.type = type;
        this.name = name;
        this.comment = comment;
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public String getTime() {
        return time;
    }
}
