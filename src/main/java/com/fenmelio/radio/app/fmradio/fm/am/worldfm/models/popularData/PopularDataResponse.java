package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.popularData;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.homeSection.HomeTrendingData;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.DataResponse;

/**
 * Reply of popular_list_v2.php (PopularStationsActivity, NotificationStationActivity read success and data.list). The data
 * object has the heading/total_count/list shape of HomeTrendingData, so that class is reused.
 */
public class PopularDataResponse extends DataResponse<HomeTrendingData> {
}
