package com.pridalio.android.iap.logger;

import java.util.HashMap;

/**
 * Fields of one log record.
 */
public class LogObject extends HashMap<String, Object> {
}
