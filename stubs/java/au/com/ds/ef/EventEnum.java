// Stand-in for EasyFlow's event type (au.com.ds.ef, 1.3.1, which the registry no longer serves).
package au.com.ds.ef;

public interface EventEnum {
}
