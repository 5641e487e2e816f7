package com.fenvezo.engine.ics.aidl;

import com.fenvezo.engine.ics.aidl.ICSRequest;
import com.fenvezo.engine.ics.aidl.ICSResponse;

interface ITemICSService {
	ICSResponse sendCommand(in ICSRequest request);
}
