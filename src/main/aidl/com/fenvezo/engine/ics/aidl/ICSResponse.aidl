package com.fenvezo.engine.ics.aidl;

parcelable ICSResponse;
