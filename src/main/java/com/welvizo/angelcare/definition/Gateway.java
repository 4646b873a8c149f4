/*
 * Builds binary upload packets framed by fixed three-byte start and end markers. getPacket writes,
 * in this order, the start marker, a length field, the type byte, the IMEI in BCD form, the padded
 * IMSI bytes, the payload and the end marker.
 */
package com.welvizo.angelcare.definition;

import com.welvizo.angelcare.util.BCD;
import com.welvizo.angelcare.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Gateway {

	/**
	 * 组包用到的包头PACKET_BEGIN = {0x02,0xaa,0x55}、包尾PACKET_END =
	 * {0x55,0xaa,0x03}，以及TYPE_UPLOAD类型定义，包括血糖、体重、计步、血压、血氧
	 * 
	 */
	
	/**
	 * 消息起始，固定为0x02，0xaa，0x55;
	 * 消息结束，固定为0x55，0xaa，0x03；
	 */
	static byte[] PACKET_BEGIN = { 0x02, (byte) 0xaa, 0x55 };
	static byte[] PACKET_END = { 0x55, (byte) 0xaa, 0x03 };
	
	

	/**
	 * 消息类型定义
	 */
	public static byte TYPE_UPLOAD_BG = 0x33;
	public static byte TYPE_UPLOAD_WT = 0x34;
	public static byte TYPE_UPLOAD_PD = 0x35;
	public static byte TYPE_UPLOAD_BP = 0x36;
	public static byte TYPE_UPLOAD_BO = 0x38;
	

	public static byte[] getPacket(byte type, String imei, String imsi,
			byte... data) {
		
		// If the padded IMEI string is not a decimal number within long range, parseLong throws a
		// NumberFormatException, which this method does not catch.
		byte[] IMEI = BCD.DecToBCDArray(Long.parseLong(Util.addToEnd(imei, 16,
				"0")));
		// The IMSI is padded with # and encoded with the platform default charset.
		byte[] IMSI = Util.addToEnd(imsi, 16, "#").getBytes();
		// The length counts 9 bytes beyond IMEI, IMSI and data; the two markers and the type byte
		// account for 7 of them.
		byte[] len = Util.intToHexToByte_2digit(IMEI.length + IMSI.length
				+ data.length + 9);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// ByteArrayOutputStream writes to memory; the catch is needed only because
		// OutputStream.write(byte[]) declares IOException.
		try {
			baos.write(PACKET_BEGIN);
			baos.write(len);
			baos.write(type);
			baos.write(IMEI);
			baos.write(IMSI);
			baos.write(data);
			baos.write(PACKET_END);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		byte[] result = baos.toByteArray();
		try {
			// Closing a ByteArrayOutputStream has no effect, and the array has already been copied
			// out.
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
		
	}
	int LENGTH = 51;
	

}
