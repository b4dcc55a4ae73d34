/*
 * Checked exception wrapping an EvalException so callers can get it back through getError; it sets
 * no message or cause of its own.
 */
package app.asr.util;

import lorsano.core.EvalException;

/**
 * speech Exception.
 */
public class SpeechException extends Exception {
    private EvalException error;

    public SpeechException(EvalException error) {
        this.error = error;
    }

    public EvalException getError() {
        return error;
    }
}
