package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.networkData;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.DataResponse;

import java.util.List;

/**
 * Reply of network_list.php (NetworksActivity reads success and the network list).
 */
public class NetworkDataResponse extends DataResponse<List<Datum>> {
}
