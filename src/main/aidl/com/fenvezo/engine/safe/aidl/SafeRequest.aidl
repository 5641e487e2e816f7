package com.fenvezo.engine.safe.aidl;

parcelable SafeRequest;
