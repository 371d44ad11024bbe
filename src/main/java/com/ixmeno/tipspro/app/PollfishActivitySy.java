package com.ixmeno.tipspro.app;

import com.ixmeno.tipspro.app.base.BaseActivity;
import com.ixmeno.tipspro.app.storage.events.pollfish.OnPollFishNotAvailable;

import org.greenrobot.eventbus.EventBus;

/**
 * The survey layer between BaseActivity and IxmenoActivity. It posts the events of
 * storage/events/pollfish. No survey service is bundled, so every survey request is answered with
 * OnPollFishNotAvailable and the caller's rewarded-video path goes on as without a survey.
 */
public class PollfishActivitySy extends BaseActivity {

    /**
     * Called through GlobalSingleton.initPollfish when a survey may be offered.
     */
    public void initPollfish() {
        EventBus.getDefault().post(new OnPollFishNotAvailable());
    }
}
