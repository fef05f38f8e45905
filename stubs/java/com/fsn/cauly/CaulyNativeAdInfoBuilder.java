// Stand-in for Cauly's CaulyNativeAdInfoBuilder (not served here): builds the native ad settings.
package com.fsn.cauly;

public class CaulyNativeAdInfoBuilder {
    public CaulyNativeAdInfoBuilder(String appCode) {
    }

    public CaulyNativeAdInfoBuilder layoutID(int layoutId) {
        return this;
    }

    public CaulyNativeAdInfoBuilder mainImageID(int viewId) {
        return this;
    }

    public CaulyNativeAdInfoBuilder adRatio(String ratio) {
        return this;
    }

    public CaulyAdInfo build() {
        return new CaulyAdInfo();
    }
}
