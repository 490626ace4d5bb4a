/*
 * Mutable holder for one device notification: the serial number (NotificationUtil uses it as the
 * notification tag), the title and the message text. Any field may be null.
 */
package com.zalrerix.aws.cropper.bean;

public class NotificationDevice {
    private String sn;
    private String title;
    private String message;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
