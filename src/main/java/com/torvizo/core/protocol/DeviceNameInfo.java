/*
 * Plain holder of decoded fields; each lengthN field goes with textN.
 */
package com.torvizo.core.protocol;

/**
 * 2099 报文的内容：三段带长度前缀的文本和一个整数，由 RemoteClient 填写
 */
public final class DeviceNameInfo {
	public int length1;
	public String text1;
	public int length2;
	public String text2;
	public int length3;
	public String text3;
	public int value;
}
