// Stand-in for the Unity Ads SDK class PlayerMetaData: keeps the server id; commit sends nothing.
package com.unity3d.ads.metadata;

import android.content.Context;

public class PlayerMetaData {
    private String mServerId;

    public PlayerMetaData(Context context) {
    }

    public void setServerId(String serverId) {
        mServerId = serverId;
    }

    public void commit() {
    }
}
