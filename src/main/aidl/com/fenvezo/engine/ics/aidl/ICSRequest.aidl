package com.fenvezo.engine.ics.aidl;

parcelable ICSRequest;
