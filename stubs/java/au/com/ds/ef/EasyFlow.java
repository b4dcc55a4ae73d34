// Stand-in for EasyFlow's flow (au.com.ds.ef, 1.3.1, which the registry no longer serves). An
// event that the context's state takes moves the context at once; the handlers of the state
// entered run one at a time on the flow's own thread, in the order the states were entered. A
// final state, or a handler's exception, ends the context: later events are dropped.
package au.com.ds.ef;

import au.com.ds.ef.call.ContextHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class EasyFlow<C extends StatefulContext> {
    private final StateEnum start;
    private final Map<StateEnum, Map<EventEnum, Transition>> transitions = new HashMap<StateEnum, Map<EventEnum, Transition>>();
    private final Map<StateEnum, ContextHandler<C>> onEnter = new HashMap<StateEnum, ContextHandler<C>>();
    private final Executor executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "EasyFlow");
        thread.setDaemon(true);
        return thread;
    });

    EasyFlow(StateEnum start) {
        this.start = start;
    }

    void add(StateEnum from, List<Transition> next) {
        for (Transition t : next) {
            Map<EventEnum, Transition> byEvent = transitions.get(from);
            if (byEvent == null) {
                transitions.put(from, byEvent = new HashMap<EventEnum, Transition>());
            }
            byEvent.put(t.event, t);
            add(t.to, t.next);
        }
    }

    @SuppressWarnings("unchecked")
    public <C1 extends StatefulContext> EasyFlow<C1> whenEnter(StateEnum state, ContextHandler<C1> handler) {
        onEnter.put(state, (ContextHandler<C>) handler);
        return (EasyFlow<C1>) this;
    }

    public void start(C context) {
        start(false, context);
    }

    /** Enters the start state; a context that has a state already is left in it (enqueue: entered again). */
    @SuppressWarnings("unchecked")
    public void start(boolean enqueue, C context) {
        synchronized (context) {
            context.flow = (EasyFlow<StatefulContext>) this;
            if (context.state == null) {
                enter(start, false, context);
            } else if (enqueue) {
                enter(context.state, false, context);
            }
        }
    }

    boolean trigger(EventEnum event, C context) {
        synchronized (context) {
            Map<EventEnum, Transition> byEvent = transitions.get(context.state);
            Transition transition = byEvent == null ? null : byEvent.get(event);
            if (context.terminated || transition == null) {
                return false;
            }
            context.lastEvent = event;
            enter(transition.to, transition.isFinal, context);
            return true;
        }
    }

    private void enter(final StateEnum state, boolean isFinal, final C context) {
        context.state = state;
        context.terminated = isFinal;
        final ContextHandler<C> handler = onEnter.get(state);
        if (handler != null) {
            executor.execute(() -> {
                try {
                    handler.call(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    synchronized (context) {
                        context.terminated = true;
                    }
                }
            });
        }
    }
}
