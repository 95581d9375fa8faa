/*
 * Parses the raw sign-in result map into resultStatus plus the result_code and auth_code taken
 * from the result string; all parsing happens once in the constructor and the getters only read.
 */
package com.evvoria.ilocallife.bean;

import android.text.TextUtils;

import java.util.Map;

/**
 * The payment sign-in's result map: resultStatus, and result, a "k=v&k=v" string holding
 * result_code and auth_code.
 */
public class AuthResult {

    private String resultStatus;
    private String resultCode;
    private String authCode;

    /**
     * A null map or an empty result string leaves the unset fields null; pairs without '=' and
     * keys other than the two are skipped, and a repeated key keeps its last value.
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            // Example with removeBrackets: the pair auth_code="A1" gives eq 9 and value "A1",
            // trimmed to A1; a lone quote character is left as it is.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            String key = pair.substring(0, eq);
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
