/*
 * Box model constants, plus the global sModel that FileType switches on.
 */
package selnolia.model;

/**
 * 盒子型号
 */
public class BoxModel {

	public static final int MSTAR = 1;
	public static final int RTD1295 = 2;

	// 读不到盒子型号，默认不是以上任何一种
	public static int sModel = 0;
}
