package com.dalronor.android.okvolley;

public final class R {
}
