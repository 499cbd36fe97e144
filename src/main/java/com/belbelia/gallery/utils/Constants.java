/*
 * Shared constants: the temp image base name and external save folder used by FileUtil, intent
 * extra keys, like and unlike int flags, a list of sheet names and two preference keys.
 */
package com.belbelia.gallery.utils;

public class Constants {
    public static final String BG_TEMP = "bg_tmp_origin";

    public static final String EXTRA_ALBUM = "album";
    public static final String EXTRA_IMAGE_POS = "image_position";
    public static final String EXTRA_IMAGE_EDIT_PATH = "image_edit_path";

    public static final String SAVE_DIR = "/sdcard/Pictures/BTS-Wallpaper/";
    public static final int LIKE = 1;
    public static final int UNLIKE = 0;
    public static final String[] SHEET_NAMES = {"BTS", "V", "J-Hope", "Jin", "Suga", "RM", "Jimin", "Jungkook"};
    public static String PREF_VERISON_FETCH = "version_update";
    public static String PREF_VERSION_CODE = "version_code";

}
