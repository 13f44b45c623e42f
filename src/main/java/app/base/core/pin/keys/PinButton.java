package app.base.core.pin.keys;

/**
 * Keys of the PIN keypad: the ten digits, in order (so a digit key's ordinal is its digit), then
 * the clear key.
 */
public enum PinButton {
    BUTTON_0,
    BUTTON_1,
    BUTTON_2,
    BUTTON_3,
    BUTTON_4,
    BUTTON_5,
    BUTTON_6,
    BUTTON_7,
    BUTTON_8,
    BUTTON_9,
    BUTTON_CLEAR
}
