package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The ban of a member, from the reply's "ban" part; csInfo and csUrl come from launching info.
 * Dates are epoch milliseconds.
 */
public class BanInfo extends ValueObject {
    public String userId;
    /** "TEMPORARY" or "PERMANENT". */
    public String banType;
    public long beginDate;
    public long endDate;
    public String message;
    public String csInfo;
    public String csUrl;
}
