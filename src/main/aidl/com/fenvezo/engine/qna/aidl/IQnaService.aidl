package com.fenvezo.engine.qna.aidl;

import com.fenvezo.engine.qna.aidl.QnaRequest;
import com.fenvezo.engine.qna.aidl.QnaResponse;

interface IQnaService {
	int getVersion();
	QnaResponse sendCommand(in QnaRequest request);
}
