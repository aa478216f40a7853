/*
 * Shows toasts by adding a view straight to the WindowManager and timing them itself. All
 * instances share one static Handler, a queue of pending toasts and a counter that marks whether
 * the display loop is running. show enqueues the toast and starts the loop if it is idle. showNext
 * shows the head of the queue, hides it after its duration (which removes it from the queue) and
 * then runs again. When the queue is empty it sets the counter back to zero.
 */
package com.torvovex.helper.toast;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

public class WindowToast implements ToastBuilder{

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * loads this class; every runnable below runs on that thread.
     */
    private static Handler handler = new Handler();

    private static BlockingQueue<WindowToast> pendingQueue = new LinkedBlockingDeque<WindowToast>();
    /**
     * Holds 1 while the showNext loop runs and 0 when it is idle; show and showNext are its only
     * writers.
     */
    private static AtomicInteger showingCount = new AtomicInteger(0);

    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private long duration;
    private View view;
    private Context context;

    public static ToastBuilder makeText(Context context, String text, long duration) {
    	// setText must come before setGravity, which reads the view's context for layout
    	// direction.
    	return new WindowToast(context)
    		.setText(text)
        	.setDuration(duration)
        	.setGravity(Gravity.BOTTOM, 0, 0);
    }

    public WindowToast(Context context) {
        // The application context is kept, so the toast does not hold on to the caller's activity.
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = android.R.style.Animation_Toast;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.setTitle("Toast");
        // Not focusable and not touchable, so key and touch input reach the windows beneath; the
        // screen stays on while the toast shows.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.gravity = Gravity.CENTER;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public ToastBuilder setGravity(int gravity, int xOffset, int yOffset) {
        // From API 17, relative gravity is resolved against the view's layout direction: START
        // becomes LEFT in a left-to-right layout and RIGHT in a right-to-left one. This needs the
        // view to be set first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			int resolvedGravity = Gravity.getAbsoluteGravity(gravity, view.getContext().getResources()
					.getConfiguration().getLayoutDirection());
	        params.gravity = resolvedGravity;
	        if ((resolvedGravity & Gravity.HORIZONTAL_GRAVITY_MASK) 
	        		== Gravity.FILL_HORIZONTAL) {
	        	// A FILL gravity gives the window a weight of 1.0, so it stretches along that
	        	// axis.
	        	params.horizontalWeight = 1.0F;
	        }
	        if ((resolvedGravity & Gravity.VERTICAL_GRAVITY_MASK) 
	        		== Gravity.FILL_VERTICAL) {
	        	params.verticalWeight = 1.0F;
	        }
        } else {
	        params.gravity = gravity;
			if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) 
					== Gravity.FILL_HORIZONTAL) {
				params.horizontalWeight = 1.0F;
			}
			if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) 
					== Gravity.FILL_VERTICAL) {
				params.verticalWeight = 1.0F;
			}
        }
        params.y = yOffset;
        params.x = xOffset;
        return this;
    }

    @Override
    public ToastBuilder setDuration(long duration) {
        // LENGTH_SHORT (0) becomes 2000 ms, LENGTH_LONG (1) becomes 3500 ms, negative values
        // become 0, and any other value is taken as milliseconds. So 0 and 1 never mean literal
        // milliseconds.
        if (duration < 0) {
            this.duration = 0;
        } else if (duration == Toast.LENGTH_SHORT) {
            this.duration = 2000;
        } else if (duration == Toast.LENGTH_LONG) {
            this.duration = 3500;
        } else {
            this.duration = duration;
        }
        return this;
    }

    @Override
    public ToastBuilder setView(View view) {
        this.view = view;
        return this;
    }

    @Override
    public ToastBuilder setMargin(float horizontalMargin, float verticalMargin) {
        params.horizontalMargin = horizontalMargin;
        params.verticalMargin = verticalMargin;
        return this;
    }
    
    @Override
    public ToastBuilder setText(String text) {
		// Borrows the default toast layout from a throwaway platform Toast, writes the text into
		// its android.R.id.message TextView and uses that layout as the view. If the Toast has no
		// view, the current view is kept.
		Toast toast = Toast.makeText(
    			context, text, Toast.LENGTH_SHORT);
    	
    	View view = toast.getView();
    	if (view != null) {
    		TextView tv = view.findViewById(android.R.id.message);
    		tv.setText(text);
    		setView(view);
    	}
        return this;
    }

    @Override
    public void show() {
        // The toast is enqueued before the counter is checked, so a loop that is already running
        // reaches it after the toasts ahead of it.
        pendingQueue.offer(this);
        if (showingCount.get() == 0) {
            showingCount.incrementAndGet();
            handler.post(showNextRunnable);
        }
    }

    @Override
    public void cancel() {
        if (showingCount.get() == 0 && pendingQueue.isEmpty()) {
        	return;
        }
        // Only the toast at the head of the queue is acted on. The pending delayed showNext is
        // dropped, then hide and showNext are posted in that order, so the head leaves the queue
        // before the next toast is peeked. Toasts further back stay queued.
        if (equals(pendingQueue.peek())) {
            handler.removeCallbacks(showNextRunnable);
            handler.post(hideViewRunnable);
            handler.post(showNextRunnable);
        }
    }

    private static final Runnable showNextRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    private final Runnable showViewRunnable = new Runnable() {
        @Override
        public void run() {
            showView();
        }
    };

    private final Runnable hideViewRunnable = new Runnable() {
        @Override
        public void run() {
            hideView();
        }
    };

    private void showView() {
        if (view != null) {
            // A view that is still attached is removed first, so it is never added to the window
            // manager twice.
            if (view.getParent() != null) {
                windowManager.removeView(view);
            }
            windowManager.addView(view, params);
        }
    }

    private void hideView() {
        // The toast leaves the queue whenever it is hidden, also when its view was never attached.
        pendingQueue.remove(this);
        if (view != null) {
            if (view.getParent() != null) {
                windowManager.removeView(view);
            }
            // With the view cleared, a later showView or hideView on this instance leaves the
            // window alone.
            view = null;
        }
    }

    private static void showNext() {
        WindowToast toast = pendingQueue.peek();
        if (toast == null) {
            showingCount.decrementAndGet();
        } else {
            handler.post(toast.showViewRunnable);
            // Hide and the next showNext share one delay. Messages due at the same time run in
            // posting order, so hide removes this toast from the queue before showNext peeks
            // again. Example: a LENGTH_LONG toast is hidden and followed by the next one after
            // 3500 ms.
            handler.postDelayed(toast.hideViewRunnable, toast.duration);
            handler.postDelayed(showNextRunnable, toast.duration);
        }
    }

}
