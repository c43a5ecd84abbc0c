/*
 * Reads an XML server list with Android's pull parser and returns one game URL from it. Each
 * GameUrls start tag begins a fresh list, and the text of each GameUrl tag is appended to it. The
 * method then picks a fixed position from the collected list, or returns an empty string if there
 * is none.
 */
package com.zenranex.comm.http.parser;

import android.util.Xml;

import com.zenranex.comm.http.bean.URLConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 服务器信息xml解析类
 * 
 */

public class ServerInfoXmlParser<T> extends BaseParser<T> {

	@Override
	public String parseXml(InputStream is) {
		URLConfig urlConfig = null;
		List<String> gameurls = null;

		// 获取XmlPullParser的实例
		XmlPullParser parser = Xml.newPullParser();
		// Any exception is printed and stops the walk; the URLs gathered up to that point are
		// still used for the result below.
		try {
			parser.setInput(is, "UTF-8");
			// 获取事件的类型
			int eventType = parser.getEventType();
			String name;
			// 从头遍历xml直至文档结束
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// 文档开始事件。可以进行数据初始化处理。
					urlConfig = new URLConfig();
					break;
				case XmlPullParser.START_TAG:// 获取一个开始节点的名字
					name = parser.getName();
					if ("GameUrls".equalsIgnoreCase(name)) {
						gameurls = new ArrayList<String>();
					} else if ("GameUrl".equalsIgnoreCase(name)) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the next() call at the bottom of the loop moves past it.
						String url = parser.nextText();
						gameurls.add(url);
					}

					break;
				case XmlPullParser.END_TAG:// 获取结束节点的名字
					name = parser.getName();
					if ("GameUrls".equalsIgnoreCase(name)) {
					} else if ("GameUrl".equalsIgnoreCase(name)) {
					}
					break;
				}
				// 如果xml没有结束，则导航到下一个节点
				eventType = parser.next();

			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 目前只要读取16服务器就好了
		if (null != gameurls && gameurls.size() > 16) {
			return gameurls.get(16);
		} else {
			return "";
		}
	}

	@Override
	public <T> T parseJSON(String json) throws JSONException {
		return null;
	}

}
