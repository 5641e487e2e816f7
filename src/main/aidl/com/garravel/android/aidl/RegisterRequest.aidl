package com.garravel.android.aidl;

parcelable RegisterRequest;
