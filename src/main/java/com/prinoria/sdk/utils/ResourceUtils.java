/*
 * Resolves app resources by name at runtime through getIdentifier in the context's own package,
 * with typed wrappers supplying the resource type name. The value accessors catch lookup failures
 * and fall back to defaults: an empty string for text, a transparent drawable for images, and a
 * caller-given colour or black for colours.
 */
package com.prinoria.sdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class ResourceUtils {

    private static String TAG = ResourceUtils.class.getSimpleName();

    private ResourceUtils() {
    }

    private static class Holder {
        private static final ResourceUtils INSTANCE = new ResourceUtils();
    }

    public static ResourceUtils getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Each typed wrapper returns 0 when no resource of that type and name exists.
     */
    public int getStringId(Context context, String id) {
        return getResourceId(context, "string", id);
    }

    public int getThemeId(Context context, String id) {
        return getResourceId(context, "style", id);
    }

    public int getLayoutId(Context context, String id) {
        return getResourceId(context, "layout", id);
    }

    public int getArrayId(Context context, String id) {
        return getResourceId(context, "array", id);
    }

    public int getAnimId(Context context, String id) {
        return getResourceId(context, "anim", id);
    }

    public int getDrawableId(Context context, String id) {
        return getResourceId(context, "drawable", id);
    }

    public int getColorId(Context context, String id) {
        return getResourceId(context, "color", id);
    }

    public int getDimenId(Context context, String id) {
        return getResourceId(context, "dimen", id);
    }

    /**
     * An id of 0 makes getString throw NotFoundException, which is logged, and "" is returned. A
     * null context throws a NullPointerException, which lands in the Throwable branch.
     */
    public String getString(Context context, String id) {
        try {
            return context.getResources().getString(getStringId(context, id));
        } catch (Resources.NotFoundException e) {
            log("NotFoundException getString id:" + id);
        } catch (Throwable throwable) {
            error("getString id:" + id, throwable);
        }
        return "";
    }

    /**
     * On any lookup failure, a transparent ColorDrawable is returned in place of the missing
     * image.
     */
    public Drawable getDrawable(Context context, String id) {
        try {
            return context.getResources().getDrawable(getDrawableId(context, id));
        } catch (Resources.NotFoundException e) {
            log("NotFoundException getDrawable id:" + id);
        } catch (Throwable throwable) {
            error("getDrawable id:" + id, throwable);
        }
        return new ColorDrawable(Color.TRANSPARENT);
    }

    /**
     * Falls back to "#000000" when the colour name cannot be resolved.
     */
    public int getColor(Context context, String id) {
        return getColorWithDefault(context, id, "#000000");
    }

    /**
     * Tries three sources in turn: the named colour resource, then `defaultColor` parsed by
     * Color.parseColor (for example "#FF0000" gives 0xFFFF0000), then Color.BLACK. A null or
     * malformed default such as "red1" throws, is logged, and ends in black.
     */
    public int getColorWithDefault(Context context, String id, String defaultColor) {
        try {
            return context.getResources().getColor(getColorId(context, id));
        } catch (Resources.NotFoundException e) {
            log("getColorWithDefault NotFoundException id=" + id);
        } catch (Throwable throwable) {
            error("getColorWithDefault throwable id=" + id, throwable);
        }
        try {
            log("getColorWithDefault id=" + id + " ,defaultColor=" + defaultColor);
            return Color.parseColor(defaultColor);
        } catch (IllegalArgumentException e) {
            log("getColorWithDefault illegalArgumentException id=" + id + " ,defaultColor=" + defaultColor);
        } catch (Throwable throwable) {
            error("getColorWithDefault throwable id=" + id + " ,defaultColor=" + defaultColor, throwable);
        }
        log("getColorWithDefault id=" + id + " ,defaultColor=" + defaultColor + ", Color.BLACK");
        return Color.BLACK;
    }

    /**
     * getIdentifier returns 0 when nothing matches. That 0 is only logged and passed back, so
     * callers that hand it to Resources get a NotFoundException.
     */
    protected int getResourceId(Context context, String resourceName, String key) {
        int id = context.getResources().getIdentifier(key, resourceName, context.getPackageName());
        if (id == 0) {
            log("getResourceId failed by identifier 0 id=" + key + " ,type=" + resourceName);
        }
        return id;
    }

    private void log(String msg) {
        ULog.i(TAG, msg);
    }

    private void error(String msg, Throwable throwable) {
        ULog.e(TAG, msg, throwable);
    }
}
