package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.homeSection;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.DataResponse;

/**
 * Reply of home_page_trending_v2.php (HomeFragment reads success and data.list).
 */
public class HomeTrendingDataResponse extends DataResponse<HomeTrendingData> {
}
