package com.peldevia.makibase.pin;

import app.base.core.pin.keys.PinButton;
import app.base.core.pin.listeners.KeyboardListener;
import app.base.core.pin.lock.PinCodeActivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.peldevia.maki.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Inflates view_keyboard and forwards clicks on the ten digit keys and the clear key as PinButton
 * values.
 */
public class KeyboardView extends LinearLayout implements View.OnClickListener {

    public Context context;
    public List<KeyboardButtonView> buttons;
    public KeyboardListener keyboardListener;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        this.context = context;

        // The buttons list is created only past this check. setKeyboardButtonClickedListener
        // therefore needs an instance built with attributes outside edit mode.
        if (attrs == null || isInEditMode()) return;

        LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_keyboard, this);

        // Order is digits 0 to 9, then clear, so for digits the index equals the digit.
        buttons = new ArrayList<>();
        buttons.add((linearLayout.findViewById(R.id.pin_code_button_0)));
        buttons.add(linearLayout.findViewById(R.id.pin_code_button_1));
        buttons.add(linearLayout.findViewById(R.id.pin_code_button_2));
        buttons.add(linearLayout.findViewById(R.id.pin_code_button_3));
        buttons.add(linearLayout.findViewById(R.id.pin_code_button_4));
        buttons.add(linearLayout.findViewById(R.id.pin_code_button_5));
        buttons.add(linearLayout.findViewById(R.id.pin_code_button_6));
        buttons.add(linearLayout.findViewById(R.id.pin_code_button_7));
        buttons.add(linearLayout.findViewById(R.id.pin_code_button_8));
        buttons.add(linearLayout.findViewById(R.id.pin_code_button_9));
        buttons.add(linearLayout.findViewById(R.id.pin_code_button_clear));

        for (View view : buttons) {
            // All keys share this one click listener and are told apart by view id.
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks before a listener is set are dropped.
        if (keyboardListener == null) return;
        int viewId = view.getId();
        if (viewId == R.id.pin_code_button_0) {
            ((PinCodeActivity) keyboardListener).onPinButton(PinButton.BUTTON_0);
        } else if (viewId == R.id.pin_code_button_1) {
            ((PinCodeActivity) keyboardListener).onPinButton(PinButton.BUTTON_1);
        } else if (viewId == R.id.pin_code_button_2) {
            ((PinCodeActivity) keyboardListener).onPinButton(PinButton.BUTTON_2);
        } else if (viewId == R.id.pin_code_button_3) {
            ((PinCodeActivity) keyboardListener).onPinButton(PinButton.BUTTON_3);
        } else if (viewId == R.id.pin_code_button_4) {
            ((PinCodeActivity) keyboardListener).onPinButton(PinButton.BUTTON_4);
        } else if (viewId == R.id.pin_code_button_5) {
            ((PinCodeActivity) keyboardListener).onPinButton(PinButton.BUTTON_5);
        } else if (viewId == R.id.pin_code_button_6) {
            ((PinCodeActivity) keyboardListener).onPinButton(PinButton.BUTTON_6);
        } else if (viewId == R.id.pin_code_button_7) {
            ((PinCodeActivity) keyboardListener).onPinButton(PinButton.BUTTON_7);
        } else if (viewId == R.id.pin_code_button_8) {
            ((PinCodeActivity) keyboardListener).onPinButton(PinButton.BUTTON_8);
        } else if (viewId == R.id.pin_code_button_9) {
            ((PinCodeActivity) keyboardListener).onPinButton(PinButton.BUTTON_9);
        } else {
            // Clicks from any unknown id are ignored.
            if (viewId != R.id.pin_code_button_clear) return;
            ((PinCodeActivity) keyboardListener).onPinButton(PinButton.BUTTON_CLEAR);
        }
    }

    /**
     * Each key also gets the listener, so the end of a key's ripple triggers the PIN check.
     */
    public void setKeyboardButtonClickedListener(KeyboardListener listener) {
        this.keyboardListener = listener;
        for (KeyboardButtonView button : buttons) {
            button.setOnRippleAnimationEndListener(keyboardListener);
        }
    }

}
