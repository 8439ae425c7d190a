package cn.qy.wyb.util;

import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;

import java.util.regex.Pattern;

/**
 * Small helpers: phone check, file picker, dp to px.
 */
public class Utils {
    /**
     * Chinese mobile numbers: 1, then 3-9, then 9 digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * The document types the print service takes: pdf, word, excel, ppt, txt.
     */
    private static final String[] DOCUMENT_TYPES = {
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain"
    };

    public static boolean isMobileNO(String mobiles) {
        return MOBILE.matcher(mobiles).matches();
    }

    /**
     * Opens the system picker from fragment; the result comes back to its onActivityResult with
     * requestCode and the picked Uri in data.getData().
     *
     * @param type 0 documents, 1 images
     */
    public static void choiceFile(Fragment fragment, int type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (type == 0) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, DOCUMENT_TYPES);
        } else {
            intent.setType("image/*");
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    public static int dpToPx(int dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
