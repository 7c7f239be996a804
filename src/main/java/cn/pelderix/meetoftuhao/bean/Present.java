/*
 * Gift item whose id, name, image source, type and price are fixed at construction; only the
 * selected flag can change afterwards.
 */
package cn.pelderix.meetoftuhao.bean;

public class Present {
	private final int id;
	private final String name;
	private final String src;
	private final int type;
	private final int price;
	/**
	 * Starts false.
	 */
	private boolean selected;

	public Present(int id, String name, String src, int type, int price) {
		this.id = id;
		this.name = name;
		this.src = src;
		this.type = type;
		this.price = price;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSrc() {
		return src;
	}

	public int getType() {
		return type;
	}

	public int getPrice() {
		return price;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
