/*
 * Builds a text input from two sibling views added to the given parent: realTextView, a
 * FrameLayout that only carries the background set by bg, and editText stacked over it. The
 * constructor wires the listeners. A touch turns on focus and the cursor, while the Enter or Done
 * action and loss of focus both hide the keyboard and the cursor. Every text change is forwarded
 * to an optional OnChangeListener. Fluent setters configure the EditText, and getEditResult and
 * isEmailValid read its current text.
 */
package com.caltetix.biobridge.zebra;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZEditView {
    public Context context;
    public Resources res;
    public FrameLayout realTextView;
    public EditText editText;
    public InputMethodManager inputMethodManager;

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public OnChangeListener onChangeListener;


    public ZEditView(Context context, FrameLayout frameLayout, WPLayout wpLayout) {
        super();
        this.context = context;
        // The input method manager is fetched once here and reused by every keyboard-closing call.
        inputMethodManager = (InputMethodManager) this.context.getSystemService(context.INPUT_METHOD_SERVICE);
        this.res = this.context.getResources();

        // realTextView is added before editText, so the edit field draws on top of the background
        // view.
        realTextView = new FrameLayout(this.context);
        realTextView.setLayoutParams(wpLayout.getWPLayout());
        realTextView.setId(View.generateViewId());
        frameLayout.addView(realTextView);

        editText = new EditText(this.context);
        // Both views receive the same LayoutParams object from the WPLayout, so later changes to
        // that object move and resize them together.
        editText.setLayoutParams(wpLayout.getWPLayout());
        editText.setId(View.generateViewId());
        frameLayout.addView(editText);

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Focus is enabled only on the press. Returning false leaves the event to the
                // EditText, so it still takes focus and opens the keyboard itself.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // 获取焦点
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.setCursorVisible(true);
                }
                // 表示不消费该事件
                return false;
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // 当点击键盘上的回车时需要关闭光标以及关闭键盘事件
                if (i == KeyEvent.KEYCODE_ENTER || i == EditorInfo.IME_ACTION_DONE) {
                    closeKeyBoard(editText);
                    editText.setCursorVisible(false);
                    return true;
                }
                return false;
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // 当输入框失去焦点时需要关闭光标以及关闭键盘事件
                if (!b) {
                    closeKeyBoard(editText);
                    editText.setCursorVisible(false);
                }
            }
        });

        editText.addTextChangedListener((new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The listener field is read on each event, so a listener set or replaced after
                // construction takes effect immediately. Without one, changes are simply not
                // reported.
                if (null != onChangeListener) {
                    onChangeListener.beforeTextChanged(charSequence, i, i1, i2);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (null != onChangeListener) {
                    onChangeListener.onTextChanged(charSequence, i, i1, i2);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (null != onChangeListener) {
                    onChangeListener.afterTextChanged(editable);
                }
            }
        }));

    }

    public ZEditView single() {
        this.editText.setSingleLine(true);
        return this;
    }

    public ZEditView hintText(String text) {
        editText.setHint(text);
        return this;
    }

    public ZEditView hintTextValue(int value) {
        editText.setHint("" + value);
        return this;
    }

    public ZEditView hintTextRes(int textId) {
        editText.setHint(res.getString(textId));
        return this;
    }

    public ZEditView imeOpt(int type) {
        editText.setImeOptions(type);
        return this;
    }

    public ZEditView imeType(int type) {
        editText.setInputType(type);
        return this;
    }

    /**
     * setFilters replaces every existing input filter with this single length filter, which caps
     * the text at max characters.
     */
    public ZEditView txtLimit(int max) {
        InputFilter[] filters = {new InputFilter.LengthFilter(max)};
        this.editText.setFilters(filters);
        return this;
    }


    public ZEditView hintColor(int colorId) {
        editText.setHintTextColor(ContextCompat.getColor(this.context, colorId));
        return this;
    }


    public ZEditView editColor(int colorId) {
        editText.setTextColor(ContextCompat.getColor(this.context, colorId));
        return this;
    }


    public ZEditView editSize(int sizeId) {
        // getDimension already returns pixels, so the unit is set to PX to keep the value from
        // being scaled a second time.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(sizeId));
        return this;
    }

    public ZEditView editPadd(int left, int top, int right, int bottom) {
        editText.setPadding(left, top, right, bottom);
        return this;
    }

    public ZEditView editGravity(int gravity) {
        editText.setGravity(gravity);
        return this;
    }

    public ZEditView setDouble() {
        // Typed input is restricted to digit and '.' characters. setNumber below allows digits
        // only.
        this.editText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        return this;
    }

    public ZEditView setNumber() {
        this.editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        return this;
    }

    public ZEditView text(String text) {
        editText.setText(text);
        return this;
    }

    public ZEditView textValue(int value) {
        editText.setText("" + value);
        return this;
    }

    public ZEditView textRes(int textId) {
        editText.setText(res.getString(textId));
        return this;
    }

    public ZEditView bg(int resid) {
        // The background goes on the view behind editText. AlphaEdit makes the edit field
        // transparent so this background shows through.
        this.realTextView.setBackgroundResource(resid);
        return this;
    }

    public boolean isEmailValid() {
        CharSequence text = editText.getText();
        String regExpr = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern p = Pattern.compile(regExpr, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(text);
        return m.matches();
    }

    public ZEditView AlphaEdit() {
        GradientDrawable myGrad = new GradientDrawable();
        // An alpha of 0 makes the drawable fully transparent, whatever the RGB values are.
        myGrad.setColor(Color.argb(0, 1, 1, 1));
        this.editText.setBackground(myGrad);
        return this;
    }

    public String getEditResult() {
        return this.editText.getText().toString();
    }

    // 关闭键盘事件
    private void closeKeyBoard(EditText mEditText) {
        // 隐藏软键盘
        inputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Delegates to the private helper, which uses HIDE_NOT_ALWAYS. That flag hides the keyboard
     * unless it was originally shown with SHOW_FORCED.
     */
    public ZEditView closeKeyBoard() {
        closeKeyBoard(editText);
        return this;
    }

    public interface OnChangeListener {
        void onTextChanged(CharSequence charSequence, int start, int lengthBefore, int lengthAfter);

        void beforeTextChanged(CharSequence charSequence, int start, int count, int after);

        void afterTextChanged(Editable editable);

        void onDone();

    }

}
