package app.base.core.pin.listeners;

import app.base.core.pin.keys.PinButton;

/**
 * Receives the keys typed on the PIN keypad (KeyboardView); the screen holding the keypad
 * implements it.
 */
public interface KeyboardListener {

    void onPinButton(PinButton button);
}
