/*
 * Abstract contract for every request class. Subclasses build a packet with packageProtocol, send
 * it to getUrl, and interpret the reply in parseProtocol, using the shared constants.
 */
package cn.lansabex.protocols;

import org.json.JSONObject;

/**
 * 通讯协议基类
 */
abstract public class ProtocolBase {
	/** 固定URL **/
	static final String URL = "http://www.server.example:6001/";

	/** 数据包的类型 **/
	static final String TYPE = "1";

	static final String ERROR = "请求通讯连接失败！";

	static final String PACKETS_TYPE="1";//数据包的内容类型
	
	/** 得到URL **/
	abstract public String getUrl();

	/** 得到包协议 **/
	abstract public String packageProtocol();

	/** 解析协议 **/
	abstract public boolean parseProtocol(String strResponse);

	/** 得到Json **/
	abstract public JSONObject jsonObject();

	/** 得到二进制流 **/
	abstract public byte[] imageByte();
}
