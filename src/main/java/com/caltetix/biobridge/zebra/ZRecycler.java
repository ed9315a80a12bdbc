/*
 * Builds a RecyclerView in code, adds it to a given FrameLayout and offers chainable setters over
 * it. The constructor picks one of five layout managers from the ZRecyclerItem constant passed in,
 * then applies the span and the scroll switch. It sets layout params from WPLayout and adds the
 * view to the parent. Scroll events pass through an internal listener to whatever OnChangeListener
 * is set when they fire, so the listener can be set after construction.
 */
package com.caltetix.biobridge.zebra;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SimpleItemAnimator;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.caltetix.biobridge.zebra.layoutManager.CustomGridLayoutManager;
import com.caltetix.biobridge.zebra.layoutManager.CustomLinearLayoutManager;
import com.caltetix.biobridge.zebra.layoutManager.CustomStaggeredGridLayoutManager;


public class ZRecycler {

   /**
    * Set only for LINE_VER and LINE_HOR. For any listed constant, exactly one of the three manager
    * fields ends up non-null and the others stay null.
    */
   public CustomLinearLayoutManager layoutManager;
   public CustomGridLayoutManager gridLayoutManager;
   public CustomStaggeredGridLayoutManager staggeredGridLayoutManager;


    public RecyclerView recyclerView;
    public Context context;

    public ZRecycler(Context mcontext, FrameLayout ff, WPLayout wLayout, ZRecyclerItem type,  int span, boolean scrollEnable) {

        context = mcontext;

        recyclerView = new RecyclerView(context);
        recyclerView.setId(View.generateViewId());

        // Types are compared by reference, so only the five static constants match. A new
        // ZRecyclerItem with the same code matches none of them and leaves the view without a
        // layout manager. span is read only by the staggered and grid branches.
        if (type == ZRecyclerItem.LINE_VER) {
            layoutManager=new CustomLinearLayoutManager(mcontext);
            layoutManager.setOrientation( RecyclerView.VERTICAL);
            layoutManager.setScrollEnabled(scrollEnable);
            recyclerView.setLayoutManager(layoutManager);
        } else if (type == ZRecyclerItem.LINE_HOR) {
            layoutManager=new CustomLinearLayoutManager(mcontext);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            layoutManager.setScrollEnabled(scrollEnable);
            recyclerView.setLayoutManager(layoutManager);
        } else if (type == ZRecyclerItem.STAG_VER) {
            staggeredGridLayoutManager=  new CustomStaggeredGridLayoutManager(span, RecyclerView.VERTICAL);
            staggeredGridLayoutManager.setScrollEnabled(scrollEnable);
            recyclerView.setLayoutManager(staggeredGridLayoutManager);
        } else if (type == ZRecyclerItem.STAG_HOR) {
            staggeredGridLayoutManager= new CustomStaggeredGridLayoutManager(span, RecyclerView.HORIZONTAL);
            staggeredGridLayoutManager.setScrollEnabled(scrollEnable);
           recyclerView.setLayoutManager(staggeredGridLayoutManager);
        } else if (type == ZRecyclerItem.GRID) {
            gridLayoutManager=new CustomGridLayoutManager(mcontext, span);
            gridLayoutManager.setScrollEnabled(scrollEnable);
            recyclerView.setLayoutManager(gridLayoutManager);
        }





        recyclerView.setLayoutParams(wLayout.getWPLayout());

        ff.addView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // This method will always be called whenever your recyclerView is scrolled
                super.onScrolled(recyclerView, dx, dy);
                if (onChangeListener != null) {
                    onChangeListener.onScrolled(recyclerView, dx, dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                if (onChangeListener != null) {
                    onChangeListener.onScrollStateChanged(recyclerView, newState);
                }


            }
        });


    }



    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }


    public void addItemDecoration(RecyclerView.ItemDecoration line) {

        recyclerView.addItemDecoration(line);
    }

    public void removeItemDecoration(RecyclerView.ItemDecoration line) {

        recyclerView.removeItemDecoration(line);
    }


    /**
     * The Integer is unboxed, so a null argument throws NullPointerException.
     */
    public void scrollToPosition(Integer item) {
        recyclerView.scrollToPosition((int) item);
    }


    /**
     * Starts the animation first when one is given, then applies t, a View visibility constant
     * such as View.GONE. With a null animation only the visibility changes.
     */
    public void setAnimVisible(Animation ani, int t) {

        if (ani != null)
            recyclerView.startAnimation(ani);

        recyclerView.setVisibility(t);

    }

    public interface OnChangeListener{
        void onScrolled(RecyclerView recyclerView, int dx, int dy);
        void onScrollStateChanged(RecyclerView recyclerView, int newState);
    }

    public OnChangeListener onChangeListener;
    public void setOnChangeListener(OnChangeListener listener) {
        this.onChangeListener = listener;
    }





    /**
     * Works through the view's layout manager, so it needs one of the five constants to have been
     * passed to the constructor.
     */
    public void scrollToTp() {
        recyclerView.getLayoutManager().scrollToPosition(0);
    }


    public void setLayoutVisible(WPLayout wLayout, int t) {


        recyclerView.setLayoutParams(wLayout.getWPLayout());
        recyclerView.setVisibility(t);

    }


    /**
     * color is a color resource id resolved against the stored context, not a packed ARGB value.
     */
    public ZRecycler setBgColor(int color) {
        recyclerView.setBackgroundColor(ContextCompat.getColor(context, color));
        return this;
    }


    /**
     * Plain class used as a set of layout choices. code is only carried and read through getValue,
     * while the constructor above matches on the instance itself.
     */
    public static class ZRecyclerItem {
        public static final ZRecyclerItem LINE_VER = new ZRecyclerItem(0);
        public static final ZRecyclerItem LINE_HOR = new ZRecyclerItem(1);

        public static final ZRecyclerItem STAG_VER = new ZRecyclerItem(2);
        public static final ZRecyclerItem STAG_HOR = new ZRecyclerItem(3);
        public static final ZRecyclerItem GRID = new ZRecyclerItem(4);

        public int code = 0;

        public ZRecyclerItem(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }
    }

    /**
     * i must be non-null, because the animator is read back at once to set a zero change duration,
     * which makes item change animations instant.
     */
    public ZRecycler setItemAnimator(RecyclerView.ItemAnimator i) {

        recyclerView.setItemAnimator(i);
        recyclerView.getItemAnimator().setChangeDuration(0L);

        return this;
    }

    /**
     * Casts whatever animator the view holds at the time. The platform default is a
     * SimpleItemAnimator, but a custom one passed to setItemAnimator must be one too, or the cast
     * throws ClassCastException.
     */
    public ZRecycler setSupportsChangeAnimations(boolean s) {

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(s);

        return this;
    }

    public ZRecycler setNestedScrollingEnabled(boolean bool) {

        recyclerView.setNestedScrollingEnabled(bool);

        return this;
    }

    public ZRecycler setPadding(int left, int top, int right, int bottom) {
        recyclerView.setPadding(left, top, right, bottom);

        return this;
    }


}
