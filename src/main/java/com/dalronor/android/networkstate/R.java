package com.dalronor.android.networkstate;

public final class R {
}
