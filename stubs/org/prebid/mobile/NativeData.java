// Stand-in for Prebid Mobile (NativeData): a data asset of a native response.
package org.prebid.mobile;

public class NativeData {

    private final int type;
    private final String value;

    public NativeData(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
