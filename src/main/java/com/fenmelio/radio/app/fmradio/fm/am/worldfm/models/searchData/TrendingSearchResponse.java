package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.searchData;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.DataResponse;

import java.util.List;

/**
 * Reply of pop_search.php (SearchFragment reads success and the list of terms).
 */
public class TrendingSearchResponse extends DataResponse<List<TrendingSearchData>> {
}
