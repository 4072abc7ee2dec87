/*
 * Callback base for ApiEngine calls: every success overload is empty, so subclasses override only
 * the shape they expect, while error(ErrorCodes) defaults to ErrorCodes.handleError.
 */
package com.vallenor.ctpcontrolmobile.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ApiEngineAction {
    public void success() {
    }

    public void success(String text) {
    }

    public void success(ArrayList response) {
    }

    public void success(List response) {
    }

    public void success(Map<String, Object> response) {
    }

    public void error(ErrorCodes errorCode) {
        ErrorCodes.handleError(errorCode, null);
    }

    public void error(String text) {
    }
}
