package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.deepLink;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.DataResponse;

/**
 * Reply of station_info_deeplink.php (HomeActivity reads
 * success and the one station in data).
 */
public class DeepLinkDataResponse extends DataResponse<Datum> {
}
