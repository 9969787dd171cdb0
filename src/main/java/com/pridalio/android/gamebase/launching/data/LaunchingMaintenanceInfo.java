/*
 * Read-only holder for maintenance details: a page URL and its page type code, a message, and the
 * period given twice, as server strings with their time zone and as epoch-ms numbers.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The maintenance of the launching data ("launching.maintenance"). localBeginDate and
 * localEndDate are epoch ms.
 */
public class LaunchingMaintenanceInfo extends ValueObject {
    /**
     * No setter writes these fields; unset strings read as null and unset dates as 0.
     */
    private String url;
    private String pageTypeCode;
    private String message;
    private String beginDate;
    private String endDate;
    private String timezone;
    private long localBeginDate;
    private long localEndDate;

    public String getUrl() {
        return url;
    }

    public String getPageTypeCode() {
        return pageTypeCode;
    }

    public String getMessage() {
        return message;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getTimezone() {
        return timezone;
    }

    public long getLocalBeginDate() {
        return localBeginDate;
    }

    public long getLocalEndDate() {
        return localEndDate;
    }
}
