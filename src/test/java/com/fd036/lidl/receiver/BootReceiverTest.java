/*
 * Starts the app as after a device boot and checks that exactly one service, BandService, was
 * started. It then sends two phone-state broadcasts and reads the shared PhoneCallStateMachine
 * instance to see the call state follow them from ringing back to idle.
 */
package com.fd036.lidl.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.fd036.lidl.AppRun;
import com.fd036.lidl.service.BandService;
import com.zenvaza.message.telephone.PhoneCallStateMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 24: a boot starts BandService, which then listens for calls. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void aBootStartsBandServiceWhichListensForCalls() throws Exception {
        AppRun run = new AppRun();
        List<Service> started = run.boot();
        assertEquals(1, started.size());
        assertTrue(started.get(0) instanceof BandService);

        run.app.sendBroadcast(call(TelephonyManager.EXTRA_STATE_RINGING));
        // Broadcasts are delivered on the main looper, so one idle step runs the receiver before
        // the state is read.
        run.idle(1);
        assertEquals(PhoneCallStateMachine.PhoneState.RINGING, PhoneCallStateMachine.getInstance().getCurrentState());
        run.app.sendBroadcast(call(TelephonyManager.EXTRA_STATE_IDLE));
        run.idle(1);
        assertEquals(PhoneCallStateMachine.PhoneState.IDLE, PhoneCallStateMachine.getInstance().getCurrentState());
    }

    /**
     * Builds the phone-state change broadcast with the given call state as EXTRA_STATE.
     */
    private static Intent call(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }
}
