package com.lansavo.keepfit.vo;

/*
 * 运动卡路里值对照
 */
public class SportsHeat{
	/**
	 * Both fields are plain ints and default to 0 when unset.
	 */
	public int sportsID;//运动卡路里ID
	public int sportsLeavl;//时间段
}
