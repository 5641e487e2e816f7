/*
 * Stand-in for OpenSSL 1.0.0's libssl.so.1.0.0, for runs and tests under Robolectric.
 * ServiceThread System.load()s it from the files folder before libclient-jni; nothing calls
 * into it, so it only has to load.
 */
int SSL_library_init(void)
{
	return 1;
}
