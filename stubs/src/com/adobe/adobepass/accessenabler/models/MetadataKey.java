/*
 * Stand-in for the Adobe Pass AccessEnabler SDK's metadata key (see AccessEnabler).
 */
package com.adobe.adobepass.accessenabler.models;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class MetadataKey {

    public static final int USER_META = 3;

    private final int key;
    private final List<Pair<String, String>> arguments = new ArrayList<>();

    public MetadataKey(int key) {
        this.key = key;
    }

    public void addArgument(Pair<String, String> argument) {
        arguments.add(argument);
    }

    @Override
    public String toString() {
        return "MetadataKey(" + key + ", " + arguments + ")";
    }
}
