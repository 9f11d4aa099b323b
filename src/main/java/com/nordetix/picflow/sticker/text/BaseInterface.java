package com.nordetix.picflow.sticker.text;

/**
 * Passed through a resource request and handed back with its result.
 */
public interface BaseInterface {
}
