package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.notification;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.DataResponse;

import java.util.List;

/**
 * Reply of local_reco_list.php (NotificationStationActivity reads success and the recommended stations).
 */
public class NotificationDataModel extends DataResponse<List<Datum>> {
}
