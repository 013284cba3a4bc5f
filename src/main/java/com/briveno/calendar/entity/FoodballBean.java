/*
 * Serializable bean for one match: id, date and time strings, group, both teams, venue and score.
 * Nothing is parsed or checked.
 */
package com.briveno.calendar.entity;

import java.io.Serializable;

/**
 * 世界杯一场比赛，字段与 ResponseString.ResWordcupInfo 相同
 */
public class FoodballBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive int, so a match never given an id reads as 0.
	 */
	private int match_id;

	/** 比赛日期 "yyyyMMdd" */
	private String date;

	/** 开赛时间 "HH:mm" */
	private String time;

	/** 1 为淘汰赛 */
	private Integer type;

	private String group_id;

	/** 淘汰赛轮次：0 三四名，1 决赛，2 半决赛，4 四分之一决赛，8 八分之一决赛 */
	private Integer knockout_level;

	private String teamA;

	private String teamB;

	private String location;

	/** 比分 "a:b" */
	private String score;

	public int getMatch_id() {
		return match_id;
	}

	public void setMatch_id(int match_id) {
		this.match_id = match_id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Boxed Integer, so null means the value was never set. Unboxing a null into an int throws
	 * NullPointerException.
	 */
	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	/**
	 * Also boxed, so it can be null, for example when the field was never set.
	 */
	public Integer getKnockout_level() {
		return knockout_level;
	}

	public void setKnockout_level(Integer knockout_level) {
		this.knockout_level = knockout_level;
	}

	public String getTeamA() {
		return teamA;
	}

	public void setTeamA(String teamA) {
		this.teamA = teamA;
	}

	public String getTeamB() {
		return teamB;
	}

	public void setTeamB(String teamB) {
		this.teamB = teamB;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * The score comes back as the stored text; turning it into two numbers is left to the caller.
	 */
	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

}
