package com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.anonymousData;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.DataResponse;

/**
 * Reply of user_anonymous.php (SplashActivity reads success and data.a_id).
 */
public class AnonymousDataResponse extends DataResponse<Data> {
}
