/*
 * Decides, using the app's package-named private preferences, whether a review prompt may appear.
 * The very first call only records that the app has been opened and returns false. Later calls
 * return SHOW_REVIEW, which defaults to true until setReviewsShowed stores false.
 */
package com.lorvolia.livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    public static boolean showReviewDialog(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context
                        .getPackageName(),
                Context.MODE_PRIVATE);
        boolean needShowFirst = sharedPreferences.getBoolean("FIRST_OPEN", true);
        if (needShowFirst) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("FIRST_OPEN", false);
            // commit writes synchronously, so the next call already reads FIRST_OPEN as false.
            editor.commit();
            return false;
        } else {
            return sharedPreferences.getBoolean("SHOW_REVIEW", true);
        }
    }

    public static void setReviewsShowed(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("SHOW_REVIEW", false);
        editor.commit();
    }
}
