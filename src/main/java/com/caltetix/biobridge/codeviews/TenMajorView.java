/*
 * Builds a screen with a coloured top box and a scrolling content area below it. The top box holds
 * circle images, a ring progress and a title showing the selected item's name and percentage. The
 * content area lists ten item names, a warning, and the selected illness's name and description.
 * initData first copies the alert values from ZSystem.healthData into lightType, mode and number
 * and fills the lists that the adapters share. reloadView then applies those values to widgets
 * that already exist. A light-legend panel takes the scroll's place when toggled, and back presses
 * from the top bar are forwarded to this view's own listener.
 */
package com.caltetix.biobridge.codeviews;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.caltetix.biobridge.R;
import com.caltetix.biobridge.adapter.TenMajorLightRecyclerAdapter;
import com.caltetix.biobridge.adapter.TenMajorRecyclerAdapter;
import com.caltetix.biobridge.zebra.WPLayout;
import com.caltetix.biobridge.zebra.ZBox;
import com.caltetix.biobridge.zebra.ZFrameLayout;
import com.caltetix.biobridge.zebra.ZImage;
import com.caltetix.biobridge.zebra.ZJustifyTextView;
import com.caltetix.biobridge.zebra.ZRecycler;
import com.caltetix.biobridge.zebra.ZRingProgress;
import com.caltetix.biobridge.zebra.ZScroll;
import com.caltetix.biobridge.zebra.ZSystem;
import com.caltetix.biobridge.zebra.ZTextView;

import java.util.ArrayList;

/**
 * Every widget is built in the constructor, so creating a new instance is the only point where
 * health data is read.
 */
public class TenMajorView extends ZFrameLayout {
    public TopBar topBar;
    public ZBox topBox;
    public ZImage circleBg;
    public ZImage circleLeft;
    public ZImage circleRight;
    public ZTextView imageTitle;
    public ZRingProgress zRingProgress;
    public ZTextView alertIconText;

    public ZScroll scroll;
    public ZBox alertLightArea;
    public ZBox alertLightCoverArea;         //点击空白关闭区
    public ZTextView alertLightText;
    public ZRecycler alertLightList;
    public TenMajorLightRecyclerAdapter tenMajorLightRecyclerAdapter;
    public ZImage line2;
    public ZTextView alertLightShowArea;

    public ZBox mainBox;
    public ZTextView tenTitle;
    public ZRecycler tempList;       //列表
    public TenMajorRecyclerAdapter tenMajorRecyclerAdapter;
    public ZTextView alertText;      //警告
    public ZTextView illnessesText;
    public ZJustifyTextView illnessesContent;
    public ZImage line;
    /**
     * Passed by reference to the grid adapter, so the adapter sees these entries without the list
     * being rebuilt.
     */
    public ArrayList<String> mainTen = new ArrayList<>();
    /**
     * Paired with mainTenLight below; both are filled with nine entries in the same order and
     * handed together to the light adapter.
     */
    public ArrayList<Integer> mainTenLightimg = new ArrayList<>();
    public ArrayList<String> mainTenLight = new ArrayList<>();
    //调制下面的变量来制造展示变化
    public int lightType = 1;                                  //灯的变量
    public int mode = 1;                                       //疾病变量
    /**
     * Holds the alert fraction times 100; for example 0.5251 becomes 52.51, which is shown with
     * two decimals and given to the ring as 52.
     */
    public double number = 0d;                                     //百分比

