// Stand-in for RevenueCat's purchases SDK, a billing service that is not rebuilt here: the
// entitlements by identifier, all of them or the active ones.
package com.revenuecat.purchases;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntitlementInfos {
    private final Map<String, EntitlementInfo> mAll;

    EntitlementInfos(Map<String, EntitlementInfo> all) {
        mAll = all;
    }

    public EntitlementInfo get(String identifier) {
        return mAll.get(identifier);
    }

    public Map<String, EntitlementInfo> getActive() {
        Map<String, EntitlementInfo> active = new LinkedHashMap<>();
        for (EntitlementInfo info : mAll.values()) {
            if (info.isActive()) {
                active.put(info.getIdentifier(), info);
            }
        }
        return active;
    }
}
