/*
 * Defers a fragment's data load until its view exists and it is visible, then calls loadData at
 * most once per fragment instance. Visibility can come from onHiddenChanged or from
 * setUserVisibleHint, whichever the host uses. Both paths set the same flag and then re-check
 * through onVisible, and onCreateView re-checks once the view is ready.
 */
package cn.garvevel.phone.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyLoadFragment extends BaseFragment {

    /**
     * Never reset to true, so a view recreated after onDestroyView does not load again.
     */
    private boolean needsLoad = true;
    private boolean viewCreated;
    /**
     * Starts false, so loadData never runs unless a hint or hidden change reports the fragment as
     * visible.
     */
    private boolean userVisible;

    /**
     * 数据加载的时机：第一次可见并且view已经创建才会开始加载数据
     */
    protected void tryLoadData() {
        // Example: a pager sets the hint to true before the view exists, so this call returns
        // early. onCreateView then sets viewCreated, and its own call performs the load.
        if (viewCreated && userVisible && needsLoad) {
            // 只加载一次
            needsLoad = false;
            loadData();
        }
    }

    /**
     * 数据加载方法
     */
    protected abstract void loadData();

    /**
     * 可见时尝试加载数据
     */
    protected void onVisible() {
        tryLoadData();
    }

    /**
     * 不可见时调用，子类按需重写
     */
    protected void onInvisible() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView(inflater, container, savedInstanceState);
        // Set after the subclass builds its view, so loadData can rely on the views that
        // createContentView set up.
        viewCreated = true;
        tryLoadData();
        return view;
    }

    /**
     * 视图创建，子类应该在此方法中初始化视图相关内容
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            userVisible = true;
            onVisible();
        } else {
            userVisible = false;
            onInvisible();
        }
    }

    /**
     * setUserVisibleHint()有可能在fragment的生命周期外被调用
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back from the superclass after storing it, then mirrors it into
        // userVisible.
        if (getUserVisibleHint()) {
            userVisible = true;
            onVisible();
        } else {
            userVisible = false;
            onInvisible();
        }
    }
}
