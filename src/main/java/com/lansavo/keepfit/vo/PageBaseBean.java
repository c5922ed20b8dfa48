/*
 * Abstract base that adds a page count to BaseBean's code and tip. Subclasses must still implement
 * setJson.
 */
package com.lansavo.keepfit.vo;

public abstract class PageBaseBean extends BaseBean{

	private static final long serialVersionUID = 1L;
	public int pageCount;//页码数
	
	
	public PageBaseBean() {
		super();
	}
	public PageBaseBean(String code, String tip,int pageCount) {
		super(code, tip);
		this.pageCount = pageCount;
	}
	
	
	
}
