package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.genreData;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.DataResponse;

import java.util.List;

/**
 * Reply of genre_list.php (GenresActivity reads success and the genre list).
 */
public class GenresDataResponse extends DataResponse<List<Datum>> {
}
