/*
 * Carries the banner list of a response, which starts out null.
 */
package com.telvovex.data.response;

import com.telvovex.data.BannerInfoData;

import java.util.List;

public class BannersResponseData {
	public List<BannerInfoData> banners;
}
