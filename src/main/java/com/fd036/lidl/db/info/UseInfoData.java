/*
 * Encodes the user profile into 20-byte frames tagged with B_TYPE, and decodes incoming profile
 * frames, reassembling a user name that spans several of them. Encoding uses the instance fields
 * inherited from UserInfo. Decoding is static and writes into static fields shared by every
 * caller, with buffer and receivedLength carrying a partial name from one call to the next. Frames
 * must therefore arrive in order, starting with the one whose counter byte is 1, and only one name
 * can be reassembled at a time.
 */
package com.fd036.lidl.db.info;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class UseInfoData extends UserInfo {
	private static final boolean D = true;
	private static final String TAG = "UseInfoData";
	private static String userName;
	private static int totalLength;
	/** 用户信息协议类型 */
	private static final byte B_TYPE = (byte) 0x21;

	private static int receivedLength;
	private static int age;
	private static int gender;
	private static int height;
	private static int weight;
	private static ByteBuffer buffer;

	@Override
	public byte[] getBytes() {
		// The length field counts these four header bytes plus the UTF-8 name bytes. Age, gender,
		// height and weight are not included in it.
		int length = 3 + 1; // 3个协议头和1个包计数
		byte[] bName;
		if (getUserName() != null) {
			bName = getUserName().getBytes(Charset.forName("UTF-8"));
			length += bName.length;
		} else {
			bName = null;
		}

		// The frame count is length / 13 rounded up. A 9-byte name gives length 13 and one frame;
		// a 10-byte name gives length 14 and two frames. Each frame is 20 bytes, and allocate
		// leaves the unused tail bytes at zero.
		int totalPackage = (length % 13) == 0 ? (length / 13) : (length / 13 + 1);
		ByteBuffer byteBuffer = ByteBuffer.allocate(20 * totalPackage);
		putHead(byteBuffer, B_TYPE, length);
		// The first frame holds the header, the counter, the four profile bytes and then up to 9
		// name bytes, using 17 of its 20 bytes.
		byteBuffer.put((byte) 1);// 1包
		byteBuffer.put(getAge());
		byteBuffer.put(getGender());
		byteBuffer.put(getHeight());
		// Weight is an int but travels as one byte, so values above 255 are capped at 255.
		byteBuffer.put(getWeight() > 255 ? (byte) 255 : (byte) getWeight());
		if (bName == null || bName.length == 0) {
			putZero(byteBuffer, 9);
		} else {
			putManyPackets(byteBuffer, bName, 9, totalPackage, length);
		}
		return byteBuffer.array();
	}

	/**
	 * 
	 * @param byteBuffer
	 * @param bytes
	 * @param firstChartLine
	 *            这是第一包头定位到的大小
	 * @param totalPackage
	 * @param length
	 */
	private void putManyPackets(ByteBuffer byteBuffer, byte[] bytes,
			int firstChartLine, int totalPackage, int length) {
		// 长度不够，后面补0，包数等于1； 长度足够，多包发送
		if (bytes.length <= firstChartLine) {
			byteBuffer.put(bytes);
			putZero(byteBuffer, firstChartLine - bytes.length);
		} else {
			// Each further frame starts at a multiple of 20, repeats the same header and total
			// length, takes counter 2, 3 and so on, and carries 13 name bytes. The loop writes the
			// full middle frames, and the code after it writes the last frame with zero padding.
			// For example, a 23-byte name fills frame 1 with 9 bytes, frame 2 with 13, and frame 3
			// with 1 byte plus 12 zeros.
			int count = 0;
			byteBuffer.put(bytes, 0, firstChartLine);
			int div = totalPackage - 1;
			while (count < div - 1) {
				byteBuffer.position((count + 1) * 20);
				putHead(byteBuffer, B_TYPE, length);
				byteBuffer.put((byte) (count + 2));
				byteBuffer.put(bytes, firstChartLine + (count * 13), 13);
				count++;
			}
			byteBuffer.position((count + 1) * 20);
			putHead(byteBuffer, B_TYPE, length);
			byteBuffer.put((byte) (count + 2));
			byteBuffer.put(bytes, firstChartLine + (count * 13), bytes.length
					- firstChartLine - (count * 13));
			putZero(byteBuffer, 13 - (bytes.length - firstChartLine - (count * 13)));
		}
	}

	/**
	 * 写入协议头
	 * 
	 * @param byteBuffer
	 * @param head
	 *            协议类型
	 * @param length
	 *            数据长度
	 */
	private static void putHead(ByteBuffer byteBuffer, byte head, int length) {
		byteBuffer.put(head);// 协议类型
		// The length goes out as a big-endian short, which is ByteBuffer's default order.
		byteBuffer.putShort((short) length);// 数据长度
	}

	private static void putZero(ByteBuffer byteBuffer, int nullCount) {
		for (int i = 0; i < nullCount; i++) {
			byteBuffer.put((byte) 0);
		}
	}

	/**
	 * Guards each copy out of bs, so a short or truncated frame makes analysisBytes return early
	 * instead of throwing.
	 */
	private static boolean hasBytes(byte[] bs, int offset, int count) {
		return count >= 0 && offset + count <= bs.length;
	}

	/**
	 * Frames shorter than 11 bytes are ignored. The decoder reads the length big-endian from bytes
	 * 4 and 5, the counter from byte 6, the profile from bytes 7 to 10, and up to 9 name bytes per
	 * frame starting at byte 11.
	 */
	public static void analysisBytes(byte[] bs) {
		if (bs == null || bs.length < 11)
			return;
		totalLength = ((bs[4] & 0xff) << 8) | (bs[5] & 0xff); // 总长度
		if (totalLength <= 0 || totalLength > 0xFFFF) {
			return;
		}
		if (bs[6] == 1) {
			age = bs[7];
			gender = bs[8];
			height = bs[9];
			weight = bs[10];
			if (totalLength > 4) {
				// 用户名长度
				int streamSize = totalLength - 1 - 1 - 1 - 1;
				if (streamSize > 9) { // 一包最大长度9，但是这里还没有接收完成
					if (!hasBytes(bs, 11, 9)) {
						return;
					}
					// A name longer than 9 bytes is collected into a buffer sized to the full
					// name, and later frames append to it.
					buffer = ByteBuffer.allocate(streamSize);
					byte[] byteArray = new byte[9];
					System.arraycopy(bs, 11, byteArray, 0, byteArray.length);
					buffer.put(byteArray);
					receivedLength += 9;
				} else {
					if (!hasBytes(bs, 11, streamSize)) {
						return;
					}
					byte[] byteArray = new byte[streamSize];
					System.arraycopy(bs, 11, byteArray, 0, byteArray.length);
					// A name of at most 9 bytes is complete in the first frame and is decoded
					// right away.
					userName = new String(byteArray, Charset.forName("UTF-8"));
					new StringBuilder().append("userName:").append(userName).append("age:").append(age)
							.append(", gender:").append(gender == 0 ? "male" : "female").append(", height:")
							.append(height).append(", weight:").append(weight);
				}
			} else {
				// A total length of 4 or less means no name bytes follow, so the name becomes
				// empty.
				userName = "";
				new StringBuilder().append("userName:").append(userName).append("age:").append(age)
						.append(", gender:").append(gender == 0 ? "male" : "female").append(", height:")
						.append(height).append(", weight:").append(weight);
			}
		} else if (bs[6] > 1) {
			if (buffer == null) {
				return;
			}
			// Takes 9 more bytes while those still leave part of the name outstanding, and
			// otherwise takes exactly the remainder. For example, a 20-byte name (total length 24)
			// arrives as 9 bytes, then 9, then 24 - 4 - 18 = 2.
			if ((receivedLength + 9) < totalLength - 4) {
				if (!hasBytes(bs, 11, 9) || buffer.remaining() < 9) {
					return;
				}
				byte[] byteArray = new byte[9];
				System.arraycopy(bs, 11, byteArray, 0, byteArray.length);
				buffer.put(byteArray);
				receivedLength += 9;
			} else {
				int remainLength = totalLength - 4 - receivedLength;
				if (!hasBytes(bs, 11, remainLength) || buffer.remaining() < remainLength) {
					return;
				}
				byte[] byteArray = new byte[remainLength];
				System.arraycopy(bs, 11, byteArray, 0, byteArray.length);
				buffer.put(byteArray);
				// buffer.array() is the whole backing array, sized to the name, so the name is
				// decoded only once every byte has arrived.
				userName = new String(buffer.array(), Charset.forName("UTF-8"));
				new StringBuilder().append("userName:").append(userName).append("age:").append(age)
						.append(", gender:").append(gender == 0 ? "male" : "female").append(", height:")
						.append(height).append(", weight:").append(weight);
				// Clearing buffer and receivedLength lets the next first frame start a fresh name.
				// Until then, a frame with a counter above 1 and no buffer is ignored.
				buffer = null;
				receivedLength = 0;
			}
		}
	}

	public static int getTotalLength() {
		return totalLength;
	}

	public static void setTotalLength(int totalLength) {
		UseInfoData.totalLength = totalLength;
	}

	public static int getReceivedLength() {
		return receivedLength;
	}

	public static void setReceivedLength(int receivedLength) {
		UseInfoData.receivedLength = receivedLength;
	}

	/**
	 * These static setters overload UserInfo's instance setters that take a byte. They change only
	 * the static decode fields, not any object's profile.
	 */
	public static void setAge(int age) {
		UseInfoData.age = age;
	}

	public static void setGender(int gender) {
		UseInfoData.gender = gender;
	}

	public static void setHeight(int height) {
		UseInfoData.height = height;
	}

	public static ByteBuffer getBuffer() {
		return buffer;
	}

	public static void setBuffer(ByteBuffer buffer) {
		UseInfoData.buffer = buffer;
	}

	@Override
	public String toString() {
		// Height and weight are masked with 0xff so they print as 0 to 255 rather than as signed
		// bytes.
		return "UseInfoData [getUserId()=" + getUserId()
				+ ", getUserName()=" + getUserName() + ", getAge()="
				+ getAge() + ", getGender()=" + getGender()
				+ ", getHeight()=" + (getHeight() & 0xff) + ", getWeight()="
				+ (getWeight() & 0xff) + ", getHeadImgBitmap()="
				+ getHeadImgBitmap() + ", toString()=" + super.toString()
				+ ", getClass()=" + getClass() + ", hashCode()=" + hashCode()
				+ "]";
	}

	public static String getTag() {
		return TAG;
	}

	public static byte getbType() {
		return B_TYPE;
	}

	public static boolean isD() {
		return D;
	}

}
