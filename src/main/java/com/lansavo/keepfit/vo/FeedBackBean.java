/*
 * Declares an empty class that holds no fields or methods.
 */
package com.lansavo.keepfit.vo;

public class FeedBackBean {
}
