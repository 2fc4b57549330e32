package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.defaultStation;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.homeSection.HomeTrendingData;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.DataResponse;

/**
 * Reply of default.php (SplashActivity
 * reads success and data.list). The data object has the heading/total_count/list shape of
 * HomeTrendingData, so that class is reused.
 */
public class DefaultStationResponse extends DataResponse<HomeTrendingData> {
}
