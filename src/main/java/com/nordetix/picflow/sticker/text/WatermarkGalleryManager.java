/*
 * Base class that tracks the state of a remote request, so subclasses refetch only when needed.
 * request records the start time, marks the status REQUESTING and runs the fetch on a new thread.
 * The subclass's callback sets SUCCESS or FAIL, and isSendRequest allows a new request only from
 * NONE, FAIL or EXPIRED.
 */
package com.nordetix.picflow.sticker.text;

import android.content.Context;

import com.nordetix.picflow.MyApplication;

public class WatermarkGalleryManager {

    public static final String NEW_MAX_ID = "_new_max_id";
    public static final String COMPARE_MAX_ID = "_compare_max_id";
    public static final String NAME_SPACE = "store";
    protected Context mContext = MyApplication.getInstance();
    protected static final int REQUEST_MARK_UP = 0;
    protected static final int REQUEST_MARK_SHOP = 1;
    protected static final int REQUEST_FONT = 2;
    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
     */
    private static final long REQUEST_EXPIRED_TIME = 1000 * 60 * 60 * 24;

    protected enum RequestStatus {
        NONE, REQUESTING, SUCCESS, FAIL, EXPIRED
    }

    protected RequestStatus mRequestStatus = RequestStatus.NONE;

    private long mLastRequestTime;

    public void request(final int requestType, final RequestCallback<?> requestCallback, final BaseInterface baseInterface) {
        mLastRequestTime = System.currentTimeMillis();
        mRequestStatus = RequestStatus.REQUESTING;
        doTask(requestType, requestCallback, baseInterface);
    }

    private void doTask(final int requestType, final RequestCallback requestCallback,
                        final BaseInterface baseInterface) {
        // A plain thread keeps the blocking HTTP call off the caller's thread; the callback
        // therefore runs on this worker thread, not on the main thread.
        new Thread() {

            @Override
            public void run() {
                switch (requestType) {
                    case REQUEST_FONT:
                        WatermarkGalleryRequest.instance().requestFont(requestCallback);
                        break;
                }
            }

        }.start();
    }

    public interface RequestCallback<T> {

        public void success(T result, BaseInterface baseInterface);

        public void fail(BaseInterface baseInterface);
    }

    /**
     * mLastRequestTime starts at 0, so before any request the difference is far above one day.
     */
    private boolean isRequestExpired(long currentTime) {
        return currentTime - mLastRequestTime > REQUEST_EXPIRED_TIME;
    }

    /**
     * Expiry overrides any stored status, including SUCCESS and REQUESTING: a success more than 24
     * hours old reads as EXPIRED and permits a fresh request.
     */
    protected RequestStatus getRequestStatus(long currentTime) {
        if (isRequestExpired(currentTime)) {
            mRequestStatus = RequestStatus.EXPIRED;
        }
        return mRequestStatus;
    }

    protected boolean isSendRequest() {
        boolean isSend = false;
        long currentTime = System.currentTimeMillis();
        switch (getRequestStatus(currentTime)) {
            case NONE:
            case FAIL:
            case EXPIRED:
                isSend = true;
                break;
            case REQUESTING:
            case SUCCESS:
                isSend = false;
                break;
        }
        return isSend;
    }

}
