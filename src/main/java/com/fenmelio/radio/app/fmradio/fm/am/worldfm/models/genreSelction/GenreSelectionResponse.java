package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.genreSelction;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.DataResponse;

import java.util.List;

/**
 * Reply of genre_splash.php (PickGenreActivity reads success and the genre list).
 */
public class GenreSelectionResponse extends DataResponse<List<Datum>> {
}