    public TenMajorView(Context context, FrameLayout parent) {
        super(context, parent);
        // Must run before the adapters are created further down, because they receive these list
        // instances.
        initData();
        // wpLayout is an inherited field that is reassigned several times in this constructor;
        // later code reads whichever layout was assigned last.
        wpLayout = new WPLayout(0 , 0).reSize(375, 280);
        topBox = new ZBox(context, wpLayout);
        this.addView(topBox);
        //原点背景
        circleBg = new ZImage(context, topBox, new WPLayout(0 , 0).reSize(112, 112).reGravity(Gravity.CENTER_HORIZONTAL).reSizeMarge(0, 82, 0, 0));
        circleBg.load(R.drawable.circle10);
        //原点点
        circleLeft = new ZImage(context, topBox, new WPLayout(0 , 0).reSize(44, 13).reGravity(Gravity.CENTER_HORIZONTAL).reSizeMarge(0, 132,120, 0));
        circleLeft.load(R.drawable.circle20);
        circleRight = new ZImage(context, topBox, new WPLayout(0 , 0).reSize(44, 13).reGravity(Gravity.CENTER_HORIZONTAL).reSizeMarge(120, 132, 0, 0));
        circleRight.load(R.drawable.circle30);
        imageTitle = new ZTextView(context, topBox, new WPLayout(0, 0).reSize(112, 112).reSizeMarge(0, 82, 0, 0).reGravity(Gravity.CENTER_HORIZONTAL));
        // This text is replaced by reloadView when mode is between 1 and 10; for any other mode it
        // stays as written here.
        imageTitle.text(getTextRes(R.string.ten_3) + "\n" + getTextRes(R.string.ten_alert) + "\n" + "52.51%").textGravity(Gravity.CENTER).textSize(R.dimen.text_small).colorRes(R.color.uwei_ten_red).textPaddResize(0, 20, 0, 0);
        //环
        wpLayout = new WPLayout(0 , 0).reSize(137, 137).reSizeMarge(0, 70, 0, 0).reGravity(Gravity.CENTER_HORIZONTAL);
        zRingProgress = new ZRingProgress(context, topBox, wpLayout);
        // Starts at zero; reloadView sets the real value once number is known.
        zRingProgress.setStartColor(R.color.white).setEndColor(R.color.white).setProgress(0);
        //描述
        alertIconText = new ZTextView(context, topBox, new WPLayout(0 , 0).reSize(90, 40).reGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM).reSizeMarge(0, 0, 0, 40));
        alertIconText.textRes(R.string.light_title2).colorRes(R.color.white).textSize(R.dimen.text_small).textGravity(Gravity.CENTER_VERTICAL).setIcon(R.drawable.description0, new WPLayout(0, 0).reSize(16 , 15).reGravity(Gravity.CENTER_VERTICAL)).textPaddResize(20, 0, 0, 0);
        //可滚动区域
        wpLayout = new WPLayout(-1 , -2).reSizeMarge(0, 285, 0 , 0);
        // The scroll and the light panel below share this same layout object, so both sit at the
        // same 285 offset and occupy the same region.
        scroll = new ZScroll(context, this, wpLayout);
        //警告灯详情
        alertLightArea = new ZBox(context, wpLayout);
        // The cover area takes the real width of the scroll layout and its real height minus the
        // converted 285 top offset.
        wpLayout = new WPLayout(wpLayout.realWidth, wpLayout.realHeight - wpLayout.getResizeConversion(285));
        alertLightCoverArea = new ZBox(context, wpLayout);
        //警告灯title
        alertLightText = new ZTextView(context, alertLightArea, new WPLayout(0, 0).reSize(255, 35).reGravity(Gravity.CENTER_HORIZONTAL).reSizeMarge(0, 20, 0, 0));
        alertLightText.textRes(R.string.light_title).colorRes(R.color.uwei_ten_area_t2).bgColor(R.color.uwei_ten_area_l1).textSize(R.dimen.text_middle).textPaddResize(20 , 0, 0, 0).textGravity(Gravity.CENTER_VERTICAL);
        //光表
        alertLightList = new ZRecycler(context, alertLightArea, new WPLayout(0 , 0).reSize(255, 240).reSizeMarge(0, 53, 0, 0).reGravity(Gravity.CENTER_HORIZONTAL), ZRecycler.ZRecyclerItem.LINE_VER, 1, false);
        alertLightList.setBgColor(R.color.uwei_ten_area_l1);
        tenMajorLightRecyclerAdapter = new TenMajorLightRecyclerAdapter(context, mainTenLightimg, mainTenLight);
        alertLightList.setAdapter(tenMajorLightRecyclerAdapter);
        // The light panel starts hidden, so the scroll content is what shows first.
        alertLightArea.dismiss();
        //装饰线
        line2 = new ZImage(context, alertLightArea, new WPLayout(0, 0).reSize(301, 4).reSizeMarge(0, 0, 0, 30).reGravity(Gravity.BOTTOM));
        line2.load(R.drawable.blue);
        //切换显示关闭区
        alertLightShowArea = new ZTextView(context, topBox, new WPLayout(0, 0).reSize(100, 50).reGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        alertLightShowArea.canTouch(true);
        // The cover area is added after the title, list and line, so it is the last child in the
        // light panel.
        alertLightArea.addView(alertLightCoverArea);
        this.addView(alertLightArea);
        // The light panel and the scroll are always switched in opposite directions, so exactly
        // one of them is visible after each tap.
        alertLightShowArea.setOnChangeListener(new ZTextView.ClickListener() {
            @Override
            public void onClick() {
                if(alertLightArea.isShow()) {
                    alertLightArea.gone();
                    scroll.show();
                }else {
                    alertLightArea.show();
                    scroll.gone();
                }
            }
        });
        //设置点击空白区域关闭效果
        alertLightCoverArea.setOnClickListener(new OnClickListener() {
            // Uses the same toggle as the strip above, so tapping this area while the panel is
            // open hides it and brings back the scroll.
            @Override
            public void onClick(View v) {
                if(alertLightArea.isShow()) {
                    alertLightArea.gone();
                    scroll.show();
                }else {
                    alertLightArea.show();
                    scroll.gone();
                }
            }
        });
        mainBox = new ZBox(context, new WPLayout(-1, -2)).bg(R.drawable.ic_id);
        // mainBox goes inside the scroll's own area rather than directly into the scroll, and all
        // the content below is placed inside mainBox.
        scroll.getMainArea().addView(mainBox);
        //10 list
        tenTitle = new ZTextView(context, mainBox, new WPLayout(0, 0).reSize(255, 25).reSizeMarge(0, 20, 0, 0).reGravity(Gravity.CENTER_HORIZONTAL));
        tenTitle.textRes(R.string.ten_list_title).colorRes(R.color.uwei_ten_area_t2).bgColor(R.color.uwei_ten_t_blue).textSize(R.dimen.text_middle).textGravity(Gravity.CENTER);
        // With two columns filled row by row, the interleaved order in initData puts items 1 to 5
        // down the left column and 6 to 10 down the right.
        tempList = new ZRecycler(context, mainBox, new WPLayout(0 , 0).reSize(255, 129).reSizeMarge(0, 43, 0, 0).reGravity(Gravity.CENTER_HORIZONTAL), ZRecycler.ZRecyclerItem.GRID, 2, false);
        tempList.setBgColor(R.color.uwei_ten_t_blue);
        tenMajorRecyclerAdapter = new TenMajorRecyclerAdapter(context, mainTen);
        tempList.setAdapter(tenMajorRecyclerAdapter);
        //异常栏
        alertText = new ZTextView(context, mainBox, new WPLayout(0, 0).reSize(255, 85).reGravity(Gravity.CENTER_HORIZONTAL).reSizeMarge(0, 185, 0, 0));
        alertText.textRes(R.string.health_data_new_desc_remark_red).colorRes(R.color.uwei_ten_red).textSize(R.dimen.text_small).bold();
        //疾病名
        illnessesText = new ZTextView(context, mainBox, new WPLayout(0, 0).reSize(255, 30).reGravity(Gravity.CENTER_HORIZONTAL).reSizeMarge(0, 270, 0, 0));
        illnessesText.textRes(R.string.ten_3).colorRes(R.color.uwei_ten_area_t2).bgColor(R.color.uwei_ten_t_blue).textGravity(Gravity.CENTER).textSize(R.dimen.text_middle);
        // The width is converted once here while the height wraps the text, so the box grows with
        // the description that reloadView sets.
        illnessesContent = new ZJustifyTextView(context, mainBox, new WPLayout(wpLayout.getResizeConversion(255), -2).reSizeMarge(0, 310, 0, 60).reGravity(Gravity.CENTER_HORIZONTAL));
        illnessesContent.textRes(R.string.health_data_new_desc_5).colorRes(R.color.uwei_ten_area_t1).textSize(R.dimen.text_middle);
        // This starting position is temporary; the layout listener in reloadView moves the line
        // once the description's height is known.
        line = new ZImage(context, mainBox, new WPLayout(0, 0).reSize(301, 4).reSizeMarge(0, wpLayout.getResizeConversion(120), 0, 50));
        line.load(R.drawable.blue);
        // Must come after every widget it touches has been created, including line, zRingProgress
        // and imageTitle.
        reloadView();
        //topbar
        topBar = new TopBar(context, this);
        topBar.changeTitleRes(R.string.value_tenm17);
        topBar.setOnChangeListener(new TopBar.OnChangeListener() {
            @Override
            public void onBack() {
                // If no listener has been set, the back press is ignored.
                if(onChangeListener != null)onChangeListener.onBack();
            }
        });
    }

