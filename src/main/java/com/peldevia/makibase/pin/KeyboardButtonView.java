package com.peldevia.makibase.pin;

import app.common.ThemeAttrs;
import app.base.core.pin.listeners.KeyboardListener;
import app.base.core.pin.lock.PinCodeActivity;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.peldevia.maki.R;

/**
 * Keypad key inflated from view_keyboard_button. As its ripple's animation listener, it checks a
 * completed PIN only after the touch animation finishes.
 */
public class KeyboardButtonView extends RelativeLayout implements RippleView.OnRippleCompleteListener {

    public KeyboardListener listener;
    public Context context;

    public KeyboardButtonView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        this.context = context;

        // With no attributes or in edit mode, nothing is inflated, so the key has no child views.
        if (attrs == null || isInEditMode()) return;
        TypedArray a = this.context.getTheme().obtainStyledAttributes(attrs, ThemeAttrs.themeColorAttrs, 0, 0);

        // Indexes follow the order of ThemeAttrs.themeColorAttrs, and reordering that array
        // changes which value each read gets. The ripple stays enabled when the attribute is
        // absent.
        String string = a.getString(2);
        Drawable drawable = a.getDrawable(0);
        boolean enableRipple = a.getBoolean(1, true);
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.view_keyboard_button, this);
        if (string != null) {
            TextView textView = relativeLayout.findViewById(R.id.keyboard_button_textview);
            if (textView != null) {
                textView.setText(string);
            }
        }
        if (drawable != null) {
            ImageView buttonImage = relativeLayout.findViewById(R.id.keyboard_button_imageview);
            if (buttonImage != null) {
                buttonImage.setImageDrawable(drawable);
                buttonImage.setVisibility(VISIBLE);
            }
        }

        // The layout must contain this ripple view; it is used without a null check.
        RippleView rippleView = relativeLayout.findViewById(R.id.pin_code_keyboard_button_ripple);
        rippleView.setOnRippleCompleteListener(this);
        if (!enableRipple) {
            // INVISIBLE hides the ripple but keeps its space in the layout.
            rippleView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        if (listener != null) {
            PinCodeActivity pinCodeActivity = (PinCodeActivity) listener;
            String pin = pinCodeActivity.pin;
            // Only an entry of exactly four characters is handled; shorter entries wait for more
            // taps.
            if (pin.length() != 4) return;

            // Handles a completed four-digit entry according to the current step
            switch (pinCodeActivity.step) {
                // Step 0 keeps the first entry, clears the input and moves to step 3 for
                // confirmation.
                case 0:
                    pinCodeActivity.confirmPin = pinCodeActivity.pin;
                    pinCodeActivity.pin = "";

                    pinCodeActivity.dotsView.updateDots(0);
                    pinCodeActivity.step = 3;
                    pinCodeActivity.refreshState();
                    return;
                // Step 1 passes null to savePin after a correct entry, then finishes with
                // RESULT_OK.
                case 1:
                    if (pinCodeActivity.serviceRegistry.registry.verifyPin(pin)) {
                        pinCodeActivity.setResult(Activity.RESULT_OK);
                        pinCodeActivity.serviceRegistry.registry.savePin(null);
                        pinCodeActivity.onPinAccepted();
                        pinCodeActivity.finish();
                        return;
                    }
                    pinCodeActivity.showWrongPin();
                    return;
                // Step 2 moves to step 0 after a correct entry so a new PIN can be typed, without
                // finishing.
                case 2:
                    if (pinCodeActivity.serviceRegistry.registry.verifyPin(pin)) {
                        pinCodeActivity.step = 0;
                        pinCodeActivity.refreshState();
                        pinCodeActivity.pin = "";
                        pinCodeActivity.dotsView.updateDots(0);
                        pinCodeActivity.onPinAccepted();
                        return;
                    }
                    pinCodeActivity.showWrongPin();
                    return;
                // A mismatch clears both entries and restarts at step 0. Step values without a
                // case leave everything unchanged.
                case 3:
                    if (pin.equals(pinCodeActivity.confirmPin)) {
                        pinCodeActivity.setResult(Activity.RESULT_OK);
                        pinCodeActivity.serviceRegistry.registry.savePin(pinCodeActivity.pin);
                        pinCodeActivity.onPinAccepted();
                        pinCodeActivity.finish();
                        return;
                    }
                    pinCodeActivity.confirmPin = "";
                    pinCodeActivity.pin = "";

                    pinCodeActivity.dotsView.updateDots(0);
                    pinCodeActivity.step = 0;
                    pinCodeActivity.refreshState();
                    pinCodeActivity.showWrongPin();
                    return;
                // Step 4 only verifies; the stored PIN is not written.
                case 4:
                    if (pinCodeActivity.serviceRegistry.registry.verifyPin(pin)) {
                        pinCodeActivity.setResult(Activity.RESULT_OK);
                        pinCodeActivity.onPinAccepted();
                        pinCodeActivity.finish();
                        return;
                    }
                    pinCodeActivity.showWrongPin();
                    return;
            }
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The key sees every touch through its own onTouchEvent. Returning false still lets
        // children, including the ripple, receive it.
        onTouchEvent(ev);
        return false;
    }

    /**
     * A null listener makes onComplete do nothing.
     */
    public void setOnRippleAnimationEndListener(KeyboardListener listener) {
        this.listener = listener;
    }

}
