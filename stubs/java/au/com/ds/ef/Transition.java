// Stand-in for EasyFlow's transition (au.com.ds.ef, 1.3.1, which the registry no longer serves):
// an event leading to a state, and the transitions that leave that state.
package au.com.ds.ef;

import java.util.Arrays;
import java.util.List;

public final class Transition {
    final EventEnum event;
    final StateEnum to;
    final boolean isFinal;
    List<Transition> next = Arrays.asList();

    Transition(EventEnum event, StateEnum to, boolean isFinal) {
        this.event = event;
        this.to = to;
        this.isFinal = isFinal;
    }

    public Transition transit(Transition... transitions) {
        next = Arrays.asList(transitions);
        return this;
    }
}
