// Stand-in for EasyFlow's state handler (au.com.ds.ef, 1.3.1, which the registry no longer serves).
package au.com.ds.ef.call;

import au.com.ds.ef.StatefulContext;

public interface ContextHandler<C extends StatefulContext> {
    void call(C context) throws Exception;
}