    /**
     * Defaults of 1, 1 and 0 stay in place when there is no health data.
     */
    private void initData(){
        //数据显示
        if(ZSystem.healthData != null) {
            // The alert list must have at least three entries, and they are cast to Double; a
            // shorter list or entries of another type throw here.
            lightType = (int) Math.round((double) ZSystem.healthData.getAlert().get(0));
            mode = (int) Math.round((double) ZSystem.healthData.getAlert().get(1));
            // Scaled to a 0 to 100 range without rounding, so the two-decimal text in reloadView
            // keeps the fraction's detail.
            number = (double) ZSystem.healthData.getAlert().get(2) * 100;
        }
        // Each list is cleared before it is filled, so calling this again does not add duplicates.
        mainTen.clear();
        mainTen.add(getTextRes(R.string.ten_1));
        mainTen.add(getTextRes(R.string.ten_6));
        mainTen.add(getTextRes(R.string.ten_2));
        mainTen.add(getTextRes(R.string.ten_7));
        mainTen.add(getTextRes(R.string.ten_3));
        mainTen.add(getTextRes(R.string.ten_8));
        mainTen.add(getTextRes(R.string.ten_4));
        mainTen.add(getTextRes(R.string.ten_9));
        mainTen.add(getTextRes(R.string.ten_5));
        mainTen.add(getTextRes(R.string.ten_10));

        // There are nine light labels, while lightType only selects a background for values 1 to 8
        // in reloadView.
        mainTenLight.clear();
        mainTenLight.add(getTextRes(R.string.light0));
        mainTenLight.add(getTextRes(R.string.light1));
        mainTenLight.add(getTextRes(R.string.light2));
        mainTenLight.add(getTextRes(R.string.light3));
        mainTenLight.add(getTextRes(R.string.light4));
        mainTenLight.add(getTextRes(R.string.light5));
        mainTenLight.add(getTextRes(R.string.light6));
        mainTenLight.add(getTextRes(R.string.light7));
        mainTenLight.add(getTextRes(R.string.light8));

        mainTenLightimg.clear();
        mainTenLightimg.add(R.drawable.light00);
        mainTenLightimg.add(R.drawable.light10);
        mainTenLightimg.add(R.drawable.light20);
        mainTenLightimg.add(R.drawable.light30);
        mainTenLightimg.add(R.drawable.light40);
        mainTenLightimg.add(R.drawable.light50);
        mainTenLightimg.add(R.drawable.light60);
        mainTenLightimg.add(R.drawable.light70);
        mainTenLightimg.add(R.drawable.light80);
    }

