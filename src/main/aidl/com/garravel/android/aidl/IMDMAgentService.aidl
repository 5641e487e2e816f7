package com.garravel.android.aidl;

import com.garravel.android.aidl.RegisterRequest;
import com.garravel.android.aidl.ServiceResponse;

interface IMDMAgentService {
	ServiceResponse doCommand(String command);
	ServiceResponse doRegister(in RegisterRequest request);
}
