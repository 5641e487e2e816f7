/*
 * Stand-in for OpenSSL 1.0.0's libcrypto.so.1.0.0, for runs and tests under Robolectric.
 * ServiceThread System.load()s it from the files folder before libclient-jni; nothing calls
 * into it, so it only has to load.
 */
unsigned long SSLeay(void)
{
	return 0x1000000fUL;  /* 1.0.0 release, in OpenSSL's version number layout */
}
