/*
 * Contract for fetching pay options, creating orders, refreshing diamonds and releasing resources.
 */
package cn.pelderix.meetoftuhao.module.calling.model;

/** 一对一视频的充值；结果以 Handler 消息送达 */
public interface OneToOneVideo {
	void requestPayOptions(int optionType);

	void createPayOrder(int poid, String payType, int payCode, int payForType);

	void refreshDiamonds();

	void release();
}
