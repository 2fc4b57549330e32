package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.countryData;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.DataResponse;

import java.util.List;

/**
 * Reply of country_list.php (CountriesActivity reads success and the country list).
 */
public class CountryDataResponse extends DataResponse<List<Datum>> {
}
