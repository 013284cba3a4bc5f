package com.briveno.calendar.business;

/**
 * 各类日程字段
 */
public enum E_Key {
	/**
	 * Each key has an explicit number from 1 to 20, so reordering the constants leaves it
	 * unchanged, unlike ordinal().
	 */
	Title(1), // (String) 标题
	Path(2), // (String) 文件路径
	PathType(3), // (String) 文件类型 0 空 1照片 2视频 3音频 4文本
	OutMoney(4), // (Long) 支出 单位 分
	InMoney(5), // (long) 收入 单位 分
	AllDay(6), // (boolean)
	Place(7), // (String) 地点
	Descpriton(8), // (String) 备注
	MoneyDesc(9), // (String) 说故事
	RemindTime(10), // (String) 提醒日期yyyy-mm-dd hh:mm 没有为 null
	BeforeTime(11), // (String) 提醒时间 TIME,提前多长时间提醒，单位：秒。0表示事件开始或结束时提醒
	Round(12), // (int) 0: 不重复 1：每天 2：每周 3 每两周 4 每月 5 每年
	Phone(13), // (String)
	Birthday(14), // (int)
	Jnr(15), // (String)
	Isnoyear(16),
	IsSync(17),
	BackId(18),
	LunarRemindTime(19), // (String) 提醒时间(农历)
	Suishouji(20);

	public int	number;

	private E_Key(int n) {
		this.number = n;
	}
}
