package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.languageData;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.DataResponse;

import java.util.List;

/**
 * Reply of language_list.php (LanguagesActivity reads success and the language list).
 */
public class LanguageDataResponse extends DataResponse<List<Datum>> {
}
