/*
 * Bean for one constellation's reading: name, dates, four int scores, several text parts and a
 * lucky number. Each private field has a plain getter and setter that store and return the value
 * unchanged, and toString prints every field.
 */
package com.briveno.calendar.entity;

/**
 * There is no constructor, so every int starts at 0 and every String at null until its setter
 * runs.
 */
public class ConstellationInfo {
    private String name;//星座的名称
    /**
     * Both the date range and the single date are free text; nothing here parses or checks them.
     */
    private String dateSection;//星座的日期区间
    private String date;//星座的日期
    /**
     * Summary, love, work and wealth are ints while health and negotiation below are strings, so
     * code reading the parts of a reading must treat the two groups differently.
     */
    private int summary;//整体运势
    private int love;//爱情
    private int work;//工作
    private int wealth;//财富
    private String health;//健康
    private String negotiation;//商谈
    private String color;//颜色
    /**
     * Starts at 0 when unset, so a missing lucky number cannot be told apart from a real 0.
     */
    private int luckyNumber;//数字
    private String compatibility;//速配
    private String description;//简述
    
    
    
    
    public String getName() {
        return name;
    }
    /**
     * Setters assign without checks; passing null clears a text field, and any int, negative
     * included, is accepted for the scores.
     */
    public void setName(String name) {
        this.name = name;
    }
    public String getDateSection() {
        return dateSection;
    }
    public void setDateSection(String dateSection) {
        this.dateSection = dateSection;
    }
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public int getSummary() {
        return summary;
    }
    public void setSummary(int summary) {
        this.summary = summary;
    }
    public int getLove() {
        return love;
    }
    public void setLove(int love) {
        this.love = love;
    }
    public int getWork() {
        return work;
    }
    public void setWork(int work) {
        this.work = work;
    }
    public int getWealth() {
        return wealth;
    }
    public void setWealth(int wealth) {
        this.wealth = wealth;
    }
    public String getHealth() {
        return health;
    }
    public void setHealth(String health) {
        this.health = health;
    }
    public String getNegotiation() {
        return negotiation;
    }
    public void setNegotiation(String negotiation) {
        this.negotiation = negotiation;
    }
    public String getColor() {
        return color;
    }
    public void setColor(String color) {
        this.color = color;
    }
    public int getLuckyNumber() {
        return luckyNumber;
    }
    public void setLuckyNumber(int luckyNumber) {
        this.luckyNumber = luckyNumber;
    }
    public String getCompatibility() {
        return compatibility;
    }
    public void setCompatibility(String compatibility) {
        this.compatibility = compatibility;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    /**
     * String concatenation prints unset text fields as "null", e.g. name=null, so this output can
     * show which setters never ran.
     */
    @Override
    public String toString() {
        return "ConstellationInfo [name=" + name + ", dateSection="
                + dateSection + ", date=" + date + ", summary=" + summary
                + ", love=" + love + ", work=" + work + ", wealth=" + wealth
                + ", health=" + health + ", negotiation=" + negotiation
                + ", color=" + color + ", luckyNumber=" + luckyNumber
                + ", compatibility=" + compatibility + ", description="
                + description + "]";
    }
    
    
    
    
    

}
