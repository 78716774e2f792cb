/*
 * Styles the image buttons on the remote-control screens and maps remote categories and key ids to
 * icons, names and descriptions. Most styling methods tint each button and add a touch listener
 * that swaps the tint while a finger is down; addImgButton builds the lists that the list-based
 * variants take. getRemoterKey indexes one of four per-category drawable tables and a matching
 * string array with the same key id, so each table's order has to line up with its array.
 * onClickEditRemoterKey opens a two-item dialog that either starts relearning a key or deletes it
 * through McbBldIrtInfo.
 */
package com.galmevo.mcbbldirt.helper;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.ui.data.RemoterKey;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtLearnWaitFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class BldHelper {

    /**
     * Request code 0xf7, which is 247 in decimal.
     */
    public static final int REQUEST_CODE_BLD_IRT = 0xf7;

    /**
     * Bundle keys under which values are stored; each constant's string is what is actually
     * written.
     */
    public static final String BUNDLE_KEY_IS_LNK = "is_lnk";
    public static final String BUNDLE_KEY_CHANNEL_ID = "channel_id";
    public static final String BUNDLE_KEY_DEV_ID = "dev_id";
    public static final String BUNDLE_KEY_SN = "dev_sn";
    public static final String BUNDLE_KEY_CHANNEL_VAULE = "channel_value";
    public static final String BUNDLE_KEY_CHANNEL_NAME = "channel_name";
    public static final String BUNDLE_KEY_BRAND = "brand";
    public static final String BUNDLE_KEY_DEV_NAME = "dev_name";
    public static final String BUNDLE_KEY_TYPE = "type";
    public static final String BUNDLE_KEY_ACTION = "action";
    public static final String BUNDLE_KEY_KEY_ID = "key_id";
    public static final String BUNDLE_KEY_KEY_NAME = "key_name";
    public static final String BUNDLE_KEY_REMOTER_STATE = "is_edit";
    public static final String BUNDLE_KEY_REQUEST_CODE = "request_code";

    /**
     * Keys for UI type and index settings; only their string values are defined here.
     */
    public static final String KEY_UI_TYPE_CONFIG = "k.ui_type.config";
    public static final String KEY_UI_TYPE_LIST = "k.ui_type.list";
    public static final String KEY_UI_INDEX_CONFIG = "k.ui_index.config";

    /**
     * TV key icons, where the array position is the key id that getRemoterKey reads. There are 25
     * entries: power at ids 0, 1 and 14, the navigation and media keys at ids 2 through 13, and
     * digits 0 to 9 at ids 15 to 24.
     */
    public static int[] TvImgRid = new int[] {
            R.drawable.bld_btn_power,
            R.drawable.bld_btn_power,
            R.drawable.bld_btn_mute,
            R.drawable.bld_btn_up,
            R.drawable.bld_btn_down,
            R.drawable.bld_btn_left,
            R.drawable.bld_btn_right,
            R.drawable.bld_key_broad_ok,
            R.drawable.bld_btn_voice_plus,
            R.drawable.bld_btn_voice_minus,
            R.drawable.bld_btn_back,
            R.drawable.bld_btn_usb,
            R.drawable.bld_btn_menu,
            R.drawable.bld_btn_home,

            R.drawable.bld_btn_power,
            R.drawable.bld_btn_0,
            R.drawable.bld_btn_1,
            R.drawable.bld_btn_2,
            R.drawable.bld_btn_3,
            R.drawable.bld_btn_4,
            R.drawable.bld_btn_5,
            R.drawable.bld_btn_6,
            R.drawable.bld_btn_7,
            R.drawable.bld_btn_8,
            R.drawable.bld_btn_9,
    };

    /**
     * Set-top box key icons with 25 entries, indexed by key id. Page-last and page-next sit at ids
     * 13 and 14, where the TV table has home and power, and digits 0 to 9 follow at ids 15 to 24.
     */
    public static int[] StbImgRid = new int[] {
            R.drawable.bld_btn_power,
            R.drawable.bld_btn_power,
            R.drawable.bld_btn_mute,
            R.drawable.bld_btn_up,
            R.drawable.bld_btn_down,
            R.drawable.bld_btn_left,
            R.drawable.bld_btn_right,
            R.drawable.bld_key_broad_ok,
            R.drawable.bld_btn_voice_plus,
            R.drawable.bld_btn_voice_minus,
            R.drawable.bld_btn_back,
            R.drawable.bld_btn_usb,
            R.drawable.bld_btn_menu,
            R.drawable.bld_btn_page_last,
            R.drawable.bld_btn_page_next,
            R.drawable.bld_btn_0,
            R.drawable.bld_btn_1,
            R.drawable.bld_btn_2,
            R.drawable.bld_btn_3,
            R.drawable.bld_btn_4,
            R.drawable.bld_btn_5,
            R.drawable.bld_btn_6,
            R.drawable.bld_btn_7,
            R.drawable.bld_btn_8,
            R.drawable.bld_btn_9,
    };

    /**
     * Box key icons with only 22 entries, indexed by key id. There is no mute or USB entry, so
     * from id 2 on each key sits at a lower index than in the TV table, and the digits fill ids 12
     * to 21.
     */
    public static int[] BoxImgRid = new int[] {
            R.drawable.bld_btn_power,
            R.drawable.bld_btn_power,
            R.drawable.bld_btn_up,
            R.drawable.bld_btn_down,
            R.drawable.bld_btn_left,
            R.drawable.bld_btn_right,
            R.drawable.bld_key_broad_ok,
            R.drawable.bld_btn_voice_plus,
            R.drawable.bld_btn_voice_minus,
            R.drawable.bld_btn_back,
            R.drawable.bld_btn_menu,
            R.drawable.bld_btn_home,
            R.drawable.bld_btn_0,
            R.drawable.bld_btn_1,
            R.drawable.bld_btn_2,
            R.drawable.bld_btn_3,
            R.drawable.bld_btn_4,
            R.drawable.bld_btn_5,
            R.drawable.bld_btn_6,
            R.drawable.bld_btn_7,
            R.drawable.bld_btn_8,
            R.drawable.bld_btn_9
    };
    /**
     * IPTV key icons, entry for entry the same 25 as the set-top box table, indexed by key id.
     */
    public static int[] IptvImgRid = new int[] {
            R.drawable.bld_btn_power,
            R.drawable.bld_btn_power,
            R.drawable.bld_btn_mute,
            R.drawable.bld_btn_up,
            R.drawable.bld_btn_down,
            R.drawable.bld_btn_left,
            R.drawable.bld_btn_right,
            R.drawable.bld_key_broad_ok,
            R.drawable.bld_btn_voice_plus,
            R.drawable.bld_btn_voice_minus,
            R.drawable.bld_btn_back,
            R.drawable.bld_btn_usb,
            R.drawable.bld_btn_menu,
            R.drawable.bld_btn_page_last,
            R.drawable.bld_btn_page_next,
            R.drawable.bld_btn_0,
            R.drawable.bld_btn_1,
            R.drawable.bld_btn_2,
            R.drawable.bld_btn_3,
            R.drawable.bld_btn_4,
            R.drawable.bld_btn_5,
            R.drawable.bld_btn_6,
            R.drawable.bld_btn_7,
            R.drawable.bld_btn_8,
            R.drawable.bld_btn_9,
    };

    /**
     * Tints each button with comm_main at rest and comm_white while pressed, and sets the
     * white/white30 selector as its background.
     */
    public static void setViewsStyle(final Context context, final ImageButton ... v) {
        for (final ImageButton iv : v) {
            iv.setColorFilter(context.getResources().getColor(R.color.comm_main));
            iv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // ACTION_MOVE applies the pressed tint again, so the button stays highlighted
                    // while the finger slides, even off the button. Only UP or CANCEL restore the
                    // resting tint.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            iv.setColorFilter(context.getResources().getColor(R.color.comm_white));
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP: {
                            iv.setColorFilter(context.getResources().getColor(R.color.comm_main));
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            iv.setColorFilter(context.getResources().getColor(R.color.comm_white));
                            break;
                        }

                    }
                    // Returning false leaves the event unconsumed, so the view's own click
                    // handling and selector pressed state still run.
                    return false;
                }
            });
            iv.setBackgroundResource(R.drawable.selector_bld_btn_white_white30);
        }
    }

    /**
     * Same tints, same touch handling and same background selector as setViewsStyle.
     */
    public static void setViewsBlueStyle(final Context context, final ImageButton ... v) {
        for (final ImageButton iv : v) {
            iv.setColorFilter(context.getResources().getColor(R.color.comm_main));
            iv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Move re-applies the pressed tint; only UP or CANCEL go back to comm_main.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            iv.setColorFilter(context.getResources().getColor(R.color.comm_white));
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP: {
                            iv.setColorFilter(context.getResources().getColor(R.color.comm_main));
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            iv.setColorFilter(context.getResources().getColor(R.color.comm_white));
                            break;
                        }

                    }
                    // Left unconsumed so clicks still reach the button.
                    return false;
                }
            });

            iv.setBackgroundResource(R.drawable.selector_bld_btn_white_white30);
        }
    }

    /**
     * Tints with comm_main at rest and comm_white_60 while pressed. Unlike the two methods above,
     * it leaves each button's background as it is.
     */
    public static void setViewsColor(final Context context, final ImageButton ... v) {
        for (final ImageButton iv : v) {
            iv.setColorFilter(context.getResources().getColor(R.color.comm_main));
            iv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The pressed tint holds through moves until UP or CANCEL.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            iv.setColorFilter(context.getResources().getColor(R.color.comm_white_60));
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP: {
                            iv.setColorFilter(context.getResources().getColor(R.color.comm_main));
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            iv.setColorFilter(context.getResources().getColor(R.color.comm_white_60));
                            break;
                        }

                    }
                    // False keeps the button's normal click behaviour.
                    return false;
                }
            });

        }
    }

    /**
     * Like setViewsColor, but the resting tint is comm_white, with comm_white_60 while pressed.
     * The background is not changed.
     */
    public static void setViewsWhiteColor(final Context context, final ImageButton ... v) {
        for (final ImageButton iv : v) {
            iv.setColorFilter(context.getResources().getColor(R.color.comm_white));
            iv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Down and move use comm_white_60; up and cancel go back to comm_white.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            iv.setColorFilter(context.getResources().getColor(R.color.comm_white_60));
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP: {
                            iv.setColorFilter(context.getResources().getColor(R.color.comm_white));
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            iv.setColorFilter(context.getResources().getColor(R.color.comm_white_60));
                            break;
                        }

                    }
                    // The event is passed on so click listeners still fire.
                    return false;
                }
            });

        }
    }

    /**
     * Takes a List, usually one built by addImgButton, and only installs the touch listener. No
     * starting tint is applied, so each button keeps its current filter until the first touch
     * event sets one.
     */
    public static void setViewsWhiteStyle(final Context context, List<ImageButton> list) {
        for (final ImageButton iv : list) {
            iv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The tints match setViewsWhiteColor: comm_white_60 while pressed, comm_white
                    // after UP or CANCEL.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            iv.setColorFilter(context.getResources().getColor(R.color.comm_white_60));
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP: {
                            iv.setColorFilter(context.getResources().getColor(R.color.comm_white));
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            iv.setColorFilter(context.getResources().getColor(R.color.comm_white_60));
                            break;
                        }

                    }
                    // Not consumed, so clicks still work.
                    return false;
                }
            });

        }
    }

    /**
     * Tints each button white and sets the white30 selector as its background. No touch listener
     * is added, so the tint does not change on press.
     */
    public static void setViewsColorFiter(Context context, List<ImageButton> list){
        for (ImageButton v : list) {
            v.setColorFilter(context.getResources().getColor(R.color.comm_white));
            v.setBackgroundResource(R.drawable.selector_bld_btn_white30);
        }
    }

    /**
     * Same white tint as setViewsColorFiter, but it clears any background instead of setting one.
     */
    public static void setViewsOnlyColorFiter(Context context, List<ImageButton> list){
        for (ImageButton v : list) {
            v.setColorFilter(context.getResources().getColor(R.color.comm_white));
            // A background resource id of 0 removes the existing background drawable.
            v.setBackgroundResource(0);
        }
    }


    /**
     * Sets the same pixel width and height on every view. Each view must already have layout
     * params, for example by having been inflated inside a parent, because they are read and
     * changed in place before being set back.
     */
    public static void setLayoutParams(int width, int height, View ... v) {
        for (View iv : v) {
            ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
            // Setting the params back is what makes the view request a new layout; changing the
            // fields alone does not.
            iv.setLayoutParams(layoutParams);
        }

    }

    /**
     * Copies the varargs buttons, in order, into a new ArrayList for the List-based styling
     * methods.
     */
    public static List<ImageButton> addImgButton(ImageButton ... arg) {
        List<ImageButton> ibList = new ArrayList<>();
        for (ImageButton ib : arg) {
            ibList.add(ib);
        }
        return ibList;
    }

    /**
     * Shows a strip dialog with a cancel option and two items, relearn and delete. The chosen item
     * is matched by its displayed string, so both texts must be read from ThemeManager the same
     * way at build time and at click time.
     */
    public static void onClickEditRemoterKey(final Fragment fragment, final int handle,
                                   final byte type, final byte ctrlId,
                                   final byte subCtrlId, final String devName) {
        // A null first argument is passed to buildStripDialog; the two colour entries line up with
        // the two item strings.
        StripDialogFragment df = DialogFactory.buildStripDialog(null,
                new String[]{
                        ThemeManager.getString(R.string.irrt_key_relearn),
                        ThemeManager.getString(com.galmevo.mcbgw.R.string.bsvw_comm_delete)
                },
                new int[]{
                        ThemeManager.getColor(R.color.bsvw_strip_text),
                        ThemeManager.getColor(R.color.bsvw_strip_text)
                });
        df.setShowCancel(true);
        df.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                if (ThemeManager.getString(R.string.irrt_key_relearn).equals(item)) {
                    // Opens the learn-wait page with the fragment's context. subCtrlId is widened
                    // from byte to short, which keeps its sign, so a byte of -1 arrives as -1.
                    BldIrtLearnWaitFragment.showThisPage(fragment.getContext(),
                            handle, ctrlId, (short) subCtrlId, devName);
                } else if (ThemeManager.getString(com.galmevo.mcbgw.R.string.bsvw_comm_delete).equals(item)) {
                    // Delete goes straight to the native call with the same handle and ids.
                    McbBldIrtInfo.jniDeleteIrtKey(handle, ctrlId, subCtrlId);
                }
            }
        });
        // The dialog is shown through the fragment passed in, which also supplies the context for
        // relearn.
        df.show(fragment);
    }


    /**
     * Picks a category icon. Only -1, 2, 3, 4 and 5 are mapped; any other value, such as 1 or 7,
     * falls through to the TV icon the method starts with.
     */
    public static int getRemoterImgIdByCategory(byte category) {
        int ImgId = R.drawable.bld_type_tv;
        switch (category) {
            case -1:
                ImgId = R.drawable.bld_type_diy;
                break;
            case 2:
                ImgId = R.drawable.bld_type_tv;
                break;
            case 3:
                ImgId = R.drawable.bld_type_stb;
                break;
            case 4:
                ImgId = R.drawable.bld_type_box;
                break;
            case 5:
                ImgId = R.drawable.bld_type_iptv;
                break;
            default:
                break;
        }
        return ImgId;
    }

    /**
     * Returns a localized category label following the same mapping as getRemoterImgIdByCategory.
     * Unmapped categories also get the TV label.
     */
    public static String getRemoterCategoryDesc(Context context, byte category) {
        Resources res = context.getResources();
        // The TV string is the default returned for categories the switch does not list.
        String category_desc = res.getString(R.string.bldirt_type_tv);
        switch (category) {
            case -1:
                category_desc = res.getString(R.string.bldirt_type_diy);
                break;
            case 2:
                category_desc = res.getString(R.string.bldirt_type_tv);
                break;
            case 3:
                category_desc = res.getString(R.string.bldirt_type_stb);
                break;
            case 4:
                category_desc = res.getString(R.string.bldirt_type_box);
                break;
            case 5:
                category_desc = res.getString(R.string.bldirt_type_iptv);
                break;
            default:
                break;
        }
        return category_desc;
    }

    /**
     * Builds a RemoterKey for a category and key id. Icon and name are looked up separately, so a
     * key id past the end of one table leaves that field at its RemoterKey default while the other
     * may still be filled.
     */
    public static RemoterKey getRemoterKey(Context context, byte category_id, byte key_id) {
        RemoterKey remoterKey = new RemoterKey();
        remoterKey.category_id = category_id;
        remoterKey.key_id = key_id;

        switch (category_id) {
            // Keys in category -1 get no icon from this method; their name is the DIY label
            // followed by the key id, so key id 3 yields the label with "3" appended.
            case -1:
                String DIY = ThemeManager.getString(R.string.bldirt_type_diy);
                remoterKey.name = DIY + key_id;
                break;
            case 2:
                // Key id is the array index. Every id from 0 to 24 is inside this 25-entry table.
                if (TvImgRid.length > key_id) {
                    remoterKey.ImgRid = TvImgRid[key_id];
                }
                // The name comes from a string array indexed by the same key id, so its order has
                // to match TvImgRid for the icon and name to agree.
                String[] tvNames = ThemeManager.getStringArray(R.array.bld_remoter_tv_keys);
                if (tvNames.length > key_id) {
                    remoterKey.name = tvNames[key_id];
                }
                break;
            case 3:
                // Set-top box keys use StbImgRid and the stb key names, with the same length check
                // as the TV case.
                if (StbImgRid.length > key_id) {
                    remoterKey.ImgRid = StbImgRid[key_id];
                }
                String[] stbNames = ThemeManager.getStringArray(R.array.bld_remoter_stb_keys);
                if (stbNames.length > key_id) {
                    remoterKey.name = stbNames[key_id];
                }
                break;
            case 4:
                // BoxImgRid has only 22 entries, so key id 22 or higher keeps the default image.
                if (BoxImgRid.length > key_id) {
                    remoterKey.ImgRid = BoxImgRid[key_id];
                }
                String[] boxNames = ThemeManager.getStringArray(R.array.bld_remoter_box_keys);
                if (boxNames.length > key_id) {
                    remoterKey.name = boxNames[key_id];
                }
                break;
            case 5:
                // IPTV keys use IptvImgRid and the iptv name array, checked the same way.
                if (IptvImgRid.length > key_id) {
                    remoterKey.ImgRid = IptvImgRid[key_id];
                }
                String[] iptvNames = ThemeManager.getStringArray(R.array.bld_remoter_iptv_keys);
                if (iptvNames.length > key_id) {
                    remoterKey.name = iptvNames[key_id];
                }
                break;
            // For an unknown category only category_id and key_id are set, and name and ImgRid
            // stay at their defaults.
            default:
                break;
        }

        return remoterKey;
    }
}
