/*
 * Two separate helpers for template XML: one fetches text from a URL, the other parses a stream
 * into a DOM Document. They do not call each other, so a caller holding the fetched string must
 * wrap it in a stream before parsing.
 */
package com.elnetro.peng.style;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * 读取模板配置 XML.
 */
public class XMLfunctions {

	/**
	 * 解析并关闭输入流; 格式错误也作为 IOException 抛出.
	 */
	public static Document XMLfromInputStream(InputStream is) throws IOException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} catch (SAXException e) {
			throw new IOException(e);
		} finally {
			// The stream is closed even when parsing fails, so callers must not reuse it.
			is.close();
		}
	}

	/**
	 * 取得 url 处的 XML 文本; 出错时返回 null.
	 */
	public static String getXML(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				// Always decoded as UTF-8, whatever charset the server declares.
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
