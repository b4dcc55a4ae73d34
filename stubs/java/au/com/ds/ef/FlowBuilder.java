// Stand-in for EasyFlow's builder (au.com.ds.ef, 1.3.1, which the registry no longer serves):
// from(start).transit(on(event).to(state).transit(...), on(event).finish(state)).
package au.com.ds.ef;

import java.util.Arrays;

public class FlowBuilder<C extends StatefulContext> {
    private final StateEnum start;

    private FlowBuilder(StateEnum start) {
        this.start = start;
    }

    public static <C extends StatefulContext> FlowBuilder<C> from(StateEnum start) {
        return new FlowBuilder<C>(start);
    }

    public static ToHolder on(EventEnum event) {
        return new ToHolder(event);
    }

    public <C1 extends StatefulContext> EasyFlow<C1> transit(Transition... transitions) {
        EasyFlow<C1> flow = new EasyFlow<C1>(start);
        flow.add(start, Arrays.asList(transitions));
        return flow;
    }

    public static class ToHolder {
        private final EventEnum event;

        ToHolder(EventEnum event) {
            this.event = event;
        }

        public Transition to(StateEnum state) {
            return new Transition(event, state, false);
        }

        public Transition finish(StateEnum state) {
            return new Transition(event, state, true);
        }
    }
}
