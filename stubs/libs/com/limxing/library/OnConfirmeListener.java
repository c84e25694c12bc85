// Stand-in for the date picker library com.limxing.library: the listener of AlertView,
// told the picked date as "yyyy年M月d日" when the user confirms.
package com.limxing.library;

public interface OnConfirmeListener {
    void result(String date);
}
