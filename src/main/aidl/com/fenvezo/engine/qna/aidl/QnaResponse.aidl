package com.fenvezo.engine.qna.aidl;

parcelable QnaResponse;
