/*
 * Serializable record of one calendar event. Fields stored under a key carry an EventFieldType
 * annotation naming their E_Key and, for int or double values, a DATA_TYPE_ code. The is-methods
 * turn the raw int and double flags into yes or no answers.
 */
package com.briveno.calendar.entity;

import com.briveno.calendar.business.E_Key;
import com.briveno.calendar.business.EventFieldType;

import java.io.Serializable;

public class EventEntity implements Serializable{
	/**
	 * Fixed at 1, so the serialized form keeps the same id when fields are added or removed.
	 */
	private static final long serialVersionUID=1L;
	

	
	/**
	 * Codes given as DataType in the field annotations; INT and DOUBLE are used in this class,
	 * FLOAT is not, and text fields leave DataType out.
	 */
	public static final int DATA_TYPE_STRING=0;
	public static final int DATA_TYPE_FLOAT=1;
	public static final int DATA_TYPE_INT=2;
	public static final int DATA_TYPE_DOUBLE=3;

	@EventFieldType(FieldType=E_Key.Title)
	public String Title;//描述，例如开会，生日等
	@EventFieldType(FieldType=E_Key.Path)
	public String Path;//多媒体文件路径
	@EventFieldType(FieldType=E_Key.Phone)
	public String Phone;//联系电话
	
						/*多媒体文件类型：1为图片，2为音频，3为视频*/
	@EventFieldType(FieldType=E_Key.PathType,DataType=DATA_TYPE_INT)
	public int PathType;

						/*农历时间标志，当此值为非0时，获取时间按农历计算
						*/
	@EventFieldType(FieldType=E_Key.Isnoyear,DataType=DATA_TYPE_INT)
	public int Isnoyear;	
	
						/*生日事件标志，当此值为非0时，该事件为生日事件
						*/
	@EventFieldType(FieldType=E_Key.Birthday,DataType=DATA_TYPE_INT)
	public int Birthday;
	
                        /*纪念日事件标志，当此值为非0时，该事件为纪念日事件*/
	@EventFieldType(FieldType=E_Key.Jnr,DataType=DATA_TYPE_INT)
	public int Jnr;	
	
						/*随手记标志，当值为1时，表示随手记事件
						*/
	@EventFieldType(FieldType=E_Key.Suishouji,DataType=DATA_TYPE_INT)
	public int Suishouji;
	@EventFieldType(FieldType=E_Key.BeforeTime,DataType=DATA_TYPE_INT)
	public int  BeforTime;//提前时间
	@EventFieldType(FieldType=E_Key.Round,DataType=DATA_TYPE_INT)
	public int  Round; //循环周期，例如每天，每月，每年



	/**
	 * Expense and income amounts; isMoney reports true when either is non-zero.
	 */
	@EventFieldType(FieldType=E_Key.OutMoney,DataType=DATA_TYPE_DOUBLE)
	public double OutMoney;
	@EventFieldType(FieldType=E_Key.InMoney,DataType=DATA_TYPE_DOUBLE)
	public double InMoney;
	

	@EventFieldType(FieldType=E_Key.AllDay,DataType=DATA_TYPE_INT)
	public int AllDay;
	
	@EventFieldType(FieldType=E_Key.Place)
	public String Place;
	@EventFieldType(FieldType=E_Key.Descpriton)
	public String Descpriton;
	
	@EventFieldType(FieldType=E_Key.MoneyDesc)
	public String MoneyDesc;
						/*提醒时间*/
	@EventFieldType(FieldType = E_Key.RemindTime)
	public String RemindTime;         
				/*农历提醒时间*/
	@EventFieldType(FieldType=E_Key.LunarRemindTime)
	public String LunarRemindTime;
	
	/**
	 * Int flag annotated with E_Key.IsSync; nothing in this class reads it.
	 */
	@EventFieldType(FieldType=E_Key.IsSync,DataType=DATA_TYPE_INT)
	public int IsSync;


	/**
	 * Id, CreateTime and ModifyTime have no EventFieldType annotation, unlike the fields
	 * above.
	 */
	public int Id;

	

	/**
	 * Unlike Id just above, BackId carries an annotation, so it is stored under the key
	 * E_Key.BackId.
	 */
	@EventFieldType(FieldType=E_Key.BackId,DataType=DATA_TYPE_INT)
	public int BackId;
	public String CreateTime;
	public String ModifyTime;
	
	
	
	/**
	 * Any non-zero value counts: Birthday = 2 or -1 both give true, as does the same test for Jnr
	 * below.
	 */
	public boolean isBirthday() {
		return !(Birthday == 0);
	}
	
	public boolean isJnr() {
		return !(Jnr == 0);
	}
	
	/**
	 * Example: InMoney 0.0 and OutMoney -5.0 give true; -0.0 equals 0.0 in Java, so a negative
	 * zero counts as no amount.
	 */
	public boolean isMoney() {
		return (!(InMoney==0.0))||(!(OutMoney==0.0));
	}
	
	/**
	 * Only exactly 1 counts, unlike isBirthday: Suishouji = 2 gives false.
	 */
	public boolean isSuishouji() {
		return (Suishouji==1);
	}
	
	/**
	 * PathType 1, 2 and 3 map to image, audio and video; 0 or 4 makes all three methods return
	 * false.
	 */
	public boolean isImage() {
		return (PathType==1);
	}
	public boolean isAudio() {
		return (PathType==2);
	}
	public boolean isVedio() {
		return (PathType==3);
	}

	/**
	 * Prints every field, Id and the two time strings included; unset strings appear as "null".
	 */
	@Override
	public String toString() {
		return "EventEntity [Title=" + Title + ", Path=" + Path + ", Phone="
				+ Phone + ", PathType=" + PathType + ", Isnoyear=" + Isnoyear
				+ ", Birthday=" + Birthday + ", Jnr=" + Jnr + ", Suishouji="
				+ Suishouji + ", BeforTime=" + BeforTime + ", Round=" + Round
				+ ", OutMoney=" + OutMoney + ", InMoney=" + InMoney
				+ ", AllDay=" + AllDay + ", Place=" + Place + ", Descpriton="
				+ Descpriton + ", MoneyDesc=" + MoneyDesc + ", RemindTime="
				+ RemindTime + ", LunarRemindTime=" + LunarRemindTime
				+ ", IsSync=" + IsSync + ", Id=" + Id + ", BackId=" + BackId
				+ ", CreateTime=" + CreateTime + ", ModifyTime=" + ModifyTime
				+ "]";
	}

	
	
}
