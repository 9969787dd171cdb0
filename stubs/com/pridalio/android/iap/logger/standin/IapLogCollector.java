// Stand-in for the IAP log collection server: keeps the records it is sent in memory.
package com.pridalio.android.iap.logger.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IapLogCollector {
    private static final List<Map<String, Object>> sRecords = new ArrayList<>();

    private IapLogCollector() {
    }

    /** Keeps a copy of the record, filed under the project key. */
    public static synchronized void collect(String projectKey, Map<String, Object> record) {
        Map<String, Object> copy = new HashMap<>(record);
        copy.put("projectKey", projectKey);
        sRecords.add(copy);
    }
}
