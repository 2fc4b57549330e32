// Stand-in for the Unity Ads SDK class MediationMetaData: keeps the ordinal; commit sends nothing.
package com.unity3d.ads.metadata;

import android.content.Context;

public class MediationMetaData {
    private int mOrdinal;

    public MediationMetaData(Context context) {
    }

    public void setOrdinal(int ordinal) {
        mOrdinal = ordinal;
    }

    public void commit() {
    }
}
