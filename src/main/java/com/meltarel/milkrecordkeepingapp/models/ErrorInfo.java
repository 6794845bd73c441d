package com.meltarel.milkrecordkeepingapp.models;

/**
 * What a failed call reports: a message for the user and a detail for the log.
 */
public class ErrorInfo {

    private String displayMessage = "";
    private String messageDetail = "";

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    public String getMessageDetail() {
        return messageDetail;
    }

    public void setMessageDetail(String messageDetail) {
        this.messageDetail = messageDetail;
    }
}
