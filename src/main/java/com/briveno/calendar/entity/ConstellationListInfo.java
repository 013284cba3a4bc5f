/*
 * Process-wide holder for today's and tomorrow's ConstellationInfo lists, reached through a lazily
 * created single instance. Callers set the lists through it and read them back later, all through
 * the same object.
 */
package com.briveno.calendar.entity;

import java.util.List;

public class ConstellationListInfo {
    private List<ConstellationInfo> Today;
    private List<ConstellationInfo> Tomorrow;
    
    /**
     * Stays null until the first getInstance call creates the object.
     */
    private static ConstellationListInfo listInfo = null;

    /**
     * The outer null check skips the lock once the instance exists; the inner check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static ConstellationListInfo getInstance() {
        if (listInfo == null) {
            synchronized (ConstellationListInfo.class) {
                if (listInfo == null) {
                    listInfo = new ConstellationListInfo();
                }
            }
        }
        return listInfo;
    }
    
    /**
     * Returns the stored list object itself, null until set, so changes made through it are seen
     * by every holder of the instance.
     */
    public List<ConstellationInfo> getToday() {
        return Today;
    }

    public void setToday(List<ConstellationInfo> today) {
        Today = today;
    }

    public List<ConstellationInfo> getTomorrow() {
        return Tomorrow;
    }

    public void setTomorrow(List<ConstellationInfo> tomorrow) {
        Tomorrow = tomorrow;
    }

    @Override
    public String toString() {
        return "ConstellationListInfo [Today=" + Today + ", Tomorrow="
                + Tomorrow + "]";
    }
    
    
}
