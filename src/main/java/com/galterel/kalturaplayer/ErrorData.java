/*
 * Six download failure kinds, each with a fixed numeric id. The module's tests compare getId()
 * with the errorId of the latest errorOccurred event, so renumbering a constant changes what JS
 * receives.
 */
package com.galterel.kalturaplayer;

/**
 * Errors reported to JS in "errorOccurred": a stable id and the string resource of its message.
 */
enum ErrorData {
    ERROR_TRYING_TO_DOWNLOAD_LIVE_STREAM(1, R.string.error_trying_to_download_live_stream),
    ERROR_DOWNLOAD_ALREADY_COMPLETED(2, R.string.error_download_already_completed),
    ERROR_DOWNLOAD_WITH_ERROR(3, R.string.error_download_with_error),
    ERROR_DOWNLOAD_IN_PROGRESS(4, R.string.error_download_in_progress),
    ERROR_REMOVING_NOT_EXISTING_ITEM(5, R.string.error_removing_not_existing_item),
    ERROR_LOW_DISK_SPACE(6, R.string.error_low_disk_space);

    private final int id;
    /**
     * A resource id from R.string, not the message text.
     */
    private final int customMessage;

    ErrorData(int id, int customMessage) {
        this.id = id;
        this.customMessage = customMessage;
    }

    int getId() {
        return id;
    }

    int getCustomMessage() {
        return customMessage;
    }
}
