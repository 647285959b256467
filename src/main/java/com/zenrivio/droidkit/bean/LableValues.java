package com.zenrivio.droidkit.bean;

/**
 * A labelled value of a contact (phone, e-mail, address, ...).
 */
public class LableValues extends StringValues {
}
