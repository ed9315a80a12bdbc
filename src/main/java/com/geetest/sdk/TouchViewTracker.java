/*
 * Records touch positions for the current activity through one shared instance that listens for
 * activity lifecycle events. On resume it keeps a weak reference to the activity, flattens the
 * window's view tree into a list of leaf views and may create a cover layout. On pause it stops
 * recording and clears that list and the records. A touch sequence begins with startTouch, which
 * resets pointData and the start time, and recordTouch then appends snapshots until twenty are
 * held; getRecords returns them as one string.
 */
package com.geetest.sdk;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TouchViewTracker implements Application.ActivityLifecycleCallbacks {
    public final String tag = TouchViewTracker.class.getSimpleName();
	/**
	 * Set by startTouch; recordTouch reports the milliseconds elapsed since it.
	 */
	public long startTime;
	public int screenThird = 0;
    public WeakReference<Activity> activityRef = null;
    public List<View> views = new ArrayList<View>();

    /**
     * Holds at most 20 strings and is emptied on resume, pause and disable.
     */
    public final List<String> records = new ArrayList<String>();
    public Map pointData = new HashMap();
    /**
     * Pause and disable turn this off, and only enable turns it back on; while it is false,
     * collectViews and both touch methods record nothing.
     */
    public boolean recording = true;
 
    public static volatile TouchViewTracker sInstance;

	private GT3CoverFrameLayout createCoverLayout(ViewGroup frameLayout) {
		if (activityRef.get() == null)
			return null;
		GT3CoverFrameLayout coverLayout = new GT3CoverFrameLayout(activityRef.get(), frameLayout);
		return coverLayout;
	}
 
    /**
     * Lazily creates the single shared tracker; the method lock together with the inner null check
     * ensures only one instance is ever built.
     */
    public synchronized static TouchViewTracker getInstance() {
        if (sInstance == null) {
            synchronized (TouchViewTracker.class) {
                if (sInstance == null) {
                    sInstance = new TouchViewTracker();
                }
            }
        }
        return sInstance;
    }

    /**
     * Produces id, then top/right/bottom/left, then width/height, e.g. "5,0/1080/200/0,1080/200"
     * for a 1080x200 view at the top of the screen.
     */
    private String describeView(View view, MotionEvent event) {
    	String s = view.getId() + "," + view.getTop() + "/" + view.getRight() + "/" + view.getBottom() + "/" + view.getLeft() + "," + view.getWidth() + "/" + view.getHeight();
    	return s;
    }
    
    /**
     * Depth-first walk that adds only non-ViewGroup views, so containers are never hit-tested
     * themselves. Because it returns at once when recording is off, a resume that follows a pause
     * collects no views unless enable was called first.
     */
    private void collectViews(View view) {
        if (recording == false)
            return;
        	

        if (view instanceof ViewGroup) {
            ViewGroup layout = (ViewGroup) view;
            for (int i = 0, l = layout.getChildCount(); i < l; i++) {
            	collectViews(layout.getChildAt(i));
            }
        } else {
            if (recording && this.views != null) {
            	this.views.add(view);
            }
        }
    }
    
    private View findTouchedView(MotionEvent event) {
    	View result = null;
    	try {
	        int[] loc = new int[2];
	        
	        if (views == null) {
	        	GT3Logger.d(tag, "viewsReference is null");
	        	return null;
	        }
	        
	        if (views.size() == 0) {
	        	GT3Logger.d(tag, "viewsReference.get() == null is null");
	        	return null;
	        }
	        // 遍历最新的View Tree控件
	        for (View view2 : views) {
	            if (view2 == null || !view2.isShown()) {
	                continue;
	            }
	            view2.getLocationOnScreen(loc);
	            Rect r = new Rect();
	            view2.getGlobalVisibleRect(r);
	            boolean c = r.contains((int) event.getX(), (int) event.getY());
	            GT3Logger.d(tag, "contains: " + c);
	            if (c) {
	                result = view2;
	                break;
	            }
	        }
    	} catch (Exception e) {
    		GT3Logger.e(tag, e.toString());
    	}
     
        return result;
    }
     

	/**
	 * Requires activityRef to be set, which happens only in onActivityResumed.
	 */
	public View recordTouch(MotionEvent event) {
		if (activityRef.get() == null) {
			GT3Logger.d(tag, "activityRefer.get() == null");
			return null;
		}

		View view = findTouchedView(event); 
 
		GT3Logger.d(tag, view == null ? "view is null" : view.toString());
		
        if (view != null && recording) {
			// Once 20 snapshots exist, further touches are dropped until the list is cleared.
			if (records.size() < 20) {
				// setScale(0, 4) rounds half up to whole pixels, e.g. 123.5 becomes 124; the third
				// value is milliseconds since startTouch.
				pointData.put("", new BigDecimal(event.getRawX()).setScale(0, 4) + "," + new BigDecimal(event.getRawY()).setScale(0, 4) + "," + (System.currentTimeMillis() - startTime));
				pointData.put("", describeView(view, event));
				records.add(pointData.toString());
			}
		}
		
		return view;
	}
	
	public View startTouch(MotionEvent event) {
		if (activityRef.get() == null) {
			GT3Logger.d(tag, "activityRefer.get() == null");
			return null;
		}
		
		View view = findTouchedView(event); 
		
		GT3Logger.d(tag, view == null ? "view is null" : view.toString());
		
   		if (view != null && recording) {
   			// Discards the previous sequence's data so later snapshots reflect only this sequence,
   			// whose start time is recorded as 0.
   			pointData.clear();
			startTime = System.currentTimeMillis();
			pointData.put("", new BigDecimal(event.getRawX()).setScale(0, 4) + "," +new BigDecimal(event.getRawY()).setScale(0, 4) + ",0");
			
		}
        
		return view;
	}
	
    public String getRecords() {
    	String s = records.toString();
    	if (s == null)
    		return null;
    	GT3Logger.d(tag, "list: " + records.toString());
        return records.toString();
    }

	public void enable() {
		this.recording = true;
	}

	public void disable() {
		records.clear();
		recording = false;
		if (views != null) {
			views.clear();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {
		this.activityRef = new WeakReference<Activity>(activity);
		views = new ArrayList<View>();
		View frameLayout = activity.getWindow().getDecorView();
		if (views != null) {
			views.clear();
		}
		records.clear();
		GT3Logger.e("GT3CallBacks", "onActivityResumed,"+this.activityRef.get().toString());
		collectViews(frameLayout);
		// Integer division, e.g. a 1920-pixel display height gives 640.
		screenThird = activity.getWindowManager().getDefaultDisplay().getHeight() / 3;
		if (!(frameLayout instanceof ViewGroup) || ((ViewGroup) frameLayout).getChildCount() == 0 || ((ViewGroup) frameLayout).getChildAt(0) instanceof GT3CoverFrameLayout) {
            return;   // 非ViewGroup、无子控件或已有覆盖层
        }
        createCoverLayout((ViewGroup) frameLayout);
    
	}

	@Override
	public void onActivityPaused(Activity activity) {
		recording = false;
		if (views != null) {
			views.clear();
		}
		records.clear();
	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		GT3Logger.e("GT3CallBacks", "onActivityDestroyed,"+activity.toString());
		// The destruction of any activity unregisters the shared tracker from the application, so
		// no later lifecycle events reach it unless it is registered again.
		if (sInstance != null) {
			TouchViewTracker tracker = TouchViewTracker.getInstance();
			Application app = (Application) activity.getApplicationContext();
			app.unregisterActivityLifecycleCallbacks(tracker);
		}

	}
};
