/*
 * Base for response parsers: subclasses must supply parseJSON, and may override parseXml, whose
 * default returns an empty string.
 */
package com.zenranex.comm.http.parser;

import java.io.InputStream;

import org.json.JSONException;

/**
 * 请求的解析基类
 * 
 * @param <T>
 */
public abstract class BaseParser<T> {

	public abstract <T> T parseJSON(String json) throws JSONException;

	public String parseXml(InputStream is) {

		return "";
	}

	public static final String MSG = "msg";
	public static final String ERROR = "error";
}
