/*
 * Pairs a file name with its MD5 string as a plain holder.
 */
package com.zenranex.comm.http.bean;

public class ListBean { 
	public String filename;
	public String md5;
}
