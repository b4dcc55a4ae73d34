// Stand-in for EasyFlow's context (au.com.ds.ef, 1.3.1, which the registry no longer serves): the
// state one run of a flow is in, and the events it is sent.
package au.com.ds.ef;

public class StatefulContext {
    private final String id;
    EasyFlow<StatefulContext> flow;
    StateEnum state;
    EventEnum lastEvent;
    boolean terminated;

    public StatefulContext() {
        this("context");
    }

    public StatefulContext(String id) {
        this.id = id;
    }

    /** Sends the event; one that the current state does not take is dropped. */
    public void trigger(EventEnum event) {
        safeTrigger(event);
    }

    /** Sends the event; false when the current state does not take it or the flow has ended. */
    public boolean safeTrigger(EventEnum event) {
        return flow != null && flow.trigger(event, this);
    }

    public EventEnum getLastEvent() {
        return lastEvent;
    }

    public StateEnum getState() {
        return state;
    }

    @Override
    public String toString() {
        return id + ":" + state;
    }
}
