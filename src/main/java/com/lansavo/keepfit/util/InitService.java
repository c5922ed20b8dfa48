/*
 * Declares the findView and setListener callbacks that implementers must provide.
 */
package com.lansavo.keepfit.util;

public interface InitService {

	public void findView();
	
	public void setListener();
}
