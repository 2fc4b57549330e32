/*
 * Keeps one observable string in a ViewModel so it outlives configuration changes; observers
 * attach to the exposed LiveData and new values arrive through updateString.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.util;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class MyViewModel extends ViewModel {

    private MutableLiveData<String> myStringLiveData;

    public MyViewModel() {
        myStringLiveData = new MutableLiveData<>();
    }

    public MutableLiveData<String> getMyStringLiveData() {
        return myStringLiveData;
    }

    // Method to update the LiveData
    public void updateString(String newString) {
        // setValue must be called on the main thread.
        myStringLiveData.setValue(newString);
    }
}
