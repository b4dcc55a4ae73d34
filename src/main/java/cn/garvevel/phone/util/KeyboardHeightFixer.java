/*
 * Shrinks an activity's root content view to the visible window area while the soft keyboard is
 * up, and restores the first height it measured once the keyboard goes away. assistActivity builds
 * an instance that is kept alive only by the global layout listener it registers. That listener
 * records the original height on its first pass and rechecks the visible frame on every later
 * layout pass.
 */
package cn.garvevel.phone.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardHeightFixer {

	public static void assistActivity(Activity activity) {
		new KeyboardHeightFixer(activity);
	}

	private boolean isFirstRun = true;

	private int previousVisibleHeight;

	private View contentView;

	private FrameLayout.LayoutParams contentLayoutParams;

	private int originHeight;

	private Activity activity;

	private int statusBarHeight;

	private KeyboardHeightFixer(Activity activity) {
		int resourceId = activity.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
		this.activity = activity;
		FrameLayout content = (FrameLayout) activity
				.findViewById(android.R.id.content);
		contentView = content.getChildAt(0);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (isFirstRun) {
							// save origin height when first run
							originHeight = contentView.getHeight();
							isFirstRun = false;
						}
						possiblyResizeChildOfContent();
					}
				});

		// The content view's parent is the content FrameLayout, which is why this cast holds;
		// changing height here later resizes the view.
		contentLayoutParams = (FrameLayout.LayoutParams) contentView
				.getLayoutParams();

	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		return (r.bottom - r.top);
	}

	private void possiblyResizeChildOfContent() {
		int usableHeight = computeUsableHeight();
		// Work happens only when the visible height changes, so the layout pass that requestLayout
		// triggers finds no change and stops.
		if (usableHeight != previousVisibleHeight) {
			int heightDifference = contentView.getRootView().getHeight() - usableHeight;
			int contentHeight = contentView.getRootView().getHeight();
			// The keyboard counts as shown when more than a quarter of the root is hidden. With a
			// 2000 px root and 1200 px visible, the 800 px difference beats 500, so the height
			// becomes 1200 plus the status bar height on KitKat and later.
			if (heightDifference > (contentHeight / 4)) {
				// keyboard probably just became visible
				// adjust scroll up activity
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					contentLayoutParams.height = contentHeight - heightDifference + statusBarHeight;
				} else {
					contentLayoutParams.height = contentHeight - heightDifference;
				}
			} else {
				// keyboard probably just became hidden

				// adjust scroll down activity
				contentLayoutParams.height = originHeight;
			}
			contentView.requestLayout();
			previousVisibleHeight = usableHeight;
		}
	}
}
