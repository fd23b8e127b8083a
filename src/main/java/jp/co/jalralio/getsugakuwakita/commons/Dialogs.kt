/*
 * Both dialog builders turn off cancelling, so back or an outside touch cannot close the dialog;
 * the user must press a button, and the matching action runs. getColor resolves a color resource
 * against the context's theme.
 */
package jp.co.jalralio.getsugakuwakita.commons

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

/**
 * Shows a dialog with one button; okAction runs when it is pressed.
 */
fun showAlertDialog(activity: Activity, title: String, message: String, okText: String, okAction: () -> Unit) {
    // show() needs a live activity and the UI thread.
    AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
            .setPositiveButton(okText) { _, _ -> okAction() }.show()
}

/**
 * Shows a dialog with two buttons, each with its own action.
 */
fun showAlertDialog(activity: Activity, title: String, message: String, positiveText: String, negativeText: String,
                    positiveAction: () -> Unit, negativeAction: () -> Unit) {
    AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
            .setPositiveButton(positiveText) { _, _ -> positiveAction() }
            .setNegativeButton(negativeText) { _, _ -> negativeAction() }.show()
}

fun getColor(context: Context, colorId: Int): Int {
    // This theme-aware Resources.getColor exists from API 23 on.
    return context.resources.getColor(colorId, context.theme)
}
