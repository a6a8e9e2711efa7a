/*
 * Stand-in for the Adobe Pass AccessEnabler SDK's metadata answer (see AccessEnabler).
 */
package com.adobe.adobepass.accessenabler.models;

public class MetadataStatus {

    private final Object userMetadataResult;

    public MetadataStatus(Object userMetadataResult) {
        this.userMetadataResult = userMetadataResult;
    }

    public Object getUserMetadataResult() {
        return userMetadataResult;
    }

    @Override
    public String toString() {
        return "MetadataStatus(" + userMetadataResult + ")";
    }
}
