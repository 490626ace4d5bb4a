/*
 * Groups a list of SweepAppointment entries with two long time zone fields. Both longs start at 0,
 * the list stays null until setValue is called, and setValue stores the caller's ArrayList
 * reference without copying.
 */
package com.zalrerix.map.view.map.bean;

import java.util.ArrayList;

public class SweepAppointmentList {
    private long timeZone;
    private long timeZoneSec;
    private ArrayList<SweepAppointment> value;

    public long getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(long timeZone) {
        this.timeZone = timeZone;
    }

    public long getTimeZoneSec() {
        return timeZoneSec;
    }

    public void setTimeZoneSec(long timeZoneSec) {
        this.timeZoneSec = timeZoneSec;
    }

    public ArrayList<SweepAppointment> getValue() {
        return value;
    }

    public void setValue(ArrayList<SweepAppointment> value) {
        this.value = value;
    }
}
