/*
 * Blocks a caller, when the manager's metadata state asks for it, until the shared metadata latch
 * is counted down or a bounded timeout passes, and logs what happened. run reads
 * Apptimize.branchFlag and then does all of its work while holding Apptimize.metaDataLock, so runs
 * that overlap wait one behind another. The timeout comes from the options. The failure reason is
 * logged only if the latch still has a count after the wait. Every log text comes from MESSAGES,
 * which the static block fills once when the class loads.
 */
package com.apptimize;

import java.util.concurrent.TimeUnit;

/**
 * Waits, if required, for the metadata update up to the configured timeout and logs the outcome.
 */
final class MetaDataUpdateTask implements Runnable {
    /**
     * Supplies the wait timeout, which run reads twice: once before waiting and once in the final
     * check.
     */
    final ApptimizeOptions options;

    /**
     * Its message is logged at info level when the latch still has a count after the wait.
     */
    final FailureReason reason;

    @Override
    public void run() {
        // Read before the lock is taken, so a change to the flag during the wait does not change
        // which branch runs; zero makes run return right after logging the failure reason.
        final int last = Apptimize.branchFlag;
        synchronized (Apptimize.metaDataLock) {
            if (Apptimize.manager.getMetaDataState().shouldWaitForMetaData()) {
                try {
                    // A null timeout means no wait at all: the else branch only logs and falls
                    // through.
                    Long timeoutMeasurement = this.options.getUpdateMetaDataTimeout();
                    if (timeoutMeasurement != null) {
                        // Out-of-range timeouts fall back to 5000 ms
                        if ((timeoutMeasurement <= 0) || (timeoutMeasurement > 5000)) {
                            ApptimizeLogger.warn(Apptimize.logTag, MESSAGES[6] + timeoutMeasurement + MESSAGES[3] + (""));
                            // For example, 0 and 8000 both become 5000, while 3000 is used as
                            // given.
                            timeoutMeasurement = 5000L;
                        }
                        ApptimizeLogger.debug(Apptimize.logTag, MESSAGES[2] + timeoutMeasurement + MESSAGES[7] + (System.currentTimeMillis()));
                        // Returns once the timeout passes even if the latch has not reached zero;
                        // the outcome is checked below through getCount, not through the return
                        // value.
                        Apptimize.metaDataLatch.await(timeoutMeasurement, TimeUnit.MILLISECONDS);
                        ApptimizeLogger.debug(Apptimize.logTag, MESSAGES[4] + (System.currentTimeMillis()));
                        if (last != 0) {
                            ApptimizeLogger.debug(Apptimize.logTag, MESSAGES[0]);
                        }
                    } else {
                        ApptimizeLogger.debug(Apptimize.logTag, MESSAGES[0]);
                    }
                } catch (final InterruptedException e) {
                    // Restore the interrupted status
                    Thread.currentThread().interrupt();
                    ApptimizeLogger.error(Apptimize.logTag, MESSAGES[1], e);
                }
                // A positive count means the update did not finish in time, the wait was
                // interrupted, or no wait happened because the timeout was null.
                if (Apptimize.metaDataLatch.getCount() > 0) {
                    ApptimizeLogger.info(Apptimize.logTag, reason.getMessage());
                    // When the flag was zero, run returns here and the final verbose check is
                    // skipped.
                    if (last == 0) return;
                }
            }
            // Runs whether or not a wait happened, so an open latch with a configured timeout is
            // reported even when the state did not ask to wait.
            if ((this.options.getUpdateMetaDataTimeout() != null) && (Apptimize.metaDataLatch.getCount() > 0)) {
                ApptimizeLogger.verbose(Apptimize.logTag, MESSAGES[5]);
            }
        }
    }

    /**
     * Constructor.
     * @param options options holding the update timeout
     * @param reason reason logged when the update has not finished after waiting
     */
    MetaDataUpdateTask(
            final ApptimizeOptions options,
            final FailureReason reason) {
        this.options = options;
        this.reason = reason;
    }

    /**
     * Eight entries, indexes 0 to 7, all set by the static block before run can read them.
     */
    private static final String[] MESSAGES = new String[8];

    // Decodes the obfuscated message table
    static {
        // Each pass of the outer loop turns s into the next MESSAGES entry; i is a state counter
        // starting at -1, and n is the slot to fill next.
        String s = "";
        int i = -1;
        int n = 0;
        outer:
        while (true) {
            final char[] chars = s.toCharArray();
            final int length = chars.length;
            int n3 = 0;
            // n2 picks the step: nonzero means transform the next character, zero means check
            // whether every character is done.
            int n2 = (length <= 1) ? 1 : 0;
            while (true) {
                if (n2 != 0) {
                    int j = n3;
                    while (true) {
                        final int keyIndex = j % 5;
                        // Each character is XORed with one of five key values chosen by its index
                        // modulo 5, so index 7 uses the same key as index 2.
                        chars[j] = (char) (chars[j] ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 104 : 119 : 49 : 6 : 109));
                        ++j;
                        // Breaks after one character, so control goes back to the check in the
                        // else branch between characters.
                        if (length != 0) {
                            break;
                        }
                        n3 = length;
                    }
                    n2 = 0;
                    n3 = j;
                }
                else {
                    // Once every character is transformed, the result is interned and stored, and
                    // the switch advances i and n: state -1 fills slot 0, state 0 fills slot 1,
                    // and so on until state 6 fills slot 7 and leaves the outer loop.
                    if (length <= n3) {
                        final String intern = new String(chars).intern();
                        switch (i) {
                            default: {
                                MESSAGES[n] = intern;
                                s = "";
                                i = 0;
                                n = 1;
                                continue outer;
                            }
                            case 0: {
                                MESSAGES[n] = intern;
                                s = "";
                                i = 1;
                                n = 2;
                                continue outer;
                            }
                            case 1: {
                                MESSAGES[n] = intern;
                                s = "";
                                i = 2;
                                n = 3;
                                continue outer;
                            }
                            case 2: {
                                MESSAGES[n] = intern;
                                s = "";
                                i = 3;
                                n = 4;
                                continue outer;
                            }
                            case 3: {
                                MESSAGES[n] = intern;
                                s = "";
                                i = 4;
                                n = 5;
                                continue outer;
                            }
                            case 4: {
                                MESSAGES[n] = intern;
                                s = "";
                                i = 5;
                                n = 6;
                                continue outer;
                            }
                            case 5: {
                                MESSAGES[n] = intern;
                                n = 7;
                                s = "";
                                i = 6;
                                continue outer;
                            }
                            case 6: {
                                MESSAGES[n] = intern;
                                break outer;
                            }
                        }
                    }
                    n2 = 1;
                }
            }
        }
    }
}
