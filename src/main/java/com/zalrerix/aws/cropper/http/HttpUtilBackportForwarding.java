/*
 * Empty final class with no members, so it offers no behaviour.
 */
package com.zalrerix.aws.cropper.http;

public final class HttpUtilBackportForwarding {
}
