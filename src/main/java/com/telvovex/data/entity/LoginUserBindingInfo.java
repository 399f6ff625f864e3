/*
 * Singleton holder for the current UserBindingInfoResonseData, answering whether a given
 * ThirdPartyFlag is bound and tracking the change flag that the data object carries.
 */
package com.telvovex.data.entity;

import com.telvovex.data.IdentityBindingInfoData;
import com.telvovex.data.common.ThirdPartyFlag;
import com.telvovex.data.response.UserBindingInfoResonseData;

/**
 * The logged-in user's third-party bindings. isChange reports a new or changed binding until
 * setChangeState(false).
 */
public class LoginUserBindingInfo {
	private static LoginUserBindingInfo instance;
	private UserBindingInfoResonseData mBindingInfoResonseData;

	/**
	 * Lazily creates the single instance; the method is synchronized so two threads cannot create
	 * two instances.
	 */
	public static synchronized LoginUserBindingInfo getInstance() {
		if (instance == null) {
			instance = new LoginUserBindingInfo();
		}
		return instance;
	}

	public UserBindingInfoResonseData getBindingInfoResonseData() {
		return mBindingInfoResonseData;
	}

	/**
	 * Passing null clears the bindings, so isBindingThrityParty and isChange then return false.
	 */
	public void setUserBindingInfoResonseData(UserBindingInfoResonseData data) {
		mBindingInfoResonseData = data;
		if (data != null) {
			data.change = true;
		}
	}

	public boolean isBindingThrityParty(ThirdPartyFlag flag) {
		if (mBindingInfoResonseData != null) {
			for (IdentityBindingInfoData each : mBindingInfoResonseData.bindings) {
				// Type and status are both compared as enum ordinals, so reordering ThirdPartyFlag
				// or BindingStatus changes which stored entries match. An entry of the right type
				// with another status does not stop the scan.
				if (each.type == flag.ordinal() && each.status == IdentityBindingInfoData.BindingStatus.BINDING.ordinal()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isBindingSina() {
		return isBindingThrityParty(ThirdPartyFlag.SINA_WEIBO);
	}

	public boolean isBindingTencent() {
		return isBindingThrityParty(ThirdPartyFlag.QQ);
	}

	public boolean isChange() {
		return mBindingInfoResonseData != null && mBindingInfoResonseData.change;
	}

	public void setChangeState(boolean change) {
		// Does nothing while no data is held, so a later set still starts with change set to true.
		if (mBindingInfoResonseData != null) {
			mBindingInfoResonseData.change = change;
		}
	}
}
