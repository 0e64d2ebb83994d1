/*
 * Checks the listener calls of CountdownTimer with a 1000 ms interval and a 2500 ms total: the
 * test expects ticks of 2500 and 1500 followed by finish, and after a restart, stop called right
 * after the first tick silences the rest.
 */
package com.velvabex.app.fitness;

import static org.junit.Assert.assertEquals;

import com.velvabex.app.fitness.util.CountdownTimer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void theCountdownTicksEachIntervalThenFinishesAndStopHaltsIt() {
        final List<String> heard = new ArrayList<>();
        CountdownTimer timer = new CountdownTimer();
        timer.setIntervalTime(1000);
        timer.setListener(new CountdownTimer.OnTickListener() {
            @Override
            public void onFinish() {
                heard.add("finish");
            }

            @Override
            public void onTick(long time) {
                heard.add(String.valueOf(time));
            }
        });
        timer.setTotalTime(2500);
        timer.start();
        // Five seconds is well past the 2500 ms total, so every tick and the finish have had time
        // to run.
        Phone.run(5000);
        assertEquals("[2500, 1500, finish]", heard.toString());

        heard.clear();
        timer.start();
        // Runs only the work due now, which the assertion shows is the restart's 2500 tick.
        Phone.run(0);
        timer.stop();
        Phone.run(5000);
        assertEquals("[2500]", heard.toString());
    }
}
