/*
 * Sends periodic heartbeat events on a shared scheduled executor. Each beat builds a "#beat"
 * record through EventClass.track from the current global properties, hands it to the EventSender,
 * and schedules the next beat with a random delay while status stays 1. Beating begins only after
 * both an interval from setNextBeatTime and a startBeat(true) call. stop pauses by cancelling the
 * pending beat and remembering when it was due, and start resumes from that moment. start, stop
 * and the rescheduling step synchronize on the task itself.
 */
package com.quadavio.eventlog;

import com.quadavio.eventlog.utils.PropertiesInfo;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class BeatTask {

    /**
     * Beat interval in milliseconds, taken from the first non-zero setNextBeatTime value; 0 means
     * unset, and getNextBeatTime then falls back to the one-minute default.
     */
    private long NEXT_BEAT_TIME_FACTOR = 0;
    private static final long BEAT_DEFAULT_INTERVAL_MILLISECONDS = 60 * 1000;

    private EventSender msgSender;
    private int status = 0; /* 0-init 1-beat 2-stop 3-paused */
    /**
     * Absolute wall-clock time at which the beat cancelled by stop was due; start reads it only
     * when resuming from status 3.
     */
    private long expectedNextBeatTime = 0;
    private ScheduledFuture<?> beatFuture = null;
    private ScheduledFuture<?> beatTimeoutFuture = null;

    private final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;

    public BeatTask(
            ScheduledThreadPoolExecutor scheduledThreadPoolExecutor,
            HashMap<String, Object> globeProperties,
            PropertiesInfo propertiesInfo) {
        this.scheduledThreadPoolExecutor = scheduledThreadPoolExecutor;
        this.propertiesInfo = propertiesInfo;
        this.globeProperties = globeProperties;
    }

    // Random interval between 0.5x and 1.5x of the configured (or default) beat interval
    private long getNextBeatTime() {
        double ratio = new Random().nextDouble() + 0.5;
        // Example: with the 60000 ms default, a ratio of 0.5 to 1.5 gives a delay from 30000 ms up
        // to just under 90000 ms; an interval of 10 s gives 5000 to 15000 ms.
        return (long) (ratio * ((NEXT_BEAT_TIME_FACTOR != 0) ? NEXT_BEAT_TIME_FACTOR : BEAT_DEFAULT_INTERVAL_MILLISECONDS));
    }

    private void scheduleBeat(long delay) {
        beatFuture = scheduledThreadPoolExecutor.schedule(new Runnable() {
                                                              @Override
                                                              public void run() {
                                                                  // Cleared first so that the check below sees no
                                                                  // pending beat, and a stop that runs while this beat
                                                                  // is being sent records status 2 instead of pausing
                                                                  // a finished future.
                                                                  beatFuture = null;
                                                                  // A bare null as extparams resolves to EventClass's
                                                                  // HashMap overload, which leaves #seq out for
                                                                  // "#beat".
                                                                  JSONObject properties = EventClass.getInstance().track("#beat",
                                                                          globeProperties,
                                                                          null, propertiesInfo);
                                                                  // setMsgSender must have been called before the
                                                                  // first beat runs, because msgSender is used here
                                                                  // without a check.
                                                                  msgSender.addEvent(0, properties.toString());
                                                                  synchronized (BeatTask.this) {
                                                                      // Reschedules only while still beating, and only if
                                                                      // start has not already queued another beat during
                                                                      // the send.
                                                                      if (1 == status && beatFuture == null) {
                                                                          scheduleBeat(getNextBeatTime());
                                                                      }
                                                                  }
                                                              }
                                                          },
                delay, TimeUnit.MILLISECONDS);
    }

    public void setMsgSender(EventSender msgSender) {
        this.msgSender = msgSender;
    }

    public void setNextBeatTime(long nextBeatTime) {
        if (NEXT_BEAT_TIME_FACTOR == 0) {
            // Converts seconds to milliseconds, so 30 becomes 30000; once a non-zero value is
            // stored, later calls are ignored.
            NEXT_BEAT_TIME_FACTOR = nextBeatTime * 1000;
            // Beating starts only after an interval is set here and startBeat(true) has run, in
            // either order; when stopped before the first beat (2), the resume starts it.
            if (isOpenBeat && 2 != status) {
                start();
            }
        }
    }

    public synchronized void start() {
        long nextBeatTime = getNextBeatTime();
        if (1 == status) {
            return;
        }
        // 2: stopped while no beat was pending: before the first beat, which is still to be
        // scheduled, or while a beat ran, which then left the next one unscheduled.
        if (0 == status || 2 == status) {
            status = 1;
            if (beatFuture == null) {
                scheduleBeat(nextBeatTime);
            }
            return;
        }
        // Status 3 (paused by stop): resume with the time that was left. If 20000 ms were left at
        // the pause and the resume comes 5000 ms later, the delay is 15000 ms; a due time already
        // past gives 0, and the beat fires at once.
        final long now = System.currentTimeMillis();
        long rest = 0;
        if (expectedNextBeatTime > now) {
            rest = expectedNextBeatTime - now;
        }
        status = 1;
        scheduleBeat(rest);
    }

    private boolean isOpenBeat = false;

    public void startBeat(boolean openBeat) {
        // Passing false only clears the flag that setNextBeatTime checks; it neither cancels a
        // pending beat nor changes status.
        isOpenBeat = openBeat;
        if (openBeat) {
            if (NEXT_BEAT_TIME_FACTOR != 0) {
                start();
            }
        }
    }

    public synchronized void stop() {
        if (beatFuture == null) {
            status = 2;
            return;
        }

        status = 3;
        // getDelay gives the time left on the pending beat; storing it as an absolute time lets
        // start subtract however long the pause lasted.
        expectedNextBeatTime = System.currentTimeMillis() + beatFuture.getDelay(TimeUnit.MILLISECONDS);
        // false lets a beat that is already running finish instead of interrupting it.
        beatFuture.cancel(false);
        beatFuture = null;
    }

    private PropertiesInfo propertiesInfo;
    private HashMap<String, Object> globeProperties;

    /**
     * Only the references are replaced; the next beat to run builds its record from the new
     * values.
     */
    public void updateProperties(HashMap<String, Object> globeProperties, PropertiesInfo propertiesInfo) {
        this.globeProperties = globeProperties;
        this.propertiesInfo = propertiesInfo;
    }
}
