package com.elmetia.open;

/**
 * A reward that the server grants to a player, handed out once by ElmeTia.update().
 */
public class KTRewardItem {

	private final int typeId;
	private final String name;
	private final int value;

	/**
	 * All fields are final, so an item cannot change once made.
	 */
	public KTRewardItem(int typeId, String name, int value) {
		this.typeId = typeId;
		this.name = name;
		this.value = value;
	}

	public int getTypeId() {
		return typeId;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}
}
