/*
 * Holds two public string constants and no other members or behaviour.
 */
package com.zalrerix.aws.cropper.http;

public class IdentifyUtil {

    public static final String GET_MAP = "getMap";
    public static final String GET_HISTORY_PATH = "getHistoryPath";

}
