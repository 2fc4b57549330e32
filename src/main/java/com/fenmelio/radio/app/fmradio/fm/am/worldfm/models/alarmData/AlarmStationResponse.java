package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.alarmData;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.DataResponse;

/**
 * Reply of get_st_info.php (PlayerActivity reads
 * success and the one station in data).
 */
public class AlarmStationResponse extends DataResponse<Datum> {
}
