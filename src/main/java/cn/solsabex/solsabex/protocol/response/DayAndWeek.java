/*
 * Holds the week reply from get_week_index: the weekday, the week's bounds, the current and
 * previous year and week, and the server time. It implements Serializable, so an instance can
 * travel through Java object serialization.
 */
package cn.solsabex.solsabex.protocol.response;

import java.io.Serializable;

public class DayAndWeek implements Serializable{

    /**
     * Every field is an int, so server_time and the dates hold whole numbers up to 2147483647;
     * with no serialVersionUID declared, adding or removing a field changes the computed one.
     */
    private int day_in_week;
    private int start_date;
    private int finish_date;
    private int year;
    private int week;
    private int prev_year;
    private int prev_week;
    private int server_time;


    public int getDay_in_week() {
        return day_in_week;
    }

    public void setDay_in_week(int day_in_week) {
        this.day_in_week = day_in_week;
    }

    public int getStart_date() {
        return start_date;
    }

    public void setStart_date(int start_date) {
        this.start_date = start_date;
    }

    public int getFinish_date() {
        return finish_date;
    }

    public void setFinish_date(int finish_date) {
        this.finish_date = finish_date;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getPrev_year() {
        return prev_year;
    }

    public void setPrev_year(int prev_year) {
        this.prev_year = prev_year;
    }

    public int getPrev_week() {
        return prev_week;
    }

    public void setPrev_week(int prev_week) {
        this.prev_week = prev_week;
    }

    public int getServer_time() {
        return server_time;
    }

    public void setServer_time(int server_time) {
        this.server_time = server_time;
    }
}
