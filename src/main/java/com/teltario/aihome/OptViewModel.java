package com.teltario.aihome;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Whether the router's network optimization is running, shared by the screens of one activity
 * (home map, node detail). setFlag may be called from any thread.
 */
public class OptViewModel extends ViewModel {
    private final MutableLiveData<Boolean> flag = new MutableLiveData<>(false);

    public void setFlag(boolean running) {
        flag.postValue(running);
    }

    public LiveData<Boolean> getFlag() {
        return flag;
    }

    public LiveData<Boolean> getOptActive() {
        return flag;
    }
}
