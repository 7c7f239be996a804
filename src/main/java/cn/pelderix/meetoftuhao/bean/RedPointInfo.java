/*
 * Snapshot of unread counts for comments, likes and notices, plus two reminder flags. The no-arg
 * form gives zero counts and no unread reminder.
 */
package cn.pelderix.meetoftuhao.bean;

/** 未读红点数；无数据时不显示红点 */
public class RedPointInfo {
	private int unreadCommentCount;
	private int unreadLikeCount;
	private int unreadNoticeCount;
	private boolean unreadReminder;
	/**
	 * Defaults to true, so an empty instance reports the reminder as already checked.
	 */
	private boolean reminderChecked = true;

	public RedPointInfo() {
	}

	public RedPointInfo(int comments, int likes, int notices, boolean unreadReminder, boolean reminderChecked) {
		this.unreadCommentCount = comments;
		this.unreadLikeCount = likes;
		this.unreadNoticeCount = notices;
		this.unreadReminder = unreadReminder;
		this.reminderChecked = reminderChecked;
	}

	public int getUnreadCommentCount() {
		return unreadCommentCount;
	}

	public int getUnreadLikeCount() {
		return unreadLikeCount;
	}

	public int getUnreadNoticeCount() {
		return unreadNoticeCount;
	}

	public boolean hasUnreadReminder() {
		return unreadReminder;
	}

	public boolean isReminderChecked() {
		return reminderChecked;
	}
}
