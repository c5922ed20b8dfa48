/*
 * Fixed settings for a two-column waterfall picture view: the page size, the total cap, the
 * Handler message id and a 200 ms delay.
 */
package com.lansavo.keepfit.waterfall;

public class Constants {

	/**
	 * 每一页展示30个图片
	 */
	public static final int PICTURE_COUNT_PER_LOAD = 30;
	/**
	 * 总共加载10000个图片
	 */
	public static final int PICTURE_TOTAL_COUNT = 10000;
	/**
	 * 瀑布流的列数为2
	 */
	public static final int COLUMN_COUNT = 2;
	/**
	 * Handler消息标识
	 */
	public static final int HANDLER_WHAT = 1;

	/**
	 * 主线程延迟200ms
	 */
	public static final int MESSAGE_DELAY = 200;

}
