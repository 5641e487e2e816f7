/*
 * Parses an XML string into a DOM Document, with external entities and external DTD loading turned
 * off where the parser allows it, and returns null on any parse failure.
 */
package com.fenvezo.engine.lib;

import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class QuickXml {
	public static Document documentFromString(String xml)
	{
		StringReader reader = new StringReader(xml);
		Document doc = null;
		try
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Never resolve external entities or DTDs; parsers without these features keep their defaults
			try
			{
				// These calls run in order, so once a parser rejects one feature the later ones
				// are not tried.
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException featureEx)
			{
			}
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource(reader);
			doc = dBuilder.parse(is);
		} catch (Exception ex)
		{
			// The warning includes the whole input text, but the exception itself is not passed to
			// the log.
			Log.w("[TEM]", "[QuickXml] Got an exception while processing XML [" + xml + "]");
			return null;
		} finally
		{
			reader.close();
		}
		return doc;
	}
}
