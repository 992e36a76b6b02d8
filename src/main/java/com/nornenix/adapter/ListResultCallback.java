/*
 * Receives a list of strings produced as a result.
 */
package com.nornenix.adapter;

import java.util.ArrayList;

public interface ListResultCallback {
    void onResult(ArrayList<String> result);
}
