/*
 * Stand-in for AwesomeDialog's info dialog, which no registry here serves: only the members the
 * app calls. It shows a real dialog with the icon, title, message and buttons it is given; each
 * button runs its Closure and closes the dialog. Its resources are in stubs/res.
 */
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public class AwesomeInfoDialog {
    private final Context context;
    private CharSequence title, message, positiveText, negativeText;
    private int circleColor, icon, iconColor, positiveBackground, positiveTextColor, negativeBackground, negativeTextColor;
    private boolean cancelable = true;
    private Closure positiveClick, negativeClick;

    public AwesomeInfoDialog(Context context) {
        this.context = context;
    }

    public AwesomeInfoDialog setTitle(CharSequence title) { this.title = title; return this; }
    public AwesomeInfoDialog setTitle(int title) { this.title = context.getString(title); return this; }
    public AwesomeInfoDialog setMessage(CharSequence message) { this.message = message; return this; }
    public AwesomeInfoDialog setColoredCircle(int color) { circleColor = color; return this; }
    public AwesomeInfoDialog setDialogIconAndColor(int icon, int iconColor) { this.icon = icon; this.iconColor = iconColor; return this; }
    public AwesomeInfoDialog setCancelable(boolean cancelable) { this.cancelable = cancelable; return this; }
    public AwesomeInfoDialog setPositiveButtonText(String text) { positiveText = text; return this; }
    public AwesomeInfoDialog setPositiveButtonbackgroundColor(int color) { positiveBackground = color; return this; }
    public AwesomeInfoDialog setPositiveButtonTextColor(int color) { positiveTextColor = color; return this; }
    public AwesomeInfoDialog setNegativeButtonText(String text) { negativeText = text; return this; }
    public AwesomeInfoDialog setNegativeButtonbackgroundColor(int color) { negativeBackground = color; return this; }
    public AwesomeInfoDialog setNegativeButtonTextColor(int color) { negativeTextColor = color; return this; }
    public AwesomeInfoDialog setPositiveButtonClick(Closure click) { positiveClick = click; return this; }
    public AwesomeInfoDialog setNegativeButtonClick(Closure click) { negativeClick = click; return this; }

    public AwesomeInfoDialog show() {
        // A platform AlertDialog is shown instead of the library's own layout, so the icon sits
        // beside the title.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable);
        if (icon != 0) {
            Drawable drawable = context.getDrawable(icon).mutate();
            if (iconColor != 0) drawable.setTint(context.getColor(iconColor));
            builder.setIcon(drawable);
        }
        if (positiveText != null) builder.setPositiveButton(positiveText, (dialog, which) -> run(positiveClick));
        if (negativeText != null) builder.setNegativeButton(negativeText, (dialog, which) -> run(negativeClick));
        AlertDialog dialog = builder.show();
        colour(dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveBackground, positiveTextColor);
        colour(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeBackground, negativeTextColor);
        // A non-zero circle colour only turns the window background white; no coloured circle is
        // drawn, unlike in the library.
        if (circleColor != 0 && dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().setBackgroundColor(context.getColor(android.R.color.white));
        }
        return this;
    }

    private static void run(Closure closure) {
        if (closure != null) closure.exec();
    }

    private void colour(Button button, int background, int text) {
        if (button == null) return;
        if (background != 0) button.setBackgroundColor(context.getColor(background));
        if (text != 0) button.setTextColor(context.getColor(text));
    }
}
