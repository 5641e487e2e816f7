package com.fenvezo.engine.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvezo.engine.R;

/**
 * Provides a custom toast displaying a message with a Notification-like styling.
 */
public class FancyToast {
    /**
     * Overloaded method for makeText.
     *
     * @param context This is the current context.
     * @param messageId int resource Id of the message that will be displayed in the toast.
     * @param by int The duration of the toast. (@see Toast) We expect Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     * @return Toast View representation of the toast.
     */
    public static Toast makeText(Context context, int messageId, int by){
        // Both shorter overloads use the app name as the title.
        return makeText(context, context.getString(R.string.TemAgentAppName), context.getString(messageId), by);
    }

    /**
     * Overloaded method for makeText.
     *
     * @param context This is the current context.
     * @param message String containing the message that will be displayed in the toast.
     * @param by int The duration of the toast. (@see Toast) We expect Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     * @return Toast View representation of the toast.
     */
    public static Toast makeText(Context context, String message, int by) {
        return makeText(context, context.getString(R.string.TemAgentAppName), message, by);
    }

    /**
     * Creates a standard Android Toast object loaded with the parameters one passes to it.
     *
     * @param context This is the current context.
     * @param title String containing the title that will be displayed in the toast.
     * @param message String containing the message that will be displayed in the toast.
     * @param by int The duration of the toast. (@see Toast) We expect Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     * @return Toast View representation of the toast.
     */
    public static Toast makeText(Context context, String title, String message, int by) {
        // Inflating with a null parent ignores the root layout params in fancy_toast. The toast's
        // own layout sizes the view.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.fancy_toast, null);

        ImageView logo = (ImageView) layout.findViewById(R.id.FancyToastTemLogo);
        logo.setImageResource(R.drawable.fenvezo_icon);

        TextView titleTextView = (TextView) layout.findViewById(R.id.FancyToastTitle);
        titleTextView.setText(title);

        TextView messageTextView = (TextView) layout.findViewById(R.id.FancyToastText);
        messageTextView.setText(message);

        // The application context keeps the toast from holding a reference to a short-lived
        // activity context.
        Toast toast = new Toast(context.getApplicationContext());
        // The x and y offsets are 0, so the toast sits flush at the bottom centre.
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(by);
        toast.setView(layout);

        return toast;
    }

}
