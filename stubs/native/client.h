/*
 * Stand-in for the native management client (libclient-jni.so), for runs and tests under
 * Robolectric: what the two source files of the stand-in share.
 */
#ifndef CLIENT_STANDIN_H
#define CLIENT_STANDIN_H

/* Agent properties (keys of com.fenvezo.engine.jni.AgentPropertyKeys), kept in
 * <filesPath>/agent.properties, one "key=value" line each. */
#define PROPS_FILE "agent.properties"

/* The stored value, else the key's default, else NULL. The caller frees the result. */
char *props_get(const char *files_path, int key);
/* Stores value, or removes the key when value is NULL. 0 on success, -1 on failure. */
int props_set(const char *files_path, int key, const char *value);
/* Removes the properties file. */
void props_clear(const char *files_path);

#endif
