package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.homeSection;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.DataResponse;

import java.util.List;

/**
 * Reply of home_page_data_v2.php (HomeFragment reads success and the list of sections).
 */
public class HomeDataResponse extends DataResponse<List<Datum>> {
}
