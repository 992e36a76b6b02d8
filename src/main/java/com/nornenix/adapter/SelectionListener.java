/*
 * Receives a chosen service code and name; the default does nothing.
 */
package com.nornenix.adapter;

public interface SelectionListener {
    default void onServiceSelected(String serviceCode, String serviceName) {
    }
}
