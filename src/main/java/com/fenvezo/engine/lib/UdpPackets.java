/*
 * Builds command packets as byte arrays. Each packet holds an ASCII header, a sequence number, the
 * command's value, one or two integer arguments and an ASCII DONE trailer. A shared atomic counter
 * gives each packet built, on any thread, its own increasing sequence number.
 */
package com.fenvezo.engine.lib;

import com.fenvezo.engine.jni.ClientCommandID;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class UdpPackets
{
	/**
	 * incrementAndGet runs before each write, so the first packet carries 2.
	 */
	private static final AtomicInteger SEQ_NUM = new AtomicInteger(1);

	public static byte[] generatePacket(ClientCommandID action, long... args)
	{
		// 21 is only the initial buffer size, and the stream grows as needed. A two-argument
		// packet is 5 + 16 + 4 = 25 bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(21);
		DataOutputStream out = new DataOutputStream(baos);

		switch (action)
		{
			// BES11 SEQ CMD ARG0 ARG1 DONE
			case c_GatherHash:
			case c_GatherHashMV:

				try
				{
					out.write("BES11".getBytes());
					// DataOutputStream writes each int as four big-endian bytes.
					out.writeInt(SEQ_NUM.incrementAndGet());
					out.writeInt(action.value());
					// Each long is narrowed to int, dropping its high 32 bits. args needs at least
					// two values, or indexing throws.
					out.writeInt((int) args[0]);
					out.writeInt((int) args[1]);
					out.write("DONE".getBytes());
				}
				catch(IOException ie){}
				break;

			// BES10 SEQ CMD ARG0 DONE
			case c_GatherActionMV:

				try
				{
					out.write("BES10".getBytes());
					out.writeInt(SEQ_NUM.incrementAndGet());
					out.writeInt(action.value());
					out.writeInt((int) args[0]);
					out.write("DONE".getBytes());
				}
				catch(IOException ie){}
				break;
				
			// BES10 SEQ CMD 00 00 DONE
			case c_ForceRefresh:
			case c_ForceRefreshMV:

				try
				{
					out.write("BES10".getBytes());
					out.writeInt(SEQ_NUM.incrementAndGet());
					out.writeInt(action.value());
					out.writeInt(0);
					out.writeInt(0);
					
					out.write("DONE".getBytes());
				}
				catch(IOException ie){}
				break;
				
		// BES11 SEQ CMD 00 00 DONE
		case c_WakeFromDeepSleep:

			try
			{
				out.write("BES11".getBytes());
				out.writeInt(SEQ_NUM.incrementAndGet());
				out.writeInt(action.value());
				out.writeInt(0);
				out.writeInt(0);
				out.write("DONE".getBytes());
				
			}
			catch(IOException ie){}
			break;

			// Other commands write nothing and return an empty array without using a sequence
			// number.
			default:
				;
		}

		return baos.toByteArray();
	}
}
