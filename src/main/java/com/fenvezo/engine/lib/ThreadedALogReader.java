/*
 * Copies the device log into a file on a background thread by running logcat with timestamps and
 * appending each output line. run keeps restarting logcat until terminate sets the shared volatile
 * flag. terminate also destroys the running process, which ends the current read so the loop can
 * see the flag. The process field is shared between the reader thread and whichever thread calls
 * terminate.
 */
package com.fenvezo.engine.lib;

import com.fenvezo.engine.log.JavaLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class ThreadedALogReader extends Thread
{
    private File      destination = null;
    private Process   process     = null;
    private volatile boolean terminated = false;

    public ThreadedALogReader(String dest)
    {
        // A creation failure is only logged; the append-mode writer opened later in run also
        // creates the file if it can.
        destination = new File(dest);

        try
        {
            if(!destination.exists())
                destination.createNewFile();
        }
        catch(IOException e)
        {
            JavaLog.w("[ThreadedALogReader] Got an unhandled exception starting the thread. %s", e.getMessage());

            JavaLog.w(e);
        }
    }

    @Override
    public void run()
    {
        this.setName("[ThreadedALogReader] " + destination);

        terminated = false;

        // Each pass starts a fresh logcat. When its output ends or fails, the process and streams
        // are released and, unless terminated, a new pass begins.
        while(!terminated)
        {
            BufferedReader reader = null;
            FileWriter writer = null;

            try
            {
                String[] arguments = {"logcat", "-v", "time"};

                // redirectErrorStream merges logcat's error output into the stream read below, so
                // errors also land in the file.
                process = new ProcessBuilder(arguments).redirectErrorStream(true).start();

                // Append mode keeps lines from earlier passes and earlier runs.
                writer = new FileWriter(destination, true);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                String line;
                // readLine returns null once the process exits or is destroyed by terminate.
                while(((line = reader.readLine()) != null))
                {
                    writer.append(line);
                    // readLine strips line endings, so one is added back.
                    writer.append("\n");
                }
            }
            catch(Throwable t)
            {
                JavaLog.w("[ThreadedALogReader] Got an unhandled throwable reading logcat. %s", t.getMessage());

                JavaLog.w(t);

                try
                {
                    // A one-second pause after a failure keeps a failing start from spinning. An
                    // interrupt during the pause ends the thread.
                    Thread.sleep(1000);
                }
                catch(InterruptedException e)
                {
                    break;
                }
            }
            finally
            {
                try
                {
                    if(process != null)
                    {
                        process.destroy();
                        process = null;
                    }

                    if(reader != null)
                        reader.close();

                    if(writer != null)
                        writer.close();
                }
                catch(IOException e1)
                {
                }

            }
        }
    }

    public void terminate()
    {
        try
        {
            // The flag is set before the process is destroyed, so the loop sees it once the read
            // ends.
            terminated = true;

            if(process != null)
            {
                process.destroy();
                process = null;
            }
        }
        catch(Throwable t)
        {
            JavaLog.w("[ThreadedALogReader] Got an unhandled throwable when terminating. %s", t.getMessage());

            JavaLog.w(t);
        }
    }
}
