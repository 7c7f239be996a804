package cn.pelderix.meetoftuhao.config;

public class AppConstants {
	public static String flavor = "kindsay_lovely";
	/**
	 * Copies flavor's value once at class load; a later change to flavor doesn't update channel.
	 */
	public static String channel = flavor;
	public static String[] customerServiceArr = {"kindsay_lovely"};
	/** The manifest's signature permission that a sender needs to reach the screens' receivers. */
	public static final String BROADCAST_PERMISSION = "cn.pelderix.meetoftuhao.permission.BROADCAST";
}
