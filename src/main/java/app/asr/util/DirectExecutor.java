/*
 * Runs each task on the calling thread, finishing it before execute returns.
 */
package app.asr.util;

import app.asr.callback.ServiceHost;

import java.util.concurrent.Executor;

/**
 * direct executor.
 */
public class DirectExecutor implements Executor {

    private ServiceHost sink;

    public DirectExecutor(ServiceHost sink) {
        this.sink = sink;
    }

    @Override
    public void execute(Runnable r) {
        r.run();
    }
}
