/*
 * Shows a message to the user by inflating the custom_toast layout, putting the text into it, and
 * showing it as a toast. Each makeText overload builds a fresh InfoToast, inflates its own copy of
 * the layout, applies the options it takes (duration, text and background colours, card corner
 * radius), attaches the view and calls show at once. Nothing is shared between calls, and callers
 * get no handle they could use to cancel the toast. Only the first two overloads center the toast;
 * the colour and radius overloads keep the default toast position.
 */
package com.velbezo.companion.components;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.velbezo.companion.R;

public class InfoToast extends Toast {

    /**
     * The values 1 and 0 equal Toast.LENGTH_LONG and Toast.LENGTH_SHORT, so either set of
     * constants can be passed as the length argument.
     */
    public static int LENGTH_LONG = 1;
    public static int LENGTH_SHORT = 0;
    private Context mContext;
    private View mView;
    private int mType;

    public InfoToast(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * This is the only overload that skips an empty message; a null msg throws
     * NullPointerException at isEmpty.
     */
    public static void makeText(Context context, String msg) {
        if (!msg.isEmpty()) {
            InfoToast t = new InfoToast(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            // With a null parent, the layout root's own layout parameters are ignored. The layout
            // must contain views with ids text and bg_card, or findViewById returns null and the
            // calls on it fail.
            View layout = inflater.inflate(R.layout.custom_toast,

                    null);
            TextView tv = layout.findViewById(R.id.text);

            tv.setText(msg);
            t.setDuration(InfoToast.LENGTH_SHORT);
            t.setView(layout);
            // CENTER with zero x and y offsets puts the toast in the middle of the screen.
            t.setGravity(Gravity.CENTER, 0, 0);
            t.mView = layout;
            t.show();
        }
    }

    /**
     * Unlike the two-argument form, an empty message still shows a blank toast, and length goes
     * straight to setDuration.
     */
    public static void makeText(Context context, String msg, int length) {
        InfoToast t = new InfoToast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View layout = inflater.inflate(R.layout.custom_toast,

                null);
        TextView tv = layout.findViewById(R.id.text);

        tv.setText(msg);
        t.setDuration(length);
        t.setView(layout);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.mView = layout;
        t.show();

    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
     * IllegalArgumentException for text it cannot parse, so a bad colour aborts before show.
     */
    public static void makeText(Context context, String msg, String t_color, String b_color, int length) {
        InfoToast t = new InfoToast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View layout = inflater.inflate(R.layout.custom_toast,

                null);
        TextView tv = layout.findViewById(R.id.text);
        CardView cardView = layout.findViewById(R.id.bg_card);
        tv.setTextColor(Color.parseColor(t_color));
        cardView.setCardBackgroundColor(Color.parseColor(b_color));
        tv.setText(msg);
        t.setDuration(length);
        t.setView(layout);
        t.mView = layout;
        t.show();
    }




    /**
     * Because radius is a boxed Float, a null value throws NullPointerException when it is unboxed
     * for setRadius.
     */
    public static void makeText(Context context, String msg, Float radius,int length) {
        InfoToast t = new InfoToast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View layout = inflater.inflate(R.layout.custom_toast,

                null);
        TextView tv = layout.findViewById(R.id.text);
        CardView cardView = layout.findViewById(R.id.bg_card);
        cardView.setRadius(radius);

        tv.setText(msg);
        t.setDuration(length);
        t.setView(layout);
        t.mView = layout;
        t.show();

    }

    /**
     * Applies both colours and the radius before the text and duration, so any bad colour string
     * stops the toast from appearing.
     */
    public static void makeText(Context context, String msg, String t_color, String b_color,Float radius,int length) {
        InfoToast t = new InfoToast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View layout = inflater.inflate(R.layout.custom_toast,

                null);
        TextView tv = layout.findViewById(R.id.text);
        CardView cardView = layout.findViewById(R.id.bg_card);
        tv.setTextColor(Color.parseColor(t_color));
        cardView.setCardBackgroundColor(Color.parseColor(b_color));
        cardView.setRadius(radius);
        tv.setText(msg);
        t.setDuration(length);
        t.setView(layout);
        t.mView = layout;
        t.show();
    }

}
