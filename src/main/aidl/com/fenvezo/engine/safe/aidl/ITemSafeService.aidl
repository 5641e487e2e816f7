package com.fenvezo.engine.safe.aidl;

import com.fenvezo.engine.safe.aidl.SafeRequest;
import com.fenvezo.engine.safe.aidl.SafeResponse;

interface ITemSafeService {
	SafeResponse sendCommand(in SafeRequest request);
}
