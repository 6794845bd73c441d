// Stand-in for the AdMob SDK's InitializationStatus: the state of each ad adapter by name.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, Object> getAdapterStatusMap();
}
