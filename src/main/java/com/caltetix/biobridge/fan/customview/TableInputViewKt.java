/*
 * Helpers for a TextView: one checks whether the displayed text is empty, the other copies that
 * text into a String.
 */
package com.caltetix.biobridge.fan.customview;

import android.widget.TextView;

import org.jetbrains.annotations.NotNull;

public final class TableInputViewKt {
   public static final boolean isEmpty(@NotNull TextView textView) {
      CharSequence text = textView.getText();
      return text.length() == 0;
   }

   @NotNull
   public static final String getText(@NotNull TextView textView) {
      return textView.getText().toString();
   }
}
