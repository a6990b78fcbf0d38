/*
 * Looks up resource ids by type and name at run time in the host app's package, instead of
 * referring to R fields; each typed method only fixes the type string.
 */
package com.lorretra.xysdk.tools;

import android.content.Context;

/** Finds the SDK's resources by type and name in the package of the given context. */
public class ResourceUtils {
    public static int getIdByName(Context context, String type, String name) {
        // getIdentifier returns 0 when no such resource exists; for example, getLayId(ctx,
        // "xy_dialog_agreement") looks for layout/xy_dialog_agreement in ctx's package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayId(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getWidgetId(Context context, String name) {
        return getIdByName(context, "id", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getIdByName(context, "drawable", name);
    }

    public static int getColorId(Context context, String name) {
        return getIdByName(context, "color", name);
    }

    public static int getDimenId(Context context, String name) {
        return getIdByName(context, "dimen", name);
    }

    public static int getStringID(Context context, String name) {
        return getIdByName(context, "string", name);
    }

    public static int getStyleId(Context context, String name) {
        return getIdByName(context, "style", name);
    }

    public static int getAnimId(Context context, String name) {
        return getIdByName(context, "anim", name);
    }
}
