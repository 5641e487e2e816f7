package com.garravel.android.aidl;

import com.garravel.android.aidl.RegisterRequest;
import com.garravel.android.aidl.ServiceResponse;

interface IMDMClientService {
	ServiceResponse doCommand(String command);
	ServiceResponse configComplete(String correlationId);
	ServiceResponse requestConfig();
	ServiceResponse doRegister(in RegisterRequest request);
}
