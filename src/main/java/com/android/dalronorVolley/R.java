package com.android.dalronorVolley;

public final class R {
}
