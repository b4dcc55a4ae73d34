package cn.garvevel.phone.base;

/**
 * Setup and teardown hooks that the base pages call in pairs, once on create or view creation and
 * once on destroy.
 */
public interface PageLifecycle {
    void initialize();
    void release();

}
