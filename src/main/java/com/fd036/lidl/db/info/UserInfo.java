/*
 * Abstract user profile holding an id, a name, a birth-date string, age, gender, height, weight
 * and an avatar bitmap. Subclasses supply getBytes to serialize these values, and most setters
 * return this so calls can be chained.
 */
package com.fd036.lidl.db.info;

import android.graphics.Bitmap;

/**
 * 用户信息类
 */
public abstract class UserInfo extends BaseInfo {

	private static final long serialVersionUID = 1L;
	/**
	 * Values for the single gender byte: 0 for male, 1 for female.
	 */
	public static final byte GENDER_MALE = 0;
	public static final byte GENDER_FEMALE = 1;
	/** 用户id */
	private String userId;

	/** 用户名 */
	private String userName;

	/** 用户出生年月 */
	private String userAgeDate;

	/** 用户年龄 */
	private byte age;
	/** 用户性别 */
	private byte gender;
	/** 用户身高 */
	private byte height;
	/** 用户体重 */
	private int weight;
	/** 用户头像 */
	private Bitmap headImgBitmap;

	public String getUserId() {
		return userId;
	}

	public UserInfo setUserId(String userId) {
		this.userId = userId;
		return this;
	}

	public String getUserName() {
		return userName;
	}

	public UserInfo setUserName(String userName) {
		this.userName = userName;
		return this;
	}

	public String getUserAgeDate() {
		return userAgeDate;
	}

	/**
	 * This setter and setHeadImgBitmap return void, so unlike the others they cannot be chained.
	 */
	public void setUserAgeDate(String userAgeDate) {
		this.userAgeDate = userAgeDate;
	}

	public byte getAge() {
		return age;
	}

	public UserInfo setAge(byte age) {
		this.age = age;
		return this;
	}

	public byte getGender() {
		return gender;
	}

	public UserInfo setGender(byte gender) {
		this.gender = gender;
		return this;
	}

	/**
	 * Returns the raw signed byte, so heights above 127 come back negative (180 reads as -76).
	 * Callers should mask with 0xff, as toString does.
	 */
	public byte getHeight() {
		return height;
	}

	public UserInfo setHeight(byte height) {
		this.height = height;
		return this;
	}

	/**
	 * Weight is kept as an int here; UseInfoData.getBytes caps it at 255 when packing it into one
	 * byte.
	 */
	public int getWeight() {
		return weight;
	}

	public UserInfo setWeight(int weight) {
		this.weight = weight;
		return this;
	}

	public Bitmap getHeadImgBitmap() {
		return headImgBitmap;
	}

	public void setHeadImgBitmap(Bitmap headImgBitmap) {
		this.headImgBitmap = headImgBitmap;
	}

	@Override
	public String toString() {
		return "UserInfo [userId=" + userId + ", userName=" + userName
				+ ", userAgeDate=" + userAgeDate + ", age=" + age + ", gender="
				+ gender + ", height=" + (height & 0xff) + ", weight="
				+ (weight & 0xff) + ", headImgBitmap=" + headImgBitmap + "]";
	}

	/**
	 * Each subclass defines the byte layout; UseInfoData packs these fields into 20-byte frames.
	 */
	public abstract byte[] getBytes();
}
