/*
 * A mutable holder for one batch of reward items; it keeps the list it is given and holds null
 * until setRewards is called.
 */
package com.elmetia.response.parse;

import com.elmetia.open.KTRewardItem;

import java.util.ArrayList;

/**
 * The rewards handed to the C++ side.
 */
public class LanvotecRewardItemPagination {

	private ArrayList<KTRewardItem> rewards;

	public void setRewards(ArrayList<KTRewardItem> rewards) {
		this.rewards = rewards;
	}

	public ArrayList<KTRewardItem> getRewards() {
		return rewards;
	}
}
