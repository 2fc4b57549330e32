package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.countryListData;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.countryData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.DataResponse;

import java.util.List;

/**
 * Reply of country.php (SuggestRadioActivity reads success and each element's c_name). The elements reuse
 * countryData.Datum, which already carries cc and c_name.
 */
public class CountryListDataResponse extends DataResponse<List<Datum>> {
}
