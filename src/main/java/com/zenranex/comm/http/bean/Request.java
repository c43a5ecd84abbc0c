/*
 * Mutable holder for one HTTP request: its type string, URL, token, GET or POST parameters, the
 * parser to apply to the response, and the file or picture names used for uploads and downloads.
 * All fields are public and set directly.
 */
package com.zenranex.comm.http.bean;

import com.zenranex.comm.http.parser.BaseParser;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 请求Bean
 */

public class Request {

    // 请求的类型
    public static final String GET = "get";
    public static final String RAW_GET = "raw_get";
    public static final String POST = "post";
    public static final String UPLOADPIC = "uploadpic";
    public static final String DOWNLOADFILE = "downloadfile";
    public String requestType;

    public String newmd5;

    public String status;

    public String url;

    // 解析json的解析类
    public BaseParser<?> jsonParser;

    public String access_tokenString;

    // get请求传过来的参数 拼接好的
    public String paramsString;

    // post请求传过来的参数
    public ArrayList<BasicNameValuePair> localArrayList;

    public String filePath;

    public String fileName;

    public String picPath;
    public String picName;
}
