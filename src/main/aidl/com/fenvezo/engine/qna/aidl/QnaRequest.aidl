package com.fenvezo.engine.qna.aidl;

parcelable QnaRequest;
