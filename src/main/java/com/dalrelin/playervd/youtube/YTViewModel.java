/*
 * Holds the LiveData channels shared between the player service and the rest of the app. Each one
 * is created by its getter on first access, so every caller gets the same instance. MediaUtils
 * posts play requests to dataToService and queue updates to videoList, and LockScreenReceiver
 * posts true to pause.
 */
package com.dalrelin.playervd.youtube;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import java.util.List;

public class YTViewModel extends ViewModel {
    private MutableLiveData<List<String>> videoList;
    private MutableLiveData<Boolean> status;
    private MutableLiveData<Boolean> pause;

    private MutableLiveData<YouTubePlayData> dataFromService;
    private MutableLiveData<YouTubePlayData> dataToService;
    /**
     * Because of lazy creation, no getter returns null; no other code in this class assigns the
     * fields.
     */
    public MutableLiveData<List<String>> getVideoList() {
        if (videoList == null) {
            videoList = new MutableLiveData<>();
        }
        return videoList;
    }

    public MutableLiveData<Boolean> getStatus() {
        if (status == null) {
            status = new MutableLiveData<>();
        }
        return status;
    }
    public MutableLiveData<Boolean> getPause() {
        if (pause == null) {
            pause = new MutableLiveData<>();
        }
        return pause;
    }

    public MutableLiveData<YouTubePlayData> getDataFromService() {
        if (dataFromService == null) {
            dataFromService = new MutableLiveData<>();
        }
        return dataFromService;
    }

    public MutableLiveData<YouTubePlayData> getDataToService() {
        if (dataToService == null) {
            dataToService = new MutableLiveData<>();
        }
        return dataToService;
    }
}
