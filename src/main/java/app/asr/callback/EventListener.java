/*
 * Listeners receive onStart and enum-keyed events, each carrying a result map.
 */
package app.asr.callback;

import java.util.HashMap;

public interface EventListener<T extends Enum> {
    void onStart();
    void onEvent(T evt, HashMap<String, Object> result);
}
