package cn.pelderix.meetoftuhao.config;

public class AppConstants {
	public static String flavor = "kindsay_lovely";
	public static String channel = flavor;
	public static String[] customerServiceArr = {"kindsay_lovely"};
}
