package com.framework.helpers;

import java.util.Map;

/**
 * A response hook with empty defaults: callers override run or runWithJson, whichever they need.
 */
public class Callback {

    public void run() {
    }

    public void runWithJson(Map<String, Object> json) {
    }
}