    /**
     * Maps lightType to the top box background and mode to the illness name, description and ring
     * title. Values outside the handled cases leave the constructor's defaults in place.
     */
    private void reloadView(){
        switch (lightType){
            case 1:topBox.bg(R.drawable.color10);break;
            case 2:topBox.bg(R.drawable.color20);break;
            case 3:topBox.bg(R.drawable.color30);break;
            case 4:topBox.bg(R.drawable.color40);break;
            case 5:topBox.bg(R.drawable.color50);break;
            case 6:topBox.bg(R.drawable.color60);break;
            case 7:topBox.bg(R.drawable.color70);break;
            case 8:topBox.bg(R.drawable.color80);break;
        }
        switch (mode){
            case 1:
                illnessesText.textRes(R.string.ten_1);
                illnessesContent.textRes(R.string.health_data_new_desc_1);
                // String.format uses the default locale, so the decimal separator follows the
                // device settings; 52.5 is shown as 52.50.
                imageTitle.text(getTextRes(R.string.ten_1) + "\n" + getTextRes(R.string.ten_alert) + "\n" + String.format("%.2f",number) + "%");
                break;
            case 2:
                illnessesText.textRes(R.string.ten_2);
                illnessesContent.textRes(R.string.health_data_new_desc_2);
                imageTitle.text(getTextRes(R.string.ten_2) + "\n" + getTextRes(R.string.ten_alert) + "\n" + String.format("%.2f",number) + "%");
                break;
            case 3:
                illnessesText.textRes(R.string.ten_3);
                illnessesContent.textRes(R.string.health_data_new_desc_3);
                imageTitle.text(getTextRes(R.string.ten_3) + "\n" + getTextRes(R.string.ten_alert) + "\n" + String.format("%.2f",number) + "%");
                break;
            case 4:
                illnessesText.textRes(R.string.ten_4);
                illnessesContent.textRes(R.string.health_data_new_desc_4);
                imageTitle.text(getTextRes(R.string.ten_4) + "\n" + getTextRes(R.string.ten_alert) + "\n" + String.format("%.2f",number) + "%");
                break;
            case 5:
                illnessesText.textRes(R.string.ten_5);
                illnessesContent.textRes(R.string.health_data_new_desc_5);
                imageTitle.text(getTextRes(R.string.ten_5) + "\n" + getTextRes(R.string.ten_alert) + "\n" + String.format("%.2f",number) + "%");
                break;
            case 6:
                illnessesText.textRes(R.string.ten_6);
                illnessesContent.textRes(R.string.health_data_new_desc_6);
                imageTitle.text(getTextRes(R.string.ten_6) + "\n" + getTextRes(R.string.ten_alert) + "\n" + String.format("%.2f",number) + "%");
                break;
            case 7:
                illnessesText.textRes(R.string.ten_7);
                illnessesContent.textRes(R.string.health_data_new_desc_7);
                imageTitle.text(getTextRes(R.string.ten_7) + "\n" + getTextRes(R.string.ten_alert) + "\n" + String.format("%.2f",number) + "%");
                break;
            case 8:
                illnessesText.textRes(R.string.ten_8);
                illnessesContent.textRes(R.string.health_data_new_desc_8);
                imageTitle.text(getTextRes(R.string.ten_8) + "\n" + getTextRes(R.string.ten_alert) + "\n" + String.format("%.2f",number) + "%");
                break;
            case 9:
                illnessesText.textRes(R.string.ten_9);
                illnessesContent.textRes(R.string.health_data_new_desc_9);
                imageTitle.text(getTextRes(R.string.ten_9) + "\n" + getTextRes(R.string.ten_alert) + "\n" + String.format("%.2f",number) + "%");
                break;
            case 10:
                illnessesText.textRes(R.string.ten_10);
                illnessesContent.textRes(R.string.health_data_new_desc_10);
                imageTitle.text(getTextRes(R.string.ten_10) + "\n" + getTextRes(R.string.ten_alert) + "\n" + String.format("%.2f",number) + "%");
                break;
        }
        // The cast truncates, so 52.99 becomes 52.
        zRingProgress.setProgress((int)number);
        //更改后拿到数据自应于当前文字的高度，并依此设定line位置
        illnessesContent.getRealTextView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it run only once for each call of reloadView.
                illnessesContent.getRealTextView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 获取textView的高度
                int height = illnessesContent.getRealTextView().getHeight();
                // The height is already a real pixel value, so only 340 goes through the
                // conversion; for example, a 200-pixel text places the line at converted 340 plus
                // 200.
                line.resetLayout(new WPLayout(0 , 0).reSize(301, 4).reMarge(0, wpLayout.getResizeConversion(340) + height, 0, 0));
            }
        });
    }

    /**
     * Set by the owning code, and called only through the top bar's back action.
     */
    public OnChangeListener onChangeListener;
    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }
    public interface OnChangeListener{
        void onBack();
    }
}
